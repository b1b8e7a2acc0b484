package cc.miterio.bywioi.yun.activity;

import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.yun.bo.YunMusicVersion;
import cc.miterio.bywioi.yun.dao.YunMusicVersionDao;
import cc.miterio.bywioi.yun.himalayas.bo.ChildList;
import cc.miterio.bywioi.yun.himalayas.dao.ChildListDao;
import cc.miterio.bywioi.zlistview.MActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import standin.DeviceFtpStandIn;
import standin.GatewayStandIn;

/** Music jobs of the YunDuo screens: pushing cached tracks to the device, the alarm ring, the disk tracks and the music lists. */
@RunWith(RobolectricTestRunner.class)
public class YunMusicTest {

	/**
	 * Runs after every test, pass or fail, matching the begin() each test makes.
	 */
	@After
	public void tearDown() {
		end();
	}

	@Test
	public void cachedChildTracksThatStayTickedAreAddedToTheDeviceList() throws Exception {
		Context c = begin();
		WifiDevices yun = store(c, YUN);
		String[] titles = { "Little Star", "Old Farm" };
		for (String t : titles) {
			ChildList row = new ChildList();
			row.setTitle(t);
			// The play URL differs only by title length, 11 for "Little Star" and 8 for "Old
			// Farm", so each row gets its own link.
			row.setPlay_url_64("http://3rd.ximalaya.com/tracks/" + t.length() + ".mp3");
			row.setDuration(120);
			row.setUid(YUN);
			row.setUsername(USER);
			new ChildListDao(c).insChildList(row);
		}
		Intent i = new Intent(c, ModelMusicListActivity.class).putExtra("type", "child").putExtra("wifiDevice", yun);
		ModelMusicListActivity a = Robolectric.buildActivity(ModelMusicListActivity.class, i).setup().get();
		ListView list = a.findViewById(R.id.model_music);
		// Both cached rows for this device and user are listed.
		assertEquals(2, list.getAdapter().getCount());
		// Clicking position 1 ("Old Farm") unticks it. The rows start ticked, so only "Little
		// Star" stays selected for the add.
		list.performItemClick(null, 1, 1);
		a.findViewById(R.id.add).performClick();
		byte[] jn = GatewayStandIn.await("jn", YUN, 5000);
		assertNotNull(jn);
		// The "jn" frame is read as UTF-8 text so that the JSON fields and titles inside it can be
		// searched.
		String sent = new String(jn, StandardCharsets.UTF_8);
		assertTrue(sent.contains("ReqManageList") && sent.contains("\"ListIndex\":\"Child\""));
		assertTrue(sent.contains("Little Star"));
		assertTrue(!sent.contains("Old Farm"));
	}

	@Test
	public void alarmRingIsPickedFromTheDeviceDiskOverFtp() {
		Context c = begin();
		WifiDevices yun = store(c, YUN);
		DeviceFtpStandIn.start();
		List<Intent> got = listen(c, Constant.yunduoTimmingSet_action);
		ActivityController<RingingSongActivity> ctl = Robolectric.buildActivity(RingingSongActivity.class,
				new Intent(c, RingingSongActivity.class).putExtra("wifiDevice", yun)).setup();
		ListView rings = ctl.get().findViewById(R.id.ringlist);
		// The adapter is set only after the listing comes back, so the wait checks for a null
		// adapter first.
		assertTrue(waitFor(() -> rings.getAdapter() != null && rings.getAdapter().getCount() == 2));
		assertEquals("Rain.mp3", rings.getAdapter().getItem(1));
		rings.performItemClick(null, 1, 1);
		// The chosen ring is broadcast while the screen is torn down, so the full pause, stop and
		// destroy sequence is needed.
		ctl.pause().stop().destroy();
		assertTrue(waitFor(() -> !got.isEmpty()));
		Intent ring = got.get(0);
		assertEquals(102, ring.getIntExtra("event", -1));
		assertEquals(1, ring.getIntExtra("radioType", -1));
		// The link is "/mnt/" + DEFAULT_FTP_URL + "/music/" + file name, built from the row
		// chosen.
		assertEquals("/mnt/" + Constant.DEFAULT_FTP_URL + "/music/Rain.mp3", ring.getStringExtra("ringLink"));
	}

	@Test
	public void tickedDiskTracksAreAddedToTheChildList() throws Exception {
		Context c = begin();
		WifiDevices yun = store(c, YUN);
		List<JSONObject> disk = new ArrayList<JSONObject>();
		for (String n : new String[] { "Morning", "Rain" }) {
			disk.add(JSON.parseObject("{\"R\":\"Local\",\"N\":\"" + n + "\",\"P\":\"/mnt/sda1/music/" + n + ".mp3\",\"T\":60}"));
		}
		GatewayStandIn.device(YUN).lists.put("LocalMusic", disk);
		Intent i = new Intent(c, YunDuoMusicActivity.class).putExtra("wifiDevice", yun).putExtra("type", "Child")
				.putExtra("activity", "ChildMusicActivity");
		YunDuoMusicActivity a = Robolectric.buildActivity(YunDuoMusicActivity.class, i).setup().get();
		ListView list = a.findViewById(R.id.musiclist);
		assertTrue(waitFor(() -> count(list) == 2));
		// Here the rows start unticked, so clicking position 1 ticks "Rain" alone.
		list.performItemClick(null, 1, 1);
		a.findViewById(R.id.add).performClick();
		assertTrue(waitFor(() -> GatewayStandIn.device(YUN).lists.containsKey("Child")
				&& GatewayStandIn.device(YUN).lists.get("Child").size() == 1));
		assertEquals("Rain", GatewayStandIn.device(YUN).lists.get("Child").get(0).getString("N"));
	}

	/** The music lists screen asks the device for the versions of its lists; a music list as new as the phone's is not fetched again. */
	@Test
	public void musicListVersionIsReadFromTheDevice() throws Exception {
		Context c = begin();
		WifiDevices yun = store(c, YUN);
		YunMusicVersionDao versions = new YunMusicVersionDao(c);
		YunMusicVersion v = new YunMusicVersion();
		v.setType(1);
		v.setVersion(3);
		v.setUid(YUN);
		v.setUsername(USER);
		versions.insYunMusicVersion(v);
		// The device reports version 3 for type 1, the same as the phone's stored row.
		GatewayStandIn.device(YUN).musicVersions.put(1, 3);
		MActivity a = Robolectric.buildActivity(MActivity.class, new Intent(c, MActivity.class).putExtra("wifiDevice", yun)).setup().get();
		byte[] df = GatewayStandIn.await("df", YUN, 5000);
		// Byte 24 of the "df" request must be 7.
		assertEquals(7, df[24]);
		assertTrue(waitFor(() -> a.findViewById(R.id.right).getVisibility() == android.view.View.VISIBLE));
		// Because the versions match, the phone's stored version is still 3 after the screen
		// loads.
		assertEquals(3, versions.queryVersionByUid(YUN, USER, 1));
	}
}

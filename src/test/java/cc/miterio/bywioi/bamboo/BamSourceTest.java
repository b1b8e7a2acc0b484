package cc.miterio.bywioi.bamboo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.yun.bo.BroadcastModel;
import cc.miterio.bywioi.yun.dao.BroadcastDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.GatewayStandIn;

/** The music-source home of the Bamboo: TF card, liked songs, song lists. */
@RunWith(RobolectricTestRunner.class)
public class BamSourceTest {

	@After
	public void tearDown() {
		BambooTestSupport.end();
	}

	@Test
	public void homeShowsTheDeviceSongLists() {
		Context c = BambooTestSupport.begin();
		WifiDevices bam = BambooTestSupport.store(c);
		GatewayStandIn.Device d = GatewayStandIn.device(BambooTestSupport.BAM);
		d.lists.put("Like", BambooTestSupport.songs("a.mp3", "b.mp3"));
		d.lists.put("Road", BambooTestSupport.songs("c.mp3"));
		d.lists.put("Night", BambooTestSupport.songs("d.mp3", "e.mp3", "f.mp3"));
		for (String l : new String[] { "Like", "Road", "Night" }) {// the song lists the app added
			d.listTables.put(l, "MusicList");
		}
		d.lists.put("LocalMusic", BambooTestSupport.songs("g.mp3"));// the TF card, no song list
		Intent i = new Intent(c, BambooSourceActivity.class).putExtra("wifiDevice", bam);
		BambooSourceActivity a = Robolectric.buildActivity(BambooSourceActivity.class, i).setup().get();
		ListView lists = a.findViewById(R.id.bammySong);
		TextView total = a.findViewById(R.id.souce_total);
		assertTrue(BambooTestSupport.waitFor(() -> lists.getAdapter().getCount() == 3));
		assertEquals("(3)", total.getText().toString());
	}

	@Test
	public void radioStationsAreSortedByPinyinFilteredAndPlayedOnTheDevice() {
		Context c = BambooTestSupport.begin();
		WifiDevices bam = BambooTestSupport.store(c);
		String[][] stations = { { "中国之声", "http://radio.example/zg" }, { "北京新闻", "http://radio.example/bj" },
				{ "音乐台", "http://radio.example/yy" }, { "Music FM", "http://radio.example/fm" } };
		List<BroadcastModel> models = new ArrayList<BroadcastModel>();
		for (String[] s : stations) {
			BroadcastModel m = new BroadcastModel();
			m.setBroadcast(s[0]);
			m.setUrl(s[1]);
			models.add(m);
		}
		new BroadcastDao(c).insBroadcasts(models);
		BambooSourceActivity a = BambooTestSupport.home(c, bam);
		a.findViewById(R.id.radio).performClick();
		View v = BambooTestSupport.top(a).getView();
		ListView list = v.findViewById(R.id.country_lvcountry);
		StringBuilder order = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			order.append(((BroadcastModel) list.getAdapter().getItem(i)).getSortLetters());
		}
		assertTrue(order.toString().startsWith("BMYZ"));
		((EditText) v.findViewById(R.id.filter_edit)).setText("zhong");
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertTrue(BambooTestSupport.waitFor(() -> GatewayStandIn.received("jn").stream()
				.anyMatch(b -> new String(b, 22, b.length - 22, StandardCharsets.UTF_8).contains("radio.example\\/zg"))));
	}

	@Test
	public void phoneMusicHelpOpensAnInstalledPlayerOrSaysToInstallIt() {
		Context c = BambooTestSupport.begin();
		WifiDevices bam = BambooTestSupport.store(c);
		android.content.ComponentName qq = new android.content.ComponentName("com.tencent.qqmusic", "com.tencent.qqmusic.Main");
		org.robolectric.shadows.ShadowPackageManager pm = org.robolectric.Shadows.shadowOf(c.getPackageManager());
		pm.addActivityIfNotPresent(qq);
		android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(qq, launcher);
		BambooSourceActivity a = BambooTestSupport.home(c, bam);
		a.findViewById(R.id.phone).performClick();
		View v = BambooTestSupport.top(a).getView();
		v.findViewById(R.id.kugou).performClick();
		assertEquals(c.getString(R.string.setUpKugou), BambooTestSupport.toast());
		v.findViewById(R.id.qqmusic).performClick();
		assertEquals("com.tencent.qqmusic", org.robolectric.Shadows.shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void miniBarPausesResumesPicksFromThePlaylistAndCyclesTheMode() {
		Context c = BambooTestSupport.begin();
		WifiDevices bam = BambooTestSupport.store(c);
		BambooTestSupport.synced(c, bam);
		GatewayStandIn.Device d = GatewayStandIn.device(BambooTestSupport.BAM);
		d.lists.put("LocalMusic", BambooTestSupport.songs("a.mp3", "b.mp3"));
		String[][] playing = { { "PlayResource", "LocalMusic" }, { "ResourceName", "a.mp3" },
				{ "ResourcePath", "/mnt/sda1/music/a.mp3" }, { "PlayControl", "Playing" }, { "CycleMode", "SingleCycle" } };
		for (String[] kv : playing) {
			d.state.put(kv[0], kv[1]);
		}
		BambooSourceActivity a = BambooTestSupport.home(c, bam);
		GatewayStandIn.pushStatus(BambooTestSupport.BAM);
		assertTrue(BambooTestSupport.waitFor(() -> Integer.valueOf(1).equals(BambooTestSupport.field(a, "musicStatus"))));
		a.findViewById(R.id.musicplay).performClick();
		assertTrue(BambooTestSupport.waitFor(() -> "Pause".equals(d.state.get("PlayControl"))));
		assertTrue(BambooTestSupport.waitFor(() -> Integer.valueOf(2).equals(BambooTestSupport.field(a, "musicStatus"))));
		a.findViewById(R.id.musicplay).performClick();
		assertTrue(BambooTestSupport.waitFor(() -> "Continue".equals(d.state.get("PlayControl"))));
		a.findViewById(R.id.muischost2).performClick();
		ListView list = (ListView) BambooTestSupport.field(a, "musiclist");
		assertTrue(BambooTestSupport.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2));
		list.performItemClick(null, 2, 2);
		assertTrue(BambooTestSupport.waitFor(() -> "/mnt/sda1/music/b.mp3".equals(d.state.get("ResourcePath"))));
		((View) BambooTestSupport.field(a, "musicModel2")).performClick();
		assertTrue(BambooTestSupport.waitFor(() -> "SequenceCycle".equals(d.state.get("CycleMode"))));
	}
}

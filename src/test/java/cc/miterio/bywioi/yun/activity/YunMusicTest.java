package cc.miterio.bywioi.yun.activity;

import static cc.miterio.bywioi.yun.activity.YunTestSupport.YUN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.yun.himalayas.bo.ChildList;
import cc.miterio.bywioi.yun.himalayas.dao.ChildListDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import standin.GatewayStandIn;

/** Music jobs of the YunDuo screens: pushing cached tracks to the device. */
@RunWith(RobolectricTestRunner.class)
public class YunMusicTest {

	@After
	public void tearDown() {
		YunTestSupport.end();
	}

	@Test
	public void cachedChildTracksThatStayTickedAreAddedToTheDeviceList() throws Exception {
		Context c = YunTestSupport.begin();
		WifiDevices yun = YunTestSupport.store(c);
		String[] titles = { "Little Star", "Old Farm" };
		for (String t : titles) {
			ChildList row = new ChildList();
			row.setTitle(t);
			row.setPlay_url_64("http://3rd.ximalaya.com/tracks/" + t.length() + ".mp3");
			row.setDuration(120);
			row.setUid(YUN);
			row.setUsername(YunTestSupport.USER);
			new ChildListDao(c).insChildList(row);
		}
		Intent i = new Intent(c, ModelMusicListActivity.class).putExtra("type", "child").putExtra("wifiDevice", yun);
		ModelMusicListActivity a = Robolectric.buildActivity(ModelMusicListActivity.class, i).setup().get();
		ListView list = a.findViewById(R.id.model_music);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		a.findViewById(R.id.add).performClick();
		byte[] jn = GatewayStandIn.await("jn", YUN, 5000);
		assertNotNull(jn);
		String sent = new String(jn, StandardCharsets.UTF_8);
		assertTrue(sent.contains("ReqManageList") && sent.contains("\"ListIndex\":\"Child\""));
		assertTrue(sent.contains("Little Star"));
		assertTrue(!sent.contains("Old Farm"));
	}
}

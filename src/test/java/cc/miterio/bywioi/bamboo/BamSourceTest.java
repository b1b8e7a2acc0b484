package cc.miterio.bywioi.bamboo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

	static List<JSONObject> songs(String... names) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (String n : names) {
			JSONObject s = new JSONObject(true);
			s.put("R", "LocalMusic");
			s.put("N", n);
			s.put("P", "/mnt/sda1/music/" + n);
			s.put("T", 100);
			l.add(s);
		}
		return l;
	}

	@Test
	public void homeShowsTheDeviceSongLists() {
		Context c = BambooTestSupport.begin();
		WifiDevices bam = BambooTestSupport.store(c);
		GatewayStandIn.Device d = GatewayStandIn.device(BambooTestSupport.BAM);
		d.lists.put("Like", songs("a.mp3", "b.mp3"));
		d.lists.put("Road", songs("c.mp3"));
		d.lists.put("Night", songs("d.mp3", "e.mp3", "f.mp3"));
		Intent i = new Intent(c, BambooSourceActivity.class).putExtra("wifiDevice", bam);
		BambooSourceActivity a = Robolectric.buildActivity(BambooSourceActivity.class, i).setup().get();
		ListView lists = a.findViewById(R.id.bammySong);
		TextView total = a.findViewById(R.id.souce_total);
		assertTrue(BambooTestSupport.waitFor(() -> lists.getAdapter().getCount() == 3));
		assertEquals("(3)", total.getText().toString());
	}
}

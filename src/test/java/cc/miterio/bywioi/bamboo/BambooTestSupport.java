package cc.miterio.bywioi.bamboo;

import static cc.miterio.bywioi.testing.TestSupport.USER;
import static cc.miterio.bywioi.testing.TestSupport.idle;
import static cc.miterio.bywioi.testing.TestSupport.settle;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;

import org.robolectric.Robolectric;

/** Helpers of the Bamboo tests: its play state, its music-source screen and pages, song entries. */
public final class BambooTestSupport {

	/** The device's play state row, as the link service's status sync leaves it after the login. */
	public static void synced(Context c, WifiDevices bam) {
		cc.miterio.bywioi.yun.bo.DeviceNewStatus st = new cc.miterio.bywioi.yun.bo.DeviceNewStatus();
		st.setUid(bam.getUid());
		st.setUsername(USER);
		st.setPlayControl("Stop");
		new cc.miterio.bywioi.yun.dao.DeviceNewStatusDao(c).insDeviceStatus(st);
	}

	/** The fragment now in the screen's content frame. */
	public static Fragment top(FragmentActivity a) {
		idle();
		return a.getSupportFragmentManager().findFragmentById(cc.miterio.bywioi.R.id.id_content);
	}

	/** The music-source home of the Bamboo, as the home page starts it, after its first answers. */
	public static BambooSourceActivity home(Context c, WifiDevices bam) {
		android.content.Intent i = new android.content.Intent(c, BambooSourceActivity.class).putExtra("wifiDevice", bam);
		BambooSourceActivity a = Robolectric.buildActivity(BambooSourceActivity.class, i).setup().get();
		settle(500);
		return a;
	}

	/** Song entries as the device keeps them in a list: resource type, name, path, length. */
	public static java.util.List<com.alibaba.fastjson.JSONObject> songs(String... names) {
		java.util.List<com.alibaba.fastjson.JSONObject> l = new java.util.ArrayList<com.alibaba.fastjson.JSONObject>();
		for (String n : names) {
			com.alibaba.fastjson.JSONObject s = new com.alibaba.fastjson.JSONObject(true);
			s.put("R", "LocalMusic");
			s.put("N", n);
			s.put("P", "/mnt/sda1/music/" + n);
			s.put("T", 100);
			l.add(s);
		}
		return l;
	}
}

package cc.miterio.bywioi.yun.activity;

import static cc.miterio.bywioi.yun.activity.YunTestSupport.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class ZzAuditScratchTest {
	@After
	public void tearDown() {
		YunTestSupport.end();
	}

	@Test
	public void everyScreenOpensAndCloses() {
		Context c = YunTestSupport.begin();
		WifiDevices yun = YunTestSupport.store(c);
		Class<?>[] all = { AddWifiActivity.class, AddYunduoWifiActivity.class, ChooseYunWifiActivity.class, CountDownActivity.class,
				EditWifiPassActivity.class, ModelMusicListActivity.class, ModelRGBSelectActivity.class, ModifyYunDuoActivity.class,
				ModifyYunduoPwdActivity.class, NetworkStatusActivity.class, NightModelActivity.class, PhoneMusicActivity.class,
				RgbActivity.class, RingingSongActivity.class, ShareWioiActivity.class, SleepLightActivity.class, SleepTimeActivity.class,
				TimeRGBSelectActivity.class, TimeSetActivity.class, UStatusActivity.class, WifiFunctionActivity.class,
				YunDuoGuideActivity.class, YunDuoMusicActivity.class, YunDuoSetActivity.class, YunDuoSetRGBActivity.class,
				YunconfigActivity.class, YunconfigsActivity.class, YunduoConfigActivity.class, yunduoPeriodSelectActivity.class };
		StringBuilder bad = new StringBuilder();
		for (Class<?> k : all) {
			Intent i = new Intent(c, k).putExtra("wifiDevice", yun).putExtra("wifiDevices", yun).putExtra("socket", yun)
					.putExtra("device_ID", yun.getUid()).putExtra("type", k == YunDuoMusicActivity.class ? "Child" : "child")
					.putExtra("activity", "ChildMusicActivity").putExtra("mode", 1).putExtra("destination", "X").putExtra("style", 1);
			if (k == YunconfigActivity.class || k == YunconfigsActivity.class || k == AddYunduoWifiActivity.class || k == AddWifiActivity.class) {
				i.putExtra("type", 1);
			}
			try {
				@SuppressWarnings("unchecked")
				ActivityController<Activity> ctl = Robolectric.buildActivity((Class<Activity>) k, i).setup();
				waitFor(() -> false == true);
				ctl.pause().stop().destroy();
			} catch (Throwable t) {
				bad.append(k.getSimpleName()).append(": ").append(t).append('\n');
				t.printStackTrace();
			}
		}
		System.out.println("SCRATCH BAD:\n" + bad);
	}

	@Test
	public void style2NamesAndGoesHome() {
		Context c = YunTestSupport.begin();
		Intent i = new Intent(c, YunduoConfigActivity.class).putExtra("style", 2);
		YunduoConfigActivity a = Robolectric.buildActivity(YunduoConfigActivity.class, i).setup().get();
		EditText name = a.findViewById(R.id.socket_input_name);
		assertTrue(waitFor(() -> name.isShown()) || waitFor(() -> name.isShown()));
		name.setText("Kitchen");
		a.findViewById(R.id.complete_add_yunduo).performClick();
		System.out.println("SCRATCH next=" + shadowOf(a).getNextStartedActivity());
		assertTrue(waitFor(() -> GatewayStandIn.devices("RGB").stream().anyMatch(d -> "Kitchen".equals(d.name))));
		String uid = GatewayStandIn.devices("RGB").stream().filter(d -> "Kitchen".equals(d.name)).findFirst().get().uid;
		System.out.println("SCRATCH local=" + new cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao(c).queryOutletByUid(uid, YunTestSupport.USER).getName());
	}
}

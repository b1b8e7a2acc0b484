/*
 * Robolectric tests that walk the YunDuo add flow screen by screen, using `next` to check each
 * started activity's class before building it with the same intent. The first test puts two scan
 * results on the shadow WifiManager, then goes from the add-device list through the guide and both
 * config steps to the hotspot list. It ends at the intent for YunduoConfigActivity. The second
 * test starts YunduoConfigActivity directly, names the new device and joins it to a network. It
 * checks GatewayStandIn's device, the local WifiDevicesDao row, the request count and the toast.
 */
package cc.miterio.bywioi.yun.activity;

import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.activity.NewAddDeviceGuideActivity;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;

import standin.GatewayStandIn;

/** Adding a YunDuo: guide, hotspot list, then finding, naming and joining it to the home Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class YunSetupTest {

	@After
	public void tearDown() {
		end();
	}

	/**
	 * Takes the intent `from` started, asserts its target class, then creates and resumes that
	 * activity with it through setup(); if `from` started nothing, getNextStartedActivity gives
	 * null and this fails.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> k) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(k.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(k, i).setup().get();
	}

	@Test
	public void guideStepsLeadToTheYunDuoHotspots() {
		Context c = RuntimeEnvironment.getApplication();
		WifiManager wm = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wm).setScanResults(Arrays.asList(ShadowScanResult.newInstance("YunDuo-01", "00:11", "[ESS]", -40, 2412),
				ShadowScanResult.newInstance("HomeWifi", "00:12", "[WPA2-PSK-CCMP][ESS]", -50, 2412)));
		// the left menu's add-device list (home), its YunDuo row
		NewAddDeviceGuideActivity list0 = Robolectric.buildActivity(NewAddDeviceGuideActivity.class).setup().get();
		ExpandableListView groups = list0.findViewById(R.id.mainaddlv);
		// Builds the group's own view from the adapter and clicks flat position 2 with id 2, which
		// is the third group when no group is expanded.
		groups.performItemClick(groups.getExpandableListAdapter().getGroupView(2, false, null, groups), 2, 2);
		YunDuoGuideActivity guide = next(list0, YunDuoGuideActivity.class);
		guide.findViewById(R.id.initialdevice).performClick();
		YunconfigActivity step1 = next(guide, YunconfigActivity.class);
		step1.findViewById(R.id.nexttype).performClick();
		YunconfigsActivity step2 = next(step1, YunconfigsActivity.class);
		step2.findViewById(R.id.nexttype).performClick();
		AddYunduoWifiActivity hotspots = next(step2, AddYunduoWifiActivity.class);
		ListView list = hotspots.findViewById(R.id.wifies);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("YunDuo-01", ((ScanResult) list.getAdapter().getItem(0)).SSID);
		// A null view is enough for the list's item listener; the tap must make the shadow
		// WifiManager record an enabled network, checked on the next line.
		list.performItemClick(null, 0, 0);
		assertTrue(shadowOf(wm).getLastEnabledNetwork() != null);
		hotspots.findViewById(R.id.nexttype).performClick();
		Intent config = shadowOf(hotspots).getNextStartedActivity();
		assertEquals(YunduoConfigActivity.class.getName(), config.getComponent().getClassName());
		// getIntExtra falls back to 0 when the extra is missing, so 1 shows the hotspot screen set
		// "style" itself.
		assertEquals(1, config.getIntExtra("style", 0));
	}

	@Test
	public void newYunDuoIsNamedAndJoinedToTheHomeWifi() {
		Context c = begin();
		tenNetworks("RGB");// a 258-byte list: one request, no toast
		Intent i = new Intent(c, YunduoConfigActivity.class).putExtra("style", 1);
		YunduoConfigActivity a = Robolectric.buildActivity(YunduoConfigActivity.class, i).setup().get();
		EditText name = a.findViewById(R.id.socket_input_name);
		// the search logs the new device in and reads its tables first
		assertTrue(waitFor(() -> name.isShown()) || waitFor(() -> name.isShown()));
		name.setText("Bedroom");
		a.findViewById(R.id.complete_add_yunduo).performClick();
		assertTrue(waitFor(() -> GatewayStandIn.devices("RGB").stream().anyMatch(d -> "Bedroom".equals(d.name))));
		// The uid is found by the name just given, then used for the device's network and the
		// stored row.
		String uid = GatewayStandIn.devices("RGB").stream().filter(d -> "Bedroom".equals(d.name)).findFirst().get().uid;
		ListView networks = a.findViewById(R.id.wifi_list);
		assertTrue(waitFor(() -> networks.getAdapter().getCount() == 10));
		// The wait lets any late second list request arrive before the count of exactly one is
		// checked.
		settle(500);
		assertEquals(1, listRequests());
		assertEquals(c.getString(R.string.successfullySet), toast());// the naming's, and none after it
		assertEquals("Bedroom", new WifiDevicesDao(c).queryOutletByUid(uid, USER).getName());
		networks.performItemClick(null, 1, 1);
		AddWifiActivity add = next(a, AddWifiActivity.class);
		((EditText) add.findViewById(R.id.wifipassword)).setText("secret123");
		add.findViewById(R.id.right).performClick();
		assertTrue(waitFor(() -> "Neighbour".equals(GatewayStandIn.device(uid).ssid)));
	}
}

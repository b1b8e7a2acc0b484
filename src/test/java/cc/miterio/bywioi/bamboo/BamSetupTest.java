/*
 * Tests adding a Bamboo. The first test walks from BambooGuideActivity to BamConfigActivity and
 * waits for the found device's name to be filled in. It stores a new name, then checks the network
 * list, and that only one list request and one toast happened. The second test checks that the
 * zero-link button adds a Wi-Fi profile built from the typed SSID and password.
 */
package cc.miterio.bywioi.bamboo;

import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.bamboo.activity.BamConfigActivity;
import cc.miterio.bywioi.bamboo.activity.BambooGuideActivity;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

/** Adding a Bamboo: the guide, the search on the LAN, naming it, the networks it sees; the zero-link Wi-Fi profile. */
@RunWith(RobolectricTestRunner.class)
public class BamSetupTest {

	@After
	public void tearDown() {
		end();
	}

	@Test
	public void searchedBambooIsStoredAndNamed() throws Exception {
		Context c = begin();
		tenNetworks("SBX");// a 258-byte list: one request, no toast
		// the add-device guide is reached from the main shell, whose sliding menu exists
		java.lang.reflect.Field menu = cc.miterio.bywioi.activity.WioiBasedFragmentActivity.class.getDeclaredField("mSlidingMenu");
		// set(null, …) writes the field on the class itself, as mSlidingMenu is static.
		menu.setAccessible(true);
		menu.set(null, new com.jeremyfeinstein.slidingmenu.lib.SlidingMenu(c));
		BambooGuideActivity guide = Robolectric.buildActivity(BambooGuideActivity.class).setup().get();
		guide.findViewById(R.id.searchdevice).performClick();
		// Robolectric only records the started intent, so the config activity is built from it
		// here by hand.
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(BamConfigActivity.class.getName(), next.getComponent().getClassName());
		BamConfigActivity a = Robolectric.buildActivity(BamConfigActivity.class, next).setup().get();
		EditText name = a.findViewById(R.id.socket_input_name);
		assertTrue(waitFor(() -> name.getText().length() > 0));
		// newDid is read by reflection: it is the uid the search found, used for the database and
		// device checks.
		String uid = (String) getField(a, "newDid");
		WifiDevices stored = new WifiDevicesDao(c).queryOutletByUid(uid, USER);
		assertNotNull(stored);
		// The stored model begins with SBX, the prefix passed to tenNetworks above.
		assertTrue(stored.getModel().startsWith("SBX"));
		name.setText("Living room");
		a.findViewById(R.id.complete_add_yunduo).performClick();
		assertTrue(waitFor(() -> "Living room".equals(GatewayStandIn.device(uid).name)));
		// then the networks the Bamboo sees are listed, and only those
		ListView nets = a.findViewById(R.id.wifi_list);
		// Ten rows in the device's order, with HomeWifi first and Neighbour second.
		assertTrue(waitFor(() -> nets.getAdapter() != null && nets.getAdapter().getCount() == 10
				&& "HomeWifi".equals(nets.getAdapter().getItem(0)) && "Neighbour".equals(nets.getAdapter().getItem(1))));
		settle(500);
		assertEquals(1, listRequests());
		assertEquals(c.getString(R.string.successfullySet), toast());// the naming's, and none after it
	}

	@Test
	public void zeroLinkAddsTheSsidAndPasswordProfile() {
		Context c = begin();
		Intent i = new Intent(c, BamConfigActivity.class).putExtra("style", 1).putExtra("TYPE", 0);
		BamConfigActivity a = Robolectric.buildActivity(BamConfigActivity.class, i).setup().get();
		((TextView) a.findViewById(R.id.con_username)).setText("HomeWifi");
		((EditText) a.findViewById(R.id.con_password)).setText("secret99");
		a.findViewById(R.id.smart_config_iv).performClick();
		WifiManager wm = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		boolean found = false;
		for (WifiConfiguration w : wm.getConfiguredNetworks()) {
			// Android keeps SSID and key quoted, so both strings include quotes; the SSID is the
			// name and the password joined by <>. Every profile is checked and one match is
			// enough.
			found |= "\"HomeWifi<>secret99\"".equals(w.SSID) && "\"secret99\"".equals(w.preSharedKey);
		}
		assertTrue(found);
	}
}

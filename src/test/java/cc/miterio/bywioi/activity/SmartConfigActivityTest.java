package cc.miterio.bywioi.activity;

import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class SmartConfigActivityTest {

	@After
	public void tearDown() {
		end();
	}

	/**
	 * Add an outlet as the "+" popup and the add-device menu do (type 1): the Wi-Fi settings go out by EasyLink, the new
	 * outlet announces itself ("ns"), the LAN search finds and stores it, and the name typed is written to it. The
	 * indicator-light help page opens from the first step.
	 */
	@Test
	public void configureSearchAndNameNewOutlet() throws Exception {
		Context c = begin();
		// the phone has been heard on the LAN, so the stand-in knows where to announce the new outlet
		cc.miterio.bywioi.mina.MinaService.send(cc.miterio.bywioi.util.CmdUtil.getQueryAllOutletBrodcastCmd(), GatewayStandIn.HOST);
		assertNotNull(GatewayStandIn.await("qa", null, 1000));
		SmartConfigActivity a = Robolectric.buildActivity(SmartConfigActivity.class,
				new Intent(c, SmartConfigActivity.class).putExtra("type", 1)).setup().get();
		a.findViewById(R.id.indicate_light_hint).performClick();
		assertEquals(SocketIndicateActivity.class.getName(),
				org.robolectric.Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.wifidevice_init_complete).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.connect_network_ll).getVisibility());
		((TextView) a.findViewById(R.id.con_username)).setText("HomeWifi");
		((EditText) a.findViewById(R.id.con_password)).setText("secret12");
		a.findViewById(R.id.smart_config_iv).performClick();
		GatewayStandIn.pushConfigured(OLT);
		assertTrue(waitFor(() -> a.findViewById(R.id.complete_ll).getVisibility() == View.VISIBLE));
		assertTrue(GatewayStandIn.received("qa").size() > 1);
		WifiDevices found = new WifiDevicesDao(c).queryOutletByUid(OLT, USER);
		assertNotNull(found);
		assertEquals("1", found.getType());

		((EditText) a.findViewById(R.id.socket_input_name)).setText("Kitchen");
		a.findViewById(R.id.complete_add_socket).performClick();
		assertTrue(waitFor(() -> "Kitchen".equals(GatewayStandIn.device(OLT).name)));
		assertTrue(waitFor(() -> "Kitchen".equals(new WifiDevicesDao(c).queryOutletByUid(OLT, USER).getName().trim())));
		a.findViewById(R.id.title_back).performClick();
	}
}

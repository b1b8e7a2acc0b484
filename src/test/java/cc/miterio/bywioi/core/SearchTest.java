/*
 * Runs a LAN Search with GatewayStandIn answering. It then checks the config_action broadcast the
 * search sends and the WifiDevices row it stores for the outlet it finds.
 */
package cc.miterio.bywioi.core;

import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import cc.miterio.bywioi.constants.Constant;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;
import cc.miterio.bywioi.wifioutlet.dao.WifiDevicesDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@After
	public void tearDown() {
		end();
	}

	/** The LAN search finds a new outlet, logs in, reads its tables and stores it; the screen hears its uid. */
	@Test
	public void searchAddsNewOutletOfTheLan() {
		Context c = begin();
		List<Intent> got = listen(c, Constant.config_action);
		new Search(c, null, 2, 1).start();
		// Waits for the intent with flag 257 among all config_action intents, because other
		// intents may arrive first.
		assertTrue(waitFor(() -> got.stream().anyMatch(i -> i.getIntExtra("flag", -1) == 257)));
		Intent result = got.stream().filter(i -> i.getIntExtra("flag", -1) == 257).findFirst().get();
		assertEquals(2, result.getIntExtra("event", -1));
		String uid = result.getStringExtra("did");
		// The uid taken from the broadcast finds the gateway's record, so the stored row can be
		// compared with the device's own name and model.
		GatewayStandIn.Device d = GatewayStandIn.device(uid);
		assertTrue(d.model.startsWith("OLT"));
		WifiDevices stored = new WifiDevicesDao(c).queryOutletByUid(uid, USER);
		assertEquals(d.name, stored.getName());
		assertEquals("1", stored.getType());
		assertEquals("2.1.0.0", stored.getFirmwareVersion());
	}
}

package cc.miterio.bywioi.core;

import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import cc.miterio.bywioi.application.MicroSmartApplication;
import cc.miterio.bywioi.wifioutlet.bo.WifiDevices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

	@After
	public void tearDown() {
		end();
	}

	/** Off the LAN a stored outlet logs in through the gateway, is polled (table 4) and heartbeated with its session. */
	@Test
	public void storedOutletLogsInThroughGatewayAndKeepsAlive() throws Exception {
		Context c = begin();
		network(ConnectivityManager.TYPE_MOBILE);
		WifiDevices dev = store(c, OLT);
		DeviceStatusManage.getDeviceStatus().clear();// not logged in yet
		startLink();
		StartWifidevice.getInstance().addFirstDevice(Collections.singletonList(dev));
		assertTrue(waitFor(() -> Integer.valueOf(0).equals(DeviceStatusManage.getDeviceStatus().get(OLT))));
		byte[] login = GatewayStandIn.await("cl", OLT, 1000);
		assertEquals(2, login[22]);// remote login, with the remote password
		int session = GatewayStandIn.device(OLT).session;
		assertEquals(session, MicroSmartApplication.getInstance().getSessionId());
		assertTrue(waitFor(() -> !GatewayStandIn.received("rt").isEmpty()));
		assertEquals(4, GatewayStandIn.received("rt").get(0)[22]);
		// the heartbeat follows the thread's 30 s pause
		byte[] hb = GatewayStandIn.await("hb", OLT, 40000);
		assertNotNull(hb);
		assertEquals(session, hb[18] & 0xFF | (hb[19] & 0xFF) << 8);
	}

	/** A device the gateway reports off line: the reconnect tells its caller 1002. */
	@Test
	public void reconnectReportsOfflineDevice() {
		Context c = begin();
		network(ConnectivityManager.TYPE_MOBILE);
		WifiDevices dev = store(c, OLT);
		GatewayStandIn.device(OLT).online = false;
		List<String> got = Collections.synchronizedList(new ArrayList<String>());
		new ReconnectAction(c, (des, event) -> got.add(des + event)).reconnect(Collections.singletonList(dev), "jn", 4);
		assertTrue(waitFor(() -> got.contains("jn1002")));
	}

	/** A device that does not answer on the LAN: after the query timeout the caller hears 1001. */
	@Test
	public void reconnectReportsTimeout() {
		Context c = begin();
		WifiDevices dev = store(c, OLT);
		GatewayStandIn.device(OLT).online = false;
		List<String> got = Collections.synchronizedList(new ArrayList<String>());
		new ReconnectAction(c, (des, event) -> got.add(des + event)).reconnect(Collections.singletonList(dev), "cd", 3);
		assertTrue(waitFor(() -> !GatewayStandIn.received("qg").isEmpty()));
		later(2600);
		assertTrue(waitFor(() -> got.contains("cd1001")));
	}
}

/*
 * Checks how MinaService routes frames it receives. Each test registers listeners on the singleton
 * CmdListenerManage, makes GatewayStandIn answer or push a frame, and waits until the listener has
 * recorded it. It may also check DeviceStatusManage. The listeners are removed in a finally block
 * so that they do not stay attached to the shared manager in later tests.
 */
package cc.miterio.bywioi.core;

import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cc.miterio.bywioi.mina.MinaService;
import cc.miterio.bywioi.util.CmdUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class MinaServiceTest {

	@After
	public void tearDown() {
		end();
	}

	/** The started service binds its socket and routes an answer ("qg") by its letters to the query listeners. */
	@Test
	public void startedServiceRoutesAnswersByCommand() {
		Context c = begin();
		store(c, OLT);
		// The map is cleared first so that the later lookup proves this answer is what filled it.
		MinaService.outletUidToIpMap.clear();
		List<String> queried = Collections.synchronizedList(new ArrayList<String>());
		ICmdListener.QGListener l = (uid, t) -> queried.add(uid);
		CmdListenerManage.getInstance().addQgListener(l);
		try {
			// A return value of 0 is expected once the broadcast has gone out.
			assertEquals(0, MinaService.sendBroadcast(CmdUtil.getQueryAssignOutletCmd(OLT)));
			assertTrue(waitFor(() -> queried.contains(OLT)));
			// The answer also maps the uid to the host it came from.
			assertEquals(GatewayStandIn.HOST, MinaService.outletUidToIpMap.get(OLT));
		} finally {
			CmdListenerManage.getInstance().removeQgListener(l);
		}
	}

	/** A switch change ("dc", "sf") and an off-line notice pushed by the device reach the screens' listeners. */
	@Test
	public void devicePushesReachListeners() {
		Context c = begin();
		store(c, OLT);
		List<String> events = Collections.synchronizedList(new ArrayList<String>());
		ICmdListener.SocketStatusChangeListener s = (uid, status, light) -> events.add("dc " + uid + " " + status + " " + light);
		ICmdListener.DNListener d = (uid, event) -> events.add("dn " + uid + " " + event);
		CmdListenerManage.getInstance().addSocketChangeListener(s);
		CmdListenerManage.getInstance().addDnListener(d);
		try {
			GatewayStandIn.pushSwitch(OLT, 1, 1);
			assertTrue(waitFor(() -> events.contains("dc " + OLT + " 1 1")));
			// After the switch-on push, DeviceStatusManage holds 1 for this uid, and after the
			// off-line notice it holds 2.
			assertEquals(Integer.valueOf(1), DeviceStatusManage.getDeviceStatus().get(OLT));
			GatewayStandIn.pushFrame("sf", OLT, new byte[] { 0, 1 });// feedback: switch at 22, light at 23
			assertTrue(waitFor(() -> events.contains("dc " + OLT + " 0 1")));
			GatewayStandIn.pushNetStatus(OLT, false);
			assertTrue(waitFor(() -> events.contains("dn " + OLT + " 0")));
			assertEquals(Integer.valueOf(2), DeviceStatusManage.getDeviceStatus().get(OLT));
		} finally {
			CmdListenerManage.getInstance().removeSocketChangeListener(s);
			CmdListenerManage.getInstance().removeDnListener(d);
		}
	}
}

package cc.miterio.bywioi.activity;

import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.core.DeviceStatusManage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class SocketCtrlActivityTest {

	@After
	public void tearDown() {
		end();
	}

	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 40, 40, 0));
	}

	private static int shownImage(SocketCtrlActivity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Tapping the switch of an outlet that is off turns it on: the outlet gets "dc" 1 and the screen shows it on. */
	@Test
	public void tapSwitchTurnsOutletOn() throws Exception {
		Context c = begin();
		store(c, OLT);
		SocketCtrlActivity a = Robolectric.buildActivity(SocketCtrlActivity.class).setup().get();
		assertEquals(R.drawable.newmiequipoff, shownImage(a, R.id.socketControlBtn));
		tap(a.findViewById(R.id.socketControlBtn));
		byte[] dc = GatewayStandIn.await("dc", OLT, 2000);
		assertNotNull(dc);
		assertEquals(1, dc[22]);
		assertTrue(waitFor(() -> Integer.valueOf(1).equals(DeviceStatusManage.getDeviceStatus().get(OLT))));
		assertTrue(waitFor(() -> shownImage(a, R.id.socketControlBtn) == R.drawable.newmiequipopened));
		assertEquals(1, GatewayStandIn.device(OLT).status);
	}

	/** The night light: a tap sends "lc" and the light the outlet reports back is shown. */
	@Test
	public void tapNightLightTurnsItOn() throws Exception {
		Context c = begin();
		store(c, OLT);
		DeviceStatusManage.getNightStatus().put(OLT, 0);
		SocketCtrlActivity a = Robolectric.buildActivity(SocketCtrlActivity.class).setup().get();
		tap(a.findViewById(R.id.socketLight));
		byte[] lc = GatewayStandIn.await("lc", OLT, 2000);
		assertNotNull(lc);
		assertEquals(1, lc[22]);
		assertTrue(waitFor(() -> shownImage(a, R.id.socketLight) == R.drawable.nightlighton));
	}

	/** An outlet that does not answer: the command is sent again once, then a reconnect is tried, which finds it off line. */
	@Test
	public void silentOutletIsResentThenReconnectFails() {
		Context c = begin();
		store(c, OLT);
		GatewayStandIn.device(OLT).online = false;
		SocketCtrlActivity a = Robolectric.buildActivity(SocketCtrlActivity.class).setup().get();
		tap(a.findViewById(R.id.socketControlBtn));
		assertTrue(waitFor(() -> c.getString(R.string.socketOffline).equals(toast())));
		assertEquals(2, GatewayStandIn.received("dc").size());
		assertEquals(1, GatewayStandIn.received("qg").size());
	}
}

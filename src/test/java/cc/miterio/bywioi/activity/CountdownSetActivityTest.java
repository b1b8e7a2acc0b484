package cc.miterio.bywioi.activity;

import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.wifioutlet.bo.Countdown;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class CountdownSetActivityTest {

	@After
	public void tearDown() {
		// Pairs with the begin() call that starts each test.
		end();
	}

	private static CountdownSetActivity open(Context c) {
		// Command 255 is the one these tests open with when no countdown is running;
		// readAndCancelRunningCountdown passes 1 instead.
		return open(c, 255);
	}

	private static CountdownSetActivity open(Context c, int command) {
		// Counting before opening lets the wait below work when frames were already sent: in
		// readAndCancelRunningCountdown one frame exists, so before is 1 and the wait is for 2.
		int before = GatewayStandIn.received("cd").size();
		Countdown cd = new Countdown();
		cd.setUid(OLT);
		cd.setCommand(command);
		Intent i = new Intent(c, CountdownSetActivity.class).putExtra("countdown", cd);
		CountdownSetActivity a = Robolectric.buildActivity(CountdownSetActivity.class, i).setup().get();
		// the screen first reads the outlet's countdown
		assertTrue(waitFor(() -> GatewayStandIn.received("cd").size() == before + 1));
		// Returning only after the query arrives keeps the callers' touches and clicks from racing
		// the screen's read.
		return a;
	}

	/** The add-countdown tile: the dial turned to 3 o'clock and saved sets a 3 h countdown on the outlet. */
	@Test
	public void setCountdownOnOutlet() {
		Context c = begin();
		store(c, OLT);
		CountdownSetActivity a = open(c);
		View pointer = a.findViewById(R.id.timePointer);
		// A move to (w, h / 2) lands on the right edge at mid height, the 3 o'clock point of the
		// dial, which the next assertion reads as hour "3".
		int w = pointer.getMeasuredWidth(), h = pointer.getMeasuredHeight();
		long t = SystemClock.uptimeMillis();
		pointer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, w, h / 2, 0));
		assertEquals("3", ((TextView) a.findViewById(R.id.time_hour)).getText().toString());
		a.findViewById(R.id.SaveTimmingOrCountdown).performClick();
		assertTrue(waitFor(() -> a.isFinishing()));
		assertEquals(c.getString(R.string.successfullySet), toast());
		// Entry 0 is the query that open() waited for, so the set frame is entry 1.
		byte[] set = GatewayStandIn.received("cd").get(1);// after the screen's query
		assertEquals(0, set[22]);
		// Bytes 24 and 25 hold the seconds low byte first: 3 * 3600 = 10800 = 0x2A30, so byte 24
		// is 0x30 and byte 25 is 0x2A.
		assertEquals(3 * 3600, (set[24] & 0xFF) | (set[25] & 0xFF) << 8);
	}

	/** Saving with the dial at 0 h 0 min only shows its message; nothing more is sent. */
	@Test
	public void zeroTimeIsRefused() {
		Context c = begin();
		store(c, OLT);
		CountdownSetActivity a = open(c);
		a.findViewById(R.id.SaveTimmingOrCountdown).performClick();
		assertEquals(c.getString(R.string.notSelectTime), toast());
		// A size of 1 means only the opening query was ever sent.
		assertEquals(1, GatewayStandIn.received("cd").size());
	}

	/** A running countdown is read from the outlet and shown with the delete button; deleting cancels it on the outlet. */
	@Test
	public void readAndCancelRunningCountdown() {
		Context c = begin();
		store(c, OLT);
		cc.miterio.bywioi.mina.MinaService.send(cc.miterio.bywioi.util.CmdUtil.getCoutdownCmd(OLT, 0, 1, 3600, 0, 0), GatewayStandIn.HOST);
		assertTrue(waitFor(() -> GatewayStandIn.received("cd").size() == 1));
		CountdownSetActivity a = open(c, 1);
		TextView left = (TextView) a.findViewById(R.id.cd_tv);
		// The remaining time shows up asynchronously, and minutes follow the hour, so the check
		// waits and matches only the start.
		assertTrue(waitFor(() -> left.getText().toString().startsWith("1" + c.getString(R.string.hour))));
		assertEquals(View.VISIBLE, a.findViewById(R.id.title_more).getVisibility());
		a.findViewById(R.id.title_more).performClick();
		assertTrue(waitFor(() -> a.isFinishing()));
		assertEquals(c.getString(R.string.cancleCountdownSuccess), toast());
		java.util.List<byte[]> cds = GatewayStandIn.received("cd");
		// The newest frame, the cancel, must carry 255 in byte 23.
		assertEquals((byte) 255, cds.get(cds.size() - 1)[23]);
	}
}

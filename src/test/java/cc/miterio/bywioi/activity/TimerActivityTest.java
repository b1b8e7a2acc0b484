/*
 * Exercises the timer editor for one stored outlet: creating a timer by dragging the dial pointer,
 * showing an existing timer's repeat days, and refusing a new timer once ten are stored. Each test
 * passes a Timing in the "Timing" extra; a timer number of -1 opens the editor for a new timer, a
 * real number for an existing one.
 */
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
import cc.miterio.bywioi.wifioutlet.bo.Timing;
import cc.miterio.bywioi.wifioutlet.dao.TimingDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.GatewayStandIn;

@RunWith(RobolectricTestRunner.class)
public class TimerActivityTest {

	@After
	public void tearDown() {
		end();
	}

	private static Intent timerIntent(Context c, Timing t) {
		return new Intent(c, TimerActivity.class).putExtra("Timing", t);
	}

	/**
	 * A new-timer tile for the outlet; timer number -1 marks it as not yet stored.
	 */
	private static Timing newTile() {
		Timing t = new Timing();
		t.setUid(OLT);
		t.setTimmingNo(-1);
		return t;
	}

	/** The add-timer tile: turning the dial to 3 o'clock and saving stores the 6:00 timer on the outlet and locally. */
	@Test
	public void createTimerIsStoredOnOutletAndLocally() throws Exception {
		Context c = begin();
		store(c, OLT);
		TimerActivity a = Robolectric.buildActivity(TimerActivity.class, timerIntent(c, newTile())).setup().get();
		View pointer = a.findViewById(R.id.timePointer);
		long t = SystemClock.uptimeMillis();
		// A touch from the top middle of the pointer view to its right middle turns the dial a
		// quarter, to the 3 o'clock spot, which the editor shows as hour 6.
		int w = pointer.getMeasuredWidth(), h = pointer.getMeasuredHeight();
		pointer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 2, 0, 0));
		pointer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, w, h / 2, 0));
		pointer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, w, h / 2, 0));
		assertEquals("6", ((TextView) a.findViewById(R.id.time_hour)).getText().toString());
		a.findViewById(R.id.SaveTimmingOrCountdown).performClick();
		assertTrue(waitFor(() -> a.isFinishing()));
		assertEquals(1, GatewayStandIn.device(OLT).records(3).size());
		List<Timing> stored = new TimingDao(c).queryAllTimmingByUid(USER, OLT);
		assertEquals(1, stored.size());
		assertEquals(6, stored.get(0).getHour());
		// Week 255 sets all eight bits, the marker bit and all seven days, so the new timer
		// repeats every day.
		assertEquals(255, stored.get(0).getWeek());
		assertEquals(1, stored.get(0).getValue());
	}

	/** An edited timer shows its repeat days read back from the week mask (bit 7 marker, bit 6 Sunday, bit 0 Monday). */
	@Test
	public void editShowsRepeatDaysOfWeekMask() {
		Context c = begin();
		store(c, OLT);
		Timing t = newTile();
		t.setTimmingNo(0);
		t.setHour(7);
		t.setMinute(30);
		// 0xC1 is binary 11000001: bit 7 marker, bit 6 Sunday and bit 0 Monday, so the editor
		// lists Sun Mon.
		t.setWeek(0xC1);
		TimerActivity a = Robolectric.buildActivity(TimerActivity.class, timerIntent(c, t)).setup().get();
		assertEquals("Sun Mon", ((TextView) a.findViewById(R.id.cycle_content)).getText().toString().trim());
		assertEquals("7", ((TextView) a.findViewById(R.id.time_hour)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.title_more).getVisibility());
	}

	/** Ten timers is the most an outlet holds: an eleventh is refused with its message and nothing is sent. */
	@Test
	public void eleventhTimerIsRefused() {
		Context c = begin();
		store(c, OLT);
		TimingDao dao = new TimingDao(c);
		// Ten timers numbered 0 to 9 under the test user fill the outlet's limit before the editor
		// opens.
		for (int i = 0; i < 10; i++) {
			Timing t = newTile();
			t.setTimmingNo(i);
			t.setUsername(USER);
			dao.insTimming(t);
		}
		TimerActivity a = Robolectric.buildActivity(TimerActivity.class, timerIntent(c, newTile())).setup().get();
		a.findViewById(R.id.SaveTimmingOrCountdown).performClick();
		assertEquals(c.getString(R.string.timingMax), toast());
		assertTrue(GatewayStandIn.received("tm").isEmpty());
	}
}

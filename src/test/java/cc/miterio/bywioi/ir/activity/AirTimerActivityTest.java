/*
 * Drives the air-conditioner timer flow end to end: a type "02" remote is saved for the IR box,
 * and the timer list screen opens the editor. The dial, the period popup and the mode popup then
 * fill in one timer, and saving must send a "tm" frame to GatewayStandIn and store one row in
 * UserDatabase. The list screen is rebuilt to show that row, and deleting it from the grid must
 * send a second "tm" frame and empty the table.
 */
package cc.miterio.bywioi.ir.activity;

import static cc.miterio.bywioi.ir.IrTestSupport.next;
import static cc.miterio.bywioi.ir.IrTestSupport.popup;
import static cc.miterio.bywioi.ir.IrTestSupport.text;
import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.IrTestSupport;
import cc.miterio.bywioi.ir.bo.DBIrTiming;
import cc.miterio.bywioi.ir.dao.UserDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.GatewayStandIn;

/** Air-conditioner timers: set on the dial, with a period and a mode, stored on the IR box. */
@RunWith(RobolectricTestRunner.class)
public class AirTimerActivityTest {

	@After
	public void tearDown() {
		end();
	}

	/**
	 * Sends down, move and up at one point so the dial gets a complete gesture ending where the
	 * pointer should rest; the 10 ms and 20 ms offsets keep the event times increasing.
	 */
	private static void drag(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void timerSetOnTheDialWithPeriodAndModeIsStoredOnTheBox() throws Exception {
		Context c = begin();
		store(c, IRT);
		IrTestSupport.remote(c, "02", "212226", "B2010100212226");
		AirTimerManagerAcitivity list = Robolectric.buildActivity(AirTimerManagerAcitivity.class,
				new Intent(c, AirTimerManagerAcitivity.class).putExtra("uid", IRT)).setup().get();
		list.findViewById(R.id.title_more).performClick();
		// The editor is built from the intent the list screen started, so it gets the same extras
		// the list screen passed on.
		AirTimerActivity a = Robolectric.buildActivity(AirTimerActivity.class, next(list)).setup().get();

		// the pointer at three o'clock is 6 h; in minutes, at six o'clock it is 30 min
		View pointer = a.findViewById(R.id.timePointer);
		// Full width and half height is the middle of the pointer view's right edge.
		drag(pointer, pointer.getMeasuredWidth(), pointer.getMeasuredHeight() / 2);
		assertEquals("6", text(a, R.id.time_hour));
		// Tapping the time display switches the dial to minutes, so the next drag sets the minute
		// and leaves the hour at 6.
		a.findViewById(R.id.showtime_ll).performClick();
		drag(pointer, pointer.getMeasuredWidth() / 2, pointer.getMeasuredHeight());
		assertEquals("30", text(a, R.id.time_minute));

		// period: Monday and Wednesday (rows 2 and 4 after "every day" and Sunday)
		a.findViewById(R.id.selection_cycle).performClick();
		// popup() is called again for each click because it always reads the content of the latest
		// popup window.
		shadowOf((ListView) popup(R.id.choose_lv)).performItemClick(2);
		shadowOf((ListView) popup(R.id.choose_lv)).performItemClick(4);
		popup(R.id.choose_confirm).performClick();
		assertEquals("Mon Wed", text(a, R.id.cycle_content).trim());

		// mode: cold, 26 degrees by default
		a.findViewById(R.id.select_objects).performClick();
		shadowOf((ListView) popup(R.id.choose_lv)).performItemClick(1);
		popup(R.id.choose_confirm).performClick();
		assertEquals("26", text(a, R.id.operate_content));

		a.findViewById(R.id.SaveTimmingOrCountdown).performClick();
		// The save has to reach the box as a "tm" frame for IRT before the screen finishing and
		// the stored row are checked.
		assertNotNull(GatewayStandIn.await("tm", IRT, 5000));
		assertTrue(waitFor(() -> a.isFinishing()));
		List<DBIrTiming> saved = new UserDatabase(c).queryAirTimmingsByType(IRT, 1, USER);
		assertEquals(1, saved.size());
		DBIrTiming t = saved.get(0);
		assertEquals(6, t.getHour());
		assertEquals(30, t.getMinute());
		// top bit set, Monday bit 0, Wednesday bit 2
		assertEquals(0x85, t.getWeek());
		// Model 1 matches row 1 picked in the mode list, and 26 matches the temperature the screen
		// showed.
		assertEquals(1, t.getModel());
		assertEquals(26, t.getTemp());

		// listed, then deleted on the box and here
		list = Robolectric.buildActivity(AirTimerManagerAcitivity.class,
				new Intent(c, AirTimerManagerAcitivity.class).putExtra("uid", IRT)).setup().get();
		GridView grid = list.findViewById(R.id.airTimer_GV);
		// Waits for a laid-out child as well as the adapter count, because getChildAt(0) below
		// returns null until the grid has made its row views.
		assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1 && grid.getChildCount() > 0));
		// The long press goes through the listener directly; idling the main looper runs the work
		// it posted before the row's delete icon is clicked.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		grid.getChildAt(0).findViewById(R.id.delete_timer_iv).performClick();
		assertTrue(waitFor(() -> new UserDatabase(c).queryAirTimmingsByType(IRT, 1, USER).isEmpty()));
		// Two "tm" frames in all: one from the save and one from the delete.
		assertEquals(2, GatewayStandIn.received("tm").size());
	}
}

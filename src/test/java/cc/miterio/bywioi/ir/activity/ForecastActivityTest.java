/*
 * Opens the programme guide of one channel on a TV remote whose keys 310101 and 310107 carry the
 * codes ABCDEF01 and ABCDEF07. It checks today's list, the detail screen of one programme, and the
 * channel switch, which sends the number digit by digit through the box. It then picks Saturday.
 * Every activity built here is kept in opened and destroyed in tearDown.
 */
package cc.miterio.bywioi.ir.activity;

import static cc.miterio.bywioi.ir.IrTestSupport.next;
import static cc.miterio.bywioi.ir.IrTestSupport.sent;
import static cc.miterio.bywioi.testing.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cc.miterio.bywioi.R;
import cc.miterio.bywioi.ir.IrTestSupport;
import cc.miterio.bywioi.ir.bo.DBIrChannelNo;
import cc.miterio.bywioi.ir.bo.DBUserRemoteControl;
import cc.miterio.bywioi.ir.bo.ForecastJsonItem;
import cc.miterio.bywioi.ir.bo.ProgramTiming;
import cc.miterio.bywioi.ir.dao.UserDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.GatewayStandIn;

/** Programme guide of one channel by weekday, its programme detail, and switching to the channel. */
@RunWith(RobolectricTestRunner.class)
public class ForecastActivityTest {

	/**
	 * Holds the controller of each activity the test builds so tearDown can destroy them before
	 * end().
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@After
	public void tearDown() {
		for (ActivityController<?> c : opened) {
			c.destroy();
		}
		end();
	}

	private ForecastActivity open(Context c) {
		DBUserRemoteControl tv = IrTestSupport.remote(c, "01", "310101", "ABCDEF01", "310107", "ABCDEF07");
		// Channel number 17 is what the switch below sends as two digits, key 1 then key 7.
		DBIrChannelNo hunan = new DBIrChannelNo(tv.id + "", "7", "17", "湖南卫视", "", 1, "0", "0", 1, USER);
		new UserDatabase(c).saveOrUpdateDBIrChannelNo(hunan);
		ActivityController<ForecastActivity> a = Robolectric.buildActivity(ForecastActivity.class,
				new Intent(c, ForecastActivity.class).putExtra("channelNo", hunan)).setup();
		opened.add(a);
		return a.get();
	}

	/** The row of the programme on now (its clock icon switches to the channel). */
	private static View nowRow(ListView lv) {
		// Rows are made straight from the adapter instead of being read from the ListView's
		// children, so every row is checked even when it has not been laid out.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			// The test relies on the row that is on now having the content description "0".
			if ("0".equals(row.getContentDescription())) {
				return row;
			}
		}
		// An AssertionError fails the test with a message when no row has the "0" mark.
		throw new AssertionError("no programme on now");
	}

	@Test
	public void dayGuideDetailAndSwitchingDigitByDigit() {
		Context c = begin();
		store(c, IRT);
		ForecastActivity a = open(c);
		ListView lv = a.findViewById(R.id.forecast_listview);
		// today's guide of 湖南卫视 (the default schedule: eight programmes)
		assertTrue(waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 8));
		assertEquals("夜间节目", ((ForecastJsonItem) lv.getAdapter().getItem(0)).p1);

		// the programme detail of a row
		lv.performItemClick(lv.getAdapter().getView(7, null, lv), 7, 7);
		// Row 7 is the last of the eight, which is why its detail carries the 22:00 time and the
		// 晚间新闻 title.
		Intent info = next(a);
		ProgramTiming pt = (ProgramTiming) info.getSerializableExtra("progTiming");
		assertEquals("湖南卫视", pt.cname);
		assertTrue(pt.clockTime.endsWith(" 22:00"));
		ActivityController<ProgramInfoActivity> d = Robolectric.buildActivity(ProgramInfoActivity.class, info).setup();
		opened.add(d);
		ProgramInfoActivity detail = d.get();
		assertTrue(waitFor(() -> IrTestSupport.text(detail, R.id.programinfo_infoBottom).startsWith("晚间新闻 - 湖南卫视")));

		// switching to channel 17: "1", then "7" once the box has acknowledged the "1"
		nowRow(lv).findViewById(R.id.forecast_imgClock).performClick();
		assertTrue(waitFor(() -> sent().size() == 2));
		// The frames must go out in digit order: key 1's code first, then key 7's code.
		assertTrue(sent().get(0).contains("ABCDEF01"));
		assertTrue(sent().get(1).contains("ABCDEF07"));
		// Waits a second so the next part starts after these two frames, with later frames counted
		// from index 2.
		settle(1000);

		// a box that does not answer gets the first digit only
		GatewayStandIn.device(IRT).online = false;
		nowRow(lv).findViewById(R.id.forecast_imgClock).performClick();
		// Three frames means only the first digit went out to the box that no longer answers.
		assertTrue(waitFor(() -> sent().size() == 3));
		settle(1000);
		// After settling, every frame from index 2 onwards must carry key 1's code, so key 7 was
		// never sent.
		for (String frame : sent().subList(2, sent().size())) {
			assertTrue(frame.contains("ABCDEF01"));
		}

		// another weekday: Saturday's guide of the same channel
		a.findViewById(R.id.forecast_saturday).performClick();
		// NOW_WEEK_DAY ends in "-dd", the day of the month of the chosen weekday; the expected day
		// comes from saturday().
		assertTrue(waitFor(() -> ForecastActivity.NOW_WEEK_DAY.endsWith(
				String.format("-%02d", saturday().get(Calendar.DAY_OF_MONTH)))));
	}

	/**
	 * Saturday of the current week, which starts on Monday, so on a Sunday this is the day before,
	 * not the day after.
	 */
	private static Calendar saturday() {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		return cal;
	}
}

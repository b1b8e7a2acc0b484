/*
 * Checks DateTimeHelper's date rules as plain JUnit, without Robolectric. getResultTime moves a
 * minute-precision time five minutes earlier, rolling the day, month and year back when needed,
 * and returns null for a bare time with no date. getDates returns seven consecutive days starting
 * on a Monday, and one of them must equal getNowDay.
 */
package cc.miterio.bywioi.ir.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cc.miterio.bywioi.ir.bo.DateTimeInfo;

import org.junit.Test;

import java.util.Calendar;
import java.util.List;

/** The rules of the guide's dates: the reminder time and the dates of the week's tabs. */
public class DateTimeHelperTest {

	@Test
	public void reminderIsFiveMinutesBeforeTheStart() {
		assertEquals("2026-12-16 20:25", DateTimeHelper.getResultTime("2026-12-16 20:30"));
		// 00:03 minus five minutes crosses midnight on the first of the year, so day, month and
		// year all roll back.
		assertEquals("2026-12-31 23:58", DateTimeHelper.getResultTime("2027-01-01 00:03"));
		// A time without a date cannot be parsed by the expected format, so the result is null
		// instead of an exception.
		assertEquals(null, DateTimeHelper.getResultTime("20:30"));
	}

	@Test
	public void weekTabsAreMondayToSundayOfThisWeek() {
		List<DateTimeInfo> dates = DateTimeHelper.getDates();
		assertEquals(7, dates.size());
		Calendar day = Calendar.getInstance();
		// clear drops the current time fields, so the Calendar holds only the parsed date when the
		// weekday is read.
		day.clear();
		// The month is stored one-based in DateTimeInfo, hence minus one for Calendar's zero-based
		// months.
		day.set(Integer.parseInt(dates.get(0).year), Integer.parseInt(dates.get(0).month) - 1, Integer.parseInt(dates.get(0).day));
		assertEquals(Calendar.MONDAY, day.get(Calendar.DAY_OF_WEEK));
		boolean today = false;
		for (DateTimeInfo d : dates) {
			assertEquals(day.get(Calendar.DAY_OF_MONTH), Integer.parseInt(d.day));
			// getNowDay is compared with year, month and day joined by dashes, so those fields
			// must be formatted exactly as getNowDay formats them, padding included.
			today |= DateTimeHelper.getNowDay().equals(d.year + "-" + d.month + "-" + d.day);
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		assertTrue(today);
	}
}

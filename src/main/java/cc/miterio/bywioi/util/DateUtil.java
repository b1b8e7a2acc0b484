package cc.miterio.bywioi.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import cc.miterio.bywioi.R;

/**
 * Date and time formatting. Dates are "yyyy-MM-dd", times "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtil {

	private static final String DATE = "yyyy-MM-dd";
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	private static SimpleDateFormat format(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault());
	}

	/** Seconds as "1h2min3s" (leading zero units left out). */
	public static String getTimeStr(Context context, int seconds) {
		int h = seconds / 3600;
		int m = seconds % 3600 / 60;
		int s = seconds % 60;
		StringBuilder sb = new StringBuilder();
		if (h > 0) {
			sb.append(h).append(context.getString(R.string.hour));
		}
		if (h > 0 || m > 0) {
			sb.append(m).append(context.getString(R.string.min));
		}
		sb.append(s).append(context.getString(R.string.sec));
		return sb.toString();
	}

	/** Seconds as "hh:mm:ss". */
	public static String getTimeStr(int seconds) {
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}

	/** Seconds as "mm:ss". */
	public static String getTime(long seconds) {
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/** Milliseconds as "mm:ss". */
	public static String formatTime(long millis) {
		return getTime(millis / 1000);
	}

	public static String millisecondToDateStr(long millis) {
		return format(DATE_TIME).format(new Date(millis));
	}

	public static String millisecondToDateStr1(long millis) {
		return format(DATE).format(new Date(millis));
	}

	public static String YYYY_MM_DD(Date date) {
		return format(DATE).format(date);
	}

	public static String timeToStr(Date date) {
		return format(DATE_TIME).format(date);
	}

	public static String getNowStr() {
		return timeToStr(new Date());
	}

	/** Milliseconds of a "yyyy-MM-dd HH:mm:ss" time; 0 when it is no such time. */
	public static long dateStrToMillisecond(String time) {
		try {
			return format(DATE_TIME).parse(time).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/** Null for null. */
	public static Date strToDateTime(String time) throws ParseException {
		if (time == null) {
			return null;
		}
		return format(DATE_TIME).parse(time);
	}

	/** Whole hours from begin to end (negative when end is earlier). */
	public static long getDateHourDiff(String begin, String end) throws ParseException {
		SimpleDateFormat f = format(DATE_TIME);
		return Math.floorDiv(f.parse(end).getTime() - f.parse(begin).getTime(), 3600000L);
	}

	/** Calendar days from the date of begin to the date of end. */
	public static long getDateDayDiff(String begin, String end) throws ParseException {
		SimpleDateFormat f = format(DATE);
		return Math.round((f.parse(end).getTime() - f.parse(begin).getTime()) / 86400000.0);
	}

	/** Calendar months from the month of begin to the month of end. */
	public static long getMonths(String begin, String end) throws ParseException {
		SimpleDateFormat f = format(DATE);
		Calendar b = Calendar.getInstance();
		b.setTime(f.parse(begin));
		Calendar e = Calendar.getInstance();
		e.setTime(f.parse(end));
		return (e.get(Calendar.YEAR) - b.get(Calendar.YEAR)) * 12L + e.get(Calendar.MONTH) - b.get(Calendar.MONTH);
	}

	/** Day of the week of a date, Monday 1 to Sunday 7; -1 when it is no date. */
	public static int getIndexOfWeek(String date) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(format(DATE).parse(date));
			int d = c.get(Calendar.DAY_OF_WEEK) - 1;
			return d == 0 ? 7 : d;
		} catch (Exception e) {
			return -1;
		}
	}

	public static String getDayBeginTime() {
		return format(DATE).format(new Date()) + " 00:00:00";
	}

	public static String getMondayOfThisWeek() {
		Calendar c = Calendar.getInstance();
		int d = c.get(Calendar.DAY_OF_WEEK) - 1;
		c.add(Calendar.DAY_OF_MONTH, -((d == 0 ? 7 : d) - 1));
		return format(DATE).format(c.getTime());
	}

	public static String getMonthFirstDay() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		return format(DATE).format(c.getTime());
	}

	public static String getFirstDayOfYear() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_YEAR, 1);
		return format(DATE).format(c.getTime());
	}

	public static int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** 1 to 12. */
	public static int getMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	public static int getDay(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.DAY_OF_MONTH);
	}

	/** Number of days of a month (1 to 12) of a year. */
	public static int getDay(int year, int month) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public static int getHour(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.HOUR_OF_DAY);
	}

	/** Id of the album (or anchor) in an audio catalogue URL such as .../albums/123/tracks. */
	public static String getAlbumId(String url) {
		if (url == null) {
			return "";
		}
		String[] parts = url.split("/");
		for (int i = 0; i < parts.length - 1; i++) {
			if (parts[i].equals("albums") || parts[i].equals("zhubo")) {
				return parts[i + 1];
			}
		}
		for (String p : parts) {
			if (p.length() > 0 && p.matches("\\d+")) {
				return p;
			}
		}
		return "";
	}
}

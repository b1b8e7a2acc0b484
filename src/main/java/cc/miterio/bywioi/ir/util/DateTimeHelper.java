/*
 * Static date helpers, each building a fresh Calendar or SimpleDateFormat in the device's default
 * locale and time zone. getNowMinute, getResultTime and getClockStatus share the "yyyy-MM-dd
 * HH:mm" pattern, so their outputs and inputs compare directly as strings. The week helpers treat
 * Monday as the first day, and the month helpers convert between month numbers and Chinese month
 * names in both directions.
 */
package cc.miterio.bywioi.ir.util;

import cc.miterio.bywioi.ir.bo.DateTimeInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateTimeHelper {

	/**
	 * 获取当前日期
	 */
	public static String getNowDay() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date());
	}

	/**
	 * 获取当前哪一天
	 */
	public static int getNowWeekDayNumber() {
		Calendar c = Calendar.getInstance();
		int nowDay = c.get(Calendar.DAY_OF_WEEK);
		// Calendar numbers Sunday 1 through Saturday 7; this remaps to Monday 1 through Sunday 7.
		// For example, Sunday 1 becomes 7 and Wednesday 4 becomes 3.
		return nowDay == 1 ? 7 : nowDay - 1;
	}

	/**
	 * 获取月日
	 */
	public static String getNowMonthDay() {
		// "MMMM" yields the full month name in the default locale, not a number.
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM-dd");
		return sdf.format(new Date());
	}

	/**
	 * Any m outside 1 to 12 returns the empty string.
	 */
	public static String getChineseMonth(int m) {
		String month = "";
		switch (m) {
		case 1:
			month = "一月";
			break;
		case 2:
			month = "二月";
			break;
		case 3:
			month = "三月";
			break;
		case 4:
			month = "四月";
			break;
		case 5:
			month = "五月";
			break;
		case 6:
			month = "六月";
			break;
		case 7:
			month = "七月";
			break;
		case 8:
			month = "八月";
			break;
		case 9:
			month = "九月";
			break;
		case 10:
			month = "十月";
			break;
		case 11:
			month = "十一月";
			break;
		case 12:
			month = "十二月";
			break;
		}
		return month;
	}

	/**
	 * Inverse of getChineseMonth, giving a two-digit month; an unknown name or null returns "".
	 */
	public static String getNumberMonth(String m) {
		String month = "";
		if ("一月".equals(m)) {
			month = "01";
		} else if ("二月".equals(m)) {
			month = "02";
		} else if ("三月".equals(m)) {
			month = "03";
		} else if ("四月".equals(m)) {
			month = "04";
		} else if ("五月".equals(m)) {
			month = "05";
		} else if ("六月".equals(m)) {
			month = "06";
		} else if ("七月".equals(m)) {
			month = "07";
		} else if ("八月".equals(m)) {
			month = "08";
		} else if ("九月".equals(m)) {
			month = "09";
		} else if ("十月".equals(m)) {
			month = "10";
		} else if ("十一月".equals(m)) {
			month = "11";
		} else if ("十二月".equals(m)) {
			month = "12";
		}
		return month;
	}

	/**
	 * 返回给定时间五分钟前的时间，解析失败返回null
	 */
	public static String getResultTime(String str){
		long time = 0;
		String result = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			time = sdf.parse(str).getTime();
			// Subtracts 5 * 60 * 1000 = 300000 ms. For example, 20:03 becomes 19:58. Because the
			// result is re-formatted from the instant, 00:02 becomes 23:57 of the previous day.
			long l = time - 1000 * 60 * 5;
			result = sdf.format(new Date(l));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static String getNowMinute(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sdf.format(new Date()); 
	}
	
	
	
	
	/**
	 * 本周周一到周日的日期
	 */
	public static List<DateTimeInfo> getDates() {
		// DAY_OF_WEEK values 2 to 7 and then 1 put the dates in order from Monday to Sunday. With
		// Monday as the first day, Sunday (1) resolves to the end of the current week, not its
		// start.
		List<DateTimeInfo> dateTimes = new ArrayList<DateTimeInfo>();
		dateTimes.add(getDate(2));
		dateTimes.add(getDate(3));
		dateTimes.add(getDate(4));
		dateTimes.add(getDate(5));
		dateTimes.add(getDate(6));
		dateTimes.add(getDate(7));
		dateTimes.add(getDate(1));
		return dateTimes;
	}

	private static DateTimeInfo getDate(int tag) {
		Calendar calen = Calendar.getInstance();
		calen.setFirstDayOfWeek(Calendar.MONDAY);
		// Setting DAY_OF_WEEK moves within the current week, which, after
		// setFirstDayOfWeek(MONDAY), runs from Monday to Sunday.
		calen.set(Calendar.DAY_OF_WEEK, tag);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Splitting "yyyy-MM-dd" on "-" gives the year, the zero-padded month and the zero-padded
		// day, in that order.
		String[] dateTimes = sdf.format(getDateAfter(calen.getTime(), 7)).split("-");
		return new DateTimeInfo(dateTimes[0], dateTimes[1], dateTimes[2]);
	}

	private static Date getDateAfter(Date d, int day) {
		Calendar now = Calendar.getInstance();
		now.setTime(d);
		now.set(Calendar.DATE, now.get(Calendar.DATE));
		return now.getTime();
	}

	/**
	 * A weekDay that matches none of the seven names leaves the calendar on today, so today's date
	 * is returned.
	 */
	public static String getTimeByInput(String weekDay) {
		Calendar calendar = Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		if ("周一".equals(weekDay)) {
			calendar.set(Calendar.DAY_OF_WEEK, 2);
		} else if ("周二".equals(weekDay)) {
			calendar.set(Calendar.DAY_OF_WEEK, 3);
		} else if ("周三".equals(weekDay)) {
			calendar.set(Calendar.DAY_OF_WEEK, 4);
		} else if ("周四".equals(weekDay)) {
			calendar.set(Calendar.DAY_OF_WEEK, 5);
		} else if ("周五".equals(weekDay)) {
			calendar.set(Calendar.DAY_OF_WEEK, 6);
		} else if ("周六".equals(weekDay)) {
			calendar.set(Calendar.DAY_OF_WEEK, 7);
		} else if ("周日".equals(weekDay)) {
			calendar.set(Calendar.DAY_OF_WEEK, 1);
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(calendar.getTime());
	}

	/**
	 * 判断闹钟状态
	 * 
	 * @return 0：当前时间在data之后且不晚于datanext  1：当前时间早于data  -1：其他情况或解析失败
	 */
	public static int getClockStatus(String data, String datanext) {
		// Example with data at 19:00 and datanext at 20:00: a current time of 19:30 gives 0, 18:00
		// gives 1, and 20:30 gives -1. A current time exactly equal to data also stays -1.
		int status = -1;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			long time = dateFormat.parse(data).getTime();
			long timenext = dateFormat.parse(datanext).getTime();
			long nowTime = System.currentTimeMillis();
			if (nowTime <= timenext) {
				if (nowTime > time) {
					status = 0;
				} else if (nowTime < time) {
					status = 1;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return status;
	}
}

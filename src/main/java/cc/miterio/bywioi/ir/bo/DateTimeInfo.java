package cc.miterio.bywioi.ir.bo;

/**
 * 日期: year, month and day parts (month may be replaced by its display name)
 */
public class DateTimeInfo {

	public String year;

	public String month;

	public String day;

	public DateTimeInfo(String year, String month, String day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}
}

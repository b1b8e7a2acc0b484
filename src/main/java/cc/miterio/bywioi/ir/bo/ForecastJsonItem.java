package cc.miterio.bywioi.ir.bo;

/**
 * Every field is a string, date and time included.
 */
public class ForecastJsonItem {
    public String p1;// 节目名称

    public String p2;// 节目播出日期

    public String t1;// 播出开始时间

    public String purl;//节目的图片
}

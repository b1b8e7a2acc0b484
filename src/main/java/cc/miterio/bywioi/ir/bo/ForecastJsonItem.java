package cc.miterio.bywioi.ir.bo;

/**
 * Every field is a string, the start time included.
 */
public class ForecastJsonItem {
    public String p1;// 节目名称

    public String p2;// 节目标识（节目ID）

    public String t1;// 播出开始时间

    public String purl;//节目的图片
}

package cc.miterio.bywioi.ir.bo;

/**
 * Every field is a string, weekday and time included.
 */
public class ContentJsonItem {
    public String c1;// 频道编码

    public String c2;// 频道名称

    public String p1;// 视频名称

    public String p2;// 视频播出星期

    public String t1;// 视频播出时间

    public String channelLogo;
    public String purl;
}

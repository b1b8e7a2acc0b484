package cc.miterio.bywioi.ir.bo;

/**
 * 节目频道表
 */
public class ProgramJsonItem {
    /**
     * All fields are strings, weekday and time included.
     */
    public String c1;// 频道编码

    public String w;// 节目播出星期

    public String cname;// 节目名称

    public String t;// 节目播出时间
}

package cc.miterio.bywioi.ir.bo;

import java.util.List;

/**
 * 节目频道表
 */
public class ProgramJson {

    public String pname;// 频道名称

    public String purl;// 频道logo

    public String pinfo;// 节目信息

    /**
     * Has no initializer, so it stays null until assigned.
     */
    public List<ProgramJsonItem> c;
}

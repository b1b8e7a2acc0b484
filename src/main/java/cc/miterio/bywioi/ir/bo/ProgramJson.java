/*
 * Holds one program's name, image and info, together with its ProgramJsonItem list in c.
 */
package cc.miterio.bywioi.ir.bo;

import java.util.List;

/**
 * 节目频道表
 */
public class ProgramJson {

    public String pname;// 节目名称

    public String purl;// 节目的图片

    public String pinfo;// 节目信息

    public List<ProgramJsonItem> c;
}

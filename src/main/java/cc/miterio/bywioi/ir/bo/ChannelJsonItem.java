/*
 * Plain string holder for one channel program entry; every field, the times included, is a String.
 */
package cc.miterio.bywioi.ir.bo;

public class ChannelJsonItem {
    public String c1;// 频道编码

    public String pId1;// 节目id

    public String p1;// 节目名称

    public String p2;

    public String t1;// 播出开始时间

    public String t2;

    public String channelLogo;// 频道图标
    public String pId2;
}

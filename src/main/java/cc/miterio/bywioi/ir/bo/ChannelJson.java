/*
 * Holds ChannelJsonItem entries in p, starting as an empty list rather than null.
 */
package cc.miterio.bywioi.ir.bo;

import java.util.ArrayList;
import java.util.List;

/**
 * 节目频道
 */
public class ChannelJson {

    public List<ChannelJsonItem> p = new ArrayList<ChannelJsonItem>();
}

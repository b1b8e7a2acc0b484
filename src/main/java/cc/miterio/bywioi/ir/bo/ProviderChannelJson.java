/*
 * Holds ProviderChannelJsonItem entries in channel, null until assigned.
 */
package cc.miterio.bywioi.ir.bo;

import java.util.List;

/**
 * 频道列表对象
 */
public class ProviderChannelJson {

	public List<ProviderChannelJsonItem> channel;
}

/*
 * Holds one provider channel's four strings plus an isSelect flag that is false by default.
 */
package cc.miterio.bywioi.ir.bo;

/**
 * 频道单个对象
 */
public class ProviderChannelJsonItem {

	public String channelId, channelName, channelLogo, channelNo;
	public boolean isSelect;
}

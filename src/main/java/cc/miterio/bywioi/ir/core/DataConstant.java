/*
 * Holds the service endpoints as string constants; the TV lookup URLs are written out in full
 * rather than built from HOST_URL.
 */
package cc.miterio.bywioi.ir.core;

public class DataConstant {

	/**
	 * Ends in a slash, so relative paths can be appended to it directly.
	 */
	public final static String HOST_URL = "http://service.example:8888/enterainment/";
	
	/**获取电视城市服务URL*/
	public final static String TV_CITY = "http://service.example:8888/position/getSupPosition";
	
	
	/**获取电视供应商服务URL*/
	public final static String TV_PROVIDER = "http://service.example:8888//sup/getComSupByCityId";
	
	
	/**获取电视频道服务URL*/
	public final static String TV_CHANNEL = "http://service.example:8888//sup/getTvChannelBySupId";
	
	/**非有线获取频道URL*/
	public final static String NOGET_CHANNEL = "http://service.example:8888//sup/getOtherTvChannelBySupId";
	
	
	/**
	 * Has no trailing slash, so any path appended to it needs its own leading slash.
	 */
	public final static String IMG_URL = "http://img.service.example";
	
	
}

/*
 * Holds string constants: the 3rd.ximalaya.com host and the endpoint URLs for anchors, albums,
 * categories, featured tracks and searches for tracks, albums and anchors.
 */
package cc.miterio.bywioi.yun.himalayas;

public class HimalayasConstant {

	public static final String i_am = "ioby";
	//主机地址
	public static final String HOST_URL = "http://3rd.ximalaya.com";
	//精选主播
	public static final String ZHUBO_SPECIAL = "http://3rd.ximalaya.com/zhubo/";
	//全部主播
	public static final String ZHUBO_ALL = "http://3rd.ximalaya.com/zhubo_categories/0/hot_zhubos";
	//推荐专辑
	public static final String RECOMMEND_SPECIAL = "http://3rd.ximalaya.com/categories/null/hot_albums";
	//全部专辑
	public static final String RECOMMEND_ALL = "http://3rd.ximalaya.com/categories/0/hot_albums";
	/**
	 * Ends with a slash, so a path segment is meant to be appended after it; "null" in the
	 * category URLs above is literal path text.
	 */
	public static final String RECOMMEND_LIST = "http://3rd.ximalaya.com/albums/";
	//推荐主播
	public static final String ZHUBO = "http://3rd.ximalaya.com/zhubo_categories/null/hot_zhubos";
	//精彩声音
	public static final String HOTVOICE = "http://3rd.ximalaya.com/explore/tracks";
	//查询声音
	public static final String VOICE = "http://3rd.ximalaya.com/search/tracks";
	//查询专辑
	public static final String SPECIAL = "http://3rd.ximalaya.com/search/albums";
	//查询主播
	public static final String PERSON = "http://3rd.ximalaya.com/search/zhubos";
	//专辑内容分类
	public static final String CONTENT_CLASSIFY = "http://3rd.ximalaya.com/categories";


}

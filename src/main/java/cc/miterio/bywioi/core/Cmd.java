package cc.miterio.bywioi.core;

/**
 * Socket交互使用的命令
 */
public class Cmd {

	/**
	 * 心跳命令
	 */
	public static final String HB = "hb";

	/**
	 * 灯色亮函数( 子函项目) （可走w)
	 */
	public static final String LS = "ls";

	/**
	 * 数据透传命令（消息外部转换接口命令, 走udp 升级指令， 预约,
	 * 步进调光等指令)
	 */
	public static final String DM = "dm";

	/**
	 * 更新本地数据库内容（ 升级成功之后， 处理设备添加的情况 ), 分计数 u
	 */
	public static final String UA = "ua";

	/**
	 * 查询命令
	 */
	public static final String QA = "qa";

	/**
	 * 模式( 幻彩， 情景,同步, 音响)　命令（ 走w )，分计数 w
	 */
	public static final String MD = "md";

	/**
	 * udp中转搜索灯，分为 smartlink搜索 和设备接入搜索， 分计数 u
	 */
	public static final String SF = "sf";

	/**
	 * 设备灯状态(udp 响应到节点，wifi响应到具体模块)
	 */
	public static final String NS = "ns";

	/**
	 * 定时器相关指令
	 */
	public static final String TM = "tm";

	/**
	 * 连接成功登录
	 */
	public static final String JN = "jn";

	/**
	 * 断开连接
	 */
	public static final String DN = "dn";

	/**
	 * 探测连接
	 */
	public static final String JR = "jr";

	/**
	 * 重启链接
	 */
	public static final String RS = "rs";

	/**
	 * 查询wifi状态
	 */
	public static final String QG = "qg";
	
	/**
	 * 灯网相关命令
	 *  查询设备
	 */
	public static final String GE = "ge";
	
	/**
	 * 灯网相关命令
	 * 设备控制
	 */
	public static final String CL = "cl";
	
	/**
	 * 网络修改
	 */
	public static final String US = "us";
	
	/**
	 * 场景相关指令
	 */
	public static final String SS = "ss";
	
	/**
	 * 倒计时相关指令
	 */
	public static final String CD = "cd";
	
	/**
	 * 心追
	 */
	public static final String DC = "dc";
	
	/**
	 * 投屏相关指令
	 */
	public static final String CS = "cs";
	
	/**
	 * 音乐播放向控制器下推送
	 */
	public static final String IC = "ic";
	
	/**
	 * 即时回复
	 */
	public static final String RT = "rt";
	
	/**
	 * 云朵灯接入申请
	 */
	public static final String TO = "to";
	
	/**
	 * 查询灯网设备信息
	 */
	public static final String LC = "lc";
	
	/**
	 * 控制设备灯色
	 */
	public static final String DF = "df";
}

/*
 * Defines the integer codes that Handler messages carry in what, so that a handler can tell which
 * result or event arrived. They are grouped by feature: update, login, register, socket binding,
 * captcha, password, feedback, backup and restore, network loading, and per-command resend and
 * timeout pairs. A value is unique only within its group; 1, for example, is LOGIN_SUCCESS,
 * REGISTER_SUCCESS, NO_USER_NAME and more, so a handler must know which flow it serves before
 * comparing. CDAction shows how the pairs are used, handling CD_RESEND_WHAT and CD_TIMEOUT_WHAT in
 * handleMsg.
 */
package cc.miterio.bywioi.constants;

/**
 * 消息常量
 */
public class What {
	/**
	 * 功能:自我升级,Handler what值 1
	 */
	public static final int EXIST_UPDATE = 1;
	/**
	 * 功能:自我升级,Handler what值 2
	 */
	public static final int NO_UPDATE = 2;
	/**
	 * 功能:登录,Handler what值 1
	 */
	public static final int LOGIN_SUCCESS = 1;
	/**
	 * 功能:登录,Handler what值 2(此用户被锁住)
	 */
	public static final int LOGIN_LOCK = 2;
	/**
	 * 功能:登录,Handler what值 3(此用户认证失败)
	 */
	public static final int LOGIN_AUTH_FAIL = 3;
	/**
	 * 功能:登录,Handler what值 4(服务器发生错误,登录失败)
	 */
	public static final int LOGIN_ERROR = 4;
	/**
	 * 功能:登录,Handler what值 5(登陆频繁)
	 */
	public static final int LOGIN_DELAY = 5;
	/**
	 * 功能:自我升级,Handler what值 6
	 */
	public static final int TIME_FAILURE = 6;
	/**
	 * 功能:注册,Handler what值 1(注册成功)
	 */
	public static final int REGISTER_SUCCESS = 1;
	/**
	 * 功能:注册,Handler what值 2(该手机号已被注册)
	 */
	public static final int REGISTER_PHONE_REPEAT = 2;
	/**
	 * 功能:注册,Handler what值 3(验证码错误)
	 */
	public static final int REGISTER_CAPTCHA_ERROR = 3;
	/**
	 * 功能:注册,Handler what值 4(验证无效)
	 */
	public static final int REGISTER_CAPTCHA_INVALID = 4;
	/**
	 * 功能:注册,Handler what值 5
	 */
	public static final int REGISTER_USERNAME_REPEAT = 5;
	/**
	 * 功能:注册,Handler what值 6
	 */
	public static final int REGISTER_DELAY = 6;
	/**
	 * 功能:注册,Handler what值 0(注册失败)
	 */
	public static final int REGISTER_ERROR = 0;
	/**
	 * 功能:插座维护,Handler what值 1(插座的uid不能null)
	 */
	public static final int NO_USER_NAME = 1;
	/**
	 * 功能:插座维护,Handler what值 2(该插座已被绑定)
	 */
	public static final int ERROR_USERNAME_OR_PHONENUM = 2;
	/**
	 * 功能:插座维护,Handler what值 3(插座绑定成功)
	 */
	public static final int REG_SUCCESS = 3;
	/**
	 * 功能:插座维护,Handler what值 4(绑定插座失败)
	 */
	public static final int REG_ERROR = 4;
	/**
	 * 功能:插座维护,Handler what值 6(插座删除成功)
	 */
	public static final int DELETE_USERIFO = 6;
	/**
	 * 功能:插座维护,Handler what值 2(请选择一家用)
	 */
	public static final int HAS_HOME_USER = 2;
	/**
	 * 功能:插座维护,Handler what值 1(请登录)
	 */
	public static final int HAS_U_NAME = 1;

	/**
	 * 功能：获取验证码用于注册，Handler what值 1（获取验证码成功） 2（哈希错误） 3（一分钟内同一号码只能获取一次验证码）
	 * 4（手机号码与用户名不匹配） 5（发送失败）
	 */
	public static final int CAPTCHA_SUCCESS = 1;
	/**
	 * The captcha codes take 0 through 5, 8 and 14, which overlap the login and register codes, so
	 * compare them only in a captcha handler.
	 */
	public static final int CAPTCHA_REPEAT = 2;
	public static final int CAPTCHA_EFFETIVE = 3;
	public static final int CAPTCHA_PHONE_ERROR = 4;
	public static final int CAPTCHA_DELAY = 5;
	/**
	 * Holds 8 while CAPTCHA_EFFETIVE holds 3, so these two similar names test different results
	 * and cannot be swapped.
	 */
	public static final int CAPTCHA_EFFECTIVE = 8;
	public static final int CAPTCHA_ERROR = 0;
	/**
	 * Holds 14, the same value as NO_SAME_PHONE and ALL_OUTLETS_RETURN_VERION_WHAT.
	 */
	public static final int CAPTCHA_TIMEFAIL = 14;
	/**
	 * Holds 11, the same value as FORGOG_CHECK_SUCCESS and RT_TIMEOUT_WHAT.
	 */
	public static final int EFFECTIVELY = 11;
	/**
	 * C-1。忘记密码_获取验证码的结果
	 */
	public static final int FORGOG_CHECK_SUCCESS = 11;

	/**
	 * C-2。忘记密码_注册获取验证码的结果
	 */
	public static final int REG_SEND_SUCCESS = 12;
	/**
	 * C-2。忘记密码_注册获取验证码的结果
	 */
	public static final int REG_SEND_EEROR = 13;
	/**
	 * C-2。忘记密码_注册获取验证码的结果
	 */
	public static final int NO_SAME_PHONE = 14;
	/**
	 * C-2。忘记密码_未输入密码
	 */
	public static final int NO_ORIGIN_PWD = 8;
	/**
	 * C-2。忘记密码_新密码为空
	 */
	public static final int NO_NEW_PWD = 4;
	/**
	 * C-2。忘记密码_确认密码为空
	 */
	public static final int NO_AGAIN_PWD = 3;
	/**
	 * C-2。忘记密码_未输入验证码
	 */
	public static final int NO_CODE = 5;
	/**
	 * C-2。忘记密码_原密码错误
	 */
	public static final int ERROR_ORIGIN_PWD = 2;
	/**
	 * C-2。忘记密码_新密码格式错误
	 */
	public static final int ERROR_NEW_ANAGIN_PWD = 6;
	/**
	 * C-2。忘记密码_验证码格式错误
	 */
	public static final int ERROR_CAPTCHA = 9;
	/**
	 * C-2。忘记密码_成功修改密码
	 */
	public static final int SUCCESS_REVISE_PWD = 5;
	/**
	 * C-2。忘记密码_手机号码为空
	 */
	public static final int NO_PHONENUM = 5;
	/**
	 * C-2。忘记密码_请输入用户名
	 */
	public static final int NO_USRRNAME = 7;
	/**
	 * C-2。忘记密码_手机号码格式错误
	 */
	public static final int PHONE_ERROR = 7;
	/**
	 * PHONE_ERROR, ERROR_PHONENUM and NO_USRRNAME all hold 7, so a handler that receives 7 cannot
	 * tell them apart by value.
	 */
	public static final int ERROR_PHONENUM = 7;
	/**
	 * C-2。忘记密码_输入的手机验证码为空
	 */
	public static final int INPUT_PHONENUM = 8;
	/**
	 * Holds 1, a value that none of the password constants from NO_ORIGIN_PWD to INPUT_PHONENUM
	 * uses, so it is unambiguous in that flow.
	 */
	public static final int FAIL_PWD = 1;
	/**
	 * 修改密码_修改密码成功
	 */
	public static final int REVISE_PWD_SUCCESS = 12;
	/**
	 * 修改密码_修改密码失败
	 */
	public static final int REVISE_PWD_ERROR = 13;
	/**
	 * 意见反馈 1(成功) 2(失败) 3(频繁)
	 */
	public static final int FEEDBACK_SUCCESS = 1;
	/**
	 * The feedback and improve-info results use the same 1, 2 and 3, so each flow needs its own
	 * handler or a known context.
	 */
	public static final int FEEDBACK_ERROR = 2;
	public static final int FEEDBACK_DELAY = 3;
	/**
	 * 完善信息 1(成功) 2(失败) 3(频繁)
	 */
	public static final int IMPROVE_SUCCESS = 1;
	public static final int IMPROVE_ERROR = 2;
	public static final int IMPROVE_DELAY = 3;
	/**
	 * 发送结果 3(成功) 4(失败)
	 */
	public static final int SEND_SUCCESS = 3;
	/**
	 * SEND_SUCCESS and SEND_ERROR take 3 and 4, so 3 also equals FEEDBACK_DELAY and IMPROVE_DELAY.
	 */
	public static final int SEND_ERROR = 4;
	/**
	 * 数据还原,Handler what值 0(数据备份成功)
	 */
	public static final int DATA_BACKUPS_SUCCESSED = 0;
	/**
	 * 数据还原,Handler what值 1(数据备份失败并提示用户)
	 */
	public static final int DATA_BACKUPS_FAILED = 1;
	/**
	 * 数据还原,Handler what值 2(数据还原成功)
	 */
	public static final int DATA_REDUCTION_SUCCESSED = 2;
	/**
	 * 数据从服务器获取失败 3（从服务器获取数据失败，提醒用户到附近的掌柜还原数据）
	 */
	public static final int DATA_REDUCTION_FAILED = 3;
	/**
	 * 数据还原,Handler what值 4(本地数据备份为空,是否覆盖云数据?)
	 */
	public static final int DATA_HOME_BACKUP_EMPTY = 4;
	/**
	 * 数据还原,Handler what值 5(云备份服务器连接失败,稍后再备份数据?)
	 */
	public static final int DATA_HOME_BACKUP_ERROR = 5;
	/**
	 * 请求网络数据的结果 1(成功) 3(失败)
	 */
	public static final int GET_DATA_SUCCESS = 1;
	/**
	 * The fetch, parse and database results interleave to cover 1 through 6 without repeats (fetch
	 * 1 and 3, parse 2 and 4, database 5 and 6), so one handler can route a whole load sequence by
	 * what alone.
	 */
	public static final int GET_DATA_FAIL = 3;
	/**
	 * 解析数据的结果 2(成功) 4(失败)
	 */
	public static final int PARSE_DATA_SUCCESS = 2;
	public static final int PARSE_DATA_FAIL = 4;
	/**
	 * 数据库操作结果的结果 5(成功) 6(失败)
	 */
	public static final int DBOPER_DATA_SUCCESS = 5;
	public static final int DBOPER_DATA_FAIL = 6;
	/**
	 * 次页面的消息 get_Captcha、READ_VERSION_RESEND
	 * READ_VERSION_TIMEOUT、RT_RESEND、RT_TIMEOUT、CL_RESEND、CL_TIMEOUT
	 * CHECK_PACKETS_LOSE(定时发送来查询丢包总数)、CLIENT_NET_ERROR(硬件联网失败)、LOGIN_DELAY(登陆频繁)、SERVER_ERROR
	 * 服务器错误)、
	 * QUERY_COUNTDOWN_TIMEOUT(查询倒计时超时)、QUERY_COUNTDOWN_REQUERY(查询倒计时重发)
	 */
	public static final int GET_CAPTCHA = 6;
	/**
	 * Resend and timeout codes come in pairs, one pair per command family; a BaseAction subclass
	 * receives them in handleMsg, resending on the first and giving up on the second, as CDAction
	 * does with 15 and 16.
	 */
	public static final int READ_VERSION_RESEND_WHAT = 7;
	public static final int READ_VERSION_TIMEOUT_WHAT = 8;
	public static final int CHECK_PACKETS_LOSE_WHAT = 9;
	public static final int RT_RESEND_WHAT = 10;
	public static final int RT_TIMEOUT_WHAT = 11;
	public static final int ALL_OUTLETS_RETURN_VERION_WHAT = 14;
	/**
	 * The CL pair holds 5 and 6, so CL_TIMEOUT_WHAT equals GET_CAPTCHA.
	 */
	public static final int CL_RESEND_WHAT = 5;
	public static final int CL_TIMEOUT_WHAT = 6;
	public static final int CD_RESEND_WHAT = 15;
	public static final int CD_TIMEOUT_WHAT = 16;
	public static final int CS_RESEND_WHAT = 17;
	public static final int CS_TIMEOUT_WHAT = 18;
	/**
	 * These two error codes are negative, below every other value in this class, so they never
	 * match a result or a resend code.
	 */
	public static final int SERVER_ERROR = -1;
	public static final int CLIENT_NET_ERROR = -2;
	/**
	 * 重连的结果 1:成功 2:锁住 3:错误 4:频繁 5:普通异常
	 */
	public static final int RECONNECT = 29;
	public static final int SHOW_COUNTDOWN = 30;
	/**
	 * 消息处理超时重发的消息 30(场景设备控制) 31(组设备控制)
	 */
	public static final int US_RESEND_WHAT = 31;
	public static final int US_TIMEOUT_WHAT = 32;
	/**
	 * 重发的what msgId:30(场景设备控制) 31(组设备控制 ) 32(插座控制 ) 33(查询版本) 34(定时查询设备)
	 * 35(查询鱼缸,桌子,激光投影,浴霸)
	 */
	public static final int DM_RESEND_WHAT = 34;
	public static final int DM_TIMEOUT_WHAT = 35;
	public static final int QG_WHAT = 40;
	/**
	 * QA and QG reuse 1 through 4, the range of many result codes, while QG_WHAT sits at 40 beside
	 * the JN pair.
	 */
	public static final int QA_RESEND_WHAT = 1;
	public static final int QA_TIMEOUT_WHAT = 2;
	public static final int QG_RESEND_WHAT = 3;
	public static final int QG_TIMEOUT_WHAT = 4;
	public static final int JN_RESEND_WHAT = 41;
	public static final int JN_TIMEOUT_WHAT = 42;
	public static final int RS_RESEND_WHAT = 43;
	public static final int RS_TIMEOUT_WHAT = 44;
	/**
	 * 查询设备倒计时 msgId:23(查询设备倒计时) 24(设置设备倒计时)
	 */
	public static final int QUERY_COUNTDOWN_REQUERY_WHAT = 19;
	/**
	 * The countdown query, TM and LS pairs fill 19 through 24, and LS shares 23 and 24 with the DC
	 * and IC pairs below.
	 */
	public static final int QUERY_COUNTDOWN_TIMEOUT_WHAT = 20;
	public static final int TM_RESEND_WHAT = 21;
	public static final int TM_TIMEOUT_WHAT = 22;
	public static final int LS_RESEND_WHAT = 23;
	public static final int LS_TIMEOUT_WHAT = 24;
	public static final int DF_RESEND_WHAT = 36;
	public static final int DF_TIMEOUT_WHAT = 37;
	/**
	 * 米家控制超时
	 */
	public static final int MD_RESEND_WHAT = 38;
	public static final int MD_TIMEOUT_WHAT = 39;
	/**
	 * 电量查询超时
	 */
	public static final int DC_RESEND_WHAT = 23;
	/**
	 * The DC, IC and LS pairs all hold 23 and 24, so a single handler cannot tell these three
	 * families apart by what.
	 */
	public static final int DC_TIMEOUT_WHAT = 24;
	/**
	 * 电量查询超时
	 */
	public static final int IC_RESEND_WHAT = 23;
	public static final int IC_TIMEOUT_WHAT = 24;
	/**
	 * 同步时钟
	 */
	public static final int CLOCK_SYNCHRONIZATION_WHAT = 25;
	/**
	 * Holds 25, equal to CLOCK_SYNCHRONIZATION_WHAT.
	 */
	public static final int RE_TIMEOUT_WHAT = 25;
	/**
	 * 第三方认证成功
	 */
	public static final int PLAT_AUTH_COMPLETE = 7;
	/**
	 * 刷新 what=26
	 */
	public static final int REFRESH = 26;

	/**
	 * 情景模式超时重发 MP(modelOption) = "4"
	 */
	public static final int MP_RESEND_WHAT = 27;
	/**
	 * The MP pair sits at 27 and 28, just below RECONNECT at 29.
	 */
	public static final int MP_TIMEOUT_WHAT = 28;

	/**
	 * 切换wifi handler换成功
	 */
	public static final int DO_NEXT_SOCKET_WHAT = 0xfd;
	/**
	 * The codes from 0xfc (252) to 0x106 (262) form one unbroken block above every decimal code in
	 * this class (the highest is 44), so they never collide with the command resend or timeout
	 * values.
	 */
	public static final int NET_CHANGED_WHAT = 0xfc;
	public static final int ENTER_APP = 0x100;
	/**
	 * 开始定位
	 */
	public static final int ENTER_GUIDE = 0x102;
	/**
	 * 当前网络没用连接或者wifi和手机地址不匹配时指定发送此消息
	 */
	public static final int NET_NOT_CONNECTED = 0x101;
	/**
	 * 读取数据
	 */
	public static final int READ_FINISH_WHAT = 0xff;
	/**
	 * 切换下一个到插座
	 */
	public static final int READ_NEXT_OUTLET_WHAT = 0xfe;
	/**
	 * 读取失败
	 */
	public static final int READ_FAIL_WHAT = 0x103;
	/**
	 * 读取超时
	 */
	public static final int READ_OFFLINE_WHAT = 0x104;
	/**
	 * 获取序列号 what
	 */
	public static final int TO_RESEND_WHAT = 0x105;
	/**
	 * The TO pair ends the block at 0x105 and 0x106 and follows the same resend-then-timeout
	 * pairing as the decimal pairs.
	 */
	public static final int TO_TIMEOUT_WHAT = 0x106;
}

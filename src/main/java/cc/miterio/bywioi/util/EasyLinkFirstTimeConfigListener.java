/*
 * Callback contract for reporting how an EasyLink first-time configuration ended (success, error
 * or timeout), together with an Exception argument.
 */
package cc.miterio.bywioi.util;

public interface EasyLinkFirstTimeConfigListener {
	public enum FtcEasyLinkEvent {
		FTC_EASYLINK_SUCCESS, FTC_EASYLINK_ERROR, FTC_EASYLINK_TIMEOUT
	}

	public void onEasyLinkFirstTimeConfigEvent(FtcEasyLinkEvent enumFtcEvent,
			Exception exception);
}

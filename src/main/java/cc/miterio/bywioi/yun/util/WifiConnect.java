package cc.miterio.bywioi.yun.util;

/**
 * Security kinds of an access point that WifiAdmin.connect joins.
 */
public class WifiConnect {

	public enum WifiCipherType {
		WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
	}
}

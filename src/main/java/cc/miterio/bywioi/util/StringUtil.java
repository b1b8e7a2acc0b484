/*
 * Converts between ints, byte arrays, hex text and strings for device frames, and checks text the
 * user enters. The integer helpers come in big-endian (itob, byte2Int) and little-endian
 * (itoReverseb, byte2Int2, bytes2Int2) forms. Strings are read through decode, which skips zero
 * padding, and written through toBytes, which pads to a fixed width. getJSONHead builds on decode
 * to read the message type after the 22-byte frame header.
 */
package cc.miterio.bywioi.util;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Pattern;

import android.content.Context;

/**
 * 字节打包与解析（设备帧）及字符串校验。
 * 帧长度为大端，其余多字节数值为小端。
 */
public class StringUtil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();
	private static final String INVALID_CHARS = "'\"\\/<>&|%;";

	/** int 转 n 字节，大端 */
	public static byte[] itob(int value, int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			// The highest byte goes first: itob(0x1234, 2) gives {0x12, 0x34}, and itob(0x1234, 1)
			// keeps only 0x34.
			b[n - 1 - i] = (byte) (value >> (8 * i));
		}
		return b;
	}

	/** int 转 n 字节，小端 */
	public static byte[] itoReverseb(int value, int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) {
			// Example: itoReverseb(0x1234, 2) gives {0x34, 0x12}.
			b[i] = (byte) (value >> (8 * i));
		}
		return b;
	}

	/** 2 字节大端 */
	public static int byte2Int(byte[] b, int off) {
		// Masking with 0xFF undoes sign extension: {0x12, 0x34} reads as 4660 here, while
		// byte2Int2 reads the same bytes as 0x3412.
		return ((b[off] & 0xFF) << 8) | (b[off + 1] & 0xFF);
	}

	/** 2 字节小端 */
	public static int byte2Int2(byte[] b, int off) {
		return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8);
	}

	/** 4 字节小端 */
	public static int bytes2Int2(byte[] b, int off) {
		// The cast keeps the bit pattern, so four 0xFF bytes give -1 here but 4294967295 from
		// byteTolong.
		return (int) bytes2Int2(b, off, 4);
	}

	/** n 字节小端 */
	public static long bytes2Int2(byte[] b, int off, int n) {
		long v = 0;
		// Walking down from the last byte puts b[off] in the lowest position: {01, 02, 03, 04}
		// gives 0x04030201.
		for (int i = n - 1; i >= 0; i--) {
			v = (v << 8) | (b[off + i] & 0xFF);
		}
		return v;
	}

	/** 4 字节小端，无符号 */
	public static long byteTolong(byte[] b, int off) {
		return bytes2Int2(b, off, 4);
	}

	public static String bytesToHexString(byte[] b, int off, int len) {
		if (b == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = off; i < off + len && i < b.length; i++) {
			// Shifting, then masking with 0x0F, gives the right digit for negative bytes: (byte)
			// -1 prints as FF. The loop stops at the end of the array, so an overlong len only
			// shortens the text.
			sb.append(HEX[(b[i] >> 4) & 0x0F]).append(HEX[b[i] & 0x0F]);
		}
		return sb.toString();
	}

	public static String bytes2HexString(byte[] b) {
		return b == null ? "" : bytesToHexString(b, 0, b.length);
	}

	public static byte[] hexStringToBytes(String hex) {
		if (hex == null) {
			return new byte[0];
		}
		hex = hex.trim();
		// (length + 1) / 2 rounds up: "ABC" makes two bytes, and because the second pair is
		// incomplete the result is {0xAB, 0x00}.
		return hexStringToBytes(hex, (hex.length() + 1) / 2);
	}

	/** 十六进制串转 n 字节，不足补 0 */
	public static byte[] hexStringToBytes(String hex, int n) {
		byte[] b = new byte[n];
		if (hex == null) {
			return b;
		}
		hex = hex.trim();
		for (int i = 0; i < n && 2 * i + 1 < hex.length(); i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			// A character that is not a hex digit counts as 0, so "G1" gives 0x01.
			b[i] = (byte) (((hi < 0 ? 0 : hi) << 4) | (lo < 0 ? 0 : lo));
		}
		return b;
	}

	/** 从 off 起取 len 字节为字符串，遇 0 结束 */
	public static String bytesToString(byte[] b, int len, int off) {
		return decode(b, len, off);
	}

	public static String bytesToString(byte[] b) {
		return b == null ? "" : decode(b, b.length, 0);
	}

	/** JSON 负载等：从 off 起取 len 字节（UTF-8） */
	public static String bytesToStringSec(byte[] b, int len, int off) {
		return decode(b, len, off);
	}

	public static String bytesToUtf8String(byte[] b) {
		return b == null ? "" : decode(b, b.length, 0);
	}

	public static String bytesToUTF8String(byte[] b, int len, int off) {
		return decode(b, len, off);
	}

	private static String decode(byte[] b, int len, int off) {
		if (b == null || off >= b.length || len <= 0) {
			return "";
		}
		int end = Math.min(b.length, off + len);
		// a JSON reply has its status byte 0 at 22, before the text
		while (off < end && b[off] == 0) {
			off++;
		}
		// Example: {0, 0, 'o', 'k', 0, 'x'} gives "ok"; the text ends at the first zero after it
		// or at off + len.
		int i = off;
		while (i < end && b[i] != 0) {
			i++;
		}
		return new String(b, off, i - off, StandardCharsets.UTF_8);
	}

	/** 字符串转 n 字节，不足补 0，超出截断 */
	public static byte[] StringToBytes(String s, int n) {
		return toBytes(s, n);
	}

	public static byte[] StringToUtf8Bytes(String s, int n) {
		return toBytes(s, n);
	}

	private static byte[] toBytes(String s, int n) {
		byte[] b = new byte[n];
		if (s != null) {
			byte[] src = s.getBytes(StandardCharsets.UTF_8);
			// Counts UTF-8 bytes, not characters, so a Chinese character takes three of the n
			// bytes; the unused bytes stay 0.
			System.arraycopy(src, 0, b, 0, Math.min(n, src.length));
		}
		return b;
	}

	/** 4 字节版本号（逆序）转 "a.b.c.d" */
	public static String bytes2Version(byte[] b, int off) {
		return (b[off + 3] & 0xFF) + "." + (b[off + 2] & 0xFF) + "."
				+ (b[off + 1] & 0xFF) + "." + (b[off] & 0xFF);
	}

	/** 版本 version 是否不低于 oldVersion（支持该功能） */
	public static boolean isOldVersion(String version, String oldVersion) {
		if (version == null || oldVersion == null) {
			return false;
		}
		String[] v = version.trim().split("\\.");
		String[] o = oldVersion.trim().split("\\.");
		// Parts compare as numbers and missing parts count as 0: "1.10" beats "1.9", and "1.2"
		// equals "1.2.0", which gives true.
		for (int i = 0; i < Math.max(v.length, o.length); i++) {
			int a = i < v.length ? parse(v[i]) : 0;
			int c = i < o.length ? parse(o[i]) : 0;
			if (a != c) {
				return a > c;
			}
		}
		return true;
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			// A part that is not a number counts as 0.
			return 0;
		}
	}

	public static String getStringByStringId(Context context, int id) {
		return context.getString(id);
	}

	/** JSON 帧（22 字节头之后）的第一个键，即消息类型 */
	public static String getJSONHead(byte[] b) {
		if (b == null || b.length <= 22) {
			return "";
		}
		// Example: a body of {"heartbeat":1} after the header gives heartbeat; text without a pair
		// of quotes gives "".
		String json = decode(b, b.length - 22, 22);
		int s = json.indexOf('"');
		int e = s < 0 ? -1 : json.indexOf('"', s + 1);
		return e < 0 ? "" : json.substring(s + 1, e);
	}

	/** 8 位二进制串，高位在前 */
	public static String byte2BinaryString(byte b) {
		StringBuilder sb = new StringBuilder(8);
		for (int i = 7; i >= 0; i--) {
			// Only the low eight bits are read, so (byte) 5 gives 00000101 and (byte) -1 gives
			// 11111111.
			sb.append((b >> i) & 1);
		}
		return sb.toString();
	}

	public static int binaryToDecimal(String binary) {
		return binary == null || binary.isEmpty() ? 0 : Integer.parseInt(binary.trim(), 2);
	}

	/** 最小的未使用编号（从 1 起） */
	public static int getAvailableIndex(List<Integer> used) {
		int i = 1;
		// Example: used [1, 2, 4] gives 3; null or empty gives 1.
		while (used != null && used.contains(i)) {
			i++;
		}
		return i;
	}

	/** 0 合法，1 含非法字符 */
	public static int checkInvalidChars(String s) {
		if (s != null) {
			for (int i = 0; i < s.length(); i++) {
				// Returns as soon as it finds the first character listed in INVALID_CHARS.
				if (INVALID_CHARS.indexOf(s.charAt(i)) >= 0) {
					return 1;
				}
			}
		}
		return 0;
	}

	public static boolean containsChinese(String s) {
		return s != null && Pattern.compile("[\u4e00-\u9fa5]").matcher(s).find();
	}

	public static Boolean checkPhoneOK(String phone) {
		// Eleven digits that start with 1 followed by 3 to 9.
		return phone != null && phone.trim().matches("1[3-9]\\d{9}");
	}

	public static Boolean checkEmailOK(String email) {
		return email != null && email.trim().matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}
}

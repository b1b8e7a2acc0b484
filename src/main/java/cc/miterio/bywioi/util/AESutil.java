package cc.miterio.bywioi.util;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The password encoding of the server protocol: AES (ECB, PKCS5 padding) written as upper-case
 * hex. An empty key means the app's own key. The server answers u_id in this encoding too.
 */
public class AESutil {

	private static final String DEFAULT_KEY = "cc.miterio.bywio";

	private static SecretKeySpec key(String key) {
		if (key == null || key.length() == 0) {
			key = DEFAULT_KEY;
		}
		return new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES");
	}

	/** Encodes content; null stays null. */
	public static String Encode2str(String content, String key) {
		if (content == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key(key));
			byte[] out = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : out) {
				sb.append(String.format("%02X", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Decodes what Encode2str wrote; "" when content is empty or not such a value. */
	public static String Decode2str(String content, String key) {
		if (content == null || content.length() == 0 || content.length() % 2 != 0) {
			return "";
		}
		try {
			byte[] in = new byte[content.length() / 2];
			for (int i = 0; i < in.length; i++) {
				in[i] = (byte) Integer.parseInt(content.substring(2 * i, 2 * i + 2), 16);
			}
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key(key));
			return new String(cipher.doFinal(in), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}
}

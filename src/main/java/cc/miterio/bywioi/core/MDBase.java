/*
 * Builds the byte frames sent to a device with the "md" command. Each builder writes the same
 * header into a fixed-size ByteBuffer, then an operation code and its payload, and copies the
 * filled buffer out as the result. The header is ASCII "hd", a 2-byte total length from
 * StringUtil.itob, ASCII "md", the uid decoded from hex, and the 4 bytes of sid from
 * StringUtil.itoReverseb.
 */
package cc.miterio.bywioi.core;

import cc.miterio.bywioi.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class MDBase {
	/**
	 * Writes operation code 1 and the name padded to 16 bytes by StringUtil.StringToBytes. The
	 * fixed length 39 is 6 header bytes, 12 uid bytes, 4 sid bytes, 1 code and 16 name bytes. A
	 * uid that decodes to more than 12 bytes overflows the buffer, and fewer leaves the final get
	 * short of 39 bytes; both throw.
	 */
	public static byte[] getEditDeviceInfoControl(String uid, int sid, String name)
			throws UnsupportedEncodingException {
		byte[] allByte = null;
		int len = 39;
		int excCode = 0X01;
		byte[] byteTemp = null;
		ByteBuffer sendBuf = ByteBuffer.allocate(len);
		sendBuf.put("hd".getBytes());
		sendBuf.put(StringUtil.itob(len, 2));
		sendBuf.put("md".getBytes());
		// 将16进制的uid转换成Byte数组
		byteTemp = StringUtil.hexStringToBytes(uid);
		sendBuf.put(byteTemp);
		byteTemp = StringUtil.itoReverseb(sid, 4);
		sendBuf.put(byteTemp[0]);
		sendBuf.put(byteTemp[1]);
		sendBuf.put(byteTemp[2]);
		sendBuf.put(byteTemp[3]);
		sendBuf.put((byte) excCode);
		byteTemp = StringUtil.StringToBytes(name, 16);
		sendBuf.put(byteTemp);
		((Buffer) sendBuf).flip();
		allByte = new byte[len];
		sendBuf.get(allByte);
		return allByte;
	}
	
	
	public static byte[] getsubmitwifipassControl(String uid, int sid, String wifiname,String wifipassword)
			throws UnsupportedEncodingException {
		byte[] allByte = null;
		byte[] nameByte = wifiname.getBytes("utf8");
		byte[] passwordByte = wifipassword.getBytes("utf8");
		// The 25 fixed bytes are 18 of header and uid, 4 of sid, the code and the two length
		// bytes. For example, name "home" (4 bytes) and password "12345678" (8 bytes) give 37.
		int len = 25+nameByte.length+passwordByte.length;
		int excCode = 0X05;
		byte[] byteTemp = null;
		ByteBuffer sendBuf = ByteBuffer.allocate(len);
		sendBuf.put("hd".getBytes());
		sendBuf.put(StringUtil.itob(len, 2));
		sendBuf.put("md".getBytes());
		// 将16进制的uid转换成Byte数组
		byteTemp = StringUtil.hexStringToBytes(uid);
		sendBuf.put(byteTemp);
		byteTemp = StringUtil.itoReverseb(sid, 4);
		sendBuf.put(byteTemp[0]);
		sendBuf.put(byteTemp[1]);
		sendBuf.put(byteTemp[2]);
		sendBuf.put(byteTemp[3]);
		sendBuf.put((byte) excCode);
		// Each field length is stored in a single byte, so a length over 255 does not fit and is
		// written modulo 256.
		sendBuf.put((byte) nameByte.length);
		byteTemp = StringUtil.StringToUtf8Bytes(wifiname, nameByte.length);

		sendBuf.put(byteTemp);
		sendBuf.put((byte) passwordByte.length);
		byteTemp = StringUtil.StringToUtf8Bytes(wifipassword, passwordByte.length);
		sendBuf.put(byteTemp);
		
		((Buffer) sendBuf).flip();
		allByte = new byte[len];
		sendBuf.get(allByte);
		return allByte;
	}

	public static byte[] getsetyunduoControl(String uid, int sid,int controlYunDuo,int speedData) {
		byte[] allByte = null;
		int len = 26; // 数据包总体长度
		byte[] byteTemp = null;
		int excCode = 0X6; // 操作码

		ByteBuffer sendBuf = ByteBuffer.allocate(len);
		sendBuf.put("hd".getBytes());
		sendBuf.put(StringUtil.itob(len, 2));
		sendBuf.put("md".getBytes());
		// 将16进制的uid转换成Byte数组
		byteTemp = StringUtil.hexStringToBytes(uid);
		sendBuf.put(byteTemp);
		byteTemp = StringUtil.itoReverseb(sid, 4);
		sendBuf.put(byteTemp[0]);
		sendBuf.put(byteTemp[1]);
		sendBuf.put(byteTemp[2]);
		sendBuf.put(byteTemp[3]);
		sendBuf.put((byte) excCode);
		// The payload is the control value, a constant 1 and the speed, each cut to its low byte;
		// 26 is the 22 header bytes, the code and these three.
		sendBuf.put((byte) controlYunDuo);
		sendBuf.put((byte) 1);
		sendBuf.put((byte) speedData);
		((Buffer) sendBuf).flip();
		allByte = new byte[len];
		sendBuf.get(allByte);
		return allByte;
	}
	public static byte[] getwififunctionControl(String uid, int sid,
			String wifiName)
			throws UnsupportedEncodingException {
		byte[] allByte = null;
		int len = 24+wifiName.getBytes("utf8").length;
		int excCode = 0X07; // 操作码
		byte[] byteTemp = null;
		
		ByteBuffer sendBuf = ByteBuffer.allocate(len);
		sendBuf.put("hd".getBytes());
		sendBuf.put(StringUtil.itob(len, 2));
		sendBuf.put("md".getBytes());
		// 将16进制的uid转换成Byte数组
		byteTemp = StringUtil.hexStringToBytes(uid);
		sendBuf.put(byteTemp);
		byteTemp = StringUtil.itoReverseb(sid, 4);
		sendBuf.put(byteTemp[0]);
		sendBuf.put(byteTemp[1]);
		sendBuf.put(byteTemp[2]);
		sendBuf.put(byteTemp[3]);
		sendBuf.put((byte) excCode);
		sendBuf.put((byte) wifiName.getBytes("utf8").length);
		byteTemp = StringUtil.StringToUtf8Bytes(wifiName,wifiName.getBytes("utf8").length);
		sendBuf.put(byteTemp);
		((Buffer) sendBuf).flip();
		allByte = new byte[len];
		sendBuf.get(allByte);
		return allByte;
	}

}

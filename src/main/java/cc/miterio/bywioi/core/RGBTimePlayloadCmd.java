/*
 * Builds six-byte light payloads and renders each one as comma-separated signed decimal bytes,
 * with the trailing comma removed.
 */
package cc.miterio.bywioi.core;

public class RGBTimePlayloadCmd {

	/**
	 * Each int is cut to a byte, so values above 127 print negative: getRGBColour(255, 0, 128)
	 * gives "-1,0,-128,5,0,0".
	 */
	public static String getRGBColour(int colourByte1, int colourByte2,
			int colourByte3) {
		String tempStr = "";
		byte[] playload = new byte[6];
		playload[0] = (byte) colourByte1;
		playload[1] = (byte) colourByte2;
		playload[2] = (byte) colourByte3;
		playload[3] = (byte) 5;
		playload[4] = (byte) 0x0;
		playload[5] = 0x0;
		for (int k = 0; k < playload.length; k++) {
			// The string is rebuilt on each pass, and all six values, zeros included, are
			// appended.
			tempStr = new StringBuilder(String.valueOf(tempStr))
					.append(playload[k]).append(",").toString();
		}
		if (!"".equals(tempStr)) {
			tempStr = tempStr.substring(0, tempStr.length() - 1);
		}
		return tempStr;
	}

	/**
	 * Only the first byte carries the number and the other five are zero, so getRGBAtmosphere(3)
	 * gives "3,0,0,0,0,0".
	 */
	public static String getRGBAtmosphere(int number) {
		String tempStr = "";
		byte[] playload = new byte[6];
		playload[0] = (byte) number;
		playload[1] = 0x0;
		playload[2] = 0x0;
		playload[3] = 0x0;
		playload[4] = 0x0;
		playload[5] = 0x0;
		for (int k = 0; k < playload.length; k++) {
			tempStr = new StringBuilder(String.valueOf(tempStr))
					.append(playload[k]).append(",").toString();
		}
		if (!"".equals(tempStr)) {
			tempStr = tempStr.substring(0, tempStr.length() - 1);
		}
		return tempStr;
	}

	/**
	 * The value comes first and 5 second, so getWhiteLamp(50) gives "50,5,0,0,0,0".
	 */
	public static String getWhiteLamp(int whiteLamp) {
		String tempStr = "";
		byte[] playload = new byte[6];
		playload[0] = (byte) whiteLamp;
		playload[1] = (byte) 5;
		playload[2] = (byte) 0x0;
		playload[3] = (byte) 0x0;
		playload[4] = (byte) 0x0;
		playload[5] = 0x0;
		for (int k = 0; k < playload.length; k++) {
			tempStr = new StringBuilder(String.valueOf(tempStr))
					.append(playload[k]).append(",").toString();
		}
		if (!"".equals(tempStr)) {
			tempStr = tempStr.substring(0, tempStr.length() - 1);
		}
		return tempStr;
	}

	/**
	 * A leading 1 precedes the number, so getSelfChangeCmd(200) gives "1,-56,0,0,0,0" after the
	 * byte cast.
	 */
	public static String getSelfChangeCmd(int number) {
		String tempStr = "";
		byte[] playload = new byte[6];
		playload[0] = (byte) 1;
		playload[1] = (byte) number;
		playload[2] = 0x0;
		playload[3] = 0x0;
		playload[4] = 0x0;
		playload[5] = 0x0;
		for (int k = 0; k < playload.length; k++) {
			tempStr = new StringBuilder(String.valueOf(tempStr))
					.append(playload[k]).append(",").toString();
		}
		if (!"".equals(tempStr)) {
			tempStr = tempStr.substring(0, tempStr.length() - 1);
		}
		return tempStr;
	}
}

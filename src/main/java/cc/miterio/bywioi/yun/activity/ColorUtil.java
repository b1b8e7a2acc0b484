package cc.miterio.bywioi.yun.activity;

/**
 * Colour conversion for the lamp: the lamp takes hue, saturation and light on a 0-240 scale
 * (HLSMAX 240, RGBMAX 255, integer steps rounded at each division).
 */
public class ColorUtil {
	private static final int HLSMAX = 240;
	private static final int RGBMAX = 255;

	/**
	 * @return [0] hue, [1] saturation, [2] light, each 0-240; a grey has hue 0 and saturation 0
	 */
	public static float[] rgb2Hsl(int r, int g, int b) {
		int cMax = Math.max(Math.max(r, g), b);
		int cMin = Math.min(Math.min(r, g), b);
		int l = ((cMax + cMin) * HLSMAX + RGBMAX) / (2 * RGBMAX);
		int h;
		int s;
		if (cMax == cMin) {
			s = 0;
			h = 0;
		} else {
			int sum = cMax + cMin;
			int d = cMax - cMin;
			if (l <= HLSMAX / 2) {
				s = (d * HLSMAX + sum / 2) / sum;
			} else {
				s = (d * HLSMAX + (2 * RGBMAX - sum) / 2) / (2 * RGBMAX - sum);
			}
			int rDelta = ((cMax - r) * (HLSMAX / 6) + d / 2) / d;
			int gDelta = ((cMax - g) * (HLSMAX / 6) + d / 2) / d;
			int bDelta = ((cMax - b) * (HLSMAX / 6) + d / 2) / d;
			if (r == cMax) {
				h = bDelta - gDelta;
			} else if (g == cMax) {
				h = HLSMAX / 3 + rDelta - bDelta;
			} else {
				h = 2 * HLSMAX / 3 + gDelta - rDelta;
			}
			if (h < 0) {
				h += HLSMAX;
			}
			if (h > HLSMAX) {
				h -= HLSMAX;
			}
		}
		return new float[] { h, s, l };
	}
}

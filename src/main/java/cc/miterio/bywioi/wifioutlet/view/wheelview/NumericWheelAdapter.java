/*
 * Turns a wheel index into the number minValue + index, written with String.format when a format
 * is set; min 0 with format "%02d" gives "05" at index 5.
 */
package cc.miterio.bywioi.wifioutlet.view.wheelview;

/**
 * Numeric Wheel adapter: the numbers from minValue to maxValue, each written with the format.
 */
public class NumericWheelAdapter implements WheelAdapter {

	/** The default min value */
	public static final int DEFAULT_MAX_VALUE = 9;

	/** The default max value */
	private static final int DEFAULT_MIN_VALUE = 0;

	private int minValue;
	private int maxValue;

	// format
	private String format;

	public NumericWheelAdapter() {
		this(DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE);
	}

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		// Indexes outside 0 to count-1 give null, which WheelView skips when drawing.
		return null;
	}

	@Override
	public int getItemsCount() {
		// Both ends are included, so 0 to 9 gives 10 items.
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
		int maxLen = Integer.toString(max).length();
		// One extra place for the minus sign: min -5 and max 12 give 2 + 1 = 3.
		if (minValue < 0) {
			maxLen++;
		}
		return maxLen;
	}
}

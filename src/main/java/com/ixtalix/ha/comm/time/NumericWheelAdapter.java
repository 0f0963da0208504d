/*
 * Supplies a wheel with consecutive integers as text: index 0 is minValue and each later index
 * adds one, optionally passed through String.format.
 */
package com.ixtalix.ha.comm.time;

/**
 * 数字滚轮数据：从 minValue 到 maxValue 的整数
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	// 显示格式，如 "%02d"；为 null 时原样显示
	private String format;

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
			// Index maps linearly to value: for 1..12 with "%02d", index 3 gives 4 and shows "04";
			// indexes outside 0..count-1 give null.
			int value = minValue + index;
			return format != null ? String.format(format, value) : Integer.toString(value);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// Only the first and last labels are compared, since the widest value always sits at one
		// end of the range; for 1990..2100 both are four characters, so 4.
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}

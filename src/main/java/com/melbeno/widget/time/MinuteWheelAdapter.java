package com.melbeno.widget.time;

/**
 * Wheel adapter for minutes in steps of five
 */
public class MinuteWheelAdapter implements WheelAdapter {
	
	/**
	 * Twelve entries in steps of five. For example, index 3 gives 15.
	 */
	private int minutes[] = {0, 5, 10, 15, 20, 25, 30, 35, 40, 45, 50, 55};
	
	// format
	private String format;

	
	
	/**
	 * Constructor
	 * 
	 * @param format the format string, or null for plain numbers
	 */
	public MinuteWheelAdapter(String format) {
		this.format = format;
	}
	
	public MinuteWheelAdapter() {
		this(null);
	}


	
	@Override 
	public String getItem(int index) {
		// An index outside 0..11 returns null instead of throwing.
		if (index >= 0 && index < getItemsCount()) {
			int minute = minutes[index];
			return format != null ? String.format(format, minute) : Integer.toString(minute);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return minutes.length;
	}
	
	@Override
	public int getMaximumLength() {
		// The widest item, such as "55", has two characters, and this sets the wheel width.
		return 2;
	}
}

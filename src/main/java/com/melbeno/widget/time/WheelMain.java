package com.melbeno.widget.time;

import android.view.View;

/**
 * WheelMainOld whose hour wheel runs 0..24 (24 ends a day, as the track dialog's end hour) and
 * whose minute wheel moves in steps of five.
 */
public class WheelMain extends WheelMainOld {

	public WheelMain(View view, boolean hasSelectTime) {
		super(view, hasSelectTime);
		wv_hours.setAdapter(new NumericAdapter(0, 24, "%02d"));
		wv_mins.setAdapter(new MinuteWheelAdapter("%02d"));
	}

	/** As WheelMainOld; the minute is rounded down to a multiple of five. */
	@Override
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		super.initDateTimePicker(year, month, day, hour, minute);
		wv_mins.setCurrentItem(minute / 5);
	}

	@Override
	public int getMinute() {
		return wv_mins.getCurrentItem() * 5;
	}
}

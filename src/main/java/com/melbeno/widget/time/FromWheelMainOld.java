package com.melbeno.widget.time;

import android.view.View;

import com.melbeno.R;

/**
 * The start time's wheels of the fromtotimepicker layout (ids hour, min): hours 0..23, minutes 0..59.
 */
public class FromWheelMainOld {
	private WheelView wv_hours;
	private WheelView wv_mins;
	/** Screen height in pixels, set by the dialog; initDateTimePicker sizes the text from it. */
	public int screenheight;

	public FromWheelMainOld(View view) {
		this(view, R.id.hour, R.id.min);
	}

	protected FromWheelMainOld(View view, int hourId, int minId) {
		wv_hours = (WheelView) view.findViewById(hourId);
		wv_mins = (WheelView) view.findViewById(minId);
		wv_hours.setAdapter(new WheelMainOld.NumericAdapter(0, 23, "%02d"));
		wv_hours.setCyclic(true);
		wv_hours.setLabel("时");
		wv_mins.setAdapter(new WheelMainOld.NumericAdapter(0, 59, "%02d"));
		wv_mins.setCyclic(true);
		wv_mins.setLabel("分");
	}

	/** Sizes the text from screenheight and sets the wheels (values out of range wrap). */
	public void initDateTimePicker(int hour, int minute) {
		int textSize = screenheight * 3 / 100;
		wv_hours.TEXT_SIZE = textSize;
		wv_mins.TEXT_SIZE = textSize;
		wv_hours.setCurrentItem(hour);
		wv_mins.setCurrentItem(minute);
	}

	public int getHour() {
		return wv_hours.getCurrentItem();
	}

	public int getMinute() {
		return wv_mins.getCurrentItem();
	}
}

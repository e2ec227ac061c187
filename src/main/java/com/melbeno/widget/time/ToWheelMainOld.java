package com.melbeno.widget.time;

import android.view.View;

import com.melbeno.R;

/**
 * The end time's wheels of the fromtotimepicker layout (ids hour1, min1), like the start time's.
 */
public class ToWheelMainOld extends FromWheelMainOld {

	public ToWheelMainOld(View view) {
		super(view, R.id.hour1, R.id.min1);
	}
}

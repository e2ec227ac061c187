/*
 * A dialog built on a single date-time wheel helper whose year, month and day wheels are hidden on
 * each show, so only hour and minute are visible. On submit it still reports all five values, so
 * the date part is whatever updateDateTime or the helper's own defaults set. The screen height
 * from ScreenInfo needs an Activity context.
 */
package com.melbeno.widget.time;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melbeno.R;

/**
 * 时间（小时分钟）选择对话框
 */
public class HourMinuteTimePickerDialog extends AlertDialog {
	//显示的控件
	private WheelMainOld wheelMain;
	private DateTimeChosenListener listener;

	public HourMinuteTimePickerDialog(Context context,
									  DateTimeChosenListener listener) {
		super(context);
		this.listener = listener;

		LinearLayout dateTimeLayout = (LinearLayout) LayoutInflater.from(getContext())
				.inflate(R.layout.timepicker, null);					//自定义显示日期控件
		ScreenInfo screenInfo = new ScreenInfo((Activity) context);
		wheelMain = new WheelMainOld(dateTimeLayout, true);
		wheelMain.screenheight = screenInfo.getHeight();

		dateTimeLayout.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// hide() keeps the instance and wheel state for reuse.
						HourMinuteTimePickerDialog.super.hide();
					}
				});

		dateTimeLayout.findViewById(R.id.submit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							// Year, month and day come from hidden wheels, so they only change
							// through updateDateTime.
							listener.onDateTimeChosen(wheelMain.getYear(), wheelMain.getMonth(), wheelMain.getDay(),
									wheelMain.getHour(), wheelMain.getMinute());
							HourMinuteTimePickerDialog.super.hide();
						}
					}
				});
		setView(dateTimeLayout);
	}

	public void updateDateTime(int year, int month, int day, int hour, int minute) {
		wheelMain.initDateTimePicker(year, month, day, hour, minute);
	}

	@Override
	public void show() {
		// Hiding happens at show time, so each show reapplies it after the layout was built in the
		// constructor.
		wheelMain.wv_year.setVisibility(View.GONE);
		wheelMain.wv_month.setVisibility(View.GONE);
		wheelMain.wv_day.setVisibility(View.GONE);
		super.show();
	}

	public interface DateTimeChosenListener {
		void onDateTimeChosen(int year, int month, int day, int hour, int minute);
	}
}

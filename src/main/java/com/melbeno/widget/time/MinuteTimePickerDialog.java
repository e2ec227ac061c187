/*
 * A dialog built on a WheelMain helper that hides the year, month, day and minute wheels on each
 * show, so only the hour is picked. On submit it reports all five values read from the helper. The
 * hidden values keep whatever updateDateTime or the helper's defaults set. Cancel hides the
 * dialog, and submit hides it only when a listener is set.
 */
package com.melbeno.widget.time;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melbeno.R;

/**
 * 时间（小时）选择对话框，隐藏年月日和分钟
 */
public class MinuteTimePickerDialog extends AlertDialog {
	//显示的控件
	private WheelMain wheelMain;
	private DateTimeChosenListener listener;

	public MinuteTimePickerDialog(Context context,
									  DateTimeChosenListener listener) {
		super(context);
		this.listener = listener;

		LinearLayout dateTimeLayout = (LinearLayout) LayoutInflater.from(getContext())
				.inflate(R.layout.timepicker, null);					//自定义显示日期控件
		// The cast needs an Activity context; any other Context type throws ClassCastException
		// here.
		ScreenInfo screenInfo = new ScreenInfo((Activity) context);
		wheelMain = new WheelMain(dateTimeLayout, true);
		wheelMain.screenheight = screenInfo.getHeight();

		dateTimeLayout.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MinuteTimePickerDialog.super.hide();
					}
				});

		dateTimeLayout.findViewById(R.id.submit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.i("进来了-", wheelMain.getHour()+"==" + wheelMain.getMinute());
						if (listener != null) {
							// The minute reported is the hidden wheel's value, which only
							// updateDateTime changes.
							listener.onDateTimeChosen(wheelMain.getYear(), wheelMain.getMonth(), wheelMain.getDay(),
									wheelMain.getHour(), wheelMain.getMinute());
							MinuteTimePickerDialog.super.hide();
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
		wheelMain.wv_year.setVisibility(View.GONE);
		wheelMain.wv_month.setVisibility(View.GONE);
		wheelMain.wv_day.setVisibility(View.GONE);
		// Hiding the minute wheel as well is what separates this dialog from the hour-and-minute
		// one.
		wheelMain.wv_mins.setVisibility(View.GONE);
		super.show();
	}

	public interface DateTimeChosenListener {
		void onDateTimeChosen(int year, int month, int day, int hour, int minute);
	}
}

/*
 * A dialog that shows two hour/minute wheel pairs, one for a start time and one for an end time,
 * from one inflated layout. It reports all four values to a listener on submit. Both wheel helpers
 * share that layout and get the screen height from ScreenInfo. updateDateTime sets their starting
 * values. Cancel hides the dialog, while submit hides it only when a listener is present.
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
 * 起止时间（小时分钟）选择对话框
 */
public class FromToHourMinuteTimePickerDialog extends AlertDialog {
    private FromWheelMainOld wheelMainFrom;
    private ToWheelMainOld wheelMainTo;
    private DateTimeChosenListener listener;

    public FromToHourMinuteTimePickerDialog(Context context,
                                            DateTimeChosenListener listener) {
        super(context);
        this.listener = listener;
        LinearLayout dateTimeLayout = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.fromtotimepicker, null);

        // The cast needs an Activity context; any other Context type throws ClassCastException
        // here.
        ScreenInfo screenInfo = new ScreenInfo((Activity) context);

        wheelMainFrom = new FromWheelMainOld(dateTimeLayout);
        wheelMainFrom.screenheight = screenInfo.getHeight();

        wheelMainTo = new ToWheelMainOld(dateTimeLayout);
        wheelMainTo.screenheight = screenInfo.getHeight();

        dateTimeLayout.findViewById(R.id.cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // hide() keeps the dialog and its wheel state so the same instance can be
                        // shown again.
                        FromToHourMinuteTimePickerDialog.super.hide();
                    }
                });

        dateTimeLayout.findViewById(R.id.submit).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("进来了-2", wheelMainFrom.getHour()+"==" + wheelMainFrom.getMinute());
                        if (listener != null) {
                            // Order is start hour, start minute, end hour, end minute, passed as
                            // read with no comparison between start and end.
                            listener.onDateTimeChosen(wheelMainFrom.getHour(), wheelMainFrom.getMinute(),
                                    wheelMainTo.getHour(), wheelMainTo.getMinute());
                            FromToHourMinuteTimePickerDialog.super.hide();
                        }
                    }
                });
        // Must run before the dialog is first shown for the custom layout to replace the default
        // content.
        setView(dateTimeLayout);
    }


    public void updateDateTime(int hourFrom, int minuteFrom, int hourTo, int minuteTo) {
        // The start pair is set first, then the end pair, each on its own helper.
        wheelMainFrom.initDateTimePicker(hourFrom, minuteFrom);
        wheelMainTo.initDateTimePicker(hourTo, minuteTo);
    }

    @Override
    public void show() {
        super.show();
    }

    public interface DateTimeChosenListener {
        void onDateTimeChosen(int hourFrom, int minuteFrom, int hourTo, int minuteTo);
    }
}

package com.melbeno.widget.time;

import android.view.View;

import com.melbeno.R;

import java.util.Calendar;

/**
 * Date and time wheels of the timepicker layout (ids year, month, day, hour, min): years
 * START_YEAR..END_YEAR, months 1..12, the chosen month's days, hours 0..23 and minutes 0..59.
 */
public class WheelMainOld {
	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;

	public WheelView wv_year;
	public WheelView wv_month;
	public WheelView wv_day;
	WheelView wv_hours;
	public WheelView wv_mins;
	/** Screen height in pixels, set by the dialog; initDateTimePicker sizes the text from it. */
	public int screenheight;

	/**
	 * @param hasSelectTime false hides the hour and minute wheels
	 */
	public WheelMainOld(View view, boolean hasSelectTime) {
		wv_year = (WheelView) view.findViewById(R.id.year);
		wv_month = (WheelView) view.findViewById(R.id.month);
		wv_day = (WheelView) view.findViewById(R.id.day);
		wv_hours = (WheelView) view.findViewById(R.id.hour);
		wv_mins = (WheelView) view.findViewById(R.id.min);

		wv_year.setAdapter(new NumericAdapter(START_YEAR, END_YEAR, "%d"));
		wv_year.setLabel("年");
		wv_month.setAdapter(new NumericAdapter(1, 12, "%02d"));
		wv_month.setCyclic(true);
		wv_month.setLabel("月");
		wv_day.setAdapter(new NumericAdapter(1, 31, "%02d"));
		wv_day.setCyclic(true);
		wv_day.setLabel("日");
		// The day wheel holds as many days as the chosen month has.
		OnWheelChangedListener monthListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Calendar c = Calendar.getInstance();
				c.clear();
				c.set(getYear(), getMonth() - 1, 1);
				wv_day.setAdapter(new NumericAdapter(1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
			}
		};
		wv_year.addChangingListener(monthListener);
		wv_month.addChangingListener(monthListener);

		wv_hours.setAdapter(new NumericAdapter(0, 23, "%02d"));
		wv_hours.setCyclic(true);
		wv_hours.setLabel("时");
		wv_mins.setAdapter(new NumericAdapter(0, 59, "%02d"));
		wv_mins.setCyclic(true);
		wv_mins.setLabel("分");
		if (!hasSelectTime) {
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}
	}

	/**
	 * Sizes the text from screenheight and sets the wheels; month is 1..12. A value out of a wheel's
	 * range is clamped (year, e.g. a placeholder 1 gives START_YEAR) or wrapped (cyclic wheels).
	 */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		int textSize = screenheight * 3 / 100;
		for (WheelView wv : new WheelView[] {wv_year, wv_month, wv_day, wv_hours, wv_mins}) {
			wv.TEXT_SIZE = textSize;
		}
		wv_year.setCurrentItem(year - START_YEAR);
		wv_month.setCurrentItem(month - 1);
		wv_day.setCurrentItem(day - 1);
		wv_hours.setCurrentItem(hour);
		wv_mins.setCurrentItem(minute);
	}

	public int getYear() {
		return wv_year.getCurrentItem() + START_YEAR;
	}

	/** 1..12 */
	public int getMonth() {
		return wv_month.getCurrentItem() + 1;
	}

	public int getDay() {
		return wv_day.getCurrentItem() + 1;
	}

	public int getHour() {
		return wv_hours.getCurrentItem();
	}

	public int getMinute() {
		return wv_mins.getCurrentItem();
	}

	/**
	 * Whole numbers from min to max, each formatted with format (e.g. "%02d").
	 */
	static class NumericAdapter implements WheelAdapter {
		private int min;
		private int max;
		private String format;

		NumericAdapter(int min, int max, String format) {
			this.min = min;
			this.max = max;
			this.format = format;
		}

		@Override
		public int getItemsCount() {
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			if (index >= 0 && index < getItemsCount()) {
				return String.format(format, min + index);
			}
			return null;
		}

		@Override
		public int getMaximumLength() {
			return String.format(format, max).length();
		}
	}
}

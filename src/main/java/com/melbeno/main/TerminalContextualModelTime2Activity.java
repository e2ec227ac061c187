/*
 * Edits one time period of a contextual-profile schedule: a from-to time, the profile it uses and
 * the weekdays it repeats on. The launching Intent supplies the period's current values, the
 * available profiles, the device type and the other periods as one string, which onCreate splits
 * into otherValueList. Each weekday label and modelTxt keep their state in Integer tags. save
 * reads those tags and the time text, checks the chosen days against the other periods, and only
 * then sets the result.
 */
package com.melbeno.main;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbeno.R;
import com.melbeno.app.WaitLeftDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.widget.ContextualModelUsedSetDialog;
import com.melbeno.widget.time.FromToHourMinuteTimePickerDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 终端情景模式设置 时间段设置
 *
 */
public class TerminalContextualModelTime2Activity extends WaitLeftDialogActivity {

	/**
	 * Position of this period, passed back unchanged with the result.
	 */
	private int index;
	private int type;
	private String[] modelString;
	/**
	 * Each entry is one other period split on "~": [0] is the time as HHMM-HHMM and [2] is the
	 * comma-separated weekday numbers.
	 */
	private List<String[]> otherValueList; //用于判断是否重复设置
	
	private TextView timeTxt, modelTxt;
	private TextView[] weekDayTxts;
	
	/**
	 * Weekday names starting with Monday, in the same order as weekDayTxts, so index i names
	 * weekday number i + 1.
	 */
	public static int[] WEEKDAY_STRING_RS = {R.string.weekday_mon, R.string.weekday_tue, R.string.weekday_wed, R.string.weekday_thu, R.string.weekday_fri, R.string.weekday_sat, R.string.weekday_sun};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.terminalcontextualmodel2_time);

		TextView headtitle = (TextView) findViewById(R.id.headtitle);
		headtitle.setText(R.string.title_contextual_model);
		headtitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		
		ImageView headback = (ImageView) findViewById(R.id.headback);
		headback.setVisibility(View.VISIBLE);
		headback.setOnClickListener(new OnClickListener() {
			public void onClick(View _v) {
				onBackPressed();
			}
		});

		index = getIntent().getIntExtra("index", 0);
		modelString = getIntent().getStringArrayExtra("modelString");
		type = getIntent().getIntExtra("type", 1);
		String otherValue = getIntent().getStringExtra("otherValue");
		otherValueList = new ArrayList<String[]>();
		// Splitting an empty string would give one empty entry with no fields, so the list is left
		// empty instead.
		if(otherValue.length() > 0) {
			String[] otherValueArray = otherValue.split("@");
			for(String ov : otherValueArray) {
				otherValueList.add(ov.split("~"));
			}
		}
		
		// value holds [0] the time as HHMM-HHMM, [1] the profile number and [2] weekday numbers
		// such as 1,3,5.
		String[] value = getIntent().getStringArrayExtra("value");
		timeTxt = (TextView) findViewById(R.id.timeTxt);
		timeTxt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				FromToHourMinuteTimePickerDialog dateTimePickerDialog = new FromToHourMinuteTimePickerDialog(TerminalContextualModelTime2Activity.this, new FromToHourMinuteTimePickerDialog.DateTimeChosenListener() {
					public void onDateTimeChosen(int fromHour, int fromMinute, int toHour, int toMinute) {
						// Accepts only a start strictly before the end on the same day, so
						// 08:00-08:00 and 22:00-06:00 are refused. Single-digit parts get a
						// leading zero: 8, 5, 17, 30 becomes 08:05-17:30.
						if((fromHour <= toHour) && !((fromHour == toHour) && (fromMinute >= toMinute))) {
							String inputTxt = (fromHour < 10? ("0" + fromHour) : fromHour)
									+ ":" 
									+ (fromMinute < 10? ("0" + fromMinute) : fromMinute)
									+ "-"
									+ (toHour < 10? ("0" + toHour) : toHour)
									+ ":" 
									+ (toMinute < 10? ("0" + toMinute) : toMinute);
							timeTxt.setText(inputTxt);
						} else {
							showShortToast(R.string.toast_contextual_model_time_not_allow);
						}
					}
				});
				// Seeds the picker from the text currently shown, so timeTxt must already hold
				// HH:MM-HH:MM before the first tap.
				String[] fromTo1 = timeTxt.getText().toString().split("-");
				String[] fromHm1 = fromTo1[0].split(":");
				String[] toHm1 = fromTo1[1].split(":");
				dateTimePickerDialog.updateDateTime(Integer.valueOf(fromHm1[0]), Integer.valueOf(fromHm1[1]), Integer.valueOf(toHm1[0]), Integer.valueOf(toHm1[1]));
				dateTimePickerDialog.show();
			}
		});
		modelTxt = (TextView) findViewById(R.id.modelTxt);
		modelTxt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The dialog receives the current profile from the tag; its submit callback writes
				// the chosen number back to the tag, which save later reads.
				new ContextualModelUsedSetDialog(TerminalContextualModelTime2Activity.this, (Integer) modelTxt.getTag(), modelString, type) {
					public void submit(int model) {
						dismiss();
						modelTxt.setTag(model);
						modelTxt.setText(StringConstant.getModelNameResource(model));
					}
				}.show();
			}
		});
		weekDayTxts = new TextView[] {
			(TextView) findViewById(R.id.weekDayTxt1),
			(TextView) findViewById(R.id.weekDayTxt2),
			(TextView) findViewById(R.id.weekDayTxt3),
			(TextView) findViewById(R.id.weekDayTxt4),
			(TextView) findViewById(R.id.weekDayTxt5),
			(TextView) findViewById(R.id.weekDayTxt6),
			(TextView) findViewById(R.id.weekDayTxt7)
		};
		// Tag 1 marks a selected day, shown in the highlight colour; tag 0 marks an unselected
		// day.
		for(final TextView weekDayTxt : weekDayTxts) {
			weekDayTxt.setTag(0);
			weekDayTxt.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if((Integer) weekDayTxt.getTag() == 1) {
						weekDayTxt.setTextColor(0xFF404040);
						weekDayTxt.setTag(0);
					} else {
						weekDayTxt.setTextColor(0xFF4BBDC2);
						weekDayTxt.setTag(1);
					}
				}
			});
		}
		
		// Preselects the stored days; day numbers run from 1 to 7, so each array index is one
		// less.
		String[] weekdays = value[2].split(",");
		for(String s : weekdays) {
			int weekdayIndex = Integer.valueOf(s) - 1;
			weekDayTxts[weekdayIndex].setTextColor(0xFF4BBDC2);
			weekDayTxts[weekdayIndex].setTag(1);
		}
		
		findViewById(R.id.submit).setOnClickListener(new OnClickListener() {
			public void onClick(View _v) {
				save();
			}
		});
		
		String[] fromTo = value[0].split("-");
		// Inserts a colon before the last two digits of each side, so 0800-1730 becomes
		// 08:00-17:30.
		timeTxt.setText(fromTo[0].substring(0, fromTo[0].length() - 2) + ":" + fromTo[0].substring(fromTo[0].length() - 2, fromTo[0].length())
				+ "-" + fromTo[1].substring(0, fromTo[1].length() - 2) + ":" + fromTo[1].substring(fromTo[1].length() - 2, fromTo[1].length()));
		int model = Integer.valueOf(value[1]);
		modelTxt.setTag(model);
		modelTxt.setText(StringConstant.getModelNameResource(model));
	}
	
	/*
	 * 保存
	 */
	private void save() {
		Resources rs = getResources();
		String time = timeTxt.getText().toString();
		String[] fromTo1 = time.split("-");
		String[] fromHm1 = fromTo1[0].split(":");
		String[] toHm1 = fromTo1[1].split(":");
		// Minutes since midnight; for example, 08:30 gives 510.
		int fromMinutes1 = Integer.valueOf(fromHm1[0]) * 60 + Integer.valueOf(fromHm1[1]);
		int toMinutes1 = Integer.valueOf(toHm1[0]) * 60 + Integer.valueOf(toHm1[1]);
		String weekdays = "";
		for(int i = 0, l = weekDayTxts.length; i < l; i++) {
			if((Integer) weekDayTxts[i].getTag() == 1) {
				if(weekdays.length() > 0) {
					weekdays += ",";
				}
				weekdays += (i + 1);
				int count = 0;
				// A day matches when its digit appears anywhere in the other period's weekday
				// text.
				for(String[] ovl : otherValueList) {
					if(ovl[2].indexOf("" + (i + 1)) >= 0) {
						count ++;
						String[] fromTo2 = ovl[0].split("-");
						String fromH2 = fromTo2[0].substring(0, fromTo2[0].length() - 2);
						String fromM2 = fromTo2[0].substring(fromTo2[0].length() - 2, fromTo2[0].length());
						String toH2 = fromTo2[1].substring(0, fromTo2[1].length() - 2);
						String toM2 = fromTo2[1].substring(fromTo2[1].length() - 2, fromTo2[1].length());
						int fromMinutes2 = Integer.valueOf(fromH2) * 60 + Integer.valueOf(fromM2);
						int toMinutes2 = Integer.valueOf(toH2) * 60 + Integer.valueOf(toM2);
						// Half-open overlap test: periods that only touch are allowed, and an
						// empty other period (start equals end) never conflicts. Against
						// 10:00-12:00, 08:00-10:00 gives 600 > 600, false, so it is accepted.
						// Against 09:00-11:00 it gives 600 > 540 and 480 < 660, so it is refused
						// with that weekday's name.
						if((fromMinutes2 != toMinutes2) && (toMinutes1 > fromMinutes2) && (fromMinutes1 < toMinutes2)) {
							showShortToast(rs.getString(WEEKDAY_STRING_RS[i]) + rs.getString(R.string.toast_contextual_model_time_repeat));
							return;
						}
					}
				}
				// Refuses the day when eight or more other periods already use it.
				if(count >= 8) {
					showShortToast(rs.getString(WEEKDAY_STRING_RS[i]) + rs.getString(R.string.toast_contextual_model_time_add_max2));
					return;
				}
			}
		}
		// At least one weekday must be selected before anything is returned.
		if(weekdays.length() <= 0) {
			showShortToast(R.string.toast_need_choose_one_weekday);
		} else {
			Intent data = new Intent();
			// Stores the time without colons, as HHMM-HHMM like the incoming value, so 08:00-17:30
			// becomes 0800-1730.
			data.putExtra("value", new String[] {time.replaceAll(":", ""), modelTxt.getTag().toString(), weekdays});
			data.putExtra("index", index);
			setResult(TerminalContextualModelActivity.RESULT_CODE_TIME_SET, data);
			finish();
		}
	}
	
}

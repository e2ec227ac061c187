/*
 * Loads a weekly school timetable from the server, shows it as a grid of eight sections by seven
 * day columns, lets the user change each cell, and posts the whole grid back. getSchoolTimetables
 * fetches the data and hands it to initView, which parses it and builds one row per section
 * through initClassTV. The class-name list in classNameSet and the cell views in classTVArray are
 * shared by every later step: cell colouring, the edit screen's result, and setSchoolTimetables,
 * which rebuilds the same text format the parser reads.
 */
package com.melbeno.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.R;
import com.melbeno.app.WaitLeftDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.util.HttpReturnJsonUtil;
import com.melbeno.widget.ClassNamePopMenu;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 设置校园功能--课程表设置界面
 */
public class TerminalCourseActivity extends WaitLeftDialogActivity {
	/**
	 * onActivityResult compares the edit screen's result code against this value.
	 */
	public static int RESULT_CODE_CLASS_NAME_SET_CHANGE = 71;
    /**
     * Each background is picked by a class name's position in classNameSet; parsing keeps at most
     * 15 names, so indexes 0 to 14 fit this array.
     */
    public static int[] CLASS_NAME_BACKGROUNDRESOURCE = {R.drawable.classname1_draw,
            R.drawable.classname2_draw, R.drawable.classname3_draw, R.drawable.classname4_draw, R.drawable.classname5_draw,
            R.drawable.classname6_draw, R.drawable.classname7_draw,  R.drawable.classname8_draw, R.drawable.classname9_draw,
            R.drawable.classname10_draw, R.drawable.classname11_draw, R.drawable.classname12_draw, R.drawable.classname13_draw,
            R.drawable.classname14_draw, R.drawable.classname15_draw};

	private LinearLayout waitingLL,showLayout,morningLL,afternoonLL;
	private ProgressBar waitingPB;
	private TextView refreshTV;
	private Button submitB;
	/**
	 * Class names split from the part of the server string after "#", in list order; an edit
	 * screen can replace it.
	 */
	private String[] classNameSet;
	/**
	 * Rows are sections (0 to 3 morning, 4 to 7 afternoon) and columns are day indexes 0 to 6;
	 * initView fills it, and the refresh and submit steps read it.
	 */
	private TextView[][] classTVArray = new TextView[8][7];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terminalcourse);

		TextView headtitle = (TextView) findViewById(R.id.headtitle);
		headtitle.setText(R.string.title_course_set);
		headtitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		ImageView headback = (ImageView) findViewById(R.id.headback);
		headback.setVisibility(View.VISIBLE);
		headback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		waitingLL = (LinearLayout)findViewById( R.id.waitingLayout);
		showLayout = (LinearLayout)findViewById( R.id.showlayout);
		refreshTV = (TextView)findViewById(R.id.waitingFailText);
		waitingPB = (ProgressBar)findViewById(R.id.statusWaiting);
		refreshTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				getSchoolTimetables();
			}
		});

		morningLL = (LinearLayout)findViewById( R.id.morning);
		afternoonLL = (LinearLayout)findViewById( R.id.afternoon);

		submitB = (Button)findViewById( R.id.submit);
		submitB.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				setSchoolTimetables();
			}
		});

		// Runs last because its callback uses the views bound above.
		getSchoolTimetables();
	}

	/**
	 * Shows the spinner and hides the grid, then requests the timetable. A null result or a server
	 * error leaves the retry text visible, and clicking it calls this method again.
	 */
	private void getSchoolTimetables() {
		waitingLL.setVisibility(View.VISIBLE);
		showLayout.setVisibility(View.GONE);
		refreshTV.setVisibility(View.GONE);
		waitingPB.setVisibility(View.VISIBLE);

		Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap(TerminalCourseActivity.this);
		paramsMap.put("s", "getSchoolTimetables");
		new GKHttp(TerminalCourseActivity.this).requestReJSONObjectAsync("https://server.example/app/data/data.app",
				false, 0, paramsMap, new GKHttp.AsyncCallBack<JSONObject>() {
				@Override
				public void onHttpReturn(JSONObject result) {
					if(result == null) {
						showShortToast(R.string.toast_http_fail2);
						waitingPB.setVisibility(View.GONE);
						refreshTV.setVisibility(View.VISIBLE);
					} else {
						if(HttpReturnJsonUtil.isSuccess(result)) {
							waitingLL.setVisibility(View.GONE);
							// Any exception while parsing or building rows is caught here: the
							// half-built rows are removed and the retry state is shown, so a retry
							// starts from empty layouts.
							try {
								initView(result);
								showLayout.setVisibility(View.VISIBLE);
							} catch(Exception e) {
								morningLL.removeAllViews();
								afternoonLL.removeAllViews();
								showShortToast(R.string.toast_http_fail2);
								waitingLL.setVisibility(View.VISIBLE);
								waitingPB.setVisibility(View.GONE);
								refreshTV.setVisibility(View.VISIBLE);
							}
						} else {
							showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
							waitingPB.setVisibility(View.GONE);
							refreshTV.setVisibility(View.VISIBLE);
						}
					}
				}
			});
	}

	private void initView(JSONObject result) throws JSONException  {
		LayoutInflater inflater = LayoutInflater.from(TerminalCourseActivity.this);
		String schoolTimetables = result.getString("schoolTimetables");

		String[] stArray = schoolTimetables.split("#");

		// The limit keeps trailing empty entries and caps the list at 15 names.
		classNameSet = stArray[1].substring(0,stArray[1].length()-1).split("!",15);

		String[] schoolTimetablesArray = stArray[0].substring(0,stArray[0].length()-1).split("@", 7);

		String[][] classNames = new String[8][7];
		for(String dayClass:schoolTimetablesArray) {
			String[] dayAndClass = dayClass.split(",");
			int index = Integer.valueOf(dayAndClass[0]).intValue();
			// For example, "3,Math!!Art!" drops its last "!" and gives ["Math","","Art"], so
			// sections 0 to 2 of day 3 become "Math", "" and "Art".
			String[] classArray = dayAndClass[1].substring(0,dayAndClass[1].length()-1).split("!",8);
			int l = classArray.length;
			for(int i=0;i<l;i++) {
				// A day that is absent, or has fewer than eight entries, leaves null cells, and
				// trim then throws inside initClassTV, which sends control to the catch in the
				// callback.
				classNames[i][index] = classArray[i];
			}
		}

		int[] sectionRsId = {R.string.section1,R.string.section2,R.string.section3,R.string.section4,
				R.string.section5,R.string.section6,R.string.section7,R.string.section8};
		LinearLayout itemLL;
		for(int i=0;i<8;i++) {
			LinearLayout addedLL;
			if(i<4) {
				addedLL = morningLL;
			} else {
				addedLL = afternoonLL;
			}

			itemLL = (LinearLayout)inflater.inflate(R.layout.terminalcourse_item, null);
			addedLL.addView(itemLL);
			((TextView)itemLL.findViewById( R.id.sectionName)).setText(sectionRsId[i]);

			initClassTV((TextView)itemLL.findViewById( R.id.className1),classNames,i,1);
			initClassTV((TextView)itemLL.findViewById( R.id.className2),classNames,i,2);
			initClassTV((TextView)itemLL.findViewById( R.id.className3),classNames,i,3);
			initClassTV((TextView)itemLL.findViewById( R.id.className4),classNames,i,4);
			initClassTV((TextView)itemLL.findViewById( R.id.className5),classNames,i,5);
			initClassTV((TextView)itemLL.findViewById( R.id.className6),classNames,i,6);
			// The seventh column shows day index 0, after days 1 to 6.
			initClassTV((TextView)itemLL.findViewById( R.id.className7),classNames,i,0);
		}
	}

	/**
	 * Stores the view so the refresh and submit steps can reach it. A click opens the name menu:
	 * choosing a name restyles only this cell, and editing starts the edit screen with the current
	 * name list.
	 */
	private void initClassTV(final TextView classNameTV, String[][] classNames, int index1, int index2) {
		String className = classNames[index1][index2].trim();

		classTVArray[index1][index2] = classNameTV;

		classNameTV.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				new ClassNamePopMenu(TerminalCourseActivity.this, classNameSet) {
					@Override
					public void onEdit() {
						Intent i = new Intent();
						i.setClass(TerminalCourseActivity.this, TerminalCourseEditActivity.class);
						i.putExtra("classNameSet",classNameSet);
						startActivityForResult(i, 1);
					}

					@Override
					public void onClassSelected(String className) {
						setClassName(classNameTV,className);
					}
				}.show();
			}
		});

		setClassName(classNameTV,className);
	}

	/**
	 * An empty name shows the add icon with no text. A name in classNameSet gets that entry's
	 * background, and any other name gets the default background while keeping its text.
	 */
	private void setClassName(TextView classNameTV, String className) {
		if(className.length() < 1) {
			classNameTV.setBackgroundResource(R.drawable.class_add);
			classNameTV.setText("");
		} else {
			int index = getClassNameIndex(className);
			if(index < 0) {
				classNameTV.setBackgroundResource(R.drawable.classname0_draw);
			} else {
				classNameTV.setBackgroundResource(CLASS_NAME_BACKGROUNDRESOURCE[index]);
			}
			classNameTV.setText(className);
		}
	}

	/**
	 * Reapplies each cell's own text after classNameSet changes, so colours follow the new list
	 * positions and names no longer in the list fall back to the default.
	 */
	private void refreshClassBackground() {
		for(TextView[] tvA:classTVArray) {
			for(TextView tv:tvA) {
				setClassName(tv,tv.getText().toString());
			}
		}
	}

	/**
	 * 获取班级名称在classNameSet中的index
	 */
	private int getClassNameIndex(String className) {
		// Comparison trims both sides, so " Math" matches "Math"; the first match wins.
		int l = classNameSet.length;
		for(int i=0;i<l;i++) {
			if(className.trim().equals(classNameSet[i].trim())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, not the request code, and the new name list is read
		// from the returned intent.
		if(TerminalCourseActivity.this.RESULT_CODE_CLASS_NAME_SET_CHANGE == resultCode) {//从课程表编辑界面返回
			classNameSet = data.getStringArrayExtra("classNameSet");
			refreshClassBackground();
		}
	}

	private void setSchoolTimetables() {
		Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap(TerminalCourseActivity.this);
		paramsMap.put("s", "setSchoolTimetables");

		// Each entry starts with its day index and is indexed by grid column. The loop appends the
		// eight section texts of that column, giving for example "3,Math!!Art!...!" in the same
		// shape initView parses.
		String[] classValueArray = {"0,","1,","2,","3,","4,","5,","6,"};
		for(TextView[] tvA:classTVArray) {
			int l = tvA.length;
			for(int i=0;i<l;i++) {
				TextView tv = tvA[i];
				classValueArray[i] += tv.getText().toString() + "!";
			}
		}
		// Every day string is followed by "@", and every name by "!", so the trailing characters
		// that initView drops are present.
		String classValue = "";
		for(String sv:classValueArray) {
			classValue += sv + "@";
		}
		String classNameSetValue = "";
		for(String sn:classNameSet) {
			classNameSetValue += sn + "!";
		}
		paramsMap.put("schoolTimetables", classValue+"#"+classNameSetValue);

		// The grid stays on screen whatever the outcome, and only a toast reports success or the
		// server's error.
		new GKHttp(TerminalCourseActivity.this).requestReJSONObjectAsync("https://server.example/app/data/data.app",
			false, 1, paramsMap, new GKHttp.AsyncCallBack<JSONObject>() {
					@Override
					public void onHttpReturn(JSONObject result) {
						if(result == null) {
							showShortToast(R.string.toast_http_fail2);
						} else {
							if(HttpReturnJsonUtil.isSuccess(result)) {
								showShortToast(R.string.toast_sync_success);
							} else {
								showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
							}
						}
					}
				});
	}
}

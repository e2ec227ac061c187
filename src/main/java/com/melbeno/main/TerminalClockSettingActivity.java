/*
 * Lets the user view and edit three alarm clocks that the server stores as one delimited string.
 * onCreate binds three fixed rows of views and wires their dialogs and switches, then
 * getSystemSetting fetches the string and initView parses it into the rows, keeping the parsed
 * records and the text after the "~@~@~@" marker. setClockSetting rebuilds the whole string from
 * the rows plus those kept parts and posts it back. Each row keeps its state in view tags (ring id
 * on the icon, weekday bitmask on the weekday text, 0 or 1 on the switch), so the parser, dialog
 * and serializer all read and write the same tags.
 */
package com.melbeno.main;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.GKHttp.AsyncCallBack;
import com.melbeno.R;
import com.melbeno.app.WaitLeftDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.util.HttpReturnJsonUtil;
import com.melbeno.widget.ClockSettingSetDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TerminalClockSettingActivity extends WaitLeftDialogActivity {
	
	private LinearLayout waitingLL;
	private TextView refreshTV;
	private ProgressBar waitingPB;
	private LinearLayout showLayout;
	
	private ImageView tAdd;
	/**
	 * Each entry is {row layout, icon, time text, weekday text, on/off switch}, and every reader
	 * casts by these positions.
	 */
	private List<Object[]> clockViewsList = new ArrayList<Object[]>();
	private String[] WEEK_DAY_TXT;
	/**
	 * Parallel to WEEK_DAY_TXT and Sunday first: Monday 1, Tuesday 2, Wednesday 4, Thursday 8,
	 * Friday 16, Saturday 32, Sunday 64, so any set of days is one OR-ed mask.
	 */
	private int[] WEEK_DAY_VALUE;
	/**
	 * Text after the "~@~@~@" marker in the server string; setClockSetting appends it unchanged,
	 * and it stays empty when the marker is absent.
	 */
	private String clockSettingPart2 = "";
	/**
	 * One record per clock as loaded; setClockSetting reuses these for slots with no visible row.
	 */
	private String[] clockSettingPart1;
	
	private Button submitB;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.clock_setting);
		
		WEEK_DAY_TXT = new String[]{
				getResources().getString(R.string.weekday_ab_sun),
				getResources().getString(R.string.weekday_ab_mon),
				getResources().getString(R.string.weekday_ab_tue),
				getResources().getString(R.string.weekday_ab_wed),
				getResources().getString(R.string.weekday_ab_thu),
				getResources().getString(R.string.weekday_ab_fri),
				getResources().getString(R.string.weekday_ab_sat)
		};
		WEEK_DAY_VALUE = new int[]{
				64,//周日
				1,//周一
				2,//周二
				4,//周三
				8,//周四
				16,//周五
				32//周六
		};
		
		TextView headtitle=(TextView)findViewById(R.id.headtitle);
		headtitle.setText(R.string.system_set_tip2);
		headtitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		
		ImageView headback=(ImageView)findViewById(R.id.headback);
		headback.setVisibility(View.VISIBLE);
		headback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		waitingLL = (LinearLayout)findViewById(R.id.waitingLayout);
		showLayout = (LinearLayout)findViewById(R.id.showlayout);
		refreshTV = (TextView)findViewById(R.id.waitingFailText);
		waitingPB = (ProgressBar)findViewById(R.id.statusWaiting);
		refreshTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getSystemSetting();
			}
		});
		
		// The list position of a row becomes its record index on save.
		clockViewsList.add(new Object[]{
				findViewById(R.id.clockLL1),
				findViewById(R.id.clockIcon1),
				findViewById(R.id.clockTime1),
				findViewById(R.id.weekDayTxt1),
				findViewById(R.id.clockOC1)
		});
		clockViewsList.add(new Object[]{
				findViewById(R.id.clockLL2),
				findViewById(R.id.clockIcon2),
				findViewById(R.id.clockTime2),
				findViewById(R.id.weekDayTxt2),
				findViewById(R.id.clockOC2)
		});
		clockViewsList.add(new Object[]{
				findViewById(R.id.clockLL3),
				findViewById(R.id.clockIcon3),
				findViewById(R.id.clockTime3),
				findViewById(R.id.weekDayTxt3),
				findViewById(R.id.clockOC3)
		});
		
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 gives 0..6, matching
		// the Sunday-first arrays; on a Tuesday (3) the index is 2, so each row defaults to mask 2
		// and the Tuesday label.
		final int weekDayIndex = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		int l = clockViewsList.size();
		for(int i=0;i<l;i++){
			Object[] ob = clockViewsList.get(i);
			final ImageView clockIcon = (ImageView)ob[1];
			final TextView clockTime = (TextView)ob[2];
			final TextView weekDayTxt = (TextView)ob[3];
			final ImageView clockOC = (ImageView)ob[4];
			// Ring id 0 until the server data or the dialog supplies one.
			clockIcon.setTag(0);
			
			View.OnClickListener clockListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opened from either the time or the weekday text, seeded with the row's
					// current time, weekday mask and ring id read from the tags.
					new ClockSettingSetDialog(
							TerminalClockSettingActivity.this, 
							clockTime.getText().toString(),
							(Integer)weekDayTxt.getTag(),
							(Integer)clockIcon.getTag()
					) {
						
						@Override
						public void submit(String clockTimeValue, int weekDay, int ringId) {
							// On an empty mask the dialog stays open, so only a pick with at least
							// one day updates the tags and texts.
							if(weekDay == 0){//没有选中星期
								showShortToast(R.string.toast_need_choose_weekday);
							}else{
								dismiss();
								clockIcon.setTag(ringId);
								clockTime.setText(clockTimeValue);
								weekDayTxt.setTag(weekDay);
								weekDayTxt.setText(getWeekDayShowText(weekDay));
							}
						}
					}.show();
				}
			};
			clockTime.setText("00:00");
			clockTime.setOnClickListener(clockListener);
			weekDayTxt.setTag(WEEK_DAY_VALUE[weekDayIndex]);
			weekDayTxt.setText(WEEK_DAY_TXT[weekDayIndex]);
			weekDayTxt.setOnClickListener(clockListener);
			// Only the tag starts at off; the image and colours stay as in the layout until the
			// first toggle or load.
			clockOC.setTag(0);
			clockOC.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Flips the tag between 0 and 1 and greys (0xffdddddd) or darkens the row, the
					// same styling initView applies from the loaded open flag.
					if((Integer)clockOC.getTag()==1){
						clockOC.setImageResource(R.drawable.set_close);
						clockOC.setTag(0);
						weekDayTxt.setTextColor(0xffdddddd);
						clockIcon.setImageResource(R.drawable.clock_close);
						clockTime.setTextColor(0xffdddddd);
					}else{
						clockOC.setImageResource(R.drawable.set_open);
						clockOC.setTag(1);
						weekDayTxt.setTextColor(0xff636363);
						clockIcon.setImageResource(R.drawable.clock_open);
						clockTime.setTextColor(0xff000000);
					}
				}
			});
		}
		tAdd = (ImageView)findViewById(R.id.tAdd);
		tAdd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean open = false;
				// Reveals the first row that is still GONE; when all three are visible the toast
				// reports the row count as the maximum.
				for(int i=0;i<clockViewsList.size();i++){
					LinearLayout clockLL = (LinearLayout)clockViewsList.get(i)[0];
					if(clockLL.getVisibility() == View.GONE){
						open = true;
						clockLL.setVisibility(View.VISIBLE);
						break;
					}
				}
				if(!open){
					showShortToast(getResources().getString(R.string.toast_clock_set_max, clockViewsList.size()));
				}
			}
		});
		
		submitB = (Button)findViewById(R.id.submit);
		submitB.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setClockSetting();
			}
		});
		
		getSystemSetting();
	}
	
	private void initSwitchListener(final ImageView imageView){
		imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if((Integer)imageView.getTag() == 1){
					imageView.setTag(0);
					imageView.setImageResource(R.drawable.set_close);
				}else{
					imageView.setTag(1);
					imageView.setImageResource(R.drawable.set_open);
				}
			}
		});
	}
	
	//获取闹钟
	private void getSystemSetting(){
		// The content stays hidden until a load succeeds; on failure the spinner gives way to the
		// retry text, whose click calls this method again.
		waitingLL.setVisibility(View.VISIBLE);
		showLayout.setVisibility(View.GONE);
		refreshTV.setVisibility(View.GONE);
		waitingPB.setVisibility(View.VISIBLE);
		
		// 获取用户登录信息
		Map<String, String> paramsMap = ((ABDApplication) getApplication())
				.getJsonTokenMap(this);
		paramsMap.put("s", "getSystemSetting");
		
		// 请求后台
		new GKHttp(this)
				.requestReJSONObjectAsync(
						"https://api.example/app/service.app", false, 0, paramsMap,
						new AsyncCallBack<JSONObject>() {

							@Override
							public void onHttpReturn(JSONObject result) {
								if (result == null) {
									showShortToast(R.string.toast_http_fail2);
									
									waitingPB.setVisibility(View.GONE);
									refreshTV.setVisibility(View.VISIBLE);
								} else if (HttpReturnJsonUtil.isSuccess(result)) {
									// 请求成功
									waitingLL.setVisibility(View.GONE);
									
									// If initView throws, the waiting layout is already gone and
									// the content layout stays hidden.
									try {
										Log.i("闹钟设置。。。", ""+result);
										initView(result);
										showLayout.setVisibility(View.VISIBLE);
									} catch (Exception e) {
										
									}
								} else {
									// 请求失败

									showShortToast(StringConstant
											.getErrorMsg(HttpReturnJsonUtil
													.getErrorCode(result)));
									
									waitingPB.setVisibility(View.GONE);
									refreshTV.setVisibility(View.VISIBLE);
								}
							}
						});
	}
	
	/**
	 * Records are separated by "$%$%$%" and read as "index,open,time,weekday+128,ringId"; for
	 * example "0,1,07:30,133,2" turns row 0 on at 07:30 with ring 2 and mask 133 - 128 = 5, that
	 * is Monday (1) plus Wednesday (4).
	 */
	private void initView(JSONObject result) throws JSONException{
		
        //clockSetting = 編號，開關，時間，周,闹钟铃声
		String clockSetting = result.getString("clockSetting");
		Log.i("闹钟值。。。", clockSetting);
		// Without the marker there is one part and clockSettingPart2 keeps its earlier value.
		String[] clockSettingParts = clockSetting.split("~@~@~@");
		if(clockSettingParts.length>1)
		    clockSettingPart2 = clockSettingParts[1];
		
		// Each $ is escaped because split takes a regular expression, where $ is an end anchor.
		clockSettingPart1 = clockSettingParts[0].split("\\$%\\$%\\$%");
		Log.i("闹钟值。。。clockSettingPart1", ""+clockSettingPart1);
		try{
			
			int cspLength = clockSettingPart1.length;
			int l = clockViewsList.size();
			// Stops at whichever runs out first, rows or records; rows without a record keep the
			// defaults from onCreate.
			for(int i=0;i<l;i++){
				if(i>=cspLength)
					break;
				String[] cspValues = clockSettingPart1[i].split(",");
				int isOpen = Integer.valueOf(cspValues[1]);
				String clockTimeValue = cspValues[2];
				int weekDayValue = Integer.valueOf(cspValues[3]);
				int ringId = Integer.valueOf(cspValues[4]);
				// A weekday field of 128 or less, such as the 1 that setClockSetting writes for
				// unused slots, ends parsing at that record; rows already filled keep their new
				// values.
				if(weekDayValue <= 128){//处理异常
					return;
				}
				
				//重新设置控件
				Object[] ob = clockViewsList.get(i);
				LinearLayout clockLL = (LinearLayout)ob[0];
				ImageView clockIcon = (ImageView)ob[1];
				TextView clockTime = (TextView)ob[2];
				TextView weekDayTxt = (TextView)ob[3];
				ImageView clockOC = (ImageView)ob[4];
				
				// A row that has a record is shown even when its clock is switched off.
				clockLL.setVisibility(View.VISIBLE);
				clockIcon.setTag(ringId);
				if(isOpen==1){
					Log.i("isOpen---", isOpen+"");
					clockOC.setImageResource(R.drawable.set_open);
					clockOC.setTag(1);
					weekDayTxt.setTextColor(0xff636363);
					clockIcon.setImageResource(R.drawable.clock_open);
					clockTime.setTextColor(0xff000000);
				}else{
					clockOC.setImageResource(R.drawable.set_close);
					clockOC.setTag(0);
					weekDayTxt.setTextColor(0xffdddddd);
					clockIcon.setImageResource(R.drawable.clock_close);
					clockTime.setTextColor(0xffdddddd);
				}
				clockTime.setText(clockTimeValue);
				// The tag holds the bare mask; setClockSetting adds the 128 back.
				weekDayTxt.setTag(weekDayValue - 128);
				weekDayTxt.setText(getWeekDayShowText(weekDayValue - 128));
				
			}
		}catch(Exception e){
			
		}
		
	}
	
	/**
	 * Joins labels with single spaces, Sunday first, then Monday to Saturday; 65 (64 + 1) gives
	 * the Sunday and Monday labels, and 0 gives "".
	 */
	private String getWeekDayShowText(int weekDays){
		String showText = "";
		if((weekDays & 64) == 64){//周日
			showText = WEEK_DAY_TXT[0];
		}
		if((weekDays & 1) == 1){//周一
			if(showText.length() > 0)
				showText += " ";
			showText += WEEK_DAY_TXT[1];
		}
		if((weekDays & 2) == 2){//周二
			if(showText.length() > 0)
				showText += " ";
			showText += WEEK_DAY_TXT[2];
		}
		
		if((weekDays & 4) == 4){//周三
			if(showText.length() > 0)
				showText += " ";
			showText += WEEK_DAY_TXT[3];
		}
		if((weekDays & 8) == 8){//周四
			if(showText.length() > 0)
				showText += " ";
			showText += WEEK_DAY_TXT[4];
		}
		if((weekDays & 16) == 16){//周五
			if(showText.length() > 0)
				showText += " ";
			showText += WEEK_DAY_TXT[5];
		}
		if((weekDays & 32) == 32){//周六
			if(showText.length() > 0)
				showText += " ";
			showText += WEEK_DAY_TXT[6];
		}
		return showText;
	}
	
	/**
	 * Always writes five records, three from the rows and indexes 3 and 4 from the loaded records
	 * or defaults, followed by "~@~@~@" and the kept tail; it reads clockSettingPart1, which
	 * initView sets.
	 */
	private void setClockSetting(){
		Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "setClockSetting");
		
		int j=0;
		String clockSetting = "";
		int cspLength = clockSettingPart1.length;
		int l = clockViewsList.size();
		for(; j < l; j++){
			Object[] ob = clockViewsList.get(j);
			LinearLayout clockLL = (LinearLayout)ob[0];
			
			// A separator goes before every record but the first.
			if(clockSetting.length() > 0)
				clockSetting += "$%$%$%";
			if(clockLL.getVisibility() == View.VISIBLE){//展示了
				ImageView clockIcon = (ImageView)ob[1];
				TextView clockTime = (TextView)ob[2];
				TextView weekDayTxt = (TextView)ob[3];
				ImageView clockOC = (ImageView)ob[4];
				// Row 1 switched on at 08:00 with mask 2 and ring 3 becomes "1,1,08:00,130,3".
				clockSetting += (j+","+clockOC.getTag().toString()+","+clockTime.getText().toString()+","+((Integer)weekDayTxt.getTag()+128)+","+clockIcon.getTag().toString());
			}else if(j<cspLength){//保留原值
				clockSetting += clockSettingPart1[j];
			}else{//以前就没有
				// Default record: switched off, 00:00, weekday field 1, ring 0.
				clockSetting += (j+",0,00:00,1,0");
			}
		}
		for(; j < 5; j++){
			if(clockSetting.length() > 0)
				clockSetting += "$%$%$%";
			if(j < cspLength){
				clockSetting += clockSettingPart1[j];
			}else{//以前就没有
				clockSetting += (j+",0,00:00,1,0");
			}
		}
		clockSetting += ("~@~@~@"+clockSettingPart2);
		
		paramsMap.put("clockSetting", clockSetting);
		// 请求后台
		new GKHttp(this)
				.requestReJSONObjectAsync(
						"https://api.example/app/service.app", false, 1, paramsMap,
						new AsyncCallBack<JSONObject>() {

							@Override
							public void onHttpReturn(JSONObject result) {
								// Only a toast follows, whatever the outcome; the rows are left as
								// they are.
								if (result == null) {
									showShortToast(R.string.toast_http_fail2);
								} else if (HttpReturnJsonUtil.isSuccess(result)) {
									// 请求成功
									showShortToast(R.string.toast_sync_success2);
								} else {
									// 请求失败

									showShortToast(StringConstant
											.getErrorMsg(HttpReturnJsonUtil
													.getErrorCode(result)));
									
								}
							}
						});
	}
}

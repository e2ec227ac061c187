/*
 * Loads a device's contextual-mode configuration from the server, shows which mode is in force at
 * the server's current time, and lists the scheduled time ranges so the user can edit, add, delete
 * and upload them. initView parses the server string into two pieces of shared state: modelString,
 * one settings string per mode, and weekDaySetList, entries of {time range, mode, comma-separated
 * weekdays}. Editing happens in two other activities launched for a result; onActivityResult
 * writes their answers back into that state and calls initNowModelShow to redraw.
 * setContextualModel flattens the same state into the per-day server format. The click handlers
 * read modelString and weekDaySetList, which are assigned only after a successful load.
 */
package com.melbeno.main;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.melbeno.widget.MsgPressPopMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TerminalContextualModel2Activity extends WaitLeftDialogActivity {
	
	/**
	 * Result codes the editing activities return; every launch here uses request code 1, so
	 * onActivityResult tells mode edits from time-range edits by these codes alone.
	 */
	public static int RESULT_CODE_MODEL_SET = 61;
	public static int RESULT_CODE_TIME_SET = 62;
	
	/**
	 * Result code sent back to the caller with an empty Intent, both from the header back button
	 * and from the system back key.
	 */
	private int RESULT_CODE_MODEL = 3;

	private LinearLayout waitingLL;
	private ProgressBar waitingPB;
	private TextView refreshTV;
	private LinearLayout showLayout;
	
	private TextView weekDayDayTxt, weekDayTimeTxt, weekDayModelTxt;
	private ImageView weekDayCommunicationIV, weekDayRingIV, weekDayShakeIV, 
			weekDayRejectIV, weekDayMonitorIV, weekDayGpsIV;
	private LinearLayout sleepModel, classModel, normalModel, customModel, tmLayout;
	private LinearLayout weekDayLL;
	
	// 模式类型
	private int contextualModelType;
	
	// 设置的模式: 0：睡眠模式，1：上课模式，2：普通模式，4：自定义模式
	private String[] modelString;
	// 设置的时间：每项为 {时分间隔, 模式, 星期（逗号分隔）}
	private List<String[]> weekDaySetList; 
	
	// 星期日到六
	public static int[] WEEKDAY_STRING_RS = {R.string.weekday_sun, R.string.weekday_mon, R.string.weekday_tue, R.string.weekday_wed,
		R.string.weekday_thu, R.string.weekday_fri, R.string.weekday_sat };
	
	/**
	 * serverTime is the server clock at load and initTime the local clock when the answer arrived;
	 * their difference lets later redraws estimate server time without another request.
	 */
	private long serverTime;
	private long initTime;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.terminalcontextualmodel2);
		
		// Defaults to 1 when absent; in initNowModelShow the values 2 and 3 hide some status
		// icons, and any other value shows all six.
		contextualModelType = getIntent().getIntExtra("contextualmodeltype", 1);
		TextView headtitle = (TextView) findViewById(R.id.headtitle);
		headtitle.setText(R.string.title_contextual_model);
		headtitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		ImageView headback = (ImageView) findViewById(R.id.headback);
		headback.setVisibility(View.VISIBLE);
		headback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("情景模式返回了----", "");
				Intent data = new Intent();
				setResult(RESULT_CODE_MODEL, data);
				finish();
			}
		});
		
		waitingLL = (LinearLayout) findViewById(R.id.waitingLayout);
		showLayout = (LinearLayout) findViewById(R.id.showlayout);
		refreshTV = (TextView) findViewById(R.id.waitingFailText);
		waitingPB = (ProgressBar) findViewById(R.id.statusWaiting);
		
		refreshTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getContextualModel();
			}
		});
		
		weekDayLL = (LinearLayout) findViewById(R.id.weekDayLL);
		weekDayDayTxt = (TextView) findViewById(R.id.weekDayDayTxt);
		weekDayTimeTxt = (TextView) findViewById(R.id.weekDayTimeTxt);
		weekDayModelTxt = (TextView) findViewById(R.id.weekDayModelTxt);
		weekDayCommunicationIV = (ImageView) findViewById(R.id.weekDayCommunicationIV);
		weekDayRingIV = (ImageView) findViewById(R.id.weekDayRingIV);
		weekDayShakeIV = (ImageView) findViewById(R.id.weekDayShakeIV);
		weekDayRejectIV = (ImageView) findViewById(R.id.weekDayRejectIV);
		weekDayMonitorIV = (ImageView) findViewById(R.id.weekDayMonitorIV);
		weekDayGpsIV = (ImageView) findViewById(R.id.weekDayGpsIV);
		sleepModel = (LinearLayout) findViewById(R.id.sleepModel);
		sleepModel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(TerminalContextualModel2Activity.this, TerminalContextualModelModelActivity.class);
				// The model extra is one-based and the value passed is modelString[model - 1], so
				// the result can be written back to the same slot; the custom mode uses 5 with
				// slot 4.
				i.putExtra("model", 1);
				i.putExtra("value", modelString[0]);
				i.putExtra("type", contextualModelType);
				startActivityForResult(i, 1);
			}
		});
		classModel = (LinearLayout) findViewById(R.id.classModel);
		classModel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(TerminalContextualModel2Activity.this, TerminalContextualModelModelActivity.class);
				i.putExtra("model", 2);
				i.putExtra("value", modelString[1]);
				i.putExtra("type", contextualModelType);
				startActivityForResult(i, 1);
			}
		});
		normalModel = (LinearLayout) findViewById(R.id.normalModel);
		normalModel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(TerminalContextualModel2Activity.this, TerminalContextualModelModelActivity.class);
				i.putExtra("model", 3);
				i.putExtra("value", modelString[2]);
				i.putExtra("type", contextualModelType);
				startActivityForResult(i, 1);
			}
		});
		customModel = (LinearLayout) findViewById(R.id.customModel);
		customModel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(TerminalContextualModel2Activity.this, TerminalContextualModelModelActivity.class);
				i.putExtra("model", 5);
				i.putExtra("value", modelString[4]);
				i.putExtra("type", contextualModelType);
				startActivityForResult(i, 1);
			}
		});
		
		ImageView tAdd = (ImageView) findViewById(R.id.tAdd);
		tAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(TerminalContextualModel2Activity.this, TerminalContextualModelTime2Activity.class);
				// Index -1 tells the time editor this is a new entry, so onActivityResult appends
				// it instead of replacing one.
				i.putExtra("index", -1);
				String otherValue = "";
				int count = weekDaySetList.size();
				for (int j = 0; j < count; j++) {
					String[] otherSs = weekDaySetList.get(j);
					if (otherValue.length() > 0) {
						otherValue += "@";
					}
					// Other entries are packed as time~mode~weekdays and joined by @, e.g.
					// "0800-1200~2~1,3@1400-1600~1~5".
					otherValue += otherSs[0] + "~" + otherSs[1] + "~" + otherSs[2];
				}
				// Default entry for a new range: 08:00 to 12:00, mode 2, weekday 1, which is
				// Monday in this code's weekday numbering.
				i.putExtra("value", new String[] { "0800-1200", "2", "1" });
				i.putExtra("otherValue", otherValue);
				i.putExtra("modelString", modelString);
				i.putExtra("type", contextualModelType);
				startActivityForResult(i, 1);
			}
		});
		
		tmLayout = (LinearLayout) findViewById(R.id.tmLayout);
		
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setContextualModel();
			}
		});
		
		// 加载情景模式的设置
		getContextualModel();
	}

	private void getContextualModel() {
		// Shows the progress view and hides both the content and the retry text; a retry tap comes
		// back here and resets the same state.
		waitingLL.setVisibility(View.VISIBLE);
		showLayout.setVisibility(View.GONE);
		
		refreshTV.setVisibility(View.GONE);
		waitingPB.setVisibility(View.VISIBLE);
		
		// Token parameters from the application, plus the s parameter that names the server
		// action.
		Map<String, String> paramsMap = ((ABDApplication) this.getApplication()).getJsonTokenMap(this);
		
		paramsMap.put("s", "getContextualModel");
		
		GKHttp gkHttp = new GKHttp(this);
		
		gkHttp.requestReJSONObjectAsync("https://api.service.example/app/api/api.app", false, 0, paramsMap, 
				new GKHttp.AsyncCallBack<JSONObject>() {
					@Override
					public void onHttpReturn(JSONObject result) {
						// A null result means the request failed; the spinner is replaced by the
						// retry text, which calls this method again.
						if (result == null) {
							showShortToast(R.string.toast_http_fail2);
							waitingPB.setVisibility(View.GONE);
							refreshTV.setVisibility(View.VISIBLE);
						} else if (HttpReturnJsonUtil.isSuccess(result)) {
							waitingLL.setVisibility(View.GONE);
							try {
								// showLayout is made visible only if initView returns normally; if
								// it throws, the waiting layout is already hidden and the content
								// stays hidden.
								initView(result);
								showLayout.setVisibility(View.VISIBLE);
							} catch (Exception e) {
							}
						} else {
							showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
							waitingPB.setVisibility(View.GONE);
							refreshTV.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	private void initView(JSONObject result) throws JSONException {
		serverTime = result.getLong("serverTime");
		initTime = System.currentTimeMillis();
		
		String contextualModel = result.getString("contextualModel");
		// The first @@ segment holds the mode settings separated by @, and each later segment
		// holds one day's entries separated by @. The limit of 8 keeps at most the settings plus
		// seven days, and anything after the seventh day stays inside the last piece.
		String[] settingArray = contextualModel.split("@@", 8);
		modelString = settingArray[0].split("@");
		// Fewer than five mode strings cannot fill slots 0 to 4, which the mode handlers read; the
		// toast is shown and the exception stops the load before the view appears.
		if (modelString.length < 5) {
			showShortToast(R.string.toast_data_error);
			throw new JSONException("");
		}
		weekDaySetList = new ArrayList<String[]>();
		for (int i = 1, count = settingArray.length; i < count; i++) {
			String[] valueArray = settingArray[i].split("@");
			// The last element of each day is skipped, because setContextualModel always ends a
			// day with a 2400-2400 closing entry.
			for (int j = 0, size = valueArray.length - 1; j < size; j++) {
				// 时分间隔,模式,星期
				String time = valueArray[j];
				// Each entry is start-end,mode,weekday followed by a sequence number that is not
				// read; "0800-1200,2,1,1" gives time "0800-1200", model "2" and weekday "1".
				String[] timeStringArray = time.split(",");
				time = timeStringArray[0];
				String model = timeStringArray[1];
				String weekday = timeStringArray[2];
				boolean matched = false; 
				// Entries with the same time range and mode on different days merge into one list
				// row by appending the weekday, so "0800-1200,2,1" and "0800-1200,2,3" become
				// {"0800-1200","2","1,3"}.
				for (String[] ss : weekDaySetList) {
					if (ss[0].equals(time) && ss[1].equals(model)) {
						matched = true;
						if (ss[2].indexOf(weekday) < 0) { // 此星期没有此时间段和模式，则添加
							ss[2] += "," + weekday;
						}
					} 
				}
				if (!matched) {
					weekDaySetList.add(new String[]{time, model, weekday});
				}
			}
		}
		initNowModelShow();
	}

	/**
	 * 初始化当前的情景模式显示
	 */
	private void initNowModelShow() {
		// 把时间点给排序
		Collections.sort(weekDaySetList, new WeekDaySetComparator());
		
		// 当前模式显示
		Calendar calendar = Calendar.getInstance();
		// Server time now is estimated as the server time at load plus the local time elapsed
		// since; serverTime 1000000 with 300000 ms elapsed gives 1300000. The list is sorted just
		// above, so the rows and the first-match search below follow start-time order.
		calendar.setTimeInMillis(System.currentTimeMillis() - initTime + serverTime);
		// Calendar gives Sunday as 1 through Saturday as 7; getIndex turns that into Monday 0 to
		// Sunday 6, and adding 1 yields this code's weekday digits, Monday "1" to Sunday "7".
		int index = getIndex(calendar.get(Calendar.DAY_OF_WEEK));
		weekDayDayTxt.setText(getWeekdayStringRs(calendar.get(Calendar.DAY_OF_WEEK)));
		int minutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
		String weekday = index + 1 + "";
		// If no range covers the current minute, mode 3 and the other-time label are shown.
		int model = 3;
		String timeShow = getResources().getString(R.string.contextual_model_other_time);
		for (String[] ss : weekDaySetList) {
			// indexOf works as a membership test because each weekday is a single digit from 1 to
			// 7.
			if (ss[2].indexOf(weekday) < 0) {
				continue;
			}
			String time = ss[0];
			String[] fromTo = time.split("-");
			// Hours are all but the last two characters and minutes are the last two, so "0830"
			// gives 8 * 60 + 30 = 510 minutes.
			String fromH = fromTo[0].substring(0, fromTo[0].length() - 2);
			String fromM = fromTo[0].substring(fromTo[0].length() - 2, fromTo[0].length());
			int fromMinutes = Integer.valueOf(fromH) * 60 + Integer.valueOf(fromM);
			String toH = fromTo[1].substring(0, fromTo[1].length() - 2);
			String toM = fromTo[1].substring(fromTo[1].length() - 2, fromTo[1].length());
			int toMinutes = Integer.valueOf(toH) * 60 + Integer.valueOf(toM);
			// Ranges are half-open: 0800-1200 covers minutes 480 to 719, so 12:00 itself falls
			// outside; the first matching range in sorted order wins.
			if (minutes >= fromMinutes && minutes < toMinutes) {
				model = Integer.valueOf(ss[1]);
				timeShow = fromH + ":" + fromM + "-" + toH + ":" + toM;
				break;
			}
		}
		weekDayCommunicationIV.setVisibility(View.VISIBLE);
		weekDayRingIV.setVisibility(View.VISIBLE);
		weekDayShakeIV.setVisibility(View.VISIBLE);
		// Type 3 shows only the communication, ring and shake icons; type 2 adds GPS; any other
		// type shows all six.
		if (contextualModelType == 3) {
			weekDayRejectIV.setVisibility(View.GONE);
			weekDayMonitorIV.setVisibility(View.GONE);
			weekDayGpsIV.setVisibility(View.GONE);
		} else if (contextualModelType == 2) {
			weekDayRejectIV.setVisibility(View.GONE);
			weekDayMonitorIV.setVisibility(View.GONE);
			weekDayGpsIV.setVisibility(View.VISIBLE);
		} else {
			weekDayRejectIV.setVisibility(View.VISIBLE);
			weekDayMonitorIV.setVisibility(View.VISIBLE);
			weekDayGpsIV.setVisibility(View.VISIBLE);
		}
		weekDayTimeTxt.setText(timeShow);
		weekDayModelTxt.setText(StringConstant.getModelNameResource(model));
		// Modes are one-based, so mode 3 reads modelString[2]; the reads below need the string to
		// have at least six characters.
		String modelStringUsed = modelString[model - 1];
		// Character positions in a mode string: 0 communication, on when "0"; 1 reject; 2 GPS, on
		// for "1" or "2"; 3 monitor; 4 ring; 5 shake, each on when "1". For "010111",
		// communication, reject, monitor, ring and shake show on and GPS shows off.
		if ("0".equals(modelStringUsed.substring(0, 1))) {
			weekDayCommunicationIV.setImageResource(R.drawable.communicationon);
		} else {
			weekDayCommunicationIV.setImageResource(R.drawable.communicationoff);
		}
		if ("1".equals(modelStringUsed.substring(4, 5))) {
			weekDayRingIV.setImageResource(R.drawable.ringon);
		} else {
			weekDayRingIV.setImageResource(R.drawable.ringoff);
		}
		if ("1".equals(modelStringUsed.substring(5, 6))) {
			weekDayShakeIV.setImageResource(R.drawable.shakeon);
		} else {
			weekDayShakeIV.setImageResource(R.drawable.shakeoff);
		}
		if ("1".equals(modelStringUsed.substring(1, 2))) {
			weekDayRejectIV.setImageResource(R.drawable.rejecton);
		} else {
			weekDayRejectIV.setImageResource(R.drawable.rejectoff);
		}
		if ("1".equals(modelStringUsed.substring(3, 4))) {
			weekDayMonitorIV.setImageResource(R.drawable.monitoron);
		} else {
			weekDayMonitorIV.setImageResource(R.drawable.monitoroff);
		}
		if ("1".equals(modelStringUsed.substring(2, 3)) || "2".equals(modelStringUsed.substring(2, 3))) {
			weekDayGpsIV.setImageResource(R.drawable.gpson);
		} else {
			weekDayGpsIV.setImageResource(R.drawable.gpsoff);
		}
		
		// Rows are rebuilt from scratch on every redraw, so each row's listeners hold that row's
		// array from the current list.
		tmLayout.removeAllViews();
		for (final String[] ss : weekDaySetList) {
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			final LinearLayout itemView = (LinearLayout) layoutInflater.inflate(R.layout.terminalcontextualmodel2_time_set_item, null);
			String time = ss[0];
			String[] fromTo = time.split("-");
			((TextView)itemView.findViewById(R.id.timeTxt)).setText(
					fromTo[0].substring(0, fromTo[0].length() - 2) +
					":" +  fromTo[0].substring(fromTo[0].length() - 2, fromTo[0].length()) +
					"-" + fromTo[1].substring(0, fromTo[1].length() - 2) +
					":" + fromTo[1].substring(fromTo[1].length() - 2, fromTo[1].length())
			);
			((TextView)itemView.findViewById(R.id.modelTxt)).setText(StringConstant.getModelNameResource(Integer.valueOf(ss[1])));
			((TextView)itemView.findViewById(R.id.weekDayTxt)).setText(getWeekDayTxt(ss[2]));
			
			itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The pop menu offers a single choice, id "1", which deletes the row.
					List<String[]> msgTypeList = new ArrayList<String[]>();
					msgTypeList.add(new String[]{"1", getResources().getString(R.string.delete)});
					MsgPressPopMenu menu = new MsgPressPopMenu(
							TerminalContextualModel2Activity.this,
							new MsgPressPopMenu.OnDataSelectListener() {
								@Override
								public void onDataSelect(String[] selectedData) {
									// List.remove matches by equals, which for arrays is identity,
									// so only this row's array goes; the current-mode display is
									// not recomputed until the next redraw.
									if ("1".equals(selectedData[0])) {
										// 删除
										weekDaySetList.remove(ss);
										tmLayout.removeView(itemView);
									}
								}
							},
							msgTypeList);
					menu.show();
					return true;
				}
			});
			itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(TerminalContextualModel2Activity.this, TerminalContextualModelTime2Activity.class); 
					String otherValue = "";
					int count = weekDaySetList.size();
					for (int j = 0; j < count; j++) {
						String[] otherSs = weekDaySetList.get(j);
						// Arrays compare by identity, so the index sent is this row's position in
						// the sorted list, which onActivityResult later passes to set; every other
						// row goes into otherValue in the same time~mode~weekdays form used for a
						// new entry.
						if (ss.equals(otherSs)) {
							i.putExtra("index", j);
						} else {
							if (otherValue.length() > 0) {
								otherValue += "@";
							}
							otherValue += otherSs[0] + "~" + otherSs[1] + "~" + otherSs[2];
						}
					}
					i.putExtra("value", ss); // 时分间隔,模式,星期
					i.putExtra("otherValue", otherValue);
					i.putExtra("modelString", modelString);
					i.putExtra("type", contextualModelType);
					startActivityForResult(i, 1);
				}
			});
			
			tmLayout.addView(itemView);
		}
	}

	/**
	 * Orders entries by start minute, then by end minute: 0800-1000 sorts before 0800-1200, which
	 * sorts before 0900-0930. If either time fails to parse, the pair compares as equal.
	 */
	public class WeekDaySetComparator implements Comparator<String[]> {  
	    @Override
	    public int compare(String[] set1, String[] set2) {  
	    	int flag = 0;
	    	try {
		    	String time1 = set1[0];
		    	String time2 = set2[0];
		    	String[] fromTo = time1.split("-");
		    	String fromH = fromTo[0].substring(0, fromTo[0].length() - 2);
				String fromM = fromTo[0].substring(fromTo[0].length() - 2, fromTo[0].length());
				int fromMinutes1 = Integer.valueOf(fromH) * 60 + Integer.valueOf(fromM);
				
				String[] fromTo2 = time2.split("-");
				String fromH2 = fromTo2[0].substring(0, fromTo2[0].length() - 2);
				String fromM2 = fromTo2[0].substring(fromTo2[0].length() - 2, fromTo2[0].length());
				int fromMinutes2 = Integer.valueOf(fromH2) * 60 + Integer.valueOf(fromM2);
				if (fromMinutes1 < fromMinutes2) {
					flag = -1;
				} else if (fromMinutes1 > fromMinutes2) {
					flag = 1;
				} else {
					String toH = fromTo[1].substring(0, fromTo[1].length() - 2);
					String toM = fromTo[1].substring(fromTo[1].length() - 2, fromTo[1].length());
					int toMinutes1 = Integer.valueOf(toH) * 60 + Integer.valueOf(toM);
					
					String toH2 = fromTo2[1].substring(0, fromTo2[1].length() - 2);
					String toM2 = fromTo2[1].substring(fromTo2[1].length() - 2, fromTo2[1].length());
					int toMinutes2 = Integer.valueOf(toH2) * 60 + Integer.valueOf(toM2);
					if (toMinutes1 < toMinutes2) {
						flag = -1;
					} else if (toMinutes1 > toMinutes2) {
						flag = 1;
					} else {
						flag = 0;
					}
					
				}
	    	} catch (Exception e) {
			}
	    	return flag;  
	    }  
	}
	
	/**
	 * Builds the day labels Sunday first, then Monday to Saturday, joined by two spaces; digit 7
	 * stands for Sunday, so "1,3,7" gives the Sunday, Monday and Wednesday abbreviations in that
	 * order.
	 */
	private String getWeekDayTxt(String weekdays) {
		String txt = "";
		Resources resources = this.getResources();
		if (weekdays.indexOf("7") >= 0) {
			if (txt.length() > 0) {
				txt += "  ";
			}
			txt += resources.getString(R.string.weekday_ab_sun);
		}
		if (weekdays.indexOf("1") >= 0) {
			if (txt.length() > 0) {
				txt += "  ";
			}
			txt += resources.getString(R.string.weekday_ab_mon);
		}
		if (weekdays.indexOf("2") >= 0) {
			if (txt.length() > 0) {
				txt += "  ";
			}
			txt += resources.getString(R.string.weekday_ab_tue);
		}
		if (weekdays.indexOf("3") >= 0) {
			if (txt.length() > 0) {
				txt += "  ";
			}
			txt += resources.getString(R.string.weekday_ab_wed);
		}
		if (weekdays.indexOf("4") >= 0) {
			if (txt.length() > 0) {
				txt += "  ";
			}
			txt += resources.getString(R.string.weekday_ab_thu);
		}
		if (weekdays.indexOf("5") >= 0) {
			if (txt.length() > 0) {
				txt += "  ";
			}
			txt += resources.getString(R.string.weekday_ab_fri);
		}
		if (weekdays.indexOf("6") >= 0) {
			if (txt.length() > 0) {
				txt += "  ";
			}
			txt += resources.getString(R.string.weekday_ab_sat);
		}
		return txt;
	}
	/**
	 * Sunday (1) maps to 6 and Monday (2) to 0, so Saturday (7) becomes 5.
	 */
	private int getIndex(int weekday) { // 1到7， 转化成0到6
		if (weekday == 1) {
			return 6;
		}
		return weekday - 2;
	}
	/**
	 * WEEKDAY_STRING_RS starts at Sunday like Calendar does, so Calendar's value minus one indexes
	 * it directly.
	 */
	private int getWeekdayStringRs(int weekday) {
		return WEEKDAY_STRING_RS[weekday - 1];
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The mode editor returns a one-based model and its new settings string, which is stored
		// in the slot the click handler read from.
		if (RESULT_CODE_MODEL_SET == resultCode) { // 模式设置了
			int model = data.getIntExtra("model", 1);
			String value = data.getStringExtra("value");
			modelString[model - 1] = value;
			initNowModelShow();
		} else if (RESULT_CODE_TIME_SET == resultCode) { // 时间设置了
			int index = data.getIntExtra("index", -1);
			String[] value = data.getStringArrayExtra("value");
			// Index -1 marks a new entry; otherwise it is the position sent when the row was
			// clicked, still valid because the list is not reordered until the redraw below sorts
			// it again.
			if (index < 0) {
				weekDaySetList.add(value);
			} else {
				weekDaySetList.set(index, value);
			}
			initNowModelShow();
		}
	}
	
	private void setContextualModel() {
		Map<String, String> paramsMap = ((ABDApplication) this.getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "setContextualModel");
		String contextualModel = "";
		// Mode strings go out in slot order joined by @, the same layout that initView splits.
		for (int i = 0, count = modelString.length; i < count; i++) {
			String model = modelString[i];
			if (contextualModel.length() > 0) {
				contextualModel += "@";
			}
			contextualModel += model;
		}
		// One bucket per weekday digit: digit 1 goes to index 0 and digit 7 to index 6, so day
		// segments are written Monday to Sunday.
		List[] wdList = new List[] {
			// 每一天的时间集合
			new ArrayList<String>(), // 星期一，index 0
			new ArrayList<String>(),
			new ArrayList<String>(),
			new ArrayList<String>(),
			new ArrayList<String>(),
			new ArrayList<String>(),
			new ArrayList<String>(), // 星期日, index 6
		};
		for (String[] ss : weekDaySetList) {
			String[] wds = ss[2].split(",");
			for (String wd : wds) {
				// Each merged entry splits back into one line per weekday in the form
				// start-end,mode,weekday.
				wdList[Integer.valueOf(wd) - 1].add(ss[0] + "," + ss[1] + "," + wd);
			}
		}
		for (int i = 0, count = wdList.length; i < count; i++) {
			contextualModel += "@@";
			List<String> list = wdList[i];
			int j = 0;
			for (int size = list.size(); j < size; j++) {
				// Each line gets a one-based sequence number within its day, which initView does
				// not read back.
				contextualModel += list.get(j) + "," + (j + 1) + "@";
			}
			// Each day ends with a 2400-2400 mode 3 entry numbered after the last one. A single
			// Monday entry 0800-1200 mode 2 gives "@@0800-1200,2,1,1@2400-2400,3,1,2", while an
			// empty day 3 gives "@@2400-2400,3,3,1".
			contextualModel += "2400-2400,3," + (i + 1) + "," + (j + 1);
		}
		
		paramsMap.put("contextualModel", contextualModel);
		
		GKHttp gkHttp = new GKHttp(this);
		
		// The outcome is reported only by toasts; no waiting view is shown, and the local state
		// keeps the edits whatever the result.
		gkHttp.requestReJSONObjectAsync("https://api.service.example/app/api/api.app", false, 1, paramsMap, 
				new GKHttp.AsyncCallBack<JSONObject>() {
					@Override
					public void onHttpReturn(JSONObject result) {
						if (result == null) {
							showShortToast(R.string.toast_http_fail2);
						} else if (HttpReturnJsonUtil.isSuccess(result)) {
							showShortToast(R.string.toast_sync_success);
						} else {
							showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
						}
					}
				});
	}
	
	@Override
	public void onBackPressed() {
		Intent data = new Intent();
		setResult(RESULT_CODE_MODEL, data);
		finish();
	}
	
}

/*
 * Shows and edits a device's weekly contextual-mode schedule. onCreate wires the views and click
 * listeners, then getContextualModel fetches a "contextualModel" string and the server time.
 * initView splits that string into per-mode settings (modelString) and per-day schedules
 * (weekDaySetString), and initNowModelShow highlights today and the mode active at the current
 * server-adjusted minute. Tapping a mode or a day opens an editor activity for result;
 * onActivityResult writes the returned values into those arrays and redraws. setContextualModel
 * joins the arrays back with "@" and "@@" and posts them, so both arrays are only filled once a
 * fetch has succeeded.
 */
package com.melbeno.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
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

import java.util.Calendar;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// 通信管理 情景模式
public class TerminalContextualModelActivity extends WaitLeftDialogActivity {
	/**
	 * Result codes that the editor activities return. onActivityResult branches on these, not on
	 * the request code, because every launch uses request code 1.
	 */
	public static int RESULT_CODE_MODEL_SET = 61,
			RESULT_CODE_TIME_SET = 62;

	/**
	 * Taken from the intent extra "contextualmodeltype" with a default of 1. A value of 3 shows
	 * only the communication, ring and shake icons, 2 adds GPS, and anything else shows all six;
	 * the value is also passed to each editor.
	 */
	private int contextualModelType;

	private LinearLayout waitingLL,
			showLayout;

	private ProgressBar waitingPB;
	private TextView refreshTV;

	/**
	 * Each per-day view array has seven entries indexed Monday=0 to Sunday=6, matching getIndex
	 * and the order of weekDaySetString.
	 */
	private LinearLayout[] weekDayLLArray;

	private TextView[] weekDayDayTxtArray,
			weekDayTimeTxtArray,
			weekDayModelTxtArray;

	private ImageView[] weekDayCommunicationIVArray,
			weekDayRingIVArray,
			weekDayShakeIVArray,
			weekDayRejectIVArray,
			weekDayMonitorIVArray,
			weekDayGpsIVArray;

	private LinearLayout sleepModel,
			classModel,
			normalModel,
			customModel;

	/**
	 * modelString holds one settings string per mode, indexed by mode number minus 1.
	 * weekDaySetString holds one raw schedule string per day.
	 */
	private String[] modelString,
			weekDaySetString;

	// 当前服务器时间
	private long serverTime,
			initTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terminalcontextualmodel);

		contextualModelType = getIntent().getIntExtra("contextualmodeltype", 1);

		TextView headtitle = (TextView) findViewById(R.id.headtitle);
		headtitle.setText(R.string.title_contextual_model);
		headtitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		ImageView headback = (ImageView) findViewById(R.id.headback);
		headback.setVisibility(View.VISIBLE);
		headback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		waitingLL = (LinearLayout) findViewById(R.id.waitingLayout);
		showLayout = (LinearLayout) findViewById(R.id.showlayout);

		refreshTV = (TextView) findViewById(R.id.waitingFailText);
		waitingPB = (ProgressBar) findViewById(R.id.statusWaiting);
		// The failure text doubles as a retry button that repeats the whole fetch.
		refreshTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getContextualModel();
			}
		});

		// 本周信息
		weekDayLLArray = new LinearLayout[]{(LinearLayout) findViewById(R.id.weekDayLL1),
				(LinearLayout) findViewById(R.id.weekDayLL2),
				(LinearLayout) findViewById(R.id.weekDayLL3),
				(LinearLayout) findViewById(R.id.weekDayLL4),
				(LinearLayout) findViewById(R.id.weekDayLL5),
				(LinearLayout) findViewById(R.id.weekDayLL6),
				(LinearLayout) findViewById(R.id.weekDayLL7)
		};
		// 缩略显示栏里显示的文字
		weekDayDayTxtArray = new TextView[]{
				(TextView) findViewById(R.id.weekDayDayTxt1),
				(TextView) findViewById(R.id.weekDayDayTxt2),
				(TextView) findViewById(R.id.weekDayDayTxt3),
				(TextView) findViewById(R.id.weekDayDayTxt4),
				(TextView) findViewById(R.id.weekDayDayTxt5),
				(TextView) findViewById(R.id.weekDayDayTxt6),
				(TextView) findViewById(R.id.weekDayDayTxt7)
		};
		weekDayTimeTxtArray = new TextView[]{
				(TextView) findViewById(R.id.weekDayTimeTxt1),
				(TextView) findViewById(R.id.weekDayTimeTxt2),
				(TextView) findViewById(R.id.weekDayTimeTxt3),
				(TextView) findViewById(R.id.weekDayTimeTxt4),
				(TextView) findViewById(R.id.weekDayTimeTxt5),
				(TextView) findViewById(R.id.weekDayTimeTxt6),
				(TextView) findViewById(R.id.weekDayTimeTxt7)
		};
		weekDayModelTxtArray = new TextView[]{
				(TextView) findViewById(R.id.weekDayModelTxt1),
				(TextView) findViewById(R.id.weekDayModelTxt2),
				(TextView) findViewById(R.id.weekDayModelTxt3),
				(TextView) findViewById(R.id.weekDayModelTxt4),
				(TextView) findViewById(R.id.weekDayModelTxt5),
				(TextView) findViewById(R.id.weekDayModelTxt6),
				(TextView) findViewById(R.id.weekDayModelTxt7)
		};
		// 缩略显示栏里显示的图标
		weekDayCommunicationIVArray = new ImageView[]{
				(ImageView) findViewById(R.id.weekDayCommunicationIV1),
				(ImageView) findViewById(R.id.weekDayCommunicationIV2),
				(ImageView) findViewById(R.id.weekDayCommunicationIV3),
				(ImageView) findViewById(R.id.weekDayCommunicationIV4),
				(ImageView) findViewById(R.id.weekDayCommunicationIV5),
				(ImageView) findViewById(R.id.weekDayCommunicationIV6),
				(ImageView) findViewById(R.id.weekDayCommunicationIV7)
		};
		weekDayRingIVArray = new ImageView[]{
				(ImageView) findViewById(R.id.weekDayRingIV1),
				(ImageView) findViewById(R.id.weekDayRingIV2),
				(ImageView) findViewById(R.id.weekDayRingIV3),
				(ImageView) findViewById(R.id.weekDayRingIV4),
				(ImageView) findViewById(R.id.weekDayRingIV5),
				(ImageView) findViewById(R.id.weekDayRingIV6),
				(ImageView) findViewById(R.id.weekDayRingIV7)
		};
		weekDayShakeIVArray = new ImageView[]{
				(ImageView) findViewById(R.id.weekDayShakeIV1),
				(ImageView) findViewById(R.id.weekDayShakeIV2),
				(ImageView) findViewById(R.id.weekDayShakeIV3),
				(ImageView) findViewById(R.id.weekDayShakeIV4),
				(ImageView) findViewById(R.id.weekDayShakeIV5),
				(ImageView) findViewById(R.id.weekDayShakeIV6),
				(ImageView) findViewById(R.id.weekDayShakeIV7)
		};
		weekDayRejectIVArray = new ImageView[]{
				(ImageView) findViewById(R.id.weekDayRejectIV1),
				(ImageView) findViewById(R.id.weekDayRejectIV2),
				(ImageView) findViewById(R.id.weekDayRejectIV3),
				(ImageView) findViewById(R.id.weekDayRejectIV4),
				(ImageView) findViewById(R.id.weekDayRejectIV5),
				(ImageView) findViewById(R.id.weekDayRejectIV6),
				(ImageView) findViewById(R.id.weekDayRejectIV7)
		};
		weekDayMonitorIVArray = new ImageView[]{
				(ImageView) findViewById(R.id.weekDayMonitorIV1),
				(ImageView) findViewById(R.id.weekDayMonitorIV2),
				(ImageView) findViewById(R.id.weekDayMonitorIV3),
				(ImageView) findViewById(R.id.weekDayMonitorIV4),
				(ImageView) findViewById(R.id.weekDayMonitorIV5),
				(ImageView) findViewById(R.id.weekDayMonitorIV6),
				(ImageView) findViewById(R.id.weekDayMonitorIV7)
		};
		weekDayGpsIVArray = new ImageView[]{
				(ImageView) findViewById(R.id.weekDayGpsIV1),
				(ImageView) findViewById(R.id.weekDayGpsIV2),
				(ImageView) findViewById(R.id.weekDayGpsIV3),
				(ImageView) findViewById(R.id.weekDayGpsIV4),
				(ImageView) findViewById(R.id.weekDayGpsIV5),
				(ImageView) findViewById(R.id.weekDayGpsIV6),
				(ImageView) findViewById(R.id.weekDayGpsIV7)
		};

		for (int i = 0, l = weekDayLLArray.length; i < l; i++) {
			// The final copy lets each listener capture its own day; inside, the Intent named i
			// shadows the loop counter.
			final int dayIndex = i;
			// 点击每天的缩略条跳转到时间段详情
			weekDayLLArray[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(TerminalContextualModelActivity.this, TerminalContextualModelTimeActivity.class);
					i.putExtra("index", dayIndex);
					// Sends the day's raw schedule and all mode strings. The editor may return
					// changes for several days at once (see onActivityResult).
					i.putExtra("value", weekDaySetString[dayIndex]);
					i.putExtra("modelString", modelString);
					i.putExtra("type", contextualModelType);
					startActivityForResult(i, 1);
				}
			});
		}

		// 模式设置

		sleepModel = (LinearLayout) findViewById(R.id.sleepModel);
		classModel = (LinearLayout) findViewById(R.id.classModel);
		normalModel = (LinearLayout) findViewById(R.id.normalModel);
		customModel = (LinearLayout) findViewById(R.id.customModel);

		sleepModel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(TerminalContextualModelActivity.this, TerminalContextualModelModelActivity.class);
				// The model numbers sent are 1, 2, 3 and 5, and the value sent is
				// modelString[model - 1]. Mode 4 has no button here, but its entry is still kept
				// and submitted.
				i.putExtra("model", 1);
				i.putExtra("value", modelString[0]);
				i.putExtra("type", contextualModelType);
				startActivityForResult(i, 1);
			}
		});

		classModel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(TerminalContextualModelActivity.this, TerminalContextualModelModelActivity.class);
				i.putExtra("model", 2);
				i.putExtra("value", modelString[1]);
				i.putExtra("type", contextualModelType);
				startActivityForResult(i, 1);
			}
		});

		normalModel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(TerminalContextualModelActivity.this, TerminalContextualModelModelActivity.class);
				i.putExtra("model", 3);
				i.putExtra("value", modelString[2]);
				i.putExtra("type", contextualModelType);
				startActivityForResult(i, 1);
			}
		});

		customModel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(TerminalContextualModelActivity.this, TerminalContextualModelModelActivity.class);
				i.putExtra("model", 5);
				i.putExtra("value", modelString[4]);
				i.putExtra("type", contextualModelType);
				startActivityForResult(i, 1);
			}
		});

		// 提交按钮
		findViewById(R.id.submit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setContextualModel();
			}
		});

		// Loads the current settings as soon as the screen is built.
		getContextualModel();
	}

	/**
	 * Shows the spinner and hides the content and the retry text. A null result or a server error
	 * shows a toast and the retry text; success hides the waiting layout and fills the views.
	 */
	private void getContextualModel() {
		waitingLL.setVisibility(View.VISIBLE);
		showLayout.setVisibility(View.GONE);
		refreshTV.setVisibility(View.GONE);
		waitingPB.setVisibility(View.VISIBLE);

		Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "getContextualModel");

		new GKHttp(this).requestReJSONObjectAsync("https://app-server.example/app/api.app", false, 0, paramsMap,
				new GKHttp.AsyncCallBack<JSONObject>() {
					@Override
					public void onHttpReturn(JSONObject result) {
						if (result == null) {
							showShortToast(R.string.toast_http_fail2);
							waitingPB.setVisibility(View.GONE);
							refreshTV.setVisibility(View.VISIBLE);
							return;
						}
						if (HttpReturnJsonUtil.isSuccess(result)) {
							waitingLL.setVisibility(View.GONE);
							// Any exception from initView leaves showLayout hidden. The
							// short-mode-list case shows its own toast before throwing.
							try {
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

	/**
	 * Stores serverTime together with the local clock at fetch time, so later redraws can compute
	 * the current server time without refetching.
	 */
	private void initView(JSONObject result) throws JSONException {
		// 服务器时间
		serverTime = result.getLong("serverTime");
		initTime = System.currentTimeMillis();

		// A limit of 8 gives at most the mode block plus seven days; any further "@@" stays inside
		// the last (Sunday) part. For example, "a@b@c@d@e@@d1@@d2@@d3@@d4@@d5@@d6@@d7" gives 8
		// parts.
		String[] settingArray = result.getString("contextualModel").split("@@", 8);

		// 各模式的内容
		modelString = settingArray[0].split("@");
		// At least five modes are required because custom mode 5 is read as modelString[4].
		if (modelString.length < 5) {// 检查模式内容是否正常
			showShortToast(R.string.toast_data_error);
			throw new JSONException("");
		}

		// 本周的情况，顺序为 周一、周二、周三、周四、周五、周六、周日
		weekDaySetString = new String[settingArray.length - 1];
		for (int i = 0, l = weekDaySetString.length; i < l; i++) {
			weekDaySetString[i] = settingArray[i + 1];
		}

		initNowModelShow();
	}

	private void initNowModelShow() {
		// Resets all seven days to a gray label with every detail hidden before today's row is
		// redrawn.
		for (int i = 0; i < 7; i++) {
			weekDayDayTxtArray[i].setTextColor(0xff404040);
			weekDayTimeTxtArray[i].setVisibility(View.INVISIBLE);
			weekDayModelTxtArray[i].setVisibility(View.INVISIBLE);
			weekDayCommunicationIVArray[i].setVisibility(View.INVISIBLE);
			weekDayRingIVArray[i].setVisibility(View.INVISIBLE);
			weekDayShakeIVArray[i].setVisibility(View.INVISIBLE);
			weekDayRejectIVArray[i].setVisibility(View.INVISIBLE);
			weekDayMonitorIVArray[i].setVisibility(View.INVISIBLE);
			weekDayGpsIVArray[i].setVisibility(View.INVISIBLE);
		}

		Calendar c = Calendar.getInstance();
		// The current server time is serverTime plus the local milliseconds elapsed since the
		// fetch. For example, if the fetch happened at server time 10:00:00 and 90 s have passed
		// locally, the result is 10:01:30.
		c.setTimeInMillis(System.currentTimeMillis() - initTime + serverTime);

		int index = getIndex(c.get(Calendar.DAY_OF_WEEK));
		weekDayDayTxtArray[index].setTextColor(0xff00cfff);

		// Minutes since midnight, so 14:05 gives 845.
		int minutes = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		String weekDayString = weekDaySetString[index];

		// An empty schedule for today leaves only the highlighted day label.
		if (weekDayString.length() <= 0) {
			return;
		}
		// Entries look like "HHMM-HHMM,model", separated by "@". The last entry is the fallback
		// whose second field gives the mode for all other times.
		String[] weekDayStringArray = weekDayString.split("@");

		weekDayTimeTxtArray[index].setVisibility(View.VISIBLE);
		weekDayModelTxtArray[index].setVisibility(View.VISIBLE);
		weekDayCommunicationIVArray[index].setVisibility(View.VISIBLE);
		weekDayRingIVArray[index].setVisibility(View.VISIBLE);
		weekDayShakeIVArray[index].setVisibility(View.VISIBLE);

		if (contextualModelType == 3) {
			// 仅显示通信、响铃、震动图标
			weekDayRejectIVArray[index].setVisibility(View.GONE);
			weekDayMonitorIVArray[index].setVisibility(View.GONE);
			weekDayGpsIVArray[index].setVisibility(View.GONE);
		} else if (contextualModelType == 2) {
			// 另显示GPS
			weekDayRejectIVArray[index].setVisibility(View.GONE);
			weekDayMonitorIVArray[index].setVisibility(View.GONE);
			weekDayGpsIVArray[index].setVisibility(View.VISIBLE);
		} else {
			// 全部显示
			weekDayRejectIVArray[index].setVisibility(View.VISIBLE);
			weekDayMonitorIVArray[index].setVisibility(View.VISIBLE);
			weekDayGpsIVArray[index].setVisibility(View.VISIBLE);
		}

		String timeString = "", timeShow = "";
		int model = 1;
		// Entries are scanned in order and the first one whose range covers the current minute
		// wins. The last entry is never tested as a range; it only supplies the default mode with
		// the "other time" label.
		for (int i = 0, l = weekDayStringArray.length; i < l; i++) {
			String[] ss = weekDayStringArray[i].split(",");// 每一个时间段
			if (i == l - 1) {// 是其他时间则如此操作
				model = Integer.valueOf(ss[1]);
				timeShow = getResources().getString(R.string.contextual_model_other_time);
				break;
			}
			timeString = ss[0];// 时间段
			// 时间大于from小于to时
			String[] fromTo = timeString.split("-");
			// The hour is everything before the last two characters, so "730" and "0730" both give
			// 7 h 30 m, which is 450 minutes.
			String fromH = fromTo[0].substring(0, fromTo[0].length() - 2);
			String fromM = fromTo[0].substring(fromTo[0].length() - 2, fromTo[0].length());
			int fromMinutes = Integer.valueOf(fromH) * 60 + Integer.valueOf(fromM);

			String toH = fromTo[1].substring(0, fromTo[1].length() - 2);
			String toM = fromTo[1].substring(fromTo[1].length() - 2, fromTo[1].length());
			int toMinutes = Integer.valueOf(toH) * 60 + Integer.valueOf(toM);

			// Ranges are half-open. With "0800-1200,2", 12:00 (720 minutes) does not match and
			// falls through to the later entries.
			if (minutes >= fromMinutes && minutes < toMinutes) {
				model = Integer.valueOf(ss[1]);
				// The label keeps the hour text as it was sent, so the result is "7:30-12:00" or
				// "07:30-12:00".
				timeShow = fromH + ":" + fromM + "-" + toH + ":" + toM;
				break;
			}
		}

		weekDayTimeTxtArray[index].setText(timeShow);
		weekDayModelTxtArray[index].setText(StringConstant.getModelNameResource(model));
		// Mode numbers are 1-based, so mode 5 reads modelString[4].
		String modelStringUsed = modelString[model - 1];

		// Flag positions in a mode string are: char 0 communication, 1 reject, 2 GPS, 3 monitor, 4
		// ring, 5 shake. The string must therefore have at least six characters.
		if ("1".equals(modelStringUsed.substring(0, 1))) {
			weekDayCommunicationIVArray[index].setImageResource(R.drawable.communicationon);
		} else {
			weekDayCommunicationIVArray[index].setImageResource(R.drawable.communicationoff);
		}

		if ("1".equals(modelStringUsed.substring(4, 5))) {
			weekDayRingIVArray[index].setImageResource(R.drawable.ringon);
		} else {
			weekDayRingIVArray[index].setImageResource(R.drawable.ringoff);
		}

		if ("1".equals(modelStringUsed.substring(5, 6))) {
			weekDayShakeIVArray[index].setImageResource(R.drawable.shakeon);
		} else {
			weekDayShakeIVArray[index].setImageResource(R.drawable.shakeoff);
		}

		if ("1".equals(modelStringUsed.substring(1, 2))) {
			weekDayRejectIVArray[index].setImageResource(R.drawable.rejecton);
		} else {
			weekDayRejectIVArray[index].setImageResource(R.drawable.rejectoff);
		}

		if ("1".equals(modelStringUsed.substring(3, 4))) {
			weekDayMonitorIVArray[index].setImageResource(R.drawable.monitoron);
		} else {
			weekDayMonitorIVArray[index].setImageResource(R.drawable.monitoroff);
		}

		// GPS counts as on for either "1" or "2" in position 2.
		if ("1".equals(modelStringUsed.substring(2, 3)) || "2".equals(modelStringUsed.substring(2, 3))) {
			weekDayGpsIVArray[index].setImageResource(R.drawable.gpson);
		} else {
			weekDayGpsIVArray[index].setImageResource(R.drawable.gpsoff);
		}
	}

	// 获得周几的index，周一为0，周日为6
	private int getIndex(int dayOfWeek) {
		// Calendar numbers the days SUNDAY=1 through SATURDAY=7, so Monday maps to 0, Saturday to
		// 5 and Sunday to 6.
		if (dayOfWeek == Calendar.SUNDAY) {
			return 6;
		} else {
			return dayOfWeek - 2;
		}
	}

	// 接收从弹出框选择回来的回调信息
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A mode edit replaces one entry using the 1-based model number and redraws today. Other
		// result codes, including a cancelled editor, change nothing.
		if (RESULT_CODE_MODEL_SET == resultCode) {
			// 模式设置
			int model = data.getIntExtra("model", 1);
			String value = data.getStringExtra("value");
			modelString[model - 1] = value;
			initNowModelShow();
		} else if (RESULT_CODE_TIME_SET == resultCode) {
			// "index" and "value" are parallel "@@"-separated lists. For example, index "0@@2"
			// with value "A@@B" sets Monday to A and Wednesday to B.
			String index = data.getStringExtra("index");
			String value = data.getStringExtra("value");
			String[] indexArray = index.split("@@");
			String[] valueArray = value.split("@@");
			for (int i = 0, l = indexArray.length; i < l; i++) {
				weekDaySetString[Integer.valueOf(indexArray[i])] = valueArray[i];
			}
			initNowModelShow();
		}
	}

	// 提交模式设置
	private void setContextualModel() {
		// Rebuilds the string in the exact form initView parses: modes joined by "@", then each
		// day prefixed by "@@". For example, modes ["m1","m2"] with days ["d1",""] give
		// "m1@m2@@d1@@".
		Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "setContextualModel");

		String contextualModel = "";
		for (int i = 0, l = modelString.length; i < l; i++) {
			// The separator goes only between modes, never before the first one.
			if (contextualModel.length() > 0) {
				contextualModel += "@";
			}
			contextualModel += modelString[i];
		}
		for (int i = 0, l = weekDaySetString.length; i < l; i++) {
			contextualModel += "@@" + weekDaySetString[i];
		}
		paramsMap.put("contextualModel", contextualModel);

		new GKHttp(this).requestReJSONObjectAsync("https://app-server.example/app/api.app", false, 1, paramsMap,
				new GKHttp.AsyncCallBack<JSONObject>() {
					@Override
					public void onHttpReturn(JSONObject result) {
						// A failed submit only shows a toast. The edits stay in the arrays, so
						// submitting again resends them.
						if (result == null) {
							showShortToast(R.string.toast_http_fail2);
							return;
						}
						if (HttpReturnJsonUtil.isSuccess(result)) {
							showShortToast(R.string.toast_sync_success);
						} else {
							showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
						}
					}
				});
	}
}

/*
 * Shows one authorization request, fetched by the allowRequestId intent extra, and lets the user
 * answer it with 0, 10, 20 or 30 minutes. onCreate binds the views and the four option rows, then
 * calls queryAllowRequest. Its callback either passes the reply to initView or shows a retry link
 * or an info text. initView fills terminalId and defaultAllowTime, then shows either a result line
 * or the option list with a submit button. setAllowRequest sends the selection with those fields
 * and closes the page on success.
 */
package com.melbeno.main;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.GKHttp.AsyncCallBack;
import com.melbeno.R;
import com.melbeno.app.WaitDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.util.DateUtil;
import com.melbeno.util.HttpReturnJsonUtil;

import java.sql.Timestamp;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 授权页面
 */
public class AuthorizeRequestActivity extends WaitDialogActivity {

	/**
	 * Retry link shown when loading fails; tapping it runs queryAllowRequest again.
	 */
	private TextView refreshTV;

	private ProgressBar waitingPB;

	private LinearLayout waitingLL;

	private LinearLayout showLayout;

	private TextView infoTV;

	private LinearLayout resultLL;

	private TextView resultTV;

	private LinearLayout allowLL;

	/**
	 * Each allowN row and its ckN check mark form one option; after a row is clicked only its
	 * check is visible, and selectedAllow holds the matching minutes.
	 */
	private LinearLayout allow0;
	private ImageView ck0;

	private LinearLayout allow10;
	private ImageView ck10;

	private LinearLayout allow20;
	private ImageView ck20;

	private LinearLayout allow30;
	private ImageView ck30;

	private LinearLayout submitLL;

	private Button submitB;

	private String allowRequestId;

	/**
	 * Set from the server reply in initView and sent back by setAllowRequest; it stays 0 until a
	 * reply has been parsed.
	 */
	private int terminalId;

	/**
	 * Minutes sent as the minute parameter: 0, 10, 20 or 30, set by the option rows and reset to 0
	 * when the list is shown.
	 */
	private int selectedAllow;

	/**
	 * Kept from the last reply so setAllowRequest can word its message for error 100029; the value
	 * "0" selects the not-allowed wording.
	 */
	private String defaultAllowTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.authorizerequest);
		// A touch-down anywhere in the scroll layout hides the soft keyboard.
		findViewById(R.id.scrolllayout).setOnTouchListener(
		new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				return false; // 返回true表示处理了事件，返回false表示没有完全处理完该事件，更具体的说，false意味着这个事件序列应当可以继续传播。
			}
		});

		// The request id is read once here and reused by both server calls.
		allowRequestId = getIntent().getStringExtra("allowRequestId");

		// 标题栏
		TextView headtitle = (TextView) findViewById(R.id.headtitle);
		// The title shows the terminalId extra as a string; the int terminalId field is set later
		// from the server reply.
		headtitle.setText(getResources().getString(R.string.title_authorize_request) + "【" + getIntent().getStringExtra("terminalId") + "】");
		headtitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		ImageView headback = (ImageView) findViewById(R.id.headback);
		headback.setVisibility(View.VISIBLE);
		headback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// 加载等待
		waitingLL = (LinearLayout) findViewById(R.id.waitingLayout);

		// 数据展示层
		showLayout = (LinearLayout) findViewById(R.id.showlayout);

		// 加载等待点击重试
		refreshTV = (TextView) findViewById(R.id.waitingFailText);

		// 加载等待转圈
		waitingPB = (ProgressBar) findViewById(R.id.statusWaiting);

		refreshTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				queryAllowRequest();
			}
		});

		// 操作说明
		infoTV = (TextView) findViewById(R.id.infotxt);

		// 已处理
		resultLL = (LinearLayout) findViewById(R.id.resultLL);
		resultTV = (TextView) findViewById(R.id.resulttxt);

		// 授权列表
		allowLL = (LinearLayout) findViewById(R.id.allowLL);
		allow0 = (LinearLayout) findViewById(R.id.allow0);
		ck0 = (ImageView) findViewById(R.id.ck0);
		allow10 = (LinearLayout) findViewById(R.id.allow10);
		ck10 = (ImageView) findViewById(R.id.ck10);
		allow20 = (LinearLayout) findViewById(R.id.allow20);
		ck20 = (ImageView) findViewById(R.id.ck20);
		allow30 = (LinearLayout) findViewById(R.id.allow30);
		ck30 = (ImageView) findViewById(R.id.ck30);

		// Each listener shows its own check, hides the other three and records its minutes, so the
		// four rows act as one single-choice group.
		allow0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ck0.setVisibility(View.VISIBLE);
				ck10.setVisibility(View.INVISIBLE);
				ck20.setVisibility(View.INVISIBLE);
				ck30.setVisibility(View.INVISIBLE);
				selectedAllow = 0;
			}
		});
		allow10.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ck10.setVisibility(View.VISIBLE);
				ck0.setVisibility(View.INVISIBLE);
				ck20.setVisibility(View.INVISIBLE);
				ck30.setVisibility(View.INVISIBLE);
				selectedAllow = 10;
			}
		});
		allow20.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ck20.setVisibility(View.VISIBLE);
				ck0.setVisibility(View.INVISIBLE);
				ck10.setVisibility(View.INVISIBLE);
				ck30.setVisibility(View.INVISIBLE);
				selectedAllow = 20;
			}
		});
		allow30.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ck30.setVisibility(View.VISIBLE);
				ck0.setVisibility(View.INVISIBLE);
				ck10.setVisibility(View.INVISIBLE);
				ck20.setVisibility(View.INVISIBLE);
				selectedAllow = 30;
			}
		});

		// 确认按钮
		submitLL = (LinearLayout) findViewById(R.id.submitLL);
		submitB = (Button) findViewById(R.id.submit);
		submitB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setAllowRequest();
			}
		});

		// Loading starts only after every view and listener is bound, because the callback writes
		// into them.
		queryAllowRequest();
	}

	/**
	 * Resets to the spinner state, then asks the server for the request using the session token
	 * map plus the method name and request id. A null reply or an unlisted error code shows a
	 * toast and swaps the spinner for the retry link. Success hands the JSON to initView. Codes
	 * 100003 and 100012 hide the loader and show only a fixed info text, with no retry.
	 */
	private void queryAllowRequest() {
		waitingLL.setVisibility(View.VISIBLE);
		showLayout.setVisibility(View.GONE);
		refreshTV.setVisibility(View.GONE);
		waitingPB.setVisibility(View.VISIBLE);
		Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "queryAllowRequestById");
		paramsMap.put("allowRequestId", allowRequestId);
		GKHttp gkhttp = new GKHttp(this);
		gkhttp.requestReJSONObjectAsync("https://app.server.example/app/jy/jy.app", false, 0, paramsMap,
		new AsyncCallBack<JSONObject>() {
			@Override
			public void onHttpReturn(JSONObject result) {
				if (result == null) {
					showShortToast(R.string.toast_http_fail2);
					waitingPB.setVisibility(View.GONE);
					refreshTV.setVisibility(View.VISIBLE);
				} else if (HttpReturnJsonUtil.isSuccess(result)) {
					waitingLL.setVisibility(View.GONE);
					try {
						initView(result);
						showLayout.setVisibility(View.VISIBLE);
					} catch (Exception e) {
					}
				} else {
					int errorCode = HttpReturnJsonUtil.getErrorCode(result);
					if (errorCode == 100003) {
						waitingLL.setVisibility(View.GONE);
						infoTV.setText(R.string.authorize_request_info_txt_login_expired);
						showLayout.setVisibility(View.VISIBLE);
					} else if (errorCode == 100012) {
						waitingLL.setVisibility(View.GONE);
						infoTV.setText(R.string.authorize_request_info_txt_not_bind);
						showLayout.setVisibility(View.VISIBLE);
					} else {
						showShortToast(StringConstant.getErrorMsg(errorCode));
						waitingPB.setVisibility(View.GONE);
						refreshTV.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Reads every field first, so a missing key throws JSONException before any view changes. Only
	 * type 1 is rendered; any other type gets a data-error info text. For a checked request the
	 * result line shows the check time and the allowed minutes, or the not-allowed wording when
	 * checkAllowTime is "0". An unchecked request can be answered only within two minutes of
	 * createTime, measured against the server's nowTime rather than the device clock.
	 */
	private void initView(JSONObject result) throws JSONException {
		String appName = result.getString("appName");
		String checkAllowTime = result.getString("checkAllowTime");
		String checkTime = result.getString("checkTime");
		String createTime = result.getString("createTime");
		defaultAllowTime = result.getString("defaultAllowTime");
		String nowTime = result.getString("nowTime");
		int isCheck = result.getInt("isCheck");
		terminalId = result.getInt("terminalId");
		// 授权
		int type = result.getInt("type");
		if (type == 1) {
			// substring(indexOf(" ") + 1) keeps the text after the first space; with no space
			// indexOf gives -1, so the whole string is kept.
			infoTV.setText(getResources().getString(R.string.authorize_request_info_txt_appname, createTime.substring(createTime.indexOf(" ") + 1), appName));
			if (isCheck == 1) { // 已经审核
				// 处理结果
				String checkedString;
				if ("0".equals(checkAllowTime)) {
					checkedString = getResources().getString(R.string.authorize_request_result_txt_check_notallow, checkTime.substring(checkTime.indexOf(" ") + 1));
				} else {
					checkedString = getResources().getString(R.string.authorize_request_result_txt_check_allow, checkTime.substring(checkTime.indexOf(" ") + 1), checkAllowTime);
				}
				resultLL.setVisibility(View.VISIBLE);
				resultTV.setText(checkedString);
			} else { // 未审核
				// 计算时间，是否在两分钟内，处如果在审核时间内，可进行审核，如果超过2分钟则表示，自动审核将按默认
				long difMs = 120000;
				Timestamp ct = null;
				try {
					ct = DateUtil.getTimestampByStr(createTime);
					long ntt = DateUtil.getTimestampByStr(nowTime).getTime();
					long ctt = ct.getTime();
					difMs = ntt - ctt;
				} catch (Exception e) {
				}
				if (difMs >= 120000) { // 超过2分钟
					String ctS = "";
					if (ct != null) {
						// Moves the creation time forward two minutes to show when the default
						// took effect; if createTime did not parse, ct is null and the time text
						// stays empty.
						ct.setMinutes(ct.getMinutes() + 2);
						ctS = DateUtil.formatTimestampToStr3(ct);
					}
					String defaultAllowString;
					if ("0".equals(defaultAllowTime)) {
						defaultAllowString = getResources().getString(R.string.authorize_request_result_txt_notcheck_notallow, ctS);
					} else {
						defaultAllowString = getResources().getString(R.string.authorize_request_result_txt_notcheck_allow, ctS, defaultAllowTime);
					}
					resultLL.setVisibility(View.VISIBLE);
					resultTV.setText(defaultAllowString);
				} else {
					// Pending and inside the window: show the options with the 0 row checked,
					// matching selectedAllow.
					allowLL.setVisibility(View.VISIBLE);
					submitLL.setVisibility(View.VISIBLE);
					ck0.setVisibility(View.VISIBLE);
					selectedAllow = 0;
				}
			}
		} else {
			infoTV.setText(R.string.authorize_request_info_txt_data_error);
		}
	}

	/**
	 * Sends the chosen minutes with terminalId and the request id; success closes the page. Error
	 * 100029 gets a message worded from defaultAllowTime, 100012 gets the same text the query uses
	 * for that code, and other codes go through StringConstant.getErrorMsg. Any failure leaves the
	 * page open so the user can submit again.
	 */
	private void setAllowRequest() {
		Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "setAllowRequest");
		paramsMap.put("terminalId", "" + terminalId);
		paramsMap.put("allowRequestId", allowRequestId);
		paramsMap.put("minute", "" + selectedAllow);
		GKHttp gkhttp = new GKHttp(this);
		gkhttp.requestReJSONObjectAsync("https://app.server.example/app/jy/jy.app", false, 1, paramsMap,
		new AsyncCallBack<JSONObject>() {
			@Override
			public void onHttpReturn(JSONObject result) {
				if (result == null) {
					showShortToast(R.string.toast_http_fail2);
				} else if (HttpReturnJsonUtil.isSuccess(result)) {
					showShortToast(R.string.toast_authorize_success);
					finish();
				} else {
					int errorCode = HttpReturnJsonUtil.getErrorCode(result);
					if (errorCode == 100012) {
						showShortToast(R.string.authorize_request_info_txt_not_bind);
					} else if (errorCode == 100029) {
						String defaultAllowString;
						if ("0".equals(defaultAllowTime)) {
							defaultAllowString = getResources().getString(R.string.toast_authorize_request_notcheck_notallow);
						} else {
							defaultAllowString = getResources().getString(R.string.toast_authorize_request_notcheck_allow, defaultAllowTime);
						}
						showShortToast(defaultAllowString);
					} else {
						showShortToast(StringConstant.getErrorMsg(errorCode));
					}
				}
			}
		});
	}

}

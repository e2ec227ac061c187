/*
 * Loads a step target from the server, shows it on a ruler widget and sends the user's choice
 * back. onCreate wires the views and then calls initMovingTarget, which shows a waiting panel
 * while the current value is fetched asynchronously. On success, the callback stores stepValue,
 * writes it into the step text view and calls initRating to position the ruler. The save button
 * calls setMovingTarget, which sends whatever the step text view holds and closes the screen on
 * success. A failed load leaves a tap-to-retry text that reruns the fetch.
 */
package com.melbeno.main;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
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
import com.melbeno.widget.RulerView;

import java.util.Map;

import org.json.JSONObject;

public class TerminalMovingTargetActivity extends WaitLeftDialogActivity {
	private LinearLayout waitingLL;
	private LinearLayout showLayout;
	private TextView refreshTV;
	private ProgressBar waitingPB;
	private RulerView RulerView;
	private TextView TvStepNum;
	private ImageView stepSlide;
	private Button bt_save;
	/**
	 * Starts as "0", which matches no branch in initRating, so the first call from onCreate leaves
	 * rating at its default 0 until the server value arrives.
	 */
	private String stepValue = "0";
	/**
	 * Ruler index derived from stepValue, from 0 to 19.
	 */
	private int rating;
	private TextView tv_values;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moving_target);
		ImageView head = (ImageView) findViewById(R.id.headback);
		head.setVisibility(View.VISIBLE);
		head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		TextView headTV = (TextView) findViewById(R.id.headtitle);
		headTV.setText(R.string.moving_target);
		headTV.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);

		waitingLL = (LinearLayout) findViewById(R.id.waitingLayout);
		showLayout = (LinearLayout) findViewById(R.id.showlayout);
		refreshTV = (TextView) findViewById(R.id.waitingFailText);
		waitingPB = (ProgressBar) findViewById(R.id.statusWaiting);
		// Shown only after a failed or rejected load, so a tap retries the fetch.
		refreshTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				initMovingTarget();
			}
		});
		RulerView = (RulerView) findViewById(R.id.rv_view);
		TvStepNum = (TextView) findViewById(R.id.tv_step_num);
		stepSlide = (ImageView) findViewById(R.id.step_slide);
		bt_save = (Button) findViewById(R.id.bt_save);
		RulerView.setImageView(stepSlide);

		// Runs before the fetch so the ruler is usable at once, then runs again from the fetch
		// callback with the real value.
		initRating();
		initMovingTarget();

		bt_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setMovingTarget();

			}
		});

	}


	// Maps the step target (1000..20000) to its position on the ruler
	private void initRating() {
		// Each step of 1000 moves one index, so "7000" becomes 6; a value outside the listed
		// strings leaves rating at whatever it held before.
		if (stepValue.equals("1000")) {
			rating = 0;
		} else if (stepValue.equals("2000")) {
			rating = 1;
		} else if (stepValue.equals("3000")) {
			rating = 2;
		} else if (stepValue.equals("4000")) {
			rating = 3;
		} else if (stepValue.equals("5000")) {
			rating = 4;
		} else if (stepValue.equals("6000")) {
			rating = 5;
		} else if (stepValue.equals("7000")) {
			rating = 6;
		} else if (stepValue.equals("8000")) {
			rating = 7;
		} else if (stepValue.equals("9000")) {
			rating = 8;
		} else if (stepValue.equals("10000")) {
			rating = 9;
		} else if (stepValue.equals("11000")) {
			rating = 10;
		} else if (stepValue.equals("12000")) {
			rating = 11;
		} else if (stepValue.equals("13000")) {
			rating = 12;
		} else if (stepValue.equals("14000")) {
			rating = 13;
		} else if (stepValue.equals("15000")) {
			rating = 14;
		} else if (stepValue.equals("16000")) {
			rating = 15;
		} else if (stepValue.equals("17000")) {
			rating = 16;
		} else if (stepValue.equals("18000")) {
			rating = 17;
		} else if (stepValue.equals("19000")) {
			rating = 18;
		} else if (stepValue.equals("20000")) {
			rating = 19;
		}

		RulerView.setRating(rating);
		// Hands the step text view to the ruler; setMovingTarget later reads its text as the value
		// to save.
		RulerView.setTextView(TvStepNum);
	}

	private void setMovingTarget() {

		// Starts from the application's token map, so the token entries travel with each request.
		Map<String, String> paramsMap = ((ABDApplication) getApplication())
				.getJsonTokenMap(this);

		paramsMap.put("s", "setMovingTarget");
		// This local shadows the field, so saving sends the text view's content and leaves the
		// field unchanged.
		String stepValue = TvStepNum.getText().toString();
		paramsMap.put("stepValue", stepValue);
		Log.i("stepValue---------", stepValue);

		GKHttp gkhttp = new GKHttp(this);
		gkhttp.requestReJSONObjectAsync("https://server.example/app/api.app", false, 0, paramsMap,
				new GKHttp.AsyncCallBack<JSONObject>() {
					@Override
					public void onHttpReturn(JSONObject result) {
						// A null result is treated as a network failure.
						if (result == null) {
							showShortToast(R.string.toast_http_fail2);
							return;
						}
						if (HttpReturnJsonUtil.isSuccess(result)) {
							try {
								showShortToast(R.string.set_success);
								// Closes the screen only after the server reports success; on an
								// error code the screen stays open with the mapped message.
								finish();
							} catch (Exception e) {

							}
						} else {
							showShortToast(StringConstant
									.getErrorMsg(HttpReturnJsonUtil
											.getErrorCode(result)));
						}
					}
				});
	}

	private void initMovingTarget() {

		// Shows the spinner and hides both the content and the retry text while the request is
		// pending.
		waitingLL.setVisibility(View.VISIBLE);
		showLayout.setVisibility(View.GONE);
		refreshTV.setVisibility(View.GONE);
		waitingPB.setVisibility(View.VISIBLE);

		Map<String, String> paramsMap = ((ABDApplication) getApplication())
				.getJsonTokenMap(this);
		paramsMap.put("s", "initMovingTarget");
		GKHttp gkhttp = new GKHttp(this);
		gkhttp.requestReJSONObjectAsync("https://server.example/app/api.app", false, 0, paramsMap,
				new GKHttp.AsyncCallBack<JSONObject>() {
					@Override
					public void onHttpReturn(JSONObject result) {
						if (result == null) {
							showShortToast(R.string.toast_http_fail2);
							// Swaps the spinner for the retry text; the waiting panel stays
							// visible so that text can be seen.
							waitingPB.setVisibility(View.GONE);
							refreshTV.setVisibility(View.VISIBLE);

							return;
						}
						if (HttpReturnJsonUtil.isSuccess(result)) {
							waitingLL.setVisibility(View.GONE);
							try {


								stepValue = result.getString("stepValue");
								Log.i("stepValue----",stepValue);

								// An empty server value falls back to "2000", which initRating
								// maps to index 1.
								if("".equals(stepValue)){
									stepValue = "2000";
								}
								TvStepNum.setText(stepValue);

								initRating();
								// The content appears only after the ruler has been positioned for
								// the loaded value.
								showLayout.setVisibility(View.VISIBLE);

							} catch (Exception e) {

							}
						} else {
							showShortToast(StringConstant
									.getErrorMsg(HttpReturnJsonUtil
											.getErrorCode(result)));
							// A rejected request is handled like a null result: the spinner is
							// hidden and the retry text is shown.
							waitingPB.setVisibility(View.GONE);
							refreshTV.setVisibility(View.VISIBLE);
						}
					}
				});
	}

}

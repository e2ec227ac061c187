/*
 * Shows whether the terminal's soaking notice is on and lets the user toggle it with a single
 * button. getSoakingTipValue fetches the settings, stores the soakingNotice string in
 * soakingTipValue, and calls initValue to set the button's text and background from it. save sends
 * the opposite value and calls initValue again only when the server reports success, so the button
 * always reflects the last value the server confirmed.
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
import com.melbeno.R;
import com.melbeno.app.WaitLeftDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.util.HttpReturnJsonUtil;

import java.util.Map;

import org.json.JSONObject;

public class TerminalSoakingTipActivity extends WaitLeftDialogActivity {
	private ImageView soakingTip;
	private LinearLayout waitingLL, showLayout;
	private ProgressBar waitingPB;
	private TextView refreshTV;
	private Button bt_save;
	/**
	 * "0" means off and any other string counts as on; the field holds "0" until a load replaces
	 * it.
	 */
	private String soakingTipValue = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.soaking_tip);
		TextView headtitle = (TextView) findViewById(R.id.headtitle);
		headtitle.setText(R.string.title_soaking_tip);
		headtitle.setGravity(Gravity.LEFT | Gravity.CENTER);
		ImageView headback = (ImageView) findViewById(R.id.headback);
		headback.setVisibility(View.VISIBLE);
		headback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		waitingLL = (LinearLayout) findViewById(R.id.waitingLayout);
		showLayout = (LinearLayout) findViewById(R.id.showlayout);
		refreshTV = (TextView) findViewById(R.id.waitingFailText);
		waitingPB = (ProgressBar) findViewById(R.id.statusWaiting);
		refreshTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getSoakingTipValue();
			}
		});
		soakingTip = (ImageView) findViewById(R.id.soaking_tip);
		soakingTip.setImageDrawable(getResources().getDrawable(
				R.drawable.soakingtip));
		getSoakingTipValue();
		bt_save = (Button) findViewById(R.id.save);
		bt_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});

	}

	/**
	 * With the notice off the button offers to open it, and otherwise to close it, so the label
	 * always names the action that save will send.
	 */
	private void initValue() {
		if (soakingTipValue.equals("0")) {
			bt_save.setText(R.string.open_soaking_tip);
			bt_save.setBackgroundResource(R.drawable.wearsubmitbutton_o);
		} else {
			bt_save.setText(R.string.close_soaking_tip);
			bt_save.setBackgroundResource(R.drawable.tipbutton_o);
		}

	}

	private void getSoakingTipValue() {
		// Every load, the first one or a retry, hides the content and the retry text and shows the
		// spinner.
		waitingLL.setVisibility(View.VISIBLE);
		showLayout.setVisibility(View.GONE);
		refreshTV.setVisibility(View.GONE);
		waitingPB.setVisibility(View.VISIBLE);
		ABDApplication abdapp = (ABDApplication) getApplication();
		Map<String, String> paramsMap = abdapp.getJsonTokenMap(this);
		paramsMap.put("s", "getSystemSetting");
		GKHttp http = new GKHttp(TerminalSoakingTipActivity.this);
		http.requestReJSONObjectAsync("https://service.example/app/api.app", false,
				0, paramsMap,
				new GKHttp.AsyncCallBack<JSONObject>() {

					@Override
					public void onHttpReturn(JSONObject array) {
						if (array == null) {
							showShortToast(R.string.toast_http_fail2);
							waitingPB.setVisibility(View.GONE);
							refreshTV.setVisibility(View.VISIBLE);
							return;
						}
						if (HttpReturnJsonUtil.isSuccess(array)) {
							waitingLL.setVisibility(View.GONE);
							try {
								// The full settings response is requested, but only soakingNotice
								// is read from it here.
								soakingTipValue = array
										.getString("soakingNotice");
								Log.i("soakingTipValue===", soakingTipValue);
								initValue();
								showLayout.setVisibility(View.VISIBLE);
							} catch (Exception e) {
							}
						} else {
							int errcode = HttpReturnJsonUtil
									.getErrorCode(array);
							showShortToast(StringConstant.getErrorMsg(errcode));
							waitingPB.setVisibility(View.GONE);
							refreshTV.setVisibility(View.VISIBLE);
						}
					}

				});
	}

	private void save() {
		// the stored value only changes once the server has accepted it
		final String newValue;
		// The new value flips the stored one: "0" becomes "1", and any other value, not only "1",
		// becomes "0".
		if (soakingTipValue.equals("0")) {
			newValue = "1";
		} else {
			newValue = "0";
		}
		ABDApplication abdapp = (ABDApplication) getApplication();
		Map<String, String> paramsMap = abdapp.getJsonTokenMap(this);
		paramsMap.put("s", "setSoakingNoticeSetting");
		paramsMap.put("soakingNotice", newValue);
		GKHttp http = new GKHttp(TerminalSoakingTipActivity.this);
		http.requestReJSONObjectAsync("https://service.example/app/api.app", false,
				1, paramsMap,
				new GKHttp.AsyncCallBack<JSONObject>() {

					@Override
					public void onHttpReturn(JSONObject array) {
						if (array == null) {
							showShortToast(R.string.toast_http_fail2);
							return;
						}
						if (HttpReturnJsonUtil.isSuccess(array)) {
							showShortToast(R.string.set_success);
							// A failed or null response leaves soakingTipValue as it was, so the
							// next tap computes and sends the same new value again.
							soakingTipValue = newValue;
							initValue();
						} else {
							int errcode = HttpReturnJsonUtil
									.getErrorCode(array);
							showShortToast(StringConstant.getErrorMsg(errcode));
						}
					}

				});
	}
}

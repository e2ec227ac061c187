/*
 * Loads a terminal's safety settings from the server, shows each one as an on/off image switch,
 * and sends the edited values back when the user submits. onCreate binds the views, shows or hides
 * the optional rows by the systemsettingtype extra, and starts getSystemSetting, whose callback
 * passes the JSON to initView. initView sets each switch's Integer tag to 1 or 0 and its image to
 * match. initSwitchListener flips that tag on click, and setSystemSetting reads the tags back into
 * request parameters, so the tag is the one state shared by loading, toggling and saving. The
 * three firewall switches travel as a single bit-mask field in both directions.
 */
package com.melbeno.main;

import android.content.Context;
import android.content.Intent;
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
import com.melbeno.R;
import com.melbeno.app.WaitLeftDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.util.HttpReturnJsonUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TerminalSafetyManageActivity extends WaitLeftDialogActivity {
	/**
	 * Each switch keeps its state as an Integer tag, 1 for on and 0 for off, first set by
	 * initView; the image resource only mirrors that tag.
	 */
	private ImageView fireWall1OpenSwitch, fireWall2OpenSwitch,
			fireWall4OpenSwitch, lostRobNoticeOpenSwitch, noManGetCallOpenSwitch,
			lowPowerNoticeFamilyOpenSwitch, turnOffNeedPwdOpenSwitch,
			studyForbiddenSendMsgOpenSwitch, powerOffSendMsgOpenSwitch;
	
	/**
	 * Rows that systemSettingType shows or hides; the two message rows are also the only settings
	 * whose values depend on the type when saving.
	 */
	private LinearLayout fireWall4LL,studyForbiddenSendMsgLL, powerOffSendMsgLL;
	/**
	 * Read from the systemsettingtype extra, and 1 when the extra is absent; 2 adds the fourth
	 * firewall row, 3 and 4 add all three optional rows, and any other value hides them.
	 */
	private int systemSettingType;
	
	/**
	 * During loading, waitingLL (spinner or retry text) and showLayout (the settings) take turns
	 * being visible.
	 */
	private LinearLayout waitingLL, showLayout;
	private ProgressBar waitingPB;
	private TextView refreshTV;
	private Button submitB;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		systemSettingType = intent.getIntExtra("systemsettingtype", 1);
		setContentView(R.layout.terminal_safety_manage);
		// Touching the scroll area hides the soft keyboard on ACTION_DOWN; returning false lets
		// the touch go on to the scroll view.
		findViewById(R.id.scrolllayout).setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
						return false;
					}
				});
		TextView headtitle = (TextView) findViewById(R.id.headtitle);
		headtitle.setText(R.string.system_set_tip1);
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
		// Tapping the failure text runs the whole load again.
		refreshTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getSystemSetting();
			}
		});
		
		fireWall1OpenSwitch = (ImageView) findViewById(R.id.fireWall1OpenSwitch);
		initSwitchListener(fireWall1OpenSwitch);
		fireWall2OpenSwitch = (ImageView) findViewById(R.id.fireWall2OpenSwitch);
		initSwitchListener(fireWall2OpenSwitch);
		
		fireWall4LL = (LinearLayout) findViewById(R.id.fireWall4LL);
		
		fireWall4OpenSwitch = (ImageView) findViewById(R.id.fireWall4OpenSwitch);
		initSwitchListener(fireWall4OpenSwitch);
		lostRobNoticeOpenSwitch = (ImageView) findViewById(R.id.lostRobNoticeOpenSwitch);
		initSwitchListener(lostRobNoticeOpenSwitch);
		noManGetCallOpenSwitch = (ImageView) findViewById(R.id.noManGetCallOpenSwitch);
		initSwitchListener(noManGetCallOpenSwitch);
		lowPowerNoticeFamilyOpenSwitch = (ImageView) findViewById(R.id.lowPowerNoticeFamilyOpenSwitch);
		initSwitchListener(lowPowerNoticeFamilyOpenSwitch);
		turnOffNeedPwdOpenSwitch = (ImageView) findViewById(R.id.turnOffNeedPwdOpenSwitch);
		initSwitchListener(turnOffNeedPwdOpenSwitch);
		
		studyForbiddenSendMsgLL = (LinearLayout) findViewById(R.id.studyForbiddenSendMsgLL);
		studyForbiddenSendMsgOpenSwitch = (ImageView) findViewById(R.id.studyForbiddenSendMsgOpenSwitch);
		initSwitchListener(studyForbiddenSendMsgOpenSwitch);
		powerOffSendMsgLL = (LinearLayout) findViewById(R.id.powerOffSendMsgLL);
		powerOffSendMsgOpenSwitch = (ImageView) findViewById(R.id.powerOffSendMsgOpenSwitch);
		initSwitchListener(powerOffSendMsgOpenSwitch);
		
		// Types 3 and 4 take identical branches; type 1, the default, and any unlisted value fall
		// to the else and hide all three rows.
		if(systemSettingType == 2){
			fireWall4LL.setVisibility(View.VISIBLE);
			studyForbiddenSendMsgLL.setVisibility(View.GONE);
			powerOffSendMsgLL.setVisibility(View.GONE);
		}else if(systemSettingType == 3){
			fireWall4LL.setVisibility(View.VISIBLE);
			studyForbiddenSendMsgLL.setVisibility(View.VISIBLE);
			powerOffSendMsgLL.setVisibility(View.VISIBLE);
		}else if(systemSettingType == 4){
			fireWall4LL.setVisibility(View.VISIBLE);
			studyForbiddenSendMsgLL.setVisibility(View.VISIBLE);
			powerOffSendMsgLL.setVisibility(View.VISIBLE);
		}else{
			fireWall4LL.setVisibility(View.GONE);
			studyForbiddenSendMsgLL.setVisibility(View.GONE);
			powerOffSendMsgLL.setVisibility(View.GONE);
		}
		
		submitB = (Button) findViewById(R.id.submit);
		submitB.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSystemSetting();
			}
		});
		
		// Loading starts only after every view and listener is bound, because the callback writes
		// into these fields.
		getSystemSetting();
	}
	
	/** 
	* @method name：initSwitchListener
	* @functional description：add switch listener
	* @param  iv
	* @return  void
	 */
	private void initSwitchListener(final ImageView iv){
		// Flips the tag between 1 and 0 and swaps the image to match; the unboxing cast needs the
		// Integer tag that initView sets after a successful load.
		iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int state = (Integer) iv.getTag();
				if (state == 1) {
					iv.setTag(0);
					iv.setImageResource(R.drawable.set_close);
				} else {
					iv.setTag(1);
					iv.setImageResource(R.drawable.set_open);
				}
			}
		});
	}
	
	private void getSystemSetting(){
		// Before every request, retries included, the spinner is shown and both the settings and
		// the retry text are hidden.
		waitingLL.setVisibility(View.VISIBLE);
		showLayout.setVisibility(View.GONE);
		refreshTV.setVisibility(View.GONE);
		waitingPB.setVisibility(View.VISIBLE);
		
		ABDApplication abdapp = (ABDApplication) getApplication();
		// The token map from the application carries the session parameters; a read adds only the
		// action name under "s".
		Map<String, String> paramsMap = abdapp.getJsonTokenMap(this);
		paramsMap.put("s", "getSystemSetting");
		GKHttp http = new GKHttp(TerminalSafetyManageActivity.this);
		http.requestReJSONObjectAsync("https://service.example/app/api.app", false,
				0, paramsMap,
				new GKHttp.AsyncCallBack<JSONObject>() {

					@Override
					public void onHttpReturn(JSONObject array) {
						// A null result means no usable response: the spinner is swapped for the
						// retry text while waitingLL stays visible.
						if (array == null) {
							showShortToast(R.string.toast_http_fail2);
							waitingPB.setVisibility(View.GONE);
							refreshTV.setVisibility(View.VISIBLE);
							return;
						}
						if (HttpReturnJsonUtil.isSuccess(array)) {
							waitingLL.setVisibility(View.GONE);
							try {
								// If a key is missing or has the wrong type, initView throws
								// JSONException, and the catch brings back the waiting area with
								// the retry text instead of showing the settings.
								initView(array);
								showLayout.setVisibility(View.VISIBLE);
							} catch (Exception e) {
								showShortToast(R.string.toast_http_fail2);
								waitingLL.setVisibility(View.VISIBLE);
								waitingPB.setVisibility(View.GONE);
								refreshTV.setVisibility(View.VISIBLE);
							}
						} else {
							// When the server reports a failure, the message mapped from its error
							// code is shown and a retry is offered.
							int errcode = HttpReturnJsonUtil.getErrorCode(array);
							showShortToast(StringConstant.getErrorMsg(errcode));
							waitingPB.setVisibility(View.GONE);
							refreshTV.setVisibility(View.VISIBLE);
						}
					}

				});
	}
	
	private void initView(JSONObject jsonObj) throws JSONException{
		// comunicationFireWall is a bit mask in which bits 1, 2 and 4 each drive one firewall
		// switch, so a value of 5 turns switches 1 and 4 on and leaves 2 off. The other fields are
		// read as strings where only "1" means on, and any other value leaves the switch off.
		int comunicationFireWall = jsonObj.getInt("comunicationFireWall");
		String lostRobNotice = jsonObj.getString("lostRobNotice");
		String noManGetCallSet = jsonObj.getString("noManGetCallSet");
		String lowPowerNoticeFamily = jsonObj.getString("lowPowerNoticeFamily");
		String turnOffNeedPwd = jsonObj.getString("turnOffNeedPwd");
		String studyForbiddenSendMsg = jsonObj.getString("studyForbiddenSendMsg");
		String powerOffSendMsg = jsonObj.getString("powerOffSendMsg");
		
		if((comunicationFireWall & 1)==1){
			fireWall1OpenSwitch.setTag(1);
			fireWall1OpenSwitch.setImageResource(R.drawable.set_open);
		}else{
			fireWall1OpenSwitch.setTag(0);;
			fireWall1OpenSwitch.setImageResource(R.drawable.set_close);
		}
		if((comunicationFireWall & 2)==2){
			fireWall2OpenSwitch.setTag(1);
			fireWall2OpenSwitch.setImageResource(R.drawable.set_open);
		}else{
			fireWall2OpenSwitch.setTag(0);
			fireWall2OpenSwitch.setImageResource(R.drawable.set_close);
		}
		if((comunicationFireWall & 4)==4){
			fireWall4OpenSwitch.setTag(1);
			fireWall4OpenSwitch.setImageResource(R.drawable.set_open);
		}else{
			fireWall4OpenSwitch.setTag(0);
			fireWall4OpenSwitch.setImageResource(R.drawable.set_close);
		}
		
		if("1".equals(lostRobNotice)){
			lostRobNoticeOpenSwitch.setTag(1);
			lostRobNoticeOpenSwitch.setImageResource(R.drawable.set_open);
		}else{
			lostRobNoticeOpenSwitch.setTag(0);
			lostRobNoticeOpenSwitch.setImageResource(R.drawable.set_close);
		}
		
		if("1".equals(noManGetCallSet)){
			noManGetCallOpenSwitch.setTag(1);
			noManGetCallOpenSwitch.setImageResource(R.drawable.set_open);
		}else{
			noManGetCallOpenSwitch.setTag(0);
			noManGetCallOpenSwitch.setImageResource(R.drawable.set_close);
		}
		
		if("1".equals(lowPowerNoticeFamily)){
			lowPowerNoticeFamilyOpenSwitch.setTag(1);
			lowPowerNoticeFamilyOpenSwitch.setImageResource(R.drawable.set_open);
		}else{
			lowPowerNoticeFamilyOpenSwitch.setTag(0);
			lowPowerNoticeFamilyOpenSwitch.setImageResource(R.drawable.set_close);
		}
		
		if("1".equals(turnOffNeedPwd)){
			turnOffNeedPwdOpenSwitch.setTag(1);
			turnOffNeedPwdOpenSwitch.setImageResource(R.drawable.set_open);
		}else{
			turnOffNeedPwdOpenSwitch.setTag(0);
			turnOffNeedPwdOpenSwitch.setImageResource(R.drawable.set_close);
		}
		
		if("1".equals(studyForbiddenSendMsg)){
			studyForbiddenSendMsgOpenSwitch.setTag(1);
			studyForbiddenSendMsgOpenSwitch.setImageResource(R.drawable.set_open);
		}else{
			studyForbiddenSendMsgOpenSwitch.setTag(0);
			studyForbiddenSendMsgOpenSwitch.setImageResource(R.drawable.set_close);
		}
		
		if("1".equals(powerOffSendMsg)){
			powerOffSendMsgOpenSwitch.setTag(1);
			powerOffSendMsgOpenSwitch.setImageResource(R.drawable.set_open);
		}else{
			powerOffSendMsgOpenSwitch.setTag(0);
			powerOffSendMsgOpenSwitch.setImageResource(R.drawable.set_close);
		}
	}
	
	/** 
	* @method name：setSystemSetting
	* @functional description：sync property to server
	* @param  void
	* @return  void
	 */
	private void setSystemSetting(){
		ABDApplication abdapp = (ABDApplication) getApplication();
		Map<String, String> paramsMap = abdapp.getJsonTokenMap(this);
		paramsMap.put("s", "setSafetySetting");
		
		// Rebuilds the bit mask from the three firewall tags, the reverse of initView: switches 1
		// and 2 on with 4 off give 1 + 2 = 3. The fourth switch counts even when its row is
		// hidden, so it sends the value last loaded.
		int comunicationFireWall = 0;
		int fireWall1Switch = (Integer) fireWall1OpenSwitch.getTag();
		if(1 == fireWall1Switch){
			comunicationFireWall += 1;
		}
		int fireWall2Switch = (Integer) fireWall2OpenSwitch.getTag();
		if(1 == fireWall2Switch){
			comunicationFireWall += 2;
		}
		int fireWall4Switch = (Integer) fireWall4OpenSwitch.getTag();
		if(1 == fireWall4Switch){
			comunicationFireWall += 4;
		}
		paramsMap.put("comunicationFireWall", comunicationFireWall + "");
		// toString on the Integer tag sends "0" or "1", the same form initView reads back.
		paramsMap.put("lostRobNotice", lostRobNoticeOpenSwitch.getTag().toString());
		paramsMap.put("noManGetCallSet", noManGetCallOpenSwitch.getTag().toString());
		paramsMap.put("lowPowerNoticeFamily", lowPowerNoticeFamilyOpenSwitch.getTag().toString());
		paramsMap.put("turnOffNeedPwd", turnOffNeedPwdOpenSwitch.getTag().toString());
		// The two message settings are sent only for types 3 and 4, the types whose rows are
		// visible.
		if(systemSettingType == 3 || systemSettingType == 4){
			paramsMap.put("studyForbiddenSendMsg", studyForbiddenSendMsgOpenSwitch.getTag().toString());
			paramsMap.put("powerOffSendMsg", powerOffSendMsgOpenSwitch.getTag().toString());
		}
		
		
		GKHttp http = new GKHttp(TerminalSafetyManageActivity.this);
		// Unlike the load, saving leaves the layout unchanged and reports the outcome only as a
		// toast, so the switches keep the user's edits whether or not the server accepted them.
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
							showShortToast(R.string.toast_sync_success2);
						} else {
							int errcode = HttpReturnJsonUtil.getErrorCode(array);
							showShortToast(StringConstant.getErrorMsg(errcode));
						}
					}

				});
	}
}

/*
 * Loads a device's settings from the server, lets the user edit them on one screen, and posts them
 * back; a separate request sends a power-off action once the user confirms it. onCreate wires
 * every view and listener and then calls queryFreeUse, whose callback fills the form through
 * initView. Each toggle switch keeps its on/off state as an Integer tag, 1 or 0, which the click
 * handlers flip and setAppFreeUse sends as "1" or "0". The picked mode lives in selectedModelType,
 * while newModelType and hasInit decide what finish hands back to the calling screen.
 */
package com.melbeno.main;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.R;
import com.melbeno.app.WaitDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.util.HttpReturnJsonUtil;
import com.melbeno.widget.TDAlertDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TerminalModelSetActivity extends WaitDialogActivity{

	/**
	 * waitingLL covers the form while loading, showLayout holds the form, and refreshTV is the
	 * retry text that replaces the spinner waitingPB after a failed load.
	 */
	private LinearLayout waitingLL,showLayout;
	private TextView refreshTV;
	private ProgressBar waitingPB;

	/**
	 * Each switch ImageView stores its state as an Integer tag where 1 means open; initView sets
	 * the tag from the server response.
	 */
	private ImageView noManGetCallOpenSwitch;
	private EditText noManGetCallTimeET;
	private EditText heartbeatET;
	private ImageView nightPowerSaveOpenSwitch;
	private ImageView lowPowerPowerSaveOpenSwitch;
	private ImageView shutdownNeedPasswdOpenSwitch;
	
	private Button submitB;
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terminalmodelset);
		

		// Any press on the scroll area hides the soft keyboard; returning false leaves the event
		// unconsumed, so scrolling and taps on child views still work.
		findViewById(R.id.scrolllayout).setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				return false;
			}
		});
		TextView headtitle = (TextView) findViewById(R.id.headtitle);
		headtitle.setText(R.string.title_model_set);
		headtitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		ImageView headback = (ImageView) findViewById(R.id.headback);
		headback.setVisibility(View.VISIBLE);
		headback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		waitingLL=(LinearLayout) findViewById(R.id.waitingLayout);
		showLayout=(LinearLayout) findViewById(R.id.showlayout);
		refreshTV=(TextView) findViewById(R.id.waitingFailText);
		waitingPB=(ProgressBar) findViewById(R.id.statusWaiting);
		// Tapping the retry text reruns the whole load, which shows the spinner again and hides
		// the form.
		refreshTV.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				queryFreeUse();
			}
		});
		
		model0=(LinearLayout) findViewById(R.id.model0);
		ck0=(ImageView) findViewById(R.id.ck0);
		model1=(LinearLayout) findViewById(R.id.model1);
		ck1=(ImageView) findViewById(R.id.ck1);
		model2=(LinearLayout) findViewById(R.id.model2);
		ck2=(ImageView) findViewById(R.id.ck2);
		// The three mode rows behave as a radio group: each shows its own check mark, hides the
		// other two and stores 0, 1 or 2 in selectedModelType, which is later sent as freeUse.
		model0.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ck0.setVisibility(View.VISIBLE);
				ck1.setVisibility(View.INVISIBLE);
				ck2.setVisibility(View.INVISIBLE);
				selectedModelType=0;
			}});
		model1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ck1.setVisibility(View.VISIBLE);
				ck0.setVisibility(View.INVISIBLE);
				ck2.setVisibility(View.INVISIBLE);
				selectedModelType=1;
			}});
		model2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ck2.setVisibility(View.VISIBLE);
				ck0.setVisibility(View.INVISIBLE);
				ck1.setVisibility(View.INVISIBLE);
				selectedModelType=2;
			}});
		passwdET=(EditText) findViewById(R.id.passwdET);
		// A phone keypad is used for the password field; setAppFreeUse accepts it only when the
		// trimmed text is exactly 6 characters.
		passwdET.setInputType(InputType.TYPE_CLASS_PHONE);
		
		noManGetCallOpenSwitch=(ImageView) findViewById(R.id.noManGetCallOpenSwitch);
		noManGetCallOpenSwitch.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Flips the stored state: tag 1 becomes 0 with the closed image, any other tag
				// becomes 1 with the open image; the Integer cast unboxes before the comparison.
				if((Integer)noManGetCallOpenSwitch.getTag()==1){
					noManGetCallOpenSwitch.setTag(0);
					noManGetCallOpenSwitch.setImageResource(R.drawable.set_close);
				}else{
					noManGetCallOpenSwitch.setTag(1);
					noManGetCallOpenSwitch.setImageResource(R.drawable.set_open);
				}
			}});
		
		parent1ET=(EditText) findViewById(R.id.parent1ET);
		parent1ET.setInputType(InputType.TYPE_CLASS_PHONE);
		parent2ET=(EditText) findViewById(R.id.parent2ET);
		parent2ET.setInputType(InputType.TYPE_CLASS_PHONE);
		noManGetCallTimeET=(EditText) findViewById(R.id.noManGetCallTimeET);
		noManGetCallTimeET.setInputType(InputType.TYPE_CLASS_PHONE);

		// The power-save section stays hidden unless the caller passes hasPowerSave as true;
		// heartbeatET is still read and range-checked in setAppFreeUse whether or not the section
		// is shown.
		if(getIntent().getBooleanExtra("hasPowerSave", false)){
			findViewById(R.id.powersaveLL).setVisibility(View.VISIBLE);
		}
		heartbeatET=(EditText) findViewById(R.id.heartbeatET);
		heartbeatET.setInputType(InputType.TYPE_CLASS_PHONE);
		nightPowerSaveOpenSwitch=(ImageView) findViewById(R.id.nightPowerSaveOpenSwitch);
		nightPowerSaveOpenSwitch.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if((Integer)nightPowerSaveOpenSwitch.getTag()==1){
					nightPowerSaveOpenSwitch.setTag(0);
					nightPowerSaveOpenSwitch.setImageResource(R.drawable.set_close);
				}else{
					nightPowerSaveOpenSwitch.setTag(1);
					nightPowerSaveOpenSwitch.setImageResource(R.drawable.set_open);
				}
			}});
		lowPowerPowerSaveOpenSwitch=(ImageView) findViewById(R.id.lowPowerPowerSaveOpenSwitch);
		lowPowerPowerSaveOpenSwitch.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if((Integer)lowPowerPowerSaveOpenSwitch.getTag()==1){
					lowPowerPowerSaveOpenSwitch.setTag(0);
					lowPowerPowerSaveOpenSwitch.setImageResource(R.drawable.set_close);
				}else{
					lowPowerPowerSaveOpenSwitch.setTag(1);
					lowPowerPowerSaveOpenSwitch.setImageResource(R.drawable.set_open);
				}
			}});
		// The shutdown section, with its password switch and power-off link, is shown only when
		// the caller passes hasShutdown as true.
		if(getIntent().getBooleanExtra("hasShutdown", false)){
			findViewById(R.id.shutdownLL).setVisibility(View.VISIBLE);
		}
		shutdownNeedPasswdOpenSwitch=(ImageView) findViewById(R.id.shutdownNeedPasswdOpenSwitch);
		shutdownNeedPasswdOpenSwitch.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if((Integer)shutdownNeedPasswdOpenSwitch.getTag()==1){
					shutdownNeedPasswdOpenSwitch.setTag(0);
					shutdownNeedPasswdOpenSwitch.setImageResource(R.drawable.set_close);
				}else{
					shutdownNeedPasswdOpenSwitch.setTag(1);
					shutdownNeedPasswdOpenSwitch.setImageResource(R.drawable.set_open);
				}
			}});
		TextView sendTxt=(TextView) findViewById(R.id.send);
		// setFlags replaces the paint's whole flag set with underline plus anti-alias, so the text
		// is drawn like a link.
		sendTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
		sendTxt.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Power-off needs confirmation: only the dialog's submit button calls
				// act("poweroff") and then dismisses the dialog.
				final TDAlertDialog dlg=new TDAlertDialog(TerminalModelSetActivity.this, getResources().getString(R.string.alert_msg_poweroff));
				dlg.setSubmitListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						act("poweroff");
						dlg.dismiss();
					}});
				dlg.show();
			}});
		
		submitB=(Button) findViewById(R.id.submit);
		submitB.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				setAppFreeUse();
			}});
		
		// The load starts as soon as the screen is built, so the form stays hidden until the
		// server answers successfully.
		queryFreeUse();
	}
	
	private LinearLayout model0,model1,model2;
	private ImageView ck0,ck1,ck2;
	/**
	 * selectedModelType is the mode currently picked on screen; newModelType is the mode last
	 * loaded or successfully saved, and only it is returned by finish.
	 */
	private int selectedModelType;
	private int newModelType;
	private EditText passwdET;
	private EditText parent1ET;
	private EditText parent2ET;

	/**
	 * A null result means the request itself failed, while a result that is not a success carries
	 * an error code mapped to a message; both cases swap the spinner for the retry text. On
	 * success the waiting panel is hidden first, and the form is shown only if initView returns
	 * without throwing; a thrown exception is caught here, leaving showLayout GONE.
	 */
	private void queryFreeUse(){
		waitingLL.setVisibility(View.VISIBLE);
		showLayout.setVisibility(View.GONE);
		refreshTV.setVisibility(View.GONE);
		waitingPB.setVisibility(View.VISIBLE);
		// Every request starts from the application's token map and adds "s", which names the
		// server operation.
		Map<String, String> paramsMap=((ABDApplication)getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "getAppFreeUse");
		GKHttp gkh=new GKHttp(this);
		gkh.requestReJSONObjectAsync("https://server.example/app/api.app",false, 0, paramsMap,new GKHttp.AsyncCallBack<JSONObject>(){
			@Override
			public void onHttpReturn(JSONObject result) {
				if(result==null){
					showShortToast(R.string.toast_http_fail2);
					waitingPB.setVisibility(View.GONE);
					refreshTV.setVisibility(View.VISIBLE);
				}else{
					if(HttpReturnJsonUtil.isSuccess(result)){
						waitingLL.setVisibility(View.GONE);
						try {
							initView(result);
							showLayout.setVisibility(View.VISIBLE);
						} catch (Exception e) {
						}
					}else{
						showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
						waitingPB.setVisibility(View.GONE);
						refreshTV.setVisibility(View.VISIBLE);
					}
				}
			}});
	}
	/**
	 * JSONObject getInt and getString throw JSONException when a key is missing, so a missing key
	 * among the first six leaves every view untouched, while one missing later leaves the form
	 * partly filled and hasInit false. For example, appFreeUse 1 shows ck1, and both mode fields
	 * become 1.
	 */
	private void initView(JSONObject result) throws JSONException{
		int appFreeUse=result.getInt("appFreeUse");
		String unlockPasswd=result.getString("unlockPasswd");
		String noManGetCallSet=result.getString("noManGetCallSet");
		String noManGetCallTime=result.getString("noManGetCallTime");
		String guardian1=result.getString("guardian1");
		String guardian2=result.getString("guardian2");
		// Only the matching check mark is made visible; a value outside 0 to 2 shows none but is
		// still stored in selectedModelType.
		if(appFreeUse==0){
			ck0.setVisibility(View.VISIBLE);
		}else if(appFreeUse==1){
			ck1.setVisibility(View.VISIBLE);
		}else if(appFreeUse==2){
			ck2.setVisibility(View.VISIBLE);
		}
		selectedModelType=appFreeUse;
		newModelType=selectedModelType;
		passwdET.setText(unlockPasswd);
		// Only the string "1" turns a switch on; "0" or any other value turns it off.
		if("1".equals(noManGetCallSet)){
			noManGetCallOpenSwitch.setTag(1);
			noManGetCallOpenSwitch.setImageResource(R.drawable.set_open);
		}else{
			noManGetCallOpenSwitch.setTag(0);
			noManGetCallOpenSwitch.setImageResource(R.drawable.set_close);
		}
		parent1ET.setText(guardian1);
		parent2ET.setText(guardian2);
		noManGetCallTimeET.setText(noManGetCallTime);
		heartbeatET.setText(result.getString("heartbeat"));
		String nightPowerSave=result.getString("nightPowerSave");
		String lowPowerPowerSave=result.getString("lowPowerPowerSave");
		if("1".equals(nightPowerSave)){
			nightPowerSaveOpenSwitch.setTag(1);
			nightPowerSaveOpenSwitch.setImageResource(R.drawable.set_open);
		}else{
			nightPowerSaveOpenSwitch.setTag(0);
			nightPowerSaveOpenSwitch.setImageResource(R.drawable.set_close);
		}
		if("1".equals(lowPowerPowerSave)){
			lowPowerPowerSaveOpenSwitch.setTag(1);
			lowPowerPowerSaveOpenSwitch.setImageResource(R.drawable.set_open);
		}else{
			lowPowerPowerSaveOpenSwitch.setTag(0);
			lowPowerPowerSaveOpenSwitch.setImageResource(R.drawable.set_close);
		}
		String shutdownPasswdOpen=result.getString("shutdownPasswdOpen");
		if("1".equals(shutdownPasswdOpen)){
			shutdownNeedPasswdOpenSwitch.setTag(1);
			shutdownNeedPasswdOpenSwitch.setImageResource(R.drawable.set_open);
		}else{
			shutdownNeedPasswdOpenSwitch.setTag(0);
			shutdownNeedPasswdOpenSwitch.setImageResource(R.drawable.set_close);
		}
		// Set only after every field has been read, so finish returns a result only after a fully
		// parsed response.
		hasInit=true;
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure with a toast: password length
	 * exactly 6, no-answer time present and at least 20, heartbeat present and between 5 and 15.
	 * Only when all pass is the request built; on success newModelType takes the picked mode
	 * before finish, so the caller receives the saved value.
	 */
	private void setAppFreeUse(){
		String passwd=passwdET.getText().toString().trim();
		if(passwd.length()!=6){
			showShortToast(R.string.toast_need_model_set_passwd);
		}else{
			String noManGetCallTime=noManGetCallTimeET.getText().toString().trim();
			if(noManGetCallTime.length()<1){
				showShortToast(R.string.toast_need_model_set_nomangetcalltime);
			}else if(parseIntOrInvalid(noManGetCallTime)<20){
				showShortToast(R.string.toast_model_set_nomangetcalltime_not_less_20);
			}else{
				String heartbeat=heartbeatET.getText().toString().trim();
				if(heartbeat.length()<1){
					showShortToast(R.string.toast_need_model_set_powersave1);
				}else{
					int heartbeatI=parseIntOrInvalid(heartbeat);
					if(heartbeatI<5||heartbeatI>15){
						showShortToast(R.string.toast_model_set_powersave1_not_right);
					}else{
						Map<String, String> paramsMap=((ABDApplication)getApplication()).getJsonTokenMap(this);
						paramsMap.put("s", "setAppFreeUse");
						// The switch tags are Integers, so toString sends them as "1" or "0".
						paramsMap.put("freeUse", selectedModelType+"");
						paramsMap.put("passwd", passwd);
						paramsMap.put("noManGetCallSet", noManGetCallOpenSwitch.getTag().toString());
						paramsMap.put("noManGetCallTime", noManGetCallTime);
						paramsMap.put("guardian1", parent1ET.getText().toString().trim());
						paramsMap.put("guardian2", parent2ET.getText().toString().trim());
						// The heartbeat is sent as its parsed number, so a typed "07" goes out as
						// "7", whereas noManGetCallTime is sent as the trimmed text.
						paramsMap.put("heartbeat", heartbeatI+"");
						paramsMap.put("nightPowerSave",nightPowerSaveOpenSwitch.getTag().toString());
						paramsMap.put("lowPowerPowerSave",lowPowerPowerSaveOpenSwitch.getTag().toString());
						paramsMap.put("shutdownPasswdOpen", shutdownNeedPasswdOpenSwitch.getTag().toString());
						GKHttp gkh=new GKHttp(this);
						gkh.requestReJSONObjectAsync("https://server.example/app/api.app",false, 1, paramsMap,new GKHttp.AsyncCallBack<JSONObject>(){
							@Override
							public void onHttpReturn(JSONObject result) {
								if(result==null){
									showShortToast(R.string.toast_http_fail2);
								}else{
									if(HttpReturnJsonUtil.isSuccess(result)){
										showShortToast(R.string.toast_sync_success);
										newModelType=selectedModelType;
										finish();
									}else{
										showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
									}
								}
							}});
					}
				}
			}
		}
	}
	
	/**
	 * Parses a typed number, returning -1 when the text is not a valid int.
	 */
	private static int parseIntOrInvalid(String s){
		// Text that does not parse yields -1, which falls below both lower bounds used in
		// setAppFreeUse (20 and 5), so such input is rejected by the range checks.
		try{
			return Integer.parseInt(s);
		}catch(NumberFormatException e){
			return -1;
		}
	}
	
	/**
	 * Sends a remote action by name through the doRemote operation and only reports the outcome in
	 * a toast; the form and the mode fields are not changed.
	 */
	private void act(String act){
		Map<String, String> paramsMap=((ABDApplication)getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "doRemote");
		paramsMap.put("act", act);
		GKHttp gkh=new GKHttp(this);
		gkh.requestReJSONObjectAsync("https://server.example/app/api.app",false, 1, paramsMap,new GKHttp.AsyncCallBack<JSONObject>(){
			@Override
			public void onHttpReturn(JSONObject result) {
				if(result==null){
					showShortToast(R.string.toast_http_fail2);
				}else{
					if(HttpReturnJsonUtil.isSuccess(result)){
						showShortToast(R.string.toast_remote_control_act_success);
					}else{
						showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
					}
				}
			}});
	}
	
	/**
	 * False until initView finishes reading the whole response; finish checks it before setting a
	 * result.
	 */
	private boolean hasInit=false;
	@Override
	public void finish() {
		if(hasInit){
			Intent data=new Intent();
			data.putExtra("newModelType", newModelType);
			setResult(Menu2Activity.RESULT_CODE_REFRESH_MODEL_TXT, data);
		}
		super.finish();
	}
}

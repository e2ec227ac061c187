/*
 * Lets the user bind and unbind terminals and lists the current bindings returned by the server.
 * On create, getTerminalInfo asks for the binding info and shows a waiting panel until the reply
 * arrives. A reply that passes HttpReturnJsonUtil.isSuccess is handed to initPage, which rebuilds
 * both lists. The add button opens a type menu that shows either the login-name/password form or
 * the IMEI form, and each form's save button builds a parameter map and calls terminalBind. Bind
 * and unbind replies carry the same lists, so initPage redraws the page after each one, and a
 * successful bind also stores the terminal's profile in the local TerminalUserInfoDB.
 */
package com.melbeno.main;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.R;
import com.melbeno.app.WaitDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.db.TerminalUserInfo;
import com.melbeno.db.TerminalUserInfoDB;
import com.melbeno.util.HttpReturnJsonUtil;
import com.melbeno.widget.BindTerminalTypePopMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TerminalBindActivity extends WaitDialogActivity{

	/**
	 * Waiting panel, retry text and spinner: getTerminalInfo shows the panel with the spinner, and
	 * a failed load swaps the spinner for the retry text.
	 */
	private LinearLayout				waitingLL;
	private	TextView					refreshTV;
	private ProgressBar					waitingPB;
	private ScrollView					scrollLayout;

	/**
	 * Login-name/password form; initPage hides it, and it is shown again only when the type menu
	 * picks a type other than TYPE_I9P.
	 */
	private LinearLayout				tAddLL;
	private EditText					terminalLoginNameET;
	private EditText					terminalLoginPasswdET;
	/**
	 * IMEI form, shown only when the type menu returns TYPE_I9P.
	 */
	private LinearLayout				tAddImeiLL;
	private EditText					terminalImeiET;

	/**
	 * Containers for the user's bound terminals (from "uts", with unbind buttons) and for the
	 * "brs" entries (shown without an unbind button).
	 */
	private LinearLayout				btLayout;
	private LinearLayout				brLayout;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terminalbind);

		scrollLayout = (ScrollView) findViewById(R.id.scrolllayout);

		// Returning false leaves the touch to the ScrollView so it still scrolls; the listener
		// only hides the keyboard when a touch starts.
		scrollLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event){
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					//隐藏键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				return false;
			}
		});

		TextView headtitle = (TextView) findViewById(R.id.headtitle);
		headtitle.setText(R.string.title_terminal_bind);
		headtitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		ImageView headback = (ImageView) findViewById(R.id.headback);
		headback.setVisibility(View.VISIBLE);
		headback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		waitingLL = (LinearLayout) findViewById(R.id.waitingLayout);
		refreshTV = (TextView) findViewById(R.id.waitingFailText);
		waitingPB = (ProgressBar) findViewById(R.id.statusWaiting);
		// Tapping the retry text, visible only after a failed load, repeats the whole load.
		refreshTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getTerminalInfo();
			}
		});

		tAddLL = (LinearLayout) findViewById(R.id.tAddLayout);
		terminalLoginNameET = (EditText) findViewById(R.id.terminalLoginName);
		terminalLoginPasswdET = (EditText) findViewById(R.id.terminalLoginPasswd);
		tAddImeiLL= (LinearLayout) findViewById(R.id.tAddImeiLayout);
		terminalImeiET = (EditText) findViewById(R.id.terminalImei);
		findViewById(R.id.tAdd).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				new BindTerminalTypePopMenu(TerminalBindActivity.this, new BindTerminalTypePopMenu.OnDataSelectListener(){
					@Override
					public void onDataSelect(String[] selectedData){
						// selectedData[0] holds the chosen type as a numeric string, and
						// Integer.valueOf throws NumberFormatException if it is not one. Both
						// branches clear all three fields, so text typed for one type never
						// carries over into the other form.
						if(Integer.valueOf(selectedData[0]) == BindTerminalTypePopMenu.TYPE_I9P){
							tAddLL.setVisibility(View.GONE);
							terminalLoginNameET.setText("");
							terminalLoginPasswdET.setText("");
							tAddImeiLL.setVisibility(View.VISIBLE);
							terminalImeiET.setText("");
						}
						else{
							tAddLL.setVisibility(View.VISIBLE);
							terminalLoginNameET.setText("");
							terminalLoginPasswdET.setText("");
							tAddImeiLL.setVisibility(View.GONE);
							terminalImeiET.setText("");
						}
					}
				}).show();
			}
		});

		btLayout = (LinearLayout) findViewById(R.id.btLayout);
		brLayout = (LinearLayout) findViewById(R.id.brLayout);

		findViewById(R.id.tsave).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String loginName = terminalLoginNameET.getText().toString().trim();
				// The name is trimmed before the check, so a name of only spaces is rejected; the
				// password is not trimmed, so spaces count as characters.
				if(loginName.length() < 1){
					showShortToast(R.string.toast_need_terminal_account);
					return;
				}
				String loginPasswd = terminalLoginPasswdET.getText().toString();
				if(loginPasswd.length() < 1){
					showShortToast(R.string.toast_need_terminal_passwd);
					return;
				}

				//隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				// Starts from the application's token map; the "s" key selects the server method,
				// and this form adds loginName and loginPasswd where the IMEI form adds imei
				// instead.
				Map<String, String> paramsMap = ((ABDApplication)getApplication()).getJsonTokenMap(TerminalBindActivity.this);
				paramsMap.put("s", "bindTerminal");
				paramsMap.put("loginName", loginName);
				paramsMap.put("loginPasswd", loginPasswd);
				terminalBind(paramsMap);
			}
		});

		findViewById(R.id.tsaveImei).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				String imei = terminalImeiET.getText().toString().trim();
				if(imei.length() < 1){
					showShortToast(R.string.toast_need_terminal_imei);
					return;
				}

				//隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				Map<String, String> paramsMap = ((ABDApplication)getApplication()).getJsonTokenMap(TerminalBindActivity.this);
				paramsMap.put("s", "bindTerminal");
				paramsMap.put("imei", imei);
				terminalBind(paramsMap);
			}
		});

		// The load runs once on create; later refreshes come from the retry text or from bind and
		// unbind replies.
		getTerminalInfo();
	}

	private void getTerminalInfo(){
		// Resets to the loading state (spinner shown, retry text and content hidden), so a retry
		// after a failure looks the same as the first load.
		waitingLL.setVisibility(View.VISIBLE);
		scrollLayout.setVisibility(View.GONE);
		refreshTV.setVisibility(View.GONE);
		waitingPB.setVisibility(View.VISIBLE);

		Map<String, String> paramsMap = ((ABDApplication)getApplication()).getJsonTokenMap(TerminalBindActivity.this);
		paramsMap.put("s", "bindInfo");
		new GKHttp(TerminalBindActivity.this).requestReJSONObjectAsync("https://server.example/app/service.app", false, 0, paramsMap, new GKHttp.AsyncCallBack<JSONObject>(){
			@Override
			public void onHttpReturn(JSONObject result){
				// Both a null result and a non-success reply keep the waiting panel up, with the
				// retry text in place of the spinner.
				if(result == null){
					showShortToast(R.string.toast_http_fail2);
					waitingPB.setVisibility(View.GONE);
					refreshTV.setVisibility(View.VISIBLE);
				}
				else{
					if(HttpReturnJsonUtil.isSuccess(result)){
						// scrollLayout is made visible only after initPage has filled both lists
						// without throwing.
						waitingLL.setVisibility(View.GONE);
						try{
							initPage(result);
							scrollLayout.setVisibility(View.VISIBLE);
						}catch (Exception e){
						}
					}
					else{
						showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
						waitingPB.setVisibility(View.GONE);
						refreshTV.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	private void terminalBind(Map<String, String> paramsMap){
		new GKHttp(TerminalBindActivity.this).requestReJSONObjectAsync("https://server.example/app/service.app", false, 1, paramsMap, new GKHttp.AsyncCallBack<JSONObject>() {
			@Override
			public void onHttpReturn(JSONObject result) {
				if(result == null){
					showShortToast(R.string.toast_http_fail2);
				}
				else{
					if(HttpReturnJsonUtil.isSuccess(result)){
						showShortToast(R.string.toast_terminal_bind_success);
						// Sets PersonalCenterActivity.RESULT_CODE_VERIFY_LOGIN as the activity
						// result for the caller; it is set before the parsing below, so a parse
						// failure does not undo it.
						setResult(PersonalCenterActivity.RESULT_CODE_VERIFY_LOGIN);
						try{
							// getString throws JSONException when any of these five keys is
							// missing, which skips both the local save and the redraw below.
							String terminalId = result.getString("terminalId");
							String nickName = result.getString("nickName");
							String icon = result.getString("icon");
							String customIcon = result.getString("customIcon");
							String mobile = result.getString("mobile");
							String dbIcon;
							int dbIconType;
							// A non-empty customIcon wins over icon and is stored with the CUSTOM
							// type; for example, customIcon "" stores icon with the SYSTEM type.
							if(customIcon != null && customIcon.length() > 0){
								dbIcon = customIcon;
								dbIconType = StringConstant.TERMINAL_HEAD_PIC_TYPE_CUSTOM;
							}
							else{
								dbIcon = icon;
								dbIconType = StringConstant.TERMINAL_HEAD_PIC_TYPE_SYSTEM;
							}
							TerminalUserInfoDB terminalUserInfoDB = new TerminalUserInfoDB(TerminalBindActivity.this);
							// Upsert keyed by terminalId: insert when no row exists, otherwise
							// update the found row, keeping its id and terminal id and replacing
							// the nickname, icon and mobile.
							TerminalUserInfo terminalUserInfo = terminalUserInfoDB.select(terminalId);
							if(terminalUserInfo == null){
								terminalUserInfoDB.insert(terminalId, nickName, dbIcon, dbIconType, mobile);
							}
							else{
								terminalUserInfoDB.update(terminalUserInfo.getId(), terminalUserInfo.getTerminalId(), nickName, dbIcon, dbIconType, mobile);
							}
							initPage(result);
						}
						catch(Exception e) {}
					}
					else{
						int errorCode = HttpReturnJsonUtil.getErrorCode(result);
						showShortToast(StringConstant.getErrorMsg(errorCode));
						// Only for error code 100021 is the failure reply also passed to initPage
						// to redraw the lists; for any other code the page stays as it was.
						if(errorCode == 100021){
							try{
								initPage(result);
							}
							catch(Exception e) {}
						}
					}
				}
			}
		});
	}

	/**
	 * userTerminalId is the utid of a row in the "uts" list. A success reply redraws the page
	 * through initPage and sets the same activity result as a bind.
	 */
	private void terminalUnBind(String userTerminalId){
		Map<String, String> paramsMap = ((ABDApplication)getApplication()).getJsonTokenMap(TerminalBindActivity.this);
		paramsMap.put("s", "unBindTerminal");
		paramsMap.put("userTerminalId", userTerminalId);
		new GKHttp(TerminalBindActivity.this).requestReJSONObjectAsync("https://server.example/app/service.app", false, 1, paramsMap, new GKHttp.AsyncCallBack<JSONObject>(){
			@Override
			public void onHttpReturn(JSONObject result){
				if(result == null){
					showShortToast(R.string.toast_http_fail2);
				}
				else{
					if(HttpReturnJsonUtil.isSuccess(result)){
						showShortToast(R.string.toast_terminal_unbind_success);
						setResult(PersonalCenterActivity.RESULT_CODE_VERIFY_LOGIN);
						try{
							initPage(result);
						}
						catch(Exception e) {}
					}
					else{
						showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
					}
				}
			}
		});
	}

	/**
	 * Both arrays are read before any view is cleared, so a reply missing either key throws
	 * JSONException and leaves the current lists on screen. Every call also hides and clears both
	 * add forms.
	 */
	private void initPage(JSONObject result) throws JSONException{
		JSONArray utsJa = result.getJSONArray("uts");
		JSONArray brsJa = result.getJSONArray("brs");

		LayoutInflater layoutInflater = LayoutInflater.from(this);

		btLayout.removeAllViews();
		brLayout.removeAllViews();

		tAddLL.setVisibility(View.GONE);
		terminalLoginNameET.setText("");
		terminalLoginPasswdET.setText("");
		tAddImeiLL.setVisibility(View.GONE);
		terminalImeiET.setText("");

		// Nicknames come from the local database; if reading it fails, the empty list means no row
		// gets a nickname in txt2.
		List<TerminalUserInfo> terminalUserInfoList = new ArrayList<TerminalUserInfo>();
		try{
			TerminalUserInfoDB terminalUserInfoDB = new TerminalUserInfoDB(TerminalBindActivity.this);
			terminalUserInfoList = terminalUserInfoDB.selectAll();
		}
		catch(Exception e){}

		// A JSONException partway through the array stops the loop and propagates, leaving the
		// rows already added.
		for(int i=0, l=utsJa.length(); i<l; i++){
			JSONObject utsJo = utsJa.getJSONObject(i);
			String terminalId = utsJo.getString("utterminalid");
			String showName = utsJo.getString("utshowname");
			// Final so the unbind listener below can capture this row's id.
			final String utId = utsJo.getString("utid");

			final LinearLayout itemView = (LinearLayout) layoutInflater.inflate(R.layout.terminalbind_terminal_item, null);
			((TextView) itemView.findViewById(R.id.txt1)).setText(showName);
			// Linear scan per row that stops at the first stored terminal whose id equals
			// utterminalid; with no match, txt2 keeps its inflated text.
			for(TerminalUserInfo terminalUserInfo : terminalUserInfoList){
				if(terminalUserInfo.getTerminalId().equals(terminalId)){
					((TextView) itemView.findViewById(R.id.txt2)).setText(terminalUserInfo.getNickName());
					break;
				}
			}
			((Button)itemView.findViewById(R.id.unbind)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					terminalUnBind(utId);
				}
			});
			btLayout.addView(itemView);
		}

		for(int i=0, l=brsJa.length(); i<l; i++){
			JSONObject brsJo = brsJa.getJSONObject(i);
			String adminPhone = brsJo.getString("bradmin");
			String showName = brsJo.getString("brshowname");

			LinearLayout itemView = (LinearLayout) layoutInflater.inflate(R.layout.terminalbind_terminal_item, null);
			((TextView)itemView.findViewById(R.id.txt1)).setText(showName);
			((TextView)itemView.findViewById(R.id.txt2)).setText(adminPhone);
			// INVISIBLE rather than GONE keeps the button's space in the shared item layout while
			// hiding it for these entries.
			itemView.findViewById(R.id.unbind).setVisibility(View.INVISIBLE);
			brLayout.addView(itemView);
		}
	}
}

/*
 * Lists the terminals bound to the account and lets the user bind another one, either by login
 * name and password or by IMEI, or unbind a listed one. getTerminalInfo requests bindInfo at start
 * and on retry. The bind and unbind handlers, and getTerminalInfo, all pass their response to
 * initPage, which reads uts and brs from it and rebuilds both lists from scratch. A text watcher
 * on the login-name field sets bindType, and the save button reads bindType to choose which
 * parameters to send. After a successful bind the returned profile is written to
 * TerminalUserInfoDB, and initPage reads that table to show nicknames.
 */
package com.melbeno.main;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.GKHttp.AsyncCallBack;
import com.melbeno.R;
import com.melbeno.app.WaitLeftDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.db.TerminalUserInfo;
import com.melbeno.db.TerminalUserInfoDB;
import com.melbeno.util.HttpReturnJsonUtil;
import com.melbeno.widget.BindTerminalTypePopMenu;
import com.melbeno.widget.TerminalBindTypeListBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TerminalBind2Activity extends WaitLeftDialogActivity {
	
	private ScrollView scrollLayout;
	private LinearLayout waitingLL;
	private TextView refreshTV;
	private ProgressBar waitingPB;

	private LinearLayout tAddLL,tAddImeiLL;
	private EditText terminalLoginNameET,terminalLoginPasswdET,terminalImeiET;
	
	private TerminalBindTypeListBox terminalBindTypeListBox;
	
	private LinearLayout btLayout,brLayout;
	
	/**
	 * Starts as TYPE_OTHERS, meaning account and password; only EditChangedListener changes it.
	 */
	private int bindType = BindTerminalTypePopMenu.TYPE_OTHERS;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terminalbind_2);
		
		scrollLayout = (ScrollView)findViewById(R.id.scrolllayout);
		// Returning false leaves the event to the ScrollView, so scrolling still works after the
		// keyboard is hidden on touch-down.
		scrollLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
		        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  //强制隐藏键盘
		        }
				return false;
			}
		});
		
		TextView headtitle = (TextView) findViewById(R.id.headtitle);
		headtitle.setText(R.string.title_terminal_bind);
		headtitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		
		ImageView headback = (ImageView)findViewById(R.id.headback);
		headback.setVisibility(View.VISIBLE);
		headback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		waitingLL = (LinearLayout)findViewById(R.id.waitingLayout);
		refreshTV = (TextView)findViewById(R.id.waitingFailText);
		waitingPB = (ProgressBar)findViewById(R.id.statusWaiting);
		refreshTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getTerminalInfo();
			}
		});
		
		tAddLL = (LinearLayout)findViewById(R.id.tAddLayout);
		terminalLoginNameET = (EditText)findViewById(R.id.terminalLoginName);
		terminalLoginPasswdET = (EditText)findViewById(R.id.terminalLoginPasswd);
		
		tAddImeiLL = (LinearLayout)findViewById(R.id.tAddImeiLayout);
		terminalImeiET = (EditText)findViewById(R.id.terminalImei);
		
		// Shows the account form with cleared fields; initPage hides and clears it again after
		// every reload.
		findViewById(R.id.tAdd).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tAddLL.setVisibility(View.VISIBLE);
				terminalLoginNameET.setText("");
				terminalLoginPasswdET.setText("");
			}
		});
		
		// One field serves for both a login name and an IMEI; its length decides bindType.
		terminalLoginNameET.addTextChangedListener(new EditChangedListener());
		
		btLayout = (LinearLayout)findViewById(R.id.btLayout);
		brLayout = (LinearLayout)findViewById(R.id.brLayout);
		
		// 绑定终端
		findViewById(R.id.tsave).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In IMEI mode the value is taken from terminalLoginNameET, not terminalImeiET,
				// because the watcher switches mode on that field's length; no password is sent in
				// this mode.
				if(bindType == BindTerminalTypePopMenu.TYPE_I9P) {//绑定IMEI
					String imei = terminalLoginNameET.getText().toString().trim();
					if(imei.length() < 1) {
						showShortToast(R.string.toast_need_terminal_imei);
						return ;
					}
					//隐藏键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					
					// The base parameters come from the application's getJsonTokenMap; s names the
					// server action.
					Map<String, String> paramsMap = ((ABDApplication)getApplication()).getJsonTokenMap(TerminalBind2Activity.this);
					paramsMap.put("s", "bindTerminal");
					paramsMap.put("imei", imei);
					
					terminalBind(paramsMap);
				} else {//绑定账号
					String loginName = terminalLoginNameET.getText().toString().trim();
					if(loginName.length() < 1) {
						showShortToast(R.string.toast_need_terminal_account);
						return ;
					}
					// Unlike the name, the password is not trimmed, so leading or trailing spaces
					// are sent as typed.
					String loginPasswd = terminalLoginPasswdET.getText().toString();
					if(loginPasswd.length() < 1) {
						showShortToast(R.string.toast_need_terminal_passwd);
						return ;
					}
					//隐藏键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					
					Map<String, String> paramsMap = ((ABDApplication)getApplication()).getJsonTokenMap(TerminalBind2Activity.this);
					paramsMap.put("s", "bindTerminal");
					paramsMap.put("loginName", loginName);
					paramsMap.put("loginPasswd", loginPasswd);
					
					terminalBind(paramsMap);
				}
			}
		});
		
		getTerminalInfo();
	}
	
	/**
	 * Hides the scroll content behind the spinner and requests s=bindInfo; on a null result or an
	 * error code the spinner gives way to the retry text.
	 */
	private void getTerminalInfo() {
		waitingLL.setVisibility(View.VISIBLE);
		scrollLayout.setVisibility(View.GONE);
		refreshTV.setVisibility(View.GONE);
		waitingPB.setVisibility(View.VISIBLE);
	
		Map<String, String> paramsMap = ((ABDApplication)getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "bindInfo");
	
		new GKHttp(this).requestReJSONObjectAsync("https://app-server.example/app/api.app", false, 0, paramsMap, new AsyncCallBack<JSONObject>(){
			@Override
			public void onHttpReturn(JSONObject result) {
				if(result == null){
					showShortToast(R.string.toast_http_fail2);
					waitingPB.setVisibility(View.GONE);
					refreshTV.setVisibility(View.VISIBLE);
					return ;
				}
				if(HttpReturnJsonUtil.isSuccess(result)){
					waitingLL.setVisibility(View.GONE);
					// If initPage throws on this response, the waiting layout is already hidden
					// and scrollLayout stays GONE.
					try{
						initPage(result);
						scrollLayout.setVisibility(View.VISIBLE);
					}catch (Exception e) {
					}
				}else{
					showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
					waitingPB.setVisibility(View.GONE);
					refreshTV.setVisibility(View.VISIBLE);
				}
			}});
	}
	
	/**
	 * Sends a bind request built by the save button. On success it sets the result for the calling
	 * activity, caches the returned terminal profile, and rebuilds the lists from the same
	 * response.
	 */
	private void terminalBind(Map<String, String> paramsMap) {
		new GKHttp(this).requestReJSONObjectAsync("https://app-server.example/app/api.app", false, 1, paramsMap, new AsyncCallBack<JSONObject>(){
			@Override
			public void onHttpReturn(JSONObject result) {
				if(result == null){
					showShortToast(R.string.toast_http_fail2);
					return ;
				}
				if(HttpReturnJsonUtil.isSuccess(result)){
					showShortToast(R.string.toast_terminal_bind_success);
					// Tells the activity that started this one that the bindings changed, using a
					// result code defined by PersonalCenterActivity.
					setResult(PersonalCenterActivity.RESULT_CODE_VERIFY_LOGIN);
					try{
						String terminalId = result.getString("terminalId");
						String nickName = result.getString("nickName");
						String icon = result.getString("icon");
						String customIcon = result.getString("customIcon");
						String mobile = result.getString("mobile");
						String dbIcon;
						int dbIconType;
						// A non-empty customIcon takes precedence over icon, and the type constant
						// records which one was stored; e.g. customIcon "" falls back to icon with
						// the system type.
						if(customIcon != null && customIcon.length() > 0) {
							dbIcon = customIcon;
							dbIconType = StringConstant.TERMINAL_HEAD_PIC_TYPE_CUSTOM;
						} else {
							dbIcon = icon;
							dbIconType = StringConstant.TERMINAL_HEAD_PIC_TYPE_SYSTEM;
						}
						
						TerminalUserInfoDB terminalUserInfoDB = new TerminalUserInfoDB(TerminalBind2Activity.this);
						// Looks the terminal up by terminalId so a repeat bind updates the
						// existing row, keeping its stored id and terminalId, instead of adding a
						// second one.
						TerminalUserInfo terminalUserInfo = terminalUserInfoDB.select(terminalId);
						if(terminalUserInfo == null) {//插入
							terminalUserInfoDB.insert(terminalId, nickName, dbIcon, dbIconType, mobile);
						} else {//更新
							terminalUserInfoDB.update(terminalUserInfo.getId(), terminalUserInfo.getTerminalId(), nickName, dbIcon, dbIconType, mobile);
						}
						// Runs after the database write so the rebuilt list shows the new
						// nickname. A missing key in any getString above skips both the write and
						// the rebuild.
						initPage(result);
					}catch (Exception e) {
					}
				}else{
					int errorCode = HttpReturnJsonUtil.getErrorCode(result);
					showShortToast(StringConstant.getErrorMsg(errorCode));
					// Only this error code also redraws the lists from the failed response; if uts
					// or brs is absent, the empty catch absorbs the exception and the old lists
					// remain.
					if(errorCode == 100021) {
						try{
							initPage(result);
						}catch (Exception e) {
						}
					}
				}
			}});
	}
	
	/**
	 * Unbinds by the utid captured in a row's button. On success the lists are rebuilt from the
	 * response; the local TerminalUserInfoDB rows are left untouched.
	 */
	private void terminalUnBind(String userTerminalId) {
		Map<String, String> paramsMap = ((ABDApplication)getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "unBindTerminal");
		paramsMap.put("userTerminalId", userTerminalId);
		
		new GKHttp(this).requestReJSONObjectAsync("https://app-server.example/app/api.app", false, 1, paramsMap, new AsyncCallBack<JSONObject>(){
			@Override
			public void onHttpReturn(JSONObject result) {
				if(result == null){
					showShortToast(R.string.toast_http_fail2);
					return ;
				}
				if(HttpReturnJsonUtil.isSuccess(result)){
					showShortToast(R.string.toast_terminal_unbind_success);
					setResult(PersonalCenterActivity.RESULT_CODE_VERIFY_LOGIN);
					try{
						initPage(result);
					}catch (Exception e) {
					}
				}else{
					showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
				}
			}});
	}
	
	/**
	 * Both arrays are read first, so a response without uts or brs throws before any view is
	 * cleared. The method then empties both list containers, hides and clears the two add forms,
	 * and inflates one row per uts entry, which has an unbind button, and one per brs entry, which
	 * does not.
	 */
	private void initPage(JSONObject result) throws JSONException {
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
		
		List<TerminalUserInfo> terminalUserInfoList = new ArrayList<TerminalUserInfo>();//从数据库里取出所有终端的信息
		try{
			TerminalUserInfoDB terminalUserInfoDB = new TerminalUserInfoDB(this);
			// If the database read fails, the list stays empty and rows simply show no nickname.
			terminalUserInfoList = terminalUserInfoDB.selectAll();
		}catch(Exception e) {
		}
		
		for(int i = 0, l = utsJa.length(); i < l; i++) {//循环遍历用户终端
			JSONObject utsJo = utsJa.getJSONObject(i);
			final String terminalId = utsJo.getString("utterminalid");
			final String showName = utsJo.getString("utshowname");
			final String softVersion = utsJo.getString("utsoftversion");
			final String utId = utsJo.getString("utid");
			LinearLayout itemView = (LinearLayout)layoutInflater.inflate(R.layout.terminalbind_terminal_item2, null);
			Log.i("softVersion---------", softVersion);
			Log.i("showName---------", showName);
			TextView txt3 = (TextView)itemView.findViewById(R.id.txt3);
			txt3.setText(softVersion);
			txt3.setVisibility(View.VISIBLE);
			TextView txt1 = (TextView)itemView.findViewById(R.id.txt1);
			txt1.setText(showName);
			
			// Searches the cached list for each row; the first entry with a matching terminalId
			// fills txt2, otherwise txt2 keeps its layout default.
			for(TerminalUserInfo terminalUserInfo : terminalUserInfoList) {
				if(terminalUserInfo.getTerminalId().equals(terminalId)) {
					TextView txt2 = (TextView)itemView.findViewById(R.id.txt2);
					txt2.setText(terminalUserInfo.getNickName());
					break;
				}
			}
			Button unbind = (Button)itemView.findViewById(R.id.unbind);
			// utId is final so each listener captures its own row's value; the unbind request
			// sends this user-terminal id, not terminalId.
			unbind.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					terminalUnBind(utId);
				}
			});
			btLayout.addView(itemView);
		}
		
		
		for(int i = 0, l = brsJa.length(); i < l; i++) {
			JSONObject brsJo = brsJa.getJSONObject(i);
			String adminPhone = brsJo.getString("bradmin");//管理员账号
			final String showName = brsJo.getString("brshowname");
			
			LinearLayout itemView = (LinearLayout)layoutInflater.inflate(R.layout.terminalbind_terminal_item, null);
			TextView txt1 = (TextView)itemView.findViewById(R.id.txt1);
			txt1.setText(showName);
			TextView txt2 = (TextView)itemView.findViewById(R.id.txt2);
			txt2.setText(adminPhone);
			Button unbind = (Button)itemView.findViewById(R.id.unbind);
			// INVISIBLE keeps the button's space in the row while it can be neither seen nor
			// tapped.
			unbind.setVisibility(View.INVISIBLE);
			brLayout.addView(itemView);
		}
	}
	
	/**
	 * Recomputes bindType from the login-name text after every edit.
	 */
	class EditChangedListener implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// 15位及以上的输入按IMEI绑定处理
			String loginName = terminalLoginNameET.getText().toString();
			// E.g. 14 characters keep TYPE_OTHERS, typing a 15th switches to TYPE_I9P, and
			// deleting back to 14 switches back; the else-if test is always true when it is
			// reached.
			if(loginName.length() >= 15){
				bindType = BindTerminalTypePopMenu.TYPE_I9P;
			}else if(loginName.length() < 15){
				bindType = BindTerminalTypePopMenu.TYPE_OTHERS;
			}
			Log.i("afterTextChanged--", loginName);
		}
		
	}

}

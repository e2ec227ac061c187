/*
 * Builds the app's main tabbed screen from a JSON "menuinfo" string in the launching intent, using
 * its flags to choose the home menu activity and which extra tabs appear. The call, pos, msg,
 * msgptp and bp tabs behave as buttons: selecting one snaps back to the last content tab and
 * starts a separate activity. The home and "my" tabs receive a serializable MainTabListener that
 * calls back into this activity to re-verify login, switch terminal, refresh message badges or
 * update the custom icon. A successful verifyLogin or changeTerminal request ends in refreshView,
 * which either starts this activity again with the server's JSON or sends the user to binding when
 * no terminals remain. The instance publishes itself in ABDApplication.mainTabActivity for other
 * code and clears that field on destroy.
 */
package com.melbeno.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.GKUpdate;
import com.melbeno.R;
import com.melbeno.app.WaitDialogTabActivity;
import com.melbeno.chat.ChatActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.db.TerminalNewMsg;
import com.melbeno.db.TerminalNewMsgDB;
import com.melbeno.db.TerminalNewPtpMsg;
import com.melbeno.db.TerminalNewPtpMsgDB;
import com.melbeno.db.TerminalUserInfo;
import com.melbeno.db.TerminalUserInfoDB;
import com.melbeno.db.User;
import com.melbeno.db.UserDB;
import com.melbeno.login.FirstBindStep1Activity;
import com.melbeno.position.PositionMapActivity;
import com.melbeno.util.HttpReturnJsonUtil;
import com.melbeno.util.StringUtil;
import com.melbeno.widget.ChangeTerminalPopMenu;
import com.melbeno.widget.TDAlertDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainTabActivity extends WaitDialogTabActivity {
	
	/**
	 * Result codes that onActivityResult checks: a child activity returning 31 refreshes the msg
	 * badge, and one returning 32 refreshes the msgptp badge.
	 */
	public static int RESULT_CODE_REFRESH_MSG = 31;
	public static int RESULT_CODE_REFRESH_PTPMSG = 32;
	private TabHost tabHost;
	private String currentTag;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show the toast.
	 */
	private long exitTime = 0;
	private LinearLayout mainlayout;
	private TextView headtitle;
	/**
	 * Each entry is {utid, utterminalid, nickname, showname}: index 0 is the key
	 * addTerminalToChoose dedups on, index 1 is matched against TerminalUserInfo ids, and index 2
	 * stays empty until changeSelect fills it.
	 */
	private List<String[]> terminals = new ArrayList<String[]> ();
	/**
	 * userTerminalId holds "utidck" and is compared with menu selections; terminalId holds
	 * "utterminalidck" and keys the DB lookups and chat extras. Both start as "" so the equals
	 * checks still work if parsing fails before they are set.
	 */
	private String userTerminalId = "";
	private String terminalId = "";
	private String showName = "";
	private boolean hastrack = false;
	private int trackToolStyle = 1;
	private int isgps = 1;
	private ImageView msgTabIV;
	private boolean hasPtpStream = false;
	private ImageView msgPtpTabIV;
	private String parentCustomIcon = "";
	private String softversion = "";
	private String userPhone;
	private String sv;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        versionCheck ();
        setContentView(R.layout.main_tab);
        ABDApplication.mainTabActivity = this;
        mainlayout = (LinearLayout) findViewById (R.id.mainlayout);
        // hide the soft keyboard when the background is touched
        mainlayout.setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							InputMethodManager imm = (InputMethodManager) getSystemService (Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
						// Returning false leaves the touch unconsumed, so views under the
						// background still receive it.
						return false;
					}
        });
        headtitle = (TextView) findViewById (R.id.headtitle);
        headtitle.setText (R.string.app_name);
        initTab ();
    }
	
	private void initTab() {
    	tabHost = getTabHost();
    	// Clears any tabs before rebuilding, so the tab order depends only on the flags parsed
    	// below.
    	tabHost.clearAllTabs();
    	// Each method forwards to the same-named method of this activity; the object goes into the
    	// extras of the menu and "my" tabs.
    	MainTabListener listener = new MainTabListener () {
			
			public void verifyLogin() {
				MainTabActivity.this.verifyLogin ();
			}
			
			@Override
			public void changeSelect () {
				MainTabActivity.this.changeSelect ();
			}

			@Override
			public void newMsgNotice (String terminalId) {
				MainTabActivity.this.newMsgNotice (terminalId);
			}

			@Override
			public void newPtpMsgNotice (String terminalId) {
				MainTabActivity.this.newPtpMsgNotice (terminalId);
			}

			@Override
			public void parentCustomIconChange (String newParentCustomIcon) {
				MainTabActivity.this.parentCustomIconChange (newParentCustomIcon);
			}
			
		};
    	TabHost.TabSpec spec;
    	Intent intent;
    	int mainType = StringConstant.MAINTYPE_1;
    	boolean hasStream = false;
    	boolean hasBiaopan = false;
    	String parentName = "";
    	// Keys are read in order, and any missing or mistyped key throws into the empty catch.
    	// Fields read before that key keep their parsed values and later ones keep their defaults:
    	// if "hbiaopan" is absent, hasBiaopan stays false and parentName, parentCustomIcon, sv and
    	// softversion stay "".
    	try {
	    	String menuInfo = getIntent ().getStringExtra ("menuinfo");
	    	JSONObject menuInfoJson = new JSONObject (menuInfo);
	    	JSONArray utsJa = menuInfoJson.getJSONArray ("uts");
	    	userPhone = menuInfoJson.getString ("pid");
	    	userTerminalId = menuInfoJson.getString ("utidck");
	    	terminalId = menuInfoJson.getString ("utterminalidck");
	    	Log.i("terminalId----", terminalId);
	    	showName = menuInfoJson.getString ("utshowname");
	    	terminals.clear ();
	    	for (int i = 0, l = utsJa.length (); i < l; i++) {
	    		JSONObject utsJo = (JSONObject) utsJa.get (i);
	    		// Slot 2 (nickname) is left empty here; changeSelect fills it from the local DB
	    		// just before showing the picker.
	    		terminals.add (new String[] {utsJo.getString ("utid"), utsJo.getString ("utterminalid"), "", utsJo.getString ("utshowname")});
	    	}
	    	mainType = menuInfoJson.getInt ("maintype");
	    	hastrack = menuInfoJson.getBoolean ("htrack");
	    	trackToolStyle = menuInfoJson.getInt ("tracktoolstyle");
			isgps = menuInfoJson.getInt ("isgps");
	    	hasStream = menuInfoJson.getBoolean ("hstream");
	    	hasPtpStream = menuInfoJson.getBoolean ("hptpstream");
	    	hasBiaopan = menuInfoJson.getBoolean ("hbiaopan");
	    	parentName = menuInfoJson.getString ("parentName");
	    	parentCustomIcon = menuInfoJson.getString ("parentCustomIcon");
	    	sv = menuInfoJson.getString ("sv");
	    	softversion = menuInfoJson.getString ("softversion");
	    	Log.i("softversion---", menuInfoJson.getString ("softversion"));
    	} catch (Exception e) {
    	}
    	Log.i("mainType---", mainType + "");
    	// MAINTYPE_2 maps to Menu2Activity, MAINTYPE_1 to MenuActivity, and any other value to
    	// Menu3Activity. If parsing failed before "maintype", the default MAINTYPE_1 applies.
    	if (mainType == StringConstant.MAINTYPE_2) {
    		intent = new Intent (this, Menu2Activity.class);
    	} else if (mainType == StringConstant.MAINTYPE_1) {
    		intent = new Intent (this, MenuActivity.class);
    	} else {
    		intent = new Intent (this, Menu3Activity.class);
    	}
		// The home tab receives the raw menuinfo string unchanged and parses it itself.
		intent.putExtra ("menuinfo", getIntent ().getStringExtra ("menuinfo"));
		intent.putExtra ("listener", listener);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        LinearLayout ll = (LinearLayout) layoutInflater.inflate(R.layout.main_tabheader, null);
        ((ImageView) ll.findViewById (R.id.icon)).setBackgroundResource (R.drawable.tabheader_home_o);
        spec = tabHost.newTabSpec("main").setIndicator (ll)
              .setContent (intent);
        tabHost.addTab(spec);
        // Type 2 yields main, call, pos, my. Every other type yields main, then msg, msgptp and bp
        // only when their flags are set, then my. msgTabIV and msgPtpTabIV are assigned only when
        // their tabs exist, which is why the badge methods null-check them.
        if (mainType == StringConstant.MAINTYPE_2) {
        	ll = (LinearLayout) layoutInflater.inflate(R.layout.main_tabheader, null);
	        ((ImageView) ll.findViewById (R.id.icon)).setBackgroundResource (R.drawable.tabheader_call_o);
	        spec = tabHost.newTabSpec("call").setIndicator (ll)
	              .setContent (new Intent (this, EmptyActivity.class));
	        tabHost.addTab(spec);
        	ll = (LinearLayout) layoutInflater.inflate(R.layout.main_tabheader, null);
	        ((ImageView) ll.findViewById (R.id.icon)).setBackgroundResource (R.drawable.tabheader_pos_o);
	        spec = tabHost.newTabSpec("pos").setIndicator (ll)
	              .setContent (new Intent (this, EmptyActivity.class));
	        tabHost.addTab(spec);
        } else {
        	if (hasStream) {
		    	ll = (LinearLayout) layoutInflater.inflate(R.layout.main_tabheader, null);
		    	msgTabIV = ((ImageView) ll.findViewById (R.id.icon));
		    	// When point-to-point chat also exists, the msg tab uses the "message" icon family
		    	// instead of "msg"; newMsgNotice keeps the same pairing when it swaps badge icons.
		    	if (hasPtpStream) {
			    	msgTabIV.setBackgroundResource (R.drawable.tabheader_message_o);
		    	} else {
			    	msgTabIV.setBackgroundResource (R.drawable.tabheader_msg_o);
		    	}
		        spec = tabHost.newTabSpec("msg").setIndicator (ll)
		              .setContent (new Intent (this, EmptyActivity.class));
		        tabHost.addTab(spec);
        	}
	    	if (hasPtpStream) {
	    		ll = (LinearLayout) layoutInflater.inflate(R.layout.main_tabheader, null);
	    		msgPtpTabIV = ((ImageView) ll.findViewById (R.id.icon));
	    		msgPtpTabIV.setBackgroundResource (R.drawable.tabheader_ptpmessage_o);
	    		spec = tabHost.newTabSpec("msgptp").setIndicator (ll)
	    				.setContent (new Intent (this, EmptyActivity.class));
	    		tabHost.addTab(spec);
	    	}
        	if (hasBiaopan) {
		    	ll = (LinearLayout) layoutInflater.inflate(R.layout.main_tabheader, null);
		        ((ImageView) ll.findViewById (R.id.icon)).setBackgroundResource (R.drawable.tabheader_bp_o);
		        spec = tabHost.newTabSpec("bp").setIndicator (ll)
		              .setContent (new Intent (this, EmptyActivity.class));
		        tabHost.addTab(spec);
	    	}
        }
        intent = new Intent (this, PersonalCenterActivity.class);
    	intent.putExtra ("listener", listener);
    	intent.putExtra ("softversion", softversion);
    	intent.putExtra ("parentName", parentName);
    	intent.putExtra ("parentCustomIcon", parentCustomIcon);
    	ll = (LinearLayout) layoutInflater.inflate(R.layout.main_tabheader, null);
        ((ImageView) ll.findViewById (R.id.icon)).setBackgroundResource (R.drawable.tabheader_personal_o);
        spec = tabHost.newTabSpec("my").setIndicator (ll)
              .setContent (intent);
        tabHost.addTab(spec);
    	// Tab 0 is always "main", and currentTag seeds the tab that action tabs snap back to.
    	tabHost.setCurrentTab (0);
    	currentTag = "main";
    	// action tabs open their own screen and switch back to the previous tab
    	tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				// setCurrentTabByTag re-enters this listener with currentTag, which falls to the
				// final else and reassigns the same value, so the snap-back does not loop.
				if ("msg".equals(tabId)) {
			    	tabHost.setCurrentTabByTag (currentTag);
		        	Intent i = new Intent ();
		    		i.setClass (MainTabActivity.this, ChatActivity.class);
		    		i.putExtra ("terminalId", terminalId);
		    		i.putExtra ("showName", showName);
		    		// ptp 0 opens the group chat, while the msgptp branch passes 1 for
		    		// point-to-point chat. Request code 1 is not checked on return; only the
		    		// result code matters.
		    		i.putExtra ("ptp", 0);
		    		i.putExtra ("phone", userPhone);
		    		i.putExtra ("customIcon", parentCustomIcon);
		    		startActivityForResult (i, 1);
				} else if ("msgptp".equals(tabId)) {
			    	tabHost.setCurrentTabByTag (currentTag);
		        	Intent i = new Intent ();
		    		i.setClass (MainTabActivity.this, ChatActivity.class);
		    		i.putExtra ("terminalId", terminalId);
		    		i.putExtra ("showName", showName);
		    		i.putExtra ("ptp", 1);
		    		i.putExtra ("phone", userPhone);
		    		i.putExtra ("customIcon", parentCustomIcon);
		    		startActivityForResult (i, 1);
				} else if ("bp".equals(tabId)) {
			    	tabHost.setCurrentTabByTag (currentTag);
		        	Intent i = new Intent ();
		    		i.setClass (MainTabActivity.this, BiaoPanActivity.class);
		    		startActivity (i);
				} else if ("call".equals(tabId)) {
			    	tabHost.setCurrentTabByTag (currentTag);
			    	// The number comes from the locally stored TerminalUserInfo; a missing row or
			    	// a DB error leaves it null.
			    	String phoneNum = null;
			    	try {
			    		TerminalUserInfoDB terminalUserInfoDB = new TerminalUserInfoDB(MainTabActivity.this);
			    		TerminalUserInfo terminalUserInfo = terminalUserInfoDB.select(terminalId);
			    		if (terminalUserInfo != null) {
			    			phoneNum = terminalUserInfo.getPhoneNo();
			    		}
			    	} catch (Exception e) {}
						// Needs at least one non-whitespace character. For example, "  " trims to
						// length 0 and shows the set-mobile toast instead of the dialog.
						if(phoneNum != null && phoneNum.trim().length() >= 1) {
						final TDAlertDialog dlg = new TDAlertDialog (MainTabActivity.this, getResources().getString(R.string.alert_msg_call, phoneNum));
						final String phoneNumP = phoneNum;
						dlg.setSubmitListener(new View.OnClickListener() {
							public void onClick(View v) {
								// ACTION_CALL places the call directly instead of opening the
								// dialer.
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumP));
								startActivity(intent);
								dlg.dismiss();
							}
						});
						dlg.show ();
					} else {
						showShortToast (R.string.toast_need_set_mobile);
					}
			    } else if ("pos".equals(tabId)) {
			    	tabHost.setCurrentTabByTag (currentTag);
		        	Intent i = new Intent ();
		    		i.setClass (MainTabActivity.this, PositionMapActivity.class);
		    		// MAINTYPE_2 is hard-coded because the pos tab exists only in the type-2
		    		// layout.
		    		i.putExtra ("maintype", StringConstant.MAINTYPE_2);
		    		i.putExtra ("hastrack", hastrack);
		    		i.putExtra ("tracktoolstyle", trackToolStyle);
		    		i.putExtra ("isgps", isgps);
		    		i.putExtra ("terminalId", terminalId);
		    		i.putExtra ("sv", sv);
		    		startActivity (i);
				} else {
					// Only content tabs (main and my) reach this branch, so currentTag never holds
					// an action tab.
					currentTag = tabId;
				}
			}
    	});
    	// Sets the initial badge state; this must run after msgTabIV and msgPtpTabIV are assigned
    	// above.
    	newMsgNotice(terminalId);
    	newPtpMsgNotice(terminalId);
    }
	
	/**
	 * Fills slot 2 of each terminal with a nickname derived from the local TerminalUserInfo rows,
	 * then shows the picker. If the DB read fails the list stays empty, so every nickname comes
	 * from "".
	 */
	private void changeSelect () {
		List<TerminalUserInfo> terminalUserInfoList = new ArrayList<TerminalUserInfo>();
    	try {
    		TerminalUserInfoDB terminalUserInfoDB = new TerminalUserInfoDB(MainTabActivity.this);
    		terminalUserInfoList = terminalUserInfoDB.selectAll();
    	} catch (Exception e) {}
    	for (String[] ss : terminals) {
    		String nickName = "";
    		for (TerminalUserInfo terminalUserInfo : terminalUserInfoList) {
    			if (terminalUserInfo.getTerminalId().equals(ss[1])) {
    				nickName = terminalUserInfo.getNickName();
    				break;
    			}
    		}
    		ss[2] = StringUtil.getChangeTerminalNickName(nickName);
    	}
		new ChangeTerminalPopMenu (this, 
				new ChangeTerminalPopMenu.OnDataSelectListener () {
					@Override
					public void onDataSelect (String[] selectedData) {
						// Picking the terminal already in use sends no request.
						if (!MainTabActivity.this.userTerminalId.equals (selectedData[0])) {
							changeTerminal (selectedData[0]);
						}
					}
	    }, terminals, terminalId).show ();
	}

	/**
	 * Posts s=verifyLogin with the application's token parameters. A null or unsuccessful result
	 * is ignored; success rebuilds the screen through refreshView.
	 */
	private void verifyLogin () {
		Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap (this);
		paramsMap.put("s", "verifyLogin");
    	new GKHttp (this).requestReJSONObjectAsync("https://api.example/app/service.app", false, 
    			1, 
    			paramsMap, new GKHttp.AsyncCallBack<JSONObject> () {
    		@Override
			public void onHttpReturn (JSONObject result) {
    			if (result != null && HttpReturnJsonUtil.isSuccess(result)) {
    				MainTabActivity.this.refreshView (result);
    			}
    		}
    	});   	
    }
	
	/**
	 * Same request flow as verifyLogin, with s=changeTerminal and the selected utid; the server's
	 * reply becomes the new menuinfo.
	 */
	private void changeTerminal (final String utId) {
		Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap (this);
		paramsMap.put("s", "changeTerminal");
		paramsMap.put("userTerminalId", utId);
    	new GKHttp (this).requestReJSONObjectAsync("https://api.example/app/service.app", false, 
    			1, 
    			paramsMap, new GKHttp.AsyncCallBack<JSONObject> () {
    		@Override
			public void onHttpReturn (JSONObject result) {
    			if (result != null && HttpReturnJsonUtil.isSuccess(result)) {
    				MainTabActivity.this.refreshView (result);
    			}
    		}
    	});   	
    }
	
	/**
	 * Saves the returned token both in the application and in the stored User row, keeping that
	 * row's other fields. A missing "token" or "uts" key throws into the empty catch, and nothing
	 * is started.
	 */
	private void refreshView (JSONObject result) {
		try {
			boolean needBind = false;
			ABDApplication app = (ABDApplication) getApplication();
	    	String token = result.getString("token");
	    	app.setToken (token);
	    	// An empty "uts" array means the account has no terminals, so the user is sent to the
	    	// first bind step and this screen is finished.
	    	if (result.getJSONArray ("uts").length () < 1) {
	    		needBind = true;
	    	}
	    	UserDB userDB = new UserDB(this);
	    	User user = userDB.select();
	    	if (user != null) {
	    		userDB.update(
	    				user.getId(), user.getCode(), token, user.getRememberPw(), 
		    			user.getLastLatLng());
			}
	    	Intent i = new Intent ();
	    	if (needBind) {
	        	i.setClass (this, FirstBindStep1Activity.class);
	    		i.putExtra ("menuinfo", result.toString ());
	    		startActivity (i);
	    		finish ();
	    	} else {
	    		i.setClass(this, MainTabActivity.class);
	        	i.putExtra ("menuinfo", result.toString ());
	        	// CLEAR_TOP removes activities stacked above this one before it starts again with
	        	// the new menuinfo.
	        	i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivity (i);
	    	}
		} catch (Exception e) {
		}
	}
	
	private void versionCheck () {
		// Runs only when the launching intent carries a "versioninfo" JSON string; a parse failure
		// is ignored.
		String versionInfo = getIntent ().getStringExtra ("versioninfo");
		if (versionInfo != null) {
			try {
				new GKUpdate(this).showVersionUpdate (
    				new JSONObject (versionInfo), false);
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Ignores notices for any terminal other than the current one. The badge shows when
	 * noticeMsgId exceeds readMsgId: notice 12 with read 10 shows it, while 10 and 10 clear it.
	 */
	public void newMsgNotice (String terminalId) {
		if (this.terminalId.equals(terminalId)) {
			boolean newMsg = false;
			try {
				TerminalNewMsgDB terminalNewMsgDB = new TerminalNewMsgDB(MainTabActivity.this);
	    		TerminalNewMsg terminalNewMsg = terminalNewMsgDB.select(terminalId);
	    		if (terminalNewMsg != null && terminalNewMsg.getNoticeMsgId() > terminalNewMsg.getReadMsgId()) {
	    			newMsg = true;
	    		}
			} catch (Exception e) {}
			final boolean newMsgF = newMsg;
			// The DB read happens on the calling thread; only the icon change is posted, so
			// listener callers on other threads can use this method.
			runOnUiThread(new Runnable() {
				public void run() {
					if (newMsgF) {
						if (msgTabIV != null) {
							if (hasPtpStream) {
								msgTabIV.setBackgroundResource (R.drawable.tabheader_message_u_o);
							} else {
								msgTabIV.setBackgroundResource (R.drawable.tabheader_msg_u_o);
							}
						}
					} else {
						if (msgTabIV != null) {
							if (hasPtpStream) {
								msgTabIV.setBackgroundResource (R.drawable.tabheader_message_o);
							} else {
								msgTabIV.setBackgroundResource (R.drawable.tabheader_msg_o);
							}
						}
					}
				}
			});
		}
	}
	
		/**
		 * Same rule as newMsgNotice, but reads the point-to-point store and updates only the
		 * msgptp tab icon.
		 */
		public void newPtpMsgNotice (String terminalId) {
			if (this.terminalId.equals(terminalId)) {
				boolean newMsg = false;
				try {
					TerminalNewPtpMsgDB terminalNewPtpMsgDB = new TerminalNewPtpMsgDB(MainTabActivity.this);
					TerminalNewPtpMsg terminalNewPtpMsg = terminalNewPtpMsgDB.select(terminalId);
					if (terminalNewPtpMsg != null && terminalNewPtpMsg.getNoticeMsgId() > terminalNewPtpMsg.getReadMsgId()) {
						newMsg = true;
					}
				} catch (Exception e) {}
				final boolean newMsgF = newMsg;
				runOnUiThread(new Runnable() {
					public void run() {
						if (newMsgF) {
							if (msgPtpTabIV != null) {
								msgPtpTabIV.setBackgroundResource (R.drawable.tabheader_ptpmessage_u_o);
							}
						} else {
							if (msgPtpTabIV != null) {
								msgPtpTabIV.setBackgroundResource (R.drawable.tabheader_ptpmessage_o);
							}
						}
					}
				});
			}
	}
	
	public void parentCustomIconChange (String newParentCustomIcon) {
		// Later chat launches pass this icon as "customIcon"; tab intents already built keep the
		// value they were given.
		parentCustomIcon = newParentCustomIcon;
	}
	
	/**
	 * Adds a terminal to the picker unless an entry with the same utid exists, so repeated calls
	 * for one terminal add it once.
	 */
	public void addTerminalToChoose (String utid, String terminalId, String showName) {
		boolean needAdd = true;
		for (String[] ss : terminals) {
    		if (ss[0].equals (utid)) {
    			needAdd = false;
    			break;
    		}
    	}
		if (needAdd) {
			terminals.add (new String[] {utid, terminalId, "", showName});
		}
	}
	
	@Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        // The request code is not checked; any child returning these result codes triggers a badge
        // refresh.
        if (RESULT_CODE_REFRESH_MSG == resultCode) {
        	newMsgNotice (terminalId);
        } else if (RESULT_CODE_REFRESH_PTPMSG == resultCode) {
        	newPtpMsgNotice (terminalId);
        }
    }
	
	@Override
    public void onBackPressed() {
		// A second press within 2000 ms exits. For example, presses at t=10000 and t=11500 exit,
		// while a press at t=12500 would only show the toast again and restart the window.
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			showShortToast (R.string.toast_exit_system);
			exitTime = System.currentTimeMillis();
		} else {
			exitSystem ();
		}
	}

    private void exitSystem () {
    	// Calls the superclass directly to skip this class's double-press check.
    	super.onBackPressed();
    }
    
    @Override
    protected void onDestroy() {
    	// Clears the static field only if it still points here, so a newer instance that
    	// registered itself is not wiped.
    	if (ABDApplication.mainTabActivity == this) {
    		ABDApplication.mainTabActivity = null;
    	}
        super.onDestroy();
    }

    /**
     * Extends Serializable so implementations can go into Intent extras through putExtra(String,
     * Serializable).
     */
    public static interface MainTabListener extends Serializable {
	
		public void verifyLogin();
		
		public void changeSelect ();
		
		public void newMsgNotice (String terminalId);
		
		public void newPtpMsgNotice (String terminalId);
		
		public void parentCustomIconChange (String newParentCustomIcon);
	
	}
	
}

/*
 * Shows the main menu for one terminal: a header with nickname, head picture, connection status
 * and battery; six feature tiles, most of which open web pages; and a map that marks the
 * terminal's last known position. onCreate parses the menu JSON from the launching intent through
 * initMenu. Only if that succeeds does it load the user info and start a timer that calls
 * refreshMenu every minute off the UI thread. refreshMenu fetches counters synchronously, then
 * updates the views on the UI thread. Several paths end in positionInMap, which draws nothing
 * until onMapLoaded has set mapLoaded and a non-zero lat and lng are known.
 */
package com.melbeno.main;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.R;
import com.melbeno.app.WaitDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.db.NoticeMsgSet;
import com.melbeno.db.NoticeMsgSetDB;
import com.melbeno.db.SyncMsg;
import com.melbeno.db.SyncMsgDB;
import com.melbeno.db.TerminalUserInfo;
import com.melbeno.db.TerminalUserInfoDB;
import com.melbeno.db.User;
import com.melbeno.db.UserDB;
import com.melbeno.position.PositionMapActivity;
import com.melbeno.util.DateUtil;
import com.melbeno.util.HttpReturnJsonUtil;
import com.melbeno.util.ImageUtil;
import com.melbeno.widget.GpsOpenAlertDialog;
import com.melbeno.widget.NoticeMsgAlertDialog;
import com.melbeno.widget.TDAlertDialog;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.jauker.widget.BadgeView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main page menu with map
 *
 */
public class Menu2Activity extends WaitDialogActivity implements AMap.OnMapLoadedListener{

	/**
	 * Result codes a child activity can return; onActivityResult matches on them to refresh the
	 * tips or the mode text.
	 */
	public static int RESULT_CODE_REFRESH_MENU_TIPS = 41;
	public static int RESULT_CODE_REFRESH_MODEL_TXT = 42;

	// The main page of the tab listener
	private MainTabActivity.MainTabListener mainTabListener;
	private ImageView headPic;
	private TextView statusTxt;
	private TextView bbncTxt;
	private TextView dqztTxt;
	private ImageView terminalAdmin;
	private ImageView terminalAllowRequest;
	private ImageView terminalSyncMsg;
	private TextView modelTxt;
	private TextView interceptTxt;
	private TextView seeTxt;
	private TextView yykzTxt;
	private BadgeView yykzBadgeView;
	private TextView fcmTxt;
	private TextView hmdTxt;
	private TextView xxgjTxt;
	private TextView skjyTV;
	private TextView llxhTV;

	private ImageView yykzIV;
	private ImageView fcmIV;
	private ImageView hmdIV;
	private ImageView xxgjIV;
	private ImageView skjyIV;
	private ImageView llxhIV;
	
	/**
	 * Scale factor of this screen against a 1080x1920 layout, set in onCreate and used to size the
	 * badge text.
	 */
	private float ratio;

	// 同步动态
	private int syncMsgCount = 0;
	/**
	 * Stays null until refreshMenu has run getNewSyncMsg, so earlier clicks on the icons skip
	 * saving a read count.
	 */
	private String syncMsgDate = null;
	// Authorization requests
	private int allowRequestCount = 0;
	private String allowRequestDate = null;
	
	// Terminal ID
	private String terminalId = "";
	// Whether the administrator
	private String isAdmin = "0";
	// Software version
	private String softVersion;
	// Software version flag
	private String sv;
	
	// The map component
	private MapView mapView;
	// Map object
	private AMap aMap;
	// Personal location in the map with tag
	private Marker personMarker;
	// Personal location in the map with circle
	private Circle personCircle;
	// Is loaded
	private boolean mapLoaded = false;
	

	/**
	 * Last position reported by the server; 0 means none yet, and positionInMap draws nothing
	 * while lat or lng is 0.
	 */
	double lat = 0d;
	double lng = 0d;
	/**
	 * Position source flag from the server: 1 draws no circle, 8 draws a circle with the server
	 * radius, and any other value uses GSM_RADIUS.
	 */
	int isgpsI = 0;
	int radius = PositionMapActivity.GSM_RADIUS;
	
	/**
	 * Create
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);
		setContentView(R.layout.menu2);
        
		// Static reference to the live instance, which ABDApplication holds; onDestroy clears it
		// only if it still points here.
		ABDApplication.menu2Activity = this;
		mainTabListener = (MainTabActivity.MainTabListener) getIntent().getSerializableExtra("listener");
		
		headPic = (ImageView) findViewById(R.id.headpic);
		statusTxt = (TextView) findViewById(R.id.statustxt);
		// Underline plus anti-alias flags make the status text look like a link.
		statusTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
		statusTxt.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				String phoneNum = null;
				try{
					// Reading the phone number
					TerminalUserInfoDB terminalUserInfoDB = new TerminalUserInfoDB(Menu2Activity.this);
					// The phone number comes only from the local terminal cache, which getUserInfo
					// and refreshUserInfo fill.
					TerminalUserInfo terminalUserInfo = terminalUserInfoDB.select(terminalId);
					if(terminalUserInfo != null){
						phoneNum = terminalUserInfo.getPhoneNo();
					}
					
				}catch(Exception e){}
				
				// A null, empty or blank number stops here with a toast instead of opening the
				// dialog.
				if(phoneNum == null || phoneNum.trim().length() < 1){
					showShortToast(R.string.toast_need_set_mobile);
					return;
				}
				
				// ask
				final TDAlertDialog dlg = new TDAlertDialog(Menu2Activity.this, getResources().getString(R.string.alert_msg_send_cq_sms, phoneNum));
				dlg.setSubmitTxt(R.string.send);
				final String phoneNumP = phoneNum;
	    		dlg.setSubmitListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SmsManager sms = SmsManager.getDefault();  
						// Sends one fixed text to the terminal's own number once the user
						// confirms, with no sent or delivery callbacks.
						sms.sendTextMessage(phoneNumP, null, "重启连接", null, null);
						
						dlg.dismiss();
						showLongToast(R.string.toast_send_sms_success);
					}
				});
	    		dlg.show();
			}
		});
		
		bbncTxt = (TextView) findViewById(R.id.bbnctxt);
		dqztTxt = (TextView) findViewById(R.id.dqzttxt);
		terminalAdmin = (ImageView) findViewById(R.id.admin);
		terminalAllowRequest = (ImageView) findViewById(R.id.allowrequest);
		terminalSyncMsg = (ImageView) findViewById(R.id.syncmsg);
		modelTxt = (TextView) findViewById(R.id.modeltxt);
		interceptTxt = (TextView) findViewById(R.id.intercepttxt);
		seeTxt = (TextView) findViewById(R.id.seetxt);
		seeTxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); 
		// Does the same as the authorization icon: it stores the current total as read, clears the
		// unread icon and opens the authorization web page.
		seeTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save Sync msg count
				if(allowRequestDate != null){
					// 之前需要读取的总数
					saveSyncMsg(allowRequestCount, allowRequestDate, SyncMsgDB.TYPE_ALLOWREQUEST);
				}
				
				// Reset the icon to the read state
				terminalAllowRequest.setImageResource(R.drawable.allow_request_o);
				
				// Jump to the relevant page
				Intent i = new Intent();
				i.setClass(Menu2Activity.this, LoginWebViewActivity.class);
				i.putExtra("url", "https://service.example/appInfos/authorizationmessage1App.jsp");
				// Form-encoded body built by getToken; the web view posts it with the URL.
				i.putExtra("post", getToken());
				startActivity(i);
			}
		});
		
		// Click on the head, enter user information modification interface
		headPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Go to terminal user information page
				Intent i = new Intent();
				i.setClass(Menu2Activity.this, TerminalUserInfoActivity.class);
				i.putExtra("type", 2);
				i.putExtra("isAdmin", isAdmin);
				i.putExtra("softVersion", softVersion);
				i.putExtra("sv", sv);
				// Every child started from this page uses request code 1; onActivityResult tells
				// results apart only by result code.
				Menu2Activity.this.startActivityForResult(i, 1);
			}
		});
		
		// Click the authorization request icon, enter the authorization request page
		terminalAllowRequest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 之前需要读取的总数
				if(allowRequestDate != null){
					saveSyncMsg(allowRequestCount, allowRequestDate, SyncMsgDB.TYPE_ALLOWREQUEST);
				}
				
				// Reset the icon to the read state
				terminalAllowRequest.setImageResource(R.drawable.allow_request_o);
				
				// Jump to the relevant page
				Intent i = new Intent();
				i.setClass(Menu2Activity.this, LoginWebViewActivity.class);
				i.putExtra("url", "https://service.example/appInfos/authorizationmessage1App.jsp");
				i.putExtra("post", getToken());
				startActivity(i);
			}
		});
		
		// Click the sync icon, enter the synchronization message page
		terminalSyncMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 之前需要读取的总数
				if(syncMsgDate != null){
					// Stores the total from the last refresh as read, so getNewSyncMsg returns 0
					// until the server total grows.
					saveSyncMsg(syncMsgCount, syncMsgDate, SyncMsgDB.TYPE_ACT);
				}
				
				// Reset the icon to the read state
				terminalSyncMsg.setImageResource(R.drawable.sync_msg_o);
				
				// Jump to the relevant page
				Intent i = new Intent();
				i.setClass(Menu2Activity.this, TerminalSyncMsgActivity.class);
				startActivity(i);
			}
		});
		
		// Click the admin icon, enter administration page
		terminalAdmin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(Menu2Activity.this, TerminalAdminActivity.class);
				i.putExtra("terminalId", terminalId);
				Menu2Activity.this.startActivityForResult(i, 1);
			}
		});
		
		// clickModelsetting
		findViewById(R.id.modelsetLL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(Menu2Activity.this, TerminalModelSetActivity.class);
				// Both flags come from the menu JSON in initMenu; they are false if parsing failed
				// before those keys.
				i.putExtra("hasPowerSave", hasPowerSave);
				i.putExtra("hasShutdown", hasShutdown);
				Menu2Activity.this.startActivityForResult(i, 1);
			}
		});
		
		// Get resolution
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;
		float ratioWidth = screenWidth / 1080f;
		float ratioHeight = screenHeight / 1920f;
		// Taking the smaller ratio keeps the scale within both axes; on 720x1280 both ratios are
		// 0.667, so the badge text size is round(9*0.667) = 6.
		ratio = Math.min(ratioWidth, ratioHeight);
		
		yykzTxt = (TextView) findViewById(R.id.mp_index1txt);
		yykzIV = (ImageView) findViewById(R.id.mp_index1);
		yykzBadgeView = new BadgeView(this);
		yykzBadgeView.setTargetView(yykzIV);
		yykzBadgeView.setTextSize(Math.round(9 * ratio));
		fcmTxt = (TextView) findViewById(R.id.mp_index2txt);
		fcmIV = (ImageView) findViewById(R.id.mp_index2);
		hmdTxt = (TextView) findViewById(R.id.mp_index3txt);
		hmdIV = (ImageView) findViewById(R.id.mp_index3);
		xxgjTxt = (TextView) findViewById(R.id.mp_index4txt);
		xxgjIV = (ImageView) findViewById(R.id.mp_index4);
		skjyTV = (TextView) findViewById(R.id.mp_index5txt);
		skjyIV = (ImageView) findViewById(R.id.mp_index5);
		llxhTV = (TextView) findViewById(R.id.mp_index6txt);
		llxhIV = (ImageView) findViewById(R.id.mp_index6);
		
		boolean init = false;
		try {
			// A missing extra or any missing key makes initMenu throw, leaving init false.
			init = initMenu(new JSONObject(getIntent().getStringExtra("menuinfo")));
		} catch (Exception e1) {}
		
		// Gets the MapView
        mapView = (MapView)findViewById(R.id.map);  
		try {
	        // Create the map
	        mapView.onCreate(savedInstanceState);
	        // Initialize the AMap object
			aMap = mapView.getMap();
			// Registering this listener makes onMapLoaded run once the map is ready; until then
			// positionInMap returns at once.
			aMap.setOnMapLoadedListener(this);
			aMap.getUiSettings().setRotateGesturesEnabled(false);
		} catch (Exception e) {}
		
		// 初始化成功
		if(init){
			// User info and the periodic refresh start only when the menu JSON parsed fully.
			getUserInfo();
			
			// 定时刷新menu信息
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the timer thread, which refreshMenu needs because its HTTP call
					// blocks; the first run comes after 1 ms and then every 60000 ms.
					refreshMenu();
					
					// The check comes after the refresh, so one last refresh can still run after
					// the activity is destroyed before the task cancels itself.
					if(isActivityDestroy()){
						cancel();
					}
				}
			}, 1, 60000);
		}
    }
    
    
	// Whether to support the power save
	private boolean hasPowerSave;
	// Whether to support shutdown
	private boolean hasShutdown;
    /**
     * Initialize interface 
     * @param menuinfo menu information
     */
    private boolean initMenu(JSONObject menuinfo)throws JSONException{
    	// Defaults are set before parsing, so they remain on screen if a key is missing.
    	headPic.setImageResource(R.drawable.headpic_default);
    	interceptTxt.setText(getResources().getString(R.string.znj_intercept_txt, "-"));
    	
    	// getString and getBoolean throw JSONException on a missing key, and onCreate treats that
    	// as a failed init.
    	terminalId = menuinfo.getString("utterminalidck");
    	isAdmin = menuinfo.getString("utckadmin");
    	softVersion = menuinfo.getString("softversion");
    	sv = menuinfo.getString("sv");
    	hasPowerSave = menuinfo.getBoolean("hpowersave");
    	hasShutdown = menuinfo.getBoolean("hshutdown");
    	
    	// Only the value "1" shows the admin icon; INVISIBLE keeps its layout space.
    	if("1".equals(isAdmin)){
			terminalAdmin.setVisibility(View.VISIBLE);
		}else{
			terminalAdmin.setVisibility(View.INVISIBLE);
		}
    	
    	// Running level control
		yykzIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(Menu2Activity.this, LoginWebViewActivity.class);
				i.putExtra("url", "https://service.example/appInfos/appControl.jsp");
				i.putExtra("post", getToken());
				// Tiles opened for a result let the web page return a code, such as
				// RESULT_CODE_REFRESH_MENU_TIPS, that triggers a refresh.
				startActivityForResult(i, 1);
			}
		});
    	
    	// Time control
		fcmIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(Menu2Activity.this, LoginWebViewActivity.class);
				i.putExtra("url", "https://service.example/appInfos/appDetail.jsp");
				i.putExtra("post", getToken());
				startActivityForResult(i, 1);
			}
		});
    	
    	// blacklist
		hmdIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(Menu2Activity.this, LoginWebViewActivity.class);
				i.putExtra("url", "https://service.example/appInfos/appBlackList.jsp");
				i.putExtra("post", getToken());
				startActivityForResult(i, 1);
			}
		});
    	
    	// Information network
		xxgjIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(Menu2Activity.this, LoginWebViewActivity.class);
				i.putExtra("url", "https://service.example/appInfos/downloadApp1.jsp");
				i.putExtra("post", getToken());
				startActivity(i);
			}
		});
    	
    	// School time
		skjyIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(Menu2Activity.this, LoginWebViewActivity.class);
				i.putExtra("url", "https://service.example/appInfos/appSchool.jsp");
				i.putExtra("post", getToken());
				startActivityForResult(i, 1);
			}
		});
    	
    	// Management of the flow
		llxhIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(Menu2Activity.this, LoginWebViewActivity.class);
				i.putExtra("url", "https://service.example/appInfos/appLiuliang.jsp");
				i.putExtra("post", getToken());
				startActivity(i);
			}
		});
		return true;
    }
    
    /**
     * Refresh the user information 
     */
	private void getUserInfo(){
		// Snapshot of the terminal id, so a reply that arrives after the terminal has changed is
		// dropped.
		final String terminalIdN = terminalId;
		// Cache the user information terminal
		try {
			TerminalUserInfoDB terminalUserInfoDB = new TerminalUserInfoDB(Menu2Activity.this);
			TerminalUserInfo terminalUserInfo = terminalUserInfoDB.select(terminalId);
			if(terminalUserInfo != null){
				// Shows the cached values at once with needCache false, so the cache is not
				// rewritten with its own data.
				refreshUserInfo(terminalUserInfo.getNickName(), terminalUserInfo.getIcon(), terminalUserInfo.getIconType(), terminalUserInfo.getPhoneNo(), false);
			}
		} catch (Exception e) {}
		
		Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "userInfo");
		new GKHttp(this).requestReJSONObjectAsync("https://service.example/app/jy/jy.app", false, 0, paramsMap, new GKHttp.AsyncCallBack<JSONObject>(){
			@Override
			public void onHttpReturn(JSONObject result){
				// Ignores a missing reply, a failed reply and a reply for an earlier terminal.
				if(result == null || !HttpReturnJsonUtil.isSuccess(result) || !terminalIdN.equals(terminalId)){
					return;
				}
				
				try{
					String nickName = result.getString("nickName");
					String icon = result.getString("icon");
					String customIcon = result.getString("customIcon");
					String mobile = result.getString("mobile");
					// 使用自定义头像
					if(customIcon != null && customIcon.length() > 0){
						refreshUserInfo(nickName, customIcon, StringConstant.TERMINAL_HEAD_PIC_TYPE_CUSTOM, mobile, true);
						
						// 更新自己的位置
						positionInMap();
					}else{
						refreshUserInfo(nickName, icon, StringConstant.TERMINAL_HEAD_PIC_TYPE_SYSTEM, mobile, true);
						
						// 更新自己的位置
						positionInMap();
					}
				}catch(Exception e){}
			}			
		});
	}
	
    /**
     * Refresh the user information 
     */
	private void refreshUserInfo(String nickName, String icon, int iconType, String phoneNo, boolean needCache){
		bbncTxt.setText(nickName);
		
		// Cache the user information terminal
		if(needCache){
			try {
				TerminalUserInfoDB terminalUserInfoDB = new TerminalUserInfoDB(Menu2Activity.this);
				TerminalUserInfo terminalUserInfo = terminalUserInfoDB.select(terminalId);
				// Inserts or updates the cache row for the terminal, keyed by terminalId.
				if(terminalUserInfo == null){
					terminalUserInfoDB.insert(terminalId, nickName, icon, iconType, phoneNo);
				}else{
					terminalUserInfoDB.update(terminalUserInfo.getId(), terminalUserInfo.getTerminalId(), nickName, icon, iconType, phoneNo);
				}
				
			} catch (Exception e) {}
		}
		
		// The map marker reads the icon from the cache, so the marker is redrawn once the head
		// picture has loaded.
		ImageUtil.setTerminalHeadPic(headPic, icon, iconType, this, true, new ImageUtil.ImageHttpCallBack() {					
			@Override
			public void onImageReturn(File imageFile) {
				// 更新自己的位置
				positionInMap();
			}
		});
	}
	
	/**
	 * Refresh the menu
	 */
	private void refreshMenu(){
		final String terminalIdN = terminalId;
		Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "menu2tips");
		// Synchronous request, so callers must run this off the UI thread: the timer and the
		// thread started in onActivityResult do.
		final JSONObject result = new GKHttp(this).postReJSONObject("https://service.example/app/jy/jy.app", paramsMap);
		if(result == null || !HttpReturnJsonUtil.isSuccess(result)){
			return; 
		}
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Drops the whole update when the terminal changed while the request was running.
				boolean equals = terminalIdN.equals(terminalId);
				
				try{
					if(equals){
						
						int bindRequestCount = result.getInt("bindRequestCount");
						if(bindRequestCount > 0){
							setTerminalAdminImage(terminalId, true);
						}else{
							setTerminalAdminImage(terminalId, false);
						}
						
						// The counters and notices below are read only when the reply has an
						// appFreeUse key; any missing key then throws and ends the rest of the
						// update.
						if(result.has("appFreeUse")){
							int battery = result.getInt("battery");
							int status = result.getInt("status");
							
							String stTxt = "";
							// Status 1 or 2 counts as connected; every other value shows
							// disconnected.
							if(status == 1 || status == 2){
								stTxt += getResources().getString(R.string.menu_top_status_connect);
							}else{
								stTxt += getResources().getString(R.string.menu_top_status_disconnect);
							}
							statusTxt.setText(Html.fromHtml(stTxt));
							
							String tTxt = "";
							
							tTxt += "（" + getResources().getString(R.string.menu_top_battery) + battery + "%）";
							
							
							dqztTxt.setText(Html.fromHtml(tTxt));
							
							// 需要同步的动态信息数 
							String countAllowRequestDate = result.getString("countAllowRequestDate");
							long countAct = result.getLong("countAct");
							// Both unread checks use countAllowRequestDate as their date, and
							// getNewSyncMsg also records count and date for the next click.
							int cAct = getNewSyncMsg((int) countAct, countAllowRequestDate, SyncMsgDB.TYPE_ACT);
							if(cAct > 0){
								terminalSyncMsg.setImageResource(R.drawable.sync_msg_u_o);
							}else{
								terminalSyncMsg.setImageResource(R.drawable.sync_msg_o);
							}
							
							// Authorization requests
							long countAllowRequest = result.getLong("countAllowRequest");
							int cAllowRequest = getNewSyncMsg((int) countAllowRequest, countAllowRequestDate, SyncMsgDB.TYPE_ALLOWREQUEST);
							if(cAllowRequest > 0){
								terminalAllowRequest.setImageResource(R.drawable.allow_request_u_o);
							}else{
								terminalAllowRequest.setImageResource(R.drawable.allow_request_o);
							}
							
							// 模式
							int appFreeUse = result.getInt("appFreeUse");
							// Modes 0 to 2 map to three labels and any other value clears the
							// text; onActivityResult applies the same mapping.
							if(appFreeUse == 0){
								modelTxt.setText(getResources().getString(R.string.znj_model_value0));
							}else if(appFreeUse == 1){
								modelTxt.setText(getResources().getString(R.string.znj_model_value1));
							}else if(appFreeUse == 2){
								modelTxt.setText(getResources().getString(R.string.znj_model_value2));
							}else{
								modelTxt.setText("");
							}
							
							// Counting blocking
							long countAppIntercept = result.getLong("countAppIntercept");
							interceptTxt.setText(getResources().getString(R.string.znj_intercept_txt, countAppIntercept));
							
							// Counting application control
							long countRunLevelControl = result.getLong("countRunLevelControl");
							yykzTxt.setText(getResources().getString(R.string.znj_yykz_txt, countRunLevelControl));
							
							// Number of statistical control
							long countRunLevelUnset = result.getLong("countRunLevelUnset");
							// The long is cast to int for the badge.
							yykzBadgeView.setBadgeCount((int)countRunLevelUnset);
							
							// Remaining time of the statistical
							int restMinutes = result.getInt("restMinutes");
							// Splits minutes for display: 135 gives 2 hours 15 minutes, 120 gives
							// 2 hours with no minutes part, and 45 gives minutes only.
							int hours = restMinutes/60;
							int minutes = restMinutes%60;
							String fcmTimeS;
							if(hours > 0){
								if(minutes > 0){
									fcmTimeS = hours + "小时" + minutes + "分钟";
								}else{
									fcmTimeS = hours + "小时";
								}
							}else{
								fcmTimeS = minutes + "分钟";
							}
							fcmTxt.setText(getResources().getString(R.string.znj_fcm_txt, fcmTimeS));
							
							// Statistical blacklist
							int countBlackList = result.getInt("countBlackList");
							hmdTxt.setText(getResources().getString(R.string.znj_hmd_txt, countBlackList));
							hmdTxt.setText(getResources().getString(R.string.znj_hmd_txt, countBlackList));
							
							// Information statistics gateway
							long countAppCenter = result.getLong("countAppCenter");
							int countAppCenterInstalled = result.getInt("countAppCenterInstalled");
							xxgjTxt.setText(getResources().getString(R.string.znj_xxgj_txt, countAppCenterInstalled, countAppCenter));
							
							// Class schedule
							String schoolTimeRange = result.getString("schoolTimeRange");
							// Forbidden time key    1:开启 0:关闭
							int studyForbiddenKey = result.getInt("studyForbiddenKey");
							
							String serverTime = result.getString("serverTime");
							
							// Calendar object
							Calendar calendarST = Calendar.getInstance();
							// Parse the server time into the Calendar object
							calendarST.setTime(DateUtil.getTimestampByStr(serverTime));
							
							// 是否处于上课时间中
							String skjyTxt;
							
							// Modes 1 and 2 override the schedule text; in mode 0 the key picks
							// off (0) or on (else), and on may be refined by a matching class.
							if(appFreeUse == 1 || appFreeUse == 2){
								skjyTxt = getResources().getString(R.string.znj_skjy_txt2);
							}else{
								if(studyForbiddenKey == 0){
									skjyTxt = getResources().getString(R.string.znj_skjy_txt3);
									
								}else{
									skjyTxt = getResources().getString(R.string.znj_skjy_txt4);
									
									if(schoolTimeRange != null && schoolTimeRange.length() > 0){
										// 8 class time ranges per day, Monday first
										String[] classTime = schoolTimeRange.split(",");
										
										// Server time as minutes since midnight: 08:30 gives 510.
										int checkM = calendarST.get(Calendar.HOUR_OF_DAY)*60 + calendarST.get(Calendar.MINUTE);
										
										int dayOfWeekIndex = getDayOfWeekIndex(calendarST.get(Calendar.DAY_OF_WEEK));
										
										// Index the start range
										int fromIndex = dayOfWeekIndex*8;
										// Index end range
										int toIndex = (dayOfWeekIndex + 1)*8;
										// Each day owns 8 comma-separated slots; on Wednesday
										// (index 2) slots 16 to 23 are read, and a shorter list is
										// clamped so it cannot run past its end.
										if(toIndex > classTime.length){
											toIndex = classTime.length;
										}
										
										// Check the class times of the current day
										for(int i = fromIndex;i < toIndex;i++){
											try{
												String[] fromTo = classTime[i].split("-");
												
												String[] froms = fromTo[0].split(":");
												int fromM = (Integer.valueOf(froms[0])*60) + Integer.valueOf(froms[1]);
												
												String[] tos = fromTo[1].split(":");
												int toM = (Integer.valueOf(tos[0])*60) + Integer.valueOf(tos[1]);
												
												// Slots are "H:M-H:M" ranges checked as half-open:
												// "08:00-08:45" is 480 to 525, so 510 matches and
												// 525 does not; malformed slots are skipped by the
												// catch.
												if(checkM >= fromM && checkM < toM){
													skjyTxt = getResources().getString(R.string.znj_skjy_txt5, classTime[i]);
													break;
												}
											}catch(Exception e){}
										}
									}
								}
							}
							
							skjyTV.setText(skjyTxt);
							
							
							long monthGprsFlow = result.getLong("monthGprsFlow");
							// Format the output
		    				DecimalFormat df = new DecimalFormat();
		    				String llxhTxt;
		    				// Apply a decimal pattern
		    				df.applyPattern("###.##");
		    				
		    				// Bytes above 1048576 show as M, else as K; 1572864 gives "1.5M",
		    				// 51200 gives "50K", and exactly 1048576 gives "1024K". Values of 100
		    				// or more are rounded to whole numbers.
		    				if(monthGprsFlow > 1048576){
		    					float temp = (float)monthGprsFlow / 1048576;
		    					if(temp >= 100){
		    						llxhTxt = Math.round(temp) + "M";
		    					}else{
		    						llxhTxt = df.format(temp) + "M";
		    					}
		    				}else{
		    					float temp = (float)monthGprsFlow / 1024;
		    					if(temp >= 100){
		    						llxhTxt = Math.round(temp) + "K";
		    					}else{
		    						llxhTxt = df.format(temp) + "K";
		    					}
		    				}
							
							llxhTV.setText(getResources().getString(R.string.znj_llxh_txt, llxhTxt));
							
							// Terminal information
							double latL = result.getDouble("lat");
							double lngL = result.getDouble("lng");
							int isGpsL = result.getInt("isGps");
			    			int radiusL = result.getInt("radius");
			    			// The position is taken only if lat or lng is non-zero; the same
			    			// fields then feed positionInMap.
			    			if(latL != 0 || lngL != 0){
			    				isgpsI = isGpsL;
			    				radius = radiusL;
			    				lat = latL;
			    				lng = lngL;
			    				
				    			// Save the personal position
				    			UserDB userDB = new UserDB(Menu2Activity.this);
				    			User user = userDB.select();
				    			if(user != null){
				    				// Saved as "lat,lng", the form onMapLoaded splits on the comma
				    				// to centre the map at the next start.
				    				userDB.update(user.getId(), user.getCode(), user.getPassword(), user.getRememberPw(), "" + lat + "," + lng);
				    			}
			    				
			    				// Location of information to the map
								positionInMap();
			    			}
			    			//添加在GPS开启的情况下弹出设置GPS一次   add reminder
			    			if(!mentioned){
				    			// The GPS dialog shows when the key status is "1" and gpsKeyTime,
				    			// in epoch milliseconds, falls on the same calendar day as the
				    			// server time.
				    			if("1".equals(result.getString("gpsKeyStatus"))){
				    				Calendar gpsKeyTime = Calendar.getInstance();
					    			gpsKeyTime.setTimeInMillis(Long.valueOf(result.getString("gpsKeyTime")));
					    			if(calendarST.get(Calendar.YEAR) == gpsKeyTime.get(Calendar.YEAR) 
					    					&& calendarST.get(Calendar.MONTH) == gpsKeyTime.get(Calendar.MONTH) 
					    					&& calendarST.get(Calendar.DAY_OF_MONTH) == gpsKeyTime.get(Calendar.DAY_OF_MONTH)){
					    				GpsOpenAlertDialog dlg = new GpsOpenAlertDialog(Menu2Activity.this);
					    				dlg.show();
					    			}
				    			}
			    				
				    			try{
				    				// Update notification
				    				final NoticeMsgSetDB noticeMsgSetDB = new NoticeMsgSetDB(Menu2Activity.this);
				    				
				    				if(1 == result.getInt("noticeGprs")){
				    					// 流量使用提示
					    				final NoticeMsgSet noticeMsgSetGprs = noticeMsgSetDB.select(terminalId, NoticeMsgSetDB.TYPE_GPRS);
					    				// Shows the data usage notice unless a checked close
					    				// stored a server time whose first seven characters match
					    				// the current one.
					    				if(noticeMsgSetGprs == null || !serverTime.substring(0, 7).equals(noticeMsgSetGprs.getNoticeSet().substring(0, 7))){
					    					NoticeMsgAlertDialog dlg = new NoticeMsgAlertDialog(Menu2Activity.this, getResources().getString(R.string.znj_notice_gprs_title), getResources().getString(R.string.znj_notice_gprs_content)){
												@Override
												public void onClose(boolean isCheck) {
													if(isCheck){
														if(noticeMsgSetGprs == null){
															noticeMsgSetDB.insert(terminalId, NoticeMsgSetDB.TYPE_GPRS, serverTime);
														}else{
															noticeMsgSetDB.update(noticeMsgSetGprs.getId(), serverTime);
														}
													}
												}
					    					};
					    					dlg.show();
					    				}
				    				}
				    				
				    				if(1 == result.getInt("noticeQuickSync")){
				    					// 快速连接提示
					    				final NoticeMsgSet noticeMsgSetQuickSync = noticeMsgSetDB.select(terminalId, NoticeMsgSetDB.TYPE_QUICKSYNC);
					    				// The quick-sync notice shows until a close with the box
					    				// checked stores a row for this terminal.
					    				if(noticeMsgSetQuickSync == null){
					    					NoticeMsgAlertDialog dlg = new NoticeMsgAlertDialog(Menu2Activity.this, getResources().getString(R.string.znj_notice_quicksync_title), getResources().getString(R.string.znj_notice_quicksync_content)){
												@Override
												public void onClose(boolean isCheck) {
													if(isCheck){
														noticeMsgSetDB.insert(terminalId, NoticeMsgSetDB.TYPE_QUICKSYNC, "");
													}
												}
					    					};
					    					dlg.show();
					    				}	
				    				}
				    				
				    				if(1 == result.getInt("noticeUpdate")){
				    					// version updates remind
				    					final String versionName = result.getString("versionName");
					    				final NoticeMsgSet noticeMsgSetUpdate = noticeMsgSetDB.select(terminalId, NoticeMsgSetDB.TYPE_UPDATE);
					    				// The update notice comes back for each new versionName
					    				// unless a checked close stored that exact name.
					    				if(noticeMsgSetUpdate == null || !versionName.equals(noticeMsgSetUpdate.getNoticeSet())){
					    					NoticeMsgAlertDialog dlg = new NoticeMsgAlertDialog(Menu2Activity.this, getResources().getString(R.string.znj_notice_update_title), getResources().getString(R.string.znj_notice_update_content)){
												@Override
												public void onClose(boolean isCheck) {
													if(isCheck){
														if(noticeMsgSetUpdate == null){
															noticeMsgSetDB.insert(terminalId, NoticeMsgSetDB.TYPE_UPDATE, versionName);
														}else{
															noticeMsgSetDB.update(noticeMsgSetUpdate.getId(), versionName);
														}
													}
												}
					    					};
					    					dlg.show();
					    				}	
				    				}
				    			}catch(Exception e){}
			    			}
			    			// Set after the first reply with appFreeUse, so the GPS and notice
			    			// dialogs run at most once per activity instance.
			    			mentioned = true;
			    		}
						
					}
				}catch(Exception e){

				}
			}});
	}
	
	private boolean mentioned = false;
	
	/**
	 * 获取对应的索引
	 * @param dayOfWeek 星期  Calendar.SUNDAY
	 * @return index starting with Monday as 0
	 */
	private int getDayOfWeekIndex(int dayOfWeek){
		int i = 0;
		// Maps Calendar weekdays to a Monday-first index of 0 to 6; an unknown value falls back to
		// 0.
		if(dayOfWeek == Calendar.MONDAY){
			i = 0;
		}else if(dayOfWeek == Calendar.TUESDAY){
			i = 1;
		}else if(dayOfWeek == Calendar.WEDNESDAY){
			i = 2;
		}else if(dayOfWeek == Calendar.THURSDAY){
			i = 3;
		}else if(dayOfWeek == Calendar.FRIDAY){
			i = 4;
		}else if(dayOfWeek == Calendar.SATURDAY){
			i = 5;
		}else if(dayOfWeek == Calendar.SUNDAY){
			i = 6;
		}
		
		return i;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Dispatches on resultCode only; requestCode is always 1 here.
		if(MenuActivity.RESULT_CODE_REFRESH_USER_INFO == resultCode){
			refreshUserInfo(data.getStringExtra("nickName"), data.getStringExtra("headPic"), data.getIntExtra("headPicType", StringConstant.TERMINAL_HEAD_PIC_TYPE_SYSTEM), data.getStringExtra("phoneNo"), true);
			
			// 更新自己的位置
			positionInMap();
		}else if(MenuActivity.RESULT_CODE_VERIFY_LOGIN == resultCode){
			mainTabListener.verifyLogin();
		}else if(MenuActivity.RESULT_CODE_REFRESH_TERMINAL_ADMIN == resultCode){
			if(data.getIntExtra("count", 0) > 0){
				setTerminalAdminImage(terminalId, true);
			}else{
				setTerminalAdminImage(terminalId, false);
			}
		}else if(RESULT_CODE_REFRESH_MENU_TIPS == resultCode){
			// 刷新提醒
			new Thread(new Runnable() {
				@Override
				public void run() {
					// refreshMenu blocks on the network, so it runs on a new thread.
					refreshMenu();
				}
			}).start();
		}else if(RESULT_CODE_REFRESH_MODEL_TXT == resultCode){
			int modelType = data.getIntExtra("newModelType", -1);
			if(modelType == 0){
				modelTxt.setText(getResources().getString(R.string.znj_model_value0));
			}else if(modelType == 1){
				modelTxt.setText(getResources().getString(R.string.znj_model_value1));
			}else if(modelType == 2){
				modelTxt.setText(getResources().getString(R.string.znj_model_value2));
			}else{
				modelTxt.setText("");
			}
		}
	}
	
	/**
	 * 获取是否需要同步的总数
	 * @param count 当前的总数
	 * @return 比之前多几条
	 */
	private int getNewSyncMsg(int count, String date, int type){
		SyncMsg syncMsg;
		try{
			SyncMsgDB syncMsgDB = new SyncMsgDB(Menu2Activity.this);
			syncMsg = syncMsgDB.select(terminalId, type);
		}catch(Exception e){
			return 0;
		}
			
		// Keeps the latest total and date so a later click can mark them read with saveSyncMsg.
		if(type == SyncMsgDB.TYPE_ACT){
			syncMsgCount = count;
			syncMsgDate = date;
		}else if(type == SyncMsgDB.TYPE_ALLOWREQUEST){
			allowRequestCount = count;
			allowRequestDate = date;
		}
		
		// With a stored date D and count 3, a total of 5 for date D gives 2; if the date differs
		// or nothing is stored, all 5 count as new.
		if(syncMsg == null || !syncMsg.getDate().equals(date)){
			return count - 0;
		}else{
			return count - syncMsg.getCount();
		}
	}
	
	/**
	 * 保存同步的内容记录
	 * @param count 总数
	 * @param date 总的时间
	 */
	private void saveSyncMsg(int count, String date, int type){
		try{
			SyncMsgDB syncMsgDB = new SyncMsgDB(Menu2Activity.this);
			SyncMsg syncMsg = syncMsgDB.select(terminalId, type);
			
			// Inserts or updates the row keyed by terminal and type.
			if(syncMsg == null){
				syncMsgDB.insert(terminalId, date, count, type);
			}else{
				syncMsgDB.update(syncMsg.getId(), date, count);
			}
		}catch(Exception e){}	
	}
	
	/**
	 * @param hasRequest 是否有请求
	 * @param terminalId 终端ID
	 */
	public void setTerminalAdminImage(String terminalId, boolean hasRequest){
		// Calls for any other terminal id are ignored, as in setSyncMsgNew and setAllowRequestNew.
		if(this.terminalId.equals(terminalId)){
			if(hasRequest){
				terminalAdmin.setImageResource(R.drawable.terminal_admin_u_o);
			}else{
				terminalAdmin.setImageResource(R.drawable.terminal_admin_o);
			}
		}
	}
	
	/**
	 * @param terminalId 终端ID
	 */
	public void setSyncMsgNew(String terminalId){
		if(this.terminalId.equals(terminalId)){
			terminalSyncMsg.setImageResource(R.drawable.sync_msg_u_o);
		}
	}
	
	/**
	 * 设置授权申请为新的状态
	 * @param terminalId 终端ID
	 */
	public void setAllowRequestNew(String terminalId){
		if(this.terminalId.equals(terminalId)){
			terminalAllowRequest.setImageResource(R.drawable.allow_request_u_o);
		}
	}
	
	
	
	/**
	 * Resume the map view
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		
	}
	
	/**
	 * Pause the map view
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	
	/**
	 * Save the state 
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	/**
	 * Release the map resources
	 */
	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still names this instance, so a newer instance
		// keeps its entry.
		if(ABDApplication.menu2Activity == this){
			ABDApplication.menu2Activity = null;
		}
		
		super.onDestroy();
		mapView.onDestroy();
	}
	
	/**
	 * Get the verification parameters for the web pages
	 */
	private String getToken(){
		// The random value in [0,1) makes each body differ; the language is fixed to "1".
		return "from=jy&token=" + ((ABDApplication) getApplication()).getToken_2(this) + "&ttt=" + Math.random() + "&language=" + "1";
	}
	
	// Press the returnbutton
	@Override
	public void onBackPressed() {
		// Hands the back key to the parent activity that hosts this page.
		getParent().onBackPressed();
	}
	
	
	private boolean hasDefaultZoomInit = false;
	/**
	 * Get the zoom level, 16 on first use, the current camera zoom afterwards
	 * @return zoom level
	 */
	private float getZoom(){
		float zoom;
		// The first call gives 16 and later calls keep the user's current zoom.
		if(hasDefaultZoomInit){
			zoom = aMap.getCameraPosition().zoom;
		}else{
			hasDefaultZoomInit = true;
			zoom = 16;
		}
		return zoom;
	}
	
	/**
	 * The map controls  loading the callback 
	 */
	@Override
	public void onMapLoaded() {
		LatLng latlng = null;	
		try {
			// Read the last saved personal position
			UserDB userDB = new UserDB(this);
			User user = userDB.select();
			// The LatLng string
			String lastLatLng = user.getLastLatLng();
			
			// Parses the "lat,lng" string that refreshMenu saves; a missing user or bad text
			// throws, and the camera is left as it is.
			if(lastLatLng != null && lastLatLng.length() > 0){
				String[] ss = lastLatLng.split(",");
				latlng = new LatLng(Double.valueOf(ss[0]), Double.valueOf(ss[1]));
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, getZoom()));
			}
		} catch (Exception e) {}
		
		// From here on positionInMap can draw, including positions that arrived before the map had
		// loaded.
		mapLoaded = true;
		positionInMap();
	}
	
	/**
	 * Show the terminal position on the map
	 */
	private void positionInMap(){
		// Nothing is drawn before the map loads or while either coordinate is exactly 0.
		if(!mapLoaded || lat == 0 || lng == 0){
			return;
		}
		
		// Remove the last terminal location information
		if(personMarker != null){
			// The old marker and circle are removed first, so each call leaves one marker and at
			// most one circle.
			personMarker.remove();
			// Release resources
			personMarker.destroy();
		}
		if(personCircle != null){
			personCircle.remove();
			personCircle = null;
		}
		
		// The marker uses the cached head picture, centred on the point, with a default picture
		// when no cache row exists.
		LatLng latlng = new LatLng(lat, lng);
		
		// get user information
		String icon = "";
		int headPicType = StringConstant.TERMINAL_HEAD_PIC_TYPE_SYSTEM;
		try {
			TerminalUserInfoDB terminalUserInfoDB = new TerminalUserInfoDB(this);
			TerminalUserInfo terminalUserInfo = terminalUserInfoDB.select(terminalId);
			if(terminalUserInfo != null){
				icon = terminalUserInfo.getIcon();
				headPicType = terminalUserInfo.getIconType();
			}
		} catch (Exception e) {}
		
		// Marker anchored at its center
		personMarker = aMap.addMarker(new MarkerOptions().position(latlng).anchor(0.5f, 0.5f).icon(getBitmapDescriptor(icon, headPicType)).draggable(true));
		
		// Non GPS situation display circle
		if(isgpsI != 1){
			// Type 8 uses the server radius and other non-GPS types use GSM_RADIUS; 0xFF2EABEB is
			// an opaque stroke and 0x332EABEB the same colour at about 20% alpha.
			if(isgpsI == 8){
				personCircle = aMap.addCircle(new CircleOptions().center(latlng).radius(radius).strokeColor(0xFF2EABEB).fillColor(0x332EABEB).strokeWidth(2));
			}else{
				personCircle = aMap.addCircle(new CircleOptions().center(latlng).radius(PositionMapActivity.GSM_RADIUS).strokeColor(0xFF2EABEB).fillColor(0x332EABEB).strokeWidth(2));
			}
		}
		
		// Check whether the current in the map
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Waits 200 ms off the UI thread, then checks the visible region on the UI
					// thread and moves the camera only if the point is outside it.
					Thread.sleep(200);
				} catch (Exception e) {}
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// Move the camera when the position is outside the visible region
						if(!aMap.getProjection().getVisibleRegion().latLngBounds.contains(latlng)){
							aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, getZoom()));
						}
					}				
				});
			}
		}).start();
	}
	
	/**
	 * Create the AMap's head image
	 * @param headPic The Head yourself
	 * @param headPicType headpic is type
	 * @return Marker head image
	 */
	private BitmapDescriptor getBitmapDescriptor(String headPic, int headPicType) {
		// System icons are decoded from a resource chosen by name. Custom icons come from the file
		// cache, with the default picture when no file is found. Each is scaled to the head
		// picture size and passed through getRCB with 70.
		if(headPicType == StringConstant.TERMINAL_HEAD_PIC_TYPE_SYSTEM){
			return BitmapDescriptorFactory.fromBitmap(ImageUtil.getRCB(ImageUtil.getSuitableBitmapAll(BitmapFactory.decodeResource(getResources(), StringConstant.getIconResource(headPic)), PositionMapActivity.HEAD_PIC_HEIGHT, PositionMapActivity.HEAD_PIC_WIDTH, false), 70));
		}else{
			File file = ImageUtil.getCache("/ibaby/thp", headPic);
			if(file == null){
				return BitmapDescriptorFactory.fromBitmap(ImageUtil.getRCB(ImageUtil.getSuitableBitmapAll(BitmapFactory.decodeResource(getResources(), R.drawable.headpic_default), PositionMapActivity.HEAD_PIC_HEIGHT, PositionMapActivity.HEAD_PIC_WIDTH, false), 70));
			}else{
				return BitmapDescriptorFactory.fromBitmap(ImageUtil.getRCB(ImageUtil.getSuitableBitmapAll(file, PositionMapActivity.HEAD_PIC_HEIGHT, PositionMapActivity.HEAD_PIC_WIDTH, false), 70));
			}
		}				 
	}
	
}

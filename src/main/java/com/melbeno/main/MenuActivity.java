package com.melbeno.main;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.GKHttp.AsyncCallBack;
import com.melbeno.R;
import com.melbeno.app.WaitDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.db.SyncMsg;
import com.melbeno.db.SyncMsgDB;
import com.melbeno.db.TerminalNewMsgDB;
import com.melbeno.db.TerminalNewPtpMsgDB;
import com.melbeno.db.TerminalUserInfo;
import com.melbeno.db.TerminalUserInfoDB;
import com.melbeno.db.User;
import com.melbeno.db.UserDB;
import com.melbeno.main.MainTabActivity.MainTabListener;
import com.melbeno.position.PositionMapActivity;
import com.melbeno.util.HttpReturnJsonUtil;
import com.melbeno.util.ImageUtil;
import com.melbeno.util.SoftVersionUtil;
import com.melbeno.widget.TDAlertDialog;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.io.File;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends WaitDialogActivity implements OnMapLoadedListener{
	public static int RESULT_CODE_VERIFY_LOGIN = 11;
	public static int RESULT_CODE_REFRESH_USER_INFO = 12;
	public static int RESULT_CODE_REFRESH_TERMINAL_ADMIN = 14;
	
	private ImageView headPic;
	private TextView statusTxt;
	private TextView bbncTxt;
	private TextView dqztTxt;
	private ImageView terminalContact;
	private ImageView terminalAdmin;
	private ImageView terminalSyncMsg;
	private TextView positionInfo1Txt;
	private TextView positionInfo2Txt;
	private int syncMsgCount = 0;
	private String syncMsgDate = null;
	private int syncTrackCount = 0;
	private String syncTrackDate = null;
	private String terminalId = "";
	private int selectedLanguage = 0;
	private String isAdmin = "0";
	private boolean hastrack = false;
	private int trackToolStyle = 1;
	private int isgps = 1;
	private TimerTask timerTask;
	private int systemSettingType = 1;
	private int contextualModelType = 1;
	private int courseType = 1;
	private String softVersion;
	private String sv;
	private MainTabListener mainTabListener;
	private boolean needNewMsgId = true;
	
	double lat = 0d;
	double lng = 0d;
	int isgpsI = 0;
	int radius = PositionMapActivity.GSM_RADIUS;
	
	private Timer positionTimer = new Timer();
	private long positionTime = 0l;
	private ImageView gpsdwIV;
	
	
	private MapView mapView;
	private AMap aMap; // 地图控制器对象
	
	// 定位map
	private Marker personMarker;
	private Circle personCircle;
	private boolean mapLoaded = false;
	private boolean hasDefaultZoomInit = false;
	private long tipTime = 0l;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		ABDApplication.menuActivity = this;
		
		mainTabListener = (MainTabListener)getIntent().getSerializableExtra("listener");
		headPic = (ImageView)findViewById(R.id.headpic);
		statusTxt = (TextView)findViewById(R.id.statustxt);
		bbncTxt = (TextView)findViewById(R.id.bbnctxt);
		dqztTxt = (TextView)findViewById(R.id.dqzttxt);
		terminalContact = (ImageView)findViewById(R.id.contact);
		terminalAdmin = (ImageView)findViewById(R.id.admin);
		terminalSyncMsg = (ImageView)findViewById(R.id.syncmsg);
		positionInfo1Txt = (TextView)findViewById(R.id.positioninfo1txt);
		positionInfo2Txt = (TextView)findViewById(R.id.positioninfo2txt);
		
		headPic.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(MenuActivity.this, TerminalUserInfoActivity.class);
				i.putExtra("type", 1);
				i.putExtra("isAdmin", isAdmin);
				i.putExtra("softVersion", softVersion);
				i.putExtra("sv", sv);
				startActivityForResult(i,1);
			}
		});
		terminalSyncMsg.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(syncMsgDate!=null)
					saveSyncMsg(syncMsgCount, syncMsgDate, SyncMsgDB.TYPE_ACT);
				terminalSyncMsg.setImageResource(R.drawable.sync_msg_o);
				Intent i = new Intent();
				i.setClass(MenuActivity.this, TerminalSyncMsgActivity.class);
				startActivity(i);
			}
		});
		terminalAdmin.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(MenuActivity.this, TerminalAdminActivity.class);
				i.putExtra("terminalId", terminalId);
				startActivityForResult(i, 1);
			}
		});
		terminalContact.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(MenuActivity.this, TerminalContactActivity.class);
				i.putExtra("sv", sv);
				i.putExtra("softVersion", softVersion);
				startActivity(i);
			}
		});
		
		boolean init = false;
		try{
			JSONObject menuinfo = new JSONObject(getIntent().getStringExtra("menuinfo"));
			init = initMenu(menuinfo);
		}catch(Exception e){
			init = false;
		}
		
		mapView = (MapView)findViewById(R.id.map);
		try{
			mapView.onCreate(savedInstanceState);
			aMap = mapView.getMap();
			aMap.setOnMapLoadedListener(this);
			aMap.getUiSettings().setRotateGesturesEnabled(false);
		}catch(Exception e){
			
		}
				
		// 如果初始化成功
		if(init){
			getUserInfo();
			
			Timer tipTimer = new Timer();
			tipTimer.schedule(new TimerTask(){
				@Override
				public void run() {
					refreshSyncMsgImg();
					if(isActivityDestroy())
						cancel();
				}
			}, 1, 60000);
		}
	}
	
	private void sendT78(){
		Map<String,String> paramsMap = ((ABDApplication)getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "sendT78");
		paramsMap.put("positionType", "1");
		paramsMap.put("sendType", "1");

		new GKHttp(this).requestReJSONObjectAsync(
			"https://app.server.example/app/jy/jy.app", 
			false, 
			0, 
			paramsMap, 
			new AsyncCallBack<JSONObject>(){
				@Override
				public void onHttpReturn(JSONObject result) {
				}
			}
		);
	}
	
	private void startTimer(){
		long cc = System.currentTimeMillis() - positionTime;
		if(cc>=60000){
			positionTime = System.currentTimeMillis();
			// 如果最近一段时间是没有位置修改过，则先向服务器请求1次
			new Thread(new Runnable(){
				@Override
				public void run() {
					getTerminalInfo();
				}
			}).start();
		}
		timerTask = new TimerTask(){
			@Override
			public void run() {
				positionTime = System.currentTimeMillis();
				sendT78();
				try{Thread.sleep(15000);}catch(Exception e){}
				getTerminalInfo();
			}
		};
		positionTimer.schedule(timerTask, cc >= 60000 ? 1 : 60000-cc, 60000);
	}
	
	private void stopTimer(){
		timerTask.cancel();
	}
	
	private void huafeiSearch(){
		Map<String,String> paramsMap = ((ABDApplication)getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "huafeiSearch");

		new GKHttp(this).requestReJSONObjectAsync(
			"https://app.server.example/app/jy/jy.app", 
			false, 
			1, 
			paramsMap, 
			new AsyncCallBack<JSONObject>(){
				@Override
				public void onHttpReturn(JSONObject result) {
					if(result == null)
						showShortToast(R.string.toast_http_fail2);
					else{
						if(HttpReturnJsonUtil.isSuccess(result)){
							showShortToast(R.string.toast_huafei_success);
						}else{
							showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
						}
					}
				}
			}
		);
	}
	private void soundRecord(final int successToastRes){
		Map<String,String> paramsMap = ((ABDApplication)getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "soundRecord");

		new GKHttp(this).requestReJSONObjectAsync(
			"https://app.server.example/app/jy/jy.app", 
			false, 
			1, 
			paramsMap, 
			new AsyncCallBack<JSONObject>(){
				@Override
				public void onHttpReturn(JSONObject result) {
					if(result == null)
						showShortToast(R.string.toast_http_fail2);
					else{
						if(HttpReturnJsonUtil.isSuccess(result)){
							showShortToast(successToastRes);
						}else{
							showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
						}
					}
				}
			}
		);
	}
	
	private boolean initMenu(JSONObject menuinfo)throws JSONException{
		statusTxt.setText("");
		bbncTxt.setText("");
		headPic.setImageResource(R.drawable.headpic_default);
		dqztTxt.setText("");
		positionInfo1Txt.setText("");
		positionInfo2Txt.setText("");
		
		terminalId = menuinfo.getString("utterminalidck");
		isAdmin = menuinfo.getString("utckadmin");
		softVersion = menuinfo.getString("softversion");
		sv = menuinfo.getString("sv");
		// 通讯录
		if("1".equals(isAdmin)){
			boolean hptpstream = menuinfo.getBoolean("hptpstream");
			if(hptpstream)
				terminalContact.setVisibility(View.VISIBLE);
			else
				terminalContact.setVisibility(View.INVISIBLE);
			
			terminalAdmin.setVisibility(View.VISIBLE);
		}else{
			terminalContact.setVisibility(View.INVISIBLE);
			terminalAdmin.setVisibility(View.INVISIBLE);
		}
		
		hastrack = menuinfo.getBoolean("htrack");
		trackToolStyle = menuinfo.getInt("tracktoolstyle");
		isgps = menuinfo.getInt("isgps");
		systemSettingType = menuinfo.getInt("systemsettingtype");
		contextualModelType = menuinfo.getInt("contextualmodeltype");
		courseType = menuinfo.getInt("coursetype");
		
		String menu = menuinfo.getString("menu2");
		if(menu.length()>0){
			String[] menuArray = menu.split("\\|");
			int lengthPerRow = Integer.valueOf(menuArray[0]);
			if(lengthPerRow == 4){
				int l = menuArray.length>9?9:menuArray.length;
				int k = 0;
				for(int i=1;i<l;i++){
					k = i;
					if(i>4)
						k ++;
					try{
						initFunctionImage(
							k,
							Integer.valueOf(menuArray[i]),
							lengthPerRow
						);
					}catch(Exception e){
					}
				}
				findViewById(R.id.mp_index5_ll).setVisibility(View.GONE);
				findViewById(R.id.mp_index10_ll).setVisibility(View.GONE);
			}else{
				int l = menuArray.length>11?11:menuArray.length;
				for(int i=1;i<l;i++){
					try{
						initFunctionImage(
							i, 
							Integer.valueOf(menuArray[i]),
							lengthPerRow
						);
					}catch(Exception e){
					}
				}
			}
		}
		return true;
	}
	
	private void initFunctionImage(int index, int function, int lengthPerLine){
		ImageView iv = null;
		if(index == 1)
			iv = (ImageView)findViewById(R.id.mp_index1);
		else if(index == 2)
			iv = (ImageView)findViewById(R.id.mp_index2);
		else if(index == 3)
			iv = (ImageView)findViewById(R.id.mp_index3);
		else if(index == 4)
			iv = (ImageView)findViewById(R.id.mp_index4);
		else if(index == 5)
			iv = (ImageView)findViewById(R.id.mp_index5);
		else if(index == 6)
			iv = (ImageView)findViewById(R.id.mp_index6);
		else if(index == 7)
			iv = (ImageView)findViewById(R.id.mp_index7);
		else if(index == 8)
			iv = (ImageView)findViewById(R.id.mp_index8);
		else if(index == 9)
			iv = (ImageView)findViewById(R.id.mp_index9);
		else if(index == 10)
			iv = (ImageView)findViewById(R.id.mp_index10);
		else
			return;
		if(function == 1){
			// 一键呼叫
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.mp_yjhj_o);
			iv.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					String phoneNum = null;
					try{
						TerminalUserInfoDB terminalUserInfoDB = new TerminalUserInfoDB(MenuActivity.this);
						TerminalUserInfo terminalUserInfo = terminalUserInfoDB.select(terminalId);
						if(terminalUserInfo!=null)
							phoneNum = terminalUserInfo.getPhoneNo();
					}catch(Exception e){
						phoneNum = null;
					}
					if(phoneNum==null||phoneNum.trim().length()<1){
						showShortToast(R.string.toast_need_set_mobile);
						return;
					}
					final TDAlertDialog dlg = new TDAlertDialog(
						MenuActivity.this,
						getResources().getString(R.string.alert_msg_call, phoneNum)
					);
					final String phoneNumP = phoneNum;
					dlg.setSubmitListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+phoneNumP));
							startActivity(intent);
							dlg.dismiss();
						}
					});
					dlg.show();
				}
			});
		}else if(function == 2){
			// 位置地图
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.mp_dw_o);
			gpsdwIV = iv;
			gpsdwIV.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(syncTrackDate!=null)
						saveSyncMsg(syncTrackCount, syncTrackDate, SyncMsgDB.TYPE_TRACK);
					gpsdwIV.setImageResource(R.drawable.mp_dw_o);
					
					Intent i = new Intent();
					i.setClass(MenuActivity.this, PositionMapActivity.class);
					i.putExtra("maintype", StringConstant.MAINTYPE_1);
					i.putExtra("hastrack", hastrack);
					i.putExtra("tracktoolstyle", trackToolStyle);
					i.putExtra("isgps", isgps);
					i.putExtra("terminalId", terminalId);
					i.putExtra("sv", sv);
					startActivity(i);
				}
			});
		}else if(function == 3){
			// 系统设置
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.mp_xtsz_o);
			iv.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(MenuActivity.this, TerminalSystemSettingActivity.class);
					i.putExtra("systemsettingtype", systemSettingType);
					startActivity(i);
				}
			});
		}else if(function == 4){
			// 号码管理
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.mp_hmgl_o);
			iv.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(MenuActivity.this, TerminalPhonebookActivity.class);
					i.putExtra("softVersion", softVersion);
					startActivity(i);
				}
			});
		}else if(function == 5){
			// 情景模式
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.mp_qjms_o);
			iv.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(MenuActivity.this, TerminalContextualModel2Activity.class);
					i.putExtra("contextualmodeltype", contextualModelType);
					startActivity(i);
				}
			});
		}else if(function == 6){
			// 远程录音
			iv.setVisibility(View.VISIBLE);
			final int i1;
			if(lengthPerLine == 4){
				iv.setImageResource(R.drawable.mp_ycly_o);
				i1 = R.string.toast_sound_record_success;
			}else{
				iv.setImageResource(R.drawable.mp_ycly_2_o);
				i1 = R.string.toast_sound_record2_success;
			}
			iv.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					final TDAlertDialog dlg = new TDAlertDialog(
						MenuActivity.this,
						getResources().getString(R.string.alert_msg_sound_record)
					);
					dlg.setSubmitListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							soundRecord(i1);
							dlg.dismiss();
						}
					});
					dlg.show();
				}
			});
		}else if(function == 7){
			// 远程遥控
			iv.setVisibility(View.VISIBLE);
			if(lengthPerLine == 4){
				iv.setImageResource(R.drawable.mp_ycyk_o);
			}else{
				iv.setImageResource(R.drawable.mp_ycyk_2_o);
			}
			iv.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(MenuActivity.this, RemoteControlActivity.class);
					startActivity(i);
				}
			});
		}else if(function == 8){
			// 话费查询
			iv.setVisibility(View.VISIBLE);
			if(lengthPerLine == 4){
				iv.setImageResource(R.drawable.mp_hfcx_o);
			}else{
				iv.setImageResource(R.drawable.mp_hfcx_2_o);
			}
			iv.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					final TDAlertDialog dlg = new TDAlertDialog(
						MenuActivity.this,
						getResources().getString(R.string.alert_msg_huafei)
					);
					dlg.setSubmitListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							huafeiSearch();
							dlg.dismiss();
						}
					});
					dlg.show();
				}
			});
		}else if(function == 9){
			// 课程表
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.mp_kcb_o);
			if(courseType == 2){
				iv.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(MenuActivity.this, TerminalCourseActivity.class);
						i.putExtra("softVersion", softVersion);
						startActivity(i);
					}
				});
			}else{
				iv.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(MenuActivity.this, LoginWebViewActivity.class);
						String url = "https://app.server.example/family/course/coursetime.jsp";
						i.putExtra("url",url);
						i.putExtra("post", getToken());
						startActivity(i);
					}
				});
			}
		}else if(function == 10){
			// 表盘
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.mp_gxbp_o);
			iv.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(MenuActivity.this, BiaoPanActivity.class);
					startActivity(i);
				}
			});
		}
	}
	
	private void getUserInfo(){
		final String terminalIdN = terminalId;
		// 先从数据库读取
		try{
			TerminalUserInfoDB terminalUserInfoDB = new TerminalUserInfoDB(this);
			TerminalUserInfo terminalUserInfo = terminalUserInfoDB.select(terminalId);
			if(terminalUserInfo!=null)
				refreshUserInfo(terminalUserInfo.getNickName(), terminalUserInfo.getIcon(), terminalUserInfo.getIconType(), terminalUserInfo.getPhoneNo(), false);
		}catch(Exception e){
			
		}
		Map<String,String> paramsMap = ((ABDApplication)getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "userInfo");

		new GKHttp(this).requestReJSONObjectAsync(
			"https://app.server.example/app/jy/jy.app", 
			false, 
			0, 
			paramsMap, 
			new AsyncCallBack<JSONObject>(){
				@Override
				public void onHttpReturn(JSONObject result) {
					if(result!=null&&HttpReturnJsonUtil.isSuccess(result)){
						// 判断终端ID是否变更
						if(!terminalIdN.equals(terminalId))
							return;
						try{
							String nickName = result.getString("nickName");
							String icon = result.getString("icon");
							String customIcon = result.getString("customIcon");
							String mobile = result.getString("mobile");
							
							if(customIcon!=null&&customIcon.length()>0){
								refreshUserInfo(nickName,customIcon,StringConstant.TERMINAL_HEAD_PIC_TYPE_CUSTOM,mobile,true);
								positionInMap();
							}else{
								refreshUserInfo(nickName,icon,StringConstant.TERMINAL_HEAD_PIC_TYPE_SYSTEM,mobile,true);
								positionInMap();
							}
						}catch(Exception e){
						}
					}
				}
			}
		);
	}
	
	private void refreshUserInfo(String nickName,String icon,int iconType,String phoneNo,boolean needCache){
		bbncTxt.setText(nickName);
		if(needCache){
			try{
				TerminalUserInfoDB terminalUserInfoDB = new TerminalUserInfoDB(this);
				TerminalUserInfo terminalUserInfo = terminalUserInfoDB.select(terminalId);
				if(terminalUserInfo==null)
					terminalUserInfoDB.insert(terminalId, nickName, icon, iconType, phoneNo);
				else
					terminalUserInfoDB.update(
						terminalUserInfo.getId(), 
						terminalUserInfo.getTerminalId(), 
						nickName, 
						icon, 
						iconType,
						phoneNo
					);
			}catch(Exception e){
			}
		}
		ImageUtil.setTerminalHeadPic(headPic, icon, iconType, this, true, new ImageUtil.ImageHttpCallBack(){
			@Override
			public void onImageReturn(File imageFile) {
				positionInMap();
			}
		});
	}
	
	private void getTerminalInfo(){
		final String terminalIdN = terminalId;
		Map<String,String> paramsMap = ((ABDApplication)getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "terminalinfo");
		if(selectedLanguage==0)
			paramsMap.put("needAddr", "1");
		else
			paramsMap.put("needAddr", "0");

		final JSONObject result = new GKHttp(this).postReJSONObject("https://app.server.example/app/jy/jy.app", paramsMap);
		
		if(result!=null&&HttpReturnJsonUtil.isSuccess(result)){
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					// 判断终端ID是否变更
					if(!terminalIdN.equals(terminalId))
						return;
					try{
						int status = result.getInt("status");
						int battery = result.getInt("battery");
						String time = result.getString("time");
						int isGps = result.getInt("isGps");
						String address = result.getString("address");
						
						String stTxt = "";
						String tTxt = "";
						if(status==1||status==2)
							stTxt += (getResources().getString(R.string.menu_top_status_connect));
						else
							stTxt += (getResources().getString(R.string.menu_top_status_disconnect));
						
						tTxt += ("（"+getResources().getString(R.string.menu_top_battery)+battery+"%）"+getModelTxt(result.getInt("contextualModelSetting")));
						
						String mode = "";
						if(isGps==1)
							mode += (getResources().getString(R.string.menu_top_gps));
						else if(isGps==8)
							mode += (getResources().getString(R.string.menu_top_gsm_wifi));
						else
							mode += (getResources().getString(SoftVersionUtil.getGsmString(sv)));
						String txt1 = address + "&nbsp;&nbsp;" + mode;
						
						String timeS = time;
						if(selectedLanguage==0)
							timeS = Integer.valueOf(time.substring(5,7)) + "月" + Integer.valueOf(time.substring(8,10)) + "日" + time.substring(11,13) + "点" + time.substring(14,16) + "分";
						int step = result.getInt("step");
						String txt2 = timeS;
						if(SoftVersionUtil.hasStep(sv))
							txt2 += ("&nbsp;&nbsp;"+getResources().getString(R.string.menu_top_step, step));
						
						statusTxt.setText(Html.fromHtml(stTxt));
						dqztTxt.setText(Html.fromHtml(tTxt));
						positionInfo1Txt.setText(Html.fromHtml(txt1));
						positionInfo2Txt.setText(Html.fromHtml(txt2));
						
						isgpsI = result.getInt("isgps");
						radius = result.getInt("radius");
						lat = result.getDouble("lat");
                        lng = result.getDouble("lng");
                        Log.i("经纬度---", lat+"--"+lng);
                        UserDB userDB = new UserDB(MenuActivity.this);
						User user = userDB.select();
						if(user !=null){
							userDB.update(user.getId(), user.getCode(), user.getPassword(), user.getRememberPw(), lat+","+lng);
						}
                        
						positionInMap();
						
					}catch(Exception e){
					}
				}
			});
		}
	}
	
	private void refreshSyncMsgImg(){
		final String terminalIdN = terminalId;
		Map<String,String> paramsMap = ((ABDApplication)getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "menutips");
		final long t = System.currentTimeMillis();
		if(hastrack&&(t-tipTime)>300000){
			paramsMap.put("needTrack", "1");
			paramsMap.put("isGps", ""+isgps);
		}
		
		if(needNewMsgId)
			paramsMap.put("needNewMsgId", "1");
		
		JSONObject result = new GKHttp(this).postReJSONObject("https://app.server.example/app/jy/jy.app", paramsMap);
		
		if(result!=null&&HttpReturnJsonUtil.isSuccess(result)){
			try{
				final int act = result.getInt("act");
				final int track = result.getInt("track");
				final String date = result.getString("date");
				final int newMsgId = result.getInt("newMsgId");
				final int newPtpMsgId = result.getInt("newPtpMsgId");
				// 绑定请求
				final int bindRequestCount = result.getInt("bindRequestCount");
				
				// 更新终端的最新信息ID
				if(newMsgId>0)
					TerminalNewMsgDB.newNoticeMsgId(this, terminalIdN, newMsgId);
				if(newPtpMsgId>0)
					TerminalNewPtpMsgDB.newNoticeMsgId(this, terminalIdN, newPtpMsgId);
				
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// 判断终端ID是否变更
						if(!terminalIdN.equals(terminalId))
							return;
						// 发布信息
						if(act>=0)
							tip_xxzx(act, date);
						// 巡航历史
						if(hastrack&&track>=0){
							tip_wzdt(track, date);
							tipTime = t;
						}
						// 新消息提示
						if(newMsgId>0)
							mainTabListener.newMsgNotice(terminalIdN);
						if(newPtpMsgId>0)
							mainTabListener.newPtpMsgNotice(terminalIdN);
						
						needNewMsgId = false;
						
						if(bindRequestCount>0)
							setTerminalAdminImage(terminalId, true);
						else
							setTerminalAdminImage(terminalId, false);
					}
				});
			}catch(Exception e){
			}
		}
	}
	private void tip_xxzx(int count, String date){
		int c = getNewSyncMsg(count, date, SyncMsgDB.TYPE_ACT);
		if(c>0)
			terminalSyncMsg.setImageResource(R.drawable.sync_msg_u_o);
		else
			terminalSyncMsg.setImageResource(R.drawable.sync_msg_o);
	}
	private void tip_wzdt(int count, String date){
		if(gpsdwIV!=null){
			int c = getNewSyncMsg(count, date, SyncMsgDB.TYPE_TRACK);
			if(c>0)
				gpsdwIV.setImageResource(R.drawable.mp_dw_u_o);
			else
				gpsdwIV.setImageResource(R.drawable.mp_dw_o);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		if(RESULT_CODE_REFRESH_USER_INFO==resultCode){
			refreshUserInfo(
				data.getStringExtra("nickName"),
				data.getStringExtra("headPic"),
				data.getIntExtra("headPicType", StringConstant.TERMINAL_HEAD_PIC_TYPE_SYSTEM),
				data.getStringExtra("phoneNo"),
				true
			);
			positionInMap();
		}else if(RESULT_CODE_VERIFY_LOGIN==resultCode)
			mainTabListener.verifyLogin();
		else if(RESULT_CODE_REFRESH_TERMINAL_ADMIN==resultCode){
			if(data.getIntExtra("count", 0)>0)
				setTerminalAdminImage(terminalId, true);
			else
				setTerminalAdminImage(terminalId, false);
		}
	}
	
	private int getNewSyncMsg(int count, String date, int type){
		SyncMsg syncMsg;
		try{
			SyncMsgDB syncMsgDB = new SyncMsgDB(this);
			syncMsg = syncMsgDB.select(terminalId, type);
		}catch(Exception e){
			return 0;
		}
			
		if(type==SyncMsgDB.TYPE_ACT){
			syncMsgCount = count;
			syncMsgDate = date;
		}else if(type==SyncMsgDB.TYPE_TRACK){
			syncTrackCount = count;
			syncTrackDate = date;
		}
		
		if(syncMsg==null)
			return count;
		else if(syncMsg.getDate().equals(date))
			return count - syncMsg.getCount();
		else
			return count;
	}
	private void saveSyncMsg(int count, String date, int type){
		try{
			SyncMsgDB syncMsgDB = new SyncMsgDB(this);
			SyncMsg syncMsg = syncMsgDB.select(terminalId,type);
			
			if(syncMsg==null)
				syncMsgDB.insert(terminalId, date, count, type);
			else
				syncMsgDB.update(syncMsg.getId(), date, count);
		}catch(Exception e){
		}
	}
	public void setTerminalAdminImage(String terminalId, boolean hasRequest){
		if(this.terminalId.equals(terminalId)){
			if(hasRequest)
				terminalAdmin.setImageResource(R.drawable.terminal_admin_u_o);
			else
				terminalAdmin.setImageResource(R.drawable.terminal_admin_o);
		}
	}
	public void setSyncMsgNew(String terminalId){
		if(this.terminalId.equals(terminalId))
			terminalSyncMsg.setImageResource(R.drawable.sync_msg_u_o);
	}
	
	private String getModelTxt(int contextualModelSetting){
		String txt = "";
		if(contextualModelSetting == 1)
			txt = getResources().getString(R.string.contextual_model_setting_1);
		else if(contextualModelSetting == 2)
			txt = getResources().getString(R.string.contextual_model_setting_2);
		else if(contextualModelSetting == 3)
			txt = getResources().getString(R.string.contextual_model_setting_3);
		else if(contextualModelSetting == 5)
			txt = getResources().getString(R.string.contextual_model_setting_5);
		return txt;
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		mapView.onResume();
		// 设置定时器，每一段时间查询服务器1次
		startTimer();
	}
	@Override
	protected void onPause(){
		super.onPause();
		mapView.onPause();
		stopTimer();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy(){
		if(ABDApplication.menuActivity == this)
			ABDApplication.menuActivity = null;
		super.onDestroy();
		mapView.onDestroy();
	}
	
	private String getToken(){
		return "from=jy&token="+((ABDApplication)getApplication()).getToken_2(this) + "&ttt=" + Math.random() + "&language=" + (selectedLanguage+1);
	}
	
	@Override
	public void onBackPressed(){
		getParent().onBackPressed();
	}
	
	private float getZoom(){
		float zoom;
		if(hasDefaultZoomInit)
			zoom = aMap.getCameraPosition().zoom;
		else{
			hasDefaultZoomInit = true;
			zoom = 16f;
		}
		return zoom;
	}

	@Override
	public void onMapLoaded() {
		try{
			UserDB userDB = new UserDB(this);
			User user = userDB.select();
			String lastLatLng = user.getLastLatLng();
			if(lastLatLng!=null&&lastLatLng.length()>0){
				String[] ss = lastLatLng.split(",");
				LatLng latlng = new LatLng(Double.valueOf(ss[0]),Double.valueOf(ss[1]));
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, getZoom()));
			}
		}catch(Exception e){
			
		}
		
		mapLoaded = true;
		positionInMap();
	}
	private void positionInMap(){
		if(!mapLoaded || lat==0 || lng==0)
			return;
		if(personMarker!=null){
			personMarker.remove();
			personMarker.destroy();
		}
		if(personCircle!=null){
			personCircle.remove();
			personCircle = null;
		}
		final LatLng latlng = new LatLng(lat,lng);
		
		// 是否有头像
		String icon = "";
		int headPicType = StringConstant.TERMINAL_HEAD_PIC_TYPE_SYSTEM;
		try{
			TerminalUserInfoDB terminalUserInfoDB = new TerminalUserInfoDB(this);
			TerminalUserInfo terminalUserInfo = terminalUserInfoDB.select(terminalId);
			if(terminalUserInfo!=null){
				icon = terminalUserInfo.getIcon();
				headPicType = terminalUserInfo.getIconType();
			}
		}catch(Exception e){
			
		}
		
		personMarker = aMap.addMarker(new MarkerOptions().position(latlng)
				.anchor(0.5f,0.5f)
				.icon(getBitmapDescriptor(icon,headPicType) )
				.draggable(true));
		
		if(isgpsI!=1){
			if(isgpsI==8)
				personCircle = aMap.addCircle(new CircleOptions()
					.center(latlng)
					.radius(radius)
					.strokeColor(0xFF2EABEB)
					.fillColor(0x332EABEB)
					.strokeWidth(2));
			else
				personCircle = aMap.addCircle(new CircleOptions()
					.center(latlng)
					.radius(PositionMapActivity.GSM_RADIUS)
					.strokeColor(0xFF2EABEB)
					.fillColor(0x332EABEB)
					.strokeWidth(2));
		}
		
		new Thread(new Runnable(){

			@Override
			public void run() {
				try{
					Thread.sleep(200);
				}catch(Exception e){
				}
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// 可见区域未包含头像，则移动中心位置
						if(!aMap.getProjection().getVisibleRegion().latLngBounds.contains(latlng))
							aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, getZoom()));
					}
				});
			}
			
		}).start();
	}

	private BitmapDescriptor getBitmapDescriptor(String icon, int iconType){
		BitmapDescriptor descriptor;
		if(iconType==StringConstant.TERMINAL_HEAD_PIC_TYPE_SYSTEM){
			// 系统头像
			int resId = StringConstant.getIconResource(icon);
			descriptor = BitmapDescriptorFactory.fromBitmap(
				ImageUtil.getRCB(
						ImageUtil.getSuitableBitmapAll(
							BitmapFactory.decodeResource(getResources(), resId),
							PositionMapActivity.HEAD_PIC_HEIGHT,
							PositionMapActivity.HEAD_PIC_WIDTH,
							false
						),
						70
					));
		}else{
			// 自定义头像
			File file = ImageUtil.getCache(
					"/ibaby/thp",
					icon
				);
			if(file==null){
				descriptor = BitmapDescriptorFactory.fromBitmap(
					ImageUtil.getRCB(
							ImageUtil.getSuitableBitmapAll(
								BitmapFactory.decodeResource(getResources(), R.drawable.headpic_default),
								PositionMapActivity.HEAD_PIC_HEIGHT,
								PositionMapActivity.HEAD_PIC_WIDTH,
								false
							),
							70
						));
			}else{
				
				descriptor = BitmapDescriptorFactory.fromBitmap(
					ImageUtil.getRCB(
						ImageUtil.getSuitableBitmapAll(
							file,
							PositionMapActivity.HEAD_PIC_HEIGHT,
							PositionMapActivity.HEAD_PIC_WIDTH,
							false
						),
						70
					));
			}
		}
		return descriptor;
	}
}

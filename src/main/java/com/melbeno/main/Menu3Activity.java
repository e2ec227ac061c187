package com.melbeno.main;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.GKHttp.AsyncCallBack;
import com.melbeno.R;
import com.melbeno.app.WaitDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.db.Position;
import com.melbeno.db.PositionDB;
import com.melbeno.db.SyncMsg;
import com.melbeno.db.SyncMsgDB;
import com.melbeno.db.TerminalNewMsgDB;
import com.melbeno.db.TerminalNewPtpMsgDB;
import com.melbeno.db.TerminalUserInfo;
import com.melbeno.db.TerminalUserInfoDB;
import com.melbeno.main.MainTabActivity.MainTabListener;
import com.melbeno.position.PositionMap2Activity;
import com.melbeno.position.PositionMapActivity;
import com.melbeno.util.DateUtil;
import com.melbeno.util.HttpReturnJsonUtil;
import com.melbeno.util.ImageUtil;
import com.melbeno.util.ImageUtil.ImageHttpCallBack;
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
import java.sql.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Menu3Activity extends WaitDialogActivity implements OnMapLoadedListener
{
	public static int RESULT_CODE_VERIFY_LOGIN = 11;
	public static int RESULT_CODE_REFRESH_USER_INFO = 12;
	public static int RESULT_CODE_REFRESH_TERMINAL_ADMIN = 14;
	private int RESULT_CODE_POSITION = 2;
	private int RESULT_CODE_MODEL = 3;
	
	private MainTabListener mainTabListener;
	private int syncMsgCount = 0;
	private String syncMsgDate = null;
	
	private int syncTrackCount = 0;
	private String syncTrackDate = null;
	
	private TextView statusTxt, bbncTxt, dqztTxt, positionInfo1Txt, timetxt, positionInfo2Txt;
	private ImageView headPic, terminalContact, terminalAdmin, terminalSyncMsg, bt_battery;
	
	private ImageView gpsdwIV, yjfjIV, hmglIV,yxlsIV, qjmsIV, kcbIV, moreIV,aqglIV;

	
	private String terminalId = "";
	private int selectedLanguage = 0;
	private String isAdmin = "0";
	private boolean hastrack = false;
	private int trackToolStyle = 1;
	private int isgps = 1;
	private int systemSettingType = 1;
	private int contextualModelType = 1;
	private int courseType = 1;
	private boolean needNewMsgId = true;
	private double lat = 0;
	private double lng = 0;
	private int isgpsI = 0;
	private String address = "";
	int radius = PositionMapActivity.GSM_RADIUS;
	//地图相关的
	private MapView mapView;
	private AMap aMap;
	private boolean mapLoaded = false;
	private boolean hasDefaultZoomInit = false;
	private Marker personMarker;
	private Circle personCircle;
	private boolean timeThreadRun = true;
	String positionTime="";
	private int flag=0;
	String timeStr="";
	private boolean userTimeThreadRuning = false;
	
	
	
	private String softVersion;
	private String sv;
	
	private Thread userTimeThread = new Thread(new Runnable() {
		
		@Override
		public void run() {
			Log.i("进入线程了----", "userTimeThread---  ");
			while (timeThreadRun) 
			{
				userTimeThreadRuning = true;
				Log.i("进入线程了。。", "userTimeThread---  ");
				try {
					 timeStr = DateUtil.getTimeFormatText(positionTime);
					 runOnUiThread(new Runnable() {
						@Override
						public void run() {
							 timetxt.setText(timeStr);
							 Log.i("显示时间了----",timeStr);
						}
					});		
					Thread.sleep(1*60*1000);
				}catch (Exception e) {
				}
				
				 if (isActivityDestroy()) {
				 	break;
				 }
			}
			Log.i("线程--结束了。。", "userTimeThread---  ");
		}
	});
	
	
	private void soundRecord(int successToastRes)
	{
		Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "soundRecord");
		GKHttp gkHttp = new GKHttp(this);
		gkHttp.requestReJSONObjectAsync("https://app-server.example/app/jy/jy.app", false, 1, paramsMap, new AsyncCallBack<JSONObject>() 
		{
			
			@Override
			public void onHttpReturn(JSONObject result)
			{
				if (result == null) 
				{
					showShortToast(R.string.toast_http_fail2);
				}else if (HttpReturnJsonUtil.isSuccess(result)) 
				{
					showShortToast(successToastRes);
				}else {
					showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
				}
			}
		});
	}
	
	private boolean initMenu(JSONObject menuinfo) throws JSONException
	{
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
		
		if ("1".equals(isAdmin)) 
		{
			if (menuinfo.getBoolean("hptpstream")) 
			{
				terminalContact.setVisibility(View.VISIBLE);
			}else {
				terminalContact.setVisibility(View.INVISIBLE);
			}
			terminalAdmin.setVisibility(View.VISIBLE);
		}else {
			terminalContact.setVisibility(View.INVISIBLE);
			terminalAdmin.setVisibility(View.INVISIBLE);
		}
		hastrack = menuinfo.getBoolean("htrack");
		trackToolStyle = menuinfo.getInt("tracktoolstyle");
		isgps = menuinfo.getInt("isgps");
		Log.i("isgps-----", isgps+"");
		systemSettingType = menuinfo.getInt("systemsettingtype");
		contextualModelType = menuinfo.getInt("contextualmodeltype");
		courseType = menuinfo.getInt("coursetype");
					
		String menu = "1|1|2|3|4|5|6|7|8";
		Log.i("总菜单---",menu);
		if (menu.length()>0)
		{
			String[] menuArray = menu.split("\\|");
			int i3 = 1;
			int len = menuArray.length <=9 ? menuArray.length : 9;
			for (i3=1;i3<len;i3++) 
			{
				Log.i("菜单---"+i3,menuArray[i3]);
					initFunctionImage(i3, Integer.valueOf(menuArray[i3]));
			}
				
		}
		return true;
	}
	
	private void initFunctionImage(int index, int function)
	{

		ImageView iv = null;
		if (index==1) 
		{
			iv = (ImageView) findViewById(R.id.mp_index1);
		}else if (index==2) 
		{
			iv = (ImageView) findViewById(R.id.mp_index2);
		}else if (index==3) 
		{
			iv = (ImageView) findViewById(R.id.mp_index3);
		}else if (index==4) 
		{
			iv = (ImageView) findViewById(R.id.mp_index4);
		}
		else if (index==5)
		{
			iv = (ImageView) findViewById(R.id.mp_index5);
		}
		else if (index==6) 
		{
			iv = (ImageView) findViewById(R.id.mp_index6);
		}
		else if (index==7) 
		{
			iv = (ImageView) findViewById(R.id.mp_index7);
		}else if (index==8) 
		{
			iv = (ImageView) findViewById(R.id.mp_index8);
		}
		
		if (iv != null) 
		{
			if (function==1) 
			{//一键呼叫
				iv.setVisibility(View.VISIBLE);
				iv.setImageResource(R.drawable.mp_yjhj_p);
				yjfjIV = iv;
				yjfjIV.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						switch (event.getAction()) 
						{
						case MotionEvent.ACTION_DOWN:
							yjfjIV.setImageResource(R.drawable.menu3_i9p_index_1_down);
							break;

						case MotionEvent.ACTION_UP:
							yjfjIV.setImageResource(R.drawable.mp_yjhj_p);
							
							String phoneNum = null;
							try 
							{
								TerminalUserInfoDB terminalUserInfoDB = new TerminalUserInfoDB(Menu3Activity.this);
								TerminalUserInfo terminalUserInfo = terminalUserInfoDB.select(terminalId);
								if (terminalUserInfo != null) {
									phoneNum = terminalUserInfo.getPhoneNo();
								}
							} catch (Exception e)
							{
							}
							
							if (phoneNum == null || phoneNum.trim().length() < 1) {
								showShortToast(R.string.toast_need_set_mobile);
							}else {
								final String phoneNumP = phoneNum;
								final TDAlertDialog dlg = new TDAlertDialog(Menu3Activity.this,
										getResources().getString(R.string.alert_msg_call, phoneNum));
								dlg.setSubmitListener(new OnClickListener() {
									
									@Override
									public void onClick(View v)
									{
										Intent intent =  new Intent("android.intent.action.CALL", Uri.parse("tel:" + phoneNumP));
										startActivity(intent);
										dlg.dismiss();
									}
								});
								dlg.show();
							}
							
							break;
						}
						return true;
					}
				});
				}
				else if (function==2) 
				{
					//定位
					Log.i("定位菜单---------",""+function);
					iv.setVisibility(View.VISIBLE);
					iv.setImageResource(R.drawable.mp_dw_p);
					gpsdwIV = iv;
					gpsdwIV.setOnTouchListener(new OnTouchListener() 
					{

						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							switch (event.getAction()) 
							{
							case MotionEvent.ACTION_DOWN:
								gpsdwIV.setImageResource(R.drawable.menu3_i9p_index_2_down);
								break;

							case MotionEvent.ACTION_UP:
								gpsdwIV.setImageResource(R.drawable.mp_dw_p);
								
								if (syncTrackDate != null) 
								{
									saveSyncMsg(syncTrackCount, syncTrackDate, SyncMsgDB.TYPE_TRACK);
								}
								
								gpsdwIV.setImageResource(R.drawable.mp_dw_p);
								Intent i = new Intent();
								i.setClass(Menu3Activity.this, PositionMap2Activity.class);
								i.putExtra("maintype", StringConstant.MAINTYPE_3);
								i.putExtra("hastrack", hastrack);
								i.putExtra("tracktoolstyle", trackToolStyle);
								i.putExtra("isgps", isgps);
								i.putExtra("terminalId", terminalId);
								i.putExtra("sv", sv);
								startActivityForResult(i,RESULT_CODE_POSITION);
								break;
							default:
								break;
							}
							return true;
						}
					});
				}else if (function==3) 
				{//安全管理	
					iv.setVisibility(View.VISIBLE);
					iv.setImageResource(R.drawable.mp_xtsz_p);
					aqglIV=iv;
					aqglIV.setOnTouchListener(new OnTouchListener()
					{
						
						public boolean onTouch(View v, MotionEvent event) 
						{
							switch (event.getAction()) 
							{
							case MotionEvent.ACTION_DOWN:
								aqglIV.setImageResource(R.drawable.menu3_i9p_index_3_down);
								break;

							case MotionEvent.ACTION_UP:
								aqglIV.setImageResource(R.drawable.mp_xtsz_p);
								Intent i = new Intent();
								i.setClass(Menu3Activity.this, TerminalSafetyManageActivity.class);
								i.putExtra("systemsettingtype",systemSettingType);
								startActivity(i);	
							
								break;
							default:
								break;
							}
							return true;
						}
					});
				}else if (function==4) 
				{//号码管理
					iv.setVisibility(View.VISIBLE);
					iv.setImageResource(R.drawable.mp_hmgl_p);
					hmglIV = iv;
					hmglIV.setOnTouchListener(new OnTouchListener()
					{
						
						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							switch (event.getAction()) 
							{
							case MotionEvent.ACTION_DOWN:
								hmglIV.setImageResource(R.drawable.menu3_i9p_index_4_down);
								break;

							case MotionEvent.ACTION_UP:
								hmglIV.setImageResource(R.drawable.mp_hmgl_p);
								Intent i = new Intent();
								i.setClass(Menu3Activity.this, TerminalPhonebook2Activity.class);
								i.putExtra("softVersion", softVersion);
								startActivity(i);
								break;
							}
							return true;
						}
					});
				}else if (function==5) 
				{//情景模式
					iv.setVisibility(View.VISIBLE);
					iv.setImageResource(R.drawable.mp_qjms_p);
					qjmsIV = iv;
					qjmsIV.setOnTouchListener(new OnTouchListener()
					{
						
						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							switch (event.getAction())
							{
							case MotionEvent.ACTION_DOWN:
								qjmsIV.setImageResource(R.drawable.menu_i9p_index_5_down);
								break;

							case MotionEvent.ACTION_UP:
								qjmsIV.setImageResource(R.drawable.mp_qjms_p);
								Intent i = new Intent();
								i.setClass(Menu3Activity.this, TerminalContextualModel2Activity.class);
								i.putExtra("contextualmodeltype", contextualModelType);
								startActivityForResult(i,RESULT_CODE_MODEL);
								break;
							}
							return true;
						}
					});
				}
				else if (function==6) 
				{//课程表
					iv.setVisibility(View.VISIBLE);
					iv.setImageResource(R.drawable.mp_kcb_p);
					kcbIV = iv;
					Log.i("courseType---",courseType+"");
					if (courseType == 2) 
					{
						kcbIV.setOnTouchListener(new OnTouchListener()
						{
							
							@Override
							public boolean onTouch(View v, MotionEvent event)
							{
								
								switch (event.getAction())
								{
								case MotionEvent.ACTION_DOWN:
									kcbIV.setImageResource(R.drawable.menu3_i9p_index_6_down);
									break;

								case MotionEvent.ACTION_UP:
									kcbIV.setImageResource(R.drawable.mp_kcb_p);
									Intent i = new Intent();
									i.setClass(Menu3Activity.this, TerminalCourseActivity.class);
									i.putExtra("softVersion", softVersion);
									startActivity(i);
									break;
								}
								return true;
							}
						});
					}
					else 
					{
						kcbIV.setOnTouchListener(new OnTouchListener()
						{
							
							@Override
							public boolean onTouch(View v, MotionEvent event)
							{
								switch (event.getAction())
								{
								case MotionEvent.ACTION_DOWN:
									kcbIV.setImageResource(R.drawable.menu3_i9p_index_6_down);
									break;

								case MotionEvent.ACTION_UP:
									kcbIV.setImageResource(R.drawable.mp_kcb_p);
									Intent i = new Intent();
									i.setClass(Menu3Activity.this, LoginWebViewActivity.class);
									i.putExtra("url", "https://app-server.example/family/course/coursetime.jsp");
									i.putExtra("post", getToken());
									startActivity(i);
									break;
								}
								return true;
							}
						});
					}
				}else if (function==7) 
				{//远程录音
					iv.setVisibility(View.VISIBLE);
					iv.setImageResource(R.drawable.mp_ycly_p);
					yxlsIV = iv;
					final int successToastRes = R.string.toast_sound_record2_success;
					yxlsIV.setOnTouchListener(new OnTouchListener(){

						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							switch (event.getAction())
							{
							case MotionEvent.ACTION_DOWN:
								yxlsIV.setImageResource(R.drawable.menu3_i9p_index_7_down);
								break;

							case MotionEvent.ACTION_UP:
								yxlsIV.setImageResource(R.drawable.mp_ycly_p);
								final TDAlertDialog dlg = new TDAlertDialog(Menu3Activity.this, getResources().getString(R.string.alert_msg_sound_record));
								dlg.setSubmitListener(new OnClickListener()
								{
									
									@Override
									public void onClick(View v)
									{
										soundRecord(successToastRes);
										dlg.dismiss();
									}
								});
								dlg.show();
								break;
							}
							return true;
						}
					});
				}
				else if (function==8) 
				{//更多功能
					iv.setVisibility(View.VISIBLE);
					iv.setImageResource(R.drawable.mp_gdgn_p);
					moreIV = iv;
					moreIV.setOnTouchListener(new OnTouchListener()
					{

						@Override
						public boolean onTouch(View v, MotionEvent event)
						{
							switch (event.getAction())
							{
							case MotionEvent.ACTION_DOWN:
								moreIV.setImageResource(R.drawable.menu3_i9p_index_8_down);
								break;

							case MotionEvent.ACTION_UP:
								moreIV.setImageResource(R.drawable.mp_gdgn_p);
								Intent i = new Intent();
								i.setClass(Menu3Activity.this, TerminalMoreFunctionActivity.class);
								i.putExtra("terminalId", terminalId);
								i.putExtra("isgps", isgps);
								startActivity(i);
								break;
							}
							return true;
						}
					});
				}

		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu3);
		ABDApplication.menu3Activity = this;
		mainTabListener = (MainTabListener) getIntent().getSerializableExtra("listener");
		
		headPic = (ImageView) findViewById(R.id.headpic);
		statusTxt = (TextView) findViewById(R.id.statustxt);
		bbncTxt = (TextView) findViewById(R.id.bbnctxt);
		dqztTxt = (TextView) findViewById(R.id.dqzttxt);
		terminalContact = (ImageView) findViewById(R.id.contact);
		terminalAdmin = (ImageView) findViewById(R.id.admin);
		terminalSyncMsg = (ImageView) findViewById(R.id.syncmsg);

		positionInfo1Txt = (TextView) findViewById(R.id.positioninfo1txt);
		positionInfo1Txt.setSingleLine();
		positionInfo1Txt.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		
		bt_battery = (ImageView)findViewById(R.id.battery);
		timetxt= (TextView)findViewById(R.id.timetxt);
		positionInfo2Txt = (TextView) findViewById(R.id.positioninfo2txt);
		headPic.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent i = new Intent();
				i.setClass(Menu3Activity.this, TerminalUserInfoActivity.class);
				i.putExtra("type", 1);
				i.putExtra("isAdmin", isAdmin);
				i.putExtra("softVersion", softVersion);
				i.putExtra("sv", sv);
				startActivityForResult(i, 1);
			}
		});
		terminalSyncMsg.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (syncMsgDate != null) 
				{
					saveSyncMsg(syncMsgCount, syncMsgDate, SyncMsgDB.TYPE_ACT);
				}
				terminalSyncMsg.setImageResource(R.drawable.sync_msg_o);
				Intent i = new Intent();
				i.setClass(Menu3Activity.this, TerminalSyncMsgActivity.class);
				i.putExtra("softVersion", softVersion);
				startActivity(i);
			}
		});
		terminalAdmin.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				Intent i = new Intent();
				i.setClass(Menu3Activity.this, TerminalAdminActivity.class);
				i.putExtra("terminalId", terminalId);
				i.putExtra("softVersion", softVersion);
				startActivityForResult(i, 1);
			}
		});
		terminalContact.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Intent i = new Intent();
				i.setClass(Menu3Activity.this, TerminalContactActivity.class);
				i.putExtra("sv", sv);
				i.putExtra("softVersion", softVersion);

				startActivity(i);
			}
		});
		boolean init = false;

		try
		{
			init = initMenu(new JSONObject(getIntent().getStringExtra("menuinfo")));
		} catch (Exception e) {
		}
		//更新地图
		mapView = (MapView) findViewById(R.id.map);
		try 
		{
			mapView.onCreate(savedInstanceState);
			aMap = mapView.getMap();
			aMap.setOnMapLoadedListener(this);
			aMap.getUiSettings().setRotateGesturesEnabled(false);
		} catch (Exception e) {}
		if (init) 
		{
			getUserInfo(); 
			Timer timer = new Timer();
			timer.schedule(new TimerTask() 
			{

				@Override
				public void run() 
				{
					refreshSyncMsgImg();
					if (isActivityDestroy()) 
					{
						cancel();
					}
				}
			}, 1L, 60 * 1000L);
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				getTerminalInfo();
			}
		}).start();
		
	}

	private void getUserInfo()
	{
		final String terminalIdN = terminalId;
		try 
		{
			TerminalUserInfoDB terminalUserInfoDB = new TerminalUserInfoDB(this);
			TerminalUserInfo terminalUserInfo = terminalUserInfoDB.select(terminalId);
			if (terminalUserInfo != null) 
			{
				refreshUserInfo(terminalUserInfo.getNickName(), terminalUserInfo.getIcon(), terminalUserInfo.getIconType(), terminalUserInfo.getPhoneNo(), false);
			}
		} catch (Exception e) {}
		Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "userInfo");
		GKHttp gkHttp = new GKHttp(this);
		gkHttp.requestReJSONObjectAsync("https://app-server.example/app/jy/jy.app", false, 0, paramsMap, new AsyncCallBack<JSONObject>() 
		{
			@Override
			public void onHttpReturn(JSONObject result) 
			{
				if (result != null && HttpReturnJsonUtil.isSuccess(result) && terminalIdN.equals(terminalId)) 
				{
					try
					{
						
						String nickName = result.getString("nickName");
						String icon = result.getString("icon");
						String customIcon = result.getString("customIcon");
						String mobile = result.getString("mobile");
						
						if (customIcon != null && customIcon.length() > 0) 
						{
							refreshUserInfo(nickName, customIcon, StringConstant.TERMINAL_HEAD_PIC_TYPE_CUSTOM, mobile, true);
						}else {
							refreshUserInfo(nickName, icon, StringConstant.TERMINAL_HEAD_PIC_TYPE_SYSTEM, mobile, true);
						}
					} catch (Exception e) {}
				}
			}
		});
	}
	private void refreshUserInfo(String nickName, String icon, int iconType, String phoneNo, boolean needCache)
	{
		if (nickName.length() >= 15) 
		{
			nickName = "宝贝";
		}
		bbncTxt.setText(nickName);
		bbncTxt.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				mainTabListener.changeSelect();
			}
		});
		if (needCache) 
		{
			try
			{
				TerminalUserInfoDB terminalUserInfoDB = new TerminalUserInfoDB(this);
				TerminalUserInfo terminalUserInfo = terminalUserInfoDB.select(terminalId);
				if (terminalUserInfo == null)
				{
					terminalUserInfoDB.insert(terminalId, nickName, icon, iconType, phoneNo);
				} else 
				{
					terminalUserInfoDB.update(terminalUserInfo.getId(), terminalUserInfo.getTerminalId(), nickName, icon, iconType, phoneNo);
				}
			}
			catch (Exception e) {}
		}
		ImageUtil.setTerminalHeadPic(headPic, icon, iconType, this, true, new ImageHttpCallBack() {
			
			@Override
			public void onImageReturn(File imageFile) {
				positionInMap();
			}
		});
	}
	String icon = "";
	int headPicType = 0;
	private void getTerminalInfo()
	{
		Log.i("设备信息开始...","开始");
		final String terminalIdN = terminalId;
		Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "terminalinfo");
		if (selectedLanguage == 0) 
		{
			paramsMap.put("needAddr", "1");
		}else {
			paramsMap.put("needAddr", "0");
		}
		GKHttp gkHttp = new GKHttp(this);
		final JSONObject result = gkHttp.postReJSONObject("https://app-server.example/app/jy/jy.app", paramsMap);
		if (result == null) {
			showShortToast(R.string.toast_http_fail2);
		} else if (HttpReturnJsonUtil.isSuccess(result))
		{
			runOnUiThread(new Runnable() {
				public void run() {
					if (terminalIdN.equals(terminalId))
					{
						Date d,currentTime;
						try 
						{
							String txt = "";
							String txt2 = "";
							String tTxt = "";
							Log.i("设备信息结果=====",result+"");
							int status = result.getInt("status");
							int battery = result.getInt("battery");
							int step = result.getInt("step");
							int isGps = result.getInt("isGps");
							if (status == 1 || status == 2) 
							{
								txt += getResources().getString(R.string.menu_top_status_connect);
							} else 
							{
								txt += getResources().getString(R.string.menu_top_status_disconnect);
							}
							tTxt += "(" + getModelTxt(result.getInt("contextualModelSetting")) + ")";
							//电池电量
								if (battery<=25) 
								{//一格
									bt_battery.setImageDrawable(getResources().getDrawable(R.drawable.battery_1));
								}else if ((battery>25) && (battery<=50)) 
								{//二格
									bt_battery.setImageDrawable(getResources().getDrawable(R.drawable.battery_2));
								}else if ((battery>50)&&(battery<=75)) 
								{//三格
									bt_battery.setImageDrawable(getResources().getDrawable(R.drawable.battery_3));
								}else 
								{
									bt_battery.setImageDrawable(getResources().getDrawable(R.drawable.battery_4));
								}
							d = DateUtil.getDateByStr(result.getString("time"));
							currentTime = DateUtil.formatDateToStr();
							//判断是否是今日
							if (SoftVersionUtil.hasStep(sv)) 
							{
								if (d.equals(currentTime)) 
								{
									txt2 = "今日已步行"+step+"步";
								}else {
									txt2 = "今日已步行0步";
								}
							}
							
						statusTxt.setText(Html.fromHtml(txt));
						dqztTxt.setText(Html.fromHtml(tTxt));
						positionInfo2Txt.setText(txt2);
						
 
						//数据库的操作
						
						if (flag == 0) 
						{
							PositionDB positionDB = new PositionDB(Menu3Activity.this);
							Position position = positionDB.select(terminalId);;
							if (isGps != 0) {
								address = result.getString("address");
								int index = address.indexOf("市");
								address = address.substring(index+1, address.length());
								positionTime = result.getString("time");
								isgpsI = result.getInt("isgps");
								radius = result.getInt("radius");
								lat = result.getDouble("lat");
								lng = result.getDouble("lng");
								if (position == null) {
									positionDB.insert(terminalId, address, positionTime, lat+","+lng, isgpsI+"", radius+"");
								}else {
									positionDB.update(position.getId(), terminalId, address, positionTime, lat+","+lng, isgpsI+"", radius+"");
								}
							}else {
								if (position == null) {
									address = result.getString("address");
									int index = address.indexOf("市");
									address = address.substring(index+1, address.length());
									positionTime = result.getString("time");
									isgpsI = result.getInt("isgps");
									radius = result.getInt("radius");
									lat = result.getDouble("lat");
									lng = result.getDouble("lng");
									positionDB.insert(terminalId, address, positionTime, lat+","+lng, isgpsI+"", radius+"");
								}else {
									isgpsI = Integer.parseInt(position.getIsGps());
									radius = Integer.parseInt(position.getRadius());
									address = position.getAddress();
									positionTime = position.getPositionTime();
									String[] ss = position.getLastLatLng().split(",");
									lat = Double.parseDouble(ss[0]);
									lng = Double.parseDouble(ss[1]);
								}
							}

						}else {
							PositionDB positionDB = new PositionDB(Menu3Activity.this);
							Position position = positionDB.select(terminalId);
							isgpsI = Integer.parseInt(position.getIsGps());
							radius = Integer.parseInt(position.getRadius());
							address = position.getAddress();
							positionTime = position.getPositionTime();
							String[] ss = position.getLastLatLng().split(",");
							lat = Double.parseDouble(ss[0]);
							lng = Double.parseDouble(ss[1]);
						}
						//显示时间
						timeStr = DateUtil.getTimeFormatText(positionTime);
						
						
						//地址
						Menu3Activity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								positionInfo1Txt.setText(Html.fromHtml(address));
								timetxt.setText(timeStr);
							}
						});
						positionInMap();
						} catch (Exception e)
						{
						}
					}
				}
			});
		}else {
			showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
		}
	}
	
	private void refreshSyncMsgImg()
	{
		final String terminalIdN = terminalId;
		Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "menutips");
		final long t = System.currentTimeMillis();
		if (hastrack&& (t - tipTime) > 1000*60*5) 
		{
			paramsMap.put("needTrack", "1");
			paramsMap.put("isGps", "" + isgps);
		}
		if (needNewMsgId) 
		{
			paramsMap.put("needNewMsgId", "1");
		}
		GKHttp gkHttp = new GKHttp(this);
		JSONObject result = gkHttp.postReJSONObject("https://app-server.example/app/jy/jy.app", paramsMap);
		if (result != null && HttpReturnJsonUtil.isSuccess(result))
		{
			try 
			{
				final int act = result.getInt("act");
				final int track = result.getInt("track");
				final String date = result.getString("date");
				final int newMsgId = result.getInt("newMsgId");
				final int newPtpMsgId = result.getInt("newPtpMsgId");
				final int bindRequestCount = result.getInt("bindRequestCount");
				if (newMsgId > 0) 
				{
					TerminalNewMsgDB.newNoticeMsgId(this, terminalIdN, newMsgId);
				}
				if (newPtpMsgId > 0) 
				{
					TerminalNewPtpMsgDB.newNoticeMsgId(this, terminalIdN, newPtpMsgId);
				}
				runOnUiThread(new Runnable() {
					public void run()
					{
						if (terminalIdN.equals(terminalId)) 
						{
							if (act >= 0) 
							{
								tip_xxzx(act, date);
							}
							if (hastrack && track >= 0) 
							{
								tip_wzdt(track, date);
								tipTime = t;
							}
							if (newMsgId > 0) 
							{
								mainTabListener.newMsgNotice(terminalIdN);
							}
							if (newPtpMsgId > 0)
							{
								mainTabListener.newPtpMsgNotice(terminalIdN);
							}
							needNewMsgId = false; 
								if (bindRequestCount > 0)
								{
									setTerminalAdminImage(terminalId, true);
								}else
								{
									setTerminalAdminImage(terminalId, false);
								}
						}
					}
				});
				
			} catch (Exception e) {}
		}
	}
	private long tipTime = 0;
	private void tip_xxzx(int count, String date)
	{
		int c = getNewSyncMsg(count, date, SyncMsgDB.TYPE_ACT);
		if (c > 0) 
		{
			terminalSyncMsg.setImageResource(R.drawable.sync_msg_u_o);
		} else {
			terminalSyncMsg.setImageResource(R.drawable.sync_msg_o);
		}
	}
	private void tip_wzdt(int count, String date)
	{
		if (gpsdwIV != null) 
		{
			int c = getNewSyncMsg(count, date, SyncMsgDB.TYPE_TRACK);
			if (c > 0) 
			{
				gpsdwIV.setImageResource(R.drawable.mp_dw_p_o);
			} else {
				gpsdwIV.setImageResource(R.drawable.mp_dw_p);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (RESULT_CODE_REFRESH_USER_INFO == resultCode)
		{
			refreshUserInfo(data.getStringExtra("nickName"), data.getStringExtra("headPic"), 
					data.getIntExtra("headPicType", StringConstant.TERMINAL_HEAD_PIC_TYPE_SYSTEM), 
					data.getStringExtra("phoneNo"), true);
			positionInMap();
		}else if (RESULT_CODE_VERIFY_LOGIN == resultCode) 
		{
			mainTabListener.verifyLogin();
		}
		else if (RESULT_CODE_REFRESH_TERMINAL_ADMIN == resultCode)//更新绑定 请求
		{
			if (data.getIntExtra("count", 0) > 0) 
			{
				setTerminalAdminImage(terminalId, true);
			}else  
			{
				setTerminalAdminImage(terminalId, false);
			}
		}else if (RESULT_CODE_POSITION == resultCode) 
		{
			//返回刷新页面
			flag = 1;
			tip_photo();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					getTerminalInfo();
				}
			}).start();
		}else if (RESULT_CODE_MODEL == resultCode) //情景模式
		{
			Log.i("情景模式返回了----", resultCode+"");
			//从新请求设置情景
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					getModelTerminalInfo();
				}
			}).start();
			
		}
	}
	private void getModelTerminalInfo()
	{
		Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "terminalinfo");
		paramsMap.put("needAddr", "0");
		GKHttp gkHttp = new GKHttp(this);
		final JSONObject result = gkHttp.postReJSONObject("https://app-server.example/app/jy/jy.app", paramsMap);
		Log.i("情景模式返回了--2--", result+"");
		if (result == null) {
			showShortToast(R.string.toast_http_fail2);
		} else if (HttpReturnJsonUtil.isSuccess(result))
		{
			runOnUiThread(new Runnable() {
				public void run() 
				{
					try
					{
						String tTxt = "";
						tTxt += "(" + getModelTxt(result.getInt("contextualModelSetting")) + ")";
						dqztTxt.setText(Html.fromHtml(tTxt));
						
					}catch (Exception e) {}
				}
			});
		}
	}
	
	private void tip_photo()
	{
		if (gpsdwIV != null) 
		{
				SyncMsgDB syncMsgDB = new SyncMsgDB(this);
				SyncMsg syncMsg = syncMsgDB.select(terminalId, SyncMsgDB.TYPE_PHOTO);
				Log.i("拍照----",syncMsg+"");
				if (syncMsg != null && syncMsg.getCount() > 0) 
				{
					Log.i("拍照----ll",syncMsg+"");
					gpsdwIV.setImageResource(R.drawable.mp_dw_p_o);
				} else 
				{
					gpsdwIV.setImageResource(R.drawable.mp_dw_p);
				}
		}
	}
	
	
	private int getNewSyncMsg(int count, String date, int type)
	{
		SyncMsg syncMsg;
		try 
		{
			SyncMsgDB syncMsgDB = new SyncMsgDB(this);
			syncMsg = syncMsgDB.select(terminalId, type);
		} catch (Exception e) {
			count = 0;
			return count;
		}
		if (type == SyncMsgDB.TYPE_ACT)
		{
			syncMsgCount = count;
			syncMsgDate = date;
		}else if (type == SyncMsgDB.TYPE_TRACK)
		{
			syncTrackCount = count;
			syncTrackDate = date;
		}
		if (syncMsg != null && syncMsg.getDate().equals(date)) {
			count -= syncMsg.getCount();
		}
		return count;
	}
	private void saveSyncMsg(int count, String date, int type)
	{
		try 
		{
			SyncMsgDB syncMsgDB = new SyncMsgDB(this);
			SyncMsg syncMsg = syncMsgDB.select(terminalId, type);
			if (syncMsg == null) 
			{
				syncMsgDB.insert(terminalId, date, count, type);
			} else {
				syncMsgDB.update(syncMsg.getId(), date, count);
			}
		} catch (Exception e) {}
	}

	public void setTerminalAdminImage(String terminalId, boolean hasRequest)
	{
		if (this.terminalId.equals(terminalId)) 
		{
			if (hasRequest) 
			{
				terminalAdmin.setImageResource(R.drawable.terminal_admin_u_o);
			}else {
				terminalAdmin.setImageResource(R.drawable.terminal_admin_o);
			}
		}
	}
	public void setSyncMsgNew(String terminalId)
	{
		if (this.terminalId.equals(terminalId)) 
		{
			terminalSyncMsg.setImageResource(R.drawable.sync_msg_u_o);
		}
	}
	
	private String getModelTxt(int contextualModelSetting)
	{
		String txt = "";
		if (contextualModelSetting == 1) 
		{
			txt = getResources().getString(R.string.contextual_model_setting_1);
		} else if (contextualModelSetting == 2) 
		{
			txt = getResources().getString(R.string.contextual_model_setting_2);
		} else if (contextualModelSetting == 3) 
		{
			txt = getResources().getString(R.string.contextual_model_setting_3);
		} else if (contextualModelSetting == 5)
		{
			txt = getResources().getString(R.string.contextual_model_setting_5);
		}
		return txt;
	}
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		try {
			if (!"".equals(positionTime) ) 
			{
				timeStr = DateUtil.getTimeFormatText(positionTime);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						 timetxt.setText(timeStr);
					}
				});	
			}
		} catch (Exception e) {
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
		mapView.onSaveInstanceState(outState);
	}
	@Override
	protected void onDestroy() 
	{
		if (ABDApplication.menu3Activity == this) 
		{
			ABDApplication.menu3Activity = null;
		}
		super.onDestroy();
		timeThreadRun = false;
		mapView.onDestroy();
	}
	
	private String getToken()
	{
		return "from=jy&token=" + ((ABDApplication) getApplication()).getToken_2(this)
				+"&ttt="+Math.random()+"&language="+(selectedLanguage+1);
	}
	
	@Override
	public void onBackPressed() 
	{
		getParent().onBackPressed();
	}
	
	private float getZoom() {
		float zoom = hasDefaultZoomInit ? ((float) aMap.getCameraPosition().zoom) : 16.0F;
		hasDefaultZoomInit = true;
		return zoom;
	}
	
	//地图加载完毕
	@Override
	public void onMapLoaded()
	{
		//以缓存的最后位置为中心点
		try {
			PositionDB positionDB = new PositionDB(this);
			Position position = positionDB.select(terminalId);
			String lastLatLng = position.getLastLatLng();
			if (lastLatLng != null && lastLatLng.length()> 0) 
			{
				String[] ss = lastLatLng.split(",");
				LatLng latlng = new LatLng(Double.valueOf(ss[0]), Double.valueOf(ss[1]));
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, getZoom()));
			}
		} catch (Exception e) {}
	}
	private void positionInMap()
	{
		Log.i("进来了。。。", isgpsI+"");
		if (lat != 0 && lng != 0) 
		{
			if (personMarker != null)
			{
				personMarker.remove();
				personMarker.destroy();
			}
			if (personCircle != null)
			{
				personCircle.remove();
				personCircle = null;
			}
			
			final LatLng latlng = new LatLng(lat, lng);
			headPicType = StringConstant.TERMINAL_HEAD_PIC_TYPE_SYSTEM;
			try
			{
				TerminalUserInfoDB terminalUserInfoDB = new TerminalUserInfoDB(this);
				TerminalUserInfo terminalUserInfo = terminalUserInfoDB.select(terminalId);
				if (terminalUserInfo != null) 
				{
					icon = terminalUserInfo.getIcon();
					headPicType = terminalUserInfo.getIconType();
				}
			} catch (Exception e) {}
			
			Log.i("重新定位了。。。", isgpsI+"");
			//判断此位置是否在屏幕以内
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(!aMap.getProjection().getVisibleRegion().latLngBounds.contains(latlng))
					{
						//显示在地图中心点 
						aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng,getZoom()));
					}
					personMarker = aMap.addMarker(new MarkerOptions()
		            .position(latlng)//设置Marker的位置
		            .anchor(0.5F, 0.5F)//设置Marker的锚点
		            //设置Marker的图标为头像
		            .icon(getBitmapDescriptor(icon, headPicType))
		            .draggable(true));
							
					//添加以坐标点为圆心画出指定大小的圆圈
					if(isgpsI == 8)
					{
					Log.i("画圈了---", isgpsI+"");
			        personCircle = aMap.addCircle(new CircleOptions()
			                .center(latlng)
			                .radius(radius)//设置接收半径
			                .strokeColor(-13718549)//设置圆边框的颜色
			                .fillColor(858696683)//设置圆的填充颜色
			                .strokeWidth(2.0F));//设置圆边框的宽度
					}
				}
			});
			Log.i("设备 主页面显示位置结束----", isgpsI+"");
			if (!userTimeThreadRuning) {
				userTimeThread.start();
			}
		}
	}

	private BitmapDescriptor getBitmapDescriptor(String icon, int iconType)
	{
		BitmapDescriptor bd = null;
		if (iconType == StringConstant.TERMINAL_HEAD_PIC_TYPE_SYSTEM) 
		{
			bd = BitmapDescriptorFactory.fromBitmap(ImageUtil.getRCB(ImageUtil.getSuitableBitmapAll(
					BitmapFactory.decodeResource(getResources(), StringConstant.getIconResource(icon)), 
					PositionMapActivity.HEAD_PIC_HEIGHT, PositionMapActivity.HEAD_PIC_WIDTH, false), 70));
		}else {
			File file = ImageUtil.getCache("/ibaby/thp", icon);
			if (file == null) 
			{
				bd = BitmapDescriptorFactory.fromBitmap(ImageUtil.getRCB(ImageUtil.getSuitableBitmapAll(
						BitmapFactory.decodeResource(getResources(), R.drawable.headpic_default), 
						PositionMapActivity.HEAD_PIC_HEIGHT, PositionMapActivity.HEAD_PIC_WIDTH, false), 70));
			
			}else 
			{
				bd = BitmapDescriptorFactory.fromBitmap(ImageUtil.getRCB(
						ImageUtil.getSuitableBitmapAll(file, 
						PositionMapActivity.HEAD_PIC_HEIGHT, PositionMapActivity.HEAD_PIC_WIDTH, false), 70));
			}
		}
		return bd;		
	}
	

}

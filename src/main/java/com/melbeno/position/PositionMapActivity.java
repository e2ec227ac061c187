/*
 * Shows a terminal's latest reported position on an AMap map and, depending on intent extras, one
 * of three toolbars for picking a date or hour range, replaying a recorded track, requesting an
 * on-demand position, opening a fence web page or sending an SMS. After the map loads, two
 * background threads poll the server: one fetches the position while a manual request is pending,
 * the other periodically sends a positionType 1 command and refreshes the marker. Playback state
 * (playStatus, playIdx, trackResult) and request state (dingWeiTime, dingWeiStart) are fields
 * shared between the UI thread and these worker threads. Flags for markers, circles and open info
 * windows record what is on the map, so each redraw removes the old overlays first.
 */
package com.melbeno.position;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.R;
import com.melbeno.app.WaitLeftDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.db.TerminalUserInfo;
import com.melbeno.db.TerminalUserInfoDB;
import com.melbeno.db.User;
import com.melbeno.db.UserDB;
import com.melbeno.main.LoginWebViewActivity;
import com.melbeno.util.DateUtil;
import com.melbeno.util.HttpReturnJsonUtil;
import com.melbeno.util.ImageUtil;
import com.melbeno.util.SoftVersionUtil;
import com.melbeno.util.SystemUtil;
import com.melbeno.widget.TDAlertDialog;
import com.melbeno.widget.TrackTimeDialog;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own info-window adapter, marker click listener and map-loaded listener; all three
 * are registered on aMap at the end of onCreate, after init has fetched the map.
 */
public class PositionMapActivity extends WaitLeftDialogActivity implements InfoWindowAdapter,  OnMarkerClickListener, OnMapLoadedListener {
	/**
	 * Radius in metres of the accuracy circle drawn when a fix's mode is neither 1 nor 8.
	 */
	public static int GSM_RADIUS = 500;//定位半径
	/**
	 * Target size passed to ImageUtil.getSuitableBitmapAll when building the person marker icon.
	 */
	public static int HEAD_PIC_WIDTH = 100;
	public static int HEAD_PIC_HEIGHT = 100;
	/**
	 * Smaller target size used for the dot icons of replayed track points.
	 */
	private static int CIRCLE_PIC_WIDTH = 40;
	private static int CIRCLE_PIC_HEIGHT = 40;
	
	/**
	 * When this equals StringConstant.MAINTYPE_2, the position snippet leaves out the
	 * school-forbidden, speed and mode lines.
	 */
	private int mainType;
	private boolean hasTrack;
	/**
	 * Only applied when hasTrack is true: 2 shows mapTools2, 3 shows mapTools3, and any other
	 * value shows mapTools.
	 */
	private int trackToolStyle;
	private String terminalId;
	/**
	 * Passed to SoftVersionUtil.getGsmString to choose the mode label for fixes whose mode is
	 * neither 1 nor 8.
	 */
	private String sv;
	
	private LinearLayout mapTools;
	private TextView dateChoseTxt;
	private ImageView posStart;
	private ImageView posStop;
	/**
	 * Hours in the range 0 to 24; an end hour of 24 becomes 23:59:59 when the track request is
	 * built.
	 */
	private int selectedBeginTime;//开始时间
	private int selectedEndTime;//结束时间
	private String selectedDate;//日期
	/**
	 * Sent with every track request; the WiFi thread sends its periodic command only when bit
	 * value 8 is set here.
	 */
	private int isGps;//定位模式
	
	private LinearLayout mapTools2;
	private TextView dateChoseTxt2;
	private ImageView dw2IV;
	private TextView dw2Txt;
	
	private LinearLayout mapTools3;
	private TextView dateChoseTxt3;
	
	private String[] weekday;
	
	private MapView mapView;
	private AMap aMap;
	private Marker personMarker;
	private Circle personCircle;
	/**
	 * Marker titles tell the person marker apart from track-point markers in render and
	 * onMarkerClick.
	 */
	private String TITLE_PERSON = "person";
	private String TITLE_CIRCLE = "circle";
	/**
	 * Assigned only inside setPlayStartStatus, so the play button icon always follows the value.
	 */
	private int playStatus = 0;//0:不播放  1:播放中  2:暂停
	private JSONObject trackResult;
	private boolean isPersonMarkerShow = false;
	private boolean isPersonCircleShow = false;
	private boolean isPersonWindowShow = false;
	private boolean isCircleWindowShow = false;
	/**
	 * Set on the UI thread before a fetch thread starts and cleared on every outcome of
	 * getUserTrackToPlay, so repeated taps start at most one fetch.
	 */
	private boolean isGettingTrack = false;
	/**
	 * Set in onDestroy; playTrack and the UI runnables it posts check it before touching the map.
	 */
	private boolean isMapViewDestory = false;
	/**
	 * Makes the first getZoom call return the default of 16 and later calls keep the user's
	 * current zoom.
	 */
	private boolean hasDefaultZoomInit = false;
	private Thread userPositionThread;
	private Thread wifiRequestThread;
	private int headPicType = StringConstant.TERMINAL_HEAD_PIC_TYPE_SYSTEM;
	private String headPic = "";
	/**
	 * Milliseconds at which sendT78 succeeded; -1 means no manual request is pending. The poller
	 * resets it to -1 after five minutes.
	 */
	private long dingWeiTime = -1;
	/**
	 * One-shot flag that makes the poller fetch about 15 seconds later (count 6 times 2.5 s); the
	 * poller clears it as soon as it reads it.
	 */
	private boolean dingWeiStart = false;
	/**
	 * positiontime of the previous fix; a pending request ends only when a GPS fix arrives with a
	 * different time.
	 */
	private String newPositionTime = null;
	/**
	 * Last snippet built by initPositionMarker; the WiFi thread appends an updating note to it and
	 * later restores it.
	 */
	private String positionHtml = "";
	/**
	 * Index of the next track point to draw. Pausing keeps it, so resuming continues from the same
	 * point; a new fetch resets it to 0.
	 */
	private int playIdx = 0;
	private Thread playThread;//取轨迹并播放的线程
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Extras fall back to style 1 tools, no track, isGps 1 and MAINTYPE_1 when absent.
        mainType = this.getIntent().getIntExtra("maintype", StringConstant.MAINTYPE_1);
        hasTrack = this.getIntent().getBooleanExtra("hastrack", false);
        trackToolStyle = this.getIntent().getIntExtra("tracktoolstyle", 1);
        isGps = this.getIntent().getIntExtra("isgps", 1);
        terminalId = this.getIntent().getStringExtra("terminalId");
        sv = this.getIntent().getStringExtra("sv");
        // A null result (no row or a database error) leaves the nickname empty and the head
        // picture at its defaults.
        String[] tInfo = this.getTerminalInfo(terminalId);
        String nickName = "";
        if(tInfo != null){
        	nickName = tInfo[0];
        	headPic = tInfo[1];
        	headPicType = Integer.valueOf(tInfo[2]);
        }
        
        setContentView(R.layout.positionmap);
        
        Resources rs = this.getResources();
        // Ordered Sunday first because changeChoseDate indexes it with Calendar.DAY_OF_WEEK - 1,
        // and DAY_OF_WEEK is 1 for Sunday.
        weekday = new String[]{rs.getString(R.string.weekday_sun),rs.getString(R.string.weekday_mon),rs.getString(R.string.weekday_tue),
        		rs.getString(R.string.weekday_wed),rs.getString(R.string.weekday_thu),rs.getString(R.string.weekday_fri),rs.getString(R.string.weekday_sat)};
        
        TextView headtitle = (TextView)this.findViewById(R.id.headtitle);
        if(nickName == null){
        	nickName = "";
        }
        headtitle.setText(nickName);
        ImageUtil.setTerminalHeadPic((ImageView)this.findViewById(R.id.headpic), headPic, headPicType, this, false,null);
        // The selection starts as today with the full 0 to 24 hour range.
        selectedDate = DateUtil.formatDateToStr(new Date());
        selectedBeginTime = 0;
        selectedEndTime = 24;
        
        mapTools = (LinearLayout)this.findViewById(R.id.maptools);
        dateChoseTxt = (TextView)this.findViewById(R.id.datechosetxt);
        posStart = (ImageView)this.findViewById(R.id.posstart);
        posStop = (ImageView)this.findViewById(R.id.posstop);
        
        mapTools2 = (LinearLayout)this.findViewById(R.id.maptools2);
        dateChoseTxt2 = (TextView)this.findViewById(R.id.datechosetxt2);
        dw2IV = (ImageView)this.findViewById(R.id.dw2IV);
        dw2Txt = (TextView)this.findViewById(R.id.dw2Txt);
        
        mapTools3 = (LinearLayout)this.findViewById(R.id.maptools3);
        dateChoseTxt3 = (TextView)this.findViewById(R.id.datechosetxt3);
        
        // Toolbar visibility is only changed here, so without hasTrack no toolbar is made visible
        // by this code.
        if(hasTrack){
	        if(trackToolStyle == 2){
	        	mapTools2.setVisibility(View.VISIBLE);
				this.findViewById(R.id.datechose2).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Style 2 takes only the date from the dialog; the hour range keeps its
						// current values.
						final TrackTimeDialog alertDialog = new TrackTimeDialog(PositionMapActivity.this,terminalId,selectedDate,selectedBeginTime,selectedEndTime,isGps,trackToolStyle);
						alertDialog.setSubmitListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								selectedDate = alertDialog.getSelectedDate();
								changeChoseDate();
								alertDialog.dismiss();
							}
						});
						alertDialog.show();
					}
		        });
				
				// Starts a fetch only when playback is stopped and no fetch is running. The thread
				// is not stored in playThread, which only the default toolbar's resume logic
				// reads.
				this.findViewById(R.id.gj2).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(playStatus == 0){
							if(!isGettingTrack){
								isGettingTrack = true;
								new Thread(new Runnable(){
									@Override
									public void run() {
										getUserTrackToPlay();
									}
								}).start();
							}
						}
					}
		        });
				
				// Ignored while a manual request is pending, so a second tap does not send another
				// command.
				this.findViewById(R.id.dw2).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(dingWeiTime == -1){
							sendT78();
						}
					}
		        });	
				
				// Opens the fence page in a web view, with the token string from getToken as its
				// post body.
				this.findViewById(R.id.wl2).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(PositionMapActivity.this, LoginWebViewActivity.class);
						i.putExtra("url", "https://app.example/fencing/trackRail.jsp");
						i.putExtra("post", getToken());
						startActivity(i);
					}
		        });	
	        }else if(trackToolStyle == 3){
	        	mapTools3.setVisibility(View.VISIBLE);
	        	
	        	this.findViewById(R.id.datechose3).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						final TrackTimeDialog alertDialog = new TrackTimeDialog(PositionMapActivity.this,terminalId,selectedDate,selectedBeginTime,selectedEndTime,isGps,trackToolStyle);
						alertDialog.setSubmitListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								// A begin hour later than the end hour, for example 18 and 9, only
								// shows a toast and keeps the dialog open without changing the
								// selection.
								int selectedBeginTimeM = Integer.valueOf(alertDialog.getSelectedBeginTime());
								int selectedEndTimeM = Integer.valueOf(alertDialog.getSelectedEndTime());
								if(selectedBeginTimeM > selectedEndTimeM){
									PositionMapActivity.this.showShortToast(R.string.toast_st_after_et);
								}else{
									selectedDate = alertDialog.getSelectedDate();
									selectedBeginTime  = alertDialog.getSelectedBeginTime();
									selectedEndTime = alertDialog.getSelectedEndTime();
									changeChoseDate();
									alertDialog.dismiss();
								}
							}
						});
						alertDialog.show();
					}
		        });
				
				this.findViewById(R.id.gj3).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(playStatus == 0){
							if(!isGettingTrack){
								isGettingTrack = true;
								new Thread(new Runnable(){
									@Override
									public void run() {
										getUserTrackToPlay();
									}
								}).start();
							}
						}
					}
		        });	
				
				// The phone number comes from the local terminal table; a database error is
				// treated the same as a missing number.
				this.findViewById(R.id.dw3).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						String phoneNum = null;
						try{
							TerminalUserInfoDB terminalUserInfoDB = new TerminalUserInfoDB(PositionMapActivity.this);
							TerminalUserInfo terminalUserInfo = terminalUserInfoDB.select(terminalId);
							if(terminalUserInfo != null){
								phoneNum = terminalUserInfo.getPhoneNo();
							}
						}catch(Exception e){}
						
						if(phoneNum == null || phoneNum.trim().length() < 1){
							PositionMapActivity.this.showShortToast(R.string.toast_need_set_mobile);
						}else{
							final String phoneNumP = phoneNum;
							final TDAlertDialog dlg = new TDAlertDialog(PositionMapActivity.this,PositionMapActivity.this.getResources().getString(R.string.alert_msg_send_dw_sms, phoneNum));
							dlg.setSubmitTxt(R.string.send);
							dlg.setSubmitListener(new OnClickListener(){
								@Override
								public void onClick(View v) {
									// Runs only after the user confirms the dialog, and sends a
									// fixed text to the terminal's stored number.
									SmsManager sms = SmsManager.getDefault();              			            					
		        					sms.sendTextMessage(phoneNumP, null, "快速定位", null, null);   
		        					dlg.dismiss();
		        					PositionMapActivity.this.showLongToast(R.string.toast_send_sms_success);
								}
							});
							dlg.show();
						}
					}
		        });
	        }else{
	        	mapTools.setVisibility(View.VISIBLE);
	        	
			    ((TextView)this.findViewById(R.id.gjhf)).setText(Html.fromHtml(rs.getString(R.string.tool_gjhf_txt1)+"<br/>"+rs.getString(R.string.tool_gjhf_txt2)));
				this.findViewById(R.id.datechose).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						final TrackTimeDialog alertDialog = new TrackTimeDialog(PositionMapActivity.this,terminalId,selectedDate,selectedBeginTime,selectedEndTime,isGps,trackToolStyle);
						alertDialog.setSubmitListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								int selectedBeginTimeM = Integer.valueOf(alertDialog.getSelectedBeginTime());
								int selectedEndTimeM = Integer.valueOf(alertDialog.getSelectedEndTime());
								if(selectedBeginTimeM > selectedEndTimeM){
									PositionMapActivity.this.showShortToast(R.string.toast_st_after_et);
								}else{
									selectedDate = alertDialog.getSelectedDate();
									selectedBeginTime  = alertDialog.getSelectedBeginTime();
									selectedEndTime = alertDialog.getSelectedEndTime();
									changeChoseDate();
									alertDialog.dismiss();
								}
							}
						});
						alertDialog.show();
					}
		        });
				// Cycles the play state: 0 fetches the track and plays it, 1 pauses (state 2), and
				// 2 resumes (state 1).
				posStart.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(playStatus == 0){
							if(!isGettingTrack){
								isGettingTrack = true;
								playThread = new Thread(new Runnable(){
									@Override
									public void run() {
										getUserTrackToPlay();
									}
								});
								playThread.start();
							}
						}else if(playStatus == 1){
							setPlayStartStatus(2);
						}else if(playStatus == 2){
							setPlayStartStatus(1);
							// 暂停后还在点间延时的线程会接着播放
							if(!playThread.isAlive()){
								playThread = new Thread(new Runnable(){
					                public void run() {			                	
					                	playTrack();        	                	
					                }                          
					            });
								playThread.start();
							}
						}
					}
		        });
				posStop.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// playTrack stops at its next status check; playIdx is left as it is and
						// is reset only by the next fetch.
						setPlayStartStatus(0);
					}
		        });
				
				this.findViewById(R.id.dzwl).setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(PositionMapActivity.this, LoginWebViewActivity.class);
						i.putExtra("url", "https://app.example/fencing/trackRail.jsp");
						i.putExtra("post", getToken());
						startActivity(i);
					}
		        });
	        }
        }
        
        // Fills the date label for the chosen style and shows the play icon before any playback.
        changeChoseDate();
        setPlayStartStatus(0);
        
        mapView = (MapView) findViewById(R.id.map);
        // The MapView has to get the activity's lifecycle callbacks, so onResume, onPause,
        // onSaveInstanceState and onDestroy below forward to it.
        mapView.onCreate(savedInstanceState);
        
        init();
        aMap.setInfoWindowAdapter(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapLoadedListener(this);
        aMap.getUiSettings().setRotateGesturesEnabled(false);//禁止地图旋转 
    }
	
	
	private void init() {
        // Fetches the AMap only once; every later call in this class goes through the aMap field.
        if (aMap == null) {
            aMap = mapView.getMap();         
        }
	}
	
	/**
	 * Styles 2 and 3 show the date with its weekday below it; the default style shows the date
	 * with the hour range, for example 8 and 20 give 8点-20点. If the date cannot be parsed, the
	 * weekday is left blank.
	 */
	private void changeChoseDate(){
		if(trackToolStyle == 2){
			String selectedDateWeekDay = "";
			try{
				Calendar c = Calendar.getInstance();
				c.setTime(DateUtil.getDateByStr(selectedDate));
				selectedDateWeekDay = weekday[c.get(Calendar.DAY_OF_WEEK) - 1];
			}catch(Exception e){}
			dateChoseTxt2.setText(Html.fromHtml(selectedDate+"<br/>"+selectedDateWeekDay));
		}else if(trackToolStyle == 3){
			String selectedDateWeekDay = "";
			try{
				Calendar c = Calendar.getInstance();
				c.setTime(DateUtil.getDateByStr(selectedDate));
				selectedDateWeekDay = weekday[c.get(Calendar.DAY_OF_WEEK) - 1];
			}catch(Exception e){}
			dateChoseTxt3.setText(Html.fromHtml(selectedDate+"<br/>"+selectedDateWeekDay));
		}else{
			dateChoseTxt.setText(Html.fromHtml(selectedDate+"<br/>"+selectedBeginTime+"点-"+selectedEndTime+"点"));
		}
	}
	
	/**
	 * Returns nickname, icon and icon type (as a string) from the local table, or null when no row
	 * exists or the lookup throws.
	 */
	private String[] getTerminalInfo(String terminalId){
		String[] info = null;
		TerminalUserInfo terminalUserInfo = null;
		try{
			TerminalUserInfoDB terminalUserInfoDB = new TerminalUserInfoDB(this);
			terminalUserInfo = terminalUserInfoDB.select(terminalId);
		}catch(Exception e){}
		
		if(terminalUserInfo != null){
			info = new String[]{terminalUserInfo.getNickName(),terminalUserInfo.getIcon(),terminalUserInfo.getIconType()+""};
		}
		
		return info;
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Forwards resume to the map view.
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Forwards pause to the map view.
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Lets the map view store its own state in the same bundle.
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is set before the map is destroyed, so playTrack and its posted runnables stop
		// touching aMap.
		isMapViewDestory = true;
		mapView.onDestroy();
	}
	
	/**
	 * Makes a blocking HTTP call, so it runs only on worker threads. On success it redraws the
	 * marker only when no track is playing or a manual request is pending; on failure during a
	 * pending request it sets dingWeiStart so the poller retries in about 15 seconds.
	 */
	private void getUserPosition(){
		Map<String, String> paramsMap = ((ABDApplication)this.getApplication()).getJsonTokenMap(this);
    	paramsMap.put("s", "userPosition");
    	paramsMap.put("needAddr", "0");
        GKHttp gkhttp = new GKHttp(this);
        JSONObject result = gkhttp.postReJSONObject("https://app.example/app/jy/jy.app",paramsMap);
        if(result != null && HttpReturnJsonUtil.isSuccess(result)){
        	if(playStatus == 0 || dingWeiTime != -1){//没播放轨迹时候更新位置或者有获取位置任务时
        		initPositionMarker(result);
        	}
        }else{
        	if(dingWeiTime != -1){
        		dingWeiStart = true;//继续请求
        	}
        }
	}
	
	/**
	 * A result without "lat" draws nothing. If any other key read here is missing, the JSON getter
	 * throws, the catch swallows the exception, and the map is left unchanged.
	 */
	private void initPositionMarker(JSONObject result){
		try{
			if(result.has("lat")){
				double lat = result.getDouble("lat");
				double lng = result.getDouble("lng");
				String positiontime = result.getString("positiontime");
				double speed = result.getDouble("speed");
				int isgpsI = result.getInt("isgps");
				int radius = result.getInt("radius");
				String schoolforbidden = result.getString("schoolforbidden");
				// The value is discarded; the call only makes a result without terminalid fail the
				// whole update.
				result.getString("terminalid");
				String showName = result.getString("showName");
				boolean hasgps = result.getBoolean("hasgps");
				
				Resources rs = this.getResources();
				String html = "<b>"+rs.getString(R.string.marker_terminal)+"</b>: "+showName+"<br>";
				if(mainType != StringConstant.MAINTYPE_2){
					if("1".equals(schoolforbidden)){
						html +="<font color='red'><b>"+rs.getString(R.string.marker_school_forbidden)+"</b></font><br>";
					}
					if(hasgps){
						html +="<b>"+rs.getString(R.string.marker_speed)+"</b>: "+speed+"km/h<br>";
					}
				}
				html +="<b>"+rs.getString(R.string.marker_time)+"</b>: "+positiontime;
				if(mainType != StringConstant.MAINTYPE_2){
					// Mode 1 gets the GPS label; mode 8 gets the GSM/WiFi label with the server's
					// radius; any other mode gets the version-dependent GSM label with a fixed
					// error range.
					if(isgpsI == 1){
						html +="<br><b>"+rs.getString(R.string.marker_model)+"</b>: "+rs.getString(R.string.menu_top_gps);
					}else if(isgpsI == 8){
						html +="<br><b>"+rs.getString(R.string.marker_model)+"</b>: "+rs.getString(R.string.menu_top_gsm_wifi)+"(误差"+radius+"米)";
					}else{
						html +="<br><b>"+rs.getString(R.string.marker_model)+"</b>: "+rs.getString(SoftVersionUtil.getGsmString(sv))+"(误差100~500米)";
					}
				}
				
				//存储最后一次定位的经纬度
				try{
					// Saves the fix as a "lat,lng" string in the single user row; onMapLoaded
					// reads it back to center the map on the next launch.
					UserDB userDB = new UserDB(this);
					User user = userDB.select();
					if(user != null){
						userDB.update(user.getId(), user.getCode(), user.getPassword(), user.getRememberPw(), lat+","+lng);
					}
				}catch(Exception e){}
				
				//显示
				final LatLng latlng = new LatLng(lat,lng);
				positionHtml = html;
				boolean dingWeiSuccess = false;
				// For example, a mode 8 fix, or a GPS fix with the same positiontime as before,
				// keeps the request pending and asks the poller for another fetch.
				if(dingWeiTime != -1){
					if(!positiontime.equals(newPositionTime) && isgpsI == 1){//有新的gps位置 停止获取
						dingWeiTime = -1;
						dingWeiSuccess = true;
					}else{
						dingWeiStart = true;//继续请求
					}
				}
				// A final copy, because the UI runnable cannot capture the non-final local.
				boolean dingWeiSuccessF = dingWeiSuccess;
				newPositionTime = positiontime;
				this.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						// On the first draw the camera moves to the fix and the info window opens;
						// on later draws the camera stays where the user left it.
						if(personMarker == null){
							personMarker = aMap.addMarker(new MarkerOptions()
							.position(latlng)
							.anchor(0.5f, 0.5f)
							.title(TITLE_PERSON)
							.snippet(positionHtml)
							.icon(getBitmapDescriptor(headPic,headPicType)).draggable(true));
							// Only non-GPS fixes get an accuracy circle: mode 8 uses the server
							// radius, and other modes use GSM_RADIUS.
							if(isgpsI != 1){
								if(isgpsI == 8){
									personCircle = aMap.addCircle(new CircleOptions().center(latlng)
						                    .radius(radius).strokeColor(0xFF2EABEB)
						                    .fillColor(0x332EABEB).strokeWidth(2));
								}else{
									personCircle = aMap.addCircle(new CircleOptions().center(latlng)
							                .radius(GSM_RADIUS).strokeColor(0xFF2EABEB)
							                .fillColor(0x332EABEB).strokeWidth(2));
								}
								
								isPersonCircleShow  = true;
							}else{
								isPersonCircleShow  = false;
							}
							aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng,getZoom()));
							// Opens the info window from a short-lived thread that waits 20 ms,
							// then posts back to the UI thread.
							new Thread(new Runnable(){//延迟显示信息窗
                                public void run() {
                                	try{Thread.sleep(20);}catch(Exception e){}

                                	runOnUiThread(new Runnable(){
                										@Override
                										public void run() {
                											personMarker.showInfoWindow();
                											isPersonWindowShow = true;
                										}
                                	});	                                	
                                }                                   
                            }).start();
						}else{
							// The old marker and circle are removed only when their flags say they
							// are on the map; after a track fetch clears the map, both flags are
							// false, so nothing is removed twice.
							if(isPersonMarkerShow){
								personMarker.remove();
								personMarker.destroy();
							}
							if(isPersonCircleShow){
								personCircle.remove();
							}
							personMarker = aMap.addMarker(new MarkerOptions()
							.position(latlng)
							.anchor(0.5f, 0.5f)
							.title(TITLE_PERSON)
							.snippet(positionHtml)
							.icon(getBitmapDescriptor(headPic,headPicType)).draggable(true));
							if(isgpsI != 1){
								if(isgpsI == 8){
									personCircle = aMap.addCircle(new CircleOptions().center(latlng)
						                    .radius(radius).strokeColor(0xFF2EABEB)
						                    .fillColor(0x332EABEB).strokeWidth(2));
								}else{
									personCircle = aMap.addCircle(new CircleOptions().center(latlng)
							                .radius(GSM_RADIUS).strokeColor(0xFF2EABEB)
							                .fillColor(0x332EABEB).strokeWidth(2));
								}
								isPersonCircleShow  = true;
							}else{
								isPersonCircleShow  = false;
							}
							// Reopens the window only if the person window was open and no
							// track-point window had replaced it.
							if(isPersonWindowShow && !isCircleWindowShow){
								new Thread(new Runnable(){//延迟显示信息窗
	                                 public void run() {
	                                	try{Thread.sleep(20);}catch(Exception e){}
	 									runOnUiThread(new Runnable(){
	                     										@Override
	                     										public void run() {
	                     											personMarker.showInfoWindow();
	                     										}
	                                    });	                                	
	                                 }                                   
	                            }).start();
							}
						}
						// Marks the person marker as drawn, so the next update removes it before
						// adding a new one.
						isPersonMarkerShow = true;
						// The success toast and re-enabled tool appear only when this fix ended a
						// pending manual request.
						if(dingWeiSuccessF){
							enableDingWeiTool(true);
							PositionMapActivity.this.showShortToast(R.string.toast_position_success);
						}
					}
				});
			}
		}catch(Exception e){}
	}
	
	/**
	 * System-type icons come from a bundled resource via StringConstant.getIconResource; other
	 * types come from a cached file under "/ibaby/thp", or the default head picture when there is
	 * none. All are scaled to 100 by 100 and passed through ImageUtil.getRCB with 70.
	 */
	private BitmapDescriptor getBitmapDescriptor(String icon,int iconType) {
        BitmapDescriptor descriptor = null;
        if(iconType == StringConstant.TERMINAL_HEAD_PIC_TYPE_SYSTEM){
        	descriptor = BitmapDescriptorFactory.fromBitmap(ImageUtil.getRCB(ImageUtil.getSuitableBitmapAll(BitmapFactory.decodeResource(getResources(), StringConstant.getIconResource(icon)), HEAD_PIC_HEIGHT, HEAD_PIC_WIDTH,false),70));
        }else{
        	File file = ImageUtil.getCache("/ibaby/thp", icon);
        	if(file == null){
        		descriptor = BitmapDescriptorFactory.fromBitmap(ImageUtil.getRCB(ImageUtil.getSuitableBitmapAll(BitmapFactory.decodeResource(getResources(), R.drawable.headpic_default), HEAD_PIC_HEIGHT, HEAD_PIC_WIDTH,false),70));
        	}else{
        		descriptor = BitmapDescriptorFactory.fromBitmap(ImageUtil.getRCB(ImageUtil.getSuitableBitmapAll(file, HEAD_PIC_HEIGHT, HEAD_PIC_WIDTH,false),70));
        	}
        }
        return descriptor;
    }
	
	/**
	 * Builds the 40 by 40 dot icon for one track point from a drawable resource.
	 */
	private BitmapDescriptor getCircleBitmapDescriptor(int resId) {
		return BitmapDescriptorFactory.fromBitmap(ImageUtil.getRCB(ImageUtil.getSuitableBitmapAll(BitmapFactory.decodeResource(getResources(), resId), CIRCLE_PIC_HEIGHT, CIRCLE_PIC_WIDTH,false),70));
    }
	
	/**
	 * Runs on a worker thread. The hours are not zero-padded, so the range 8 to 20 requests "date
	 * 8:00:00" through "date 20:59:59", and 0 to 24 requests "date 0:00:00" through "date
	 * 23:59:59".
	 */
	private void getUserTrackToPlay(){
		Map<String, String> paramsMap = ((ABDApplication)this.getApplication()).getJsonTokenMap(this);
    	paramsMap.put("s", "track");
    	paramsMap.put("beginTime", selectedDate+" "+selectedBeginTime+":00:00");
    	paramsMap.put("endTime", selectedDate+" "+(selectedEndTime == 24?23:selectedEndTime)+":59:59");
    	paramsMap.put("isGps", isGps+"");
        GKHttp gkhttp = new GKHttp(this);
        JSONObject result = gkhttp.postReJSONObject("https://app.example/app/jy/jy.app",paramsMap);
        if(result != null){
        	if(HttpReturnJsonUtil.isSuccess(result)){
        		trackResult = result;
        		// Clearing the map also removes the person marker, so the shown-flags are reset
        		// here, and the next position draw adds a fresh marker instead of removing one
        		// that is gone.
        		this.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						setPlayStartStatus(1);
						isGettingTrack = false;
						if(!isMapViewDestory){//地图已销毁时不清除
							aMap.clear();
						}
						isPersonMarkerShow = false;
						isPersonCircleShow = false;
						isCircleWindowShow = false;
					}
        		});
        		try{Thread.sleep(200);}catch(Exception e){}
        		// A new track always plays from its first point, even if an earlier replay was
        		// paused partway through.
        		playIdx = 0;
        		playTrack();
        	}else{
        		isGettingTrack = false;
        		this.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						PositionMapActivity.this.showShortToast(R.string.toast_no_track);
					}
        		});
        	}
        }else{
        	isGettingTrack = false;
        	this.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					PositionMapActivity.this.showShortToast(R.string.toast_no_track);
				}
    		});
        }
	}
	
	/**
	 * Draws one point every 300 ms, so 100 points take about 30 seconds. Before each point it
	 * returns if the state is no longer 1 or the map is destroyed, keeping playIdx for a later
	 * resume. When all points are drawn, it toasts end-of-track, or no-track when playIdx is still
	 * 0, and sets the state back to 0.
	 */
	private void playTrack(){
		try{
			Resources rs = this.getResources();
			JSONArray ja = trackResult.getJSONArray("track");
			int l = ja.length();
			for(;playIdx < l;playIdx++){
				if(playStatus != 1){//停止或者暂停
					return;
				}
				if(isMapViewDestory){//销毁了
					return;
				}
				JSONObject trackJo = ja.getJSONObject(playIdx);
				final double lat = trackJo.getDouble("lat");
				final double lng = trackJo.getDouble("lng");
				final int isGpsI = trackJo.getInt("isGps");
				String dt = trackJo.getString("dt");
				double speed = trackJo.getDouble("speed");
				
				// Each point's snippet shows its 1-based sequence number, speed and time.
				final String html = "<b>"+rs.getString(R.string.marker_no)+"</b>: "+(playIdx+1)+"<br><b>"+rs.getString(R.string.marker_speed)+"</b>: " +speed+"km/h<br><b>"+rs.getString(R.string.marker_time)+"</b>: "+dt;
				// Every point after the first is joined to the previous one by a red line segment.
				LatLng latlngPre = null;
				if(playIdx-1 >= 0){
					JSONObject trackPreJo = ja.getJSONObject(playIdx-1);
					double latPre = trackPreJo.getDouble("lat");
					double lngPre = trackPreJo.getDouble("lng");
					latlngPre = new LatLng(latPre,lngPre);
				}
				final LatLng latlngPreF = latlngPre;
				// Copies the index, because the loop may advance playIdx before the posted
				// runnable runs.
				int pi = playIdx;
				this.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						if(!isMapViewDestory){
							LatLng latlng = new LatLng(lat,lng);
							// Mode 8 points are drawn as blue dots; all other modes are drawn as
							// red dots.
							int circleColor = R.drawable.circle_red;
							if(isGpsI == 8){
								circleColor = R.drawable.circle_blue;
							}
							aMap.addMarker(new MarkerOptions().position(latlng)
							.anchor(0.5f, 0.5f)
							.title(TITLE_CIRCLE)
							.snippet(html)
							.icon(getCircleBitmapDescriptor(circleColor)).draggable(true));
							if(latlngPreF != null){
								aMap.addPolyline(new PolylineOptions().add(latlngPreF,latlng).width(5).color(Color.RED));
							}
							// The camera moves only when the point leaves the visible area; the
							// first point uses zoom 15 and later points keep the current zoom.
							if(!aMap.getProjection().getVisibleRegion().latLngBounds.contains(latlng)){//超出了显示范围
								aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng,pi == 0?15:getZoom()));
							}
						}
					}
				});
				// A pause or stop takes effect at the next status check, at most 300 ms later.
				Thread.sleep(300);
			}
			this.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if(playIdx == 0){
						PositionMapActivity.this.showShortToast(R.string.toast_no_track_by_time);
					}else{
						PositionMapActivity.this.showShortToast(R.string.toast_track_play_end);
					}
					setPlayStartStatus(0);
				}
    		});
		}catch(Exception e){}
	}
	
	/**
	 * Changes an ImageView, so it must run on the UI thread; the pause icon shows only in state 1,
	 * and states 0 and 2 both show the play icon.
	 */
	private void setPlayStartStatus(int status){
		playStatus = status;
		if(status == 0){//不播放
			posStart.setImageResource(R.drawable.track_play);
		}else if(status == 1){//播放中
			posStart.setImageResource(R.drawable.track_pause);
		}else if(status == 2){//暂停
			posStart.setImageResource(R.drawable.track_play);
		}
	}
	
	@Override
	public View getInfoContents(Marker marker) {
		View infoContent = getLayoutInflater().inflate(R.layout.custom_info_contents, null);
		render(marker, infoContent);
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Inflates the custom window layout and fills it through render.
		View infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);
		render(marker, infoWindow);
		return infoWindow;
	}
	
	/**
	 * The close badge hides the window and clears the open flag that matches the marker's title. A
	 * snippet is rendered as HTML in black at size 14, and the gpsposition view is hidden.
	 */
	public void render(final Marker marker, View view) {//创建infowindow
		ImageView imageView = (ImageView) view.findViewById(R.id.badge);
		imageView.setImageResource(R.drawable.close);
		imageView.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				marker.hideInfoWindow();
				if(marker.getTitle().equals(TITLE_PERSON)){
					isPersonWindowShow = false;
				}else{
					isCircleWindowShow  = false;
				}
			}
        });
		
        String snippet = marker.getSnippet();
        TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
        TextView gpspositionUi = ((TextView) view.findViewById(R.id.gpsposition));
        if (snippet != null) {
        	snippetUi.setTextColor(Color.BLACK);
        	snippetUi.setTextSize(14);
            snippetUi.setText(Html.fromHtml(snippet));
            gpspositionUi.setVisibility(View.GONE);
        } else {
        	snippetUi.setText("");
        }
	}


	/**
	 * Records which kind of window is open, so position updates know whether to reopen the person
	 * window. Returning false leaves the map's default click handling in place.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		//触发infowindow
		marker.showInfoWindow();
		if(marker.getTitle().equals(TITLE_PERSON)){
			isPersonWindowShow = true;
			isCircleWindowShow  = false;
		}else{
			isCircleWindowShow  = true;
			isPersonWindowShow = false;
		}
		return false;
	}
	
	@Override
	public void onMapLoaded() {
		// Centers on the last saved fix; a missing user row or a malformed string is swallowed and
		// leaves the default camera.
		try{
			UserDB userDB = new UserDB(this);
			User user = userDB.select();
			String lastLatLng = user.getLastLatLng();
			if(lastLatLng != null && lastLatLng.length() > 0){
				String[] ss = lastLatLng.split(",");
				final LatLng latlng = new LatLng(Double.valueOf(ss[0]),Double.valueOf(ss[1]));
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng,getZoom()));
			}
		}catch(Exception e){}
		
		// The null checks start each polling thread only once, even if the map reports loaded
		// again.
		if(userPositionThread == null){
			userPositionThread = new Thread(new Runnable(){//定位期间轮询用户的位置
	               public void run() {
	            	   // count falls by one every 2.5 s. At 0 it fetches the position if a request
	            	   // is pending and resets to 24, so a pending request is polled about every
	            	   // 60 seconds.
	            	   int count = 0;
	                   while(true){
	                	   try{
	                		   // After five minutes without a new GPS fix, the request is dropped:
	                		   // the tool is re-enabled and a timeout toast is shown.
	                		   if(dingWeiTime != -1 && (System.currentTimeMillis() - dingWeiTime > 5*60*1000)){//发送定位超过5分钟
	                			   dingWeiTime = -1;
	                			   dingWeiStart = false;
	                			   count = 24;//重新获取位置
	                			   PositionMapActivity.this.runOnUiThread(new Runnable(){
									@Override
									public void run() {
										enableDingWeiTool(true);
										PositionMapActivity.this.showShortToast(R.string.toast_position_timeout);
									}
	                          });
	                		   } 
	                		   // Shortens the wait to 6 ticks, about 15 seconds, after a send or a
	                		   // retry request.
	                		   if(dingWeiStart){
	                			   count = 6;//重新获取位置
	                			   dingWeiStart = false;
	                		   } 
	                		   if(count == 0){
	                			   //绘制位置
	                			   if(dingWeiTime != -1){//dingWeiTime有变化时说明发了定位命令
	                				   getUserPosition();
	                			   } 
	                			   count = 24;
	                		   }
	                		   Thread.sleep(2500);
	                		   
	                		   count--;
	                	   }catch(Exception e){}
	                	   // The loop ends after the current iteration once the activity reports
	                	   // it is destroyed.
	                	   if(isActivityDestroy()){
	                		   break;
	                	   }
	                   }                                  
	               }                                      
	            });
			userPositionThread.start();
		}
		
		if(wifiRequestThread == null){
			// Draws the position once and waits 5 s. Each cycle then sends the positionType 1
			// command, waits 15 s, refreshes the snippet and position, and waits 45 s, so one
			// cycle takes about 60 s. Any exception pauses the loop for 60 s.
			wifiRequestThread = new Thread(new Runnable(){//定期发送WIFI定位命令并刷新位置
	               public void run() {
	            	   //绘制位置
	        		   getUserPosition();
	            	   
		        	   try{
                		   Thread.sleep(5000);
		        	   }catch(Exception e){}
	                   while(true){
	                	   try{
	                		   // Skips the command and the refresh while a manual request is
	                		   // pending, so its own polling is not disturbed.
	                		   if(dingWeiTime == -1){//手动定位不发
	                			   if((isGps&8) == 8){//设备支持WiFi
	                				   if(SystemUtil.isFront(PositionMapActivity.this)){//在前台才发
			                			   sendT78Wifi();
			                			   
			                			   // Shows an updating note in the open window until the
			                			   // refresh 15 s later puts back the plain snippet.
			                			   if(personMarker != null && isPersonMarkerShow){//绘制正在更新位置
			                				   PositionMapActivity.this.runOnUiThread(new Runnable(){
													@Override
													public void run() {
														personMarker.setSnippet(positionHtml+"<br>位置更新中...");
					                					if(isPersonWindowShow){
															personMarker.hideInfoWindow();
															personMarker.showInfoWindow();
					                					}
													}
					                          });
			                			   }
	                				   }
	        	                   }
	                		   }
		        	               
		        	               Thread.sleep(15000);//等待设备上报WIFI热点
		        	               
		        	               if(dingWeiTime == -1){//手动定位不刷新
		        	            	   if(personMarker != null && isPersonMarkerShow){//绘制更新了的位置
		        	            		   PositionMapActivity.this.runOnUiThread(new Runnable(){
											@Override
											public void run() {
												personMarker.setSnippet(positionHtml);
				                				// Hiding and reshowing the window redraws it with
				                				// the new snippet.
				                				if(isPersonWindowShow){
													personMarker.hideInfoWindow();
													personMarker.showInfoWindow();
				                				}
											}
											});
		        	            	   }
		        	            	   //绘制位置
		        	        		   if(playStatus == 0){//不播放轨迹时刷新位置
		        	        			   getUserPosition();
		        	        		   }
					               }
		        	               
		        	               Thread.sleep(45000);//45s刷新位置
	                		   }catch(Exception e){
	                			   try{
	                    			   Thread.sleep(60000);//60s继续循环
	                    		   }catch(Exception ee){}
	                		   }

	                	   if(isActivityDestroy()){
	                		   break;
	                	   }
	                   }                                  
	               }                                      
	            });
			wifiRequestThread.start();
		}
	}
	
	/**
	 * Sends the positionType 0 command asynchronously. On success it disables the tool and sets
	 * dingWeiTime and dingWeiStart, so the poller fetches in about 15 seconds; a null result or a
	 * server error only shows a toast.
	 */
	private void sendT78(){
		Map<String, String> paramsMap = ((ABDApplication)this.getApplication()).getJsonTokenMap(this);
    	paramsMap.put("s", "sendT78");
    	paramsMap.put("positionType", "0");
    	paramsMap.put("sendType", "1");
        GKHttp gkhttp = new GKHttp(this);
        gkhttp.requestReJSONObjectAsync("https://app.example/app/jy/jy.app",false, 1, paramsMap, new GKHttp.AsyncCallBack<JSONObject>(){
			@Override
			public void onHttpReturn(JSONObject result) {
				if(result == null){
					PositionMapActivity.this.showShortToast(R.string.toast_http_fail2);
				}else{
					if(HttpReturnJsonUtil.isSuccess(result)){
						enableDingWeiTool(false);
						dingWeiTime = System.currentTimeMillis();
						dingWeiStart = true;
					}else{
						PositionMapActivity.this.showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
					}
				}
        	}
        });
	}
	
	/**
	 * Makes a blocking call with the result ignored, so it is used only from the WiFi thread.
	 */
	private void sendT78Wifi(){
		Map<String, String> paramsMap = ((ABDApplication)this.getApplication()).getJsonTokenMap(this);
    	paramsMap.put("s", "sendT78");
    	paramsMap.put("positionType", "1");
    	paramsMap.put("sendType", "1");
        GKHttp gkhttp = new GKHttp(this);
        gkhttp.postReJSONObject("https://app.example/app/jy/jy.app",paramsMap);
	}
	
	/**
	 * Toggles the icon and label of the style 2 request button between the ready state and the
	 * in-progress state.
	 */
	private void enableDingWeiTool(boolean enable){
		if(enable){//可以发定位
			dw2IV.setImageResource(R.drawable.dw);
			dw2Txt.setText(R.string.tool_style2_dw);
		}else{//不能发定位
			dw2IV.setImageResource(R.drawable.dw_d);
			dw2Txt.setText(R.string.tool_style2_dwz);
		}
	}

	/**
	 * Returns 16 on the first call and the camera's current zoom afterwards.
	 */
	private float getZoom(){
		float zoom = 16;
		if(hasDefaultZoomInit){
			CameraPosition cc = aMap.getCameraPosition();
			zoom = cc.zoom;
		}else{
			hasDefaultZoomInit = true;
		}
		return zoom;
	}
	
	/**
	 * Builds the form body for the web view; the random ttt value makes each post body different.
	 */
	private String getToken(){
		return "from=jy&token="+((ABDApplication)this.getApplication()).getToken_2(this)+"&ttt="+Math.random();
    }
}

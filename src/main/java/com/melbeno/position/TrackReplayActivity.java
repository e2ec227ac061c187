/*
 * Replays one terminal's location track for a chosen date on an AMap map, adding one point roughly
 * every 300 ms. A tap on the play control starts a worker thread that posts the track request,
 * clears the map, and walks the returned "track" array from playIdx. Every map change is posted to
 * the UI thread, so playStatus, playIdx, trackResult and isMapViewDestory are shared between the
 * two threads. Pausing only changes playStatus so the loop returns, and resuming runs playTrack
 * again from the stored index. Track-point markers carry an HTML snippet that the custom info
 * window renders.
 */
package com.melbeno.position;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.R;
import com.melbeno.app.WaitLeftDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.db.Position;
import com.melbeno.db.PositionDB;
import com.melbeno.db.TerminalUserInfo;
import com.melbeno.db.TerminalUserInfoDB;
import com.melbeno.util.DateUtil;
import com.melbeno.util.HttpReturnJsonUtil;
import com.melbeno.util.ImageUtil;
import com.melbeno.widget.TrackTimeDialog;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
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

public class TrackReplayActivity extends WaitLeftDialogActivity implements AMap.OnMapLoadedListener,AMap.OnMarkerClickListener,
AMap.InfoWindowAdapter {
	/**
	 * Size passed to getSuitableBitmapAll for the small circle drawn at each track point, given as
	 * height then width.
	 */
	private static int CIRCLE_PIC_WIDTH=40;
	private static int CIRCLE_PIC_HEIGHT=40;
	/**
	 * Size of the head-picture marker that shows the terminal's last known position.
	 */
	public static int HEAD_PIC_HEIGHT=100;
	public static int HEAD_PIC_WIDTH=100;
	private MapView mapView;
	/**
	 * Read from the "isgps" extra with 1 as the default; sent as-is in the track request and
	 * passed to the date dialog.
	 */
	private int isGps;

	private Button mIBzoomIn;
	private Button mIBzoomOut;
	private Button switchingMap;
	private ImageView posStart;
	private Marker personMarker;
	/**
	 * Kept alongside the map so the toggle knows which type to switch to; any value other than
	 * "NORMAL" switches back to normal.
	 */
	private String mapType="NORMAL";//主要是在改变卫星和2D地图时区别
	private AMap aMap;
	private String positionHtml;
	private String TITLE_CIRCLE="circle";
	private int playStatus=0;//播放状态 0 为未开始或结束 ，1为进行中，2为暂停中
	private String[] weekday;//show chains of week day
	private String selectedDate;//selected date 	
	/**
	 * Hours in the range 0 to 24; an end of 24 is sent as 23, so the whole last hour is still
	 * covered.
	 */
	private int selectedBeginTime;
	private int selectedEndTime;
	/**
	 * Only passed on to TrackTimeDialog.
	 */
	private int trackToolStyle=2;
	private String terminalId;
	private TextView dateChoseTxt2;//chosed date and weekday
	/**
	 * Set on the UI thread before the fetch thread starts; cleared on the UI thread after a
	 * successful response, or directly on the worker thread after a failure.
	 */
	private boolean isGettingTrack=false;//是否正在获取轨迹
	private boolean isMapViewDestory=false;//是否已经销毁
	/**
	 * Last successful response; playTrack reads its "track" array, so a resume continues through
	 * this same response.
	 */
	private JSONObject trackResult;
	private boolean hasDefaultZoomInit=false;
	/**
	 * Index of the next point to draw; reset to 0 only when a new track is fetched, so a pause
	 * keeps the position.
	 */
	private int playIdx=0;//记录轨迹显示到第几个点
	private Thread playThread;//取轨迹并播放的线程
	private String headPic="";//孩子的头像
	private int headPicType=StringConstant.TERMINAL_HEAD_PIC_TYPE_SYSTEM;
	private TrackTimeDialog alertDialog=null;//选择日期时间的对话框
	
	/**
	 * Set to selectedDate after a playback reaches the end with points, and to "" when a fetch or
	 * a playback yields nothing.
	 */
	private String LastselectedPlayDate;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isGps=getIntent().getIntExtra("isgps", 1);
		terminalId=getIntent().getStringExtra("terminalId");
		Log.i("isGps-------2",""+isGps);
		setContentView(R.layout.track_replay);
		TextView headtitle=(TextView)findViewById(R.id.headtitle);
		headtitle.setText(R.string.track_replay);
		headtitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		ImageView headback=(ImageView)findViewById(R.id.headback);
		headback.setVisibility(View.VISIBLE);
		headback.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {
				TrackReplayActivity.this.onBackPressed();//点返回时，退出对话框
			}
		});
		
		// tInfo holds nickname, icon and icon type; it is null when no row is found or the lookup
		// throws, leaving headPic empty and the system icon type.
		String[] tInfo=getTerminalInfo(terminalId);
		if(tInfo!=null){
			this.headPic=tInfo[1];
			this.headPicType=Integer.valueOf(tInfo[2]);
		}
		Resources resources = getResources();
		// Ordered from Sunday so that Calendar.DAY_OF_WEEK, where Sunday is 1, minus 1 indexes it
		// directly.
		weekday=new String[]{resources.getString(R.string.weekday_sun),resources.getString(R.string.weekday_mon),
				resources.getString(R.string.weekday_tue),resources.getString(R.string.weekday_wed),
				resources.getString(R.string.weekday_thu),resources.getString(R.string.weekday_fri),resources.getString(R.string.weekday_sat)};
		// Defaults to today over the whole day, hours 0 to 24.
		selectedDate=DateUtil.formatDateToStr(new Date());
		selectedBeginTime=0;
		selectedEndTime=24;
		
		mIBzoomIn=(Button)findViewById(R.id.mIBzoomIn);
		mIBzoomIn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				aMap.animateCamera(CameraUpdateFactory.zoomOut());
			}
		});
		mIBzoomOut=(Button)findViewById(R.id.mIBzoomOut);
		mIBzoomOut.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				aMap.animateCamera(CameraUpdateFactory.zoomIn());
			}
		});
		
		posStart=(ImageView)findViewById(R.id.posstart);
		posStart.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				// Status 0 means idle or finished, and a tap fetches the track. Status 1 pauses.
				// Status 2 resumes playback from the stored playIdx, on a new thread once the last
				// one has returned; one still in its point delay sees status 1 again and plays on.
				if(playStatus==0){
					// Status stays 0 until the response arrives, so this flag keeps repeated taps
					// from starting a second request.
					if(!isGettingTrack){//没有获取轨迹时开始获取轨迹
						isGettingTrack=true;
						playThread=new Thread(new Runnable() {
							public void run() {
								getUserTrackToPlay();
							}
						});
						playThread.start();						
					}
				}else if(playStatus==1){//播放中时
					setPlayStartStatus(2);//暂停
				}else if(playStatus==2){//暂停时
					setPlayStartStatus(1);//改成播放
					if(!playThread.isAlive()){
						playThread=new Thread(new Runnable() {
							public void run() {
								playTrack();
							}
						});
						playThread.start();
					}
				}				
			}
		});
		View datechose2=findViewById(R.id.datechose2);
		datechose2.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The dialog is built once with the values current at that moment and then reused,
				// so its state persists between openings; submit reads back only the date, never
				// the hours.
				if(alertDialog==null){
					alertDialog=new TrackTimeDialog(TrackReplayActivity.this,terminalId,selectedDate,selectedBeginTime,selectedEndTime,isGps,trackToolStyle);
					alertDialog.setSubmitListener(new View.OnClickListener() {						
						@Override
						public void onClick(View arg0) {
							selectedDate=alertDialog.getSelectedDate();
							changeChoseDate();
							alertDialog.dismiss();
						}
					});
					alertDialog.show();
				}else if(alertDialog!=null&&!alertDialog.isShowing()){
					alertDialog.show();
				}
			}
		});
		dateChoseTxt2=(TextView)findViewById(R.id.datechosetxt2);
		// Fills the date label with today's date and weekday before the map is set up.
		changeChoseDate();
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must get the saved state before getMap is called; its other lifecycle
		// callbacks are forwarded below.
		mapView.onCreate(savedInstanceState);
		init();
		// Once the map loads, onMapLoaded centres it on the terminal's last stored position.
		aMap.setOnMapLoadedListener(this);
		aMap.setInfoWindowAdapter(this);
		aMap.setOnMarkerClickListener(this);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		
		switchingMap=(Button)findViewById(R.id.switchingMap);//切换地图
		switchingMap.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				onSwitchingMap();
			}
		});
	}
	
	
	/**
	 *　切换地图模式
	 */
	public void onSwitchingMap(){
		if(mapType.equals("NORMAL")){
			
			mapType="SATELLITE";
			aMap.setMapType(AMap.MAP_TYPE_SATELLITE);//卫星模式
		}else{
			mapType="NORMAL";
			aMap.setMapType(AMap.MAP_TYPE_NORMAL);//普通模式
		}
	}
	
	private void playtTrack(){
		new Thread(new Runnable() {
			public void run() {
				getUserTrackToPlay();
			}
		}).start();
	}
	
	/**
	 * 初始化AMap对象
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
		}
	}
	
	@Override
	public void onMapLoaded() {
		try{
			PositionDB positionDB=new PositionDB(this);
			Position position=positionDB.select(terminalId);
			// Stored as "lat,lng", so "22.5,113.9" splits into 22.5 and 113.9; a missing row or
			// malformed value lands in the empty catch and the camera is left unchanged.
			String lastLatLng=position.getLastLatLng();
			if(lastLatLng!=null&&lastLatLng.length()>0){
				String[] ss=lastLatLng.split(",");
				final LatLng latlng=new LatLng(Double.valueOf(ss[0]), Double.valueOf(ss[1]));
				// If this is the first getZoom call, zoom 16 is used.
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, getZoom()));
				showIconInMap(latlng);
			}
		}catch(Exception ex){}
	}
	
	public void showIconInMap(LatLng latlng){//显示位置信息
		// The marker is anchored at its centre, so the picture sits directly over the point.
		personMarker = aMap.addMarker(new MarkerOptions().position(latlng).anchor(0.5f, 0.5f)
				.icon(getBitmapDescriptor(headPic,headPicType)).draggable(true));
	}
	
	/**
	 * Shows the selected date followed by its weekday, e.g. a Monday gives DAY_OF_WEEK 2 and
	 * weekday[1]; if the date fails to parse, only the date is shown.
	 */
	private void changeChoseDate(){
		String selectedDateWeekDay="";
		try{
			Calendar c = Calendar.getInstance();
			c.setTime(DateUtil.getDateByStr(selectedDate));
			selectedDateWeekDay=weekday[c.get(Calendar.DAY_OF_WEEK)-1];
		}catch(Exception ex){
		}
		dateChoseTxt2.setText(Html.fromHtml(selectedDate+"  "+selectedDateWeekDay));
	}
	
	private BitmapDescriptor getCircleBitmapDescriptor(int colorIdx){
		// Decodes the drawable, scales it to 40 by 40 and passes it through getRCB; a new
		// descriptor is built for every track point.
		return BitmapDescriptorFactory.fromBitmap(ImageUtil.getRCB(ImageUtil.getSuitableBitmapAll(BitmapFactory.decodeResource(getResources(), colorIdx), CIRCLE_PIC_HEIGHT, CIRCLE_PIC_WIDTH, false), 70));
	}
	
	/**
	 * Runs on a worker thread because the HTTP post blocks until the server answers.
	 */
	private void getUserTrackToPlay(){
		Log.i("isGps-----",""+isGps);
		Map<String, String> paramsMap=((ABDApplication)getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "track");
		// The hour is not zero-padded: begin 8 and end 18 give "<date> 8:00:00" to "<date>
		// 18:59:59", and 0 to 24 gives "0:00:00" to "23:59:59".
		paramsMap.put("beginTime", selectedDate+" "+selectedBeginTime+":00:00");
		paramsMap.put("endTime", selectedDate+" "+(selectedEndTime==24?23:selectedEndTime)+":59:59");
		paramsMap.put("isGps", isGps+"");
		GKHttp http=new GKHttp(this);
		JSONObject result=http.postReJSONObject("https://service.example/app/api.app", paramsMap);
		// A null result and a non-success result both take the failure branch, where playStatus
		// stays 0 so the next tap fetches again.
		if(result!=null&&HttpReturnJsonUtil.isSuccess(result)){//成功获取轨迹后先清除地图
			trackResult=result;
			runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					setPlayStartStatus(1);
					isGettingTrack=false;
					if(!isMapViewDestory){
						aMap.clear();
					}
				}
			});
			// The loop in playTrack plays only while playStatus is 1, which the posted runnable
			// sets; the pause gives the UI thread time to run it first, otherwise the loop would
			// return at once.
			try{
				Thread.sleep(200);
			}catch(Exception ex){}
			playIdx=0;
			playTrack();
		}else{
			isGettingTrack=false;
			runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					LastselectedPlayDate="";
					showShortToast(R.string.toast_no_track);
				}
			});
		}		
	}
	
	/**
	 * Any exception, such as a missing key or an interrupted sleep, is swallowed, and the
	 * end-of-playback step below is then skipped.
	 */
	private void playTrack(){
		try{
			Resources resources = getResources();
			JSONArray ja=trackResult.getJSONArray("track");
			int l=ja.length();
			while(playIdx<l){
				// Checked once per point, so a pause or destroy takes effect only after the
				// current point's delay.
				if(playStatus==1&&!isMapViewDestory){
					final JSONObject trackJo=ja.getJSONObject(playIdx);
					final double lat=trackJo.getDouble("lat");
					final double lng=trackJo.getDouble("lng");
					final int isGpsI=trackJo.getInt("isGps");
					Log.i("轨迹类型---",""+isGpsI);
					String dt=trackJo.getString("dt");
					trackJo.getDouble("speed");
					// Snippet for the info window, with a 1-based point number and the point's
					// time string, e.g. the first point reads number 1.
					String html="<b>"+resources.getString(R.string.marker_no)+"</b>: "+(playIdx+1)+"<br><b>"+resources.getString(R.string.marker_time)+"</b>: "+dt;
					LatLng latlngPre=null;
					// The first point has no predecessor, so no line segment is drawn for it.
					if((playIdx-1)>=0){
						JSONObject trackPreJo=ja.getJSONObject(playIdx-1);
						latlngPre=new LatLng(trackPreJo.getDouble("lat"), trackPreJo.getDouble("lng"));						
					}
					
					final LatLng latlngPreF=latlngPre;//拉线
					// Copied because playIdx is incremented before the posted runnable may run.
					final int pi=playIdx;
					positionHtml=html;					
					
					runOnUiThread(new Runnable() {					
						@Override
						public void run() {
							if(!TrackReplayActivity.this.isMapViewDestory){//如果还没销毁Mapview
								LatLng latlng=new LatLng(lat, lng);
								int circleColor=R.drawable.circle_red;
								// Points whose isGps value is 8 are drawn blue; every other value
								// is drawn red.
								if(isGpsI==8)  
								{
									circleColor=R.drawable.circle_blue;
								}
								TrackReplayActivity.this.aMap.addMarker(new MarkerOptions().position(latlng).anchor(0.5f, 0.5f).snippet(html)
										.icon(getCircleBitmapDescriptor(circleColor)).draggable(true));
								if(latlngPreF!=null)//拉线
									TrackReplayActivity.this.aMap.addPolyline((new PolylineOptions())
											.add(latlngPreF, latlng).width(5).color(Color.RED));
								// The camera moves only when a point leaves the visible area; the
								// first point uses zoom 15, later ones keep the current zoom from
								// getZoom.
								if(!TrackReplayActivity.this.aMap.getProjection().getVisibleRegion().latLngBounds.contains(latlng)){
									TrackReplayActivity.this.aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, pi==0?15:getZoom()));
								}
							}
						}
					});
					
					// Sets the replay pace: 100 points take about 30 seconds.
					Thread.sleep(300);
					// Incremented after the delay even if a pause arrived during it, so a resume
					// starts at the next point without redrawing this one.
					playIdx++;
				}else{
					return;
				}
			}
			runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					// playIdx still 0 at the end means the "track" array was empty.
					if(playIdx==0){//没有轨迹
						LastselectedPlayDate="";
						showShortToast(R.string.toast_no_track_by_time);
					}else{
						LastselectedPlayDate=selectedDate;						
						showShortToast(R.string.toast_track_play_end);
					}
					// Back to status 0 so the next tap fetches a fresh track.
					setPlayStartStatus(0);
				}
			});
		}catch(Exception ex){
		}
	}
	
	/**
	 * Updates the play button, so every call in this class is made on the UI thread: the play icon
	 * for idle and paused, the pause icon while playing.
	 */
	private void setPlayStartStatus(int status){
		playStatus=status;
		if(status==0){
			posStart.setImageResource(R.drawable.track_play_p);
		}else if(status==1){
			posStart.setImageResource(R.drawable.track_pause_p);
		}else if(status==2){
			posStart.setImageResource(R.drawable.track_play_p);
		}
	}
	
	/**
	 * 获取当前缩放级别，首次调用返回默认值16
	 */
	private float getZoom(){
		// The first call ever returns 16 without reading the camera; later calls return the
		// camera's current zoom.
		float zoom;
		if (hasDefaultZoomInit) {
			CameraPosition cameraPosition = aMap.getCameraPosition();
			zoom = cameraPosition.zoom;
		} else {
			hasDefaultZoomInit = true;
			zoom = 16;
		}
		return zoom;
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set before the map is destroyed so worker-posted runnables skip map calls and the
		// playback loop stops at its next check.
		isMapViewDestory=true;
		mapView.onDestroy();
	}
	
	
	/**
	 * System-type icons come from a bundled resource chosen by name; other types load the cached
	 * file from "/ibaby/thp", falling back to the default head picture when getCache returns null.
	 */
	private BitmapDescriptor getBitmapDescriptor(String icon,int iconType){
		BitmapDescriptor bd;
		if(iconType==StringConstant.TERMINAL_HEAD_PIC_TYPE_SYSTEM)
		{
			bd=BitmapDescriptorFactory.fromBitmap(ImageUtil.getRCB(ImageUtil.getSuitableBitmapAll(BitmapFactory.decodeResource(getResources(), StringConstant.getIconResource(icon)), HEAD_PIC_HEIGHT, HEAD_PIC_WIDTH, false), 70));
		}
		else 
		{
			File headPicFile=ImageUtil.getCache("/ibaby/thp", icon);
			if(headPicFile==null)
			{
				bd=BitmapDescriptorFactory.fromBitmap(ImageUtil.getRCB(ImageUtil.getSuitableBitmapAll(BitmapFactory.decodeResource(getResources(), R.drawable.headpic_default), HEAD_PIC_HEIGHT, HEAD_PIC_WIDTH, false), 70));
			}else
			{
				bd=BitmapDescriptorFactory.fromBitmap(ImageUtil.getRCB(ImageUtil.getSuitableBitmapAll(headPicFile, HEAD_PIC_HEIGHT, HEAD_PIC_WIDTH, false), 70));
			}
		}
		return bd;
	}	
	private String[] getTerminalInfo(String terminalId){//查询得到客户信息
		TerminalUserInfo terminalUserInfo=null;
		String[] info=null;
		try{
			TerminalUserInfoDB terminalUserInfoDB=new TerminalUserInfoDB(TrackReplayActivity.this);
			// Any database error is swallowed and leaves terminalUserInfo null, so the caller
			// keeps its defaults.
			terminalUserInfo=terminalUserInfoDB.select(terminalId);
		}catch(Exception ex){
		}
		if(terminalUserInfo!=null)
		{
			info=new String[]{terminalUserInfo.getNickName(),terminalUserInfo.getIcon(),""+terminalUserInfo.getIconType()};
		}
		return info;
	}	
	@Override
	public View getInfoContents(Marker m) {
		if(m.getSnippet() != null){
			 View infoContent = getLayoutInflater().inflate(R.layout.custom_info_contents,null);
			 this.render(m, infoContent);
			 return null;
		}
		else
			return null;
	}
	@Override
	public View getInfoWindow(Marker m) {
       View infoWindow = null;
       // Only track-point markers have a snippet, so the person marker gets null here.
       if(m.getSnippet() != null){
	         infoWindow = getLayoutInflater().inflate(R.layout.custom_info_window,null);
	         render(m, infoWindow);
	     }
       return infoWindow;
	}
	
	@Override
	public boolean onMarkerClick(Marker m) {
		String snippet = m.getSnippet();
		if(snippet!=null)
			m.showInfoWindow();
		// Returning false leaves the map's default marker click handling in place as well.
		return false;
	}
	
	/**
	 * 自定义view并且绑定数据方法
	 * @param m 弹出infowindow的marker
	 * @param view   infowindow的view
	 */
	public void render(final Marker m, View view) {	
	 ImageView	imageView = (ImageView) view.findViewById(R.id.badge);
	     imageView.setImageResource(R.drawable.close);
	       // The close badge hides the window of the marker it was rendered for.
	       imageView.setOnClickListener(new View.OnClickListener() {
	     	
	                @Override
	                public void onClick(View k) {   	   
	             	    m.hideInfoWindow();		
	    	        }             
	     });
	 String snippet = m.getSnippet();				
	 TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
	 TextView gpspositionUi=((TextView) view.findViewById(R.id.gpsposition));
	 Log.i("snippet===",""+snippet);
	 // Track-point info is rendered as HTML and the GPS position line is hidden.
	 if(snippet !=null)
	 {
		
		 snippetUi.setTextColor(Color.BLACK);
		 snippetUi.setTextSize(14);
		 snippetUi.setText(Html.fromHtml(snippet)); //显示轨迹点信息
		 gpspositionUi.setVisibility(View.GONE);
     }
	 else
	 {		  
		 snippetUi.setText("");
	 } 
	}
}

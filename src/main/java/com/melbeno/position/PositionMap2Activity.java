/*
 * Shows the most recent reported position of one terminal on an AMap map, with the terminal's
 * avatar as a marker, a trimmed address, the age of the report and, for some report kinds, an
 * accuracy circle. When the map finishes loading, the row cached in PositionDB is drawn first,
 * then a worker thread asks the server for userPosition. If that report is older than a minute or
 * has isgps 0, a sendT78 command is posted and a polling thread queries userPosition every second
 * until a usable report arrives or sixty seconds pass. After a timeout the screen falls back to
 * the last known report. Remote photo capture uses a similar command-then-poll pattern, and the UI
 * thread and these worker threads share plain fields such as dingWeiTime, dingWeiStart,
 * positionState, refreshMarker and lastPositionTime.
 */
package com.melbeno.position;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.R;
import com.melbeno.app.WaitLeftDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.db.Position;
import com.melbeno.db.PositionDB;
import com.melbeno.db.SyncMsg;
import com.melbeno.db.SyncMsgDB;
import com.melbeno.db.TerminalUserInfo;
import com.melbeno.db.TerminalUserInfoDB;
import com.melbeno.main.ImageShowActivity;
import com.melbeno.util.DateUtil;
import com.melbeno.util.HttpReturnJsonUtil;
import com.melbeno.util.ImageUtil;
import com.amap.api.maps.AMap;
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
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import java.io.File;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapLoadedListener so that the first server query starts in onMapLoaded, only after
 * the map can take camera moves and markers.
 */
public class PositionMap2Activity extends WaitLeftDialogActivity implements
		AMap.OnMapLoadedListener {
	private MapView mapView;
	/**
	 * Target size passed to ImageUtil.getSuitableBitmapAll when scaling the marker avatar in
	 * getBitmapDescriptor.
	 */
	public static int HEAD_PIC_WIDTH = 100;
	public static int HEAD_PIC_HEIGHT = 100;
	/**
	 * Target size used only by getCircleBitmapDescriptor, with the same scaling pipeline as the
	 * avatar.
	 */
	private static int CIRCLE_PIC_WIDTH = 40;
	private static int CIRCLE_PIC_HEIGHT = 40;
	private AMap aMap = null;
	private Marker personMarker = null;
	/**
	 * Becomes true at the end of onMapLoaded, and the navigation button refuses to start a route
	 * until then.
	 */
	private boolean mapLoaded = false;
	private Circle personCircle = null;
	private boolean isMapViewDestory = false;
	/**
	 * Lets getZoom return the fixed default of 16 on its first call and the camera's current zoom
	 * on every later call.
	 */
	private boolean hasDefaultZoomInit = false;
	/**
	 * Chooses in getBitmapDescriptor between a bundled icon resource and a cached image file;
	 * onCreate replaces this default from TerminalUserInfoDB when a row exists.
	 */
	private int headPicType = StringConstant.TERMINAL_HEAD_PIC_TYPE_SYSTEM;
	/**
	 * Report kind returned by the server as isgps: 0 is handled as a failed positioning, 1 is
	 * drawn without a circle and with the gps icon, 8 with an accuracy circle and the wifi icon;
	 * it is also passed to PositionExplainActivity.
	 */
	private int isgpsI;
	private TextView headtitle;
	private String headPic = "";
	private TextView address_tv;
	private Button mIBzoomIn, mIBzoomOut, switchingMap, photoPosition,
			photoResult, refreshMap;
	/**
	 * A value of -1 means no command is pending; the polling thread only queries the server while
	 * this holds a time, and ends the run once more than 60 seconds have passed since it.
	 */
	private long dingWeiTime = -1; // 定位指令发送成功的时间
	/**
	 * The refresh button rejects a second press within 60 seconds of this time;
	 * getLastUserPosition also sets it, so the first refresh is measured from the initial load.
	 */
	private long clickRefreshTime = -1;//点击刷新的时间
	/**
	 * Loop condition of each polling thread started by sendT78Gps; failures set it false to stop
	 * polling. Several paths set it back to true while dingWeiTime is -1, and the thread then
	 * loops idle each second until the activity is destroyed.
	 */
	private boolean dingWeiStart = true;
	private String terminalId;
	/**
	 * Server positiontime of the report on screen; it stays empty until the first report is drawn,
	 * and userTimeThread and onResume turn it into relative text.
	 */
	private String newPositionTime = "";
	private String nickName = "";
	/**
	 * Tracks which layer is shown, because onSwitchingMap toggles between the two map types using
	 * this string instead of asking the map.
	 */
	private String mapType = "NORMAL";
	private ImageView position_ms;
	/**
	 * Set to 0 when a positioning run starts, and back to 1 when the run ends through success,
	 * server failure, isgps 0 or timeout.
	 */
	private int positionState = 0;// 0定位中（刷新不可点击），1定位结束
	/**
	 * Loop flag of userTimeThread, cleared in onDestroy so the minute-long sleep cycle can end.
	 */
	private boolean timeThreadRun = true;
	private TextView tv_time, tv_radius;
	private ImageView refresh_rotat;
	private Animation operatingAnim;
	private boolean launchPosition = true;
	/**
	 * Time of the last accepted photo command, or -1 when no cooldown is counting; photoThread
	 * resets it after 60 seconds.
	 */
	private long sendPhotoTime = -1;
	private boolean sendPhotoStart = true;// 是否可以重新拍照
	/**
	 * Guards photoThread, which is a single Thread object and can be started only once, so it is
	 * started on the first successful photo command only.
	 */
	private boolean photoThreadStart = false;
	/**
	 * Ends the loop of photoPositionTipThread once the photo count has grown by one.
	 */
	private boolean lookPhotoResult = false;// 是否查看拍照结果
	/**
	 * Holds the time of a photo command whose result has not been opened yet, or -1; leaving
	 * through the header back button while it is set stores a photo sync message.
	 */
	private long isLookPhotoResult = -1;// 是否查看拍照结果
	/**
	 * Result code handed back to the calling activity on every exit path in this class.
	 */
	private int RESULT_CODE_POSITION = 2;
	// 检查拍照结果的线程
	private Thread photoPositionTipThread;
	// 一分钟控制拍照的按钮
	private Thread photoThread = new Thread(new Runnable() {
		@Override
		public void run() {
			// Checks once a second and re-enables capture when 60000 ms have passed since
			// sendPhotoTime; for example a command accepted at t=0 allows a new one from t=60 s.
			while (photoThreadStart) {
				Log.i("拍照--sendPhotoTime  ", ""
						+ (System.currentTimeMillis() - sendPhotoTime));
				try {
					if (sendPhotoTime != -1
							&& System.currentTimeMillis() - sendPhotoTime >= 60000) {
						sendPhotoStart = true;// 可以重新拍照
						sendPhotoTime = -1;// 停止计时
					}
					Thread.sleep(1000);
				} catch (Exception e) {

				}
				// Only activity destruction ends this loop, because nothing in this class clears
				// photoThreadStart.
				if (isActivityDestroy())
					break;
			}
		}
	});
	// 拍照前的数量
	private int photoResultBeforeSum = 0;
	// 拍照后的数量
	private int photoResultAfterSum = 0;
	/**
	 * Coordinates of the report last read from the server; both stay 0 until then, and the
	 * navigation button refuses to start while either is 0.
	 */
	private double lat=0, lng=0;
	/**
	 * True once a report has been drawn in the current run; it suppresses the repeated success
	 * toast, blocks isgps 8 reports after the first one, and decides whether a timeout falls back
	 * to getPositionForFail.
	 */
	private boolean refreshMarker = false;
	/**
	 * Formatted age text shared between worker threads and UI runnables that set tv_time.
	 */
	String timeStr="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("position--onCreate", "onCreate");
		// Key for every database lookup and for the position and photo sync rows.
		terminalId = getIntent().getStringExtra("terminalId");
		// Returns null when no user row exists or the query throws, in which case the empty
		// nickname, empty headPic and system icon type stay in place.
		String[] tInfo = getTerminalInfo(terminalId);
		if (tInfo != null) {
			nickName = tInfo[0];
			headPic = tInfo[1];
			// The third element was built by string concatenation from an int, so Integer.valueOf
			// parses it back.
			headPicType = Integer.valueOf(tInfo[2]);
		}

		setContentView(R.layout.positionmap_p);
		ImageView headback = (ImageView) findViewById(R.id.headback);
		headback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A photo was requested but its result was never opened, so a sync message is
				// written before leaving.
				if (isLookPhotoResult != -1) {
					Date date = new Date();
					Log.i("date----", date.toString());
					saveSyncMsg(10,
							date.toString(),SyncMsgDB.TYPE_PHOTO);
				}
				Intent data = new Intent();
				// The result is set before finish so that the caller receives
				// RESULT_CODE_POSITION.
				setResult(RESULT_CODE_POSITION, data);
				PositionMap2Activity.this.finish();
				isMapViewDestory = true;
				mapView.onDestroy();
			}
		});
		refresh_rotat  = (ImageView) findViewById(R.id.refresh_rotat);
		// The linear interpolator keeps the spinner turning at a constant rate instead of easing
		// at each cycle.
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		position_navigation = (ImageView) findViewById(R.id.position_navigation);
		describe_rl = (RelativeLayout) findViewById(R.id.describe_rl);
		position_navigation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Navigation needs both a loaded map and a server report that has set lat and lng
				// to nonzero values.
				if(mapLoaded&&lat!=0&&lng!=0){
					 // A new cloud-engine synthesizer is created on each press, and the route
					 // callback speaks every guidance text through it.
					 mTts= SpeechSynthesizer.createSynthesizer(PositionMap2Activity.this, null);
					 mTts.setParameter("voice_name", "xiaoyan");
					    mTts.setParameter("speed", "50");
					    mTts.setParameter("volume", "80");
					    mTts.setParameter("engine_type", "cloud");
					// Only the destination is given; the start and waypoint arguments are null and
					// the route type is driving.
					Poi end = new Poi("", new LatLng(lat,lng),"");
					AmapNaviPage.getInstance().showRouteActivity(PositionMap2Activity.this, new AmapNaviParams(null, null, end, AmapNaviType.DRIVER),new INaviInfoCallback() {
					        //开始导航回调
					        public void onStartNavi(int type) {
					        }
					        //导航播报信息回调函数。
					        public void onGetNavigationText(String text) {
					        	mTts.startSpeaking(text, mSynListener);
					        }
					        //到达目的地后回调函数
					        public void onArriveDestination(boolean b) {
					        }
					        //停止语音回调，收到此回调后用户可以停止语音
					        public void onStopSpeaking() {
					        }
					        //开始算路成功回调
					        public void onCalculateRouteSuccess(int[] ids) {
					        }
					        //开始算路失败回调。
					        public void onCalculateRouteFailure(int errorInfo) {
					        }
					        //初始化失败
					        public void onInitNaviFailure() {
					        }
							@Override
							public void onLocationChange(AMapNaviLocation arg0) {
							}
						});
				}else{
					showShortToast("手机设备位置未成功获取");
				}
			}
		});
		tv_radius = (TextView) findViewById(R.id.radius);
		tv_time = (TextView) findViewById(R.id.time);
		refreshMap = (Button) findViewById(R.id.refreshMap);
		refreshMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh is refused while a positioning run is in progress.
				if (positionState == 0) {
					showShortToast(R.string.toast_positioning);
				} else {
					// A second press within 60 seconds of clickRefreshTime is refused; for example
					// a press 30 s later shows the wait toast, while one 60 s later goes through.
					if (clickRefreshTime!= -1&& System.currentTimeMillis() - clickRefreshTime < 60 * 1000) {
						showShortToast(R.string.toast_refresh_later);
						Log.i("positionTime=操作频繁--",""+(System.currentTimeMillis()-clickRefreshTime));
					}else{
							// onRefreshMap uses the blocking postReJSONObject, so it runs on its
							// own thread and only touches views through runOnUiThread.
							new Thread(new Runnable() {
								@Override
								public void run() {
								onRefreshMap();
								}
							}).start();
					}
				}
			}
		});
		switchingMap = (Button) findViewById(R.id.switchingMap);
		switchingMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSwitchingMap();
			}
		});
		photoPosition = (Button) findViewById(R.id.photoPosition);
		photoPosition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photoPosition();
			}
		});
		photoResult = (Button) findViewById(R.id.photoResult);
		photoResult.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photoResult();
			}
		});
		mIBzoomIn = (Button) findViewById(R.id.mIBzoomIn);
		mIBzoomIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aMap.animateCamera(CameraUpdateFactory.zoomOut());
			}
		});
		mIBzoomOut = (Button) findViewById(R.id.mIBzoomOut);
		mIBzoomOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aMap.animateCamera(CameraUpdateFactory.zoomIn());
			}
		});
		headtitle = (TextView) findViewById(R.id.headtitle);
		headtitle.setText(R.string.position);
		headtitle.setGravity(0x13);
		address_tv = (TextView) findViewById(R.id.address);
		mapView = (MapView) findViewById(R.id.map);
		// Forwards onCreate to the MapView first, so that init can take the AMap instance that
		// every later map call uses.
		mapView.onCreate(savedInstanceState);
		init();
		// The listener is registered only after init, because aMap is still null before then.
		aMap.setOnMapLoadedListener(this);
		aMap.getUiSettings().setRotateGesturesEnabled(false);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		position_ms = (ImageView) findViewById(R.id.ms);
		position_ms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(PositionMap2Activity.this,
						PositionExplainActivity.class);
				// Passes the current report kind so the explanation screen matches the icon that
				// is shown.
				i.putExtra("isgpsI", isgpsI);
				startActivity(i);
			}
		});
	}

	// 地图
	private RelativeLayout describe_rl;
	private ImageView position_navigation;
	// 语音
	private SpeechSynthesizer mTts;
	/**
	 * Every callback is empty, and the listener is only handed to startSpeaking so that speech can
	 * run.
	 */
	private SynthesizerListener mSynListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {
		}

		@Override
		public void onSpeakPaused() {
		}

		@Override
		public void onSpeakResumed() {
		}

		@Override
		public void onBufferProgress(int percent,int beginPos, int endPos, String info) {
		}
		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
		}
		@Override
		public void onCompleted(SpeechError error) {
		}
		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};

	private void init() {
		// Fetches the map once; later calls keep the existing instance.
		if (aMap == null) {
			aMap = mapView.getMap();
		}
	}

	// 保存同步信息
	private void saveSyncMsg(int count,String date,int type) {
		// Updates or inserts a single row for each terminalId and type pair; any database
		// exception is swallowed, so a failed save leaves no trace.
		try {
			SyncMsgDB syncMsgDB = new SyncMsgDB(this);
			SyncMsg syncMsg = syncMsgDB.select(terminalId, type);
			if (syncMsg == null) {
				syncMsgDB.insert(terminalId, date,count,type);
			} else {
				syncMsgDB.update(syncMsg.getId(), date, count);
			}
		} catch (Exception e) {
		}
	}

	// 显示拍照结果
	private void showPhotoResult(JSONObject result) throws JSONException {
		// getJSONArray throws when "Photos" is missing, and the caller swallows that exception.
		JSONArray photos = result.getJSONArray("Photos");
		int l = photos.length();
		if (l == 0) {
			// For an empty list only a toast is shown, and the pending state stays unchanged.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showShortToast(R.string.no_photo_result);
				}
			});
		} else {
			// 取最后一个任务去显示结果
			String fileName = photos
					.getJSONObject((photos.length() - 1))
					.getString("fileName");
			Intent i = new Intent();
			// The picId of -1 is passed with the file name, so ImageShowActivity gets the file
			// name together with the terminal.
			i.putExtra("picId", "-1");
			i.putExtra("terminalId", terminalId);
			i.putExtra("picFileName", fileName);
			i.setClass(PositionMap2Activity.this,
					ImageShowActivity.class);
			startActivity(i);
			// After opening the result, the pending marker is cleared, the photo sync count is
			// reset to 0 and the button regains its normal background.
			isLookPhotoResult = -1;
			saveSyncMsg(0, new Date().toString(), SyncMsgDB.TYPE_PHOTO);
			photoResult.setBackgroundResource(R.drawable.photo_result);
		}
	}

	/**
	 * Requests the photo list and opens its last entry; a null result shows the network toast, and
	 * a server error shows the message mapped from its code.
	 */
	private void photoResult() {
		Map<String, String> paramsMap = ((ABDApplication) getApplication())
				.getJsonTokenMap(this);
		paramsMap.put("s", "photoResult");
		GKHttp gkHttp = new GKHttp(this);
		gkHttp.requestReJSONObjectAsync("https://api.example/app/service.app", false,
				0, paramsMap,
				new GKHttp.AsyncCallBack<JSONObject>() {
					@Override
					public void onHttpReturn(final JSONObject result) {
						Log.i("拍照结果---------", "" + result);
						if (result == null) {
							PositionMap2Activity.this.showShortToast(
									R.string.toast_http_fail2);
						} else {
							if (HttpReturnJsonUtil.isSuccess(result)) {
								try {
									Log.i("拍照结果2---------",result.getString("Photos"));
									showPhotoResult(result);
								} catch (Exception e) {
								}
							} else {
								showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
							}
						}
					}
				});
	}

	/**
	 * Stores the size of the photo list before a capture in photoResultBeforeSum; on a null
	 * result, a server error or a parse error the previous value stays.
	 */
	private void photoResultBefore() {
		Map<String, String> paramsMap = ((ABDApplication) getApplication())
				.getJsonTokenMap(this);
		paramsMap.put("s", "photoResult");
		GKHttp gkHttp = new GKHttp(this);
		gkHttp.requestReJSONObjectAsync("https://api.example/app/service.app", false,
				0, paramsMap,
				new GKHttp.AsyncCallBack<JSONObject>() {
					@Override
					public void onHttpReturn(final JSONObject result) {
						if (result != null) {
							if (HttpReturnJsonUtil.isSuccess(result)) {
								try {
									JSONArray photos = result
											.getJSONArray("Photos");
									photoResultBeforeSum = photos.length();
									Log.i("拍照----前---------",
											""
													+ photoResultAfterSum);
								} catch (Exception e) {
								}
							}
						}
					}
				});
	}

	/**
	 * Same request as photoResultBefore, but it stores the size in photoResultAfterSum;
	 * photoPositionTipThread calls it once a second.
	 */
	private void photoResultAfter() {
		Map<String, String> paramsMap = ((ABDApplication) getApplication())
				.getJsonTokenMap(this);
		paramsMap.put("s", "photoResult");
		GKHttp gkHttp = new GKHttp(this);
		gkHttp.requestReJSONObjectAsync("https://api.example/app/service.app", false,
				0, paramsMap,
				new GKHttp.AsyncCallBack<JSONObject>() {
					@Override
					public void onHttpReturn(final JSONObject result) {
						if (result != null) {
							if (HttpReturnJsonUtil.isSuccess(result)) {
								try {
									JSONArray photos = result
											.getJSONArray("Photos");
									photoResultAfterSum = photos.length();
									Log.i("拍照----后---------",
											""
													+ photoResultAfterSum);
								} catch (Exception e) {
								}
							}
						}
					}
				});
	}

	// 抓拍照片
	private void photoPosition() {
		// A new capture is refused while a previous command is under 60 seconds old, because
		// sendPhotoStart is only false after an accepted command.
		if (sendPhotoTime != -1 && !sendPhotoStart) {
			showShortToast(R.string.toast_frequent_operation);
		} else {
			// Takes the count before the capture, so that the polling loop can detect the one new
			// photo.
			photoResultBefore();
			Map<String, String> paramsMap = ((ABDApplication) getApplication())
					.getJsonTokenMap(this);
			paramsMap.put("s", "doRemote");
			paramsMap.put("act", "photoPosition");// 抓拍位置现场
			GKHttp gkHttp = new GKHttp(this);
			gkHttp.requestReJSONObjectAsync(
					"https://api.example/app/service.app",
					false, 1, paramsMap,
					new GKHttp.AsyncCallBack<JSONObject>() {
						@Override
						public void onHttpReturn(final JSONObject result) {
							if (result == null) {
								PositionMap2Activity.this
										.showShortToast(R.string.toast_http_fail2);
							} else {
								if (HttpReturnJsonUtil.isSuccess(result)) {
									isLookPhotoResult = System
											.currentTimeMillis();
									sendPhotoTime = System.currentTimeMillis();// 记录发送时间
									sendPhotoStart = false;// 不可以重新启动拍照
									if (!photoThreadStart) {// 之前没拍照过，启动控制按钮的线程
										photoThreadStart = true;
										// Starts the cooldown thread only on the first accepted
										// command, since one Thread object cannot be started
										// twice.
										photoThread.start();
									}
									PositionMap2Activity.this
											.showShortToast(R.string.toast_remote_control_act_success);
								} else {
									PositionMap2Activity.this
											.showShortToast(
													StringConstant.getErrorMsg(
															HttpReturnJsonUtil.getErrorCode(result)));
								}
							}
						}
					});

			// Resets the per-capture state before the polling thread starts; it is started whether
			// or not the command is later accepted.
			lookPhotoResult = false;// 等待这次拍照的结果
			photoResultAfterSum = 0;
			photoPositionTipThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// Each pass requests the count asynchronously, so the comparison sees whatever
					// count earlier responses have stored. With 3 photos before, a stored count of
					// 4 gives 4 - 1 == 3 and marks the result button.
					while (!lookPhotoResult) {
						Log.i("进入线程了。。", "photoPositionTipThread---  "
								+ dingWeiTime);
						try {
							photoResultAfter();
							if (photoResultAfterSum - 1 == photoResultBeforeSum) {
								Log.i("线程--定位超时了。。", "photoPositionTipThread---  "
										+ dingWeiTime);
								lookPhotoResult = true;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										photoResult
												.setBackgroundResource(R.drawable.photo_result_o);
									}
								});
							}
							Thread.sleep(1 * 1000);
						} catch (Exception e) {
						}
						// Apart from a count match, only activity destruction ends this loop.
						if (isActivityDestroy())
							break;
					}
					Log.i("线程--结束了。。", "photoPositionTipThread---  "
							+ dingWeiTime + "  " + dingWeiStart);
				}
			});
			photoPositionTipThread.start();
		}
	}

	/**
	 * 定位过程中获取设备的位置
	 */
	private void getUserPosition() {
		// Runs on the polling thread and uses the blocking postReJSONObject, so views are only
		// changed through runOnUiThread and enableDingWeiTool.
		Log.i("dingWeiTime..",""+dingWeiTime);
		Map<String, String> paramsMap = ((ABDApplication) getApplication())
				.getJsonTokenMap(this);
		Log.i("getUserPosition",paramsMap.keySet().toString());
		paramsMap.put("s", "userPosition");
		paramsMap.put("needAddr","1");
		JSONObject result = new GKHttp(this).postReJSONObject(
				"https://api.example/app/service.app", paramsMap);
		Log.i("设备信息结果.222.", "" + result);
		if (result != null && HttpReturnJsonUtil.isSuccess(result)) {
			// A response is used only while a command is pending; once dingWeiTime is back to -1,
			// responses are ignored.
			if (dingWeiTime !=-1) {
				try {
					String time = result.getString("positiontime");
					Log.i("positionTime=====", "" + time);
					isgpsI = result.getInt("isgps");
					Log.i("positionTime====isgpsI=", "" + isgpsI);
					// A report is used only if it has a nonzero kind and a positiontime that
					// differs from the last one handled. GPS reports are always taken, while an
					// isgps 8 report is taken only before anything has been drawn in this run.
					if (isgpsI!=0&&!lastPositionTime.equals(time)) {
						if(isgpsI==1){
							lastPositionTime = time;
							initPositionMarker(result);
						}else if(!refreshMarker&&isgpsI==8){//第一次定位wifi
							lastPositionTime = time;
							initPositionMarker(result);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {//请求失败，结束定位
			// A failed or null request ends the whole run: polling stops, the spinner ends and
			// refresh can be pressed again.
			dingWeiStart = false;
			positionState = 1;
			dingWeiTime = -1;
			Log.i("getUserPosition..", "" +result);
			// 结束图标旋转动画
			enableDingWeiTool(false);
			showShortToast(R.string.toast_http_fail2);
		}
	}

	/**
	 * Reads lat, lng, positiontime, address, isgps and radius; if any key is missing, the getter
	 * throws and the whole update is skipped. It then posts two UI runnables in order, the first
	 * for texts and circle and the second for camera, marker and database.
	 */
	private void initPositionMarker(JSONObject result) {
		Log.i("重新定位了。。。", "重新定位了");
		try {
			if (result.has("lat")) {
				Log.i("进来了定位了。。。", "进来了定位了");
				lat = result.getDouble("lat");
				lng = result.getDouble("lng");
				final String positiontime = result
						.getString("positiontime");
				final String address = result.getString("address");
				isgpsI = result.getInt("isgps");
				Log.i("isgpsI...",""+isgpsI);
				final int radius = result.getInt("radius");
				final LatLng latlng = new LatLng(lat, lng);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A report with isgps 0 ends the run as a failed positioning without
						// drawing anything.
						if(isgpsI==0){
							dingWeiStart = false;
							positionState = 1;
							dingWeiTime = -1;
							timeThreadRun = true;
							enableDingWeiTool(false);
							showShortToast(R.string.toast_position_p_fail);
						}else{
							Log.i("address...",""+address);
							Log.i("positiontime...",""+positiontime);
							// Shows the part of the address after the first 市; for example "A市B路"
							// becomes "B路", and without that character indexOf returns -1 and the
							// full address is shown.
							int index = address.indexOf("市");
							String txt1 = address.substring(index + 1,
									address.length());
							address_tv.setText(txt1);
							newPositionTime = positiontime;
							Log.i("newPositionTime-------",
									"" + newPositionTime);
							timeThreadRun = true;
							try {
								timeStr = DateUtil
										.getTimeFormatText(newPositionTime);
								Log.i("newPositionTime-------",
										"" + timeStr);
								tv_time.setText(timeStr);
							} catch (Exception e) {
							}
							//移除之前的标记
							if(personMarker != null) personMarker.remove();
							if(isgpsI==1){
								if(personCircle != null)  personCircle.remove();//如果存在，先将精度圈移除
								tv_radius.setVisibility(View.GONE);
								position_ms.setImageResource(R.drawable.gps);
								//精度圈
							}else if(isgpsI==8){
								tv_radius.setVisibility(View.VISIBLE);
								tv_radius.setText("精度" + radius + "米");
								position_ms.setImageResource(R.drawable.wifi);
								if(personCircle != null)  personCircle.remove();//如果存在，先将精度圈移除
								personCircle = aMap
								.addCircle(new CircleOptions()
								.center(latlng)
								.radius(radius)
								.strokeColor(
										0xff2eabeb)
								.fillColor(
										0x332eabeb)
								.strokeWidth(2));
								Log.i("radius====",""+radius);
							}
							describe_rl.setVisibility(View.VISIBLE);
						}
					}
				});
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(isgpsI!=0){
							// The first drawn report uses zoom 16; later ones keep whatever zoom
							// the user has set.
							aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng, getZoom()));
							showIconInMap(latlng);
							//定位成功
							Log.i("positionTime=定位类型了。。。","定位类型--"+isgpsI);
							// Only a GPS report clears the pending command. After a wifi report
							// dingWeiTime stays set, so polling goes on waiting for a GPS report
							// until the 60 second timeout.
							if(isgpsI==1){
								Log.i("positionTime=定位结束了。。。","定位成功--"+isgpsI);
								dingWeiStart = true;
								dingWeiTime = -1;
							}
							enableDingWeiTool(false);
							positionState = 1;//刷新可以点击
							// The success toast appears only for the first report drawn in a run.
							if(!refreshMarker){
								showShortToast(R.string.toast_position_success);
							}
							PositionDB positionDB = new PositionDB(
									PositionMap2Activity.this);
							Position position = positionDB
									.select(terminalId);
							// 同一设备号下进行更新操作
							if (position != null) {
								positionDB.update(
										position.getId(),
										terminalId,address_tv.getText().toString(),
										newPositionTime, lat
												+ "," + lng,""+isgpsI,""+radius);
							}
							// Marks that a report is shown, which stops later isgps 8 reports and
							// makes a timeout end quietly.
							refreshMarker = true;
						}
					}
				});
			}
		} catch (Exception e1) {

		}
	}
	/**
	 * 显示Icon*/
	public void showIconInMap(LatLng latlng) {
		// Removing the marker first keeps a single marker on the map; the avatar icon is decoded
		// and scaled again on every call.
		if(personMarker != null) personMarker.remove();//移除之前的标记
		personMarker = aMap
		.addMarker(
				new MarkerOptions()
						.position(latlng)
						.anchor(0.5f, 0.5f).icon(getBitmapDescriptor(headPic,headPicType)).draggable(true));
	}
	/**
	 *刷新地图位置*/
    public void onRefreshMap() {
    	// Runs on the refresh worker thread. A report at least 60 s old or with isgps 0 starts a
    	// new command; otherwise the report is drawn at once. For example a report 90 s old gives
    	// 90000 >= 60000 and sends sendT78, while one 20 s old with kind 1 is drawn directly.
    	Log.i("positionTime=刷新地图位置....",dingWeiTime+"刷新地图位置");
		Map<String, String> paramsMap = ((ABDApplication) getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "userPosition");
		paramsMap.put("needAddr", "1");
		final JSONObject result = new GKHttp(this).postReJSONObject(
						"https://api.example/app/service.app", paramsMap);
		Log.i("设备信息结果", "" + result);
		if (result == null) {
			showShortToast(R.string.toast_http_fail2);
		} else {
			if (HttpReturnJsonUtil.isSuccess(result)) {
				// Without a lat key nothing happens, and clickRefreshTime is not updated either.
				if (result.has("lat")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								clickRefreshTime = System.currentTimeMillis();// 记录刷新时间
								String positionTime = result.getString("positiontime");
								lastPositionTime = positionTime;
								isgpsI = result.getInt("isgps");
								Log.i("positionTime=====", "" + positionTime);
								long d = DateUtil.getDateLongByStr(positionTime);
								timeLong = (System.currentTimeMillis() - d);
								Log.i("positionTime=刷新地图-11",timeLong+"---"+isgpsI);
								if (timeLong >= 60 * 1000) {
									Log.i("positionTime=一分钟以前的",""+timeLong);
									enableDingWeiTool(true);
									positionState = 0;//刷新不可点击
									// refreshMarker is reset, so the coming run treats its first
									// report as new and shows the success toast.
									refreshMarker = false;
									dingWeiStart = true;
									dingWeiTime = -1;
									sendT78Gps();
								}else if(timeLong < 60 * 1000&& isgpsI == 0){
									enableDingWeiTool(true);
									positionState = 0;
									refreshMarker = false;
									dingWeiStart = true;
									dingWeiTime = -1;
									sendT78Gps();
								} else {
									initPositionMarker(result);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			} else {
				showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
			}
		}
	}

	public void onSwitchingMap() {
		// Toggles between the normal and satellite layers on each call.
		if (mapType.equals("NORMAL")) {
			mapType = "SATELLITE";
			aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
		} else {
			mapType = "NORMAL";
			aMap.setMapType(AMap.MAP_TYPE_NORMAL);
		}
	}
	/**
	 * 地图加载完成
	 */
	@Override
	public void onMapLoaded() {
		Log.i("position--onMapLoaded", "onMapLoaded");
		Log.i("dingWeiTime....",""+dingWeiTime);
		try {
			PositionDB positionDB = new PositionDB(
					PositionMap2Activity.this);
			Position position = positionDB
					.select(terminalId);
			// If no row exists, position is null and the exception is caught, so only the cached
			// drawing is skipped.
			String lastLatLng = position.getLastLatLng();
			if (lastLatLng != null
					&& lastLatLng.length() > 0) {
				// The stored value is "lat,lng", the same format initPositionMarker writes.
				String[] ss = lastLatLng.split(",");
				LatLng latlng = new LatLng(
						Double.valueOf(ss[0]).doubleValue(), Double
						.valueOf(ss[1]).doubleValue());
				Log.i("经纬度...", "" +latlng);
				aMap.moveCamera(CameraUpdateFactory
						.newLatLngZoom(latlng, getZoom()));
				showIconInMap(latlng);
			}
		} catch (Exception e) {
		}
		mapLoaded = true;
		// getLastUserPosition makes a blocking request, so it runs on a new thread after mapLoaded
		// is set.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getLastUserPosition();
			}
		}).start();
	}
	/**
	 * Age of the report in milliseconds, as last computed by onRefreshMap.
	 */
	public long timeLong;	
	/**
	 * Starts a positioning run from getLastUserPosition. userTimeThread is a single Thread object
	 * and is started here, so this path must not run twice.
	 */
	private void position() {
		positionState = 0;
		enableDingWeiTool(true);
		userTimeThread.start();
		sendT78Gps();
	}

	private long userDingWeiTime;
	/**
	 * Each sendT78Gps call replaces this reference with a new polling thread.
	 */
	private Thread userPositionThread;

	/**
	 * Same age check as onRefreshMap, but a stale or isgps 0 report goes through position(), which
	 * also starts the time display thread. It also sets clickRefreshTime, so the refresh cooldown
	 * starts from the initial load.
	 */
	private void getLastUserPosition() {
		Map<String, String> paramsMap = ((ABDApplication) getApplication())
				.getJsonTokenMap(this);
		paramsMap.put("s", "userPosition");
		paramsMap.put("needAddr", "1");
		JSONObject result = new GKHttp(this).postReJSONObject(
				"https://api.example/app/service.app", paramsMap);
		Log.i("设备信息结果", "" + result);
		if (result == null) {
			showShortToast(R.string.toast_http_fail2);
		} else {
			if (HttpReturnJsonUtil.isSuccess(result)) {
				if (result.has("lat")) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								String positionTime = result.getString("positiontime");
								clickRefreshTime = System.currentTimeMillis();// 记录刷新时间
								lastPositionTime = positionTime;
								isgpsI = result.getInt("isgps");
								Log.i("positionTime=====", "" + positionTime);
								long d = DateUtil.getDateLongByStr(
										positionTime);
								// This local value shadows the timeLong field, which therefore
								// stays unchanged on this path.
								long timeLong = (System.currentTimeMillis() - d);
								Log.i("positionTime=11", "" + timeLong);
								if (timeLong >= 60 * 1000) {
									Log.i("positionTime=一分钟以前的",""+timeLong);
									position();
								}else if(timeLong < 60 * 1000&& isgpsI == 0){
									Log.i("positionTime=基站定位", ""+timeLong);
									 position();
								} else {
									initPositionMarker(result);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			} else {
				showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
			}
		}
	}
    /**
     * Records when the last sendT78 request was issued.
     */
    private long sendT78Time;
	// 刷新定位时间显示的线程
	private Thread userTimeThread = new Thread(new Runnable() {
		@Override
		public void run() {
			// Once a report time exists, the text is refreshed and the thread sleeps a full
			// minute; before that it checks every second.
			while (timeThreadRun) {
                Log.i("进入线程了。。","newPositionTime---  "+newPositionTime);                 
				try {
					if(!"".equals(newPositionTime)){
						timeStr = DateUtil.getTimeFormatText(newPositionTime);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								tv_time.setText(timeStr);
								 Log.i("显示时间了time--",timeStr);  
		  	        		}
						    });
						 Thread.sleep(60*1000);
					 }else if("".equals(newPositionTime)){
						 Thread.sleep(1*1000);
					 }
				} catch (Exception e) {
				}
				if (isActivityDestroy())
					break;
			}
			Log.i("线程--结束了。。", "userTimeThread---  "
					+ dingWeiTime + "  " + dingWeiStart);  
		}
	});
	
	private void sendT78Gps() {
		// The command is posted asynchronously. Only a successful reply sets dingWeiTime, which
		// arms the polling thread started just below.
		sendT78Time = System.currentTimeMillis();
		 Log.i("positionTime====发送T78时间",""+new Date());
		 Log.i("gps定位...", "sendT78Gps");
		Map<String, String> paramsMap = ((ABDApplication) getApplication())
				.getJsonTokenMap(this);
		paramsMap.put("s", "sendT78");
		paramsMap.put("positionType", "0");
		paramsMap.put("sendType", "1");
		GKHttp gkHttp = new GKHttp(this);
		gkHttp.requestReJSONObjectAsync(
				"https://api.example/app/service.app",
				false, 1, paramsMap,
				new GKHttp.AsyncCallBack<JSONObject>() {
					@Override
					public void onHttpReturn(final JSONObject result) {
						if (result == null) {
							PositionMap2Activity.this.showShortToast(R.string.toast_http_fail2);
							// A null reply ends the run: polling stops and refresh becomes
							// available again.
							dingWeiStart = false;
							positionState = 1;
							enableDingWeiTool(false);
						} else {
							Log.i("gps定位结果---------...", "" + result);
							Log.i("gps定位结果...",StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
							if (HttpReturnJsonUtil.isSuccess(result)) {
								Log.i("gps定位结果回来了---------...",""+result);
								dingWeiTime = System.currentTimeMillis();// 记录发送时间
							} else {
								dingWeiStart = false;
								////刷新可以点击
								positionState = 1;
								enableDingWeiTool(false);
								showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
							}
						}
					}
				});

		userPositionThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// A new polling thread is started on every call; it idles until the command reply
				// sets dingWeiTime.
				while (dingWeiStart) {
					Log.i("进入线程了。。", "userPositionThread---  "
							+ dingWeiTime);
					try {
						// Timeout rule: more than 60 s after an accepted command. For example a
						// command accepted at t with no GPS report by t+61 s ends the run here.
						if (dingWeiTime != -1
								&& System.currentTimeMillis()
										- dingWeiTime > 60 * 1000) {
								Log.i("线程--定位超时了。。",
										"userPositionThread---  "+ dingWeiTime);
							// Nothing was drawn in this run, so the failure toast is shown and the
							// last stored report is loaded through a blocking call on this thread.
							if (!refreshMarker) {
								dingWeiStart = true;
								dingWeiTime = -1;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										//刷新可以点击
										enableDingWeiTool(false);
										positionState = 1;
										Log.i("positionTime=定位超时-结束定位",""+dingWeiTime);
										showShortToast(R.string.toast_position_p_fail);
									}
								});
								getPositionForFail();//获取上一次定位结果
							} else {
								// A wifi report was already drawn, so the run ends quietly;
								// enableDingWeiTool posts to the UI thread itself.
								dingWeiStart = true;
								dingWeiTime = -1;
								enableDingWeiTool(false);
								positionState = 1;
								Log.i("positionTime=结束这次定位",""+ dingWeiTime);
							}
						}
						// While a command is pending, the server is queried once a second.
						if (dingWeiTime != -1) {
							Log.i("线程--定位了。。",
									"userPositionThread---  "
											+ dingWeiTime);
							getUserPosition();
						}
						Thread.sleep(1 * 1000);
					} catch (Exception e) {
					}
					if (isActivityDestroy())
						break;
				}
				Log.i("positionTime=线程--结束了。。", "userPositionThread---  "
						+ dingWeiTime + "  " + dingWeiStart);
			}
		});
		userPositionThread.start();
	}
	/**
	 * 获取上次定位的数据*/
	private void getPositionForFail() {
		// Called from the polling thread after a timeout; a failed or null request only shows the
		// network toast.
		Map<String, String> paramsMap = ((ABDApplication) getApplication())
				.getJsonTokenMap(this);
		Log.i("getUserPosition",paramsMap.keySet().toString());
		paramsMap.put("s", "userPosition");
		paramsMap.put("needAddr", "1");
		JSONObject result = new GKHttp(this).postReJSONObject(
				"https://api.example/app/service.app", paramsMap);
		Log.i("positionTime=result==",""+result);
		if (result != null && HttpReturnJsonUtil.isSuccess(result)) {// 获取上一次的数据
			initPositionMarkerForFail(result);
		} else {
			showShortToast(R.string.toast_http_fail2);
		}
	}
	private String lastPositionTime = "";//记录上一次的定位时间
	/**
	 * 最后显示上一次的定位结果（定位超时的情况）
	 * @param result
	 */
	private void initPositionMarkerForFail(JSONObject result) {
		try {
			if (result.has("lat")) {
				lat = result.getDouble("lat");
				lng = result.getDouble("lng");
				final String positiontime = result.getString("positiontime");
				final String address = result.getString("address");
				isgpsI = result.getInt("isgps");
				final int radius = result.getInt("radius");
				final LatLng latlng = new LatLng(lat, lng);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(isgpsI==0){
							showShortToast(R.string.toast_position_p_fail);
							// 取数据库的信息
							PositionDB positionDB = new PositionDB(PositionMap2Activity.this);
							Position position = positionDB.select(terminalId);
							// Without a stored row, the failure toast is the only thing shown.
							if (position == null) {
								return;
							}
							// 之前定位过
							int isgpsI2 = Integer.parseInt(position.getIsGps());
							int radius2 = Integer.parseInt(position.getRadius());
							String address2 = position.getAddress();
							String positionTime2 = position.getPositionTime();
							String[] ss = position.getLastLatLng().split(",");
							Double lat2 = Double.parseDouble(ss[0]);
							Double lng2 = Double.parseDouble(ss[1]);
							LatLng latlng2 = new LatLng(lat2, lng2);
							// 显示数据
							address_tv.setText(address2);
							try{
								 timeStr = DateUtil.getTimeFormatText(positionTime2);
								 tv_time.setText(timeStr);
							} catch (Exception e) {}
							// Same circle and icon rules as initPositionMarker, but applied to the
							// stored values.
							if(isgpsI2==1){
								if (personCircle != null)
									// 如果存在，先将精度圈移除
									personCircle.remove();
								tv_radius.setVisibility(View.GONE);
								position_ms.setImageResource(R.drawable.gps);
							}else if(isgpsI2==8){
								tv_radius.setVisibility(View.VISIBLE);
								tv_radius.setText("精度" + radius2 + "米");
								position_ms.setImageResource(R.drawable.wifi);
								// 精度圈
								if (personCircle != null)
									// 如果存在，先将精度圈移除
									personCircle.remove();
								personCircle = aMap
										.addCircle(new CircleOptions()
												.center(latlng2)
												.radius(radius2)
												.strokeColor(
														0xff2eabeb)
												.fillColor(0x332eabeb)
												.strokeWidth(2));
							}
							describe_rl.setVisibility(View.VISIBLE);
							aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
									latlng2, getZoom()));
							showIconInMap(latlng2);
						}else{
							// newPositionTime is updated only on this branch; the stored-row
							// branch leaves the time display thread on its previous value.
							newPositionTime = positiontime;
							int index = address.indexOf("市");
							String txt1 = address.substring(index + 1,
									address.length());
							address_tv.setText(txt1);
							try{
								timeStr = DateUtil.getTimeFormatText(positiontime);
								tv_time.setText(timeStr);
							} catch (Exception e) {}
							if(isgpsI==1){
								if (personCircle != null)
									// 如果存在，先将精度圈移除
									personCircle.remove();
								tv_radius.setVisibility(View.GONE);
								position_ms.setImageResource(R.drawable.gps);
							}else if(isgpsI==8){
								tv_radius.setVisibility(View.VISIBLE);
								tv_radius.setText("精度" + radius + "米");
								position_ms.setImageResource(R.drawable.wifi);
								// 精度圈
								if (personCircle != null)
									// 如果存在，先将精度圈移除
									personCircle.remove();
								personCircle = aMap
										.addCircle(new CircleOptions()
												.center(latlng)
												.radius(radius)
												.strokeColor(
														0xff2eabeb)
												.fillColor(0x332eabeb)
												.strokeWidth(2));
							}
							describe_rl.setVisibility(View.VISIBLE);
							PositionDB positionDB = new PositionDB(PositionMap2Activity.this);
							Position position = positionDB.select(terminalId);
							if (position != null) {// 同一设备号下进行更新操作
								positionDB.update(position.getId(), terminalId,address_tv.getText().toString(),positiontime, 
										lat + "," + lng,""+isgpsI,""+radius);
							}
						}
						
					}
				});
				// For a nonzero kind the camera and marker move here; for kind 0 the first
				// runnable has already moved them to the stored point.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(isgpsI!=0){
							aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
									latlng, getZoom()));
							showIconInMap(latlng);
						}
					}
				});
			}
		} catch (Exception e1) {
		}
	}
	// 启动或停止定位中的动画
	private void enableDingWeiTool(final boolean enable) {
		// Posts to the UI thread so that worker threads can call it. true shows the rotating icon
		// and the positioning title, and false stops the animation and restores the title.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (enable) {
					refresh_rotat.setVisibility(View.VISIBLE);
					refresh_rotat.startAnimation(operatingAnim);
					headtitle.setText(R.string.positioning);
				} else {
					Log.i("enableDingWeiTool", "" + enable);
					refresh_rotat.clearAnimation();
					refresh_rotat.setVisibility(View.GONE);
					headtitle.setText(R.string.position);
				}
			}
		});
	}

	private float getZoom() {
		// For example, the first call returns 16, and a later call after the user zoomed to 18
		// returns 18.
		float zoom = 16.0f;
		if (hasDefaultZoomInit) {
			CameraPosition cameraPosition = aMap.getCameraPosition();
			zoom = cameraPosition.zoom;
		} else {
			hasDefaultZoomInit = true;
		}
		return zoom;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		try{
			// The time thread updates only once a minute, so the age text is recomputed on return
			// to the screen.
			if(!"".equals(newPositionTime)){
				timeStr = DateUtil.getTimeFormatText(newPositionTime);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tv_time.setText(timeStr);
						}
					});
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// The MapView has to receive the activity's lifecycle calls, so pause and state saving are
		// forwarded as well.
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
	@Override
	public void onBackPressed(){ 
		// Unlike the header back button, this path writes no photo sync message.
		Intent data = new Intent();
    	setResult(RESULT_CODE_POSITION, data);
    	PositionMap2Activity.this.finish();
		isMapViewDestory=true;
		mapView.onDestroy();
		super.onBackPressed(); 
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isMapViewDestory = true;
		// Stopping the time loop here, together with the isActivityDestroy checks in each loop,
		// lets the background threads end.
		timeThreadRun = false;
		dingWeiTime = -1;
		dingWeiStart = true;
		mapView.onDestroy();
	}
	// 获得头像
	private BitmapDescriptor getBitmapDescriptor(String icon,int iconType) {
		// System-type avatars come from a bundled resource chosen by name. Other types use the
		// cached file under "/ibaby/thp", or the default head picture when no file is cached; each
		// is scaled to 100 by 100 and passed through getRCB with 70f.
		if(iconType==StringConstant.TERMINAL_HEAD_PIC_TYPE_SYSTEM){
			Bitmap bitmap = ImageUtil
					.getRCB(ImageUtil.getSuitableBitmapAll(
				BitmapFactory.decodeResource(
						this.getResources(),
						StringConstant
								.getIconResource(icon)),
								HEAD_PIC_HEIGHT, HEAD_PIC_WIDTH,
								false), 70f);
		return BitmapDescriptorFactory
				.fromBitmap(bitmap);
			
		}else{
			File file = ImageUtil
					.getCache("/ibaby/thp", icon);
			Bitmap bitmap=null;
			if(file==null){
				bitmap = ImageUtil
						.getRCB(ImageUtil.getSuitableBitmapAll(
								BitmapFactory.decodeResource(
										this.getResources(),
										R.drawable.headpic_default),
										HEAD_PIC_HEIGHT, HEAD_PIC_WIDTH,
										false), 70f);
				return BitmapDescriptorFactory
					.fromBitmap(bitmap);
			}else{
				bitmap = ImageUtil
					.getRCB(ImageUtil.getSuitableBitmapAll(file,
						HEAD_PIC_HEIGHT, HEAD_PIC_WIDTH,
						false), 70f);
				return BitmapDescriptorFactory
						.fromBitmap(bitmap);
			}
		}
	}
	// 获得圆圈
	private BitmapDescriptor getCircleBitmapDescriptor(int rs) {
		// Same scaling pipeline as the avatar, but at the 40 by 40 circle size and from any
		// drawable resource id.
		Bitmap bitmap = ImageUtil
				.getRCB(ImageUtil.getSuitableBitmapAll(
						BitmapFactory.decodeResource(
								this.getResources(),
								rs),
						CIRCLE_PIC_HEIGHT, CIRCLE_PIC_WIDTH,
						false), 70f);
		return BitmapDescriptorFactory
				.fromBitmap(bitmap);
	}

	private String[] getTerminalInfo(String terminalId) {
		// Returns nickname, icon and icon type as a string, or null when no row exists or the
		// query throws.
		String[] info = null;
		TerminalUserInfo terminalUserInfo = null;
		try {
			TerminalUserInfoDB terminalUserInfoDB = new TerminalUserInfoDB(
					this);
			terminalUserInfo = terminalUserInfoDB.select(terminalId);
		} catch (Exception e) {
		}
		if (terminalUserInfo != null) {
			info = new String[] { terminalUserInfo.getNickName(),
					terminalUserInfo.getIcon(),
					terminalUserInfo.getIconType() + "" };
		}
		return info;
	}
}

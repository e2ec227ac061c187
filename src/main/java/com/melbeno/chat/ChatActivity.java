/*
 * Shows one chat conversation with a terminal, in either the regular or the point-to-point channel
 * chosen by the "ptp" extra. On create it loads the newest page of messages, then a background
 * loop fetches newer messages whenever noticeNewMsgId, raised from outside through
 * setNoticeNewMsgId or from the database, is above newestMsgId. Pulling down loads older pages by
 * sending a negative id. Messages are JSON objects kept oldest first in mListTrade and drawn by
 * ChatAdapter. Outgoing text and voice appear at once with status sending and switch to ok or fail
 * when the upload returns. The proximity sensor moves voice playback between speaker and earpiece.
 */
package com.melbeno.chat;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.GKHttp.AsyncCallBack;
import com.melbeno.R;
import com.melbeno.app.WaitDialogActivity;
import com.melbeno.constant.HttpConstant;
import com.melbeno.constant.StringConstant;
import com.melbeno.db.TerminalNewMsgDB;
import com.melbeno.db.TerminalNewPtpMsgDB;
import com.melbeno.db.TerminalUserInfo;
import com.melbeno.db.TerminalUserInfoDB;
import com.melbeno.main.MainTabActivity;
import com.melbeno.util.DateUtil;
import com.melbeno.util.HttpReturnJsonUtil;
import com.melbeno.util.ImageUtil;
import com.melbeno.util.NoticeUtil;
import com.melbeno.util.SystemUtil;
import com.melbeno.widget.MediaPlayerEx;
import com.melbeno.widget.MsgPressPopMenu;
import com.melbeno.widget.MsgPressPopMenu.OnDataSelectListener;
import com.melbeno.widget.PicUrlImageView;
import com.melbeno.widget.VoiceRecordDialog;
import com.melbeno.widget.VoiceUrlImageView;
import com.melbeno.widget.VoiceUrlMyImageView;
import com.melbeno.widget.VoiceUrlOtherImageView;
import com.melbeno.widget.XListView;
import com.melbeno.widget.XListView.IXListViewListener;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the pull-to-refresh listener of the message list and as the proximity sensor listener;
 * the sensor is registered in onResume and unregistered in onPause.
 */
public class ChatActivity extends WaitDialogActivity implements IXListViewListener,
		SensorEventListener {

	/**
	 * Values stored under the "status" key of an outgoing message and turned into visible marks by
	 * setViewStatus; the retry handler writes the literal 1, which equals STATUS_SENDING.
	 */
	public static final int STATUS_SENDING = 1;
	public static final int STATUS_OK = 2;
	public static final int STATUS_FAIL = 3;

	private String terminalId = "";
	private String showName = "";

	/**
	 * Smallest message id loaded so far, with 0 meaning none; onRefresh sends it negated to ask
	 * for the page before it, and addOldToListTrade only keeps ids below it.
	 */
	private int latestMsgId = 0;
	/**
	 * Largest message id shown; the polling loop asks for messages after this id and stops
	 * fetching once noticeNewMsgId is no longer above it.
	 */
	private int newestMsgId = 0;

	private LayoutInflater inflater;
	private XListView mListView;
	/**
	 * Rows in display order, oldest at index 0; every method that changes it is synchronized on
	 * the activity and calls notifyDataSetChanged afterwards.
	 */
	private Vector<JSONObject> mListTrade;
	private ChatAdapter adapter;

	/**
	 * Caches terminal lookups by id: {nickname, icon, icon type}, or an empty array when the
	 * database had no row or threw, so a failed lookup is not retried while the activity lives.
	 */
	private Map<String, String[]> terminalInfoMap = new HashMap<String, String[]>();
	private MediaPlayerEx mediaPlayerEx = new MediaPlayerEx();
	private SensorManager mSensorManager;
	private Sensor mSensor;
	private AudioManager audioManager;
	/**
	 * True while audio plays through the speaker in normal mode and false while the sensor has
	 * switched it to the earpiece; onKeyDown only records the volume while this is true.
	 */
	private boolean isModeNormal = true;
	/**
	 * Music-stream volume restored when playback goes back to the speaker; earpiece mode raises
	 * the stream to its maximum and must not overwrite this.
	 */
	private int currentVolume;
	/**
	 * 1 selects the point-to-point channel: it picks the ptp database tables, the result code, the
	 * static activity slot and the "ptp" request parameter.
	 */
	private int ptp = 0;
	/**
	 * Maps a user phone to {icon name, load state}, where the state is "0" not loaded, "2" loading
	 * or "1" finished, as setParentHeadPic documents.
	 */
	private Map<String, String[]> userCustomIconMap = new HashMap<String, String[]>();
	/**
	 * Image views waiting for a user's icon download, keyed by phone; each list holds at most 25
	 * views and is emptied when the download ends.
	 */
	private Map<String, List<ImageView>> userCustomIconImageViewMap = new HashMap<String, List<ImageView>>();

	/**
	 * Set by the polling thread when a fetched batch has been handed to the UI thread and cleared
	 * once it is applied, so no new request goes out with a stale newestMsgId.
	 */
	private boolean newBackMsgGet = false;
	
	private EditText chatContentET;
	private Button chatSendB;
	private String ownUserPhone;
	private TextView refreshTV;
	private LinearLayout waitingLL;
	private ProgressBar waitingPB;
	private LinearLayout chatLayout;
	
	/**
	 * Highest message id known to exist for this terminal, written by newReadMsg,
	 * setNoticeNewMsgId and the polling loop under syncObject; -1 keeps polling idle until a real
	 * id arrives.
	 */
	private int noticeNewMsgId = -1;
	private Object syncObject = new Object();

	private VoiceRecordDialog voiceRecordDialog;

	/**
	 * Time of the last vibration, used to vibrate at most once per second while the screen is in
	 * front.
	 */
	private long noticeActionTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);

		Intent intent = getIntent();
		terminalId = intent.getStringExtra("terminalId");
		showName = intent.getStringExtra("showName");
		ptp = intent.getIntExtra("ptp", 0);
		
		
		// Registering in the static slot lets setNoticeNewMsgId be called on this instance from
		// elsewhere; onDestroy clears the slot only if it still points here.
		if(ptp==1){
			setResult(MainTabActivity.RESULT_CODE_REFRESH_PTPMSG);
			ABDApplication.ptpChatActivity = this;	
		}else{
			setResult(MainTabActivity.RESULT_CODE_REFRESH_MSG);
			ABDApplication.chatActivity = this;	
		}
		Log.i("ptp----------",""+ptp);
		
		ownUserPhone = intent.getStringExtra("phone");
		// The own phone must be in the icon map before any row is drawn, because setParentHeadPic
		// reads the map entry for every nonempty phone without checking for null.
		addCustomIconMap(ownUserPhone, intent.getStringExtra("customIcon"));

		TextView headtitle = (TextView) findViewById(R.id.headtitle);
		
	

		headtitle.setText(R.string.title_chat);
		headtitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

		ImageView headback = (ImageView) findViewById(R.id.headback);
		headback.setVisibility(View.VISIBLE);
		headback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		inflater = LayoutInflater.from(this);
		mListTrade = new Vector<JSONObject>();
		chatContentET = (EditText) findViewById(R.id.chatContent);
		
		ImageView voiceB=(ImageView)findViewById(R.id.voice);
		voiceB.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the keyboard before the recorder dialog appears.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				
				 
				// The recorder dialog is built on the first tap and reused for later ones.
				if(voiceRecordDialog==null){
					voiceRecordDialog=new VoiceRecordDialog(ChatActivity.this,
							"/ibaby/local",
							new VoiceRecordDialog.VoiceListener() {
								
								@Override
								public void recordSuccess(final File file, final int voiceLength) {
									 // Only a recording with a file and a positive length is shown
									 // and uploaded.
									 if (file!=null&&voiceLength>0) {
										 String serialNo=StringConstant.createSerialNo();
										
										 // Local copy of the voice message: id -1 until the server
										 // returns one, createTime 0 shows an empty time, and the
										 // "local" key makes the adapter play the file at its
										 // local path.
										 final JSONObject answerItem = new JSONObject();
											try {
												answerItem.put("id", -1);
												answerItem.put("streamType", 1);
												answerItem.put("isMine", true);
												
												
												answerItem.put("createTime", 0);
												answerItem.put("voiceLen", voiceLength);
												answerItem.put("isRead", 1);
												answerItem.put("streamFunction", 0);
												answerItem.put("local", 1);
												answerItem.put("fileName", file.getAbsolutePath() );
												answerItem.put("serialNo",serialNo);
												answerItem.put("status", STATUS_SENDING);
												sendMsgToListTrade(answerItem);
											} catch (Exception e) {
											}
											answerWithFile(file,answerItem);
									 }
									
								}
							});
				}
				
				 // The Timer runs on its own thread, so showing the dialog after the 200 ms delay
				 // is posted back to the UI thread.
				 new Timer().schedule(new TimerTask() {
			            @Override
			            public void run() {
			                runOnUiThread(new Runnable() {
			                    public void run() {
			                    	voiceRecordDialog.show();
			                    }
			                });
			            }
			        }, 200);
			}
		});
		
		
		chatSendB = (Button) findViewById(R.id.chatSend);
		chatSendB.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Input is trimmed, so a message of only spaces gets the toast and is not sent.
				String content = chatContentET.getText().toString().trim();
				if (content.length() < 1) {
					showShortToast(R.string.toast_need_msg);
					return;
				}
				
				// The text box is cleared at once; the text itself stays in answerItem, which the
				// retry handler sends again with the same serialNo.
				chatContentET.setText("");

				
				String serialNo=StringConstant.createSerialNo();
				// With id -1 the delete entry stays out of the long-press menu until answer stores
				// the server's id.
				JSONObject answerItem = new JSONObject();
				try {
					answerItem.put("id", -1);
					answerItem.put("streamType", 0);
					answerItem.put("message", content);
					answerItem.put("isMine", true);
					answerItem.put("createTime", 0);
					answerItem.put("serialNo",serialNo);
					answerItem.put("status", STATUS_SENDING);
					sendMsgToListTrade(answerItem);
				} catch (Exception e) {
				}

				answer(answerItem);
			}
		});

		mListView = (XListView) findViewById(R.id.xListView);
		adapter = new ChatAdapter();
		mListView.setAdapter(adapter);
		// Loading more at the bottom is off; older messages come only through pull-to-refresh at
		// the top, handled by onRefresh.
		mListView.setPullLoadEnable(false);
	 	mListView.setXListViewListener(this);
		// Touching the list hides the keyboard, and returning false leaves the touch to the list
		// so scrolling still works.
		mListView.setOnTouchListener(new View.OnTouchListener() {  
            @Override  
            public boolean onTouch(View v, MotionEvent event) {
            	if(event.getAction()==MotionEvent.ACTION_DOWN){
            		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
    				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            	}
            	return false;
            }  
        });  
 
		
		// When the list changes size, for example as the keyboard opens, it jumps back to the end
		// so the newest message stays in view.
		mListView.setSizeChangeListener(new XListView.SizeChangeListener() {
			
			@Override
			public void onSizeChanged() {
				
				mListView.setSelection(mListTrade.size());
				
			}
		});
        

        
        waitingLL=(LinearLayout)findViewById(R.id.waitingLayout);
		chatLayout=(LinearLayout)findViewById(R.id.chatlayout);
		refreshTV=(TextView)findViewById(R.id.waitingFailText);
		waitingPB=(ProgressBar)findViewById(R.id.statusWaiting);
		refreshTV.setText(R.string.click_reload);
		// The reload text only becomes visible after the first load fails, and tapping it runs the
		// whole first load again.
		refreshTV.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				queryInitChat();
			}
		});
        

		


 
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE); 
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);  
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);  
        // The volume at start is the first value restored when playback returns to the speaker.
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);  
        
        
        queryInitChat();
	}

	/**
	 * Only the first icon seen for a phone is kept; later calls for the same phone change nothing.
	 * Both maps get the phone at the same time, so they always share the same keys.
	 */
	private void addCustomIconMap(String userPhone, String customIcon) {
		if (userCustomIconMap.get(userPhone) == null) {
			userCustomIconMap.put(userPhone, new String[] { customIcon, "0" });
			userCustomIconImageViewMap.put(userPhone,
					new ArrayList<ImageView>());
		}
	}

	/**
	 * Each user object needs "phone" and "customIcon"; a missing key throws and stops the loop,
	 * and the callers' catch blocks then skip the messages of that response as well.
	 */
	private void addToCustomIconMap(JSONArray users) throws JSONException {
		int l = users.length();
		for (int i = 0; i < l; i++) {
			JSONObject jo = users.getJSONObject(i);
			this.addCustomIconMap(jo.getString("phone"),
					jo.getString("customIcon"));
		}
	}

	/**
	 * Holds at most 25 waiting views per phone by dropping the oldest first; a phone without an
	 * entry in the map is ignored.
	 */
	private void addCustomIconImageViewToMapList(String userPhone,
			ImageView iv) {
		List<ImageView> ivList = userCustomIconImageViewMap.get(userPhone);
		if (ivList != null) {
			if (ivList.size() >= 25)
				ivList.remove(0);
			ivList.add(iv);
		}
	}

    /**
     * Hides the chat area behind a progress view until the first page arrives; a null or
     * unsuccessful result swaps the spinner for the reload text.
     */
    private void queryInitChat(){
    	
    	waitingLL.setVisibility(View.VISIBLE);
		chatLayout.setVisibility(View.GONE);
		refreshTV.setVisibility(View.GONE);
		waitingPB.setVisibility(View.VISIBLE);
		
 		String url = "https://api.example/app/chat/chat.app";
 		Map<String, String> paramsMap = ((ABDApplication) ChatActivity.this
 				.getApplication()).getJsonTokenMap(ChatActivity.this);
 		paramsMap.put("s", "getMsgs");
 		paramsMap.put("id", "0");
 		paramsMap.put("ptp", ""+this.ptp);

 		new GKHttp(ChatActivity.this).requestReJSONObjectAsync(url, false, 0,
 				paramsMap, new GKHttp.AsyncCallBack<JSONObject>() {
 					@Override
 					public void onHttpReturn(JSONObject result) {
 						if (result == null) { 
 			    			waitingPB.setVisibility(View.GONE);
 			    			refreshTV.setVisibility(View.VISIBLE);
 			    		}else{
 			    			if (HttpReturnJsonUtil.isSuccess(result)) {
 			    				waitingLL.setVisibility(View.GONE);
 			    				chatLayout.setVisibility(View.VISIBLE);
 			    				try {
 									// Cleared first so a repeated load does not append the page a
 									// second time.
 									mListTrade.clear();
 									
 									addToCustomIconMap(result.getJSONArray("users"));
 									JSONArray msgs = result.getJSONArray("msgs");
 									int onePage = result.getInt("op");
 									
 									
 			    					// The response's "op" field is the page size; a page shorter
 			    					// than it turns pull-to-refresh off.
 			    					addOldToListTrade(msgs, onePage, true);
 			    					
 			    					if (msgs.length() > 0) {
 			    			        	// Messages come newest first, so index 0 holds the highest
 			    			        	// id; addOldToListTrade relies on the same order when it
 			    			        	// takes the last index as the oldest.
 			    			        	newestMsgId = msgs.getJSONObject(0).getInt("id");
 			    			        }
 									
 			    					// Marks everything up to the newest id as read and raises
 			    					// noticeNewMsgId to any higher id the database still records,
 			    					// so polling fetches those messages.
 			    					newReadMsg(newestMsgId,true);
 			    					
 			    											    					
 							        // The polling thread starts only after a successful first
 							        // load; a failed load leaves it unstarted until a reload
 							        // succeeds.
 							        startNewMsgThread(); 
 								} catch (Exception e) {
 								}
 			    			}else{
 			    				waitingPB.setVisibility(View.GONE);
 				    			refreshTV.setVisibility(View.VISIBLE);
 			    			}
 						}
 					}
 				});
 		
    	
    }
	
	
	
	
	

	
	/**
	 * Looks the terminal up in the database once and caches the answer; the adapter shows an empty
	 * name and the default picture when the cached array is empty.
	 */
	private String[] getTerminalInfo(String terminalId) {
		String[] info = terminalInfoMap.get(terminalId);
		if (info == null) {
			TerminalUserInfo terminalUserInfo = null;
			try {
				TerminalUserInfoDB terminalUserInfoDB = new TerminalUserInfoDB(
						this);
				terminalUserInfo = terminalUserInfoDB.select(terminalId);
			} catch (Exception e) {
			}
			if (terminalUserInfo == null) {
				info = new String[0];
			} else {
				info = new String[] { terminalUserInfo.getNickName(),
						terminalUserInfo.getIcon(),
						"" + terminalUserInfo.getIconType() };
			}
			terminalInfoMap.put(terminalId, info);
		}
		return info;
	}

	/**
	 * Called with a negative id by onRefresh; onLoad runs on every outcome so the refresh header
	 * always stops spinning.
	 */
	private void queryOldChat(int fromMsgId) {
		String url = "https://api.example/app/chat/chat.app";

			Map<String, String> paramsMap = ((ABDApplication) ChatActivity.this
					.getApplication()).getJsonTokenMap(ChatActivity.this);
			paramsMap.put("s", "getMsgs");
			paramsMap.put("id", String.valueOf(fromMsgId));
			paramsMap.put("ptp", ""+this.ptp);

			new GKHttp(ChatActivity.this).requestReJSONObjectAsync(url, false, 0,
					paramsMap, new GKHttp.AsyncCallBack<JSONObject>() {
						@Override
						public void onHttpReturn(JSONObject result) {
							if (result == null) {
								showShortToast(R.string.toast_http_fail2);
							} else {
								if (HttpReturnJsonUtil.isSuccess(result)) {
									try {
										addToCustomIconMap(result
												.getJSONArray("users"));
										JSONArray msgs = result
												.getJSONArray("msgs");
										int onePage = result.getInt("op");

										addOldToListTrade(msgs, onePage,
												false);
									} catch (Exception e) {
									}
								} else {
									showShortToast(StringConstant
											.getErrorMsg(HttpReturnJsonUtil
													.getErrorCode(result)));
								}
							}	
							
							onLoad(); 
						}

						
					});
        	
			
        	
        
        
        
	}

    
    /**
     * Runs the database update on a worker thread: the call records id as read for this terminal
     * and returns a notice id. Only the first load uses that id to raise noticeNewMsgId, under
     * syncObject; errors are ignored.
     */
    private void newReadMsg(final int id,final boolean isInit){
    	new Thread(new Runnable(){
			public void run(){
				try {
					int noticeMsgId=0;
					if (ptp == 1) {
						noticeMsgId=TerminalNewPtpMsgDB.newReadMsgId(ChatActivity.this, terminalId,id);
					}else{
						noticeMsgId=TerminalNewMsgDB.newReadMsgId(ChatActivity.this, terminalId,id);
					}
					
					if(isInit){
						synchronized (syncObject) {
							if(noticeMsgId>noticeNewMsgId)
								noticeNewMsgId=noticeMsgId;
						}
					}
				} catch (Exception e) {
				}
			}
		}).start();
    }

	/**
	 * Appends an outgoing message and scrolls to it; synchronized on the activity like the other
	 * list mutators.
	 */
	private synchronized void sendMsgToListTrade(JSONObject msg) {
		mListTrade.add(msg);
		adapter.notifyDataSetChanged();
		mListView.setSelection(mListTrade.size());
	}


	/**
	 * A full page means older messages may remain. For example, with op 20 a reply of 12 messages
	 * turns pull-to-refresh off, while 20 leaves it on.
	 */
	private synchronized void addOldToListTrade(JSONArray msgs, int onePage,
			boolean isInit) throws JSONException {
		int l = msgs.length();
		if(l<onePage){
			mListView.setPullRefreshEnable(false);
		}else{
			mListView.setPullRefreshEnable(true);
		}

		// Messages arrive newest first and each is inserted at index 0, so the list ends up oldest
		// first. For example, with latestMsgId 100 and ids [99, 98, 97], the list starts 97, 98,
		// 99 and latestMsgId becomes 97. Ids not below latestMsgId are skipped as already shown.
		for (int i = 0; i < l; i++) {
			JSONObject jo = msgs.getJSONObject(i);
			int id = jo.getInt("id");
			if (latestMsgId == 0 || id < latestMsgId) {
				if (i == l - 1)
					latestMsgId = id;
				mListTrade.add(0, jo);
			}
		}
			adapter.notifyDataSetChanged();


		
		// The first load jumps to the end. An older page keeps the previous top row in place by
		// selecting it at index l + 1, past the new rows and the list header, 70 pixels from the
		// top. An empty page goes to the top.
		if(isInit){
			mListView.setSelection(mListTrade.size());
		}else if(l>0){
			mListView.setSelectionFromTop(l+1,70);
		}else{
			mListView.setSelection(0);
		}
	}

	/**
	 * Appends newer messages from the polling loop on the UI thread; an empty array changes
	 * nothing.
	 */
	private synchronized void addNewToListTrade(JSONArray msgs)
			throws JSONException {
		int l = msgs.length();
		if (l == 0)
			return;

		boolean needScrollBottom = false;
		// Scrolls to the bottom afterwards only if the user was already at the bottom, so reading
		// older messages is not interrupted.
		if (mListView.getLastVisiblePosition() >= mListTrade.size()) {
			needScrollBottom = true;
		}

		// Walks from the end because the array is newest first, so rows are appended oldest first.
		// For example, with newestMsgId 50 and ids [53, 52, 51], rows 51, 52 and 53 are added and
		// newestMsgId becomes 53.
		for (int i = l - 1; i >= 0; i--) {
			JSONObject jo = msgs.getJSONObject(i);
			int id = jo.getInt("id");
			if (id > newestMsgId) {
				if (i == 0){
					newestMsgId = id;
					newReadMsg(newestMsgId,false);
				}
				// Own messages are left out because their local copies are already in the list;
				// newestMsgId still moves past them.
				if (!jo.getBoolean("isMine"))
					mListTrade.add(jo);
			}
		}
		adapter.notifyDataSetChanged();

		if (needScrollBottom) {
			mListView.setSelection(mListTrade.size());
		}
	}
	
	/**
	 * org.json's JSONObject does not override equals, so this removes the exact object that was
	 * drawn.
	 */
	private synchronized void deleteListTrade(JSONObject msg){
		mListTrade.remove(msg);
		adapter.notifyDataSetChanged();
	}




	/**
	 * Builds every row from the JSON in mListTrade; getItem and getItemId are unused placeholders.
	 */
	private class ChatAdapter extends BaseAdapter {

		public int getCount() {
			return mListTrade.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A new row view is inflated on every call rather than reusing the recycled one, so each
		 * row's listeners are bound fresh. A missing JSON key throws, and the catch returns
		 * whatever view holds at that point.
		 */
		public View getView(final int position, View view, ViewGroup parent) {
			final JSONObject msg = mListTrade.get(position);
			try {
				int streamType = msg.getInt("streamType");
				final boolean isMine = msg.getBoolean("isMine");
				long createTime = msg.getLong("createTime");
				final int id = msg.getInt("id");

				TextView timeTV = null;

				if (isMine) {
					view = inflater.inflate(R.layout.chat_my_item, null);
					ImageView headpicIV = ((ImageView) view
							.findViewById(R.id.headpic));

					timeTV = (TextView) view.findViewById(R.id.time);



					setParentHeadPic(ownUserPhone, headpicIV);
				} else {
					// Messages from others come either from a terminal, named and pictured from
					// the database cache, or from a user shown by phone and icon.
					final boolean fromTerminal = msg.getBoolean("fromTerminal");

					view = inflater.inflate(R.layout.chat_other_item, null);
					ImageView headpicIV = ((ImageView) view
							.findViewById(R.id.headpic));
					timeTV = (TextView) view.findViewById(R.id.time);

					TextView nameTV = (TextView) view.findViewById(R.id.name);
					if (fromTerminal) {
						// This local terminalId is the sender of this row and hides the field only
						// inside this block; the voice and picture lookups below use the field.
						String terminalId = msg.getString("terminalId");

						String[] tInfo = getTerminalInfo(terminalId);
						if (tInfo.length == 0) {
							nameTV.setText("");
							headpicIV.setImageResource(R.drawable.headpic_default);
						} else {
							nameTV.setText(tInfo[0]);
							ImageUtil.setTerminalHeadPic(headpicIV, tInfo[1],
									Integer.valueOf(tInfo[2]), ChatActivity.this,
									false,null);
						}

					} else {
						String userPhone = msg.getString("userPhone");
						nameTV.setText(userPhone);
						setParentHeadPic(userPhone, headpicIV);
					}
				}

				// A createTime of 0 marks a local copy not yet confirmed by the server, shown with
				// an empty time.
				if (createTime == 0) {
					timeTV.setText("");
				} else {
					timeTV.setText(DateUtil.formatTimestampToStr1(new Timestamp(
							createTime)));
				}

				final LinearLayout chatLayoutLL = ((LinearLayout) view
						.findViewById(R.id.chatLayout));

				if (streamType == 0) {
					final String message = msg.getString("message");

					final TextView contentView = ((TextView) view.findViewById(R.id.content));
					contentView.setVisibility(View.VISIBLE);
					contentView.setText(message);

					// Menu entries are {code, label}: "1" copies the text and is always offered,
					// "2" deletes and appears only for own messages that already have a server id.
					chatLayoutLL.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							List<String[]> msgTypeList = new ArrayList<>();
							msgTypeList.add(new String[] { "1",
									getResources().getString(R.string.copy) });
							
							if(id!=-1&&isMine)
								msgTypeList.add(new String[] { "2",
									getResources().getString(R.string.delete)});

							MsgPressPopMenu menu = new MsgPressPopMenu(
									ChatActivity.this, new OnDataSelectListener() {
										@Override
										public void onDataSelect(String[] selectedData) {
											if ("1".equals(selectedData[0])) {
												ClipboardManager clipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
												clipBoard.setText(contentView
														.getText());
												showShortToast(R.string.toast_clipboard_success);
											}else if("2".equals(selectedData[0])){
												delete(id,msg,null);
											}
										}
									}, msgTypeList);
							menu.show();
							return true;
						}
					});
				} else if (streamType == 1) {
					// Voice rows show the length followed by a double quote as the seconds mark;
					// an incoming voice with streamFunction 1 also shows the monitor label.
					int voiceLen = msg.getInt("voiceLen");
					String fileName = msg.getString("fileName");
					final int streamFunction = msg.getInt("streamFunction");

					final VoiceUrlImageView contentView;
					if (isMine) {
						contentView = ((VoiceUrlMyImageView) view
								.findViewById(R.id.voiceImage));
					} else {
						contentView = ((VoiceUrlOtherImageView) view
								.findViewById(R.id.voiceImage));
						if (streamFunction == 1) {
							view.findViewById(R.id.monitorTxt).setVisibility(
									View.VISIBLE);
						}
					}
					TextView lengthTV = (TextView) view
							.findViewById(R.id.voiceLength);

					lengthTV.setText(voiceLen + "\"");

					// Only locally recorded messages carry the "local" key; they play from the
					// path in fileName, and all others are addressed by terminal id and message
					// id.
					boolean isLocal = msg.has("local");
					if (isLocal) {
						contentView.setLocalVoiceFileName(fileName);
					} else {
						contentView
								.setVoiceFileName(terminalId, id + "", fileName);
					}

					// All voice rows share one player, so starting one voice involves the same
					// player that onPause stops and the sensor handler replays.
					contentView.setMediaPlayerEx(mediaPlayerEx, msg);

					chatLayoutLL.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							contentView.broadcastVoiceFile();
						}
					});
					
					// Long press offers only delete, and only for own voice messages with a server
					// id; the view is passed so delete can release its listener.
					if(id!=-1&&isMine)
						chatLayoutLL.setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								List<String[]> msgTypeList = new ArrayList<>();
								msgTypeList.add(new String[] { "2",
										getResources().getString(R.string.delete)});

								MsgPressPopMenu menu = new MsgPressPopMenu(
										ChatActivity.this, new OnDataSelectListener() {
											@Override
											public void onDataSelect(String[] selectedData) {
												if("2".equals(selectedData[0])){
													delete(id,msg,contentView);
												}
											}
										}, msgTypeList);
								menu.show();
								return true;
							}
						});

					contentView.setVisibility(View.VISIBLE);
					lengthTV.setVisibility(View.VISIBLE);
				} else if (streamType == 6) {
					// Picture messages are addressed by terminal id and message id, and tapping
					// the row shows the picture.
					String fileName = msg.getString("fileName");
					Log.i("fileName--------", fileName);
					final PicUrlImageView contentView = ((PicUrlImageView) view
							.findViewById(R.id.contentImage));
					contentView.setPicFileName(terminalId, id + "", fileName);

					contentView.setVisibility(View.VISIBLE);

					chatLayoutLL.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							contentView.showPicFile();
						}
					});
				}


				// tapping the failure mark resends the message
				view.findViewById(R.id.statusFail).setOnClickListener(
						new OnClickListener() {
							// Text is sent again from the same object with the same serialNo;
							// voice is sent again only while the recorded file still exists,
							// otherwise nothing happens.
							public void onClick(View v) {
								try {
									int st = msg.getInt("streamType");

									if (st == 0) {
										msg.put("status", 1);
										adapter.notifyDataSetChanged();
										answer(msg);
									} else if (st == 1) {
										File file = new File(
												msg.getString("fileName"));
										if (file.exists()) {
											msg.put("status", 1);
											adapter.notifyDataSetChanged();
											answerWithFile(file, msg);
										}
									}
								} catch (Exception e) {
								}
							}
						}

				);

				// Server messages have no "status" key and count as 2, which is STATUS_OK.
				if (msg.has("status")) {
					int status = msg.getInt("status");
					 setViewStatus(view, status);
				} else {
					 setViewStatus(view, 2);
				}

			} catch (Exception e) {
			}

			return view;
		}

	}

	/**
	 * Sends a text message tagged with its serialNo. On success the server id and time are stored
	 * in the same object, which enables delete and shows the time; either way the adapter redraws
	 * the row.
	 */
	private void answer(JSONObject answerItem) {

		Map<String, String> paramsMap = ((ABDApplication) getApplication())
				.getJsonTokenMap(this);
		paramsMap.put("s", "sendTxt");
		try {
			paramsMap.put("serialNo", answerItem.getString("serialNo"));
			paramsMap.put("msg", answerItem.getString("message"));
		} catch (Exception e) {
		}
		paramsMap.put("ptp", ""+this.ptp);

		String url = "https://api.example/app/chat/chat.app";

		new GKHttp(ChatActivity.this).requestReJSONObjectAsync(url, false, 0, paramsMap,
				new AsyncCallBack<JSONObject>() {

					@Override
					public void onHttpReturn(JSONObject result) {
						if(result==null){
							setStatus(answerItem, STATUS_FAIL);
						}else{

							if (HttpReturnJsonUtil.isSuccess(result)) {
								
								try {
									answerItem.put("id", result.getInt("id"));
									answerItem.put("createTime", result.getLong("time"));
								} catch (Exception e) {
								}
								setStatus(answerItem, STATUS_OK);
							} else {
								setStatus(answerItem, STATUS_FAIL);
							}
	
						}
						
						adapter.notifyDataSetChanged();	
					}
				});
	}

	/**
	 * Uploads a voice file with every parameter in the query string, including the token, and
	 * passes the file under the name "content"; the result handling matches answer.
	 */
	private void answerWithFile(File file, JSONObject answerItem) {


		Map<String, String> paramsMap = new HashMap<String, String>();
		int voiceLen = 0;
		String serialNo = "";
		try {
			voiceLen = answerItem.getInt("voiceLen");
			serialNo = answerItem.getString("serialNo");
		} catch (Exception e) {
		}


		String url = "https://api.example/app/chat/chat.app"
				+ "?s=sendVoice&token="
				+ ((ABDApplication) this.getApplication()).getToken_2(this)
				+ "&voiceType=1&voiceLen=" + voiceLen + "&serialNo="
				+ serialNo + "&ptp="+this.ptp;

		new GKHttp(ChatActivity.this).requestFileReJSONObjectAsync(url, 0,
				paramsMap, "content", file, this, new AsyncCallBack<JSONObject>() {
					@Override
					public void onHttpReturn(JSONObject result) {
						if (result == null) {
							setStatus(answerItem, STATUS_FAIL);
						} else {
							if (HttpReturnJsonUtil.isSuccess(result)) {
								try {
									answerItem.put("id", result.getInt("id"));
									answerItem.put("createTime", result.getLong("time"));
								} catch (Exception e) {
								}
								 setStatus(answerItem, STATUS_OK);
							} else {
								 setStatus(answerItem, STATUS_FAIL);
							}
						}
                
						adapter.notifyDataSetChanged();
					}
                });

	
	}
	
	/**
	 * Deletes a message on the server by its id and removes the row only on success; for a voice
	 * row the view's listener is released first. Failures show a toast and keep the row.
	 */
	private void delete(int msgId,final JSONObject msg,final VoiceUrlImageView view){
		Map<String, String> paramsMap = ((ABDApplication) this.getApplication()).getJsonTokenMap(this);
		paramsMap.put("s","deleteMsg");
		paramsMap.put("id",""+msgId);
		
		String url="https://api.example/app/chat/chat.app";
		
		new GKHttp(this).requestReJSONObjectAsync(url, false, 1,
			paramsMap, new AsyncCallBack<JSONObject>() {
			
				@Override
				public void onHttpReturn(JSONObject result) {
					if(result==null){
						showShortToast(R.string.toast_http_fail2);
					}else{
						if(HttpReturnJsonUtil.isSuccess(result)){
						
							if(view!=null)
								view.releaseListener();
							
							deleteListTrade(msg);
						}else{
							showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
						}
					}
				}
			});
	}


	/**
	 * Sets a user's icon from the cache, or shows the default picture and starts one download per
	 * phone. Views asking while the download runs are queued and filled when it ends. A nonempty
	 * phone must already be in userCustomIconMap.
	 */
	public void setParentHeadPic(final String userPhone, final ImageView view) {
		if (userPhone == null || userPhone.length() < 1) {
			view.setImageResource(R.drawable.headpic_default);
			return;
		}

		// customIconInfo[1]: "0" not loaded, "2" loading, "1" load finished
		final String[] customIconInfo = userCustomIconMap.get(userPhone);
		final String icon = customIconInfo[0];

		if (icon != null && icon.length() > 0) {
			final int densityDpi = getResources().getDisplayMetrics().densityDpi;
			final File file = ImageUtil.getCache("/ibaby/php", icon);
			if (file == null) {
				view.setImageResource(R.drawable.headpic_default);

				// Only the first request moves the state from "0" to "2" and starts a download
				// thread; while the state is "2" later views only join the waiting list.
				if ("0".equals(customIconInfo[1])) {
					customIconInfo[1] = "2";
					addCustomIconImageViewToMapList(userPhone, view);
					new Thread(new Runnable() {
						@Override
						public void run() {
							File f = null;

							 
							 
								String url = HttpConstant
										.getParentHeadPicUrl(icon);

								File file = null;
								if (url != null) {
									// Locking on the interned icon name stops two threads
									// downloading the same icon together, and the cache is checked
									// again inside the lock in case another thread has just saved
									// it.
									synchronized (icon.intern()) {
										file = ImageUtil.getCache("/ibaby/php",
												icon);
										if (file == null) {
											Map<String, String> paramsMap = new HashMap<String, String>();
											file = new GKHttp(ChatActivity.this)
													.getReFile(
															url,
															paramsMap,
															"/ibaby/php",
															icon,
															null, getActivity());
										}
									}
								}
							 

								f = file;
							

							final File f2 = f;
							getActivity()
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// The state becomes "1" even when the download failed;
											// then the waiting views keep the default picture and
											// later calls without a cached file start no new
											// download.
											customIconInfo[1] = "1";
											if (f2 != null) {
												List<ImageView> ivList = userCustomIconImageViewMap
														.get(userPhone);
												if (ivList != null) {
													for (ImageView iv : ivList) {
														iv.setImageBitmap(ImageUtil
																.getTerminalHeadPicBitmap(
																		f2,
																		densityDpi));
													}
													ivList.clear();
												}
											}
										}
									});
						}
					}).start();
				} else if ("2".equals(customIconInfo[1])) {
					addCustomIconImageViewToMapList(userPhone, view);
				}

			} else {
				view.setImageBitmap(ImageUtil.getTerminalHeadPicBitmap(file,
						densityDpi));
			}
		} else {
			view.setImageResource(R.drawable.headpic_default);
		}

	}
	
	/**
	 * Stops both list spinners and shows the current time as the last refresh time.
	 */
	private void onLoad() {  
        mListView.stopRefresh();
        mListView.stopLoadMore();  
        mListView.setRefreshTime(DateUtil.formatTimestampToStr1(new Timestamp(System
        		.currentTimeMillis())));
        
    }  

    // a negative id asks the server for messages older than that id
    @Override  
    public void onRefresh() {  
        // For example, with 120 as the oldest loaded id the request sends "-120"; with nothing
        // loaded it sends "0", the same id as the first load.
        queryOldChat(-latestMsgId);  
    }  
  
    /**
     * Left empty because loading more at the bottom is turned off in onCreate.
     */
    @Override  
    public void onLoadMore() {  
    	
    }  
    
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
    }  

	 

	


	/**
	 * Only writes the JSON field; callers must call notifyDataSetChanged afterwards to redraw the
	 * row.
	 */
	private void setStatus(JSONObject answerItem, int status) {
		try {
			answerItem.put("status", status);
		} catch (Exception e) {
		}
	}

	/**
	 * Any status other than fail or sending is drawn as sent. The fail mark becomes INVISIBLE
	 * rather than GONE, so it still takes up its space.
	 */
	private void setViewStatus(View view, int status) {
		if (STATUS_FAIL == status) {
			view.findViewById(R.id.statusFail).setVisibility(View.VISIBLE);
			view.findViewById(R.id.statusSending).setVisibility(View.GONE);
		} else if (STATUS_SENDING == status) {
			view.findViewById(R.id.statusFail).setVisibility(View.GONE);
			view.findViewById(R.id.statusSending).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.statusFail).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.statusSending).setVisibility(View.GONE);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * For this terminal, raises noticeNewMsgId under syncObject and records it, and the polling
	 * loop then fetches the new messages. For another terminal, records the notice id and shows a
	 * notification when it is above the returned read id, for example notice 40 against read 35.
	 */
	public void setNoticeNewMsgId(final String terminalId,
			final String showName, final int noticeNewMsgId) {
		if (this.terminalId.equals(terminalId)) {
			synchronized (syncObject) {
				if (noticeNewMsgId > this.noticeNewMsgId) {
					this.noticeNewMsgId = 	noticeNewMsgId;
					
					if (ptp == 1) {
						TerminalNewPtpMsgDB.newNoticeMsgId(this,terminalId, noticeNewMsgId);
					}else{
						TerminalNewMsgDB.newNoticeMsgId(this,terminalId, noticeNewMsgId);
					}
				}
			}

		} else {
			int readMsgId = 0;
			if (ptp == 1) {
				readMsgId = TerminalNewPtpMsgDB.newNoticeMsgId(this,terminalId, noticeNewMsgId);
		 	}else{
		 		readMsgId = TerminalNewMsgDB.newNoticeMsgId(this,terminalId, noticeNewMsgId);
		 	}

			if (noticeNewMsgId > readMsgId) {
				NoticeUtil.notifyMsgNotification(this, terminalId,
						showName);
			}
		}
	}

	/**
	 * Both fields are used only by the polling thread: failCount counts failed requests in a row,
	 * and sleepTime is the pause before the next turn.
	 */
	private int failCount = 0;
	private int sleepTime = 1000;

	/**
	 * Polls forever on its own thread with synchronous requests and returns only once the activity
	 * is destroyed. A turn fetches only when noticeNewMsgId is above newestMsgId and no batch is
	 * waiting for the UI thread.
	 */
	private void startNewMsgThread() {


		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try{
						Thread.sleep(sleepTime);
					}catch (Exception e) {
					}
	
						if (!newBackMsgGet) {
							if (noticeNewMsgId > newestMsgId) {
								try {
									Map<String, String> paramsMap = ((ABDApplication) getApplication())
											.getJsonTokenMap(ChatActivity.this);
									paramsMap.put("s", "getMsgs");
									paramsMap.put("id",
											String.valueOf(newestMsgId));
									paramsMap.put("ptp", ""+ptp);

									// Snapshot of the notice id taken before the request, so the
									// empty-result branch can tell whether a newer notice arrived
									// while the request was in flight.
									final int pointNoticeNewMsgId = noticeNewMsgId;

									final JSONObject result = new GKHttp(ChatActivity.this)
											.postReJSONObject(
													"https://api.example/app/chat/chat.app",
													paramsMap);

									if (result != null
											&& HttpReturnJsonUtil
													.isSuccess(result)) {
										// Set before handing the batch to the UI thread, because
										// newestMsgId only moves when addNewToListTrade runs
										// there.
										newBackMsgGet = true;

										failCount = 0;

										final JSONArray users = result
												.getJSONArray("users");

										final JSONArray msgs = result
												.getJSONArray("msgs");

										runOnUiThread(new Runnable() {
											public void run() {
												try {
													addToCustomIconMap(users);
													addNewToListTrade(msgs);
												} catch (Exception e) {
												}
												newBackMsgGet = false;
											}
										});
										
										
										// New messages vibrate, at most once a second, while the
										// app is in front, and post a system notification when it
										// is not.
										if (msgs.length() > 0) {
											boolean isFront = SystemUtil
													.isFront(ChatActivity.this);
											if (isFront) {
												final long l = System
														.currentTimeMillis();
												if (System.currentTimeMillis()
														- noticeActionTime > 1000) {
													NoticeUtil
															.newMsgVibrator(ChatActivity.this);
													noticeActionTime = l;
												}
											} else {
												NoticeUtil
														.notifyMsgNotification(
																ChatActivity.this,
																terminalId,
																showName);
											}
										}else{
											// An empty answer means nothing lies beyond
											// newestMsgId, so the notice id drops to it and is
											// stored, which stops polling. For example, notice 60,
											// newest 55 and an empty reply give 55, unless a newer
											// notice changed noticeNewMsgId in the meantime.
											synchronized (syncObject) {
												if (pointNoticeNewMsgId == noticeNewMsgId){
													noticeNewMsgId = newestMsgId;
													
													if (ptp == 1) {
														TerminalNewPtpMsgDB.updateNoticeMsgId(ChatActivity.this,terminalId, newestMsgId);
												 	}else{
												 		TerminalNewMsgDB.updateNoticeMsgId(ChatActivity.this,terminalId, newestMsgId);
												 	}
													
												}
											}	
										}
									} else {
										// The pause follows failCount: 0 to 4 gives 500 ms, 5 to
										// 14 gives 2 s, 15 to 29 gives 5 s and 30 or more gives 15
										// s. One success resets the count to 0.
										failCount++;
									}
								} catch (Exception e) {
									failCount++;
								}
								
								// back off polling the more requests fail in a row
								if(failCount<5)
									sleepTime=500;
								else if(failCount>=5&&failCount<15)
									sleepTime=2000;
								else if(failCount>=15&&failCount<30)
									sleepTime=5000;
								else
									sleepTime=15000;

							}else{
								// With nothing to fetch, the loop checks again after one second.
								sleepTime=1000;
							}

							// This check only runs on turns with no batch pending, so the thread
							// may sleep once more after the activity is destroyed before it
							// returns.
							if (isActivityDestroy())
								return;
						}
				}
			}
		}).start();
	}

	

	@Override
	protected void onPause() {

		mediaPlayerEx.stop();

		// Unregistering stops sensor events while the screen is not shown, so routing cannot
		// change in the background.
		mSensorManager.unregisterListener(this);
		 

		super.onPause();
	}

	@Override
	protected void onResume() {

		mSensorManager.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
		
		super.onResume();
		
		// Removes this terminal's message notification on a worker thread once the screen is
		// visible again.
		new Thread(new Runnable() {
			@Override
			public void run() {
				NoticeUtil.cancelMsgNotification(ChatActivity.this, terminalId);
			}
		}).start();
	}
	
	@Override
	protected void onStop() {
		// Cancels a recording in progress when the screen leaves view.
		if (voiceRecordDialog != null && voiceRecordDialog.isShowing())
			voiceRecordDialog.cancel();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		
		
		// The static slot is cleared only if it still points here, so a newer chat screen that
		// registered later keeps its slot.
		if(ptp==1){
			if(ABDApplication.ptpChatActivity == this)
				ABDApplication.ptpChatActivity = null;
		}else{
			if(ABDApplication.chatActivity == this)
				ABDApplication.chatActivity = null;
		}
		
		mediaPlayerEx.release();
		
		super.onDestroy();
	}


	// switches voice playback between speaker and earpiece depending on the proximity sensor
	@Override
	public void onSensorChanged(SensorEvent event) {
		// With a wired headset the sensor is ignored; if earpiece mode was active, normal mode and
		// the saved volume are restored once.
		if (this.isWiredHeadsetOn()) {
			if (!isModeNormal) {
				isModeNormal = true;
				audioManager.setSpeakerphoneOn(true);
				audioManager.setMode(AudioManager.MODE_NORMAL);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
			return;
		}
		// A reading equal to the sensor's maximum range means nothing is near, so playback goes to
		// the speaker; any closer reading moves it to the earpiece at full volume.
		float range = event.values[0];
		// Playback stops before the route changes and replays afterwards if it was playing; each
		// switch also sleeps 300 ms on the thread that delivers sensor events.
		boolean isPlayingStoped = mediaPlayerEx.stop();
		if (range == mSensor.getMaximumRange()) {
			isModeNormal = true;
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			audioManager.setSpeakerphoneOn(true);
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					currentVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		} else {
			isModeNormal = false;
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			audioManager.setSpeakerphoneOn(false);
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			audioManager.setStreamVolume(
					AudioManager.STREAM_MUSIC,
					audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
					AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}

		if (isPlayingStoped) {
			mediaPlayerEx.replay();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In speaker mode a volume key makes the current stream volume the value restored later;
		// in earpiece mode it is not recorded, since that mode sets the volume to its maximum.
		if(isModeNormal&&(KeyEvent.KEYCODE_VOLUME_DOWN == keyCode
		|| KeyEvent.KEYCODE_VOLUME_UP == keyCode)){
			currentVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
		return super.onKeyDown(keyCode, event);
	}

	public boolean isWiredHeadsetOn() {  
        return audioManager.isWiredHeadsetOn();  
    } 
}

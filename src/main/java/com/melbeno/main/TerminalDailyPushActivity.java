/*
 * Shows the server's daily push list for one of two categories and opens the listen screen for a
 * tapped entry. The two tab buttons restyle themselves, set type and call initDailyPush, which
 * also runs once from onCreate and again from the retry text. initDailyPush puts the screen in its
 * waiting state, posts the request and, on success, passes the JSON to initPage, which rebuilds
 * msgLayout from the DailyPushs array. A network or server failure hides the spinner and shows the
 * retry text instead.
 */
package com.melbeno.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.GKHttp.AsyncCallBack;
import com.melbeno.R;
import com.melbeno.app.WaitLeftDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.util.HttpReturnJsonUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TerminalDailyPushActivity extends WaitLeftDialogActivity {
	private Button btStory;
	private Button btMusic;
	private LinearLayout waitingLL;
	private LinearLayout showLayout;
	private ProgressBar waitingPB;
	private TextView refreshTV;
	private LinearLayout msgLayout;

	/**
	 * Sent as the type parameter on every list request; it starts at 1 for the first load from
	 * onCreate.
	 */
	private int type = 1; // 类型 1：音乐，2：故事

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_push);

		TextView headtitle = ((TextView) findViewById(R.id.headtitle));
		headtitle.setText(R.string.title_daily_push);
		headtitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		ImageView headback = (ImageView) findViewById(R.id.headback);
		headback.setVisibility(View.VISIBLE);
		headback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		waitingLL = (LinearLayout) findViewById(R.id.waitingLayout);
		showLayout = (LinearLayout) findViewById(R.id.showlayout);
		refreshTV = (TextView) findViewById(R.id.waitingFailText);
		waitingPB = (ProgressBar) findViewById(R.id.statusWaiting);
		refreshTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initDailyPush();
			}
		});

		btStory = (Button) findViewById(R.id.bt_story);
		btMusic = (Button) findViewById(R.id.bt_music);

		btStory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tab sets both buttons' backgrounds and text colours so that only the tapped
				// one looks selected, then reloads the list for the new type.
				btMusic.setBackgroundResource(R.drawable.step_border_draw2);
				btStory.setBackgroundResource(R.drawable.step_selected_border_draw2);
				btMusic.setTextColor(Color.parseColor("#5f9af6"));
				btStory.setTextColor(Color.parseColor("#FFFFFF"));

				type = 2;
				initDailyPush();
			}
		});
		btMusic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btMusic.setBackgroundResource(R.drawable.step_selected_border_draw);
				btStory.setBackgroundResource(R.drawable.step_border_draw);
				btMusic.setTextColor(Color.parseColor("#FFFFFF"));
				btStory.setTextColor(Color.parseColor("#5f9af6"));
				
				type = 1;
				initDailyPush();
			}
		});
		
		msgLayout = (LinearLayout) findViewById(R.id.msgLayout);
		
		initDailyPush();

	}

	private void initDailyPush() {
		// Each request starts from the same waiting state, with the spinner shown and both the
		// retry text and the content hidden, whether it comes from onCreate, a retry or a tab
		// switch.
		waitingLL.setVisibility(View.VISIBLE);
		showLayout.setVisibility(View.GONE);
		refreshTV.setVisibility(View.GONE);
		waitingPB.setVisibility(View.VISIBLE);
		Map<String, String> paramsMap = ((ABDApplication) getApplication())
				.getJsonTokenMap(this);
		paramsMap.put("s", "dailyPush");
		// type is sent as decimal text, for example "2" after the story tab is tapped.
		paramsMap.put("type", "" + type);
		new GKHttp(this).requestReJSONObjectAsync("https://service.example/app/jy/jy.app", false,
				1, paramsMap, new AsyncCallBack<JSONObject>() {
					@Override
					public void onHttpReturn(JSONObject result) {
						if (result == null) {
							showShortToast(R.string.toast_http_fail2);
							waitingPB.setVisibility(View.GONE);
							refreshTV.setVisibility(View.VISIBLE);
						} else {
							if (HttpReturnJsonUtil.isSuccess(result)) {
								waitingLL.setVisibility(View.GONE);
								// Exceptions from initPage are swallowed here, and the content
								// layout is still made visible with whatever rows were built
								// before the error.
								try {
									initPage(result);
								} catch (Exception e) {
								}
								showLayout.setVisibility(View.VISIBLE);
							} else {
								showShortToast(StringConstant
										.getErrorMsg(HttpReturnJsonUtil
												.getErrorCode(result)));
								// On a server-side failure the waiting layout stays up but
								// switches from the spinner to the retry text, whose tap calls
								// initDailyPush again.
								waitingPB.setVisibility(View.GONE);
								refreshTV.setVisibility(View.VISIBLE);
							}
						}
					}
				});
	}

	/**
	 * msgLayout is cleared on every call, so switching tabs never leaves rows from the other type;
	 * an empty array yields one centred placeholder text instead of rows.
	 */
	private void initPage(JSONObject result) throws JSONException {
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// A missing DailyPushs key throws JSONException here, and the exception reaches the
		// caller's catch.
		JSONArray amountDetails = result.getJSONArray("DailyPushs");
		final int l = amountDetails.length();
		
		if(l == 0){
			
			msgLayout.removeAllViews();
			
			TextView tv = new TextView(this);
			tv.setText("无推送内容");
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(20);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setPadding(0, 30, 0, 30);
			msgLayout.addView(tv);
		} else {
			msgLayout.removeAllViews();
			for (int i = 0; i < l; i++) {
	
				JSONObject act = amountDetails.getJSONObject(i);
				LinearLayout itemView = (LinearLayout) layoutInflater.inflate(
						R.layout.push_item, null);
	
				// The title is everything before the first dot, so "lullaby.mp3" shows "lullaby"
				// while the full name goes on as playName. A name without a dot makes substring
				// throw outside the inner try, which ends the loop with the earlier rows kept.
				final String pushId = act.getString("id");
				final String pushName = act.getString("pushName");
				// display name without the file extension
				final int len = pushName.indexOf(".");
				final String pushName2 = pushName.substring(0, len);
				
				((TextView) itemView.findViewById(R.id.title)).setText(pushName2);
				// A missing times value is caught per item: that row is never added, and the loop
				// moves on to the next item.
				try {
					String times = act.getString("times");
					TextView info = (TextView) itemView.findViewById(R.id.info);
					// Rows 0 to 9 get red info text, and later rows keep the layout's colour.
					if (i < 10) {
						info.setTextColor(getResources().getColor(R.color.color_red));
					}
					info.setText(times);
					msgLayout.addView(itemView);
					itemView.setOnClickListener(new OnClickListener() {
	
						@Override
						public void onClick(View v) {
							// Each listener captures its own row's final id and names, so a tap
							// opens the listen screen for that row's item.
							Intent i = new Intent();
							i.setClass(TerminalDailyPushActivity.this, TerminalDailyListenActivity.class);
							i.putExtra("musicId", pushId);
							i.putExtra("musicName", pushName2);
							i.putExtra("playName", pushName);
							TerminalDailyPushActivity.this.startActivity(i);
						}
						
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
	
			}
		}

	}
	
}

/*
 * Loads the terminal's autoOffScreen setting from the server, shows it as one of five steps on a
 * TextRatingBar, and posts the chosen step back when Save is tapped. getAutoOffScreenValue runs
 * once from onCreate and again each time the retry text is tapped. It switches between the waiting
 * layout and the content layout, and on success stores the string in autoOffScreenValue and calls
 * initRating. save reads the bar's mRating and maps it back to the same strings before sending.
 * initRating and save hold mirror tables, so the five values 5, 10, 15, 20 and 30 must stay in
 * step between them.
 */
package com.melbeno.main;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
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
import com.melbeno.widget.TextRatingBar;

import java.util.Map;

import org.json.JSONObject;

public class TerminalAutomaticScreenActivity extends WaitLeftDialogActivity {
	
	private LinearLayout waitingLL,showLayout;
	private ProgressBar waitingPB;
	private TextView refreshTV;
	
	private Button bt_save;
	private TextRatingBar textRatingBar;
	/**
	 * Last string read from or sent to the server; null until the first successful fetch.
	 */
	private String autoOffScreenValue;
	/**
	 * Bar index 0..4 matching autoOffScreenValue; keeps its previous value when the string matches
	 * none of the five.
	 */
	private int rating = 0;

	private ImageView img3,automaticScreen;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.automatic_screen);
		
		TextView headtitle = (TextView) findViewById(R.id.headtitle);
		headtitle.setText(R.string.system_set_autooffscreen_txt);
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
		showLayout = (LinearLayout)findViewById(R.id.showlayout);
		refreshTV = (TextView)findViewById(R.id.waitingFailText);
		waitingPB = (ProgressBar)findViewById(R.id.statusWaiting);
		refreshTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getAutoOffScreenValue();
			}
		});
		
		img3 = (ImageView)findViewById(R.id.img3);
		img3.setImageResource(R.drawable.set_automatic_screen_right_gray);
		
		textRatingBar = (TextRatingBar)findViewById(R.id.textRatingBar);
		// The bar is handed img3, which starts gray, so the bar can drive that image itself.
		textRatingBar.setImgView(img3);
		
		// First fetch; the content layout stays hidden until it succeeds.
		getAutoOffScreenValue();
		
		bt_save = (Button)findViewById(R.id.save);
		bt_save.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
		
		automaticScreen = (ImageView)findViewById(R.id.automatic_screen);
		automaticScreen.setImageDrawable(getResources().getDrawable(R.drawable.automatic_screen));
	}

	/**
	 * Maps the stored string to a bar index, e.g. "15" gives 2. An unmatched string such as "25"
	 * leaves rating as it was, and the bar shows that earlier index.
	 */
	private void initRating() {
		if(autoOffScreenValue.equals("5")){
			rating = 0;
		}else if(autoOffScreenValue.equals("10")){
		    rating = 1;
		}else if(autoOffScreenValue.equals("15")){
			rating = 2;
		}else if(autoOffScreenValue.equals("20")){
			rating = 3;
		}else if(autoOffScreenValue.equals("30")){
			rating = 4;
		}
		
		textRatingBar.setRating(rating);
	}
    
	/**
	 * Shows the spinner, hides the content and the retry text, then requests s=getSystemSetting. A
	 * null result or an error code hides the spinner and shows the retry text, whose tap calls
	 * this method again.
	 */
	private void getAutoOffScreenValue(){
		
		waitingLL.setVisibility(View.VISIBLE);
		showLayout.setVisibility(View.GONE);
		refreshTV.setVisibility(View.GONE);
		waitingPB.setVisibility(View.VISIBLE);
	
		Map<String, String> paramsMap = ((ABDApplication)getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "getSystemSetting");
	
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
					// A missing autoOffScreen key makes getString throw into the empty catch; the
					// waiting layout is already gone and showLayout is never shown.
					try{
						autoOffScreenValue = result.getString("autoOffScreen");
						Log.i("autoOffScreenValue----", autoOffScreenValue);
						if("".equals(autoOffScreenValue)){//setting值为空时按5处理
							autoOffScreenValue = "5";
						}
						initRating();
						showLayout.setVisibility(View.VISIBLE);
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
	 * Converts the bar's mRating back to a string, e.g. 3 becomes "20", and sends it with
	 * s=setAutoOffScreenSetting. An index outside 0..4 resends whatever autoOffScreenValue last
	 * held. A toast is the only report of the outcome; nothing on screen is reloaded.
	 */
	private void save() {
		//保存个性化设置
		int mRating = textRatingBar.mRating;
		if(mRating == 0){
			autoOffScreenValue = "5";
		}else if(mRating == 1){
			autoOffScreenValue = "10";
		}else if(mRating == 2){
			autoOffScreenValue = "15";
		}else if(mRating == 3){
			autoOffScreenValue = "20";
		}else if(mRating == 4){
			autoOffScreenValue = "30";
		}
		Log.i("autoOffScreenValue ", autoOffScreenValue);
		
		Map<String, String> paramsMap = ((ABDApplication)getApplication()).getJsonTokenMap(this);
		paramsMap.put("autoOffScreen", autoOffScreenValue);
		paramsMap.put("s", "setAutoOffScreenSetting");
		
		new GKHttp(this).requestReJSONObjectAsync("https://app-server.example/app/api.app", false, 1, paramsMap, new AsyncCallBack<JSONObject>(){
			@Override
			public void onHttpReturn(JSONObject result) {
				if(result == null){
					showShortToast(R.string.toast_http_fail2);
					return ;
				}
				if(HttpReturnJsonUtil.isSuccess(result)){
					showShortToast(R.string.set_success);
				}else{
					showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(result)));
				}
			}});
	}

}

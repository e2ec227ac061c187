/*
 * Shows a terminal's contacts in two lists, terminal contacts that can be deleted and other
 * contacts that are read-only, and saves deletions to the server. getContact requests the list and
 * initPage inflates one row per contact into one of the two layouts. Delete buttons remove rows
 * locally and collect their ids in deletedContactIds, which syncContact sends in one request
 * before closing the screen on success.
 */
package com.melbeno.main;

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
import com.melbeno.util.ImageUtil;
import com.melbeno.util.SoftVersionUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 终端联系人页面
 *
 */
public class TerminalContactActivity extends WaitLeftDialogActivity{
	
	private LinearLayout waitingLL;
	private TextView refreshTV;
	private ProgressBar waitingPB;
	private LinearLayout showLayout;
	
	private Button tsubmitB;
	private LinearLayout parentLayout;
	private LinearLayout terminalLayout;

	// 已删除的终端联系人id
	private String deletedContactIds = "";
	
	/**
	 * Passed to SoftVersionUtil.hasTerminalContact to decide whether the terminal section is
	 * shown.
	 */
	private String sv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.terminalcontact);
		sv = getIntent().getStringExtra("sv");
		showLayout = (LinearLayout)findViewById(R.id.showlayout);
		
		TextView headtitle=(TextView)findViewById(R.id.headtitle);
		headtitle.setText(R.string.title_terminal_contact);
		headtitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		
		ImageView headback=(ImageView)findViewById(R.id.headback);
		headback.setVisibility(View.VISIBLE);
		headback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// When this extra matches the I9P constant, the back button gets another image and 5 px
		// padding.
		String softVersion = this.getIntent().getStringExtra("softVersion");
		if(softVersion.equals(StringConstant.softversion_I9P)){
			headback.setImageResource(R.drawable.buttonreturn_o_2);
			headback.setPadding(5, 5, 5, 5);
		}
		
		waitingLL = (LinearLayout)findViewById(R.id.waitingLayout);
		refreshTV = (TextView)findViewById(R.id.waitingFailText);
		waitingPB = (ProgressBar)findViewById(R.id.statusWaiting);
		refreshTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getContact();
			}
		});
		
		tsubmitB = (Button)findViewById(R.id.submit);
		
		parentLayout = (LinearLayout)findViewById(R.id.parentview);
		terminalLayout = (LinearLayout)findViewById(R.id.terminalview);
		
		
		// Both the section header and its list are hidden; initPage still adds terminal rows to
		// the hidden list.
		if(!SoftVersionUtil.hasTerminalContact(sv)){
			findViewById(R.id.terminalLL).setVisibility(View.GONE);
			terminalLayout.setVisibility(View.GONE);
		}
		
		
		tsubmitB.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				syncContact();
			}
		});
		
		getContact();
	}
	
	// 获取联系人
	private void getContact() {

		// Content stays hidden until a load succeeds; on failure the retry text replaces the
		// spinner and calls getContact again when clicked.
		waitingLL.setVisibility(View.VISIBLE);
		showLayout.setVisibility(View.GONE);
		refreshTV.setVisibility(View.GONE);
		waitingPB.setVisibility(View.VISIBLE);
		
		// 获取用户登录信息
		Map<String, String> paramsMap = ((ABDApplication) getApplication())
				.getJsonTokenMap(this);
		paramsMap.put("s", "getPtpContacts");
		
		// 请求后台
		new GKHttp(this)
				.requestReJSONObjectAsync(
						"https://api.example/app/service.app", false, 0, paramsMap,
						new AsyncCallBack<JSONObject>() {

							@Override
							public void onHttpReturn(JSONObject result) {
								if (result == null) {
									showShortToast(R.string.toast_http_fail2);
									
									waitingPB.setVisibility(View.GONE);
									refreshTV.setVisibility(View.VISIBLE);
								} else if (HttpReturnJsonUtil.isSuccess(result)) {
									// 请求成功
									waitingLL.setVisibility(View.GONE);
									
									try {
										initPage(result);
										showLayout.setVisibility(View.VISIBLE);
									} catch (Exception e) {
										
									}
								} else {
									// 请求失败

									showShortToast(StringConstant
											.getErrorMsg(HttpReturnJsonUtil
													.getErrorCode(result)));
									
									waitingPB.setVisibility(View.GONE);
									refreshTV.setVisibility(View.VISIBLE);
								}
							}
						});
	}

	// 同步
	private void syncContact() {
		
		// 获取用户登录信息
		Map<String, String> paramsMap = ((ABDApplication) getApplication())
				.getJsonTokenMap(this);
		paramsMap.put("s", "updateContacts");
		// Comma-separated ids of the rows deleted on this screen, or "" if none.
		paramsMap.put("delId", deletedContactIds);

		// 请求后台
		new GKHttp(this)
				.requestReJSONObjectAsync(
						"https://api.example/app/service.app", false, 1, paramsMap,
						new AsyncCallBack<JSONObject>() {

							@Override
							public void onHttpReturn(JSONObject result) {
								if (result == null) {
									showShortToast(R.string.toast_http_fail2);
								} else if (HttpReturnJsonUtil.isSuccess(result)) {
									// 请求成功
									showShortToast(R.string.toast_sync_contact_success);
									// The screen closes on success, so the collected ids are sent
									// only once.
									finish();
								} else {
									// 请求失败

									showShortToast(StringConstant
											.getErrorMsg(HttpReturnJsonUtil
													.getErrorCode(result)));
								}
							}
						});
	}
	
	/**
	 * getInt and getString throw JSONException on a missing key, which stops adding the remaining
	 * rows and, through the caller's catch, leaves the content hidden.
	 */
	private void initPage(JSONObject result) throws JSONException{
		//contacts联系人集合 contactKey编号 icon头像 type类型1为终端联系人 name名字
		JSONArray contactsJa = result.getJSONArray("contacts");
		final LayoutInflater layoutInflater = LayoutInflater.from(this);
		final int l = contactsJa.length();
		for (int i = 0; i < l; i++) {
			JSONObject contactJo = contactsJa.getJSONObject(i);
			final int type = contactJo.getInt("type");
			int iconType = contactJo.getInt("iconType");
			String icon = contactJo.getString("icon");
			final int id = contactJo.getInt("id");
			final LinearLayout itemView = (LinearLayout)layoutInflater.inflate(R.layout.terminalcontact_item, null);
			((TextView)itemView.findViewById(R.id.name)).setText(contactJo.getString("name"));
			((TextView)itemView.findViewById(R.id.key)).setText(contactJo.getString("contactKey"));
			
			// Type 1 goes to the terminal list with a delete button; any other type goes to the
			// other list without one.
			if(type == 1){//终端联系人
				Button deleteB = (Button)itemView.findViewById(R.id.delete);
				deleteB.setVisibility(View.VISIBLE);
				deleteB.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Deleting ids 12 and then 7 gives "12,7"; the row is removed on its first
						// click, so each id is added once, and nothing is sent until sync.
						if(deletedContactIds.length() > 0)
							deletedContactIds += ",";
						deletedContactIds += id;
						
						terminalLayout.removeView(itemView);
					}
				});
				
				ImageUtil.setTerminalHeadPic((ImageView)itemView.findViewById(R.id.headpic), icon, iconType ,this, true, null);
				
				terminalLayout.addView(itemView);
			}else{//亲人联系人
				// Only iconType 1 sets a head image here; other rows keep the image from the item
				// layout.
				if(iconType == 1){
					ImageUtil.setParentHeadPic((ImageView)itemView.findViewById(R.id.headpic), icon, this, true);
				}
				parentLayout.addView(itemView);
			}
		}
	}
}

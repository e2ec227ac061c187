/*
 * Shows the parent's name and head picture from intent extras as a tab page, and routes each row
 * to another screen or back to the hosting tab container. Tab-level actions go through a
 * MainTabListener passed as a serializable extra and through getParent(), so the activity must be
 * launched by a host that supplies 'listener' and embeds it. Sub-screens are started for result
 * with request code 1, and onActivityResult dispatches only on the result code, either refreshing
 * the name and picture or asking the host to verify the login.
 */
package com.melbeno.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.melbeno.R;
import com.melbeno.app.WaitDialogActivity;
import com.melbeno.db.User;
import com.melbeno.db.UserDB;
import com.melbeno.login.CommonLoginActivity;
import com.melbeno.util.ImageUtil;

/*
 * 作为tab选项中的个人中心模块，显示家长的头像和名字，
 * 
 * 1.个人信息
 * 2.管理宝宝
 * 3.切换宝宝
 * 4.切换登录
 * 5.修改密码
 */
public class PersonalCenterActivity extends WaitDialogActivity  {
    /**
     * Result codes that sub-screens return; onActivityResult checks these, not the request code.
     */
    public static int RESULT_CODE_REFRESH_PARENT_INFO=21;
    public static int RESULT_CODE_VERIFY_LOGIN=22;
	private MainTabActivity.MainTabListener mainTabListener;
	private LinearLayout grxx;
	private LinearLayout glhz;
	private LinearLayout qhhz;
	private LinearLayout qhdl;
	private LinearLayout xgmm;
	private Button tcxt;
	private ImageView headPic;
	private TextView nameTV;
	private String softversion;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalcenter);
		// Precondition: the launching host must put a MainTabListener under 'listener'; it is used
		// to switch selection, report icon changes and verify login.
		mainTabListener=(MainTabActivity.MainTabListener)getIntent().getSerializableExtra("listener");
		headPic=(ImageView)findViewById(R.id.headpic);
		nameTV=(TextView)findViewById(R.id.nametxt);
		String parentCustomIcon=getIntent().getStringExtra("parentCustomIcon");
		softversion=getIntent().getStringExtra("softversion");
		nameTV.setText(getIntent().getStringExtra("parentName"));
		ImageUtil.setParentHeadPic(headPic, parentCustomIcon,this,true);
		grxx=(LinearLayout)findViewById(R.id.grxx);
		glhz=(LinearLayout)findViewById(R.id.glhz);
		qhhz=(LinearLayout)findViewById(R.id.qhhz);
		qhdl=(LinearLayout)findViewById(R.id.qhdl);
		xgmm=(LinearLayout)findViewById(R.id.xgmm);
		tcxt=(Button)findViewById(R.id.tcxt);

		grxx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    Intent i=new Intent();
			    i.setClass(PersonalCenterActivity.this, ParentInfoActivity.class);
			    // The key sent here is 'softVersion' with a capital V, while this activity reads
			    // 'softversion'; each must match its own counterpart.
			    i.putExtra("softVersion", softversion);
			    startActivityForResult(i, 1);
			}
		});
		glhz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i=new Intent();
				i.setClass(PersonalCenterActivity.this, TerminalBind2Activity.class);
				startActivityForResult(i, 1);
			}
		});
		qhhz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				// Switching is delegated to the host tab container instead of opening a screen
				// here.
				mainTabListener.changeSelect();
			}
		});
		qhdl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i=new Intent();
				i.setClass(PersonalCenterActivity.this, CommonLoginActivity.class);
				//查询用户信息
				try{
					UserDB userDB=new UserDB(PersonalCenterActivity.this);
					User user=userDB.select();
					if(user!=null){
						//清空用户表中information，不会影响用户表中的location信息
						userDB.update(user.getId(), user.getCode(), null, 0, user.getLastLatLng());
						// The stored code is passed on as 'userCode' only when a user row exists;
						// any database error is ignored and the login screen still opens without
						// it.
						i.putExtra("userCode", user.getCode());
					}
				}catch(Exception e){
					
				}
				// Replaces the push alias with 'logout' before the login screen opens, so the
				// device no longer carries the previous user's alias.
				JPushInterface.setAliasAndTags(PersonalCenterActivity.this, "logout",null,null);
				startActivity(i);
				// This ends only the embedded page; the host activity is not finished here.
				finish();
			}
		});
		xgmm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});
		tcxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitSystem();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Any sub-screen returning 21 triggers the refresh; the new icon is also reported to the
		// host through parentCustomIconChange.
		if(RESULT_CODE_REFRESH_PARENT_INFO==resultCode){
			nameTV.setText(data.getStringExtra("nickName"));
			String customIcon=data.getStringExtra("headPic");
			ImageUtil.setParentHeadPic(headPic, customIcon,this,true);
			mainTabListener.parentCustomIconChange(customIcon);
		}else if(RESULT_CODE_VERIFY_LOGIN==resultCode){
			mainTabListener.verifyLogin();
		}
	}
	@Override
	public void onBackPressed() {
	    // Back is forwarded to the hosting activity, so the tab container decides how back
	    // behaves.
	    getParent().onBackPressed();
	}
	private void exitSystem(){
		// Finishing the parent closes the whole tab container, not just this page.
		getParent().finish();
	}
}

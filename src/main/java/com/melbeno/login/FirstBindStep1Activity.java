/*
 * Runs the first-bind screen. It checks the app version, parses the "menuinfo" extra into a list
 * of pending bind requests and shows one row for each. If the parent name is empty, it sends the
 * user to the parent info screen first. Child screens are opened with request code 1, and any
 * RESULT_OK that comes back closes this screen; result code 51 adds a request instead. Other code
 * reaches the running instance through a static application field to call bindPassShow, which
 * shows the approval banner and drops requests for that terminal.
 */
package com.melbeno.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.melbeno.ABDApplication;
import com.melbeno.GKUpdate;
import com.melbeno.R;
import com.melbeno.db.User;
import com.melbeno.db.UserDB;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首次绑定step1页面（已绑定，其他引导按钮，功能菜单）
 */
public class FirstBindStep1Activity extends BindPassBaseActivity {
	/**
	 * Result code a child screen returns to hand back a new bind request; onActivityResult merges
	 * it into the list by terminal id.
	 */
	public static int RESULT_CODE_REFRESH_BIND_REQUEST_INFO=51; //刷新绑定信息请求发送成功
	
	//UI
	private LinearLayout loginLL; //登录UI
	private TextView loginTV;
	private LinearLayout requestInfoLL; //绑定请求信息
	
	private Button submitB; //去添加宝贝
	
	private long exitTime=0; //按返回键时间,用于判断2秒内再次点击才退出程序	
	/**
	 * Each entry is {terminalId, admin, showName}; refreshBindRequestInfo and bindPassShow depend
	 * on this index order.
	 */
	private List<String[]> bindRequestList=new ArrayList<String[]>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		versionCheck();
		
		setContentView(R.layout.first_bind_step1);
		
		// Registers this instance so other code can call bindPassShow; onDestroy clears the field
		// again.
		ABDApplication.firstBindStep1Activity=this;
		
		//标题
		TextView headtitle = (TextView) findViewById(R.id.headtitle);
		headtitle.setText(R.string.title_first_bind_step1);
		
		submitB=(Button)findViewById(R.id.submit);
		submitB.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(FirstBindStep1Activity.this,FirstBindStep2Activity.class);
				// Request code 1 is shared by all child launches, so any child returning RESULT_OK
				// closes this screen.
				startActivityForResult(i,1);
			}
		});
		
		findViewById(R.id.grxx).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(FirstBindStep1Activity.this, FirstBindParentInfoActivity.class);
				i.putExtra("type", 0);
				startActivityForResult(i, 1); //其他方式，点击的个人信息
			}
		});
		
		findViewById(R.id.qhdl).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(FirstBindStep1Activity.this,CommonLoginActivity.class);
				try{
					UserDB userDB=new UserDB(FirstBindStep1Activity.this);
					User user=userDB.select();
					if(user!=null){
						// Rewrites the stored user with the same id, code and last position but
						// null and 0 for the other two values; database errors are swallowed so
						// the switch still goes ahead.
						userDB.update(user.getId(),user.getCode(),null,0,user.getLastLatLng());
						i.putExtra("userCode", user.getCode());
					}
				}catch(Exception e){
				}
				JPushInterface.setAliasAndTags(FirstBindStep1Activity.this,"logout", null, null); //停止推送服务
				startActivity(i); //无需返回值
				finish();
			}
		});
		
		findViewById(R.id.tcxt).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exitSystem();
			}
		});
		
		loginLL=(LinearLayout)findViewById(R.id.loginLL);
		loginTV=(TextView)findViewById(R.id.loginTxt);
		
		Button bindBtn = (Button)findViewById(R.id.login);
		bindBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		
		requestInfoLL=(LinearLayout)findViewById(R.id.requestInfoLL);
		
		//menuInfo:
		//{
		//	"brs":[{
		//			"brterminalid":"",
		//			"bradmin":"",
		//			"brshowname":""
		//   }],
		//	"parentName":"",
		//	"parentCustomIcon":""
		//}
		String menuInfo=getIntent().getStringExtra("menuinfo");
		String parentName=null;
		String parentCustomIcon=null;
		// Any parsing failure is swallowed, including a missing extra, which makes the JSONObject
		// constructor throw. Requests parsed before the failure stay in the list, and parentName
		// may stay null, which opens the parent info screen below.
		try{
			JSONObject menuInfoJson=new JSONObject(menuInfo);
			JSONArray brsJa=menuInfoJson.getJSONArray("brs");
			int l=brsJa.length();
			for(int i=0;i<l;i++){
				JSONObject brJo=brsJa.getJSONObject(i);
				bindRequestList.add(new String[]{
						brJo.getString("brterminalid"),	
						brJo.getString("bradmin"),
						brJo.getString("brshowname")
				});
			}
			parentName=menuInfoJson.getString("parentName");
			parentCustomIcon=menuInfoJson.getString("parentCustomIcon");
		}catch (Exception e){
		}
		refreshBindRequestInfo();
		
		// Example: "parentName":"" has length 0, so the parent info screen opens with type 1.
		if(parentName == null || parentName.length() < 1){ //家长信息为空,完善信息
			Intent i = new Intent();
			i.setClass(this, FirstBindParentInfoActivity.class);
			i.putExtra("type", 1); //首次引导到来
			i.putExtra("parentName", parentName);
			i.putExtra("parentCustomIcon", parentCustomIcon);
			startActivityForResult(i,1); 
		}
	}
	
	/**
	 * 刷新绑定申请信息
	 */
	private void refreshBindRequestInfo(){
		// Clears and rebuilds every row so the view always matches bindRequestList.
		requestInfoLL.removeAllViews();
		LayoutInflater layoutInflater=LayoutInflater.from(this);
		LinearLayout itemView;
		for(String[] ss:bindRequestList){
			itemView=(LinearLayout)layoutInflater.inflate(R.layout.first_bind_step1_requestinfo_item, null);
			((TextView)itemView.findViewById(R.id.txt)).setText(getResources().getString(R.string.first_bind_request_info, ss[2],ss[1]));
			requestInfoLL.addView(itemView);
		}
	}
	
	/**
	 * 确认绑定通过
	 */
	public void bindPassShow(String terminalId,String showName){
		loginLL.setVisibility(View.VISIBLE);
		loginTV.setText(getResources().getString(R.string.first_bind_pass_info,showName));
		
		// Walks backwards so removing index i never shifts entries not yet visited; every entry
		// with that terminal id is removed.
		for(int i=bindRequestList.size()-1;i>=0;i--){
			String[] ss=bindRequestList.get(i);
			if(ss[0].equals(terminalId)){
				bindRequestList.remove(i);
			}
		}
		refreshBindRequestInfo();
	}

	/**
	 * 进行版本比较,使用启动时传入的版本信息
	 */
	private void versionCheck(){
		// The check only runs when the launching screen supplied "versioninfo"; parse errors are
		// ignored.
		String versionInfo=getIntent().getStringExtra("versioninfo");
		if(versionInfo!=null){
			try {
				new GKUpdate(this).showVersionUpdate(new JSONObject(versionInfo),false);
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==1&&resultCode==RESULT_OK) { //step2绑定完毕finish()
			finish();
		}else if(RESULT_CODE_REFRESH_BIND_REQUEST_INFO==resultCode){
			// A request is added only if no entry has the same terminal id, then the list is
			// redrawn; a null terminalId leaves everything unchanged.
			String terminalId=data.getStringExtra("terminalId");
			String admin=data.getStringExtra("admin");
			String showName=data.getStringExtra("showName");
			if(terminalId!=null){
				boolean needAdd=true;
				for(String[] ss:bindRequestList){
					if(ss[0].equals(terminalId)){
						needAdd=false;
						break;
					}
				}
				if(needAdd){
					bindRequestList.add(new String[]{terminalId,admin,showName});
				}
				refreshBindRequestInfo();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// The field is cleared only if it still points at this instance, so a newer instance
		// registered meanwhile keeps its reference.
		if(ABDApplication.firstBindStep1Activity==this){
			ABDApplication.firstBindStep1Activity=null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() { //返回键退出
		// Example: presses at 0 ms and 1500 ms exit; presses at 0 ms and 2500 ms only show the
		// toast again and restart the window.
		if(System.currentTimeMillis() - exitTime > 2000){
			showShortToast(R.string.toast_exit_system);
			exitTime = System.currentTimeMillis();
		} else {
			exitSystem();
		}
	}
	
	/**
	 * 退出系统
	 */
	private void exitSystem(){	
		// Goes straight to the superclass back handling, skipping the two-press check in this
		// class's onBackPressed.
		super.onBackPressed();
	}
}

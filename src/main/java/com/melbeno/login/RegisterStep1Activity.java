/*
 * Collects a phone number and a password typed twice, checks them locally, then asks the server
 * whether the phone can be used before opening RegisterStep3Activity with both values. The local
 * checks run in order and stop at the first failure with a toast, so the server is only contacted
 * when all of them pass. Request code 1 ties that launch to onActivityResult: when the next screen
 * finishes with RESULT_OK, this screen also returns RESULT_OK and closes, so the registration
 * screens unwind together.
 */
package com.melbeno.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbeno.GKHttp;
import com.melbeno.R;
import com.melbeno.app.WaitDialogActivity;
import com.melbeno.app.WaitLeftDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.util.HttpReturnJsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterStep1Activity extends WaitLeftDialogActivity {

	private EditText phoneET;
	private EditText passwdET;
	private EditText passwdrepeatET;
	private Button submitB;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_step1);
        
        // 整个布局获取点击事件，来关闭软键盘
     	LinearLayout mainLL=(LinearLayout)findViewById(R.id.mainlayout);
     	// Only ACTION_DOWN hides the keyboard, and returning false leaves the touch unconsumed so
     	// the layout's children still receive it.
     	mainLL.setOnTouchListener(new View.OnTouchListener() {
     		@Override
             public boolean onTouch(View v, MotionEvent event) {
     			if(event.getAction()==MotionEvent.ACTION_DOWN) {
     				// InputMethodManager是输入法管理器，点击输入框以外的区域时隐藏键盘
     				InputMethodManager imm = (InputMethodManager) RegisterStep1Activity.this.getSystemService(INPUT_METHOD_SERVICE);
     				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
     			}
     			return false;
     		}
     	});
		
		// 设置标题栏
		TextView headtitle=(TextView)findViewById(R.id.headtitle);
		headtitle.setText(R.string.title_create_account);
		headtitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		// 返回
		ImageView headback=(ImageView)findViewById(R.id.headback);
		headback.setVisibility(View.VISIBLE);
		headback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through onBackPressed so the back arrow behaves like the system back key.
				RegisterStep1Activity.this.onBackPressed();
			}
		});
        
        phoneET=(EditText)findViewById(R.id.phone);
        passwdET=(EditText)findViewById(R.id.passwd);
        passwdrepeatET=(EditText)findViewById(R.id.passwdrepeat);
        
        submitB=(Button)findViewById(R.id.submit);
        submitB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 验证输入框
				final String phone=phoneET.getText().toString().trim();
				if(phone.length()<1) {
					showShortToast(R.string.toast_need_user_name);
					return;
				}
				
				final String passwd=passwdET.getText().toString();
				if(passwd.length()<1) {
					showShortToast(R.string.toast_need_user_pw);
					return;
				} else if(passwd.length()<4) {
					showShortToast(R.string.toast_user_pw_too_short);
					return;
				}
				
				String passwdrepeat=passwdrepeatET.getText().toString();
				if(passwdrepeat.length()<1) {
					showShortToast(R.string.toast_need_user_pw_repeat);
					return;
				}
				// 必须和第一个密码一样才合法
				if(!passwd.equals(passwdrepeat)) {
					showShortToast(R.string.toast_need_user_pw_repeat_wrong);
					return;
				}
				
				checkPhone(phone, passwd);
			}
		});
    }
    
    // 验证手机号码是否可用
    private void checkPhone(final String phone, final String passwd) {
    	// Without a connection no request is sent; the user only sees a toast and can press the
    	// button again.
    	boolean isNetwork=WaitDialogActivity.isNetworkConnected(this);
		if(!isNetwork) {
			showShortToast(R.string.toast_isNetwork_connected);
			return;
		}
    	
		Map<String, String> paramsMap = new HashMap<String, String>();
		// "s" selects the server action; the other registration steps call the same endpoint with
		// different "s" values.
		paramsMap.put("s", "checkPhone");
		paramsMap.put("phone", phone);
		GKHttp gkHttp = new GKHttp(this);
		gkHttp.requestReJSONObjectAsync("https://api.example/app/jy/jy.app", false, 1,  
		paramsMap, new GKHttp.AsyncCallBack<JSONObject>(){
			
			@Override
			public void onHttpReturn(JSONObject json) {
				
				// 如果服务器没有返回数据或者解析失败返回空
				if(json == null)
				{
					showShortToast(R.string.toast_http_fail2);
					return;
				}
				
					
				// On success the phone and password travel on as extras to the code screen;
				// otherwise the error code in the reply is turned into a message by
				// StringConstant.
				if(HttpReturnJsonUtil.isSuccess(json))
				{
					// 手机号码可用
					// 跳到填写验证码页面
					
					Intent i = new Intent();
					i.setClass(RegisterStep1Activity.this, RegisterStep3Activity.class);
					i.putExtra("phone",phone);
					i.putExtra("passwd",passwd);
					startActivityForResult(i, 1);/*等待结束*/
					
				} else {
					// 失败
					showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(json)));
				}
			}
		});
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only request code 1 with RESULT_OK closes this screen; if the next screen ends any other
    	// way, the user is back here with the input still filled in.
    	if(requestCode==1 && resultCode==Activity.RESULT_OK) {
    		setResult(RESULT_OK);
            finish();
    	}
    }
}

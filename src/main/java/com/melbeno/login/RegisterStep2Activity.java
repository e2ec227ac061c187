/*
 * Shows the phone a code will be sent to and, when the button is pressed, asks the server to send
 * a registration code, then opens RegisterStep3Activity with the phone and password this screen
 * received as extras. Like the first step it launches with request code 1 and closes with
 * RESULT_OK when the next screen does.
 */
package com.melbeno.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melbeno.GKHttp;
import com.melbeno.R;
import com.melbeno.app.WaitLeftDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.util.HttpReturnJsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注册步骤2页面
 */
public class RegisterStep2Activity extends WaitLeftDialogActivity {

	private String phone;
	private String passwd;
	private TextView sendSmsNoticeTV;
	private Button submitB;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_step2);
        
        // Both values come from the launching intent; if an extra is absent, the field stays null.
        phone=getIntent().getStringExtra("phone");
        passwd=getIntent().getStringExtra("passwd");
        
        TextView headtitle=(TextView)findViewById(R.id.headtitle);
        headtitle.setText(R.string.title_create_account);
        
        sendSmsNoticeTV=(TextView)findViewById(R.id.sendsmsnotice);
        // The phone fills a format argument of the notice string.
        String message=getResources().getString(R.string.need_send_sms_notice, phone);
        sendSmsNoticeTV.setText(message);
        
        submitB=(Button)findViewById(R.id.submit);
        submitB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCode();
		    }
		});
    }
    
    // 获取验证码
    private void getCode() {
    	// There is no network check and no input to validate here; each press sends a new request.
    	Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("s", "code");
		paramsMap.put("phone", phone);
		// 1为注册
		paramsMap.put("type", "1");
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
				
				// On success the code screen opens right after the toast; on failure the button
				// stays usable for another try.
				if(HttpReturnJsonUtil.isSuccess(json))
				{
					// 发送成功
					showShortToast(R.string.toast_code_send_success);
					try {
						json.getString("code");
					} catch(Exception e) {}
					
					// 跳到填写验证码页面
					Intent i = new Intent();
					i.setClass(RegisterStep2Activity.this, RegisterStep3Activity.class);
					i.putExtra("phone",phone);
					i.putExtra("passwd",passwd);
					startActivityForResult(i, 1);
				} else {
					// 失败
					showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(json)));
				}
			}
		});
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Passes the finished registration back to whatever started this screen.
    	if(requestCode==1 && resultCode==Activity.RESULT_OK) {
    		setResult(RESULT_OK);
            finish();
    	}
    }
}

/*
 * Takes the phone and password from the previous screen, lets the user request an SMS code after
 * passing an image check in ValidateImgDialog, and submits phone, password and code to register.
 * Requesting a code starts a 60 second countdown on the request button, driven by a Timer thread
 * that posts label updates to the UI thread. A successful registration stores the returned token
 * in the application object and in the local user table, sets the returned pid as the push alias,
 * and then opens either the first-bind screen or the main tabs before finishing with RESULT_OK.
 */
package com.melbeno.login;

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

import cn.jpush.android.api.JPushInterface;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.R;
import com.melbeno.app.WaitLeftDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.db.User;
import com.melbeno.db.UserDB;
import com.melbeno.main.MainTabActivity;
import com.melbeno.util.HttpReturnJsonUtil;
import com.melbeno.widget.ValidateImgDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 注册步骤3页面
 */
public class RegisterStep3Activity extends WaitLeftDialogActivity {
	
	private String phone;
	private String passwd;
	private TextView sendedSmsNoticeTV;
	private Button getCodeB;
	private EditText codeET;
	private Button submitB;
	/**
	 * Base label for the request button once a code has been sent; before that, the button shows
	 * the separate sendcode text.
	 */
	private String getCodeButtonString;
	/**
	 * Created on the first countdown and kept; each later countdown schedules a new task on the
	 * same Timer.
	 */
	private Timer timer;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_step3);
        
        // 整个布局获取点击事件，来关闭软键盘
     	LinearLayout mainLL=(LinearLayout)findViewById(R.id.mainlayout);
     	mainLL.setOnTouchListener(new View.OnTouchListener() {
     		@Override
             public boolean onTouch(View v, MotionEvent event) {
     			if(event.getAction()==MotionEvent.ACTION_DOWN) {
     				// InputMethodManager是输入法管理器，点击输入框以外的区域时隐藏键盘
     				InputMethodManager imm = (InputMethodManager) RegisterStep3Activity.this.getSystemService(INPUT_METHOD_SERVICE);
     				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
     			}
     			return false;
     		}
     	});
        
        phone=getIntent().getStringExtra("phone");
        passwd=getIntent().getStringExtra("passwd");
        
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
				RegisterStep3Activity.this.onBackPressed();
			}
		});
        
        codeET=(EditText)findViewById(R.id.code);
        
        getCodeB=(Button)findViewById(R.id.getcode);
        getCodeButtonString=getResources().getString(R.string.resend);
        getCodeB.setText(R.string.sendcode);
        
        sendedSmsNoticeTV=(TextView)findViewById(R.id.notice);
        String message=getResources().getString(R.string.need_sended_sms_notice, phone);
        sendedSmsNoticeTV.setText(message);
        
        submitB=(Button)findViewById(R.id.submit);
        submitB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only emptiness is checked here; the code's length and format are left to the
				// server.
				String code=codeET.getText().toString().trim();
				if(code.length()<1) {
					showShortToast(R.string.toast_need_code);
					return;
				}
				register(code);
		    }
		});
        
        getCodeB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press creates a new dialog; its submit listener checks the image code, then
				// asks for an SMS code and passes the dialog so the reply can close or refresh it.
				final ValidateImgDialog dlg=new ValidateImgDialog(RegisterStep3Activity.this);
				dlg.setSubmitListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	String imgCode=dlg.getImgCode();
		            	if(imgCode.length()<1) {
							showShortToast(R.string.toast_need_validate_code);
							return;
						}
		            	getCode(imgCode, dlg);
		            }
		        });
				dlg.show();
		    }
		});
    }
    
    // 禁用获取验证码按钮，60秒后才允许重发验证码
    private void enableGetCodeButton() {
    	// The button stays disabled from here until the countdown reaches zero, so another code
    	// cannot be requested in between.
    	getCodeB.setEnabled(false);
		if(timer==null) {
			timer=new Timer();
		}
		timer.schedule(new TimerTask() {
            // Each task owns its own counter: with delay 0 and a period of 1000 ms the label first
            // shows 60 and counts down once per second, and the tick about 60 seconds in finds 0,
            // restores the plain label, enables the button and cancels only this task.
            int time=60;
            @Override
            public void run() {
            	if (time == 0) {
            		// TimerTask运行在子线程中，更新界面需放到主线程执行
            		runOnUiThread(new Runnable(){
    		    		public void run() {
    		    			getCodeB.setText(getCodeButtonString);
    		    			getCodeB.setEnabled(true);
    		    		}
            		});
                    cancel();// 结束任务
                } else {
                	runOnUiThread(new Runnable(){
    		    		public void run() {
    		    			getCodeB.setText(getCodeButtonString+"("+time+"s)");
    		    		}
            		});
            		time--;
                }
            }
        }, 0, 1000);
    }
    
    // 获取验证码
    private void getCode(String imageCode, final ValidateImgDialog dlg) {
    	Map<String, String> paramsMap = new HashMap<String, String>();
		// "code1" carries the image code along with the phone and type.
		paramsMap.put("s", "code1");
		paramsMap.put("phone", phone);
		// 1为注册
		paramsMap.put("type", "1");
		paramsMap.put("imgCode", imageCode);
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
				
				if(HttpReturnJsonUtil.isSuccess(json))
				{
					// 发送成功
					showShortToast(R.string.toast_code_send_success);
					// Only on success is the dialog closed and the countdown started; on failure
					// the dialog stays open with a new image so the user can try again.
					dlg.dismiss();
					enableGetCodeButton();
				} else {
					// 失败
					showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(json)));
					dlg.createImg();
				}
			}
		});
	}
    
    // 注册
    private void register(String code) {
    	Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("s", "register1");
		paramsMap.put("phone", phone);
		paramsMap.put("passwd", passwd);
		paramsMap.put("code", code);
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
				
				if(HttpReturnJsonUtil.isSuccess(json))
				{
					// 注册成功
					showShortToast(R.string.toast_register_success);
					// 保存token到全局变量中
					// 判断是否初次绑定
					boolean needBind=false;
					String token=null;
					try {
						ABDApplication app=(ABDApplication)getApplication();
						// The token is stored in the application before pid and uts are read, so a
						// reply without pid still leaves the token set but skips the push alias.
						token=json.getString("token");
						app.setToken(token);
						String pId=json.getString("pid");
						JSONArray statusArray=json.getJSONArray("uts");
						if(statusArray.length()<1) {
							needBind=true;
						}
						// 关联家长ID到jpush推送上
						JPushInterface.setAliasAndTags(RegisterStep3Activity.this, pId, null, null);
					} catch(Exception e) {}
				    
				    // 保存user
				    try {
				        UserDB userDB=new UserDB(RegisterStep3Activity.this);
				        // Updates the row that select returned instead of adding another; a
				        // database error is swallowed and the navigation below still runs.
				        User user=userDB.select();
				        if(user==null) {
				        	userDB.insert(phone, token, 1, null);
				        } else {
				        	userDB.update(user.getId(), phone, token, 1, null);
				        }
				    } catch(Exception e) {}
				        
					// 如果未初次绑定，则跳到绑定页面
					Intent i=new Intent();
					if(needBind) {
						i.setClass(RegisterStep3Activity.this, FirstBindStep1Activity.class);
						// The whole reply is passed on as a string for the next screen to read.
						i.putExtra("menuinfo", json.toString());
						startActivity(i);
						// RESULT_OK lets the earlier steps that are waiting on request code 1
						// close themselves in onActivityResult, leaving the newly opened screen on
						// top.
						setResult(RESULT_OK);
		    			finish();
					} else {
						i.setClass(RegisterStep3Activity.this, MainTabActivity.class);
						i.putExtra("menuinfo", json.toString());
						startActivity(i);
						setResult(RESULT_OK);
		    			finish();
					}
				} else {
					// 失败
					showShortToast(StringConstant.getErrorMsg(HttpReturnJsonUtil.getErrorCode(json)));
				}
			}
		});
    }
}

/*
 * Collects a user code and password, requires both to be non-empty and the network to be up, then
 * posts a login request and handles the JSON reply asynchronously. On success it caches the token,
 * registers the push alias, inserts or updates the stored user row, and opens the first-bind flow
 * or the main tabs with the reply as "menuinfo". The register and forgot-password screens are
 * started with request code 1, and either one returning RESULT_OK closes this screen.
 */
package com.melbeno.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.GKUpdate;
import com.melbeno.R;
import com.melbeno.app.WaitDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.db.User;
import com.melbeno.db.UserDB;
import com.melbeno.main.MainTabActivity;
import com.melbeno.util.HttpReturnJsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 登陆页面
 */
public class CommonLoginActivity extends WaitDialogActivity {

	private EditText userCodeET;
	private EditText userPasswordET;

	/**
	 * Set from the "userCode" extra, it prefills the code field and is passed as "phone" to the
	 * forgot-password screen; it stays null when no extra was given.
	 */
	private String dbUserCode;//数据库用户名

	private TextView i18nChineseB;
	private TextView i18nEnglishB;
	private TextView i18nGermanB;
	private TextView registerB;
	private TextView forgetB;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show the toast.
	 */
	private long exitTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		versionCheck();
		setContentView(R.layout.commonlogin);
		LinearLayout mainLayout = (LinearLayout)this.findViewById(R.id.mainlayout);
		mainLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard on any touch-down on the background, and returning false
				// leaves the event unconsumed.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				return false;
			}

		});
		((TextView) findViewById(R.id.headtitle)).setText(R.string.title_login);
		userCodeET = (EditText) findViewById(R.id.userCode);
		userPasswordET = (EditText) findViewById(R.id.userPassword);

		//预填用户名，光标移到末尾
		dbUserCode = getIntent().getStringExtra("userCode");
		if(dbUserCode != null) {
			userCodeET.setText(dbUserCode);
			CharSequence etext = userCodeET.getText();
			// Moves the cursor after the prefilled text so typing appends to it.
			if (etext instanceof Spannable) {
				Spannable spanText = (Spannable) etext;
				Selection.setSelection(spanText, etext.length());
			}
		}

		//登陆
		Button loginB = (Button) findViewById(R.id.login);
		loginB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The code is trimmed before the empty check but the password is not, so a
				// password of only spaces passes.
				String code = userCodeET.getText().toString().trim();
				if(code.length() < 1) {
					showShortToast(R.string.toast_need_user_name);
					return;
				}
				String password = userPasswordET.getText().toString();
				if(password.length() < 1) {
					showShortToast(R.string.toast_need_user_pw);
					return;
				}
				//调用登陆请求
				loginP(code, password);
			}
		});

		// 注册跳转
		registerB = (TextView)findViewById(R.id.register);
		registerB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(CommonLoginActivity.this, RegisterStep1Activity.class);
				startActivityForResult(i, 1);
			}
		});
		// 忘记密码
		forgetB = (TextView)findViewById(R.id.forgetPasswd);
		forgetB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(CommonLoginActivity.this, ForgetStep1Activity.class);
				if(dbUserCode != null) {
					i.putExtra("phone", dbUserCode);
				}
				startActivityForResult(i, 1);
			}
		});
		//国际化
		View languageLayout = findViewById(R.id.languageLayout);
		languageLayout.setVisibility(View.INVISIBLE);//默认隐藏语言设置
	}
	//检查是否更新版本
	private void versionCheck() {
		String info = this.getIntent().getStringExtra("versioninfo");
		// A malformed JSON string is swallowed, so login goes on without an update prompt.
		if(info != null) {
			try {
				JSONObject json = new JSONObject(info);
				GKUpdate update = new GKUpdate(this);
				update.showVersionUpdate(json, false);
			} catch(Exception ex) {
			}

		}
	}

	//登陆 平台
	private void loginP(final String userCode, final String userPassword) {
		// 检测网络状况
		boolean isNetwork = isNetworkConnected(this);
		if (isNetwork == false) {
			showShortToast(R.string.toast_isNetwork_connected);
			return;
		}
		// Built fresh from the typed credentials, unlike the bind screen, which starts from the
		// application's token parameters.
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("s", "login");
		paramsMap.put("loginName", userCode);
		paramsMap.put("loginPwd", userPassword);
		//发起登陆请求
		new GKHttp(this).requestReJSONObjectAsync("https://api.service.example/app/jy/jy.app", false, 1,
				paramsMap, new GKHttp.AsyncCallBack<JSONObject>() {
					@Override
					public void onHttpReturn(JSONObject result) {
						if (result == null) {
							showShortToast(R.string.toast_http_fail2);
						} else if (HttpReturnJsonUtil.isSuccess(result)) {
							showShortToast(R.string.toast_login_success);
							//保存令牌，极光id
							boolean needBind = false;
							String token = null;
							// The token is read before "pid" and "uts"; if a later read throws,
							// the token is already cached, needBind stays false, and whatever
							// token was read, possibly null, goes to the database step below.
							try {
								//更新缓存
								ABDApplication app = (ABDApplication) getApplication();
								token = result.getString("token");
								app.setToken(token);
								String pId = result.getString("pid");
								if (result.getJSONArray("uts").length() < 1) {// 未绑定
									needBind = true;
								}
								JPushInterface.setAliasAndTags(CommonLoginActivity.this, pId, null, null);
							} catch (Exception e) {
							}
							//更新数据库
							try {
								UserDB userDB = new UserDB(CommonLoginActivity.this);
								User user = userDB.select();
								// A single user row is used: it is inserted on the first login,
								// and otherwise overwritten with the new code, the token and
								// remember flag 1.
								if(user == null) {
									userDB.insert(userCode, token, 1,  null);
								} else {
									String lastLatLng = null;
									// The last location survives only when the same code logs in
									// again; stored "A" with a location, then a login as "B", sets
									// it to null.
									if(userCode.equals(user.getCode())) {
										lastLatLng = user.getLastLatLng();
									}
									userDB.update(user.getId(), userCode, token, 1,  lastLatLng);
								}
							} catch (Exception e) {
							}

							//跳转页面
							Intent i = new Intent();
							if (needBind) {
								i.setClass(CommonLoginActivity.this, FirstBindStep1Activity.class);
								i.putExtra("menuinfo", result.toString());
							} else {
								i.setClass(CommonLoginActivity.this, MainTabActivity.class);
								i.putExtra("menuinfo", result.toString());// 返回结果进入下一页面
							}
							startActivity(i);
							finish();
						} else {
							int errorCode = HttpReturnJsonUtil
									.getErrorCode(result);
							showShortToast(StringConstant
									.getErrorMsg(errorCode));
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Closes login when a child started with code 1 reports RESULT_OK; other results leave it
		// open.
		if(requestCode == 1 && resultCode == RESULT_OK){
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms exit: a press at t shows the toast, a second at t+1500 calls
		// super, while one at t+2500 shows the toast again and resets the timer.
		if(System.currentTimeMillis() - exitTime > 2000) {
			showShortToast(R.string.toast_exit_system);
			exitTime = System.currentTimeMillis();
		} else {
			super.onBackPressed();
		}

	}
}

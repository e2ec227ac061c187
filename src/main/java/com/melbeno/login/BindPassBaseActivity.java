/*
 * Shows a confirmation dialog built from the stored user's code and a display name, and on confirm
 * repeats login using the application's token parameters. A successful reply caches the new token,
 * registers the push alias from "pid" and writes the token into the stored user row. It then opens
 * the first-bind flow when "uts" is empty, or the main tabs otherwise, passing the whole reply as
 * "menuinfo", and finishes with RESULT_OK.
 */
package com.melbeno.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.R;
import com.melbeno.app.WaitDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.db.User;
import com.melbeno.db.UserDB;
import com.melbeno.main.MainTabActivity;
import com.melbeno.util.HttpReturnJsonUtil;
import com.melbeno.widget.BindPassAlertDialog;

import java.util.Map;

import org.json.JSONObject;

/**
 * 首次登陆绑定的基类
 * 
 */
public class BindPassBaseActivity extends WaitDialogActivity {

	/**
	 * Built lazily on the first bindPassNotice call and reused afterwards, so the submit listener
	 * is attached only once.
	 */
	private BindPassAlertDialog dlg;//绑定确认弹窗

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	//弹窗
	public void bindPassNotice(String terminalId,String showName) {
		// terminalId is not read here; only showName feeds the second tip line.
		if(dlg == null) {
			dlg = new BindPassAlertDialog(this);
			dlg.setSubmitListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					login();
				}
			});
		}
		//取数据库
		User user = null;
		// A failing or empty database read falls back to an empty user code, so the first tip
		// still formats and the dialog still shows.
		try {
			UserDB userDB = new UserDB(this);
			user= userDB.select();
		} catch(Exception e) {
			user = null;
		}
		String userPhone = "";
		if(user != null ) {
			userPhone = user.getCode();
		}
		dlg.setTip(getResources().getString(R.string.bind_pass_tip1, userPhone),
				getResources().getString(R.string.bind_pass_tip2, showName));
		dlg.show();
	}

	//登陆
	public void login() {
		// Starts from the application's token parameter map and adds only the action name, so no
		// credentials are entered here.
		Map<String, String> paramsMap = ((ABDApplication) getApplication())
				.getJsonTokenMap(this);
		paramsMap.put("s", "verifyLogin");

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
							// One try covers every step: if reading "pid" throws, the token is
							// already cached, the push alias and database update are skipped, and
							// needBind stays false so the main tabs open.
							try {
								//更新缓存
								ABDApplication app = (ABDApplication) getApplication();
								String token = result.getString("token");
								app.setToken(token);
								String pId = result.getString("pid");

								if (result.getJSONArray("uts").length() < 1) {// 未绑定
									needBind = true;
								}
								JPushInterface.setAliasAndTags(BindPassBaseActivity.this, pId, null, null);
								//更新数据库
								UserDB userDB = new UserDB(BindPassBaseActivity.this);
								User user = userDB.select();
								if(user != null) {
									// Only the token changes; code, remember flag and last
									// location are written back as stored.
									userDB.update(user.getId(), user.getCode(), token, user.getRememberPw(), user.getLastLatLng());
								}
							} catch (Exception e) {
							}

							//跳转页面
							Intent i = new Intent();
							if (needBind) {
								i.setClass(BindPassBaseActivity.this, FirstBindStep1Activity.class);
								i.putExtra("menuinfo", result.toString());
							} else {
								i.setClass(BindPassBaseActivity.this, MainTabActivity.class);
								i.putExtra("menuinfo", result.toString());// 返回结果进入下一页面
							}
							startActivity(i);
							setResult(RESULT_OK);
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
}

/*
 * Startup screen that shows the app version and then runs three background threads in parallel.
 * The first reads the saved user, prepares the external storage folder, clears offline files and
 * picks the next screen, checking a remembered token with the server when there is one. The second
 * fetches version info from the server, and the third just waits one second. Each thread bumps a
 * synchronized counter when done, and whichever makes it three calls doIntent, which adds any
 * version info and starts the chosen screen unless back was pressed.
 */
package com.melbeno;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.melbeno.app.WaitDialogActivity;
import com.melbeno.db.User;
import com.melbeno.db.UserDB;
import com.melbeno.login.CommonLoginActivity;
import com.melbeno.login.FirstBindStep1Activity;
import com.melbeno.main.MainTabActivity;
import com.melbeno.util.HttpReturnJsonUtil;
import com.melbeno.util.ImageUtil;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 引导页
 */
public class GKInitActivity extends WaitDialogActivity {

	/**
	 * Target class and extras are set by the first thread before it counts itself finished, then
	 * launched by doIntent.
	 */
	private Intent i;

	/**
	 * Reaches 3 only once all three startup threads have finished.
	 */
	private int threadFinishCount;

	/**
	 * Stays null when the version request fails or lacks "versioninfo", and then no version extra
	 * is added.
	 */
	private JSONObject versionInfo = null;

	/**
	 * Set by onBackPressed so the pending launch is skipped.
	 */
	private boolean isCancel = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Closes at once when another activity sits below it in the task, so startup only runs as
		// the task's first screen.
		if (!this.isTaskRoot()) {
			finish();
		} else {
			Resources resource = getResources();
			setContentView(R.layout.sysinit);
			// 初始化极光推送服务
			JPushInterface.setDebugMode(false);
			JPushInterface.init(this);

			// 科大讯飞语音
			SpeechUtility.createUtility(this, "appid=YOUR_IFLYTEK_APPID");

			// 显示版本号
			TextView versionText = (TextView) findViewById(R.id.version);
			GKUpdate gkUpdate = new GKUpdate(this);
			versionText.setText(resource.getString(R.string.version) + gkUpdate.getVersionName());

			threadFinishCount = 0;
			i = new Intent();

			// 线程1开始---1
			new Thread() {

				@Override
				public void run() {
					User user = null;
					UserDB userDB = null;
					try {
						// A failed database read leaves user null, which routes to the login
						// screen below.
						userDB = new UserDB(GKInitActivity.this);
						user = userDB.select();
					} catch (Exception e) {
					}

					// 创建目录
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						String projectPath = Environment.getExternalStorageDirectory() + "/ibaby";
						File dir = new File(projectPath);
						if (!dir.exists()) {
							dir.mkdirs();
							ImageUtil.makeNomediaFile(dir);
						}
						// 删除离线数据
						String localDir = Environment.getExternalStorageDirectory() + "/ibaby/local";
						File localFile = new File(localDir);
						if (localFile.exists() && localFile.isDirectory()) {
							// Subfolders and .nomedia files are kept; only other files are
							// removed.
							deleteFiles(localFile);
						}
					}

					if (user == null) {
						// 没保存记录，直接跳转
						i.setClass(GKInitActivity.this, CommonLoginActivity.class);
					} else {
						// Automatic verification needs rememberPw equal to 1 and a stored
						// password, which holds the login token.
						if (user.getRememberPw().intValue() == 1 && user.getPassword() != null) {
							loginP(userDB, user);
						} else {
							i.setClass(GKInitActivity.this, CommonLoginActivity.class);
							i.putExtra("userCode", user.getCode());
						}
					}

					// The same check ends all three threads; only the thread that gets 3 launches,
					// so doIntent runs once.
					if (incrementFinishCount() == 3) {
						doIntent();
					}

				}
			}.start();
			// 线程1结束---1

			// 线程2开始---2
			new Thread() {

				@Override
				public void run() {
					Map<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("s", "version");

					JSONObject result = new GKHttp(GKInitActivity.this).postReJSONObject(
							"https://server.example/app/api.app", paramsMap);
					// Any failure leaves versionInfo null and startup continues without it.
					if (result != null && HttpReturnJsonUtil.isSuccess(result)) {
						try {
							versionInfo = result.getJSONObject("versioninfo");
						} catch (Exception e) {
						}
					}

					if (incrementFinishCount() == 3) {
						doIntent();
					}
				}
			}.start();
			// 线程2结束---2

			// 线程3开始---3
			new Thread() {

				@Override
				public void run() {
					try {
						// Gives the screen a minimum display time of one second even when the
						// other threads finish sooner.
						sleep(1000);
					} catch (Exception e) {
					}
					if (incrementFinishCount() == 3) {
						doIntent();
					}
				}
			}.start();
			// 线程3结束---3
		}
	}

	/**
	 * 用户已登陆过，简单确认下用户的身份令牌
	 * 
	 * @param userDB
	 * @param user
	 */
	private void loginP(UserDB userDB, User user) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("s", "verifyLogin");
		paramsMap.put("token", user.getPassword());

		JSONObject result = new GKHttp(GKInitActivity.this).postReJSONObject("https://server.example/app/api.app",
				paramsMap);
		// With no response or a failure result, the user falls back to login with the user code
		// prefilled.
		if (result == null || !HttpReturnJsonUtil.isSuccess(result)) {
			i.setClass(GKInitActivity.this, CommonLoginActivity.class);
			i.putExtra("userCode", user.getCode());
		} else {
			boolean needBind = false;
			try {
				ABDApplication app = (ABDApplication) getApplication();
				String token = result.getString("token");
				app.setToken(token);

				String pId = result.getString("pid");
				// An empty "uts" array sends the user to the bind screen; any exception in this
				// block leaves needBind false.
				if (result.getJSONArray("uts").length() < 1) {
					needBind = true;
				}
				// 极光推送设置
				JPushInterface.setAliasAndTags(this, pId, null, null);

				if (userDB != null) {
					// Replaces the stored token with the fresh one and keeps the other saved
					// fields.
					userDB.update(user.getId(), user.getCode(), token, user.getRememberPw(), user.getLastLatLng());
				}
			} catch (Exception e1) {
			}
			if (needBind) {
				i.setClass(GKInitActivity.this, FirstBindStep1Activity.class);
				i.putExtra("menuinfo", result.toString());
			} else {
				i.setClass(GKInitActivity.this, MainTabActivity.class);
				i.putExtra("menuinfo", result.toString());
			}
		}
	}

	/**
	 * Synchronized so increments from the three threads are not lost; the returned value tells the
	 * caller whether it finished last.
	 */
	private synchronized int incrementFinishCount() {
		return ++threadFinishCount;
	}

	/**
	 * 在子线程执行完成后执行
	 */
	private void doIntent() {
		if (versionInfo != null) {
			i.putExtra("versioninfo", versionInfo.toString());
		}
		// This runs on whichever worker thread finished last.
		if (!isCancel) {
			startActivity(i);
			finish();
		}
	}

	private void deleteFiles(File directoryFile) {
		// listFiles gives null for an unreadable path, which ends this call.
		File files[] = directoryFile.listFiles();
		if (files == null || files.length < 1) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteFiles(file);
			} else {
				if (!".nomedia".equals(file.getName())) {
					file.delete();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Push service tracking follows the activity's resume and pause.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// Set before the activity closes so a thread finishing afterwards does not start the next
		// screen.
		isCancel = true;
		super.onBackPressed();
	}

}

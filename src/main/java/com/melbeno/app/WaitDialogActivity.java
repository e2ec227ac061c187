/*
 * Base activity that implements ActivityAlert with one progress dialog, built lazily and reused
 * across calls, and sends volume keys to the media stream. Type 1 both shows and hides, 2 only
 * shows, 3 only hides, and 0 or any other value does nothing. Short toasts from a resource id use
 * a custom toast that replaces one still showing. onDestroy flags the activity as destroyed and
 * dismisses the dialog.
 */
package com.melbeno.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import com.melbeno.R;
import com.melbeno.widget.CustomToast;

public class WaitDialogActivity extends Activity implements ActivityAlert {

	private AlertDialog waitDialog;
	private CustomToast toast;
	private boolean isActivityDestroy = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 使程序播放铃声时通过媒体音量来控制音量
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void showWaitDialog(int type) {
		if (type == 0)
			return;
		// 1 和 2 显示等待框
		switch (type) {
		case 1:
		case 2:
			if (waitDialog == null)
				createWaitDialog();
			waitDialog.show();
		}
	}

	@Override
	public void hideWaitDialog(int type) {
		if (type == 0)
			return;
		// 1 和 3 隐藏等待框
		switch (type) {
		case 1:
		case 3:
			// Hiding before any show still builds the dialog, so hide() always has an object to
			// act on.
			if (waitDialog == null)
				createWaitDialog();
			waitDialog.hide();
		}
	}

	private void createWaitDialog() {
		// Non-cancelable, so back presses cannot close it; only hideWaitDialog or onDestroy
		// removes it.
		waitDialog = new ProgressDialog(this, R.style.WaitDialogTheme);
		String msg = getResources().getString(R.string.waiting);
		waitDialog.setMessage(msg);
		waitDialog.setCancelable(false);
	}

	@Override
	public void showShortToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showLongToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public void showShortToast(int msgId) {
		// Hides the previous custom toast first so rapid calls replace it instead of stacking;
		// each one lasts 1500 ms.
		if (toast != null) {
			toast.hide();
		}
		toast = new CustomToast(this, (ViewGroup) findViewById(R.id.toast_custom_parent));
		toast.show(msgId, 1500);
	}

	@Override
	public void showLongToast(int msgId) {
		Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * True only after onDestroy has started.
	 */
	public boolean isActivityDestroy() {
		return isActivityDestroy;
	}

	/**
	 * 检查网络是否连接
	 * 
	 * @param context
	 * @return true 已连接，false 未连接
	 */
	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Any non-null active network counts as connected. A null context also returns false.
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		isActivityDestroy = true;
		super.onDestroy();
		// Dismissed after super.onDestroy so the dialog does not outlive the activity's window.
		if (waitDialog != null)
			waitDialog.dismiss();
	}

}

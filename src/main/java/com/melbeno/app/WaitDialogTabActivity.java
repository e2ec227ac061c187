/*
 * TabActivity version of the wait-dialog base, with the same lazy non-cancelable progress dialog,
 * the same type codes (1 show and hide, 2 show, 3 hide), plain system toasts, and the destroyed
 * flag set in onDestroy.
 */
package com.melbeno.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.media.AudioManager;
import android.os.Bundle;
import android.widget.Toast;

import com.melbeno.R;

public class WaitDialogTabActivity extends TabActivity implements ActivityAlert {

	private AlertDialog waitDialog;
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
			if (waitDialog == null)
				createWaitDialog();
			// Calling hide before any show builds the dialog just so there is something to hide.
			waitDialog.hide();
		}
	}

	private void createWaitDialog() {
		// Built on this tab host itself, with the shared wait-dialog theme.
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
		Toast.makeText(this, msgId, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showLongToast(int msgId) {
		Toast.makeText(this, msgId, Toast.LENGTH_LONG).show();
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	public boolean isActivityDestroy() {
		return isActivityDestroy;
	}

	@Override
	protected void onDestroy() {
		isActivityDestroy = true;
		super.onDestroy();
		// Dismissing here keeps the dialog from outliving the activity's window.
		if (waitDialog != null)
			waitDialog.dismiss();
	}

}

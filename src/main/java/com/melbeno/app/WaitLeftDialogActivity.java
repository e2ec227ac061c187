/*
 * Wait-dialog base activity that also adds swipe-right-to-go-back. During a mostly horizontal
 * rightward drag, the touch handler shifts the whole window by the finger's offset. On release
 * past a third of the screen width, the window animates off to the right and then triggers back;
 * shorter swipes spring back to the start. The dialog, custom short toast and destroyed flag
 * behave as in the plain wait-dialog activity.
 */
package com.melbeno.app;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.melbeno.R;
import com.melbeno.widget.CustomToast;

public class WaitLeftDialogActivity extends Activity implements ActivityAlert {

	private AlertDialog waitDialog;
	private CustomToast toast;
	private boolean isActivityDestroy = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 使程序播放铃声时通过媒体音量来控制音量
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The width is read once here, so the swipe threshold uses the width at creation time.
		decorView = getWindow().getDecorView();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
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
			// Type 1 and 3 hide; the dialog is created first if needed.
			waitDialog.hide();
		}
	}

	private void createWaitDialog() {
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
		if (toast != null) {
			toast.hide();
		}
		// Replaces any showing custom toast, and each one lasts 1500 ms.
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

	public boolean isActivityDestroy() {
		return isActivityDestroy;
	}

	@Override
	protected void onDestroy() {
		isActivityDestroy = true;
		super.onDestroy();
		if (waitDialog != null)
			waitDialog.dismiss();
	}

	/**
	 * Window root that the swipe moves, set in onCreate.
	 */
	View decorView;
	int screenWidth;

	/**
	 * Gesture state shared by the touch cases: the down position and the latest distances.
	 */
	float startX = 0;
	float endX = 0;
	float startY = 0;
	float endY = 0;
	float distanceX = 0f;
	float distanceY = 0f;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// 在分发触摸事件时处理右滑返回
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// 当手指按下的时候
			startX = event.getX();
			startY = event.getY();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			endX = event.getX();
			endY = event.getY();
			distanceX = endX - startX;
			distanceY = Math.abs(endY - startY);
			// Follows the finger only while the drag goes right and is more horizontal than
			// vertical; with dx 40 and dy 10, the window moves 40 px right.
			if ((endX - startX) > 0 && distanceY < distanceX) {
				decorView.setX(distanceX);
			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			endX = event.getX();
			distanceX = (endX - startX);
			endY = event.getY();
			distanceY = Math.abs(endY - startY);
			// On a 1080 px screen the threshold is 360 (integer division). Releasing at dx 400, dy
			// 50 slides the window out, while dx 200, dy 50 springs it back.
			if ((endX - startX) > 0 && distanceY < distanceX && distanceX > screenWidth / 3) {
				moveOn(distanceX);
			} else if ((endX - startX) > 0 && distanceY < distanceX) {
				backOrigin(distanceX);
			} else {
				// Any other release, such as a leftward or mostly vertical one, snaps the window
				// back at once with no animation.
				decorView.setX(0);
			}
			break;
		}
		}
		// Always passed on, so child views still receive every touch while the window slides.
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Animates the window's X from the release offset to 0 over 300 ms.
	 */
	private void backOrigin(float distanceX) {
		// 当手指松开时，x坐标移动到0点
		ObjectAnimator.ofFloat(decorView, "X", new float[] { distanceX, 0 }).setDuration(300).start();
	}

	private void moveOn(float distanceX) {
		// Animates from the release offset to the full screen width, moving the window fully off
		// the right edge.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(distanceX, screenWidth);
		valueAnimator.setDuration(300);
		Log.i("滑动开始---", "");
		valueAnimator.start();
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				decorView.setX((Float) animation.getAnimatedValue());
			}
		});

		valueAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				Log.i("滑动开始1---", "" + animation);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				Log.i("滑动结束1---", "" + animation);
				// Back is triggered only when the slide-out ends; the cancel callback just logs.
				onBackPressed();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				Log.i("滑动Cancel---", "" + animation);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				Log.i("滑动Repeat---", "" + animation);
			}
		});
	}
}

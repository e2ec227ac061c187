/*
 * Contract for screens that can show and hide a wait dialog by a numeric type, show short or long
 * toasts from text or resource ids, and return themselves as an Activity.
 */
package com.melbeno.app;

import android.app.Activity;

public interface ActivityAlert {
	public void showWaitDialog(int type);

	public void hideWaitDialog(int type);

	public void showShortToast(String msg);

	public void showLongToast(String msg);

	public void showShortToast(int msgId);

	public void showLongToast(int msgId);

	public Activity getActivity();
}

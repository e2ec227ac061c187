/*
 * Base for icon picker popups: the constructor stores the activity and listener, then calls
 * initView, which must create pop before show or dismiss is used.
 */
package com.melbeno.widget;

import android.view.Gravity;
import android.widget.PopupWindow;

import com.melbeno.app.WaitDialogActivity;

import java.util.List;

public abstract class TelphoneIconPopMenuBase {
	public static int ICON_TYPE_SYSTEM = 1;
	public static int ICON_TYPE_CUSTOM = 2;

	protected PopupWindow pop;
	protected WaitDialogActivity activity;
	protected IconSelectedListener listener;

	public TelphoneIconPopMenuBase(WaitDialogActivity activity,
			IconSelectedListener listener,List<Object[]> initList) {
		this.activity = activity;
		this.listener = listener;
		initView(initList);
	}

	public void show() {
		pop.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	public void dismiss() {
		pop.dismiss();
	}

	/**
	 * Runs inside the base constructor, before subclass field initializers, so an implementation
	 * must not rely on its own fields.
	 */
	public abstract void initView(List<Object[]> initList);

	/**
	 * Callbacks for the three ways a user can choose an icon.
	 */
	public interface IconSelectedListener {
		public void onSystemIconSelected(String icon);
		public void onLocal();
		public void onPhoto(String fileName);
	}

}

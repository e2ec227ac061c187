/*
 * Shows a caller-supplied view in a single PopupWindow that fills the screen. setView must run
 * first to create the window. Until then, show and dismiss do nothing and isShowing reports false.
 * Both show variants anchor on the activity's content root and center the window with a fixed
 * vertical offset. One sizes it to the visible display frame, the other to the given width and
 * height.
 */
package com.melbeno.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

/**
 * 基于PopupWindow的全屏弹出框
 */
public class PopDialog {
	protected PopupWindow pop;
	
	/**
	 * 只需设置一次
	 */
	public void setView(View view) {
		// Each call builds a new window, and the field then refers only to the newest one.
		pop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        pop.setOutsideTouchable(false); //不响应外部区域点击
        pop.setFocusable(true);  
	}
	
	/**
	 * Showing, 宽/高取窗口可见区域
	 * @param activity, 以其内容根视图为锚点
	 */
	public void show(Activity activity) {
		if (pop != null) {
			View anchorView = activity.getWindow().findViewById(android.R.id.content);
			
	    	Rect r = new Rect();  
	    	// The visible frame leaves out areas such as the status bar, so the popup matches the
	    	// space actually left to the app.
	    	anchorView.getWindowVisibleDisplayFrame(r);  
	    	
			pop.setWidth(r.width());  
			pop.setHeight(r.height());
			// Centered on the anchor, then shifted 85 px down.
			pop.showAtLocation(anchorView, Gravity.CENTER, 0, 85);
		}
	}
	
	/**
	 * Showing, 可指定宽/高
	 * @param activity, 以其内容根视图为锚点
	 */
	public void show(Activity activity, int width, int height) {
		if (pop != null) {
			View anchorView = activity.getWindow().findViewById(android.R.id.content);
			
			pop.setWidth(width);  
			pop.setHeight(height);  
			pop.showAtLocation(anchorView, Gravity.CENTER, 0, 85);
		}
	}
	
	public void dismiss() {
		if (pop != null) { pop.dismiss(); }
	}
	
	public boolean isShowing() {
		return pop != null ? pop.isShowing() : false;
	}
}

/*
 * Shows a drop-down popup with two text entries and reports which one was tapped through the
 * abstract onPosClick, passing POS_CHANGE_LOGIN or POS_QUIT. A subclass builds it with an
 * activity, anchors it with show and closes it with dismiss. The subclass decides what each entry
 * does.
 */
package com.melbeno.login;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melbeno.R;

/**
 * 首次绑定右上角按钮点击菜单
 */
public abstract class FirstBindPopMenu{
	public static int POS_CHANGE_LOGIN=1;
	public static int POS_QUIT=2;
	//基本变量
	private Activity activity;
	private PopupWindow pop;
	
	public FirstBindPopMenu(Activity activity){
		this.activity=activity;
		
		View view= activity.getLayoutInflater().inflate(R.layout.first_bind_popmenu_view, null);
		this.pop=new PopupWindow(view,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		this.pop.setOutsideTouchable(false); //点击不消失
		this.pop.setBackgroundDrawable(new BitmapDrawable()); 
		this.pop.setFocusable(true);
		
		TextView changeloginTV=(TextView)view.findViewById(R.id.changelogin);
		TextView quitTV=(TextView)view.findViewById(R.id.quit);
		
		changeloginTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap only reports the position; the popup stays open until the subclass calls
				// dismiss.
				onPosClick(POS_CHANGE_LOGIN);
			}
		});
		
		quitTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onPosClick(POS_QUIT);
			}
		});
	}
	
	public void show(View parent){
		// Anchors the popup just below the parent view, aligned to its left edge.
		pop.showAsDropDown(parent);
	}
	
	public void dismiss(){
		pop.dismiss();
	}
	
	/**
	 * 点击
	 * @param pos
	 */
	public abstract void onPosClick(int pos);
}

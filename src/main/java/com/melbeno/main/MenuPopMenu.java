/*
 * Builds a drop-down popup menu from an inflated layout and turns each row tap into a call of the
 * abstract onPosClick with one of the POS_ constants, so a subclass decides what each entry does.
 * The constructor wires the row listeners once, show anchors the popup below a view, and dismiss
 * closes it.
 */
package com.melbeno.main;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melbeno.R;

public abstract class MenuPopMenu {

	/**
	 * Position codes handed to onPosClick; implementations compare against these values, so
	 * changing one changes which action a row runs.
	 */
	public static int POS_CHANGE_TERMINAL=1;//切换宝宝
	public static int POS_MANAGE_TERMINAL=2;//管理宝宝
	public static int POS_TERMINAL_ADMIN=3;//宝宝管理员
	public static int POS_CHANGE_LOGIN=4;//切换登录
	public static int POS_QUIT=5;//退出
	private PopupWindow pop;
	private Activity activity;
	public MenuPopMenu(Activity activity,boolean isAdmin){
		this.activity=activity;
		View view=activity.getLayoutInflater().inflate(R.layout.menu_popmenu_view, null);
		// -2 is the wrap-content layout value for width and height, so the popup sizes itself to
		// the inflated menu.
		pop=new PopupWindow(view, -2, -2);
		pop.setOutsideTouchable(false);
		// A background drawable together with focusable lets the popup receive key events such as
		// back and close on outside touches.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		TextView changeterminalTV=(TextView)view.findViewById(R.id.changeterminal);
		TextView manageterminalTV=(TextView)view.findViewById(R.id.manageterminal);
		TextView terminaladminTV=(TextView)view.findViewById(R.id.terminaladmin);
		TextView changeloginTV=(TextView)view.findViewById(R.id.changelogin);
		TextView quitTV=(TextView)view.findViewById(R.id.quit);
		changeterminalTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				onPosClick(POS_CHANGE_TERMINAL);
			}

		});
		manageterminalTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				onPosClick(POS_MANAGE_TERMINAL);
			}

		});
		// For non-admins the admin row and its separator are set to GONE, so no gap is left and
		// POS_TERMINAL_ADMIN is never delivered.
		if(isAdmin){
			terminaladminTV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onPosClick(POS_TERMINAL_ADMIN);
				}

			});
		}else{
			terminaladminTV.setVisibility(View.GONE);
			view.findViewById(R.id.terminaladminSp).setVisibility(View.GONE);
		}
		
		changeloginTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onPosClick(POS_CHANGE_LOGIN);
			}

		});
		quitTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onPosClick(POS_QUIT);
			}

		});
	}
	/**
	 * The popup opens just below parent, aligned with its left edge.
	 */
	public void show(View parent){
		pop.showAsDropDown(parent);
	}
	public void dismiss(){
		pop.dismiss();
	}
	/**
	 * No row listener dismisses the popup, so it stays open unless the implementation calls
	 * dismiss.
	 */
	public abstract void onPosClick(int position);
}

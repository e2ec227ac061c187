/*
 * Maps ring ids 1 to 8 to drawable resources and builds the eight-picture popup for picking one.
 * createIconPopMenu runs each id through getIconRes to form id/drawable pairs. It caches those
 * pairs on the instance and passes them, with the caller's activity and listener, to a new
 * TelphoneIcon8PicPopMenu. TelBookIconUtilBase.getInstance returns this implementation for icon
 * type 3.
 */
package com.melbeno.util;

import com.melbeno.R;
import com.melbeno.app.WaitDialogActivity;
import com.melbeno.widget.TelphoneIcon8PicPopMenu;
import com.melbeno.widget.TelphoneIconPopMenuBase;

import java.util.ArrayList;
import java.util.List;

public class TelBookIcon3Util extends TelBookIconUtilBase{
	/**
	 * Icon ids 1 to 8. Both getIconRes and the menu list compare against these values, so changing
	 * one changes the id stored for that picture.
	 */
	public static int ICON_TYPE3_VALUE1=1;
	public static int ICON_TYPE3_VALUE2=2;
	public static int ICON_TYPE3_VALUE3=3;
	public static int ICON_TYPE3_VALUE4=4;
	public static int ICON_TYPE3_VALUE5=5;
	public static int ICON_TYPE3_VALUE6=6;
	public static int ICON_TYPE3_VALUE7=7;
	public static int ICON_TYPE3_VALUE8=8;
	/**
	 * Id/drawable pairs for the popup. It is null until the first createIconPopMenu call, and
	 * after that this instance reuses it.
	 */
	private List<Object[]> menuInitList;
	
	@Override
	public int getDefaultIconId(){
		// Returns 1, which getIconRes maps to telbook_type2_1.
		return 1;
	}
	
	@Override
	public int getIconRes(int index) {
		// Starts at the drawable for id 1, so 0, 9 or any other unmatched id also yields
		// telbook_type2_1.
		int telImageRs = R.drawable.telbook_type2_1;
		if (index == ICON_TYPE3_VALUE1) {
			telImageRs = R.drawable.telbook_type2_1;
		} else if (index == ICON_TYPE3_VALUE2) {
			telImageRs = R.drawable.telbook_type2_2;
		} else if (index == ICON_TYPE3_VALUE3) {
			telImageRs = R.drawable.telbook_type2_3;
		} else if (index == ICON_TYPE3_VALUE4) {
			telImageRs = R.drawable.telbook_type2_4;
		} else if (index == ICON_TYPE3_VALUE5) {
			telImageRs = R.drawable.telbook_type2_5;
		} else if (index == ICON_TYPE3_VALUE6) {
			telImageRs = R.drawable.telbook_type2_6;
		} else if (index == ICON_TYPE3_VALUE7) {
			telImageRs = R.drawable.telbook_type2_7;
		} else if (index == ICON_TYPE3_VALUE8) {
			telImageRs = R.drawable.telbook_type2_8;
		}
		return telImageRs;
	}

	@Override
	public TelphoneIconPopMenuBase createIconPopMenu(WaitDialogActivity activity,TelphoneIconPopMenuBase.IconSelectedListener selectedListener) {
		// Built only once per instance, so every later menu from the same instance shows the same
		// eight entries.
		if(menuInitList==null){
			menuInitList = new ArrayList<Object[]>();
			 // Each entry is {Integer id, Integer drawable}, added in ascending id order; for
			 // example, id 3 pairs with telbook_type2_3.
			 menuInitList.add(new Object[]{ICON_TYPE3_VALUE1,getIconRes(ICON_TYPE3_VALUE1)});
			 menuInitList.add(new Object[]{ICON_TYPE3_VALUE2,getIconRes(ICON_TYPE3_VALUE2)});
			 menuInitList.add(new Object[]{ICON_TYPE3_VALUE3,getIconRes(ICON_TYPE3_VALUE3)});
			 menuInitList.add(new Object[]{ICON_TYPE3_VALUE4,getIconRes(ICON_TYPE3_VALUE4)});
			 menuInitList.add(new Object[]{ICON_TYPE3_VALUE5,getIconRes(ICON_TYPE3_VALUE5)});
			 menuInitList.add(new Object[]{ICON_TYPE3_VALUE6,getIconRes(ICON_TYPE3_VALUE6)});
			 menuInitList.add(new Object[]{ICON_TYPE3_VALUE7,getIconRes(ICON_TYPE3_VALUE7)});
			 menuInitList.add(new Object[]{ICON_TYPE3_VALUE8,getIconRes(ICON_TYPE3_VALUE8)});
		}
		// A new menu object is created on each call, even when the pair list is reused.
		return new TelphoneIcon8PicPopMenu(activity, selectedListener,menuInitList);
	}
	
}

/*
 * Supplies the second phone-book icon set. It maps icon values 1 to 8 to the telbook_type2
 * drawables and builds from those pairs a TelphoneIcon8PicWithPhotoPopMenu for choosing an icon.
 * Value 1 is the default and also the drawable returned for unknown values.
 */
package com.melbeno.util;

import com.melbeno.R;
import com.melbeno.app.WaitDialogActivity;
import com.melbeno.widget.TelphoneIcon8PicWithPhotoPopMenu;
import com.melbeno.widget.TelphoneIconPopMenuBase;

import java.util.ArrayList;
import java.util.List;

public class TelBookIcon2Util extends TelBookIconUtilBase{
	/**
	 * Icon values stored for a contact in this set; each selects one drawable in getIconRes and
	 * one menu entry.
	 */
	public static int ICON_TYPE2_VALUE1 = 1;
	public static int ICON_TYPE2_VALUE2 = 2;
	public static int ICON_TYPE2_VALUE3 = 3;
	public static int ICON_TYPE2_VALUE4 = 4;
	public static int ICON_TYPE2_VALUE5 = 5;
	public static int ICON_TYPE2_VALUE6 = 6;
	public static int ICON_TYPE2_VALUE7 = 7;
	public static int ICON_TYPE2_VALUE8 = 8;

	@Override
	public int getDefaultIconId() {
		return 1;
	}
	
	@Override
	public int getIconRes(int icon) {
		// Any value outside 1 to 8, such as 0 or 9, keeps this starting value, telbook_type2_1,
		// the same drawable as the default icon.
		int res = R.drawable.telbook_type2_1;
		if(icon==ICON_TYPE2_VALUE1) res = R.drawable.telbook_type2_1;
		else if(icon==ICON_TYPE2_VALUE2) res = R.drawable.telbook_type2_2;
		else if(icon==ICON_TYPE2_VALUE3) res = R.drawable.telbook_type2_3;
		else if(icon==ICON_TYPE2_VALUE4) res = R.drawable.telbook_type2_4;
		else if(icon==ICON_TYPE2_VALUE5) res = R.drawable.telbook_type2_5;
		else if(icon==ICON_TYPE2_VALUE6) res = R.drawable.telbook_type2_6;
		else if(icon==ICON_TYPE2_VALUE7) res = R.drawable.telbook_type2_7;
		else if(icon==ICON_TYPE2_VALUE8) res = R.drawable.telbook_type2_8;
		return res;
	}

	/**
	 * Each entry pairs an icon value with its drawable id. The list is filled lazily on the first
	 * menu request and reused by every later menu from this instance.
	 */
	private List<Object[]> menuInitList;
	@Override
	public TelphoneIconPopMenuBase createIconPopMenu(
			WaitDialogActivity waitDialogActivity,
			TelphoneIconPopMenuBase.IconSelectedListener iconSelectedListener) {
		if(menuInitList==null){
			menuInitList = new ArrayList<Object[]>();
			menuInitList.add(new Object[]{ICON_TYPE2_VALUE1,getIconRes(ICON_TYPE2_VALUE1)});
			menuInitList.add(new Object[]{ICON_TYPE2_VALUE2,getIconRes(ICON_TYPE2_VALUE2)});
			menuInitList.add(new Object[]{ICON_TYPE2_VALUE3,getIconRes(ICON_TYPE2_VALUE3)});
			menuInitList.add(new Object[]{ICON_TYPE2_VALUE4,getIconRes(ICON_TYPE2_VALUE4)});
			menuInitList.add(new Object[]{ICON_TYPE2_VALUE5,getIconRes(ICON_TYPE2_VALUE5)});
			menuInitList.add(new Object[]{ICON_TYPE2_VALUE6,getIconRes(ICON_TYPE2_VALUE6)});
			menuInitList.add(new Object[]{ICON_TYPE2_VALUE7,getIconRes(ICON_TYPE2_VALUE7)});
			menuInitList.add(new Object[]{ICON_TYPE2_VALUE8,getIconRes(ICON_TYPE2_VALUE8)});
		}
		// Every call builds a fresh menu, but all of them share the one cached list.
		TelphoneIcon8PicWithPhotoPopMenu menu = new TelphoneIcon8PicWithPhotoPopMenu(waitDialogActivity, iconSelectedListener, menuInitList);
		return menu;
	}

	
}

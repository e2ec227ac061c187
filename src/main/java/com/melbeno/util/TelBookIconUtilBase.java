/*
 * Defines what an icon type must supply: a default id, an id-to-drawable lookup and a selection
 * popup. It also picks the implementation for a given type number.
 */
package com.melbeno.util;

import com.melbeno.app.WaitDialogActivity;
import com.melbeno.widget.TelphoneIconPopMenuBase;

/**
 * 电话本图标工具
 */
public abstract class TelBookIconUtilBase {
	
	public abstract int getDefaultIconId();
	public abstract int getIconRes(int index);
	public abstract TelphoneIconPopMenuBase createIconPopMenu(WaitDialogActivity activity,TelphoneIconPopMenuBase.IconSelectedListener selectedListener);
	
	/**
	 * Type 2 gives TelBookIcon2Util and type 3 gives TelBookIcon3Util. Any other value, including
	 * 0 or a negative, falls back to TelBookIcon1Util, and each call returns a fresh instance.
	 */
	public static TelBookIconUtilBase getInstance(int telBookIconType) {
		if (telBookIconType == 2) {
			return new TelBookIcon2Util();
		}else if (telBookIconType == 3) {
	         return new TelBookIcon3Util();
	    }
		return new TelBookIcon1Util();
	}
}

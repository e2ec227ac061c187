/*
 * Defines the ring-list contract for a second family of ring utilities: a name lookup, a list of
 * choices and a default id. It chooses between two implementations by a version number.
 */
package com.melbeno.util;

import android.app.Activity;

import java.util.List;

/**
 * 电话本铃声工具基类，按类型返回对应实现
 */
public abstract class TelBookRing2UtilBase {
	
	public abstract String getRingName(Activity activity, int value);
	public abstract List<Object[]> getRingList(Activity activity);
	public abstract  int getDefaultRingId();



	/**
	 * downloadVersion 2 selects TelBookRing4Util. Every other value, including 0 or 1, selects
	 * TelBookRing3Util, and each call makes a new instance.
	 */
	public static TelBookRing2UtilBase getInstance(int downloadVersion) {
		  if (downloadVersion == 2) {
		        return new TelBookRing4Util();
		   } else {
		        return new TelBookRing3Util();
		   }
    }
}

/*
 * Decides features from a device software version string. Only versions starting with "I9-B" lose
 * the step and terminal-contact features and get the GSM-only menu title.
 */
package com.melbeno.util;

import com.melbeno.R;

//默认使用新版本功能：版本标识为空或者为新版本都使用新版功能，只有老版本("I9-B")将功能屏蔽。

public class SoftVersionUtil {

	//兼容老版本和以后
	public static int getGsmString(String softVersion) {
		if(softVersion!=null&&softVersion.startsWith("I9-B")){
			return R.string.menu_top_gsm;
		}else{
			return R.string.menu_top_gsm_wifi;
		}
	}
	
	//兼容老版本和以后
	public static boolean hasStep(String softVersion) {
		return softVersion==null||!softVersion.startsWith("I9-B");
	}
	
	//兼容老版本和以后
	public static boolean hasTerminalContact(String softVersion) {
		return softVersion==null||!softVersion.startsWith("I9-B");
	}
	
}

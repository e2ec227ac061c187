/*
 * Two string helpers: one strips the characters , ! @ # : and the other wraps a show name in
 * full-width brackets, cutting it to a width budget.
 */
package com.melbeno.util;

public class StringUtil {
	/**
	 * 
	 * @return 去除特殊字符串后的字符串
	 */
	public static String replaceSpecialString(String uin){
    	// A null input throws NullPointerException.
    	String newUin = uin.replaceAll(",", "")
    			.replaceAll("!", "")
    			.replaceAll("@", "")
    			.replaceAll("#", "")
    			.replaceAll(":", "");
    	return newUin;
	}
	
	public static String getChangeTerminalNickName(String showName) {
    	final int maxLen = 8; 
		if (showName == null || showName.length() < 1) {
			return "";
		} else {
			int c = 0;
			int cutIndex = -1;
			for (int j = 0, l = showName.length(); j < l; j++) {
				// 中文是2位,占现在内容中2位字节
				if (showName.charAt(j) < 128) {
					c++;
				} else {
					c += 2;
				}
				// The width limit is 8: "abcdefghij" cuts at index 8 to "（abcdefgh...）", and five
				// CJK characters keep only four.
				if (c > maxLen) {
					cutIndex = j;
					break;
				}
			}

			if (cutIndex == -1) {
				// 名字未超长,则用全角括号括起来
				return "（" + showName + "）";
			} else {
				return "（" + showName.substring(0, cutIndex) + "...）";
			}
		}

	}
	
}

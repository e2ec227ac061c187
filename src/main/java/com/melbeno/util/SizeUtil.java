/*
 * Converts dip to pixels with the display density, and holds a standalone main that prints a GPS
 * flag check.
 */
package com.melbeno.util;

import android.content.Context;

/**
 * 尺寸变换工具类
 */
public class SizeUtil {
	/**
	 * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest for non-negative values: 3 dp at density 1.5 gives 4.5 +
		// 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}
    public static void main(String[] args){
        double lng = 0;
        double lat = 0;
        int isGps=0;
        String f = "1";
        if("1".equals(f)&&lat==0&&lng==0){
        	isGps=1;
        	System.out.println("进来了====");
        }
    	System.out.println("进来了===="+isGps);
    	
    }
}

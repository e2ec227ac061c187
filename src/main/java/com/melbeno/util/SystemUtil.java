/*
 * Reports whether the process named "com.melbeno" is in the foreground by scanning the running
 * processes that ActivityManager lists.
 */
package com.melbeno.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SystemUtil {
    
    /**
     * True when some process named "com.melbeno" has importance 100, the foreground value.
     */
    public static boolean isFront(Context __context) {
        ActivityManager __am=(ActivityManager) __context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);//全局活动管理者
        boolean isFront=false;
        List<ActivityManager.RunningAppProcessInfo> __list=__am.getRunningAppProcesses();
        if(__list.size()!=0){
            // The loop does not stop at a match; any matching entry makes the result true, and an
            // empty list gives false.
            for(ActivityManager.RunningAppProcessInfo __process : __list){
	                if (__process.importance == 100 && __process.processName.equals("com.melbeno")) {
                    // 判断是否在最前端运行
                       isFront=true;
                }
            }
        }
        return isFront;
    }
    
}

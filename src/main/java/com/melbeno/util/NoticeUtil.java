/*
 * Builds and posts the app's status-bar notifications, each with sound, vibration, a green light
 * and auto-cancel. Notification ids come from the terminal id plus a per-kind offset, so a newer
 * notice of one kind for one terminal replaces the older one. Authorization requests instead get a
 * fresh id from createSerialId, so each one stays separate. Tapping a notice opens the app's
 * launch activity, except for authorization requests, which open AuthorizeRequestActivity over
 * EmptyFinishActivity.
 */
package com.melbeno.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.melbeno.R;
import com.melbeno.main.AuthorizeRequestActivity;
import com.melbeno.main.EmptyFinishActivity;

import java.util.Calendar;

public class NoticeUtil {

    public static void notifyMsgNotification(Context context,String terminalId,String showName){
    	NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
    	// The launch intent of package "com.melbeno" opens its launcher activity, and every
    	// launch-style notice here uses request code 1.
    	Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage ("com.melbeno");
    	PendingIntent pendingIntent= PendingIntent.getActivity(context, 1, LaunchIntent, Notification.FLAG_AUTO_CANCEL);
    	mBuilder
    	.setContentTitle(showName)
        .setContentText(context.getResources().getString(R.string.notice_new_msg))
        .setContentIntent(pendingIntent)
		.setTicker(showName+context.getResources().getString(R.string.notice_new_msg))
		.setWhen(System.currentTimeMillis())
		.setAutoCancel(true)
		.setOngoing(false)
		.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE) 
		.setLights(0xff00ff00, 1000, 1000)
		.setSmallIcon(R.drawable.ic_launcher);
    	// The raw terminal id is the notification id, the same id cancelMsgNotification removes. A
    	// non-numeric id throws NumberFormatException.
    	mNotificationManager.notify(Integer.valueOf(terminalId).intValue(),mBuilder.build());      	
    }

    /**
     * Removes only the new-message notice for this terminal; the other kinds carry offsets and
     * stay.
     */
    public static void cancelMsgNotification(Context context,String terminalId){
    	NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(Integer.valueOf(terminalId).intValue());
    }
    
    public static void newMsgVibrator(Context context){
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);        
        // Durations are in milliseconds, and a repeat index of -1 plays the pattern once.
        long[] pattern = {200,200, 200, 200};    // OFF/ON/OFF/ON... 
        vibrator.vibrate(pattern, -1);  
    }
    
    public static void notifyBindRequestNotification(Context context,String terminalId
    		,String showName,String requestUserPhone){
    	NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
    	Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage ("com.melbeno");
    	PendingIntent pendingIntent= PendingIntent.getActivity(context, 1, LaunchIntent, Notification.FLAG_AUTO_CANCEL);
    	mBuilder
    	.setContentTitle(showName)
        .setContentText(requestUserPhone+context.getResources().getString(R.string.notice_new_bind_request_txt1))
        .setContentIntent(pendingIntent)
		.setTicker(context.getResources().getString(R.string.notice_new_bind_request_ticker1)
				+requestUserPhone+context.getResources().getString(R.string.notice_new_bind_request_ticker2)
				+showName+context.getResources().getString(R.string.notice_new_bind_request_ticker3))
		.setWhen(System.currentTimeMillis())
		.setAutoCancel(true)
		.setOngoing(false)
		.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE) 
		.setLights(0xff00ff00, 1000, 1000)
		.setSmallIcon(R.drawable.ic_launcher);
    	// Bind requests add 100000000 to the terminal id, so terminal 42 becomes 100000042, apart
    	// from new-message notices for the same terminal.
    	mNotificationManager.notify(100000000+Integer.valueOf(terminalId).intValue(),mBuilder.build());      	
    }
    
    public static void notifyBindResultNotification(Context context,String terminalId
    		,String showName,int result){
    	NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
    	Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage ("com.melbeno");
    	PendingIntent pendingIntent= PendingIntent.getActivity(context, 1, LaunchIntent, Notification.FLAG_AUTO_CANCEL);
    	mBuilder
    	.setContentTitle(showName)
        .setContentText(result==1?context.getResources().getString(R.string.notice_new_bind_result_txt1):
        	context.getResources().getString(R.string.notice_new_bind_result_txt2))
        .setContentIntent(pendingIntent)
		.setTicker(context.getResources().getString(R.string.notice_new_bind_result_ticker1)
				+showName+(result==1?context.getResources().getString(R.string.notice_new_bind_result_ticker2)
				:context.getResources().getString(R.string.notice_new_bind_result_ticker3)))
		.setWhen(System.currentTimeMillis())
		.setAutoCancel(true)
		.setOngoing(false)
		.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE) 
		.setLights(0xff00ff00, 1000, 1000)
		.setSmallIcon(R.drawable.ic_launcher);
    	// Bind results use offset 200000000.
    	mNotificationManager.notify(200000000+Integer.valueOf(terminalId).intValue(),mBuilder.build());      	
    }
    
    
    
    public static void notifySyncMsgNotification(Context context,String terminalId,String showName,String msg){
    	NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
    	Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage ("com.melbeno");
    	PendingIntent pendingIntent= PendingIntent.getActivity(context, 1, LaunchIntent, Notification.FLAG_AUTO_CANCEL);
    	mBuilder
    	.setContentTitle(showName)
        .setContentText(msg)
        .setContentIntent(pendingIntent)
		.setTicker(showName+" "+msg)
		.setWhen(System.currentTimeMillis())
		.setAutoCancel(true)
		.setOngoing(false)
		.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE) 
		.setLights(0xff00ff00, 1000, 1000)
		.setSmallIcon(R.drawable.ic_launcher);
    	// Sync messages use offset 300000000, and the whole message text is the body.
    	mNotificationManager.notify(300000000+Integer.valueOf(terminalId).intValue(),mBuilder.build());      	
    }
    
    /**
     * The title is the terminal id rather than a show name, and the body is the request text.
     */
    public static void notifyAllowRequestNotification(Context context,String terminalId,String msg,String allowRequestId){
    	NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
    	Intent i = new Intent();
    	i.setClass(context, EmptyFinishActivity.class);
		Intent i2 = new Intent();
		i2.setClass(context, AuthorizeRequestActivity.class);
		i2.putExtra("terminalId", terminalId);
		i2.putExtra("allowRequestId", allowRequestId);
		
		
		// With getActivities the last intent is the top activity, so AuthorizeRequestActivity
		// opens with EmptyFinishActivity beneath it in the back stack.
		Intent[] intents = {i, i2};
		int serialId=400000000+createSerialId();		
		
    	// serialId is both the request code and the notification id. FLAG_CANCEL_CURRENT drops any
    	// earlier pending intent with that code, so the new extras are the ones delivered.
    	PendingIntent pendingIntent= PendingIntent.getActivities(context, serialId, intents, PendingIntent.FLAG_CANCEL_CURRENT );
    	mBuilder
    	.setContentTitle(terminalId)
        .setContentText(msg)
        .setContentIntent(pendingIntent)
		.setTicker(terminalId+" "+msg)
		.setWhen(System.currentTimeMillis())
		.setAutoCancel(true)
		.setOngoing(false)
		.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE) 
		.setLights(0xff00ff00, 1000, 1000)
		.setSmallIcon(R.drawable.ic_launcher);
		mNotificationManager.notify(serialId,mBuilder.build());
    }

	/**
	 * Counter shared by all callers; it runs 1 to 99, then 0, then starts over.
	 */
	private static int index=0;
	/**
	 * Combines the current second, the counter and a random part. Second 7, index 3 and random
	 * 0.1234 give 7000000 + 30000 + 1234 = 7031234. Results stay below 60000000, and two equal
	 * results are possible, the later notice then replacing the earlier one. synchronized keeps
	 * the counter update whole across threads.
	 */
	public synchronized static int createSerialId(){
		index ++;
		if(index==100) index=0;
		Calendar c = Calendar.getInstance();
		int second = c.get(Calendar.SECOND);
		return 1000000*second+10000*index+(int)(10000*(Math.random())); 
	}    
    
}

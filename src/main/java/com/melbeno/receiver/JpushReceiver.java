/*
 * Parses JPush custom messages of the form "type,fields..." and sends each to a system
 * notification and to whichever app screens are open. Open screens are found through static
 * activity fields on ABDApplication, each null when that screen is absent. J1 and J4 are
 * new-message notices checked against stored message ids, J2 and J3 are bind requests and bind
 * results, and J5 carries sync messages or authorization requests. Registration and notification
 * actions are received but do nothing.
 */
package com.melbeno.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.melbeno.ABDApplication;
import com.melbeno.db.TerminalNewMsgDB;
import com.melbeno.db.TerminalNewPtpMsgDB;
import com.melbeno.util.NoticeUtil;

public class JpushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
	        // The type is everything before the first comma; a message with no comma is dropped
	        // with no notice.
	        String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
	        // If the message extra is absent, msg is null and indexOf throws here, outside the try
	        // below.
	        int index = msg.indexOf(",");
	        if(index<0){
	        	return;
	        }
	        String type = msg.substring(0,index);
	        // Example: "J1,42,7,Kid" gives type "J1" and content "42,7,Kid".
	        String content = msg.substring(index+1);
	        // Any exception in the branches below is caught and ignored, ending handling of that
	        // message; this covers a missing field, a non-numeric id or a failing screen callback.
	        try{
	        // J1 content is terminalId,msgId,showName, and msgId must parse as an int.
	        if("J1".equals(type)){
	        	String[] ss = content.split(",");
	            String terminalId = ss[0];
	            String msgId = ss[1];
	            String showName = ss[2];

	            int id = Integer.valueOf(msgId);
	            // With no chat screen open, the id is compared with the value
	            // TerminalNewMsgDB.newNoticeMsgId returns for this terminal, and only a larger id
	            // raises the tab notice and the notification. An open chat screen receives the id
	            // itself instead.
	            if(ABDApplication.chatActivity==null){
	        		int readMsgId = TerminalNewMsgDB.newNoticeMsgId(context,terminalId,id);
	            	if(id>readMsgId){
	        			//通知有新消息:
	            		if(ABDApplication.mainTabActivity!=null){
		            		ABDApplication.mainTabActivity.newMsgNotice(terminalId);
	            		}
	            		NoticeUtil.notifyMsgNotification(context, terminalId, showName);
	            	}
	            }else{
	            	ABDApplication.chatActivity.setNoticeNewMsgId(terminalId,showName,id);
	            }
	        }else if("J2".equals(type)){
	            String[] ss = content.split(",");
	            String requestUserPhone = ss[0];
	            String terminalId = ss[1];
	            String id = ss[3];
	            String showName = ss[4];
	            //要通知，并且要刷新"管理"界面,增加这个绑定要求:
	            NoticeUtil.notifyBindRequestNotification(context, terminalId,showName, requestUserPhone);
	            
	            // Each menu screen that exists gets the admin marker for this terminal, and the
	            // admin screen, if open, also adds the request to its list.
	            if(ABDApplication.menuActivity!=null){
	                ABDApplication.menuActivity.setTerminalAdminImage(terminalId,true);        	
	        	}
	            if(ABDApplication.menu2Activity!=null){
	                ABDApplication.menu2Activity.setTerminalAdminImage(terminalId,true);        	
	        	}
	            if(ABDApplication.menu3Activity!=null){
	                ABDApplication.menu3Activity.setTerminalAdminImage(terminalId,true);        	
	        	}
	            if(ABDApplication.terminalAdminActivity!=null){
	            	ABDApplication.terminalAdminActivity.addBindRequest(terminalId,id,requestUserPhone);
	            }
	        }else if("J3".equals(type)){
	            String[] ss = content.split(",");
	            int result = Integer.valueOf(ss[0]);
	            String terminalId = ss[1];
	            String utId = ss[3];
	            String showName = ss[4];
	            NoticeUtil.notifyBindResultNotification(context, terminalId, showName, result);
	            if(result==1){
	            	// With the main tab open the terminal is added there; otherwise the first-bind
	            	// screens are told instead.
	            	if(ABDApplication.mainTabActivity!=null){
	            		ABDApplication.mainTabActivity.addTerminalToChoose(utId, terminalId, showName);
	            	}else{
	            		// noticed sends bindPassNotice to at most one screen, in the order step 2,
	            		// parent info, step 1. Step 1, when open, still always gets bindPassShow.
	            		boolean noticed=false;
	            		//通知提交绑定成功:
	            		if(ABDApplication.firstBindStep2Activity!=null){
	            			noticed = true;
	            			ABDApplication.firstBindStep2Activity.bindPassNotice(terminalId,showName);
		            	}else if(ABDApplication.firstBindParentInfoActivity!=null){
		            		noticed = true;
		            		ABDApplication.firstBindParentInfoActivity.bindPassNotice(terminalId,showName);
		            	}
	            		
	            		
	            		if(ABDApplication.firstBindStep1Activity!=null){
	            			if(!noticed) ABDApplication.firstBindStep1Activity.bindPassNotice(terminalId,showName);
		            		ABDApplication.firstBindStep1Activity.bindPassShow(terminalId,showName);
		            	}
	            	}
	            }
	        }else if("J4".equals(type)){
	            String[] ss = content.split(",");
	            String terminalId = ss[0];
	            String msgId = ss[1];
	            String showName = ss[2];
	            int id = Integer.valueOf(msgId);
	            if(ABDApplication.ptpChatActivity==null){
	        		int readMsgId = TerminalNewPtpMsgDB.newNoticeMsgId(context,terminalId,id);
	            	if(id>readMsgId){
	        			//通知有新消息:
	            		if(ABDApplication.mainTabActivity!=null){
	                		ABDApplication.mainTabActivity.newPtpMsgNotice(terminalId);
	            		}
	            		NoticeUtil.notifyMsgNotification(context, terminalId, showName);
	            	}
	            }else{
	            	ABDApplication.ptpChatActivity.setNoticeNewMsgId(terminalId,showName,id);
	            }
	            
	            
	            
	        }else if("J5".equals(type)){
	            // J5 is cut with indexOf rather than split, so the trailing text keeps its own
	            // commas. Content "1,42,Kid,hi, all" yields subtype "1", terminal "42", show name
	            // "Kid" and text "hi, all". A missing comma makes substring throw into the catch.
	            int dt1 = content.indexOf(",");
	            String j5Type = content.substring(0,dt1);
	            content = content.substring(dt1+1);
	            dt1 = content.indexOf(",");
	            String terminalId = content.substring(0,dt1);
	            content = content.substring(dt1+1);
	        	// Subtype 1 is a sync message; subtype 2 is an authorization request whose next
	        	// field is its request id. Other subtypes do nothing.
	        	if("1".equals(j5Type)){
	        		dt1 = content.indexOf(",");
	        		String showName = content.substring(0,dt1);
	        		content = content.substring(dt1+1);
	        		//同步消息
                    NoticeUtil.notifySyncMsgNotification(context, terminalId,showName, content);
                    if(ABDApplication.menuActivity!=null){
                		ABDApplication.menuActivity.setSyncMsgNew(terminalId);
                    }
                    if(ABDApplication.menu2Activity!=null){
                		ABDApplication.menu2Activity.setSyncMsgNew(terminalId);
                    }
                    if(ABDApplication.menu3Activity!=null){
                		ABDApplication.menu3Activity.setSyncMsgNew(terminalId);
                    }
	        	}else if("2".equals(j5Type)){
	        		dt1 = content.indexOf(",");
	        		String allowRequestId = content.substring(0,dt1);
	        		content = content.substring(dt1+1);
	        		//授权请求
                    NoticeUtil.notifyAllowRequestNotification(context, terminalId,content,allowRequestId);
                    // Only menu2Activity is flagged for authorization requests.
                    if(ABDApplication.menu2Activity!=null){
                        ABDApplication.menu2Activity.setAllowRequestNew(terminalId);
                    }
	        	}
	        }
	        }catch(Exception e){
	        }
	        
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {

		}
	}
}

/*
 * Shows six tappable rows, each sending a different remote command to the server after the user
 * confirms it. Every row builds a TDAlertDialog. Its submit listener passes a fixed action word
 * ("sleep", "wakeup", "callback1", "callback2", "poweroff" or "reset") to act and then closes the
 * dialog. act posts the "doRemote" service request asynchronously. Its callback reports the
 * outcome as a short toast: network failure, success, or the server's error code turned into a
 * message.
 */
package com.melbeno.main;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbeno.ABDApplication;
import com.melbeno.GKHttp;
import com.melbeno.R;
import com.melbeno.app.WaitDialogActivity;
import com.melbeno.constant.StringConstant;
import com.melbeno.util.HttpReturnJsonUtil;
import com.melbeno.widget.TDAlertDialog;

import java.util.Map;

import org.json.JSONObject;

public class RemoteControlActivity extends WaitDialogActivity {

	/**
	 * The six command rows. They are only read in onCreate to attach click listeners, and nothing
	 * refers to them afterwards.
	 */
	private LinearLayout rcSleep, rcWakeup, rcCallback1, rcCallback2, rcPoweroff, rcReset;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remotecontrol);
		
		TextView headtitle = (TextView) findViewById(R.id.headtitle);
		headtitle.setText(R.string.title_remote_control);
		headtitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		
		ImageView headback = (ImageView)findViewById(R.id.headback);
		headback.setVisibility(View.VISIBLE);
		// The header's back icon goes through onBackPressed, so it behaves exactly like the system
		// back key.
		headback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RemoteControlActivity.this.onBackPressed();
			}
		});
		
		rcSleep = (LinearLayout)findViewById(R.id.rcSleep);
		rcWakeup = (LinearLayout)findViewById(R.id.rcWakeup);
		rcCallback1 = (LinearLayout)findViewById(R.id.rcCallback1);
		rcCallback2 = (LinearLayout)findViewById(R.id.rcCallback2);
		rcPoweroff = (LinearLayout)findViewById(R.id.rcPoweroff);
		rcReset = (LinearLayout)findViewById(R.id.rcReset);
		
		// each button asks for confirmation before sending its remote command
		rcSleep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final TDAlertDialog dlg = new TDAlertDialog(RemoteControlActivity.this,
						getResources().getString(R.string.alert_msg_sleep));
		        // act is only reached from this submit listener, so a command is sent only after
		        // confirmation. act returns at once because the request is asynchronous, so
		        // dismissing the dialog is not held up by the network.
		        dlg.setSubmitListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	act("sleep");
		                dlg.dismiss();
		            }
		        });
		        dlg.show();
			}
		});
		rcWakeup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final TDAlertDialog dlg = new TDAlertDialog(RemoteControlActivity.this,
						getResources().getString(R.string.alert_msg_wakeup));
		        dlg.setSubmitListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	act("wakeup");
		                dlg.dismiss();
		            }
		        });
		        dlg.show();
			}
		});
		rcCallback1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final TDAlertDialog dlg = new TDAlertDialog(RemoteControlActivity.this,
						getResources().getString(R.string.alert_msg_callback1));
		        dlg.setSubmitListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	act("callback1");
		                dlg.dismiss();
		            }
		        });
		        dlg.show();
			}
		});
		rcCallback2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final TDAlertDialog dlg = new TDAlertDialog(RemoteControlActivity.this,
						getResources().getString(R.string.alert_msg_callback2));
		        dlg.setSubmitListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	act("callback2");
		                dlg.dismiss();
		            }
		        });
		        dlg.show();
			}
		});
		rcPoweroff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final TDAlertDialog dlg = new TDAlertDialog(RemoteControlActivity.this,
						getResources().getString(R.string.alert_msg_poweroff));
		        dlg.setSubmitListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	act("poweroff");
		                dlg.dismiss();
		            }
		        });
		        dlg.show();
			}
		});
		rcReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final TDAlertDialog dlg = new TDAlertDialog(RemoteControlActivity.this,
						getResources().getString(R.string.alert_msg_reset));
		        dlg.setSubmitListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	act("reset");
		                dlg.dismiss();
		            }
		        });
		        dlg.show();
			}
		});
		
	}
	
	/**
	 * Sends one remote command. The token parameter map from the application gets two more
	 * entries: "s" naming the service ("doRemote") and "act" carrying the word chosen by the
	 * caller. The map is then posted to the service URL, and the result is handled in the
	 * callback.
	 */
	private void act(String act) {
		Map<String, String> paramsMap = ((ABDApplication)getApplication()).getJsonTokenMap(this);
		paramsMap.put("s", "doRemote");
		paramsMap.put("act", act);
		// The reply arrives in onHttpReturn. It is the only place the user learns whether the
		// command went through; the screen itself never changes.
		new GKHttp(this).requestReJSONObjectAsync("https://server.example/app/service.app",
				false, 1, paramsMap, new GKHttp.AsyncCallBack<JSONObject>() {
					@Override
					public void onHttpReturn(JSONObject result) {
			    		// A null result is treated as a failed request. A non-null result is split
			    		// by HttpReturnJsonUtil.isSuccess. On failure, the server's error code is
			    		// mapped to readable text by StringConstant.getErrorMsg, so an unknown
			    		// code still yields whatever that method returns.
			    		if (result == null)
			    			RemoteControlActivity.this.showShortToast(R.string.toast_http_fail2);
			    		else if (HttpReturnJsonUtil.isSuccess(result)) {
			    			RemoteControlActivity.this.showShortToast(R.string.toast_remote_control_act_success);
			    		} else {
			    			RemoteControlActivity.this.showShortToast(
			    					StringConstant.getErrorMsg(
			    							HttpReturnJsonUtil.getErrorCode(result)));
				    	}
					}
		});
	}
}

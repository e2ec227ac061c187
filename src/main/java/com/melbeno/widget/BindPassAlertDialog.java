/*
 * Confirmation dialog built on PopDialog from the bindpassalertview layout: callers fill both tip
 * lines with setTip, attach the submit action with setSubmitListener, then call show. Cancel and
 * the back key dismiss it, and the volume keys change media volume while it has focus.
 */
package com.melbeno.widget;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbeno.R;

public class BindPassAlertDialog extends PopDialog
{
	protected Activity context;
	private TextView submitB;
	private TextView tip1TV;
	private TextView tip2TV;
	
	public BindPassAlertDialog(final Activity context)
	{
		this.context = context;
		
		LinearLayout view = (LinearLayout) ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bindpassalertview, null);
		setView(view);
		
		tip1TV = (TextView)view.findViewById(R.id.tip1);
		tip2TV = (TextView)view.findViewById(R.id.tip2);
		
		TextView cancelB = (TextView)view.findViewById(R.id.cancel);

		cancelB.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0){
				dismiss();
			}
		});
		
		// Submit has no listener until setSubmitListener runs, so a tap before then does nothing.
		submitB = (TextView)view.findViewById(R.id.submit);
		
		//监听为了点击物理返回按钮退出对话框，并处理音量键
		view.setFocusable(true);
		// The root view must be focusable, also in touch mode, or it never receives the key events
		// handled below.
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(new View.OnKeyListener() {
			  @Override
			  public boolean onKey(View v, int keyCode, KeyEvent event) {
				 // Acting only on ACTION_DOWN keeps one press from firing twice, once on down and
				 // once on up.
				 if(KeyEvent.KEYCODE_BACK == keyCode && event.getAction()==KeyEvent.ACTION_DOWN ){
					 dismiss();
				 }else if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {  
					AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
					int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);  
					// Moves STREAM_MUSIC down by one step and shows the system volume bar; the up
					// branch below mirrors it.
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (currentVolume - 1), AudioManager.FLAG_SHOW_UI);  
				}else if (KeyEvent.KEYCODE_VOLUME_UP == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {  
					AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
					int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);  
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (currentVolume + 1), AudioManager.FLAG_SHOW_UI);  
				}
				// Returning false leaves every key unconsumed, so default handling still runs
				// after these actions.
				return false;
			  }
		});
	}
	
	public void setTip(String tip1,String tip2){
		tip1TV.setText(tip1);
		tip2TV.setText(tip2);
	}
	
	public void setSubmitListener(View.OnClickListener listener){
		submitB.setOnClickListener(listener);
	}
	
	public void show(){
		super.show(context);
	}
	
}

/*
 * Builds a confirm-style popup from the tdalertview layout, showing a title with cancel and submit
 * buttons. Cancel and the Back key dismiss it, and the volume keys change the music stream volume
 * while it has focus. The caller sets the submit action and text, then calls show.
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

public class TDAlertDialog extends PopDialog {

	/**
	 * Used both to show the dialog and to reach the audio service from the key listener.
	 */
	protected Activity context;
    private TextView submitB;

	public TDAlertDialog(final Activity context,String title){
		this.context = context;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	
		LinearLayout view = (LinearLayout)inflater.inflate(R.layout.tdalertview, null);
		setView(view);
		TextView titleTV = (TextView)view.findViewById(R.id.tip);
		titleTV.setText(title);
		TextView cancelB = (TextView)view.findViewById(R.id.cancel);
		cancelB.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				dismiss();
			}});
		
		submitB = (TextView)view.findViewById(R.id.submit);
	
		// The inflated root must be focusable, or the key listener below receives no key events.
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
					dismiss();
				}else if(KeyEvent.KEYCODE_VOLUME_DOWN == keyCode && event.getAction() == KeyEvent.ACTION_DOWN){
					AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
					int currentVolume = mAudioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							currentVolume - 1, AudioManager.FLAG_SHOW_UI);
				}else if(KeyEvent.KEYCODE_VOLUME_UP == keyCode && event.getAction() == KeyEvent.ACTION_DOWN){
					AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
					int currentVolume = mAudioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							currentVolume + 1, AudioManager.FLAG_SHOW_UI);
				}
				// Returns false even after handling a key, so the event is not consumed.
				return false;
			}
		});
	}
	
	/**
	 * Submit has no click handler until this is called, and the constructor must have run so that
	 * submitB is set.
	 */
	public void setSubmitListener(View.OnClickListener l){
		submitB.setOnClickListener(l);
	}
	
	public void setSubmitTxt(int res){
		submitB.setText(res);
	}
	
	public void show(){
		super.show(context);
	}
		
}

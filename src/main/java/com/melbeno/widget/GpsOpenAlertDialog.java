/*
 * Builds a pop-up dialog from the gpsopen_alertview layout that closes from its close view or the
 * Back key, and that steps the music stream volume while its root view holds focus. The inflated
 * root goes to PopDialog's setView, and show passes the stored activity to PopDialog's show.
 */
package com.melbeno.widget;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melbeno.R;

public class GpsOpenAlertDialog extends PopDialog{
	
	/**
	 * Kept so show can pass the activity to PopDialog and so the key listener can reach the audio
	 * service.
	 */
	protected Activity context;
	
	public GpsOpenAlertDialog(Activity context){
		this.context=context;
		LinearLayout v=(LinearLayout)((LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE )).inflate(R.layout.gpsopen_alertview, null);
		setView(v);
		
		((View)v.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				dismiss();
			}
		});
		
		// The key listener only gets Back and volume keys while this view can hold focus,
		// including in touch mode.
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View view, int keyCode, KeyEvent event) {
					// Back dismisses on key down but then falls through to return false, so the
					// event is not reported as consumed.
					if (KeyEvent.KEYCODE_BACK == keyCode
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						dismiss();
						
					}
                    else if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
                    	// Volume keys are handled by hand on the music stream, one step per key
                    	// press; the event is consumed so no other handler changes it again.
                    	if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    	AudioManager mAudioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        				int mVoice=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVoice-1, AudioManager.FLAG_SHOW_UI);
                    	}
                    	return true;
					}
					else if (KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
						AudioManager mAudioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        				int mVoice=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVoice+1, AudioManager.FLAG_SHOW_UI);
						}
						return true;
					}
                    // Any other key, Back included, is left unconsumed.
                    return false;
				}
			});
	}
	
	public void show() {
		super.show(this.context);
	}
	
}

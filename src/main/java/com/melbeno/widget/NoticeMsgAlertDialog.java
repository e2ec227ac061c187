/*
 * Abstract notice dialog that shows a title and a message with a toggleable check box and two
 * close controls. Both close controls dismiss and then call onClose with the current check state,
 * which subclasses implement; the Back key dismisses without calling onClose. Volume keys step the
 * music stream while the root view holds focus, and show passes the stored activity to PopDialog.
 */
package com.melbeno.widget;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbeno.R;

public abstract class NoticeMsgAlertDialog extends PopDialog{
	
	protected Activity context;
	private ImageView ck;
	/**
	 * Starts unchecked for each dialog; the click handler swaps the image before flipping the
	 * flag, so the drawable always matches the new value.
	 */
	private boolean checked=false;
	
	public NoticeMsgAlertDialog(Activity context,String title,String msg){
		this.context=context;
		LinearLayout v=(LinearLayout)((LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE )).inflate(R.layout.noticemsg_alertview, null);
		setView(v);
		((TextView)(v.findViewById(R.id.title))).setText(title);
		((TextView)(v.findViewById(R.id.content))).setText(msg);
		
		View close=(View)v.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				dismiss();
				onClose(checked);
			}
		});
		
		View closeB=v.findViewById(R.id.closeB);
		closeB.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				dismiss();
				onClose(checked);
			}
		});
		
		ck = (ImageView)v.findViewById(R.id.ck);
		View ckLL = (View)v.findViewById(R.id.ckLL);
		ckLL.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				if(checked)
					ck.setImageResource(R.drawable.choose_n);
				else
					ck.setImageResource(R.drawable.choose_y);
				checked=!checked;
			}
		});
		
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View view, int keyCode, KeyEvent event) {
					// Back only dismisses; onClose is not called on this path.
					if (KeyEvent.KEYCODE_BACK == keyCode
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						dismiss();
						
					}
                    else if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
                    	AudioManager mAudioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        				int mVoice=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVoice-1, AudioManager.FLAG_SHOW_UI);
					}
					else if (KeyEvent.KEYCODE_VOLUME_UP == keyCode
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						AudioManager mAudioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        				int mVoice=mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVoice+1, AudioManager.FLAG_SHOW_UI);
					}
                    // Every key returns false, so later handlers still receive it.
                    return false;
				}
			});
	}
	
	public void show() {
		super.show(this.context);
	}
	
	/**
	 * Receives whether the box was ticked when a close control was pressed.
	 */
	public abstract void onClose(boolean checked);
}

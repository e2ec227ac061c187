/*
 * Image view that shows a static voice icon when idle and an animated background while a sound
 * plays. Playback is delegated to a MediaPlayerRingEx, whose listener interface this view
 * implements. play does nothing until setMediaPlayerEx has supplied a player.
 */
package com.melbeno.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melbeno.R;

/**
 * 语音播放时显示状态
 */
public class RingImageView extends ImageView implements MediaPlayerRingEx.MediaPlayerRingExListener {

	private MediaPlayerRingEx mediaPlayerEx;
	
	public RingImageView(Context context) {
		this(context, null);
	}

	public RingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Starts in the idle state so the static icon is visible before any playback.
		showPlayStop();
	}

	public void play(int ringResource) {
		if (this.mediaPlayerEx != null) {
			mediaPlayerEx.play(ringResource, this);
		}
	}
	
	public void setMediaPlayerEx(MediaPlayerRingEx mediaPlayerEx) {
		this.mediaPlayerEx = mediaPlayerEx;
	}
	
	/**
	 * 静态图切换为动态图
	 */
	public void showPlayStart() {
		setBackgroundResource(R.drawable.leftvoicing_draw);             
		AnimationDrawable ad = (AnimationDrawable) getBackground();  
		ad.start();
		// Clearing the foreground image lets the animated background show through.
		setImageResource(0);
	}
	
	/**
	 * 动态图切换为静态图
	 */
	public void showPlayStop() {		
		// getBackground may be null here, for example at construction when no background is set.
		AnimationDrawable ad = (AnimationDrawable) getBackground();
		if (ad != null) {
			ad.stop();  
			setBackgroundResource(0);
		}
		setImageResource(R.drawable.leftvoice);
	}
}

/*
 * Plays raw resource sounds on a single MediaPlayer, with one listener at a time shown as playing.
 * Calling play again with the listener that is already playing only pauses and clears it, so the
 * same call toggles start and stop. Completion, stop and release all report showPlayStop and clear
 * the listener.
 */
package com.melbeno.widget;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

//播放声音流程
public class MediaPlayerRingEx {
	private MediaPlayer mediaPlayer;
	private MediaPlayerRingExListener listener;
	private Context context;
	
	public MediaPlayerRingEx(Context context){
		this.context=context;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if (listener != null){
					listener.showPlayStop();
					listener=null;
				}
			}
		});
	}
	
	/**
	 * ringh is a raw resource id; a null listener makes the call do nothing.
	 */
	public void play(int ringh, MediaPlayerRingExListener liste) {
		if (liste == null)
			return;
		boolean playing = false;
		if (mediaPlayer.isPlaying() == true) {
			playing = true;
			mediaPlayer.pause();
			if (listener != null)
				listener.showPlayStop();
		}
		
		if (!playing || (this.listener != liste)) {
			this.listener = liste;
			mediaPlayer.reset();
			try {
				
				// The raw resource is opened as a descriptor with offset and length and is closed
				// right after setDataSource.
				AssetFileDescriptor file=context.getResources().openRawResourceFd(ringh);  
				mediaPlayer.setDataSource(file.getFileDescriptor(),file.getStartOffset(),file.getLength());  
				file.close();
				mediaPlayer.prepare();
				listener.showPlayStart();
				
				mediaPlayer.start();

			} catch (Exception e) {
				// On any failure, a missing resource included, the new listener is told to show
				// stop but stays set.
				if (listener != null)
					listener.showPlayStop();
			}
		} else
			this.listener = null;
	}
	
	public boolean stop() {
		boolean ret = false;
		if (mediaPlayer.isPlaying() == true) {
			ret = true;
			mediaPlayer.pause();
			if (listener != null){
				listener.showPlayStop();
				listener=null;
			}
		}
		return ret;
	}
	
	public void release() {
		if (mediaPlayer.isPlaying() == true) {
			mediaPlayer.pause();
			if (listener != null){
				listener.showPlayStop();
				listener=null;
			}
		}
		mediaPlayer.release();
	}
	
	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}
	
	
	public interface MediaPlayerRingExListener {
		void showPlayStart();

		void showPlayStop();

	}
}

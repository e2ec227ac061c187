/*
 * Shares one MediaPlayer among list items, each a JSONObject registered with its own listener, and
 * plays a file as a per-item toggle. play looks up the item's listener and pauses whatever is
 * playing, telling that listener to show stop. It then starts the new file, unless the paused
 * listener was this item's own, in which case the call only stops. olitem is the item now playing
 * and is cleared on completion, stop, failure and release; releaseListener drops an item and halts
 * playback only when its listener is the current one.
 */
package com.melbeno.widget;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MediaPlayerEx {
	private MediaPlayer mediaPlayer;
	private JSONObject olitem;
	private MediaPlayerExListener listener;
	/**
	 * Keyed by the JSONObject itself; JSONObject does not override equals, so lookups match only
	 * the same instance.
	 */
	private Map<JSONObject,MediaPlayerExListener> map = new HashMap<JSONObject,MediaPlayerExListener>();
	private JSONObject lastClickOlitem;

	public MediaPlayerEx() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if (listener != null)
					listener.showPlayStop();
				olitem = null;
			}
		});
	}

	public void play(File file, JSONObject olitem) {

		MediaPlayerExListener listener = map.get(olitem);
		// Items never passed to registerListener are ignored.
		if(listener==null)
			return;
		boolean playing = false;
		if (mediaPlayer.isPlaying() == true) {
			playing = true;
			mediaPlayer.pause();
			if (this.listener != null)
				this.listener.showPlayStop();
			this.olitem = null;
		}
		// Nothing playing: start. Another listener playing: pause it and start this one. This
		// listener playing: only the pause above happens, so the call acts as stop.
		if (!playing || (this.listener != listener)) {
			this.listener = listener;
			mediaPlayer.reset();
			try {
				mediaPlayer.setDataSource(file.getAbsolutePath());
				mediaPlayer.prepare();
				// showPlayStart runs only after prepare succeeds, so a failed load reports only
				// showPlayStop.
				listener.showPlayStart();
				this.olitem = olitem;
				mediaPlayer.start();

			} catch (Exception e) {
				if (listener != null)
					listener.showPlayStop();
				this.olitem = null;
			}
		}

	}

	/**
	 * Only swaps in the listener and shows it as started; the player is not touched.
	 */
	public void setPlaying(MediaPlayerExListener listener) {
		listener.showPlayStart();
		this.listener = listener;

	}

	public boolean stop() {
		boolean ret = false;
		if (mediaPlayer.isPlaying() == true) {
			ret = true;
			mediaPlayer.pause();
			if (listener != null)
				listener.showPlayStop();
			olitem = null;

		}
		return ret;
	}

	public void replay() {
		if (listener != null && listener instanceof VoiceUrlImageView) {
			((VoiceUrlImageView) listener).broadcastVoiceFile();
		}
	}

	public void releaseListener(JSONObject olitem) {
		MediaPlayerExListener removeLet = map.remove(olitem);
		if (removeLet != null) {
			if (mediaPlayer.isPlaying()) {
				if (listener == removeLet) {
					mediaPlayer.pause();
					if (listener != null)
						listener.showPlayStop();
					listener = null;
					this.olitem = null;
					// lastClickOlitem is cleared only here, when the released item was also the
					// one playing.
					if (lastClickOlitem == olitem) {
						lastClickOlitem = null;
					}
				}
			}
		}
	}

	public void release() {
		if (mediaPlayer.isPlaying() == true) {
			mediaPlayer.pause();
			if (listener != null)
				listener.showPlayStop();
			olitem = null;
		}
		map.clear();
		mediaPlayer.release();
	}

	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	public void registerListener(JSONObject olitem, MediaPlayerExListener listener) {
		map.put(olitem, listener);

	}

	public JSONObject getPalyingItem(){
		return olitem;
	}

	public JSONObject getLastClickOlitem() {
		return lastClickOlitem;
	}

	public void setLastClickOlitem(JSONObject lastClickOlitem) {
		this.lastClickOlitem = lastClickOlitem;
	}

	public interface MediaPlayerExListener {
		public void showPlayStart();

		public void showPlayStop();

	}
}

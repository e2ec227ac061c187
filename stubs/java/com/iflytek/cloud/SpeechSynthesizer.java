// Stand-in for the iFlytek speech SDK's SpeechSynthesizer: keeps its parameters and reports each text as spoken.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {

	private final Map<String, String> params = new HashMap<String, String>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
		SpeechSynthesizer synthesizer = new SpeechSynthesizer();
		if (listener != null) {
			synthesizer.handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onInit(0);
				}
			});
		}
		return synthesizer;
	}

	public boolean setParameter(String key, String value) {
		params.put(key, value);
		return true;
	}

	/** Speaks text: the listener hears buffering, begin, progress and completion (no error) on the main thread. */
	public int startSpeaking(final String text, final SynthesizerListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				int end = text.length();
				listener.onBufferProgress(100, 0, end, null);
				listener.onSpeakBegin();
				listener.onSpeakProgress(100, 0, end);
				listener.onCompleted(null);
			}
		});
		return 0;
	}
}

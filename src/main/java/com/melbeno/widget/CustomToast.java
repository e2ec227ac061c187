package com.melbeno.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melbeno.R;

/**
 * A short message in the look of layout custom_toast, shown for a given time in a toast window,
 * so it stays up when the activity finishes right after. May be called from any thread: the
 * view work is posted to the main thread.
 */
public class CustomToast {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Context context;
	private final ViewGroup parent;
	private Toast toast;

	private final Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			handler.removeCallbacks(this);
			if (toast != null) {
				toast.cancel();
				toast = null;
			}
		}
	};

	/**
	 * parent only lends its layout parameters to the inflated view; callers pass
	 * findViewById(R.id.toast_custom_parent), which is null as no activity layout holds it.
	 */
	public CustomToast(Context context, ViewGroup parent) {
		this.context = context;
		this.parent = parent;
	}

	/** Shows the text textRes for ms milliseconds. */
	public void show(final int textRes, final int ms) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				hideRunnable.run();
				View view = LayoutInflater.from(context).inflate(R.layout.custom_toast, parent, false);
				((TextView) view.findViewById(R.id.tvToastContent)).setText(textRes);
				toast = new Toast(context.getApplicationContext());
				toast.setView(view);
				toast.setDuration(ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
				toast.show();
				handler.postDelayed(hideRunnable, ms);
			}
		});
	}

	/** Hides the message now. */
	public void hide() {
		handler.post(hideRunnable);
	}
}

package com.melbeno;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.function.Supplier;

import org.robolectric.shadows.ShadowToast;

/** What the app's tests share: waiting for the app's async work, and reading what it showed. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Runs the main looper until the app's threads and replies give a value, for up to 15 seconds. */
	public static <T> T waitFor(Supplier<T> value) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			T v = value.get();
			if (v != null && !Boolean.FALSE.equals(v)) {
				return v;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting");
		return null;
	}

	/** The text of the latest toast, plain or the app's own (CustomToast), or null. */
	public static String toastText() {
		shadowOf(Looper.getMainLooper()).idle();
		if (ShadowToast.getLatestToast() == null) {
			return null;
		}
		View view = ShadowToast.getLatestToast().getView();
		TextView custom = view == null ? null : view.findViewById(R.id.tvToastContent);
		return custom != null ? custom.getText().toString() : ShadowToast.getTextOfLatestToast();
	}
}

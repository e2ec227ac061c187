package com.melbeno;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.FutureTask;
import java.util.function.Supplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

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

	/**
	 * The app's threads outlive a test and may post to the main looper while Robolectric sets up the next one,
	 * where it runs the queue before there is an activity thread or application and that work fails the next
	 * test. Until then only Robolectric's own set-up task runs; the earlier test's posts are dropped
	 * (robolectric.properties).
	 */
	@Implements(Handler.class)
	public static class StalePostsDropped {
		@RealObject
		private Handler handler;

		@Implementation
		protected void dispatchMessage(Message msg) {
			if (RuntimeEnvironment.getActivityThread() != null || msg.getCallback() instanceof FutureTask) {
				reflector(HandlerReflector.class, handler).dispatchMessage(msg);
			}
		}

		@ForType(Handler.class)
		interface HandlerReflector {
			@Direct
			void dispatchMessage(Message msg);
		}
	}
}

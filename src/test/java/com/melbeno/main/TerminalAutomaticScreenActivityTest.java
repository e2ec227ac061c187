package com.melbeno.main;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melbeno.R;
import com.melbeno.login.CommonLoginActivityTest;
import com.melbeno.stub.WatchServer;
import com.melbeno.widget.TextRatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TerminalAutomaticScreenActivityTest {

	private WatchServer server;

	@Before
	public void setUp() {
		server = CommonLoginActivityTest.loggedIn("13900000001", "secret1", "10011003");
	}

	@Test
	public void aSavedStopIsShownOnReopening() {
		TerminalAutomaticScreenActivity screen = open();
		TextRatingBar bar = screen.findViewById(R.id.textRatingBar);
		assertEquals(1, bar.mRating); // the watch's 10 seconds
		waitFor(() -> bar.getWidth() > 0);
		// a tap on the fourth stop, "20秒"
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 3 / 4f;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		screen.findViewById(R.id.save).performClick();
		waitFor(() -> "设置成功".equals(toastText()));

		assertEquals("20", server.requests("setAutoOffScreenSetting").get(0).get("autoOffScreen"));
		assertEquals(3, ((TextRatingBar) open().findViewById(R.id.textRatingBar)).mRating);
	}

	private static TerminalAutomaticScreenActivity open() {
		TerminalAutomaticScreenActivity a = Robolectric.buildActivity(TerminalAutomaticScreenActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.showlayout).getVisibility() == View.VISIBLE);
		return a;
	}
}

package com.melbeno.main;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static com.melbeno.main.TerminalAdminActivityTest.logInHome;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melbeno.R;
import com.melbeno.stub.WatchServer;
import com.melbeno.widget.RulerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TerminalMovingTargetActivityTest {

	private WatchServer server;

	@Before
	public void setUp() {
		server = WatchServer.start();
		server.addAccount("13900000001", "secret1");
		server.bind("13900000001", "10011001");
	}

	@Test
	public void aTargetTappedOnTheRulerIsSavedAndShownOnReopening() throws Exception {
		logInHome("13900000001", "secret1");
		TerminalMovingTargetActivity target = open();
		TextView steps = target.findViewById(R.id.tv_step_num);
		RulerView ruler = target.findViewById(R.id.rv_view);
		assertEquals("2000", steps.getText().toString()); // the watch has no target yet
		assertEquals(1, ruler.mRating);
		waitFor(() -> ruler.getWidth() > 0);
		// a tap just right of the last tick, 20000
		int left = (ruler.getPaddingLeft() + ruler.getPaddingRight()) / 2 + 20;
		float x = ruler.getWidth() - left - 6;
		long now = SystemClock.uptimeMillis();
		ruler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, ruler.getHeight() / 2f, 0));
		ruler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, ruler.getHeight() / 2f, 0));
		assertEquals("20000", steps.getText().toString());
		target.findViewById(R.id.bt_save).performClick();
		waitFor(() -> "设置成功".equals(toastText()));

		assertEquals("20000", server.requests("setMovingTarget").get(0).get("stepValue"));
		TerminalMovingTargetActivity reopened = open();
		assertEquals("20000", ((TextView) reopened.findViewById(R.id.tv_step_num)).getText().toString());
		assertEquals(19, ((RulerView) reopened.findViewById(R.id.rv_view)).mRating);
	}

	/** The target screen as the step screen opens it (no extras), once its target has arrived. */
	private static TerminalMovingTargetActivity open() {
		TerminalMovingTargetActivity a = Robolectric.buildActivity(TerminalMovingTargetActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.showlayout).getVisibility() == View.VISIBLE);
		return a;
	}
}

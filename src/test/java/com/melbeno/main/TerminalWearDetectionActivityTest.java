package com.melbeno.main;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static com.melbeno.main.TerminalAdminActivityTest.logInHome;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbeno.R;
import com.melbeno.stub.WatchServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TerminalWearDetectionActivityTest {

	private WatchServer server;

	@Before
	public void setUp() {
		server = WatchServer.start();
		server.addAccount("13900000001", "secret1");
		server.bind("13900000001", "10011003");
	}

	/** Presses "start" on the wear check's first screen (opened from "more functions" with no extras). */
	private static ActivityController<TerminalWearDetectionActivity> startCheck() {
		TerminalOpenWearDetectionActivity open = Robolectric.buildActivity(TerminalOpenWearDetectionActivity.class)
				.setup().get();
		open.findViewById(R.id.bt_open_detection).performClick();
		Intent next = shadowOf(open).getNextStartedActivity();
		assertEquals(TerminalWearDetectionActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(TerminalWearDetectionActivity.class, next).setup();
	}

	@Test
	public void theWatchsAnswerIsShownAndAFailedRequestShowsTheFailureText() throws Exception {
		logInHome("13900000001", "secret1");
		ActivityController<TerminalWearDetectionActivity> check = startCheck();
		TerminalWearDetectionActivity wear = check.get();
		waitFor(() -> wear.findViewById(R.id.wear_rl).getVisibility() == View.VISIBLE);

		assertEquals("手表未佩戴", ((TextView) wear.findViewById(R.id.detection_state_tv)).getText().toString());
		ImageView state = wear.findViewById(R.id.is_not_wear);
		assertEquals(R.drawable.notwear, shadowOf(state.getDrawable()).getCreatedFromResId());
		assertEquals(1, server.calls("sendT28"));
		check.pause().stop().destroy();

		// the next check is sent, then the server can't be reached for the watch's answer
		ActivityController<TerminalWearDetectionActivity> again = startCheck();
		waitFor(() -> server.calls("sendT28") == 2);
		long sent = System.currentTimeMillis();
		waitFor(() -> System.currentTimeMillis() - sent > 1500);
		server.stop();
		waitFor(() -> "请求失败".equals(toastText()));

		TerminalWearDetectionActivity failed = again.get();
		assertEquals("手表未响应，请重新检测。",
				((TextView) failed.findViewById(R.id.detection_state_tv)).getText().toString());
		assertEquals(View.VISIBLE, failed.findViewById(R.id.recapture).getVisibility());
		again.pause().stop().destroy();
	}
}

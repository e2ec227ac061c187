package com.melbeno.main;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;

import com.melbeno.R;
import com.melbeno.login.CommonLoginActivityTest;
import com.melbeno.stub.WatchServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TerminalSoakingTipActivityTest {

	private WatchServer server;

	@Before
	public void setUp() {
		server = CommonLoginActivityTest.loggedIn("13900000001", "secret1", "10011003");
	}

	@Test
	public void theSwitchTurnedOnIsShownOnReopening() {
		TerminalSoakingTipActivity screen = open();
		Button button = screen.findViewById(R.id.save);
		assertEquals("开启浸水提醒", button.getText().toString());
		button.performClick();
		waitFor(() -> "设置成功".equals(toastText()));

		assertEquals("关闭浸水提醒", button.getText().toString());
		assertEquals("1", server.requests("setSoakingNoticeSetting").get(0).get("soakingNotice"));
		assertEquals("关闭浸水提醒", ((Button) open().findViewById(R.id.save)).getText().toString());
	}

	private static TerminalSoakingTipActivity open() {
		TerminalSoakingTipActivity a = Robolectric.buildActivity(TerminalSoakingTipActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.showlayout).getVisibility() == View.VISIBLE);
		return a;
	}
}

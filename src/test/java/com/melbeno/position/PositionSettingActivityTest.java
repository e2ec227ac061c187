package com.melbeno.position;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.Button;

import com.melbeno.R;
import com.melbeno.login.CommonLoginActivityTest;
import com.melbeno.stub.WatchServer;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PositionSettingActivityTest {

	private WatchServer server;

	@Before
	public void setUp() {
		server = CommonLoginActivityTest.loggedIn("13900000003", "secret3", "10011003");
	}

	/** Opens continuous positioning as the more-functions screen does (no extras) and waits for its switch. */
	private static Button openSwitch() {
		PositionSettingActivity screen = Robolectric.buildActivity(PositionSettingActivity.class).setup().get();
		Button button = screen.findViewById(R.id.bt_open_position);
		waitFor(() -> button.isShown());
		return button;
	}

	@Test
	public void theToggleIsStoredAndAFailedSaveLeavesTheSwitchAsItWas() throws Exception {
		Button button = openSwitch();
		String open = button.getContext().getString(R.string.open_continuous_positioning);
		String close = button.getContext().getString(R.string.close_continuous_positioning);
		assertEquals(open, button.getText().toString());
		button.performClick();
		waitFor(() -> button.getContext().getString(R.string.set_success).equals(toastText()));
		assertEquals(close, button.getText().toString());
		Button reopened = openSwitch();
		assertEquals(close, reopened.getText().toString());

		// the same account logs in on another phone, so this phone's login has expired
		try (InputStream in = new URL("http://server.example/app/service.app?s=login&loginName=13900000003"
				+ "&loginPwd=secret3").openStream()) {
			in.readAllBytes();
		}
		reopened.performClick();
		waitFor(() -> "登陆过期，请重新登陆".equals(toastText()));
		assertEquals(close, reopened.getText().toString());
		reopened.performClick();
		waitFor(() -> server.calls("syncPositionSet") == 3);
		List<Map<String, String>> sent = server.requests("syncPositionSet");
		assertEquals("1", sent.get(0).get("positionSet"));
		assertEquals("0", sent.get(1).get("positionSet"));
		assertEquals("0", sent.get(2).get("positionSet"));
	}
}

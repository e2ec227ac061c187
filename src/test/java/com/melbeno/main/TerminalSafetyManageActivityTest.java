package com.melbeno.main;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.melbeno.R;
import com.melbeno.login.CommonLoginActivityTest;
import com.melbeno.stub.WatchServer;

import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TerminalSafetyManageActivityTest {

	private WatchServer server;

	@Before
	public void setUp() {
		server = CommonLoginActivityTest.loggedIn("13900000001", "secret1", "10011003");
	}

	/** Opens the screen as the type-3 home does for this watch (its systemsettingtype is 4). */
	private static TerminalSafetyManageActivity open() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TerminalSafetyManageActivity.class)
				.putExtra("systemsettingtype", 4);
		TerminalSafetyManageActivity a = Robolectric.buildActivity(TerminalSafetyManageActivity.class, i).setup().get();
		waitFor(() -> a.findViewById(R.id.showlayout).getVisibility() == View.VISIBLE);
		return a;
	}

	private static int shown(TerminalSafetyManageActivity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void savedSettingsAreWhatTheScreenShowsWhenOpenedAgain() {
		TerminalSafetyManageActivity screen = open();
		assertEquals(R.drawable.set_close, shown(screen, R.id.fireWall1OpenSwitch));
		assertEquals(R.drawable.set_open, shown(screen, R.id.lostRobNoticeOpenSwitch));
		screen.findViewById(R.id.fireWall1OpenSwitch).performClick();
		screen.findViewById(R.id.fireWall4OpenSwitch).performClick();
		screen.findViewById(R.id.lostRobNoticeOpenSwitch).performClick();
		screen.findViewById(R.id.powerOffSendMsgOpenSwitch).performClick();
		screen.findViewById(R.id.submit).performClick();
		waitFor(() -> screen.getString(R.string.toast_sync_success2).equals(toastText()));

		Map<String, String> sent = server.requests("setSafetySetting").get(0);
		assertEquals("5", sent.get("comunicationFireWall"));
		assertEquals("0", sent.get("lostRobNotice"));
		assertEquals("1", sent.get("powerOffSendMsg"));
		TerminalSafetyManageActivity again = open();
		assertEquals(R.drawable.set_open, shown(again, R.id.fireWall1OpenSwitch));
		assertEquals(R.drawable.set_close, shown(again, R.id.fireWall2OpenSwitch));
		assertEquals(R.drawable.set_open, shown(again, R.id.fireWall4OpenSwitch));
		assertEquals(R.drawable.set_close, shown(again, R.id.lostRobNoticeOpenSwitch));
		assertEquals(R.drawable.set_open, shown(again, R.id.powerOffSendMsgOpenSwitch));
		assertEquals(View.VISIBLE, again.findViewById(R.id.studyForbiddenSendMsgLL).getVisibility());
		assertEquals(Set.of(), server.cleartext());
	}
}

package com.melbeno.main;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static com.melbeno.main.Menu2ActivityTest.openHome;
import static com.melbeno.main.Menu2ActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.melbeno.R;
import com.melbeno.login.CommonLoginActivity;
import com.melbeno.login.CommonLoginActivityTest;
import com.melbeno.stub.WatchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TerminalModelSetActivityTest {

	private static TerminalModelSetActivity open(Intent i) {
		TerminalModelSetActivity screen = Robolectric.buildActivity(TerminalModelSetActivity.class, i).setup().get();
		waitFor(() -> screen.findViewById(R.id.showlayout).getVisibility() == View.VISIBLE);
		return screen;
	}

	/** Logs in an account bound to the type-2 watch 1002 and opens its home. */
	private static Menu2Activity home(WatchServer server) {
		server.addAccount("13900000001", "secret1");
		server.bind("13900000001", "10011002");
		CommonLoginActivity login = CommonLoginActivityTest.logIn("13900000001", "secret1");
		return openHome(waitFor(() -> shadowOf(login).getNextStartedActivity()).getStringExtra("menuinfo"));
	}

	@Test
	public void aChangedModeAndPasswordAreSavedAndShownOnTheHome() {
		WatchServer server = WatchServer.start();
		Menu2Activity home = home(server);
		assertEquals("守护模式", text(home, R.id.modeltxt));
		home.findViewById(R.id.modelsetLL).performClick();
		Intent request = shadowOf(home).getNextStartedActivity();
		TerminalModelSetActivity screen = open(request);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.shutdownLL).getVisibility());
		assertEquals("135790", text(screen, R.id.passwdET));

		screen.findViewById(R.id.model1).performClick();
		((EditText) screen.findViewById(R.id.passwdET)).setText("24681");
		screen.findViewById(R.id.submit).performClick();
		assertEquals("请输入6位解锁密码", toastText());
		assertEquals(0, server.calls("setAppFreeUse"));

		((EditText) screen.findViewById(R.id.passwdET)).setText("246810");
		screen.findViewById(R.id.submit).performClick();
		waitFor(() -> screen.isFinishing());
		assertEquals("设置成功，已同步到手表", toastText());
		shadowOf(home).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertEquals("自由模式", text(home, R.id.modeltxt));

		TerminalModelSetActivity reopened = open(request);
		assertEquals(View.VISIBLE, reopened.findViewById(R.id.ck1).getVisibility());
		assertEquals("246810", text(reopened, R.id.passwdET));
	}

	@Test
	public void aTimeTooLongForANumberIsRefusedWithItsToast() {
		WatchServer server = WatchServer.start();
		Menu2Activity home = home(server);
		home.findViewById(R.id.modelsetLL).performClick();
		TerminalModelSetActivity screen = open(shadowOf(home).getNextStartedActivity());

		((EditText) screen.findViewById(R.id.noManGetCallTimeET)).setText("99999999999");
		screen.findViewById(R.id.submit).performClick();
		assertEquals("无人接听时长不能少于20秒", toastText());

		((EditText) screen.findViewById(R.id.noManGetCallTimeET)).setText("30");
		((EditText) screen.findViewById(R.id.heartbeatET)).setText("99999999999");
		screen.findViewById(R.id.submit).performClick();
		assertEquals("心跳间隔需在5到15分钟之间", toastText());
		assertEquals(0, server.calls("setAppFreeUse"));
	}
}

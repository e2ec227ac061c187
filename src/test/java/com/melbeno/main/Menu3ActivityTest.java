package com.melbeno.main;

import static com.melbeno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbeno.R;
import com.melbeno.login.CommonLoginActivity;
import com.melbeno.login.CommonLoginActivityTest;
import com.melbeno.position.PositionMap2Activity;
import com.melbeno.stub.WatchServer;

import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class Menu3ActivityTest {

	private WatchServer server;
	private ActivityController<MainTabActivity> shell;

	@Before
	public void setUp() {
		server = WatchServer.start();
		server.addAccount(MainTabActivityTest.PHONE, MainTabActivityTest.PASSWORD);
		server.bind(MainTabActivityTest.PHONE, "10011003");
	}

	@After
	public void tearDown() {
		MainTabActivityTest.closeHome(shell);
	}

	/** Opens the tab shell login started, closing the one open before, and waits for the home's status. */
	private Menu3Activity open(Intent tabs) {
		MainTabActivityTest.closeHome(shell);
		shell = Robolectric.buildActivity(MainTabActivity.class, tabs).setup();
		Menu3Activity home = (Menu3Activity) shell.get().getLocalActivityManager().getActivity("main");
		waitFor(() -> text(home, R.id.positioninfo2txt).length() > 0);
		return home;
	}

	private static String text(Menu3Activity home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	private static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void theHomeShowsTheBatteryLevelAndTodaysStepsAndNoStepsWhenTheReportIsFromAnotherDay() {
		CommonLoginActivity login = CommonLoginActivityTest.logIn(MainTabActivityTest.PHONE, MainTabActivityTest.PASSWORD);
		Intent tabs = waitFor(() -> shadowOf(login).getNextStartedActivity());
		Menu3Activity home = open(tabs);

		assertEquals("今日已步行960步", text(home, R.id.positioninfo2txt));
		assertEquals(R.drawable.battery_2,
				shadowOf(((ImageView) home.findViewById(R.id.battery)).getDrawable()).getCreatedFromResId());
		assertEquals("福田区市民中心", text(home, R.id.positioninfo1txt));
		touch(home.findViewById(R.id.mp_index8));
		Intent more = shadowOf(home).getNextStartedActivity();
		assertEquals(TerminalMoreFunctionActivity.class.getName(), more.getComponent().getClassName());
		assertEquals("1003", more.getStringExtra("terminalId"));

		server.reports("10011003", "fixes", "[{\"time\": \"" + LocalDate.now().minusDays(1) + " 21:30:00\", \"lat\": 22.5431,"
				+ " \"lng\": 114.0579, \"isgps\": 1, \"radius\": 10, \"address\": \"深圳市福田区市民中心\"}]");
		assertEquals("今日已步行0步", text(open(tabs), R.id.positioninfo2txt));
	}

	/** Opens the position screen from its tile, as the home starts it. */
	private ActivityController<PositionMap2Activity> position(Menu3Activity home) {
		touch(home.findViewById(R.id.mp_index2));
		Intent i = shadowOf(home).getNextStartedActivity();
		ActivityController<PositionMap2Activity> c = Robolectric.buildActivity(PositionMap2Activity.class, i).setup();
		waitFor(() -> ((TextView) c.get().findViewById(R.id.address)).getText().length() > 0);
		return c;
	}

	/** Leaves the position screen by its back button and hands its result to the home. */
	private static int back(Menu3Activity home, ActivityController<PositionMap2Activity> c) {
		c.get().findViewById(R.id.headback).performClick();
		shadowOf(home).receiveResult(c.getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
		c.pause().stop().destroy();
		return shadowOf(((ImageView) home.findViewById(R.id.mp_index2)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void thePositionTileLightsForAPhotoLeftUnseenAndGoesOutOnceItWasLookedAt() {
		CommonLoginActivity login = CommonLoginActivityTest.logIn(MainTabActivityTest.PHONE, MainTabActivityTest.PASSWORD);
		Menu3Activity home = open(waitFor(() -> shadowOf(login).getNextStartedActivity()));

		ActivityController<PositionMap2Activity> c = position(home);
		View result = c.get().findViewById(R.id.photoResult);
		c.get().findViewById(R.id.photoPosition).performClick();
		waitFor(() -> shadowOf(result.getBackground()).getCreatedFromResId() == R.drawable.photo_result_o);
		assertEquals(R.drawable.mp_dw_p_o, back(home, c));

		ActivityController<PositionMap2Activity> again = position(home);
		again.get().findViewById(R.id.photoResult).performClick();
		waitFor(() -> shadowOf(again.get()).getNextStartedActivity());
		assertEquals(R.drawable.mp_dw_p, back(home, again));
	}
}

package com.melbeno.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.melbeno.R;
import com.melbeno.db.UserDB;
import com.melbeno.login.CommonLoginActivity;
import com.melbeno.stub.WatchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest {

	private ActivityController<MainTabActivity> shell;
	private Activity my;

	@Before
	public void setUp() {
		WatchServer server = WatchServer.start();
		server.addAccount(MainTabActivityTest.PHONE, MainTabActivityTest.PASSWORD);
		server.bind(MainTabActivityTest.PHONE, "10011001");
		shell = MainTabActivityTest.openHome();
		shell.get().getTabHost().setCurrentTabByTag("my");
		my = shell.get().getLocalActivityManager().getActivity("my");
	}

	@After
	public void tearDown() {
		MainTabActivityTest.closeHome(shell);
	}

	@Test
	public void switchLoginClearsTheSavedTokenAndOpensLoginWithTheAccountFilledIn() {
		my.findViewById(R.id.qhdl).performClick();

		Intent next = shadowOf(my).getNextStartedActivity();
		assertEquals(CommonLoginActivity.class.getName(), next.getComponent().getClassName());
		assertNull(new UserDB(my).select().getPassword());
		CommonLoginActivity login = Robolectric.buildActivity(CommonLoginActivity.class, next).setup().get();
		assertEquals(MainTabActivityTest.PHONE, ((EditText) login.findViewById(R.id.userCode)).getText().toString());
	}

	@Test
	public void exitFinishesTheTabShell() {
		my.findViewById(R.id.tcxt).performClick();

		assertTrue(shell.get().isFinishing());
	}
}

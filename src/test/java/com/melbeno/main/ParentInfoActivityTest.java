package com.melbeno.main;

import static com.melbeno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melbeno.R;
import com.melbeno.stub.WatchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ParentInfoActivityTest {

	private ActivityController<MainTabActivity> shell;

	@Before
	public void setUp() {
		WatchServer server = WatchServer.start();
		server.addAccount(MainTabActivityTest.PHONE, MainTabActivityTest.PASSWORD);
		server.bind(MainTabActivityTest.PHONE, "10011001");
		shell = MainTabActivityTest.openHome();
	}

	@After
	public void tearDown() {
		MainTabActivityTest.closeHome(shell);
	}

	/** Opens the parent's info as the "my" tab's personal info row does, once its reply is shown. */
	private static ParentInfoActivity open(Intent intent) {
		ParentInfoActivity info = Robolectric.buildActivity(ParentInfoActivity.class, intent).setup().get();
		waitFor(() -> info.findViewById(R.id.showLayout).getVisibility() == View.VISIBLE);
		return info;
	}

	@Test
	public void theNewNameIsStoredAndShownOnTheMyTab() {
		shell.get().getTabHost().setCurrentTabByTag("my");
		Activity my = shell.get().getLocalActivityManager().getActivity("my");
		my.findViewById(R.id.grxx).performClick();
		Intent started = shadowOf(my).getNextStartedActivity();
		assertEquals("I9", started.getStringExtra("softVersion"));

		ParentInfoActivity info = open(started);
		((EditText) info.findViewById(R.id.hzdwdchET)).setText("爸爸");
		info.findViewById(R.id.submit).performClick();
		waitFor(() -> info.isFinishing());
		shadowOf(my).receiveResult(started, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());

		assertEquals("爸爸", ((TextView) my.findViewById(R.id.nametxt)).getText().toString());
		assertEquals("爸爸", ((TextView) open(started).findViewById(R.id.nametxt)).getText().toString());
	}
}

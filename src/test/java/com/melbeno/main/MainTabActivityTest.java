package com.melbeno.main;

import static com.melbeno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;

import com.melbeno.R;
import com.melbeno.db.TerminalNewMsgDB;
import com.melbeno.db.UserDB;
import com.melbeno.login.CommonLoginActivity;
import com.melbeno.login.CommonLoginActivityTest;
import com.melbeno.stub.WatchServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	static final String PHONE = "13900000001";
	static final String PASSWORD = "secret1";

	private WatchServer server;
	private ActivityController<MainTabActivity> shell;

	@Before
	public void setUp() {
		server = WatchServer.start();
		server.addAccount(PHONE, PASSWORD);
		server.bind(PHONE, "10011001");
		server.bind(PHONE, "10011002");
	}

	@After
	public void tearDown() {
		closeHome(shell);
	}

	/** Logs in and opens the tab shell that login starts, on its home tab. */
	static ActivityController<MainTabActivity> openHome() {
		return openHome(PHONE, PASSWORD);
	}

	/** Logs this account in and opens the tab shell that login starts, on its home tab. */
	public static ActivityController<MainTabActivity> openHome(String phone, String password) {
		CommonLoginActivity login = CommonLoginActivityTest.logIn(phone, password);
		Intent home = waitFor(() -> shadowOf(login).getNextStartedActivity());
		return Robolectric.buildActivity(MainTabActivity.class, home).setup();
	}

	/** Leaves the shell as the system does, so that the home's timers stop. */
	public static void closeHome(ActivityController<MainTabActivity> shell) {
		if (shell != null && !shell.get().isDestroyed()) {
			shell.pause().stop().destroy();
		}
	}

	private static int iconOf(TabWidget tabs, int i) {
		return shadowOf(tabs.getChildTabViewAt(i).findViewById(R.id.icon).getBackground()).getCreatedFromResId();
	}

	@Test
	public void theTabsFollowTheWatchsFlagsAndSwitchingTheChildReloadsTheOtherWatchsHome() throws Exception {
		TerminalNewMsgDB.newNoticeMsgId(RuntimeEnvironment.getApplication(), "1001", 7);
		shell = openHome();
		MainTabActivity tab = shell.get();

		TabWidget tabs = tab.getTabWidget();
		assertEquals(3, tabs.getTabCount());
		assertEquals(R.drawable.tabheader_home_o, iconOf(tabs, 0));
		assertEquals(R.drawable.tabheader_msg_u_o, iconOf(tabs, 1));
		assertEquals(R.drawable.tabheader_personal_o, iconOf(tabs, 2));
		assertEquals(MenuActivity.class, tab.getLocalActivityManager().getActivity("main").getClass());

		tab.getTabHost().setCurrentTabByTag("my");
		tab.getLocalActivityManager().getActivity("my").findViewById(R.id.qhhz).performClick();
		ListView children = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.listbox_listview);
		assertEquals(2, children.getAdapter().getCount());
		assertEquals(View.VISIBLE, children.getAdapter().getView(0, null, children).findViewById(R.id.ck).getVisibility());
		assertEquals(View.INVISIBLE, children.getAdapter().getView(1, null, children).findViewById(R.id.ck).getVisibility());
		children.performItemClick(null, 1, 1);

		Intent next = waitFor(() -> shadowOf((Activity) tab).getNextStartedActivity());
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		JSONObject menuInfo = new JSONObject(next.getStringExtra("menuinfo"));
		assertEquals(1002, menuInfo.getInt("utterminalidck"));
		assertEquals(2, menuInfo.getInt("maintype"));
		assertEquals(server.tokenOf(PHONE), new UserDB(tab).select().getPassword());
	}
}

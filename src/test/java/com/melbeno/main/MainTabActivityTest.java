package com.melbeno.main;

import static com.melbeno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.melbeno.R;
import com.melbeno.db.TerminalNewMsgDB;
import com.melbeno.db.UserDB;
import com.melbeno.login.CommonLoginActivity;
import com.melbeno.login.CommonLoginActivityTest;
import com.melbeno.stub.WatchServer;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainTabActivityTest.RealTabActivity.class, MainTabActivityTest.RealTabHost.class,
		MainTabActivityTest.RealTabSpec.class, MainTabActivityTest.TabChildren.class})
public class MainTabActivityTest {

	/**
	 * Robolectric's own TabActivity, TabHost and TabSpec shadows give a bare TabHost that runs no tab, and the
	 * framework's LocalActivityManager can't launch activities under Robolectric. Tests that open the tab shell
	 * use these instead: the empty shadows let the layout's TabHost work as on a phone, and TabChildren runs
	 * each tab's activity with a Robolectric controller, as a child of the shell (getParent), the shown one
	 * resumed with the shell.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(LocalActivityManager.class)
	public static class TabChildren {
		@RealObject
		private LocalActivityManager real;
		private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
		private ActivityController<? extends Activity> current;
		private boolean resumed;
		private boolean stopped;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> c = children.get(id);
			if (c == null) {
				c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent);
				shadowOf(c.get()).setParent(ReflectionHelpers.getField(real, "mParent"));
				c.create().start().postCreate(null);
				children.put(id, c);
			}
			if (c != current) {
				if (current != null && resumed) {
					current.pause();
				}
				current = c;
				if (resumed) {
					c.resume();
				}
			}
			return c.get().getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			return children.containsKey(id) ? children.get(id).get() : null;
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : current.get();
		}

		@Implementation
		protected void dispatchCreate(Bundle state) {
		}

		@Implementation
		protected Bundle saveInstanceState() {
			return null;
		}

		@Implementation
		protected void dispatchResume() {
			resumed = true;
			stopped = false;
			if (current != null) {
				current.resume();
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			resumed = false;
			if (current != null) {
				current.pause();
			}
		}

		@Implementation
		protected void dispatchStop() {
			if (!stopped) {
				stopped = true;
				children.values().forEach(ActivityController::stop);
			}
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			children.values().forEach(ActivityController::destroy);
			children.clear();
			current = null;
		}
	}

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
		CommonLoginActivity login = CommonLoginActivityTest.logIn(PHONE, PASSWORD);
		Intent home = waitFor(() -> shadowOf(login).getNextStartedActivity());
		return Robolectric.buildActivity(MainTabActivity.class, home).setup();
	}

	/** Leaves the shell as the system does, so that the home's timers stop. */
	static void closeHome(ActivityController<MainTabActivity> shell) {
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

package com.melbeno.receiver;

import static com.melbeno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.melbeno.R;
import com.melbeno.login.CommonLoginActivity;
import com.melbeno.login.CommonLoginActivityTest;
import com.melbeno.main.MainTabActivity;
import com.melbeno.main.MainTabActivityTest;
import com.melbeno.main.MenuActivity;
import com.melbeno.stub.WatchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class JpushReceiverTest {

	private WatchServer server;
	private ActivityController<MainTabActivity> shell;

	@Before
	public void setUp() {
		server = WatchServer.start();
		server.addAccount("13900000001", "secret1");
		server.addAccount("13900000002", "secret2");
		server.bind("13900000001", "10011001");
	}

	@After
	public void tearDown() {
		if (shell != null) {
			shell.pause().stop().destroy();
		}
	}

	private static int iconOf(MenuActivity home, int id) {
		return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Delivers a custom message as the JPush SDK does and returns the notification then shown with this id. */
	private static Notification push(String message, int id) {
		Context app = deliver(message);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return waitFor(() -> shadowOf(manager).getNotification(id));
	}

	private static Context deliver(String message) {
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("com.melbeno")
				.putExtra(JPushInterface.EXTRA_MESSAGE, message));
		return app;
	}

	@Test
	public void aBindRequestPushShowsTheRequestersPhoneAndTheHomesAdminBadge() {
		CommonLoginActivity login = CommonLoginActivityTest.logIn("13900000001", "secret1");
		shell = Robolectric.buildActivity(MainTabActivity.class, waitFor(() -> shadowOf(login).getNextStartedActivity())).setup();
		MenuActivity home = (MenuActivity) shell.get().getLocalActivityManager().getActivity("main");
		// the home's first tips have come: no request waits for this admin yet
		waitFor(() -> iconOf(home, R.id.syncmsg) == R.drawable.sync_msg_u_o);
		assertEquals(R.drawable.terminal_admin_o, iconOf(home, R.id.admin));

		Notification notice = push("J2,13900000002,1001,13900000001,2,小明的手表", 100001001);

		assertEquals("小明的手表", shadowOf(notice).getContentTitle().toString());
		assertEquals("13900000002申请绑定手表，请进入管理员界面处理", shadowOf(notice).getContentText().toString());
		assertEquals("绑定申请：13900000002申请绑定小明的手表，请确认", notice.tickerText.toString());
		assertEquals(R.drawable.terminal_admin_u_o, iconOf(home, R.id.admin));
	}

	@Test
	public void aBindResultPushShowsTheResult() {
		Notification notice = push("J3,0,1001,13900000001,2,小明的手表", 200001001);

		assertEquals("小明的手表", shadowOf(notice).getContentTitle().toString());
		assertEquals("管理员拒绝了您的绑定申请", shadowOf(notice).getContentText().toString());
		assertEquals("绑定结果：小明的手表绑定被拒绝", notice.tickerText.toString());
	}

	@Test
	public void aPushWithNoCommaIsDropped() {
		Context app = deliver("J3");
		shadowOf(Looper.getMainLooper()).idle();

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(manager).size());
	}
}

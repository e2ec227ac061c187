package com.melbeno.main;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.melbeno.R;
import com.melbeno.login.CommonLoginActivity;
import com.melbeno.login.CommonLoginActivityTest;
import com.melbeno.stub.WatchServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthorizeRequestActivityTest {

	private WatchServer server;

	@Before
	public void setUp() {
		server = WatchServer.start();
		server.addAccount("13900000001", "secret1");
		server.bind("13900000001", "10011002");
	}

	/** The request screen as the notification opens it, loaded. */
	private static AuthorizeRequestActivity open(Intent intent) {
		AuthorizeRequestActivity screen = Robolectric.buildActivity(AuthorizeRequestActivity.class, intent).setup().get();
		waitFor(() -> screen.findViewById(R.id.allowLL).getVisibility() == View.VISIBLE);
		return screen;
	}

	@Test
	public void theAppUseNoticeOpensTheRequestWhereAllowing20MinutesIsStoredOnce() throws Exception {
		CommonLoginActivity login = CommonLoginActivityTest.logIn("13900000001", "secret1");
		waitFor(() -> shadowOf(login).getNextStartedActivity());
		String id = server.raiseAllowRequest("10011002", "游戏中心");
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("com.melbeno")
				.putExtra(JPushInterface.EXTRA_MESSAGE, "J5,2,1002," + id + ",小红申请使用游戏中心"));

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = waitFor(() -> shadowOf(manager).size() == 1 ? shadowOf(manager).getAllNotifications().get(0) : null);
		assertEquals("小红申请使用游戏中心", shadowOf(notice).getContentText().toString());
		Intent[] intents = shadowOf(notice.contentIntent).getSavedIntents();
		assertEquals(EmptyFinishActivity.class.getName(), intents[0].getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(EmptyFinishActivity.class, intents[0]).setup().get().isFinishing());
		AuthorizeRequestActivity screen = open(intents[1]);
		AuthorizeRequestActivity again = open(intents[1]);
		assertTrue(((TextView) screen.findViewById(R.id.infotxt)).getText().toString().contains("游戏中心"));

		screen.findViewById(R.id.allow20).performClick();
		screen.findViewById(R.id.submit).performClick();
		waitFor(screen::isFinishing);
		assertEquals("授权成功", toastText());
		assertEquals("20", server.requests("setAllowRequest").get(0).get("minute"));
		assertEquals("1002", server.requests("setAllowRequest").get(0).get("terminalId"));

		again.findViewById(R.id.allow10).performClick();
		again.findViewById(R.id.submit).performClick();
		waitFor(() -> "保存失败，该授权请求已被确认允许使用20分钟".equals(toastText()));
		assertFalse(again.isFinishing());
	}
}

package com.melbeno.main;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melbeno.R;
import com.melbeno.login.CommonLoginActivity;
import com.melbeno.login.CommonLoginActivityTest;
import com.melbeno.stub.WatchServer;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteControlActivityTest {

	private WatchServer server;

	@Before
	public void setUp() {
		server = WatchServer.start();
		server.addAccount("13900000001", "secret1");
		server.bind("13900000001", "10011001");
	}

	@Test
	public void aConfirmedCommandReachesTheWatchAndACancelledOneSendsNothing() {
		CommonLoginActivity login = CommonLoginActivityTest.logIn("13900000001", "secret1");
		waitFor(() -> shadowOf(login).getNextStartedActivity());
		RemoteControlActivity rc = Robolectric.buildActivity(RemoteControlActivity.class).setup().get();
		PopupWindow pop;

		rc.findViewById(R.id.rcSleep).performClick();
		pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("确定让手表休眠吗？", ((TextView) pop.getContentView().findViewById(R.id.tip)).getText().toString());
		pop.getContentView().findViewById(R.id.cancel).performClick();
		assertFalse(pop.isShowing());

		rc.findViewById(R.id.rcReset).performClick();
		View confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		confirm.findViewById(R.id.submit).performClick();
		waitFor(() -> "指令已发送".equals(toastText()));

		List<Map<String, String>> sent = server.requests("doRemote");
		assertEquals(1, sent.size());
		assertEquals("reset", sent.get(0).get("act"));
		assertEquals(server.tokenOf("13900000001"), sent.get(0).get("token"));
	}
}

package com.melbeno.main;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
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
public class TerminalMoreFunctionActivityTest {

	private WatchServer server;

	@Before
	public void setUp() {
		server = WatchServer.start();
		server.addAccount("13900000001", "secret1");
		server.bind("13900000001", "10011003");
	}

	private static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void aCommandReachesTheWatchOnlyAfterConfirmation() {
		CommonLoginActivity login = CommonLoginActivityTest.logIn("13900000001", "secret1");
		waitFor(() -> shadowOf(login).getNextStartedActivity());
		Intent fromHome = new Intent(RuntimeEnvironment.getApplication(), TerminalMoreFunctionActivity.class)
				.putExtra("terminalId", "1003").putExtra("isgps", 1);
		TerminalMoreFunctionActivity more = Robolectric.buildActivity(TerminalMoreFunctionActivity.class, fromHome)
				.setup().get();

		touch(more.findViewById(R.id.fun_ycgj));
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("确定让手表关机吗？", ((TextView) pop.getContentView().findViewById(R.id.tip)).getText().toString());
		pop.getContentView().findViewById(R.id.cancel).performClick();
		assertFalse(pop.isShowing());

		touch(more.findViewById(R.id.fun_xm));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.submit).performClick();
		waitFor(() -> "指令已发送".equals(toastText()));

		List<Map<String, String>> sent = server.requests("doRemote");
		assertEquals(1, sent.size());
		assertEquals("sleep", sent.get(0).get("act"));
		assertEquals(server.tokenOf("13900000001"), sent.get(0).get("token"));

		touch(more.findViewById(R.id.fun_lswz));
		Intent replay = shadowOf(more).getNextStartedActivity();
		assertEquals("com.melbeno.position.TrackReplayActivity", replay.getComponent().getClassName());
		assertEquals("1003", replay.getStringExtra("terminalId"));
	}
}

package com.melbeno.main;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbeno.R;
import com.melbeno.login.CommonLoginActivityTest;
import com.melbeno.stub.WatchServer;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TerminalDailyPushActivityTest {

	private WatchServer server;

	@Before
	public void setUp() {
		server = CommonLoginActivityTest.loggedIn("13900000001", "secret1", "10011003");
	}

	@Test
	public void aStorySentToTheWatchReachesTheServerWithItsId() {
		TerminalDailyPushActivity push = Robolectric.buildActivity(TerminalDailyPushActivity.class).setup().get();
		LinearLayout list = push.findViewById(R.id.msgLayout);
		waitFor(() -> list.getChildCount() == 3 && "小星星".equals(title(list, 0)));
		push.findViewById(R.id.bt_story).performClick();
		waitFor(() -> push.findViewById(R.id.showlayout).getVisibility() == View.VISIBLE && "小红帽".equals(title(list, 0)));
		assertEquals("龟兔赛跑", title(list, 1));
		list.getChildAt(1).performClick();

		Intent next = shadowOf(push).getNextStartedActivity();
		assertEquals(TerminalDailyListenActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("202", next.getStringExtra("musicId"));
		assertEquals("龟兔赛跑.wav", next.getStringExtra("playName"));
		TerminalDailyListenActivity listen = Robolectric.buildActivity(TerminalDailyListenActivity.class, next)
				.setup().get();
		assertEquals("《龟兔赛跑》", ((TextView) listen.findViewById(R.id.push_name)).getText().toString());
		listen.findViewById(R.id.bt_listen_baby).performClick();
		waitFor(() -> "指令已发送".equals(toastText()));
		List<Map<String, String>> sent = server.requests("doRemote");
		assertEquals("sendListen", sent.get(sent.size() - 1).get("act"));
		assertEquals("202", sent.get(sent.size() - 1).get("musicId"));
	}

	private static String title(LinearLayout list, int i) {
		View row = list.getChildAt(i);
		return row == null ? null : ((TextView) row.findViewById(R.id.title)).getText().toString();
	}
}

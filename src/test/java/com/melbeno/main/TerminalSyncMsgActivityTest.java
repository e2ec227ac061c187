package com.melbeno.main;

import static com.melbeno.TestSupport.waitFor;
import static com.melbeno.main.TerminalAdminActivityTest.logInHome;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbeno.R;
import com.melbeno.stub.WatchServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TerminalSyncMsgActivityTest {

	@Before
	public void setUp() {
		WatchServer server = WatchServer.start();
		server.addAccount("13900000001", "secret1");
		server.bind("13900000001", "10011001");
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theWatchsMessagesAreListedNewestFirst() throws Exception {
		logInHome("13900000001", "secret1");
		TerminalSyncMsgActivity msgs = Robolectric.buildActivity(TerminalSyncMsgActivity.class).setup().get();
		LinearLayout list = msgs.findViewById(R.id.msgLayout);
		waitFor(() -> list.getChildCount() == 2);

		assertEquals("到校提醒", text(list.getChildAt(0), R.id.title));
		assertEquals("08:25", text(list.getChildAt(0), R.id.time));
		assertEquals("【宝贝】到达学校", text(list.getChildAt(0), R.id.info));
		assertEquals("开机提醒", text(list.getChildAt(1), R.id.title));
		assertEquals("07:30", text(list.getChildAt(1), R.id.time));
	}
}

package com.melbeno.main;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static com.melbeno.main.TerminalAdminActivityTest.logInHome;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbeno.R;
import com.melbeno.stub.WatchServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TerminalBind2ActivityTest {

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
	public void bindingASecondWatchListsItHereAndInTheSwitchList() throws Exception {
		logInHome("13900000001", "secret1");
		TerminalBind2Activity bind = Robolectric.buildActivity(TerminalBind2Activity.class).setup().get();
		LinearLayout watches = bind.findViewById(R.id.btLayout);
		waitFor(() -> watches.getChildCount() == 1);
		bind.findViewById(R.id.tAdd).performClick();
		((EditText) bind.findViewById(R.id.terminalLoginName)).setText("10011002");
		((EditText) bind.findViewById(R.id.terminalLoginPasswd)).setText("123456");
		bind.findViewById(R.id.tsave).performClick();
		waitFor(() -> watches.getChildCount() == 2);

		assertEquals("绑定成功", toastText());
		assertEquals("小红的手表", text(watches.getChildAt(1), R.id.txt1));
		assertEquals("小红", text(watches.getChildAt(1), R.id.txt2));
		assertEquals("A7", text(watches.getChildAt(1), R.id.txt3));
		assertEquals(PersonalCenterActivity.RESULT_CODE_VERIFY_LOGIN, shadowOf(bind).getResultCode());
		JSONArray uts = logInHome("13900000001", "secret1").getJSONArray("uts");
		assertEquals(2, uts.length());
		assertEquals("小红的手表", uts.getJSONObject(1).getString("utshowname"));
	}
}

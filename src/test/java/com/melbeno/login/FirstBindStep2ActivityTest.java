package com.melbeno.login;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.melbeno.R;
import com.melbeno.db.UserDB;
import com.melbeno.main.MainTabActivity;
import com.melbeno.stub.WatchServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstBindStep2ActivityTest {

	private WatchServer server;

	@Before
	public void setUp() {
		server = WatchServer.start();
		server.addAccount("13900000002", "secret2");
	}

	/** Logs in the account without a watch, presses "add" on step 1 and types the watch's account and password. */
	private FirstBindStep2Activity bindFromStep1(String account, String password) {
		FirstBindStep1Activity step1 = FirstBindStep1ActivityTest.openStep1("13900000002", "secret2");
		step1.findViewById(R.id.submit).performClick();
		Intent open = shadowOf(step1).getNextStartedActivity();
		assertEquals(FirstBindStep2Activity.class.getName(), open.getComponent().getClassName());
		FirstBindStep2Activity step2 = Robolectric.buildActivity(FirstBindStep2Activity.class, open).setup().get();
		((EditText) step2.findViewById(R.id.terminalaccount)).setText(account);
		((EditText) step2.findViewById(R.id.terminalpasswd)).setText(password);
		step2.findViewById(R.id.submit).performClick();
		return step2;
	}

	@Test
	public void aFreeWatchIsBoundAndHomeOpensWithIt() throws Exception {
		FirstBindStep2Activity step2 = bindFromStep1("10011002", "123456");
		Intent next = waitFor(() -> shadowOf(step2).getNextStartedActivity());

		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		JSONObject menuInfo = new JSONObject(next.getStringExtra("menuinfo"));
		assertEquals(1002, menuInfo.getJSONArray("uts").getJSONObject(0).getInt("utterminalid"));
		assertEquals(1002, menuInfo.getInt("utterminalidck"));
		assertEquals("1", menuInfo.getString("utckadmin"));
		assertEquals(server.tokenOf("13900000002"), new UserDB(step2).select().getPassword());
		assertEquals("绑定成功", toastText());
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(step2).getResultCode());
	}

	@Test
	public void aWrongWatchPasswordShowsTheServersMessage() {
		FirstBindStep2Activity step2 = bindFromStep1("10011002", "654321");
		waitFor(() -> server.calls("firstBindTerminal") == 1 && "设备账号密码错误".equals(toastText()));

		assertNull(shadowOf(step2).getNextStartedActivity());
		assertFalse(step2.isFinishing());
		assertEquals("654321", server.requests("firstBindTerminal").get(0).get("loginPasswd"));
	}
}

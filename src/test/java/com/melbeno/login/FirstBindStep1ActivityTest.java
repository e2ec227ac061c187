package com.melbeno.login;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.melbeno.ABDApplication;
import com.melbeno.R;
import com.melbeno.db.UserDB;
import com.melbeno.main.MainTabActivity;
import com.melbeno.stub.WatchServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstBindStep1ActivityTest {

	private WatchServer server;

	@Before
	public void setUp() {
		server = WatchServer.start();
		server.addAccount("13900000001", "secret1");
		server.bind("13900000001", "10011001");
		server.addAccount("13900000002", "secret2");
		// a fresh app process: no screen left open by an earlier test gets the push
		ABDApplication.mainTabActivity = null;
		ABDApplication.firstBindStep2Activity = null;
		ABDApplication.firstBindParentInfoActivity = null;
	}

	/**
	 * Logs in an account without a watch and opens step 1 as login does; step 1 first sends a parent without a
	 * name to the parent's info, which is taken off the started list here.
	 */
	static FirstBindStep1Activity openStep1(String phone, String password) {
		CommonLoginActivity login = CommonLoginActivityTest.logIn(phone, password);
		Intent next = waitFor(() -> shadowOf(login).getNextStartedActivity());
		assertEquals(FirstBindStep1Activity.class.getName(), next.getComponent().getClassName());
		FirstBindStep1Activity step1 = Robolectric.buildActivity(FirstBindStep1Activity.class, next).setup().get();
		Intent info = shadowOf(step1).getNextStartedActivity();
		assertEquals(FirstBindParentInfoActivity.class.getName(), info.getComponent().getClassName());
		return step1;
	}

	@Test
	public void bindingAnAdministeredWatchAddsThePendingRequest() throws Exception {
		FirstBindStep1Activity step1 = openStep1("13900000002", "secret2");
		step1.findViewById(R.id.submit).performClick();
		Intent open = shadowOf(step1).getNextStartedActivity();
		FirstBindStep2Activity step2 = Robolectric.buildActivity(FirstBindStep2Activity.class, open).setup().get();
		((EditText) step2.findViewById(R.id.terminalaccount)).setText("10011001");
		((EditText) step2.findViewById(R.id.terminalpasswd)).setText("123456");
		step2.findViewById(R.id.submit).performClick();
		waitFor(() -> step2.isFinishing());
		assertEquals("绑定请求成功发送给管理员，等待管理员确认", toastText());
		shadowOf(step1).receiveResult(open, shadowOf(step2).getResultCode(), shadowOf(step2).getResultIntent());

		LinearLayout rows = step1.findViewById(R.id.requestInfoLL);
		assertEquals(1, rows.getChildCount());
		assertEquals(step1.getString(R.string.first_bind_request_info, "小明的手表", "13900000001"),
				((TextView) rows.getChildAt(0).findViewById(R.id.txt)).getText().toString());
		// the stand-in keeps the request: the next login lists it
		CommonLoginActivity again = CommonLoginActivityTest.logIn("13900000002", "secret2");
		Intent relogin = waitFor(() -> shadowOf(again).getNextStartedActivity());
		JSONArray brs = new JSONObject(relogin.getStringExtra("menuinfo")).getJSONArray("brs");
		assertEquals(1, brs.length());
		assertEquals(1001, brs.getJSONObject(0).getInt("brterminalid"));
	}

	@Test
	public void anApprovedRequestPushShowsTheDialogWhoseButtonLogsInToHome() throws Exception {
		FirstBindStep1Activity step1 = openStep1("13900000002", "secret2");
		server.bind("13900000002", "10011001"); // the admin allowed the request
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("com.melbeno")
				.putExtra(JPushInterface.EXTRA_MESSAGE, "J3,1,1001,13900000001,2,小明的手表");
		RuntimeEnvironment.getApplication().sendBroadcast(push);

		PopupWindow dialog = waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertTrue(dialog.isShowing());
		View view = dialog.getContentView();
		assertEquals(step1.getString(R.string.bind_pass_tip1, "13900000002"),
				((TextView) view.findViewById(R.id.tip1)).getText().toString());
		assertEquals(step1.getString(R.string.bind_pass_tip2, "小明的手表"),
				((TextView) view.findViewById(R.id.tip2)).getText().toString());
		assertEquals(View.VISIBLE, step1.findViewById(R.id.loginLL).getVisibility());

		view.findViewById(R.id.submit).performClick();
		Intent next = waitFor(() -> shadowOf(step1).getNextStartedActivity());
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		JSONObject menuInfo = new JSONObject(next.getStringExtra("menuinfo"));
		assertEquals(1001, menuInfo.getJSONArray("uts").getJSONObject(0).getInt("utterminalid"));
		assertEquals(server.tokenOf("13900000002"), menuInfo.getString("token"));
		assertEquals(1, server.calls("verifyLogin"));
		assertTrue(step1.isFinishing());
	}

	@Test
	public void switchAccountClearsTheTokenAndOpensLoginWithTheAccount() {
		FirstBindStep1Activity step1 = openStep1("13900000002", "secret2");
		step1.findViewById(R.id.qhdl).performClick();
		Intent next = shadowOf(step1).getNextStartedActivity();

		assertEquals(CommonLoginActivity.class.getName(), next.getComponent().getClassName());
		assertNull(new UserDB(step1).select().getPassword());
		assertEquals("logout", JPushInterface.alias);
		assertTrue(step1.isFinishing());
		CommonLoginActivity login = Robolectric.buildActivity(CommonLoginActivity.class, next).setup().get();
		assertEquals("13900000002", ((EditText) login.findViewById(R.id.userCode)).getText().toString());
	}
}

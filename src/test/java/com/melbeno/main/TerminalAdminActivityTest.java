package com.melbeno.main;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbeno.R;
import com.melbeno.login.CommonLoginActivity;
import com.melbeno.login.CommonLoginActivityTest;
import com.melbeno.stub.WatchServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TerminalAdminActivityTest {

	private WatchServer server;

	@Before
	public void setUp() {
		server = WatchServer.start();
		server.addAccount("13900000001", "secret1");
		server.addAccount("13900000002", "secret2");
		server.bind("13900000001", "10011001");
	}

	/** Logs in through the login screen and returns the menuinfo it hands on (its started intent consumed). */
	static JSONObject logInHome(String phone, String password) throws JSONException {
		CommonLoginActivity login = CommonLoginActivityTest.logIn(phone, password);
		Intent next = waitFor(() -> shadowOf(login).getNextStartedActivity());
		return new JSONObject(next.getStringExtra("menuinfo"));
	}

	/** Presses "confirm" on the confirmation popup (TDAlertDialog) last shown. */
	public static void confirm() {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.submit).performClick();
	}

	/** The admin page as the home opens it for the selected watch. */
	private static TerminalAdminActivity openAdmin(JSONObject menuInfo) throws JSONException {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TerminalAdminActivity.class);
		i.putExtra("terminalId", menuInfo.getString("utterminalidck"));
		return Robolectric.buildActivity(TerminalAdminActivity.class, i).setup().get();
	}

	@Test
	public void theAdminAllowsARequestAndTheRequesterHasTheWatch() throws Exception {
		logInHome("13900000002", "secret2");
		TerminalBind2Activity bind = Robolectric.buildActivity(TerminalBind2Activity.class).setup().get();
		waitFor(() -> bind.findViewById(R.id.scrolllayout).getVisibility() == View.VISIBLE);
		bind.findViewById(R.id.tAdd).performClick();
		((EditText) bind.findViewById(R.id.terminalLoginName)).setText("10011001");
		((EditText) bind.findViewById(R.id.terminalLoginPasswd)).setText("123456");
		bind.findViewById(R.id.tsave).performClick();
		waitFor(() -> "绑定请求成功发送给管理员，等待管理员确认".equals(toastText()));

		TerminalAdminActivity admin = openAdmin(logInHome("13900000001", "secret1"));
		LinearLayout requests = admin.findViewById(R.id.brLayout);
		waitFor(() -> requests.getChildCount() == 1);
		assertEquals("13900000002", ((TextView) requests.getChildAt(0).findViewById(R.id.txt1)).getText().toString());
		requests.getChildAt(0).findViewById(R.id.allow).performClick();
		confirm();
		waitFor(() -> "已同意绑定申请".equals(toastText()));

		LinearLayout users = admin.findViewById(R.id.btLayout);
		assertEquals(0, requests.getChildCount());
		assertEquals("13900000002", ((TextView) users.getChildAt(0).findViewById(R.id.txt1)).getText().toString());
		assertEquals(0, shadowOf(admin).getResultIntent().getIntExtra("count", -1));
		JSONObject requester = logInHome("13900000002", "secret2");
		assertEquals(1001, requester.getJSONArray("uts").getJSONObject(0).getInt("utterminalid"));
		assertEquals("0", requester.getString("utckadmin"));
	}

	@Test
	public void handingOverAdminMakesTheOtherUserAdminAndReturnsHome() throws Exception {
		server.bind("13900000002", "10011001");
		TerminalAdminActivity admin = openAdmin(logInHome("13900000001", "secret1"));
		LinearLayout users = admin.findViewById(R.id.btLayout);
		waitFor(() -> users.getChildCount() == 1);
		users.getChildAt(0).findViewById(R.id.setadmin).performClick();
		confirm();
		waitFor(admin::isFinishing);

		assertEquals("管理员转让成功", toastText());
		assertEquals(MenuActivity.RESULT_CODE_VERIFY_LOGIN, shadowOf(admin).getResultCode());
		assertEquals("1", logInHome("13900000002", "secret2").getString("utckadmin"));
		assertEquals("0", logInHome("13900000001", "secret1").getString("utckadmin"));
	}
}

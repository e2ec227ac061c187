package com.melbeno.login;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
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
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonLoginActivityTest {

	private WatchServer server;

	@Before
	public void setUp() {
		server = WatchServer.start();
		server.addAccount("13900000001", "secret1");
		server.bind("13900000001", "10011001");
	}

	/** Types the account and password on the login screen and presses login, as a user does. */
	public static CommonLoginActivity logIn(String code, String password) {
		CommonLoginActivity login = Robolectric.buildActivity(CommonLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.userCode)).setText(code);
		((EditText) login.findViewById(R.id.userPassword)).setText(password);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	/** A fresh stand-in where this account, bound to the watch, has logged in through the login screen. */
	public static WatchServer loggedIn(String phone, String password, String watchAccount) {
		WatchServer server = WatchServer.start();
		server.addAccount(phone, password);
		server.bind(phone, watchAccount);
		CommonLoginActivity login = logIn(phone, password);
		waitFor(() -> shadowOf(login).getNextStartedActivity());
		return server;
	}

	@Test
	public void theRightPasswordSavesTheTokenAndOpensHome() throws Exception {
		CommonLoginActivity login = logIn("13900000001", "secret1");
		Intent next = waitFor(() -> shadowOf(login).getNextStartedActivity());

		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		JSONObject menuInfo = new JSONObject(next.getStringExtra("menuinfo"));
		String token = server.tokenOf("13900000001");
		assertEquals(token, menuInfo.getString("token"));
		assertEquals(1001, menuInfo.getJSONArray("uts").getJSONObject(0).getInt("utterminalid"));
		assertEquals(token, new UserDB(RuntimeEnvironment.getApplication()).select().getPassword());
		assertEquals("13900000001", new UserDB(RuntimeEnvironment.getApplication()).select().getCode());
	}

	@Test
	public void aWrongPasswordOrAccountShowsTheServersMessageAndStays() {
		CommonLoginActivity login = logIn("13900000001", "wrong");
		waitFor(() -> server.calls("login") == 1 && "密码错误".equals(toastText()));
		((EditText) login.findViewById(R.id.userCode)).setText("13900000009");
		login.findViewById(R.id.login).performClick();
		waitFor(() -> "用户名不存在".equals(toastText()));

		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(new UserDB(login).select());
	}

	@Test
	public void anEmptyFieldIsRefusedBeforeAnyRequest() {
		CommonLoginActivity login = logIn(" ", "secret1");
		assertEquals(login.getString(R.string.toast_need_user_name), toastText());
		((EditText) login.findViewById(R.id.userCode)).setText("13900000001");
		((EditText) login.findViewById(R.id.userPassword)).setText("");
		login.findViewById(R.id.login).performClick();
		assertEquals(login.getString(R.string.toast_need_user_pw), toastText());

		assertEquals(0, server.calls("login"));
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}

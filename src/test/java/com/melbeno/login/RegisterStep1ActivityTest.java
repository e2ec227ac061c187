package com.melbeno.login;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static com.melbeno.login.RegisterStep3ActivityTest.openCaptcha;
import static com.melbeno.login.RegisterStep3ActivityTest.submitCaptcha;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.melbeno.R;
import com.melbeno.db.User;
import com.melbeno.db.UserDB;
import com.melbeno.stub.WatchServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterStep1ActivityTest {

	private WatchServer server;

	@Before
	public void setUp() {
		server = WatchServer.start();
	}

	/** Opens the register screen from login and types phone, password and its repeat. */
	private RegisterStep1Activity fillIn(String phone, String passwd, String repeat) {
		CommonLoginActivity login = Robolectric.buildActivity(CommonLoginActivity.class).setup().get();
		login.findViewById(R.id.register).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		RegisterStep1Activity step1 = Robolectric.buildActivity(RegisterStep1Activity.class, intent).setup().get();
		((EditText) step1.findViewById(R.id.phone)).setText(phone);
		((EditText) step1.findViewById(R.id.passwd)).setText(passwd);
		((EditText) step1.findViewById(R.id.passwdrepeat)).setText(repeat);
		step1.findViewById(R.id.submit).performClick();
		return step1;
	}

	@Test
	public void aNewPhoneRegistersThroughAllStepsAndEndsLoggedInOnFirstBind() throws Exception {
		RegisterStep1Activity step1 = fillIn("13700000001", "pass11", "pass11");
		Intent toStep3 = waitFor(() -> shadowOf(step1).getNextStartedActivity());
		assertEquals(RegisterStep3Activity.class.getName(), toStep3.getComponent().getClassName());

		RegisterStep3Activity step3 = Robolectric.buildActivity(RegisterStep3Activity.class, toStep3).setup().get();
		submitCaptcha(openCaptcha(step3), server.captcha());
		waitFor(() -> "验证码已发送，请注意查收短信".equals(toastText()));
		String sms = server.smsCode("13700000001");
		assertFalse(step3.findViewById(R.id.getcode).isEnabled());
		((EditText) step3.findViewById(R.id.code)).setText(sms);
		step3.findViewById(R.id.submit).performClick();
		Intent next = waitFor(() -> shadowOf(step3).getNextStartedActivity());

		assertEquals(FirstBindStep1Activity.class.getName(), next.getComponent().getClassName());
		String token = server.tokenOf("13700000001");
		JSONObject menuInfo = new JSONObject(next.getStringExtra("menuinfo"));
		assertEquals(token, menuInfo.getString("token"));
		assertEquals(0, menuInfo.getJSONArray("uts").length());
		User user = new UserDB(step3).select();
		assertEquals("13700000001", user.getCode());
		assertEquals(token, user.getPassword());
		assertTrue(step3.isFinishing());
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(step3).getResultCode());
	}

	@Test
	public void mismatchedPasswordsAreRefusedBeforeAnyRequest() {
		RegisterStep1Activity step1 = fillIn("13700000001", "pass11", "pass12");

		assertEquals(step1.getString(R.string.toast_need_user_pw_repeat_wrong), toastText());
		assertEquals(0, server.calls("checkPhone"));
		assertNull(shadowOf(step1).getNextStartedActivity());
	}
}

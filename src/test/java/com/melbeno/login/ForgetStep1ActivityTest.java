package com.melbeno.login;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static com.melbeno.login.RegisterStep3ActivityTest.openCaptcha;
import static com.melbeno.login.RegisterStep3ActivityTest.submitCaptcha;
import static org.junit.Assert.assertEquals;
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
public class ForgetStep1ActivityTest {

	private WatchServer server;

	@Before
	public void setUp() {
		server = WatchServer.start();
		server.addAccount("13900000001", "secret1");
		server.bind("13900000001", "10011001");
	}

	@Test
	public void aResetPasswordReplacesTheOldOneAndLogsIn() throws Exception {
		CommonLoginActivity login = Robolectric.buildActivity(CommonLoginActivity.class).setup().get();
		login.findViewById(R.id.forgetPasswd).performClick();
		ForgetStep1Activity step1 = Robolectric.buildActivity(ForgetStep1Activity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		((EditText) step1.findViewById(R.id.phone)).setText("13900000001");
		step1.findViewById(R.id.submit).performClick();
		ForgetStep3Activity step3 = Robolectric.buildActivity(ForgetStep3Activity.class,
				shadowOf(step1).getNextStartedActivity()).setup().get();
		submitCaptcha(openCaptcha(step3), server.captcha());
		String sms = waitFor(() -> server.smsCode("13900000001"));
		((EditText) step3.findViewById(R.id.code)).setText(sms);
		((EditText) step3.findViewById(R.id.newpasswd)).setText("newpw9");
		step3.findViewById(R.id.submit).performClick();
		Intent home = waitFor(() -> shadowOf(step3).getNextStartedActivity());

		assertEquals(MainTabActivity.class.getName(), home.getComponent().getClassName());
		String token = server.tokenOf("13900000001");
		assertEquals(token, new JSONObject(home.getStringExtra("menuinfo")).getString("token"));
		assertEquals(token, new UserDB(step3).select().getPassword());

		CommonLoginActivityTest.logIn("13900000001", "secret1");
		waitFor(() -> "密码错误".equals(toastText()));
		CommonLoginActivity again = CommonLoginActivityTest.logIn("13900000001", "newpw9");
		Intent next = waitFor(() -> shadowOf(again).getNextStartedActivity());
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
	}
}

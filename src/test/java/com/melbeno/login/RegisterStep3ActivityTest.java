package com.melbeno.login;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.melbeno.R;
import com.melbeno.stub.WatchServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegisterStep3ActivityTest {

	private WatchServer server;

	@Before
	public void setUp() {
		server = WatchServer.start();
	}

	/** Taps "get code" on an SMS-code screen and waits for the captcha popup to show its image. */
	static PopupWindow openCaptcha(Activity screen) {
		screen.findViewById(R.id.getcode).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		waitFor(() -> ((ImageView) popup.getContentView().findViewById(R.id.titlePic)).getDrawable());
		return popup;
	}

	/** Types a code into the captcha popup and confirms it. */
	static void submitCaptcha(PopupWindow popup, String code) {
		((EditText) popup.getContentView().findViewById(R.id.code)).setText(code);
		popup.getContentView().findViewById(R.id.submit).performClick();
	}

	@Test
	public void aWrongCaptchaOrSmsCodeShowsTheServersMessageAndStays() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterStep3Activity.class)
				.putExtra("phone", "13700000002").putExtra("passwd", "pass22");
		RegisterStep3Activity step3 = Robolectric.buildActivity(RegisterStep3Activity.class, intent).setup().get();
		PopupWindow popup = openCaptcha(step3);
		ImageView image = popup.getContentView().findViewById(R.id.titlePic);
		Drawable first = image.getDrawable();
		submitCaptcha(popup, "x" + server.captcha());
		waitFor(() -> "图片内容输入不正确".equals(toastText()));
		assertTrue(popup.isShowing());
		assertNull(server.smsCode("13700000002"));

		waitFor(() -> image.getDrawable() != first);
		submitCaptcha(popup, server.captcha().toLowerCase());
		waitFor(() -> "验证码已发送，请注意查收短信".equals(toastText()));
		assertFalse(popup.isShowing());
		String sms = server.smsCode("13700000002");
		((EditText) step3.findViewById(R.id.code)).setText(sms.equals("000000") ? "111111" : "000000");
		step3.findViewById(R.id.submit).performClick();
		waitFor(() -> "验证码错误".equals(toastText()));

		assertNull(shadowOf(step3).getNextStartedActivity());
		assertFalse(step3.isFinishing());
		assertEquals(1, server.calls("register1"));
		assertEquals(sms, server.smsCode("13700000002"));
	}
}

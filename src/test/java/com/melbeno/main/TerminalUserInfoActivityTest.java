package com.melbeno.main;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static com.melbeno.main.TerminalAdminActivityTest.logInHome;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.melbeno.R;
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
public class TerminalUserInfoActivityTest {

	private WatchServer server;

	@Before
	public void setUp() {
		server = WatchServer.start();
		server.addAccount("13900000001", "secret1");
		server.bind("13900000001", "10011001");
	}

	/** The child's info as the type-1 home opens it. */
	private static TerminalUserInfoActivity open(JSONObject menuInfo) throws JSONException {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TerminalUserInfoActivity.class);
		i.putExtra("type", 1);
		i.putExtra("isAdmin", menuInfo.getString("utckadmin"));
		i.putExtra("softVersion", menuInfo.getString("softversion"));
		i.putExtra("sv", menuInfo.getString("sv"));
		return Robolectric.buildActivity(TerminalUserInfoActivity.class, i).setup().get();
	}

	@Test
	public void theAdminsNewNicknameIsStoredAndGoesBackToTheHome() throws Exception {
		JSONObject menuInfo = logInHome("13900000001", "secret1");
		TerminalUserInfoActivity info = open(menuInfo);
		EditText nickName = info.findViewById(R.id.hzncET);
		waitFor(() -> "小明".equals(nickName.getText().toString()));
		nickName.setText("明明");
		info.findViewById(R.id.submit).performClick();
		waitFor(info::isFinishing);

		assertEquals("保存成功", toastText());
		assertEquals(MenuActivity.RESULT_CODE_REFRESH_USER_INFO, shadowOf(info).getResultCode());
		assertEquals("明明", shadowOf(info).getResultIntent().getStringExtra("nickName"));
		TextView shown = open(menuInfo).findViewById(R.id.bbnctxt);
		waitFor(() -> "明明".equals(shown.getText().toString()));
	}
}

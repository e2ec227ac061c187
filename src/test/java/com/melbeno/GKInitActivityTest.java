package com.melbeno;

import static com.melbeno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.melbeno.db.UserDB;
import com.melbeno.login.CommonLoginActivity;
import com.melbeno.login.CommonLoginActivityTest;
import com.melbeno.login.FirstBindStep1Activity;
import com.melbeno.main.MainTabActivity;
import com.melbeno.stub.WatchServer;

import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class GKInitActivityTest {

	private WatchServer server;

	@Before
	public void setUp() {
		server = WatchServer.start();
	}

	private static Intent start() {
		GKInitActivity init = Robolectric.buildActivity(GKInitActivity.class).setup().get();
		return waitFor(() -> shadowOf(init).getNextStartedActivity());
	}

	@Test
	public void withNoSavedUserTheStartShowsTheVersionAndGoesToLogin() {
		GKInitActivity init = Robolectric.buildActivity(GKInitActivity.class).setup().get();
		assertEquals("版本：1.0", ((TextView) init.findViewById(R.id.version)).getText().toString());
		Intent next = waitFor(() -> shadowOf(init).getNextStartedActivity());

		assertEquals(CommonLoginActivity.class.getName(), next.getComponent().getClassName());
		assertNull(next.getStringExtra("menuinfo"));
		assertEquals(1, server.calls("version"));
	}

	@Test
	public void aSavedTokenLeadsHomeOrToTheFirstBindWithAFreshToken() throws Exception {
		server.addAccount("13900000001", "secret1");
		server.bind("13900000001", "10011001");
		server.addAccount("13900000002", "secret2");
		UserDB users = new UserDB(RuntimeEnvironment.getApplication());

		CommonLoginActivity login = CommonLoginActivityTest.logIn("13900000001", "secret1");
		waitFor(() -> shadowOf(login).getNextStartedActivity());
		String loginToken = users.select().getPassword();
		Intent home = start();
		assertEquals(MainTabActivity.class.getName(), home.getComponent().getClassName());
		String fresh = new JSONObject(home.getStringExtra("menuinfo")).getString("token");
		assertTrue(!fresh.equals(loginToken) && fresh.equals(server.tokenOf("13900000001")));
		assertEquals(fresh, users.select().getPassword());
		assertEquals(Set.of(), server.cleartext());

		CommonLoginActivity second = CommonLoginActivityTest.logIn("13900000002", "secret2");
		waitFor(() -> shadowOf(second).getNextStartedActivity());
		Intent bind = start();
		assertEquals(FirstBindStep1Activity.class.getName(), bind.getComponent().getClassName());
		assertEquals(0, new JSONObject(bind.getStringExtra("menuinfo")).getJSONArray("uts").length());
	}

	@Test
	public void aTokenTheServerNoLongerKnowsLeadsToLoginWithTheAccountFilledIn() {
		new UserDB(RuntimeEnvironment.getApplication()).insert("13900000001", "stale-token", 1, null);
		Intent next = start();

		assertEquals(CommonLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13900000001", next.getStringExtra("userCode"));
		assertEquals(1, server.calls("verifyLogin"));
	}

	@Test
	public void theUpdateOfferFromTheStartQueuesTheDownload() throws Exception {
		Intent next = start();
		JSONObject offer = new JSONObject(next.getStringExtra("versioninfo"));
		CommonLoginActivity login = Robolectric.buildActivity(CommonLoginActivity.class, next).setup().get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().contains(offer.getString("VersionName")));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		ShadowDownloadManager downloads = shadowOf((DownloadManager) login.getSystemService(DownloadManager.class));
		assertEquals(1, downloads.getRequestCount());
		DownloadManager.Request request = downloads.getRequest(0);
		assertEquals(offer.getString("Url"), shadowOf(request).getUri().toString());
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("/download/" + offer.getString("FileName")));
	}
}

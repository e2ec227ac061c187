package com.melbeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import com.melbeno.login.CommonLoginActivity;
import com.melbeno.stub.WatchServer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GKHttpTest {

	@Test
	public void errorRepliesGiveTheirConnectionsBackSoTheNextRequestIsServed() throws Exception {
		WatchServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CommonLoginActivity screen = Robolectric.setupActivity(CommonLoginActivity.class);
		GKHttp http = new GKHttp(screen);
		Map<String, String> unknown = new HashMap<>();
		unknown.put("s", "noSuchService");
		Map<String, String> version = new HashMap<>();
		version.put("s", "version");
		// the app's client keeps two connections to a host: error replies that held theirs would leave the
		// next request waiting for one until it failed
		Future<JSONObject> served = Executors.newSingleThreadExecutor().submit(() -> {
			for (int i = 0; i < 2; i++) {
				assertNull(http.postReJSONObject("http://server.example/app/api.app", unknown));
				assertNull(http.getReFile("http://server.example/no/such/file", null, "/ibaby/test", "none", null, screen));
			}
			return http.postReJSONObject("http://server.example/app/api.app", version);
		});
		assertEquals("1.1", served.get(30, TimeUnit.SECONDS).getJSONObject("versioninfo").getString("VersionName"));
	}
}

package com.melbeno.main;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;

import com.melbeno.R;
import com.melbeno.db.Wifi;
import com.melbeno.db.WifiDB;
import com.melbeno.login.CommonLoginActivityTest;
import com.melbeno.stub.WatchServer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TerminalWatchWIFISettingActivityTest {

	private WatchServer server;

	@Before
	public void setUp() {
		server = CommonLoginActivityTest.loggedIn("13900000001", "secret1", "10011003");
	}

	@Test
	public void aNetworkPickedFromTheScanListIsSentAndRememberedForTheWatch() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Arrays.asList(network("HomeNet", "11:22:33:44:55:01"),
				network("SchoolNet", "11:22:33:44:55:02")));
		TerminalWatchWIFISettingActivity screen = open();
		screen.findViewById(R.id.wifi_down).performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2); // row 0 is the list's heading
		((EditText) screen.findViewById(R.id.wifi_pwd_et)).setText("pass1234");
		screen.findViewById(R.id.headexist).performClick();
		waitFor(() -> "指令已发送".equals(toastText()));

		assertEquals("1,11:22:33:44:55:02,pass1234,SchoolNet@", server.requests("syncWifiSet").get(0).get("wifi"));
		assertEquals(server.tokenOf("13900000001"), server.requests("syncWifiSet").get(0).get("token"));
		Wifi saved = new WifiDB(screen).select("1003");
		assertEquals("SchoolNet", saved.getWifiName());
		assertEquals("11:22:33:44:55:02", saved.getWifiMac());
		EditText name = open().findViewById(R.id.wifi_name_et);
		assertEquals("SchoolNet", name.getText().toString());
	}

	@Test
	public void anEmptyPasswordIsRefusedBeforeAnyRequest() {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Collections.emptyList()); // no network in reach: the name is typed
		TerminalWatchWIFISettingActivity screen = open();
		((EditText) screen.findViewById(R.id.wifi_name_et)).setText("HomeNet");
		EditText pwd = screen.findViewById(R.id.wifi_pwd_et);
		screen.findViewById(R.id.wifi_display_password).performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
		screen.findViewById(R.id.headexist).performClick();

		assertEquals("请输入WIFI密码", toastText());
		assertEquals(0, server.calls("syncWifiSet"));
		assertNull(new WifiDB(screen).select("1003"));
	}

	/** Opened as the more-functions screen opens it, with the watch's id. */
	private static TerminalWatchWIFISettingActivity open() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TerminalWatchWIFISettingActivity.class)
				.putExtra("terminalId", "1003");
		return Robolectric.buildActivity(TerminalWatchWIFISettingActivity.class, i).setup().get();
	}

	private static ScanResult network(String ssid, String bssid) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.BSSID = bssid;
		return r;
	}
}

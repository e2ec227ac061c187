package com.melbeno.main;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.melbeno.R;
import com.melbeno.stub.WatchServer;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	private WatchServer server;
	private ActivityController<MainTabActivity> shell;
	private MenuActivity home;

	@Before
	public void setUp() {
		server = WatchServer.start();
		server.addAccount(MainTabActivityTest.PHONE, MainTabActivityTest.PASSWORD);
		server.bind(MainTabActivityTest.PHONE, "10011001");
		shell = MainTabActivityTest.openHome();
		home = (MenuActivity) shell.get().getLocalActivityManager().getActivity("main");
	}

	@After
	public void tearDown() {
		MainTabActivityTest.closeHome(shell);
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/** The confirmation popup shown last (TDAlertDialog). */
	private static View popup() {
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return pop.getContentView();
	}

	@Test
	public void theHomeShowsWhatTheWatchReportedAndMarksItsPositionOnTheMap() {
		waitFor(() -> text(R.id.dqzttxt).length() > 0 && text(R.id.bbnctxt).length() > 0);
		List<Marker> markers = waitFor(() -> {
			List<Marker> m = ((MapView) home.findViewById(R.id.map)).getMap().getMapScreenMarkers();
			return m.isEmpty() ? null : m;
		});

		assertEquals("小明", text(R.id.bbnctxt));
		assertEquals("在线", text(R.id.statustxt));
		assertEquals("（电量80%）普通模式", text(R.id.dqzttxt));
		assertTrue(text(R.id.positioninfo1txt).startsWith("北京市东城区南池子大街"));
		assertTrue(text(R.id.positioninfo1txt).endsWith("基站/WiFi定位"));
		assertTrue(text(R.id.positioninfo2txt).contains("08点20分"));
		assertTrue(text(R.id.positioninfo2txt).endsWith("今日3560步"));
		assertEquals(1, markers.size());
		assertEquals(39.9120, markers.get(0).getPosition().latitude, 1e-9);
		assertEquals(116.4010, markers.get(0).getPosition().longitude, 1e-9);
	}

	@Test
	public void remoteRecordingIsSentForTheWatchOnlyWhenConfirmed() {
		home.findViewById(R.id.mp_index6).performClick();
		assertEquals("确定让手表远程录音吗？", ((TextView) popup().findViewById(R.id.tip)).getText().toString());
		popup().findViewById(R.id.cancel).performClick();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		home.findViewById(R.id.mp_index6).performClick();
		popup().findViewById(R.id.submit).performClick();
		waitFor(() -> home.getString(R.string.toast_sound_record2_success).equals(toastText()));

		List<Map<String, String>> sent = server.requests("soundRecord");
		assertEquals(1, sent.size());
		assertEquals(server.tokenOf(MainTabActivityTest.PHONE), sent.get(0).get("token"));
	}

	@Test
	public void callingTheWatchDialsItsNumberAfterConfirmation() {
		waitFor(() -> "小明".equals(text(R.id.bbnctxt)));
		home.findViewById(R.id.mp_index1).performClick();
		assertEquals("确定拨打手表号码 13800001001 吗？",
				((TextView) popup().findViewById(R.id.tip)).getText().toString());
		popup().findViewById(R.id.submit).performClick();

		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800001001", call.getDataString());
	}
}

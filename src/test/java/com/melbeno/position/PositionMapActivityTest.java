package com.melbeno.position;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.PolylineOptions;
import com.melbeno.R;
import com.melbeno.constant.StringConstant;
import com.melbeno.db.TrackCountDB;
import com.melbeno.login.CommonLoginActivity;
import com.melbeno.login.CommonLoginActivityTest;
import com.melbeno.main.MainTabActivity;
import com.melbeno.main.MainTabActivityTest;
import com.melbeno.main.TerminalAdminActivityTest;
import com.melbeno.stub.WatchServer;
import com.melbeno.widget.time.WheelView;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class PositionMapActivityTest {

	private WatchServer server;
	private ActivityController<PositionMapActivity> controller;
	private JSONObject menuInfo;

	@Before
	public void setUp() throws Exception {
		server = WatchServer.start();
		server.addAccount("13900000001", "secret1");
		server.bind("13900000001", "10011001");
		CommonLoginActivity login = CommonLoginActivityTest.logIn("13900000001", "secret1");
		menuInfo = new JSONObject(waitFor(() -> shadowOf(login).getNextStartedActivity()).getStringExtra("menuinfo"));
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** Opens the position screen as MenuActivity does, with the type-1 watch's flags from the login. */
	private PositionMapActivity open() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PositionMapActivity.class)
				.putExtra("maintype", StringConstant.MAINTYPE_1)
				.putExtra("hastrack", menuInfo.getBoolean("htrack"))
				.putExtra("tracktoolstyle", menuInfo.getInt("tracktoolstyle"))
				.putExtra("isgps", menuInfo.getInt("isgps"))
				.putExtra("terminalId", menuInfo.getString("utterminalidck"))
				.putExtra("sv", menuInfo.getString("sv"));
		controller = Robolectric.buildActivity(PositionMapActivity.class, i).setup();
		return controller.get();
	}

	/** A private field of the map stand-ins, which keep what the app gave them but hand little of it back. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/** The snippets of the track's point markers (those with this title and a snippet), in the order they were drawn. */
	static List<String> played(AMap map, String title) {
		List<String> played = new ArrayList<>();
		try {
			for (Marker m : overlays(map, Marker.class)) {
				if (Objects.equals(title, m.getTitle()) && m.getSnippet() != null) {
					played.add(m.getSnippet());
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return played;
	}

	/** The overlays of this kind on the map, in the order they were added. */
	static <T> List<T> overlays(AMap map, Class<T> kind) throws Exception {
		List<T> list = new ArrayList<>();
		for (Object o : new ArrayList<Object>(field(map, "overlays"))) {
			if (kind.isInstance(o)) {
				list.add(kind.cast(o));
			}
		}
		return list;
	}

	private static void assertAt(double lat, double lng, LatLng at) {
		assertEquals(lat, at.latitude, 1e-9);
		assertEquals(lng, at.longitude, 1e-9);
	}

	@Test
	public void theMarkerSitsOnTheLatestFixWithItsTimeModeAndAccuracy() throws Exception {
		PositionMapActivity screen = open();
		MapView map = screen.findViewById(R.id.map);
		TextView window = waitFor(() -> map.findViewById(R.id.snippet));

		String text = window.getText().toString();
		String today = LocalDate.now().toString();
		assertTrue(text, text.contains("设备: 小明的手表"));
		assertTrue(text, text.contains("时间: " + today + " 08:20:00"));
		assertTrue(text, text.contains("定位模式: 基站/WiFi定位(误差80米)"));
		Marker marker = overlays(map.getMap(), Marker.class).get(0);
		assertAt(39.9120, 116.4010, field(field(marker, "options"), "position"));
		Circle accuracy = overlays(map.getMap(), Circle.class).get(0);
		assertEquals(80.0, (double) field(field(accuracy, "options"), "radius"), 0);
		assertEquals(Set.of(), server.cleartext());
	}

	@Test
	public void aDayWithPointsAndItsHoursPlayThatDaysFixesAsALine() throws Exception {
		PositionMapActivity screen = open();
		MapView map = screen.findViewById(R.id.map);
		waitFor(() -> map.findViewById(R.id.snippet));
		screen.findViewById(R.id.datechose).performClick();
		View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		TextView todayCount = dialog.findViewById(R.id.d1Txt);
		waitFor(() -> "2".equals(todayCount.getText().toString()));
		assertEquals("1", ((TextView) dialog.findViewById(R.id.d2Txt)).getText().toString());
		dialog.findViewById(R.id.date1).performClick();
		pickHour(dialog, R.id.time1, 7);
		pickHour(dialog, R.id.time2, 8);
		assertEquals("7点", ((TextView) dialog.findViewById(R.id.time1txt)).getText().toString());
		dialog.findViewById(R.id.submit).performClick();
		TextView chosen = screen.findViewById(R.id.datechosetxt);
		waitFor(() -> chosen.getText().toString().endsWith("7点-8点"));
		View play = screen.findViewById(R.id.posstart);
		play.performClick();
		waitFor(() -> played(map.getMap(), "circle").size() == 1);
		play.performClick(); // paused and resumed within the first point's delay
		play.performClick();
		waitFor(() -> screen.getString(R.string.toast_track_play_end).equals(toastText()));

		String today = LocalDate.now().toString();
		assertEquals(today + " 7:00:00", server.requests("track").get(0).get("beginTime"));
		assertEquals(today + " 8:59:59", server.requests("track").get(0).get("endTime"));
		List<PolylineOptions> lines = overlays(map.getMap(), PolylineOptions.class);
		assertEquals(1, lines.size());
		List<LatLng> points = field(lines.get(0), "points");
		assertEquals(2, points.size());
		assertAt(39.9087, 116.3975, points.get(0));
		assertAt(39.9120, 116.4010, points.get(1));
		List<String> played = played(map.getMap(), "circle");
		assertEquals(2, played.size());
		assertTrue(played.get(0), played.get(0).contains(today + " 07:50:00"));
		assertTrue(played.get(1), played.get(1).contains(today + " 08:20:00"));
		assertEquals("2,1,0,0,0,0,0", new TrackCountDB(screen).select("1001").getWeekCount());
	}

	@Test
	public void quickLocateFromTheHomeOfAWatchWithItTextsThatWatch() {
		server.addAccount("13900000004", "secret4");
		server.bind("13900000004", "10011004");
		ActivityController<MainTabActivity> shell = MainTabActivityTest.openHome("13900000004", "secret4");
		Activity home = shell.get().getLocalActivityManager().getActivity("main");
		waitFor(() -> "小华".equals(((TextView) home.findViewById(R.id.bbnctxt)).getText().toString()));
		home.findViewById(R.id.mp_index2).performClick();
		controller = Robolectric.buildActivity(PositionMapActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		MainTabActivityTest.closeHome(shell);

		controller.get().findViewById(R.id.dw3).performClick();
		TerminalAdminActivityTest.confirm();
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13800001004", sent.getDestinationAddress());
		assertEquals("快速定位", sent.getText());
	}

	/** Opens the hour picker behind this field, turns the hour wheel and confirms. */
	private static void pickHour(View dialog, int field, int hour) {
		dialog.findViewById(field).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(hour);
		picker.findViewById(R.id.submit).performClick();
	}
}

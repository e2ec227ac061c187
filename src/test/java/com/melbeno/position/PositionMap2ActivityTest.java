package com.melbeno.position;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static com.melbeno.position.PositionMapActivityTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AmapNaviPage;
import com.melbeno.R;
import com.melbeno.constant.StringConstant;
import com.melbeno.login.CommonLoginActivity;
import com.melbeno.login.CommonLoginActivityTest;
import com.melbeno.main.ImageShowActivity;
import com.melbeno.stub.WatchServer;

import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PositionMap2ActivityTest {

	private WatchServer server;
	private ActivityController<PositionMap2Activity> controller;
	private JSONObject menuInfo;

	@Before
	public void setUp() throws Exception {
		server = WatchServer.start();
		server.addAccount("13900000003", "secret3");
		server.bind("13900000003", "10011003");
		CommonLoginActivity login = CommonLoginActivityTest.logIn("13900000003", "secret3");
		menuInfo = new JSONObject(waitFor(() -> shadowOf(login).getNextStartedActivity()).getStringExtra("menuinfo"));
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** Opens the type-3 position screen as Menu3Activity does, and waits for the watch's address. */
	private PositionMap2Activity openAtAddress() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PositionMap2Activity.class)
				.putExtra("maintype", StringConstant.MAINTYPE_3)
				.putExtra("hastrack", menuInfo.getBoolean("htrack"))
				.putExtra("tracktoolstyle", menuInfo.getInt("tracktoolstyle"))
				.putExtra("isgps", menuInfo.getInt("isgps"))
				.putExtra("terminalId", menuInfo.getString("utterminalidck"))
				.putExtra("sv", menuInfo.getString("sv"));
		controller = Robolectric.buildActivity(PositionMap2Activity.class, i).setup();
		PositionMap2Activity screen = controller.get();
		TextView address = screen.findViewById(R.id.address);
		waitFor(() -> "福田区市民中心".equals(address.getText().toString()));
		return screen;
	}

	@Test
	public void theAddressShowsAndNavigationHeadsForTheWatch() throws Exception {
		PositionMap2Activity screen = openAtAddress();
		assertEquals("刚刚", ((TextView) screen.findViewById(R.id.time)).getText().toString());
		assertEquals(R.drawable.gps, shadowOf(((ImageView) screen.findViewById(R.id.ms)).getDrawable())
				.getCreatedFromResId());

		screen.findViewById(R.id.position_navigation).performClick();
		LatLng end = field(field(field(AmapNaviPage.getInstance(), "params"), "end"), "coordinate");
		assertEquals(22.5431, end.latitude, 1e-9);
		assertEquals(114.0579, end.longitude, 1e-9);
	}

	@Test
	public void aRemotePhotoLightsTheResultButtonWhichOpensIt() throws Exception {
		PositionMap2Activity screen = openAtAddress();
		Button result = screen.findViewById(R.id.photoResult);
		screen.findViewById(R.id.photoPosition).performClick();
		waitFor(() -> screen.getString(R.string.toast_remote_control_act_success).equals(toastText()));
		waitFor(() -> shadowOf(result.getBackground()).getCreatedFromResId() == R.drawable.photo_result_o);
		assertEquals("photoPosition", server.requests("doRemote").get(0).get("act"));

		result.performClick();
		Intent shown = waitFor(() -> shadowOf(screen).getNextStartedActivity());
		assertEquals(ImageShowActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals("-1", shown.getStringExtra("picId"));
		assertEquals("1003", shown.getStringExtra("terminalId"));
		String day = LocalDate.now().toString().replace("-", "");
		String name = shown.getStringExtra("picFileName");
		assertTrue(name, name.matches(day + "\\d{6}_860000000001003_1\\.jpg"));
		assertEquals(R.drawable.photo_result, shadowOf(result.getBackground()).getCreatedFromResId());
	}
}

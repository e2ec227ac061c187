package com.melbeno.main;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melbeno.R;
import com.melbeno.login.CommonLoginActivityTest;
import com.melbeno.stub.WatchServer;
import com.melbeno.widget.time.WheelView;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TerminalClockSettingActivityTest {

	private WatchServer server;

	@Before
	public void setUp() {
		server = CommonLoginActivityTest.loggedIn("13900000001", "secret1", "10011001");
	}

	@Test
	public void anAddedAlarmComesBackInTheAlarmScreenAndTheSystemSettings() {
		TerminalClockSettingActivity clock = open(Robolectric.buildActivity(TerminalClockSettingActivity.class));
		clock.findViewById(R.id.tAdd).performClick();
		assertEquals(View.VISIBLE, clock.findViewById(R.id.clockLL1).getVisibility());
		clock.findViewById(R.id.clockTime1).performClick();
		View dialog = popup();
		dialog.findViewById(R.id.clockTimeTxt).performClick();
		android.app.Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(7);
		((WheelView) picker.findViewById(R.id.min)).setCurrentItem(30);
		picker.findViewById(R.id.submit).performClick();
		int[] days = {R.id.weekDayTxt1, R.id.weekDayTxt2, R.id.weekDayTxt3, R.id.weekDayTxt4, R.id.weekDayTxt5,
				R.id.weekDayTxt6, R.id.weekDayTxt7};
		for (int i = 0; i < days.length; i++) { // Monday, Wednesday and Friday chosen, the others not
			View day = dialog.findViewById(days[i]);
			if (((Integer) day.getTag() == 1) != (i == 0 || i == 2 || i == 4)) {
				day.performClick();
			}
		}
		dialog.findViewById(R.id.ringTxt).performClick();
		ListView rings = ShadowDialog.getLatestDialog().findViewById(R.id.listbox_listview);
		rings.performItemClick(rings.getAdapter().getView(2, null, rings), 2, 2);
		dialog.findViewById(R.id.submit).performClick();
		clock.findViewById(R.id.clockOC1).performClick();
		clock.findViewById(R.id.submit).performClick();
		waitFor(() -> "保存成功，已同步到手表".equals(toastText()));

		assertTrue(server.requests("setClockSetting").get(0).get("clockSetting")
				.startsWith("0,1,07:30,149,2$%$%$%1,0,00:00,1,0$%$%$%"));
		assertAlarmShown(open(Robolectric.buildActivity(TerminalClockSettingActivity.class)));
		Intent fromMenu = new Intent(RuntimeEnvironment.getApplication(), TerminalSystemSettingActivity.class)
				.putExtra("systemsettingtype", 2);
		assertAlarmShown(open(Robolectric.buildActivity(TerminalSystemSettingActivity.class, fromMenu)));
		assertEquals(Set.of(), server.cleartext());
	}

	private static <T extends Activity> T open(org.robolectric.android.controller.ActivityController<T> c) {
		T a = c.setup().get();
		waitFor(() -> a.findViewById(R.id.showlayout).getVisibility() == View.VISIBLE);
		return a;
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static void assertAlarmShown(Activity a) {
		assertEquals(View.VISIBLE, a.findViewById(R.id.clockLL1).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.clockLL2).getVisibility());
		assertEquals("07:30", ((TextView) a.findViewById(R.id.clockTime1)).getText().toString());
		assertEquals("一 三 五", ((TextView) a.findViewById(R.id.weekDayTxt1)).getText().toString());
		a.findViewById(R.id.clockTime1).performClick();
		assertEquals("铃声3", ((TextView) popup().findViewById(R.id.ringTxt)).getText().toString());
	}
}

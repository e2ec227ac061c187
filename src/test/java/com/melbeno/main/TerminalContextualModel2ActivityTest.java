package com.melbeno.main;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbeno.R;
import com.melbeno.login.CommonLoginActivityTest;
import com.melbeno.stub.WatchServer;
import com.melbeno.widget.time.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TerminalContextualModel2ActivityTest {

	private WatchServer server;

	@Before
	public void setUp() {
		server = CommonLoginActivityTest.loggedIn("13900000001", "secret1", "10011001");
	}

	@Test
	public void aPeriodForTwoWeekdaysComesBackAsOneRowAndAnOverlapIsRefused() {
		TerminalContextualModel2Activity modes = open();
		TerminalContextualModelTime2Activity period = addPeriod(modes);
		period.findViewById(R.id.timeTxt).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(7);
		((WheelView) picker.findViewById(R.id.min)).setCurrentItem(30);
		((WheelView) picker.findViewById(R.id.hour1)).setCurrentItem(11);
		((WheelView) picker.findViewById(R.id.min1)).setCurrentItem(45);
		picker.findViewById(R.id.submit).performClick();
		period.findViewById(R.id.modelTxt).performClick();
		View chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		chooser.findViewById(R.id.model5).performClick();
		chooser.findViewById(R.id.submit).performClick();
		period.findViewById(R.id.weekDayTxt3).performClick(); // Wednesday, besides the preset Monday
		period.findViewById(R.id.submit).performClick();
		shadowOf(modes).receiveResult(period.getIntent(), shadowOf(period).getResultCode(),
				shadowOf(period).getResultIntent());

		TerminalContextualModelTime2Activity overlapping = addPeriod(modes); // 08:00-12:00 on Monday
		overlapping.findViewById(R.id.submit).performClick();
		assertEquals("星期一的时间段与已设置的时间段重叠", toastText());
		assertFalse(overlapping.isFinishing());

		modes.findViewById(R.id.submit).performClick();
		waitFor(() -> "设置成功，已同步到手表".equals(toastText()));
		String days = "";
		for (int d = 1; d <= 7; d++) {
			days += d == 1 || d == 3 ? "@@0730-1145,5," + d + ",1@2400-2400,3," + d + ",2" : "@@2400-2400,3," + d + ",1";
		}
		assertEquals("10000000@00000100@00201100@00000000@00201100" + days,
				server.requests("setContextualModel").get(0).get("contextualModel"));

		LinearLayout rows = open().findViewById(R.id.tmLayout);
		assertEquals(1, rows.getChildCount());
		assertEquals("07:30-11:45", text(rows.getChildAt(0), R.id.timeTxt));
		assertEquals("个性模式", text(rows.getChildAt(0), R.id.modelTxt));
		assertEquals("一  三", text(rows.getChildAt(0), R.id.weekDayTxt));
	}

	/** The scene modes screen as the type-1 home opens it for this watch (its contextualmodeltype is 2). */
	private static TerminalContextualModel2Activity open() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TerminalContextualModel2Activity.class)
				.putExtra("contextualmodeltype", 2);
		TerminalContextualModel2Activity a = Robolectric.buildActivity(TerminalContextualModel2Activity.class, i)
				.setup().get();
		waitFor(() -> a.findViewById(R.id.showlayout).getVisibility() == View.VISIBLE);
		return a;
	}

	private static TerminalContextualModelTime2Activity addPeriod(TerminalContextualModel2Activity modes) {
		modes.findViewById(R.id.tAdd).performClick();
		Intent next = shadowOf(modes).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(TerminalContextualModelTime2Activity.class, next).setup().get();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}

package com.melbeno.main;

import static com.melbeno.TestSupport.waitFor;
import static com.melbeno.main.TerminalAdminActivityTest.logInHome;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melbeno.R;
import com.melbeno.stub.WatchServer;
import com.melbeno.util.DateUtil;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TerminalStepActivityTest {

	private WatchServer server;

	@Before
	public void setUp() {
		server = WatchServer.start();
		server.addAccount("13900000001", "secret1");
		server.bind("13900000001", "10011003");
	}

	/** The values a chart view draws. */
	private static int[] drawn(View chart, String field) {
		try {
			Field f = chart.getClass().getDeclaredField(field);
			f.setAccessible(true);
			return (int[]) f.get(chart);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void theChartsSumTheReportedStepsIntoTwoHourSlotsAndDays() throws Exception {
		JSONObject menuInfo = logInHome("13900000001", "secret1");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TerminalStepActivity.class);
		i.putExtra("terminalId", menuInfo.getString("utterminalidck"));
		TerminalStepActivity steps = Robolectric.buildActivity(TerminalStepActivity.class, i).setup().get();
		View table = steps.findViewById(R.id.stepTablesView);
		// today 06:20 120 + 07:50 240, 08:05 300, 10:40 300
		int[] slots = {360, 300, 300, 0, 0, 0, 0, 0, 0};
		waitFor(() -> Arrays.equals(slots, drawn(table, "values")));
		waitFor(() -> ((TextView) steps.findViewById(R.id.tv_target_step)).getText().length() > 0);

		assertEquals("960", ((TextView) steps.findViewById(R.id.tv_latest_step)).getText().toString());
		assertEquals("目标：8000步", ((TextView) steps.findViewById(R.id.tv_target_step)).getText().toString());

		steps.findViewById(R.id.last_7_days_steps).performClick();
		View chart = steps.findViewById(R.id.stepChartView);
		waitFor(() -> steps.findViewById(R.id.chart_ll).getVisibility() == View.VISIBLE);

		// three days ago 2100 + 3300, yesterday 1500 + 2500 + 3000, today 960
		assertArrayEquals(new int[] {0, 0, 0, 5400, 0, 7000, 960}, drawn(chart, "progress"));
		assertEquals(View.GONE, steps.findViewById(R.id.tables_ll).getVisibility());
		assertEquals("2", server.requests("initStepsDistribution").get(1).get("type"));
		assertEquals(DateUtil.getSevenDay() + " 06:00:00", server.requests("initStepsDistribution").get(1).get("beginTime"));
	}
}

package com.melbeno.main;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbeno.R;
import com.melbeno.login.CommonLoginActivityTest;
import com.melbeno.stub.WatchServer;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TerminalCourseActivityTest {

	private WatchServer server;

	@Before
	public void setUp() {
		server = CommonLoginActivityTest.loggedIn("13900000001", "secret1", "10011003");
	}

	@Test
	public void aClassSetInACellIsStoredAndShownOnReopening() {
		TerminalCourseActivity course = open();
		TextView mondayFirst = mondayFirst(course);
		assertEquals("", mondayFirst.getText().toString());
		mondayFirst.performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		TextView maths = menu.findViewById(R.id.className2);
		assertEquals("数学", maths.getText().toString());
		maths.performClick();
		assertEquals("数学", mondayFirst.getText().toString());
		assertEquals(R.drawable.classname2_draw, shadowOf(mondayFirst.getBackground()).getCreatedFromResId());
		course.findViewById(R.id.submit).performClick();
		waitFor(() -> "设置成功，已同步到手表".equals(toastText()));
		assertTrue(server.requests("setSchoolTimetables").get(0).get("schoolTimetables")
				.startsWith("0,!!!!!!!!@1,数学!!!!!!!!@2,!!!!!!!!@"));

		TextView reopened = mondayFirst(open());
		assertEquals("数学", reopened.getText().toString());
		assertEquals(R.drawable.classname2_draw, shadowOf(reopened.getBackground()).getCreatedFromResId());
		assertEquals(Set.of(), server.cleartext());
	}

	/** The timetable as the type-3 home opens it for this watch (coursetype 2). */
	private static TerminalCourseActivity open() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TerminalCourseActivity.class)
				.putExtra("softVersion", "I9（P）");
		TerminalCourseActivity a = Robolectric.buildActivity(TerminalCourseActivity.class, i).setup().get();
		waitFor(() -> a.findViewById(R.id.showlayout).getVisibility() == View.VISIBLE);
		return a;
	}

	/** Monday's first section: the first row's first class cell. */
	private static TextView mondayFirst(TerminalCourseActivity a) {
		return ((LinearLayout) a.findViewById(R.id.morning)).getChildAt(0).findViewById(R.id.className1);
	}
}

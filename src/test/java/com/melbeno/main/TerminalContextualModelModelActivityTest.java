package com.melbeno.main;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbeno.R;
import com.melbeno.login.CommonLoginActivityTest;
import com.melbeno.stub.WatchServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TerminalContextualModelModelActivityTest {

	private WatchServer server;

	@Before
	public void setUp() {
		server = CommonLoginActivityTest.loggedIn("13900000001", "secret1", "10011003");
	}

	@Test
	public void theCustomModesChangedFlagsAreSavedAndShownWithTheirIcons() {
		TerminalContextualModel2Activity modes = open(); // this watch is in its custom mode all day
		assertEquals("个性模式", ((TextView) modes.findViewById(R.id.weekDayModelTxt)).getText().toString());
		assertIcons(modes, R.drawable.communicationon, R.drawable.ringoff, R.drawable.shakeon);
		assertEquals(View.GONE, modes.findViewById(R.id.weekDayGpsIV).getVisibility());

		TerminalContextualModelModelActivity custom = edit(modes);
		custom.findViewById(R.id.ringOC).performClick();
		custom.findViewById(R.id.shakeOC).performClick();
		custom.findViewById(R.id.submit).performClick();
		shadowOf(modes).receiveResult(custom.getIntent(), shadowOf(custom).getResultCode(),
				shadowOf(custom).getResultIntent());
		assertIcons(modes, R.drawable.communicationon, R.drawable.ringon, R.drawable.shakeoff);
		modes.findViewById(R.id.submit).performClick();
		waitFor(() -> "设置成功，已同步到手表".equals(toastText()));
		assertTrue(server.requests("setContextualModel").get(0).get("contextualModel")
				.startsWith("10000000@00000100@00201100@00000000@00001000@@0000-2400,5,1,1@2400-2400,3,1,2@@"));

		TerminalContextualModel2Activity reopened = open();
		assertIcons(reopened, R.drawable.communicationon, R.drawable.ringon, R.drawable.shakeoff);
		TerminalContextualModelModelActivity again = edit(reopened);
		assertEquals(R.drawable.set_open, icon(again, R.id.ringOC));
		assertEquals("已开启", ((TextView) again.findViewById(R.id.ringOCTxt)).getText().toString());
		assertEquals(R.drawable.set_close, icon(again, R.id.shakeOC));
		assertEquals("已关闭", ((TextView) again.findViewById(R.id.shakeOCTxt)).getText().toString());
	}

	/** The scene modes screen as the type-3 home opens it (this watch's contextualmodeltype is 3). */
	private static TerminalContextualModel2Activity open() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TerminalContextualModel2Activity.class)
				.putExtra("contextualmodeltype", 3);
		TerminalContextualModel2Activity a = Robolectric.buildActivity(TerminalContextualModel2Activity.class, i)
				.setup().get();
		waitFor(() -> a.findViewById(R.id.showlayout).getVisibility() == View.VISIBLE);
		return a;
	}

	private static TerminalContextualModelModelActivity edit(TerminalContextualModel2Activity modes) {
		modes.findViewById(R.id.customModel).performClick();
		Intent next = shadowOf(modes).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(TerminalContextualModelModelActivity.class, next).setup().get();
	}

	private static void assertIcons(Activity a, int communication, int ring, int shake) {
		assertEquals(communication, icon(a, R.id.weekDayCommunicationIV));
		assertEquals(ring, icon(a, R.id.weekDayRingIV));
		assertEquals(shake, icon(a, R.id.weekDayShakeIV));
	}

	private static int icon(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}

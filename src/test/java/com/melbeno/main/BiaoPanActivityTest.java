package com.melbeno.main;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melbeno.R;
import com.melbeno.login.CommonLoginActivityTest;
import com.melbeno.stub.WatchServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BiaoPanActivityTest {

	private WatchServer server;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = CommonLoginActivityTest.loggedIn("13900000003", "secret3", "10011003");
	}

	/** Opens the faces as MainTabActivity's tab does (no extras) and waits for the five offered. */
	private BiaoPanActivity open() {
		BiaoPanActivity faces = Robolectric.buildActivity(BiaoPanActivity.class).setup().get();
		waitFor(() -> ((ViewGroup) faces.findViewById(R.id.biaopanview)).getChildCount() == 3);
		return faces;
	}

	private static View row(BiaoPanActivity faces, int i) {
		return ((ViewGroup) faces.findViewById(R.id.biaopanview)).getChildAt(i);
	}

	@Test
	public void aPickedFaceIsTheCurrentOneOnReopening() {
		BiaoPanActivity faces = open();
		assertEquals(View.VISIBLE, row(faces, 0).findViewById(R.id.ck1).getVisibility());
		ImageView pic = row(faces, 1).findViewById(R.id.pic1);
		waitFor(() -> pic.getDrawable() instanceof BitmapDrawable && shadowOf(pic.getDrawable()).getCreatedFromResId() == -1);
		assertEquals(View.INVISIBLE, row(faces, 2).findViewById(R.id.item2).getVisibility());

		row(faces, 1).findViewById(R.id.item1).performClick();
		faces.findViewById(R.id.submit).performClick();
		waitFor(() -> "表盘已发送到手表".equals(toastText()));
		assertTrue(faces.isFinishing());
		assertEquals("bp06.png", server.requests("downBiaopan").get(0).get("facePic"));

		BiaoPanActivity again = open();
		assertEquals(View.VISIBLE, row(again, 1).findViewById(R.id.ck1).getVisibility());
		assertEquals(View.INVISIBLE, row(again, 0).findViewById(R.id.ck1).getVisibility());
	}
}

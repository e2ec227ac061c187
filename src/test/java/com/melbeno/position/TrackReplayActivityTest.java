package com.melbeno.position;

import static com.melbeno.TestSupport.toastText;
import static com.melbeno.TestSupport.waitFor;
import static com.melbeno.position.PositionMapActivityTest.played;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.melbeno.R;
import com.melbeno.login.CommonLoginActivityTest;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TrackReplayActivityTest {

	@Test
	public void todaysFixPlaysOnceThoughPausedAndResumedWithinItsDelay() throws Exception {
		CommonLoginActivityTest.loggedIn("13900000003", "secret3", "10011003");
		Intent fromMore = new Intent(RuntimeEnvironment.getApplication(), TrackReplayActivity.class)
				.putExtra("terminalId", "1003").putExtra("isgps", 1);
		ActivityController<TrackReplayActivity> controller = Robolectric.buildActivity(TrackReplayActivity.class, fromMore)
				.setup();
		TrackReplayActivity screen = controller.get();
		AMap map = ((MapView) screen.findViewById(R.id.map)).getMap();
		View play = screen.findViewById(R.id.posstart);
		play.performClick();
		waitFor(() -> played(map, null).size() == 1);
		play.performClick(); // paused and resumed within the point's delay
		play.performClick();
		waitFor(() -> screen.getString(R.string.toast_track_play_end).equals(toastText()));

		List<String> played = played(map, null);
		assertEquals(1, played.size());
		assertTrue(played.get(0), played.get(0).contains(LocalDate.now() + " 10:30:00"));
		controller.pause().stop().destroy();
	}
}

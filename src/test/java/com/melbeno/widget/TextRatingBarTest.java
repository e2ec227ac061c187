package com.melbeno.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextRatingBarTest {

	@Test
	public void aTapPicksTheNearestStop() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TextRatingBar bar = new TextRatingBar(activity, null);
		bar.setImgView(new ImageView(activity));
		bar.measure(View.MeasureSpec.makeMeasureSpec(410, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		// Five stops 105 px apart from x = 0: a tap at 140 is nearer stop 1, one at 170 nearer stop 2,
		// and one past the end takes the last stop.
		tap(bar, 140);
		assertEquals(1, bar.mRating);
		tap(bar, 170);
		assertEquals(2, bar.mRating);
		tap(bar, 600);
		assertEquals(4, bar.mRating);
	}

	private static void tap(View view, float x) {
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 50, 0));
	}
}

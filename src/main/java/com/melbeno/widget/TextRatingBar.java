package com.melbeno.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.melbeno.R;

/**
 * The location bar's track with five stops of auto screen-off (5 to 30 seconds); mRating is the chosen
 * stop index 0 to mCount-1. A touch takes the nearest stop. The image set by setImgView, at the track's
 * right end, is coloured only while the last stop is chosen.
 */
public class TextRatingBar extends LocationTextRatingBar {

	private ImageView imgView;

	public TextRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		texts = new String[] {"5秒", "10秒", "15秒", "20秒", "30秒"};
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			// The stop nearest the touch, by x.
			int i = Math.round((event.getX() - mLeft) / mUnitSize);
			setRating(Math.max(0, Math.min(i, mCount - 1)));
		}
		// Always consuming the event keeps the following move events coming to this view.
		return true;
	}

	@Override
	public void setRating(int rating) {
		imgView.setImageResource(rating == mCount - 1 ? R.drawable.set_automatic_screen_right
				: R.drawable.set_automatic_screen_right_gray);
		super.setRating(rating);
	}

	/** The image at the track's right end; must be set before setRating or any touch. */
	public void setImgView(ImageView imgView) {
		this.imgView = imgView;
	}
}

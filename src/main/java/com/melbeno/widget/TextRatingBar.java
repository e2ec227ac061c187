package com.melbeno.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.melbeno.R;

/**
 * Horizontal selector with five stops (5 to 30 seconds of auto screen-off); mRating is the chosen
 * stop index 0 to mCount-1. The image set by setImgView, at the track's right end, is coloured
 * only while the last stop is chosen.
 */
public class TextRatingBar extends View {

	private String[] texts = {"5秒", "10秒", "15秒", "20秒", "30秒"};
	Paint paint = new Paint();
	private int mLeft;
	private int mTop;
	private int mUnitSize; //点与点之间的 间距
	private int mYOffset;
	private int mCount = 5;
	public int mRating = 0;
	private int mMarkSize = 4;
	private ImageView imgView;

	public TextRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mLeft = (getPaddingLeft() + getPaddingRight()) / 2;
		mTop = getPaddingTop();
		int width = getMeasuredWidth() - (mLeft * 2) + 10;
		mUnitSize = width / (mCount - 1);
		mYOffset = getMeasuredHeight() - getPaddingBottom();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setStrokeWidth(30);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.parseColor("#0194fd"));
		// Highlighted track from just left of the first stop up to the selected stop.
		canvas.drawLine(mLeft - 40, mYOffset, mLeft + mRating * mUnitSize, mYOffset, paint);

		for (int i = 0; i < mCount; i++) {
			paint.setColor(mRating == i ? Color.parseColor("#0194fd") : Color.parseColor("#b7b7b0"));
			canvas.drawLine(mLeft + (mUnitSize * i) - 10, mYOffset - mMarkSize - 22, mLeft + (mUnitSize * i) - 20, mYOffset + mMarkSize - 40, paint);
			paint.setTextSize(40);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(texts[i], mLeft + (mUnitSize * i) - 10, mTop, paint);
		}
		// Grey rest of the track after the selected stop, then the knob over the junction.
		paint.setColor(Color.parseColor("#BABABA"));
		canvas.drawLine(mLeft + mRating * mUnitSize, mYOffset, mLeft + (mCount - 1) * mUnitSize, mYOffset, paint);
		paint.setColor(Color.parseColor("#FAF9F7"));
		canvas.drawCircle(mLeft + mRating * mUnitSize, mYOffset, 36, paint);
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

	public void setRating(int rating) {
		this.mRating = rating;
		imgView.setImageResource(rating == mCount - 1 ? R.drawable.set_automatic_screen_right
				: R.drawable.set_automatic_screen_right_gray);
		this.invalidate();
	}

	/** The image at the track's right end; must be set before setRating or any touch. */
	public void setImgView(ImageView imgView) {
		this.imgView = imgView;
	}

	interface OnRatingListener {

		public void onRating(int rating);
	}
}

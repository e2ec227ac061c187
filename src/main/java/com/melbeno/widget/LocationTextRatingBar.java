/*
 * Draws a five-stop horizontal slider labelled with minute values. The stop under a touch becomes
 * the rating: it is highlighted and reported to an optional listener and, through a formatted
 * string resource, to a bound TextView. onMeasure derives the left edge, text baseline, track
 * height and stop spacing from padding and measured size. onDraw and onTouchEvent both place stop
 * i at mLeft + mUnitSize * i. setTextView must be called before the first touch, because each
 * accepted touch writes into that view.
 */
package com.melbeno.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melbeno.R;

public class LocationTextRatingBar  extends View{
	
	protected String[] texts={"3分钟","5分钟","10分钟","20分钟","30分钟"};
	Paint paint=new Paint();
	protected int mLeft;
	private int mTop;
	protected int mUnitSize; //点与点之间的 间距
	private int mYOffset;
	/**
	 * Must not exceed the length of texts, since onDraw reads texts[i] for every stop.
	 */
	public int mCount =  5;
	public int mRating = 0;
	private int mMarkSize =4;
	private TextView location_tip2;
	private String positionValue;//选择的定位时间
	
	public LocationTextRatingBar(Context context) {
		this(context, null);

	}

	
	public LocationTextRatingBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public LocationTextRatingBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Log.i("test",getMeasuredWidth()+" "+getMeasuredHeight());
		// mLeft is the mean of the horizontal paddings, and the width is measured width minus
		// twice that plus 10, split over mCount - 1 gaps; e.g. width 1000 with paddings 40 and 40
		// gives mLeft 40, width 930 and mUnitSize 232.
		mLeft = (getPaddingLeft() + getPaddingRight())/2;
		mTop = getPaddingTop();
		int width = getMeasuredWidth() - (mLeft * 2)+10;
		mUnitSize = width / (mCount -1);
		// mYOffset is the track's y at the bottom padding edge; mTop serves as the text baseline.
		mYOffset = getMeasuredHeight()- getPaddingBottom();
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		   paint.setStrokeWidth(30);
	        paint.setStyle(Paint.Style.FILL);
	        paint.setColor(Color.parseColor("#0194fd"));
		    // The blue part runs from just left of the first stop to the selected stop. The grey
		    // remainder is drawn after the stop marks, and the thumb circle is drawn last so it
		    // sits on top.
		    canvas.drawLine(mLeft-40, mYOffset, mLeft+ mRating * mUnitSize,  mYOffset, paint);
		    
			
			for (int i = 0; i < mCount; i++) {
				
				paint.setColor(mRating==i?Color.parseColor("#0194fd"):Color.parseColor("#b7b7b0"));
				canvas.drawLine(mLeft + (mUnitSize * i)-10, mYOffset - mMarkSize-22, mLeft+ (mUnitSize * i)-20, mYOffset+ mMarkSize-40,paint);
				
				paint.setColor(mRating==i?Color.parseColor("#0194fd"):Color.parseColor("#b7b7b0"));
				paint.setTextSize(40);
				paint.setTextAlign(Paint.Align.CENTER);
			    canvas.drawText(texts[i],mLeft + (mUnitSize * i)-10,mTop,paint);
			}
			paint.setColor(Color.parseColor("#BABABA"));
			canvas.drawLine(mLeft+ mRating * mUnitSize,  mYOffset,mLeft +(mCount-1) * mUnitSize, mYOffset, paint);
			paint.setColor(Color.parseColor("#FAF9F7"));
			canvas.drawCircle(mLeft+ mRating * mUnitSize, mYOffset,36, paint);
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			float  xPosition = event.getX();
		
			for (int i = 0; i < mCount; i++) {
				// A touch selects the first stop within 100 pixels of it horizontally; when stops
				// are under 200 pixels apart, the lower index wins because of the break.
				float center = mLeft + (mUnitSize * i)-  xPosition;
				if (Math.abs(center) <100) {
					setRating(i);
					changPositionValue();
					
					if(onRatingListener != null){
						onRatingListener.onRating(mRating);
					}
					break;
				}
			}
		}
		// Always returns true, so the view keeps receiving the MOVE events that let the user drag.
		return true;

	}
	private void changPositionValue(){
		// Maps the rating index to the minute number formatted into location_tip2; a rating
		// outside 0 to 4 keeps the previous value.
		if(mRating==0){
			positionValue="3";
 		}else if(mRating==1){
			positionValue="5";
		}else if(mRating==2){
			positionValue="10";
		}else if(mRating==3){
			positionValue="20";
		}else if(mRating==4){
			positionValue="30";
		}
		
		String resText=getResources().getString(R.string.location_tip2, positionValue);
		location_tip2.setText(resText);
	}
	/**
	 * Only stores the rating and redraws; positionValue, the text view and the listener are not
	 * updated.
	 */
	public void setRating(int rating) {
		this.mRating = rating;
		this.invalidate();
	}
	public void setTextView(TextView textView){
		this.location_tip2 = textView;
	}
	public void setOnRatingListener(OnRatingListener listener) {
		this.onRatingListener = listener;
	}

	private OnRatingListener onRatingListener;
	interface OnRatingListener {

		public void onRating(int rating);
	}
	
}

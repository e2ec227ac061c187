/*
 * Horizontal step-goal ruler. onMeasure spaces mCount tick marks evenly across the padded width.
 * onDraw paints a baseline, the ticks and a thicker marker at the selected index mRating, and
 * touches snap that index to a nearby tick. Each snap writes the matching step count, 1000 per
 * tick starting at 1000, into an external TextView, moves an external slider ImageView and
 * notifies the rating listener. setTextView and setImageView must be called before the view draws
 * or is touched, because onDraw and changStepValue use those views directly.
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
import android.widget.ImageView;
import android.widget.TextView;

public class RulerView extends View {
		private String[] texts = { "1000", "2000", "3000", "4000", "5000",
				"6000", "7000", "8000", "9000", "10000"
		};
		private int mLeft;
		private int mTop;
		private int mYOffset;
		private TextView tvStepNum;
		private TextRatingBar.OnRatingListener onRatingListener;
		private ImageView ivStepSlide;
	    Paint paint = new Paint();
	    private int mUnitSize;
	    /**
	     * mCount ticks span mCount - 1 gaps, so it must be at least 2 or onMeasure divides by
	     * zero.
	     */
	    public int mCount = 20;
	    /**
	     * Index of the selected tick, from 0 to mCount - 1.
	     */
	    public int mRating = 1;
	    private int mMarkSize = 8;
	    private String stepValue;
		
		public RulerView(Context context) {
			this(context, null);
		}

	    public RulerView(Context context, AttributeSet attrs) {
	        this(context, attrs, 0);
	    }

	    public RulerView(Context context, AttributeSet attrs, int defStyleAttr) {
	            super(context, attrs, defStyleAttr);
	    }
	    
	    
	    @Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

	        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	        //水平方向剩余控件空间/绘制单位 = 单位尺寸  
	        Log.i("test", this.getMeasuredWidth()+" "+this.getMeasuredHeight());
	        // Left inset is half the total horizontal padding plus 20 px; for example, padding 16
	        // and 16 gives 16 + 20 = 36.
	        mLeft = (this.getPaddingLeft() + this.getPaddingRight()) / 2 + 20;
	        mTop = this.getPaddingTop();
	        // With width 500 and mLeft 36 this leaves 500 - 72 - 10 = 418 px, so 20 ticks get
	        // mUnitSize 418 / 19 = 22; integer division drops any remainder.
	        int spaceWidth = this.getMeasuredWidth() - mLeft * 2-10;
	          mUnitSize = spaceWidth / (mCount - 1); 

	        //Y轴偏移位置等于总高度-底部边框
	        mYOffset = this.getMeasuredHeight() - this.getPaddingBottom();
	    }

	    @Override
	    protected void onDraw(Canvas canvas) {

	        //设置线宽，颜色绘制  
	        paint.setStrokeWidth(10);
	        paint.setColor(Color.parseColor("#BFFFFFFF"));  
	        // First stretch of the baseline, from the first tick to the selected one.
	        canvas.drawLine(mLeft, mYOffset, mLeft + mRating * mUnitSize, mYOffset, paint);  
	    	for (int i = 0; i < mCount; i++) { //循环绘制竖线  
	                int x = mLeft + mUnitSize * i;
		        paint.setColor(Color.parseColor("#BFFFFFFF"));
		   		 paint.setStrokeWidth(2);
	                if (i % 2 == 0) { //偶数位绘制短线
	                    canvas.drawLine(x, mYOffset - mMarkSize - 2, x, mYOffset + mMarkSize + 2, paint);
	                } else { //奇数位绘制长线
	                    canvas.drawLine(x, mYOffset - mMarkSize - 10, x, mYOffset + mMarkSize + 10, paint);
	                }  
	        }  
	    	paint.setStrokeWidth(10);
	        paint.setColor(Color.parseColor("#BFFFFFFF"));  
	    	 canvas.drawLine(mLeft + mRating * mUnitSize, mYOffset, mLeft + (mCount - 1)  
	                 * mUnitSize, mYOffset, paint);
	    	 
	    	 paint.setStrokeWidth(6);
		        paint.setColor(Color.parseColor("#BFFFFFFF"));  
		        // The marker at the selected tick reaches mMarkSize + 30 px above and below the
		        // baseline, 38 px with the default mark size.
		        canvas.drawLine(mLeft+mRating*mUnitSize, mYOffset-mMarkSize-30, mLeft+mRating*mUnitSize, mYOffset+mMarkSize+30, paint);  
		 
		      // Places the slider image 25 px left of the marker's x on every redraw.
		      ivStepSlide.setTranslationX(mLeft+mRating*mUnitSize-25);
	    }
	    
	    @Override
	        public boolean onTouchEvent(MotionEvent event) {  
	            if (event.getAction() == MotionEvent.ACTION_DOWN  
	                    || event.getAction() == MotionEvent.ACTION_MOVE) {  
	                float x = event.getX();
	                Log.i("distance x----", x+"");
	                for (int i = 0; i < mCount; i++) {  
	                    // Snaps to the tick nearest the touch (the first one no farther from it than
	                    // the next tick), if within 100 px.
	                    float distance = (mLeft + mUnitSize * i) - x;  
	                    Log.i("distance----", distance+"");
	                    // Worked case with mLeft 36 and mUnitSize 22, touch at x 80. Tick 0 is at
	                    // distance -44, but the next tick is closer. Tick 1 is at -22, and the
	                    // next tick is at 0. Tick 2 is at 0 and is picked. A touch exactly between
	                    // two ticks, such as x 91, picks the lower one, because the comparison is
	                    // <=.
	                    if (Math.abs(distance) < 100 && (i == mCount - 1 || Math.abs(distance) <= Math.abs(distance + mUnitSize))) {  
	                        setRating(i);
	                        changStepValue();
	                        // setRating has already invalidated, so the next onDraw moves the
	                        // slider from this raw touch position onto the snapped tick.
	                        ivStepSlide.setTranslationX(x-mLeft-25);
	                        if (onRatingListener!=null) {
	                        	onRatingListener.onRating(mRating);
							}
	                        break;  
	                    }  
	                }  
	                // Every event is consumed, which keeps the move sequence coming to this view.
	                return true;  
	            }  
	            return true;  
	        }  
	    
		private void changStepValue() {
			// Maps index i to (i + 1) * 1000 for i from 0 to 19, so index 4 gives 5000; any other
			// index keeps the previous stepValue.
			if (mRating == 0) {
				stepValue = "1000";
			} else if (mRating == 1) {
				stepValue = "2000";
			} else if (mRating == 2) {
				stepValue = "3000";
			} else if (mRating == 3) {
				stepValue = "4000";
			} else if (mRating == 4) {
				stepValue = "5000";
			} else if (mRating == 5) {
				stepValue = "6000";
			} else if (mRating == 6) {
				stepValue = "7000";
			} else if (mRating == 7) {
				stepValue = "8000";
			} else if (mRating == 8) {
				stepValue = "9000";
			} else if (mRating == 9) {
				stepValue = "10000";
			} else if (mRating == 10) {
				stepValue = "11000";
			} else if (mRating == 11) {
				stepValue = "12000";
			} else if (mRating == 12) {
				stepValue = "13000";
			} else if (mRating == 13) {
				stepValue = "14000";
			} else if (mRating == 14) {
				stepValue = "15000";
			} else if (mRating == 15) {
				stepValue = "16000";
			} else if (mRating == 16) {
				stepValue = "17000";
			} else if (mRating == 17) {
				stepValue = "18000";
			} else if (mRating == 18) {
				stepValue = "19000";
			} else if (mRating == 19) {
				stepValue = "20000";
			}
			tvStepNum.setText(stepValue);
		}
	    
	    /**
	     * Only redraws; the text and the listener are updated by the touch path, not here.
	     */
	    public void setRating(int rating) {
	    	mRating = rating;
	    	invalidate();
	    }
	    
	    interface OnRatingListener {
	    	void onRating(int rating);
	    }
	    	
	    public void setOnRatingListener(TextRatingBar.OnRatingListener onRatingListener) {
	    	this.onRatingListener = onRatingListener;
	    }


		/**
		 * 设置显示步数的TextView
		 *
		 * @param tv_step_num
		 */
		public void setTextView(TextView tv_step_num) {
			tvStepNum = tv_step_num;
		}

		public void setImageView(ImageView ivStepSlide) {
			this.ivStepSlide = ivStepSlide;
		}
}

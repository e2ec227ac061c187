/*
 * Draws a fixed-scale step-count line chart: a time axis with nine two-hour labels, a step axis
 * marked 0 to 20000, and one labelled dot per entry of the values array. The constructor reads
 * styling attributes and builds the paints. onMeasure sets the size and the horizontal tick
 * spacing. onDraw then draws the axes, the time labels, the step labels and the data line, in that
 * order. Every draw step shares one baseline, mHeight minus paddingBottom, and one vertical scale
 * of 20000 steps over the usable height, so the dots line up with the step labels.
 */
package com.melbeno.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.melbeno.R;

public class StepTablesView extends View {
    private static final String TAG = "StepTablesView";
    private Paint xyPaint;
    /**
     * Nine time labels; entry i of values is plotted above times[i], at x = paddingLeft + XScale *
     * i.
     */
    private String[] times;
    /**
     * Must be set through setValues before the first draw, because drawLine reads its length.
     */
    private int[] values;
    /**
     * Step-axis labels, 0 to 20000 in steps of 4000, matching the 20000 maximum that onDraw passes
     * to the drawing methods.
     */
    private int[] yValues;
    private Paint linePaint;
    private Paint textPaint;
    private Rect textBound;
    private Paint maxCirclePaint;
    private Paint minCirclePaint;
    /**
     * Pixel gap between adjacent time ticks; onMeasure replaces the starting 98 with the width
     * divided by 11.
     */
    private int XScale;
    private int mWidth;
    private int mHeight;
    /**
     * Read once in the constructor, so padding changed later does not move the baseline.
     */
    private int paddingBottom;
    private int mCircleradius;
    private int mBgColor;
    private int mCoordinatesLineWidth;
    private int mCoordinatesTextColor;
    private int mCoordinatesTextSize;
    private int mLineColor;
    private int mLineWidth;
    private int mMaxcircleColor;
    private int mMincircleColor;
    private String mDrawType;

    public StepTablesView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }
    public StepTablesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.yValues = new int[]{0, 4000, 8000, 12000, 16000, 20000};
        this.linePaint = new Paint();
        this.textPaint = new Paint();
        this.textBound = new Rect();

        this.maxCirclePaint = new Paint();
        this.minCirclePaint = new Paint();
        this.xyPaint = new Paint();
        this.times = new String[]{"06:00", "08:00", "10:00", "12:00", "14:00", "16:00", "18:00", "20:00", "22:00"};

        this.XScale = 98;
        // Extra 40 px below the x axis leaves room for the time labels drawn under it.
        this.paddingBottom = this.getPaddingBottom() + 40;
        TypedArray mTypedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.StepTablesView, defStyle, 0);
        // getIndexCount covers only attributes present in attrs, so an absent attribute is never
        // visited and its field stays 0 or null rather than taking the fallback written in its
        // case.
        int n = mTypedArray.getIndexCount();

        for(int i = 0; i < n; ++i) {
            int attr = mTypedArray.getIndex(i);
            switch(attr) {
                case R.styleable.StepTablesView_averageCircleradius:
                    this.mCircleradius = mTypedArray.getDimensionPixelSize(attr, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F, this.getResources().getDisplayMetrics()));
                    break;
                case R.styleable.StepTablesView_bgColor:
                    this.mBgColor = mTypedArray.getColor(attr, Color.WHITE);
                    break;
                case R.styleable.StepTablesView_coordinatesLineWidth:
                    this.mCoordinatesLineWidth = mTypedArray.getDimensionPixelSize(attr, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 2.0F, this.getResources().getDisplayMetrics()));
                    break;
                case R.styleable.StepTablesView_coordinatesTextColor:
                    this.mCoordinatesTextColor = mTypedArray.getColor(attr, Color.parseColor("#808080"));
                    break;
                case R.styleable.StepTablesView_coordinatesTextSize:
                    this.mCoordinatesTextSize = mTypedArray.getDimensionPixelSize(attr, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11.0F, this.getResources().getDisplayMetrics()));
                    break;
                case R.styleable.StepTablesView_lineColor:
                    this.mLineColor = mTypedArray.getColor(attr, Color.BLUE);
                    break;
                case R.styleable.StepTablesView_lineWidth:
                    this.mLineWidth = mTypedArray.getDimensionPixelSize(attr, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11.0F, this.getResources().getDisplayMetrics()));
                    break;
                case R.styleable.StepTablesView_maxcircleColor:
                    this.mMaxcircleColor = mTypedArray.getColor(attr, Color.GREEN);
                    break;
                case R.styleable.StepTablesView_mincircleColor:
                    this.mMincircleColor = mTypedArray.getColor(attr, Color.WHITE);
                    break;
                case R.styleable.StepTablesView_tableType:
                    this.mDrawType = mTypedArray.getString(attr);
            }
        }

        // The TypedArray is released here and must not be read after this line.
        mTypedArray.recycle();
    }

    public StepTablesView(Context context) {
        this(context, null);
    }

    /**
     * Stores the caller's array itself, so later edits to it appear in later draws.
     */
    public void setValues(int[] values) {
        this.values = values;
    }

    /**
     * For example, an exact width of 1080 px gives a height of 1060 and XScale 1080 / 11 = 98;
     * with no exact width, 300 px gives height 260 (if the height is not exact) and XScale 27.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        // Any mode but EXACTLY falls back to a 300 px width.
        if(widthSpecMode == MeasureSpec.EXACTLY) {
            this.mWidth = widthSpecSize;
        } else {
            this.mWidth = 300;
        }

        if(heightSpecMode == MeasureSpec.EXACTLY) {
            // An exact height takes its size from the width, not from the height spec.
            this.mHeight = this.mWidth - 20;
        } else {
            this.mHeight = 260;
        }

        this.XScale = this.mWidth / 11;
        Log.i(TAG, "width=" + this.mWidth + "...height=" + this.mHeight);
        this.setMeasuredDimension(this.mWidth, this.mHeight);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.drawCoordinates(canvas);
        this.drawCoordinatesXvalues(canvas);
        // Values are plotted as offsets from this zero, on the same 0 to 20000 scale as the step
        // labels.
        float yMin = 0;
        this.cacluterYValues(yMin, 20000.0F);
        this.drawYValues(canvas, 20000.0F, this.yValues);
        this.drawLine(canvas, 20000.0F, yMin);
        this.invalidate();
    }

    /**
     * Both axes meet at (paddingLeft, baseline), and each ends in an arrowhead made of two 20 px
     * strokes, 10 px to either side of the axis.
     */
    private void drawCoordinates(Canvas canvas) {
        this.xyPaint.setStrokeWidth(3.0F);
        this.xyPaint.setAntiAlias(true);
        this.xyPaint.setColor(Color.DKGRAY);
        Log.i(TAG, "drawCoordinates");
        canvas.drawLine(this.getPaddingLeft(), this.mHeight - this.paddingBottom, this.mWidth - this.getPaddingRight(), this.mHeight - this.paddingBottom, this.xyPaint);
        canvas.drawLine(this.mWidth - this.getPaddingRight() - 20, this.mHeight - this.paddingBottom - 10, this.mWidth - this.getPaddingRight(), this.mHeight - this.paddingBottom, this.xyPaint);
        canvas.drawLine(this.mWidth - this.getPaddingRight() - 20, this.mHeight - this.paddingBottom + 10, this.mWidth - this.getPaddingRight(), this.mHeight - this.paddingBottom, this.xyPaint);
        canvas.drawLine(this.getPaddingLeft(), this.getPaddingTop(), this.getPaddingLeft(), this.mHeight - this.paddingBottom, this.xyPaint);
        canvas.drawLine(this.getPaddingLeft() - 10, this.getPaddingTop() + 20, this.getPaddingLeft(), this.getPaddingTop(), this.xyPaint);
        canvas.drawLine(this.getPaddingLeft() + 10, this.getPaddingTop() + 20, this.getPaddingLeft(), this.getPaddingTop(), this.xyPaint);
    }

    /**
     * Rounds to the nearest pixel; for example 12 sp at a scaledDensity of 2.0 gives (int)(24 +
     * 0.5) = 24.
     */
    private int sp2px(int sp) {
        float scale = this.getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int)(sp * scale + 0.5F);
    }

    private void drawCoordinatesXvalues(Canvas canvas) {
        this.textPaint.setTextSize(this.sp2px(12));
        this.textPaint.setColor(Color.BLACK);
        this.textPaint.setAntiAlias(true);

        for(int i = 0; i < this.times.length; ++i) {
            this.textPaint.getTextBounds(this.times[i], 0, this.times[i].length(), this.textBound);
            canvas.drawLine(this.getPaddingLeft() + this.XScale * i, this.mHeight - this.paddingBottom - 10, this.getPaddingLeft() + this.XScale * i, this.mHeight - this.paddingBottom, this.xyPaint);
            // Labels are centred under each tick and sit at the bottom of the 40 px reserved below
            // the baseline.
            canvas.drawText(this.times[i], this.getPaddingLeft() + this.XScale * i - this.textBound.width() / 2, this.mHeight - this.paddingBottom + 40 - this.textPaint.descent(), this.textPaint);
        }

        this.textPaint.setColor(Color.parseColor("#5f9af6"));
        // Drawn in the tenth slot, just past the last time tick, and centred using textBound,
        // which still holds the bounds of "22:00" from the loop.
        canvas.drawText("(时)", this.getPaddingLeft() + this.XScale * 9 - this.textBound.width() / 2, this.mHeight - this.paddingBottom + 40 - this.textPaint.descent(), this.textPaint);
    }

    /**
     * Takes the digit in each decimal place (gw ones, sw tens, bw hundreds, qw thousands, ww
     * ten-thousands), but only when num exceeds that place's power of ten. It then rounds up by
     * the highest nonzero place. For example, 37 gives 50, 33 gives 40, 345 gives 350, 1234 gives
     * 1500, 20000 gives 25000, and anything up to 10 gives 0. Places above ten-thousands are
     * dropped, so 123456 is read as ww 2 and qw 3, giving 25000.
     */
    private int getResultNum(float num) {
        int gw = 0;
        int sw = 0;
        int bw = 0;
        int qw = 0;
        int ww = 0;
        int resultNum;
        if(num > 0.0F) {
            gw = (int)(num % 10.0F / 1.0F);
        }

        if(num > 10.0F) {
            sw = (int)(num % 100.0F / 10.0F);
        }

        if(num > 100.0F) {
            bw = (int)(num % 1000.0F / 100.0F);
        }

        if(num > 1000.0F) {
            qw = (int)(num % 10000.0F / 1000.0F);
        }

        if(num > 10000.0F) {
            ww = (int)(num % 100000.0F / 10000.0F);
        }

        if(ww >= 1) {
            if(qw > 5) {
                resultNum = 10000 + ww * 10000;
            } else {
                resultNum = 5000 + ww * 10000;
            }
        } else if(qw >= 1) {
            if(bw > 5) {
                resultNum = 1000 + qw * 1000;
            } else {
                resultNum = 500 + qw * 1000;
            }
        } else if(bw >= 1) {
            resultNum = 10 + sw * 10 + bw * 100;
        } else if(sw >= 1) {
            if(gw > 5) {
                resultNum = 20 + sw * 10;
            } else {
                resultNum = 10 + sw * 10;
            }
        } else {
            resultNum = 0;
        }

        return resultNum;
    }

    /**
     * The first argument becomes the top value, and the second is the base that the bottom value
     * is derived from. For example, (1234, 0) gives YMax 1500 and YMin 0, so the scale is 375 and
     * the ticks are 0, 375, 750, 1125 and 1500.
     */
    private int[] cacluterYValues(float max, float min) {
        int resultNum = this.getResultNum(min);
        int YMax = this.getResultNum(max);
        int YMin;
        // A base of 20 or less steps down by 10; a larger one steps down by 20.
        if(resultNum <= 20) {
            YMin = resultNum - 10;
        } else {
            YMin = resultNum - 20;
        }

        // A base of 10 or less clamps the bottom to 0, so it never goes below zero.
        if(resultNum <= 10 || resultNum == 0) {
            YMin = 0;
        }

        double YScale = Math.ceil((YMax - YMin) / 4);
        int[] value = new int[]{YMin, (int)(YMin + YScale), (int)(YMin + 2.0D * YScale), (int)(YMin + 3.0D * YScale), (int)(YMin + 4.0D * YScale)};
        return value;
    }

    private void drawYValues(Canvas canvas, float max, int[] value) {
        this.textPaint.setTextSize(this.sp2px(12));
        this.textPaint.setColor(Color.BLACK);
        this.textPaint.setStrokeWidth(3.0F);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setColor(Color.BLACK);
        this.textPaint.setAntiAlias(true);
        // Pixels per step over the height between the baseline and 40 px below the top padding.
        // With the default 260 px height and zero padding: (260 − 40 − 0 − 40) / 20000 = 0.009, so
        // the 20000 label sits 180 px above the baseline.
        float YScale = (this.mHeight - this.paddingBottom - this.getPaddingTop() - 40.0F) / max;
        Log.i("YScale---", "" + YScale);
        Log.i("paddingBottom---", "" + this.paddingBottom);

        for(int i = 0; i < value.length; ++i) {
            String text = "" + value[i];
            // Offset from the first label, so the first label lands on the baseline; with yValues
            // starting at 0, the offset equals the value.
            int scale = value[i] - value[0];
            Log.i("scale---", "" + scale);
            Log.i("getPaddingLeft---", "" + this.getPaddingLeft());
            canvas.drawLine(this.getPaddingLeft(), this.mHeight - this.paddingBottom - scale * YScale, this.getPaddingLeft() + 5, this.mHeight - this.paddingBottom - scale * YScale, this.textPaint);
            this.textPaint.getTextBounds(text, 0, text.length(), this.textBound);
            Log.i("textBound---", "" + this.textBound.width());
            // Each label ends 10 px left of the y axis and is vertically centred on its 5 px tick.
            int len = this.textBound.width() + 10;
            if(text.length() == 1) {
                canvas.drawText(text, this.getPaddingLeft() - len, this.mHeight - this.paddingBottom - scale * YScale + this.textBound.height() / 2, this.textPaint);
            } else if(text.length() == 4) {
                canvas.drawText(text, this.getPaddingLeft() - len, this.mHeight - this.paddingBottom - scale * YScale + this.textBound.height() / 2, this.textPaint);
            } else {
                canvas.drawText(text, this.getPaddingLeft() - len, this.mHeight - this.paddingBottom - scale * YScale + this.textBound.height() / 2, this.textPaint);
            }
        }

        this.textPaint.setColor(Color.parseColor("#5f9af6"));
        // Placed at 21000 steps, just above the top label, and 30 px right of the axis.
        canvas.drawText("(步)", this.getPaddingLeft() + 30, this.mHeight - this.paddingBottom - 21000.0F * YScale + this.textBound.height() / 2, this.textPaint);
    }

    /**
     * Uses the same pixels-per-step formula as drawYValues, so with the same 20000 maximum a value
     * of 10000 lands beside the midpoint between the 8000 and 12000 labels.
     */
    private void drawLine(Canvas canvas, float arraymax, float yMin) {
        this.linePaint.setStrokeWidth(5.0F);
        this.linePaint.setColor(Color.parseColor("#5f9af6"));
        this.linePaint.setAntiAlias(true);
        float YScale = (this.mHeight - this.paddingBottom - this.getPaddingTop() - 40) / arraymax;

        for(int i = 0; i < this.values.length; ++i) {
            int scale = (int)(this.values[i] - yMin);
            // connect this point to the next one, if there is a next one
            if(i < 8 && i + 1 < this.values.length) {
                int textScale = (int)(this.values[i + 1] - yMin);
                int j = i + 1;
                canvas.drawLine(this.getPaddingLeft() + this.XScale * i, this.mHeight - this.paddingBottom - scale * YScale, this.getPaddingLeft() + this.XScale * j, this.mHeight - this.paddingBottom - textScale * YScale, this.linePaint);
            }

            this.textPaint.setAntiAlias(true);
            this.textPaint.setTextSize(this.sp2px(12));
            this.textPaint.setColor(Color.parseColor("#5f9af6"));
            String text = String.valueOf(this.values[i]);
            this.textPaint.getTextBounds(text, 0, text.length(), this.textBound);
            // Each value's text is centred over its dot, 15 px above it.
            canvas.drawText(text, this.getPaddingLeft() + this.XScale * i - this.textBound.width() / 2, this.mHeight - this.paddingBottom - scale * YScale - 15.0F, this.textPaint);
            this.maxCirclePaint.setAntiAlias(true);
            this.minCirclePaint.setAntiAlias(true);
            this.maxCirclePaint.setColor(Color.parseColor("#5f9af6"));
            this.minCirclePaint.setColor(Color.parseColor("#5f9af6"));
            // Two concentric circles, with radii 10 and 8, mark each point.
            canvas.drawCircle(this.getPaddingLeft() + this.XScale * i, this.mHeight - this.paddingBottom - scale * YScale, 10.0F, this.maxCirclePaint);
            canvas.drawCircle(this.getPaddingLeft() + this.XScale * i, this.mHeight - this.paddingBottom - scale * YScale, 8.0F, this.minCirclePaint);
        }

    }
}

/*
 * Draws a weekly step bar chart. It paints six horizontal grid lines labelled 20000 down to 0, one
 * day label per column from DateUtil, and one bitmap bar per value scaled against 20000. setValues
 * stores the values plus a copy, and onDraw paints the copy. start() runs a two-second animation
 * whose applyTransformation rewrites that copy on each frame: bars grow from zero when the flag is
 * 2, and otherwise the values are copied straight across. The text array, shared with
 * onTouchEvent, marks the bar that shows its number, and a tap near a column moves that mark.
 */
package com.melbeno.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.melbeno.R;
import com.melbeno.util.DateUtil;

public class stepChartView extends View {

    private static final String TAG = "StepChartView";
    private final int TRUE = 1;
    private Paint xLinePaint, hLinePaint, titlePaint;//横坐标Paint,竖坐标Paint,标题Paint
    private String[] ySteps;//ySteps纵坐标步数
    private String[] xWeeks;//横坐标周几
    private int[] progress;//数据

    /**
     * Values actually drawn; setValues keeps it the same length as progress, which
     * applyTransformation relies on when it indexes progress by this array's length.
     */
    private int[] aniProgress;//动画数据s

    /**
     * One entry per bar, where 1 draws the bar's value above it; after any tap that hits a column
     * exactly one entry is 1.
     */
    private int[] text;//1 表示显示该柱的数值
    /**
     * Set by start(); only 2 makes bars grow over the animation, and any other value shows final
     * heights at once.
     */
    private int flag;//2 表示渐变动画


    public stepChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public stepChartView(Context context) {
        super(context);
        init();
    }

    private Paint paint;
    private void init() {
        progress = new int[]{0, 0, 0, 0, 0, 0, 0};
        ySteps = new String[]{"20000", "16000", "12000", "8000", "4000", "0"};
        try {
            // An exception from DateUtil is swallowed, leaving xWeeks unset.
            xWeeks = DateUtil.getTimeFormatText3();
        } catch (Exception e) { }
        aniProgress = new int[]{0, 0, 0, 0, 0, 0, 0};
        // Only the first bar shows its value until a tap moves the mark.
        text = new int[]{1,0, 0, 0, 0, 0, 0};
        ani = new HistogramAnimation();
        ani.setDuration(2000);//设置动画时间
        xLinePaint = new Paint();
        hLinePaint = new Paint();
        titlePaint = new Paint();
        paint = new Paint();
        xLinePaint.setColor(Color.DKGRAY);
        hLinePaint.setColor(Color.LTGRAY);//xLowLineColor
        titlePaint.setColor(Color.BLACK);//==title
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.column);
    }

    //=======================设置值=================
    public void setValues(int[] progress) {
        this.progress = progress;
        // aniProgress gets its own copy so animation frames never overwrite the caller's array; a
        // null argument leaves both null, and onDraw then draws no bars.
        this.aniProgress = progress != null ? progress.clone() : null;
    }


    private HistogramAnimation ani;
    public void start(int flag){
        // Stored before starting so the first animation frame already sees the mode.
        this.flag = flag;
        startAnimation(ani);
    }

    private class HistogramAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Heights are proportional to interpolatedTime: at 0.5 a value of 8000 draws as 4000;
            // the final frame at 1.0 copies exact values.
            if (interpolatedTime < 1.0f && flag == 2) {
                for(int i = 0; i < aniProgress.length; i++){
                    aniProgress[i] = (int) (progress[i] * interpolatedTime);
                }
            } else {
                for(int i = 0; i < aniProgress.length; i++){//不适用动画  直接拿出progress里的值
                    aniProgress[i] = progress[i];
                }
            }
            invalidate();//--刷新
        }
    }


    Bitmap bitmap;//柱状图片
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //===================screen height ~ width===============
        int width = getWidth();
        // Reserves 26dp at the bottom for day labels; every vertical position below is measured
        // from this height.
        int height = getHeight() - dp2px(26);
        Log.i("width---height", width+"----"+getHeight());

        //======================draw X and Y rule================
        canvas.drawLine(dp2px(43), height + dp2px(3), width - dp2px(30), height + dp2px(3), xLinePaint);//底线
        int leftHeight = height - dp2px(6);
        // Five gaps between six lines starting 10dp from the top: at density 1 a height of 506
        // gives leftHeight 500, so 100px steps and lines at y 10, 110 … 510.
        int hPerHeight = leftHeight / 5;
        //画横线(hLinePaint)
        hLinePaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < ySteps.length; i++) {
            canvas.drawLine(dp2px(43), i * hPerHeight + dp2px(10), width - dp2px(30), i * hPerHeight + dp2px(10), hLinePaint);//中间横线
        }

        //========================画步数======================

        titlePaint.setTextAlign(Paint.Align.RIGHT);
        titlePaint.setTextSize(sp2px(12));
        titlePaint.setAntiAlias(true);
        titlePaint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < ySteps.length; i++) {
            canvas.drawText(ySteps[i], dp2px(25) + 40,
                    i * hPerHeight + dp2px(13), titlePaint);
        }

        //======================画日期============================
        int xAxisLength = width - dp2px(40);
        // One slot more than there are labels, so labels and bars start a column in: a width of
        // 740 at density 1 gives 700 / 8 = 87px per slot.
        int columCount = xWeeks.length + 1;
        int columLength = xAxisLength / columCount;
        for (int i = 0; i < columCount - 1; i++) {
            canvas.drawText(xWeeks[i], dp2px(32) + (i + 1) * columLength
                    , dp2px(20) + height, titlePaint);
        }


        //=================动态画图片以及上面的数字==============
        float v = getContext().getResources().getDisplayMetrics().density;
        Log.i("v---", v + "");
        if (aniProgress != null && aniProgress.length > 0) {
            for (int i = 0; i < aniProgress.length; i++) {
                int rdTarget = aniProgress[i];
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);
                paint.setTextSize(sp2px(12));
                paint.setColor(Color.parseColor("#5f9af6"));
                Rect rect = new Rect();
                rect.left = (i + 1) * columLength + 10;
                rect.right = dp2px(36) + (i + 1) * columLength;
                Log.i("高度---leftHeight", leftHeight+"");
                // Scales against the 20000 top label: with leftHeight 500, 8000 steps gives top =
                // 500 − 200 = 300; values above 20000 make top negative and the bar rises past the
                // top line.
                int top = (int) (leftHeight - leftHeight * ((double) rdTarget / 20000));
                rect.top = dp2px(10) + top;
                // Bottom sits on the same y as the base line drawn at height + 3dp.
                rect.bottom = dp2px(3) + height;
                Log.i("top---bottom", (rect.top)+ "-----------" + rect.bottom);
                canvas.drawBitmap(bitmap, null, rect, paint);
                if (text[i] == 1) {
                    // Baseline is 5dp above the bar's top edge, which is top + 10dp.
                    canvas.drawText(rdTarget + "", dp2px(25) + (i + 1) * columLength - dp2px(15), dp2px(5) + top, paint);
                }
            }
        }

        invalidate();
    }

    /*
     * dp转换为px
     */
    private int dp2px(int dp) {
        float dens = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5, so 28px.
        int px = (int) (dp * dens + 0.5f);
        return px;
    }

    private int sp2px(int sp) {
        // scaledDensity makes text sizes follow the user's font scale as well as screen density.
        float scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
        int sp2px = (int) (sp * scaledDensity + 0.5f);
        return sp2px;
    }

    //点击柱子时显示该柱的数值
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //为方便起见直接定位到X轴 不对y轴作判断
        int columnStep = (getWidth() - dp2px(30)) /8;// column 列
        int x = (int) event.getX();
        for (int i = 0; i < 7; i++) {
            if (x > dp2px(15) + (i + 1) * columnStep - dp2px(15) && x < dp2px(15) + (i + 1) * columnStep + dp2px(15)) {
                // Setting this bar and clearing all others leaves a single visible value, the last
                // column hit.
                text[i] = 1;
                for (int j = 0; j < 7; j++) {
                    if (i != j) {
                        text[j] = 0;
                    }
                }
                // invalidate() only works on the main thread; postInvalidate() queues the redraw
                // from any other thread.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    invalidate();
                } else {
                    postInvalidate();
                }
            }
        }
        return super.onTouchEvent(event);
    }
}

package com.melbeno.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Picture viewer: a bitmap fitted centred in a given area, which the user can drag with one
 * finger and zoom with two (from the fitted size up to MAX_ZOOM times it).
 */
public class ZNDImageView extends ImageView {
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final float MAX_ZOOM = 4f;

	private final Matrix matrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();
	private final float[] values = new float[9];
	private final PointF start = new PointF();
	private final PointF mid = new PointF();
	private final int touchSlop;
	private int mode = NONE;
	private float startDist;
	private float fitScale;
	private int areaWidth;
	private int areaHeight;
	private boolean changed = false;

	public ZNDImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** Shows bm fitted and centred in an area of w by h pixels. */
	public void setImageBitmap(Bitmap bm, int w, int h) {
		setImageBitmap(bm);
		setScaleType(ScaleType.MATRIX);
		areaWidth = w;
		areaHeight = h;
		zndBack();
	}

	/** Whether the user has zoomed or moved the picture since it was fitted. */
	public boolean isChanged() {
		return changed;
	}

	/** Returns the picture to its fitted, centred state. */
	public void zndBack() {
		int dw = getDrawable().getIntrinsicWidth();
		int dh = getDrawable().getIntrinsicHeight();
		fitScale = Math.min((float) areaWidth / dw, (float) areaHeight / dh);
		matrix.setScale(fitScale, fitScale);
		matrix.postTranslate((areaWidth - dw * fitScale) / 2, (areaHeight - dh * fitScale) / 2);
		setImageMatrix(matrix);
		changed = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a picture placed by setImageBitmap(bm, w, h) can be moved.
		if (areaWidth == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startDist = spacing(event);
			if (startDist > touchSlop) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				float dx = event.getX() - start.x;
				float dy = event.getY() - start.y;
				// A tap's small jitter does not count as moving the picture.
				if (changed || Math.hypot(dx, dy) > touchSlop) {
					matrix.set(savedMatrix);
					matrix.postTranslate(dx, dy);
					changed = true;
				}
			} else if (mode == ZOOM) {
				savedMatrix.getValues(values);
				float base = values[Matrix.MSCALE_X];
				float target = Math.max(fitScale, Math.min(base * spacing(event) / startDist, fitScale * MAX_ZOOM));
				matrix.set(savedMatrix);
				matrix.postScale(target / base, target / base, mid.x, mid.y);
				changed = true;
			}
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			break;
		}
		return true;
	}

	private float spacing(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}

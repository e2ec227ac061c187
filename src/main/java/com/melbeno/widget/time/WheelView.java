package com.melbeno.widget.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel over a WheelAdapter. It shows VISIBLE_ITEMS items with the current one in a
 * highlighted centre band; drags and flings move it item by item.
 */
public class WheelView extends View {
	/** Items shown at once; odd, so the current item is in the middle. */
	private static final int VISIBLE_ITEMS = 5;

	/** Text size in pixels; an item is twice as high. */
	public int TEXT_SIZE = 24;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;

	/** Pixels the items are moved down from their rest place by a drag or fling. */
	private int scrollingOffset;
	private boolean flinging;
	private int lastScrollY;

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	/** Moves the wheel along a fling, one animation frame a step, and snaps when it ends. */
	private final Runnable flingStep = new Runnable() {
		@Override
		public void run() {
			scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			moveBy(y - lastScrollY);
			lastScrollY = y;
			if (scroller.isFinished()) {
				flinging = false;
				justify();
			} else {
				postOnAnimation(this);
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemPaint.setColor(0xFFAAAAAA);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setColor(0xFF333333);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		bandPaint.setColor(0x334BBDC2);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				removeCallbacks(flingStep);
				flinging = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				moveBy((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				flinging = true;
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
				postOnAnimation(flingStep);
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// A shorter adapter (fewer days in a month) keeps the current item within its range.
		currentItem = Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem));
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** Text drawn to the right of the current item, e.g. "时". */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Sets the current item; an index out of range wraps on a cyclic wheel and is clamped otherwise. */
	public void setCurrentItem(int index) {
		scrollingOffset = 0;
		setItem(fit(index));
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void setItem(int index) {
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	private int getItemHeight() {
		return TEXT_SIZE * 2;
	}

	/** Moves the items by dy pixels (down when positive), changing the current item per item height. */
	private void moveBy(int dy) {
		int itemHeight = getItemHeight();
		int count = adapter.getItemsCount();
		scrollingOffset += dy;
		int steps = scrollingOffset / itemHeight;
		scrollingOffset -= steps * itemHeight;
		int index = fit(currentItem - steps);
		// The ends of a non-cyclic wheel stop it.
		if (!cyclic && (index == 0 && scrollingOffset > 0 || index == count - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
			scroller.forceFinished(true);
		}
		setItem(index);
		invalidate();
	}

	/** index wrapped into the adapter's range on a cyclic wheel, clamped to it otherwise. */
	private int fit(int index) {
		int count = adapter.getItemsCount();
		return cyclic ? (index % count + count) % count : Math.max(0, Math.min(count - 1, index));
	}

	/** Snaps to the nearest item. */
	private void justify() {
		int itemHeight = getItemHeight();
		if (Math.abs(scrollingOffset) > itemHeight / 2) {
			moveBy(scrollingOffset > 0 ? itemHeight - scrollingOffset : -itemHeight - scrollingOffset);
		}
		scrollingOffset = 0;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !flinging) {
			justify();
		}
		return true;
	}

	/** Width of the item column: the adapter's widest item in digits, 2 when it gives -1. */
	private float getColumnWidth() {
		int length = adapter.getMaximumLength();
		return (length < 0 ? 2 : length) * valuePaint.measureText("0");
	}

	private float getLabelWidth() {
		return label != null ? valuePaint.measureText(label) : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		valuePaint.setTextSize(TEXT_SIZE);
		int width = (int) (getColumnWidth() + getLabelWidth()) + TEXT_SIZE;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		itemPaint.setTextSize(TEXT_SIZE);
		valuePaint.setTextSize(TEXT_SIZE);
		int itemHeight = getItemHeight();
		int centreY = getHeight() / 2;
		canvas.drawRect(0, centreY - itemHeight / 2, getWidth(), centreY + itemHeight / 2, bandPaint);

		float columnWidth = getColumnWidth();
		float labelWidth = getLabelWidth();
		float left = (getWidth() - columnWidth - labelWidth) / 2;
		float textX = left + columnWidth / 2;
		// Moves the baseline so that text is centred on its y.
		float shift = -(valuePaint.ascent() + valuePaint.descent()) / 2;
		int count = adapter.getItemsCount();
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			}
			// Out of range on a non-cyclic wheel the adapter gives null: nothing is drawn there.
			String text = adapter.getItem(index);
			if (text != null) {
				canvas.drawText(text, textX, centreY + i * itemHeight + scrollingOffset + shift,
						i == 0 ? valuePaint : itemPaint);
			}
		}
		if (label != null) {
			canvas.drawText(label, left + columnWidth + labelWidth / 2, centreY + shift, valuePaint);
		}
	}
}

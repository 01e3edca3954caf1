// Stand-in for the wheel picker library's WheelView (not served by any registry).
package com.byl.datepicker.wheelview;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.byl.datepicker.wheelview.adapter.ArrayWheelAdapter;

/** A vertical wheel: drag or fling to change the item shown in the middle. */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;
	private ArrayWheelAdapter<?> adapter;
	private boolean cyclic;
	private int current;
	private float offset, lastY, downY;
	private boolean scrolling;
	private VelocityTracker velocity;
	private final List<OnWheelScrollListener> listeners = new ArrayList<OnWheelScrollListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int itemHeight, touchSlop;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				getResources().getDisplayMetrics());
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		// Callers add the same listener again each time they refill the wheel.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Here an out-of-range index on a non-cyclic wheel is clamped to the first or last item, and
	 * an empty wheel gets 0, while the library's WheelView ignores such an index and keeps its
	 * current item.
	 */
	public void setCurrentItem(int index) {
		int count = count();
		if (count == 0) {
			index = 0;
		} else if (cyclic) {
			index = ((index % count) + count) % count;
		} else {
			index = Math.max(0, Math.min(count - 1, index));
		}
		current = index;
		invalidate();
	}

	public int getCurrentItem() {
		return current;
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float center = getHeight() / 2f;
		paint.setColor(Color.rgb(0xE8, 0xE8, 0xE8));
		canvas.drawRect(0, center - itemHeight / 2f, getWidth(), center + itemHeight / 2f, paint);
		int count = count();
		float baseline = (paint.descent() + paint.ascent()) / 2f;
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = current + i;
			if (cyclic && count > 0) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(adapter.getItemText(index), getWidth() / 2f,
					center + i * itemHeight + offset - baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocity == null) {
			velocity = VelocityTracker.obtain();
		}
		velocity.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = downY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling && Math.abs(event.getY() - downY) > touchSlop) {
				scrolling = true;
				for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(listeners)) {
					l.onScrollingStarted(this);
				}
			}
			if (scrolling) {
				scrollBy(event.getY() - lastY);
			}
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocity.computeCurrentVelocity(1000);
			float vy = velocity.getYVelocity();
			velocity.recycle();
			velocity = null;
			offset = 0;
			if (scrolling) {
				// This stub jumps straight to the new item and fires onScrollingFinished at once
				// on touch up, whereas the library animates the fling and justification and
				// reports the finish only when that animation ends.
				scrolling = false;
				// A fling moves on by the items it would pass in a quarter of a second.
				setCurrentItem(current - Math.round(vy * 0.25f / itemHeight));
				for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(listeners)) {
					l.onScrollingFinished(this);
				}
			}
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void scrollBy(float dy) {
		int count = count();
		offset += dy;
		while (offset > itemHeight / 2f && (cyclic || current > 0) && count > 0) {
			setCurrentItem(current - 1);
			offset -= itemHeight;
		}
		while (offset < -itemHeight / 2f && (cyclic || current < count - 1) && count > 0) {
			setCurrentItem(current + 1);
			offset += itemHeight;
		}
		offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
		invalidate();
	}
}

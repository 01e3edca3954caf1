/*
 * Every adapter item becomes a child at once in fillChildren, which reruns on each data change.
 * onLayout places the children edge to edge and records contentWidth, the bound that clamp and
 * maxScroll apply to every scroll position. All touches go through one GestureDetector: drags move
 * scrollX directly, flings run an OverScroller that computeScroll reads each frame, and taps are
 * matched to a child by x.
 */
package com.example.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * An AdapterView that lays all of its adapter's views out in one horizontal, scrollable row.
 * A tap on a child that does not handle clicks itself goes to the OnItemClickListener with
 * that child view.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	private final OverScroller scroller;
	private final GestureDetector detector;
	private final int touchSlop;
	private float downX;
	private int contentWidth;

	/**
	 * Both a change and an invalidation rebuild every child from scratch.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillChildren();
		}

		@Override
		public void onInvalidated() {
			fillChildren();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new OverScroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops a running fling, so the row halts under the finger.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dx is the distance since the previous scroll event, positive as the finger moves
				// left: at scrollX 100, a dx of 30 gives 130 before clamping.
				scrollTo(clamp(getScrollX() + (int) dx), 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// vx is negated because a rightward swipe moves back toward the start; the
				// scroller's bounds are 0 and maxScroll.
				scroller.fling(getScrollX(), 0, (int) -vx, 0, 0, maxScroll(), 0, 0);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Converts the tap to content coordinates: at scrollX 200, a tap at x 50 becomes
				// 250 and hits a child spanning 240 to 360.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
		detector.setOnDoubleTapListener(null);
		// With long press off, a press held still before release still reaches onSingleTapUp.
		detector.setIsLongpressEnabled(false);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		scrollTo(0, 0);
		fillChildren();
	}

	private void fillChildren() {
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			// A null convertView means a fresh view for every item, with no recycling.
			View child = adapter.getView(i, null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			// Adding in layout skips a layout request per child; the single requestLayout below
			// covers them all.
			addViewInLayout(child, -1, lp, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// WRAP_CONTENT and MATCH_PARENT widths are both measured unbounded, so a MATCH_PARENT
			// child takes its content width, not the row's.
			int childWidth = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeight;
			if (lp.height >= 0) {
				childHeight = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			} else if (heightMode == MeasureSpec.EXACTLY && lp.height == LayoutParams.MATCH_PARENT) {
				childHeight = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
			} else {
				childHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}
			child.measure(childWidth, childHeight);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// Children 120 tall with 10 of padding want 130: AT_MOST 100 gives 100, and UNSPECIFIED
		// gives 130.
		if (heightMode != MeasureSpec.EXACTLY) {
			int wanted = maxHeight + getPaddingTop() + getPaddingBottom();
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		contentWidth = left + getPaddingRight();
		// Keeps the scroll in range after the content shrinks: scrollX 600 with a new maxScroll of
		// 500 becomes 500.
		scrollTo(clamp(getScrollX()), 0);
	}

	private int maxScroll() {
		// Before the first layout contentWidth is 0, so this returns 0; content 900 wide in a
		// 400-wide view gives 500.
		return Math.max(0, contentWidth - getWidth());
	}

	private int clamp(int x) {
		return Math.max(0, Math.min(x, maxScroll()));
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(clamp(scroller.getCurrX()), 0);
			postInvalidateOnAnimation();
		}
	}

	/**
	 * The DOWN is fed to the detector here because a child that consumes it keeps it from reaching
	 * onTouchEvent; a horizontal move past touchSlop takes the gesture from the children and stops
	 * the parent from intercepting it.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			detector.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// ACTION_DOWN already reached the detector in onInterceptTouchEvent.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			return true;
		}
		// When no child took the DOWN, later events skip onInterceptTouchEvent, so the slop check
		// is repeated here.
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		detector.onTouchEvent(ev);
		return true;
	}
}

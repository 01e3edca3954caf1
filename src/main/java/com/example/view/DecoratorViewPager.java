/*
 * Once dispatchTouchEvent releases nestedpParent during a gesture, the parent stays released until
 * the next DOWN; with no parent set, every touch reaches ViewPager unchanged.
 */
package com.example.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * A ViewPager that keeps nestedpParent from taking its horizontal swipes; a mainly vertical
 * drag is handed back to the parent.
 */
public class DecoratorViewPager extends ViewPager {
	private ViewGroup nestedpParent;
	private float downX, downY;

	public DecoratorViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNestedpParent(ViewGroup nestedpParent) {
		this.nestedpParent = nestedpParent;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (nestedpParent != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				// Blocking at DOWN keeps the parent from intercepting before the drag direction is
				// known.
				nestedpParent.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// The larger movement decides: dx 10 with dy 30 lets the parent take the drag,
				// while dx 30 with dy 10 keeps it here.
				if (Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
					nestedpParent.requestDisallowInterceptTouchEvent(false);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				nestedpParent.requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}

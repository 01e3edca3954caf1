/*
 * The pull lives in the header's layout height: moves at the top change it, and a release either
 * holds it at triggerHeight and calls onRefresh or sets it back to 0. While a refresh runs, pulls
 * are ignored until stopRefresh collapses the header. A release that ends no pull and comes near
 * the end of the list calls onLoadMore instead.
 */
package com.example.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * An ExpandableListView with pull-down refresh (a header that grows while the list is pulled
 * down at its top) and pull-up load more at its bottom.
 */
public class YggcExpandableListView extends ExpandableListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean refreshing;
	private final TextView header;
	private final int triggerHeight;
	private String refreshTime = "";
	/**
	 * -1 marks that no move has been seen since the last release; a MOVE that arrives without a
	 * DOWN first starts from its own position.
	 */
	private float lastY = -1;
	private float downY;
	private boolean pulling;

	public YggcExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60dp serves both as the header height that arms a refresh and as the upward drag that
		// triggers load more.
		triggerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		LinearLayout box = new LinearLayout(context);
		box.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(Color.GRAY);
		// The header starts 0 tall, so its row takes no room until pulled.
		box.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(box, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
	}

	public void setRefreshTime() {
		refreshTime = new SimpleDateFormat("HH:mm:ss").format(new Date());
		updateHeaderText();
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setHeaderHeight(0);
		}
	}

	private int headerHeight() {
		return header.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		header.getLayoutParams().height = Math.max(0, height);
		header.requestLayout();
		updateHeaderText();
	}

	private void updateHeaderText() {
		String state = refreshing ? "正在刷新..." : headerHeight() >= triggerHeight ? "松开刷新" : "下拉刷新";
		header.setText(refreshTime.length() > 0 ? state + "\n上次更新：" + refreshTime : state);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY < 0) {
				lastY = downY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (headerHeight() > 0 || dy > 0)) {
				// Pull resistance: a 90px move changes the header by 50px, and an upward move
				// shrinks a header that is already open.
				setHeaderHeight(headerHeight() + (int) (dy / 1.8f));
				// Keeps the header row at the top while it resizes.
				setSelection(0);
				if (!pulling) {
					pulling = true;
					// Cancels the list's own gesture once per pull, so the drag neither scrolls
					// the list nor presses a row.
					cancelSuper(ev);
				}
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			boolean wasPulling = pulling;
			if (pulling) {
				pulling = false;
				cancelSuper(ev);
			}
			// With the header closed or a refresh running, the release may count as load more
			// instead.
			if (!refreshing && headerHeight() > 0) {
				if (pullRefreshEnable && headerHeight() >= triggerHeight) {
					refreshing = true;
					setHeaderHeight(triggerHeight);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			} else if (pullLoadEnable && listener != null && getCount() > 0
					&& getLastVisiblePosition() == getCount() - 1 && downY - ev.getRawY() > triggerHeight) {
				// Reached only for a non-empty list showing its last row, after the finger rose
				// more than triggerHeight from where it went down.
				listener.onLoadMore();
			}
			// Consumes the end of a pull so that ListView does not treat it as a tap.
			if (wasPulling) {
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** Ends the list's own handling of this gesture, so a pull is neither a tap nor a scroll. */
	private void cancelSuper(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}
}

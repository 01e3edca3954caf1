// Stand-in for the pull-to-refresh / load-more XListView library (not served by any registry).
package me.maxwin.view;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** A ListView with a pull-down refresh header and a "load more" footer. */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private final TextView header, footer;
	private final int threshold;
	private boolean refreshEnabled = true, loadEnabled, refreshing, loading, userScrolled;
	private float lastY = -1;
	private String time = "";

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		LinearLayout top = new LinearLayout(context);
		top.addView(header);
		addHeaderView(top, null, false);
		setHeaderDividersEnabled(false);

		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setMinHeight(threshold * 2 / 3);
		footer.setText("加载更多");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.setVisibility(View.GONE);
		LinearLayout bottom = new LinearLayout(context);
		bottom.addView(footer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addFooterView(bottom, null, false);
		setFooterDividersEnabled(false);
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnabled = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnabled = enable;
		footer.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** The project calls this form where the list does no paging: load-more stays off. */
	public void setPullLoadEnable() {
		setPullLoadEnable(false);
	}

	/**
	 * The library's setRefreshTime takes the time text as a String; this stub takes none and
	 * writes the current hour and minute itself.
	 */
	public void setRefreshTime() {
		time = new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date());
		updateHeader();
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footer.setText("加载更多");
	}

	private void startLoadMore() {
		if (!loadEnabled || loading || listener == null) {
			return;
		}
		loading = true;
		footer.setText("正在加载...");
		listener.onLoadMore();
	}

	private void setHeaderHeight(int height) {
		header.getLayoutParams().height = Math.max(0, height);
		updateHeader();
		header.requestLayout();
	}

	private void updateHeader() {
		String state = refreshing ? "正在刷新..."
				: header.getLayoutParams().height >= threshold ? "松开刷新" : "下拉刷新";
		header.setText(time.length() == 0 ? state : state + "\n最近更新: " + time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int height = header.getLayoutParams().height;
			if (refreshEnabled && !refreshing && getFirstVisiblePosition() == 0
					&& (height > 0 || dy > 0)) {
				setHeaderHeight(height + (int) (dy / 2));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (refreshEnabled && !refreshing && header.getLayoutParams().height > 0) {
				if (header.getLayoutParams().height >= threshold && listener != null) {
					refreshing = true;
					setHeaderHeight(threshold);
					listener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
				ev.setAction(MotionEvent.ACTION_CANCEL);
				return super.onTouchEvent(ev);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != SCROLL_STATE_IDLE) {
			userScrolled = true;
		} else if (userScrolled) {
			userScrolled = false;
			// Loading starts when a scroll settles on the last row; the library starts it only
			// when the footer is pulled up far enough or clicked.
			if (getLastVisiblePosition() >= getCount() - 1) {
				startLoadMore();
			}
		}
	}

	/**
	 * Empty. Since setOnScrollListener is not overridden, a caller's listener replaces this one,
	 * whereas the library keeps it and forwards to it.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}
}

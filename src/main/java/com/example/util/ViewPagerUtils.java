/*
 * initViewData does all the wiring: it sets a new adapter, rebuilds one 8dp dot view per image,
 * recolors the dots on each page change and starts the timer. The Runnable next reposts itself on
 * a main-thread Handler every 3000 ms, so one start call keeps the cycle going, and the cycle
 * stops by itself once the activity is finishing.
 */
package com.example.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.example.adapter.MyViewPagerAdapter;
import com.example.model.ViewImage;
import com.example.view.DecoratorViewPager;

import java.util.List;

/**
 * Home banner: MyViewPagerAdapter pages, one dot per page in the given layout, and a page change
 * every 3 seconds while the activity is open.
 */
public class ViewPagerUtils {
	private Activity activity;
	private DecoratorViewPager vp;
	private LinearLayout dots;
	private List<ViewImage> list;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable next = new Runnable() {
		@Override
		public void run() {
			// Returning without reposting ends the cycle; with fewer than two images there is
			// nothing to rotate.
			if (activity.isFinishing() || list.size() < 2) {
				return;
			}
			// Wraps after the last page: with 3 images, page 2 moves to (2+1)%3 = 0.
			vp.setCurrentItem((vp.getCurrentItem() + 1) % list.size());
			handler.postDelayed(this, 3000);
		}
	};

	public ViewPagerUtils(Activity activity, DecoratorViewPager vp, LinearLayout dots,
			List<ViewImage> list) {
		this.activity = activity;
		this.vp = vp;
		this.dots = dots;
		this.list = list;
	}

	public void initViewData(List<ViewImage> list) {
		this.list = list;
		vp.setAdapter(new MyViewPagerAdapter(activity, list));
		dots.removeAllViews();
		int size = DisplayUtil.dip2px(activity, 8);
		for (int i = 0; i < list.size(); i++) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			// Half a dot of margin on each side leaves one full dot width between neighbours.
			lp.setMargins(size / 2, 0, size / 2, 0);
			dots.addView(new View(activity), lp);
		}
		vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
		// Colors the dots for the current page, because no page change has happened yet.
		selectDot(vp.getCurrentItem());
		start();
	}

	private void selectDot(int position) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(i == position ? Color.WHITE : Color.GRAY);
			dots.getChildAt(i).setBackgroundDrawable(dot);
		}
	}

	public void start() {
		// Clearing any pending post first keeps repeated start calls from running two cycles at
		// once.
		handler.removeCallbacks(next);
		handler.postDelayed(next, 3000);
	}
}

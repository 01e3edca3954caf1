/*
 * A ViewPager that lets a nested ViewPager keep horizontal drags until that child reaches its
 * first or last page, and then takes over the paging itself.
 */
package com.example.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ParentViewPager extends ViewPager {
    public ParentViewPager(final Context context, final AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected boolean canScroll(final View v, final boolean checkV, final int dx, final int x, final int y) {
        // 如果是子ViewPager
        if (v != this && v instanceof ViewPager) {
            ViewPager childViewPager = (ViewPager) v;
            if (childViewPager.getAdapter() != null) {
                int currentItem = childViewPager.getCurrentItem();
                int countItem = childViewPager.getAdapter().getCount();
                // Example: a child with 4 pages on index 3 and dx of -5 returns false, so this
                // pager moves; on index 1 it returns true and the child keeps the drag.
                if ((currentItem == (countItem - 1) && dx < 0) || (currentItem == 0 && dx > 0)) {
                    return false;
                }
            }
            // 否则直接交给父ViewPager
        } else {
            return super.canScroll(v, checkV, dx, x, y);
        }
        return true;
    }
}

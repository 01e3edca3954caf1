package com.example.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * A DecoratorViewPager that guards itself against its own parent.
 */
public class ChildViewPager extends DecoratorViewPager {

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setNestedpParent((ViewGroup) getParent());
	}
}

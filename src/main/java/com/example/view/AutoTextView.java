/*
 * Changed text on a shown view slides up from one full view height below over 300 ms; all other
 * updates apply without animation.
 */
package com.example.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * One line of the home news ticker: each new text slides in from below.
 */
public class AutoTextView extends TextView {

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// The comparison must come before super.setText, which would make getText equal text.
		boolean changed = !TextUtils.equals(text, getText());
		super.setText(text, type);
		if (changed && isShown()) {
			// Y starts at 1.0 of the view's own height and ends at 0, so the text enters from the
			// bottom edge.
			Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
			in.setDuration(300);
			startAnimation(in);
		}
	}
}

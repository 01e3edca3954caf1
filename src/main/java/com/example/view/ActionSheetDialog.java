/*
 * builder must run before any other method, since it creates the dialog and the items container
 * that the others use. Each addSheetItem appends a line to items, above the cancel line built in
 * builder, and show only displays the dialog already assembled. Every line is a 48dp-tall white
 * TextView on a light gray root.
 */
package com.example.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bottom sheet listing the added items, each a tappable line, with a cancel line below.
 * Tapping an item closes the sheet and reports the item's index (from 1) to its listener.
 */
public class ActionSheetDialog {

	/**
	 * Each constant carries a color string that addSheetItem hands to Color.parseColor.
	 */
	public enum SheetItemColor {
		Blue("#037BFF");

		private final String color;

		SheetItemColor(String color) {
			this.color = color;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private final Context context;
	private Dialog dialog;
	private LinearLayout items;
	/**
	 * Number of items added so far; it also numbers the next item.
	 */
	private int count;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.parseColor("#EEEEEE"));
		items = new LinearLayout(context);
		items.setOrientation(LinearLayout.VERTICAL);
		root.addView(items);
		TextView cancel = line("取消", Color.BLACK);
		// The cast holds because line sets LinearLayout.LayoutParams on every view it makes.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cancel.getLayoutParams();
		lp.topMargin = dp(8);
		root.addView(cancel, lp);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		// A transparent window background, bottom gravity and full width make the sheet sit flush
		// along the bottom edge of the screen.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
		final int which = ++count;
		TextView item = line(text, Color.parseColor(color.color));
		// The 1px gap above every item after the first lets the gray root show through as a
		// divider.
		if (which > 1) {
			((LinearLayout.LayoutParams) item.getLayoutParams()).topMargin = 1;
		}
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onClick(which);
			}
		});
		items.addView(item);
		return this;
	}

	public void show() {
		dialog.show();
	}

	private TextView line(String text, int color) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(color);
		tv.setTextSize(18);
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundColor(Color.WHITE);
		tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
		return tv;
	}

	/**
	 * Truncates rather than rounds: at density 1.5, dp(8) is 12 and dp(48) is 72; at 1.33, dp(8)
	 * is 10.
	 */
	private int dp(int v) {
		return (int) (v * context.getResources().getDisplayMetrics().density);
	}
}

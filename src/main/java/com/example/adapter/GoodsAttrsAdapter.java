/*
 * Lays out the values of one filter group as single-line cells whose colors follow each
 * FilterMode's checked flag. Data arrives through notifyDataSetChanged(boolean, List), which keeps
 * the list reference and redraws. Flipping a mode's checked flag and calling it again therefore
 * recolors the cell.
 */
package com.example.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.FilterMode;

import java.util.List;

/**
 * Cells of one filter group in FilterPopupWindow: the value's name, orange when checked.
 */
public class GoodsAttrsAdapter extends BaseAdapter {
	private Activity context;
	private List<FilterMode> list;

	public GoodsAttrsAdapter(Activity context) {
		this.context = context;
	}

	/** Shows list (null shows nothing); every caller passes true for the first argument. */
	public void notifyDataSetChanged(boolean unfold, List<FilterMode> list) {
		// The list is kept by reference, so later changes to its FilterMode objects show on the
		// next redraw.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero cells, so the adapter can be attached before any data is set.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			// 8 dp in pixels; at density 3.0 this gives 24 px.
			int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
			tv.setPadding(pad, pad, pad, pad);
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(true);
			tv.setTextSize(13);
		}
		FilterMode mode = list.get(position);
		tv.setText(mode.getName());
		// Background and text color are both set on every bind. Otherwise a recycled cell would
		// keep the checked colors of the value it showed before.
		tv.setBackgroundColor(mode.isChecked() ? Color.parseColor("#ffb72c") : Color.parseColor("#EEEEEE"));
		tv.setTextColor(mode.isChecked() ? Color.WHITE : Color.DKGRAY);
		return tv;
	}
}

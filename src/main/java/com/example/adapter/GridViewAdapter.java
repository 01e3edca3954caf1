/*
 * Builds one TextView per ProductsBean for a grid and reuses recycled cells. getCount and getItem
 * read the list straight from the constructor, so that list must not be null. New cells get their
 * fixed styling once, and every bind then sets the text and id.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.ProductsBean;

import java.util.List;

/**
 * Child category cells of ProTypeFragment: one name per cell; the cell's view id is the
 * category id, which the grid's item click reads.
 */
public class GridViewAdapter extends BaseAdapter {
	private Context context;
	private List<ProductsBean> list;

	public GridViewAdapter(Context context, List<ProductsBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position in the list, not the bean's own id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because this adapter only ever returns TextViews, so any recycled cell it
		// gets back is one of its own.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			// Density turns the 10-unit vertical padding into pixels: at density 2.0, each side
			// gets 20 px.
			float dp = context.getResources().getDisplayMetrics().density;
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(true);
			tv.setTextSize(14);
			tv.setTextColor(Color.DKGRAY);
			tv.setPadding(0, (int) (10 * dp), 0, (int) (10 * dp));
		}
		// Text and id are set on every call, so a reused cell never keeps the previous item's name
		// or id.
		tv.setText(list.get(position).getName());
		tv.setId(list.get(position).getId());
		return tv;
	}
}

/*
 * Shows one plain TextView row per article title, built in code and reused when the list recycles
 * it. Each bind sets the text and a click listener for the current position. Counts and items come
 * straight from the list passed in, so the caller's later changes show after notifyDataSetChanged.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.activity.TitleXqActivity;
import com.example.model.Article;

import java.util.List;

/**
 * One row per article title; a tap opens TitleXqActivity with the article's int id.
 */
public class ArticlesListAdapter extends BaseAdapter {
	private List<Article> list;
	private Context context;

	public ArticlesListAdapter(List<Article> list, Context context) {
		this.list = list;
		this.context = context;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The cast holds because this adapter only ever returns TextViews, and those are the views
		// it gets back to recycle.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			// Converts 14 dp to pixels. At density 2.0 the padding is 28 px on each side.
			int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
			tv.setPadding(pad, pad, pad, pad);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setTextSize(16);
			tv.setTextColor(Color.BLACK);
		}
		tv.setText(list.get(position).getTitle());
		// The listener is replaced on every bind, so a recycled row opens the article it now
		// shows, not the one it showed before.
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(context, TitleXqActivity.class);
				in.putExtra("id", list.get(position).getId());
				context.startActivity(in);
			}
		});
		return tv;
	}
}

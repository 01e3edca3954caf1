/*
 * Shows TrackMode entries in reverse list order: position p reads element size−1−p. With five
 * entries, position 0 shows index 4 and position 4 shows index 0. getView reuses convertView
 * through a ViewHolder kept as its tag and writes the trace text and time. It hides the lower
 * connector line only on the last row.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.model.TrackMode;
import com.example.sfshop.R;

import java.util.List;

public class ListOrder_wl_Adapter extends BaseAdapter {
	private List<TrackMode> trackmode;
	private Context context;
	/**
	 * The field holds whichever holder the latest getView call used, so it is valid only during
	 * that call.
	 */
	ViewHolder holder;
	private LayoutInflater inflater;

	public ListOrder_wl_Adapter(List<TrackMode> foodtypes, Context context) {
		this.trackmode = foodtypes;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return trackmode.size();
	}

	public Object getItem(int position) {
		// 倒序返回数据项
		return trackmode.get(trackmode.size() - 1 - position);
	}

	public long getItemId(int position) {
		// 倒序位置作为id
		return trackmode.size() - 1 - position;

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_order_wl_item, null);
			holder = new ViewHolder();
			holder.v_up_line = convertView.findViewById(R.id.v_up_line);
			holder.iv_state = (ImageView) convertView
					.findViewById(R.id.iv_state);
			holder.tv_trace_info = (TextView) convertView
					.findViewById(R.id.tv_trace_info);
			holder.tv_trace_time = (TextView) convertView
					.findViewById(R.id.tv_trace_time);

			holder.v_down_line = convertView.findViewById(R.id.v_down_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The last position shows element 0 and drops the line below it. Other rows set VISIBLE
		// explicitly, because a recycled view may still carry GONE from a last row.
		if (position == trackmode.size() - 1) {
			holder.v_down_line.setVisibility(View.GONE);

		} else {
			holder.v_down_line.setVisibility(View.VISIBLE);
		}
		// The text is the content followed by the operator in square brackets. For example,
		// content "Shipped" with operator "A" gives "Shipped[A]".
		holder.tv_trace_info.setText(trackmode.get(trackmode.size() - 1
				- position).getContent()
				+ "["
				+ trackmode.get(trackmode.size() - 1 - position).getOperator()
				+ "]");

		holder.tv_trace_time.setText(trackmode.get(
				trackmode.size() - 1 - position).getOprate_time());
		// The upper line and the gay_wl state image are the same on every row, so rows differ only
		// in their texts and in the lower line.
		holder.v_up_line.setVisibility(View.VISIBLE);
		holder.iv_state.setBackgroundDrawable(context.getResources()
				.getDrawable(R.drawable.gay_wl));

		return convertView;
	}

	/**
	 * Created once per inflated row and stored as its tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	private class ViewHolder {
		TextView tv_trace_info;
		TextView tv_trace_time;
		TextView tv_phone;
		ImageView iv_state;
		LinearLayout ll_trace_phone;
		View v_up_line;
		View v_down_line;

	}
}

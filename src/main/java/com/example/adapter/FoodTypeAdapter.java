/*
 * Shows a list of plain strings, one per row, each placed in the TextView tv of a freshly inflated
 * lv_item_typefood view; convertView is never reused.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.sfshop.R;

import java.util.List;

public class FoodTypeAdapter extends BaseAdapter {
	private Context context;
	private List<String> foodtypes;
	public FoodTypeAdapter(List<String> foodtypes,Context context){
		this.foodtypes=foodtypes;
		this.context=context;
	}
	@Override
	public int getCount() {
		return foodtypes.size();
	}

	@Override
	public Object getItem(int position) {
		return foodtypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.lv_item_typefood,null);
		TextView tv=(TextView) view.findViewById(R.id.tv);
		// The string is shown as is, the same object getItem returns for this position.
		tv.setText(foodtypes.get(position));
		return view;
	}
}

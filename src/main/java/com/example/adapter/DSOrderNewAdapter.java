/*
 * Builds an order-confirmation list grouped by supplier: each row shows a supplier name above a
 * nested NoScrollListView whose OrderNewAdapter lists that supplier's items. Tapping a nested item
 * opens DetailsActivity with that item's product id.
 */
package com.example.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.activity.DetailsActivity;
import com.example.model.Product_info;
import com.example.sfshop.R;
import com.example.view.NoScrollListView;

import java.util.List;

public class DSOrderNewAdapter extends BaseAdapter {
	private Context context;
	private List<Product_info> foodtypes;
	public DSOrderNewAdapter(List<Product_info> foodtypes,Context context){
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
	
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates a new row and a new nested adapter on every call; convertView is not reused.
		View view = LayoutInflater.from(context).inflate(R.layout.ds_order_sure,null);
		ViewHolder v=new ViewHolder();
		v.emall_name=(TextView) view.findViewById(R.id.emall_name);
		v.listview=(NoScrollListView) view.findViewById(R.id.review);
		v.emall_name.setText(foodtypes.get(position).getSupplier_name());
		OrderNewAdapter oadapter=new OrderNewAdapter(foodtypes.get(position).getSupplier_items(),context);
		v.listview.setAdapter(oadapter);
		// The outer position picks the supplier and the nested index picks the item within that
		// supplier's getSupplier_items(), which the nested adapter also displays.
		v.listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int index, long id) {
				Intent in=new Intent(context,DetailsActivity.class);
				in.putExtra("id", foodtypes.get(position).getSupplier_items().get(index).getProduct_id());
				context.startActivity(in);
			}
		});
		return view;
	}
	private class ViewHolder{
		private TextView emall_name;
		public NoScrollListView listview;
	}
	
}

/*
 * Shows a list of strings as a list view, one text row per string. Each method that changes the
 * list calls notifyDataSetChanged so the view redraws. The constructor keeps the caller's list
 * itself, not a copy.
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

public class WalletesPayMXAdapter extends BaseAdapter {
	
	/**
	 * The adapter reads and changes this list directly, so a caller holding the same list sees
	 * every change.
	 */
	private List<String> foodtypes;
	private Context context;
	public WalletesPayMXAdapter(List<String> foodtypes,Context context) {
		super();
		this.foodtypes = foodtypes;
		this.context = context;
	}
	
		public void addAll(List<String> fff)  {  
	       //adapter中携带的List<>大对象添加数据  
			foodtypes.addAll(fff);  

	        //通知适配器更新数据  
	        this.notifyDataSetChanged();  
			}  

		public void remove(List<String> fff){
			foodtypes.removeAll(fff);
			this.notifyDataSetChanged();
		}
		public void removeAll(List<String> fff){
			// Empties the old list object before the field is pointed at fff, so a caller still
			// holding the old list finds it cleared.
			foodtypes.clear();
			foodtypes=fff;
			this.notifyDataSetChanged();
		}
		/**
		 * Overwrites entries from pnum on. With pnum 2 and a two-item fff, positions 2 and 3 are
		 * replaced. pnum plus fff.size() must not exceed the current size, or remove throws.
		 */
		public void replaceAll(List<String> fff,int pnum){
			for(int i=0;i<fff.size();i++){
				foodtypes.remove(pnum+i);
			
			foodtypes.add(pnum+i,fff.get(i));
			}
			this.notifyDataSetChanged();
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
private class ViewHolder{
	
}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a new row and sets its single TextView to the string at that
		// position.
		convertView = LayoutInflater.from(context).inflate(R.layout.walletes_pay_mx, null);
		TextView text = (TextView) convertView.findViewById(R.id.tv);
		text.setText(foodtypes.get(position));
		
		return convertView;
	}
	
}

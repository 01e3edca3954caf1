/*
 * Supplies horizontal-list rows from a list of Product held by reference, so getCount and getView
 * read its current contents. Each getView call inflates a fresh horlist_item row and wraps it in a
 * ViewHolder to reach its image and two text views. It then loads the cover image through the
 * shared ImageLoader and writes the price and the struck-through market price, each prefixed with
 * ￥.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.model.Product;
import com.example.sfshop.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HotHorizontalListAdapter extends BaseAdapter {
	private List<Product> foodtypes;
	private Context context;

	public HotHorizontalListAdapter(List<Product> Model,Context context) {
		this.foodtypes = Model;
		this.context = context;
	}
	
	public int getCount() {
		return foodtypes.size();
	}

	public Object getItem(int position) {
		return foodtypes.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup arg2) {
		
			// A new row is inflated on every call, so the passed convertView is replaced and each
			// row gets its own holder and display options.
			convertView = LayoutInflater.from(context).inflate(R.layout.horlist_item, null);
			ViewHolder holder=new ViewHolder(convertView);
			// Memory and disk caching let repeated cover URLs skip the network. RGB_565 stores two
			// bytes per pixel instead of the four of ARGB_8888.
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.banner_top)
	    			.showImageOnFail(R.drawable.banner_top)
	    			.showImageForEmptyUri(R.drawable.wifi)
	    			.cacheInMemory(true)
	    			.cacheOnDisk(true)
	    			.bitmapConfig(Bitmap.Config.RGB_565)
	    			.build();
	    	ImageLoader imageLoader = ImageLoader.getInstance();
	    	imageLoader.displayImage(foodtypes.get(position).getCover_url(), holder.homeicon, options);//加载图片
	    	
	    	holder.homename.setText("￥"+foodtypes.get(position).getPrice());
	    	holder.homename_1_1.setText("￥"+foodtypes.get(position).getMarket_price());
	    	textViewFlag(holder.homename_1_1);
	    	// The row view's id is set to the product id, so code holding the row view can tell
	    	// which product it shows.
	    	convertView.setId(foodtypes.get(position).getId());

		return convertView;
	}
	/**
	 * setFlags replaces every paint flag with strike-through plus anti-alias, so any other flag
	 * the TextView's paint had is cleared.
	 */
	private void textViewFlag(TextView tv) {
		tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		tv.getPaint().setAntiAlias(true);
	}
	private class ViewHolder{
		public ImageView homeicon;
		public TextView homename_1_1;
		public TextView homename;
		public ViewHolder(View v){
			homeicon=(ImageView) v.findViewById(R.id.homeicon);
			homename_1_1=(TextView) v.findViewById(R.id.homename_1_1);
			homename=(TextView) v.findViewById(R.id.homename);
		}
	}
}

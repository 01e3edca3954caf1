/*
 * Shows a list of product reviews: each row displays the product cover image, the rating and the
 * review text, and tapping a row opens DetailsActivity for that product. The list and context live
 * in static fields, so constructing another adapter replaces them for every existing instance too.
 */
package com.example.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.activity.DetailsActivity;
import com.example.model.Comment;
import com.example.sfshop.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
	/**
	 * Static, so shared by all instances and set by whichever constructor ran last.
	 */
	private static Context context;
	private static List<Comment> order_Products;
	private ImageLoader imageLoader;
	public CommentAdapter(List<Comment> foodtypes,Context context){
		order_Products=foodtypes;
		CommentAdapter.context=context;
		imageLoader=ImageLoader.getInstance();
	}
	@Override
	public int getCount() {
		return order_Products.size();
	}

	@Override
	public Object getItem(int position) {
		return order_Products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so no views are
		// recycled.
		View view = LayoutInflater.from(context).inflate(R.layout.my_order_pj,null);
		ViewHolder viewHolder=new ViewHolder(view);
		// Loading and failed images fall back to banner_top and an empty URL shows the launcher
		// icon; RGB_565 uses two bytes per pixel instead of four for ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.banner_top)
				.showImageOnFail(R.drawable.banner_top)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build(); 
		imageLoader.displayImage(order_Products.get(position).getCover_url(), viewHolder.shop_photo, options); 
		viewHolder.ratingbar.setRating(order_Products.get(position).getTotal_rating());
		viewHolder.shop_name.setText("评价内容：\n"+order_Products.get(position).getContent());
		// The position is captured, but the product id is read from the static list only when the
		// row is tapped.
		view.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					Intent in=new Intent(context,DetailsActivity.class);
					in.putExtra("id", order_Products.get(position).getProduct_id());
					context.startActivity(in);
					
				}
				
			});
		return view;
	}
		private class ViewHolder{
			private ImageView shop_photo;
			private TextView shop_name;
			private RatingBar ratingbar;
			public ViewHolder(View v){
				shop_name=(TextView) v.findViewById(R.id.shop_name);
				ratingbar=(RatingBar) v.findViewById(R.id.ratingbar);
				shop_photo=(ImageView) v.findViewById(R.id.shop_photo);
			}
		}
	 
}

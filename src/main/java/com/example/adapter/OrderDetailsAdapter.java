/*
 * Feeds a list view with the products of one order, inflating a new row per position and filling
 * in its name, cover image and line total. When MODE is 1, each row's button either opens a review
 * screen for the product or opens the stored comment whose product id matches. For any other MODE,
 * the row shows quantity and price, and tapping the row opens the product's details screen. The
 * order number and the comment list are fixed at construction; update swaps in a new product list
 * and redraws.
 */
package com.example.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.activity.CommentActivity;
import com.example.activity.DetailsActivity;
import com.example.activity.LookPJActivity;
import com.example.model.Comment;
import com.example.model.Order_Product;
import com.example.sfshop.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailsAdapter extends BaseAdapter {
	/**
	 * Stays 0 unless exactly one trailing int is passed, so by default rows take the
	 * quantity-and-price branch.
	 */
	private int MODE;
	private String num;
	private String state;
	private List<Order_Product> order_Products;
	private ImageLoader imageLoader;
	private List<Comment> comment = new ArrayList<Comment>();
	private Context context;

	public OrderDetailsAdapter(List<Order_Product> foodtypes, Context context,
			String state, String num, List<Comment> commnet, int... MODE) {
		this.order_Products = foodtypes;
		this.context = context;
		this.state = state;
		this.num = num;
		// With no extra argument, or with two or more, this test fails and MODE keeps its default
		// of 0.
		if (MODE != null && MODE.length == 1)
		{
			this.MODE = MODE[0];
		}
		// This replaces the empty default list, and the click handler searches it when a row is
		// tapped.
		this.comment = commnet;
		this.imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Clears the list currently held, which may be the caller's own list, before adopting the new
	 * one; the same list passed again is kept as it is.
	 */
	public void update(List<Order_Product> foodtypes) {
		if (this.order_Products != foodtypes) {
			this.order_Products.clear();
		}
		this.order_Products = foodtypes;
		notifyDataSetChanged();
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
		// convertView is ignored and a new row is inflated each time, so no state from another
		// position can leak into this row.
		View view = LayoutInflater.from(context).inflate(
				R.layout.list_order_details, null);
		final ViewHolder holder = new ViewHolder(view);
		DisplayImageOptions options =new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.banner_top)
		.showImageOnFail(R.drawable.banner_top)
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		Log.i("TAG", order_Products.get(position).getName());
		holder.shop_name.setText(order_Products.get(position).getName());
		float price=order_Products.get(position).getPrice();
		// The line total is unit price times quantity, e.g. 12.5 × 3 = 37.5, which the ".00"
		// pattern renders as "37.50"; a total below 1, such as 0.5, renders as ".50".
		Float price1=price*order_Products.get(position).getNum();
		DecimalFormat decimalFormat=new DecimalFormat(".00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
		String p=decimalFormat.format(price1);//format 返回的是字符串
		imageLoader.displayImage(order_Products.get(position).getCover_url(),holder.shop_photo,options);
		// Each row view carries the product id as its view id.
		view.setId(order_Products.get(position).getProduct_id());
		if (MODE == 1) {
			// The label picked here later decides what a click does, because the listener branches
			// on the button's text rather than on getIs_customer.
			holder.shoping_id.setText(order_Products.get(position)
					.getIs_customer() ? "评价商品" : "查看评价");
			holder.shoping_id.setBackground(context.getResources().getDrawable(R.drawable.find));
			holder.shop_price.setVisibility(View.GONE);
			holder.shoping_id.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any label other than the review-prompt text is treated as "already
					// reviewed", so the two string literals must stay identical.
					if (!holder.shoping_id.getText().toString()
							.equals("评价商品")) {
						// This is a linear scan for the first comment with the same product_id,
						// which is passed whole as the "id" extra; if none matches, the tap does
						// nothing.
						for (int i = 0; i < comment.size(); i++) {
							if (order_Products.get(position).getProduct_id() == comment
									.get(i).getProduct_id()) {
								Intent in = new Intent(context,
										LookPJActivity.class);
								in.putExtra("id", comment.get(i));
								context.startActivity(in);
								return;
							}
						}
						return;
					}
					// The screen is started for a result with request code 200, so the context
					// must be an Activity or the cast throws ClassCastException.
					Intent in = new Intent(context, CommentActivity.class);
					in.putExtra("id", num);
					in.putExtra("url", order_Products.get(position)
							.getCover_url());
					in.putExtra("product_id", order_Products.get(position)
							.getId());
					((Activity) context).startActivityForResult(in, 200);
				}
			});

		} else {
			holder.shoping_id.setText("数量："
					+ order_Products.get(position).getNum());
			holder.shop_price.setText("￥"
					+ p);
			// In this mode the whole row is the click target and passes the product_id to the
			// details screen.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent in=new Intent(context, DetailsActivity.class);
					in.putExtra("id", order_Products.get(position).getProduct_id());
					context.startActivity(in);
				}
			});
		}
		return view;
	}

	/**
	 * A holder is built for every row and is not stored as a tag; it only saves the four
	 * findViewById lookups.
	 */
	private class ViewHolder {
		private ImageView  shop_photo;
		private TextView shop_name;
		private TextView shop_price;

		private TextView shoping_id;

		public ViewHolder(View v) {
			shop_name = (TextView) v.findViewById(R.id.shop_name);
			shop_price = (TextView) v.findViewById(R.id.shop_price);
			shoping_id = (TextView) v.findViewById(R.id.shoping_id);
			shop_photo =(ImageView) v.findViewById(R.id.shop_photo);
		}
	}

}

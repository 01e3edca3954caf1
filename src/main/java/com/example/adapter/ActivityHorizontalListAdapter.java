/*
 * Feeds a horizontal strip with one activity's products. A normal item shows its cover, price and
 * struck-through market price and opens DetailsActivity. An item with id 0 is drawn as a "look
 * more" tile and opens EventActivity with the activity name and id given to the constructor.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.activity.DetailsActivity;
import com.example.activity.EventActivity;
import com.example.model.Product;
import com.example.sfshop.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ActivityHorizontalListAdapter extends BaseAdapter
{

	/**
	 * Must be non-null, because getCount calls size() on it directly.
	 */
	private List<Product> foodtypes;
	private Context context;
	/**
	 * name and id belong to the owning activity, not to a product, and are used only by the
	 * look-more tile.
	 */
	private String name;
	private int id;

	@Override
	public int getCount()
	{
		return foodtypes.size();
	}

	@Override
	public Object getItem(int position)
	{
		return foodtypes.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Uses the position itself as the item id.
		return position;
	}

	/**
	 * Holds the icon and the two price labels of one horlist_item view.
	 */
	private class ViewHolder
	{
		public ImageView homeicon;
		public TextView homename, homename_1_1;

		public ViewHolder(View view)
		{
			homeicon = (ImageView) view.findViewById(R.id.homeicon);
			homename_1_1 = (TextView) view.findViewById(R.id.homename_1_1);
			homename = (TextView) view.findViewById(R.id.homename);
		}
	}

	public ActivityHorizontalListAdapter(List<Product> list, Context context,
			int id,String name)
	{
		this.foodtypes = list;
		this.context = context;
		this.id=id;
		this.name=name;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		// Inflates a new item on each call; convertView is not reused.
		View itemView = LayoutInflater.from(context).inflate(
				R.layout.horlist_item, null);

		ViewHolder holder = new ViewHolder(itemView);
		// Id 0 marks the placeholder that ActivityListAdapter appends to each product list.
		if (foodtypes.get(position).getId() == 0)
		{
			// Shows the look-more drawable as the background and blanks both labels, so the tile
			// has no price text.
			holder.homeicon.setBackground(context.getResources().getDrawable(
					R.drawable.lookmore));
			holder.homename.setText("");
			holder.homename_1_1.setText("");
			itemView.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					Intent in = new Intent(context, EventActivity.class);
					in.putExtra("name", name);
					// The activity id is sent as a String, e.g. 12 becomes "12".
					in.putExtra("id", id + "");
					context.startActivity(in);
				}
			});
		} else
		{
			// banner_top is shown while loading and on failure, and wifi for an empty URL.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.banner_top)
					.showImageOnFail(R.drawable.banner_top)
					.showImageForEmptyUri(R.drawable.wifi).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(foodtypes.get(position).getCover_url(),
					holder.homeicon, options);
			// The price string gets a yuan sign prefixed, e.g. "9.90" becomes "￥9.90".
			holder.homename.setText("￥" + foodtypes.get(position).getPrice());
			holder.homename_1_1.setText("￥"
					+ foodtypes.get(position).getMarket_price());
			// Strikes through the market price so it reads as the old price.
			textViewFlag(holder.homename_1_1);
			itemView.setId(foodtypes.get(position).getId());
			itemView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent in = new Intent(context, DetailsActivity.class);
					in.putExtra("id", foodtypes.get(position).getId());
					context.startActivity(in);
				}
			});
		}
		return itemView;
	}

	/**
	 * setFlags replaces every paint flag with strike-through plus anti-alias, so any other flags
	 * on the paint are dropped.
	 */
	private void textViewFlag(TextView textView)
	{
		textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
				| Paint.ANTI_ALIAS_FLAG);
		textView.getPaint().setAntiAlias(true);// 抗锯齿
	}

}

/*
 * Feeds a grid of Product cells, each showing cover image, name and price. Tapping a cell opens
 * DetailsActivity with the product id. Each getView call inflates a new cell and builds a new
 * Holder without reusing convertView.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.activity.DetailsActivity;
import com.example.model.Product;
import com.example.sfshop.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.utils.Log;

import java.util.List;

public class ActivityGridViewAdapter extends BaseAdapter
{

	private List<Product> list;
	private Context context;
	private ImageLoader imageLoader;

	public ActivityGridViewAdapter(Context context, List<Product> list)
	{
		this.list = list;
		this.context = context;
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount()
	{
		// A null or empty list yields 0 cells, so getView and getItem are never asked for a
		// position.
		return (list != null && list.size() > 0) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every item reports id 0; nothing here reads item ids.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Inflates a new view on every call because convertView is ignored, so scrolling builds
		// fresh cells.
		View itemView = View
				.inflate(context, R.layout.activity_fragment_latest_item, null);

		// FILL_PARENT in both directions makes the cell fill the slot the grid gives it.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT);
		itemView.setLayoutParams(param);
		Holder holder = new Holder(itemView);
		itemView.setTag(holder);
		if (list != null && list.size() > 0)
		{
			// type_img is shown while loading, on failure and for an empty URL. Images are cached
			// in memory and on disk, and RGB_565 uses 2 bytes per pixel instead of 4.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.type_img)
					.showImageOnFail(R.drawable.type_img)
					.showImageForEmptyUri(R.drawable.type_img)
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();

			imageLoader.displayImage(list.get(position).getCover_url(),
					holder.img, options);
			holder.tv_name.setText(list.get(position).getName());
			holder.tv_price.setText(list.get(position).getPrice());
			// The cell's view id becomes the product id, e.g. product 57 gives view id 57.
			itemView.setId(list.get(position).getId());
			itemView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					// Logs the id, then passes it as an int extra named "id".
					Log.i("TAG",
							String.valueOf(list.get(position).getId()));
					Intent in = new Intent(context, DetailsActivity.class);
					in.putExtra("id", list.get(position).getId());
					context.startActivity(in);
				}
			});
		}
		return itemView;
	}

	/**
	 * Holds the image and two text views found once in a freshly inflated cell.
	 */
	private class Holder
	{

		private ImageView img;
		private TextView tv_price, tv_name;

		public Holder(View view)
		{
			img = (ImageView) view.findViewById(R.id.img);
			tv_price = (TextView) view.findViewById(R.id.tv_price);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
		}
	}

}

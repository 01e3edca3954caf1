/*
 * Feeds a vertical list of ActivityMode rows. Each row has a banner that opens EventActivity and a
 * HorizontalListView of the activity's products backed by ActivityHorizontalListAdapter. The
 * constructor first adds an id-0 placeholder Product to each activity, which the inner adapter
 * draws as a look-more tile. The row's item listener sends that tile to EventActivity and real
 * products to DetailsActivity.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.activity.DetailsActivity;
import com.example.activity.EventActivity;
import com.example.model.ActivityMode;
import com.example.model.Product;
import com.example.sfshop.R;
import com.example.view.HorizontalListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.utils.Log;

import java.util.List;

public class ActivityListAdapter extends BaseAdapter
{

	private List<ActivityMode> list;
	private Context context;
	private ImageLoader imageLoader;

	/**
	 * list must be non-null here although getCount tolerates null. It changes the caller's
	 * ActivityMode objects in place, so a second adapter over the same data adds another
	 * placeholder; 3 products would become 5.
	 */
	public ActivityListAdapter(Context context, List<ActivityMode> list)
	{
		this.list = list;
		this.context = context;
		// 每个活动的商品列表末尾追加一个 id 为 0 的“查看更多”项
		for (int i = 0; i < list.size(); i++)
		{
			Product p = new Product();
			p.setId(0);
			list.get(i).getProducts().add(p);
		}
	}

	@Override
	public int getCount()
	{
		// A null or empty list yields 0 rows.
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
		// Every row reports id 0; nothing here reads item ids.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Each call builds a new row and, below, a new inner adapter for its products.
		View itemView = View.inflate(context,
				R.layout.activity_fragment_list_item, null);
		Holder holder = new Holder(itemView);
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.type_img)
				.showImageOnFail(R.drawable.type_img)
				.showImageForEmptyUri(R.drawable.type_img).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// Fetches the shared ImageLoader singleton on every call.
		imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(list.get(position).getCover_url(), holder.img,
				options);
		// The row's view id becomes the activity id.
		itemView.setId(list.get(position).getId());
		holder.img.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				Intent in = new Intent(context, EventActivity.class);
				in.putExtra("name", list.get(position).getName());
				// The activity id is passed as a String here, while DetailsActivity receives
				// product ids as ints.
				in.putExtra("id",
						String.valueOf(list.get(position).getId()));
				Log.i("TAG",
						String.valueOf(list.get(position).getId()));
				context.startActivity(in);
			}
		});
		// Passing the activity id and name lets the inner adapter's look-more tile open the same
		// EventActivity as the banner.
		ActivityHorizontalListAdapter adapter = new ActivityHorizontalListAdapter(
				list.get(position).getProducts(), context, list.get(position)
						.getId(),list.get(position)
						.getName());
		holder.shop_list.setAdapter(adapter);
		holder.shop_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int index, long id)
			{
				// The index addresses the product list that includes the appended placeholder, so
				// the last index is the id-0 tile.
				if (list.get(position).getProducts().get(index).getId() == 0)
				{
					Intent in = new Intent(context, EventActivity.class);
					in.putExtra("name", list.get(position).getName());
					in.putExtra("id", list.get(position).getId() + "");
					context.startActivity(in);
				} else
				{
					Intent in = new Intent(context, DetailsActivity.class);
					in.putExtra("id", list.get(position).getProducts()
							.get(index).getId());
					context.startActivity(in);
				}
			}
		});
		// Requests a redraw of the strip after its adapter and listener are set.
		adapter.notifyDataSetChanged();
		return itemView;
	}

	/**
	 * Holds the banner image and product strip of one row.
	 */
	private class Holder
	{

		private ImageView img;
		private HorizontalListView shop_list;

		public Holder(View view)
		{
			img = (ImageView) view.findViewById(R.id.img_huodong);
			shop_list = (HorizontalListView) view.findViewById(R.id.shop_list);
		}
	}

}

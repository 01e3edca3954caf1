/*
 * Fills a product grid: each cell shows a cover image, name, current price, struck-through market
 * price and a discount badge, and tapping a cell opens DetailsActivity with the product id. The
 * flag given at construction picks the cell layout, grid_item2 when true and grid_item otherwise.
 * A null or empty list gives zero cells, and every cell is inflated fresh.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.activity.DetailsActivity;
import com.example.model.Product_list;
import com.example.sfshop.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.utils.Log;

import java.text.DecimalFormat;
import java.util.List;

public class HomeGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<Product_list> list;
	/**
	 * Defaults to false, so the two-argument constructor uses grid_item.
	 */
	private Boolean flag = false;
	/**
	 * Assigned only inside getView, from the library's shared instance.
	 */
	private ImageLoader imageLoader;

	public HomeGridViewAdapter(Context context, List<Product_list> list) {
		this.list = list;
		this.context = context;
	}

	public HomeGridViewAdapter(Context context, List<Product_list> list,
			Boolean flag) {
		this.list = list;
		this.flag = flag;
		this.context = context;
	}

	@Override
	public int getCount() {
		// Reports 0 for a null list, so the grid can be attached before the data arrives.
		return list != null && list.size() > 0 ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell items apart.
		return 0;
	}

	/**
	 * Overwritten on each getView call, so it refers to the most recently built cell; each cell's
	 * own holder is also kept in its tag.
	 */
	Holder holder;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View itemView;
		if (flag) {
			itemView = View.inflate(context, R.layout.grid_item2, null);
		} else {
			itemView = View.inflate(context, R.layout.grid_item, null);
		}
		holder = new Holder(itemView);
		itemView.setTag(holder);
		if (list != null && list.size() > 0) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.banner_top)
					.showImageOnFail(R.drawable.banner_top)
					.showImageForEmptyUri(R.drawable.wifi).cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(list.get(position).getCover_url(),
					holder.img_home, options);
			holder.tv_name.setText(list.get(position).getName());
			// The price goes in unchanged, while the market price gets a "￥" prefix.
			holder.tv_price_home.setText(list.get(position).getPrice());
			holder.tv_supper_price_home.setText("￥"
					+ list.get(position).getMarket_price());
			// Pattern "0" rounds to a whole number with DecimalFormat's default HALF_EVEN mode: a
			// yhl of 0.125 becomes 12.5 and prints as 12, then is wrapped with the badge prefix
			// and "%".
			DecimalFormat df = new DecimalFormat("0");
			holder.btn_yhl.setText("优惠"
					+ df.format(list.get(position).getYhl() * 100.0)
					+ "%");
			textViewFlag(holder.tv_supper_price_home);

			
			// The position is final and captured, so the click reads the id of this cell's
			// product.
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent in = new Intent(context, DetailsActivity.class);
					Log.i("TAG",list.get(position).getId()+"");
					in.putExtra("id", list.get(position).getId());
					context.startActivity(in);

				}

			});
		}
		return itemView;
	}

	// strike-through for the original price
	private void textViewFlag(TextView textView) {
		// setFlags replaces all paint flags with these two, clearing any others set before.
		textView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		textView.getPaint().setAntiAlias(true);
	}

	private class Holder {
		private ImageView img_home;
		private TextView tv_name;
		private TextView tv_supper_price_home;
		private TextView tv_price_home;
		private Button btn_yhl;

		public Holder(View view) {
			img_home = (ImageView) view.findViewById(R.id.img_home);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_supper_price_home = (TextView) view
					.findViewById(R.id.tv_supper_price_home);
			tv_price_home = (TextView) view.findViewById(R.id.tv_price_home);
			btn_yhl = (Button) view.findViewById(R.id.btn_yhl);
		}
	}
}

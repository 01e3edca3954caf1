/*
 * Binds Product1 entries to listview_item rows that show image, name, price, supplier price,
 * discount rate and review count, and opens DetailsActivity with the product id on tap. Callers
 * change the rows through addAll, remove and removeAll, each of which notifies the list
 * afterwards.
 */
package com.example.swiperefreshloadlistview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.activity.DetailsActivity;
import com.example.model.Product;
import com.example.model.Product1;
import com.example.sfshop.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TypeListAdapter extends BaseAdapter {

	private ImageLoader imageLoader = ImageLoader.getInstance();
	// 使用DisplayImageOptions.Builder().build()创建配置过得DisplayImageOption对象
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			// 设置图片下载期间显示的图片
			.showImageOnLoading(R.drawable.banner_top)
			// 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.drawable.banner_top)
			// 设置下载的图片是否缓存在内存中
			.cacheInMemory(true)
			// 设置下载的图片是否缓存在SD卡中
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
			// 创建配置过得DisplayImageOption对象
			.build();
	private Context mContext;
	/**
	 * Held by reference, so addAll and removeAll act on the list the caller passed in.
	 */
	private List<Product1> lsits;

	public TypeListAdapter(Context context, List<Product1> lists) {
		mContext = context;
		lsits = lists;
	}

	/**
	 * Appends to the backing list and redraws.
	 */
	public void addAll(List<Product1> products) {
		lsits.addAll(products);
		this.notifyDataSetChanged();
	}

	/**
	 * Takes Product, not Product1, so only elements that are equal to them under equals are
	 * removed.
	 */
	public void remove(List<Product> products) {
		lsits.removeAll(products);
		notifyDataSetChanged();
	}

	/**
	 * Empties the current list first, then switches to the given list; because the old list was
	 * the caller's, that list is emptied too, and the rows then show exactly the given products.
	 */
	public void removeAll(List<Product1> products) {
		lsits.clear();
		lsits = products;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.listview_item, parent, false);
		fillValues(position, convertView);
		return convertView;

	}

	public void fillValues(final int position, View convertView) {

		ImageView img = (ImageView) convertView.findViewById(R.id.shop_photo);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		imageLoader.displayImage(lsits.get(position).getCover_url(), img,
				options);

		TextView shop_name = (TextView) convertView.findViewById(R.id.shop_name);
		TextView shop_price = (TextView) convertView.findViewById(R.id.shop_price);
		TextView shop_id = (TextView) convertView.findViewById(R.id.shoping_id);
		shop_name.setText(lsits.get(position).getName());
		TextView shoping_pj = (TextView) convertView.findViewById(R.id.shoping_pj);
		TextView shop_yhj = (TextView) convertView.findViewById(R.id.shop_yhj);
		// The shoping_id view receives the price, and shop_price receives the supplier name
		// followed by 价: and the market price.
		shop_id.setText("￥" + lsits.get(position).getPrice()+"\t\t");
		shop_price.setText(lsits.get(position).getSupplier_name().toString()+"价:"+ lsits.get(position).getMarket_price());
		// yhl is a fraction string, so 0.5 becomes 优惠率:50.0%; the badge is hidden when yhl is
		// null, and a non-numeric value throws NumberFormatException.
		if(lsits.get(position).getYhl()!=null){
			shop_yhj.setVisibility(View.VISIBLE);
			shop_yhj.setText("优惠率:"+Float.parseFloat(lsits.get(position).getYhl())*100+"%");
		}else{
			shop_yhj.setVisibility(View.GONE);
		}
		// A nonzero count shows as N条评论, and zero is written out as 0条评论.
		if(lsits.get(position).getReview_num()!=0){
		shoping_pj.setText(lsits.get(position).getReview_num()+"条评论\t\t");
		}else{
			shoping_pj.setText("0条评论\t\t");
		}
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(mContext, DetailsActivity.class);
				// Unlike the marked list, the id extra comes straight from getId without parsing.
				in.putExtra("id", lsits.get(position).getId());
				mContext.startActivity(in);
			}

		});

	}

	@Override
	public int getCount() {

		return lsits.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

}

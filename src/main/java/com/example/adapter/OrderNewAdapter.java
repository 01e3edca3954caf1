/*
 * Displays Product_info entries as plain rows showing cover image, name, discount text, quantity
 * and a total price. Each getView call inflates a new row, fills it through a throwaway holder,
 * and returns it. The rows have no click handlers, so this adapter only displays data.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.model.Product_info;
import com.example.sfshop.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class OrderNewAdapter extends BaseAdapter{
	private List<Product_info> foodtypes;
	private ImageLoader imageLoader;
	private Context context;
	public OrderNewAdapter(List<Product_info> foodtypes, Context context)
	{
		this.foodtypes = foodtypes;
		this.context = context;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so every scroll step inflates and binds a complete new row.
		View view = LayoutInflater.from(context).inflate(
				R.layout.order_new_shop_item, null);
         ViewHolder holder =new ViewHolder();
         holder.order_photo =(ImageView) view.findViewById(R.id.shop_photo);
         holder.shop_name =(TextView) view.findViewById(R.id.shop_name);
         holder.shop_price =(TextView) view.findViewById(R.id.shop_price);
         holder.shoping_id =(TextView) view.findViewById(R.id.shoping_id);
         holder.tv_discount=(TextView) view.findViewById(R.id.tv_discount);
		 // The loader is a process-wide singleton, so fetching it on every call returns the same
		 // instance.
		 imageLoader=ImageLoader.getInstance();
		 DisplayImageOptions options =new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.banner_top)
		.showImageOnFail(R.drawable.banner_top)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
         
		 imageLoader.displayImage(foodtypes.get(position).getCover_url(), holder.order_photo,options);
         holder.shop_name.setText(foodtypes.get(position).getName());
         // The total is quantity times unit price, e.g. 2 × 9.9 = 19.8, which the ".00" format
         // shows as "￥19.80".
         float price1=Float.valueOf(foodtypes.get(position).getPrice());
    	 Float price =foodtypes.get(position).getNum()*price1;
    	 DecimalFormat decimalFormat=new DecimalFormat(".00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
 		 String p=decimalFormat.format(price);//format 返回的是字符串
         holder.shop_price.setText("￥"+p);
         holder.tv_discount.setText(foodtypes.get(position).getDiscount());
         // Quantity is shown on its own, while the price shown next to it is already multiplied by
         // that quantity.
         holder.shoping_id.setText("数量:"
					+ foodtypes.get(position).getNum());
		return view;
	}

	 /**
	  * The holder lives only inside one getView call and is filled field by field there.
	  */
	 private class ViewHolder {
        public ImageView order_photo;
 		private TextView shop_name;
 		private TextView shop_price;
        private TextView  tv_discount;
 		private TextView shoping_id;

 	}

}

/*
 * Lists Product1 items with an image, a price and a struck-through market price, and lets each row
 * add its product to the cart through a GET request to cart/change. Tapping a row opens the
 * product's details screen. All add buttons share one counter tied to the last-tapped product id,
 * and every server reply resets it to zero. On success, the quantities in the returned cart are
 * summed and passed to the hosting SecondaryActivity.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.abase.AbaseApp;
import com.example.activity.DetailsActivity;
import com.example.activity.SecondaryActivity;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.model.Product;
import com.example.model.Product1;
import com.example.model.ShoopingItem;
import com.example.sfshop.R;
import com.example.util.ProgressDialogUtil;
import com.example.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SecondaryAdapter extends BaseAdapter {
	/**
	 * Add-to-cart taps not yet confirmed by the server, counted for the product numId only.
	 */
	private int num=0;
	/**
	 * The product id that num is counting for; it starts at 0 and changes whenever a different
	 * product's add button is tapped.
	 */
	private int numId;
	private Context mContext;
	private List<Product1> lsits;
	private  ImageLoader imageLoader=ImageLoader.getInstance();
	/**
	 * Built once and shared by every row's image load: placeholders for loading and failure,
	 * caching in memory and on disk.
	 */
	DisplayImageOptions options=new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.banner_top)
	.showImageOnFail(R.drawable.banner_top)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();
	public SecondaryAdapter(Context mContext,List<Product1> lists) {
		this.mContext=mContext;
		lsits=lists;
	}

	public void addAll(List<Product1> foodtypes) {
		lsits.addAll(foodtypes);
		notifyDataSetChanged();
	}

	public void remove(List<Product> foodtypes) {
		lsits.removeAll(foodtypes);
		notifyDataSetChanged();
	}

	/**
	 * The held list is cleared before the given one is adopted, so passing the list already held
	 * leaves the adapter empty.
	 */
	public void removeAll(List<Product1> foodtypes) {
		lsits.clear();
		lsits = foodtypes;
		notifyDataSetChanged();
	}

	/**
	 * Called only from getView on a freshly inflated row, so every listener here captures that
	 * row's position.
	 */
	public void fillValues(final int position, View convertView) {
		ImageView img = (ImageView) convertView.findViewById(R.id.shop_photo);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		imageLoader.displayImage(lsits.get(position).getCover_url(),img,options);
		TextView shop_name=(TextView) convertView.findViewById(R.id.shop_name);
		TextView shop_price=(TextView) convertView.findViewById(R.id.shop_price);
		TextView old_price=(TextView) convertView.findViewById(R.id.old_price);
		shop_name.setText(lsits.get(position).getName());
		shop_price.setText("￥"+lsits.get(position).getPrice());
		old_price.setText("￥"+lsits.get(position).getMarket_price());
		// Setting the flags replaces the paint's previous flags with strike-through plus
		// anti-aliasing.
		old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);//中划线
		ImageView image_add=(ImageView) convertView.findViewById(R.id.image_add);
		image_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The first tap on a product sends num=1 without "set"; later taps on the same product
				// before a response send "&set=true" with the running count.
				if(numId!=lsits.get(position).getId()){
					num=0;
					numId=lsits.get(position).getId();
				}
				num=num+1;
				ProgressDialogUtil.showLoading(mContext);
				String set="";
				if(num>1){
					set="&set=true";
				}
				String Url;
				// The token is compared with the literal text "null"; whenever any other value is
				// stored, it is sent as access_token.
				if(!AbaseApp.getToken().equals("null")){
				Url="cart/change?num="+num+"&product_id="+lsits.get(position).getId()+"&access_token="+AbaseApp.getToken()+set;
				
				}else{
				Url="cart/change?num="+num+"&product_id="+lsits.get(position).getId()+set;
				
				}
				
				// No parameter object is passed, so everything the server needs is in the query
				// string.
				HttpUtils.executeGet(mContext, Url, null,
						new HttpRequestListener() {
							@Override
							public void onSuccess(String result) {
								Log.i("TAG", result);
								// The response body is passed to SaveCookie before its status is
								// checked.
								AbaseApp.SaveCookie(result);
								// Every answer, success or not, starts the count again.
								num=0;
								try {
									JSONObject json = new JSONObject(result);
									
									// On success, data.items is parsed into cart items; a missing
									// key or malformed JSON ends in the JSONException branch
									// below.
									if (json.getBoolean("status")) {
										Gson gson = new Gson();
										JSONObject jsonObject = new JSONObject(
												json.getString("data"));
										List<ShoopingItem> Items = new ArrayList<ShoopingItem>();
										Items = gson
												.fromJson(
														jsonObject.getString("items"),
														new TypeToken<List<ShoopingItem>>() {
														}.getType());
										// This sums the quantities across the whole cart, e.g.
										// items with num 2 and 3 give 5, rather than counting
										// distinct items.
										int conut=0;
										for(int k=0;k<Items.size();k++){
											conut+=Items.get(k).getNum();
										}
										ToastUtil.show(mContext, "添加购物车成功！");
										num=0;
										((SecondaryActivity)mContext).setImageNum(conut);
										ProgressDialogUtil.dismiss(mContext);
									} else {
										ToastUtil.show(mContext,
												json.getString("error_message"));
										ProgressDialogUtil.dismiss(mContext);
									}
								} catch (JSONException e) {
									// Each outcome of a reply (success, error status, parse error,
									// request failure) dismisses the loading dialog opened on tap.
									ToastUtil.show(mContext, "数据解析异常");
									e.printStackTrace();
									ProgressDialogUtil.dismiss(mContext);
								}
							}

							@Override
							public void onFailure(int errCode, String reason) {
								// A failed request also resets the count, so the next tap starts
								// again at num=1 with no set flag.
								num=0;
								ProgressDialogUtil.dismiss(mContext);
								ToastUtil.show(mContext, reason);
							}
						});
				
				
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in =new Intent(mContext, DetailsActivity.class);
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
		// This returns the position itself rather than the Product1 at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The row is inflated against the parent without attaching it, so its layout params apply;
		// convertView is never reused.
		View v = LayoutInflater.from(
				mContext).inflate(R.layout.secondary_item,
				parent, false);
		fillValues(position, v);
		return v;
	}

}

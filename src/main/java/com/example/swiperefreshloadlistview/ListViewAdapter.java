/*
 * Binds each marked product to a gz_list_item row and gives the row three actions: a delete button
 * that requests user_marks/{product_id}, an add-to-cart button that requests cart/change with
 * num=1, and a tap on the row that opens DetailsActivity. Both network actions show a loading
 * dialog and dismiss it in either callback. The context passed in must be an Activity, because it
 * is cast for the dialog and finished after a cart add. After a delete, the row is removed from
 * the shared list and the refresh goes through the static ListMartActivity.adapter rather than
 * this instance directly.
 */
package com.example.swiperefreshloadlistview;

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

import com.example.abase.AbaseApp;
import com.example.activity.DetailsActivity;
import com.example.activity.MainActivity;
import com.example.db.MessageListDao;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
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

public class ListViewAdapter extends BaseAdapter {

	private MessageListDao messageDao;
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
	 * Backing list held by reference, not copied, so removals here change the caller's list too.
	 */
	private List<ShoopingItem> lsits;

	public ListViewAdapter(Context context, List<ShoopingItem> lists) {
		mContext = context;
		lsits = lists;
	}

	/**
	 * Holds the items parsed from the last cart response; it is overwritten on each add-to-cart
	 * and only its first element is read.
	 */
	List<ShoopingItem> shoppings = new ArrayList<ShoopingItem>();
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated on every call and convertView is not reused, so each row gets
		// fresh listeners bound to its own position.
		convertView = LayoutInflater.from(mContext).inflate(
				R.layout.gz_list_item, parent, false);
		fillValues(position, convertView);
		return convertView;

	}

	public void fillValues(final int position, final View convertView) {

		
		ImageView img = (ImageView) convertView.findViewById(R.id.shop_photo);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		Log.i("TAG",lsits.get(position).getCover_url() + "");
		// The shared options show banner_top while loading and on failure, and cache the image in
		// memory and on disk.
		imageLoader.displayImage(lsits.get(position).getCover_url(), img,
				options);
		TextView shop_name = (TextView) convertView
				.findViewById(R.id.shop_name);
		TextView shop_price = (TextView) convertView
				.findViewById(R.id.shop_price);
		TextView shop_id = (TextView) convertView.findViewById(R.id.shoping_id);
		shop_name.setText(lsits.get(position).getName());
		shop_price.setText("￥" + lsits.get(position).getPrice());
		shop_id.setText("商品编号：" + lsits.get(position).getProduct_id());

		convertView.findViewById(R.id.delete_gz).setOnClickListener(

				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ProgressDialogUtil.showLoading((Activity) mContext);
						// The delete is sent as a GET to user_marks/ followed by the product id
						// and the access token.
						HttpUtils.executeGet(
								mContext,
								"user_marks/"
										+ lsits.get(position).getProduct_id()
										+ "?access_token="
										+ AbaseApp.getToken(), null,
								new HttpRequestListener() {

									@Override
									public void onFailure(int errCode,
											String reason) {
										ProgressDialogUtil
												.dismiss((Activity) mContext);
										ToastUtil.show(mContext, reason);
									}

									@Override
									public void onSuccess(String result) {
										ProgressDialogUtil
												.dismiss((Activity) mContext);
										try {
											JSONObject js = new JSONObject(
													result);
											if (js.getBoolean("status")) {
												// On success, the data field is itself a JSON string
												// holding a msg to show.
												JSONObject json = new JSONObject(
														js.getString("data"));
												ToastUtil.show(mContext,
														json.getString("msg"));
												// position was captured when the row was bound;
												// removing it shifts later items down, and the
												// adapter refresh rebinds the rows with their new
												// positions.
												lsits.remove(position);
												ListMartActivity.adapter.notifyDataSetChanged();
											} else {
												ToastUtil
														.show(mContext,
																js.getString("error_message"));
											}

										} catch (JSONException e) {
											ToastUtil
													.show(mContext, "数据解析异常");
										}
									}
								});

					}

				});
		
		convertView.findViewById(R.id.add_shop).setOnClickListener(
				
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ProgressDialogUtil.showLoading((Activity) mContext);
						HttpUtils.executeGet(
								mContext,
								"cart/change?num=1&product_id=" + lsits.get(position).getProduct_id()
								+ "&access_token=" + AbaseApp.getToken()
								+ "", null, new HttpRequestListener() {

									@Override
									public void onFailure(int errCode,
											String reason) {
										ProgressDialogUtil
												.dismiss((Activity) mContext);
										ToastUtil.show(mContext, reason);
									}

									@Override
									public void onSuccess(String result) {
										ProgressDialogUtil
												.dismiss((Activity) mContext);
										try {
											JSONObject json = new JSONObject(result);
											if (json.getBoolean("status")) {
												Gson gson = new Gson();
												Log.i("TAG",json.getString("data"));
												// The data string is parsed again as an object whose
												// items field holds the cart lines as a JSON array.
												JSONObject jsonObject = new JSONObject(json.getString("data"));
												Log.i("TAG","jsonObject" + jsonObject.getString("items"));
												shoppings = gson.fromJson(
														jsonObject.getString("items"),
														new TypeToken<List<ShoopingItem>>() {
														}.getType());
												// Only the first returned cart line is stored
												// locally, keyed with the current token, so the
												// response must carry at least one item.
												MessageListDao.insertMessage(
														mContext,
														AbaseApp.getToken(),
														shoppings.get(0).getProduct_id(),
														shoppings.get(0).getNum(),
														shoppings.get(0).getPrice(),
														shoppings.get(0).getOld_price(),
														shoppings.get(0).getName(),
														shoppings.get(0).getSku(),
														shoppings.get(0).getReady(),
														shoppings.get(0).getMarket_price(),
														shoppings.get(0).getCover_url());
												// Opens MainActivity with extra id 1 and finishes
												// the current activity, leaving the list screen.
												Intent in = new Intent(mContext,MainActivity.class);
												in.putExtra("id", 1);
												mContext.startActivity(in);
												((Activity) mContext).finish();
											} else {
												ToastUtil.show(mContext, json.getString("error_message"));
											}
										} catch (JSONException e) {
											ToastUtil.show(mContext, "数据解析异常");
											e.printStackTrace();
										}
									}
								});

					}

				});
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(mContext, DetailsActivity.class);
				in.putExtra("ISGZ", "yes");
				Log.i("TAG",lsits.get(position).getProduct_id());
				// product_id is a string, so it is parsed to int for the id extra; ISGZ set to yes
				// tells the details screen it was opened from this list.
				in.putExtra("id",Integer.parseInt(lsits.get(position).getProduct_id()));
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

		// Returns the position itself rather than the item, so callers get an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

}

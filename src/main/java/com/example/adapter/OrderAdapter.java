/*
 * Shows a list of orders, building each row from one of two layouts and hooking every row button
 * either to another screen or to an order request sent through HttpUtils. getView picks the layout
 * through getItemViewType, fills in the order number, quantity, total and images, then sets button
 * labels from the order's workflow state. The click handlers later read those labels, and a tag on
 * btn_look, back to decide what to do, so the status block and the handlers must agree. Request
 * results are reported with ToastUtil, and some outcomes ask the hosting screen to reload. The
 * Context is cast to Activity, BaseActivity and OrderActivity, so the hosting screen must be all
 * three.
 */
package com.example.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.example.abase.AbaseApp;
import com.example.abase.BaseActivity;
import com.example.activity.AddDZInvoiceActivity;
import com.example.activity.CommentActivity;
import com.example.activity.DetailsActivity;
import com.example.activity.LookOrderInvoiceActivity;
import com.example.activity.OrderActivity;
import com.example.activity.OrderDetailsActivity;
import com.example.activity.OrderPJActivity;
import com.example.activity.Order_wl_Activity;
import com.example.activity.SFPayActivity;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.model.Order_Product;
import com.example.model.OrdersDemo;
import com.example.model.TrackMode;
import com.example.sfshop.R;
import com.example.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 订单适配器
 */
public class OrderAdapter extends BaseAdapter {
	/**
	 * Shared loader from ImageLoader.getInstance(); it fills the cover images of each row in the
	 * background.
	 */
	private ImageLoader imageLoader;
	// 订单列表
	private List<OrdersDemo> foodtypes;
	/**
	 * Used to inflate rows and cast to activity types when starting screens, showing the progress
	 * bar and reloading the list.
	 */
	private Context context;
	/**
	 * Scratch reference, overwritten on each getView call with the items of the order being bound;
	 * it holds no state between rows.
	 */
	private List<Order_Product> order_Products;

	/**
	 * View-type values returned by getItemViewType; the switch in getView branches on them.
	 */
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;

	/**
	 * Views of one row. A new instance is made on every getView call, and the click listeners
	 * capture it to read button texts at click time.
	 */
	private class ViewHolder {
		public TextView order_id;
		public ImageView order_photo;
		public TextView order_name;
		public TextView order_price;
		public TextView order_state;
		public TextView order_num;
		public Button order_cancle;
		public Button order_cancle1;
		public Button btn_look;
		public Button btn_pj;
		private LinearLayout ll_type;
		private HorizontalScrollView horizontalScrollView;
		private LinearLayout toolbar_items;
	}

	/**
	 * The list is kept by reference, so addAll and remove change the caller's list object as well.
	 */
	public OrderAdapter(List<OrdersDemo> foodtypes, Context context) {
		this.foodtypes = foodtypes;
		this.context = context;
		this.imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Appends at the end and redraws; positions of existing rows are unchanged.
	 */
	public void addAll(List<OrdersDemo> foodtypes) {
		this.foodtypes.addAll(foodtypes);
		notifyDataSetChanged();
	}

	/**
	 * Relies on OrdersDemo.equals through List.removeAll, so every element equal to one in the
	 * argument is dropped, duplicates included.
	 */
	public void remove(List<OrdersDemo> foodtypes) {
		this.foodtypes.removeAll(foodtypes);
		notifyDataSetChanged();
	}

	/**
	 * Empties the currently held list object in place, then adopts fff itself as the backing list.
	 */
	public void removeAll(List<OrdersDemo> fff) {
		foodtypes.clear();
		foodtypes = fff;
		notifyDataSetChanged();
	}

	/**
	 * Overwrites a run of rows starting at pnum; for example, pnum 10 with three new orders
	 * replaces indices 10, 11 and 12. Every index in the run must already exist, or remove throws
	 * IndexOutOfBoundsException.
	 */
	public void replaceAll(List<OrdersDemo> fff, int pnum) {
		for (int i = 0; i < fff.size(); i++) {
			foodtypes.remove(pnum + i);
			foodtypes.add(pnum + i, fff.get(i));
		}
		notifyDataSetChanged();
	}

	/**
	 * Copies the element at index pnum of the given list, not its first element, so the list must
	 * be aligned with the adapter's list and hold at least pnum + 1 entries.
	 * notifyDataSetInvalidated is sent instead of a change notice.
	 */
	public void replaceItem(List<OrdersDemo> list, int pnum) {
		foodtypes.set(pnum, list.get(pnum));
		notifyDataSetInvalidated();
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
		// The row position doubles as the id, so ids shift when rows are added or removed.
		return position;
	}

	/**
	 * Orders with more than one item get the thumbnail-strip layout (TYPE_1 = 0). Orders with one
	 * or zero items get the single-product layout (TYPE_2 = 1). The switch in getView matches on
	 * these constants.
	 */
	@Override
	public int getItemViewType(int position) {// 返回当前条目类型
		if (foodtypes.get(position).getItems().size() > 1) {
			return TYPE_1;
		} else {
			return TYPE_2;
		}

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is always replaced by a fresh inflation in the switch below, so each call
		// builds a new row and a new holder for the listeners to capture.
		final ViewHolder holder = new ViewHolder();
		int type = getItemViewType(position);
		// Built again on each call. Banner placeholder while loading or on failure, launcher icon
		// for an empty URI, memory and disk caching, and RGB_565 decoding at two bytes per pixel.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.banner_top)
				// 设置图片加载失败时显示的图片
				.showImageOnFail(R.drawable.banner_top)
				// 设置下载的图片是否缓存在内存中
				.showImageForEmptyUri(R.drawable.ic_launcher).cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				// 设置图片的解码类型
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();// 构建完成
		// Set by whichever case runs; the status block after the switch maps it to labels.
		String state = "";
		switch (type) {
		case TYPE_1:
			// Multi-item layout with a strip of thumbnails. Inflating with a null root leaves the
			// XML root's layout_ attributes unapplied until the list attaches the row.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_orderlist2, null);
			holder.order_id = (TextView) convertView.findViewById(R.id.tv_order_id);
			holder.toolbar_items = (LinearLayout) convertView
					.findViewById(R.id.toolbar_items);
		
			holder.order_cancle = (Button) convertView
					.findViewById(R.id.order_cancle);
			holder.order_price = (TextView) convertView
					.findViewById(R.id.order_price);
			holder.order_state = (TextView) convertView
					.findViewById(R.id.tv_order_state);
			holder.order_num = (TextView) convertView
					.findViewById(R.id.order_num);
			holder.btn_look = (Button) convertView.findViewById(R.id.order_look);
			holder.btn_pj = (Button) convertView.findViewById(R.id.order_pj);
			holder.order_cancle1 = (Button) convertView
					.findViewById(R.id.order_cancle1);
			// num sums item quantities across the order; for example, items of quantity 2 and 3
			// show a count of 5.
			int num = 0;
			float priceAll = 0;
			order_Products = foodtypes.get(position).getItems();
			holder.order_id.setText("订单号："
					+ foodtypes.get(position).getNum());
			state = foodtypes.get(position).getWorkflow_state();
			// Any exception while building thumbnails stops the loop, skips setting the count and
			// total texts, and only prints the stack trace.
			try {
				for (final Order_Product order : order_Products) {
					final ImageView img = new ImageView(context);

					// Each thumbnail is as wide as the strip's declared height and as tall as the
					// strip. With a height of 80 px that gives 80 px wide images, 20 px left and
					// 10 px right margins.
					LayoutParams params = new LayoutParams(
							holder.toolbar_items.getLayoutParams().height,
							LayoutParams.MATCH_PARENT);
					params.setMargins(20, 0, 10, 0);
					img.setLayoutParams(params);
					img.setScaleType(ImageView.ScaleType.CENTER);

					imageLoader.displayImage(order.getCover_url(), img, options);// 显示图片的配置
					float price = order.getPrice();
					num = num + order.getNum();
					// The product id is stored as the tag; the click below reads it back with
					// Integer.parseInt, so it must be numeric.
					img.setTag(order.getProduct_id());
					priceAll = priceAll + num * price;
					// Per-product flag captured for the click: false opens the product page, true
					// opens review screens.
					final Boolean isCustomer = order.getIs_customer();
					img.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Product page, keyed by the tag's id, with request code 200 like
							// every other screen started for a result here.
							if (!isCustomer) {
								Intent in = new Intent(context,
										DetailsActivity.class);
								in.putExtra("id", Integer.parseInt(img.getTag()
										.toString()));
								((Activity) context).startActivityForResult(in,
										200);
							} else {
								// The order's items are read again at click time. Items flagged
								// is_customer are collected: with two or more, OrderPJActivity
								// gets the filtered list, the order number and the state.
								// Otherwise CommentActivity opens for the first flagged item.
								if (foodtypes.get(position).getItems().size() > 1) {
									List<Order_Product> products = new ArrayList<Order_Product>();
									for (int i = 0; i < foodtypes.get(position)
											.getItems().size(); i++) {
										if (foodtypes.get(position).getItems()
												.get(i).getIs_customer()) {
											products.add(foodtypes
													.get(position).getItems()
													.get(i));
										}
									}
									if (products.size() > 1) {
										Intent in = new Intent(context,
												OrderPJActivity.class);
										in.putExtra("id", foodtypes.get(position)
												.getNum());
										in.putExtra("products",
												(Serializable) products);
										in.putExtra("state", foodtypes.get(position)
												.getWorkflow_state());
										((Activity) context)
												.startActivityForResult(in, 200);
									} else {
										Intent in = new Intent(context,
												CommentActivity.class);
										in.putExtra("id", foodtypes.get(position)
												.getNum());
										in.putExtra("url", products.get(0).getCover_url());
										in.putExtra("product_id", products.get(0)
												.getId());

										((Activity) context)
												.startActivityForResult(in, 200);
									}
								} else {
									// Reached when the order holds one item or none at click time;
									// CommentActivity opens for its first item.
									Intent in = new Intent(context,
											CommentActivity.class);
									in.putExtra("id", foodtypes.get(position)
											.getNum());
									in.putExtra("url", foodtypes.get(position)
											.getItems().get(0).getCover_url());
									in.putExtra("product_id", foodtypes
											.get(position).getItems().get(0)
											.getId());
									((Activity) context).startActivityForResult(in,
											200);
								}

							}

						}
					});
					// Thumbnails are appended in item order, so the strip shows the items as the
					// order lists them.
					holder.toolbar_items.addView(img);
				}
				// The shown total comes from the order's own order_total field, not from the
				// per-item prices in the loop.
				holder.order_num.setText("数量：" + num);
				holder.order_price.setText("总额：￥"
						+ foodtypes.get(position).getOrder_total());
			} catch (Exception e) {
				e.printStackTrace();
			}
            break;
		case TYPE_2:
			// Single-product layout. Every field below reads item 0, and getItemViewType also
			// sends zero-item orders here, where get(0) throws IndexOutOfBoundsException.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_orderlist, null);
			holder.order_id = (TextView) convertView.findViewById(R.id.tv_order_id);
			holder.toolbar_items = (LinearLayout) convertView
					.findViewById(R.id.toolbar_items);
			holder.ll_type = (LinearLayout) convertView
					.findViewById(R.id.ll_type);
			holder.order_photo = (ImageView) convertView
					.findViewById(R.id.order_photo);
			holder.order_cancle = (Button) convertView
					.findViewById(R.id.order_cancle);
			holder.order_cancle1 = (Button) convertView
					.findViewById(R.id.order_cancle1);
			holder.order_name = (TextView) convertView
					.findViewById(R.id.order_name);
			holder.order_price = (TextView) convertView
					.findViewById(R.id.order_price);
			holder.order_state = (TextView) convertView
					.findViewById(R.id.tv_order_state);
			holder.order_num = (TextView) convertView
					.findViewById(R.id.order_num);
			holder.btn_look = (Button) convertView.findViewById(R.id.order_look);
			holder.btn_pj = (Button) convertView.findViewById(R.id.order_pj);
			order_Products = foodtypes.get(position).getItems();

			holder.order_name.setText(order_Products.get(0).getName());
			holder.order_id.setText("订单号："
					+ foodtypes.get(position).getNum());
			holder.order_num.setText("数量："
					+ order_Products.get(0).getNum());
			holder.order_price.setText("总额：￥"
					+ foodtypes.get(position).getOrder_total());
			state = foodtypes.get(position).getWorkflow_state();
			imageLoader.displayImage(order_Products.get(0).getCover_url(),
					holder.order_photo, options);// 显示图片的配置
			// The whole row is clickable. Item 0's flag, read at click time, chooses between the
			// product page and the review screens.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (!foodtypes.get(position).getItems().get(0).getIs_customer()) {
						Intent in = new Intent(context, DetailsActivity.class);
						in.putExtra("id", foodtypes.get(position).getItems()
								.get(0).getProduct_id());
						((Activity) context).startActivityForResult(in, 200);
					} else {

						// Same filtering as the thumbnail click, but the single-review case uses
						// item 0 of the order rather than the first flagged item.
						if (foodtypes.get(position).getItems().size() > 1) {
							List<Order_Product> products = new ArrayList<Order_Product>();
							for (int i = 0; i < foodtypes.get(position)
									.getItems().size(); i++) {
								if (foodtypes.get(position).getItems().get(i)
										.getIs_customer()) {
									products.add(foodtypes.get(position)
											.getItems().get(i));
								}
							}
							if (products.size() > 1) {
								Intent in = new Intent(context,
										OrderPJActivity.class);
								in.putExtra("id", foodtypes.get(position)
										.getNum());
								in.putExtra("products",
										(Serializable) products);
								in.putExtra("state", foodtypes.get(position)
										.getWorkflow_state());
								((Activity) context).startActivityForResult(in,
										200);
							} else {
								Intent in = new Intent(context,
										CommentActivity.class);
								in.putExtra("id", foodtypes.get(position)
										.getNum());
								in.putExtra("url", foodtypes.get(position)
										.getItems().get(0).getCover_url());
								in.putExtra("product_id", foodtypes
										.get(position).getItems().get(0).getId());

								((Activity) context).startActivityForResult(in,
										200);
							}
						} else {
							// A single-item order goes straight to CommentActivity for that item.
							Intent in = new Intent(context,
									CommentActivity.class);
							in.putExtra("id", foodtypes.get(position).getNum());
							in.putExtra("url", foodtypes.get(position)
									.getItems().get(0).getCover_url());
							in.putExtra("product_id", foodtypes.get(position)
									.getItems().get(0).getId());
							((Activity) context).startActivityForResult(in, 200);
						}

					}

				}
			});
			
            break;

		}

		// 最下边几个按钮 根据订单状态显示
		if (state.equals("cutting")) {
			// The labels set in this chain are the strings the click handlers below compare
			// against, so renaming a label changes which action a button takes. States not matched
			// here keep the texts and visibility of the freshly inflated layout.
			holder.order_state.setText("已拆单");

			holder.btn_pj.setText("订单详情");
		} else if (state.equals("wait_pay")) {
			holder.order_state.setText("待付款");
			holder.btn_pj.setText("订单详情");
			// Only the three listed pay-type labels turn btn_look into the pay button, which opens
			// SFPayActivity; any other pay type shows the button with its layout text.
			if (foodtypes.get(position).getPay_type().equals("顺手付")
					|| foodtypes.get(position).getPay_type().equals("微信")
					|| foodtypes.get(position).getPay_type().equals("支付宝")) {
				holder.btn_look.setVisibility(View.VISIBLE);
				holder.btn_look.setText("去支付");
				holder.order_state.setText("待支付");
			} else {
				holder.btn_look.setVisibility(View.VISIBLE);

			}
		} else if (state.equals("paid")) {
			// Paid orders expose order_cancle1, wired to the cancel request, and turn order_cancle
			// into tracking and btn_look into confirm-receipt.
			holder.order_cancle1.setVisibility(View.VISIBLE);
			holder.order_cancle.setText("查看物流");
			holder.btn_look.setText("确认收货");
			holder.btn_pj.setText("订单详情");
			holder.order_state.setText("等待收货");
		} else if (state.equals("stockout")) {
			// Only the status label changes; buttons keep their layout defaults.
			holder.order_state.setText("缺货中");
		} else if (state.equals("returning")) {
			holder.order_state.setText("退换货中");
			// No btn_look branch matches this label, so a click falls through to the final branch,
			// which requests tracking.
			holder.btn_look.setText("查看物流");
		} else if (state.equals("canceled")) {
			holder.order_state.setText("已取消");

			// Cancelled orders hide both action buttons and leave only the details button.
			holder.btn_look.setVisibility(View.GONE);
			holder.btn_pj.setText("订单详情");
			holder.order_cancle.setVisibility(View.GONE);
		} else if (state.equals("half_canceled")) {
			holder.btn_pj.setText("订单详情");
			// As with returning, this label reaches btn_look's tracking branch.
			holder.btn_look.setText("查看物流");
			holder.order_state.setText("部分取消");
		} else if (state.equals("finished")) {
			// The order-level is_customer flag chooses between writing a review and viewing
			// reviews for order_cancle.
			if (foodtypes.get(position).getIs_customer()) {
			holder.order_cancle.setText("订单评价");
			}
			else
			{
			holder.order_cancle.setText("查看评价");
			}
			// Invoice checks run in order, and the first true flag wins. Tag "0" or "1" tells the
			// invoice screen which kind to show. The apply branch sets no tag because its click
			// handler never reads one.
			if(foodtypes.get(position).getCan_show_zengzhi_invoice())
			{
				holder.btn_look.setText("查看发票");
				holder.btn_look.setTag("0");
				holder.btn_look.setVisibility(View.VISIBLE);
			}
			else if(foodtypes.get(position).getCan_apply_sf_einvoice())
			{
				holder.btn_look.setText("发票开取");
				holder.btn_look.setVisibility(View.VISIBLE);
			}
			else if(foodtypes.get(position).getCan_show_sf_einvoice())
			{
				holder.btn_look.setText("查看发票");
				holder.btn_look.setTag("1");
				holder.btn_look.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.btn_look.setVisibility(View.GONE);
			}
			holder.order_state.setText("已完成");
			holder.btn_pj.setText("订单详情");
		}
		// Opens order details whatever the button's label says.
		holder.btn_pj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(context, OrderDetailsActivity.class);
				in.putExtra("id", foodtypes.get(position).getNum());
				((Activity) context).startActivityForResult(in, 200);
			}
		});
		// Dispatches on the button's current text, which the status block above set.
		holder.btn_look.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// After the dialog is confirmed, GET orders/{num}/finish with the access token.
				// status true and no msg parses data.track into TrackMode objects and opens the
				// tracking screen. A msg shows a toast and reloads the list. status false shows
				// error_message. Any parse exception shows a generic toast.
				if (holder.btn_look.getText().toString().equals("确认收货")) {

					new AlertDialog.Builder(context)
							.setMessage("确认收货么？")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											((BaseActivity) context)
													.showProgressBar();
											// The progress bar shown just before this call is
											// dismissed first in both callbacks, before any
											// parsing.
											HttpUtils
													.executeGet(
															context,
															"orders/"
																	+ foodtypes
																			.get(
																					position)
																			.getNum()
																	+ "/finish?"
																	+ "access_token="
																	+ AbaseApp
																			.getToken(),
															null,
															new HttpRequestListener() {
																@Override
																public void onSuccess(
																		String result) {
																	((BaseActivity) context)
																			.dismissProgressBar();
																	Log.i("TAG",result);
																	try {
																		JSONObject json = new JSONObject(
																				result);
																		if (json.getBoolean("status")) {
																			// getString returns the JSON text of data, whether
																			// it arrives as a nested object or as a string
																			// holding JSON, and that text is parsed again.
																			JSONObject jsonObject = new JSONObject(
																					json.getString("data"));
																			if (jsonObject
																					.isNull("msg")) {
																				Gson gson = new Gson();
										ArrayList<TrackMode> trackmodes = new ArrayList<TrackMode>();
																		// The anonymous TypeToken subclass carries the full
																		// List<TrackMode> type, so Gson builds TrackMode
																		// elements instead of generic maps.
																		trackmodes = gson
																								.fromJson(
																										jsonObject
																												.getString("track"),
																										new TypeToken<List<TrackMode>>() {
																										}
																												.getType());
																				Intent in = new Intent(
																						context,
																						Order_wl_Activity.class);
																				in.putExtra(
																						"list",
																						trackmodes);
																				in.putExtra(
																						"num",
																						foodtypes
																								.get(position)
																								.getNum());
																				((Activity) context)
																						.startActivityForResult(
																								in,
																								200);

																			} else {
																				// After the toast, the host's URL is reset and the
																				// order list fetched again, so rows are rebuilt from
																				// fresh data.
																				ToastUtil
																						.show(context,
																								jsonObject
																										.getString("msg"));
																				((OrderActivity) context)
																						.setUrl("");
																				((OrderActivity) context)
																						.getOrdersByo(".....");
																			}
																		} else {
																			ToastUtil
																					.show(context,
																							json.getString("error_message"));
																		}
																	} catch (Exception e) {
																		ToastUtil
																				.show(context,
																						"解析失败");
																	}
																}

																@Override
																public void onFailure(
																		int errCode,
																		String reason) {
																	((BaseActivity) context)
																			.dismissProgressBar();
																	ToastUtil
																			.show(context,
																					reason);
																}
															});
										}

									}).setNegativeButton("取消", null).create()
							.show();

				} else if (holder.btn_look.getText().toString().equals("去支付")) {
					// Started without a result code, so returning from payment does not go through
					// onActivityResult.
					Intent intent=new Intent(context,SFPayActivity.class);
					intent.putExtra("url", foodtypes.get(position).getSfpay_url());
					context.startActivity(intent);

				}
				else if (holder.btn_look.getText().toString().equals("发票开取")) {
					// Ids and total are passed as strings by appending an empty string.
					Intent intent=new Intent(context,AddDZInvoiceActivity.class);
					intent.putExtra("id", foodtypes.get(position).getInvoice_id()+"");
          intent.putExtra("price", foodtypes.get(position).getOrder_total()+"");
					intent.putExtra("order_id", foodtypes.get(position).getNum()+"");

					((Activity) context).startActivityForResult(intent, 200);

				}
				else if (holder.btn_look.getText().toString().equals("查看发票")) {
					// The tag set in the finished-state block picks the invoice kind. If the tag
					// is neither "0" nor "1", no id extra is sent.
					Intent intent=new Intent(context,LookOrderInvoiceActivity.class);
					intent.putExtra("order_id", foodtypes.get(position).getNum()+"");
					if(holder.btn_look.getTag().toString().equals("0"))
					{
						intent.putExtra("id", "0");
					}
					else if(holder.btn_look.getTag().toString().equals("1"))
					{
						intent.putExtra("id", "1");
					}
					context.startActivity(intent);

				}
				else {
					// Every other label lands here, including the tracking label set for returning
					// and half-cancelled orders. It fetches orders/{num}/track and handles the
					// reply like the confirm-receipt flow.
					String state = "track";
					((BaseActivity) context).showProgressBar();
					HttpUtils.executeGet(context, "orders/"
							+ foodtypes.get(position).getNum() + "/" + state
							+ "?" + "access_token=" + AbaseApp.getToken(),
							null, new HttpRequestListener() {

								@Override
								public void onSuccess(String result) {
									((BaseActivity) context)
											.dismissProgressBar();
									Log.i("TAG", result);
									try {
										JSONObject json = new JSONObject(result);
										if (json.getBoolean("status")) {
											JSONObject jsonObject = new JSONObject(
													json.getString("data"));
											if (jsonObject.isNull("msg")) {
												Gson gson = new Gson();
												ArrayList<TrackMode> trackmodes = new ArrayList<TrackMode>();
												trackmodes = gson
														.fromJson(
																jsonObject
																		.getString("track"),
																new TypeToken<List<TrackMode>>() {
																}.getType());
												Intent in = new Intent(
														context,
														Order_wl_Activity.class);
												in.putExtra("list",
														trackmodes);
												in.putExtra("num", foodtypes
														.get(position).getNum());
												((Activity) context)
														.startActivityForResult(
																in, 200);

											} else {
												ToastUtil.show(context,
														jsonObject
																.getString("msg"));
												((OrderActivity) context)
														.setUrl("");
												((OrderActivity) context)
														.getOrdersByo(".....");
											}
										} else {
											ToastUtil.show(context,
													json.getString("error_message"));
										}
									} catch (Exception e) {
										ToastUtil.show(context, "解析失败");
									}
								}

								@Override
								public void onFailure(int errCode,
										String reason) {
									((BaseActivity) context)
											.dismissProgressBar();
									ToastUtil.show(context, reason);
								}
							});

				}

			}
		});
		// Shown only for paid orders; sends orders/{num}/cancel. On status true it toasts data.msg
		// and reloads the list.
		holder.order_cancle1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 等待提交
				((BaseActivity) context).showProgressBar();
				HttpUtils.executeGet(
						context,
						"orders/"
								+ foodtypes.get(position).getNum()
								+ "/cancel?"
								+ "access_token="
								+ AbaseApp.getToken(),
						null, new HttpRequestListener() {

							@Override
							public void onSuccess(String result) {
								((BaseActivity) context).dismissProgressBar();
								Log.i("TAG",result);
								try {
									JSONObject json = new JSONObject(
											result);
									if (json.getBoolean("status")) {
										JSONObject jsonObject = new JSONObject(
												json.getString("data"));
										ToastUtil.show(
												context,
												jsonObject
														.getString("msg"));
										((OrderActivity) context)
												.setUrl("");
										// 重载刷新我的订单页
										((OrderActivity) context)
												.getOrdersByo("....");

										
									} else {
										ToastUtil.show(context,
												json.getString("error_message"));
									}
								} catch (Exception e) {
									ToastUtil.show(context, "解析失败");
								}
							}

							@Override
							public void onFailure(int errCode, String reason) {
								((BaseActivity) context).dismissProgressBar();
								ToastUtil.show(context, reason);
							}
						});

			}
		});
		// Dispatches on order_cancle's text, which the status block set.
		holder.order_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (holder.order_cancle.getText().equals("订单评价")) {
					// For review, an order with several items passes all its items to
					// OrderPJActivity, with no is_customer filtering as in the thumbnail click. A
					// single item goes to CommentActivity.
					if (foodtypes.get(position).getItems().size() > 1) {
						Intent in = new Intent(context, OrderPJActivity.class);
						in.putExtra("id", foodtypes.get(position).getNum());
						in.putExtra("products",
								(Serializable) foodtypes.get(position)
										.getItems());
						in.putExtra("state", foodtypes.get(position)
								.getWorkflow_state());
						((Activity) context).startActivityForResult(in, 200);
					} else {
						Intent in = new Intent(context, CommentActivity.class);
						in.putExtra("id", foodtypes.get(position).getNum());
						in.putExtra("url", foodtypes.get(position).getItems()
								.get(0).getCover_url());
						in.putExtra("product_id", foodtypes.get(position)
								.getItems().get(0).getId());
						((Activity) context).startActivityForResult(in, 200);
					}
				} else if (holder.order_cancle.getText().equals("查看评价")) {
					// Viewing reviews passes only the order number.
					Intent in = new Intent(context, OrderPJActivity.class);
					in.putExtra("id", foodtypes.get(position).getNum());
					((Activity) context).startActivityForResult(in, 200);
				} else if (holder.order_cancle.getText().toString()
						.equals("查看物流")) {

					((BaseActivity) context).showProgressBar();
					// Same tracking request and parsing as btn_look's fallback, except that the
					// msg case reloads without first resetting the host's URL.
					HttpUtils.executeGet(context, "orders/"
							+ foodtypes.get(position).getNum() + "/" + "track"
							+ "?" + "access_token=" + AbaseApp.getToken(),
							null, new HttpRequestListener() {

								@Override
								public void onSuccess(String result) {
									((BaseActivity) context)
											.dismissProgressBar();

									Log.i("TAG", result);
									try {
										JSONObject json = new JSONObject(result);
										if (json.getBoolean("status")) {
											JSONObject jsonObject = new JSONObject(
													json.getString("data"));
											if (jsonObject.isNull("msg")) {
												Gson gson = new Gson();
												ArrayList<TrackMode> trackmodes = new ArrayList<TrackMode>();
												trackmodes = gson
														.fromJson(
																jsonObject
																		.getString("track"),
																new TypeToken<List<TrackMode>>() {
																}.getType());
												Intent in = new Intent(
														context,
														Order_wl_Activity.class);
												in.putExtra("list",
														trackmodes);
												in.putExtra("num", foodtypes
														.get(position).getNum());
												((Activity) context)
														.startActivityForResult(
																in, 200);

											} else {
												ToastUtil.show(context,
														jsonObject
																.getString("msg"));
											
												((OrderActivity) context)
														.getOrdersByo(".....");
											}
										} else {
											ToastUtil.show(context,
													json.getString("error_message"));
										}
									} catch (Exception e) {
										ToastUtil.show(context, "解析失败");
									}
								}

								@Override
								public void onFailure(int errCode,
										String reason) {
									((BaseActivity) context)
											.dismissProgressBar();
									ToastUtil.show(context, reason);
								}
							});
				} else {
					// 等待提交
					((BaseActivity) context).showProgressBar();
					// Any other label, including the layout's own default text, sends the cancel
					// request for this order.
					HttpUtils.executeGet(
							context,
							"orders/"
									+ foodtypes.get(position).getNum()
									+ "/cancel?"
									+ "access_token="
									+ AbaseApp.getToken(),
							null, new HttpRequestListener() {

								@Override
								public void onSuccess(String result) {
									((BaseActivity) context)
											.dismissProgressBar();
									Log.i("TAG",result);
									try {
										JSONObject json = new JSONObject(
												result);
										if (json.getBoolean("status")) {
											JSONObject jsonObject = new JSONObject(
													json.getString("data"));
											ToastUtil.show(
													context,
													jsonObject
															.getString("msg"));
											((OrderActivity) context)
													.setUrl("");
											// 重载刷新我的订单页
											((OrderActivity) context)
													.getOrdersByo(".....");

										

										} else {
											ToastUtil.show(context,
													json.getString("error_message"));
										}
									} catch (Exception e) {
										ToastUtil.show(context, "解析失败");
									}
								}

								@Override
								public void onFailure(int errCode,
										String reason) {
									((BaseActivity) context)
											.dismissProgressBar();
									ToastUtil.show(context, reason);
								}
							});
				}

			}
		});
		// Returns the row built during this call.
		return convertView;
	}
}

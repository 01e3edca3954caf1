/*
 * Backs a two-level shopping cart list in which each group is a supplier and each child row is one
 * of its items, showing the item's photo, price, quantity box, checkbox and buttons for marking
 * and removing. Selection state lives in the ready flags of the ShoppingAll and ShoopingItem
 * objects. Each checkbox change updates those flags, posts the affected product ids with the new
 * flag to orders/dynamic, and sends message 10 with every item to the caller's handler. Quantity
 * edits and the +/- buttons go through saveNum, which calls cart/change; on success the internal
 * handler writes the shared number field back into the box and sends message 10 again.
 */
package com.example.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.abase.Abase;
import com.example.abase.AbaseApp;
import com.example.activity.DetailsActivity;
import com.example.activity.LoginActivity;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.model.ShoopingItem;
import com.example.model.ShoppingAll;
import com.example.sfshop.R;
import com.example.util.ProgressDialogUtil;
import com.example.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyShopAdapter extends BaseExpandableListAdapter {
	private Context ctx;
	/**
	 * Replaced by the constructor's list, so every setReady, setNum and remove here acts on the
	 * caller's own objects.
	 */
	private List<ShoppingAll> groupList = new ArrayList<ShoppingAll>();
	/**
	 * Receives message what=10 whose obj is the flat List<ShoopingItem> from getAllItems, sent
	 * after selection or quantity changes.
	 */
	private Handler mhandler;
	private Float bidPrice;
	private ImageLoader imageLoader;
	LayoutInflater inflater;

	private EditText editText;

	/**
	 * One value shared by all rows: the last quantity parsed by saveNum or a +/- click, which the
	 * internal handler later writes into the quantity box.
	 */
	private int number = 0;

	public MyShopAdapter(Context ctx, List<ShoppingAll> list, Handler handler,
			Float bidPrice) {
		this.ctx = ctx;
		this.groupList = list;
		this.mhandler = handler;
		this.bidPrice = bidPrice;
		inflater = LayoutInflater.from(ctx);
	}

	/**
	 * Sets every group and item to flag and sends all product ids in one request, joined by "_"
	 * (ids 3 and 7 give "3_7"); unlike the row listeners it sends no message 10.
	 */
	public void checkAll(Boolean flag) {
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < groupList.size(); i++) {
			groupList.get(i).setReady(flag);
			for (int j = 0; j < groupList.get(i).getItems().size(); j++) {
				groupList.get(i).getItems().get(j).setReady(flag);
				s.append(groupList.get(i).getItems().get(j).getProduct_id()
						+ "_");
			}
		}
		// Drops the "_" left after the last id; with no items there is nothing to send.
		if (s.length() > 0) {
			s.deleteCharAt(s.length() - 1);
			goCheckOut(s.toString(), flag);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupList.get(groupPosition).getItems().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public ShoopingItem getChild(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getItems().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, and hasStableIds reports false to match.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final ShoppingAll group = (ShoppingAll) getGroup(groupPosition);

		// A new row is inflated on every call and convertView is ignored, so the listeners below
		// are always attached to fresh views.
		View view = inflater.inflate(R.layout.shopping_list_all, null);
		final CheckBox shop_check = (CheckBox) view
				.findViewById(R.id.shop_check);

		LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_name.setText("\t" + group.getSupplier_name().toString());

		shop_check.setTag(groupPosition);
		shop_check.setChecked(group.getReady());

		// When onClick runs the checkbox has already toggled itself, so isChecked() is the new
		// state; it is copied to the group and to each of its items, and all their ids go out in
		// one request.
		shop_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				StringBuffer s = new StringBuffer();
				groupList.get(groupPosition).setReady(shop_check.isChecked());
				for (int j = 0; j < groupList.get(groupPosition).getItems()
						.size(); j++) {
					groupList.get(groupPosition).getItems().get(j)
							.setReady(shop_check.isChecked());
					s.append(groupList.get(groupPosition).getItems().get(j)
							.getProduct_id()
							+ "_");
				}
				if (s.length() > 0) {
					s.deleteCharAt(s.length() - 1);
					goCheckOut(s.toString(), shop_check.isChecked());
				}
				notifyDataSetChanged();
				mhandler.sendMessage(mhandler.obtainMessage(10,
						getAllItems()));
			}
		});

		// A tap on the row area toggles the checkbox by hand and then repeats exactly what the
		// checkbox click does.
		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (shop_check.isChecked()) {
					shop_check.setChecked(false);
				} else {
					shop_check.setChecked(true);
				}

				StringBuffer s = new StringBuffer();
				groupList.get(groupPosition).setReady(shop_check.isChecked());
				for (int j = 0; j < groupList.get(groupPosition).getItems()
						.size(); j++) {
					groupList.get(groupPosition).getItems().get(j)
							.setReady(shop_check.isChecked());
					s.append(groupList.get(groupPosition).getItems().get(j)
							.getProduct_id()
							+ "_");
				}
				if (s.length() > 0) {
					s.deleteCharAt(s.length() - 1);
					goCheckOut(s.toString(), shop_check.isChecked());
				}
				notifyDataSetChanged();
				mhandler.sendMessage(mhandler.obtainMessage(10,
						getAllItems()));
			}
		});
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		Log.i("TAG", "--------childView---------");
		final ShoopingItem item = getChild(groupPosition, childPosition);
		View view = inflater.inflate(R.layout.shopping_list_item, null);

		ImageView shop_photo = (ImageView) view.findViewById(R.id.shop_photo);
		TextView shop_name = (TextView) view.findViewById(R.id.shop_name);
		TextView shop_price = (TextView) view.findViewById(R.id.shop_price);
		final EditText shop_number = (EditText) view
				.findViewById(R.id.shop_number);

		CheckBox shop_check = (CheckBox) view.findViewById(R.id.shop_check);

		ImageButton numAdd = (ImageButton) view.findViewById(R.id.numAdd);
		ImageButton numSub = (ImageButton) view.findViewById(R.id.numSub);

		imageLoader = ImageLoader.getInstance();
		// The banner_top drawable is shown while loading and on failure; images are cached in
		// memory and on disk, and RGB_565 uses two bytes per pixel.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.banner_top)
				.showImageOnFail(R.drawable.banner_top).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.displayImage(item.getCover_url(), shop_photo, options);

		shop_name.setText(item.getName());

		// The "0.00" pattern also rounds: a price of 3.456 is shown as "￥3.46".
		Float price = Float.valueOf(item.getPrice());
		DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
		String p = decimalFormat.format(price);
		shop_price.setText("￥" + p);
		shop_number.setTag(item.getId());
		// The watcher is attached before setText below, so binding a row also runs
		// afterTextChanged; only a quantity other than the item's stored one is sent to the server.
		shop_number.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					return;
				}
				// changed must be read before setNum on the next line; otherwise the typed value
				// would always equal the stored one and saveNum would never run.
				boolean changed = Integer.parseInt(s.toString()) != groupList
						.get(groupPosition).getItems().get(childPosition).getNum();
				groupList.get(groupPosition).getItems().get(childPosition)
						.setNum(Integer.parseInt(s.toString()));
				// Above 1 the minus button gets its active icon, and at 1 it gets the plain one,
				// matching the rule that ButtonClickListener never goes below 1.
				if (Integer.parseInt(s.toString()) > 1) {
					numSub.setImageResource(R.drawable.numsub_true);
				} else {
					numSub.setImageResource(R.drawable.numsub);

				}
				if (changed) {
					saveNum(shop_number.getText().toString(), groupPosition,
							childPosition, shop_number);
				}

			}
		});
		// This triggers the watcher with the stored value, so changed is false and only the minus
		// icon is updated.
		shop_number.setText(item.getNum() + "");

		// Both buttons share one listener class, which tells them apart by view id.
		numAdd.setOnClickListener(new ButtonClickListener(shop_number,
				groupPosition, childPosition, item.getStock_limit()));
		numSub.setOnClickListener(new ButtonClickListener(shop_number,
				groupPosition, childPosition, item.getStock_limit()));

		shop_check.setChecked(item.getReady());
		// The listener is attached after setChecked, so restoring the saved state does not fire
		// onCheckedChanged or send a request.
		shop_check.setOnCheckedChangeListener(new CheckBoxChangedListener(
				groupPosition, childPosition));
		// The product id is kept as a tag; the name and photo clicks parse it as an int and pass
		// it to DetailsActivity under "id".
		view.setTag(item.getProduct_id());
		shop_name.setTag(item.getProduct_id());
		shop_photo.setTag(item.getProduct_id());
		shop_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(ctx, DetailsActivity.class);
				in.putExtra("id", Integer.parseInt(v.getTag().toString()));
				Log.i("TAG", "id:" + Integer.parseInt(v.getTag().toString()));
				ctx.startActivity(in);

			}
		});
		shop_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(ctx, DetailsActivity.class);
				in.putExtra("id", Integer.parseInt(v.getTag().toString()));
				Log.i("TAG", "id:" + Integer.parseInt(v.getTag().toString()));
				ctx.startActivity(in);

			}
		});

		view.findViewById(R.id.add_gz).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// ctx shows the loading dialog here and is also used for the dialog below, so
						// the adapter must be built with an Activity.
						ProgressDialogUtil.showLoading(ctx);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("access_token", AbaseApp.getToken());
						map.put("product_id", item.getProduct_id() + "");
						// Posts the product to user_marks; the reply's status picks between
						// showing the msg from data and showing error_message.
						HttpUtils.executePost("user_marks", map,
								new HttpRequestListener() {

									@Override
									public void onSuccess(String result) {
										ProgressDialogUtil
												.dismiss(ctx);
										JSONObject js;
										try {
											js = new JSONObject(result);
											// data arrives as a JSON string, so it is parsed a
											// second time to reach msg.
											if (js.getBoolean("status")) {
												JSONObject json = new JSONObject(
														js.getString("data"));
												ToastUtil.show(ctx,
														json.getString("msg"));

											} else {
												ToastUtil.show(ctx,
														js.getString("error_message"));
												// For the login-required message the stored token is
												// cleared and LoginActivity is opened.
												if (js.getString("error_message")
														.equals("请先登录")) {
													AbaseApp.removeToken();
													Intent in = new Intent(ctx,
															LoginActivity.class);
													ctx.startActivity(in);

												}
											}

										} catch (JSONException e) {
											ToastUtil.show(ctx, "数据解析异常");
										}
									}

									@Override
									public void onFailure(int errCode,
											String reason) {
										ProgressDialogUtil
												.dismiss(ctx);
										ToastUtil.show(ctx, reason);
									}
								});

					}
				});
		view.findViewById(R.id.delete).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Nothing is sent until the user confirms; the negative button just closes
						// the dialog.
						new AlertDialog.Builder(ctx)
								.setMessage("您确定删除这 件商品吗？")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												String value = "cart/rm?product_id="
														+ item.getProduct_id()
														+ "&access_token="
														+ AbaseApp.getToken();
												HttpUtils.executeGet(ctx, value, null,
														new HttpRequestListener() {

															@Override
															public void onSuccess(String result){
																try {
																	JSONObject json = new JSONObject(
																			result);
																	if (json.getBoolean("status")) {

																		// Removes the item bound to this row from its group;
																		// the group stays in groupList even when it becomes
																		// empty, and no message 10 is sent here.
																		groupList
																				.get(groupPosition)
																				.getItems()
																				.remove(groupList
																						.get(groupPosition)
																						.getItems()
																						.get(childPosition));
																		notifyDataSetChanged();

																	} else {
																		ToastUtil.show(
																				ctx,
																				json.getString("error_message"));
																		// On the login-required message the token is cleared
																		// and every activity is finished instead of opening
																		// the login screen.
																		if (json.getString(
																				"error_message")
																				.equals("请先登录")) {
																			AbaseApp.removeToken();
																			Abase.getActManager()
																					.finishAllActivity();
																		}
																	}
																} catch (JSONException e) {
																	ToastUtil.show(ctx,
																			"数据解析异常");
																	e.printStackTrace();
																}
															}

															@Override
															public void onFailure(int errCode,
																	String reason) {
															}
														});
											}
										}).setNegativeButton("取消", null)
								.create().show();

					}
				});
		return view;
	}

	/**
	 * Records one item's flag and sends only that product id, then sends message 10. It then
	 * recomputes the group's flag, which is true only when every item is ready: with three items
	 * and two ready the group becomes unchecked.
	 */
	private final class CheckBoxChangedListener implements
			CompoundButton.OnCheckedChangeListener {
		private int groupPosition;
		private int childPosition;

		@Override
		public void onCheckedChanged(CompoundButton cb, boolean flag) {

			groupList.get(groupPosition).getItems().get(childPosition).setReady(flag);

			goCheckOut(groupList.get(groupPosition).getItems().get(childPosition)
					.getProduct_id(), flag);
			mhandler.sendMessage(mhandler.obtainMessage(10, getAllItems()));

			int num = 0;
			for (int j = 0; j < groupList.get(groupPosition).getItems().size(); j++) {
				if (groupList.get(groupPosition).getItems().get(j).getReady()) {
					num++;
				}
			}
			if (num == groupList.get(groupPosition).getItems().size()) {
				groupList.get(groupPosition).setReady(true);
			} else {
				groupList.get(groupPosition).setReady(false);
			}
			int groupNum = 0;
			for (int i = 0; i < groupList.size(); i++) {
				if (groupList.get(i).getReady()) {
					groupNum++;

				}
			}
			// The refresh redraws the group checkbox from the recomputed flag.
			notifyDataSetChanged();
		}

		public CheckBoxChangedListener(int groupPosition, int childPosition) {
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
		}
	}

	/**
	 * pids is either a single product id or several joined by "_", and ready is sent as "true" or
	 * "false"; only a reply whose status is false produces a toast.
	 */
	private void goCheckOut(String id, boolean flag) {
		HashMap<String, String> paHashMap = new HashMap<String, String>();
		paHashMap.put("pids", String.valueOf(id));
		paHashMap.put("ready", String.valueOf(flag));
		paHashMap.put("access_token", AbaseApp.getToken());
		Log.i("LIST", String.valueOf(flag));
		HttpUtils.executePost("orders/dynamic", paHashMap,
				new HttpRequestListener() {
					@Override
					public void onSuccess(String result) {
						Log.i("LIST", result);
						JSONObject json;
						try {
							json = new JSONObject(result);
							if (!json.getBoolean("status")) {
								ToastUtil.show(ctx,
										json.getString("error_message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int errCode, String reason) {
					}
				});
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Flattens groups in order, and items within each group in order, into a new list that holds
	 * the same item objects.
	 */
	private List<ShoopingItem> getAllItems() {
		List<ShoopingItem> list = new ArrayList<ShoopingItem>();

		for (int i = 0; i < groupList.size(); i++) {
			for (int j = 0; j < groupList.get(i).getItems().size(); j++) {
				ShoopingItem bean = groupList.get(i).getItems().get(j);
				list.add(bean);
			}
		}

		return list;

	}

	/**
	 * Turns a +/- click into a new quantity, stores it on the item and passes it to saveNum; the
	 * box itself keeps its old text until the server confirms.
	 */
	private final class ButtonClickListener implements View.OnClickListener {
		private EditText tvNumber;
		private int position;
		private String number1;
		private int childposition;

		@Override
		public void onClick(View v) {
			Log.i("TAG", v.getId() + ".............");

			String str = tvNumber.getText().toString();
			if (str.length() == 0) {
				return;
			}

			number = Integer.valueOf(str);
			if (v.getId() == R.id.numSub) {
				// At 1 a minus click leaves the value at 1, but saveNum still sends it; from 3 a
				// plus click gives 4, which is stored and sent.
				if (number > 1) {
					number = number - 1;
					groupList.get(position).getItems().get(childposition)
							.setNum(number);

				}
			} else if (v.getId() == R.id.numAdd) {
				number = number + 1;
				groupList.get(position).getItems().get(childposition)
						.setNum(number);

			}
			saveNum(String.valueOf(number), position, childposition, tvNumber);

		}

		/**
		 * @param tvNumber
		 *            编辑框
		 */
		public ButtonClickListener(EditText tvNumber, int position,
				int childposition, String str) {
			this.tvNumber = tvNumber;
			this.position = position;
			this.childposition = childposition;
			this.number1 = str;

		}
	}

	/**
	 * The no-argument Handler is bound to the Looper of the thread that builds the adapter, so the
	 * text update and refresh run there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Writing number back fires the row's TextWatcher, but the model already holds that
			// value, so changed is false and no second request goes out.
			if (msg.what == 1) {

				EditText editText = (EditText) msg.obj;
				editText.setText(String.valueOf(number));

				mhandler.sendMessage(mhandler
						.obtainMessage(10, getAllItems()));
				notifyDataSetChanged();
			} else if (msg.what == 2) {
				editText.setText(String.valueOf(number));

			}
		}
	};

	/**
	 * Parses str into the shared number field; a value below 1 is dropped without a request.
	 */
	private void saveNum(final String str, final int position,
			final int position1, final EditText tvNumber) {
		int shopNum = Integer.valueOf(str);
		number = shopNum;
		if (number >= 1) {
			String s1;
			// The token is compared with the string "null", and in that case access_token is left
			// out of the query.
			if (!AbaseApp.getToken().equals("null")) {
				// num is read from the model, not from str, so callers store the new quantity with
				// setNum before calling; set=true goes with it.
				s1 = "cart/change" + "?num="
						+ groupList.get(position).getItems().get(position1)
								.getNum()
						+ "&product_id="
						+ groupList.get(position).getItems().get(position1)
								.getProduct_id() + "&access_token="
						+ AbaseApp.getToken() + "&set=true";

			} else {
				s1 = "cart/change" + "?num="
						+ groupList.get(position).getItems().get(position1)
								.getNum()
						+ "&product_id="
						+ groupList.get(position).getItems().get(position1)
								.getProduct_id() + "&set=true";

			}
			HttpUtils.executeGet(ctx, s1, null, new HttpRequestListener() {

				@Override
				public void onSuccess(String result) {
					JSONObject json;
					try {
						json = new JSONObject(result);
						// A true status hands the quantity box to the handler as message 1; a
						// false one shows the server's error_message.
						if (json.getBoolean("status")) {
							handler.sendMessage(handler.obtainMessage(1,
									tvNumber));

						} else {
							ToastUtil.show(ctx, json.getString("error_message"));
						}
					} catch (JSONException e) {
						ToastUtil.show(ctx, "数据解析异常");
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int errCode, String reason) {

				}
			});
		}

	}
}

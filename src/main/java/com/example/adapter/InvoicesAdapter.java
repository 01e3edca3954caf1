/*
 * Feeds a swipe list of Invoices. generateView inflates an item_addresslist row and wires its
 * ll_menu button to delete an invoice. fillValues binds texts for a position and stores that
 * position as the button's tag. A click reads the tag to pick the invoice and sends a DELETE
 * request. On a reply with status true, the click removes that invoice from the shared list and
 * refreshes the adapter. fillValues must run before any click, because the click depends on the
 * tag it sets.
 */
package com.example.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.example.abase.AbaseApp;
import com.example.activity.LoginActivity;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.model.Invoices;
import com.example.sfshop.R;
import com.example.util.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InvoicesAdapter extends BaseSwipeAdapter {
	private List<Invoices> foodtypes;
	private Context context;

	public InvoicesAdapter(List<Invoices> Model, Context context) {
		this.foodtypes = Model;
		this.context = context;
	}

	public int getCount() {
		return foodtypes.size();
	}

	public Object getItem(int position) {
		return foodtypes.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * The same id serves every position; generateView passes it to findViewById to reach the row's
	 * SwipeLayout.
	 */
	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(
				R.layout.item_addresslist, null);
		SwipeLayout swipeLayout = (SwipeLayout) v
				.findViewById(getSwipeLayoutResourceId(position));
		swipeLayout.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {
			}
		});
		swipeLayout
				.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
					@Override
					public void onDoubleClick(SwipeLayout layout,
							boolean surface) {
					}
				});
		// The listener is attached once per generated view, while the row it serves changes with
		// each bind, so it reads the position from the tag rather than capturing one.
		v.findViewById(R.id.ll_menu).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// This sends a DELETE to invoices/{id}, with the token and the id again as
						// query parameters. The invoice is the one at the position fillValues last
						// bound to this row view.
						final Invoices invoice = foodtypes.get((Integer) arg0.getTag());
						HttpUtils.executeDelete(context, "invoices/"
								+ invoice.getId()
								+ "?access_token=" + AbaseApp.getToken()
								+ "&id=" + invoice.getId(),
								null, new HttpRequestListener() {
									JSONObject json;

									public void onSuccess(String result) {
										try {
											json = new JSONObject(result);
											// The reply must be JSON with a boolean status. On
											// success, data is parsed again as a JSON object from
											// its string form, and its msg is shown.
											if (json.getBoolean("status")) {
												JSONObject js = new JSONObject(
														json.getString("data"));
												ToastUtil.show(context,
														js.getString("msg"));
												// Removing by object rather than index drops the
												// invoice that was clicked even if positions shifted
												// while the request ran.
												foodtypes.remove(invoice);
												notifyDataSetChanged();
											} else {
												ToastUtil.show(context,
														json.getString("error_message"));
												// Only this exact error text clears the stored token
												// and opens LoginActivity. Any other error just
												// shows its message.
												if (json.getString("error_message").equals("请先登录")) {
													AbaseApp.removeToken();
													// The cast requires the adapter's context to be an
													// Activity; any other Context throws
													// ClassCastException here.
													Intent in = new Intent(context, LoginActivity.class);
													((Activity)context).startActivity(in);
												}
												
											}
										} catch (JSONException e) {
											// A non-JSON body or a missing key (status, data, msg
											// or error_message) ends here with a generic toast.
											ToastUtil.show(context, "参数异常");
											e.printStackTrace();
										}

									}

									@Override
									public void onFailure(int errCode, String reason) {
										// Transport-level failures show the listener's reason text
										// without touching the list.
										ToastUtil.show(context, reason);
									}
								});
					}
				});
		return v;
	}

	@Override
	public void fillValues(int position, View convertView) {
		// A new holder is filled on every bind, so the four lookups repeat each time and the
		// holder is not kept with the view.
		ViewHolder holder = new ViewHolder();
		holder.address_address = (TextView) convertView
				.findViewById(R.id.address_address);
		holder.address_phone = (TextView) convertView
				.findViewById(R.id.address_phoneNumber);
		holder.address_name = (TextView) convertView
				.findViewById(R.id.addres_name);
		holder.rl_into = (ImageView) convertView
				.findViewById(R.id.address_into);
		// This tag is the only link from the menu button back to its list position.
		convertView.findViewById(R.id.ll_menu).setTag(position);

		// Rows with a null content type show no texts.
		if (foodtypes.get(position).getContent_type() != null) {
			// The phone view shows a fixed invoice-type label. The address view shows two fixed
			// labels and the taxpayer number, with a tab between the labels.
			holder.address_name.setText(foodtypes.get(position).getTitle());
			holder.address_phone.setText("增值税专用发票");
			holder.address_address.setText(
					"明细" + "	" + "税号:"
							+ foodtypes.get(position).getTaxpayer_num());
		} else {
			// The texts are cleared so a reused row does not keep an earlier invoice's values.
			holder.address_name.setText("");
			holder.address_phone.setText("");
			holder.address_address.setText("");
		}
	}

	private class ViewHolder {
		public TextView address_address;
		public TextView address_phone;
		public TextView address_name;
		public ImageView rl_into;
	}

}

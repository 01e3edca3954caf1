/*
 * Lists purchase wishes (requester, phone, product, quantity, remark) in rows. Each row has a
 * delete button that sends an HTTP DELETE to the server, and tapping the row opens AddWishActivity
 * for that wish. A successful delete is shown by removing the item from OrderActivity's list_wish
 * and refreshing its wishAdapter. So the context passed in must be an OrderActivity for deletes,
 * and at least an Activity for row taps.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.abase.AbaseApp;
import com.example.activity.AddWishActivity;
import com.example.activity.OrderActivity;
import com.example.constants.Constants;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.model.WishBean;
import com.example.sfshop.R;
import com.example.util.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WishAdapter extends BaseAdapter {
		
		/**
		 * Held by reference, not copied; the position passed to getView indexes into it.
		 */
		private List<WishBean> foodtypes;
		private Context context;
		public WishAdapter(List<WishBean> foodtypes,Context context) {
			super();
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
	private class ViewHolder{
		 /**
		  * Holds the row's text views and delete icon, found once when the holder is built from a
		  * freshly inflated row.
		  */
		 private TextView tv_wish_name, tv_wish_tel, wish_name, wish_number, tv_wish_node;
		 private ImageView img_wish_delete;
		 public ViewHolder(View v){
			tv_wish_name = (TextView) v.findViewById(R.id.tv_wish_name);
			 tv_wish_tel = (TextView) v.findViewById(R.id.tv_wish_tel);
			 wish_name = (TextView) v.findViewById(R.id.wish_name);
			 wish_number = (TextView) v.findViewById(R.id.wish_number);
			 tv_wish_node = (TextView) v.findViewById(R.id.tv_wish_node);
			 img_wish_delete = (ImageView) v.findViewById(R.id.img_wish_delete);

		 }
	}
		@Override
		public View getView(final int position, View c, ViewGroup parent) {
			// A new row and holder are built on every call, so the listeners below are always
			// bound to this position.
			View convertView = LayoutInflater.from(context).inflate(R.layout.item_wishlist, null);
			ViewHolder holder = new ViewHolder(convertView);
			holder.tv_wish_name.setText("申请人："+foodtypes.get(position).getName());
			holder.tv_wish_tel.setText("联系电话："+foodtypes.get(position).getTel());
			holder.wish_name.setText(foodtypes.get(position).getProduct_name());
			holder.wish_number.setText("数量："+foodtypes.get(position).getNum());
			// An empty remark string shows the "no remark" placeholder text instead of an empty
			// label.
			holder.tv_wish_node.setText("".equals(foodtypes.get(position).getRemark())?"备注：暂无备注":"备注:"+foodtypes.get(position).getRemark());
			holder.img_wish_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The wish id goes both in the path after purchase_demands and in the id query
					// parameter, and the login token is sent as access_token.
					HttpUtils.executeDelete(context, Constants.purchase_demands+"/"+foodtypes.get(position).getId()+"?access_token="+ AbaseApp.getToken()+"&id="+foodtypes.get(position).getId(), null, new HttpRequestListener() {
						@Override
						public void onSuccess(String result) {

							try {
								JSONObject json = new JSONObject(result);
								// The server's status flag decides the branch. On true, the data
								// field is itself a JSON string that must be parsed again to read
								// msg.
								if (json.getBoolean("status")) {
									JSONObject js = new JSONObject(json.getString("data"));
									ToastUtil.show(context, js.getString("msg"));
									((OrderActivity)context).list_wish.remove(position);
									((OrderActivity)context).wishAdapter.notifyDataSetChanged();

								} else {
									// On a false status the server's error_message is shown and
									// the list is left as it was.
									ToastUtil.show(context,json.getString("error_message"));
								}
							} catch (JSONException e) {
								// Any missing or mistyped field in the reply ends up here and
								// shows a fixed error toast.
								ToastUtil.show(context, "参数异常");
								e.printStackTrace();
							}
						}
						@Override
						public void onFailure(int errCode, String reason) {
							ToastUtil.show(context, reason);
						}
					});
				}
					});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the editor with this wish and isUpdate set to false, using request
					// code 200, so the hosting Activity's onActivityResult can tell this result
					// apart.
					Intent in = new Intent(context, AddWishActivity.class);
					in.putExtra("wish",foodtypes.get(position));
					in.putExtra("isUpdate",false);
					((android.app.Activity) context).startActivityForResult(in, 200);
				}
			});
			return convertView;
		}
		
		}

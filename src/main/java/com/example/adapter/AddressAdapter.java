/*
 * Backs a swipeable address list: generateView inflates a row and wires its menu to send an HTTP
 * DELETE for that row's address, and fillValues binds a position's consignee, phone, default badge
 * and formatted address onto a view. The two methods meet through the tag on R.id.ll_menu:
 * fillValues stores the position there, and the delete click reads it back, so the request acts on
 * whatever position was last bound to that view. After a successful delete the address is removed
 * from the shared list and the adapter refreshes. One particular server error clears the stored
 * token and opens the login screen.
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
import com.example.model.MyAddress;
import com.example.sfshop.R;
import com.example.util.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the caller's list by reference, so the removal done after a delete changes that same list.
 */
public class AddressAdapter extends BaseSwipeAdapter {
	private Context context;
	private List<MyAddress> foodtypes;
	public AddressAdapter(List<MyAddress> foodtypes,Context context){
		this.foodtypes=foodtypes;
		this.context=context;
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
		// Item ids are just positions, so they shift when an address above is deleted.
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// generateView finds the SwipeLayout through this id, so item_addresslist must contain a
		// view with id swipe.
		return R.id.swipe;
	}
	@Override
	public View generateView(final int position, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(R.layout.item_addresslist, null);
        SwipeLayout swipeLayout = (SwipeLayout)v.findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.addSwipeListener(new SimpleSwipeListener() {

            @Override
            public void onOpen(SwipeLayout layout) {
            }

			
        });
        swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
            @Override
            public void onDoubleClick(SwipeLayout layout, boolean surface) {
            	
            }
        });

        // The menu listener is attached once per generated view and reads the position from the
        // tag at click time, because the same view can later be rebound to another position.
        v.findViewById(R.id.ll_menu).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            	// The row's address comes from the position fillValues last bound to this view.
            	// The address id goes both in the path and as the "id" query parameter, and the
            	// current token from AbaseApp is appended.
            	final MyAddress address = foodtypes.get((Integer) v.getTag());
            	HttpUtils.executeDelete(context,"addresses/"+address.getId()+"?access_token="+AbaseApp.getToken()+"&id="+address.getId(), null, new HttpRequestListener() {
        			
        			@Override
        			public void onSuccess(String str) {
        				try {
        					JSONObject json=new JSONObject(str);
        					// A true "status" means the delete succeeded; the message to show sits
        					// in "data", which is itself a JSON string and is parsed a second
        					// time.
        					if(json.getBoolean("status")){
        						JSONObject js=new JSONObject(json.getString("data"));
        						ToastUtil.show(context, js.getString("msg"));
        						// Removes by object rather than by index, so it still finds the
        						// address if positions moved while the request was pending.
        						foodtypes.remove(address);
        					    notifyDataSetChanged();
        					}else{
        						ToastUtil.show(context, json.getString("error_message"));
        						// Only this exact error text clears the token and starts
        						// LoginActivity; context must be an Activity here, or the cast
        						// throws ClassCastException.
        						if(json.getString("error_message").equals("请先登录")){
        	                    	  AbaseApp.removeToken();
        	                    	  Intent in=new Intent(context, LoginActivity.class);
        	            			  ((Activity) context).startActivity(in);
        	                      }
        					}
						} catch (JSONException e) {
							// A malformed body or a missing key shows a generic toast instead of
							// crashing the click.
							ToastUtil.show(context, "参数异常");
							e.printStackTrace();
						}
        			}
        			
        			@Override
        			public void onFailure(int errCode, String reason) {
        				// Network or HTTP failures show the reason text passed in by HttpUtils.
        				ToastUtil.show(context, reason);
        			}
        		});
            }
        });
		return v;
	}

	@Override
	public void fillValues(final int position,  View v) {
		ViewHolder viewHolder= new ViewHolder();
		// Stores the position for the delete handler in generateView, which casts this tag back to
		// Integer.
		v.findViewById(R.id.ll_menu).setTag(position);
		viewHolder.address_address = (TextView) v.findViewById(R.id.address_address);
		viewHolder.is_deafult=(TextView)v.findViewById(R.id.is_deafult);
		// The default badge is visible only for the default address; otherwise GONE also removes
		// its space from the layout.
		if(foodtypes.get(position).getIs_default()){
			viewHolder.is_deafult.setVisibility(View.VISIBLE);
		}else{
			viewHolder.is_deafult.setVisibility(View.GONE);
		}
		viewHolder.address_phone=(TextView) v.findViewById(R.id.address_phoneNumber);
		viewHolder.address_name=(TextView) v.findViewById(R.id.addres_name);
		viewHolder.rl_into=(ImageView)v.findViewById(R.id.address_into);
		viewHolder.address_name.setText(foodtypes.get(position).getConsignee_name());		
		viewHolder.address_phone.setText(foodtypes.get(position).getMobile());
		// If the street already contains the province name it is shown alone; otherwise province,
		// city, county and street are joined with no separator, so province "A", city "B", county
		// "C", street "D 1" gives "ABCD 1". With a null street only the three region parts are
		// joined.
		if(foodtypes.get(position).getStreet()!=null){
			if(foodtypes.get(position).getStreet().contains(foodtypes.get(position).getProvince())){
				viewHolder.address_address.setText(foodtypes.get(position).getStreet());
			}else{
				viewHolder.address_address.setText(foodtypes.get(position).getProvince()+foodtypes.get(position).getCity()+foodtypes.get(position).getCounty()+foodtypes.get(position).getStreet());
			}
			
		}else{
			viewHolder.address_address.setText(foodtypes.get(position).getProvince()+foodtypes.get(position).getCity()+foodtypes.get(position).getCounty());
		}
	}
	
	/**
	 * A new holder is made on every bind; the views are looked up again rather than cached in the
	 * row's tag.
	 */
	private class ViewHolder{
		public TextView address_name,address_address,address_phone;
		public ImageView rl_into;
		public TextView is_deafult;
	}
}

/*
 * Shows the tracking entries for one order. The order number and a list of TrackMode records both
 * arrive as extras ("num", "list") on the launching Intent, and nothing is fetched. A non-empty
 * list is bound to ListOrder_wl_Adapter; otherwise the list view is hidden and tv_order is shown.
 */
package com.example.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.abase.Abase;
import com.example.abase.BaseActivity;
import com.example.adapter.ListOrder_wl_Adapter;
import com.example.model.TrackMode;
import com.example.sfshop.R;

import java.util.List;

/**
 * 订单跟踪
 */
public class Order_wl_Activity extends BaseActivity {
	private ListView listview;
	private List<TrackMode> list; 
	private TextView tv_order_num;
	private ListOrder_wl_Adapter adapter;
	private TextView tv_order;

	@Override
	public void initUI(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_wl);
		Abase.getActManager().addActivity(this);
		rl_title.setVisibility(View.GONE);
		findViewById(R.id.order_wl_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_order_num=(TextView) findViewById(R.id.order_wl_num);
		listview=(ListView) findViewById(R.id.order_wl_list);
		tv_order=(TextView) findViewById(R.id.tv_order);
		// append keeps whatever label text the layout already holds and adds the order number
		// after it.
		tv_order_num.append(getIntent().getStringExtra("num"));
		list=(List<TrackMode>) getIntent().getSerializableExtra("list");
		if(list!=null && list.size()>=1){
			adapter = new ListOrder_wl_Adapter(list, this);
			listview.setAdapter(adapter);
		}else{
			listview.setVisibility(View.GONE);
			tv_order.setVisibility(View.VISIBLE);
		}
		

	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		
	}
}

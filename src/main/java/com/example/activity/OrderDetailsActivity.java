/*
 * Loads one order named by the "id" extra and fills the detail screen from a single request in
 * initData. The response data is parsed as a list, and only its first element is used. From that
 * element the code maps the state code to a label, builds the item adapter, splits the delivery
 * info and computes the amount payable. A false status or a JSON parse error shows a toast and
 * closes the screen. The back button returns result code 201.
 */
package com.example.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.example.abase.Abase;
import com.example.abase.AbaseApp;
import com.example.abase.BaseActivity;
import com.example.adapter.OrderDetailsAdapter;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.model.OrdersDemo;
import com.example.sfshop.R;
import com.example.util.ToastUtil;
import com.example.view.NoScrollListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends BaseActivity {
	

	private TextView order_num, order_state;
	private NoScrollListView list_view;
	private TextView order_buy_type, order_fp,
	order_up, order_content, order_remark;
	private TextView tv_spzj, tv_yf, tv_xfk, tv_create_time;
	private TextView addres_name, address_phoneNumber, address_address;
   private OrderDetailsAdapter 	adapter;
	/**
	 * Inserted into the request path as "orders/{id}".
	 */
	private String id = "";

	private List<OrdersDemo> demo;
	@Override
	public void initUI(Bundle savedInstanceState) {
		setContentView(R.layout.layout_order_details);
		Abase.getActManager().addActivity(this);
		id = getIntent().getStringExtra("id");
		rl_title.setVisibility(View.GONE);
		findViewById(R.id.sureOrder_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gives the caller result code 201 before closing; OrderActivity reloads whatever
				// the code is.
				setResult(201);
				finish();
			}
		});
		order_num = (TextView) findViewById(R.id.order_num);
		order_state = (TextView) findViewById(R.id.order_state);
		list_view=(NoScrollListView) findViewById(R.id.list_view);
		order_buy_type = (TextView) findViewById(R.id.order_buy_type);
		order_fp = (TextView) findViewById(R.id.order_fp);
		order_up = (TextView) findViewById(R.id.order_up);
		order_content = (TextView) findViewById(R.id.order_content);
		order_remark = (TextView) findViewById(R.id.order_remark);
		tv_spzj = (TextView) findViewById(R.id.tv_spzj);
		tv_yf = (TextView) findViewById(R.id.tv_yf);
		tv_xfk = (TextView) findViewById(R.id.tv_xfk);

		tv_create_time = (TextView) findViewById(R.id.tv_create_time);

		addres_name = (TextView) findViewById(R.id.addres_name);
		address_phoneNumber = (TextView) findViewById(R.id.address_phoneNumber);
		address_address = (TextView) findViewById(R.id.address_address);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
				showProgressBar();
				HttpUtils.executeGet(OrderDetailsActivity.this, "orders/" + id + "?access_token="
				+ AbaseApp.getToken(), null, new HttpRequestListener() {
					
					@Override
					public void onSuccess(String result) {
						Log.i("TAG", result);
						try {
							JSONObject js=new JSONObject(result);
							if (js.getBoolean("status")) {
								Gson gson=new Gson();
								 // The data field is a JSON array, and every field below reads
								 // only its element 0.
								 demo=gson.fromJson(js.getString("data"),new TypeToken<List<OrdersDemo>>(){}.getType());
								order_num.setText(demo.get(0).getNum());
								String status = demo.get(0).getState();
								// Known state codes become display labels, and unknown codes are
								// shown as received.
								if (status.equals("cutting")) {
									status = "已拆单";
								} else if (status.equals("wait_pay")) {
									status = "正在处理";
								} else if (status.equals("paid")) {
									status = "等待收货";
								} else if (status.equals("stockout")) {
									status = "缺货中";
								} else if (status.equals("returning")) {
									status = "退换货中";
								} else if (status.equals("canceled")) {
									status = "已经取消";
								} else if (status.equals("half_canceled")) {
									status = "部分取消";
								} else if (status.equals("finished")) {
									status = "已完成";
								}
								order_state.setText(status);
								adapter=new OrderDetailsAdapter(demo.get(0).getOrder_items(),OrderDetailsActivity.this,demo.get(0).getState(),demo.get(0).getNum(),null);
								list_view.setAdapter(adapter);
								order_buy_type.setText(demo.get(0).getPay_type());
								order_fp.setText(demo.get(0).getInvoice_title());
								
								order_fp.setText(demo.get(0).getInvoice_type());
								order_up.setText(demo.get(0).getInvoice_title());
								order_content.setText("明细");
								
								// deliver_info is read as comma-separated name, address and phone
								// in that order, so "A,B,C" shows name A, address B and phone C.
								String []deliverParts=demo.get(0).getDeliver_info().split(",");
								addres_name.setText(deliverParts[0]);
								address_address.setText(deliverParts[1]);
								address_phoneNumber.setText(deliverParts[2]);
								
								order_remark.setText(demo.get(0).getRemark());
								tv_spzj.setText("￥"+demo.get(0).getTotal());
								// Payable is freight plus total as floats. For example, total
								// "100" and freight "8.5" give 108.5, which the ".00" pattern
								// prints as "108.50"; a value below 1 such as 0.5 prints as ".50".
								float ff=Float.valueOf(demo.get(0).getFreight())+Float.valueOf(demo.get(0).getTotal());
								DecimalFormat fnum=new DecimalFormat(".00");
								tv_yf.setText("+"+demo.get(0).getFreight());
								tv_xfk.setText("实付款：\u00a5"+fnum.format(ff));
								// Cuts created_at at its first ".", dropping the fractional
								// seconds, then replaces "T" with a tab, so a value of the form
								// dateTtime.fraction shows as date, tab, time.
								String str=demo.get(0).getCreated_at().substring(0,demo.get(0).getCreated_at().indexOf("."));
								tv_create_time.setText("下单时间："+str.replace("T", "\t"));
							}else {
								ToastUtil.show(OrderDetailsActivity.this, js.getString("error_message"));
								finish();
							}
						} catch (JSONException e) { 
							e.printStackTrace();
							ToastUtil.show(OrderDetailsActivity.this, "获取订单详情有误");
							finish();	
						}
						// Runs on success and after parse errors, including the error paths that
						// have already called finish.
						dismissProgressBar();
					}
					
					@Override
					public void onFailure(int errCode, String reason) {
						dismissProgressBar();
						
					}
				});
	}
}

/*
 * Shows an order's products for review, or the comments already written on them. initData reads
 * the product list, order id and state from the launching Intent. With a state, it fetches the
 * order and lists the products through OrderDetailsAdapter. Without a state, it calls getAll,
 * which lists comments through CommentAdapter. When a returning activity reports a product_id,
 * onActivityResult calls Update to refetch the order and flip that product's flag. All three
 * requests hit the same orders/{id} endpoint and read only the first element of the returned data
 * array.
 */
package com.example.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.abase.Abase;
import com.example.abase.AbaseApp;
import com.example.abase.BaseActivity;
import com.example.adapter.CommentAdapter;
import com.example.adapter.OrderDetailsAdapter;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.model.Comment;
import com.example.model.Order_Product;
import com.example.model.OrdersDemo;
import com.example.sfshop.R;
import com.example.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPJActivity extends BaseActivity {
	
	/**
	 * These views and adapters are static, so they belong to the class rather than to one activity
	 * instance, and each fetch overwrites them.
	 */
	private static ListView list_view;
	private List<OrdersDemo> demo;
	/**
	 * initData appends to this list, Update replaces it with a fresh list, and getAll builds its
	 * own local list instead.
	 */
	List<Comment> comments=new ArrayList<Comment>();
	private static CommentAdapter commentAdapter;
	 private static OrderDetailsAdapter adapter;
	 private static TextView barname_sureOrder;
	 String state;
	 List<Order_Product> list;
	 String id;
	@Override
	public void initUI(Bundle savedInstanceState) {
		setContentView(R.layout.order_pj);
		Abase.getActManager().addActivity(OrderPJActivity.this);
		// The base title bar is hidden because this layout has its own title text and back
		// control.
		rl_title.setVisibility(View.GONE);
		findViewById(R.id.sureOrder_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The starting activity receives result code 201 when the user leaves through this
				// back control.
				setResult(201);
				OrderPJActivity.this.finish();
			}
		});
		barname_sureOrder=(TextView) findViewById(R.id.barname_sureOrder);
		list_view=(ListView) findViewById(R.id.list_view);
	}
	/** Reloads the order's comments and toggles the customer flag of the given product. */
	public void Update(final int product_id){
		// list comes from the Intent in initData; when it is null, no request is made and nothing
		// is toggled.
		if(list!=null){
		HttpUtils.executeGet(this,"orders/" + id + "?access_token="+AbaseApp.getToken(), null,new HttpRequestListener(){

			@Override
			public void onSuccess(String result) {
				Log.i("TAG", result);
				try {
					JSONObject js = new JSONObject(result);
					if (js.getBoolean("status")) {
						Gson gson = new Gson();
						demo = gson.fromJson(
								js.getString("data"),
								new TypeToken<List<OrdersDemo>>() {
								}.getType());
						// A new list is built here so the refetched comments are not added to
						// those from the first load.
						comments=new ArrayList<Comment>();
						for(int i=0;i<demo.get(0).getOrder_items().size();i++){
						// Each item's comment is tagged with its product id and cover URL so the
						// adapter can pair comments with products.
						Comment comment=	 demo.get(0).getOrder_items().get(i).getComment();
						comment.setProduct_id(demo.get(0).getOrder_items().get(i).getProduct_id());
						comment.setCover_url(demo.get(0).getOrder_items().get(i).getCover_url());
						comments.add(comment);
					}
						// Every product whose id matches flips its is_customer flag. For example,
						// product 7 with false becomes true, and a second return for 7 flips it
						// back.
						for(int i=0;i<list.size();i++){
							if(product_id==list.get(i).getId()){
								list.get(i).setIs_customer(!list.get(i).getIs_customer());
							}
						}
						barname_sureOrder.setText("待评价商品");
						 // The adapter is built with the same arguments as in initData, so the
						 // rebuilt list differs only by the toggled flag.
						 adapter=new OrderDetailsAdapter(list,OrderPJActivity.this, state, id,comments,1);
							list_view.setAdapter(adapter);
						
					} else {
						// On a false status, the server's error message is shown and the screen
						// closes.
						ToastUtil.show(OrderPJActivity.this, js.getString("error_message"));
						OrderPJActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(OrderPJActivity.this, "获取订单详情有误");
					OrderPJActivity.this.finish();
				}
				// The progress bar is dismissed after both a successful parse and a JSON error,
				// even when finish has already been called.
				dismissProgressBar();
			}

			@Override
			public void onFailure(int errCode, String reason) {
				dismissProgressBar();
			}
		
	});}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A product_id of 0, or a missing extra, counts as no product. The request and result
		// codes are not checked.
		if (data!=null&&data.getIntExtra("product_id", 0)!=0){
			Update(data.getIntExtra("product_id", 0));
		}
	}
	@Override
	public void initData(Bundle savedInstanceState) {
		 // This is an unchecked cast, so the extra must hold a serializable List of Order_Product.
		 list = (List<Order_Product>) getIntent().getSerializableExtra("products");
		id = getIntent().getStringExtra("id");
		 state = getIntent().getStringExtra("state");
		// Whether state is present picks the mode; its value is only passed on to the adapter.
		if(state!=null){
		
		HttpUtils.executeGet(this,"orders/" + id + "?access_token="+AbaseApp.getToken(), null,new HttpRequestListener(){

			@Override
			public void onSuccess(String result) {
				Log.i("TAG", result);
				try {
					JSONObject js = new JSONObject(result);
					if (js.getBoolean("status")) {
						Gson gson = new Gson();
						demo = gson.fromJson(
								js.getString("data"),
								new TypeToken<List<OrdersDemo>>() {
								}.getType());
						for(int i=0;i<demo.get(0).getOrder_items().size();i++){
						Comment comment=	 demo.get(0).getOrder_items().get(i).getComment();
						comment.setProduct_id(demo.get(0).getOrder_items().get(i).getProduct_id());
						comment.setCover_url(demo.get(0).getOrder_items().get(i).getCover_url());
						// In this path comments are appended to the field rather than replacing
						// it.
						comments.add(comment);}
						barname_sureOrder.setText("待评价商品");
						 adapter=new OrderDetailsAdapter(list,OrderPJActivity.this, state, id,comments,1);
							list_view.setAdapter(adapter);
						
					} else {
						ToastUtil.show(OrderPJActivity.this, js.getString("error_message"));
						OrderPJActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(OrderPJActivity.this, "获取订单详情有误");
					OrderPJActivity.this.finish();
				}
				dismissProgressBar();
			}

			@Override
			public void onFailure(int errCode, String reason) {
				dismissProgressBar();
			}
		
	});}else{
		barname_sureOrder.setText("我的评价");
		getAll();
		
	}}
	public void getAll(){
		// Only getAll shows the progress bar before its request; the other two requests only
		// dismiss it.
		showProgressBar();
		HttpUtils.executeGet(this,"orders/" + id + "?access_token="+AbaseApp.getToken(), null,new HttpRequestListener(){

			@Override
			public void onSuccess(String result) {
				Log.i("TAG", result);
				try {
					JSONObject js = new JSONObject(result);
					if (js.getBoolean("status")) {
						Gson gson = new Gson();
						demo = gson.fromJson(
								js.getString("data"),
								new TypeToken<List<OrdersDemo>>() {
								}.getType());
						// This local list shadows the field, so the comments field is left
						// untouched in this mode.
						List<Comment> comments = new ArrayList<Comment>();
						for(int i=0;i<demo.get(0).getOrder_items().size();i++){
						Comment comment=	 demo.get(0).getOrder_items().get(i).getComment();
						comment.setProduct_id(demo.get(0).getOrder_items().get(i).getProduct_id());
						comment.setCover_url(demo.get(0).getOrder_items().get(i).getCover_url());
						comments.add(comment);
					}
						commentAdapter = new CommentAdapter(comments, OrderPJActivity.this);
						list_view.setAdapter(commentAdapter);
					} else {
						ToastUtil.show(OrderPJActivity.this, js.getString("error_message"));
						OrderPJActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(OrderPJActivity.this, "获取订单详情有误");
					OrderPJActivity.this.finish();
				}
				dismissProgressBar();
			}

			@Override
			public void onFailure(int errCode, String reason) {
				dismissProgressBar();
			}
		
	});}

}

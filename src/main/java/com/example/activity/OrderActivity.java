/*
 * Shows either a paged, searchable list of orders or a list of wishes in one XListView, chosen by
 * the "isOrder" extra. In order mode, setUrl builds a base query from the search text and the
 * "state" extra and stores it in the url field. getOrdersByo then appends the current page and
 * fetches it, and calling it with any argument restarts from page 1 with an empty list. Load-more
 * increments page before fetching, and a failed fetch steps it back. Wish mode fetches up to 100
 * items once through getWish, and coming back from any started activity reloads the current mode
 * from the start.
 */
package com.example.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.example.abase.Abase;
import com.example.abase.AbaseApp;
import com.example.abase.BaseActivity;
import com.example.adapter.OrderAdapter;
import com.example.adapter.WishAdapter;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.model.OrdersDemo;
import com.example.model.WishBean;
import com.example.sfshop.R;
import com.example.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity  {
	/**
	 * Defaults to true when the extra is absent, and fixes the mode for the whole life of the
	 * activity.
	 */
	private boolean isOrder;
	private EditText order_edit;
	private TextView tv_more;
	public XListView order_list;
	/**
	 * A 1-based page number appended by getOrdersByo; a new search, or any call with arguments,
	 * resets it to 1.
	 */
	public int page = 1;
	/**
	 * Holds the base query without a page parameter, so setUrl must run before getOrdersByo.
	 */
	private String url;
	private OrderAdapter adapter;
	/**
	 * While this is empty, the next successful response builds a new adapter instead of merging
	 * into the existing one.
	 */
	private List<OrdersDemo> odersDemos=new ArrayList<OrdersDemo>();
	/**
	 * Set to true by pull-to-refresh; while it stays true, pages that arrive later are not merged
	 * into the adapter.
	 */
	private Boolean isRefresh = false;
	String states="";

	public List<WishBean> list_wish;
	public WishAdapter wishAdapter;
	
	
	@Override
	public void initUI(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order);
		Abase.getActManager().addActivity(this);
		rl_title.setVisibility(View.VISIBLE);
		Intent in=getIntent();
		isOrder = in.getBooleanExtra("isOrder", true);
		tv_more=(TextView) findViewById(R.id.tv_more);
		order_list = (XListView) findViewById(R.id.order_list);
		if (isOrder) {
			barname.setText("我的订单");
			btn_add.setText("+新增订单");
			btn_add.setVisibility(View.GONE);
			// A null extra falls back to "" in the else branch, so the equals calls in setUrl
			// never see null.
			states=in.getStringExtra("state");
			// A known state code picks a matching title, and any other non-null value gets the
			// generic title.
			if (states!=null) {
				String state="";
				if (states.equals("finished_")) {
					state="待评价订单";
				}else if (states.equals("returning")) {
					state="返修/退换订单";
				}else if (states.equals("paid")) {
					 state="待收货订单";
				}else if (states.equals("finished")) {
					state="已完成订单";
				}else if (states.equals("wait_pay")) {
					 state="待支付订单";
				}else {
					state="全部订单";
				}
				barname.setText(state);
			}else
			states="";
			order_list.setPullLoadEnable(true);
			order_list.setPullRefreshEnable(true);
			order_list.setRefreshTime();
			order_list.setXListViewListener(new XListView.IXListViewListener() {
				
				@Override
				public void onRefresh() { 
					isRefresh = true;
					order_list.stopRefresh();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				
				@Override
				public void onLoadMore() {
					isRefresh = false;  
					page++;
					getOrdersByo();
					order_list.stopLoadMore();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			});
		} else {
			barname.setText("我的心愿单");
			btn_add.setText("新增");
			btn_add.setVisibility(View.VISIBLE);
			order_list.setPullLoadEnable();
			order_list.setPullRefreshEnable(false);
			order_list.setRefreshTime();
		}
		
		// Acts only in wish mode; request code 200 comes back through onActivityResult, which
		// reloads the list.
		btn_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isOrder) {
					Intent in=new Intent(OrderActivity.this,AddWishActivity.class);
					startActivityForResult(in, 200);
				}
			}
		});
		barname.setVisibility(View.VISIBLE);
		edit.setVisibility(View.GONE);
		img_xx.setVisibility(View.GONE);
		img_sm.setImageResource(R.drawable.back2);
		img_sm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		order_edit = (EditText) findViewById(R.id.order_edit);
		if (isOrder) {
			order_edit.setVisibility(View.VISIBLE);
			order_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					order_edit.setFocusable(true);
					order_edit.setFocusableInTouchMode(true);
					order_edit.requestFocus();
					InputMethodManager imm = (InputMethodManager)
							getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(order_edit, 0);
				}
			});
			// The search action hides the keyboard, rebuilds the url with the typed text and
			// restarts from page 1. The string passed to getOrdersByo matters only because an
			// argument is present. Returning false leaves the event unconsumed.
			order_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						InputMethodManager imm = (InputMethodManager) order_edit
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(
									order_edit.getApplicationWindowToken(), 0);

						}
						setUrl(order_edit.getText().toString());
						page=1;
						getOrdersByo("....");
					}
					return false;
				}
			});
		} else {
			order_edit.setVisibility(View.GONE);
		}

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The first load uses no search text.
		if (isOrder) {
			setUrl("");
			getOrdersByo("...");
		} else {
			getWish();
		}
		
	}
	
	/**
	 * Example: states "paid" and o_name "abc" give
	 * "orders?access_token=T&per=10&q[no_or_items_name_cont]=abc&q[workflow_state_eq]=paid". For
	 * "finished_", an empty search switches to the customer_review endpoint, while a non-empty
	 * search goes back to the orders query filtered by that state.
	 */
	public void setUrl(String o_name)
	{
		StringBuffer url=new StringBuffer();
		url.append("orders?access_token="+AbaseApp.getToken()+"&per=10");
		if (states.equals("")) {
			url.append("&q[no_or_items_name_cont]="+o_name);
		}else
		url.append("&q[no_or_items_name_cont]="+o_name+"&q[workflow_state_eq]="+states);
		if (states.equals("finished_")) {
			url=new StringBuffer();
			url.append("orders/customer_review?access_token="+AbaseApp.getToken()+"&per="+10);
			if (!o_name.equals("")) {
				url=new StringBuffer();
				url.append("orders?access_token="+AbaseApp.getToken()+"&per=10");
				url.append("&q[no_or_items_name_cont]="+o_name+"&q[workflow_state_eq]="+states);
			}
		}
		this.url=url.toString();
	}

	/**
	 * With at least one argument, this resets page and the list before requesting, which marks a
	 * fresh load rather than load-more.
	 */
	public void getOrdersByo(String ...args) {
		showProgressBar();
		if (args.length>0) {
			page=1;
			odersDemos=new ArrayList<OrdersDemo>();
		}
		
		StringBuffer string = new StringBuffer();
		string.append(url);
		string.append("&page=" + page);

		Log.i("TAG", url.toString());
		HttpUtils.executeGet(OrderActivity.this, string.toString(),
				null, new HttpRequestListener() {

					@Override
					public void onFailure(int errCode, String reason) {
						dismissProgressBar();
						ToastUtil.show(OrderActivity.this, reason);
						// The failed page was not loaded, so load-more asks for it again.
						if (page > 1) {
							page = page - 1;
						}
					}

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject json = new JSONObject(result);
							if (json.getBoolean("status")) {
								JSONObject jsonObject = new JSONObject();
								Gson gson = new Gson();
								// A blank data field turns load-more off and returns early,
								// dismissing the progress bar itself.
								if (json.getString("data") == null
										|| json.getString("data").equals("")) {
									Log.i("aaaa", "xxx");
									order_list.setPullLoadEnable(false);
									order_list.setVisibility(View.VISIBLE);
									tv_more.setVisibility(View.GONE);
									dismissProgressBar();
									return;
								}
								List<OrdersDemo> list = new ArrayList<OrdersDemo>();
								 list = gson.fromJson(json.getString("data"),
										new TypeToken<List<OrdersDemo>>() {
										}.getType());
								// Pull-refresh is allowed only after a page beyond the first has
								// loaded.
								if (page==1) {
									order_list.setPullRefreshEnable(false);
								}else {
									order_list.setPullRefreshEnable(true);
									order_list.setRefreshTime();
								}
								// An empty page on an empty list hides the list and shows the
								// no-results text instead.
								if (list.size()==0&&odersDemos.size()==0) {
									Log.i("TAG", "111");
									order_list.setVisibility(View.GONE);
									tv_more.setText("暂无类似订单");
									tv_more.setVisibility(View.VISIBLE);
									order_list.setPullLoadEnable(false);
								}else {
									Log.i("TAG", "222");
									// When rows are already shown, a non-empty page goes to the
									// existing adapter. A page of exactly 10 items, the per value,
									// keeps load-more on; for example, 7 items marks the last page
									// and turns it off.
									if (odersDemos.size() >0) {
										Log.i("TAG", "333");
										if (list.size() > 0) {
											Log.i("TAG", "444");
											order_list.setPullLoadEnable(true);
											if (!isRefresh) {
												if (page!=1) {
													adapter.addAll(list);
												}else {
													adapter.removeAll(list);
												}
												if (list.size() != 10) {
													order_list.setPullLoadEnable(false);
												}else {
													order_list
													.setPullLoadEnable(true);
												}
												
											}
											
										} else {
											Log.i("aaaa", "5555");
											order_list.setPullLoadEnable(false);
										}
									} else {
										// With no rows shown yet, the data is parsed again into
										// odersDemos and backs a new adapter.
										Log.i("TAG", "666");
										odersDemos = gson.fromJson(
												json.getString("data"),
												new TypeToken<List<OrdersDemo>>() {
												}.getType());
										adapter = new OrderAdapter(odersDemos,
												OrderActivity.this);
										order_list.setAdapter(adapter);
										order_list.setVisibility(View.VISIBLE);
										tv_more.setVisibility(View.GONE);
										if (odersDemos.size() != 10) {
											order_list.setPullLoadEnable(false);
										}else {
											order_list.setPullLoadEnable(true);
										}
									}
								}
							} else {
								ToastUtil
										.show(OrderActivity.this,
												json.getString("error_message"));
								// A login-required error message clears the stored token and
								// closes every activity the manager tracks.
								if (json.getString("error_message").equals("请先登录")) {
									AbaseApp.removeToken();
									Abase.getActManager().finishAllActivity();
								}
							}
						} catch (JSONException e) {
							ToastUtil.show(OrderActivity.this, "数据解析异常");
							e.printStackTrace();
						}
						// Runs after both success and parse failure; only the blank-data branch
						// returns before this line.
						dismissProgressBar();
					}

				});
	}
	

	/**
	 * Requests page 1 with per=100 in one call and replaces the wish adapter each time, with no
	 * paging.
	 */
	private void getWish() {
		showProgressBar();
		HttpUtils.executeGet(OrderActivity.this,
				"purchase_demands?access_token=" + AbaseApp.getToken()
						+ "&page=1&per=100", null, new HttpRequestListener() {

					@Override
					public void onFailure(int errCode, String reason) {
						dismissProgressBar();
						ToastUtil.show(OrderActivity.this, reason);
					}

					@Override
					public void onSuccess(String result) {
						dismissProgressBar();
						try {
							JSONObject js = new JSONObject(result);
							if (js.getBoolean("status")) {
								Gson gson = new Gson();
								list_wish = new ArrayList<WishBean>();
								list_wish = gson.fromJson(js.getString("data"),
										new TypeToken<List<WishBean>>() {
										}.getType());
								wishAdapter = new WishAdapter(list_wish,
										OrderActivity.this);
								order_list.setAdapter(wishAdapter);
							} else {
								ToastUtil.show(OrderActivity.this,
										js.getString("error_message"));
								if (js.getString("error_message").equals("请先登录")) {
									AbaseApp.removeToken();
									Abase.getActManager().finishAllActivity();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.show(OrderActivity.this, "解析异常");
						}
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (isOrder) {
			setUrl("");
			getOrdersByo("...");
		} else {
			getWish();
		}
	}

}

/*
 * Shows a paged trade history from "wallets/trade_list", ten items per request, in an XListView.
 * The page field selects which page getAll requests. Pull-to-load-more increments it and calls
 * getAll again. The first non-empty response fills pays and creates the adapter over it. Later
 * responses go through the adapter's addAll or removeAll unless isRefresh is set. The "please log
 * in" error clears the token and closes every registered activity.
 */
package com.example.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.abase.Abase;
import com.example.abase.AbaseApp;
import com.example.abase.BaseActivity;
import com.example.adapter.WalletesPayMXAdapter;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.sfshop.R;
import com.example.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易明细
 * 
 */
public class WalletsPayMXActivity extends BaseActivity {

	private WalletesPayMXAdapter adapter;
	public XListView pay_list;
	private TextView tv_more;
	/**
	 * Pages are numbered from 1. Only onLoadMore changes this value, and only by adding one, so it
	 * never returns to 1 while this screen is open.
	 */
	public int page = 1;
	private RelativeLayout walltes_back;

	/**
	 * Pull-to-refresh sets this to true and load-more sets it to false. While it is true,
	 * responses that arrive after pays already holds items leave the adapter untouched.
	 */
	private Boolean isRefresh = false;

	@Override
	public void initUI(Bundle savedInstanceState) {
		setContentView(R.layout.walltes_pay_mx);
		Abase.getActManager().addActivity(this);
		rl_title.setVisibility(View.GONE);
		walltes_back = (RelativeLayout) findViewById(R.id.walltes_back);
		walltes_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_more = (TextView) findViewById(R.id.tv_more);
		pay_list = (XListView) findViewById(R.id.pay_list);
		// 添加///默认隐藏
		btn_add.setVisibility(View.GONE);
		// 标题
		barname.setText("交易明细");
		// Both pull directions start enabled. Each response then switches them on or off according
		// to the page number and the item count.
		pay_list.setPullLoadEnable(true);
		pay_list.setPullRefreshEnable(true);
		pay_list.setRefreshTime();
		pay_list.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh sends no request. It only sets the flag, closes the header and redraws
				// the existing items.
				isRefresh = true;
				pay_list.stopRefresh();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onLoadMore() {
				isRefresh = false;
				// The page is raised before getAll so the request asks for the next page. Because
				// the request is asynchronous, stopLoadMore and the redraw below run before its
				// response arrives.
				page = page + 1;
				getAll();
				pay_list.stopLoadMore();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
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
		// The first request goes out here with page still 1, since initData is empty.
		getAll();
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	/**
	 * 获取数据
	 */
	public void getAll() {
		// Page number, token and page size are posted. All UI changes happen in the callback,
		// based on the page number and on whether pays is already filled.
		HashMap<String, String> hash = new HashMap<String, String>();
		hash.put("page", new StringBuilder(page + "").toString());
		hash.put("access_token", AbaseApp.getToken());
		// The page size of 10 is also used below: any response with a different item count turns
		// load-more off.
		hash.put("per", "10");
		HttpUtils.executePost("wallets/trade_list", hash,
				new HttpRequestListener() {

					@Override
					public void onSuccess(final String result) {
						try {
							JSONObject json = new JSONObject(result);
							// 接口调用成功
							if (json.getBoolean("status")) {
								JSONObject j = new JSONObject();
								// 解析数据
								Gson gson = new Gson();
								
									// An empty "data" text turns load-more off, keeps the list
									// visible, hides the message view and leaves the method at
									// once.
									if (json.getString("data") == null || json.getString("data").equals("")) {
										pay_list.setPullLoadEnable(false);
										pay_list.setVisibility(View.VISIBLE);
										tv_more.setVisibility(View.GONE);
										return;
									} else {
										List<String> data = new ArrayList<String>();
										j = json.getJSONObject("data");
										// "items" is deserialized by Gson as a plain list of
										// strings, which is the element type the adapter receives.
										data = gson.fromJson(j.getString("items"),
												new TypeToken<List<String>>() {
												}.getType());
										// 第一页关闭下拉刷新，其余页开启
										if (page == 1) {
											pay_list.setPullRefreshEnable(false);
										} else {
											pay_list.setPullRefreshEnable(true);
											pay_list.setRefreshTime();
										}
										// 如果接口数据为0条
										if (data.size() == 0 && pays.size() == 0) {
											// 隐藏订单列表，显示“暂无交易记录”
											pay_list.setVisibility(View.GONE);
											tv_more.setText("暂无交易记录");
											tv_more.setVisibility(View.VISIBLE);
											// Load-more is turned off so an empty history cannot
											// page further.
											pay_list.setPullLoadEnable(false);
										} else if (pays.size() > 0) {
											// 已有数据时，接口返回了新数据
											if (data.size() > 0) {
												pay_list.setPullLoadEnable(true);
												// After a pull-to-refresh, later pages are still
												// parsed but are not passed to the adapter.
												if (!isRefresh) {
													if (page != 1) {
														adapter.addAll(data);
													} else {
														adapter.removeAll(data);
													}
													// Example: 7 items means no further page, so
													// load-more goes off; exactly 10 keeps it on.
													if (data.size() != 10) {
														pay_list.setPullLoadEnable(false);
													} else {
														pay_list.setPullLoadEnable(true);
													}
												}
											} else {
												// An empty page after existing data ends paging.
												pay_list.setPullLoadEnable(false);
											}
										} else {
											// Reached when pays is still empty and data has items.
											// The same "items" are parsed again into pays, which
											// the new adapter is given.
											j = json.getJSONObject("data");
											pays = gson.fromJson(j.getString("items"),
													new TypeToken<List<String>>() {
													}.getType());
											adapter = new WalletesPayMXAdapter(pays,
													WalletsPayMXActivity.this);
											pay_list.setAdapter(adapter);
											if (pays.size() != 10) {
												pay_list.setPullLoadEnable(false);
											} else {
												pay_list.setPullLoadEnable(true);
											}
										}
									}
							} else {
								ToastUtil.show(WalletsPayMXActivity.this,
										json.getString("error_message"));
								// This exact error text clears the stored token and finishes every
								// activity registered with the manager, this one included.
								if (json.getString("error_message").equals(
										"请先登录")) {
									AbaseApp.removeToken();
									Abase.getActManager()
											.finishAllActivity();
									
								}
							}
						} catch (JSONException e) {
							ToastUtil.show(WalletsPayMXActivity.this,
									"数据解析异常");
							e.printStackTrace();
						}
						// Runs after every non-early-return path of onSuccess, including the JSON
						// error path.
						dismissProgressBar();
					}

					@Override
					public void onFailure(int errCode, String reason) {
						dismissProgressBar();
						ToastUtil.show(WalletsPayMXActivity.this, reason);
					}
				});
	}

	private List<String> pays = new ArrayList<String>();

}

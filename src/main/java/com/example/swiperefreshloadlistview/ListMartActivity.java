/*
 * Shows the user's marked products in an XListView that supports pull-to-refresh and load-more,
 * fetching one page at a time from the user_marks endpoint with the app token. initUI sets up the
 * title bar and the list listeners, and initData starts the first fetch. Both list gestures change
 * the shared page counter and then call getDatas again. The first response that carries data
 * creates the adapter and stores it in the static adapter field, which the row adapter uses to
 * refresh after a delete; later responses replace the list contents in place.
 */
package com.example.swiperefreshloadlistview;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.example.abase.Abase;
import com.example.abase.AbaseApp;
import com.example.abase.BaseActivity;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.model.ShoopingItem;
import com.example.sfshop.R;
import com.example.util.ProgressDialogUtil;
import com.example.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONObject;

public class ListMartActivity extends BaseActivity {

	 /**
	  * Static so that ListViewAdapter can call notifyDataSetChanged on it after it removes a row;
	  * it stays null until the first load that returns data.
	  */
	 public static ListViewAdapter adapter;
	 private List<ShoopingItem> shoopingItems;
	 private XListView mListView;
	 private Handler handler;
	 /**
	  * One-based page number sent as the page query parameter; the list gestures move it up or
	  * down before each request.
	  */
	 private int page = 1;
	 private int item = 0;
	
	 @Override
		public void initUI(Bundle savedInstanceState) {
			setContentView(R.layout.fragment_marct);
			rl_title.setVisibility(View.VISIBLE);
			Abase.getActManager().addActivity(this);
			findViewById(R.id.top_btn).setVisibility(View.GONE);
			barname.setText("我关注的");
			barname.setVisibility(View.VISIBLE);
			edit.setVisibility(View.GONE);
			img_xx.setVisibility(View.GONE);
			img_sm.setImageResource(R.drawable.back2);
			img_sm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ListMartActivity.this.finish();
				}
			});
	
			handler = new Handler();
			mListView = (XListView) findViewById(R.id.xListView);
	
			mListView.setPullLoadEnable(true);
			mListView.setPullRefreshEnable(true);
			mListView.setXListViewListener(new XListView.IXListViewListener() {
				@Override
				public void onRefresh() {

					// Pulling down steps back one page, for example from page 3 to 2, and
					// refetches; once page reaches 0, no further request is made.
					if (page != 0) {
						page = page - 1;
						getDatas();
					}
					// The refresh spinner is stopped as soon as getDatas returns, not when its
					// response arrives.
					mListView.stopRefresh();
					// the adapter exists only after the first successful load
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onLoadMore() {
					page = page + 1;
					getDatas();
					mListView.stopLoadMore();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
	
				}
			});
	
		}
	@Override
	public void initData(Bundle savedInstanceState) {
	  getDatas();
	}

	private void getDatas() {
		ProgressDialogUtil.showLoading(this);
		HttpUtils.executeGet(this,
				"user_marks?access_token=" + AbaseApp.getToken() + "&page="
						+ page, null, new HttpRequestListener() {
					@Override
					public void onFailure(int errCode, String reason) {
						ProgressDialogUtil.dismiss(ListMartActivity.this);
					}

					@Override
					public void onSuccess(String result) {
						ProgressDialogUtil.dismiss(ListMartActivity.this);
						try {
							JSONObject json = new JSONObject(result);
							// Page 1 has no earlier page to go back to, so pull-to-refresh is
							// switched off there; on any other page it is enabled and its time
							// label is updated.
							if (page == 1) {
								mListView.setPullRefreshEnable(false);
							} else {
								mListView.setPullRefreshEnable(true);
								mListView.setRefreshTime();
							}
							if (json.getBoolean("status")) {
								Gson gson = new Gson();
								if (json.getString("data") != null
										&& !json.getString("data").equals("")) {
									// Later loads reuse the list the adapter already holds,
									// clearing it and adding the new page, so the view shows one
									// page at a time rather than a growing list.
									if (shoopingItems != null) {
										Log.i("TAG\t","sssssssss");
										List<ShoopingItem> more = gson
												.fromJson(
														json.getString("data"),
														new TypeToken<List<ShoopingItem>>() {
														}.getType());
										Log.i("TAG\t",more.size()+"s");
										if (more != null && more.size() > 0) {
											mListView.setPullLoadEnable(true);
											shoopingItems.clear();
											shoopingItems.addAll(more);
											adapter.notifyDataSetChanged();
											return;
										} else {
											// An empty page turns off load-more so the user cannot
											// page further.
											mListView.setPullLoadEnable(false);
											return;
										}
									} else {
										// On the first load, the parsed list becomes the adapter's
										// backing list by reference.
										shoopingItems = gson
												.fromJson(
														json.getString("data"),
														new TypeToken<List<ShoopingItem>>() {
														}.getType());
										adapter = new ListViewAdapter(ListMartActivity.this,shoopingItems);
										mListView.setAdapter(adapter);
									}
								} else {
									Log.i("aaaa","xxx");
									mListView.setPullLoadEnable(false);
									return;
								}

							} else {
								ToastUtil.show(ListMartActivity.this,
										json.getString("error_message"));
							}
						} catch (Exception e) {
							// Any JSON or Gson error, including a missing key, ends here with a
							// parse-failure toast.
							e.printStackTrace();
							ToastUtil
									.show(ListMartActivity.this, "数据解析失败");
						}
					}
				});
	}
}

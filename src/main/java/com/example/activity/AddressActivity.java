/*
 * Lists either invoice details (isWhat == 0) or delivery addresses (any other isWhat) from the
 * server, and lets the user add or open entries. getEntries fetches the chosen list, builds a new
 * adapter and sets a new click listener each time. onActivityResult calls it again after any child
 * screen returns. When order_buy is non-zero the screen acts as a picker: tapping an entry returns
 * it to the caller with result 201 for an invoice or 202 for an address. Otherwise tapping opens
 * the matching edit screen.
 */
package com.example.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.example.abase.Abase;
import com.example.abase.AbaseApp;
import com.example.abase.BaseActivity;
import com.example.adapter.AddressAdapter;
import com.example.adapter.InvoicesAdapter;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.model.Invoices;
import com.example.model.MyAddress;
import com.example.sfshop.R;
import com.example.util.ToastUtil;
import com.example.view.NoScrollListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddressActivity extends BaseActivity {
	private NoScrollListView address_list;
	/**
	 * 0 selects invoices and any other value selects addresses. It is read once from the Intent
	 * and decides the title, the add target, the request URL and the result code.
	 */
	private int isWhat = 0;
	private List<MyAddress> list;
	private List<Invoices> list_in;
	private AddressAdapter adapter;
	private InvoicesAdapter invoicesAdapter;
	private int order_buy = 0;// 非0时点击条目即把它返回给调用方

	@Override
	public void initUI(Bundle savedInstanceState) {
		setContentView(R.layout.activity_address);
		rl_title.setVisibility(View.VISIBLE);
		Abase.getActManager().addActivity(AddressActivity.this);
		isWhat = this.getIntent().getIntExtra("isWhat", 0);
		order_buy = this.getIntent().getIntExtra("order_buy", 0);
		edit.setVisibility(View.GONE);
		img_xx.setVisibility(View.GONE);
		btn_add.setVisibility(View.VISIBLE);
		// Only the title differs between the two modes. The button text is the same in both.
		if (isWhat == 0) {
			barname.setText("发票信息管理");
			btn_add.setText("新增");
		} else {
			barname.setText("收货地址管理");
			btn_add.setText("新增");
		}
		barname.setVisibility(View.VISIBLE);
		btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both add screens are started with request code 200. Their return reloads the
				// list through onActivityResult.
				if (isWhat == 0) {
					Intent in = new Intent(AddressActivity.this, AddInvoiceActivity.class);
					in.putExtra("invoice", "add");
					startActivityForResult(in, 200);
				} else {
					Intent in = new Intent(AddressActivity.this, AddAddressActivity.class);
					startActivityForResult(in, 200);
				}

			}
		});

		img_sm.setImageResource(R.drawable.back2);
		img_sm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddressActivity.this.finish();

			}
		});

		address_list = (NoScrollListView) findViewById(R.id.address_list);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		getEntries();
	}

	private void getEntries() {
		showProgressBar();
		if (isWhat == 0) {
			// Requests page 1 with per=100 in a single call, so at most 100 entries appear. The
			// access token goes straight into the query string.
			HttpUtils.executeGet(this, "invoices?access_token=" + AbaseApp.getToken() + "&page=" + "1" + "&per=" + 100,
					null, new HttpRequestListener() {
						@Override
						public void onSuccess(String result) {

							dismissProgressBar();
							try {
								JSONObject js = new JSONObject(result);
								if (js.getBoolean("status")) {
									Gson gson = new Gson();

									list_in = new ArrayList<Invoices>();
									list_in = gson.fromJson(js.getString("data"), new TypeToken<List<Invoices>>() {
									}.getType());
									invoicesAdapter = new InvoicesAdapter(list_in, AddressActivity.this);
									address_list.setAdapter(invoicesAdapter);
									// The listener reads list_in when an item is clicked. After a
									// reload it therefore uses the list that the current adapter
									// shows.
									address_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position,
												long id) {
											// In picker mode the chosen Invoices object goes back
											// under the key "invoice" with result 201. In manage
											// mode the same key carries the string "update" as a
											// mode flag, while the object travels under "update".
											if (order_buy != 0) {
												Intent in = new Intent();
												in.putExtra("invoice", list_in.get(position));
												setResult(201, in);
												finish();
											} else {
												Intent in = new Intent();
												in.putExtra("update", list_in.get(position));
												in.putExtra("invoice", "update");
												in.setClass(AddressActivity.this, AddInvoiceActivity.class);
												startActivityForResult(in, 200);
											}
										}
									});
								} else {
									ToastUtil.show(AddressActivity.this, js.getString("error_message"));
									if (js.getString("error_message").equals("请先登录")) {
										AbaseApp.removeToken();
										Intent in = new Intent(getApplicationContext(), LoginActivity.class);
										startActivity(in);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								ToastUtil.show(AddressActivity.this, "解析异常");
							}
						}

						@Override
						public void onFailure(int errCode, String reason) {
							dismissProgressBar();
							ToastUtil.show(AddressActivity.this, reason);
						}
					});
		} else {
			HttpUtils.executeGet(this, "addresses?access_token=" + AbaseApp.getToken() + "&page=" + "1" + "&per=" + 100,
					null, new HttpRequestListener() {
						@Override
						public void onSuccess(String result) {
							dismissProgressBar();
							try {
								JSONObject js = new JSONObject(result);
								if (js.getBoolean("status")) {
									Gson gson = new Gson();

									// Addresses go into the field list. Invoices use list_in, so
									// each mode keeps its own list.
									list = gson.fromJson(js.getString("data"), new TypeToken<List<MyAddress>>() {
									}.getType());
									adapter = new AddressAdapter(list, AddressActivity.this);
									address_list.setAdapter(adapter);
									address_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position,
												long id) {
											// Picker mode returns the address with result 202.
											// Callers can tell an address from an invoice (201) by
											// the code alone.
											if (order_buy != 0) {
												Intent in = new Intent();
												in.putExtra("address", list.get(position));
												Log.i("TAG", list.get(position).getId() + "\t\t");
												setResult(202, in);
												finish();
											} else {
												Intent in = new Intent();
												// Opens AddAddressActivity in edit mode with the
												// entry under "update" and the flag "update" under
												// "address". This mirrors the invoice branch.
												in.putExtra("update", list.get(position));
												in.putExtra("address", "update");
												in.setClass(AddressActivity.this, AddAddressActivity.class);
												startActivityForResult(in, 200);
											}

										}
									});

								} else {
									ToastUtil.show(AddressActivity.this, js.getString("error_message"));
									if (js.getString("error_message").equals("请先登录")) {
										AbaseApp.removeToken();
										Intent in = new Intent(getApplicationContext(), LoginActivity.class);
										startActivity(in);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								ToastUtil.show(AddressActivity.this, "解析异常");
							}
						}

						@Override
						public void onFailure(int errCode, String reason) {
							dismissProgressBar();
							ToastUtil.show(AddressActivity.this, reason);
						}
					});
		}

	}

	/**
	 * Reloads on every return, even when the child was cancelled. getEntries() also replaces the
	 * adapter and the click listener.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		getEntries();
	};

}

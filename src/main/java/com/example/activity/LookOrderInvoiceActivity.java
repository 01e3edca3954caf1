/*
 * Shows the invoice recorded for one order and, when the server allows it, lets the user reissue
 * or reverse it. The starting Intent must carry an id extra, which picks between two field layouts
 * in initUI. It must also carry an order_id extra, which names the order whose invoice_detail
 * initData fetches. The response, mapped to Invoices with Gson, fills the labels and decides
 * whether the two reverse buttons appear. Those buttons go through showDialog, whose confirm
 * either hands off to AddDZInvoiceActivity or posts apply_reverse_invoice and closes this screen.
 */
package com.example.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.abase.Abase;
import com.example.abase.AbaseApp;
import com.example.abase.BaseActivity;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.model.Invoices;
import com.example.model.PostIncovice;
import com.example.sfshop.R;
import com.example.util.ToastUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单发票
 */
public class LookOrderInvoiceActivity extends BaseActivity {

	private RelativeLayout address_back;

	private TextView price, order_num, invoice_type, invoce_title, invoce_code, invoce_phone, invoce_bank,
			invoce_bank_code, invoce_address, look_invoice, invoce_mobile, invoce_email;

	private String type = "2";
	private String up = "", content = "";

	private LinearLayout is_dz, inveice_dz;
	private Invoices invoice;

	@Override
	public void initUI(Bundle savedInstanceState) {
		setContentView(R.layout.activity_look_invoice_orders);
		Abase.getActManager().addActivity(this);
		rl_title.setVisibility(View.GONE);
		address_back = (RelativeLayout) findViewById(R.id.address_back);
		address_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		price = (TextView) findViewById(R.id.price);
		order_num = (TextView) findViewById(R.id.order_num);
		invoice_type = (TextView) findViewById(R.id.invoice_type);
		invoce_title = (TextView) findViewById(R.id.invoce_title);
		invoce_code = (TextView) findViewById(R.id.invoce_code);
		invoce_phone = (TextView) findViewById(R.id.invoce_phone);
		invoce_bank = (TextView) findViewById(R.id.invoce_bank);
		invoce_bank_code = (TextView) findViewById(R.id.invoce_bank_code);
		invoce_address = (TextView) findViewById(R.id.invoce_address);
		look_invoice = (TextView) findViewById(R.id.look_invoice);
		invoce_mobile = (TextView) findViewById(R.id.invoce_mobile);
		invoce_email = (TextView) findViewById(R.id.invoce_email);
		is_dz = (LinearLayout) findViewById(R.id.is_dz);
		inveice_dz = (LinearLayout) findViewById(R.id.inveice_dz);
		// An id of 0 shows the phone, bank, bank account and address labels and hides the is_dz
		// and inveice_dz groups plus the view link; any other value does the reverse. A missing id
		// extra throws here, since equals is called on the returned value.
		if (getIntent().getStringExtra("id").equals("0")) {
			is_dz.setVisibility(View.GONE);
			invoce_phone.setVisibility(View.VISIBLE);
			invoce_bank.setVisibility(View.VISIBLE);
			invoce_address.setVisibility(View.VISIBLE);
			invoce_bank_code.setVisibility(View.VISIBLE);
			inveice_dz.setVisibility(View.GONE);
			look_invoice.setVisibility(View.GONE);
		} else {
			is_dz.setVisibility(View.VISIBLE);
			invoce_phone.setVisibility(View.GONE);
			invoce_bank.setVisibility(View.GONE);
			invoce_address.setVisibility(View.GONE);
			invoce_bank_code.setVisibility(View.GONE);
			inveice_dz.setVisibility(View.VISIBLE);
			look_invoice.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initData(Bundle savedInstanceState) {

		// The order number goes straight into the path, for example order_id 1001 requests
		// orders/1001/invoice_detail; no query parameters are sent.
		HttpUtils.executeGet(this, "orders/" + getIntent().getStringExtra("order_id") + "/invoice_detail", null,
				new HttpRequestListener() {

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject json = new JSONObject(result);
							if (json.getBoolean("status")) {
								Gson gson = new Gson();
								// Every label is filled regardless of the layout chosen in initUI;
								// hidden labels simply stay out of sight.
								final Invoices invoices = gson.fromJson(json.getString("data"), Invoices.class);
								price.setText(invoices.getTotal());
								order_num.setText(invoices.getNum());
								invoice_type.setText("发票类型：" + invoices.getInvoice_type());
								invoce_code.setText("纳税人识别码：" + invoices.getTaxpayer_num());
								invoce_title.setText("发票抬头：" + invoices.getInvoice_title());

								invoce_phone.setText("注册电话：" + invoices.getRegister_phone());
								invoce_bank.setText("开户银行：" + invoices.getBank_name());
								invoce_address.setText("注册地址：" + invoices.getRegister_address());
								invoce_bank_code.setText("银行卡号：" + invoices.getBank_no());
								invoce_mobile.setText("收票手机号码" + "：" + invoices.getMobile());
								invoce_email.setText("收票人邮箱：" + invoices.getEmail());
								// The PDF link is checked on each tap rather than once, and an
								// absent or empty link only shows a toast that the invoice is not
								// issued yet.
								look_invoice.setOnClickListener(new OnClickListener() {
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.setAction("android.intent.action.VIEW");
										if (invoices.getPdf_url() == null || invoices.getPdf_url().length() == 0) {
											ToastUtil.show(LookOrderInvoiceActivity.this, "发票暂未开出，请稍后再试");
										} else {
											Uri content_url = Uri.parse(invoices.getPdf_url());
											intent.setData(content_url);
											startActivity(intent);
										}
									}
								});

								// Both buttons share the same visibility. Reversing passes type 2
								// and reissuing passes type 1 to showDialog, along with the parsed
								// invoice.
								if (invoices.getCan_create_reverse_invoice()) {
									findViewById(R.id.price_tp).setVisibility(View.VISIBLE);
									findViewById(R.id.price_hp).setVisibility(View.VISIBLE);

									findViewById(R.id.price_tp).setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											showDialog("电子发票只能退换一次，是否确定确定退票？", 2, invoices);
										}
									});
									findViewById(R.id.price_hp).setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											showDialog("电子发票只能退换一次，是否确定确定重开？", 1, invoices);
										}
									});
								} else {
									findViewById(R.id.price_tp).setVisibility(View.GONE);
									findViewById(R.id.price_hp).setVisibility(View.GONE);
								}
							} else {
								ToastUtil.show(LookOrderInvoiceActivity.this, json.getString("error_message"));
								// Here a login-required error clears the token and finishes every
								// activity held by the activity manager, instead of opening
								// LoginActivity.
								if (json.getString("error_message").equals("请先登录")) {
									AbaseApp.removeToken();
									Abase.getActManager().finishAllActivity();
								}
							}
						} catch (JSONException e) {
							ToastUtil.show(LookOrderInvoiceActivity.this, "数据解析异常");
							e.printStackTrace();
						}
						// The progress bar is dismissed after parsing on success, and right away
						// on failure.
						dismissProgressBar();

					}

					@Override
					public void onFailure(int errCode, String reason) {
						dismissProgressBar();
						ToastUtil.show(LookOrderInvoiceActivity.this, reason);
					}
				});
	}

	/**
	 * Confirming with type 1 opens AddDZInvoiceActivity with the invoice id, total as price, order
	 * number as order_id and is_ck true, then closes this screen. Any other type posts a reverse
	 * request for the order. Cancelling only dismisses the dialog.
	 */
	private void showDialog(String message, final int type, final Invoices invoices) {
		Builder builder = new AlertDialog.Builder(this);
		// 设置标题
		builder.setTitle("提示");
		// 设置消息
		builder.setMessage(message);

		builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (type == 1) {
					Intent intent = new Intent(LookOrderInvoiceActivity.this, AddDZInvoiceActivity.class);
					// Concatenating with an empty string turns each value into a String extra,
					// whatever its type.
					intent.putExtra("id", invoices.getId() + "");
					intent.putExtra("price", invoices.getTotal() + "");
					intent.putExtra("order_id", invoices.getNum() + "");
					intent.putExtra("is_ck", true);
					startActivity(intent);
					finish();
				} else {
					try {
						showProgressBar();
						Gson gson = new Gson();
						PostIncovice p = new PostIncovice();
						p.setAccess_token(AbaseApp.getToken());
						// The request body is the Gson form of a PostIncovice on which only the
						// access token has been set.
						JSONObject dataJson = new JSONObject(gson.toJson(p));

						// The reverse endpoint also uses the order number in its path, for example
						// orders/1001/apply_reverse_invoice.
						HttpUtils.getHttpData("orders/" + invoices.getNum() + "/apply_reverse_invoice", dataJson,
								new HttpRequestListener() {

									@Override
									public void onSuccess(String result) {
										dismissProgressBar();
										try {
											JSONObject json = new JSONObject(result);
											if (json.getBoolean("status")) {
												JSONObject js = new JSONObject(json.getString("data"));
												ToastUtil.show(LookOrderInvoiceActivity.this, js.getString("msg"));
												// On success the server's msg is shown and the
												// screen closes, so the invoice is reloaded only if
												// the user opens it again.
												finish();
											} else {
												ToastUtil.show(LookOrderInvoiceActivity.this,
														json.getString("error_message"));
												if (json.getString("error_message").equals("请先登录")) {
													AbaseApp.removeToken();
													// Unlike initData, a login-required reply here opens
													// LoginActivity after dropping the token.
													Intent in = new Intent(getApplicationContext(), LoginActivity.class);
													startActivity(in);
												}
											}
										} catch (JSONException e) {
											ToastUtil.show(LookOrderInvoiceActivity.this, "数据解析异常");
											e.printStackTrace();
										}

									}

									@Override
									public void onFailure(int errCode, String reason) {
										dismissProgressBar();
										ToastUtil.show(LookOrderInvoiceActivity.this, reason);
									}
								});
					} catch (Exception e) {
					}
				}
			}
		});
		builder.setNegativeButton("取消", new AlertDialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

}

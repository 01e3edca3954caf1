/*
 * Shows a form for requesting an electronic invoice on an order, and submits it. initUI binds the
 * views and shows the amount passed in the "price" extra. initData then fetches the stored invoice
 * named by the "id" extra and fills the title, tax number, phone and email fields from it.
 * Pressing the add button packs those four fields, invoice type "3" and the session token into one
 * JSON body, and sends it to an order endpoint chosen by the "is_ck" extra. Every response is read
 * through a "status" flag with "data" or "error_message", and result code 200 tells the caller the
 * request went through.
 */
package com.example.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.abase.Abase;
import com.example.abase.AbaseApp;
import com.example.abase.BaseActivity;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.model.AddIncovice;
import com.example.model.Invoices;
import com.example.model.PostIncovice;
import com.example.sfshop.R;
import com.example.util.ToastUtil;
import com.google.gson.Gson;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDZInvoiceActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Sent as invoice_type with every submission from this form; the other invoice form in this
	 * package sends "2".
	 */
	private String type = "3";
	private String up = "";
	private String content = "";
	private RelativeLayout address_back;
	private TextView barname_address;
	/**
	 * Supplies the id that the delete request in onClick puts in its path and query.
	 */
	private Invoices invoice;
	private Button btn_ok;
	private TextView price;
	private EditText edit_title;
	private EditText edit_code;
	private EditText edit_phone;
	private EditText edit_email;

	@Override
	public void initUI(Bundle savedInstanceState) {

		setContentView(R.layout.activity_add_dz_invoice);
		// Registering with the shared activity manager lets finishAllActivity in initData close
		// this screen along with the others.
		Abase.getActManager().addActivity(this);
		rl_title.setVisibility(View.GONE);

		address_back = (RelativeLayout) findViewById(R.id.address_back);
		address_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		barname_address = (TextView) findViewById(R.id.barname_invoice);

		price = (TextView) findViewById(R.id.price);
		edit_title = (EditText) findViewById(R.id.edit_title);
		edit_code = (EditText) findViewById(R.id.edit_code);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		edit_email = (EditText) findViewById(R.id.edit_email);
		// The caller's amount follows the "发票金额：" label as given; a missing extra shows as "null".
		price.setText("发票金额：" + getIntent().getStringExtra("price"));
		btn_ok = (Button) findViewById(R.id.add_invoice);

		// Only the add button is registered with this listener in this class.
		btn_ok.setOnClickListener(this);

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Prefills the form: the path is "invoices/" plus the "id" extra, so id "7" gives
		// "invoices/7", and no parameters are passed.
		HttpUtils.executeGet(this, "invoices/" + getIntent().getStringExtra("id"), null, new HttpRequestListener() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// getBoolean throws if "status" is absent, which lands in the catch below with
					// the parse-error toast.
					if (json.getBoolean("status") == true) {

						Gson gson = new Gson();
						// The "data" field holds a JSON string that Gson maps onto Invoices; only
						// four of its fields are copied into the form.
						Invoices invoices = gson.fromJson(json.getString("data"), Invoices.class);
						edit_title.setText(invoices.getTitle());
						edit_email.setText(invoices.getEmail());
						edit_phone.setText(invoices.getMobile());
						edit_code.setText(invoices.getTaxpayer_num());
					} else {
						ToastUtil.show(AddDZInvoiceActivity.this, json.getString("error_message"));
						// On the login-required message the stored token is dropped and every
						// registered activity is finished, whereas the submit path opens
						// LoginActivity instead.
						if (json.getString("error_message").equals("请先登录")) {
							AbaseApp.removeToken();
							Abase.getActManager().finishAllActivity();
						}
					}
				} catch (JSONException e) {
					ToastUtil.show(AddDZInvoiceActivity.this, "数据解析异常");
					e.printStackTrace();
				}
				// Runs after both status branches and after a parse error, so every success
				// callback clears the progress bar.
				dismissProgressBar();
			}

			@Override
			public void onFailure(int errCode, String reason) {
				dismissProgressBar();
				ToastUtil.show(AddDZInvoiceActivity.this, reason);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clears the four inputs locally; nothing is sent.
		case R.id.reset:
			edit_title.setText("");
			edit_code.setText("");
			edit_phone.setText("");
			edit_email.setText("");

			break;
		case R.id.add_invoice:

			// No field is checked before sending on this form, so empty inputs go out as empty
			// strings.
			AddIncovice addIncovice = new AddIncovice();
			addIncovice.setContent_type("明细");
			addIncovice.setInvoice_type(type);

			addIncovice.setTitle(edit_title.getText().toString());
			addIncovice.setTaxpayer_num(edit_code.getText().toString());
			addIncovice.setMobile(edit_phone.getText().toString());
			addIncovice.setEmail(edit_email.getText().toString());

			// Shown before the request, then hidden in both callbacks and in the catch below, so
			// each outcome clears it again.
			showProgressBar();
			Gson gson = new Gson();
			PostIncovice postIncovice = new PostIncovice();
			postIncovice.setAccess_token(AbaseApp.getToken());
			postIncovice.setInvoice(addIncovice);
			// Both branches below overwrite this path; for example, order_id "15" with is_ck true
			// becomes "orders/15/apply_invoice_again".
			String url = "orders/" + getIntent().getStringExtra("order_id") + "/apply_invoice2";
			// A repeated application goes to a separate endpoint
			if (!getIntent().getBooleanExtra("is_ck", false)) {
				url = "orders/" + getIntent().getStringExtra("order_id") + "/apply_invoice2";
			} else {
				url = "orders/" + getIntent().getStringExtra("order_id") + "/apply_invoice_again";
			}
			try {
				// The request goes through a Gson string into a JSONObject because getHttpData
				// takes a JSONObject; the body holds access_token and an invoice object.
				JSONObject dataJson = new JSONObject(gson.toJson(postIncovice));
				HttpUtils.getHttpData(url, dataJson, new HttpRequestListener() {

					@Override
					public void onSuccess(String result) {
						dismissProgressBar();
						try {
							JSONObject json = new JSONObject(result);
							if (json.getBoolean("status") == true) {
								JSONObject js = new JSONObject(json.getString("data"));
								ToastUtil.show(AddDZInvoiceActivity.this, js.getString("msg"));
								// Result code 200 tells the caller that the application succeeded
								// before this screen closes.
								setResult(200);
								finish();
							} else {
								ToastUtil.show(AddDZInvoiceActivity.this, json.getString("error_message"));
								// A login-required answer drops the token and opens LoginActivity
								// on top of this screen, which stays open underneath.
								if (json.getString("error_message").equals("请先登录")) {
									AbaseApp.removeToken();
									Intent in = new Intent(getApplicationContext(), LoginActivity.class);
									startActivity(in);
								}
							}
						} catch (JSONException e) {
							ToastUtil.show(AddDZInvoiceActivity.this, "数据解析异常");
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int errCode, String reason) {
						dismissProgressBar();
						ToastUtil.show(AddDZInvoiceActivity.this, reason);
					}
				});
			} catch (JSONException e1) {
				e1.printStackTrace();
				dismissProgressBar();
				ToastUtil.show(this, "数据解析异常");
			}
			break;
		case R.id.delete_invoice:

			// The invoice id goes in both the path and the query along with the token, so id 9
			// gives "invoices/9?access_token=…&id=9"; no progress bar is shown for this request.
			HttpUtils.executeDelete(this,
					"invoices/" + invoice.getId() + "?access_token=" + AbaseApp.getToken() + "&id=" + invoice.getId(),
					null, new HttpRequestListener() {

						@Override
						public void onSuccess(String result) {
							try {
								JSONObject json = new JSONObject(result);
								if (json.getBoolean("status") == true) {
									JSONObject js = new JSONObject(json.getString("data"));
									ToastUtil.show(AddDZInvoiceActivity.this, js.getString("msg"));
									setResult(200);
									finish();
								} else {
									ToastUtil.show(AddDZInvoiceActivity.this, json.getString("error_message"));
									if (json.getString("error_message").equals("请先登录")) {
										AbaseApp.removeToken();
										Intent in = new Intent(getApplicationContext(), LoginActivity.class);
										startActivity(in);
									}
								}
							} catch (JSONException e) {
								ToastUtil.show(AddDZInvoiceActivity.this, "参数异常");
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int errCode, String reason) {
							ToastUtil.show(AddDZInvoiceActivity.this, reason);
						}
					});
			break;

		default:
			break;
		}

	}

	// Matches e-mail addresses
	public static Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

	public static boolean isEmail(String email) {
		boolean flag = false;
		if (email != null && !"".equals(email)) {

			Matcher m = p.matcher(email);

			flag = m.matches();

		}

		return flag;

	}

}

/*
 * Shows a six-field invoice profile form (title, taxpayer number, registered address and phone,
 * bank and account) that creates a new stored invoice or edits and deletes an existing one.
 * initData picks the mode from the "invoice" extra: "add" leaves the form empty, and any other
 * value loads an Invoices object from the "update" extra, fills the form and shows the delete
 * control. Submitting requires every field to be non-empty. The data then goes with type "2" and
 * the session token to "invoices" when adding, or to "invoices/<id>" when editing. Each successful
 * create, update or delete sets result code 200 and closes the screen.
 */
package com.example.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

public class AddInvoiceActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Sent as invoice_type on every create or update from this form.
	 */
	private String type = "2";
	private String up = "";
	private String content = "";
	private RelativeLayout address_back;
	private TextView barname_address;
	/**
	 * Set only in edit mode by initData; the update and delete requests both take its id.
	 */
	private Invoices invoice;
	private Button btn_ok;
	private Button reset;
	private TextView delete_invoice;
	private LinearLayout isVi;
	private EditText edit_commpition;
	private EditText edit_taxpayer_num;
	private EditText edit_address;
	private EditText edit_mobile;
	private EditText edit_bank;
	private EditText edit_bank_code;

	@Override
	public void initUI(Bundle savedInstanceState) {

		setContentView(R.layout.activity_add_invoice);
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
		delete_invoice = (TextView) findViewById(R.id.delete_invoice);
		edit_commpition = (EditText) findViewById(R.id.edit_commpition);
		isVi = (LinearLayout) findViewById(R.id.isVi);
		// The taxpayer number input is bound to the layout id edit_code.
		edit_taxpayer_num = (EditText) findViewById(R.id.edit_code);
		edit_address = (EditText) findViewById(R.id.edit_address);
		edit_mobile = (EditText) findViewById(R.id.edit_mobile);
		edit_bank = (EditText) findViewById(R.id.edit_bank);
		edit_bank_code = (EditText) findViewById(R.id.edit_bank_code);
		btn_ok = (Button) findViewById(R.id.add_invoice);
		reset = (Button) findViewById(R.id.reset);

		btn_ok.setOnClickListener(this);
		// The delete control gets this listener later, and only in edit mode, from initData.
		reset.setOnClickListener(this);

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// "add" opens an empty form; otherwise the invoice to edit comes in "update"
		if (getIntent().getStringExtra("invoice") != null && (getIntent().getStringExtra("invoice").equals("add"))) {

			delete_invoice.setVisibility(View.GONE);
		} else {
			// In edit mode the caller passes a Serializable Invoices under "update"; six of its
			// fields are copied into the inputs.
			invoice = (Invoices) getIntent().getSerializableExtra("update");
			delete_invoice.setVisibility(View.VISIBLE);
			delete_invoice.setOnClickListener(this);
			edit_commpition.setText(invoice.getTitle());
			edit_taxpayer_num.setText(invoice.getTaxpayer_num());
			edit_address.setText(invoice.getRegister_address());
			edit_mobile.setText(invoice.getRegister_phone());
			edit_bank.setText(invoice.getBank_name());
			edit_bank_code.setText(invoice.getBank_no());

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clears all six inputs locally; nothing is sent.
		case R.id.reset:
			edit_bank.setText("");
			edit_bank_code.setText("");
			edit_address.setText("");
			edit_mobile.setText("");
			edit_commpition.setText("");
			edit_taxpayer_num.setText("");

			break;
		case R.id.add_invoice:

			AddIncovice addIncovice = new AddIncovice();
			addIncovice.setContent_type("明细");
			addIncovice.setInvoice_type(type);
			// The checks run in form order and stop at the first empty field; a filled title with
			// an empty taxpayer number shows only the taxpayer toast, and the progress bar appears
			// only once all six pass.
			if (edit_commpition.getText().toString().length() == 0) {
				ToastUtil.show(this, "请填写发票抬头");
				return;
			}
			if (edit_taxpayer_num.getText().toString().length() == 0) {
				ToastUtil.show(this, "请填写纳税人识别码");
				return;
			}
			if (edit_address.getText().toString().length() == 0) {
				ToastUtil.show(this, "请填写注册地址");
				return;
			}
			if (edit_mobile.getText().toString().length() == 0) {
				ToastUtil.show(this, "请填写注册电话");
				return;
			}
			if (edit_bank.getText().toString().length() == 0) {
				ToastUtil.show(this, "请填写开户银行");
				return;
			}
			if (edit_bank_code.getText().toString().length() == 0) {
				ToastUtil.show(this, "请填写开户银行账户");
				return;
			}
			addIncovice.setBank_name(edit_bank.getText().toString());
			addIncovice.setBank_no(edit_bank_code.getText().toString());
			addIncovice.setRegister_address(edit_address.getText().toString());
			addIncovice.setRegister_phone(edit_mobile.getText().toString());
			addIncovice.setTitle(edit_commpition.getText().toString());
			addIncovice.setTaxpayer_num(edit_taxpayer_num.getText().toString());
			addIncovice.setTitle(edit_commpition.getText().toString());

			// From here the progress bar is visible, and each callback or the body-building catch
			// hides it again.
			showProgressBar();
			Gson gson = new Gson();
			PostIncovice postIncovice = new PostIncovice();
			postIncovice.setAccess_token(AbaseApp.getToken());
			postIncovice.setInvoice(addIncovice);

			// Same test as in initData, so the mode chosen when the screen opened decides the
			// endpoint.
			if (getIntent().getStringExtra("invoice") != null && getIntent().getStringExtra("invoice").equals("add")) {
				try {
					JSONObject dataJson = new JSONObject(gson.toJson(postIncovice));
					// Create path: the body with access_token and the invoice object goes to
					// "invoices".
					HttpUtils.getHttpData("invoices", dataJson, new HttpRequestListener() {

						@Override
						public void onSuccess(String result) {
							dismissProgressBar();
							try {
								JSONObject json = new JSONObject(result);
								if (json.getBoolean("status") == true) {
									JSONObject js = new JSONObject(json.getString("data"));
									ToastUtil.show(AddInvoiceActivity.this, js.getString("msg"));
									// Result 200 tells the caller the invoice was saved before
									// this screen closes.
									setResult(200);
									finish();
								} else {
									ToastUtil.show(AddInvoiceActivity.this, json.getString("error_message"));
									// A login-required answer removes the token and opens
									// LoginActivity while this screen stays open underneath.
									if (json.getString("error_message").equals("请先登录")) {
										AbaseApp.removeToken();
										Intent in = new Intent(getApplicationContext(), LoginActivity.class);
										startActivity(in);
									}
								}
							} catch (JSONException e) {
								ToastUtil.show(AddInvoiceActivity.this, "数据解析异常");
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int errCode, String reason) {
							dismissProgressBar();
							ToastUtil.show(AddInvoiceActivity.this, reason);
						}
					});
				} catch (JSONException e1) {
					e1.printStackTrace();
					dismissProgressBar();
					ToastUtil.show(this, "数据解析异常");
				}
				// Returning here keeps the create path from falling through into the update
				// request below.
				return;
			}

			try {
				JSONObject dataJson = new JSONObject(gson.toJson(postIncovice));
				// Edit path: the stored invoice's id picks the record, so id 12 gives
				// "invoices/12".
				HttpUtils.getHttpData("invoices/" + invoice.getId(), dataJson, new HttpRequestListener() {

					@Override
					public void onSuccess(String result) {
						dismissProgressBar();
						try {
							try {
								// Logs the raw response body under the tag "TAG" before any
								// parsing.
								Log.i("TAG", result);
								// If the body lacks "status" or "data", the inner catch reads
								// "error" instead. A body that is not JSON at all, or has no
								// "error" either, ends in the outer catch with a parse toast.
								JSONObject json = new JSONObject(result);
								if (json.getBoolean("status") == true) {
									JSONObject js = new JSONObject(json.getString("data"));
									ToastUtil.show(AddInvoiceActivity.this, js.getString("msg"));
									setResult(200);
									finish();
								} else {
									ToastUtil.show(AddInvoiceActivity.this, json.getString("error_message"));
									if (json.getString("error_message").equals("请先登录")) {
										AbaseApp.removeToken();
										Intent in = new Intent(getApplicationContext(), LoginActivity.class);
										startActivity(in);
									}
								}
							} catch (JSONException e) {
								// Fall back to the "error" field of the response
								JSONObject json = new JSONObject(result);
								ToastUtil.show(AddInvoiceActivity.this, json.getString("error"));

							}
						} catch (JSONException e1) {
							e1.printStackTrace();
							ToastUtil.show(AddInvoiceActivity.this, "数据解析异常");
						}
					}

					@Override
					public void onFailure(int errCode, String reason) {
						dismissProgressBar();
						ToastUtil.show(AddInvoiceActivity.this, reason);
					}
				});
			} catch (JSONException e1) {
				e1.printStackTrace();
				dismissProgressBar();
				ToastUtil.show(this, "数据解析异常");
			}

			break;
		case R.id.delete_invoice:

			// Deletes the invoice being edited, sending its id in the path and again as the id
			// query parameter with the token; no progress bar is shown, so a failure only shows a
			// toast.
			HttpUtils.executeDelete(this,
					"invoices/" + invoice.getId() + "?access_token=" + AbaseApp.getToken() + "&id=" + invoice.getId(),
					null, new HttpRequestListener() {

						@Override
						public void onSuccess(String result) {
							try {
								JSONObject json = new JSONObject(result);
								if (json.getBoolean("status") == true) {
									JSONObject js = new JSONObject(json.getString("data"));
									ToastUtil.show(AddInvoiceActivity.this, js.getString("msg"));
									setResult(200);
									finish();
								} else {
									ToastUtil.show(AddInvoiceActivity.this, json.getString("error_message"));
									if (json.getString("error_message").equals("请先登录")) {
										AbaseApp.removeToken();
										Intent in = new Intent(getApplicationContext(), LoginActivity.class);
										startActivity(in);
									}
								}
							} catch (JSONException e) {
								// A malformed response here shows "参数异常" rather than the parse
								// message used by the other requests.
								ToastUtil.show(AddInvoiceActivity.this, "参数异常");
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int errCode, String reason) {
							ToastUtil.show(AddInvoiceActivity.this, reason);
						}
					});
			break;

		default:
			break;
		}

	}

}

/*
 * Shows a form that creates a new wish entry or edits an existing one, then submits it to the
 * server. initUI finds the views and chooses the mode from the launching Intent. In edit mode it
 * also keeps the WishBean passed in. initData fills the form from that wish when there is one, and
 * sets up the submit button. The button copies the fields into the shared demand object, checks
 * them, and calls add() or update(). Those two methods send the same PostWish body to different
 * paths and report back through setResult(200).
 */
package com.example.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.example.model.PostWish;
import com.example.model.Purchase_demand;
import com.example.model.WishBean;
import com.example.sfshop.R;
import com.example.util.ToastUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for a new wish entry or an edit of an existing one. The entered values are copied into demand
 * and posted inside a PostWish together with the access token.
 */
public class AddWishActivity extends BaseActivity {
	/**
	 * Holds the product name. It is copied into demand's product_name.
	 */
	private EditText activity_add_address_name;
	/**
	 * Despite its name, this field holds the contact name, which goes into demand's name.
	 */
	private EditText activity_add_address_city;
	private EditText activity_add_address_phoneNumber;// 商品数量
	/**
	 * Despite its name, this field holds the contact phone, which goes into demand's tel.
	 */
	private EditText activity_add_address_city_xq;
	private EditText activity_add_address_url;
	private EditText activity_add_address_node;// 备注
	private Button activity_add_address_btn;
	private RelativeLayout address_back;
	/**
	 * One instance is reused for every click. All six fields are overwritten before validation, so
	 * a failed attempt leaves nothing stale behind.
	 */
	final Purchase_demand demand = new Purchase_demand();
	private TextView barname_address;
	/**
	 * True selects add mode. False selects edit mode, which needs wish to be set.
	 */
	private Boolean isAdd;
	WishBean wish;

	@Override
	public void initUI(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_wish);
		Abase.getActManager().addActivity(AddWishActivity.this);
		rl_title.setVisibility(View.GONE);
		address_back = (RelativeLayout) findViewById(R.id.address_back);
		address_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddWishActivity.this.finish();

			}
		});
		barname_address = (TextView) findViewById(R.id.barname_address);

		// The extra "isUpdate" defaults to true, so an Intent without it opens the form in add
		// mode.
		isAdd = this.getIntent().getBooleanExtra("isUpdate", true);
		if (isAdd) {
			barname_address.setText("新增心愿单");
		} else {
			barname_address.setText("修改心愿单");
			// wish is only loaded in edit mode. initData prefills the form only when it is
			// non-null, and update() reads its id.
			wish = (WishBean) this.getIntent().getSerializableExtra("wish");
		}

		activity_add_address_btn = (Button) findViewById(R.id.activity_add_address_btn);
		activity_add_address_node = (EditText) findViewById(R.id.activity_add_address_node);
		activity_add_address_city_xq = (EditText) findViewById(R.id.activity_add_address_city_xq);
		activity_add_address_phoneNumber = (EditText) findViewById(R.id.activity_add_address_phoneNumber);
		activity_add_address_city = (EditText) findViewById(R.id.activity_add_address_city);
		activity_add_address_url = (EditText) findViewById(R.id.activity_add_address_url);
		activity_add_address_name = (EditText) findViewById(R.id.activity_add_address_name);

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Uses the views assigned in initUI.
		if (wish != null) {
			activity_add_address_name.setText(wish.getProduct_name());
			activity_add_address_url.setText(wish.getProduct_url());
			activity_add_address_node.setText(wish.getRemark());
			// Appending "" turns the quantity into text for the EditText.
			activity_add_address_phoneNumber.setText(wish.getNum() + "");
			activity_add_address_city.setText(wish.getName());
			activity_add_address_city_xq.setText(wish.getTel());
		}
		activity_add_address_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				demand.setName(activity_add_address_city.getText().toString());
				demand.setNum(activity_add_address_phoneNumber.getText().toString());
				demand.setProduct_name(activity_add_address_name.getText().toString());
				demand.setProduct_url(activity_add_address_url.getText().toString());
				demand.setTel(activity_add_address_city_xq.getText().toString());
				demand.setRemark(activity_add_address_node.getText().toString());
				// Checks run in this order: contact name, quantity, product name, link, phone. The
				// first empty one shows its toast and returns. For example, with both name and
				// link empty, only the name message appears and no request is sent.
				if (TextUtils.isEmpty(demand.getName())) {

					ToastUtil.show(AddWishActivity.this, "请填写联系人姓名");
					return;
				}
				if (TextUtils.isEmpty(demand.getNum())) {

					ToastUtil.show(AddWishActivity.this, "请填写商品数量");
					return;
				}
				if (TextUtils.isEmpty(demand.getProduct_name())) {

					ToastUtil.show(AddWishActivity.this, "请填写商品名称");
					return;
				}
				if (TextUtils.isEmpty(demand.getProduct_url())) {

					ToastUtil.show(AddWishActivity.this, "请填写商品链接");
					return;
				}
				if (TextUtils.isEmpty(demand.getTel())) {

					ToastUtil.show(AddWishActivity.this, "请填联系人电话");
					return;
				}
				// The remark is the only optional field, so it is never rejected here.
				if (TextUtils.isEmpty(demand.getRemark())) {
					demand.setRemark("");
				}
				// The progress bar appears only once validation passes. add() and update() dismiss
				// it in each callback and in their JSONException catch.
				showProgressBar();
				if (isAdd) {
					add();
				} else {
					update();
				}

			}
		});
	}

	/**
	 * Posts demand as a new entry. On status true it shows data.msg, returns result code 200 and
	 * closes. On status false it shows error_message. For the login-required message it also
	 * clears the token and opens LoginActivity, and this screen stays open underneath.
	 */
	public void add() {
		Gson gson = new Gson();
		PostWish pw = new PostWish();
		pw.setAccess_token(AbaseApp.getToken());
		pw.setPurchase_demand(demand);
		try {
			// Gson serializes the PostWish, and the JSON text is parsed again because getHttpData
			// takes a JSONObject. A JSONException here skips the request.
			JSONObject dataJson = new JSONObject(gson.toJson(pw));
			Log.i("TAG", dataJson.toString());
			HttpUtils.getHttpData("purchase_demands", dataJson, new HttpRequestListener() {

				@Override
				public void onSuccess(String result) {
					dismissProgressBar();
					try {
						JSONObject json = new JSONObject(result);
						// A true "status" means the body's "data" holds a JSON object whose "msg"
						// is shown to the user.
						if (json.getBoolean("status")) {
							JSONObject js = new JSONObject(json.getString("data"));
							ToastUtil.show(AddWishActivity.this, js.getString("msg"));
							setResult(200);
							finish();
						} else {
							ToastUtil.show(AddWishActivity.this, json.getString("error_message"));
							// The login case is detected by exact text match on error_message. Any
							// other error only shows its toast.
							if (json.getString("error_message").equals("请先登录")) {
								AbaseApp.removeToken();
								Intent in = new Intent(getApplicationContext(), LoginActivity.class);
								startActivity(in);
							}
						}
					} catch (JSONException e) {
						// This covers a malformed response body. The progress bar was already
						// dismissed above.
						ToastUtil.show(AddWishActivity.this, "参数异常");
						e.printStackTrace();
					}
                       int a[]=new int[5];
                       for (int i = 0; i < a.length; i++) {
						a[i]=i+1;
					}
                       
                       int b[]={1,2,3,4,5};
                       for (int i = 0; i < b.length; i++) {
				    	System.out.println(b[i]);
					} 
					

				}

				@Override
				public void onFailure(int errCode, String reason) {
					dismissProgressBar();
					ToastUtil.show(AddWishActivity.this, reason);
				}
			});
		} catch (JSONException e) {
			dismissProgressBar();
			ToastUtil.show(this, "参数异常");
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the edited demand to "purchase_demands/" plus the id of wish. It needs edit mode,
	 * where wish was read from the Intent. The response is handled exactly as in add(), including
	 * result code 200 on success and the login redirect.
	 */
	public void update() {
		Gson gson = new Gson();
		PostWish pw = new PostWish();
		pw.setAccess_token(AbaseApp.getToken());
		pw.setPurchase_demand(demand);
		try {
			JSONObject dataJson = new JSONObject(gson.toJson(pw));
			Log.i("TAG", "update\n\n" + dataJson.toString());
			HttpUtils.getHttpData("purchase_demands/" + wish.getId(), dataJson, new HttpRequestListener() {

				@Override
				public void onSuccess(String result) {
					dismissProgressBar();
					Log.i("TAG", result);
					try {
						JSONObject json = new JSONObject(result);
						if (json.getBoolean("status")) {
							JSONObject js = new JSONObject(json.getString("data"));
							ToastUtil.show(AddWishActivity.this, js.getString("msg"));
							setResult(200);
							finish();
						} else {
							ToastUtil.show(AddWishActivity.this, json.getString("error_message"));
							if (json.getString("error_message").equals("请先登录")) {
								AbaseApp.removeToken();
								Intent in = new Intent(getApplicationContext(), LoginActivity.class);
								startActivity(in);
							}
						}
					} catch (JSONException e) {
						ToastUtil.show(AddWishActivity.this, "参数异常");
						e.printStackTrace();
					}

				}

				@Override
				public void onFailure(int errCode, String reason) {
					dismissProgressBar();
					ToastUtil.show(AddWishActivity.this, reason);
				}
			});
		} catch (JSONException e) {
			dismissProgressBar();
			ToastUtil.show(this, "参数异常");
			e.printStackTrace();
		}
	}
}

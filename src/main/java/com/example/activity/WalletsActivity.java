/*
 * Loads the wallet summary from "wallets/money" with the stored access token and shows the balance
 * and account status. It labels the payment-password row as either setting or changing the
 * password, and keeps the returned phone number. The three clickable rows open the transaction
 * list, the SMS check for the payment password (which receives that phone number), and the top-up
 * screen.
 */
package com.example.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.abase.Abase;
import com.example.abase.AbaseApp;
import com.example.abase.BaseActivity;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.sfshop.R;
import com.example.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的钱包
 * 
 */
public class WalletsActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_monery;
	private TextView tv_mx, is_jh;
	private LinearLayout ll_zfmm, ll_chongzhi;
	private RelativeLayout walltes_back;
	private TextView tv_mm;
	/**
	 * Starts empty and is filled only by a successful wallets/money response, so tapping the
	 * password row before that response arrives sends an empty "tel" extra.
	 */
	private String phone = "";

	@Override
	public void initUI(Bundle savedInstanceState) {
		setContentView(R.layout.walltes_layout);
		// Registering with the shared activity manager lets its finishAllActivity call, which the
		// transaction list makes on a login error, close this screen too.
		Abase.getActManager().addActivity(this);
		// The base title bar is hidden because this layout has its own back area, walltes_back.
		rl_title.setVisibility(View.GONE);
		walltes_back = (RelativeLayout) findViewById(R.id.walltes_back);
		walltes_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_monery = (TextView) findViewById(R.id.tv_monery);
		tv_mx = (TextView) findViewById(R.id.tv_mx);
		ll_zfmm = (LinearLayout) findViewById(R.id.ll_zfmm);
		is_jh = (TextView) findViewById(R.id.is_jh);
		tv_mm = (TextView) findViewById(R.id.tv_mm);
		ll_chongzhi = (LinearLayout) findViewById(R.id.ll_chongzhi);
		tv_mx.setOnClickListener(this);
		ll_zfmm.setOnClickListener(this);
		ll_chongzhi.setOnClickListener(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		HashMap<String, String> hash = new HashMap<String, String>();
		hash.put("access_token", AbaseApp.getToken());
		// Both onSuccess and onFailure dismiss this progress bar.
		showProgressBar();
		HttpUtils.executePost("wallets/money", hash,
				new HttpRequestListener() {
					@Override
					public void onSuccess(String result) {
						dismissProgressBar();
						try {
							JSONObject js = new JSONObject(result);
							// The response carries a boolean "status". When it is false, only
							// "error_message" is read and shown.
							if (js.getBoolean("status")) {
								// "data" is read as text and parsed a second time into its own
								// JSONObject before money, msg and tel are read from it.
								JSONObject json = new JSONObject(js
										.getString("data"));
								tv_monery.setText(json.getString("money"));
								is_jh.setText(json.getString("msg"));
								// Only an exact match with this status text (not activated) gives
								// the "set password" label. Any other msg value gives "change
								// password".
								if (json.getString("msg").equals("未激活")) {
									tv_mm.setText("设置支付密码");
								} else {
									tv_mm.setText("修改支付密码");
								}
								// The stored number is passed on as "tel" when the password row is
								// tapped.
								phone=json.getString("tel");
							} else {
								ToastUtil.show(WalletsActivity.this,
										js.getString("error_message"));
							}
						} catch (JSONException e) {
							// A missing key or malformed body lands here, so the fields after the
							// failing read keep their previous text.
							e.printStackTrace();
							ToastUtil.show(WalletsActivity.this, "数据解析失败");
						}
					}

					@Override
					public void onFailure(int errCode, String reason) {
						dismissProgressBar();
						ToastUtil.show(WalletsActivity.this, reason);
					}
				});

	}

	@Override
	public void onClick(View v) {
		// One Intent serves all branches. A view id not listed below starts nothing.
		Intent in = new Intent();
		switch (v.getId()) {
		case R.id.tv_mx:
			in.setClass(this, WalletsPayMXActivity.class);
			startActivity(in);
			break;
		case R.id.ll_zfmm:
			in.setClass(this, WalletsPhoneActivity.class);
			in.putExtra("tel", phone);
			startActivity(in);
			break;
		case R.id.ll_chongzhi:
			in.setClass(this, WalletsCZActivity.class);
			startActivity(in);
			break;
		}
	}
}

/*
 * Starts a top-up from the amount in the "monery" extra and the title in the "pay" extra. The pay
 * button posts to generate_num. The num inside that reply's data feeds the save_details post. One
 * progress spinner covers both requests: it is shown before the first request and hidden only on a
 * failure of the first or on any reply to the second. A false status from either call goes through
 * showError, which clears the login and opens the login screen for the "请先登录" message.
 */
package com.example.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
 * 第三方支付: asks the shop for a top-up number (wallets/generate_num), then asks it to book the
 * top-up (wallets/save_details), which the shop does only once the payment is paid.
 */
public class WalletsThreePayActivity extends BaseActivity {
	private TextView tv_pay_title, tv_pay_monery, tv_pay_state;
	private Button btn_pay;
	/**
	 * Kept as received from the intent and sent unchanged as the "money" parameter.
	 */
	private String monery;

	@Override
	public void initUI(Bundle savedInstanceState) {
		setContentView(R.layout.activity_wallets_three_pay);
		Abase.getActManager().addActivity(this);
		rl_title.setVisibility(View.VISIBLE);
		img_xx.setVisibility(View.GONE);
		edit.setVisibility(View.GONE);
		bianji.setVisibility(View.GONE);
		img_sm.setVisibility(View.VISIBLE);
		img_sm.setImageResource(R.drawable.back2);
		img_sm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		barname.setVisibility(View.VISIBLE);
		barname.setText("支付");
		tv_pay_title = (TextView) findViewById(R.id.tv_pay_title);
		tv_pay_monery = (TextView) findViewById(R.id.tv_pay_monery);
		tv_pay_state = (TextView) findViewById(R.id.tv_pay_state);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				generateNum();
			}
		});
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		monery = getIntent().getStringExtra("monery");
		tv_pay_title.setText(getIntent().getStringExtra("pay"));
		tv_pay_monery.setText("￥" + monery);
	}

	private void generateNum() {
		HashMap<String, String> hash = new HashMap<String, String>();
		hash.put("access_token", AbaseApp.getToken());
		hash.put("money", monery);
		showProgressBar();
		HttpUtils.executePost("wallets/generate_num", hash, new HttpRequestListener() {
			@Override
			public void onSuccess(String result) {
				// The spinner stays visible on success because saveDetails continues the same
				// operation.
				try {
					JSONObject js = new JSONObject(result);
					if (js.getBoolean("status")) {
						// data holds a JSON string, so it is parsed a second time to get num.
						saveDetails(new JSONObject(js.getString("data")).getString("num"));
					} else {
						dismissProgressBar();
						showError(js.getString("error_message"));
					}
				} catch (JSONException e) {
					dismissProgressBar();
					ToastUtil.show(WalletsThreePayActivity.this, "数据解析异常");
				}
			}

			@Override
			public void onFailure(int errCode, String reason) {
				dismissProgressBar();
				ToastUtil.show(WalletsThreePayActivity.this, reason);
			}
		});
	}

	private void saveDetails(String num) {
		HashMap<String, String> hash = new HashMap<String, String>();
		hash.put("access_token", AbaseApp.getToken());
		hash.put("num", num);
		HttpUtils.executePost("wallets/save_details", hash, new HttpRequestListener() {
			@Override
			public void onSuccess(String result) {
				// This hides the spinner that generateNum showed.
				dismissProgressBar();
				try {
					JSONObject js = new JSONObject(result);
					if (js.getBoolean("status")) {
						String msg = new JSONObject(js.getString("data")).getString("msg");
						tv_pay_state.setText(msg);
						ToastUtil.show(WalletsThreePayActivity.this, msg);
						finish();
					} else {
						showError(js.getString("error_message"));
					}
				} catch (JSONException e) {
					ToastUtil.show(WalletsThreePayActivity.this, "数据解析异常");
				}
			}

			@Override
			public void onFailure(int errCode, String reason) {
				dismissProgressBar();
				ToastUtil.show(WalletsThreePayActivity.this, reason);
			}
		});
	}

	private void showError(String error) {
		tv_pay_state.setText("充值未成功：" + error);
		ToastUtil.show(this, error);
		// Only this exact server message is treated as an expired login.
		if (error.equals("请先登录")) {
			AbaseApp.removeToken();
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
		}
	}
}

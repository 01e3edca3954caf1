/*
 * Shows the bound phone number passed in as "tel" and requests an SMS code from
 * "wallets/validate_mobile". A 60-second countdown then blocks another request: runningDownTimer
 * is set true by the timer's ticks and false when it finishes. Confirming forwards the typed code
 * as "yzm" to WalletsPhonePWDActivity without checking it here.
 */
package com.example.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.example.sfshop.R;
import com.example.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机验证验证码
 */
public class WalletsPhoneActivity extends BaseActivity implements
		View.OnClickListener {
	private RelativeLayout walltes_phone_back;
	private TextView phoneNumber, pcodeTv;// 显示手机号、发送短信验证码.
	private EditText pcode_et;// 输入验证的验证码.
	private Button phone_sure;
	/**
	 * This flag is changed only by the countdown, not by the request itself, so it stays false
	 * while a send request is still pending.
	 */
	private boolean runningDownTimer = false;// 定时器是否正在执行

	@Override
	public void initUI(Bundle savedInstanceState) {
		setContentView(R.layout.walltes_phone);
		Abase.getActManager().addActivity(this);
		rl_title.setVisibility(View.GONE);
		walltes_phone_back = (RelativeLayout) findViewById(R.id.walltes_phone_back);
		walltes_phone_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		phoneNumber = (TextView) findViewById(R.id.phoneNumber);
		phone_sure = (Button) findViewById(R.id.phone_sure);
		pcodeTv = (TextView) findViewById(R.id.pcodeTv);
		pcodeTv.setOnClickListener(this);
		phoneNumber.setText("当前绑定手机号\n"
				+ getIntent().getStringExtra("tel"));
		pcode_et = (EditText) findViewById(R.id.pcode_et);
		phone_sure.setOnClickListener(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pcodeTv:
			if (!runningDownTimer) {// 发送短信倒定器没有运行时
				showProgressBar();
				pcodeTv.setText("正在发送");
				HashMap<String, String> hash = new HashMap<String, String>();
				hash.put("access_token", AbaseApp.getToken());
				showProgressBar();
				HttpUtils.executePost("wallets/validate_mobile", hash,
						new HttpRequestListener() {
							@Override
							public void onSuccess(String result) {
								try {
									JSONObject js = new JSONObject(result);
									if (js.getBoolean("status")) {
										dismissProgressBar();
										// The countdown starts only when status is true, so a
										// rejected request leaves sending available.
										downTimer.start();
									} else {
										dismissProgressBar();
										// The label is reset here because no countdown started, so
										// the user can tap again.
										pcodeTv.setText("重新发送");
										ToastUtil.show(
												WalletsPhoneActivity.this,
												js.getString("error_message"));
									}
								} catch (JSONException e) {
									// A malformed response shows a toast and leaves the label at
									// its "sending" text.
									e.printStackTrace();
									ToastUtil.show(WalletsPhoneActivity.this,
											"数据解析失败");
								}
							}

							@Override
							public void onFailure(int errCode, String reason) {
								dismissProgressBar();
								pcodeTv.setText("重新发送");
								ToastUtil.show(WalletsPhoneActivity.this, reason);
							}
						});
			}
			break;
		case R.id.phone_sure:
			if (pcode_et.getText().toString().length() > 0) {// 已输入验证码时跳转，由服务器在设置密码时核对
				Intent in = new Intent(this, WalletsPhonePWDActivity.class);
				// The typed code goes forward unchanged under "yzm", and this screen closes.
				in.putExtra("yzm", pcode_et.getText().toString());
				startActivity(in);
				finish();
			} else {
				ToastUtil.show(WalletsPhoneActivity.this, "请输入正确的验证码");
				pcode_et.setText("");
				// The field is cleared and marked focusable so the user can retype the code.
				pcode_et.setFocusable(true);
			}
			break;
		}
	}

	/**
	 * 定时器
	 */
	private CountDownTimer downTimer = new CountDownTimer(60 * 1000, 1 * 1000) {
		// The timer runs for 60 s with a tick every 1 s. Integer division floors the remaining
		// time, so 45999 ms shows as 45 seconds. The timer is created with the activity but
		// touches pcodeTv only after start, which happens once initUI has assigned it.
		public void onTick(long millisUntilFinished) {
			runningDownTimer = true;
			pcodeTv.setText(millisUntilFinished / 1000 + "秒后重发");
		}

		public void onFinish() {
			// Finishing clears the flag and restores the resend label, so the next tap sends a new
			// request.
			runningDownTimer = false;
			pcodeTv.setText("重新发送");
		}
	};
}

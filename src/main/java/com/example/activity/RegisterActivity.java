/*
 * Lets a new user register with a name, a password and a confirmation of it. The checks stop at
 * the first failure with a toast; only then is a POST sent to "user". On a true status the name
 * and password go back to the caller with result 200, and the screen closes. A false status, or a
 * reply that cannot be parsed, leaves the form open with a message.
 */
package com.example.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.abase.Abase;
import com.example.abase.BaseActivity;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.sfshop.R;
import com.example.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册. On success returns "name" and "pws" so LoginActivity can fill its fields.
 */
public class RegisterActivity extends BaseActivity {
	private EditText edit_name, edit_pws, edit_pws2;
	private Button btn_register;

	@Override
	public void initUI(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register);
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
		barname.setText("注册");
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_pws = (EditText) findViewById(R.id.edit_psd);
		edit_pws2 = (EditText) findViewById(R.id.edit_psd2);
		btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	private void register() {
		// These are final so the response callback can put them into the result intent.
		final String name = edit_name.getText().toString();
		final String psw = edit_pws.getText().toString();
		// TextUtils.isEmpty accepts whitespace, so a name of spaces passes this check.
		if (TextUtils.isEmpty(name)) {
			ToastUtil.show(this, "请输入用户名");
			return;
		}
		if (TextUtils.isEmpty(psw)) {
			ToastUtil.show(this, "请输入密码");
			return;
		}
		// The confirmation field is only compared; it is never sent.
		if (!psw.equals(edit_pws2.getText().toString())) {
			ToastUtil.show(this, "两次输入的密码不一致");
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		// The server receives the name under "login" and the password under "password".
		params.put("login", name);
		params.put("password", psw);
		showProgressBar();
		HttpUtils.executePost("user", params, new HttpRequestListener() {
			@Override
			public void onSuccess(String result) {
				dismissProgressBar();
				try {
					JSONObject js = new JSONObject(result);
					if (js.getBoolean("status")) {
						ToastUtil.show(RegisterActivity.this, "注册成功");
						Intent in = new Intent();
						in.putExtra("name", name);
						in.putExtra("pws", psw);
						// The caller must check for result code 200 to read the extras.
						setResult(200, in);
						finish();
					} else {
						// A reply without error_message throws JSONException here and ends in the
						// parse-error toast.
						ToastUtil.show(RegisterActivity.this, js.getString("error_message"));
					}
				} catch (JSONException e) {
					ToastUtil.show(RegisterActivity.this, "数据解析异常");
				}
			}

			@Override
			public void onFailure(int errCode, String reason) {
				dismissProgressBar();
				ToastUtil.show(RegisterActivity.this, reason);
			}
		});
	}
}

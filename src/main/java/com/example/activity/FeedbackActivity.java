/*
 * Collects a name, feedback text and email address, validates them in a fixed order, and posts
 * them with the stored access token to the feedbacks endpoint. initUI wires the back area to
 * finish and the save button to onClick, which runs check. Only check talks to the server. Its
 * callback either closes the screen or, when the server asks for login, clears the token and opens
 * LoginActivity.
 */
package com.example.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.example.abase.Abase;
import com.example.abase.AbaseApp;
import com.example.abase.BaseActivity;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.sfshop.R;
import com.example.util.ToastUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements OnClickListener {

	private RelativeLayout address_back;
	/**
	 * edit_tel is checked as an email address, not a phone number, and its text is sent under the
	 * key email.
	 */
	private EditText edit_content, edit_name, edit_tel;
	private Button btn_save;

	@Override
	public void initUI(Bundle savedInstanceState) {
		setContentView(R.layout.activity_feedback);
		Abase.getActManager().addActivity(this);
		rl_title.setVisibility(View.GONE);
		address_back = (RelativeLayout) findViewById(R.id.address_back);
		address_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		edit_content = (EditText) findViewById(R.id.edit_content);
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_tel = (EditText) findViewById(R.id.edit_tel);
		btn_save = (Button) findViewById(R.id.activity_feedback_btn);
		btn_save.setOnClickListener(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	/** * 验证邮箱地址是否正确 */
	public static boolean isEmail(String strEmail) {
		String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	public void check() {
		String nameStr = edit_name.getText().toString();
		String content = edit_content.getText().toString();
		String telStr = edit_tel.getText().toString();
		// Checks stop at the first failure, so only one toast appears, and an empty field is
		// reported before the email format is tested.
		if (TextUtils.isEmpty(nameStr)) {
			ToastUtil.show(this, "名字不可为空");
		} else if (TextUtils.isEmpty(content)) {
			ToastUtil.show(this, "请输入反馈内容");
		} else if (TextUtils.isEmpty(telStr)) {
			ToastUtil.show(this, "请输入您的邮箱地址");
		} else if (!isEmail(telStr)) {
			ToastUtil.show(this, "邮箱格式不正确");
		} else {
			HashMap<String, String> hash = new HashMap<String, String>();
			hash.put("name", nameStr);
			hash.put("content", content);
			hash.put("email", telStr);
			hash.put("access_token", AbaseApp.getToken());
			HttpUtils.executePost("feedbacks", hash, new HttpRequestListener() {

				@Override
				public void onSuccess(String result) {
					try {
						JSONObject json = new JSONObject(result);
						// On success the toast shows the msg inside the data object, which arrives
						// as a JSON string and is parsed a second time.
						if (json.getBoolean("status")) {
							JSONObject js = new JSONObject(json.getString("data"));
							ToastUtil.show(FeedbackActivity.this, js.getString("msg"));
							finish();
						} else {
							ToastUtil.show(FeedbackActivity.this, json.getString("error_message"));
							// This exact server message means the token is no longer accepted, so
							// it is dropped before the login screen opens.
							if (json.getString("error_message").equals("请先登录")) {
								AbaseApp.removeToken();
								Intent in = new Intent(getApplicationContext(), LoginActivity.class);
								startActivity(in);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.show(FeedbackActivity.this, "数据解析异常");
					}
				}

				@Override
				public void onFailure(int errCode, String reason) {
					ToastUtil.show(FeedbackActivity.this, reason);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		check();
	}
}

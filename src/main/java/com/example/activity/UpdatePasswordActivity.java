/*
 * Email-based password screen: it takes an email, wraps it with the stored access token in an
 * UpdatePassword body and sends it to user/forget_password. On success, the server's msg is shown.
 * On error, error_message is shown, and when that message equals "请先登录" the token is also removed
 * and LoginActivity is opened.
 */
package com.example.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.abase.Abase;
import com.example.abase.AbaseApp;
import com.example.abase.BaseActivity;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.model.UpdatePassword;
import com.example.model.UpdateUser;
import com.example.sfshop.R;
import com.example.util.ToastUtil;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordActivity extends BaseActivity {
	private EditText update_email;
	private Button btn_sure;

	@Override
	public void initUI(Bundle arg0) {
		setContentView(R.layout.activity_update_password);
		Abase.getActManager().addActivity(this);
		img_xx.setVisibility(View.GONE);
		img_sm.setVisibility(View.VISIBLE);
		edit.setVisibility(View.VISIBLE);
		img_sm.setImageResource(R.drawable.back2);
		img_sm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Final title state: the back image shows, edit and bianji are hidden and barname carries
		// the title; the earlier VISIBLE on edit is overridden here.
		rl_title.setVisibility(View.VISIBLE);
		edit.setVisibility(View.GONE);
		bianji.setVisibility(View.GONE);
		barname.setVisibility(View.VISIBLE);
		barname.setText("修改密码");
		btn_sure = (Button) findViewById(R.id.update_sure);
		update_email = (EditText) findViewById(R.id.update_email);
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only emptiness is checked; any non-empty text is sent as the email.
				if (update_email.getText().toString().length() == 0) {
					ToastUtil.show(UpdatePasswordActivity.this, "请输入您的邮箱");
					edit.setFocusable(true);
				} else {
					showProgressBar();
					UpdateUser user = new UpdateUser();
					user.setEmail(update_email.getText().toString());
					UpdatePassword updatePassword = new UpdatePassword();
					updatePassword.setUser(user);
					updatePassword.setAccess_token(AbaseApp.getToken());
					// Gson turns the nested model into a JSON string, which is parsed again into
					// the JSONObject that getHttpData takes.
					Gson gson = new Gson();
					try {
						JSONObject json = new JSONObject(gson.toJson(updatePassword)
								.toString());
						HttpUtils.getHttpData("user/forget_password", json,
								new HttpRequestListener() {

									@Override
									public void onSuccess(String result) {
										Log.i("TAG", result);
										try {
											JSONObject js = new JSONObject(
													result);
											if (js.getBoolean("status")) {
												String data = js
														.getString("data");
												// data holds a nested JSON object whose msg field is
												// the text shown to the user.
												JSONObject json = new JSONObject(
														data);
												ToastUtil.show(
														UpdatePasswordActivity.this,
														json.getString("msg"));
											} else {
												ToastUtil
														.show(UpdatePasswordActivity.this,
																js.getString("error_message"));
												// A login-required error also clears the token and
												// starts LoginActivity from the application context;
												// this screen itself is not finished.
												if (js.getString(
														"error_message").equals(
														"请先登录")) {
													AbaseApp.removeToken();// 删除Token
													Intent in = new Intent(
															UpdatePasswordActivity.this
																	.getApplicationContext(),
															LoginActivity.class);
													startActivity(in);
												}
											}
										} catch (JSONException e) {
											e.printStackTrace();
											ToastUtil.show(
													UpdatePasswordActivity.this,
													"数据解析异常");
										}
										// Reached after parsing succeeds or fails, because the
										// catch does not return, so the progress bar is always
										// dismissed on a response.
										dismissProgressBar();
									}

									@Override
									public void onFailure(int errCode,
											String reason) {
										dismissProgressBar();
										ToastUtil.show(
												UpdatePasswordActivity.this,
												reason);
									}
								});

					} catch (JSONException e) {
						// If the serialised body cannot be parsed, no request is sent.
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void initData(Bundle arg0) {

	}

}

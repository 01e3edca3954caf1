/*
 * Logs a user in with name and password, and lets them clear either field, open registration or
 * password change, or leave. onClick dispatches every wired view by id. The login button leads to
 * checkLogin, which posts the credentials plus the stored area id, saves the token and credentials
 * on success, and returns result code 222. Registration is started for a result so that
 * onActivityResult can prefill both fields from the extras it returns. A shared TextWatcher swaps
 * the login button's background as the fields fill.
 */
package com.example.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class LoginActivity extends BaseActivity implements OnClickListener {
	private EditText edit_name, edit_pws;
	private TextView tv_zc;
	private RelativeLayout btn_login_back;
	private Button mButton;
	private ImageView icon_name, icon_pws;
	private View v_name, v_pws;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_back:
			finish();
			break;
		case R.id.tv_zhuce:
			Intent in = new Intent(this, RegisterActivity.class);
			// Request code 200 is not checked on return: onActivityResult fills the fields from
			// any result that carries an Intent.
			startActivityForResult(in, 200);
			break;
		case R.id.clean_name:
			edit_name.setText("");
			break;
		case R.id.clean_pas:
			edit_pws.setText("");
			break;
		case R.id.find:
			startActivity(new Intent(this, UpdatePasswordActivity.class));
			break;
		case R.id.btn:
			checkLogin();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// A result without an Intent leaves the fields untouched; otherwise the name and pws
		// extras replace the current text.
		if (arg2 != null) {
			Intent in = arg2;
			edit_name.setText(in.getStringExtra("name"));
			edit_pws.setText(in.getStringExtra("pws"));
		}
	}

	private void checkLogin() {
		final String name = edit_name.getText().toString();
		final String psw = edit_pws.getText().toString();
		// With either field empty nothing is sent and no message is shown; the button background
		// set by the TextWatcher is only a visual hint.
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(psw)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("login", name);
			params.put("password", psw);
			// The area id is read from the stored address under the key "air_id".
			params.put("area_id", AbaseApp.getAddress().get("air_id"));
			// The progress bar is dismissed in both callbacks, before the response is parsed.
			showProgressBar();
			HttpUtils.executePost("user/login", params, new HttpRequestListener() {
				@Override
				public void onSuccess(String result) {
					dismissProgressBar();
					try {
						JSONObject js = new JSONObject(result);
						if (js.getBoolean("status")) {
							// The token is read from the data field, itself a JSON string parsed a
							// second time, and is saved before the plain name and password are
							// stored.
							AbaseApp.SaveToken(new JSONObject(js.getString("data")).getString("token"), 1);
							AbaseApp.SaveUser(name, psw);
							ToastUtil.show(LoginActivity.this, "登录成功！！！");
							// Result code 222 is returned to the starting screen only on this
							// success path.
							setResult(222);
							finish();
						} else {
							ToastUtil.show(LoginActivity.this, js.getString("error_message"));
							// When the server reports that login is required, the stored token is
							// removed and a fresh LoginActivity is started on top of this one.
							if (js.getString("error_message").equals("请先登录")) {
								AbaseApp.removeToken();
								Intent in = new Intent(getApplicationContext(), LoginActivity.class);
								startActivity(in);
							}
						}
					} catch (JSONException e) {
						ToastUtil.show(LoginActivity.this, "数据解析异常");
					}
				}

				@Override
				public void onFailure(int errCode, String reason) {
					dismissProgressBar();
					// Appending an empty string turns a null reason into the text null rather than
					// passing null to the toast.
					ToastUtil.show(LoginActivity.this, reason + "");
				}
			});
		}
	}

	@Override
	public void initUI(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		Abase.getActManager().addActivity(this);
		rl_title.setVisibility(View.GONE);
		mButton = (Button) findViewById(R.id.btn);
		btn_login_back = (RelativeLayout) findViewById(R.id.btn_login_back);
		findViewById(R.id.find).setOnClickListener(this);
		btn_login_back.setOnClickListener(this);
		v_name = findViewById(R.id.v_name);
		v_pws = findViewById(R.id.v_pas);
		tv_zc = (TextView) findViewById(R.id.tv_zhuce);
		edit_name = (EditText) findViewById(R.id.edit_name);
		// Focus shows the field's clear icon and underline view, and losing focus hides them, so
		// only the focused field offers clearing. The icons are looked up later in this method and
		// are only read once focus changes.
		edit_name.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					icon_name.setVisibility(View.VISIBLE);
					v_name.setVisibility(View.VISIBLE);
				} else {
					icon_name.setVisibility(View.GONE);
					v_name.setVisibility(View.GONE);
				}
			}
		});
		edit_pws = (EditText) findViewById(R.id.edit_psd);
		edit_pws.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					icon_pws.setVisibility(View.VISIBLE);
					v_pws.setVisibility(View.VISIBLE);
				} else {
					icon_pws.setVisibility(View.GONE);
					v_pws.setVisibility(View.GONE);
				}
			}
		});
		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Both fields need at least one character for the enabled-looking background, and
				// any edit to either field re-evaluates both.
				if (edit_name.getText().toString().length() >= 1 && edit_pws.getText().toString().length() >= 1) {
					mButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_btn_yes_icon));
				} else {
					mButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_btn_no_icon));
				}
			}
		};
		edit_name.addTextChangedListener(textWatcher);
		edit_pws.addTextChangedListener(textWatcher);
		icon_name = (ImageView) findViewById(R.id.clean_name);
		icon_pws = (ImageView) findViewById(R.id.clean_pas);
		mButton.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		tv_zc.setOnClickListener(this);
		icon_pws.setOnClickListener(this);
		icon_name.setOnClickListener(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

}

/*
 * Shows a wallet password screen with two modes, chosen by the "buy" extra. In set mode, the
 * password is typed twice and a confirm button posts it with a verification value. In pay mode, it
 * is typed once and a wallet payment is posted for the "nums" extra. The edit box's IME Go action
 * drives both flows, and pwd and agin_pwd keep the entries between presses. Set mode posts
 * wallets/set_password from onClick, and pay mode posts orders/wallet_pay from setPassWord and
 * then opens OrderActivity. Each reply is parsed as JSON with a status flag, a data object holding
 * msg, or an error_message.
 */
package com.example.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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

public class WalletsPhonePWDActivity extends BaseActivity implements
		View.OnClickListener
{
	private RelativeLayout walltes_pwd_back;
	private Button psd_sure;
	private TextView tv_name, text_psd;
	EditText view;
	/**
	 * An empty pwd means no first entry has been taken yet; yzm is the verification value from the
	 * launching intent and is sent only with set_password.
	 */
	String pwd = "", agin_pwd = "", yzm = "";
	/**
	 * True selects set-password mode and false selects payment mode; it is true when the "buy"
	 * extra is absent.
	 */
	private Boolean is_update = true;

	@Override
	public void initUI(Bundle savedInstanceState)
	{
		setContentView(R.layout.walltes_phone_pwd);
		Abase.getActManager().addActivity(this);
		// Hides the base title bar; walltes_pwd_back below is this screen's way to close.
		rl_title.setVisibility(View.GONE);
		walltes_pwd_back = (RelativeLayout) findViewById(R.id.walltes_pwd_back);
		walltes_pwd_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		is_update = getIntent().getBooleanExtra("buy", true);
		tv_name = (TextView) findViewById(R.id.tv_name);
		text_psd = (TextView) findViewById(R.id.text_psd);
		view = (EditText) findViewById(R.id.psw_input);
		psd_sure = (Button) findViewById(R.id.psd_sure);
		psd_sure.setOnClickListener(this);
		// In payment mode the labels are switched before any input, so the first prompt already
		// asks for the payment password.
		if (!is_update)
		{
			tv_name.setText("确认支付");
			text_psd.setText("请输入支付密码,进行支付");
		}
		view.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event)
			{
				// Only the Go action runs a flow; any other editor action still hides the keyboard
				// and is consumed.
				if (actionId == EditorInfo.IME_ACTION_GO) // 当按了前往键时
				{
					if (is_update)
					{
						// The first Go stores the entry and clears the field, and the second
						// compares. Example: "1234" then "1234" shows psd_sure. "1234" then "1243"
						// resets both to empty, so the next Go starts over. An empty first entry
						// leaves pwd empty, so the next Go again counts as a first entry.
						if (pwd.equals(""))
						{
							pwd = view.getText().toString();
							text_psd.setText("请再次输入密码");
							view.setText("");

						} else
						{
							agin_pwd = view.getText().toString();
							if (pwd.equals(agin_pwd))
							{
								// The confirm button appears only after two matching entries, so
								// onClick always sends equal pwd and agin_pwd.
								psd_sure.setVisibility(View.VISIBLE);

							} else
							{
								ToastUtil.show(WalletsPhonePWDActivity.this,
										"两次密码输入不一致，请重新输入");
								pwd = "";
								agin_pwd = "";
								text_psd.setText("请设置支付密码用于支付");
								view.setText("");
								// Hiding the button again stops a click from posting values from a
								// failed attempt.
								psd_sure.setVisibility(View.GONE);
							}
						}
					} else
					{
						tv_name.setText("确认支付");
						text_psd.setText("请输入支付密码,进行支付");
						// Empty input is rejected locally and no request is made.
						if (view.getText().toString().length() > 0)
						{

							setPassWord(view.getText().toString());
						} else
						{
							ToastUtil.show(WalletsPhonePWDActivity.this,
									"请正确输入密码,进行支付");
						}
					}
				}
				// 隐藏软件盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Runs after every editor action, whichever branch ran above.
				if (imm.isActive())
				{
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
							0);

				}

				// Returning true consumes the action so the default IME handling does not also
				// run.
				return true;
			}
		});
		// Read once here and used only when psd_sure is clicked; getStringExtra gives null if the
		// extra is missing.
		yzm = getIntent().getStringExtra("yzm");
	}

	/**
	 * Posts the token, entered password and "nums" extra to orders/wallet_pay. On status true it
	 * toasts data.msg, and on status false it toasts error_message; both outcomes open
	 * OrderActivity and close this screen. A JSON parse error only toasts and keeps the screen
	 * open.
	 */
	private void setPassWord(String result)
	{
		showProgressBar();
		HashMap<String, String> hash = new HashMap<String, String>();
		hash.put("access_token", AbaseApp.getToken());
		hash.put("wallet_password", result);
		// The amount field is passed through unchanged from the intent that started this screen.
		hash.put("nums", getIntent().getStringExtra("nums"));
		showProgressBar();
		HttpUtils.executePost("orders/wallet_pay", hash,
				new HttpRequestListener()
				{

					@Override
					public void onSuccess(String result)
					{
						try
						{
							JSONObject js = new JSONObject(result);
							if (js.getBoolean("status"))
							{
								dismissProgressBar();
								JSONObject json = new JSONObject(js
										.getString("data"));
								ToastUtil.show(WalletsPhonePWDActivity.this,
										json.getString("msg"));
								Intent in=new Intent();
								in.setClass(WalletsPhonePWDActivity.this, OrderActivity.class);
								startActivity(in);
								finish();
							} else
							{
								ToastUtil.show(WalletsPhonePWDActivity.this,
										js.getString("error_message"));
								Intent in=new Intent();
								in.setClass(WalletsPhonePWDActivity.this, OrderActivity.class);
								startActivity(in);
								finish();
							}

						} catch (JSONException e)
						{
							e.printStackTrace();
							ToastUtil.show(WalletsPhonePWDActivity.this, "数据解析失败");
						}
					}

					// On a request failure the screen stays open with the typed password, so Go
					// can be pressed again.
					@Override
					public void onFailure(int errCode, String reason)
					{
						dismissProgressBar();
						ToastUtil.show(WalletsPhonePWDActivity.this, reason);
					}
				});
	}

	@Override
	public void initData(Bundle savedInstanceState)
	{

	}

	/**
	 * Only psd_sure is wired to this listener, so it is the single handled case.
	 */
	@Override
	public void onClick(View arg0)
	{
		switch (arg0.getId())
		{
		case R.id.psd_sure:
			// 设置密码
			showProgressBar();
			HashMap<String, String> hash = new HashMap<String, String>();
			hash.put("access_token", AbaseApp.getToken());
			hash.put("wallet_password", pwd);
			hash.put("wallet_password_confirm", agin_pwd);
			hash.put("validate_val", yzm);
			showProgressBar();
			HttpUtils.executePost("wallets/set_password", hash,
					new HttpRequestListener()
					{

						@Override
						public void onSuccess(String result)
						{
							try
							{
								JSONObject js = new JSONObject(result);
								// The screen finishes on both status outcomes; only a parse
								// failure leaves it open.
								if (js.getBoolean("status"))
								{
									dismissProgressBar();
									JSONObject json = new JSONObject(js
											.getString("data"));
									ToastUtil.show(
											WalletsPhonePWDActivity.this,
											json.getString("msg"));
									finish();
								} else
								{
									ToastUtil.show(
											WalletsPhonePWDActivity.this,
											js.getString("error_message"));
									finish();
								}

							} catch (JSONException e)
							{
								e.printStackTrace();
								ToastUtil.show(WalletsPhonePWDActivity.this,
										"数据解析失败");
							}
						}

						@Override
						public void onFailure(int errCode, String reason)
						{
							dismissProgressBar();
							ToastUtil.show(WalletsPhonePWDActivity.this, reason);
						}
					});

			break;
		}
	}

}

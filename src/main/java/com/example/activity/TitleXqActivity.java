/*
 * Article detail screen: initUI binds the title, time and web views and wires the back button.
 * initData fetches articles/{id}, using the "id" intent extra (0 when absent), and fills those
 * views. A false status shows a message and closes the screen, and a network failure logs the
 * reason and closes it too.
 */
package com.example.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.abase.Abase;
import com.example.abase.BaseActivity;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.sfshop.R;
import com.example.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TitleXqActivity extends BaseActivity {
	private TextView tv_title;
	private TextView tv_time;
	WebView tv_content;

	@Override
	public void initUI(Bundle arg0) {
		setContentView(R.layout.activity_title_xq);
		Abase.getActManager().addActivity(this);
		rl_title.setVisibility(View.GONE);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (WebView) findViewById(R.id.tv_content);
		findViewById(R.id.img_setting_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TitleXqActivity.this.finish();
					}
				});
	}

	@Override
	public void initData(Bundle arg0) {
		showProgressBar();
		// A missing "id" extra falls back to 0, so the request becomes articles/0.
		HttpUtils.executeGet(this,
				"articles/" + getIntent().getIntExtra("id", 0), null,
				new HttpRequestListener() {

					@Override
					public void onSuccess(String result) {
						dismissProgressBar();
						Log.i("TAG", result);
						try {
							JSONObject json = new JSONObject(result);
							if (json.getBoolean("status")) {
								// data is itself parsed as a JSON object that carries title,
								// created_at and the HTML content.
								JSONObject jsonObject = new JSONObject(
										json.getString("data"));
								tv_title.setText(jsonObject.getString("title"));
								tv_time.setText(jsonObject
										.getString("created_at"));
								// JavaScript is enabled before loading so scripts in the article
								// HTML can run; wide viewport with overview mode fits the page to
								// the screen, and SINGLE_COLUMN reflows the text.
								tv_content.getSettings().setJavaScriptEnabled(
										true);
								tv_content.getSettings().setSupportZoom(true);
								tv_content.getSettings().setBuiltInZoomControls(
										true);
								tv_content.getSettings()
										.setUseWideViewPort(true);
								tv_content.getSettings()
								.setDisplayZoomControls(false);// 设置是否展示缩放按钮
								tv_content.getSettings().setLayoutAlgorithm(
										WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
								tv_content.getSettings()
								.setLoadWithOverviewMode(true);

								// The charset is given in the MIME type because the encoding
								// argument is null.
								tv_content.loadData(
										jsonObject.getString("content"),
										"text/html; charset=UTF-8", null);
							} else {
								ToastUtil.show(TitleXqActivity.this, "暂无详情信息");
								finish();
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFailure(int errCode, String reason) {
						dismissProgressBar();
						Log.i("TAG", reason);
						// Any network failure closes the screen, since there is nothing to display
						// without data.
						finish();
					}
				});
	}
}

/*
 * Shows the pay page from the "url" extra in a WebView below the shared title bar, with JavaScript
 * on and links kept inside the view.
 */
package com.example.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.abase.Abase;
import com.example.abase.BaseActivity;
import com.example.sfshop.R;

/**
 * 支付页面: shows the pay page given in "url".
 */
public class SFPayActivity extends BaseActivity {
	private WebView pay_webview;

	@Override
	public void initUI(Bundle savedInstanceState) {
		setContentView(R.layout.activity_sfpay);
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
		pay_webview = (WebView) findViewById(R.id.pay_webview);
		pay_webview.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes the view load links itself instead of handing them to a
		// browser app.
		pay_webview.setWebViewClient(new WebViewClient());
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// initData runs after initUI, so pay_webview is already bound here.
		pay_webview.loadUrl(getIntent().getStringExtra("url"));
	}
}

/*
 * Shows a product page from the intent's "url" extra in a JavaScript-enabled, zoomable WebView
 * fitted to the screen. The activity closes as soon as the page tries to navigate anywhere else.
 * initUI binds the views, and initData wires the back button, configures the WebView and loads the
 * page.
 */
package com.example.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.example.abase.Abase;
import com.example.abase.BaseActivity;
import com.example.sfshop.R;

public class MarketActivity extends BaseActivity {
	private Button button_back;
	WebView webview;

	@Override
	public void initUI(Bundle savedInstanceState) {
		setContentView(R.layout.activity_market);
		Abase.getActManager().addActivity(this);
		rl_title.setVisibility(View.GONE);
		button_back = (Button) findViewById(R.id.button_back);
		webview = (WebView) findViewById(R.id.noTouchwebView);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		button_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setDisplayZoomControls(false);
		webview.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setLoadWithOverviewMode(true);
		String strUrl = getIntent().getStringExtra("url");
		String newStr = strUrl;
		// Rewrites a desktop product address into a mobile one for three hosts. Only the first
		// matching rule applies, and other URLs load unchanged. The "url" extra must be present,
		// since contains is called on it.
		if (strUrl.contains("item.jd.com/")) {
			newStr = strUrl.replace("item.jd.com/", "item.m.jd.com/product/");
		} else if (strUrl.contains("product.suning.com")) {
			newStr = strUrl.replace("product.suning.com", "m.suning.com/product");
		} else if (strUrl.contains("item.gome.com.cn/")) {
			newStr = strUrl.replace("item.gome.com.cn/", "m.gome.com.cn/product-");
		}
		Log.i("URL=====", strUrl);
		webview.loadUrl(newStr);
		// The client is set after loadUrl, and the app's own loadUrl call does not pass through
		// shouldOverrideUrlLoading. Any later navigation the page starts, such as a link tap or a
		// redirect, finishes the activity, and returning true cancels that load.
		webview.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				finish();
				return true;
			}
		});
	}
}

/*
 * Loads the article list from the "home/article" endpoint and shows it in a ListView through
 * ArticlesListAdapter. The back image only closes the screen. initData shows the progress bar, and
 * both callbacks dismiss it.
 */
package com.example.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.example.abase.Abase;
import com.example.abase.AbaseApp;
import com.example.abase.BaseActivity;
import com.example.adapter.ArticlesListAdapter;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.model.Article;
import com.example.model.ArticleMode;
import com.example.sfshop.R;
import com.example.util.ToastUtil;
import com.google.gson.Gson;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticlesActivity extends BaseActivity {
	ArticleMode articleMode;
	List<Article> ar;
	private ListView listview;

	@Override
	public void initUI(Bundle savedInstanceState) {
		setContentView(R.layout.acticles_activty);
		Abase.getActManager().addActivity(ArticlesActivity.this);
		rl_title.setVisibility(View.GONE);
		findViewById(R.id.img_setting_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview = (ListView) findViewById(R.id.listview);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		showProgressBar();
		// The request carries no access token and no query parameters.
		HttpUtils.executeGet(this, "home/article", null, new HttpRequestListener() {
			@Override
			public void onSuccess(String result) {
				Log.i("TAG", "TV" + result);
				dismissProgressBar();
				try {
					JSONObject js = new JSONObject(result);
					if (js.getBoolean("status")) {
						Gson gson = new Gson();
						// After "status" is checked, the whole response is parsed a second time by
						// Gson into ArticleMode. Its data list feeds the adapter.
						articleMode = gson.fromJson(result, ArticleMode.class);
						ar = articleMode.getData();
						listview.setAdapter(new ArticlesListAdapter(ar, ArticlesActivity.this));
					} else {
						// A false status shows no message. The only reaction is the login
						// redirect, which runs when error_message reads exactly "请先登录".
						if (js.getString("error_message").equals("请先登录")) {
							AbaseApp.removeToken();
							Intent in = new Intent(ArticlesActivity.this, LoginActivity.class);
							startActivity(in);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(ArticlesActivity.this, "数据解析异常");
				}
			}

			@Override
			public void onFailure(int errCode, String reason) {
				// A network failure only dismisses the progress bar and shows nothing to the user.
				dismissProgressBar();
			}
		});
	}
}

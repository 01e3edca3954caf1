/*
 * Lets the user write a review with a star rating for one ordered item and posts it to the server.
 * initUI reads the string id and the int product_id from the Intent, and loads the image at the
 * "url" extra. onClick is attached only to tv_pj, so it acts as the submit action. It builds an
 * OrderReview inside an OrderReviewDemo together with the token. On success it returns result 200
 * carrying product_id.
 */
package com.example.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.abase.Abase;
import com.example.abase.AbaseApp;
import com.example.abase.BaseActivity;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.model.OrderReview;
import com.example.model.OrderReviewDemo;
import com.example.sfshop.R;
import com.example.util.ToastUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout address_back;
	private EditText edit_content;
	private TextView tv_pj;
	private ImageView img_oder;
	private RatingBar ratingBar;
	private ImageLoader imageLoader;
	private String content = "";
	private int num = 0;
	private String id = "";
	/**
	 * Defaults to 0 when the Intent lacks the extra. It is used both as order_item_id in the body
	 * and in the request path.
	 */
	private int product_id;

	@Override
	public void initUI(Bundle savedInstanceState) {
		setContentView(R.layout.activity_publish_evaluate);
		Abase.getActManager().addActivity(CommentActivity.this);
		rl_title.setVisibility(View.GONE);
		Intent in = getIntent();
		id = in.getStringExtra("id");
		product_id = in.getIntExtra("product_id", 0);
		address_back = (RelativeLayout) findViewById(R.id.address_back);
		address_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommentActivity.this.finish();
			}
		});
		edit_content = (EditText) findViewById(R.id.edit_content);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		tv_pj = (TextView) findViewById(R.id.tv_pj);
		img_oder = (ImageView) findViewById(R.id.img_oder);
		imageLoader = ImageLoader.getInstance();
		// Shows banner_top while loading and on failure, and the launcher icon for an empty URL.
		// The image is cached in memory and on disk and decoded as RGB_565.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.banner_top)
				.showImageOnFail(R.drawable.banner_top).showImageForEmptyUri(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		imageLoader.displayImage(in.getStringExtra("url"), img_oder, options);

		tv_pj.setOnClickListener(this);

	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	@Override
	public void onClick(View v) {
		showProgressBar();
		Gson gson = new Gson();
		OrderReview review = new OrderReview();
		review.setContent(edit_content.getText().toString());
		// The float rating is truncated, not rounded: 3.5 stars are sent as 3, and 0.5 as 0. The
		// content is sent without any check, even if empty.
		review.setTotal_rating((int) ratingBar.getRating());
		OrderReviewDemo r = new OrderReviewDemo();
		r.setAccess_token(AbaseApp.getToken());
		r.setId(id);
		r.setOrder_item_id(product_id);
		r.setReview(review);
		try {
			JSONObject dataJson = new JSONObject(gson.toJson(r));
			// Posts to "order_items/" plus product_id plus "/comment". For example, product_id 42
			// gives "order_items/42/comment".
			HttpUtils.getHttpData("order_items/" + product_id + "/comment", dataJson, new HttpRequestListener() {

				@Override
				public void onSuccess(String result) {
					dismissProgressBar();
					Log.d("TAG", "result:" + result);
					try {
						JSONObject js = new JSONObject(result);
						if (js.getBoolean("status")) {
							JSONObject jsonObject = new JSONObject(js.getString("data"));
							ToastUtil.show(CommentActivity.this, jsonObject.getString("msg"));
							Intent in = new Intent();
							in.putExtra("product_id", product_id);
							// Returns product_id with result 200 so the caller knows which item
							// was reviewed.
							setResult(200,in);
							finish();
						} else {
							// On failure, error_message is parsed as a JSON object and its
							// "content" value is shown. If that value is the array ["too short"],
							// each bracket becomes a space and the toast reads "too short" with a
							// space on each side.
							JSONObject jsonObject = new JSONObject(js.getString("error_message"));
							ToastUtil.show(CommentActivity.this, jsonObject.getString("content").replace('[', ' ')
									.replace(']', ' '));
						}
					} catch (JSONException e) {
						// A response that cannot be parsed is only printed to the log. The user
						// sees no message.
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int errCode, String reason) {
					dismissProgressBar();
					ToastUtil.show(CommentActivity.this, reason);

				}
			});
		} catch (JSONException e1) {

			// If the review cannot be serialized, no request is sent and the error is only
			// printed.
			e1.printStackTrace();
		}

	}

}

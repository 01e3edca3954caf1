/*
 * Shows one event page. initUI reads the "id" and "name" extras, shows the name and wires the back
 * button. initData then fetches "activities/{id}", loads its image into an inflated header view
 * and fills the ListView with an EventListAdapter over the parsed floors list. A false status,
 * unparsable JSON or a request failure dismisses the progress bar and shows a toast.
 */
package com.example.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.abase.Abase;
import com.example.abase.BaseActivity;
import com.example.adapter.EventListAdapter;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.model.tj_products_list;
import com.example.sfshop.R;
import com.example.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周边活动
 */
public class EventActivity extends BaseActivity {
	private TextView barname_address;// 活动名字
	private ListView home_listVIew;
	private ImageView img;// 活动图片
	/**
	 * Read as a String extra and concatenated into the request path unchanged.
	 */
	private String id;
	@Override
	public void initUI(Bundle savedInstanceState) {
		setContentView(R.layout.activity_event);
		Abase.getActManager().addActivity(this);
		rl_title.setVisibility(View.GONE);
		findViewById(R.id.order_wl_back)
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		barname_address=(TextView) findViewById(R.id.barname_address);
		home_listVIew=(ListView) findViewById(R.id.home_listVIew);
		id = getIntent().getStringExtra("id");
		barname_address.setText(getIntent().getStringExtra("name"));
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Sends the request with an empty parameter map. The id in the path is whatever the
		// launching intent supplied, so a missing extra gives "activities/null".
		HttpUtils.executeGet(this, "activities/"+id, 
				new HashMap<String, String>(),
				new HttpRequestListener() {
					@Override
					public void onSuccess(String result) {
						try {
							Log.i("TAG",result);
							JSONObject js=new JSONObject(result);
							if (js.getBoolean("status")) {
								Gson gson = new Gson();
								List<tj_products_list> goodsList = new ArrayList<tj_products_list>();
								JSONObject jsonObject = new JSONObject(js.getString("data"));
								DisplayImageOptions options=new DisplayImageOptions.Builder()
										.showImageOnLoading(R.drawable.banner_top) //设置图片在下载期间显示的图片
										.showImageOnFail(R.drawable.banner_top)//设置图片加载/解码过程中错误时候显示的图片
										.showImageForEmptyUri(R.drawable.wifi)//设置图片Uri为空或是错误的时候显示的图片
										.cacheInMemory(true)//设置下载的图片是否缓存在内存中
										.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
										.bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
										.build();
								ImageLoader imageLoader = ImageLoader.getInstance();
								View view=LayoutInflater.from(EventActivity.this).inflate(R.layout.event_img, null);
								img=(ImageView) view.findViewById(R.id.img);
								// The image URL is Constants.IMAGE, then "/", then the img field,
								// so img "a.jpg" gives Constants.IMAGE + "/a.jpg". The display
								// options supply the loading, failure and empty-URI images.
								imageLoader.displayImage(com.example.constants.Constants.IMAGE+"/"+jsonObject.getString("img")
										,img,options);
								// floors arrives as a nested JSON string inside data and is parsed
								// into the list the adapter shows.
								List<tj_products_list> pro = gson.fromJson(jsonObject.getString("floors"),
										new TypeToken<List<tj_products_list>>() {
								}.getType());
								EventListAdapter adapter=new EventListAdapter(pro, EventActivity.this);
								// The header and footer are added only while the list has no
								// header, so a repeated successful load does not stack them.
								if (home_listVIew.getHeaderViewsCount() == 0) {
									home_listVIew.addHeaderView(view);
									home_listVIew.addFooterView(LayoutInflater.from(EventActivity.this).inflate(R.layout.activity_fragment_foot_view, null));
								}
								home_listVIew.setAdapter(adapter);
								// Each outcome dismisses the progress bar, so it never stays up
								// after a response.
								dismissProgressBar();
							}else{
								dismissProgressBar();
								ToastUtil.show(EventActivity.this,js.getString("error_message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							dismissProgressBar();
							ToastUtil.show(EventActivity.this, "数据读取异常");
						}
					}
					@Override
					public void onFailure(int errCode, String reason) {
						Log.i("EVENT",reason);
						dismissProgressBar();
						ToastUtil.show(EventActivity.this, reason);
					}
				});
	}
}

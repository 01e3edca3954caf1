/*
 * Pages a banner carousel from a list of ViewImage entries. The constructor builds one ImageView
 * per entry up front, loads Constants.IMAGE plus its image url into it, and keeps the views in
 * list order. instantiateItem adds the prebuilt view for a position and returns it as the page
 * key, and destroyItem removes it. Tapping a banner whose id is not null opens EventActivity with
 * the entry's name and its image_href as the "id" extra.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.example.activity.EventActivity;
import com.example.constants.Constants;
import com.example.model.ViewImage;
import com.example.sfshop.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class MyViewPagerAdapter extends PagerAdapter {
	Context context;
	private ImageLoader imageLoader;
	/**
	 * views.get(i) is the page for list.get(i), while the page count is taken from list.
	 */
	private List<View> views = new ArrayList<View>();
	private int newPosition;
	List<ViewImage> list = new ArrayList<ViewImage>();

	public MyViewPagerAdapter(Context context, List<ViewImage> imageViews) {
		this.list = imageViews;
		this.context = context;

		imageLoader = ImageLoader.getInstance();
		// 查找所有的views
		for (int i = 0; i < imageViews.size(); i++) {
			ImageView imageview = new ImageView(context);
			// 加载图片
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					// 在下载时候显示的图片
					.showImageOnLoading(R.drawable.top_banner)
					// 下载失败之后显示的图片
					.showImageOnFail(R.drawable.top_banner)
					// 图片地址为空时显示的图片
					.showImageForEmptyUri(R.drawable.top_banner)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			imageview.setScaleType(ImageView.ScaleType.FIT_XY);

			imageLoader.displayImage(Constants.IMAGE + list.get(i).getImage_url(),
					imageview, options);
			Log.i("ZHAO", Constants.IMAGE + list.get(i).getImage_url());

			// The index tag lets the shared click logic find its entry in list.
			imageview.setTag(i);
			imageview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The id only decides whether the banner reacts; the value sent as "id" is
					// image_href turned into a string.
					if (list.get(Integer.parseInt(arg0.getTag().toString()))
							.getId() != null) {
						Intent in = new Intent(context, EventActivity.class);
						in.putExtra("name", list.get(Integer.parseInt(arg0
								.getTag().toString())).getName());
						in.putExtra("id", list.get(Integer.parseInt(arg0
								.getTag().toString())).getImage_href()
								+ "");
						Log.i("TAG", list.get(Integer.parseInt(arg0.getTag().toString()))
							.getId() + "");
						context.startActivity(in);
					}
				}
			});

			views.add(imageview);
		}
	}

	// 销毁position位置的界面
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	// 获取当前窗体界面数
	@Override
	public int getCount() {
		return list.size();
	}

	// 判断是否由对象生成界面
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The view returned by instantiateItem is itself the key, so identity is the match.
		return view == object;
	}

	// 初始化position位置的界面
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));

		return views.get(position);
	}
}

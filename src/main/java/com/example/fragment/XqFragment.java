/*
 * Shows one product's detail screen: an image pager with indicator dots, the name, the prices,
 * supplier fields, a review list and a stock check. onCreateView builds the view once and keeps
 * it, running initView before initData because initData reads the widgets and the pager height
 * that initView sets. getStock sends a request tied to the saved delivery address, and its reply
 * updates the host DetailsActivity's cart button and isBuy flag. Picking an address in
 * AddressActivity comes back through onActivityResult, which saves the address and runs getStock
 * again.
 */
package com.example.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.abase.AbaseApp;
import com.example.activity.AddressActivity;
import com.example.activity.DetailsActivity;
import com.example.activity.LoginActivity;
import com.example.adapter.ReviewAdapter;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.model.MyAddress;
import com.example.model.Product_xq;
import com.example.model.customer_review;
import com.example.sfshop.R;
import com.example.util.ToastUtil;
import com.example.view.MyScrollView;
import com.example.view.NoScrollListView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 商品详情 数据
 */
@SuppressLint("ValidFragment")
public class XqFragment extends Fragment implements View.OnClickListener {
	/**
	 * Inflated once and kept for the fragment's life, so later onCreateView calls return this same
	 * tree.
	 */
	private View view;
	private ViewPager good_detail_vp;
	/** 图片指示点容器 **/
	private LinearLayout good_detail_image_circleimg;
	private MyScrollView myScrollView;
	/**
	 * One page per entry; the dot in views at the same index marks that page.
	 */
	private List<ImageView> viewlists;
	private List<View> views;

	private int id;
	private ImageLoader imageLoader;
	private NoScrollListView listview;
	private ReviewAdapter adapter;
	private List<customer_review> list;

	private TextView tv_name;
	private TextView market_price;
	private TextView market;
	private TextView price;
	private TextView sku;
	private TextView brand_name;
	private TextView tv_num;
	/**
	 * Set by the product constructor, or rebuilt from the "product" argument when the no-argument
	 * constructor was used.
	 */
	private Product_xq productModel;

	public XqFragment() {
	}

	/**
	 * The product is also kept in the arguments, so the fragment the system recreates through the
	 * no-argument constructor shows it again.
	 */
	public XqFragment(Product_xq productModel) {
		this.productModel = productModel;
		Bundle args = new Bundle();
		args.putString("product", new Gson().toJson(productModel));
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A cached view may still be attached to the container from an earlier pass. A view can
		// have only one parent, so it is detached before being returned again.
		if (view == null) {
			if (productModel == null) {
				productModel = new Gson().fromJson(getArguments().getString("product"), Product_xq.class);
			}
			view = inflater.inflate(R.layout.fragment_xq, null);
			initView();
			initData();
		}else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		return view;
	}

	@SuppressLint("NewApi")
	private void initView() {
		good_detail_vp = (ViewPager) view.findViewById(R.id.good_detail_vp);
		good_detail_vp.setFocusable(true);
		good_detail_vp.setFocusableInTouchMode(true);
		good_detail_vp.requestFocus();
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		// The pager takes half the screen height, so a 1920 px tall display gives a 960 px pager.
		// initData reuses this height for single-image pages.
		int height = wm.getDefaultDisplay().getHeight();
		LinearLayout.LayoutParams paramsc = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,height/2));
		good_detail_vp.setLayoutParams(paramsc);
		
		good_detail_image_circleimg = (LinearLayout) view
				.findViewById(R.id.good_detail_image_circleimg);
		
		myScrollView = (MyScrollView) view.findViewById(R.id.myScrollView);
		myScrollView.scrollTo(0, 0);

		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_name.setTextIsSelectable(true);
		market_price = (TextView) view.findViewById(R.id.market_price);
		market = (TextView) view.findViewById(R.id.market);
		price = (TextView) view.findViewById(R.id.price);
		// The market price is drawn struck through, because it is shown next to the lower platform
		// price.
		market_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		sku = (TextView) view.findViewById(R.id.sku);
		brand_name = (TextView) view.findViewById(R.id.brand_name);
		tv_num = (TextView) view.findViewById(R.id.tv_num);
		
		view.findViewById(R.id.order_into).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				// A token equal to the text "null" counts as not logged in and opens login.
				// Otherwise AddressActivity opens with request code 200, which onActivityResult
				// checks.
				if(!AbaseApp.getToken().equals("null")){
					in.setClass(getActivity(), AddressActivity.class);
					in.putExtra("order_buy", 1);
					in.putExtra("isWhat", 1);
					startActivityForResult(in, 200);
				}else {
					in.setClass(getActivity(), LoginActivity.class);
					startActivity(in);
				}
			}
		});

	}

	/**
	 * Builds the path from the product id and adds area_id only when the saved address has a
	 * non-empty "air_id". It shows the saved name, or a fixed default label when no address is
	 * saved. The reply casts the host to DetailsActivity, so the fragment must live in one.
	 */
	public void getStock() {
		// 查询库存数据
		StringBuffer url = new StringBuffer();
		url.append("products/"+productModel.getData().getProduct().getId()+"/check_stock");
		if(AbaseApp.getAddress()!=null){
			HashMap<String, String> hash = AbaseApp.getAddress();
			String name = hash.get("name");
			String areaId  = hash.get("air_id");
			if(!areaId.equals("")){
				url.append("?area_id="+areaId);
			}
			((TextView)view.findViewById(R.id.city_name)).setText(name);
		}else {
			((TextView)view.findViewById(R.id.city_name)).setText("北京市海淀区");
		}

		HttpUtils.executeGet(getActivity(), url.toString(), null,
				new HttpRequestListener() {

					@Override
					public void onSuccess(String result) {
						Log.i("TAG", result);
						// The screen may be gone before the answer arrives.
						if (getActivity() == null) {
							return;
						}
						try {
							// 库存查询返回参数解析
							JSONObject js = new JSONObject(result);
							// A false status shows the server's error_message and leaves the stock
							// label and cart button unchanged.
							if (js.getBoolean("status")) {

								JSONObject jsonObject = new JSONObject(js
										.getString("data"));
								// In stock shows the "tv_y" view, colors the cart button with
								// buyShopping and sets isBuy true. Out of stock hides it, grays
								// the button and sets isBuy false.
								if (jsonObject.getBoolean("stock")) {

									((TextView) view
											.findViewById(R.id.tv_stock))
											.setText("有货");
									((TextView) view.findViewById(R.id.tv_y))
											.setVisibility(View.VISIBLE);
									((DetailsActivity) getActivity())
											.add_shoppingCar
											.setBackgroundColor(getActivity()
													.getResources().getColor(
															R.color.buyShopping));
									((DetailsActivity) getActivity()).isBuy = true;
								}else {
									

									((TextView) view
											.findViewById(R.id.tv_stock))
											.setText("暂时无货");
									((TextView) view.findViewById(R.id.tv_y))
											.setVisibility(View.GONE);
									((DetailsActivity) getActivity())
											.add_shoppingCar
											.setBackgroundColor(getActivity()
													.getResources().getColor(
															R.color.gray1));
									((DetailsActivity) getActivity()).isBuy = false;
								}
							} else {
								ToastUtil.show(getActivity(),
										js.getString("error_message"));

							}
						} catch (JSONException e) {
							// An unreadable reply, like a network failure below, closes the whole
							// host activity, not just this fragment.
							ToastUtil.show(getActivity(), "解析数据异常");
							getActivity().finish();
						}
					}

					@Override
					public void onFailure(int errCode, String reason) {
						if (getActivity() == null) {
							return;
						}
						ToastUtil.show(getActivity(), reason);
						getActivity().finish();
					}
				});
	}

	private void initData() {
		getStock();
		imageLoader = ImageLoader.getInstance();
		viewlists = new ArrayList<ImageView>();
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.banner_top)
		.showImageOnFail(R.drawable.banner_top)
		.showImageForEmptyUri(R.drawable.ic_launcher).cacheInMemory(true)
		.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// Exactly one branch adds pages: one per image URL when the list is non-empty, else the
		// cover URL, else the bundled banner_top image. So viewlists always has at least one page,
		// and views.get(0) below is safe.
		if (productModel.getData().getProduct_info() != null
				&& productModel.getData().getProduct_info().getImages_url() != null
				&& productModel.getData().getProduct_info().getImages_url()
						.size() > 0) {
			for (int i = 0; i < productModel.getData().getProduct_info()
					.getImages_url().size(); i++) {
				ImageView img = new ImageView(getActivity());
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				img.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
                Log.i("TAG", productModel.getData().getProduct_info().getImages_url().get(i));
                imageLoader.displayImage(productModel.getData().getProduct_info().getImages_url().get(i), img, options);
				viewlists.add(img);
			}
		} else {
			if (productModel.getData().getProduct().getCover_url() != null) {
				ImageView img = new ImageView(getActivity());
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				// Unlike the per-URL pages, single fallback pages take the pager's fixed pixel
				// height set in initView.
				img.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, good_detail_vp.getLayoutParams().height));
				imageLoader.displayImage(productModel.getData().getProduct().getCover_url(), img, options);
				viewlists.add(img);
			} else {
				ImageView img = new ImageView(getActivity());
				img.setScaleType(ImageView.ScaleType.FIT_XY);
				img.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, good_detail_vp.getLayoutParams().height));
				img.setImageResource(R.drawable.banner_top);
				viewlists.add(img);
			}
		}
		tv_name.setText(productModel.getData().getProduct().getName());
		// With a platform price, that price is the main figure and the market price appears struck
		// through after the label. Without one, the market price fills the main field and the
		// struck-through field stays empty.
		if(productModel.getData().getProduct().getPrice()!=null){
			price.setText(productModel.getData().getProduct().getPrice()+"");
			market.setText("\t\t平台价：");
			market_price.setText(productModel.getData().getProduct().getMarket_price());
		}else {
			price.setText(productModel.getData().getProduct().getMarket_price());
		}
		brand_name.setText(productModel.getData().getSupplier_name());
		sku.setText(productModel.getData().getSupplier_tel());
		// 图片指示点集合
		views = new ArrayList<View>();
		// Dot sizes and margins are raw pixels, as LinearLayout.LayoutParams takes them, so they
		// look smaller on dense screens.
		if (viewlists.size() > 0) {
			for (int i = 0; i < viewlists.size(); i++) {
				View v = new View(getActivity());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						14, 6);
				params.setMargins(5, 10, 5, 30);
				v.setLayoutParams(params);
				v.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.xq_no_chooise));
				
				views.add(v);
				good_detail_image_circleimg.addView(v);
			}
			// The first dot starts selected to match page 0.
			views.get(0).setBackgroundDrawable(
					getResources().getDrawable(R.drawable.xq_chooise));
		}
		
		MyAdapter myadapter = new MyAdapter();
		good_detail_vp.setCurrentItem(0);
		good_detail_vp.setAdapter(myadapter);
		good_detail_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {

				// Selecting a page re-colors every dot, so exactly one is highlighted; with 3
				// pages and position 1, dots 0 and 2 get xq_no_chooise.
				for (int i = 0; i < views.size(); i++) {
					if (position == i) {
						views.get(i).setBackgroundDrawable(
								getResources().getDrawable(
										R.drawable.xq_chooise));
					} else {
						views.get(i).setBackgroundDrawable(
								getResources().getDrawable(
										R.drawable.xq_no_chooise));
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		// 评论
		list = new ArrayList<customer_review>();
		listview = (NoScrollListView) view.findViewById(R.id.review);
		// Reviews are copied into a new list that is handed to ReviewAdapter together with the
		// product and supplier names.
		if (productModel.getData().getCustomer_review().size() > 0) {
			for (customer_review reviews : productModel.getData()
					.getCustomer_review()) {
				list.add(reviews);
			}
		}
		adapter = new ReviewAdapter(list, getActivity(), 1, productModel
				.getData().getProduct().getName(), productModel.getData()
				.getSupplier_name());
		listview.setAdapter(adapter);
		// Runs after setAdapter, because the height helper measures rows through the adapter.
		setListViewHeightBasedOnChildren(listview);
		// The count shown is the number of reviews copied, not a server total.
		tv_num.setText(list.size()+"");
	}

	// 图片适配器
	private class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Always at least 1, because initData adds a fallback page when there are no image
			// URLs.
			return viewlists.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public Object instantiateItem(View container, int position) {
			final View view;
			// The page index wraps modulo the page count, so with 3 pages position 4 maps to index
			// 1.
			if (position % viewlists.size() < 0) {
				view = viewlists.get(viewlists.size() + position);
			} else {
				view = viewlists.get(position % viewlists.size());
			}
			// A page view that is still in a parent is removed before being added to the pager, so
			// adding it does not fail when the page is created again.
			ViewParent vp = view.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(view);
			}
			((ViewPager) container).addView(view);
			return view;
		}
		/**
		 * Pages are never removed here, so every page view stays alive for the fragment's life.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
		}

	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 202 is handled. The chosen address is saved as province, city and
		// county joined, plus its area id, and getStock then repeats the stock query for that
		// area.
		if (requestCode == 200) {
			switch (resultCode) {
			case 202:
				MyAddress myAddress =(MyAddress) data.getSerializableExtra("address");
				AbaseApp.SaveAddress(myAddress.getProvince()+myAddress.getCity()+myAddress.getCounty(),myAddress.getArea_id()+"");
				getStock();
				break;
			}

		}

	}

	// 解决ListView嵌套ScrollView高度问题
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ReviewAdapter listAdapter = (ReviewAdapter) listView.getAdapter();
		// The adapter is cast to ReviewAdapter, so this helper only works for lists backed by it.
		// A list with no adapter keeps its current height.
		if (listAdapter == null) {
			return;
		}
		// Each row is built fresh and measured with a zero spec (UNSPECIFIED), so its natural
		// height is summed regardless of the list's width.
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			
			// listAdapter.getView(i, null, listView)获取子项View
			View listItem = listAdapter.getView(i, null, listView);
			 // 计算子项View 的宽高
			listItem.measure(0, 0); 
			 // 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight(); 
		}
		// Height is the sum of row heights plus one divider between each pair of rows. Three 100
		// px rows with a 2 px divider give 304 px, and an empty list gives 0. This lets the list
		// show in full inside the scroll view.
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		
		listView.setLayoutParams(params);
	}
}

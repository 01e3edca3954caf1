/*
 * Shows one product, whose id comes from the launching intent. initUI reads the id and ISGZ
 * extras, then initUi finds the views, wires the follow checkbox and the dialer, and calls
 * initDate, which fetches "products/{id}" and builds a three-page ViewPager from the parsed
 * Product_xq. The three tab layouts and page swipes both select pages 0, 1 and 2 and show one
 * matching indicator view. The follow checkbox posts to user_marks when isMarked is false and
 * sends a GET to user_marks/{id} when it is true, and each response keeps isMarked and the
 * checkbox in step. The add-to-cart button sends cart/change and shows the returned item count on
 * a badge over the cart link.
 */
package com.example.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.abase.Abase;
import com.example.abase.AbaseApp;
import com.example.abase.BaseActivity;
import com.example.db.MessageListDao;
import com.example.fragment.GoodsInfo;
import com.example.fragment.StandardParameter_item_list_Fragment;
import com.example.fragment.XqFragment;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.model.Product_xq;
import com.example.model.ShoopingItem;
import com.example.sfshop.R;
import com.example.util.ProgressDialogUtil;
import com.example.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.example.view.BadgeView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 * 
 */
public class DetailsActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout tv_pl, tv_sp, tv_xq;
	private int id;
	private TextView GO_shoppingCar;
	public Button add_shoppingCar;
	private View v_pl, v_sp, v_xq;
	public ViewPager viewPager;
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	private FragmentPagerAdapter pagerAdapter;
	/**
	 * Quantity sent to cart/change. It is incremented before each request and reset to 0 only on a
	 * successful response, so a failed or still-pending request makes the next tap send num=2
	 * together with "&set=true".
	 */
	int num = 0;
	private RelativeLayout r_back, r_more;
	BadgeView badgeView1;
	private List<ShoopingItem> shoppings;// 购物车集合
	private CheckBox check_guanzhu;// 关注按钮
	private MessageListDao messageListDao;
	private XqFragment xq;
	private Product_xq productModel;
	/**
	 * Mirrors the server's follow state: it is set from is_mark when the product loads and flipped
	 * by each successful follow or unfollow response. It decides whether a tap posts or sends a
	 * GET.
	 */
	private boolean isMarked = false;
	/**
	 * Only the value "yes" pre-checks the follow box before the product loads; a successful load
	 * then replaces that state with the server's is_mark.
	 */
	private String ISGZ = "";
	/**
	 * Starts true; while it is false, the add-to-cart button shows an out-of-stock toast and sends
	 * no request.
	 */
	public boolean isBuy = true;

	private void initClick() {
		add_shoppingCar.setOnClickListener(this);
		GO_shoppingCar.setOnClickListener(this);
		tv_pl.setOnClickListener(this);
		tv_sp.setOnClickListener(this);
		tv_xq.setOnClickListener(this);
		r_back.setOnClickListener(this);
		r_more.setOnClickListener(this);
	}

	/**
	 * Must run after setContentView. It ends by calling initDate, so the product request starts as
	 * soon as the views exist.
	 */
	private void initUi() {
		add_shoppingCar = (Button) findViewById(R.id.add_shoppingCar);
		GO_shoppingCar = (TextView) findViewById(R.id.GO_shoppingCar);
		// The badge is attached to the cart link and stays hidden until an add-to-cart response
		// reports at least one item.
		badgeView1 = new BadgeView(this, GO_shoppingCar);
		v_pl = findViewById(R.id.v_pl);
		v_sp = findViewById(R.id.v_sp);
		v_xq = findViewById(R.id.v_xq);
		tv_sp = (LinearLayout) findViewById(R.id.sp);
		tv_xq = (LinearLayout) findViewById(R.id.xq);
		tv_pl = (LinearLayout) findViewById(R.id.pl);
		viewPager = (ViewPager) findViewById(R.id.vp);
		r_back = (RelativeLayout) findViewById(R.id.btn_back_menu);
		r_more = (RelativeLayout) findViewById(R.id.btn_more);
		findViewById(R.id.tv_kefu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A product not loaded yet or an empty supplier phone gives a toast instead of
				// dialing. Dashes are stripped, so "400-123-4567" becomes "tel:4001234567".
				if(productModel == null || productModel.getData().getSupplier_tel().length() < 1){
					ToastUtil.show(DetailsActivity.this,"该商品暂无客服电话");
				}else{
					// 客服拨打电话
					Intent in = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + productModel.getData().getSupplier_tel().replace("-", "")));
					startActivity(in);
				}
			}
		});
		check_guanzhu = (CheckBox) findViewById(R.id.check_guanzhu);
		// initUI has already turned a missing extra into "", so this equals call cannot meet null.
		if (ISGZ.equals("yes")) {
			check_guanzhu.setChecked(true);
		} else {
			check_guanzhu.setChecked(false);
		}
		// 加关注
		check_guanzhu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A stored token equal to the string "null" is treated as logged out. Tapping has
				// already toggled the box, so it is unchecked again and LoginActivity opens.
				if (AbaseApp.getToken().equals("null")) {
					check_guanzhu.setChecked(false);
					Intent in = new Intent(DetailsActivity.this, LoginActivity.class);
					startActivity(in);
				} else {
					// The state before the tap picks the request: unmarked posts a new mark, and
					// marked sends a GET to user_marks/{id}.
					if (!isMarked) {
						ProgressDialogUtil.showLoading(DetailsActivity.this);
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("access_token", AbaseApp.getToken());
						map.put("product_id", id + "");
						// The POST body carries the token and the product id as strings, for
						// example product_id "42".
						HttpUtils.executePost("user_marks", map, new HttpRequestListener() {
							@Override
							public void onSuccess(String result) {
								ProgressDialogUtil.dismiss(DetailsActivity.this);
								try {
									JSONObject js = new JSONObject(result);
									// Only a true status marks the checkbox and isMarked; otherwise the
									// self-toggled checkbox goes back off. The data field holds a
									// nested JSON string carrying msg.
									if (js.getBoolean("status")) {
										JSONObject json = new JSONObject(js.getString("data"));
										isShow = true;
										ToastUtil.show(DetailsActivity.this, json.getString("msg"));
										check_guanzhu.setChecked(true);
										isMarked = true;
									} else {
										check_guanzhu.setChecked(false);
										ToastUtil.show(DetailsActivity.this, js.getString("error_message"));
										// This exact server message clears the stored token and
										// opens the login screen, so the next tap takes the
										// logged-out branch.
										if (js.getString("error_message").equals("请先登录")) {
											AbaseApp.removeToken();
											Intent in = new Intent(getApplicationContext(), LoginActivity.class);
											startActivity(in);
										}
									}
								} catch (JSONException e) {
									ToastUtil.show(DetailsActivity.this, "数据解析异常");
								}
							}

							@Override
							public void onFailure(int errCode, String reason) {
								ProgressDialogUtil.dismiss(DetailsActivity.this);
								check_guanzhu.setChecked(false);
								ToastUtil.show(DetailsActivity.this, reason);
							}
						});
					} else {
						ProgressDialogUtil.showLoading(DetailsActivity.this);
						// The product id goes both into the path and into the product_id query
						// parameter, for example "user_marks/42?access_token=…&product_id=42".
						HttpUtils.executeGet(DetailsActivity.this,
								"user_marks/" + id + "?access_token=" + AbaseApp.getToken() + "&product_id=" + id,
								null, new HttpRequestListener() {
									@Override
									public void onSuccess(String result) {
										ProgressDialogUtil.dismiss(DetailsActivity.this);
										try {
											JSONObject js = new JSONObject(result);
											// On success the checkbox and isMarked both return to
											// unmarked, so the next tap posts again.
											if (js.getBoolean("status")) {
												JSONObject json = new JSONObject(js.getString("data"));
												isShow = true;
												ToastUtil.show(DetailsActivity.this, json.getString("msg"));
												check_guanzhu.setChecked(false);
												isMarked = false;
											} else {
												// A rejected GET leaves the product marked, so the
												// box is re-checked after the tap unchecked it;
												// onFailure does the same.
												check_guanzhu.setChecked(true);
												ToastUtil.show(DetailsActivity.this, js.getString("error_message"));
												if (js.getString("error_message").equals("请先登录")) {
													AbaseApp.removeToken();
													Intent in = new Intent(getApplicationContext(),
															LoginActivity.class);
													startActivity(in);
												}
											}
										} catch (JSONException e) {
											ToastUtil.show(DetailsActivity.this, "数据解析异常");
										}
									}

									@Override
									public void onFailure(int errCode, String reason) {
										ProgressDialogUtil.dismiss(DetailsActivity.this);
										check_guanzhu.setChecked(true);
										ToastUtil.show(DetailsActivity.this, reason);
									}
								});
					}
				}
			}
		});
		// Runs after the checkbox is found and wired, because the load callback sets check_guanzhu
		// and isMarked.
		initDate();
	}

	/**
	 * Posts the request setup to the UI thread. The callbacks touch views, dismiss the loading
	 * dialog and may finish the activity.
	 */
	private void initDate() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Both the success and failure paths call dismissProgressBar, so the bar never
				// stays up once a response arrives.
				showProgressBar();
				StringBuffer url = new StringBuffer();
				url.append("products/" + id);
				// The token is appended only when logged in, so id 42 gives "products/42" when
				// logged out and "products/42?access_token=…" when logged in.
				if (!AbaseApp.getToken().equals("null")) {
					url.append("?access_token=" + AbaseApp.getToken());
				}
				HttpUtils.executeGet(DetailsActivity.this, url.toString(), null, new HttpRequestListener() {
					@Override
					public void onSuccess(String result) {
						ProgressDialogUtil.dismiss(DetailsActivity.this);
						try {
							JSONObject js = new JSONObject(result);
							if (js.getBoolean("status")) {
								Gson gson = new Gson();
								// The whole response is parsed with Gson only after status is
								// true; the later getData calls rely on this model.
								productModel = gson.fromJson(result, Product_xq.class);
								Log.i("iphone", "phoneNumber:" + productModel.getData().getSupplier_tel());
								// The server's is_mark overrides whatever ISGZ pre-set.
								check_guanzhu.setChecked(productModel.getData().getIs_mark());
								isMarked = productModel.getData().getIs_mark();
								xq = new XqFragment(productModel);
								// A new list is built on each load. The adapter's getCount and
								// getItem read the field, so they see this list.
								fragmentList = new ArrayList<Fragment>();
								fragmentList.add(xq);
								// The add order fixes the page indices that the tab clicks in
								// onClick use: XqFragment is 0, GoodsInfo is 1 and the review list
								// is 2.
								fragmentList.add(new GoodsInfo(productModel));
								fragmentList
										.add(new StandardParameter_item_list_Fragment(productModel.getData().getCustomer_review()));
								pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
									@Override
									public int getCount() {
										return fragmentList.size();
									}

									@Override
									public Fragment getItem(int position) {
										return fragmentList.get(position);
									}
								};
								viewPager.setAdapter(pagerAdapter);

								viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
									@Override
									public void onPageSelected(int position) {
										// getCurrentItem already equals position here, so swiping
										// shows the same single indicator that the matching tab
										// click shows.
										if (viewPager.getCurrentItem() == 0) {
											v_pl.setVisibility(View.GONE);
											v_xq.setVisibility(View.GONE);
											v_sp.setVisibility(View.VISIBLE);

										} else if (viewPager.getCurrentItem() == 1) {
											v_xq.setVisibility(View.VISIBLE);
											v_pl.setVisibility(View.GONE);
											v_sp.setVisibility(View.GONE);

										} else if (viewPager.getCurrentItem() == 2) {
											v_pl.setVisibility(View.VISIBLE);
											v_xq.setVisibility(View.GONE);
											v_sp.setVisibility(View.GONE);

										}
									}

									@Override
									public void onPageScrolled(int arg0, float arg1, int arg2) {
									}

									@Override
									public void onPageScrollStateChanged(int arg0) {
									}
								});
							} else {
								// A false status or unparsable JSON closes the screen, because
								// there is no product to show.
								ToastUtil.show(DetailsActivity.this, js.getString("error_message"));
								finish();
							}

						} catch (JSONException e) {
							ToastUtil.show(DetailsActivity.this, "解析数据异常");
							e.printStackTrace();
							finish();
						}
						// Runs after every branch of the try, including the ones that call finish.
						dismissProgressBar();
					}

					@Override
					public void onFailure(int errCode, String reason) {
						dismissProgressBar();
						ToastUtil.show(DetailsActivity.this, reason);
						finish();
					}
				});
			}
		});
	}

	/**
	 * 切换商品和其他页面
	 *
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// Tab clicks switch the indicator first and then the page, in the same index order that
		// initDate used to build the pager.
		switch (v.getId()) {
		case R.id.btn_back_menu:
			finish();
			break;
		case R.id.sp:
			v_pl.setVisibility(View.GONE);
			v_xq.setVisibility(View.GONE);
			v_sp.setVisibility(View.VISIBLE);
			viewPager.setCurrentItem(0);
			break;
		case R.id.xq:
			v_xq.setVisibility(View.VISIBLE);
			v_pl.setVisibility(View.GONE);
			v_sp.setVisibility(View.GONE);
			viewPager.setCurrentItem(1);
			break;
		case R.id.pl:
			v_pl.setVisibility(View.VISIBLE);
			v_xq.setVisibility(View.GONE);
			v_sp.setVisibility(View.GONE);
			viewPager.setCurrentItem(2);
			break;
		case R.id.GO_shoppingCar:
			// Opens MainActivity with extra id 1 and finishes this screen, so Back does not return
			// here.
			Intent in=new Intent(this, MainActivity.class);
			in.putExtra("id", 1);
			startActivity(in);
			finish();
			break;
		case R.id.add_shoppingCar:
			if (isBuy) {
				num += 1;
				ProgressDialogUtil.showLoading(DetailsActivity.this);
				// Cleared before the request, then replaced by the items list from a successful
				// response.
				shoppings = new ArrayList<ShoopingItem>();
				String set = "";
				StringBuffer url = new StringBuffer();
				if (num > 1) {
					set = "&set=true";
				}
				// With num 1, id 42 and no login, the request is
				// "cart/change?num=1&product_id=42"; the token and then "&set=true" are appended
				// only when they apply.
				if (!AbaseApp.getToken().equals("null")) {
					url = new StringBuffer("cart/change?num=" + num + "&product_id=" + id + "&access_token="
							+ AbaseApp.getToken() + set);
				} else {
					url = new StringBuffer("cart/change?num=" + num + "&product_id=" + id + set);
				}
				HttpUtils.executeGet(this, url.toString(), null, new HttpRequestListener() {
					@Override
					public void onSuccess(String result) {
						Log.i("TAG",result);
						// The raw response is passed to SaveCookie before it is parsed, so this
						// happens even when status is false.
						AbaseApp.SaveCookie(result);
						try {
							JSONObject json = new JSONObject(result);
							if (json.getBoolean("status")) {
								Gson gson = new Gson();
								shoppings = new ArrayList<ShoopingItem>();
								JSONObject jsonObject = new JSONObject(json.getString("data"));
								// The items list is nested in the data field as a JSON string. Its
								// size drives the badge: 3 items show "3", and an empty list hides
								// the badge.
								shoppings = gson.fromJson(jsonObject.getString("items"),
										new TypeToken<List<ShoopingItem>>() {
										}.getType());
								ToastUtil.show(DetailsActivity.this, "添加购物车成功！");
								// Resetting after success makes the next tap start again at num=1
								// without "&set=true".
								num = 0;
								if (shoppings.size() != 0) {
									badgeView1.setText(shoppings.size() + "");
									badgeView1.show();
								} else {
									badgeView1.hide();
								}
								ProgressDialogUtil.dismiss(DetailsActivity.this);
							} else {
								ToastUtil.show(DetailsActivity.this, json.getString("error_message"));
								ProgressDialogUtil.dismiss(DetailsActivity.this);
							}
						} catch (JSONException e) {
							ToastUtil.show(DetailsActivity.this, "数据解析异常");
							e.printStackTrace();
							ProgressDialogUtil.dismiss(DetailsActivity.this);
						}
					}

					@Override
					public void onFailure(int errCode, String reason) {
						ProgressDialogUtil.dismiss(DetailsActivity.this);
						ToastUtil.show(DetailsActivity.this, reason);
					}
				});
			} else {
				ToastUtil.show(DetailsActivity.this, "该地区暂时无货，不能购买");
			}
			break;
		}
	}

	/**
	 * A missing "id" extra gives 0, and a missing ISGZ becomes "" so that the later equals check
	 * is safe.
	 */
	@Override
	public void initUI(Bundle savedInstanceState) {
		setContentView(R.layout.activity_menu_layout);
		Abase.getActManager().addActivity(this);
		id = getIntent().getIntExtra("id", 0);
		ISGZ = getIntent().getStringExtra("ISGZ");
		if (ISGZ == null) {
			ISGZ = "";
		}
		// Hides rl_title, inherited from BaseActivity; this layout has its own back and more
		// buttons.
		rl_title.setVisibility(View.GONE);
		// initUi has to find the views first, because initClick attaches listeners to them.
		initUi();
		initClick();
	}

	/**
	 * Left empty because the product request is already started from initUi.
	 */
	@Override
	public void initData(Bundle savedInstanceState) {

	}

	private Boolean isShow = false;

}

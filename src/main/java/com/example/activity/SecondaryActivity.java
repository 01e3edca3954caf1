/*
 * Shows a two-level category browser with a paged product list for the category under the selected
 * child. initData fetches every descendant category once and keeps the depth-1 entries for the top
 * radio row. Picking a top entry through showThreeView rebuilds the second row from its depth-2
 * descendants, then selects the first child and calls getDatas. getDatas fetches 10 products per
 * page and either binds a new adapter or appends to the existing one. The fields page, id, list,
 * products and the static adapter are shared between these callbacks and the XListView load-more
 * listener.
 */
package com.example.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.example.abase.Abase;
import com.example.abase.AbaseApp;
import com.example.abase.BaseActivity;
import com.example.adapter.SecondaryAdapter;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.model.Product1;
import com.example.model.ProductsBean;
import com.example.sfshop.R;
import com.example.swiperefreshloadlistview.TypeListActivity;
import com.example.util.DisplayUtil;
import com.example.util.ProgressDialogUtil;
import com.example.util.ToastUtil;
import com.example.view.BadgeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.IXListViewListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SecondaryActivity extends BaseActivity {
	private RadioGroup tools;
	private RadioGroup tools_two;
	private HorizontalScrollView tools_scrlllview_two;
	/**
	 * Depth-1 categories filtered out of list; each entry becomes one button in the top row.
	 */
	private List<ProductsBean> list_two = new ArrayList<ProductsBean>();
	private XListView mListView;
	/**
	 * One-based page sent to the products endpoint. It is reset to 1 whenever the category
	 * changes, advanced by load-more and stepped back when a request fails.
	 */
	int page = 1;
	/**
	 * category_id of the selected child, sent as category_id to the products endpoint.
	 */
	private int id;
	private RadioButton[] radioButtons = new RadioButton[] {};
	private List<RadioButton> radioButtons2 = new ArrayList<RadioButton>();
	private TextView text_title;
	private LinearLayout image_back;
	private ImageView go_gowuche;
	private BadgeView img_shop;
	/**
	 * Every descendant category at all depths; showThreeView scans it to find the children of the
	 * chosen parent.
	 */
	private List<ProductsBean> list;
	private EditText edit_secondary;

	@Override
	public void initUI(Bundle savedInstanceState) {

		setContentView(R.layout.type_2_activity);
		Abase.getActManager().addActivity(this);
		is_resat = true;

		tools = (RadioGroup) findViewById(R.id.tools);
		tools_two = (RadioGroup) findViewById(R.id.tools_two);
		image_back = (LinearLayout) findViewById(R.id.image_back);
		image_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		go_gowuche = (ImageView) findViewById(R.id.go_gowuche);
		img_shop = new BadgeView(this, go_gowuche);
		img_shop.setGravity(Gravity.TOP | Gravity.RIGHT);
		go_gowuche.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(SecondaryActivity.this,
						MainActivity.class);
				in.putExtra("id", 1);
				startActivity(in);
				finish();
			}
		});
		edit_secondary = (EditText) findViewById(R.id.edit_secondary);
		edit_secondary.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView textView, int actionId,
					KeyEvent keyEvent) {
				// Hides the soft keyboard, if it is showing, before the search screen opens.
				InputMethodManager imm = (InputMethodManager) edit_search
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(edit_search
							.getApplicationWindowToken(), 0);

				}
				// Every editor action opens TypeListActivity, not only the search action. The
				// trimmed text has its spaces turned into "+", so " red shoes " becomes
				// "red+shoes".
				Intent in = new Intent(SecondaryActivity.this,
						TypeListActivity.class);
				in.putExtra(
						"k",
						edit_secondary.getText().toString().trim()
								.replace(" ", "+").replace(" ", "+"));
				startActivity(in);
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});

		tools_scrlllview_two = (HorizontalScrollView) this
				.findViewById(R.id.tools_scrlllview_two);

		mListView = (XListView) findViewById(R.id.xListView);
		text_title = (TextView) findViewById(R.id.text_title);
		mListView.setPullLoadEnable(true);
		// Only pull-up loading is used; getDatas keeps pull-down refresh switched off.
		mListView.setPullRefreshEnable(false);

		mListView.setRefreshTime();
		mListView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {

				// Refresh fetches nothing; it only stops the indicator and redraws the current
				// rows.
				mListView.stopRefresh();
				if (null != adapter) {
					adapter.notifyDataSetChanged();
				}

			}

			@Override
			public void onLoadMore() {
				// Advances the page before fetching. getDatas is asynchronous, so stopLoadMore
				// runs before the response arrives, and the response handler then decides whether
				// loading stays enabled.
				page = page + 1;
				getDatas();
				mListView.stopLoadMore();
				if (null != adapter) {
					adapter.notifyDataSetChanged();
				}

			}
		});
	}

	/**
	 * Static, so a single adapter is shared by every instance of this class. A first page always
	 * replaces it and later pages append to it.
	 */
	public static SecondaryAdapter adapter;

	/**
	 * Writes the count onto the badge attached to go_gowuche and shows it; for example, 3 shows
	 * "3".
	 */
	public void setImageNum(int count) {
		img_shop.setText(count + "");
		img_shop.show();

	}

	@Override
	public void initData(Bundle savedInstanceState) {

		// Requests every descendant category for the intent extra "id"; when the extra is absent,
		// 0 is sent.
		HttpUtils.executeGet(SecondaryActivity.this,
				"categories/descendants?category_personality_id="
						+ getIntent().getIntExtra("id", 0), null,
				new HttpRequestListener() {

					@Override
					public void onSuccess(String result) {
						Log.i("TAG", result);
						JSONObject js;
						try {
							js = new JSONObject(result);
							// When status is false, error_message is shown. If that message is the
							// login-required text, the stored token is removed and the login
							// screen opens.
							if (js.getBoolean("status")) {
								String data = js.getString("data");
								Gson gson = new Gson();
								list = new ArrayList<ProductsBean>();
								list = gson.fromJson(data,
										new TypeToken<List<ProductsBean>>() {
										}.getType());
								// Keeps only the depth-1 entries for the top row, while list keeps
								// every depth for the child lookup.
								list_two = new ArrayList<ProductsBean>();
								if (list != null && list.size() > 0) {
									for (int i = 0; i < list.size(); i++) {
										if (list.get(i).getAncestry_depth() == 1) {
											list_two.add(list.get(i));
										}
									}
									showToolsView();
								} else {
									ToastUtil.show(SecondaryActivity.this,
											"数据请求异常");

								}
							} else {

								ToastUtil.show(SecondaryActivity.this,
										js.getString("error_message"));
								if (js.getString("error_message").equals("请先登录")) {
									AbaseApp.removeToken();
									Intent in = new Intent(
											SecondaryActivity.this,
											LoginActivity.class);
									startActivity(in);

								}
							}
							ProgressDialogUtil.dismiss(SecondaryActivity.this);
						} catch (JSONException e) {
							e.printStackTrace();
							ProgressDialogUtil
									.dismiss(SecondaryActivity.this);
							ToastUtil.show(SecondaryActivity.this, "数据解析失败");
						}

					}

					@Override
					public void onFailure(int errCode, String reason) {
						ProgressDialogUtil.dismiss(SecondaryActivity.this);
						ToastUtil.show(SecondaryActivity.this, reason);
					}

				});

	}

	/**
	 * Rebuilds the top row from list_two. The first button is checked and its children are shown
	 * at once, so building the row also starts the first product fetch.
	 */
	private void showToolsView() {

		if (tools.getChildCount() > 0) {
			tools.removeAllViews();
			radioButtons = new RadioButton[] {};
		}

		// The array is sized to list_two, so it holds one button per depth-1 category.
		radioButtons = new RadioButton[list_two.size()];
		for (int i = 0; i < list_two.size(); i++) {
			radioButtons[i] = new RadioButton(this);
			if (i == 0) {
				radioButtons[i].setChecked(true);
				showThreeView(list_two.get(i));
			}
			setRaidBtnAttribute(radioButtons[i], list_two.get(i), true);
			tools.addView(radioButtons[i]);
		}
	}

	/**
	 * Fetches page `page` of 10 products for category `id` and then updates the list, the adapter
	 * and the load-more state.
	 */
	private void getDatas() {

		ProgressDialogUtil.showLoading(SecondaryActivity.this);
		HttpUtils.executeGet(SecondaryActivity.this, "products?category_id="
				+ id + "&page=" + page + "&per=" + 10, null,
				new HttpRequestListener() {

					@Override
					public void onSuccess(String result) {
						ProgressDialogUtil.dismiss(SecondaryActivity.this);
						JSONObject json;
						try {
							json = new JSONObject(result);
							if (json.getBoolean("status")) {
								Gson gson = new Gson();
								List<Product1> list = gson.fromJson(
										json.getString("data"),
										new TypeToken<List<Product1>>() {
										}.getType());
								Log.i("TAG", json.getString("data").length()
										+ "\\\\\\" + list.size());
								// Page 1 discards the previous products, so the checks below treat
								// the response as a fresh listing.
								if (page == 1) {
									products = new ArrayList<Product1>();
									mListView.setPullRefreshEnable(false);
								} else {
									
									mListView.setPullRefreshEnable(false);
									mListView.setRefreshTime();
								}
								// There are three outcomes. An empty first page gets an empty
								// adapter and load-more is switched off. If products already holds
								// a first page, the new items are appended. Otherwise the data is
								// parsed into products and a new adapter is bound.
								if (list.size() == 0&&page==1) {
									adapter = new SecondaryAdapter(
											SecondaryActivity.this, list);
									mListView.setAdapter(adapter);
									mListView.setPullLoadEnable(false);
								}else if (products.size() > 0) {
									
								// A full page of 10 means more may follow
								if (list.size() > 0) {
									mListView.setPullLoadEnable(true);
									adapter.addAll(list);
									// For example, 10 items keep load-more on, while 7 items mark
									// this as the last page and switch it off.
									if (list.size()!=10) {
										mListView.setPullLoadEnable(false);
									}else{
										mListView.setPullLoadEnable(true);
									}
								} else {
									// An empty later page means nothing follows, so load-more is
									// switched off.
									mListView.setPullLoadEnable(false);
								}
							} else {
								// First non-empty page: parsed again into products and bound to a new
								// adapter.
								products = gson.fromJson(
										json.getString("data"),
										new TypeToken<List<Product1>>() {
										}.getType());
								
								adapter = new SecondaryAdapter(
										SecondaryActivity.this, products);
								mListView.setAdapter(adapter);
								if (products.size() != 10) {
									mListView.setPullLoadEnable(false);
								} else {
									mListView.setPullLoadEnable(true);
								}
								
							}
								
							} else {
								ToastUtil.show(SecondaryActivity.this,
										json.getString("error_message"));
							}
						} catch (Exception e) {

							e.printStackTrace();
							Log.i("TAG", e.toString());
							ToastUtil.show(SecondaryActivity.this, "数据解析失败");
						}
					}

					@Override
					public void onFailure(int errCode, String reason) {
						ProgressDialogUtil.dismiss(SecondaryActivity.this);
						ToastUtil.show(SecondaryActivity.this, reason);
						// The failed page was not loaded, so load-more asks for it again.
						if (page > 1) {
							// For example, if page 3 fails, page goes back to 2 and the next
							// load-more asks for page 3 again.
							page = page - 1;
						}
					}
				});

	}

	/**
	 * The list bound to the adapter on a first page. Its size above 0 is what routes later pages
	 * to the append branch.
	 */
	private List<Product1> products = new ArrayList<Product1>();

	/**
	 * Rebuilds the child row for the given parent. If at least one child exists, it selects the
	 * first child and loads page 1 of that child's products.
	 */
	private void showThreeView(ProductsBean father) {
		if (tools_two.getChildCount() > 0) {

			tools_two.removeAllViews();
			radioButtons2 = new ArrayList<RadioButton>();

		}
		// Scrolls the child row back to its start so the first child is visible.
		tools_scrlllview_two.scrollTo(0, 0);
		int num = 0;
		// Depth-2 categories whose ancestry path has the selected parent as a segment
		for (int i = 0; i < list.size(); i++) {
			// The parent itself is skipped, even though its own ancestry may match.
			if (father.getId() == list.get(i).getId()) {
				continue;
			}
			// Slashes are added on both ends so ids match whole path segments. With parent id 7,
			// ancestry "3/7" gives "/3/7/", which contains "/7/", while ancestry "3/17" gives
			// "/3/17/", which does not.
			if (("/" + list.get(i).getAncestry() + "/")
					.contains("/" + father.getId() + "/")&&list.get(i).getAncestry_depth() == 2) {
				RadioButton radioButton = new RadioButton(this);
				// The first match is checked, and id and title are set from the parent; the block
				// after the loop overrides both with the first child.
				if (num == 0) {
					id = father.getCategory_id();
					text_title.setText(father.getName());
					radioButton.setChecked(true);
				}
				num++;
				setRaidBtnAttribute(radioButton, list.get(i), false);
				tools_two.addView(radioButton);

				radioButtons2.add(radioButton);

			}
		}
		// With at least one child, the bean tagged on the first child sets the title and id, and
		// page 1 is fetched. With no children, nothing is fetched and the list keeps its previous
		// products.
		if (radioButtons2.size() > 0) {
			page = 1;
			ProductsBean p = (ProductsBean) radioButtons2.get(0).getTag();
			text_title.setText(p.getName());
			id = p.getCategory_id();
			getDatas();
		}

	}

	/**
	 * Styles a category button and attaches its click handler. The bean is stored as the tag,
	 * which showThreeView reads back from the first child.
	 */
	private void setRaidBtnAttribute(final RadioButton codeBtn,
			final ProductsBean fBean, boolean father) {
		if (codeBtn != null) {
			LinearLayout.LayoutParams rlp = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			codeBtn.setTag(fBean);
			// Top-row style. Clicking a checked parent rebuilds the child row for that parent.
			if (father) {
				rlp.setMargins(0, DisplayUtil.dip2px(this, 10), 0,
						DisplayUtil.dip2px(this, 10));
				codeBtn.setBackgroundResource(R.drawable.secondary_radio_button);
				codeBtn.setTextColor(getResources().getColorStateList(
						R.drawable.secondary_text_color_radio_button));

				codeBtn.setPadding(DisplayUtil.dip2px(this, 10 ), DisplayUtil
						.dip2px(this, 5), DisplayUtil.dip2px(this, 10),
						DisplayUtil.dip2px(this, 5));
				codeBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Only the now-checked button acts, so an unchecked button does not reload
						// anything.
						if (codeBtn.isChecked()) {
							showThreeView(fBean);
						}

					}
				});

			} else {
				rlp.setMargins(DisplayUtil.dip2px(this, 10), 0,
						DisplayUtil.dip2px(this, 10), 0);
				codeBtn.setBackground(new ColorDrawable(Color.TRANSPARENT));
				codeBtn
						.setTextColor(getResources()
								.getColorStateList(
										R.drawable.child_secondary_radio_button));
				codeBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (codeBtn.isChecked()) {
							// A child click restarts paging at 1 for that child's category and
							// fetches again.
							page = 1;
							id = fBean.getCategory_id();
							text_title.setText(fBean.getName());
							getDatas();

						}
					}
				});
			}
			codeBtn.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
			codeBtn.setTextSize(14);
			// The view id is the category id, which the RadioGroup uses to keep a single button
			// checked.
			codeBtn.setId(fBean.getId());
			codeBtn.setText(fBean.getName());
			codeBtn.setGravity(Gravity.CENTER);
			rlp.gravity = Gravity.CENTER;
			codeBtn.setLayoutParams(rlp);
		}
	}

}

/*
 * Shows a paged, sortable product list in an XListView, fed by one of six server queries chosen
 * from the launching Intent: a category listing when "id" is non-zero, otherwise a supplier's
 * products, hot products, recommended products, bargain goods or a keyword search, picked by
 * "ishome". initUI wires the title search box, the three sort buttons and the list's load-more
 * listener, then calls initData, which sends the first request. Every request shares the mutable
 * fields page, type, lsits and adapter. Sort changes, new searches and filters reset page to 1 and
 * clear lsits before requesting again, while load-more increments page so the response handler
 * appends. filter rebuilds the extra query parameters and restarts the keyword search.
 */
package com.example.swiperefreshloadlistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.abase.Abase;
import com.example.abase.BaseActivity;
import com.example.fragment.TypeFragment;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.model.Product1;
import com.example.model.SaleAttributeVo;
import com.example.sfshop.R;
import com.example.util.ProgressDialogUtil;
import com.example.util.ToastUtil;
import com.example.view.FilterPopupWindow;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONObject;

/**
 * Each request method reads page, type and per from these fields when it builds its URL, so
 * changing them between calls changes what the next request fetches.
 */
public class TypeListActivity extends BaseActivity {
	private XListView mListView; 
	/**
	 * Created on the first page of a response, bound either to lsits or to an empty list, and
	 * appended to on later pages. It is null until the first successful response, which is why
	 * every notifyDataSetChanged call is guarded.
	 */
	public static TypeListAdapter adapter;
	private Handler handler ; 
	/**
	 * Page number sent as "page", starting at 1; reset to 1 whenever the sort, keyword or filter
	 * changes, and incremented by onLoadMore.
	 */
	private int page = 1; 
	/**
	 * Category id from the Intent; any non-zero value sends every reload to getDatas, while 0 lets
	 * ishome pick the source.
	 */
	private int id;
	/**
	 * Read only by the response handlers: a later page is appended only while this is false, and
	 * the code here only ever assigns false.
	 */
	private Boolean isRefresh = false;
	/**
	 * Rows of the first page. Each handler treats an empty lsits as a fresh listing and replaces
	 * it with the parsed response; a non-empty one means later pages are passed to the adapter
	 * through addAll.
	 */
	private List<Product1> lsits = new ArrayList<Product1>();
	/**
	 * Page size sent as "per"; the handlers compare page length against a literal 10, so any page
	 * shorter than 10 is taken as the last one.
	 */
	private int per = 10;
	/**
	 * Search keyword, stored with spaces already turned into "+" so it can go straight into the
	 * query string.
	 */
	private String k = "" ;
	/**
	 * Sort key sent as "order_key" in the form "field,direction"; each sort button overwrites it
	 * before reloading.
	 */
	private String type = "sales_num,asc";
	/**
	 * Path segment used in the supplier product URLs and passed to TypeFragment.
	 */
	private String supplier ="";
	/**
	 * Created the first time top_btn is tapped, then only shown or hidden.
	 */
	private TypeFragment home; 
	/**
	 * Each of these three flags holds the direction its sort button applies on the next tap: true
	 * gives ascending, false descending, and the tap flips it. The other buttons read it only to
	 * choose their gray arrow.
	 */
	private Boolean flag_price = true ;
	private Boolean flag_desc = true ;
	private Boolean flag_comments_numcom = true ;
	/**
	 * The transaction begun here is replaced by a fresh beginTransaction before each use, because
	 * a committed transaction cannot be committed again.
	 */
	FragmentManager fm  = getSupportFragmentManager();
	FragmentTransaction ft = fm.beginTransaction();
	private ImageButton top_btn ;
	/**
	 * When id is 0 this selects the request; any value other than 1 to 4 falls through to keyword
	 * search.
	 */
	private int ishome = 0 ; // 1 分类页  2 热门   3推荐    4  banner 
	/**
	 * Category id for the bargain-goods request; a non-zero value also makes the default sort
	 * button order by "id" instead of "sales_num".
	 */
	private int idd ;
	/**
	 * Container hidden while TypeFragment is shown and made visible again by getTypeDatas.
	 */
	private LinearLayout rr;
	RadioButton youhuilv_desc; RadioButton price_desc ; RadioButton none_desc ;
    FilterPopupWindow popupWindow;
    private int category_id;
    private TextView tv_sx;
    private FrameLayout realtabcontent;
    /**
     * Filter options returned with a keyword search; replaced only when a search returns at least
     * one item, so an empty result keeps the previous options for the filter popup.
     */
    SaleAttributeVo conditions_hash = new SaleAttributeVo();
	@Override
	public void initUI(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_marct);
		home= null;
		Abase.getActManager().addActivity(this);
	 	img_xx.setVisibility(View.GONE);
		img_sm.setVisibility(View.VISIBLE);
		edit.setVisibility(View.VISIBLE);
		realtabcontent = (FrameLayout)findViewById(R.id.realtabcontent);
	 	img_sm.setImageResource(R.drawable.saoyisao_type);
		top_btn = (ImageButton)findViewById(R.id.top_btn); 
		rr =  (LinearLayout)findViewById(R.id.rr);
		// Swaps the list container for the supplier category fragment, adding it under the tag
		// "type" on first use; getTypeDatas performs the reverse swap.
		top_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				rr.setVisibility(View.GONE);
				ft = fm.beginTransaction();
				if(home == null){
					 home = new TypeFragment(supplier);
					ft.add(R.id.realtabcontent,home,"type");
			 	}
				ft.show(home);
				ft.commit();
			}
		});
		 /**标题栏的输入框*/
		 edit.setBackgroundDrawable(getResources().getDrawable(R.drawable.editbg_type));
		 // The title field acts as a button: tapping it replaces the title bar with the real
		 // search row and moves focus and the soft keyboard to edit_search.
		 edit.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View arg0) {
			 	rl_title.setVisibility(View.GONE);
			 	linear_search.setVisibility(View.VISIBLE);
			 	// Focusability is turned back on here because submitting a search turns it off.
			 	edit_search.setFocusable(true);
			 	edit_search.setFocusableInTouchMode(true);
			 	edit_search.requestFocus();
	        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(edit_search, 0);	
			}
		});

		 // Leaves the search without changing k, the filter or the list.
		 tv_cancle.setOnClickListener(new View.OnClickListener() {  
			 @Override  
			 public void onClick(View v) {  
				 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				 imm.hideSoftInputFromWindow(edit_search.getWindowToken(), 0);
				 rl_title.setVisibility(View.VISIBLE);
				 linear_search.setVisibility(View.GONE);
			 }
		 });
		 /**搜索输入框*/
		 edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	            @Override
	            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
	            	InputMethodManager imm = (InputMethodManager) edit_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	                if (imm.isActive()) {
	                    imm.hideSoftInputFromWindow(edit_search.getApplicationWindowToken(), 0);
	                }  
	                rl_title.setVisibility(View.VISIBLE);
	                linear_search.setVisibility(View.GONE);  
	                // Example: "  red  shoes " becomes "red++shoes"; only the ends are trimmed, so
	                // each inner space becomes its own plus.
	                k = edit_search.getText().toString().trim().replace(" ", "+");
	                Log.i("TAG", k);
			         /*搜索后取消焦点*/
					edit_search.setFocusable(false);
					edit_search.setFocusableInTouchMode(false);
					edit_search.requestFocus();
						
			        page = 1;
		 		 	lsits.clear();
		 	 		if(adapter != null){
		 				adapter.notifyDataSetChanged();
	                }
		 		 	// Earlier filters are dropped, and id, ishome and idd are zeroed so that every
		 		 	// later sort or load-more also goes to getDatasByK.
		 		 	filterParams = "";
		 	 		edit.setText(k);
		 	 		id = 0;
					ishome = 0 ;
					idd = 0;
					page = 1;	
				    getDatasByK(k);
	                // Returning false leaves the editor action unconsumed.
	                return false;
	            }  
	        });  
		 
		 
		 rl_title.setVisibility(View.VISIBLE);
		 bianji.setVisibility(View.GONE);
		// img_sm ends up as a back arrow; its click only finishes the activity.
		img_sm.setImageResource(R.drawable.back2);
		findViewById(R.id.type_ll).setVisibility(View.VISIBLE);
		img_sm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
  
		 youhuilv_desc = (RadioButton)findViewById(R.id.youhuilv_desc); 
		 price_desc = (RadioButton)findViewById(R.id.price_desc); 
		 none_desc = (RadioButton)findViewById(R.id.none_desc); 
		 tv_sx = (TextView)findViewById(R.id.tv_sx);

		 // Default sort button. On the first tap (flag true) it sets ascending order and on the
		 // next descending; the key is "id" for a bargain listing (idd non-zero) and "sales_num"
		 // otherwise. Example: two taps from the start give "sales_num,asc" and then
		 // "sales_num,desc".
		 none_desc.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
		 		none_desc.setChecked(true);
		 		page = 1;

		 		Drawable nav_up;
		 		// Repaints the other two buttons' arrows gray, choosing up or down from their own
		 		// flags, so only the tapped button shows a yellow arrow.
		 		if(!flag_desc){
		 			 nav_up=getResources().getDrawable(R.drawable.buttom_gary);
	                 nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
	                 youhuilv_desc.setCompoundDrawables(null, null, nav_up, null); 
		 			
		 		}else{
		 			 nav_up=getResources().getDrawable(R.drawable.top_gary);
	                 nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
	                 youhuilv_desc.setCompoundDrawables(null, null, nav_up, null); 
		 	 
		 		}
		 		 if(flag_price){
		 			 nav_up=getResources().getDrawable(R.drawable.top_gary);
	                 nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
	                 price_desc.setCompoundDrawables(null, null, nav_up, null);
		 		 }else{
		 			nav_up=getResources().getDrawable(R.drawable.buttom_gary);
	                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
	                price_desc.setCompoundDrawables(null, null, nav_up, null);
		 		 }
		 		 
		 		 if(flag_comments_numcom){
		 			 nav_up=getResources().getDrawable(R.drawable.top_yellow);
	                 nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
	                 none_desc.setCompoundDrawables(null, null, nav_up, null);
	                if(idd != 0){
	                	type = "id,asc";
	                }else{
	                	type = "sales_num,asc";
	                }
		 			flag_comments_numcom = false;
		 			 
		 		 }else{
		 			nav_up=getResources().getDrawable(R.drawable.buttom_yellow);
	                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
	                none_desc.setCompoundDrawables(null, null, nav_up, null);
		 			flag_comments_numcom = true;
		 			 if(idd != 0){
		                	type = "id,desc";
		                }else{
		                	type = "sales_num,desc";
		                }
		 		 }


		 		// The rows are cleared before reloading so the handler sees an empty lsits and
		 		// rebuilds the adapter from page 1 instead of appending.
		 		page = 1;
		 	 	lsits.clear();
		  		if(adapter != null){
					adapter.notifyDataSetChanged();
                }
		 		// Same dispatch as in initData and onLoadMore: a non-zero id wins over ishome, and
		 		// ishome picks among the other sources.
		 		if(id == 0){

		 			if(ishome == 1){
		 				getTypeDatasByK();		 			
		 			}else if(ishome == 2){
		 				getHot("home/hot_products");  
		 			}else if(ishome == 3){
		 				getHot("products/tj_product_list"); 
		 			}else if(ishome == 4){
		 				getHomeDatas(idd);
		 			}else{
		 				getDatasByK(k);
		 			}
		 		}else{
		 			getDatas();
		 		}
		 	}
		 });
		 
		
		 // Sorts by "yhl" with the same two-state toggle: with flag_desc true a tap requests
		 // "yhl,asc" and flips the flag, so the next tap requests "yhl,desc".
		 youhuilv_desc.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
		 		youhuilv_desc.setChecked(true);
		 		page = 1;
		 		Drawable nav_up;

		 		if(flag_comments_numcom){
		 			 nav_up=getResources().getDrawable(R.drawable.top_gary);
	                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
	                none_desc.setCompoundDrawables(null, null, nav_up, null);
		 		}else{
		 			nav_up=getResources().getDrawable(R.drawable.buttom_gary);
	                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
	                none_desc.setCompoundDrawables(null, null, nav_up, null);
		 		}
		 		 
		 		 if(!flag_price){
		 			 nav_up=getResources().getDrawable(R.drawable.buttom_gary);
	                 nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
	                 price_desc.setCompoundDrawables(null, null, nav_up, null);
		 		 }else{
		 			nav_up=getResources().getDrawable(R.drawable.top_gary);
	                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
	                price_desc.setCompoundDrawables(null, null, nav_up, null);
		 		 }

		 		 if(flag_desc){
		 			 nav_up=getResources().getDrawable(R.drawable.top_yellow);
	                 nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
	                 youhuilv_desc.setCompoundDrawables(null, null, nav_up, null);
	                 type = "yhl,asc";
		 			 flag_desc = false;
		 			 
		 		 }else{
		 			nav_up=getResources().getDrawable(R.drawable.buttom_yellow);
	                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
	                youhuilv_desc.setCompoundDrawables(null, null, nav_up, null);
	                type = "yhl,desc";
		 			flag_desc = true;
		 		 }
		 		 
		 		// Cleared after type is set, so the reload starts from page 1 in the new order.
		 		lsits.clear();
		 		
		 		page = 1;
		 		if(adapter != null){
					adapter.notifyDataSetChanged();
	            }
		 		 if(id == 0){
		 			if(ishome == 1){
		 				getTypeDatasByK();		 			
		 			}else if(ishome == 2){
		 				getHot("home/hot_products");  
		 			}else if(ishome == 3){
		 				getHot("products/tj_product_list"); 
		 			}else if(ishome == 4){
		 				getHomeDatas(idd);
		 			}else{
		 				getDatasByK(k);
		 			}
		 		}else{
		 			getDatas();
		 		}
		 	}
		 });
		 
		 // Price sort toggle. Starting with flag_price true, the first tap requests "price,asc"
		 // and the second "price,desc", painting the arrow up and then down in yellow.
		 price_desc.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
		 		price_desc.setChecked(true);
		 	 
		 		Drawable nav_up;
		 		if(flag_comments_numcom){
                 nav_up=getResources().getDrawable(R.drawable.top_gary);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                none_desc.setCompoundDrawables(null, null, nav_up, null);

		 		}else{
		 			nav_up=getResources().getDrawable(R.drawable.buttom_gary);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                none_desc.setCompoundDrawables(null, null, nav_up, null);
		 		}
		 		 if(flag_desc){
		 			 nav_up=getResources().getDrawable(R.drawable.top_gary);
                 nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                 youhuilv_desc.setCompoundDrawables(null, null, nav_up, null);
		 		 }else{
		 			nav_up=getResources().getDrawable(R.drawable.buttom_gary);
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                youhuilv_desc.setCompoundDrawables(null, null, nav_up, null);
		 		 }
		 		 
		 		 if(!flag_price){
		 			 nav_up=getResources().getDrawable(R.drawable.buttom_yellow);
		             nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
		             price_desc.setCompoundDrawables(null, null, nav_up, null);
		             type = "price,desc";
			 		 flag_price = true;
		 		 }else{
		 			nav_up=getResources().getDrawable(R.drawable.top_yellow);
		            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
		            price_desc.setCompoundDrawables(null, null, nav_up, null);
		            type = "price,asc";
			 		flag_price = false;
		 		 }
		 		page = 1;
		 		lsits.clear();
		 		if(adapter != null){
					adapter.notifyDataSetChanged();
                }
		 		if(id == 0){
		 			if(ishome == 1){
		 				getTypeDatasByK();		 			
		 			}else if(ishome == 2){
		 				getHot("home/hot_products");  
		 			}else if(ishome == 3){
		 				getHot("products/tj_product_list"); 
		 			}else if(ishome == 4){
		 				getHomeDatas(idd);
		 			}else{
		 				getDatasByK(k);
		 			}
		 		}else{
		 			getDatas();
		 		}
		 	}
		 });
		handler = new Handler(); 
		mListView = (XListView) findViewById(R.id.xListView); 
		// Both pull directions start enabled; after each response the handlers switch them from
		// the page number and the page length.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setRefreshTime();
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			 @Override 
			 public void onRefresh() {
				// Pull-to-refresh sends no request; it only closes the header and redraws the rows
				// already held.
				mListView.stopRefresh();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			 }
			 @Override 
			 public void onLoadMore() {  
				 // Moves to the next page and sends the current source's request again; with lsits
				 // non-empty, the handler appends the result. Example: after a full first page of
				 // 10, page becomes 2 and the second page is added below it.
				 page = page +1 ;
				 isRefresh = false;

				 if(id == 0){
					 // 1 分类页  2 热门   3推荐    4  banner
					 if(ishome == 1){
						 getTypeDatasByK();		 			
					 }else if(ishome == 2){
						 getHot("home/hot_products");  
					 }else if(ishome == 3){
						 getHot("products/tj_product_list"); 
					 }else if(ishome == 4){
						 getHomeDatas(idd);
					 }else{
						 getDatasByK(k);
					 }
				 }else{
					 getDatas();
				 }
				// The footer is stopped as soon as the request is sent; the new rows arrive later
				// in the request callback.
				mListView.stopLoadMore();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} 
		});
		
		
		
		// Calls the private no-argument initData, not the empty Bundle override.
		initData();
	}

	/**
	 * 按分类加载商品
	 */
	private void getDatas() {
		// Uses ProgressDialogUtil's loading dialog, dismissed in both callbacks, while getHot,
		// getTypeDatas, getTypeDatasByK and getDatasByK use showProgressBar instead.
		ProgressDialogUtil.showLoading(this);
        // Example: id 5, page 2 and type "price,asc" give
        // "products?category_id=5&page=2&order_key=price,asc&per=10".
        HttpUtils.executeGet(this,"products?category_id=" + id +"&page=" + page + "&order_key=" + type + "&per=" + per, null, new HttpRequestListener() {
			@Override
			public void onSuccess(String result) {
				ProgressDialogUtil.dismiss(TypeListActivity.this);
				try {
					JSONObject json = new JSONObject(result);
		 					
					// A false "status" ends the screen: its error_message is shown and the
					// activity finishes.
					if (json.getBoolean("status")) {
						Gson gson = new Gson();
					    List<Product1> list  = gson.fromJson(json.getString("data"), new TypeToken<List<Product1>>(){}.getType());
						Log.i("TAG", json.getString("data")
								.length() + "\\\\\\" + list.size() + "");
						
						 // Pull-to-refresh is turned off on the first page and back on for later
						 // pages.
						 if (page == 1) {
								mListView.setPullRefreshEnable(false);
							} else {
								mListView.setPullRefreshEnable(true);
								mListView.setRefreshTime();
							}

						// Three cases follow. An empty first page binds an adapter over the empty
						// list and stops load-more. If lsits already holds the first page, a
						// non-empty page is appended and load-more stays on only if that page had
						// exactly 10 items, while an empty page stops load-more. Otherwise lsits
						// is empty, so the data is parsed again into lsits and a new adapter is
						// bound. Example: pages of 10 and then 4 items give 14 rows and no further
						// loading.
						if (list.size() == 0 && page == 1) {
							adapter = new TypeListAdapter(TypeListActivity.this, list);
							mListView.setAdapter(adapter);

							mListView.setPullLoadEnable(false);
						} else if (lsits.size() > 0) {
							if (list.size() > 0) {
								mListView.setPullLoadEnable(true);
								if (!isRefresh) {
									adapter.addAll(list);
									if (list.size() != 10) {
										mListView.setPullLoadEnable(false);
									} else {
										mListView.setPullLoadEnable(true);
									}
								}
							} else {
								 mListView.setPullLoadEnable(false);
							}
						} else {
							// Parsed a second time so that lsits holds its own list, separate from
							// the local list above.
							lsits = gson.fromJson(json.getString("data"), new TypeToken<List<Product1>>() {}.getType());								 
							adapter = new TypeListAdapter(TypeListActivity.this, lsits);
							mListView.setAdapter(adapter);
							if (lsits.size() != 10) {
								mListView.setPullLoadEnable(false);
							} else {
								mListView.setPullLoadEnable(true);
							}
						}
					} else {
						ToastUtil.show(TypeListActivity.this, json.getString("error_message"));
						finish();
					}
				} catch (Exception e) {
	 
					// A JSON or Gson failure, including a missing key, ends up here and only shows
					// a toast; the activity stays open.
					e.printStackTrace();
					Log.i("TAG", e.toString());
					ToastUtil.show(TypeListActivity.this, "数据解析失败");
				}
			}

			@Override
			public void onFailure(int errCode, String reason) {
				// A network or HTTP failure shows the reason text and keeps the current rows.
				ProgressDialogUtil.dismiss(TypeListActivity.this);
				ToastUtil.show(TypeListActivity.this, reason);
			}
		});

	}
	
	
	
	
	/**
	 * 首页 banner 特价商品
	 */
	private void getHomeDatas(int idd) {
		// Same paging logic as getDatas, against the bargain-goods endpoint with idd as
		// category_id. It never changes pull-to-refresh, which keeps whatever state it had before.
		ProgressDialogUtil.showLoading(this);
        HttpUtils.executeGet(this,"products/bargain_goods?category_id=" + idd +"&page=" + page + "&order_key=" + type + "&per=" + per, null, new HttpRequestListener() {
			@Override
			public void onSuccess(String result) {
				ProgressDialogUtil.dismiss(TypeListActivity.this);
				try {
					JSONObject json = new JSONObject(result);
		 					
					if (json.getBoolean("status")) {
						Gson gson = new Gson();
					    List<Product1> list  = gson.fromJson(json.getString("data"), new TypeToken<List<Product1>>(){}.getType());
						Log.i("TAG", json.getString("data")
								.length() + "\\\\\\" + list.size() + "");
	 					
						if (list.size() == 0 && page == 1) {
							adapter = new TypeListAdapter(TypeListActivity.this, list);
							mListView.setAdapter(adapter);

							mListView.setPullLoadEnable(false);
						} else if (lsits.size() > 0) {
							if (list.size() > 0) {
								mListView.setPullLoadEnable(true);
								if (!isRefresh) {
									adapter.addAll(list);
									if (list.size() != 10) {
										mListView.setPullLoadEnable(false);
									} else {
										mListView.setPullLoadEnable(true);
									}
								}
							} else {
								 mListView.setPullLoadEnable(false);
							}
						} else {
							lsits = gson.fromJson(json.getString("data"), new TypeToken<List<Product1>>() {}.getType());								 
							adapter = new TypeListAdapter(TypeListActivity.this, lsits);
							mListView.setAdapter(adapter);
							if (lsits.size() != 10) {
								mListView.setPullLoadEnable(false);
							} else {
								mListView.setPullLoadEnable(true);
							}
						}
					} else {
						ToastUtil.show(TypeListActivity.this, json.getString("error_message"));
						finish();
					}
				} catch (Exception e) {
	 
					e.printStackTrace();
					ToastUtil.show(TypeListActivity.this, "数据解析失败");
				}
			}

			@Override
			public void onFailure(int errCode, String reason) {
				ProgressDialogUtil.dismiss(TypeListActivity.this);
				ToastUtil.show(TypeListActivity.this, reason);
			}
		});

	}

	
	
	
	
	
	
	/**
	 * Empty override of the BaseActivity hook; setup happens in the private initData called from
	 * initUI.
	 */
	@Override
	public void initData(Bundle savedInstanceState) {

	}

	/**
	 * Reads the launch Intent and sends the first request. Example: id 0 and ishome 4 with idd 7
	 * set type to "id,asc" and request bargain goods for category 7.
	 */
	private void initData() {
		id = getIntent().getIntExtra("id",0);
		tv_sx.setVisibility(View.GONE);
		if(id == 0){
			ishome  = getIntent().getIntExtra("ishome",0);  
			// ishome 1 also reads the supplier from the "type" extra and an optional category from
			// "c_id"; a "c_id" of 0 requests the supplier's products without a category.
			if(getIntent().getIntExtra("ishome",0) == 1){
				supplier = getIntent().getStringExtra("type"); 
				category_id = getIntent().getIntExtra("c_id",0);
				top_btn.setVisibility(View.GONE);
				getTypeDatasByK();		 			
			}else  if(getIntent().getIntExtra("ishome",0) == 2){
				top_btn.setVisibility(View.GONE);
				getHot("home/hot_products");  
			}else  if(getIntent().getIntExtra("ishome",0) == 3){
				top_btn.setVisibility(View.GONE);
				getHot("products/tj_product_list");  
			}else  if(getIntent().getIntExtra("ishome",0) == 4){
				top_btn.setVisibility(View.GONE);
				idd = getIntent().getIntExtra("idd",0); 
				type = "id,asc";  
				getHomeDatas(idd);
			}else{
				 // The keyword branch requires a "k" extra: without it getStringExtra returns null
				 // and trim throws.
				 k= getIntent().getStringExtra("k").trim().replace(" ", "+");
				 edit.setText(k);
				 getDatasByK(k);
				 // The filter entry tv_sx is shown only for keyword searches; every other branch
				 // hides it.
				 tv_sx.setVisibility(View.VISIBLE);
				top_btn.setVisibility(View.GONE);
			}

		}else{
			 top_btn.setVisibility(View.GONE);
			 getDatas();	
		}

	}
 
		/**
		 * 首页热门 / 推荐
		 */
		public void getHot( String path) {
			showProgressBar();
	        HttpUtils.executeGet(this,path + "?page=" +page + "&order_key=" + type + "&per=" + per, null, new HttpRequestListener() {
				@Override
				public void onSuccess(String result) {
					dismissProgressBar();
					try {
						JSONObject json = new JSONObject(result);
						Log.i("TAG", result);
			 		 	 
						if (json.getBoolean("status")) {
							Gson gson = new Gson();
						    List<Product1> list  = gson.fromJson(json.getString("data"), new TypeToken<List<Product1>>(){}.getType());
							Log.i("TAG", json.getString("data")
									.length() + "\\\\\\" + list.size() + "");
							
							 if (page == 1) {
									mListView.setPullRefreshEnable(false);
								} else {
									mListView.setPullRefreshEnable(true);
									mListView.setRefreshTime();
								}
							
							if (list.size() == 0 && page == 1) {
								adapter = new TypeListAdapter(TypeListActivity.this, list);
								mListView.setAdapter(adapter);

								mListView.setPullLoadEnable(false);
							} else if (lsits.size() > 0) {
								if (list.size() > 0) {
									mListView.setPullLoadEnable(true);
									if (!isRefresh) {
										adapter.addAll(list);
										if (list.size() != 10) {
											mListView.setPullLoadEnable(false);
										} else {
											mListView.setPullLoadEnable(true);
										}
									}
								} else {
									 mListView.setPullLoadEnable(false);
								}
							} else {
								lsits = gson.fromJson(json.getString("data"), new TypeToken<List<Product1>>() {}.getType());								 
								adapter = new TypeListAdapter(TypeListActivity.this, lsits);
								mListView.setAdapter(adapter);
								if (lsits.size() != 10) {
									mListView.setPullLoadEnable(false);
								} else {
									mListView.setPullLoadEnable(true);
								}
							}
						} else {
							ToastUtil.show(TypeListActivity.this, json.getString("error_message"));
							finish();
						}
					} catch (Exception e) {
		 			 
						e.printStackTrace();
						ToastUtil.show(TypeListActivity.this, "数据解析失败");
					}
				}

				@Override
				public void onFailure(int errCode, String reason) {
					// A failure only hides the progress bar; no message is shown.
					dismissProgressBar();
				}
			});

		}
		
		
		
		
	/**
	 * 按店铺分类加载商品
	 */
	public void getTypeDatas(int id) {
		// Storing category_id means later sorts or load-more calls that go through getTypeDatasByK
		// (ishome 1) keep this category; ishome itself is not changed here.
		category_id = id;
		page = 1;
		rr.setVisibility(View.VISIBLE);
		if(home != null){
			ft = fm.beginTransaction();
			// hide keeps the fragment instance, so top_btn can show it again without adding it a
			// second time.
			ft.hide(home);
			ft.commit();
		}
		lsits.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		showProgressBar();
        // Example: supplier "s", category 3, page 1 and the default sort give
        // "supplier/s/category_products?page=1&order_key=sales_num,asc&category_id=3&per=10".
        HttpUtils.executeGet(this,"supplier/" + supplier +"/category_products?page=" +page + "&order_key=" + type + "&category_id="+ category_id + "&per=" + per, null, new HttpRequestListener() {
			@Override
			public void onSuccess(String result) {
				dismissProgressBar();
				try {
					JSONObject json = new JSONObject(result);
		 			
					if (json.getBoolean("status")) {
						Gson gson = new Gson();
					    List<Product1> list  = gson.fromJson(json.getString("data"), new TypeToken<List<Product1>>(){}.getType());
						Log.i("TAG", json.getString("data")
								.length() + "\\\\\\" + list.size() + "");
						
						 if (page == 1) {
								mListView.setPullRefreshEnable(false);
							} else {
								mListView.setPullRefreshEnable(true);
								mListView.setRefreshTime();
							}
						if (list.size() == 0 && page == 1) {
							adapter = new TypeListAdapter(TypeListActivity.this, list);
							mListView.setAdapter(adapter);

							mListView.setPullLoadEnable(false);
						} else if (lsits.size() > 0) {
							if (list.size() > 0) {
								mListView.setPullLoadEnable(true);
								if (!isRefresh) {
									adapter.addAll(list);
									if (list.size() != 10) {
										mListView.setPullLoadEnable(false);
									} else {
										mListView.setPullLoadEnable(true);
									}
								}
							} else {
								 mListView.setPullLoadEnable(false);
							}
						} else {
							lsits = gson.fromJson(json.getString("data"), new TypeToken<List<Product1>>() {}.getType());								 
							adapter = new TypeListAdapter(TypeListActivity.this, lsits);
							mListView.setAdapter(adapter);
							if (lsits.size() != 10) {
								mListView.setPullLoadEnable(false);
							} else {
								mListView.setPullLoadEnable(true);
							}
						}
					} else {
						ToastUtil.show(TypeListActivity.this, json.getString("error_message"));
						finish();
					}
				} catch (Exception e) {
 				 
					e.printStackTrace();
					ToastUtil.show(TypeListActivity.this, "数据解析失败");
				}
			}

			@Override
			public void onFailure(int errCode, String reason) {
				dismissProgressBar();
			}
		});

	}

		/**
		 * 加载店铺（可选分类）商品
		 */
		public void getTypeDatasByK() {
			showProgressBar();
			String url;
			// category_id is added only when it is non-zero, and per is written as a literal 10
			// instead of the per field.
			if(category_id != 0){
				 url ="supplier/" + supplier +"/category_products?page=" +page + "&order_key=" + type + "&per=10"+"&category_id="+ category_id;

			}else{
				 url  = "supplier/" + supplier +"/category_products?page=" +page + "&order_key=" + type + "&per=10";

			}
			Log.i("TAG",url );
	        HttpUtils.executeGet(this,url, null, new HttpRequestListener() {
				@Override
				public void onSuccess(String result) {
					 try {
						JSONObject json = new JSONObject(result);
			 					
						if (json.getBoolean("status")) {
							Gson gson = new Gson();
						    List<Product1> list  = gson.fromJson(json.getString("data"), new TypeToken<List<Product1>>(){}.getType());
							Log.i("TAG", json.getString("data")
									.length() + "\\\\\\" + list.size() + "");
							
							 if (page == 1) {
									mListView.setPullRefreshEnable(false);
								} else {
									mListView.setPullRefreshEnable(true);
									mListView.setRefreshTime();
								}
							if (list.size() == 0 && page == 1) {
								adapter = new TypeListAdapter(TypeListActivity.this, list);
								mListView.setAdapter(adapter);

								mListView.setPullLoadEnable(false);
							} else if (lsits.size() > 0) {
								if (list.size() > 0) {
									mListView.setPullLoadEnable(true);
									if (!isRefresh) {
										adapter.addAll(list);
										if (list.size() != 10) {
											mListView.setPullLoadEnable(false);
										} else {
											mListView.setPullLoadEnable(true);
										}
									}
								} 
							} else {
								lsits = gson.fromJson(json.getString("data"), new TypeToken<List<Product1>>() {}.getType());								 
								adapter = new TypeListAdapter(TypeListActivity.this, lsits);
								mListView.setAdapter(adapter);
								if (lsits.size() != 10) {
									mListView.setPullLoadEnable(false);
								} else {
									mListView.setPullLoadEnable(true);
								}
							}
						} else {
							ToastUtil.show(TypeListActivity.this, json.getString("error_message"));
							finish();
						}
							// Also reached after finish(), so the progress bar is hidden for both
							// status outcomes; on an exception the catch block hides it instead.
							dismissProgressBar();
					} catch (Exception e) {
						
						e.printStackTrace();
						ToastUtil.show(TypeListActivity.this, "数据解析失败");
						dismissProgressBar();
					}
				}
				@Override
				public void onFailure(int errCode, String reason) {
					dismissProgressBar();
				}
			});

		}
		
		
		/**
		 * 关键字搜索商品
		 */
		public void getDatasByK(String k) {
			// Example: k "red+shoes", filterParams "&b=1" and page 1 give
			// "home/search_products?k=red+shoes&b=1&page=1&order_key=sales_num,asc&per=10&personality_id=1".
			showProgressBar();
			tv_sx.setVisibility(View.VISIBLE);
			 HttpUtils.executeGet(this,"home/search_products?k=" +k  + (!filterParams.equals("")?filterParams:"") +   "&page=" + page + "&order_key=" + type + "&per=" + per +"&personality_id=1", null, new HttpRequestListener() {
				@Override
				public void onSuccess(String result) {
					dismissProgressBar();
					try {
						// A successful response also restores the normal title bar, in case the
						// search row was still open.
						rl_title.setVisibility(View.VISIBLE);
						linear_search.setVisibility(View.GONE);  
						JSONObject json = new JSONObject(result);
			 				
						if (json.getBoolean("status")) {
							Gson gson = new Gson();
						    List<Product1> list  = gson.fromJson(json.getString("data"), new TypeToken<List<Product1>>(){}.getType());
							Log.i("TAG", json.getString("data")
									.length() + "\\\\\\" + list.size() + "");
							Log.i("TAG", json.getString("conditions_hash") + "\\\\\\" + "");
							
							// Only a non-empty result updates the filter options.
							if(list.size() != 0){
								conditions_hash = gson.fromJson(json.getString("conditions_hash"), SaleAttributeVo.class);
							} 
							// The listener is set again after each successful search so that it
							// sees the latest conditions_hash. With no filter applied, every tap
							// builds a new popup from those options; once a filter is set, an
							// existing popup is reused with its state, and a new one is built only
							// if none exists yet.
							tv_sx.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
						 			if(filterParams.equals("")){
						 				popupWindow = new FilterPopupWindow(TypeListActivity.this, conditions_hash);

							 			popupWindow.setAnimationStyle(R.anim.activity_in_right_left_anim);
						    			}else if(popupWindow == null){
						    				popupWindow = new FilterPopupWindow(TypeListActivity.this, conditions_hash);

							 			popupWindow.setAnimationStyle(R.anim.activity_in_right_left_anim);
						    			}
									popupWindow.showFilterPopup(tv_sx);

								}
							});
						
							if (page == 1) {
								mListView.setPullRefreshEnable(false);
							} else {
								mListView.setPullRefreshEnable(true);
								mListView.setRefreshTime();
							}
							if (list.size() == 0 && page == 1) {
								adapter = new TypeListAdapter(TypeListActivity.this, list);
								mListView.setAdapter(adapter);

								mListView.setPullLoadEnable(false);
							} else if (lsits.size() > 0) {
								if (list.size() > 0) {
									mListView.setPullLoadEnable(true);
									if (!isRefresh) {
										adapter.addAll(list);
										if (list.size() != 10) {
											mListView.setPullLoadEnable(false);
										} else {
											mListView.setPullLoadEnable(true);
										}
									}
								} else {
									 mListView.setPullLoadEnable(false);
								}
							} else {
								lsits = gson.fromJson(json.getString("data"), new TypeToken<List<Product1>>() {}.getType());								 
								adapter = new TypeListAdapter(TypeListActivity.this, lsits);
								mListView.setAdapter(adapter);
								if (lsits.size() != 10) {
									mListView.setPullLoadEnable(false);
								} else {
									mListView.setPullLoadEnable(true);
								}
							}
						} else {
							ToastUtil.show(TypeListActivity.this, json.getString("error_message"));
							finish();
						}
	 
					} catch (Exception e) {
 
						e.printStackTrace();
						ToastUtil.show(TypeListActivity.this, "数据解析失败");
	 			   }
				}
				@Override
				public void onFailure(int errCode, String reason) {
					dismissProgressBar();
 				}
			});

		}
		
		/**标记   筛选*/
		String filterParams = ""; 
		/**
		 * Applies filter choices to the current keyword: each non-empty argument is appended as
		 * "&" plus the argument, then the search restarts at page 1. All four arguments must be
		 * non-null, since equals is called on each. Example: brands "b=1", catalog "", emall "",
		 * price "p=2" give filterParams "&b=1&p=2".
		 */
		public void filter(String brands, String catalog, String emall, String price){
			lsits.clear();
			if (adapter != null) {
					adapter.notifyDataSetChanged();
			}
 	 		edit.setText(k);
 	 		// Zeroing id, ishome and idd makes later sorts and load-more calls repeat the keyword
 	 		// search with these filters.
 	 		id = 0;
			ishome = 0;
			idd = 0;
			page = 1;

			// Rebuilt from scratch, so earlier selections do not add up across calls.
			filterParams = "";
	 		if(!brands.equals("")){
	 			filterParams = "&"+brands;
	 		}
	 		if(!catalog.equals("")){
	 			filterParams = filterParams + "&"+ catalog;
	 		}
	 		if(!emall.equals("")){
	 			filterParams = filterParams + "&"+ emall;
	 		}
	 		if(!price.equals("")){
	 			filterParams = filterParams + "&"+ price;
	 		}
	 	
	    	getDatasByK(k);
		}
		
		
	  
}

/*
 * Shows the shopping cart as an expandable list in which each group is one supplier and its
 * children are that supplier's items. getListData fetches cart/show_cart, parses the data array
 * with Gson into the static lists of groups, and flattens every group's items into the static
 * list. The adapter writes checkbox and quantity changes into those group objects and posts them
 * to orders/dynamic or cart/change. It then sends message 10 with a fresh flat item list, so the
 * fragment handler refills list and update() recomputes the total, the checkout label, the
 * select-all box and the MainActivity badge. The edit toggle switches popCheckOut between checkout
 * mode and delete mode, and the current mode is read back from its text.
 */
package com.example.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.abase.Abase;
import com.example.abase.AbaseApp;
import com.example.abase.BaseFragment;
import com.example.activity.DetailsActivity;
import com.example.activity.LoginActivity;
import com.example.activity.MainActivity;
import com.example.activity.Order_buyActivity;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.model.ShoopingItem;
import com.example.model.ShoppingAll;
import com.example.sfshop.R;
import com.example.util.ProgressDialogUtil;
import com.example.util.ToastUtil;
import com.example.view.YggcExpandableListView;
import com.example.view.YggcExpandableListView.IXListViewListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 */
public class ShoppingFragment extends BaseFragment {
	
	private Float f = 0.0f;
	/**
	 * Flat list of the items from all groups, shared statically; totals, counts and delete ids are
	 * all computed from it. getListData replaces it with a new empty list, and the fragment
	 * handler clears and refills it.
	 */
	public static List<ShoopingItem> list = new ArrayList<ShoopingItem>();       //存放Child
	/**
	 * Parsed groups; this same list object becomes the adapter's groupList, so clearing and
	 * refilling it in the handler changes the adapter's data as well.
	 */
	public static List<ShoppingAll> lists = new ArrayList<ShoppingAll>();       //存放Group和Child
	public static boolean flag = false;
	private YggcExpandableListView listView;   //List的容器
	private MyShopAdapter adapter;   //适配器
	
	/**
	 * Cached instance that newInstance hands out.
	 */
	public static ShoppingFragment shopping;
	
	/**
	 * Its text doubles as the mode flag: text containing "结算" means checkout mode, and any other
	 * text means delete mode.
	 */
	public static TextView popCheckOut;        //结算
	private TextView popTotalPrice;   // 合计
	private TextView popDelete;       // 删除
	private TextView popRecycle;      // 回收

	private CheckBox checkBox;        // 全选
	private Float bid_price = -1f;
	private LinearLayout layout;      //结算和合计的layout
	private TextView bianji;
	private TextView heji;
	int is_use_budget;
	
	
	/**
	 * Creates the fragment on the first call and returns that same cached instance on every later
	 * call.
	 */
	public static ShoppingFragment newInstance(){
		if(shopping==null){
			shopping=new ShoppingFragment();
		}
		return shopping;
	}
	
	public static  void reload(){
	}
	
	@Override
	public int getContentViewLayoutId() {
		return R.layout.shopping_list;
	}

	/**
	 * Binds views and listeners; this must happen before reloadData or update touch the TextViews.
	 */
	@Override
	public void initData() {
		initViews();
		init();
	}
	
	/**
	 * Resets the screen to checkout mode, relabels the checkout button from the current list, then
	 * starts a fresh load.
	 */
	@Override
	public void reloadData() {
		// bianji stays null until initViews has run; in that case the UI reset is skipped and only
		// the load below runs.
		if(bianji!=null){
			bianji.setText("编辑");
			popTotalPrice.setVisibility(View.VISIBLE);
			popCheckOut.setText("结算");
			popCheckOut.setBackgroundDrawable(getResources().getDrawable(R.drawable.qujiesuanshop));
			// Sums quantities, not entries: two ready items with num 2 and 3 give "结算(5)". The
			// badge, by contrast, shows list.size(), which is the number of entries.
			int allreadyNum = 0;
			for (int i = 0; i < list.size(); i++) {
				if(list.get(i).getReady()){
					allreadyNum+=list.get(i).getNum();
				}
			}
			if(popCheckOut.getText().toString().contains("结算")){
				if(allreadyNum==0){
					popCheckOut.setText("结算");
					((MainActivity) getActivity()).badgeview.hide();
				}else{
					popCheckOut.setText("结算("+allreadyNum+")");
					((MainActivity) getActivity()).badgeview.setText(list.size()+"");
				}
			}else{
				popCheckOut.setText("删除");
			}
		}
		getListData();
	}

	/**
	 * Returning true consumes group clicks, so tapping a header never collapses the groups that
	 * getListData expanded.
	 */
	private void noClick() {
		listView.setOnGroupClickListener(new OnGroupClickListener() {			
			@Override
			public boolean onGroupClick(ExpandableListView arg0, View arg1,int arg2, long arg3) {
				return true;
			}
		});
	}

	/**
	 * 绑定控件
	 */
	private void initViews() {
		checkBox 				= (CheckBox) findViewById(R.id.all_check);
		listView 				= (YggcExpandableListView) findViewById(R.id.main_listView);
		// Removes the default expand arrow from group headers.
		listView.setGroupIndicator(null);

		/*设置是否可以上拉刷新*/
		listView.setPullLoadEnable(false);
		// Pull-down refresh is on and load-more is off, so onLoadMore is never needed.
		listView.setPullRefreshEnable(true);
		listView.setRefreshTime();
		listView.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {				
				// getListData only starts an asynchronous request, so the refresh header closes
				// before the response arrives; the progress bar covers the wait.
				getListData();
				listView.stopRefresh();
			}

			@Override
			public void onLoadMore() {
				
			}
		});
		noClick();
		popTotalPrice			= (TextView) findViewById(R.id.shopTotalPrice);
		popDelete 				= (TextView) findViewById(R.id.delete);
		popRecycle 				= (TextView) findViewById(R.id.collection);
		popCheckOut 			= (TextView) findViewById(R.id.checkOut);
		layout					= (LinearLayout) findViewById(R.id.price_relative);
		bianji					= (TextView) findViewById(R.id.bianji);
		heji					= (TextView) findViewById(R.id.heji);
		// One listener instance is shared by the delete, checkout and recycle views and tells them
		// apart by id.
		ClickListener cl 		= new ClickListener();

		// Select-all: checkAll sets the flag on every group and item in the adapter and posts it
		// in one request. The loop then marks the flat list, and update() redraws the totals. The
		// size check keeps checkAll away from an empty cart.
		checkBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (list.size() > 0) {// 当list存在数据
					adapter.checkAll(checkBox.isChecked());
					for (int i = 0; i < list.size(); i++) {
						list.get(i).setReady(checkBox.isChecked());
					}
					update();
				}
			}
		});
		// The label of bianji is the state. "编辑" switches to delete mode: the button reads "删除" in
		// red and the total is hidden. Any other label restores checkout mode and recomputes the
		// count label.
		bianji.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(bianji.getText().toString().equals("编辑")){
					bianji.setText("完成");
					popCheckOut.setVisibility(View.VISIBLE);
					popCheckOut.setText("删除");
					popTotalPrice.setVisibility(View.GONE);
					heji.setVisibility(View.GONE);
					popCheckOut.setTextColor(getResources().getColor(R.color.red));
					popCheckOut.setBackgroundDrawable(getResources().getDrawable(R.drawable.shanchushop));
				}else{
					popTotalPrice.setVisibility(View.VISIBLE);
					popCheckOut.setTextColor(getResources().getColor(R.color.white));
					heji.setVisibility(View.VISIBLE);
					bianji.setText("编辑");
					popCheckOut.setText("结算");
					popCheckOut.setBackgroundDrawable(getResources().getDrawable(R.drawable.qujiesuanshop));
					// Same quantity sum as in reloadData, for example 1 + 4 ready gives "结算(5)".
					int allreadyNum = 0;
					for (int i = 0; i < list.size(); i++) {
						if(list.get(i).getReady()){
							allreadyNum+=list.get(i).getNum();
						}
					}
					if(popCheckOut.getText().toString().contains("结算")){
						if(allreadyNum==0){
							popCheckOut.setText("结算");
							((MainActivity) getActivity()).badgeview.hide();
						}else{
							popCheckOut.setText("结算("+allreadyNum+")");
							((MainActivity) getActivity()).badgeview.setText(list.size()+"");
						}
					}else{
						popCheckOut.setText("删除");
					}
					// update() runs getAllReadyNum again, so the count label ends up matching the
					// selection.
					update();
				}
				
			}
		});
		popDelete.setOnClickListener(cl);
		popCheckOut.setOnClickListener(cl);
		popRecycle.setOnClickListener(cl);
	}
	

	private void init() {
	}

	/**
	 * get请求，获取购物车列表，填充适配器
	 */
	private void getListData() {
		// The list is emptied before the request, so anything that reads it while the request is
		// pending sees an empty cart.
		list = new ArrayList<ShoopingItem>();
		String url="cart/show_cart";
		// A token equal to the literal text "null" means not logged in, and the URL is then sent
		// without access_token.
		if(!AbaseApp.getToken().equals("null")){
			url="cart/show_cart?access_token="+AbaseApp.getToken();
		}
		showProgressBar();
		HttpUtils.executeGet(getActivity(), url, null,
				new HttpRequestListener() {

					@Override
					public void onSuccess(String result) {
						dismissProgressBar();
						// The fragment may have been detached while the request was running;
						// returning here avoids using a null Activity.
						if (getActivity() == null) {
							return;
						}
						Log.i("ZHAO","ShoppingFragment\n"+result);
						try {
							JSONObject json = new JSONObject(result);
							if(json.getBoolean("status")){
								Gson gson = new Gson();
								list = new ArrayList<ShoopingItem>();
								lists=new ArrayList<ShoppingAll>();
								// The TypeToken carries the generic List<ShoppingAll> type, which
								// Gson needs to build typed elements.
								lists = gson.fromJson(json.getString("data"), new TypeToken<List<ShoppingAll>>(){}.getType());						
								// A new adapter is built on every successful load, over the same
								// lists object that the handler later mutates.
								adapter = new MyShopAdapter(getActivity(), lists,handler,bid_price);
								listView.setAdapter(adapter);
								popCheckOut.setVisibility(View.VISIBLE);
								// Flattens each group's items into list and expands that group;
								// noClick keeps the groups expanded.
								for (int i = 0; i < lists.size(); i++) {
									list.addAll(lists.get(i).getItems());
									listView.expandGroup(i);
								}
								update();
							}else{
								ToastUtil.show(getActivity(),json.getString("error_message"));
								// On a false status the selection and checkout controls are
								// hidden; the next successful load shows them again.
								checkBox.setVisibility(View.GONE);
								bianji.setVisibility(View.GONE);
								popCheckOut.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							ToastUtil.show(getActivity(), "数据解析异常");
							e.printStackTrace();
						}
						
					}

					@Override
					public void onFailure(int errCode, String reason) {
						// A network failure only closes the progress UI; no message is shown.
						dismissAllProgressBar();
					}
				});
	}

	/**
	 * 进入结算界面
	 */
	private void goCheckOut() {
		// No extras are passed; the selection was already posted through the adapter's
		// orders/dynamic calls.
		Intent in  = new Intent(getActivity(), Order_buyActivity.class);
		startActivity(in);		
	}

	/**
	 * 统计选择商品的总金额
	 */
	private float getTotalPrice() {
		ShoopingItem bean = null;
		float totalPrice = 0;
		for (int i = 0; i < list.size(); i++) {
			bean = list.get(i);
			if (bean.getReady()) {
				totalPrice = (float) (totalPrice + bean.getNum()*Double.parseDouble(bean.getPrice()));
			}
		}
		return totalPrice;
	}
	

	/**
	 * 统计选择的商品数量
	 */
	private String getAllReadyNum() {
		ShoopingItem bean = null;
		int num = 0;
		int numj=0;
		for (int i = 0; i < list.size(); i++) {
			bean = list.get(i);
			if (bean.getReady()) {
				num += bean.getNum();
			}else{
				numj+=0;
			}
		}
		if(list.size()==0||num==0){
			return "结算";
		}
		return "结算(" + num + ")";
	}

	/**
	 * 更新布局
	 */
	private void update() {
		// The float is rounded HALF_UP to two places and then formatted with "0.00", so 44.8 is
		// shown as ￥44.80. A total of zero or less hides the price view.
		float price = getTotalPrice();
		BigDecimal b = new BigDecimal(price);   
        price = b.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        DecimalFormat decimalFormat=new DecimalFormat("0.00"); 
        String p =decimalFormat.format(price);
        if(price>0){
        	popTotalPrice.setVisibility(View.VISIBLE);
        	popTotalPrice.setText("￥" + p);
        }else{
        	popTotalPrice.setText("");
        	popTotalPrice.setVisibility(View.GONE);
        }
		
		// Keeps the current mode: in checkout mode only the count is refreshed, and delete mode
		// keeps the "删除" text.
		if(popCheckOut.getText().toString().contains("结算")){
			popCheckOut.setText(getAllReadyNum());
		}else{
			popCheckOut.setText("删除");
		}
		// num is the total quantity across all entries, while readyCount counts selected entries,
		// not quantities.
		int num=0;
		int readyCount=0;
		for (int i = 0; i < list.size(); i++) {
			num+=list.get(i).getNum();
			if(list.get(i).getReady()){
				readyCount++;
			}
		}
		Log.i("LIST",readyCount+"----------"+num);
		// 判断勾中的复选框是否与商品数量相等
		if (readyCount == list.size()) { 
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
		
		if(list.size()==0){
			checkBox.setVisibility(View.GONE);
			bianji.setVisibility(View.GONE);
		}else{
			checkBox.setVisibility(View.VISIBLE);
			bianji.setVisibility(View.VISIBLE);
		}
		/*MainActivity中的标记*/
		((MainActivity) getActivity()).badgeview.setText(list.size()+"");		
		if(num==0){
			((MainActivity) getActivity()).badgeview.hide();	
		}else{
			((MainActivity) getActivity()).badgeview.show();
		}
	}

	/**
	 * 自定义的监听事件
	 */
	private final class ClickListener implements OnClickListener {
		
		@Override
		public void onClick(View v) {
			Intent in;
			switch (v.getId()) {
			case R.id.delete: //删除
				
				break;
			case R.id.checkOut:
				// Delete mode. deleteOrCheckOutShop returns either the prompt text or the joined
				// ids, and the result is checked by comparing it with that prompt.
				if (!popCheckOut.getText().toString().contains("结算")) {				
					String shopIndex = deleteOrCheckOutShop();
					if(shopIndex.equals("请选择需要移除的商品")){
						Toast.makeText(getActivity(),shopIndex, Toast.LENGTH_SHORT).show();
					}else{
						showDialogDelete(shopIndex);
					}				
				}else{
					// The exact text "结算" means nothing is selected. Otherwise a logged-out user
					// is sent to LoginActivity, and a logged-in user goes to checkout.
					if(popCheckOut.getText().toString().equals("结算")){
						ToastUtil.show(getActivity(),"请选择商品");
					}else if(AbaseApp.getToken().equals("null")){
						ToastUtil.show(getActivity(),"请先登录");
						
						in = new Intent(getActivity(), LoginActivity.class);
						startActivity(in);
					}else{
						goCheckOut();
					}				
				}
				break;
			case R.id.collection: //回收
				
				break;
			}
		}		
	}

	/**
	 * 删除指定id下商品 或 确认下订单里的商品
	 */
	private String deleteOrCheckOutShop() {
		// Joins the product ids of ready items with "_" and drops the trailing separator: ids 12
		// and 40 give "12_40". With nothing ready it returns the prompt string instead.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			if(list.get(i).getReady()){
				sb.append(list.get(i).getProduct_id() + "_");
			}
		}
		String s;
		if(sb.toString().length()==0){
			s = "请选择需要移除的商品";
		}else{
			sb.deleteCharAt(sb.length() - 1);
			Log.i("TAG", sb.toString());
			s = sb.toString();
		}
		return s;
	}

	/**
	 * 弹窗显示框
	 */
	private void showDialogDelete(final String str) {
		// The dialog count comes from splitting on "_", so "12_40" asks about 2 items. Confirming
		// sends all the ids in one cart/rm request.
		String[] delShopIndex = str.split("_"); //删除商品的编号（可能不唯一）
		new AlertDialog.Builder(getActivity())
				.setMessage("您确定删除这" + delShopIndex.length + "商品吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() { //删除商品
							@Override
							public void onClick(DialogInterface arg0,int arg1) {
								
								showProgressBar();
								String value;
								if(!AbaseApp.getToken().equals("null")){
									value="cart/rm?product_id="+str+"&access_token="+AbaseApp.getToken();
								}else{
									value="cart/rm?product_id="+str;
								}
								HttpUtils.executeGet(getActivity(), value,
										null, new HttpRequestListener() {

											@Override
											public void onSuccess(String result) {
												Log.i("TAG", result);
												dismissProgressBar();
												if (getActivity() == null) {
													return;
												}
												try {
													JSONObject json = new JSONObject(result);
													if(json.getBoolean("status")){
														ToastUtil.show(getActivity(),"删除成功~");
														// On success the whole cart is reloaded, which
														// resets list, lists and the adapter.
														getListData();
													}else{
														ToastUtil.show(getActivity(), json.getString("error_message"));
														// This error text asks the user to log in first; the
														// stored token is dropped and every Activity tracked
														// by the manager is finished.
														if(json.getString("error_message").equals("请先登录")){
															AbaseApp.removeToken();
															Abase.getActManager().finishAllActivity();
														}
													}
												} catch (JSONException e) {
													ToastUtil.show(getActivity(), "数据解析异常");
													e.printStackTrace();
												}												
											}

											@Override
											public void onFailure(int errCode, String reason) {
												dismissProgressBar();
												if (getActivity() != null) {
													ToastUtil.show(getActivity(), reason);
												}
											}
										});
							}
						}).setNegativeButton("取消", null).create().show();
	}
	
	/**
	 * Receives state from the adapter. Message 10 replaces the flat list with the adapter's items.
	 * Messages 11 and 12 replace the groups, rebuild the flat list and set the select-all box.
	 * Clearing list first does not lose data, because getAllItems sends a newly built list.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 10) { //主要接收从AdapterView传过来的数据
				list.clear();
				list.addAll((List) msg.obj);
			}else{
				//此处接收Adapter传过来的CheckBox状态
				/**
				 * 手动对其List中的所有CheckBox状态进行更新
				 * 再更新一次Adapter数据
				 */
				if (msg.what == 11) {
					checkBox.setChecked(true);
					lists.clear();
					lists.addAll((List) msg.obj);
					list.clear();
					for (int i = 0; i < lists.size(); i++) {
						list.addAll(lists.get(i).getItems());
					}
				}else if(msg.what==12){
					checkBox.setChecked(false);
					lists.clear();
					lists.addAll((List) msg.obj);
					list.clear();
					for (int i = 0; i < lists.size(); i++) {
						list.addAll(lists.get(i).getItems());
					}
				}
			}
			// Runs for every message, including unknown what values, so totals and labels are
			// refreshed after any change.
			update();
		}
	};	
	
	/**
	 * 自定义适配器
	 */
	public class MyShopAdapter extends BaseExpandableListAdapter {
		private Context ctx;
		
		/**
		 * Holds the fragment's lists object, passed in through the constructor.
		 */
		private List<ShoppingAll> groupList  = new ArrayList<ShoppingAll>();
		private ImageLoader imageLoader;
		/**
		 * Scratch quantity shared by the whole adapter; saveNum and ButtonClickListener both
		 * overwrite it.
		 */
		private int number = 0;
		private Handler mhandler;
		private EditText editText;
		private Float bidPrice;
		LayoutInflater inflater;

		/**
		 * 方法说明： 构造函数 参数说明：
		 * 
		 * @param ctx
		 * @param groupList
		 * @param handler
		 */
		public MyShopAdapter(Context ctx, List<ShoppingAll> groupList,
				Handler handler, Float bidPrice) {
			this.ctx = ctx;
			this.groupList = groupList;
			this.mhandler = handler;
			this.bidPrice = bidPrice;
			inflater = LayoutInflater.from(ctx);
		}

		/**
		 * 
		 * 方法说明:CheckBox监听事件 
		 * 参数说明： 
		 * @param flag
		 */
		public void checkAll(Boolean flag) {
			StringBuffer s = new StringBuffer();
			for (int i = 0; i < groupList.size(); i++) {
				groupList.get(i).setReady(flag);
				for (int j = 0; j < groupList.get(i).getItems().size(); j++) {
					groupList.get(i).getItems().get(j).setReady(flag);
					s.append(groupList.get(i).getItems().get(j).getProduct_id()+"_");
				}
			}
			s.deleteCharAt(s.length()-1);
			goCheckOut(s.toString(),flag);
			notifyDataSetChanged();
		}

		/**
		 * 方法说明：获取第一层的goup数量 参数说明：
		 * 
		 * @return
		 */
		@Override
		public int getGroupCount() {
			return groupList.size();
		}

		/**
		 * 方法说明：获取每个gorup对应二层child的数量 参数说明：
		 * 
		 * @param groupPosition
		 * @return
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			return groupList.get(groupPosition).getItems().size();
		}

		/**
		 * 方法说明：按照groupPosition获取第一层group对应的对象 参数说明：
		 * 
		 * @param groupPosition
		 * @return
		 */
		@Override
		public Object getGroup(int groupPosition) {
			return groupList.get(groupPosition);
		}

		/**
		 * 方法说明：获得某个父项的某个子项 参数说明：
		 * 
		 * @param groupPosition
		 * @param childPosition
		 * @return
		 */
		@Override
		public ShoopingItem getChild(int groupPosition, int childPosition) {
			return groupList.get(groupPosition).getItems().get(childPosition);
		}

		/**
		 * 方法说明：获取每个组Item的id 参数说明：
		 * 
		 * @param groupPosition
		 * @return
		 */
		@Override
		public long getGroupId(int groupPosition) {
			// Positions serve as ids, which fits hasStableIds returning false.
			return groupPosition;
		}

		/**
		 * 方法说明：获取组中的每个子item的ID 参数说明：
		 * 
		 * @param groupPosition
		 * @param childPosition
		 * @return
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * 方法说明：按函数的意思理解，应该是获取每个Item是否都是固定的，还是说每一次获取都是新的对象。 参数说明：
		 * 
		 * @return
		 */
		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * 方法说明：Group和Item的Title布局 参数说明：
		 * 
		 * @param groupPosition
		 * @param isExpanded
		 * @param convertView
		 * @param parent
		 * @return
		 */
		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded,
				View convertView, ViewGroup parent) {
			// The header checkbox starts from the group's ready flag. Clicking the box itself or
			// the surrounding ll row both push that state to all of the group's items.
			ShoppingAll group = (ShoppingAll) getGroup(groupPosition);
			View view = inflater.inflate(R.layout.shopping_list_all, null);
			final CheckBox shop_check = (CheckBox) view.findViewById(R.id.shop_check);
			LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			// The supplier name is prefixed with a tab.
			tv_name.setText("\t"+group.getSupplier_name().toString());
			shop_check.setTag(groupPosition);
			shop_check.setChecked(group.getReady());
			shop_check.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					//把该组下的商品全部设为CheckBox的状态
					StringBuffer s = new StringBuffer();
					groupList.get(groupPosition).setReady(shop_check.isChecked());
					for (int j = 0; j < groupList.get(groupPosition).getItems().size(); j++) {
						groupList.get(groupPosition).getItems().get(j).setReady(shop_check.isChecked());
						s.append(groupList.get(groupPosition).getItems().get(j).getProduct_id()+"_");
					}
					// Assumes the group has at least one item; otherwise there is no trailing "_"
					// to remove.
					s.deleteCharAt(s.length()-1);
					goCheckOut(s.toString(),shop_check.isChecked());
					notifyDataSetChanged();
					// Sends the fragment a newly built flat list so that update() picks up the new
					// selection.
					mhandler.sendMessage(mhandler.obtainMessage(10,getAllItems()));
				}
			});
			ll.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// A click on the row does not toggle the box, so the state is flipped here by
					// hand before the same propagation as the checkbox click.
					if(shop_check.isChecked()){
						shop_check.setChecked(false);
					}else{
						shop_check.setChecked(true);
					}
					StringBuffer s = new StringBuffer();
					groupList.get(groupPosition).setReady(shop_check.isChecked());
					for (int j = 0; j < groupList.get(groupPosition).getItems().size(); j++) {
						groupList.get(groupPosition).getItems().get(j).setReady(shop_check.isChecked());
						s.append(groupList.get(groupPosition).getItems().get(j).getProduct_id()+"_");
					}
					s.deleteCharAt(s.length()-1);
					goCheckOut(s.toString(),shop_check.isChecked());
					notifyDataSetChanged();
					mhandler.sendMessage(mhandler.obtainMessage(10,getAllItems()));
					
				}
			});
			return view;
		}

		/**
		 * 方法说明：获取二层child里的viewitem内容 参数说明：
		 * 
		 * @param groupPosition
		 * @param childPosition
		 * @param isLastChild
		 * @param convertView
		 * @param parent
		 * @return
		 */
		@Override
		public View getChildView(int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			Log.i("TAG", "--------childView---------");
			final ShoopingItem item = getChild(groupPosition, childPosition);
			View view = inflater.inflate(R.layout.shopping_list_item, null);
			ImageView shop_photo = (ImageView) view.findViewById(R.id.shop_photo);
			TextView shop_name = (TextView) view.findViewById(R.id.shop_name);
			TextView shop_price = (TextView) view.findViewById(R.id.shop_price);
			final EditText shop_number = (EditText) view.findViewById(R.id.shop_number);
			CheckBox shop_check=(CheckBox) view.findViewById(R.id.shop_check);

			 final ImageButton numAdd = (ImageButton) view.findViewById(R.id.numAdd);//右边加号
			 final ImageButton numSub = (ImageButton) view.findViewById(R.id.numSub);//左边减号
 
			imageLoader = ImageLoader.getInstance();
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.banner_top) // 设置图片下载期间显示的图片
					.showImageOnFail(R.drawable.banner_top) // 设置图片加载/解码过程中错误时候显示的图片
					.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
					.bitmapConfig(Bitmap.Config.RGB_565).build(); // 创建配置过得DisplayImageOption对象
			imageLoader.displayImage((item.getCover_url()), shop_photo,
					options);

			shop_name.setText((item.getName()));
			// The string price is parsed and shown with two decimals, so "5" appears as ￥5.00.
			Float price = Float.valueOf(item.getPrice());
			DecimalFormat decimalFormat=new DecimalFormat("0.00");  
	        String p =decimalFormat.format(price);  
	        
			shop_price.setText("￥" + p);
			Log.i("TAG", "----------" + item.getNum());
			// The tag is the cart entry id, while the name, photo and row are tagged with the
			// product id below.
			shop_number.setTag(item.getId()); 
			
			// The watcher is added before setText at the end of this setup, so the initial text
			// also fires afterTextChanged. That text equals the item's num, so nothing is saved
			// and only the minus icon is set.
			shop_number.addTextChangedListener(new TextWatcher() {			
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				}		
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,int after) {				
				}				
				@Override
				public void afterTextChanged(Editable s) {
					// An emptied field only shows a toast; the stored quantity stays unchanged.
					if(s.length()==0){
						ToastUtil.show(getActivity(), "数量不可为空");
					}else{
							// The minus button shows its active icon only while the quantity is
							// above 1.
							if(Integer.parseInt(s.toString())>1){
								numSub.setImageResource(R.drawable.numsub_true);
							}else{
								numSub.setImageResource(R.drawable.numsub);
							}
							// setNum must run before saveNum, because saveNum builds its URL from
							// the model's num and not from the text. Typing 3 writes 3 into the
							// item first and then sends num=3.
							if(!shop_number.getText().toString().equals(item.getNum()+"")){
								groupList.get(groupPosition).getItems().get(childPosition).setNum(Integer.parseInt(shop_number.getText().toString()));
								saveNum(shop_number.getText().toString(), groupPosition,childPosition, shop_number); 
							}
					}
				}
			});
			shop_number.setText(item.getNum() + "");
			// One listener serves both buttons and tells them apart by view id.
			ButtonClickListener listener = new ButtonClickListener(shop_number,groupPosition, childPosition,item.getStock_limit());
			numAdd.setOnClickListener(listener);
			numSub.setOnClickListener(listener);

			// The state is set before the listener is attached, so drawing a row does not post its
			// selection again.
			shop_check.setChecked(item.getReady());//获取选中模式
			shop_check.setOnCheckedChangeListener(new CheckBoxChangedListener(groupPosition, childPosition));// CheckBox状态监听
			view.setTag(item.getProduct_id());
			shop_name.setTag(item.getProduct_id());
			shop_photo.setTag(item.getProduct_id());
			shop_name.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tag holds the product id as text, and it is parsed to an int for the
					// details screen.
					Intent in = new Intent(ctx,DetailsActivity.class);
					in.putExtra("id", Integer.parseInt(v.getTag().toString()));
					Log.i("TAG", "id:"+Integer.parseInt(v.getTag().toString()));
					ctx.startActivity(in);
				}
			});
			shop_photo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent in = new Intent(ctx,DetailsActivity.class);
					in.putExtra("id", Integer.parseInt(v.getTag().toString()));
					Log.i("TAG", "id:"+Integer.parseInt(v.getTag().toString()));
					ctx.startActivity(in);
				}
			});
			// Posts the token and product id to user_marks. On success it toasts data.msg. On the
			// log-in-first error it drops the token and opens LoginActivity. ctx is cast to
			// Activity for the progress dialog, so the adapter must be built with an Activity.
			view.findViewById(R.id.add_gz).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ProgressDialogUtil.showLoading((Activity) ctx);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("access_token", AbaseApp.getToken());
					map.put("product_id", item.getProduct_id() + "");
					HttpUtils.executePost("user_marks", map, new HttpRequestListener() {
						
						@Override
						public void onSuccess(String result) {
							ProgressDialogUtil.dismiss((Activity) ctx);
							try {
								JSONObject js = new JSONObject(result);
								if(js.getBoolean("status")){
									JSONObject json = new JSONObject(js.getString("data"));
									ToastUtil.show(ctx, json.getString("msg"));								
								}else{
									ToastUtil.show(ctx, js.getString("error_message"));
									if(js.getString("error_message").equals("请先登录")){
										AbaseApp.removeToken();
										Intent in = new Intent(ctx,LoginActivity.class);
										ctx.startActivity(in);
									}
								}
							} catch (JSONException e) {
								ToastUtil.show(ctx, "数据解析异常");
							}
						}
						
						@Override
						public void onFailure(int errCode, String reason) {
							ProgressDialogUtil.dismiss((Activity) ctx);
							ToastUtil.show(ctx, reason);
						}
					});
				}
			});
			view.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					new AlertDialog.Builder(ctx)
					.setMessage("您确定删除这件商品吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() { //删除商品
								@Override
								public void onClick(DialogInterface arg0,int arg1) {
									// Removes this single product; after a success status the
									// fragment reloads the whole cart.
									String value = "cart/rm?product_id="+item.getProduct_id()+"&access_token="+AbaseApp.getToken();
									HttpUtils.executeGet(ctx, value,
											null, new HttpRequestListener() {

												@Override
												public void onSuccess(String result) {
													try {
														JSONObject json = new JSONObject(result);
														if(json.getBoolean("status")){
															getListData();
														}else{
															ToastUtil.show(ctx, json.getString("error_message"));
															// The same log-in-first error text as in the bulk
															// delete leads to dropping the token and finishing
															// all tracked activities.
															if(json.getString("error_message").equals("请先登录")){
																AbaseApp.removeToken();
																Abase.getActManager().finishAllActivity();
															}
														}
													} catch (JSONException e) {
														ToastUtil.show(ctx, "数据解析异常");
														e.printStackTrace();
													}												
												}

												@Override
												public void onFailure(int errCode, String reason) {

												}
											});
								}
							}).setNegativeButton("取消", null).create().show();
					
				}
			});
			return view;
		}

		/**
		 * 上传商品的选中状态到服务器
		 * @param id 商品的id（多个以_分隔）
		 * @param flag CheckBox的状态
		 * */
		private void goCheckOut(String id,boolean flag) {
			 // Posts the ids (one, or several joined with "_") together with ready as "true" or
			 // "false". A false status is shown as a toast; network failures are ignored.
			 HashMap<String, String> paHashMap = new HashMap<String, String>();  
			 paHashMap.put("pids", id+"");  
			 paHashMap.put("ready", flag+"");
			 paHashMap.put("access_token",AbaseApp.getToken());  
			 Log.i("LIST", flag+"");
			 HttpUtils.executePost("orders/dynamic", paHashMap, new HttpRequestListener() {  
	              @Override  
	                public void onSuccess(String result) {  
	                  Log.i("LIST", result);
	                  	try {
							JSONObject json = new JSONObject(result);
							if(json.getBoolean("status")){
								
							}else{
								ToastUtil.show(ctx, json.getString("error_message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}	                  
	              }  
	  			@Override
	  			public void onFailure(int errCode, String reason) {
	  			}
	          });  			
		}

		// 判断是否responseXY坐标下的item可点击
		/**
		 * 方法说明： 参数说明：
		 * 
		 * @param groupPosition
		 * @param childPosition
		 * @return
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * 获取所有组下的全部商品对象
		 */
		private List<ShoopingItem> getAllItems() {
			// Builds a new list on every call but holds the same item objects, so selection flags
			// set through either list are seen by both.
			ShoopingItem bean = null;			
			List<ShoopingItem> list = new ArrayList<ShoopingItem>();
			for (int i = 0; i < groupList.size(); i++) {
				for (int j = 0; j < groupList.get(i).getItems().size(); j++) {
					bean = groupList.get(i).getItems().get(j);
					list.add(bean);
				}
			}
			return list;
		}
		/**
		 * number is shared by the whole adapter. Message 1 writes the saved quantity (arg1) into the
		 * given EditText and refreshes the fragment's totals.
		 */
		private Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==1){
					((EditText)msg.obj).setText(String.valueOf(msg.arg1));
					mhandler.sendMessage(mhandler.obtainMessage(10,getAllItems())); //更新下面的价格一栏
					// Redraws the rows so that they show the quantity the server accepted.
					notifyDataSetChanged();
				}else if(msg.what == 2) {
					editText.setText(String.valueOf(number));
				}
			} };
 
		/**
		 * 保存商品数量到服务器
		 * @param str 输入框中的数量
		 * @param position group的位置
		 * @param position1 child的位置
		 * @param tvNumber 输入框对象
		 */
		private void saveNum(String str, int position,int position1, EditText tvNumber) {
			// The quantity sent is the model's num, which was set just before this call, with
			// set=true. For example, typing 3 sends num=3&product_id=…&set=true, and success posts
			// message 1 carrying 3 and the field.
			int shopNum = Integer.valueOf(str);
			number = shopNum ;		
			// Values below 1 are not sent to the server.
			if(number>=1){
				String s1;
				if(!AbaseApp.getToken().equals("null")){
					 s1 = "cart/change?num="+groupList.get(position).getItems().get(position1).getNum()+"&product_id="+groupList.get(position).getItems().get(position1).getProduct_id()+"&access_token="+AbaseApp.getToken()+"&set=true";
				}else{
					 s1 = "cart/change?num="+groupList.get(position).getItems().get(position1).getNum()+"&product_id="+groupList.get(position).getItems().get(position1).getProduct_id()+"&set=true";
				}
				HttpUtils.executeGet(ctx, s1, null, new HttpRequestListener() {						
					@Override
					public void onSuccess(String result) {
						try {
							JSONObject json = new JSONObject(result);
							if(json.getBoolean("status")){
								
								// Setting the text fires the watcher again, but the text now
								// equals the model's num, so no second save follows.
								handler.sendMessage(handler.obtainMessage(1,shopNum,0,tvNumber));
							}else{
								ToastUtil.show(ctx, json.getString("error_message"));
							}
						} catch (JSONException e) {
							ToastUtil.show(ctx, "数据解析异常");
							e.printStackTrace();
						}
					}						
					@Override
					public void onFailure(int errCode, String reason) {
					}
				});					
			}			
		}

		/**
		 * 增加或删减Btn
		 */
		private final class ButtonClickListener implements OnClickListener {
			/**
			 * The field edited by the buttons; a change of its text triggers the watcher, which
			 * performs the save.
			 */
			private EditText tvNumber;
			private int position;
			private int childposition;
			private String number1;


			@Override
			public void onClick(View v) {
				Log.i("TAG", v.getId()+".............");
				String str = tvNumber.getText().toString();
				// A cleared field counts from the saved quantity.
				int shopNum = str.length() == 0 ? groupList.get(position).getItems().get(childposition).getNum() : Integer.valueOf(str);
				number = shopNum;				
				if (v.getId() == R.id.numSub) {//减少
						// Minus stops at 1, so it never produces 0.
						if (number > 1) {
							number--;
						}						
				} else if (v.getId() == R.id.numAdd) {//增加
						number++;
				}
				tvNumber.setText(String.valueOf(number));				
			}

			/**
			 * 自定义ButtonClickListener构造函数
			 * 
			 * @param tvNumber 控制商品数量的edittest
			 * @param position
			 * @param number1 限购数量
			 */
			public ButtonClickListener(EditText tvNumber,
					int position, int childposition,String number1) {
				this.tvNumber = tvNumber;
				this.position = position;
				this.childposition = childposition;
				this.number1 = number1;
			}
		}

		/**
		 * CheckBox自定义状态监听器
		 */
		private final class CheckBoxChangedListener implements
				OnCheckedChangeListener {
			/**
			 * Fixed when getChildView creates this listener, so it always refers to the row it was
			 * built for.
			 */
			private int groupPosition;
			private int childPosition;
			@Override
			public void onCheckedChanged(CompoundButton cb, boolean flag) {
				// 改变数据源 grouplist里的值，目的是下次getView时的复选框的状态
				groupList.get(groupPosition).getItems().get(childPosition).setReady(flag);
				//向服务器上传状态信息
				goCheckOut(groupList.get(groupPosition).getItems().get(childPosition).getProduct_id(), flag);
				mhandler.sendMessage(mhandler.obtainMessage(10,
						getAllItems()));
				int num=0;
				for (int i = 0; i < groupList.get(groupPosition).getItems().size(); i++) {
					if(groupList.get(groupPosition).getItems().get(i).getReady()){
						num++;
					}
				}
				if(num==groupList.get(groupPosition).getItems().size()){
					groupList.get(groupPosition).setReady(true);
				}else{
					groupList.get(groupPosition).setReady(false);
				}
				int groupNum = 0;
				for (int i = 0; i < groupList.size(); i++) {
					if(groupList.get(i).getReady()){
						groupNum++;
					}					
				}
				
				notifyDataSetChanged();
			}

			public CheckBoxChangedListener(int groupPosition, int childPosition) {
				this.groupPosition = groupPosition;
				this.childPosition = childPosition;
			}
		}
	
	}
	/**
	 * Reloads the cart each time the fragment starts, so the list reflects changes made on other
	 * screens.
	 */
	@Override
	public void onStart() {
		super.onStart();
		getListData();
	}
	
}

/*
 * Drives the swipeable shopping-cart list, where each row shows an item's picture, name, price,
 * quantity field and check box, and swipes open to show follow and delete actions. Selection is
 * kept in two places: the ready flag on each ShoopingItem and the static isSelected map keyed by
 * position. Check-box changes and initDate recompute the total of checked rows, post it to the
 * owner's Handler as what=10, then post what=11 or 12 with the all-selected flag. Quantity
 * buttons, check boxes and the swipe actions each send an HttpUtils request and redraw the list
 * from the reply.
 */
package com.example.adapter;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.example.abase.Abase;
import com.example.abase.AbaseApp;
import com.example.activity.DetailsActivity;
import com.example.activity.LoginActivity;
import com.example.activity.MainActivity;
import com.example.fragment.ShoppingFragment;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.model.ShoopingItem;
import com.example.sfshop.R;
import com.example.util.ProgressDialogUtil;
import com.example.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车列表适配器
 */
public class ShopAdapter extends BaseSwipeAdapter{
	/**
	 * The caller's list, changed in place: quantity changes, ready flags and removals are written
	 * straight into it.
	 */
	private List<ShoopingItem> list;
	private Context context;
	private ImageLoader imageLoader; //异步加载图片类
	private int resourceId;
	@SuppressWarnings("unused")
	private LayoutInflater inflater;
	/**
	 * Owner's handler; what=10 carries the Float total of checked rows, and what=11 or 12 carries
	 * the all-selected flag.
	 */
	private Handler mHandler;// 声明一个Handler对象
	private EditText editText;
	/**
	 * Static, so every ShopAdapter shares one map, and each constructor call replaces it; keys are
	 * positions 0..size-1.
	 */
	private static HashMap<Integer, Boolean> isSelected;//创建一个Map (key position,value boolean)

	@SuppressLint("UseSparseArrays")
	public ShopAdapter(Context context, List<ShoopingItem> list,Handler mHandler){
		this.list = list;
		this.context = context;
		this.mHandler = mHandler;
		this.resourceId = resourceId;
		// A null context falls back to the application context, but deleting a row casts the
		// context to MainActivity, so that path needs the MainActivity instance.
		if (context == null) {
			this.context = AbaseApp.getContext();
		}
		this.inflater = LayoutInflater.from(this.context);
		isSelected = new HashMap<Integer, Boolean>();
		// Runs last because it needs list and mHandler; it posts the opening total and select-all
		// state at once.
		initDate();
	}
	
	/**
	 * 初始化map
	 */
	private void initDate(){
		// put never drops keys, so after a removal the old last key stays; isAllSelected only
		// reads up to list.size(), so that key is never read.
		for(int i=0; i<list.size();i++) {
			getIsSelected().put(i, list.get(i).getReady());
		}
		// E.g. checked rows of 2 × 9.5 and 1 × 3 post 22.0.
		mHandler.sendMessage(mHandler.obtainMessage(10,
				getTotalPrice())); 
		int num=0;
		int fnum=0;
		for (int i = 0; i < list.size(); i++) {
			// getReady() must not be null here, or equals throws.
			if(list.get(i).getReady().equals(true)){
				num++;
			}
			if(list.get(i).getReady().equals(false)){
				fnum++;
			}
		}
		// Only a list whose items are all selected takes the select-all branch.
		if(num==list.size()){
			// An empty list also lands here, since num and size are both 0, and isAllSelected then
			// returns true.
			ShoppingFragment.flag =true;
			mHandler.sendMessage(mHandler.obtainMessage(11,
					isAllSelected())); 
		}else{
			ShoppingFragment.flag =false;
			mHandler.sendMessage(mHandler.obtainMessage(12,
					isAllSelected())); 
		}
	}
	
	
	/**
	 * Other classes read and replace the shared map through these; a replacement holds for every
	 * adapter until the next constructor call.
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		ShopAdapter.isSelected = isSelected;
	}
	
	
	/**
	 * 将所有商品的选中状态同步到服务器
	 */
	public void  checkAll(){
		// Sends one orders/dynamic post per item with its current ready flag; each reply arrives
		// on its own and redraws the list.
		for(int i=0; i<list.size();i++) {
			list.get(i).setReady(list.get(i).getReady());
			goCheckOut(list.get(i).getProduct_id(),list.get(i).getReady().equals(true),i);
		}
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	
	
	/**
	 * Built again on each fillValues call rather than stored on the view, so it only groups the
	 * lookups for one binding.
	 */
	private class ViewHolder{
		public ImageView shop_photo;
		public TextView shop_name;
		public TextView shop_price;
		public EditText shop_number;
		public ImageButton numAdd;
		public ImageButton numSub;
		public CheckBox shop_check;

	}

	
	private int number = 0;
	/**
	 * Bound to the looper of the thread that builds the adapter; what=1 forwards a recomputed
	 * total to the owner as what=10.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				mHandler.sendMessage(mHandler.obtainMessage(10,
						getTotalPrice())); 
			}else if(msg.what==2){
				editText.setText(String.valueOf(number));
			}
			
		}
	};
	
	/**
	 * The text is parsed only to decide whether to send; the query carries the quantity already
	 * stored on the item. E.g. an item at 3 with plus pressed holds 4, text is "3", and num=4 is
	 * sent. A parsed value below 1 sends nothing, and non-digit text throws NumberFormatException.
	 */
	private void saveNum(String text,final int position,final EditText tvNumber){
		 final String num = text;
		int n = Integer.valueOf(num);
		number = n;
		if(number >= 1){
			//同步数量到服务器
			String url = "";
			// The token is compared with the literal text "null"; when it matches, access_token is
			// left out of the query.
			if(!AbaseApp.getToken().equals("null")){
				url = "cart/change"+"?num="+list.get(position).getNum()+"&product_id="+
						list.get(position).getProduct_id()+"&access_token="+AbaseApp.getToken()+"&set=true";
			}else{
				url = "cart/change"+"?num="+list.get(position).getNum()+"&product_id="+
						list.get(position).getProduct_id()+"&set=true";
			}

			// On a true status the field is rewritten from the item, and a what=1 message makes
			// the owner's total refresh.
			HttpUtils.executeGet(context, url,  null,new HttpRequestListener() {
				
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject json = new JSONObject(result);
						if(json.getBoolean("status")){
							tvNumber.setText(String.valueOf(list.get(position).getNum()));
							notifyDataSetChanged();
							handler.sendMessage(handler.obtainMessage(1, tvNumber));
						}else{
							ToastUtil.show(context,json.getString("error_message"));
						}
					} catch (JSONException e) {
						ToastUtil.show(context, "数据解析异常");
						e.printStackTrace();
					}			
				}
				
				@Override
				public void onFailure(int errCode, String reason) {
					ToastUtil.show(context, reason);
				}
			});
		}
		
	}
	/**
	 * One instance per button, each holding its row's quantity field; the row position comes from
	 * that field's tag, set in fillValues.
	 */
	private final class ButtonClickListener implements View.OnClickListener{
		private EditText  tvNumber;
		public ButtonClickListener(EditText tvNumber){
		this.tvNumber = tvNumber;
		}
		
		@Override
		public void onClick(View v) {
			String text = tvNumber.getText().toString();
			if(text.length()==0){
				return;
			}
			number = Integer.valueOf(text);

			int position = (Integer) tvNumber.getTag();
			if(v.getId() == R.id.numSub){
				
				
				// Minus stops at 1: with "1" in the field the item keeps 1, and saveNum still
				// posts that unchanged quantity.
				if(number > 1){
					number --;
					list.get(position).setNum(number);
				}
			}else if(v.getId() == R.id.numAdd){
				// Plus has no upper bound; e.g. 3 becomes 4 on the item before the request goes
				// out.
				number ++;
				list.get(position).setNum(number);
			}
			saveNum(text,position,tvNumber);
		}
		

	}

	

	
	
	/**
	 * Posts one product's ready flag as text such as "true"; a false status shows error_message,
	 * and any reply that parses redraws the list.
	 */
	private void goCheckOut(String id,boolean flag,int i){
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("access_token", AbaseApp.getToken());
		params.put("pids", id+"");
		params.put("ready", flag+"");
		Log.i("CheckOut", id+"sssss"+flag);
		HttpUtils.executePost("orders/dynamic", params, new HttpRequestListener() {
			
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json=new JSONObject(result);
					if(!json.getBoolean("status")){
						ToastUtil.show(context, json.getString("error_message"));
					}
					notifyDataSetChanged();
				} catch (JSONException e) {
					ToastUtil.show(context, "数据解析异常");
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int errCode, String reason) {
				
			}
		});
	}
	
	/**
	 * Shared logic for every row's check box; the row comes from the box's tag.
	 */
	private final class CheckBoxChangedListener implements CompoundButton.OnCheckedChangeListener{

		@Override public void onCheckedChanged(CompoundButton cb, boolean flag) {
			int position = (Integer) cb.getTag(); // 第几个
			// Keeps the map and the item flag in step: isAllSelected reads the map, while
			// getTotalPrice and the counting loop read the flag.
			getIsSelected().put(position, flag); //当前选择这个
			ShoopingItem bean = list.get(position);
			bean.setReady(flag); // 设置checbox选择状态
			// 价格已经改变 ,重新计算一下价钱
			mHandler.sendMessage(mHandler.obtainMessage(10,
					getTotalPrice()));
			//判断是否全选或或全不选
			int num=0;
			int fnum=0;
			for (int i = 0; i < list.size(); i++) {
				if(list.get(i).getReady().equals(true)){
					num++;
				}
				if(list.get(i).getReady().equals(false)){
					fnum++;
				}
			}
			if(num==list.size()){
				ShoppingFragment.flag =true;
				mHandler.sendMessage(mHandler.obtainMessage(11,
						isAllSelected())); 
			}else{
				ShoppingFragment.flag =false;
				mHandler.sendMessage(mHandler.obtainMessage(12,
						isAllSelected())); 
			}
			// This syncs the row's product. The sync only runs when a token is present.
			if(!AbaseApp.getToken().equals("null")){
				goCheckOut(bean.getProduct_id(),flag,position);
			}
				 
		}
		

	}
	/**
	 * 统计购物车中选中的商品的总价
	 */
	private float getTotalPrice(){
		// For each checked item, quantity times the parsed price (a double) is added into a float;
		// e.g. 2 × "9.90" plus 1 × "0.10" gives about 19.9.
		float totalPrice = 0;
		for(int i = 0;i<list.size();i++){ 
			ShoopingItem bean = list.get(i); //如果当前状态为true
			if(bean.getReady().equals(true)){
				// getNum() goes to text and back to int, and the price string goes through
				// Double.parseDouble, so both must hold plain numbers or this throws.
				totalPrice += Integer.parseInt(bean.getNum()+"")*Double.parseDouble(bean.getPrice());
			}
			}// 获取商品总价钱
		return totalPrice; 
		}
	    /**
	     * A missing key unboxes to null and throws, so the map must cover every row; an empty list
	     * returns true.
	     */
	    private boolean isAllSelected() { 
	    	boolean flag = true; 
	    	for(int i = 0;i<list.size();i++){ 
	    		if(!getIsSelected().get(i)) { 
	    		flag = false;
	    		break; 
	    		} 
	    		} 
	    	return flag; 
	    	}
	
	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) { 
		Log.i("TAG", "1");
		// Only builds the row; fillValues binds it, for new and recycled rows alike.
		View v = LayoutInflater.from(context).inflate(R.layout.shopping_list_item, parent, false);
		final SwipeLayout swipeLayout = (SwipeLayout)v.findViewById(getSwipeLayoutResourceId(position));
		swipeLayout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout layout) {
            }
 
        }); 
        swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
            @Override public void onDoubleClick(SwipeLayout layout, boolean surface) {
            	
            }
        });      
        return v;
	}

	@Override
	public void fillValues(final int position, View convertView) {
		// Every bind looks all the children up again, recycled rows included.
		final ViewHolder holder = new ViewHolder();
		holder.shop_photo = (ImageView)convertView.findViewById(R.id.shop_photo);
		holder.shop_name = (TextView)convertView.findViewById(R.id.shop_name);
		holder.shop_price = (TextView)convertView.findViewById(R.id.shop_price);
		holder.shop_number =(EditText)convertView.findViewById(R.id.shop_number);
		holder.shop_check = (CheckBox)convertView.findViewById(R.id.shop_check);
		holder.numAdd  =(ImageButton)convertView.findViewById(R.id.numAdd);
		holder.numSub=(ImageButton)convertView.findViewById(R.id.numSub);
		imageLoader = ImageLoader.getInstance();
		//设置图片
		DisplayImageOptions options1 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.banner_top) //设置图片下载期间显示的图片
				.showImageOnFail(R.drawable.banner_top) //设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)//设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)//较省内存的颜色模式
				.build();//创建配置过得DisplayImageOption对象
		imageLoader.displayImage(list.get(position).getCover_url(),holder.shop_photo,options1);
		holder.shop_name.setText(list.get(position).getName());
		// Rounds half-up to two places, then formats; e.g. "12.345" prints "12.35", while "0.5"
		// prints ".50" because the pattern has no integer digit.
		BigDecimal bd = new BigDecimal(list.get(position).getPrice()).setScale(2, BigDecimal.ROUND_HALF_UP);
		DecimalFormat decimalFormat = new DecimalFormat(".00"); // 构造方法的字符格式这里如果小数不足2位，会以0补充
		String price = decimalFormat.format(bd.floatValue()); // format 返回的是字符串
		holder.shop_price.setText("￥"+price);//设置金额
		holder.shop_number.setText(String.valueOf(list.get(position).getNum()));
		holder.shop_number.setTag(position); //设置shop_number
		holder.shop_number.addTextChangedListener(new TextWatcher(){
			 
	        @Override 
	        public void onTextChanged(CharSequence s, int start, int before, int count) { 
	        } 
	        @Override 
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
	 
	        } 
	 
	        @Override 
	        public void afterTextChanged(Editable s) { 
	            String text = s.toString();
	            // Above 1 shows the active minus icon; empty, 0 or 1 shows the plain one, and
	            // non-digit text throws.
	            if(text.length()>0&&Integer.parseInt(text)>1){
	            	holder.numSub.setImageResource(R.drawable.numsub_true);
	            }else{
	            	holder.numSub.setImageResource(R.drawable.numsub);
	            }
	        } 
	    });
		// Set again after the watcher is added, so the minus icon matches the starting quantity.
		holder.shop_number.setText(String.valueOf(list.get(position).getNum()));

		holder.numAdd.setOnClickListener(new ButtonClickListener( holder.shop_number)); // 增加
		holder.numSub.setOnClickListener(new ButtonClickListener( holder.shop_number)); // 减

		// On a recycled row the last bind's listener is still attached when setChecked fires. The
		// tag is updated first, so that listener reads this row and writes the item's own ready
		// value back.
		holder.shop_check.setTag(position); // 标记第几行
		holder.shop_check.setChecked(list.get(position).getReady().equals(true)); // 设置市否被选中
		holder.shop_check.setOnCheckedChangeListener(new CheckBoxChangedListener());
		// The product id rides on the row tag; a tap parses it back to int for the "id" extra, so
		// ids must be integer text.
		convertView.setTag(list.get(position).getProduct_id());
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in = new Intent(context, DetailsActivity.class);
				in.putExtra("id", Integer.parseInt(v.getTag().toString()));
				context.startActivity(in);
			}
		});
		// Follow action: posts user_marks and closes the swiped row on success. The exact message
		// 请先登录 clears the token and opens LoginActivity.
		convertView.findViewById(R.id.add_gz).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The loading dialog is dismissed on both the success and the failure path.
				ProgressDialogUtil.showLoading(context);
				HashMap<String, String> map = new HashMap<>();
				map.put("access_token",AbaseApp.getToken());
				map.put("product_id",list.get(position).getProduct_id()+"" );
				HttpUtils.executePost("user_marks", map, new HttpRequestListener() {
					
					@Override
					public void onSuccess(String result) {
						ProgressDialogUtil.dismiss(context);
						try {
							JSONObject js = new JSONObject(result);
							if(js.getBoolean("status")){
								JSONObject json = new JSONObject(js.getString("data"));
								ToastUtil.show(context,json.getString("msg"));
								closeItem(position);
							}else{
								ToastUtil.show(context,js.getString("error_message"));
								if(js.getString("error_message").equals("请先登录")){
									AbaseApp.removeToken();
									Intent in = new Intent(context, LoginActivity.class);
									context.startActivity(in);
								}
							}
						} catch (JSONException e) {
							ToastUtil.show(context,"数据解析异常");
						}
					}
					
					@Override
					public void onFailure(int errCode, String reason) {
						ProgressDialogUtil.dismiss(context);
						ToastUtil.show(context,reason);
						
					}
				});
			}
		});
		// Delete asks for confirmation, then calls cart/rm; a failed request changes nothing on
		// screen.
		convertView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				new AlertDialog.Builder(context)
				.setMessage("您确定删除这 件商品吗？")
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String value="cart/rm?product_id="+list.get(position).getProduct_id()+"&access_token="+AbaseApp.getToken();
						HttpUtils.executeGet(context, value, null, new HttpRequestListener() {
							
							@Override
							public void onSuccess(String result) {
								try {
									JSONObject json=new JSONObject(result);
									if(json.getBoolean("status")){
										// Removes the index captured when this row was bound;
										// initDate then rebuilds the map and posts the new total
										// and select-all state.
										list.remove(position);
										initDate();
										((MainActivity)context).badgeview.setText(list.size()+"");
										if(list.size()>0){
											((MainActivity)context).badgeview.show();
										}else{
											((MainActivity)context).badgeview.hide();
										}
										notifyDataSetChanged();
										mHandler.sendMessage(mHandler.obtainMessage(10,
												getTotalPrice()));
									}else{
										ToastUtil.show(context, json.getString("error_message"));						
										if(json.getString("error_message").equals("请先登录")){
											AbaseApp.removeToken();
											// Same login message as the follow action, but here
											// every activity is closed instead of opening login.
											Abase.getActManager().finishAllActivity();
										}
									}
								} catch (JSONException e) {
									ToastUtil.show(context, "数据解析异常");
									e.printStackTrace();
								}
							}
							
							@Override
							public void onFailure(int errCode, String reason) {
								
							}
						});
					}
				})
				.setNegativeButton("取消", null)
				.create()
				.show();
			}
		});		
	}

	
	
}

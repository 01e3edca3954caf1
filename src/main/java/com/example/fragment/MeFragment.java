/*
 * Runs the user's account page: it shows the logged-in user's name and order counters and routes
 * taps to settings, orders, addresses, feedback, wallet and marks. A token equal to the text
 * "null" marks a logged-out user, and taps then open LoginActivity. Loading has two steps:
 * getLoginDate fetches user/info and, on success, posts a message to the handler. The handler then
 * calls getMyinfo, which fetches the counts for the four badges. getLoginDate runs from initData,
 * reloadData, onResume and onActivityResult.
 */
package com.example.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.abase.AbaseApp;
import com.example.abase.BaseFragment;
import com.example.activity.AddressActivity;
import com.example.activity.FeedbackActivity;
import com.example.activity.LoginActivity;
import com.example.activity.OrderActivity;
import com.example.activity.SettingActivity;
import com.example.activity.WalletsActivity;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.httputils.NetUtil;
import com.example.model.My_InfoDemo;
import com.example.model.Person;
import com.example.sfshop.R;
import com.example.swiperefreshloadlistview.ListMartActivity;
import com.example.util.ToastUtil;
import com.google.gson.Gson;

import com.example.view.BadgeView;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends BaseFragment implements View.OnClickListener {
	
	public static MeFragment me;
	private ImageView fragment_me_set;
	private LinearLayout ll_user_mark;
	private  LinearLayout ll_order;
	private  LinearLayout ll_user_address;
	private  LinearLayout my_mark;
	private LinearLayout ll_qb;
	
	private  TextView tv_dfk;
	private  TextView tv_sh;
	private  TextView tv_pj;
	private  TextView tv_fx;
	private  RelativeLayout login;
	private LinearLayout invoice;
	private  ImageView fragment_xiaoxi;
	private  ImageView img_dfk;
	private  ImageView img_sh;
	private  ImageView img_pj;
	private  ImageView img_fx;
	private LinearLayout ll_wish;
	private TextView user_name;
	BadgeView badgeView1;
	BadgeView badgeView2;
	BadgeView badgeView3;
	BadgeView badgeView4;
	private ImageView tv_gl;
	
	@Override
	public int getContentViewLayoutId() {
		return R.layout.fragment_me;
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
			
	}
	/**
	 * Returns one shared instance, kept in the static field me and created on the first call.
	 */
	public static MeFragment newInstance() {
		if (me == null) {
			me = new MeFragment();
		}
		return me;
	}
	@Override
	public void initData() {
		
		fragment_me_set=(ImageView) findViewById(R.id.fragment_me_set);
		fragment_xiaoxi=(ImageView) findViewById(R.id.fragment_xiaoxi);
		ll_user_mark=(LinearLayout) findViewById(R.id.ll_user_mark);
		ll_order=(LinearLayout) findViewById(R.id.ll_order);
		ll_user_address=(LinearLayout) findViewById(R.id.ll_user_address);
		tv_dfk=(TextView) findViewById(R.id.tv_dfk);
		tv_sh=(TextView) findViewById(R.id.tv_sh);
		
		tv_pj=(TextView) findViewById(R.id.tv_pj);
		tv_fx=(TextView) findViewById(R.id.tv_fx);
		login=(RelativeLayout) findViewById(R.id.login);
		my_mark=(LinearLayout) findViewById(R.id.my_mark);
		ll_wish=(LinearLayout) findViewById(R.id.ll_wish);
		ll_qb=(LinearLayout) findViewById(R.id.ll_qb);
		
		tv_gl=(ImageView) findViewById(R.id.tv_gl);
		tv_gl.setOnClickListener(this);
		ll_wish.setOnClickListener(this);
		login.setOnClickListener(this);
		ll_user_mark.setOnClickListener(this);
		ll_order.setOnClickListener(this);
		ll_user_address.setOnClickListener(this);
		my_mark.setOnClickListener(this);
		fragment_me_set.setOnClickListener(this);
		img_dfk=(ImageView) findViewById(R.id.img_dfk);
		img_sh=(ImageView) findViewById(R.id.img_sh);
		img_pj=(ImageView) findViewById(R.id.img_pj);
		img_fx=(ImageView) findViewById(R.id.img_fx);
		img_dfk.setOnClickListener(this);
		
		ll_qb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The wallet checks login through its own listener and shows a toast instead of
				// opening LoginActivity as the shared onClick does.
				if(AbaseApp.getToken().equals("null")){
					ToastUtil.show(getActivity(), "请先登录");
				}else{
					Intent in=new Intent(getActivity(), WalletsActivity.class);
					startActivity(in);
				}
			}
		});
		img_sh.setOnClickListener(this);
		img_pj.setOnClickListener(this);
		img_fx.setOnClickListener(this);
		user_name=(TextView) findViewById(R.id.user_name);
		invoice=(LinearLayout) findViewById(R.id.invoice);
		invoice.setOnClickListener(this);
		// Each badge sits on one order icon, and getMyinfo fills it with the count for the state
		// that icon opens: img_fx returning, img_pj review, img_sh paid, img_dfk wait_pay.
		badgeView1 = new BadgeView(getActivity(), img_fx);
		badgeView2= new BadgeView(getActivity(), img_pj);
		badgeView3 = new BadgeView(getActivity(), img_sh);
		badgeView4 = new BadgeView(getActivity(), img_dfk);
		getLoginDate();
	}
	@Override
	public void reloadData() {
		getLoginDate();
	}
	
	
	public void getLoginDate(){
		// Without a network, only a toast is shown, and the name and badges keep what they last
		// displayed.
		if (NetUtil.isAvailable(getActivity())) {
			
			if(!AbaseApp.getToken().equals("null")){
				// The progress bar is dismissed when user/info answers or fails. A success that
				// leads to getMyinfo dismisses it again when that call finishes.
				showProgressBar();
				HttpUtils.executeGet(getActivity(), "user/info?access_token="+AbaseApp.getToken() , null, new HttpRequestListener() {
					
					@Override
					public void onSuccess(String result) {
						dismissProgressBar();
					try {
						JSONObject js=new JSONObject(result);
						if (js.getBoolean("status")) {
							Gson gson=new Gson();
							// Removing every square bracket turns a one-element JSON array such as
							// [{...}] into the single object that Gson parses as a Person. The
							// result is also stored in AbaseApp.person.
							Person ps= gson.fromJson(js.getString("data").replace("[", "").replace("]", ""), Person.class);
								AbaseApp.person=ps;
								user_name.setText(ps.getReal_name());
								handler.sendMessage(new Message());
						}else {
							// A rejection whose message equals the login prompt clears the token
							// through AbaseApp.removeToken. Other rejections are ignored without a
							// toast.
							if(js.getString("error_message").equals("请先登录")){
								AbaseApp.removeToken();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.show(getActivity(), "数据解析失败");
						}
					}
					@Override
					public void onFailure(int errCode, String reason) {
						dismissProgressBar();
					}
				});
			}else{
				// When logged out, no request is made: the name field shows the login prompt and
				// all four badges are hidden.
				user_name.setText("请先登录");
				badgeView1.hide();
				badgeView2.hide();
				badgeView3.hide();
				badgeView4.hide();
			}
		}else{
			ToastUtil.show(getActivity(), "请检查网络连接");
		}
	}
	// Loads the order counters once the user info has arrived
	Handler handler=new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			getMyinfo();
		};
	};
	
	protected void getMyinfo() {
		HttpUtils.executeGet(getActivity(), "user/my_info?access_token="+AbaseApp.getToken(), null,new HttpRequestListener() {
			
			@Override
			public void onSuccess(String result) {
				dismissProgressBar();
				try {
					JSONObject js=new JSONObject(result);
					
					if (js.getBoolean("status")) {
						Gson gson=new Gson();
						Log.i("TAG", js.getString("data"));
						// Brackets are stripped as in getLoginDate. Each count becomes the badge
						// text, and the checks below compare that text with "0": a count of 3
						// shows "3", and a count of 0 hides the badge.
						My_InfoDemo myInfo=gson.fromJson(js.getString("data").replace("[", "").replace("]", ""), My_InfoDemo.class);
							//未读为0就不现实，否则显示
						badgeView1.setText(myInfo.getOrde_returning_num()+"");
						badgeView2.setText(myInfo.getOrder_review_num()+"");
						badgeView3.setText(myInfo.getOrder_paid_num()+"");
						badgeView4.setText(myInfo.getOrder_wait_pay_num()+"");
						
						if (badgeView1.getText().toString().trim().equals("0")) {
							badgeView1.hide();
						}else {
							badgeView1.show();
						}
						if (badgeView2.getText().toString().equals("0")) {
							badgeView2.hide();
						}else {
							badgeView2.show();
						}
						if (badgeView3.getText().toString().equals("0")) {
							badgeView3.hide();
						}else {
							badgeView3.show();
						}
						if (badgeView4.getText().toString().equals("0")) {
							badgeView4.hide();
						}else {
							badgeView4.show();
						}
					}else {
						// Any rejection here shows the server message and removes the token,
						// whereas getLoginDate removes it only for the login prompt.
						ToastUtil.show(getActivity(), js.getString("error_message"));
						AbaseApp.removeToken();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(getActivity(), "数据解析失败");
				}
			}
			
			@Override
			public void onFailure(int errCode, String reason) {
				dismissProgressBar();
				ToastUtil.show(getActivity(), reason);
			}
		});
		
	}
	@Override
	public void onResume() {
		// Reloading here refreshes the name and badges each time the page comes back into view,
		// for example after returning from SettingActivity.
		getLoginDate();
		super.onResume();
	}
	
	private void intentOrder(Intent in,String states){
		in.setClass(getActivity(), OrderActivity.class);
		in.putExtra("state", states);
		startActivity(in);
	}
	
	
	@Override
	public void onClick(View v) {
		// With no token, every view using this listener leads to LoginActivity with request code
		// 200 instead of its own target.
		Intent in=new Intent();
		if(AbaseApp.getToken().equals("null")){
			in.setClass(getActivity(), LoginActivity.class);
			startActivityForResult(in, 200);
		}else{
			switch (v.getId()) {
			case R.id.fragment_me_set:
			case R.id.login:
			case R.id.tv_gl:	
				in.setClass(getActivity(), SettingActivity.class);
				startActivity(in);
				break;
			case R.id.ll_order:
				in.setClass(getActivity(), OrderActivity.class);
				//页面进入默认界面
				in.putExtra("state", "");
				startActivity(in);
				break;
			// Each order icon opens OrderActivity through intentOrder with its own state string.
			// ll_order passes an empty state, and ll_wish passes isOrder false instead.
			case R.id.img_dfk:
				intentOrder(in,"wait_pay");
				break;
			case R.id.img_sh:
				intentOrder(in, "paid");
				break;
			case R.id.img_pj:
				intentOrder(in, "finished_");
				break;
			case R.id.img_fx:
				intentOrder(in, "returning");
				break;
			case R.id.my_mark:
				in.setClass(getActivity(), ListMartActivity.class);
				startActivity(in);
				break;
			case R.id.ll_wish:
				in.setClass(getActivity(), OrderActivity.class);
				in.putExtra("isOrder", false);
				startActivity(in);
				break;
			case R.id.ll_user_address:
				in.setClass(getActivity(), AddressActivity.class);
				// ll_user_address and invoice open the same AddressActivity. They differ only by
				// this isWhat extra of 1, which invoice does not send.
				in.putExtra("isWhat", 1);
				startActivity(in);
				break;
			case R.id.invoice:	//发票。
				in.setClass(getActivity(), AddressActivity.class);
				startActivity(in);
				break;
			case R.id.ll_user_mark:
				in.setClass(getActivity(), FeedbackActivity.class);
				startActivity(in);
				break;

			default:
				break;
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The page reloads after any returned activity, whatever the request or result code, so a
		// finished login shows the new user right away.
		super.onActivityResult(requestCode, resultCode, data);
		getLoginDate();
	}
	
}

/*
 * Hosts the app's five bottom tabs in one container, plus a search overlay that covers them. A
 * RadioGroup change calls showFragment, which first hides every created tab fragment in its own
 * transaction. It then creates the chosen fragment lazily, or asks it to reload, and shows it. The
 * page, issearch and searchOrigin fields record which tab that was. The search box and search(int)
 * swap the container for a keyword history list from MessageListDao, and a tap or an editor submit
 * opens TypeListActivity with the extra "k". getListData fetches the cart count into a badge when
 * the screen is created and again on every resume.
 */
package com.example.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.abase.BaseActivity;
import com.example.adapter.SearchAdapter;
import com.example.db.MessageListDao;
import com.example.fragment.ActivityFragment;
import com.example.fragment.MeFragment;
import com.example.fragment.NewhomeFragment;
import com.example.fragment.ShoppingFragment;
import com.example.fragment.TypeFragment;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.sfshop.R;
import com.example.swiperefreshloadlistview.TypeListActivity;
import com.example.view.BadgeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener {

	private NewhomeFragment home;
	private TypeFragment type;
	private ShoppingFragment shoppingFragment;
	private MeFragment me;
	private ActivityFragment activityFragment;

	private Fragment fragment;
	/**
	 * Index of the shown tab as set by showFragment: 0 home, 1 cart, 2 type, 3 me, 4 play. initTab
	 * seeds it from the intent.
	 */
	private int page = 0;
	private int searchOrigin = 0;
	/**
	 * Set to 1 only while the home tab is shown, and to 0 after any other tab is chosen.
	 */
	private int issearch = 0;
	private MessageListDao messageDao;
	private ListView list_date;
	private SearchAdapter searchAdapter;
	private FrameLayout realtabcontent;
	public BadgeView badgeview;
	/**
	 * Both are replaced by a fresh beginTransaction() in hideAllFragments and showFragment before
	 * each use, since a committed transaction cannot be committed again.
	 */
	FragmentManager fm = getSupportFragmentManager();
	FragmentTransaction ft = fm.beginTransaction();

	private LayoutInflater mInflater;
	public static MainActivity activity;
	private RadioGroup mRadioGroup;
	/**
	 * These are static, so each holds the tab button of whichever MainActivity last ran initUI.
	 */
	public static RadioButton tv_home;
	public static RadioButton tv_type;
	public static RadioButton tv_shopping, tv_me;
	public static RadioButton play;
	/**
	 * Category handed to TypeFragment each time the type tab is shown. It goes through the
	 * constructor on the first show and through the fragment's type_id field afterwards, so set it
	 * before selecting that tab.
	 */
	public String type_id = "";

	public void initUI(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		// Runtime permission checks exist only from API 23; below that, the manifest grant is
		// enough. Request code 101 asks for the whole array whenever any entry is not granted.
		if (android.os.Build.VERSION.SDK_INT >= 23) {
			int REQUEST_CODE_CONTACT = 101;
			String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
			// 验证是否许可权限
			for (String str : permissions) {
				if (ContextCompat.checkSelfPermission(this, str) != PackageManager.PERMISSION_GRANTED) {
					// 申请权限
					ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_CONTACT);
				}
			}
		}

		messageDao = new MessageListDao(this);

		realtabcontent = (FrameLayout) this.findViewById(R.id.realtabcontent);
		mInflater = getLayoutInflater();
		list_date = (ListView) findViewById(R.id.list_date);

		tv_home = (RadioButton) findViewById(R.id.shouye);
		tv_type = (RadioButton) findViewById(R.id.type);
		tv_shopping = (RadioButton) findViewById(R.id.shoppingCar);
		tv_me = (RadioButton) findViewById(R.id.my);
		play = (RadioButton) findViewById(R.id.play);

		img_sm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(MainActivity.this,
						MipcaActivityCapture.class);
				startActivity(in);
			}
		});
		mRadioGroup = (RadioGroup) findViewById(R.id.mRadioGroup);
		// Opens the search overlay from the title bar. Unlike search(int), it leaves searchOrigin
		// as it was. Cancel therefore returns to home or type, depending on which was last set by
		// showFragment or search.
		edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				rl_title.setVisibility(View.GONE);
				linear_search.setVisibility(View.VISIBLE);
				list_date.setVisibility(View.VISIBLE);
				edit_search.setFocusable(true);
				edit_search.setFocusableInTouchMode(true);
				edit_search.requestFocus();
				realtabcontent.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(edit_search, InputMethodManager.SHOW_IMPLICIT);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.setMargins(10, 10, 10, 10);

				// The history is reloaded each time the overlay opens, and one control row is
				// appended: the placeholder text when there is no history, otherwise the clear
				// entry. The click listener below recognises both rows by their text.
				list = MessageListDao.getAllHot(getApplicationContext());
				if (list.size() == 0) {
					list.add("暂无更多记录");
				} else {
					list.add("清除历史记录");
				}

				searchAdapter = new SearchAdapter(list, MainActivity.this);
				list_date.setAdapter(searchAdapter);
				list_date
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								// The listener reads the field list at click time, so after
								// clearing, positions match the new one-row adapter. The
								// placeholder does nothing. The clear entry shows only the
								// placeholder, and only when delete reports success. Any other row
								// is a keyword, trimmed with spaces turned into '+', e.g. " red
								// shoes " becomes "red+shoes".
								if (!list.get(arg2).equals("暂无更多记录")) {
									if (list.get(arg2).equals("清除历史记录")) {
										if (messageDao.delete(MainActivity.this)) {
											list = new ArrayList<String>();
											list.add("暂无更多记录");
											searchAdapter = new SearchAdapter(
													list, MainActivity.this);
											list_date.setAdapter(searchAdapter);
										}
									} else {

										InputMethodManager imm = (InputMethodManager) edit_search
												.getContext().getSystemService(
														Context.INPUT_METHOD_SERVICE);
										if (imm.isActive()) {
											imm.hideSoftInputFromWindow(
													edit_search
															.getApplicationWindowToken(),
													0);
										}
										realtabcontent.setVisibility(View.VISIBLE);
										list_date.setVisibility(View.GONE);
										linear_search.setVisibility(View.GONE);
										Intent in = new Intent(
												MainActivity.this,
												TypeListActivity.class);
										in.putExtra("k", list.get(arg2).trim()
												.replace(" ", "+"));
										startActivity(in);
									}
								}
							}
						});
			}
		});
		tv_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Hides the keyboard and the overlay, then reselects a tab through showFragment,
				// which also reloads that tab's fragment.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edit_search.getWindowToken(), 0);
				realtabcontent.setVisibility(View.VISIBLE);
				list_date.setVisibility(View.GONE);
				linear_search.setVisibility(View.GONE);
				// searchOrigin is 1 after the home tab was shown and 0 after the type tab, so cancel
				// returns to the tab the search came from.
				if (searchOrigin == 1) {
					showFragment(R.id.shouye);
				} else {
					showFragment(R.id.type);
				}
			}
		});
		edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				// Runs for every editor action without checking its id. Unlike a tap on a history
				// row, the raw text goes into "k" unchanged, with no trim and no '+'. The same
				// text is saved to the history, so it appears the next time the overlay opens.
				// Returning false leaves the event unconsumed.
				InputMethodManager imm = (InputMethodManager) edit_search
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(
							edit_search.getApplicationWindowToken(), 0); // 隐藏键盘
				}
				realtabcontent.setVisibility(View.VISIBLE);
				list_date.setVisibility(View.GONE);
				linear_search.setVisibility(View.GONE);
				Intent in = new Intent(MainActivity.this, TypeListActivity.class);
				in.putExtra("k", edit_search.getText().toString());
				MessageListDao.insertMessageByText(getApplicationContext(), edit_search
						.getText().toString());
				startActivity(in);
				return false;
			}
		});

		// Registered before initTab, so the setChecked calls there also reach onCheckedChanged.
		mRadioGroup.setOnCheckedChangeListener(this);
		Button bt = (Button) findViewById(R.id.bt);
		badgeview = new BadgeView(this, bt);
		getListData();
		initTab();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the cart badge each time the screen returns to the foreground; initUI has
		// already made the first request.
		getListData();
	}

	public void initTab() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("reCreate", true);
		barname.setText("首页");
		// The intent extra "id" picks the first tab: 0 (the default) for home, 1 for the cart. Any
		// other value only sets page, and initTab shows no tab. If the button was not already
		// checked, setChecked fires onCheckedChanged, so showFragment runs a second time and takes
		// the reloadData branch.
		int id = getIntent().getIntExtra("id", 0);
		this.page = id;
		switch (id) {
		case 0:
			tv_home.setChecked(true);
			showFragment(R.id.shouye);
			break;
		case 1:
			tv_shopping.setChecked(true);
			showFragment(R.id.shoppingCar);
			break;
		}
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	List<String> list = new ArrayList<String>();

	/**
	 * Opens the search overlay for a fragment. origin is stored in searchOrigin, which decides the tab that
	 * cancel returns to. The history list works the same way as in the search box click handler.
	 */
	public void search(int origin) {
		searchOrigin = origin;
		linear_search.setVisibility(View.VISIBLE);
		list_date.setVisibility(View.VISIBLE);
		edit_search.setFocusable(true);
		edit_search.setFocusableInTouchMode(true);
		edit_search.requestFocus();
		realtabcontent.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit_search, InputMethodManager.SHOW_IMPLICIT);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 50);
		layoutParams.setMargins(10, 10, 10, 10);

		list = MessageListDao.getAllHot(getApplicationContext());
		if (list.size() == 0) {
			list.add("暂无更多记录");
		} else {
			list.add("清除历史记录");
		}
		searchAdapter = new SearchAdapter(list, this);
		list_date.setAdapter(searchAdapter);
		list_date.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (!list.get(arg2).equals("暂无更多记录")) {
					if (list.get(arg2).equals("清除历史记录")) {
						if (messageDao.delete(MainActivity.this)) {
							list = new ArrayList<String>();
							list.add("暂无更多记录");
							searchAdapter = new SearchAdapter(list,
									MainActivity.this);
							list_date.setAdapter(searchAdapter);
						}
					} else {
						InputMethodManager imm = (InputMethodManager) edit_search
								.getContext().getSystemService(
										Context.INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(edit_search
									.getApplicationWindowToken(), 0);
						}
						realtabcontent.setVisibility(View.VISIBLE);
						list_date.setVisibility(View.GONE);
						linear_search.setVisibility(View.GONE);
						Intent in = new Intent(MainActivity.this,
								TypeListActivity.class);
						in.putExtra("k",
								list.get(arg2).trim().replace(" ", "+"));
						startActivity(in);
					}
				}
			}
		});
	}

	@SuppressLint("NewApi")
	public void showFragment(int checkedId) {
		// Hiding runs as its own committed transaction, built before the show transaction, and it
		// also resets every tab's icon.
		hideAllFragments();
		realtabcontent.setVisibility(View.VISIBLE);
		ft = fm.beginTransaction();
		list_date.setVisibility(View.GONE);
		linear_search.setVisibility(View.GONE);
		switch (checkedId) {
		case R.id.shouye:
			searchOrigin = 1;
			page = 0;
			issearch = 1;
			// Each tab fragment is created and added with a tag on its first selection only. Later
			// selections keep the instance and call reloadData instead, so a tab refreshes every
			// time it is shown.
			if (home == null) {
				home = new NewhomeFragment();
				ft.add(R.id.realtabcontent, home, "home");
			} else {
				home.reloadData();
			}
			ft.show(home);
			break;
		case R.id.shoppingCar:
			page = 1;
			issearch = 0;
			if (shoppingFragment == null) {
				shoppingFragment = new ShoppingFragment();
				ft.add(R.id.realtabcontent, shoppingFragment, "shoppingFragment");
			} else {
				shoppingFragment.reloadData();
			}
			ft.show(shoppingFragment);
			break;
		case R.id.type:
			page = 2;
			searchOrigin = 0;
			issearch = 0;
			if (type == null) {
				type = new TypeFragment(type_id);
				ft.add(R.id.realtabcontent, type, "type");
			} else {
				type.type_id = type_id;
				type.reloadData();
			}
			ft.show(type);
			break;
		case R.id.my:
			page = 3;
			issearch = 0;
			if (me == null) {
				me = new MeFragment();
				ft.add(R.id.realtabcontent, me, "me");
			} else {
				me.reloadData();
			}
			ft.show(me);
			break;
		case R.id.play:
			page = 4;
			issearch = 0;
			if (activityFragment == null) {
				activityFragment = new ActivityFragment();
				ft.add(R.id.realtabcontent, activityFragment,"activityFragment");
			} else {
				activityFragment.reloadData();
			}
			ft.show(activityFragment);
			break;
		// An unknown id still commits an empty transaction, leaving the container visible with
		// every fragment hidden.
		default:
			break;
		}
		ft.commit();
	}

	private void hideAllFragments() {
		ft = fm.beginTransaction();
		if (home != null) {
			ft.hide(home);
		}
		if (me != null) {
			ft.hide(me);
		}
		if (shoppingFragment != null) {
			ft.hide(shoppingFragment);
		}
		if (type != null) {
			ft.hide(type);
		}
		if (activityFragment != null) {
			ft.hide(activityFragment);
		}
		ft.commit();
		// setCompoundDrawables uses each drawable's current bounds, so every icon gets bounds
		// equal to its minimum size first; with empty bounds nothing would be drawn.
		Drawable nav_up = getResources().getDrawable(
				R.drawable.home_home_nav_selector);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
				nav_up.getMinimumHeight());
		tv_home.setCompoundDrawables(null, nav_up, null, null);

		nav_up = getResources().getDrawable(R.drawable.home_video_nav_selector);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
				nav_up.getMinimumHeight());
		tv_type.setCompoundDrawables(null, nav_up, null, null);

		nav_up = getResources().getDrawable(R.drawable.home_ques_nav_selector);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
				nav_up.getMinimumHeight());
		tv_shopping.setCompoundDrawables(null, nav_up, null, null);

		nav_up = getResources().getDrawable(R.drawable.home_self_nav_selector);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
				nav_up.getMinimumHeight());
		tv_me.setCompoundDrawables(null, nav_up, null, null);

		nav_up = getResources().getDrawable(R.drawable.home_play_selector);
		nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
				nav_up.getMinimumHeight());
		play.setCompoundDrawables(null, nav_up, null, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 222 reloads the me tab. The me fragment exists only after that tab has been
		// shown, so this relies on it having been opened first.
		if (resultCode == 222) {
			me.reloadData();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		showFragment(checkedId);
	}

	// 接口
	private void getListData() {
		String url = "cart/cart_num";
		// Expects JSON with a boolean "status" and an integer "data" holding the cart count. With
		// status true, data 3 shows a badge reading 3, while data 0 sets the text and hides the
		// badge. A false status, a JSON error or a request failure leaves the badge as it was.
		HttpUtils.executeGet(this, url, null, new HttpRequestListener() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					Boolean status = json.getBoolean("status");
					if (status) {
						badgeview.setText(json.getInt("data") + "");
						if (json.getInt("data") > 0) {
							badgeview.show();
						} else {
							badgeview.hide();
						}
					}

				} catch (JSONException e) {
				}

			}

			@Override
			public void onFailure(int errCode, String reason) {
			}
		});
	}
}

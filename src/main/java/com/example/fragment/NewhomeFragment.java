/*
 * Builds the shop's home tab: a slider banner, a supplier strip, hot products, category buttons, a
 * rotating article headline, an update check, sharing, and a province/city/district picker.
 * Loading is a chain driven by message codes on one Handler. The slider answer leads to suppliers
 * (207), then hot products (200), then root categories (202), then articles (206), then the
 * version check (203), each step starting from the previous step's callback. Slider, hot-product
 * and supplier replies are cached through AbaseApp, so offline the page is redrawn from those
 * strings. The area picker also chains three requests, each wheel's choice fetching the next
 * level.
 */
package com.example.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.byl.datepicker.wheelview.OnWheelScrollListener;
import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.ArrayWheelAdapter;
import com.example.abase.AbaseApp;
import com.example.abase.BaseFragment;
import com.example.activity.ArticlesActivity;
import com.example.activity.DetailsActivity;
import com.example.activity.EventActivity;
import com.example.activity.LoginActivity;
import com.example.activity.MainActivity;
import com.example.activity.SecondaryActivity;
import com.example.activity.TitleXqActivity;
import com.example.adapter.HorTypeAdapter;
import com.example.adapter.HotHorizontalListAdapter;
import com.example.constants.Constants;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.httputils.NetUtil;
import com.example.model.AreasNext;
import com.example.model.Article;
import com.example.model.ArticleMode;
import com.example.model.CategoriesBean;
import com.example.model.ImageLb;
import com.example.model.My_InfoDemo;
import com.example.model.Product;
import com.example.model.ProductMode;
import com.example.model.Province;
import com.example.model.Supplier;
import com.example.sfshop.R;
import com.example.swiperefreshloadlistview.TypeListActivity;
import com.example.util.ToastUtil;
import com.example.util.UpData;
import com.example.util.ViewPagerUtils;
import com.example.view.AutoTextView;
import com.example.view.BtnType;
import com.example.view.ChildViewPager;
import com.example.view.DecoratorViewPager;
import com.example.view.HorizontalListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB) public class NewhomeFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * The single shared instance handed out by newInstance; because it is reused, its fields keep
	 * their state between uses.
	 */
	public static NewhomeFragment instance;
	private Button btn_more;
	private BtnType btn_1, btn_2, btn_3;
	private ArticleMode articleMode;
	private LinearLayout liner_1, liner_2;
	private HorizontalScrollView scrollView;
	private List<HomeListProductFragment> fragments;
	private ChildViewPager viewpager;
	public DecoratorViewPager vp;
	private RadioGroup radiogroup;
	private ImageLoader imageLoader;
	DisplayImageOptions options;
	boolean nowAction = false;
	/**
	 * Runs on the main thread and dispatches on msg.arg1, not msg.what: 207 loads suppliers, 200
	 * hot products, 202 root categories, 206 articles and 203 the update check. Each network
	 * callback sends the next code, so the load order of the home page lives in these sends rather
	 * than in one method.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 200:
				hot_products("home/hot_products");
				break;
			case 203:
				checkUpdate();
				break;
			case 202:
				hot_products("categories/roots");
				break;
			case 206:
				textGD();
				break;
			case 207:
				getCenter_supplie();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Headlines for the ticker; each article response replaces the whole list, and while it is
	 * empty handler_text leaves the view alone.
	 */
	private List<Article> articles = new ArrayList<Article>();
	private AutoTextView text_view;

	/**
	 * Creates the shared instance lazily; later calls return the same object, not a fresh
	 * fragment.
	 */
	public static NewhomeFragment newInstance() {
		if (instance == null) {
			instance = new NewhomeFragment();
		}
		return instance;
	}

	@Override
	public void reloadData() {
		if (articles.size() == 0 || text_view == null) {
			textGD();
		}
	}

	/**
	 * Gets a message from MyThread every eight seconds, shows the headline at articleIndex, then
	 * advances the index with wrap-around: with three articles it shows 0, 1, 2, 0 and so on. Any
	 * exception, such as an index left past the end of a shorter new list, falls back to fetching
	 * the headlines again.
	 */
	Handler handler_text = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				if (articles.size() != 0) {
					text_view.setText(articles.get(articleIndex).getTitle());
					// The article id is stored as the view id so the click listener opens
					// whichever headline is showing at click time; an id of 0 means there is
					// nothing to open.
					text_view.setId(articles.get(articleIndex).getId());
					text_view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (text_view != null && text_view.getId() != 0) {
								Intent in = new Intent(getActivity(),
										TitleXqActivity.class);
								in.putExtra("id", text_view.getId());
								startActivity(in);
							}
						}
					});
				}
				if (articleIndex == articles.size()-1) {
					articleIndex = 0;
				} else {
					articleIndex++;
				}
			} catch (Exception e) {
				e.printStackTrace();
				textGD();
			}
			super.handleMessage(msg);
		}

	};
	/**
	 * Position of the next headline to show; reset to 0 whenever a new list arrives.
	 */
	private int articleIndex = 0;
	/**
	 * The one background ticker thread, created on the first non-empty article list and
	 * interrupted in onDestroy.
	 */
	private Thread ticker;

	// 获取首页文字广播
	private void textGD() {
		// Looked up once: the ticker then sets the article id as the view's id.
		if (text_view == null) {
			text_view = (AutoTextView) contentView.findViewById(R.id.text_view);
		}
		// Online, requests home/article. A true status replaces the headlines and starts the
		// ticker if none runs; an empty list shows the fixed banner text instead. A false status
		// whose message is the login-required text clears the token and opens LoginActivity.
		// Offline, the fixed text is shown and the chain ends here, so no update check is made.
		if (NetUtil.isAvailable(getActivity())) {
			HttpUtils.executeGet(getActivity(), "home/article", null,
					new HttpRequestListener() {
						@Override
						public void onSuccess(String result) {
							Log.i("TAG", "TV" + result);
							try {
								JSONObject js = new JSONObject(result);
								if (js.getBoolean("status")) {
									Gson gson = new Gson();
									articleMode = gson.fromJson(result,
											ArticleMode.class);
									articles = articleMode.getData();
									articleIndex = 0;
									Log.i("TAG", articles.size()
											+ "-------- ");
									if (articles.size() != 0) {
										// Keeps a single ticker alive across repeated loads; a
										// later list only swaps articles and resets the index.
										if (ticker == null) {
											ticker = new Thread(new MyThread());
											ticker.start();
										}
									}else{
										text_view.setText("热烈庆祝阳光公采云商城上线！");
									}
								} else {
									if (js.getString("error_message").equals(
											"请先登录")) {
										AbaseApp.removeToken();
										Intent in = new Intent(getActivity(),
												LoginActivity.class);
										startActivity(in);
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtil.show(getActivity(), "数据解析异常");
							}
							// Sent after both a parsed and an unparseable answer, and the failure
							// callback sends the same code, so the update check follows any
							// completed article request.
							Message message = new Message();
							message.arg1 = 203;
							handler.sendMessage(message);
						}

						@Override
						public void onFailure(int errCode, String reason) {
							Message message = new Message();
							message.arg1 = 203;
							handler.sendMessage(message);
						}
					});
		} else {
			text_view.setText("热烈庆祝阳光公采云商城上线！");
		}
	}

	/**
	 * Sleeps eight seconds between ticks and posts to handler_text so the view is changed on the
	 * main thread. An interrupt ends the loop: it is thrown from sleep at once, or on the next
	 * sleep if it arrives while a message is being sent.
	 */
	public class MyThread implements Runnable {
		public void run() {
			while (true) {
				try {
					Thread.sleep(1000 * 8);
					Message message = new Message();
					message.what = 1;
					handler_text.sendMessage(message);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

	}

	/**
	 * Drives the banner pager and its dots in xiaodian; created on the first successful slider
	 * answer.
	 */
	ViewPagerUtils viewPagerUtils;
	public LinearLayout xiaodian;
	/**
	 * The area picker's province, city and district wheels, in that order.
	 */
	WheelView city, shi, xian;
	public List<String> viewlists;

	/**
	 * Strips the dots from the installed versionName and from the server's version, then parses
	 * both as integers. For example, installed "1.0.5" gives 105 and server "1.0.6" gives 106;
	 * since 105 < 106, UpData starts with the download URL. Equal or lower numbers do nothing, and
	 * a failed request is ignored.
	 */
	public void checkUpdate() {
		if (NetUtil.isAvailable(getActivity())) {
			HttpUtils.executeGet(getActivity(), "home/android_apk", null,
					new HttpRequestListener() {
						@Override
						public void onSuccess(String result) {
							Log.i("TAG", "update:\t\t\t" + result);
							// The home tab may be gone before the answer arrives.
							if (getActivity() == null) {
								return;
							}
							try {
								JSONObject js = new JSONObject(result);
								if (js.getBoolean("status")) {
									JSONObject json = new JSONObject(js
											.getString("data"));
									PackageManager manager = getActivity()
											.getPackageManager();
									PackageInfo info = manager
											.getPackageInfo(getActivity()
													.getPackageName(), 0);
									int oldVersion = Integer.parseInt(info.versionName
											.replace(".", ""));
									int newVersion = Integer.parseInt(json
											.getString("version").replace(".",
													""));
									if (oldVersion < newVersion) {
										Log.i("TAG",
												json.getString("download_url"));
										new UpData(getActivity(), json
												.getString("download_url"))
												.initDatas();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtil.show(getActivity(), "数据解析异常");
							} catch (NameNotFoundException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int errCode, String reason) {
						}
					});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to UMShareAPI so the share SDK can finish a share started from the
		// share button and call its listener.
		UMShareAPI.get(this.getActivity()).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public int getContentViewLayoutId() {
		return R.layout.fragment_home_new;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the banner's automatic paging; this is null until the first slider answer
		// builds it.
		if (viewPagerUtils != null) {
			viewPagerUtils.start();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so views are looked up and the slider is requested again. Once
		// viewlists exists, those later slider answers only dismiss the progress bar and do not
		// rerun the chain.
		initData();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The interrupt wakes MyThread from its sleep so it returns; clearing the field lets a
		// later textGD start a new ticker.
		if (ticker != null) {
			ticker.interrupt();
			ticker = null;
		}
	}

	/**
	 * Binds a click on v that opens SecondaryActivity for the given category id.
	 */
	private void btn_click(View v, final int id, int position) {
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SecondaryActivity.class);
				intent.putExtra("id", id);
				getActivity().startActivity(intent);
			}
		});
	}

	private List<CategoriesBean> lists = new ArrayList<CategoriesBean>();

	/**
	 * Parses root categories. The first three go on the fixed buttons; the rest become weighted
	 * buttons, five to a row in liner_1 and then liner_2. For example, 15 roots fill btn_1..btn_3,
	 * put indices 0-4 of the remainder in liner_1 and 5-9 in liner_2, and leave the last two
	 * unshown. Message 206 follows whether or not the status was true, but not after a parse
	 * error.
	 */
	private void initDatehc(String result) {
		try {
			JSONObject js = new JSONObject(result);
			if (js.getBoolean("status")) {
				Gson gson = new Gson();
				String data = js.getString("data");
				lists = new ArrayList<CategoriesBean>();
				lists = gson.fromJson(data,
						new TypeToken<List<CategoriesBean>>() {
						}.getType());
				if (lists.size() > 0) {
					// The first three roots, as far as there are any, go on btn_1..btn_3.
					BtnType[] btns = { btn_1, btn_2, btn_3 };
					List<CategoriesBean> list_new = new ArrayList<CategoriesBean>();
					// A copy from which each root placed on a fixed button is removed, leaving
					// only the ones meant for the rows.
					list_new.addAll(lists);
					for (int k = 0; k < btns.length && k < lists.size(); k++) {
						btns[k].setText(lists.get(k).getName());
						imageLoader.displayImage(Constants.IMAGE + lists.get(k).getPic_url(), btns[k].getmLeftBtn(), options);
						btn_click(btns[k], lists.get(k).getId(), k);
						list_new.remove(lists.get(k));
					}
					// The rows are emptied first so a repeated load replaces the buttons instead
					// of adding a second set.
					if (liner_1.getChildCount() > 0) {
						liner_1.removeAllViews();
					}
					if (liner_2.getChildCount() > 0) {
						liner_2.removeAllViews();
					}
					for (int i = 0; i < list_new.size(); i++) {
						BtnType button = addFacilityLayout(list_new.get(i), i + 2,list_new.get(i).getPic_url());
						if (i < 5) {
							liner_1.addView(button);
						} else if (i < 10) {
							liner_2.addView(button);
						}
					}
				}
			}
			Message message = new Message();
			message.arg1 = 206;
			handler.sendMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
			System.gc();
			
		}

	}

	@SuppressLint("NewApi")
	private BtnType addFacilityLayout(final CategoriesBean c, int position, String url) {
		BtnType button = new BtnType(getActivity(), null);
		button.setText(c.getName());
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SecondaryActivity.class);
				intent.putExtra("id", c.getId());//将id传到二级分类的activity中
				getActivity().startActivity(intent);
			}
		});
		imageLoader.displayImage(Constants.IMAGE + url, button.getmLeftBtn(), options);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1;
		button.setLayoutParams(layoutParams);
		return button;
	}

	@Override
	public void initData() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.banner_top)
				.showImageOnFail(R.drawable.banner_top)
				.showImageForEmptyUri(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Config.RGB_565).build();
		btn_1 = (BtnType) contentView.findViewById(R.id.btn_1);
		btn_2 = (BtnType) contentView.findViewById(R.id.btn_2);
		btn_3 = (BtnType) contentView.findViewById(R.id.btn_3);
		liner_1 = (LinearLayout) contentView.findViewById(R.id.liner_1);
		liner_2 = (LinearLayout) contentView.findViewById(R.id.liner_2);
		scrollView = (HorizontalScrollView) contentView
				.findViewById(R.id.scrollView);
		btn_more = (Button) contentView.findViewById(R.id.btn_more);
		btn_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ArticlesActivity.class));
			}
		});

		radiogroup = (RadioGroup) contentView.findViewById(R.id.radio_group);
		hor_list_type = (HorizontalListView) contentView
				.findViewById(R.id.hor_list_type);
		contentView.findViewById(R.id.rx).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent in = new Intent(getActivity(),
								TypeListActivity.class);
						// The rx entry opens TypeListActivity with id 0 and ishome 2.
						in.putExtra("id", 0);
						in.putExtra("ishome", 2);
						startActivity(in);
					}
				});
		choise_tv = (TextView) contentView.findViewById(R.id.choise_tv);
		// Shows the saved area name when one exists; the area picker's confirm button writes it.
		if (AbaseApp.getAddress() != null) {
			choise_tv.setText(AbaseApp.getAddress().get("name"));
		}
		// 分享的功能
		contentView.findViewById(R.id.btn_shared).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Offers Sina Weibo, QQ and QZone; the listener toasts the platform name
						// with the result, an error or a cancel.
						SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {
								SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
								SHARE_MEDIA.QZONE };

						UMShareListener shareListener = new UMShareListener() {
							@Override
							public void onResult(SHARE_MEDIA platform) {
								Toast.makeText(
										getActivity(),
										platform + " 分享成功啦", Toast.LENGTH_SHORT)
										.show();
							}

							@Override
							public void onError(SHARE_MEDIA platform,
									Throwable t) {
								Toast.makeText(getActivity(),
										platform + " 分享失败啦", Toast.LENGTH_SHORT)
										.show();
							}

							@Override
							public void onCancel(SHARE_MEDIA platform) {
								Toast.makeText(getActivity(),
										platform + " 分享取消了", Toast.LENGTH_SHORT)
										.show();
							}

						};
						UMImage image = new UMImage(getActivity(),
								BitmapFactory.decodeResource(getResources(),
										R.drawable.icon));
						new ShareAction(getActivity())
								.setDisplayList(displaylist).setListenerList(shareListener).withText(
										getResources().getString(R.string.sharetext))
								.withTitle(getResources().getString(R.string.sharetitle))
								.withTargetUrl(getResources().getString(R.string.shareuil))
								.withMedia(image).open();
					}
				});

		contentView.findViewById(R.id.btn_back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the area picker with its cancel button visible, since flag is
						// false.
						showDialog(getDataPick(false));
					}
				});
		EditText edit = (EditText) contentView.findViewById(R.id.edit);
		// TYPE_NULL keeps the soft keyboard away, so the field acts only as a button that calls
		// MainActivity.search(1).
		edit.setInputType(InputType.TYPE_NULL);
		edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).search(1);
			}
		});
		vp = (DecoratorViewPager) contentView.findViewById(R.id.vp);
		vp.setNestedpParent((ViewGroup) vp.getParent());
		xiaodian = (LinearLayout) contentView.findViewById(R.id.xiaodian);
		initDatas();
	}

	/**
	 * Posts to the UI thread. Online, it requests home/slider, caches the answer and passes it to
	 * initTitleDate; a failure hides the dots and jumps to hot products (200), skipping suppliers.
	 * Offline, it redraws slider, hot products and suppliers from the cached strings when a cached
	 * slider exists, or else shows a network toast. Categories and articles are not loaded on the
	 * offline path.
	 */
	public void initDatas() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showProgressBar();
				if (NetUtil.isAvailable(getActivity())) {
					HttpUtils.executeGet(getActivity(), "home/slider", null,
							new HttpRequestListener() {
								@Override
								public void onSuccess(String result) {
									Log.i("TAG", result);
									AbaseApp.saveTitle(result);
									initTitleDate(result);
								}

								@Override
								public void onFailure(int errCode, String reason) {
									dismissProgressBar();
									xiaodian.setVisibility(View.GONE);
									Message message = new Message();
									message.arg1 = 200;
									handler.sendMessage(message);
								}
							});
				} else {
					dismissProgressBar();
					if (AbaseApp.getTitle().length() > 0) {
						initTitleDate(AbaseApp.getTitle());
						if (AbaseApp.getHot().length() > 0) {
							hot_products_hc(AbaseApp.getHot());
						}
						if (AbaseApp.getDS().length() > 0) {
							getDS(AbaseApp.getDS());
						}
					} else {
						ToastUtil.show(getActivity(), "请检查网络连接");
					}
				}
			}
		});

	}

	/**
	 * Builds the banner only on the first good answer, while viewlists is still null, and then
	 * continues the chain with 207. A false status or a parse error also sends 207, so suppliers
	 * still load.
	 */
	public void initTitleDate(String result) {
		xiaodian.setVisibility(View.VISIBLE);
		try {
			JSONObject json = new JSONObject(result);
			if (json.getBoolean("status")) {
				xiaodian.setVisibility(View.VISIBLE);
				Gson gson = new Gson();
				ImageLb ps = gson.fromJson(result, ImageLb.class);
				if (viewlists == null) {
					viewlists = new ArrayList<String>();
					for (int i = 0; i < ps.getData().size(); i++) {
						viewlists.add(ps.getData().get(i).getImage_url());
					}
					viewPagerUtils = new ViewPagerUtils(getActivity(), vp, xiaodian, ps.getData());
					viewPagerUtils.initViewData(ps.getData());
					Message message = new Message();
					message.arg1 = 207;
					handler.sendMessage(message);
				} else {
					// Loaded again (onStart, area change): the rest of the page is already shown.
					dismissProgressBar();
				}
			} else {
				Message message = new Message();
				message.arg1 = 207;
				handler.sendMessage(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Message message = new Message();
			message.arg1 = 207;
			handler.sendMessage(message);
		}
	}

	private HorizontalListView hor_list_type;
	List<Supplier> spro;

	/**
	 * Requests the supplier strip, caches and shows it, and sends 200 on success or failure so hot
	 * products load either way.
	 */
	public void getCenter_supplie() {
		HttpUtils.executeGet(getActivity(), "home/center_suppliers", null, new HttpRequestListener() {
			@Override
			public void onSuccess(String result) {
				AbaseApp.saveDS(result);
				getDS(result);
				Message message = new Message();
				message.arg1 = 200;
				handler.sendMessage(message);
			}

			@Override
			public void onFailure(int errCode, String reason) {
				Message message = new Message();
				message.arg1 = 200;
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * Binds suppliers to hor_list_type; a reply without data gives an empty strip. A click reads
	 * the row view's tag. A tag containing "url==" opens EventActivity with the rest of the tag as
	 * the id, so "url==42" passes "42". Any other tag becomes MainActivity.type_id, and tv_type is
	 * checked.
	 */
	private void getDS(String result) {
		try {
			Log.i("TAG", result);
			JSONObject js = new JSONObject(result);
			Gson gson = new Gson();
			if (js.has("data")) {
				spro = gson.fromJson(js.getString("data"),
						new TypeToken<List<Supplier>>() {
						}.getType());
			} else {
				spro = new ArrayList<Supplier>();
			}
			hor_list_type.setAdapter(new HorTypeAdapter(getActivity(), spro));
			hor_list_type.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					if (view.getTag().toString().contains("url==")) {
						Intent in = new Intent(getActivity(), EventActivity.class);
						in.putExtra("name", spro.get(position).getName());
						in.putExtra("id", view.getTag().toString().replace("url==", ""));
						getActivity().startActivity(in);
					} else {
						((MainActivity) getActivity()).type_id = (view
								.getTag().toString());
						((MainActivity) getActivity()).tv_type
								.setChecked(true);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
			dismissProgressBar();
			ToastUtil.show(getActivity(), "数据读取异常");
		}
	}

	/**
	 * Returns true only when the status is true and fidId bound the list. A false status, a parse
	 * error or an ArrayIndexOutOfBoundsException while binding returns false, and in hot_products
	 * only true lets the categories load.
	 */
	private Boolean hot_products_hc(String result) {
		try {
			JSONObject js = new JSONObject(result);
			if (js.getBoolean("status")) {
			} else {
				dismissProgressBar();
				return false;
			}
			Gson gson = new Gson();
			ProductMode pro = new ProductMode();
			pro = gson.fromJson(result, ProductMode.class);
			products = pro.getData();
			try {
				fidId();
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			dismissProgressBar();
			ToastUtil.show(getActivity(), "数据读取异常");
			return false;
		}
		return true;
	}

	/**
	 * One request method serves two endpoints, chosen by url. The hot-products answer is cached
	 * and, if it binds, triggers 202. Any other url is treated as root categories, cached with
	 * save_type and laid out by initDatehc. A failure dismisses every progress bar and ends the
	 * chain.
	 */
	private void hot_products(final String url) {
		HttpUtils.executeGet(getActivity(), url, null,
				new HttpRequestListener() {
					@Override
					public void onSuccess(String result) {
						if (url.equals("home/hot_products")) {
							AbaseApp.save_hot(result);
							if (hot_products_hc(result)) {
								Message message = new Message();
								message.arg1 = 202;
								handler.sendMessage(message);
							}
						} else {
							Log.i("TAG", "result:" + result);
							AbaseApp.save_type(result);
							initDatehc(result);
						}
					}

					@Override
					public void onFailure(int errCode, String reason) {
						dismissAllProgressBar();
					}
				});
	}

	private HorizontalListView hor_list;
	private HotHorizontalListAdapter hor_adapter;
	List<Product> products = new ArrayList<>();

	/**
	 * Rebinds the hot list with a new adapter over products on each call; a tapped row's view id
	 * is sent to DetailsActivity as the product id.
	 */
	private void fidId() {
		hor_list = (HorizontalListView) contentView.findViewById(R.id.hor_list);
		hor_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent in = new Intent(getActivity(), DetailsActivity.class);
				in.putExtra("id", view.getId());
				getActivity().startActivity(in);
			}
		});
		hor_adapter = new HotHorizontalListAdapter(products, getActivity());
		hor_list.setAdapter(hor_adapter);
	}

	//推荐的viewpager加载数据的地方
	private class NewHomeTjAdapter extends FragmentStatePagerAdapter {

		public NewHomeTjAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Pages are the entries of fragments by index, and the count is its size, so fragments
		 * must be filled before the pager asks for them.
		 */
		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		/**
		 * Left empty, so pages moving out of range are not removed from the container by this
		 * adapter.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}
	}

	/**
	 * Attaches the recommendation pager to the activity's fragment manager, with a listener that
	 * keeps the radio tabs in step.
	 */
	private void initPager() {// 推荐中的内容切换的布局
		viewpager = (ChildViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(new NewHomeTjAdapter(getActivity().getSupportFragmentManager()));
		viewpager.setOffscreenPageLimit(0);
		viewpager.setOnPageChangeListener(onPageChangeListener);
	}

	private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageSelected(int position) {
			// On selection, the radio button at the same position is checked and the tab strip
			// scrolls to its left edge; the group's child at that position must be a RadioButton.
			if (viewpager.getCurrentItem() != position) {
				viewpager.setCurrentItem(position);
			}
			Log.i("TAG", "1111111");
			((RadioButton) radiogroup.getChildAt(position)).setChecked(true);
			scrollView.smoothScrollTo(radiogroup.getChildAt(position).getLeft(), 0);
		}

	};

	/**
	 * Handled like a supplier click without "url==": the view's tag becomes MainActivity.type_id
	 * and tv_type is checked.
	 */
	@Override
	public void onClick(View view) {
		((MainActivity) getActivity()).type_id = (view.getTag().toString());
		((MainActivity) getActivity()).tv_type.setChecked(true);
	}

	/**
	 * Inflates the three-wheel picker and starts its chain. Provinces fill city, getCityTwo fills
	 * shi for the selected province, and getCityThree fills xian. Passing true for flag hides the
	 * cancel button. The view is returned at once and filled in as the answers arrive.
	 */
	public View getDataPick(Boolean flag) {
		View view = View.inflate(getActivity(), R.layout.wheel_city_picker,
				null);
		view.setBackgroundColor(getResources().getColor(R.color.white));
		Animation mPopUpAnim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.fade_ins);
		view.startAnimation(mPopUpAnim);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_popup);
		Button bt1 = (Button) view.findViewById(R.id.btn_ok);
		Button bt2 = (Button) view.findViewById(R.id.btn_clean);
		if (flag) {
			bt2.setVisibility(View.GONE);
		}

		bt1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no districts loaded, the dialog just closes. Otherwise the selected
				// district's name and id are saved and shown in choise_tv. For any token other
				// than the string "null", they are also posted to user/update_area, whose success
				// reruns initDatas.
				if (list_Three.size() == 0) {
					dmissDialog();
				} else {
					choise_tv
							.setText(list_Three.get(xian.getCurrentItem())
									.getName());
					AbaseApp.SaveAddress(list_Three.get(xian.getCurrentItem())
							.getName(), list_Three.get(xian.getCurrentItem())
							.getId() + "");
					Log.i("TAG", AbaseApp.getAddress().get("air_id"));
					if (!(AbaseApp.getToken()).equals("null")) {
						HashMap<String, String> hash = new HashMap<String, String>();
						// The id is read back from the saved address under the key air_id.
						hash.put("area_id", AbaseApp.getAddress().get("air_id"));
						hash.put("access_token", AbaseApp.getToken());
						HttpUtils.executePost("user/update_area", hash,
								new HttpRequestListener() {
									@Override
									public void onSuccess(String result) {
										dismissProgressBar();
										try {
											JSONObject json = new JSONObject(
													result);
											if (json.getBoolean("status")) {
												initDatas();
											} else {
												ToastUtil.show(getActivity(),
														json.getString("error_message"));
												if (json.getString("error_message").equals("请先登录")) {

												}
											}
										} catch (Exception e) {
											e.printStackTrace();
											ToastUtil.show(getActivity(),
													"数据解析异常");
										}
									}

									@Override
									public void onFailure(int errCode, String reason) {
										dismissProgressBar();
										ToastUtil.show(getActivity(), reason);
									}
								});
					}
					dmissDialog();
				}
			}
		});
		bt2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dmissDialog();
			}
		});
		city = (WheelView) view.findViewById(R.id.city);
		shi = (WheelView) view.findViewById(R.id.shi);
		xian = (WheelView) view.findViewById(R.id.xian);
		// The province list is replaced before the request, so the wheels use only the new answer
		// once it arrives.
		list = new ArrayList<Province>();
		showProgressBar();
		HttpUtils.executeGet(getActivity(), "areas/provinces", null,
				new HttpRequestListener() {
					@Override
					public void onSuccess(String result) {
						dismissProgressBar();
						try {
							JSONObject json = new JSONObject(result);
							if (json.getBoolean("status")) {
								Gson gson = new Gson();
								list = gson.fromJson(json.getString("data"),
										new TypeToken<List<Province>>() {
										}.getType());
								String names[] = new String[list.size()];
								for (int i = 0; i < names.length; i++) {
									names[i] = list.get(i).getProvinceName();
								}
								ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<String>(
										getActivity(), names);
								city.setViewAdapter(arrayWheelAdapter);
								city.setCyclic(false);
								city.addScrollingListener(scrollListener);
								city.setCurrentItem(0);
								getCityTwo();
							} else {
								ToastUtil.show(getActivity(),
										json.getString("error_message"));
								if (json.getString("error_message")
										.equals("请先登录")) {
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.show(getActivity(), "数据解析异常");
						}
					}

					@Override
					public void onFailure(int errCode, String reason) {
						dismissProgressBar();
						ToastUtil.show(getActivity(), reason);
					}
				});
		return view;
	}

	/**
	 * Attached to the city wheel shi: when a scroll ends, the districts of the newly selected city
	 * are fetched.
	 */
	OnWheelScrollListener sTwo = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			getCityThree();
		}
	};

	/**
	 * Loads the districts under shi's current city; only this level sends all_flag=true. The
	 * result, list_Three, is what the confirm button reads.
	 */
	public void getCityThree() {
		HttpUtils.executeGet(getActivity(), "areas/next_select?parent_id="
				+ list_two.get(shi.getCurrentItem()).getId() + "&all_flag=true", null,
				new HttpRequestListener() {
					@Override
					public void onSuccess(String result) {
						dismissProgressBar();
						try {
							JSONObject json = new JSONObject(result);
							if (json.getBoolean("status")) {
								Gson gson = new Gson();
								list_Three = gson.fromJson(
										json.getString("data"),
										new TypeToken<List<AreasNext>>() {
										}.getType());
								String names[] = new String[list_Three.size()];
								for (int i = 0; i < names.length; i++) {
									names[i] = list_Three.get(i).getName();
								}
								ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<String>(
										getActivity(), names);
								xian.setViewAdapter(arrayWheelAdapter);
								xian.setCyclic(false);
								xian.addScrollingListener(sThree);
								xian.setCurrentItem(0);
							} else {
								ToastUtil.show(getActivity(),
										json.getString("error_message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.show(getActivity(), "数据解析异常");
						}
					}

					@Override
					public void onFailure(int errCode, String reason) {
						dismissProgressBar();
						ToastUtil.show(getActivity(), reason);
					}
				});

	}

	/**
	 * Loads the cities under the province wheel's current item. On success it resets shi to 0 and
	 * chains into getCityThree so the district wheel matches.
	 */
	public void getCityTwo() {
		HttpUtils.executeGet(getActivity(), "areas/next_select?parent_id="
				+ list.get(city.getCurrentItem()).getId(), null,
				new HttpRequestListener() {
					@Override
					public void onSuccess(String result) {
						dismissProgressBar();
						try {
							JSONObject json = new JSONObject(result);
							if (json.getBoolean("status")) {
								Gson gson = new Gson();
								list_two = gson.fromJson(
										json.getString("data"),
										new TypeToken<List<AreasNext>>() {
										}.getType());
								String names[] = new String[list_two.size()];
								for (int i = 0; i < names.length; i++) {
									names[i] = list_two.get(i).getName();
								}
								ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<String>(
										getActivity(), names);
								shi.setViewAdapter(arrayWheelAdapter);
								shi.setCyclic(false);
								shi.addScrollingListener(sTwo);
								shi.setCurrentItem(0);
								getCityThree();
							} else {
								ToastUtil.show(getActivity(),
										json.getString("error_message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.show(getActivity(), "数据解析异常");
						}
					}

					@Override
					public void onFailure(int errCode, String reason) {
						dismissProgressBar();
						ToastUtil.show(getActivity(), reason);
					}
				});
	}

	/**
	 * Attached to the province wheel city: finishing a scroll reloads the cities and, through
	 * them, the districts.
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			getCityTwo();
		}
	};
	/**
	 * Attached to xian and does nothing, since the district is read only when the user confirms.
	 */
	OnWheelScrollListener sThree = new OnWheelScrollListener() {

		@Override
		public void onScrollingStarted(WheelView wheel) {
		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
		}
	};
	/**
	 * Current options of the three wheels, indexed by each wheel's current item.
	 */
	private List<Province> list = new ArrayList<>();
	private List<AreasNext> list_Three = new ArrayList<>(),
			list_two = new ArrayList<>();
	private TextView choise_tv;

	/**
	 * Requests the user's info with the token in the query. Square brackets are stripped from the
	 * data so a one-element array parses as a single object. A false status shows the error and
	 * clears the token.
	 */
	protected void getMyinfo() {
		HttpUtils.executeGet(getActivity(), "user/my_info?access_token="
				+ AbaseApp.getToken(), null, new HttpRequestListener() {
			@Override
			public void onSuccess(String result) {
				dismissProgressBar();
				try {
					JSONObject js = new JSONObject(result);
					if (js.getBoolean("status")) {
						Gson gson = new Gson();
						Log.i("TAG", js.getString("data"));
						My_InfoDemo demo = gson.fromJson(
								js.getString("data").replace("[", "")
										.replace("]", ""), My_InfoDemo.class);
					} else {
						ToastUtil.show(getActivity(),
								js.getString("error_message"));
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

	Dialog dialog;

	/**
	 * Reuses an existing dialog; because dmissDialog clears the field, each new opening of the
	 * picker normally gets a fresh Dialog.
	 */
	public void showDialog(View v) {
		if (dialog == null) {
			dialog = new Dialog(getActivity(), R.style.dialog_style);
		}
		dialog.setContentView(v);
		dialog.show();
	}

	/**
	 * Dismisses and drops the dialog so the next showDialog builds a new one.
	 */
	private void dmissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}

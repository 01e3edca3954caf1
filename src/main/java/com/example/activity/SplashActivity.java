/*
 * Splash screen that decides where startup goes. With no token and no saved address, it shows a
 * non-cancelable dialog of three chained area wheels. With no token but an address, it forwards
 * after a delay. With any other token, it fetches the user's info, saves that area and forwards.
 * The wheels fill top-down: provinces load into city, the settled province loads its children into
 * shi, and the settled shi item loads its children into xian. Confirming stores the chosen xian
 * entry as the address and moves on to MainActivity.
 */
package com.example.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.byl.datepicker.wheelview.OnWheelScrollListener;
import com.byl.datepicker.wheelview.WheelView;
import com.byl.datepicker.wheelview.adapter.ArrayWheelAdapter;
import com.example.abase.AbaseApp;
import com.example.abase.BaseActivity;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.model.AreasNext;
import com.example.model.My_InfoDemo;
import com.example.model.Province;
import com.example.sfshop.R;
import com.example.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity  extends BaseActivity{

	/**
	 * Three cascading pickers, assigned only in getDataPick: city shows list, shi shows list_two
	 * and xian shows list_Three, each at matching indexes.
	 */
	WheelView city, shi, xian;
	/**
	 * One dialog shared by showDialog and dismissDialog; null means none is currently built.
	 */
	Dialog dialog;
	/**
	 * Province rows behind the city wheel; names are copied in the same order, so
	 * city.getCurrentItem() indexes straight into this list.
	 */
	private List<Province> list;

	/**
	 * 监听城市
	 */
	OnWheelScrollListener sTwo = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		// When the second wheel settles, the third level is reloaded for the newly selected shi
		// entry.
		public void onScrollingFinished(WheelView wheel) {
			getCityThree();
		}
	};
	/**
	 * Third-level areas shown on xian; if it is still empty when OK is pressed, nothing is saved
	 * and the dialog just closes.
	 */
	private List<AreasNext> list_Three = new ArrayList<AreasNext>();

	/**
	 * Second-level areas shown on shi; getCityThree reads the id at shi's current position from
	 * here.
	 */
	private List<AreasNext> list_two = new ArrayList<AreasNext>();
	/**
	 * 监听
	 */
	OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		// A settled province wheel refetches the second level, and that fetch in turn refetches
		// the third.
		public void onScrollingFinished(WheelView wheel) {
			getCityTwo();

		}
	};
	/**
	 * 监听
	 */
	OnWheelScrollListener sThree = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {
		}

		// The last wheel starts no cascade; its position is read only when the OK button is
		// pressed.
		public void onScrollingFinished(WheelView wheel) {

		}
	};

	
	 @Override
	 @SuppressLint("Override")
	    // 当权限请求回调后调用此方法
	    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, final @NonNull int[] grantResults)
	    {
	        //requestCode为我们之前请求时传递的int型的请求码，很容易理解。
	        //permissions[]为用户请求的权限名称构成的String数组，grantResults[]为允许或拒绝构成int数组。
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	        switch (requestCode)
	        {
	            case 101:
	                // initUI has already run the startup branch; the answer only reports an empty result.
	                if (grantResults.length == 0)
	                {
	                	ToastUtil.show(this, "请先开通网络权限");
	                }
	                break;

	            default:
	                break;
	        }
	    }
	@Override
	public void initData(Bundle savedInstanceState) {

	}

	@SuppressLint("NewApi")
	@Override
	public void initUI(Bundle savedInstanceState) {
		setContentView(R.layout.xinao_login);
		rl_title.setVisibility(View.GONE);
		// Runtime permission checks exist only from API 23; on older versions the install-time
		// grants apply and nothing is requested here.
		if (Build.VERSION.SDK_INT >= 23) {
            Log.i("TAG","申请权限");
            int REQUEST_CODE_CONTACT = 101;
            String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.INTERNET};
            //权限申请
            for (String str : permissions){
                // For each permission not yet granted, the whole array is requested with code 101,
                // whose answer arrives in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(this, str) != PackageManager.PERMISSION_GRANTED)
                {
                    //有权限未开启
                	ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE_CONTACT);
                }
            }
        }
      
		// Three startup cases: a token equal to the text "null" with no address shows the area
		// picker, "null" with an address forwards directly, and any other token is checked through
		// user/my_info.
		if (AbaseApp.getToken().equals("null") && AbaseApp.getAddress() == null) {
			showDialog(getDataPick());
		} else if (AbaseApp.getToken().equals("null")) {
			start();
		} else {
			HttpUtils.executeGet(this, "user/my_info?access_token="
					+ AbaseApp.getToken(), null,
					new HttpRequestListener() {
						@Override
						public void onSuccess(String result) {
							dismissProgressBar();
							JSONObject js;
							try {
								js = new JSONObject(result);
								if (js.getBoolean("status")) {
									Gson gson = new Gson();
									Log.i("TAG",
											js.getString("data"));
									// Every '[' and ']' is stripped from data before parsing, so a
									// one-element array such as [{...}] becomes the bare object
									// My_InfoDemo expects; brackets inside string values are
									// removed too.
									My_InfoDemo myInfo = gson
											.fromJson(
													js.getString("data")
															.replace(
																	"[",
																	"")
															.replace(
																	"]",
																	""),
													My_InfoDemo.class);
									// The server's area replaces any saved address before the
									// delayed jump to MainActivity.
									AbaseApp.SaveAddress(myInfo.getArea_name(), myInfo.getArea_id());
									start();
								} else {
									// On a rejected token, the message is shown and the token
									// removed, but start() is not called, so the splash stays on
									// screen.
									ToastUtil.show(SplashActivity.this, js.getString("error_message"));
									AbaseApp.removeToken();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtil.show(SplashActivity.this, "数据解析失败");
							}
						}
						@Override
						public void onFailure(int errCode,
								String reason) {
							// On network failure, only the progress bar is dismissed; the activity
							// neither navigates nor closes.
							dismissProgressBar();
						}
					});
		}
	}

	/**
	 * Posts the jump 1000 ms later on a Handler tied to the calling thread's looper; finish() ends
	 * the splash so Back does not return to it.
	 */
	public void start() {
		// 1秒后跳转到主界面
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent in = new Intent(SplashActivity.this,
						MainActivity.class);
				startActivity(in);
				finish(); // 结束当前SplashActivity
			}
		}, 1000);
	}

	public void showDialog(View v) {
		// The dialog is built once, from the first view passed in. While it exists, a later view
		// argument is ignored. dismissDialog clears the field, so the next call builds a new one.
		if (dialog == null) {
			dialog = new Dialog(this, R.style.dialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 不显示标题
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.setContentView(v);
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Dismisses and forgets the dialog so that a later showDialog builds a fresh one; it does
	 * nothing when no dialog exists.
	 */
	private void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * 获取地区选项
	 */
	public View getDataPick() {
		// The view is built and returned at once, while the wheels are filled later by the
		// provinces request, so the dialog can appear before any names are loaded.
		View view = View.inflate(this, R.layout.splash_dialog, null);
		view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_ins));
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_popup);

		Button bt1 = (Button) view.findViewById(R.id.btn_ok);
		Button bt2 = (Button) view.findViewById(R.id.btn_clean);
		// Only OK is offered; with the clean button hidden and the dialog non-cancelable, OK is
		// the only way out.
		bt2.setVisibility(View.GONE);
		bt1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty third level means the area requests have not filled it; the dialog
				// closes without saving or navigating.
				if (list_Three.size() == 0) {
					ToastUtil.show(SplashActivity.this, "请检查网络，以及网络权限");
					dismissDialog();
					
				} else {
					// Saves the name and, as a string, the id of the xian entry at the wheel's
					// position; for example, item 2 with id 57 stores "57".
					AbaseApp.SaveAddress(list_Three.get(xian.getCurrentItem())
							.getName(), new StringBuilder(String.valueOf(list_Three.get(xian.getCurrentItem()).getId()))
							.toString());
					Log.i("TAG",AbaseApp.getAddress().get("air_id"));
					start();
					dismissDialog();					
				}
			}
		});
		bt2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});

		city = (WheelView) view.findViewById(R.id.city);
		shi = (WheelView) view.findViewById(R.id.shi);
		xian = (WheelView) view.findViewById(R.id.xian);
		// Starts empty until the provinces response replaces the list as a whole.
		list = new ArrayList<Province>();
			showProgressBar();
			HttpUtils.executeGet(this, "areas/provinces", null,
					new HttpRequestListener() {
						@Override
						public void onSuccess(String result) {
							dismissProgressBar();
							try {
								JSONObject json = new JSONObject(result);
								if (json.getBoolean("status")) {
									Gson gson = new Gson();
									// The data array is parsed straight into Province objects, and
									// names[i] is list.get(i), so wheel and list indexes line up.
									list = gson.fromJson(
											json.getString("data"),
											new TypeToken<List<Province>>() {
											}.getType());
									String[] names = new String[list.size()];
									for (int i = 0; i < names.length; i++) {
										names[i] = list.get(i).getProvinceName();
									}
									ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<String>(
											SplashActivity.this, names);
									city.setViewAdapter(arrayWheelAdapter);
									city.setCyclic(false);
									city.addScrollingListener(scrollListener);
									city.setCurrentItem(0);
									// Starts the cascade for the first province right away instead
									// of waiting for a scroll.
									getCityTwo();
								} else {
									ToastUtil.show(SplashActivity.this, json.getString("error_message"));
									if (json.getString("error_message").equals(
											"请先登录")) {
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								ToastUtil.show(SplashActivity.this, "数据解析异常");
							}
						}

						public void onFailure(int errCode, String reason) {
							dismissProgressBar();
						};
					});

		return view;
	}

	/**
	 * 成市区
	 */
	public void getCityThree() {
		// Asks for the children of the shi entry at its current position with all_flag=true; on
		// success, list_Three and the xian wheel are replaced and reset to item 0.
		HttpUtils
				.executeGet(
						this,
						"areas/next_select?parent_id="
								+ list_two.get(shi.getCurrentItem()).getId()
								+ "&all_flag=true", null,
						new HttpRequestListener() {
							@Override
							public void onSuccess(String result) {
								dismissProgressBar();

								try {
									JSONObject json = new JSONObject(result);
									if (json.getBoolean("status")) {
										Gson gson = new Gson();
										list_Three = gson
												.fromJson(
														json.getString("data"),
														new TypeToken<List<AreasNext>>() {
														}.getType());
										String[] names = new String[list_Three
												.size()];
										for (int i = 0; i < names.length; i++) {
											names[i] = list_Three.get(i)
													.getName();
										}
										ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<String>(
												SplashActivity.this, names);
										xian.setViewAdapter(arrayWheelAdapter);
										xian.setCyclic(false);
										xian.addScrollingListener(sThree);
										xian.setCurrentItem(0);
									} else {
										ToastUtil.show(SplashActivity.this,
												json.getString("error_message"));
									}
								} catch (Exception e) {
									e.printStackTrace();
									ToastUtil.show(SplashActivity.this,
											"数据解析异常");
								}
							}

							public void onFailure(int errCode, String reason) {
								dismissProgressBar();
							};
						});
	}

	/**
	 * 成市区
	 */
	public void getCityTwo() {
		// Asks for the children of the selected province, refills shi at item 0 and then chains
		// into getCityThree, so the third wheel follows the new second level.
		HttpUtils.executeGet(this, "areas/next_select?parent_id="
				+ list.get(city.getCurrentItem()).getId(), null,
				new HttpRequestListener() {
					@Override
					public void onSuccess(String result) {
						dismissProgressBar();

						try {
							JSONObject json = new JSONObject(result);
							if (json.getBoolean("status")) {
								Gson gson = new Gson();
								list_two = gson.fromJson(json
										.getString("data"),
										new TypeToken<List<AreasNext>>() {
										}.getType());
								String[] names = new String[list_two.size()];
								for (int i = 0; i < names.length; i++) {
									names[i] = list_two.get(i).getName();
								}
								ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<String>(
										SplashActivity.this, names);
								shi.setViewAdapter(arrayWheelAdapter);
								shi.setCyclic(false);
								shi.addScrollingListener(sTwo);
								shi.setCurrentItem(0);
								getCityThree();
							} else {
								ToastUtil.show(SplashActivity.this,
										json.getString("error_message"));
							}
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.show(SplashActivity.this, "数据解析异常");
						}
					}

					public void onFailure(int errCode, String reason) {
						dismissProgressBar();
					};
				});
	}
}

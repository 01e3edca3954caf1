/*
 * Home screen fragment for the shop: it builds a list header with a banner, a supplier strip, a
 * hot-products strip and a rotating headline, plus a list of recommended products. After the
 * header is set up, initDatas starts a chain of requests. Each success or failure callback posts a
 * Message whose arg1 tells `handler` which request to run next: slider → suppliers → hot products
 * → articles → recommended products → update check. Each JSON response is saved through AbaseApp,
 * so that without network the cached strings can be parsed again. A background ticker thread posts
 * to handler_text every 8 seconds to cycle headline titles.
 */
package com.example.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.example.abase.AbaseApp;
import com.example.abase.BaseFragment;
import com.example.activity.DetailsActivity;
import com.example.activity.EventActivity;
import com.example.activity.LoginActivity;
import com.example.activity.MainActivity;
import com.example.activity.MipcaActivityCapture;
import com.example.activity.TitleXqActivity;
import com.example.adapter.HomeListAdapter;
import com.example.adapter.HorTypeAdapter;
import com.example.adapter.HotHorizontalListAdapter;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.httputils.NetUtil;
import com.example.model.Article;
import com.example.model.ArticleMode;
import com.example.model.ImageLb;
import com.example.model.Product;
import com.example.model.ProductMode;
import com.example.model.Supplier;
import com.example.model.tj_products_list;
import com.example.sfshop.R;
import com.example.swiperefreshloadlistview.TypeListActivity;
import com.example.util.ToastUtil;
import com.example.util.UpData;
import com.example.util.ViewPagerUtils;
import com.example.view.AutoTextView;
import com.example.view.DecoratorViewPager;
import com.example.view.HorizontalListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class homeFragment extends BaseFragment implements View.OnClickListener {
    boolean nowAction = false;
    private HorizontalListView hor_list, hor_list_type;
    private HotHorizontalListAdapter hor_adapter;
    /**
     * Only this tag string is defined here; the log calls in this class pass the literal "TAG"
     * instead.
     */
    private static final String TAG = "TestCascadeActivity";
    private View headerView;
    private View footer_view;
    private ListView home_listVIew;
    public DecoratorViewPager vp;
    public List<String> viewlists;
    public LinearLayout xiaodian;

    private AutoTextView tv_message;
    private ArticleMode articleMode;
    /**
     * Headline articles from home/article. handler_text reads them from the main thread, and
     * textGD replaces them and resets articleIndex to 0.
     */
    private List<Article> articles = new ArrayList<>();
    /**
     * Index of the next headline to show; handler_text wraps it to 0 after the last article.
     */
    private int articleIndex = 0;
    /**
     * Single ticker thread. It is created only while null, so repeated article loads never start a
     * second one; onDestroy interrupts it and clears it.
     */
    private Thread ticker;
    /**
     * Suppliers parsed by getDS; the strip's click listener reads names from here by position, so
     * it must stay in step with the adapter built from it.
     */
    List<Supplier> spro;
    ViewPagerUtils viewPagerUtils;
    /**
     * Process-wide single instance returned by newInstance.
     */
    public static homeFragment instance;
    private ImageButton img;

    /**
     * Lazily creates the fragment once and then returns the same object on every call, so all
     * callers share one homeFragment and its state.
     */
    public static homeFragment newInstance() {
        if (null == instance) {
            instance = new homeFragment();
        }
        return instance;
    }


    /**
     * Last step of the load chain (arg1 203). It fetches the server's latest APK info and starts
     * UpData's download flow only when the server version is higher.
     */
    public void checkUpdate() {
        //进行网络请求，更新客户端最新版本状态
        if (NetUtil.isAvailable(getActivity())) {

            HttpUtils.executeGet(getActivity(), "home/android_apk", null, new HttpRequestListener() {
                @Override
                public void onSuccess(String result) {
                    Log.i("TAG", "update:\t\t\t" + result);
                    //这里解析数据,status不为true,不进行数据显示
                    try {
                        // The "data" field holds a JSON object as a string, so it is parsed a
                        // second time.
                        JSONObject js = new JSONObject(result);
                        if (js.getBoolean("status")) {
                            JSONObject json = new JSONObject(js.getString("data"));
                            //获取当前版本和服务器版本去比较大小
                            PackageManager manager = getActivity().getPackageManager();
                            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
                            // Versions are compared as integers after their dots are removed, e.g.
                            // installed "1.2.3" becomes 123 and server "1.3.0" becomes 130; 123 <
                            // 130, so the update is offered.
                            int oldVersion = Integer.parseInt(info.versionName.replace(".", ""));
                            int newVersion = Integer.parseInt(json.getString("version").replace(".", ""));
                            if (oldVersion < newVersion) {
                                Log.i("TAG", json.getString("download_url"));
                                UpData upData = new UpData(getActivity(), json.getString("download_url"));
                                upData.initDatas();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.show(getActivity(), "数据解析异常");
                    } catch (PackageManager.NameNotFoundException e) {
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
     * Layout that BaseFragment inflates into contentView before initData runs.
     */
    @Override
    public int getContentViewLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initData() {
        home_listVIew = (ListView) contentView.findViewById(R.id.home_listVIew);
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_header, null);
        footer_view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home_foot, null);
        //分类列表
        hor_list_type = (HorizontalListView) headerView.findViewById(R.id.hor_list_type);


        //热销产品分栏切换
        headerView.findViewById(R.id.hot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Extra "ishome" tells TypeListActivity which list to open; here it is 2, the same
                // as img_shopping2.
                Intent in = new Intent(getActivity(), TypeListActivity.class);
                in.putExtra("id", 0);
                in.putExtra("ishome", 2);
                startActivity(in);
            }
        });
        // Opens a Umeng share panel limited to Sina, QQ and QZone, filled with the shared text,
        // title, link and the app icon. The results come back through onActivityResult.
        headerView.findViewById(R.id.btn_shared).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]
                        {SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
                                SHARE_MEDIA.QZONE};

                UMShareListener shareListener = new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        Toast.makeText(getActivity(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        Toast.makeText(getActivity(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        Toast.makeText(getActivity(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
                    }
                };
                UMImage image = new UMImage(getActivity(), BitmapFactory.decodeResource(getResources(), R.drawable.icon));//资源文件

                new ShareAction(getActivity()).
                        setDisplayList(displaylist).
                        setListenerList(shareListener).
                        withText(getResources().getString(R.string.sharetext)).
                        withTitle(getResources().getString(R.string.sharetitle)).
                        withTargetUrl(getResources().getString(R.string.shareuil)).
                        withMedia(image).
                        open();
            }
        });

        /**
         * 扫描二维码
         *
         */
        headerView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(getActivity(), MipcaActivityCapture.class);
                startActivity(in);
            }
        });
        //搜索
        EditText edit = (EditText) headerView.findViewById(R.id.edit);
        // TYPE_NULL keeps the soft keyboard from opening; the field acts only as a button that
        // hands search over to MainActivity, so the host activity must be a MainActivity.
        edit.setInputType(InputType.TYPE_NULL);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).search(1);
            }
        });
        headerView.findViewById(R.id.rl_shopping1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(getActivity(), TypeListActivity.class);
                in.putExtra("ishome", 3);
                startActivity(in);

            }
        });

        headerView.findViewById(R.id.img_shopping2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(getActivity(), TypeListActivity.class);
                in.putExtra("ishome", 2);
                startActivity(in);
            }
        });
        headerView.findViewById(R.id.img_shopping3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(getActivity(), TypeListActivity.class);
                in.putExtra("ishome", 3);
                startActivity(in);
            }
        });
        //返回顶部
        img = (ImageButton) findViewById(R.id.top_btn);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted to the list so that hiding the button and jumping to row 0 run on the
                // list's next UI pass.
                home_listVIew.post(new Runnable() {
                    @Override
                    public void run() {
                        img.setVisibility(View.GONE);
                        home_listVIew.setSelection(0);
                    }

                });
            }
        });
      // Shows the back-to-top button once the first visible row is past position 0. Returning
      // false leaves the touch to the list, so scrolling still works.
      home_listVIew.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View v, MotionEvent event) {
              if (home_listVIew.getFirstVisiblePosition() > 0) {
                  img.setVisibility(View.VISIBLE);
              } else {
                  img.setVisibility(View.GONE);
              }

              return false;
          }
      });
        vp = (DecoratorViewPager) headerView.findViewById(R.id.vp);
        // The pager is given its own parent ViewGroup.
        vp.setNestedpParent((ViewGroup) vp.getParent());
        xiaodian = (LinearLayout) headerView.findViewById(R.id.xiaodian);
        tv_message = (AutoTextView) headerView.findViewById(R.id.tv_message);

        // The listener is attached only when the view's id no longer equals its layout id;
        // handler_text installs its own click listener once it sets an article id.
        if (tv_message != null)
            if (tv_message.getId() != R.id.tv_message) {
                tv_message.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent in = new Intent(getActivity(), TitleXqActivity.class);
                        in.putExtra("id", tv_message.getId());
                        startActivity(in);
                    }
                });
            }


        //加载头布局和商品热销和推荐的产品
        initDatas();

    }

    //初始化数据
    public void initDatas() {
        // The whole body runs on the UI thread, so showing the progress bar and using the cached
        // views is allowed even when initDatas is called from elsewhere.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressBar();
                if (NetUtil.isAvailable(getActivity())) {
                    // Success saves and parses the slider and continues the chain through
                    // initTitleDate. Failure hides the banner dots and still posts 207, so the
                    // suppliers load even without a banner.
                    HttpUtils.executeGet(getActivity(), "home/slider", null, new HttpRequestListener() {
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
                            message.arg1 = 207;
                            handler.sendMessage(message);

                        }
                    });

                } else {
                    dismissProgressBar();
                    // Offline, the cached slider must be non-empty before any cache is used. Hot
                    // products, recommended products and suppliers are then replayed separately,
                    // each only if its own cache is non-empty. initTitleDate still posts 207,
                    // which starts the supplier request.
                    if (AbaseApp.getTitle().length() > 0) {
                        initTitleDate(AbaseApp.getTitle());
                        if (AbaseApp.getHot().length() > 0) {
                            hot_products_hc(AbaseApp.getHot());
                        }
                        //获取销售火热的产品
                        if (AbaseApp.getSales().length() > 0) {
                            hot_products_th(AbaseApp.getSales());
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

    //服务商界面
    public void getCenter_supplie() {
        // Posts 200 on success and on failure alike, so the hot-products step always follows the
        // supplier step. On success the response is cached and the strip is rebuilt first.
        HttpUtils.executeGet(getActivity(), "home/center_suppliers", new HashMap<String, String>(), new HttpRequestListener() {
            @Override
            public void onSuccess(String result) {
                AbaseApp.saveDS(result);
                Log.i("TAG", result);
                getDS(result);
                Message message = new Message();
                message.arg1 = 200;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(int errCode, String reason) {
                Log.i("TAG", reason);
                Message message = new Message();
                message.arg1 = 200;
                handler.sendMessage(message);

            }
        });
    }

    /**
     * Builds the banner from a "status": true slider response. It always posts 207 afterwards,
     * including on status false or a JSON error, so the chain keeps going.
     */
    public void initTitleDate(String result) {
        xiaodian.setVisibility(View.VISIBLE);
        try {
            JSONObject js = new JSONObject(result);
            if (js.getBoolean("status")) {
                xiaodian.setVisibility(View.VISIBLE);
                Gson gson = new Gson();
                ImageLb ps = gson.fromJson(result, ImageLb.class);
                // viewlists serves only as a created-once flag. It stays empty, and a second call,
                // such as the offline replay after an online load, does not recreate
                // ViewPagerUtils.
                if (viewlists == null) {
                    viewlists = new ArrayList<>();
                    viewPagerUtils = new ViewPagerUtils(getActivity(), vp, xiaodian, ps.getData());
                    //传入图片集合
                    viewPagerUtils.initViewData(ps.getData());
                }
            }
            //回执处理
            Message message = new Message();
            message.arg1 = 207;
            handler.sendMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
            Message message = new Message();
            message.arg1 = 207;
            handler.sendMessage(message);
        }
    }

    /**
     * Fills the supplier strip from the "data" array. A missing "data" gives an empty list rather
     * than an error.
     */
    private void getDS(String result) {
        try {
            Log.i("TAG", result);
            JSONObject js = new JSONObject(result);
            Gson gson = new Gson();
            if (js.has("data"))
                spro = gson.fromJson(js.getString("data"), new TypeToken<List<Supplier>>() {
                }.getType());
            else
                spro = new ArrayList<>();
            hor_list_type.setAdapter(new HorTypeAdapter(getActivity(), spro));
            hor_list_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //tag 是 URL 就跳转，是 ID 就选中分类
                    if (view.getTag().toString().contains("url==")) {
                        Intent in = new Intent(getActivity(), EventActivity.class);
                        in.putExtra("name", spro.get(position).getName());
                        in.putExtra("id", view.getTag().toString().replace("url==", ""));
                        getActivity().startActivity(in);
                    } else {
                        ((MainActivity) getActivity()).type_id = view.getTag().toString();
                        MainActivity.tv_type.setChecked(true);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
            dismissProgressBar();
            ToastUtil.show(getActivity(), "数据读取异常");
        }
    }

    /*
    * 进行热销产品数据加载
    * */
    List<Product> products = new ArrayList<>();

    /**
     * Returns true only when the response has status true and the strip was rebuilt. On false the
     * caller posts no 201, so the articles, recommended products and update check are not
     * requested from this path.
     */
    private Boolean hot_products_hc(String result) {
        try {
            JSONObject js = new JSONObject(result);
            if (!js.getBoolean("status")) {
                //数据返回异常
                dismissProgressBar();
                return false;
            }
            Gson gson = new Gson();
            ProductMode pro = new ProductMode();
            pro = gson.fromJson(result, ProductMode.class);
            //获取Products数据
            products = pro.getData();

            // An ArrayIndexOutOfBoundsException while building the strip is caught here and
            // reported as false, so it does not escape to the network callback.
            try {
                fidId();
            } catch (java.lang.ArrayIndexOutOfBoundsException e) {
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
     * @param url 获取商品数据解耦
     */
    private void hot_products(final String url) {

        HttpUtils.executeGet(getActivity(), url, null, new HttpRequestListener() {
            @Override
            public void onSuccess(String result) {
                if (url.equals("home/hot_products")) {
                    AbaseApp.save_hot(result);
                    if (hot_products_hc(result)) {
                        Message message = new Message();
                        message.arg1 = 201;
                        handler.sendMessage(message);
                    }
                } else {
                    Log.i("TAG", "result:" + result);
                    AbaseApp.save_sales(result);
                    hot_products_th(result);

                }
            }

            @Override
            public void onFailure(int errCode, String reason) {
                // A failure ends the chain at this step and clears every progress bar.
                dismissAllProgressBar();
            }
        });
    }

    /**
     * Parses the recommended products into the main list and posts 203 for the update check. When
     * status is false it shows the server's error_message and returns false without continuing.
     */
    private Boolean hot_products_th(String result) {
        try {
            Log.i("TAG", result);
            JSONObject js = new JSONObject(result);
            if (!js.getBoolean("status")) {
                //数据返回异常
                dismissProgressBar();
                ToastUtil.show(getActivity(), js.getString("error_message"));
                return false;
            }
            Gson gson = new Gson();
            List<tj_products_list> pro = new ArrayList<>();
            pro = gson.fromJson(js.getString("data"), new TypeToken<List<tj_products_list>>() {
            }.getType());
            HomeListAdapter adapter = new HomeListAdapter(pro, getActivity());
            // Header and footer are added only on the first load, because adding them again would
            // duplicate them. They are added before setAdapter, which older Android versions
            // require.
            if (home_listVIew.getHeaderViewsCount() == 0) {
                home_listVIew.addHeaderView(headerView);
                home_listVIew.addFooterView(footer_view);
            }
            home_listVIew.setAdapter(adapter);
            dismissProgressBar();
            //回执处理
            Message message = new Message();
            message.arg1 = 203;
            handler.sendMessage(message);

        } catch (JSONException e) {
            e.printStackTrace();
            dismissProgressBar();
            ToastUtil.show(getActivity(), "数据读取异常");
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the hot-products strip from `products`. A click passes the clicked item view's id
     * as the product id to DetailsActivity.
     */
    private void fidId() {

        hor_list = (HorizontalListView) headerView.findViewById(R.id.hor_list);

        //点击每个产品项监听
        hor_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent in = new Intent(getActivity(), DetailsActivity.class);
                in.putExtra("id", view.getId());
                getActivity().startActivity(in);
            }
        });
        hor_adapter = new HotHorizontalListAdapter(products, getActivity());
        hor_list.setAdapter(hor_adapter);

    }


    /**
     * Hands activity results to the Umeng share API, so the share listener receives success, error
     * or cancel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Loads headline articles and posts 202 whenever a response arrives, even one that fails to
     * parse, so recommended products still load. Offline it shows the fixed headline and posts
     * nothing, which stops the chain at this step.
     */
    private void textGD() {
        // Looked up once per header: the ticker then sets the article id as the view's id.
        if (tv_message == null) {
            tv_message = (AutoTextView) headerView.findViewById(R.id.tv_message);
        }
        if (NetUtil.isAvailable(getActivity())) {
            HttpUtils.executeGet(getActivity(), "home/article", null, new HttpRequestListener() {
                @Override
                public void onSuccess(String result) {
                    Log.i("TAG", "TV" + result);
                    //这里解析数据
                    try {
                        JSONObject js = new JSONObject(result);
                        if (js.getBoolean("status")) {

                            Gson gson = new Gson();
                            articleMode = gson.fromJson(result, ArticleMode.class);
                            articles = articleMode.getData();
                            // Resets rotation to the first article so the index cannot point past
                            // a shorter new list.
                            articleIndex = 0;
                            if (articles.size() == 0) {
                                tv_message.setText("热烈庆祝示例商城上线！");
                            } else if (ticker == null) {
                                ticker = new Thread(new MyThread());//开 启新线程
                                ticker.start();
                            }


                        } else {
                            // The "请先登录" error clears the saved token and opens LoginActivity.
                            if (js.getString("error_message").equals("请先登录")) {
                                AbaseApp.removeToken();
                                Intent in = new Intent(getActivity(), LoginActivity.class);
                                startActivity(in);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.show(getActivity(), "数据解析异常");
                    }
                    //回执处理
                    Message message = new Message();
                    message.arg1 = 202;
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(int errCode, String reason) {
                    Message message = new Message();
                    message.arg1 = 202;
                    handler.sendMessage(message);
                }
            });
        } else {
            tv_message.setText("热烈庆祝示例商城上线！");

        }
    }

    /**
     * Runs once per ticker tick. It shows the current article's title, stores the article's id as
     * the view's id for the click handler, then advances the index. For example, with 3 articles
     * the index goes 0, 1, 2, 0. Any exception triggers a fresh textGD request.
     */
    Handler handler_text = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (articles.size() == 0) {
                } else {
                    tv_message.setText(articles.get(articleIndex).getTitle());
                    tv_message.setId(articles.get(articleIndex).getId());
                    tv_message.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An id of 0 means no article id is set, so the click does nothing.
                            if (tv_message != null)
                                if (tv_message.getId() != 0) {
                                    Intent in = new Intent(getActivity(), TitleXqActivity.class);
                                    in.putExtra("id", tv_message.getId());
                                    startActivity(in);
                                }
                        }
                    });

                }

                if (articleIndex == articles.size() - 1) {
                    articleIndex = 0;
                } else {
                    articleIndex++;

                }
            } catch (Exception e) {
                e.printStackTrace();
                //加载数据异常,尝试二次链接
                textGD();
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Ticker body: sleeps 8 seconds, posts one message and repeats. An interrupt during the sleep,
     * from onDestroy, ends the loop.
     */
    public class MyThread implements Runnable {
        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(8000);// 睡眠8秒
                    Message message = new Message();
                    message.what = 1;
                    handler_text.sendMessage(message);// 发送消息
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * Called when the page is shown again. It re-requests the headlines only when nothing was
     * loaded, or the view was never found.
     */
    @Override
    public void reloadData() {
        //当第一次请求没有获取到数据，再次转过来的时候该模块重新连接服务器获取数据;
        if (articles.size() == 0 || tv_message == null) {
            textGD();
        }
    }

    /**
     * Routes each arg1 code to the next step of the load chain. It is created with the no-arg
     * Handler constructor, so it runs on the looper of the thread that constructed the fragment.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 200:
                    //热销产品加载
                    hot_products("home/hot_products");
                    break;
                case 201:
                    //滚动文章加载
                    textGD();
                    break;
                case 202:
                    //推荐销售数据产品加载
                    hot_products("products/tj_product_list");
                    break;
                case 203:
                    //下载更新
                    checkUpdate();
                    break;
                case 207:
                    //服务商家
                    getCenter_supplie();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Restarts the banner each time the fragment resumes, but only after a slider response has
     * created ViewPagerUtils.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (viewPagerUtils != null) {
            viewPagerUtils.start();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Stops the ticker so that it no longer posts to handler_text after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ticker != null) {
            ticker.interrupt();
            ticker = null;
        }
    }


    @Override
    public void onClick(View view) {
        ((MainActivity) getActivity()).type_id = view.getTag().toString();
        MainActivity.tv_type.setChecked(true);
    }
}

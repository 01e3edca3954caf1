/*
 * Shows root product categories in a grid and wires the search field, share button and scan button
 * of the category screen. initData posts initDatas to the main looper. initDatas binds the views
 * and calls GetFoods, which posts again and either fetches the roots over HTTP and caches the
 * response, or, offline, replays the cached one. initDatehc parses that response into lists and
 * binds a TypeGridViewAdapter. type_id switches every URL between the generic and the supplier
 * endpoints and is also passed on to the adapter.
 */
package com.example.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.example.abase.AbaseApp;
import com.example.abase.BaseFragment;
import com.example.activity.MainActivity;
import com.example.activity.MipcaActivityCapture;
import com.example.adapter.TypeGridViewAdapter;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.httputils.NetUtil;
import com.example.model.CategoriesBean;
import com.example.sfshop.R;
import com.example.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class TypeFragment extends BaseFragment{
	private GridView scrollView;
	/**
	 * Filled only by newInstance, so later calls to it share one instance.
	 */
	public static TypeFragment type;
	/**
	 * Empty selects categories/roots. Any other value, such as 7, selects
	 * supplier/7/root_categories.
	 */
	public String type_id = "";
	public int id;

	private LayoutInflater inflater;

		public TypeFragment() {
	
	}
	public TypeFragment(String typeId){
		type_id=typeId;
	}
	/**
	 * Only the first call creates the fragment. Later calls return it with its original type_id
	 * and ignore typeId.
	 */
	public static TypeFragment newInstance(String typeId){
		if (type==null) {
			type=new TypeFragment(typeId);
		}
		return type;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
	}

	@Override
	public int getContentViewLayoutId() {
		return R.layout.fragment_type;
	}
	
	public void initDatas(){
		showProgressBar();
		scrollView = (GridView) contentView.findViewById(R.id.tools_scrlllview);
		inflater = LayoutInflater.from(getActivity());
		GetFoods();
		edit = (EditText)contentView.findViewById(R.id.edit);
		// With no input type the field opens no keyboard; a tap hands off to MainActivity.search
		// instead.
		edit.setInputType(InputType.TYPE_NULL );
		edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).search(0);
				
			}
		});
		contentView.findViewById(R.id.btn_shared).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only these three platforms are offered in the share panel.
				SHARE_MEDIA [] displaylist = new SHARE_MEDIA[]{
						
						 SHARE_MEDIA.SINA,SHARE_MEDIA.QQ,
						 SHARE_MEDIA.QZONE
				};
				UMShareListener shareListener=new UMShareListener() {
				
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
					// The shared image is the app icon decoded from resources. The text, title and
					// target URL come from string resources.
					UMImage image=new UMImage(getActivity(),BitmapFactory.decodeResource(getResources(), R.drawable.icon));
					
					new ShareAction(getActivity()).setDisplayList(displaylist)
				                                            .setListenerList(shareListener)
				                                            .withText(getResources().getString(R.string.sharetext) )
				                                            .withTitle(getResources().getString(R.string.sharetitle))
				                                            .withTargetUrl(getResources().getString(R.string.shareuil))
				                                            .withMedia(image)
				                                            .open();
						
			}
		});
		contentView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This button starts MipcaActivityCapture.
				Intent in=new Intent(getActivity(),MipcaActivityCapture.class);
				startActivity(in);
				
			}
		});
	
	}

	@Override
	public void initData() {
        Handler mHandler = new Handler(getActivity().getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
            	initDatas();
            }
        });

	}

	public void GetFoods() {
		Handler mHandler = new Handler(getActivity().getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (NetUtil.isAvailable(getActivity())) {
					String url="";
					if (type_id.equals("")) {
						url="categories/roots";
					}else{
						url="supplier/"+type_id+"/root_categories";
					}
					// Only a successful response is cached and shown. onFailure does nothing, so
					// the grid keeps whatever it already had.
					HttpUtils.executeGet(getActivity(),url, new HashMap<String, String>(),
							new HttpRequestListener() {
								@Override
								public void onSuccess(String result) {
									AbaseApp.save_type(result);
									initDatehc(result);
								}

								@Override
								public void onFailure(int errCode, String reason) {

								}
							});
				} else {
					// Offline, the last saved response is reused when one exists; otherwise only a
					// toast appears.
					if (AbaseApp.get_type().length()>0) {
						initDatehc(AbaseApp.get_type());
					}
					else{ToastUtil.show(getActivity(), "请检查网络连接");
					}
				}
				// Runs once the request has been issued or the offline branch has finished, not
				// from the request callbacks.
				dismissProgressBar();
			}
		});

	}
	private List<CategoriesBean> lists;

	private List<ProTypeFragment> proList;

	private EditText edit;

	/**
	 * A false status or an empty data array leaves the grid unchanged. A malformed body is caught
	 * and logged, then followed by a System.gc request.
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
					final TypeGridViewAdapter adapter = new TypeGridViewAdapter(
							getActivity(), lists, type_id);
					scrollView.setAdapter(adapter);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			System.gc();
		}

	}

	@Override
	public void reloadData() {
		initData();
	}
	/**
	 * Pages one ProTypeFragment per loaded category and reads lists, so initDatehc must have
	 * filled it first.
	 */
	private class ShopAdapter extends FragmentStatePagerAdapter {

		public ShopAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		
		}
		@Override
		public Fragment getItem(int index) {
			// The page position becomes index, so only the first category's page caches its
			// response.
			ProTypeFragment fragment = new ProTypeFragment(lists.get(index).getId(),type_id,index);
			return fragment;
		}

		@Override
		public int getCount() {
			return lists.size() < 0 ? 0 : lists.size();
		}

	}



}

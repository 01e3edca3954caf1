/*
 * Loads the activity list from the activities/index endpoint and shows it in a ListView whose
 * header highlights one featured activity. initData binds the list and inflates a header and
 * footer, then initDatas sends the request, and reloadData repeats the same request. On success,
 * the entry flagged by getFirst becomes the header. Its products fill the header's grid, and
 * tapping the header's arrow opens EventActivity for it, while the other entries go to the list
 * adapter. The progress bar shown before the request is dismissed on success, server error, JSON
 * failure and transport failure.
 */
package com.example.fragment;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.abase.BaseFragment;
import com.example.activity.EventActivity;
import com.example.adapter.ActivityGridViewAdapter;
import com.example.adapter.ActivityListAdapter;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.model.ActivityMode;
import com.example.sfshop.R;
import com.example.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ActivityFragment extends BaseFragment implements View.OnClickListener{
	public static ActivityFragment instance;
	
	/**
	 * Returns one shared instance held in the static field instance, created on the first call.
	 */
	public static ActivityFragment newInstance() {
		if (instance == null) {
			instance = new ActivityFragment();
		}
		
		return instance;
	}
	
	private ListView home_listVIew;
	private ActivityListAdapter listAdapter;
	private View headerView,footView;
	private TextView latest_activity_name;
	private View img_into;
	private GridView latest_acticity_gridView;
	private ActivityGridViewAdapter gridViewAdapter;
	ActivityMode activityMode;
	@Override
	public int getContentViewLayoutId() {
		return R.layout.fragment_home3;
	}

	@Override
	public void initData() {
		home_listVIew=(ListView) contentView.findViewById(R.id.home_listVIew);
		// Header and footer are inflated without a parent and only join the screen when they are
		// added to the list below.
		headerView=LayoutInflater.from(getActivity()).inflate(R.layout.fragment_activity,null);
		img_into=headerView.findViewById(R.id.img_into);
		footView=LayoutInflater.from(getActivity()).inflate(R.layout.activity_fragment_foot_view, null);
		latest_activity_name=(TextView) headerView.findViewById(R.id.latest_activity_name);
		latest_acticity_gridView=(GridView) headerView.findViewById(R.id.latest_acticity_gridView);
		initDatas();
	}
	private void initDatas() {
		showProgressBar();
		HttpUtils.executeGet(getActivity(), "activities/index", null, new HttpRequestListener() {
			@Override
			public void onSuccess(String result) {
				Log.i("TAG", result);
				try {
					JSONObject js=new JSONObject(result);
					if (js.getBoolean("status")) {
						Gson gson=new Gson();
						List<ActivityMode> pro = new ArrayList<ActivityMode>();
						// Gson replaces the empty list created above with a new list parsed from
						// the data array.
						pro=gson.fromJson(js.getString("data"), new TypeToken<List<ActivityMode>>(){}.getType());
						activityMode=new ActivityMode();
						// The first entry whose getFirst is true becomes the featured activity and
						// is removed from the list, so it is not shown twice. For entries [A,
						// B(first), C], the header shows B and the list gets [A, C]. With no
						// flagged entry, activityMode stays a fresh ActivityMode and the whole
						// list is kept.
						for (int i = 0; i < pro.size(); i++) {
							if (pro.get(i).getFirst()) {
								activityMode=pro.get(i);
								pro.remove(i);
								break;
							}
						}
					
						latest_activity_name.setText(activityMode.getName());
						img_into.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The activityMode field is read at tap time, so after a reload
								// this opens the most recently loaded featured activity. The id
								// travels as a string.
								Intent in=new Intent(getActivity(),EventActivity.class);
								in.putExtra("name", activityMode.getName());
								in.putExtra("id", activityMode.getId()+"");
								getActivity().startActivity(in);
							}
						});
						
						gridViewAdapter = new ActivityGridViewAdapter(getActivity(), activityMode.getProducts());
						latest_acticity_gridView.setAdapter(gridViewAdapter);
						
						// The header, footer and adapter are attached only while the list has no
						// child views. Once the header is laid out, a reload refreshes the
						// header's text and grid but leaves the list adapter as it was.
						if (home_listVIew.getChildCount()==0) {
							home_listVIew.addHeaderView(headerView);
							home_listVIew.addFooterView(footView);
							listAdapter=new ActivityListAdapter(getActivity(), pro);
							home_listVIew.setAdapter(listAdapter);
						}
						dismissProgressBar();
					}else {
						ToastUtil.show(getActivity(), js.getString("error_message"));
						dismissProgressBar();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dismissProgressBar();
					ToastUtil.show(getActivity(), "数据读取异常");
				}
			}
			
			@Override
			public void onFailure(int errCode, String reason) {
				dismissProgressBar();
			}
		});
	}
	@Override
	public void reloadData() {
		initDatas();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
	}
}

/*
 * Shows one category's subcategories as a list of headings, each with a grid of that heading's own
 * child categories. initData either fetches the descendants of category id over HTTP or, when
 * offline on page 0, replays the last cached response. Both paths end in initDatashc, which parses
 * the JSON, keeps the depth-1 entries in list_two and attaches ProtypeAdapter. The adapter reads
 * both list and list_two, so both must be filled before the ListView asks for rows.
 */
package com.example.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.abase.AbaseApp;
import com.example.abase.BaseFragment;
import com.example.activity.LoginActivity;
import com.example.adapter.GridViewAdapter;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.httputils.NetUtil;
import com.example.model.ProductsBean;
import com.example.sfshop.R;
import com.example.swiperefreshloadlistview.TypeListActivity;
import com.example.util.ToastUtil;
import com.example.view.NoScrollGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ProTypeFragment extends BaseFragment{
	private ListView listview;
	private ProtypeAdapter baseAdapter;
	private Context context;
	/**
	 * Category id sent as category_personality_id in the request URL.
	 */
	private int id;
	/**
	 * Empty selects the generic categories endpoint. Any other value selects the supplier endpoint
	 * and also changes the extras sent when a grid item is clicked.
	 */
	private String  type_id="";
	public ProTypeFragment() {
	
	}
	/**
	 * Position of this page. Only page 0 saves its response to the cache and may load from it when
	 * offline.
	 */
	private int index;
	/**
	 * These fields are set only here; the no-argument constructor leaves id 0, type_id empty and
	 * index 0.
	 */
	public ProTypeFragment(int id,String type_id,int index){
		this.id=id;
		this.type_id=type_id;
		this.index=index;
	}
	/**
	 * Every entry from the response. list_two holds the depth-1 entries that become rows, and
	 * getView searches list for each row's children.
	 */
	private List<ProductsBean> list;
	private List<ProductsBean> list_two;
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Takes the raw response body, from either the network or the cache. On a true status, Gson
	 * turns the data array into ProductsBean objects. On a false status, error_message is shown,
	 * and the exact message compared below also clears the saved token and opens LoginActivity.
	 * The progress bar is dismissed on each of these paths.
	 */
	public void initDatashc(String result){
		try {
			JSONObject js = new JSONObject(result);
			if (js.getBoolean("status")) {
				String data = js.getString("data");
				Gson gson = new Gson();
				list = new ArrayList<ProductsBean>();
				list = gson.fromJson(data,
						new TypeToken<List<ProductsBean>>() {
						}.getType());
				// A null or empty array shows a toast and leaves the list without an adapter.
				if (list == null||list.size()<=0) {
					ToastUtil.show(getActivity(), "数据请求异常");
				}else{
					listview=(ListView) contentView.findViewById(R.id.list);
					list_two=new ArrayList<ProductsBean>();
					// Keeps response order; for example, depths 1, 2, 1 give two rows.
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getAncestry_depth()==1) {
							list_two.add(list.get(i));
						}
					}
					Log.i("TAG", list_two.size()+"tttttttttttttttttttttt");
					baseAdapter = new ProtypeAdapter();
					listview.setAdapter(baseAdapter);
				}

			} else {
				ToastUtil.show(getActivity(), js.getString("error_message"));
				if (js.getString("error_message").equals("请先登录")) {
					AbaseApp.removeToken();
					Intent in = new Intent(getActivity(), LoginActivity.class);
					startActivity(in);
				}
			}
			dismissAllProgressBar();	
		} catch (JSONException e) {
			e.printStackTrace();
			dismissAllProgressBar();	
			ToastUtil.show(getActivity(), "数据解析失败");
		}		
	}

	private void initDatas(){
		showProgressBar();
		String url="";
		// For id 5, an empty type_id gives categories/descendants?category_personality_id=5, and
		// type_id 7 gives supplier/7/descendants?category_personality_id=5.
		if (type_id.equals("")) {
			url="categories/descendants?category_personality_id="+id;
		}else{
			url="supplier/"+type_id+"/descendants?category_personality_id="+id;
		}		
		HttpUtils.executeGet(getActivity(), url,null, new HttpRequestListener() {
			
			@Override
			public void onSuccess(String result) {
				Log.i("TAG", result);		
				// Only the first page's response is cached, because initData reads the cache only
				// when index is 0.
				if (index==0) {
					AbaseApp.save_type_pro(result);
				}					
				initDatashc(result);

			}
			
			@Override
			public void onFailure(int errCode, String reason) {
				dismissAllProgressBar();	
				ToastUtil.show(getActivity(), reason);
			}
		});
	}


	@Override
	public int getContentViewLayoutId() {
		return R.layout.type_list_view;
	}

	@Override
	public void initData() {
		// Offline, the cached response is used only when the view exists, this is page 0 and the
		// cache is non-empty. Every other case shows the network toast.
		if (NetUtil.isAvailable(getActivity())) {
			initDatas();
		} else{
			if (contentView!=null) {
				if (index==0) {
					if (AbaseApp.get_type_pro().length()>0) {
						initDatashc(AbaseApp.get_type_pro());
					}else{
						ToastUtil.show(getActivity(), "请检查网络");
					}
				}else{
					ToastUtil.show(getActivity(), "请检查网络");
				}	
			}else{
				ToastUtil.show(getActivity(), "请检查网络");
			}			
		}
	}

	@Override
	public void reloadData() {
		
	}
	@Override
	public void onResume() {
		super.onResume();
	
	}
	private class ProtypeAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			
			return list_two.size();
		}

		@Override
		public Object getItem(int position) {
			
			return list_two.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.i("TAG", "getView");
			
			// A new row view is inflated on every call; convertView is not reused and the holder
			// is not stored on the view.
			View view=new View(getActivity());
			LayoutInflater	inflater= LayoutInflater.from(getActivity());
			view=inflater.inflate(R.layout.fragment_pro_type, null);
			List<ProductsBean> lists=new ArrayList<ProductsBean>();
			ViewHolder holder=new ViewHolder();
			// A child is an entry at depth 2 whose ancestry path has the row's id as a segment.
			// For example, row id 3 matches ancestry "1/3".
			for (int i = 0; i <list.size(); i++) {
				if (list_two.get(position).getId()!=list.get(i).getId()&&("/"+list.get(i).getAncestry()+"/").contains("/"+list_two.get(position).getId()+"/") && list.get(i).getAncestry_depth()==2) {					
					lists.add(list.get(i));
				}else{
					// Each entry that does not match rebinds the grid to a new GridViewAdapter
					// over lists, the same list that later matches keep filling.
					GridViewAdapter gridadapter=new GridViewAdapter(getActivity(), lists);
					holder.gridView=(NoScrollGridView) view.findViewById(R.id.noScrollGridView);
					
					holder.gridView.setAdapter(gridadapter);
					holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							Intent in=new Intent(getActivity(),TypeListActivity.class);
							// This extra holds the clicked item view's id. With a supplier
							// type_id, it is replaced by 0 and the view id moves to c_id, with
							// type and ishome set as well.
							in.putExtra("id", arg1.getId());
							if (type_id.length()>0) {
								in.putExtra("type", type_id);
								in.putExtra("id", 0);
								in.putExtra("c_id", arg1.getId());
								in.putExtra("ishome", 1);
							}
							startActivity(in);
						}
					});
				}
			}

			holder.tv_name=(TextView) view.findViewById(R.id.tv_name);
			holder.tv_name.setText(list_two.get(position).getName());
			return view;
		}
		
		private class ViewHolder{
			private TextView  tv_name;
			private NoScrollGridView  gridView;
		}
		
	}
}

/*
 * Shows a given list of products in a non-scrolling grid with a "more" link. The products, context
 * and an id come through the three-argument constructor and are used in initData. Tapping an item
 * opens DetailsActivity, and the "more" link opens TypeListActivity.
 */
package com.example.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.example.abase.BaseFragment;
import com.example.activity.DetailsActivity;
import com.example.adapter.HomeGridViewAdapter;
import com.example.model.Product_list;
import com.example.sfshop.R;
import com.example.swiperefreshloadlistview.TypeListActivity;
import com.example.view.NoScrollGridView;

import java.util.List;

@SuppressLint("ValidFragment")
public class HomeListProductFragment extends BaseFragment{
	private LinearLayout more;
	private int id;
	private List<Product_list> list;
	private Context context;
	private NoScrollGridView gridView;
	public HomeListProductFragment(){

	}

	public HomeListProductFragment(List<Product_list> list,Context context,int id){
		this.list=list;
		this.context=context;
		this.id=id;
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		getUserVisibleHint();
	}

	@Override
	public int getContentViewLayoutId() {
		return R.layout.homt_tj_product_gridview;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void reloadData() {
	}
	@Override
	public void initData() {
		gridView=(NoScrollGridView) contentView.findViewById(R.id.home_noScrollGridView);
		// list and context are set only by the three-argument constructor; the no-argument one
		// leaves them null.
		HomeGridViewAdapter adapter=new HomeGridViewAdapter(context, list);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent in=new Intent(context, DetailsActivity.class);
				// The extra is the clicked item view's id, as a string, not the position or row id
				// passed to this callback.
				in.putExtra("id", view.getId()+"");
				context.startActivity(in);
				
			}
		});
		
		more=(LinearLayout) contentView.findViewById(R.id.more);
		more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent in=new Intent(context, TypeListActivity.class);
				// The fragment's own id goes in the idd extra, while the id extra is fixed at 0.
				in.putExtra("id", 0);
				in.putExtra("ishome", 4);
				in.putExtra("idd", id);
				context.startActivity(in);
				
			}
		});
		Log.i("ZHAO", "进来了一次");
	}


}

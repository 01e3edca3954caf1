/*
 * Home-page list of categories: each row shows a category name, tinted with that category's color,
 * above a NoScrollGridView of its products using HomeGridViewAdapter's default cell layout.
 * Tapping the name opens TypeListActivity for that category, and tapping a grid cell starts
 * DetailsActivity.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.activity.DetailsActivity;
import com.example.model.tj_products_list;
import com.example.sfshop.R;
import com.example.swiperefreshloadlistview.TypeListActivity;
import com.example.view.NoScrollGridView;

import java.util.List;

public class HomeListAdapter extends BaseAdapter {
    private Context context;
    private List<tj_products_list> list_two;
    public HomeListAdapter(List<tj_products_list> list_two, Context context) {
    	this.list_two=list_two;
        this.context = context;
    }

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
    public View getView(final int position, View view, ViewGroup parent) {
    	Log.i("TAG", "getView");
        // convertView is reused when present, but a new holder and grid adapter are built on each
        // call.
        if (view == null) {
             view = LayoutInflater.from(context).inflate(R.layout.fragment_home_2 ,null);
        }
	    ViewHolder holder = new ViewHolder();
		holder.tv_name=(TextView)view.findViewById(R.id.tv_name);
	    holder.gridView = (NoScrollGridView) view.findViewById(R.id.home_noScrollGridView);
	    HomeGridViewAdapter adapter = new HomeGridViewAdapter(context, list_two.get(position).getProduct_list());
	    holder.gridView.setAdapter(adapter);
	    holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	 		@Override
					 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					    Intent in=new Intent(context,DetailsActivity.class);
					    // The "id" extra is the clicked cell view's id, not a value taken from the
					    // list.
					    in.putExtra("id", view.getId());
					    context.startActivity(in);
					}
			});
	 	holder.tv_name.setText(list_two.get(position).getCategory_name());
	 	holder.tv_name.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent in=new Intent(context,TypeListActivity.class);
				// TypeListActivity receives "id" 0, "ishome" 4 and the category id under "idd";
				// how these values are read is up to that activity.
				in.putExtra("id", 0);
				in.putExtra("ishome", 4);
				in.putExtra("idd", list_two.get(position).getCategory_id());
				context.startActivity(in);
			}
	 		
	 	});
	 	// Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
	 	// IllegalArgumentException for text it cannot parse; "#FF8800", for example, gives an
	 	// orange background.
	 	holder.tv_name.setBackgroundColor(Color.parseColor(list_two.get(position).getColor()));
        return view;
    }
    private class ViewHolder {
    	private TextView tv_name;
        private NoScrollGridView gridView;
    }
}

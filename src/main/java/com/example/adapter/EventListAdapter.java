/*
 * Renders a list of product groups: each row shows a group name above a NoScrollGridView filled by
 * a HomeGridViewAdapter in its alternate cell layout. Tapping a grid item starts DetailsActivity
 * with the tapped cell view's id as the "id" extra.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.example.view.NoScrollGridView;

import java.util.List;

public class EventListAdapter extends BaseAdapter {
    private Context context;
    private List<tj_products_list> list_two;
    public EventListAdapter(List<tj_products_list> list_two, Context context) {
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
        // convertView is reused when present, but the holder and the grid adapter are rebuilt on
        // every call.
        if (view == null) {
             view = LayoutInflater.from(context).inflate(R.layout.envent_item ,null);
        }
	    ViewHolder holder = new ViewHolder();
		holder.tv_name=(TextView)view.findViewById(R.id.tv_name);
	    holder.gridView = (NoScrollGridView) view.findViewById(R.id.home_noScrollGridView);
	    // Passing true makes HomeGridViewAdapter inflate grid_item2 for its cells instead of
	    // grid_item.
	    HomeGridViewAdapter adapter = new HomeGridViewAdapter(context, list_two.get(position).getProduct_lists(),true);
	    holder.gridView.setAdapter(adapter);
	    holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	 		@Override
					 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					    Intent in=new Intent(context,DetailsActivity.class);
					    in.putExtra("id", view.getId());
					    context.startActivity(in);
					}
			});
	 	holder.tv_name.setText(list_two.get(position).getName());
        return view;
    }
    private class ViewHolder {
    	private TextView tv_name;
        private NoScrollGridView gridView;
    }
}

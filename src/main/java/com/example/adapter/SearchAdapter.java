/*
 * Shows search history strings in swipeable rows, where swiping reveals a menu that deletes the
 * entry from the database and from the list. generateView inflates a row and wires the delete
 * click, and fillValues binds the text, stores the position on the menu as a tag, and sets the
 * menu and swipe state. Two fixed label strings, compared after trimming, are treated as
 * non-entries with no menu and no swipe.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.example.db.MessageListDao;
import com.example.sfshop.R;
import com.example.util.ToastUtil;
import com.umeng.socialize.utils.Log;

import java.util.List;

public class SearchAdapter extends BaseSwipeAdapter {
	private List<String> foodtypes;
	private Context context;

	public SearchAdapter(List<String> foodtypes, Context context) {
		this.foodtypes = foodtypes;
		this.context = context;
	}

	@Override
	public int getCount() {
		return foodtypes.size();
	}

	@Override
	public Object getItem(int position) {
		return foodtypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// The same swipe layout id is used for every position.
		return R.id.swipe;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		View convertView= LayoutInflater.from(context).inflate(
				R.layout.search_item, null);
		
		final SwipeLayout swipeLayout = (SwipeLayout) convertView
				.findViewById(getSwipeLayoutResourceId(position));
        // Only swiping is adjusted here; the menu's final visibility is set later by fillValues,
        // which runs on every bind.
        if(foodtypes.get(position).trim().equals("暂无更多记录")){
        	Log.i("TAG","暂无更多记录");
			swipeLayout.setSwipeEnabled(false);
		}else if(foodtypes.get(position).trim().equals("清除历史记录")){
			swipeLayout.setSwipeEnabled(false);
		}else{
		convertView.findViewById(R.id.ll_menu).setVisibility(View.VISIBLE);
		}
		// The listener reads the index from the view's tag, not from the captured position,
		// because a reused view may now show a different entry.
		convertView.findViewById(R.id.ll_menu).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						MessageListDao messageListDao = new MessageListDao(context);
						// The entry is the one at the position fillValues last bound to this
						// view. It leaves the list only if the database delete succeeds;
						// otherwise a toast is shown and the list is unchanged.
						int index = (Integer) arg0.getTag();
						boolean deleted = messageListDao.delete(context, foodtypes.get(index));
						if (deleted) {
							foodtypes.remove(index);
							notifyDataSetChanged();
						} else {
							ToastUtil.show(context, "删除失败");
						}
					}
				});
		return convertView;
	}

	@Override
	public void fillValues(int position, View convertView) {
		ViewHolder holder =new ViewHolder();
		holder.tv_message =(TextView) convertView.findViewById(R.id.tv_message);
		holder.tv_message.setText(foodtypes.get(position));
		// The tag must be set on every bind, since the delete handler trusts it to name the
		// current entry.
		convertView.findViewById(R.id.ll_menu).setTag(position);
		SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
		// Menu visibility and swiping are reset on every bind, so a reused view never keeps the
		// previous row's menu state.
		if(foodtypes.get(position).trim().equals("暂无更多记录")){
			convertView.findViewById(R.id.ll_menu).setVisibility(View.GONE);
			swipeLayout.setSwipeEnabled(false);
		}else if(foodtypes.get(position).trim().equals("清除历史记录")){	
		 convertView.findViewById(R.id.ll_menu).setVisibility(View.GONE);
			swipeLayout.setSwipeEnabled(false);
		}else{
		 convertView.findViewById(R.id.ll_menu).setVisibility(View.VISIBLE);
			swipeLayout.setSwipeEnabled(true);
	   }	
	}
	/**
	 * Used only as a local in fillValues and never attached to the view.
	 */
	private class ViewHolder {
		public TextView tv_message;
	}
}

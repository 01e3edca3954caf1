/*
 * Lists customer reviews, showing each review's text, star rating, user name and date. When id is
 * 1, the list is capped at two rows and the product block in each row is hidden, as in a preview.
 * Any other id shows every review, with the product name and code passed to the constructor.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.model.customer_review;
import com.example.sfshop.R;

import java.util.List;

public class ReviewAdapter extends BaseAdapter {
   private List<customer_review> foodtypes;
   private Context context;
   private String shoppingName;
   private String shoppingCode;
   private int id;
	public  ReviewAdapter(List<customer_review> foodtypes,Context context,int id,String shoppingName,String shoppingCode) {
		this.foodtypes=foodtypes;
		this.context=context;
		this.id=id;
		this.shoppingCode=shoppingCode;
		this.shoppingName=shoppingName;
	}
	@Override
	public int getCount() {
		// With id 1, five reviews give a count of 2 and one review gives 1; with any other id,
		// five reviews give 5.
		if(id==1){
			if(foodtypes.size()>2){
				return 2;
			}else{
				return foodtypes.size();
			}	
		}else{
			return foodtypes.size();
		}
		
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.review_item, null);
		TextView tv=(TextView) view.findViewById(R.id.tv_pl);
		tv.setText(foodtypes.get(position).getContent());
		RatingBar ratingBar=(RatingBar) view.findViewById(R.id.ratingbar);
		ratingBar.setRating(foodtypes.get(position).getTotal_rating());
		TextView tv_name=(TextView) view.findViewById(R.id.tv_name);
		tv_name.setText(foodtypes.get(position).getUsername());
		TextView tv_time=(TextView) view.findViewById(R.id.tv_time);
		// Only the first ten characters are kept, e.g. the date part of a timestamp beginning
		// "yyyy-MM-dd"; a shorter string makes substring throw.
		tv_time.setText(foodtypes.get(position).getCreated_at().substring(0, 10));
		RelativeLayout re_review_item=(RelativeLayout) view.findViewById(R.id.re_review_item);
		// Visibility is set in both branches, so the row's state depends only on id.
		if(id==1){
        re_review_item.setVisibility(View.GONE);		
		}else{
		re_review_item.setVisibility(View.VISIBLE);
        TextView tv_shx=(TextView) view.findViewById(R.id.tv_shx);
        TextView tv_sp_name=(TextView) view.findViewById(R.id.tv_sp_name);
        tv_shx.setText(shoppingCode);
        tv_sp_name.setText(shoppingName);
        }
		return view;
	}

}

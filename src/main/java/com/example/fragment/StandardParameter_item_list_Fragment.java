/*
 * Shows a list of customer_review items in a ListView through a ReviewAdapter. onCreateView
 * inflates the layout once and keeps it. It restores the list from the arguments when the instance
 * was recreated.
 */
package com.example.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.adapter.ReviewAdapter;
import com.example.model.customer_review;
import com.example.sfshop.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

@SuppressLint("ValidFragment")
public class StandardParameter_item_list_Fragment extends Fragment implements
		View.OnClickListener {
	private View view;
	private ListView list;
	private ReviewAdapter adapter;
	private List<customer_review> list_item;

	public StandardParameter_item_list_Fragment() {
	}

	/**
	 * The list must be non-null, because initView reads its size. It is also kept in the
	 * arguments, so the fragment the system recreates through the no-argument constructor reads it
	 * back from there.
	 */
	public StandardParameter_item_list_Fragment(List<customer_review> list) {
		this.list_item = list;
		Bundle args = new Bundle();
		// Stored as JSON text, which onCreateView parses back with Gson when list_item is null.
		args.putString("list", new Gson().toJson(list));
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			if (list_item == null) {
				// The TypeToken carries the generic element type that Gson needs to build a
				// List<customer_review>.
				list_item = new Gson().fromJson(getArguments().getString("list"), new TypeToken<List<customer_review>>(){}.getType());
			}
			view = inflater.inflate(R.layout.standardparameter_item_list_framgnet,
					null);
			initView();
		} else {
			// On later calls the kept view may still sit in its old container. A view that has a
			// parent cannot be added again, so it is detached first.
			if (view.getParent() != null) {
				ViewGroup parent = (ViewGroup) view.getParent();
				parent.removeView(view);
			}
		}
		return view;
	}

	@Override
	public void onClick(View v) {

	}

	public void initView() {
		list = (ListView) view.findViewById(R.id.list);
		Log.i("TAG", list_item.size()+"ssssssssss");
		adapter = new ReviewAdapter(list_item, getActivity(), 2,"","");
		list.setAdapter(adapter);
		
	}

}

/*
 * Shows a product's details as two swipeable pages, the introduction and the parameters, each
 * rendered by a PhotoInfoFragment and switched by two title tabs. onCreateView builds the view
 * once, restoring the product from its JSON argument when it was not passed in. initView then
 * wires the tabs before initViewPager builds the pages. Page changes recolor the tabs and tab
 * clicks move the pager, so the two stay in step.
 */
package com.example.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.model.Product_xq;
import com.example.sfshop.R;
import com.example.view.ParentViewPager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class GoodsInfo extends Fragment implements
		View.OnClickListener {

	private TextView mPhotoinfo;
	private TextView mStandardParameter;
	private View view;
	private Product_xq pro;
	private ParentViewPager viewPager;
	private List<Fragment> fragmentList;
	private FragmentPagerAdapter pagerAdapter;
	
	public GoodsInfo(){
		
	}
	
	/**
	 * pro, which initViewPager dereferences, is also kept in the arguments, so the fragment the
	 * system recreates through the no-argument constructor reads it back from there.
	 */
	public GoodsInfo(Product_xq pro){
		this.pro=pro;
		Bundle args = new Bundle();
		args.putString("product", new Gson().toJson(pro));
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated view is kept across calls. When it is reused, it is first removed from its
		// previous parent, because a view can have only one parent.
		if (view == null) {
			if (pro == null) {
				pro = new Gson().fromJson(getArguments().getString("product"), Product_xq.class);
			}
			view = inflater.inflate(R.layout.activity_goods_info, null);
			initView();
		} else {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		}
		return view;
	}

	public void initView() {
		mPhotoinfo = (TextView) view.findViewById(R.id.activity_pi_title);
		mStandardParameter = (TextView) view.findViewById(R.id.activity_sp_title);
		mPhotoinfo.setOnClickListener(this);
		mStandardParameter.setOnClickListener(this);
		
		initViewPager();
	}
	private void initViewPager(){
		viewPager = (ParentViewPager) view.findViewById(R.id.viewpager_productinfo);
		
		fragmentList = new ArrayList<Fragment>();
		
		// Without product_info, both pages get null content, so the pager still has exactly two
		// pages.
		if(pro.getData().getProduct_info()==null){
			fragmentList.add(new PhotoInfoFragment(null));
			fragmentList.add(new PhotoInfoFragment(null));
		}else{
			fragmentList.add(new PhotoInfoFragment(pro.getData().getProduct_info().getIntroduction()));
			fragmentList.add(new PhotoInfoFragment(pro.getData().getProduct_info().getParam()));
		}
		
		// The pages are created through the child fragment manager, so they are nested under this
		// fragment.
		pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				return fragmentList.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragmentList.get(position);
			}
		};

		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Both titles are set to black first, and then only the selected one gets the
				// highlight color. A position other than 0 or 1 leaves both black.
				resetTabTextColor();
				switch (arg0) {
				case 0:
					mPhotoinfo.setTextColor(Color.parseColor("#ffb72c"));
					break;
				case 1:
					mStandardParameter.setTextColor(Color.parseColor("#ffb72c"));
					break;
				}
			}
			private void resetTabTextColor() {
				mPhotoinfo.setTextColor(Color.parseColor("#000000"));
				mStandardParameter.setTextColor(Color.parseColor("#000000"));
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.activity_pi_title) {
			// The smooth change of page fires onPageSelected, which updates the tab colors.
			viewPager.setCurrentItem(0, true);
		} else if (v.getId() == R.id.activity_sp_title) {
			viewPager.setCurrentItem(1, true);
		}
	}
}

/*
 * A compound title view that inflates R.layout.btn_type into itself and keeps the image and title
 * views it finds there.
 */
package com.example.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.sfshop.R;

public class BtnType extends LinearLayout {
	private ImageView mLeftBtn;
	private TextView mTitleTv;

	public ImageView getmLeftBtn() {
		return mLeftBtn;
	}

	public BtnType(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.btn_type, this);
		mLeftBtn = (ImageView) findViewById(R.id.top_img);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
	}

	/**
	 * Each call also resets the size to 12 scaled pixels and the colour to an opaque grey,
	 * overriding any styling the layout gave the title.
	 */
	public void setText(String str) {
		mTitleTv.setText(str);
		mTitleTv.setTextSize(12);
		mTitleTv.setTextColor(Color.parseColor("#FF646464"));

	}

}

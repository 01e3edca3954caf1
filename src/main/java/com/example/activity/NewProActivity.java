/*
 * Shows one ProTypeFragment, built from the launching intent, in a full-screen container under a
 * back control that finishes the activity. initUI binds the views and calls initTab, which calls
 * showFragment. showFragment creates the fragment and replaces the container's contents
 * synchronously.
 */
package com.example.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.abase.Abase;
import com.example.abase.BaseActivity;
import com.example.db.MessageListDao;
import com.example.fragment.ProTypeFragment;
import com.example.sfshop.R;

public class NewProActivity extends BaseActivity {

	private LinearLayout list_date;
	private FrameLayout realtabcontent;
	private MessageListDao messageDao;
	private RelativeLayout address_back;
	FragmentManager fm = getSupportFragmentManager();
	/**
	 * Replaced by a new transaction in showFragment before it is ever used.
	 */
	FragmentTransaction ft = fm.beginTransaction();

	private LayoutInflater mInflater;
	public static NewProActivity activity;

	public void initUI(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pro_type);
		Abase.getActManager().addActivity(this);
		rl_title.setVisibility(View.GONE);
		address_back = (RelativeLayout) findViewById(R.id.address_back);
		address_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		realtabcontent = (FrameLayout) this.findViewById(R.id.realtabcontent);
		mInflater = getLayoutInflater();
		initTab();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void initTab() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("reCreate", true);
		showFragment();
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	@SuppressLint("NewApi")
	public void showFragment() {
		realtabcontent.setVisibility(View.VISIBLE);
		ft = fm.beginTransaction();
		// When absent, the extras "id" and "index" default to 0 and "type_id" to null. Each call
		// builds a new fragment from them rather than reusing an existing one.
		ProTypeFragment pro = new ProTypeFragment(getIntent().getIntExtra("id",
				0), getIntent().getStringExtra("type_id"), getIntent()
				.getIntExtra("index", 0));
		// Added without a tag. The new instance replaces what the container holds, such as the
		// fragment restored (without its arguments) when the activity is recreated, so fragments
		// never stack; committing at once removes that one before it loads anything.
		ft.replace(R.id.realtabcontent, pro);
		ft.show(pro);
		// commitNow executes the transaction before returning, so the fragment is in place by the
		// time initUI ends. It cannot be combined with addToBackStack, so back leaves the activity
		// rather than popping the fragment.
		ft.commitNow();
	}

}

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

public class ProTypeActivity extends BaseActivity {

	public static ProTypeActivity activity;
	private RelativeLayout address_back;
	private MessageListDao messageListDao;
	private FrameLayout realtabcontent;
	FragmentManager fm = getSupportFragmentManager();
	FragmentTransaction ft = fm.beginTransaction();
	private LinearLayout list_date;
	private LayoutInflater mInflater;

	@Override
	public void initUI(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pro_type);
		Abase.getActManager().addActivity(this);
		rl_title.setVisibility(View.GONE);
		address_back = (RelativeLayout) findViewById(R.id.address_back);
		address_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		Bundle state = new Bundle();
		state.putBoolean("reCreate", true);
		showFragment();
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		
	}
	@SuppressLint("NewApi")
	public void showFragment() {
		realtabcontent.setVisibility(View.VISIBLE);
		// A fresh transaction is opened on each call, because a committed transaction cannot be
		// reused. Each call replaces what the container holds, such as the fragment restored
		// (without its arguments) when the activity is recreated; committing at once removes that
		// one before it loads anything.
		ft = fm.beginTransaction();
		// The id and index extras fall back to 0 when absent. A missing type_id is passed as null.
		ProTypeFragment pro = new ProTypeFragment(getIntent().getIntExtra("id", 0), getIntent().getStringExtra("type_id"), getIntent().getIntExtra("index", 0));
		ft.replace(R.id.realtabcontent, pro);
		ft.show(pro);
		ft.commitNow();
	}
	
}

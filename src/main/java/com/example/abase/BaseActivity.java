/*
 * Gives every screen a shared title bar and a fixed start-up order. onCreate calls initUI and then
 * initData, so subclasses call setContentView inside initUI and can use the bound title-bar fields
 * by the time initData runs. setContentView builds a vertical root with base_title on top and the
 * screen's layout in a weighted frame below, then binds the public title-bar fields. A lazily
 * created spinner can be laid over the whole content area and hidden again.
 */
package com.example.abase;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.sfshop.R;

/**
 * Calls initUI then initData. setContentView(int) puts the shared title bar (base_title) above
 * the content and binds its views.
 */
public abstract class BaseActivity extends FragmentActivity {
	public RelativeLayout rl_title;
	public TextView barname;
	public Button btn_add;
	public EditText edit;
	public ImageView img_xx;
	public ImageView img_sm;
	public TextView bianji;
	public LinearLayout linear_search;
	public EditText edit_search;
	public TextView tv_cancle;
	public Button btn_back;
	public boolean is_resat;
	/**
	 * Created on first use. It is cleared by setContentView because a new view tree drops the old
	 * one.
	 */
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initUI must run first because initData implementations read the views bound there.
		initUI(savedInstanceState);
		initData(savedInstanceState);
	}

	public abstract void initUI(Bundle savedInstanceState);

	public abstract void initData(Bundle savedInstanceState);

	@Override
	public void setContentView(int layoutResID) {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		getLayoutInflater().inflate(R.layout.base_title, root, true);
		FrameLayout content = new FrameLayout(this);
		// Height 0 with weight 1 lets the content take all the space the title bar leaves.
		root.addView(content, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		getLayoutInflater().inflate(layoutResID, content, true);
		super.setContentView(root);
		progressBar = null;
		// The title-bar fields stay null until a subclass calls this method.
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		barname = (TextView) findViewById(R.id.barname);
		btn_add = (Button) findViewById(R.id.btn_add);
		edit = (EditText) findViewById(R.id.edit);
		img_xx = (ImageView) findViewById(R.id.img_xx);
		img_sm = (ImageView) findViewById(R.id.img_sm);
		bianji = (TextView) findViewById(R.id.bianji);
		linear_search = (LinearLayout) findViewById(R.id.linear_search);
		edit_search = (EditText) findViewById(R.id.edit_search);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		btn_back = (Button) findViewById(R.id.btn_back);
	}

	/** A spinner over the content that leaves the screen usable. */
	public void showProgressBar() {
		// android.R.id.content is a FrameLayout, so the spinner sits centered on top of the root
		// without taking input away from it.
		if (progressBar == null) {
			progressBar = new ProgressBar(this);
			((ViewGroup) findViewById(android.R.id.content)).addView(progressBar,
					new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		progressBar.setVisibility(View.VISIBLE);
	}

	public void dismissProgressBar() {
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}
}

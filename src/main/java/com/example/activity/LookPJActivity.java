/*
 * Shows one review, passed whole by the launching screen, as a one-row list under a fixed title.
 * initUI binds the views and the back button, which returns result code 201 before finishing.
 * initData then sets the title and fills the list, so it depends on initUI having run first.
 */
package com.example.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.abase.Abase;
import com.example.abase.BaseActivity;
import com.example.adapter.CommentAdapter;
import com.example.adapter.OrderDetailsAdapter;
import com.example.model.Comment;
import com.example.model.OrdersDemo;
import com.example.sfshop.R;

import java.util.ArrayList;
import java.util.List;

public class LookPJActivity extends BaseActivity {

	private static ListView list_view;
	private static OrderDetailsAdapter adapter;
	private static TextView barname_sureOrder;
	private static CommentAdapter commentAdapter;
	String state;
	private List<OrdersDemo> demo;
	List<Comment> list;
	String id;

	public void initUI(Bundle savedInstanceState) {
		setContentView(R.layout.order_pj);
		Abase.getActManager().addActivity(this);
		rl_title.setVisibility(View.GONE);
		findViewById(R.id.sureOrder_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						setResult(201);
						finish();
					}
				});
		barname_sureOrder = (TextView) findViewById(R.id.barname_sureOrder);
		list_view = (ListView) findViewById(R.id.list_view);
	}

	public void initData(Bundle savedInstanceState) {
		barname_sureOrder.setText("我的评价");
		getAll();
	}

	// 我的评论
	public void getAll() {
		// The extra named "id" carries the whole serialized Comment, not an identifier. If it is
		// absent the call returns null, and the list gets one null element.
		Comment comm = (Comment) getIntent().getSerializableExtra("id");
		list = new ArrayList<>();
		list.add(comm);
		commentAdapter = new CommentAdapter(list, LookPJActivity.this);
		list_view.setAdapter(commentAdapter);
	}

}

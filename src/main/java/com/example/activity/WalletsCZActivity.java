/*
 * Collects a top-up amount and hands it to WalletsThreePayActivity along with a fixed payment
 * label. No request is made here, and initData is empty. The only check is that the field is not
 * empty.
 */
package com.example.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.example.abase.Abase;
import com.example.abase.BaseActivity;
import com.example.sfshop.R;
import com.example.util.ToastUtil;

/**
 * 钱包充值
 * 
 */
public class WalletsCZActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout wallets_cz_back;
	private EditText cz_monery;
	private Button btn_cz;

	@Override
	public void initUI(Bundle savedInstanceState) {
		setContentView(R.layout.walltes_cz);
		Abase.getActManager().addActivity(this);
		rl_title.setVisibility(View.GONE);
		wallets_cz_back = (RelativeLayout) findViewById(R.id.wallets_cz_back);
		wallets_cz_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cz_monery = (EditText) findViewById(R.id.cz_monery);
		btn_cz = (Button) findViewById(R.id.btn_cz);
		btn_cz.setOnClickListener(this);
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}

	@Override
	public void onClick(View v) {
		// Only empty text is rejected. Any other text, including spaces or non-numeric input, is
		// forwarded as typed.
		if (cz_monery.getText().toString().equals("")) {
			ToastUtil.show(WalletsCZActivity.this, "请输入充值金额");
			cz_monery.setFocusable(true);
		} else {
			Intent in = new Intent(WalletsCZActivity.this,
					WalletsThreePayActivity.class);
			// "pay" carries the purpose label and "monery" carries the raw amount text. Both are
			// read by the next screen.
			in.putExtra("pay", "余额充值");
			in.putExtra("monery", cz_monery.getText().toString());
			startActivity(in);
			// Finishing here means going back from the payment screen skips this form.
			finish();
		}
	}

}

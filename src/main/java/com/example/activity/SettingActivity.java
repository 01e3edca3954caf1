/*
 * Shows the account settings screen, where rows open the password screen, a sex picker popup, or
 * log the user out. The name label is filled from AbaseApp.person when it is present. The back
 * button and logout both finish the screen with result code 222. PopupWindows shows itself as soon
 * as it is constructed, and each choice writes straight into the user_sex label.
 */
package com.example.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.abase.Abase;
import com.example.abase.AbaseApp;
import com.example.abase.BaseActivity;
import com.example.sfshop.R;
import com.example.view.CircularImage;

public class SettingActivity extends BaseActivity implements OnClickListener {

	private LinearLayout ll_user_setting, ll_seting_userName, ll_seting_salf,
			ll_seting_sex;
	/**
	 * Holds the last sex chosen in the popup; it starts empty.
	 */
	private String userSex = "";
	/**
	 * Static view fields are shared by every instance of this class, and initUI points them at the
	 * current screen's views.
	 */
	public static CircularImage user_setting_photo;
	private ImageButton img_user_back;
	public static TextView user_name, user_sex;

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {

		case R.id.ll_seting_sex:
			// The sex row opens the picker, using ll_seting_salf's window as its anchor.
			new PopupWindows(SettingActivity.this, ll_seting_salf);
			break;

		case R.id.ll_seting_salf:
			Intent in = new Intent(SettingActivity.this,
					UpdatePasswordActivity.class);
			startActivity(in);

			break;
		case R.id.btn:
			// Logout returns 222, removes the stored token, clears the cached person and closes
			// the screen.
			setResult(222);
			AbaseApp.removeToken();
			AbaseApp.person=null;
			AbaseApp.removeToken();
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void initUI(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting);
		Abase.getActManager().addActivity(this);

		rl_title.setVisibility(View.GONE);
		img_user_back = (ImageButton) findViewById(R.id.img_setting_back);
		img_user_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Back also returns 222, the same code as logout.
				setResult(222);
				finish();
			}
		});

		user_setting_photo = (CircularImage) findViewById(R.id.user_setting_photo);
		ll_user_setting = (LinearLayout) findViewById(R.id.ll_seting_icon);
		ll_seting_userName = (LinearLayout) findViewById(R.id.ll_seting_userName);

		ll_seting_sex = (LinearLayout) findViewById(R.id.ll_seting_sex);
		ll_seting_salf = (LinearLayout) findViewById(R.id.ll_seting_salf);

		user_name = (TextView) findViewById(R.id.user_name);
		user_sex = (TextView) findViewById(R.id.user_sex);

		ll_user_setting.setOnClickListener(this);
		ll_seting_salf.setOnClickListener(this);
		ll_seting_userName.setOnClickListener(this);
		ll_seting_sex.setOnClickListener(this);
		findViewById(R.id.btn).setOnClickListener(this);


	}

	@Override
	public void initData(Bundle savedInstanceState) {

		// The name is set only when a person is cached; otherwise the layout's text stays.
		if (AbaseApp.person != null) {
			user_name.setText(AbaseApp.person.getReal_name());
		}

	}


	/**
	 * Sex picker popup that displays itself in its constructor, so the caller only creates it.
	 */
	public class PopupWindows extends PopupWindow {

		public PopupWindows(Context mContext, View parent) {

			View view = View
					.inflate(mContext, R.layout.sex_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
	

			// Covers the whole window, and the popup content slides in from the bottom.
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			// A background drawable lets outside touches and the back key dismiss the popup.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view
					.findViewById(R.id.sex_boy);
			Button bt2 = (Button) view
					.findViewById(R.id.sex_gril);
			Button bt3 = (Button) view
					.findViewById(R.id.sex_popupwindows_cancel);

			
			
			bt1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// A choice updates userSex and the label, then closes the popup.
					userSex="男";
					user_sex.setText(userSex);
					dismiss();
				}
			});
			bt2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					userSex="女";
					user_sex.setText(userSex);
					dismiss();
				}
			});

			
			
			bt3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancel closes the popup without changing the choice.
					dismiss();
				}
			});

		}
	}
	

}

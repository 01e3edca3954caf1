/*
 * Collects a shipping address through cascading province, city and county spinners. Each spinner
 * is backed by a list kept index-aligned with its adapter. initData loads provinces, and each
 * selection triggers a request for the next level down. In edit mode, each level preselects the
 * saved name when it appears in the loaded list. save validates the form, builds a JSON body and
 * submits it. On success it sets result 200 and finishes.
 */
package com.example.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.example.abase.Abase;
import com.example.abase.AbaseApp;
import com.example.abase.BaseActivity;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.model.AreasNext;
import com.example.model.MyAddress;
import com.example.model.Province;
import com.example.sfshop.R;
import com.example.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增/修改收货地址. Edit mode when "address" is "update"; the address comes in "update".
 */
public class AddAddressActivity extends BaseActivity {
	private EditText edit_name, edit_mobile, edit_street;
	private Spinner sp_province, sp_city, sp_county;
	private CheckBox cb_default;
	private Button btn_save;
	private MyAddress update;
	/**
	 * These lists must match the adapters position for position, because the listeners and save
	 * index them with getSelectedItemPosition.
	 */
	private List<Province> provinces = new ArrayList<Province>();
	private List<AreasNext> cities = new ArrayList<AreasNext>();
	private List<AreasNext> counties = new ArrayList<AreasNext>();

	@Override
	public void initUI(Bundle savedInstanceState) {
		setContentView(R.layout.activity_add_address);
		Abase.getActManager().addActivity(this);
		rl_title.setVisibility(View.VISIBLE);
		img_xx.setVisibility(View.GONE);
		edit.setVisibility(View.GONE);
		bianji.setVisibility(View.GONE);
		img_sm.setVisibility(View.VISIBLE);
		img_sm.setImageResource(R.drawable.back2);
		img_sm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		barname.setVisibility(View.VISIBLE);
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_mobile = (EditText) findViewById(R.id.edit_mobile);
		edit_street = (EditText) findViewById(R.id.edit_street);
		sp_province = (Spinner) findViewById(R.id.sp_province);
		sp_city = (Spinner) findViewById(R.id.sp_city);
		sp_county = (Spinner) findViewById(R.id.sp_county);
		cb_default = (CheckBox) findViewById(R.id.cb_default);
		btn_save = (Button) findViewById(R.id.btn_save);
		sp_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner reports a selection once an adapter is set, and again on each user
				// change; that starts the city request.
				getAreas("areas/next_select?parent_id=" + provinces.get(position).getId(), sp_city, cities);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		sp_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				getAreas("areas/next_select?parent_id=" + cities.get(position).getId() + "&all_flag=true", sp_county,
						counties);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Edit mode also makes the update field non-null, and the later area requests check it to
		// pick preselected names.
		if ("update".equals(getIntent().getStringExtra("address"))) {
			update = (MyAddress) getIntent().getSerializableExtra("update");
			barname.setText("修改收货地址");
			edit_name.setText(update.getConsignee_name());
			edit_mobile.setText(update.getMobile());
			edit_street.setText(update.getStreet());
			cb_default.setChecked(update.getIs_default());
		} else {
			barname.setText("新增收货地址");
		}
		showProgressBar();
		HttpUtils.executeGet(this, "areas/provinces", null, new HttpRequestListener() {
			@Override
			public void onSuccess(String result) {
				dismissProgressBar();
				try {
					JSONObject json = new JSONObject(result);
					if (json.getBoolean("status")) {
						// The field is reassigned, not filled in place. The province listener
						// reads the field when it fires, so it always sees this new list.
						provinces = new Gson().fromJson(json.getString("data"), new TypeToken<List<Province>>() {
						}.getType());
						List<String> names = new ArrayList<String>();
						for (Province p : provinces) {
							names.add(p.getProvinceName());
						}
						setNames(sp_province, names, update != null ? update.getProvince() : null);
					} else {
						ToastUtil.show(AddAddressActivity.this, json.getString("error_message"));
					}
				} catch (JSONException e) {
					ToastUtil.show(AddAddressActivity.this, "数据解析异常");
				}
			}

			@Override
			public void onFailure(int errCode, String reason) {
				dismissProgressBar();
				ToastUtil.show(AddAddressActivity.this, reason);
			}
		});
	}

	/** Fills a spinner with names and selects the one equal to want, else the first. */
	private void setNames(Spinner sp, List<String> names, String want) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adapter);
		// indexOf gives -1 for an unknown name, and the spinner then keeps its default position.
		// For example, names [A, B, C] with want "B" selects position 1.
		if (want != null && names.indexOf(want) >= 0) {
			sp.setSelection(names.indexOf(want));
		}
	}

	/**
	 * The answer to an older choice than the spinner's latest request is dropped, and a repeated
	 * selection of the same choice (a spinner may report one twice) sends no second request.
	 */
	private void getAreas(final String path, final Spinner sp, final List<AreasNext> into) {
		// The tag holds the path of the latest request for this spinner. Selecting city X and then
		// Y quickly leaves Y's path in the tag, so X's late answer fails the check below and is
		// dropped.
		if (path.equals(sp.getTag())) {
			return;
		}
		sp.setTag(path);
		HttpUtils.executeGet(this, path, null, new HttpRequestListener() {
			@Override
			public void onSuccess(String result) {
				if (!path.equals(sp.getTag())) {
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					if (json.getBoolean("status")) {
						List<AreasNext> list = new Gson().fromJson(json.getString("data"),
								new TypeToken<List<AreasNext>>() {
								}.getType());
						// The list is cleared and refilled in place because into is the field's
						// own list object; reassigning the parameter would leave the field
						// unchanged.
						into.clear();
						into.addAll(list);
						List<String> names = new ArrayList<String>();
						for (AreasNext a : list) {
							names.add(a.getName());
						}
						String want = null;
						if (update != null) {
							want = sp == sp_city ? update.getCity() : update.getCounty();
						}
						// A new city list empties the counties and resets the county tag. Stale
						// counties then cannot be saved, and a new city whose path matches the old
						// one is still requested instead of being skipped.
						if (sp == sp_city) {
							counties.clear();
							sp_county.setTag(null);
							setNames(sp_county, new ArrayList<String>(), null);
						}
						setNames(sp, names, want);
					} else {
						ToastUtil.show(AddAddressActivity.this, json.getString("error_message"));
					}
				} catch (JSONException e) {
					ToastUtil.show(AddAddressActivity.this, "数据解析异常");
				}
			}

			@Override
			public void onFailure(int errCode, String reason) {
				ToastUtil.show(AddAddressActivity.this, reason);
			}
		});
	}

	private void save() {
		if (edit_name.getText().toString().length() == 0) {
			ToastUtil.show(this, "请填写收货人姓名");
			return;
		}
		if (edit_mobile.getText().toString().length() == 0) {
			ToastUtil.show(this, "请填写手机号码");
			return;
		}
		// An empty county spinner reports -1, and size() 0 also fails the upper bound. This one
		// check covers both the unloaded and the empty-list case.
		int county = sp_county.getSelectedItemPosition();
		if (county < 0 || county >= counties.size()) {
			ToastUtil.show(this, "请选择所在地区");
			return;
		}
		if (edit_street.getText().toString().length() == 0) {
			ToastUtil.show(this, "请填写详细地址");
			return;
		}
		JSONObject body = new JSONObject();
		try {
			JSONObject address = new JSONObject();
			address.put("consignee_name", edit_name.getText().toString());
			address.put("mobile", edit_mobile.getText().toString());
			// A county can only be selected after its city and province lists have loaded, so
			// these indexes are valid once the county check passes.
			address.put("province", provinces.get(sp_province.getSelectedItemPosition()).getProvinceName());
			address.put("city", cities.get(sp_city.getSelectedItemPosition()).getName());
			address.put("county", counties.get(county).getName());
			address.put("area_id", counties.get(county).getId());
			address.put("street", edit_street.getText().toString());
			address.put("is_default", cb_default.isChecked());
			// When nobody is logged in this sends the text "null".
			body.put("access_token", AbaseApp.getToken());
			body.put("address", address);
		} catch (JSONException e) {
			ToastUtil.show(this, "数据解析异常");
			return;
		}
		showProgressBar();
		// A new address posts to "addresses"; an edit goes to "addresses/<id>" of the address
		// being changed.
		String path = update == null ? "addresses" : "addresses/" + update.getId();
		HttpUtils.getHttpData(path, body, new HttpRequestListener() {
			@Override
			public void onSuccess(String result) {
				dismissProgressBar();
				try {
					JSONObject json = new JSONObject(result);
					if (json.getBoolean("status")) {
						JSONObject js = new JSONObject(json.getString("data"));
						ToastUtil.show(AddAddressActivity.this, js.getString("msg"));
						// The caller can check for result code 200 to know the address was stored.
						setResult(200);
						finish();
					} else {
						ToastUtil.show(AddAddressActivity.this, json.getString("error_message"));
						// The exact text of the server message triggers clearing the token and
						// opening login. This screen stays on the back stack.
						if (json.getString("error_message").equals("请先登录")) {
							AbaseApp.removeToken();
							Intent in = new Intent(getApplicationContext(), LoginActivity.class);
							startActivity(in);
						}
					}
				} catch (JSONException e) {
					ToastUtil.show(AddAddressActivity.this, "数据解析异常");
				}
			}

			@Override
			public void onFailure(int errCode, String reason) {
				dismissProgressBar();
				ToastUtil.show(AddAddressActivity.this, reason);
			}
		});
	}
}

/*
 * Order confirmation screen: initUI wires the views and click handlers, then calls initD. initD
 * loads the pending order with a GET to orders/new and fills in the totals, the default address,
 * the payment buttons, the item list and the default invoice. Those choices live in shared fields
 * (addressId, invoiceId, invoice, groupId, is_einvoice). The invoice action sheet and
 * onActivityResult can overwrite these fields when the user picks another invoice or address. The
 * buy button reads the fields and posts them to "orders". On success it either opens SFPayActivity
 * with the returned pay_url or shows the server message and moves to OrderActivity after a delay.
 */
package com.example.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.abase.Abase;
import com.example.abase.AbaseApp;
import com.example.abase.BaseActivity;
import com.example.adapter.DSOrderNewAdapter;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.model.Address;
import com.example.model.Invoices;
import com.example.model.MyAddress;
import com.example.model.NewOrder;
import com.example.model.OrderDemo;
import com.example.model.Orders;
import com.example.model.Payments;
import com.example.model.Product_info;
import com.example.sfshop.R;
import com.example.util.ToastUtil;
import com.example.view.ActionSheetDialog;
import com.example.view.NoScrollListView;
import com.example.view.RadioGroupEx;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单确认
 */
@TargetApi(9)
public class Order_buyActivity extends BaseActivity {
	private NoScrollListView listview;
	private RadioGroupEx radioGroup;
	private TextView addres_name;
	private TextView address_phoneNumber;
	private TextView address_address;
	private TextView tv_fp_info;
	private TextView tv_spzj;
	private TextView tv_yf;
	private TextView tv_zj;
	private TextView tv_yhzj;
	private EditText edit_bz;
	private CheckBox shop_check;
	private Button buy_shopping;
	private DSOrderNewAdapter adapter;
	/**
	 * Replaced by the parsed server response in initD, and the three lists below are then taken
	 * from it, so until that request succeeds they stay empty.
	 */
	private NewOrder order_new = new NewOrder();
	private List<Address> address = new ArrayList<Address>();
	private List<Invoices> invoices = new ArrayList<Invoices>();
	private List<Product_info> items = new ArrayList<Product_info>();
	/**
	 * Sent as address_id; set to the server default in initD, or to the returned address id after
	 * a pick in onActivityResult.
	 */
	private String addressId;
	private String invoiceId = "0";
	/**
	 * Payment id of the checked radio button, read from its tag. It stays 0 until initD checks the
	 * first payment, and it selects the post-order branch in the buy handler.
	 */
	private int groupId;
	/**
	 * Address shown on screen; a picked address overwrites this object's fields in place rather
	 * than replacing the object.
	 */
	private Address addres = new Address();
	/**
	 * Invoice whose type is sent as ptype_id; it is an empty Invoices until initD matches the
	 * default invoice or a pick returns one.
	 */
	private Invoices invoice = new Invoices();
	/**
	 * Sent on both Orders and OrderDemo. It is set by the invoice action sheet and by the default
	 * invoice's type in initD.
	 */
	private Boolean is_einvoice = true ;

	@Override
	public void initUI(Bundle savedInstanceState) {
		setContentView(R.layout.order_sure);
		Abase.getActManager().addActivity(this);
		// The layout supplies its own back bar, so the title bar inherited from BaseActivity is
		// hidden.
		rl_title.setVisibility(View.GONE);
		findViewById(R.id.sureOrder_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Returns result code 201 to the caller only when the screen is left
						// through this back button; the exits after ordering just finish.
						setResult(201);
						finish();
					}
				});
		radioGroup = (RadioGroupEx) findViewById(R.id.radio_button);
		addres_name = (TextView) findViewById(R.id.addres_name);
		address_phoneNumber = (TextView) findViewById(R.id.address_phoneNumber);
		address_address = (TextView) findViewById(R.id.address_address);
		tv_fp_info = (TextView) findViewById(R.id.tv_fp_info);
		tv_spzj = (TextView) findViewById(R.id.tv_spzj);
		tv_yf = (TextView) findViewById(R.id.tv_yf);
		tv_zj = (TextView) findViewById(R.id.tv_zj);
		tv_yhzj = (TextView) findViewById(R.id.tv_yhzj);
		listview = (NoScrollListView) findViewById(R.id.review);
		shop_check = (CheckBox) findViewById(R.id.shop_check);
		edit_bz = (EditText) findViewById(R.id.edit_bz);
		buy_shopping = (Button) findViewById(R.id.buy_shopping);
		buy_shopping.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name view is only filled when an address is known, either matched in initD
				// or picked, so an empty name means there is no address to send.
				if (addres_name.getText().toString().isEmpty()) {
					ToastUtil.show(Order_buyActivity.this, "请选择收货地址");
					return;
				}
				// Disabled while the request is in flight so a second tap cannot post a duplicate
				// order; both onSuccess and onFailure enable it again.
				buy_shopping.setEnabled(false);
				showProgressBar();
				Gson gson = new Gson();
				// The body is an Orders object holding the token and an OrderDemo. Gson turns it
				// into JSON text, which is parsed back into a JSONObject because
				// HttpUtils.getHttpData takes one.
				Orders orders_ = new Orders();
				orders_.setAccess_token(AbaseApp.getToken());
				orders_.setIs_einvoice(is_einvoice);
				OrderDemo orderDemo = new OrderDemo();
				orderDemo.setPay_type(groupId + "");
				orderDemo.setIs_einvoice(is_einvoice);
				orderDemo.setAddress_id(addressId);
				// invoiceId holds an integer string: "0" (no invoice) until it is set from the server
				// default in initD or from a picked invoice in onActivityResult.
				orderDemo.setInvoice_id(Integer.parseInt(invoiceId));
				// Comes from whichever invoice is current: the default matched in initD, one
				// returned by a pick, or the empty initial object.
				orderDemo.setPtype_id(invoice.getInvoice_type());
				orderDemo.setRemark(edit_bz.getText().toString());
                orders_.setOrder(orderDemo);
                try {
                    JSONObject dataJson = new JSONObject(gson.toJson(orders_));
                    HttpUtils.getHttpData("orders", dataJson, new HttpRequestListener() {
                        @Override
                        public void onSuccess(String result) {
                            Log.d("TAG", "result:" + result);
                            dismissProgressBar();
                            buy_shopping.setEnabled(true);
                            try {
                                JSONObject js = new JSONObject(result);

                                // A reply without a status field is treated as an error and only
                                // its error_message is shown.
                                if (!js.isNull("status")) {
                                    if (js.getBoolean("status")) {
                                        // data arrives as JSON text inside a string field, so it
                                        // is parsed a second time to reach pay_url or msg.
                                        JSONObject jsonObject = new JSONObject(js.getString("data"));
                                        // Payment ids 8, 9 and 10 go on to the page at pay_url,
                                        // and this screen closes. Every other id leads to the
                                        // order list.
                                        switch (groupId) {
                                            case 8:
                                            case 9:
                                            case 10:
                                                ToastUtil.show(Order_buyActivity.this, "正在跳转支付页面");
                                                Intent in = new Intent(Order_buyActivity.this, SFPayActivity.class);
                                                in.putExtra("url", jsonObject.getString("pay_url"));
                                                startActivity(in);
                                                finish();
                                                break;
                                            default:
                                                ToastUtil.show(Order_buyActivity.this, jsonObject.getString("msg") + ",即将为您跳转到订单页面");
                                                // Gives the toast 1500 ms on screen before
                                                // OrderActivity opens and this screen finishes; a
                                                // new Timer is created for each order.
                                                Timer timer = new Timer();
                                                TimerTask tast = new TimerTask() {
                                                    @Override
                                                    public void run() {
                                                        Intent in = new Intent(Order_buyActivity.this, OrderActivity.class);
                                                        startActivity(in);
                                                        finish();
                                                    }
                                                };
                                                timer.schedule(tast, 1500);
                                                break;

                                        }
                                    } else {
                                        ToastUtil.show(Order_buyActivity.this, js.getString("error_message"));
                                        // Only this exact error text clears the stored token and
                                        // opens LoginActivity. Unlike initD, this screen stays
                                        // open, so the user can come back and press buy again.
                                        if (js.getString("error_message").equals("请先登录")) {
                                            AbaseApp.removeToken();
                                            Intent in = new Intent(getApplicationContext(), LoginActivity.class);
                                            startActivity(in);
                                        }
                                    }

                                } else {
                                    ToastUtil.show(Order_buyActivity.this, js.getString("error_message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastUtil.show(Order_buyActivity.this, "下单失败");
                            }
                        }

                        @Override
                        public void onFailure(int errCode, String reason) {
                            // Leaves every field as it was, so the same order can be sent again.
                            dismissProgressBar();
                            buy_shopping.setEnabled(true);
                            ToastUtil.show(Order_buyActivity.this, reason);
                        }
                    });

                } catch (JSONException e) {
                    // Reached only if the Gson output fails to parse as JSON; the button is
                    // enabled again so the order can be retried.
                    e.printStackTrace();
                    buy_shopping.setEnabled(true);
                }

			}
		});
		findViewById(R.id.r_address).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent in = new Intent();
						in.setClass(Order_buyActivity.this, AddressActivity.class);
						// AddressActivity's answer comes back through onActivityResult under
						// request code 200, where result 202 carries the chosen address.
						in.putExtra("isWhat", 1);
						in.putExtra("order_buy", 1);
						startActivityForResult(in,200);
					}
				});
		findViewById(R.id.fp_info).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {//发票信息
                        // The sheet can be neither cancelled nor dismissed by touching outside, so
                        // one of the two items has to be picked.
                        new ActionSheetDialog(Order_buyActivity.this)
                                .builder()
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .addSheetItem("电子发票",
                                        ActionSheetDialog.SheetItemColor.Blue,
                                        new ActionSheetDialog.OnSheetItemClickListener() {
                                            @Override
                                            public void onClick(int which) {
                                                // Only the flag and the label change here; invoiceId
                                                // and invoice keep whatever was set before.
                                                is_einvoice = true;
                                                tv_fp_info.setText("电子发票");
                                            }
                                        })
								.addSheetItem("增值税专用发票",
                                        ActionSheetDialog.SheetItemColor.Blue,
                                        new ActionSheetDialog.OnSheetItemClickListener() {
                                            @Override
                                            public void onClick(int which) {
                                                // Clears the flag at once, then opens
                                                // AddressActivity without the isWhat extra. A chosen
                                                // invoice returns as result 201 under the same
                                                // request code 200.
                                                is_einvoice = false;
                                                Intent in = new Intent();
                                                in.setClass(Order_buyActivity.this, AddressActivity.class);
                                                in.putExtra("order_buy", 1);
                                                startActivityForResult(in,200);
                                            }
								}).show();
					}
				});
		// Runs last, so every view the response callback writes to has already been looked up.
		initD();//初始化数据

	}

	public void initD() {
		showProgressBar();
		// The token travels in the query string, and the parameter map is empty.
		HttpUtils.executeGet(this, "orders/new?access_token=" + AbaseApp.getToken(), new HashMap<String, String>(), new HttpRequestListener() {
            @Override
            public void onSuccess(String result) {
                Log.d("TAG", "result:" + result);
                dismissProgressBar();
                try {
                    JSONObject js = new JSONObject(result);

                    if (!js.isNull("status")) {
                        if (js.getBoolean("status")) {
                            Gson gson = new Gson();

                            // Gson maps the data text onto NewOrder; everything below reads from
                            // this object.
                            order_new = gson.fromJson(js.getString("data"), NewOrder.class);
                            address = order_new.getAddress();
                            invoices = order_new.getInvoices();
                            items = order_new.getEmall_items();

							// The grand total is freight plus the goods total, shown with two
							// decimals. Freight 10 and total 95.5 give "105.50". Under the ##
							// pattern a value below 1 has no leading zero, so 0.5 shows as ".50".
							float ff = Float.valueOf(order_new.getFreight().floatValue()) + Float.valueOf(order_new.getTotal());
							DecimalFormat fnum = new DecimalFormat("##.00");
							String dd = fnum.format(ff);
							// Shows the market total, the saving with a minus sign and the freight
							// with a plus sign, each taken from the response.
							tv_spzj.setText("￥" + fnum.format(Float.valueOf(order_new.getTotal_market())));
							tv_yhzj.setText("-￥" + order_new.getSave_price());
							tv_yf.setText("+￥" + order_new.getFreight());
                            tv_zj.setText("应付总额:￥" + dd);
                            addressId = order_new.getAddress_id() + "";
                            // The default invoice id becomes invoiceId, which the buy handler
                            // later parses as an integer.
                            invoiceId = order_new.getInvocice_id() + "";
                            // The server's address_id is compared as a string with each address
                            // id, and the first match fills the three address views. Without a
                            // match the name view is not filled, and the empty-name checks here
                            // and in the buy handler apply.
                            for (int i = 0; i < address.size(); i++) {//获取默认收货地址
                                if (order_new.getAddress_id().equals(address.get(i).getId() + "")) {
                                    addres = address.get(i);
                                    addres_name.setText(addres
                                            .getConsignee_name());
                                    address_phoneNumber.setText(addres
                                            .getMobile());
                                    address_address.setText("收货地址:"
                                            + addres.getStreet());
                                    break;
                                }
                            }
                            if (addres_name.getText().toString().isEmpty()) {
                                address_address.setText("请选择收货地址");
                            }
                            Log.i("TAG", order_new.getPayments().size()
                                    + "-===============");
                            // Builds one radio button per payment returned by the server, so the
                            // choices shown depend entirely on the response.
                            for (int i = 0; i < order_new.getPayments().size(); i++) {//实例化支付方式
                                RadioButton radioButton = new RadioButton(Order_buyActivity.this);
                                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams.setMargins(10, 10, 10, 10);//设置按钮左、上、右、下距离
                                radioButton.setLayoutParams(layoutParams);
                                radioButton.setTextSize(12);
                                // Ids start at 1000 and rise by one, so the third payment gets
                                // 1002; the payment id itself travels in the tag.
                                radioButton.setId(1000 + i);
                                radioButton.setGravity(Gravity.CENTER);
                                radioButton.setPadding(10, 0, 10, 0);
                                radioButton.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
                                radioButton.setBackgroundResource(R.drawable.invoice_d_chooise);//设置背景
                                radioButton.setTextColor(getResources().getColorStateList(R.drawable.invoice_d_chooise_textcolor));//设置字体颜色
                                radioButton.setTag(order_new.getPayments().get(i).getId());
                                // Two payment names from the server are shown under different
                                // labels. All other names are shown as they arrive.
                                if (order_new.getPayments().get(i).getName().equals("货到付款")) {
                                    radioButton.setText("公务卡支付");
                                } else if (order_new.getPayments().get(i).getName().equals("账期支付")) {
                                    radioButton.setText("月度转账");
                                } else {
                                    radioButton.setText(order_new.getPayments().get(i).getName());
                                }
                                radioGroup.addView(radioButton);//动态加入radioGroup
                                // The first payment is checked before the change listener is
                                // attached below. The listener never sees this check, so groupId
                                // has to be set here.
                                if (i == 0) {
                                    radioGroup.check(radioButton.getId());
                                    groupId = order_new.getPayments().get(0).getId();
                                }
                            }
                            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(RadioGroup group, int checkedId) {
                                    RadioButton r = (RadioButton) group
                                            .findViewById(checkedId);
                                    // The tag holds the payment id boxed as an Integer by setTag
                                    // above, so the cast matches.
                                    groupId = (Integer) r.getTag();
                                }
                            });
                            // Item rows open DetailsActivity for the tapped item's product_id.
                            adapter = new DSOrderNewAdapter(items, Order_buyActivity.this);
                            listview.setAdapter(adapter);
                            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent in = new Intent(Order_buyActivity.this, DetailsActivity.class);
                                    in.putExtra("id", items.get(position).getProduct_id());
                                    startActivity(in);
                                }

							});
                            // Looks up the default invoice by id. A null type is replaced with
                            // "3", and type "3" selects the electronic label. Any other type shows
                            // the invoice title and clears is_einvoice.
                            for (int j = 0; j < invoices.size(); j++) {
                                if (order_new.getInvocice_id() == invoices.get(j).getId()) {
                                    String type = invoices.get(j).getTitle();
                                    if(invoices.get(j).getInvoice_type()==null){
                                        invoices.get(j).setInvoice_type("3");
                                    }
                                    if(invoices.get(j).getInvoice_type().equals("3")){
                                        is_einvoice = true;
                                        tv_fp_info.setText("电子发票");
                                    }else{
                                        is_einvoice = false;
                                        tv_fp_info.setText(type);
                                    }

                                    invoice = invoices.get(j);
                                    break;
                                }
                            }
                        } else {
                            ToastUtil.show(Order_buyActivity.this, js.getString("error_message"));
                            // The same login reset as in the buy handler, except that this screen
                            // also finishes, since it has no order data to show.
                            if (js.getString("error_message").equals("请先登录")) {
                                AbaseApp.removeToken();
                                Intent in = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(in);
                                finish();
                            }
                        }
                    } else {
                        // Without a status field the screen cannot go on, so it closes after
                        // showing the error.
                        ToastUtil.show(Order_buyActivity.this, js.getString("error_message"));
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The progress bar was already dismissed above, so a parse failure leaves the
                    // screen partly filled with only this toast.
                    ToastUtil.show(Order_buyActivity.this, "数据解析异常");
                }
            }

            @Override
            public void onFailure(int errCode, String reason) {
                dismissProgressBar();
                ToastUtil.show(Order_buyActivity.this, reason);
            }
        });
	}

	/**
	 * 设置中线
	 * */
	private void textViewFlag(TextView textView) {
		// setFlags replaces every paint flag with just these two, so any other flag set on the
		// paint is cleared.
		textView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG
				| Paint.STRIKE_THRU_TEXT_FLAG);
		textView.getPaint().setAntiAlias(true);
	}
	
	/**
	 * Nothing is loaded here; data arrives through initD, which initUI calls.
	 */
	@Override
	public void initData(Bundle savedInstanceState) {
		
	}

	//获取其他页面传过来的数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 200 is shared by the address pick and the invoice pick, so the result code
		// tells them apart.
		if(requestCode == 200){
			switch (resultCode) {
			case 201:
				// A picked invoice replaces the current one, so its type becomes the next ptype_id
				// and its id the next invoice_id.
				invoice = (Invoices) data.getSerializableExtra("invoice");
				invoiceId = invoice.getId()+"";
				tv_fp_info.setText(invoice.getTitle());
				break;

			case 202:
				MyAddress myAddress = (MyAddress) data.getSerializableExtra("address");
				// The returned address id is stored through setArea_id and then copied into
				// addressId, which the next order sends as address_id.
				addres.setArea_id(myAddress.getId());
				addres.setConsignee_name(myAddress.getConsignee_name());
				addres.setMobile(myAddress.getMobile());
				addres.setStreet(myAddress.getStreet());
				Log.i("TAG",myAddress.getConsignee_name());
				addressId = addres.getArea_id()+"";
				addres_name.setText(addres.getConsignee_name());
				address_phoneNumber.setText(addres
						.getMobile());
				// The address line is rebuilt from province, city and county plus the street, and
				// a null street adds nothing.
				address_address.setText("收货地址:"+myAddress.getProvince()+myAddress.getCity()+myAddress.getCounty()+(myAddress.getStreet()!=null?myAddress.getStreet():""));
				break;
			default:
				break;
			}
		}
	}
}

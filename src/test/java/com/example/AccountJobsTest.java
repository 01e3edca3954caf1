/*
 * Robolectric tests drive each account screen like a user: open builds an activity from an Intent,
 * type and click act on views by id, and assertions read toasts, list rows, result codes and the
 * Intent of the next started activity. A screen started for a result is opened by hand with the
 * captured Intent; when it finishes, its result is handed to the caller through receiveResult, as
 * the system would do. Asynchronous answers are awaited through the inherited waitFor, and tests
 * that act as a signed-in user first call the inherited loginDemo.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.abase.AbaseApp;
import com.example.activity.AddAddressActivity;
import com.example.activity.AddInvoiceActivity;
import com.example.activity.AddWishActivity;
import com.example.activity.AddressActivity;
import com.example.activity.DetailsActivity;
import com.example.activity.FeedbackActivity;
import com.example.activity.LoginActivity;
import com.example.activity.MainActivity;
import com.example.activity.OrderActivity;
import com.example.activity.RegisterActivity;
import com.example.activity.SettingActivity;
import com.example.activity.UpdatePasswordActivity;
import com.example.activity.WalletsActivity;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.model.Invoices;
import com.example.model.MyAddress;
import com.example.sfshop.R;
import com.example.swiperefreshloadlistview.ListMartActivity;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Account jobs of issue 16: login, Me tab, settings, addresses, invoices, wishes, follows, feedback. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends ShopTestBase {
	/**
	 * Every test starts with the same area saved in AbaseApp.
	 */
	@Before
	public void area() {
		AbaseApp.SaveAddress("海淀区", "10101");
	}

	/**
	 * Only the latest toast is read, so a check after a wait must expect a message that the
	 * earlier steps did not already show.
	 */
	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Arguments alternate view id and text: type(a, id1, "x", id2, "y") fills two EditTexts in
	 * that order.
	 */
	static void type(Activity a, Object... idText) {
		for (int k = 0; k < idText.length; k += 2) {
			((EditText) a.findViewById((Integer) idText[k])).setText((String) idText[k + 1]);
		}
	}

	/**
	 * Waits for the child to finish, checks that its last toast was msg, then passes the child's
	 * result code and Intent to the parent under the request Intent in.
	 */
	static void back(Activity parent, Intent in, Activity child, String msg) throws Exception {
		waitFor(child::isFinishing);
		assertEquals(msg, toast());
		shadowOf(parent).receiveResult(in, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * setup runs the activity through create, start and resume, so its views exist on return.
	 */
	static <T extends Activity> T open(Class<T> c, Intent in) {
		return Robolectric.buildActivity(c, in).setup().get();
	}

	/**
	 * Takes the next started activity off the shadow's queue and checks its class before returning
	 * the Intent.
	 */
	static Intent next(Activity a, Class<?> c) {
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), in.getComponent().getClassName());
		return in;
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Only the Intent is kept; the request code is not checked.
	 */
	static Intent forResult(Activity a) {
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/**
	 * Returns the k-th laid-out child, found by view order rather than by adapter position.
	 */
	static View row(ListView list, int k) {
		return list.getChildAt(k);
	}

	/**
	 * Kept so that a test can pause and resume the same MainActivity.
	 */
	ActivityController<MainActivity> ctl;

	/**
	 * Checking the R.id.my button switches MainActivity to the Me tab; user_name appears once that
	 * tab is built.
	 */
	MainActivity meTab() throws Exception {
		ctl = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = ctl.get();
		((RadioButton) main.findViewById(R.id.my)).setChecked(true);
		waitFor(() -> main.findViewById(R.id.user_name) != null);
		return main;
	}

	@Test
	public void loginFromMeTabRegisterAndForgottenPassword() throws Exception {
		MainActivity main = meTab();
		TextView name = (TextView) main.findViewById(R.id.user_name);
		waitFor(() -> name.getText().toString().equals("请先登录"));
		// The orders row, tapped while logged out, starts LoginActivity for a result.
		click(main, R.id.ll_order);
		Intent toLogin = forResult(main);
		LoginActivity login = open(LoginActivity.class, toLogin);
		type(login, R.id.edit_name, "demo", R.id.edit_psd, "bad");
		click(login, R.id.btn);
		// A wrong password gives the error toast and keeps the form open; the right one ends the
		// form with result code 222, which the test passes back without data.
		waitFor(() -> "用户名或密码错误".equals(toast()));
		type(login, R.id.edit_psd, "123456");
		click(login, R.id.btn);
		waitFor(login::isFinishing);
		assertEquals(222, shadowOf(login).getResultCode());
		shadowOf(main).receiveResult(toLogin, 222, null);
		// After the result arrives, the Me tab shows the demo account's name.
		waitFor(() -> name.getText().toString().equals("演示用户"));

		// register a new user from the login form, then log in with the returned values
		LoginActivity login2 = open(LoginActivity.class, new Intent());
		click(login2, R.id.tv_zhuce);
		Intent toReg = forResult(login2);
		RegisterActivity reg = open(RegisterActivity.class, toReg);
		type(reg, R.id.edit_name, "newbie", R.id.edit_psd, "pw1", R.id.edit_psd2, "pw2");
		click(reg, R.id.btn_register);
		// The mismatch is expected at once, with no wait, while the taken-name toast is awaited.
		assertEquals("两次输入的密码不一致", toast());
		// Fixes the second password and switches to a name that already exists.
		type(reg, R.id.edit_psd2, "pw1", R.id.edit_name, "demo");
		click(reg, R.id.btn_register);
		waitFor(() -> "用户名已存在".equals(toast()));
		type(reg, R.id.edit_name, "newbie");
		click(reg, R.id.btn_register);
		waitFor(reg::isFinishing);
		shadowOf(login2).receiveResult(toReg, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		// Registering closes the form, and its result Intent fills the login fields with the new
		// name and password.
		assertEquals("newbie|pw1", text(login2, R.id.edit_name) + "|" + text(login2, R.id.edit_psd));

		// forgotten password: the found account's mail is sent, an unknown one is refused
		click(login2, R.id.find);
		UpdatePasswordActivity up = open(UpdatePasswordActivity.class, next(login2, UpdatePasswordActivity.class));
		click(up, R.id.update_sure);
		// An empty address is refused at once; an unknown address and a known one are answered
		// asynchronously with different toasts.
		assertEquals("请输入您的邮箱", toast());
		type(up, R.id.update_email, "nobody@example.com");
		click(up, R.id.update_sure);
		waitFor(() -> "该邮箱未注册".equals(toast()));
		type(up, R.id.update_email, "demo@example.com");
		click(up, R.id.update_sure);
		waitFor(() -> "重置密码邮件已发送至demo@example.com".equals(toast()));
	}

	/**
	 * Logged out, the wallet row only shows a toast and the wish row starts LoginActivity for a
	 * result; logged in, four badges show counts and every row opens its screen.
	 */
	@Test
	public void meTabBadgesRowsAndLoggedOut() throws Exception {
		MainActivity out = meTab();
		click(out, R.id.ll_qb);
		assertEquals("请先登录", toast());
		click(out, R.id.ll_wish);
		assertEquals(LoginActivity.class.getName(), forResult(out).getComponent().getClassName());

		loginDemo();
		MainActivity main = meTab();
		TextView name = (TextView) main.findViewById(R.id.user_name);
		waitFor(() -> name.getText().toString().equals("演示用户"));
		int[] imgs = {R.id.img_dfk, R.id.img_sh, R.id.img_pj, R.id.img_fx};
		String[] counts = {"2", "1", "1", "1"};
		for (int k = 0; k < 4; k++) {
			// The badge is read as the second child of its image's parent, the layout BadgeView
			// makes when it wraps a target in a new FrameLayout.
			final TextView badge = (TextView) ((ViewGroup) main.findViewById(imgs[k]).getParent()).getChildAt(1);
			waitFor(() -> badge.getVisibility() == View.VISIBLE);
			assertEquals(counts[k], badge.getText().toString());
		}
		// rows and screens are parallel arrays: clicking rows[k] must start screens[k], and four
		// of the rows also have their extras checked.
		int[] rows = {R.id.ll_order, R.id.img_dfk, R.id.my_mark, R.id.ll_wish, R.id.ll_user_address, R.id.invoice,
				R.id.ll_user_mark, R.id.fragment_me_set, R.id.ll_qb};
		Class<?>[] screens = {OrderActivity.class, OrderActivity.class, ListMartActivity.class, OrderActivity.class,
				AddressActivity.class, AddressActivity.class, FeedbackActivity.class, SettingActivity.class,
				WalletsActivity.class};
		for (int k = 0; k < rows.length; k++) {
			main.findViewById(rows[k]).performClick();
			Intent in = next(main, screens[k]);
			if (rows[k] == R.id.img_dfk) assertEquals("wait_pay", in.getStringExtra("state"));
			if (rows[k] == R.id.ll_wish) assertEquals(false, in.getBooleanExtra("isOrder", true));
			if (rows[k] == R.id.ll_user_address) assertEquals(1, in.getIntExtra("isWhat", 0));
			if (rows[k] == R.id.invoice) assertEquals(0, in.getIntExtra("isWhat", 0));
		}
	}

	/**
	 * The sex popup is the application's latest PopupWindow; choosing a value closes it and
	 * updates user_sex. Logging out finishes the settings screen, sets the token to the string
	 * "null" and clears person; the pause and resume let the Me tab show the logged-out name
	 * again.
	 */
	@Test
	public void settingsNamePasswordSexAndLogout() throws Exception {
		loginDemo();
		MainActivity main = meTab();
		TextView name = (TextView) main.findViewById(R.id.user_name);
		waitFor(() -> name.getText().toString().equals("演示用户"));
		click(main, R.id.fragment_me_set);
		SettingActivity set = open(SettingActivity.class, next(main, SettingActivity.class));
		assertEquals("演示用户", text(set, R.id.user_name));
		click(set, R.id.ll_seting_salf);
		next(set, UpdatePasswordActivity.class);
		click(set, R.id.ll_seting_sex);
		android.widget.PopupWindow pop = shadowOf(set.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.sex_boy).performClick();
		assertTrue(!pop.isShowing());
		assertEquals("男", text(set, R.id.user_sex));
		click(set, R.id.btn);
		assertTrue(set.isFinishing());
		assertEquals("null", AbaseApp.getToken());
		assertNull(AbaseApp.person);
		ctl.pause().resume();
		waitFor(() -> name.getText().toString().equals("请先登录"));
	}

	/**
	 * With isWhat 1, AddressActivity lists delivery addresses; the test adds, edits and deletes
	 * one, then picks one.
	 */
	@Test
	public void addressesListAddEditDeleteAndPick() throws Exception {
		loginDemo();
		AddressActivity a = open(AddressActivity.class, new Intent().putExtra("isWhat", 1));
		ListView list = (ListView) a.findViewById(R.id.address_list);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("张三", text(row(list, 0), R.id.addres_name));
		assertEquals("上海市上海市浦东新区世纪大道100号", text(row(list, 1), R.id.address_address));

		a.btn_add.performClick();
		Intent toAdd = forResult(a);
		AddAddressActivity add = open(AddAddressActivity.class, toAdd);
		Spinner county = (Spinner) add.findViewById(R.id.sp_county);
		// The county spinner is filled asynchronously, so the form is used only after it has two
		// entries.
		waitFor(() -> county.getCount() == 2);
		type(add, R.id.edit_name, "王五");
		click(add, R.id.btn_save);
		assertEquals("请填写手机号码", toast());
		type(add, R.id.edit_mobile, "13700137000");
		((Spinner) add.findViewById(R.id.sp_province)).setSelection(2);
		Spinner city = (Spinner) add.findViewById(R.id.sp_city);
		waitFor(() -> city.getCount() == 2 && "深圳市".equals(city.getItemAtPosition(1)));
		city.setSelection(1);
		waitFor(() -> county.getCount() == 2 && "南山区".equals(county.getItemAtPosition(0)));
		county.setSelection(1);
		type(add, R.id.edit_street, "深南大道9号");
		click(add, R.id.btn_save);
		back(a, toAdd, add, "添加成功");
		waitFor(() -> list.getChildCount() == 3);
		// The third row is the new address, its text joining province, city, county and street.
		assertEquals("广东省深圳市福田区深南大道9号", text(row(list, 2), R.id.address_address));

		// A row click opens the form for a result with that address preset; the test waits for the
		// preset county before changing it.
		list.performItemClick(row(list, 1), 1, 1);
		Intent toEdit = forResult(a);
		AddAddressActivity edit = open(AddAddressActivity.class, toEdit);
		waitFor(() -> "浦东新区".equals(((Spinner) edit.findViewById(R.id.sp_county)).getSelectedItem()));
		((Spinner) edit.findViewById(R.id.sp_county)).setSelection(1);
		type(edit, R.id.edit_street, "漕溪北路2号");
		click(edit, R.id.btn_save);
		back(a, toEdit, edit, "修改成功");
		waitFor(() -> text(row(list, 1), R.id.address_address).equals("上海市上海市徐汇区漕溪北路2号"));

		// The ll_menu view in a row deletes that address in place, without opening another screen.
		row(list, 0).findViewById(R.id.ll_menu).performClick();
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("删除成功", toast());
		assertEquals("李四", text(row(list, 0), R.id.addres_name));

		// With order_buy set, a row click returns the address under result code 202 instead of
		// opening the form.
		AddressActivity pick = open(AddressActivity.class, new Intent().putExtra("isWhat", 1).putExtra("order_buy", 1));
		ListView pl = (ListView) pick.findViewById(R.id.address_list);
		waitFor(() -> pl.getChildCount() == 2);
		pl.performItemClick(row(pl, 1), 1, 1);
		assertEquals(202, shadowOf(pick).getResultCode());
		assertEquals("王五", ((MyAddress) shadowOf(pick).getResultIntent().getSerializableExtra("address")).getConsignee_name());
	}

	/**
	 * Without isWhat, the same AddressActivity lists invoice profiles; adding, editing and
	 * deleting all go through AddInvoiceActivity, with deletion through its delete_invoice button.
	 */
	@Test
	public void invoiceProfilesListAddEditDeleteAndPick() throws Exception {
		loginDemo();
		AddressActivity a = open(AddressActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.address_list);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("示例科技有限公司", text(row(list, 0), R.id.addres_name));
		assertEquals("明细\t税号:91110108MA00000011", text(row(list, 0), R.id.address_address));

		a.btn_add.performClick();
		Intent toAdd = forResult(a);
		AddInvoiceActivity add = open(AddInvoiceActivity.class, toAdd);
		type(add, R.id.edit_commpition, "新公司");
		click(add, R.id.add_invoice);
		assertEquals("请填写纳税人识别码", toast());
		type(add, R.id.edit_code, "9144", R.id.edit_address, "广州", R.id.edit_mobile, "020-1", R.id.edit_bank, "农行");
		type(add, R.id.edit_bank_code, "6228");
		click(add, R.id.add_invoice);
		back(a, toAdd, add, "添加成功");
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("新公司", text(row(list, 2), R.id.addres_name));

		list.performItemClick(row(list, 2), 2, 2);
		Intent toEdit = forResult(a);
		AddInvoiceActivity edit = open(AddInvoiceActivity.class, toEdit);
		type(edit, R.id.edit_commpition, "新公司二");
		click(edit, R.id.add_invoice);
		back(a, toEdit, edit, "修改成功");
		waitFor(() -> text(row(list, 2), R.id.addres_name).equals("新公司二"));

		list.performItemClick(row(list, 0), 0, 0);
		Intent toDel = forResult(a);
		AddInvoiceActivity del = open(AddInvoiceActivity.class, toDel);
		click(del, R.id.delete_invoice);
		back(a, toDel, del, "删除成功");
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("示例贸易有限公司", text(row(list, 0), R.id.addres_name));

		// In pick mode, invoices return under result code 201 with the profile under "invoice".
		AddressActivity pick = open(AddressActivity.class, new Intent().putExtra("order_buy", 1));
		ListView pl = (ListView) pick.findViewById(R.id.address_list);
		waitFor(() -> pl.getChildCount() == 2);
		pl.performItemClick(row(pl, 1), 1, 1);
		assertEquals(201, shadowOf(pick).getResultCode());
		assertEquals("新公司二", ((Invoices) shadowOf(pick).getResultIntent().getSerializableExtra("invoice")).getTitle());
	}

	/** Shows row 0's view again for row 1, as a scrolled list does, and deletes from it. */
	static void deleteFromReusedRow(Intent in, String kept) throws Exception {
		ListView list = (ListView) open(AddressActivity.class, in).findViewById(R.id.address_list);
		waitFor(() -> list.getChildCount() == 2);
		list.getAdapter().getView(1, row(list, 0), list).findViewById(R.id.ll_menu).performClick();
		waitFor(() -> list.getChildCount() == 1);
		assertEquals(kept, text(row(list, 0), R.id.addres_name));
		ListView again = (ListView) open(AddressActivity.class, in).findViewById(R.id.address_list);
		waitFor(() -> again.getChildCount() == 1);
		assertEquals(kept, text(row(again, 0), R.id.addres_name));
	}

	@Test
	public void deleteFromAReusedRowDeletesItsOwnEntry() throws Exception {
		loginDemo();
		// Runs the check on addresses and then on invoice profiles.
		deleteFromReusedRow(new Intent().putExtra("isWhat", 1), "张三");
		deleteFromReusedRow(new Intent(), "示例科技有限公司");
	}

	/**
	 * With isOrder false, OrderActivity shows the wish list through wishAdapter; rows are built
	 * with getView directly, so they need not be on screen.
	 */
	@Test
	public void wishListAddEditDelete() throws Exception {
		loginDemo();
		OrderActivity a = open(OrderActivity.class, new Intent().putExtra("isOrder", false));
		waitFor(() -> a.wishAdapter != null);
		assertEquals(2, a.wishAdapter.getCount());
		assertEquals("备注：暂无备注", text(a.wishAdapter.getView(1, null, a.order_list), R.id.tv_wish_node));

		a.btn_add.performClick();
		Intent toAdd = forResult(a);
		AddWishActivity add = open(AddWishActivity.class, toAdd);
		type(add, R.id.activity_add_address_city, "王五", R.id.activity_add_address_phoneNumber, "3");
		type(add, R.id.activity_add_address_name, "白板", R.id.activity_add_address_url, "https://shop.example/b");
		click(add, R.id.activity_add_address_btn);
		assertEquals("请填联系人电话", toast());
		type(add, R.id.activity_add_address_city_xq, "13700137000");
		click(add, R.id.activity_add_address_btn);
		back(a, toAdd, add, "添加成功");
		waitFor(() -> a.wishAdapter.getCount() == 3);
		View row = a.wishAdapter.getView(2, null, a.order_list);
		assertEquals("白板", text(row, R.id.wish_name));

		// Clicking a row view opens AddWishActivity for a result, with the wish's values filled
		// in.
		row.performClick();
		Intent toEdit = forResult(a);
		AddWishActivity edit = open(AddWishActivity.class, toEdit);
		assertEquals("3", text(edit, R.id.activity_add_address_phoneNumber));
		type(edit, R.id.activity_add_address_phoneNumber, "5", R.id.activity_add_address_node, "急用");
		click(edit, R.id.activity_add_address_btn);
		back(a, toEdit, edit, "修改成功");
		waitFor(() -> text(a.wishAdapter.getView(2, null, a.order_list), R.id.wish_number).equals("数量：5"));
		assertEquals("备注:急用", text(a.wishAdapter.getView(2, null, a.order_list), R.id.tv_wish_node));

		// img_wish_delete removes the wish in place, so the former second item comes first.
		a.wishAdapter.getView(0, null, a.order_list).findViewById(R.id.img_wish_delete).performClick();
		waitFor(() -> a.wishAdapter.getCount() == 2);
		assertEquals("删除成功", toast());
		assertEquals("投影仪", text(a.wishAdapter.getView(0, null, a.order_list), R.id.wish_name));
	}

	/**
	 * Follows each product in turn through the user_marks post. done is an array so that the
	 * anonymous listener can write to it, and each id is awaited before the next request, so the
	 * ids are posted in order. A failure leaves done unchanged, and the wait's condition never
	 * becomes true.
	 */
	static void follow(int... ids) throws Exception {
		final int[] done = {0};
		for (final int id : ids) {
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("access_token", AbaseApp.getToken());
			m.put("product_id", id + "");
			HttpUtils.executePost("user_marks", m, new HttpRequestListener() {
				public void onSuccess(String result) {
					done[0] = id;
				}

				public void onFailure(int errCode, String reason) {
				}
			});
			waitFor(() -> done[0] == id);
		}
	}

	/**
	 * ListView wraps its adapter in a HeaderViewListAdapter when headers or footers exist; this
	 * returns the inner adapter, or null before one is set.
	 */
	static BaseAdapter marks(ListView list) {
		return list.getAdapter() == null ? null : (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Logged out, the page only shows a toast. After nine follows, the first page holds 10 entries
	 * headed by product 12, whose details show it as followed. Tapping the first child of the
	 * outer adapter's last item leaves 2 entries headed by product 7; unfollow and add-to-cart are
	 * tried there, and add-to-cart ends the page and opens MainActivity on the cart tab. On a
	 * fresh page, the same tap shows product 1 first.
	 */
	@Test
	public void followedProductsPageUnfollowCartAndDetails() throws Exception {
		open(ListMartActivity.class, new Intent());
		waitFor(() -> "请先登录".equals(toast()));
		loginDemo();
		follow(2, 3, 4, 5, 6, 8, 10, 11, 12);
		ListMartActivity a = open(ListMartActivity.class, new Intent());
		ListView list = (ListView) a.findViewById(R.id.xListView);
		waitFor(() -> marks(list) != null);
		assertEquals(10, marks(list).getCount());
		View first = marks(list).getView(0, null, list);
		assertEquals("商品编号：12", text(first, R.id.shoping_id));
		first.performClick();
		Intent det = next(a, DetailsActivity.class);
		assertEquals(12, det.getIntExtra("id", 0));
		assertTrue(((CheckBox) open(DetailsActivity.class, det).findViewById(R.id.check_guanzhu)).isChecked());

		((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
		waitFor(() -> marks(list).getCount() == 2);
		assertEquals("商品编号：7", text(marks(list).getView(0, null, list), R.id.shoping_id));
		marks(list).getView(0, null, list).findViewById(R.id.delete_gz).performClick();
		waitFor(() -> marks(list).getCount() == 1);
		assertEquals("已取消关注", toast());
		marks(list).getView(0, null, list).findViewById(R.id.add_shop).performClick();
		waitFor(a::isFinishing);
		Intent cart = next(a, MainActivity.class);
		assertTrue(((RadioButton) open(MainActivity.class, cart).findViewById(R.id.shoppingCar)).isChecked());

		ListMartActivity again = open(ListMartActivity.class, new Intent());
		ListView l2 = (ListView) again.findViewById(R.id.xListView);
		waitFor(() -> marks(l2) != null);
		((ViewGroup) l2.getAdapter().getView(l2.getAdapter().getCount() - 1, null, l2)).getChildAt(0).performClick();
		waitFor(() -> marks(l2).getCount() == 1);
		assertEquals("商品编号：1", text(marks(l2).getView(0, null, l2), R.id.shoping_id));
	}

	/**
	 * Logged out, sending only shows a toast and starts LoginActivity. Logged in, steps holds
	 * triples of view id, text and expected toast; the first triple's id and text are never typed,
	 * since at k 0 the test only clicks the empty form. An address with dots, a hyphen and
	 * capitals is accepted, and the screen closes with a thank-you toast.
	 */
	@Test
	public void feedbackChecksSendsAndCloses() throws Exception {
		FeedbackActivity out = open(FeedbackActivity.class, new Intent());
		type(out, R.id.edit_name, "张三", R.id.edit_content, "很好用", R.id.edit_tel, "a@b.com");
		click(out, R.id.activity_feedback_btn);
		waitFor(() -> "请先登录".equals(toast()));
		next(out, LoginActivity.class);

		loginDemo();
		MainActivity main = meTab();
		click(main, R.id.ll_user_mark);
		FeedbackActivity f = open(FeedbackActivity.class, next(main, FeedbackActivity.class));
		// checked in order: name, content, e-mail, e-mail form
		Object[] steps = {0, "", "名字不可为空", R.id.edit_name, "张三", "请输入反馈内容", R.id.edit_content, "很好用",
				"请输入您的邮箱地址", R.id.edit_tel, "a@b", "邮箱格式不正确"};
		for (int k = 0; k < steps.length; k += 3) {
			if (k > 0) type(f, steps[k], steps[k + 1]);
			click(f, R.id.activity_feedback_btn);
			assertEquals(steps[k + 2], toast());
		}
		type(f, R.id.edit_tel, "zhang.san@mail-box.example.COM");
		click(f, R.id.activity_feedback_btn);
		waitFor(f::isFinishing);
		assertEquals("感谢您的反馈", toast());
	}

}

/*
 * Drives the app's cart tab, order confirmation screen and pay page under Robolectric, checking
 * rendered texts against the server's cart and orders. Helpers build MainActivity with a saved
 * area, switch to the cart tab, flatten a view tree into "|"-separated visible texts and find
 * rows, ids or labels in it. settle and get bring background HTTP answers onto the main looper.
 * Tests act through clicks, text edits and synthetic touches, then compare screen text with server
 * JSON fetched through HttpUtils. Login state is AbaseApp's token, which some tests set to a stale
 * value to provoke refusals.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.abase.AbaseApp;
import com.example.activity.AddressActivity;
import com.example.activity.MainActivity;
import com.example.activity.Order_buyActivity;
import com.example.activity.SFPayActivity;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.sfshop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

/** Issue 14: the cart tab, checkout, order confirmation and the pay page. */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest extends ShopTestBase {

	/**
	 * Saves a delivery area before the activity is built, ticks the cart tab, and returns only
	 * once the shopping fragment has a view and its list has an adapter. A settle follows so the
	 * first cart answer is drawn.
	 */
	private static MainActivity openCart() throws Exception {
		AbaseApp.SaveAddress("海淀区", "10101");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.shoppingCar)).setChecked(true);
		// cart(main) is tested first, and the && short-circuit keeps list(main) from being called
		// while the fragment still has no view.
		waitFor(() -> cart(main) != null && list(main).getExpandableListAdapter() != null);
		settle();
		return main;
	}

	/**
	 * Ticks the "my" tab and then the cart tab again. Tests call this after a login or an order so
	 * the cart tab shows the server's current cart, then settle.
	 */
	private static void reopenCart(MainActivity main) throws Exception {
		((RadioButton) main.findViewById(R.id.my)).setChecked(true);
		((RadioButton) main.findViewById(R.id.shoppingCar)).setChecked(true);
		settle();
	}

	/**
	 * Looks the fragment up by tag on every call instead of caching its view, so callers see its
	 * current view. It throws NullPointerException while no fragment has that tag.
	 */
	private static View cart(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentByTag("shoppingFragment").getView();
	}

	private static ExpandableListView list(MainActivity main) {
		return (ExpandableListView) cart(main).findViewById(R.id.main_listView);
	}

	/**
	 * Searches from the root view, so an id outside the given subtree, such as the cart footer's
	 * total or checkout button, is still found. With several matches, the first one findViewById
	 * reaches wins.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.getRootView().findViewById(id)).getText().toString();
	}

	/** The visible texts under v, "|"-separated (lists laid out first). */
	private static String texts(View v) {
		// A TextView adds its text plus "|" only when non-empty, so blank labels leave no empty
		// field. EditText quantity fields are TextViews too, which is why quantities appear in the
		// row strings.
		if (v instanceof TextView) return ((TextView) v).length() > 0 ? ((TextView) v).getText() + "|" : "";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			if (g instanceof ListView) {
				// A ListView creates row views only once laid out. Measuring with unspecified
				// specs and laying out at 480 by 4000 pixels gives these short carts room, so
				// lower rows are not missing from the text.
				g.measure(0, 0);
				g.layout(0, 0, 480, 4000);
			}
			// Only VISIBLE children are walked, so hidden buttons and gone labels never reach the
			// string.
			for (int i = 0; i < g.getChildCount(); i++)
				if (g.getChildAt(i).getVisibility() == View.VISIBLE) sb.append(texts(g.getChildAt(i)));
		}
		return sb.toString();
	}

	/** The cart rows' texts, without the pull-down header and the swipe buttons. */
	private static String items(MainActivity main) {
		// The greedy pattern removes the longest tab-free prefix ending in "|": the pull-down
		// header's labels before the first shop group, whose text starts with a tab. replace then
		// drops every occurrence of the swipe-button label pair. With no tab in the string,
		// everything up to the last "|" is removed.
		return texts(list(main)).replaceAll("^[^\t]*\\|", "").replace("移入关注|删除|", "");
	}

	/** The cart row (group or item) whose texts contain name. */
	private static View row(MainActivity main, String name) {
		// Called only to lay out the list so its children exist before they are scanned.
		texts(list(main));
		// Children are checked in display order and the first match wins. A group row matches on
		// its shop name and an item row on its product name.
		for (int i = 0; i < list(main).getChildCount(); i++) {
			View v = list(main).getChildAt(i);
			if (texts(v).contains(name)) return v;
		}
		// Only rows currently laid out are searched; a name not among them fails the test here.
		throw new AssertionError("no row " + name);
	}

	private static void click(MainActivity main, String name, int id) throws Exception {
		// performClick runs the listener synchronously; settle then lets any HTTP answer the click
		// started reach the screen.
		row(main, name).findViewById(id).performClick();
		settle();
	}

	private static void tap(MainActivity main, int id) throws Exception {
		cart(main).findViewById(id).performClick();
		settle();
	}

	private static View byText(View v, String t) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(t)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View r = byText(((ViewGroup) v).getChildAt(i), t);
			if (r != null) return r;
		}
		return null;
	}

	/** Lets chained answers (upload, then reload) arrive. */
	private static void settle() throws Exception {
		// About 800 ms of wall-clock time in 40 rounds, each idling the main looper so callbacks
		// posted from network threads run. A request sent from a first answer's callback still
		// gets later rounds in which to return.
		for (int i = 0; i < 40; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	private static String get(String path) throws Exception {
		// A one-element array, because the anonymous listener can only capture effectively final
		// locals. Success and failure both store the body, so the caller inspects the server's
		// answer either way.
		final String[] a = new String[1];
		HttpUtils.executeGet(RuntimeEnvironment.getApplication(), path, null, new HttpRequestListener() {
			public void onSuccess(String r) { a[0] = r; }
			public void onFailure(int c, String r) { a[0] = r; }
		});
		// Blocks until one of the two callbacks has stored a body.
		waitFor(() -> a[0] != null);
		return a[0];
	}

	private static void confirm() throws Exception {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void cartTicksQuantitiesAndPullDown() throws Exception {
		loginDemo();
		MainActivity main = openCart();
		// At first only the pen (2) and the mouse (1) are ticked: 2 × 9.90 + 99.00 = 118.80. The
		// checkout count 3 sums the ticked quantities, while the badge counts three distinct
		// items.
		assertEquals("\t苏宁|晨光按动中性笔 0.5mm 蓝色|￥9.90|2|维达抽纸 3层130抽 24包|￥29.90|3|\t京东|罗技M330静音无线鼠标|￥99.00|1|",
				items(main));
		assertEquals("￥118.80", text(list(main), R.id.shopTotalPrice));
		assertEquals("结算(3)", text(list(main), R.id.checkOut));
		assertEquals("3", main.badgeview.getText().toString());
		// Unticking the pen leaves only the mouse, giving 99.00 and count 1. Ticking the first
		// shop's box then ticks all its items, giving 2 + 3 + 1 = 6.
		click(main, "晨光", R.id.shop_check);
		assertEquals("￥99.00", text(list(main), R.id.shopTotalPrice));
		assertEquals("结算(1)", text(list(main), R.id.checkOut));
		click(main, "苏宁", R.id.shop_check);
		assertEquals("结算(6)", text(list(main), R.id.checkOut));
		// The first tap on select-all clears every tick, so the label loses its count; the second
		// tap ticks all again before quantities change.
		tap(main, R.id.all_check);
		assertEquals("结算", text(list(main), R.id.checkOut));
		tap(main, R.id.all_check);
		click(main, "罗技", R.id.numAdd);
		click(main, "晨光", R.id.numSub);
		click(main, "晨光", R.id.numSub); // stops at 1
		settle();
		((EditText) row(main, "维达").findViewById(R.id.shop_number)).setText("5");
		settle();
		((EditText) row(main, "维达").findViewById(R.id.shop_number)).setText("");
		assertEquals("数量不可为空", ShadowToast.getTextOfLatestToast());
		// Clearing the field only toasts and keeps the saved 5, so the total becomes 1 × 9.90 + 5
		// × 29.90 + 2 × 99.00 = 357.40.
		waitFor(() -> text(list(main), R.id.shopTotalPrice).equals("￥357.40"));
		// another screen adds an item; pulling down shows the server's cart
		get("cart/change?num=1&product_id=4&access_token=" + AbaseApp.getToken());
		ExpandableListView lv = list(main);
		// A drag from y 10 to y 400 on the list itself is the pull-down gesture. Rising event
		// times keep the move and release after the press.
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 400, 0));
		waitFor(() -> items(main).contains("国美"));
		assertEquals("\t苏宁|晨光按动中性笔 0.5mm 蓝色|￥9.90|1|维达抽纸 3层130抽 24包|￥29.90|5|\t京东|罗技M330静音无线鼠标|￥99.00|2|"
				+ "\t国美|晨光活页本 B5 60页|￥18.50|1|", items(main));
		// The added notebook arrives unticked, so the count stays at 1 + 5 + 2 = 8, while the
		// badge now counts four distinct items.
		assertEquals("结算(8)", text(list(main), R.id.checkOut));
		assertEquals("4", main.badgeview.getText().toString());
	}

	@Test
	public void cartDeleteFollowAndOpen() throws Exception {
		loginDemo();
		MainActivity main = openCart();
		// Following is checked both by its toast and by the server's marks list containing the
		// product.
		click(main, "维达", R.id.add_gz);
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertTrue(get("user_marks?access_token=" + AbaseApp.getToken()).contains("维达抽纸"));
		// Tapping an item's name or photo opens the details screen with the product id as the "id"
		// extra: 11 for the tissue, 9 for the mouse.
		click(main, "维达", R.id.shop_name);
		Intent in = shadowOf(main).getNextStartedActivity();
		assertEquals("DetailsActivity", in.getComponent().getShortClassName().replace("com.example.activity.", ""));
		assertEquals(11, in.getIntExtra("id", 0));
		click(main, "罗技", R.id.shop_photo);
		assertEquals(9, shadowOf(main).getNextStartedActivity().getIntExtra("id", 0));
		// A single delete asks for confirmation first. After the positive button the row
		// disappears and the badge drops from 3 to 2.
		click(main, "罗技", R.id.delete);
		assertEquals("您确定删除这件商品吗？", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		confirm();
		waitFor(() -> !items(main).contains("罗技"));
		assertEquals("2", main.badgeview.getText().toString());
		// edit mode: nothing ticked is refused, the ticked items are deleted
		tap(main, R.id.bianji);
		tap(main, R.id.all_check); // all ticked
		tap(main, R.id.all_check); // none ticked
		// In edit mode the checkout button deletes instead of ordering; with nothing ticked it
		// only shows a toast.
		tap(main, R.id.checkOut);
		assertEquals("请选择需要移除的商品", ShadowToast.getTextOfLatestToast());
		click(main, "晨光", R.id.shop_check);
		tap(main, R.id.checkOut);
		// The dialog states how many products are ticked, here 1 for the pen alone.
		assertEquals("您确定删除这1商品吗？", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		confirm();
		assertEquals("删除成功~", ShadowToast.getTextOfLatestToast());
		waitFor(() -> !items(main).contains("晨光"));
		assertEquals("\t苏宁|维达抽纸 3层130抽 24包|￥29.90|3|", items(main));
		// The server's cart is checked as well, so the deletions are known to be saved and not
		// only hidden.
		String server = get("cart/show_cart?access_token=" + AbaseApp.getToken());
		assertTrue(server.contains("维达") && !server.contains("晨光") && !server.contains("罗技"));
	}

	@Test
	public void guestCartCheckoutNeedsLoginAndIsTakenOver() throws Exception {
		get("cart/change?num=2&product_id=4");
		// Without a token, the added notebook (2 × 18.50) is the whole cart. Checkout first
		// refuses an empty tick set, then refuses a ticked one without login and opens the login
		// screen.
		MainActivity main = openCart();
		assertEquals("\t国美|晨光活页本 B5 60页|￥18.50|2|", items(main));
		tap(main, R.id.checkOut);
		assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
		click(main, "晨光活页", R.id.shop_check);
		tap(main, R.id.checkOut);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals("com.example.activity.LoginActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		click(main, "晨光活页", R.id.add_gz);
		// Following also needs a login. The wait needs the token to read "null" and another
		// started activity before the toast is read.
		waitFor(() -> "null".equals(AbaseApp.getToken()) && shadowOf(main).getNextStartedActivity() != null);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		loginDemo();
		reopenCart(main);
		waitFor(() -> items(main).contains("苏宁"));
		assertTrue(items(main).endsWith("\t国美|晨光活页本 B5 60页|￥18.50|2|"));
		// After login the guest item sits at the end of the user's cart, still ticked: pen 2 +
		// mouse 1 + notebook 2 = 5. Checkout now opens order confirmation.
		assertEquals("结算(5)", text(list(main), R.id.checkOut));
		tap(main, R.id.checkOut);
		assertEquals("com.example.activity.Order_buyActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void quickQuantityChangesAndClearedField() throws Exception {
		loginDemo();
		MainActivity main = openCart();
		// two items changed before the first save returns keep their own quantities
		((EditText) row(main, "维达").findViewById(R.id.shop_number)).setText("5");
		((EditText) row(main, "罗技").findViewById(R.id.shop_number)).setText("4");
		// Both edits are made before settling, so the second save is sent while the first is still
		// outstanding; the rows must still show 5 and 4.
		settle();
		assertEquals("\t苏宁|晨光按动中性笔 0.5mm 蓝色|￥9.90|2|维达抽纸 3层130抽 24包|￥29.90|5|\t京东|罗技M330静音无线鼠标|￥99.00|4|",
				items(main));
		// plus on a cleared field counts from the saved quantity
		((EditText) row(main, "维达").findViewById(R.id.shop_number)).setText("");
		// With the field cleared, plus counts from the saved 5 and gives 6. The server answer
		// confirms this next to the mouse's 4.
		click(main, "维达", R.id.numAdd);
		settle();
		assertTrue(items(main).contains("维达抽纸 3层130抽 24包|￥29.90|6|"));
		String server = get("cart/show_cart?access_token=" + AbaseApp.getToken());
		assertTrue(server.contains("\"num\":6") && server.contains("\"num\":4"));
	}

	@Test
	public void cartRefusalsAndLateAnswers() throws Exception {
		AbaseApp.SaveAddress("海淀区", "10101");
		AbaseApp.SaveToken("stale", 1);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = c.get();
		((RadioButton) main.findViewById(R.id.shoppingCar)).setChecked(true);
		// With a token the server refuses, the first cart load hides the checkout button; the wait
		// ends only once it is GONE.
		waitFor(() -> cart(main) != null && cart(main).findViewById(R.id.checkOut).getVisibility() == View.GONE);
		// a later load with items shows the checkout button again
		loginDemo();
		reopenCart(main);
		waitFor(() -> items(main).contains("罗技"));
		assertEquals(View.VISIBLE, cart(main).findViewById(R.id.checkOut).getVisibility());
		// a refused delete takes the spinner away
		tap(main, R.id.bianji);
		click(main, "晨光", R.id.shop_check);
		tap(main, R.id.checkOut);
		// The stale token is saved after the dialog opens but before confirming, so the delete
		// request itself is refused; the spinner must be gone afterwards.
		AbaseApp.SaveToken("stale", 1);
		confirm();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertTrue(!spinning(main));
		// a cart answer that arrives after the screen is gone is dropped
		items(main);
		ExpandableListView lv = list(main);
		lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
		lv.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 400, 0));
		c.pause().stop().destroy();
		get("cart/show_cart");
		settle();
	}

	/** Picks row `position` in the picker the confirmation screen opened and hands the result back. */
	private static void pick(Order_buyActivity ob, int position) throws Exception {
		// The confirmation screen started the picker for a result; that same intent builds the
		// picker, so it sees the caller's extras.
		Intent ask = shadowOf(ob).getNextStartedActivityForResult().intent;
		AddressActivity picker = Robolectric.buildActivity(AddressActivity.class, ask).setup().get();
		ListView l = (ListView) picker.findViewById(R.id.address_list);
		// Addresses load asynchronously, so this waits until the list holds more than position
		// rows.
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > position);
		l.performItemClick(null, position, position);
		// Robolectric does not route results between separately built activities, so the picker's
		// result code and intent are delivered to the confirmation screen by hand.
		shadowOf(ob).receiveResult(ask, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static Order_buyActivity confirmation(Intent in) throws Exception {
		Order_buyActivity ob = Robolectric.buildActivity(Order_buyActivity.class, in).setup().get();
		// The payment radio group fills only when the confirmation data has loaded, so a non-empty
		// group marks the end of the load.
		waitFor(() -> ((ViewGroup) ob.findViewById(R.id.radio_button)).getChildCount() > 0);
		settle();
		assertTrue(!spinning(ob));
		return ob;
	}

	@Test
	public void confirmOrderOnlinePayOpensUnpaidPayPage() throws Exception {
		loginDemo();
		MainActivity main = openCart();
		tap(main, R.id.checkOut);
		Order_buyActivity ob = confirmation(shadowOf(main).getNextStartedActivity());
		// Only ticked items are ordered. Goods total 153.00 less savings 4.20 + 30.00 = 34.20
		// gives 118.80, the cart's total. The lazy pattern trims whatever precedes the first
		// back-button label.
		assertEquals("返回|确认订单|张三|13800138000|收货地址:中关村大街1号|苏宁|晨光按动中性笔 0.5mm 蓝色|省￥4.20|￥19.80|数量:2|京东|罗技M330静音无线鼠标|省￥30.00|￥99.00|数量:1|"
				+ "支付方式|公务卡支付|月度转账|顺手付|微信|支付宝|发票信息|示例科技有限公司|商品总价|￥153.00|优惠|-￥34.20|运费|+￥0.0|应付总额:￥118.80|提交订单|",
				texts(ob.findViewById(R.id.buy_shopping).getRootView()).replaceAll("^.*?返回", "返回"));
		// Picking address row 1 replaces the default address. The invoice dialog's special VAT
		// choice then opens the same picker for invoice titles, where row 1 is taken.
		ob.findViewById(R.id.r_address).performClick();
		pick(ob, 1);
		assertEquals("李四|13900139000|收货地址:上海市上海市浦东新区世纪大道100号|", texts(ob.findViewById(R.id.r_address)));
		ob.findViewById(R.id.fp_info).performClick();
		byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "增值税专用发票").performClick();
		pick(ob, 1);
		assertEquals("示例贸易有限公司", text(ob.findViewById(R.id.buy_shopping), R.id.tv_fp_info));
		((RadioButton) byText(ob.findViewById(R.id.radio_button), "顺手付")).setChecked(true);
		((EditText) ob.findViewById(R.id.edit_bz)).setText("请上午送");
		ob.findViewById(R.id.buy_shopping).performClick();
		waitFor(() -> "正在跳转支付页面".equals(ShadowToast.getTextOfLatestToast()));
		Intent in = shadowOf(ob).getNextStartedActivity();
		assertTrue(ob.isFinishing());
		// The pay URL ends in the order id, which is used below to fetch the order. The page
		// itself is read directly and must show 118.80 as unpaid.
		String url = in.getStringExtra("url");
		SFPayActivity pay = Robolectric.buildActivity(SFPayActivity.class, in).setup().get();
		assertEquals(url, shadowOf((android.webkit.WebView) pay.findViewById(R.id.pay_webview)).getLastLoadedUrl());
		String page = new String(new URL(url).openStream().readAllBytes(), "UTF-8");
		assertTrue(page, page.contains("金额：￥118.80") && page.contains("未支付"));
		String order = get("orders/" + url.substring(url.lastIndexOf('/') + 1) + "?access_token=" + AbaseApp.getToken());
		assertTrue(order, order.contains("\"pay_type\":\"顺手付\"") && order.contains("\"invoice_title\":\"示例贸易有限公司\"")
				&& order.contains("李四,") && order.contains("\"remark\":\"请上午送\""));
		reopenCart(main);
		waitFor(() -> !items(main).contains("罗技"));
		// The ordered pen and mouse leave the cart, so only the unordered tissue remains.
		assertEquals("\t苏宁|维达抽纸 3层130抽 24包|￥29.90|3|", items(main));
	}

	@Test
	public void confirmOrderOtherPaymentsAndRefusals() throws Exception {
		loginDemo();
		// Built from an empty intent, the screen must still fill its payment options, since
		// confirmation waits for them.
		Order_buyActivity ob = confirmation(new Intent());
		ob.findViewById(R.id.fp_info).performClick();
		byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "电子发票").performClick();
		assertEquals("电子发票", text(ob.findViewById(R.id.buy_shopping), R.id.tv_fp_info));
		ob.findViewById(R.id.buy_shopping).performClick(); // first payment: 货到付款, shown as 公务卡支付
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// A non-online payment reports success and moves on to the orders screen, not a pay page.
		// The server's order records that payment type and the electronic invoice.
		assertEquals("订单提交成功,即将为您跳转到订单页面", ShadowToast.getTextOfLatestToast());
		Thread.sleep(1500); // the screen moves on after a 1.5 s timer
		waitFor(() -> shadowOf(ob).peekNextStartedActivity() != null);
		assertEquals("com.example.activity.OrderActivity", shadowOf(ob).getNextStartedActivity().getComponent().getClassName());
		String orders = get("orders?access_token=" + AbaseApp.getToken() + "&page=1&per=1");
		assertTrue(orders, orders.contains("\"pay_type\":\"货到付款\"") && orders.contains("\"invoice_type\":\"电子发票\""));
		// nothing ticked any more: the server's refusal; no address: the prompt and the toast
		Order_buyActivity empty = Robolectric.buildActivity(Order_buyActivity.class).setup().get();
		// No ticked items remain after the order, so the server's refusal toast appears and the
		// screen stays open. Picking an address and submitting again gets the same refusal, with
		// the spinner removed.
		waitFor(() -> "请选择商品".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!empty.isFinishing());
		empty.findViewById(R.id.r_address).performClick();
		pick(empty, 0);
		// Reset so the wait below sees a new toast, not the one from loading.
		ShadowToast.reset();
		empty.findViewById(R.id.buy_shopping).performClick();
		waitFor(() -> "请选择商品".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!spinning(empty));
		get("cart/change?num=1&product_id=5&set=true&access_token=" + AbaseApp.getToken());
		// Counts only successful answers: two address deletions and one order posted for product
		// 5. The wait needs all three.
		final int[] done = new int[1];
		HttpRequestListener count = new HttpRequestListener() {
			public void onSuccess(String r) { done[0]++; }
			public void onFailure(int c, String r) { }
		};
		for (String id : new String[]{"1", "2"})
			HttpUtils.executeDelete(RuntimeEnvironment.getApplication(), "addresses/" + id + "?access_token=" + AbaseApp.getToken(), null, count);
		HttpUtils.executePost("orders/dynamic", new java.util.HashMap<String, String>() {{
			put("pids", "5"); put("ready", "true"); put("access_token", AbaseApp.getToken()); }}, count);
		waitFor(() -> done[0] == 3);
		Order_buyActivity noAddress = confirmation(new Intent());
		assertEquals("请选择收货地址", text(noAddress.findViewById(R.id.buy_shopping), R.id.address_address));
		noAddress.findViewById(R.id.buy_shopping).performClick();
		assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
		// A refusal for a missing address must leave the submit button enabled, so the user can
		// submit again.
		assertTrue(noAddress.findViewById(R.id.buy_shopping).isEnabled());
		// a login the server no longer knows: the token is dropped and the login screen opens
		AbaseApp.SaveToken("stale", 1);
		// With a stale token the screen finishes itself, shows a toast, opens login and resets the
		// token to the string "null".
		Order_buyActivity stale = Robolectric.buildActivity(Order_buyActivity.class).setup().get();
		waitFor(() -> stale.isFinishing());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals("com.example.activity.LoginActivity", shadowOf(stale).getNextStartedActivity().getComponent().getClassName());
		assertEquals("null", AbaseApp.getToken());
	}
}

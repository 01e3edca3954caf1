/*
 * Robolectric tests for the order screens reached from the Me tab, run against the stub shop
 * server. They cover the order list by state with paging and search, order details, tracking,
 * receipt, cancelling, the pay page, reviews and invoices. Helpers open OrderActivity and wait for
 * its rows, then turn rows into one string of order numbers or of state plus visible button
 * labels, so each check is a single comparison. Other helpers click and wait for a fresh toast,
 * press a dialog's OK, and call the server directly to make or pay orders. Activities built
 * separately are linked by hand: a started intent is opened with open(), and results are handed
 * back with receiveResult.
 */
package com.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.webkit.WebView;

import com.example.abase.AbaseApp;
import com.example.activity.*;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.sfshop.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Orders from the Me tab: list, details, receipt/cancel/track, pay page, reviews, order invoices. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest extends ShopTestBase {

	private static OrderActivity orders(Intent in) throws Exception {
		final OrderActivity a = Robolectric.buildActivity(OrderActivity.class, in).setup().get();
		// Waits for an adapter holding more than two items. The count includes non-order rows such
		// as the load-more footer, which rows() filters out.
		waitFor(() -> a.order_list.getAdapter() != null && a.order_list.getAdapter().getCount() > 2);
		return a;
	}

	private static OrderActivity orders(String state) throws Exception {
		loginDemo();
		// An empty state lists every order, which is how the tests below use it.
		return orders(new Intent().putExtra("state", state));
	}

	private static List<View> rows(OrderActivity a) {
		ListAdapter ad = a.order_list.getAdapter();
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < ad.getCount(); i++) {
			// Each position is inflated fresh with no convert view. Only views with an order id
			// are kept, which drops the footer row.
			View v = ad.getView(i, null, a.order_list);
			if (v.findViewById(R.id.tv_order_id) != null) out.add(v);
		}
		return out;
	}

	/** The shown order numbers, e.g. "201701050001 201701040002". */
	private static String nums(OrderActivity a) {
		StringBuilder b = new StringBuilder();
		// The shown number follows a four-character label, which substring(4) cuts off, and the
		// trailing space is trimmed at the end.
		for (View v : rows(a)) b.append(text(v, R.id.tv_order_id).substring(4)).append(' ');
		return b.toString().trim();
	}

	private static View row(OrderActivity a, String num) {
		// Matches on the end of the number, so a short suffix such as "0004" picks a row, and the
		// first match wins.
		for (View v : rows(a)) if (text(v, R.id.tv_order_id).endsWith(num)) return v;
		return null;
	}

	/** State and the visible buttons of a row, e.g. "等待收货|取消订单|查看物流|确认收货|订单详情". */
	private static String buttons(View row) {
		StringBuilder b = new StringBuilder(text(row, R.id.tv_order_state));
		// Visible labels are appended in this fixed id order, not in screen order. The same id
		// carries different actions in different states: on row 0003 order_cancle opens tracking,
		// while on row 0001 it cancels.
		for (int id : new int[] {R.id.order_cancle1, R.id.order_cancle, R.id.order_look, R.id.order_pj})
			if (row.findViewById(id).getVisibility() == View.VISIBLE) b.append('|').append(text(row, id));
		return b.toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.findViewById(android.R.id.content), id);
	}

	private static String clickForToast(View v) throws Exception {
		// Clears earlier toasts first, so the wait can only be met by a toast raised after this
		// click.
		ShadowToast.reset();
		v.performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * The latest dialog must be an AlertDialog. idle() then runs the work that its OK button
	 * posted.
	 */
	private static void pressOk() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> T open(Class<T> c, Intent in) {
		// Checks the intent's target before building it, so a wrong destination fails with both
		// class names shown.
		assertEquals(c.getName(), in.getComponent().getClassName());
		return Robolectric.buildActivity(c, in).setup().get();
	}

	private static String call(String path, JSONObject json) throws Exception {
		final String[] out = new String[1];
		HttpRequestListener l = new HttpRequestListener() {
			public void onSuccess(String r) { out[0] = r; }
			public void onFailure(int c, String r) { out[0] = r; }
		};
		// A null body means a plain GET. Otherwise the token is put into the given JSON object
		// itself, which is sent with getHttpData. Body and failure reason share one slot.
		if (json == null) HttpUtils.executeGet(RuntimeEnvironment.getApplication(), path, null, l);
		else HttpUtils.getHttpData(path, json.put("access_token", AbaseApp.getToken()), l);
		waitFor(() -> out[0] != null);
		return out[0];
	}

	/** Orders one pen set alone (the seed cart's lines unticked), to be paid online; returns its number. */
	private static String newOrder() throws Exception {
		// Unticks the seed cart's three lines, adds one unit of product 1, ticks only that line,
		// then places the order with address 1. The reply's data.num is the new order number.
		call("orders/dynamic?pids=2_9_11&ready=false", new JSONObject());
		call("cart/change?product_id=1&num=1&access_token=" + AbaseApp.getToken(), null);
		call("orders/dynamic?pids=1&ready=true", new JSONObject());
		JSONObject o = new JSONObject().put("address_id", 1).put("pay_type", 10);
		return new JSONObject(call("orders", new JSONObject().put("order", o))).getJSONObject("data").getString("num");
	}

	@Test
	public void orderListFromMeTabPagesAndSearch() throws Exception {
		loginDemo();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.my)).setChecked(true);
		// Checking the Me tab's button builds that tab. Its review icon is polled because it
		// exists only once the tab is shown.
		waitFor(() -> main.findViewById(R.id.img_pj) != null);
		main.findViewById(R.id.img_pj).performClick();
		// The review icon's start is opened as an order list, whose title and single order match
		// the review state.
		OrderActivity review = orders(shadowOf(main).getNextStartedActivity());
		assertEquals("待评价订单", review.barname.getText().toString());
		assertEquals("201612200004", nums(review));
		assertEquals("已完成|订单评价|发票开取|订单详情", buttons(row(review, "0004")));

		OrderActivity toPay = orders("wait_pay");
		assertEquals("201701050001 201701040002", nums(toPay));
		assertEquals("待支付|取消订单|去支付|订单详情", buttons(row(toPay, "0001")));

		// After four new orders, the all-orders list first yields 12 adapter items, with the
		// load-more row last.
		for (int k = 0; k < 4; k++) newOrder();
		final OrderActivity all = orders("");
		assertEquals(12, all.order_list.getAdapter().getCount());
		ListAdapter ad = all.order_list.getAdapter();
		TextView more = (TextView) ((ViewGroup) ad.getView(ad.getCount() - 1, null, all.order_list)).getChildAt(0);
		assertEquals(View.VISIBLE, more.getVisibility());
		// a page that failed to load is asked for again by the next load-more
		offline(true);
		// With the network off, load-more shows a toast that starts with the 503 status.
		assertTrue(clickForToast(more).startsWith("503"));
		offline(false);
		// The retry must ask for the same page again: the adapter grows from 12 to 13 items, ends
		// with orders 0006 and 0007, and the load-more text hides because nothing is left.
		more.performClick();
		waitFor(() -> all.order_list.getAdapter().getCount() == 13);
		assertTrue(nums(all).endsWith("201612100006 201611300007"));
		assertEquals(View.GONE, more.getVisibility());

		TextView q = (TextView) all.findViewById(R.id.order_edit);
		String[] search = {"复印纸", "没有这个", "0005"};
		String[] found = {"201612200004 201611300007", "", "201612150005"};
		// Searches by product name, by a word that matches nothing and by part of a number. An
		// empty expectation waits for the no-result note instead of rows.
		for (int k = 0; k < search.length; k++) {
			q.setText(search[k]);
			q.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			final boolean none = found[k].isEmpty();
			final String want = found[k];
			waitFor(() -> none ? all.findViewById(R.id.tv_more).isShown() : all.order_list.isShown() && nums(all).equals(want));
		}
		// The last search found a row, so the no-result note is hidden again.
		assertFalse(all.findViewById(R.id.tv_more).isShown());
	}

	@Test
	public void orderListPullsBeforeAnyPageLoaded() throws Exception {
		loginDemo();
		offline(true);
		OrderActivity a = Robolectric.buildActivity(OrderActivity.class, new Intent().putExtra("state", "")).setup().get();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		// pull down, then load more, with no adapter made yet
		a.order_list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// A drag from y 10 to y 400 followed by a release is a pull-down on a list whose first
		// load failed and that has no adapter yet. The test needs both gestures to run without
		// throwing.
		a.order_list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
		a.order_list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 400, 0));
		// The footer, read by reflection, still reports the 503 error when clicked.
		assertTrue(clickForToast((View) CatalogJobsTest.field(a.order_list, "footer")).startsWith("503"));
	}

	@Test
	public void orderDetailsFromRow() throws Exception {
		OrderActivity a = orders("");
		// On this row order_pj is the details button, and the screen is started for a result.
		row(a, "0003").findViewById(R.id.order_pj).performClick();
		final OrderDetailsActivity d = open(OrderDetailsActivity.class, shadowOf(a).getNextStartedActivityForResult().intent);
		waitFor(() -> text(d, R.id.order_num).length() > 0);
		// Eleven detail fields are joined with spaces, so the whole header is compared in one
		// assertion.
		assertEquals("201701030003 等待收货 李四 13900139000 上海市浦东新区世纪大道100号 微信 电子发票 演示用户 ￥158.00 +0.00 实付款：¥158.00",
				String.join(" ", text(d, R.id.order_num), text(d, R.id.order_state), text(d, R.id.addres_name),
						text(d, R.id.address_phoneNumber), text(d, R.id.address_address), text(d, R.id.order_buy_type),
						text(d, R.id.order_fp), text(d, R.id.order_up), text(d, R.id.tv_spzj), text(d, R.id.tv_yf), text(d, R.id.tv_xfk)));
		assertEquals("下单时间：2017-01-03\t15:30:00", text(d, R.id.tv_create_time));
		ListView items = (ListView) d.findViewById(R.id.list_view);
		assertEquals(2, items.getAdapter().getCount());
		View first = items.getAdapter().getView(0, null, items);
		assertEquals("罗技M330静音无线鼠标 数量：1 ￥99.00", text(first, R.id.shop_name) + " " + text(first, R.id.shoping_id) + " " + text(first, R.id.shop_price));
		first.performClick();
		// Clicking an item opens that product, here id 9.
		assertEquals(9, shadowOf(d).getNextStartedActivity().getIntExtra("id", 0));
		// a second details screen leaves this one's products alone
		ListView other = (ListView) Robolectric.buildActivity(OrderDetailsActivity.class,
				new Intent().putExtra("id", "201701040002")).setup().get().findViewById(R.id.list_view);
		waitFor(() -> other.getAdapter() != null);
		assertEquals(1, other.getAdapter().getCount());
		assertEquals(2, items.getAdapter().getCount());
		assertEquals("罗技M330静音无线鼠标", text(items.getAdapter().getView(0, null, items), R.id.shop_name));

		// An unknown number: the server's message, and the screen closes.
		OrderDetailsActivity bad = Robolectric.buildActivity(OrderDetailsActivity.class,
				new Intent().putExtra("id", "209901010001")).setup().get();
		waitFor(() -> bad.isFinishing());
		assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trackConfirmAndCancel() throws Exception {
		final OrderActivity a = orders("");
		assertEquals("等待收货|取消订单|查看物流|确认收货|订单详情", buttons(row(a, "0003")));
		// On a row awaiting receipt, order_cancle opens tracking. peek waits for the start without
		// consuming it.
		row(a, "0003").findViewById(R.id.order_cancle).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Order_wl_Activity w = open(Order_wl_Activity.class, shadowOf(a).getNextStartedActivity());
		assertEquals("订单编号：201701030003", text(w, R.id.order_wl_num));
		ListView track = (ListView) w.findViewById(R.id.order_wl_list);
		assertEquals("快递已揽收，运输中[配送员王师傅]", text(track.getAdapter().getView(0, null, track), R.id.tv_trace_info));
		assertEquals("2017-01-03 18:00:00", text(track.getAdapter().getView(1, null, track), R.id.tv_trace_time));

		// An order with no track yet shows the empty note.
		row(a, "0002").findViewById(R.id.order_look).performClick();
		// Here order_look is the tracking button, and an order with no track entries shows the
		// empty note.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Order_wl_Activity none = open(Order_wl_Activity.class, shadowOf(a).getNextStartedActivity());
		assertTrue(none.findViewById(R.id.tv_order).isShown());

		// On row 0003 order_look confirms receipt through a dialog. Toasts are cleared before OK
		// so that the wait sees the new one.
		row(a, "0003").findViewById(R.id.order_look).performClick();
		ShadowToast.reset();
		pressOk();
		waitFor(() -> "已确认收货".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> buttons(row(a, "0003")).equals("已完成|订单评价|发票开取|订单详情"));

		// Cancelling an unpaid order leaves its row cancelled, with details only. Order 0007 is
		// refused with the server's message.
		assertEquals("订单已取消", clickForToast(row(a, "0001").findViewById(R.id.order_cancle)));
		waitFor(() -> buttons(row(a, "0001")).equals("已取消|订单详情"));
		assertEquals("该订单不能取消", clickForToast(row(a, "0007").findViewById(R.id.order_cancle)));
	}

	@Test
	public void payPageShowsUnpaid() throws Exception {
		OrderActivity a = orders("wait_pay");
		// On an unpaid row order_look is the pay button, and the pay page loads a URL ending in
		// the order number.
		row(a, "0001").findViewById(R.id.order_look).performClick();
		SFPayActivity p = open(SFPayActivity.class, shadowOf(a).getNextStartedActivity());
		String url = shadowOf((WebView) p.findViewById(R.id.pay_webview)).getLastLoadedUrl();
		assertTrue(url.endsWith("/pay/201701050001"));
		// The same URL is fetched from the stub server. The \A delimiter makes next() return the
		// whole page.
		try (InputStream in = new URL(url).openStream()) {
			String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			assertTrue(page.contains("金额：￥54.60") && page.contains("未支付"));
		}
		// Cash on delivery offers no pay button.
		assertEquals("待付款|取消订单|查看物流|订单详情", buttons(row(a, "0002")));
	}

	@Test
	public void reviewItemsOfAnOrder() throws Exception {
		OrderActivity a = orders("finished_");
		// On a finished row order_cancle is the review button, started for a result.
		row(a, "0004").findViewById(R.id.order_cancle).performClick();
		Intent toPj = shadowOf(a).getNextStartedActivityForResult().intent;
		OrderPJActivity pj = open(OrderPJActivity.class, toPj);
		final ListView lv = (ListView) pj.findViewById(R.id.list_view);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals("待评价商品", text(pj, R.id.barname_sureOrder));
		assertEquals("评价商品", text(lv.getAdapter().getView(1, null, lv), R.id.shoping_id));
		// The item's review label starts the comment screen for a result, and its intent is kept
		// so that the result can be handed back.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.shoping_id).performClick();
		Intent toComment = shadowOf(pj).getNextStartedActivityForResult().intent;
		CommentActivity c = open(CommentActivity.class, toComment);
		// An empty review is refused with a toast whose text includes the spaces and quote marks.
		// The spinner must be off after this and after an offline failure.
		assertEquals(" \"评价内容不能为空\" ", clickForToast(c.findViewById(R.id.tv_pj)));
		assertFalse(spinning(c));
		offline(true);
		clickForToast(c.findViewById(R.id.tv_pj));
		assertFalse(spinning(c));
		offline(false);
		((RatingBar) c.findViewById(R.id.ratingBar)).setRating(4);
		((TextView) c.findViewById(R.id.edit_content)).setText("纸张厚实");
		assertEquals("评价成功", clickForToast(c.findViewById(R.id.tv_pj)));
		assertTrue(c.isFinishing());

		final ListAdapter before = lv.getAdapter();
		// Separately built activities are not linked, so the comment screen's result is handed to
		// the review list by hand. The list then gets a new adapter in which item 0 reads as
		// reviewed and item 1 is still open.
		shadowOf(pj).receiveResult(toComment, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		waitFor(() -> lv.getAdapter() != before);
		View done = lv.getAdapter().getView(0, null, lv);
		assertEquals("查看评价", text(done, R.id.shoping_id));
		assertEquals("评价商品", text(lv.getAdapter().getView(1, null, lv), R.id.shoping_id));
		done.findViewById(R.id.shoping_id).performClick();
		LookPJActivity look = open(LookPJActivity.class, shadowOf(pj).getNextStartedActivity());
		ListView one = (ListView) look.findViewById(R.id.list_view);
		View r = one.getAdapter().getView(0, null, one);
		// The review view shows the saved text after its label, along with the four stars given.
		assertEquals("评价内容：\n纸张厚实", text(r, R.id.shop_name));
		assertEquals(4f, ((RatingBar) r.findViewById(R.id.ratingbar)).getRating(), 0);

		// back on the list, the thumbnail of the one item left reviews that item
		final ListAdapter list = a.order_list.getAdapter();
		// Even a cancelled result reloads the list, as the new adapter shows. The second toolbar
		// thumbnail then asks to review product 7.
		shadowOf(a).receiveResult(toPj, Activity.RESULT_CANCELED, null);
		waitFor(() -> a.order_list.getAdapter() != list);
		((ViewGroup) row(a, "0004").findViewById(R.id.toolbar_items)).getChildAt(1).performClick();
		Intent last = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(7, last.getIntExtra("product_id", 0));
		c = open(CommentActivity.class, last);
		((TextView) c.findViewById(R.id.edit_content)).setText("抽纸柔软");
		assertEquals("评价成功", clickForToast(c.findViewById(R.id.tv_pj)));
		// a refusal shows the server's reason
		c = open(CommentActivity.class, last);
		((TextView) c.findViewById(R.id.edit_content)).setText("再评一次");
		assertEquals(" \"该商品已评价\" ", clickForToast(c.findViewById(R.id.tv_pj)));
	}

	@Test
	public void reviewOneItemOrderAndViewReviews() throws Exception {
		loginDemo();
		// A fresh order is paid from the wallet and finished through direct server calls. The SMS
		// code is read from the stub and used to set a wallet password, then the payment and the
		// finish follow.
		String num = newOrder();
		call("wallets/validate_mobile", new JSONObject()); // the code goes to the phone, not into the reply
		String code = smsCode("demo");
		call("wallets/set_password", new JSONObject().put("validate_val", code).put("wallet_password", "246810")
				.put("wallet_password_confirm", "246810"));
		call("orders/wallet_pay", new JSONObject().put("nums", num).put("wallet_password", "246810"));
		call("orders/" + num + "/finish?access_token=" + AbaseApp.getToken(), null);

		OrderActivity a = orders(new Intent().putExtra("state", "finished_"));
		// For a one-item finished order, the review button goes straight to the comment screen,
		// with the order number as "id".
		row(a, num).findViewById(R.id.order_cancle).performClick();
		Intent in = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(num, in.getStringExtra("id"));
		CommentActivity c = open(CommentActivity.class, in);
		((TextView) c.findViewById(R.id.edit_content)).setText("好写");
		((RatingBar) c.findViewById(R.id.ratingBar)).setRating(3);
		assertEquals("评价成功", clickForToast(c.findViewById(R.id.tv_pj)));

		final OrderActivity all = orders(new Intent().putExtra("state", ""));
		// After the review, the row offers to view it. The same button then opens the review list
		// titled as the user's own reviews, which shows the text and three stars.
		assertEquals("已完成|查看评价|发票开取|订单详情", buttons(row(all, num)));
		row(all, num).findViewById(R.id.order_cancle).performClick();
		OrderPJActivity pj = open(OrderPJActivity.class, shadowOf(all).getNextStartedActivityForResult().intent);
		final ListView lv = (ListView) pj.findViewById(R.id.list_view);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals("我的评价", text(pj, R.id.barname_sureOrder));
		View r = lv.getAdapter().getView(0, null, lv);
		assertEquals("评价内容：\n好写", text(r, R.id.shop_name));
		assertEquals(3f, ((RatingBar) r.findViewById(R.id.ratingbar)).getRating(), 0);
	}

	@Test
	public void applyViewReissueAndReverseInvoice() throws Exception {
		final OrderActivity a = orders("");
		row(a, "0004").findViewById(R.id.order_look).performClick();
		ShadowActivity.IntentForResult toInvoice = shadowOf(a).getNextStartedActivityForResult();
		assertTrue(toInvoice.requestCode >= 0); // as on a device, only then does the result come back
		final AddDZInvoiceActivity d = open(AddDZInvoiceActivity.class, toInvoice.intent);
		// The form is filled from the server, and a non-empty email marks the load as done.
		waitFor(() -> text(d, R.id.edit_email).length() > 0);
		assertEquals("发票金额：178.80 演示用户 13800138000", text(d, R.id.price) + " " + text(d, R.id.edit_title) + " " + text(d, R.id.edit_phone));
		((TextView) d.findViewById(R.id.edit_title)).setText("");
		// An empty title is refused with a prompt. A filled one issues the invoice and closes the
		// form.
		assertEquals("请填写发票抬头", clickForToast(d.findViewById(R.id.add_invoice)));
		((TextView) d.findViewById(R.id.edit_title)).setText("某某商贸有限公司");
		assertEquals("发票已开具", clickForToast(d.findViewById(R.id.add_invoice)));
		assertTrue(d.isFinishing());

		// The form's result is handed back by hand, after which the row offers to view the
		// invoice.
		shadowOf(a).receiveResult(toInvoice.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		waitFor(() -> buttons(row(a, "0004")).equals("已完成|订单评价|查看发票|订单详情"));
		row(a, "0004").findViewById(R.id.order_look).performClick();
		Intent look = shadowOf(a).getNextStartedActivity();
		final LookOrderInvoiceActivity l = open(LookOrderInvoiceActivity.class, look);
		// The reverse button is polled as the sign that the invoice data has loaded.
		waitFor(() -> l.findViewById(R.id.price_tp).isShown());
		assertEquals("发票类型：电子发票 发票抬头：某某商贸有限公司 收票人邮箱：demo@example.com",
				text(l, R.id.invoice_type) + " " + text(l, R.id.invoce_title) + " " + text(l, R.id.invoce_email));
		// An electronic invoice hides the bank row and links to its PDF.
		assertFalse(l.findViewById(R.id.invoce_bank).isShown());
		l.findViewById(R.id.look_invoice).performClick();
		assertTrue(shadowOf(l).getNextStartedActivity().getDataString().endsWith("/invoices/104.pdf"));

		// Reissue asks for confirmation, then reopens the form prefilled and reports the reissue.
		l.findViewById(R.id.price_hp).performClick();
		pressOk();
		AddDZInvoiceActivity again = open(AddDZInvoiceActivity.class, shadowOf(l).getNextStartedActivity());
		waitFor(() -> text(again, R.id.edit_title).length() > 0);
		assertEquals("发票已重新开具", clickForToast(again.findViewById(R.id.add_invoice)));

		// A fresh view screen built from the same intent shows the reverse button. Confirming it
		// is accepted, and after getOrdersByo the row offers issuing again.
		final LookOrderInvoiceActivity l2 = open(LookOrderInvoiceActivity.class, look);
		waitFor(() -> l2.findViewById(R.id.price_tp).isShown());
		l2.findViewById(R.id.price_tp).performClick();
		ShadowToast.reset();
		pressOk();
		waitFor(() -> "退票申请已受理".equals(ShadowToast.getTextOfLatestToast()));
		a.getOrdersByo("...");
		waitFor(() -> buttons(row(a, "0004")).endsWith("|发票开取|订单详情"));

		// A VAT invoice: bank rows, no PDF link, no reverse.
		row(a, "0006").findViewById(R.id.order_look).performClick();
		final LookOrderInvoiceActivity vat = open(LookOrderInvoiceActivity.class, shadowOf(a).getNextStartedActivity());
		// The bank text begins with a five-character label, so a length above 5 means the bank
		// name has arrived.
		waitFor(() -> text(vat, R.id.invoce_bank).length() > 5);
		assertEquals("发票类型：增值税专用发票 开户银行：工商银行中关村支行", text(vat, R.id.invoice_type) + " " + text(vat, R.id.invoce_bank));
		// A VAT invoice shows neither the PDF link nor the reverse button.
		assertFalse(vat.findViewById(R.id.look_invoice).isShown() || vat.findViewById(R.id.price_tp).isShown());
	}

	@Test
	public void loggedOutListAsksForLogin() throws Exception {
		// The server rejects this token, so the list asks for login and removes it, leaving the
		// string "null".
		AbaseApp.SaveToken("stale", 1);
		final OrderActivity a = Robolectric.buildActivity(OrderActivity.class, new Intent().putExtra("state", "")).setup().get();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("null", AbaseApp.getToken());
	}
}

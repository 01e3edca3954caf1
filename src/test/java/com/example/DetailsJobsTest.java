/*
 * Checks the product details screen under Robolectric: opening it from the home strip and by id,
 * its three pages, following and unfollowing, cart adds and the badge, refusal when out of stock,
 * changing the delivery area through the address picker, and dialling customer service. A @Before
 * hook saves an area before each test. open() builds the screen and waits for its stock text, or
 * for the screen finishing. get() calls the backend directly through HttpUtils to read server
 * state, such as the cart. Tests needing a session call loginDemo from the shared base, while the
 * rest run logged out.
 */
package com.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.abase.AbaseApp;
import com.example.activity.AddressActivity;
import com.example.activity.DetailsActivity;
import com.example.activity.LoginActivity;
import com.example.activity.MainActivity;
import com.example.fragment.XqFragment;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.sfshop.R;
import com.example.view.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Product details: view, follow, add to cart, delivery area, customer service (issue 13). */
@RunWith(RobolectricTestRunner.class)
public class DetailsJobsTest extends ShopTestBase {
	@Before
	public void area() {
		// Area 10101 shows as 海淀区 in city_name; the picker test later replaces it with 20101.
		AbaseApp.SaveAddress("海淀区", "10101");
	}

	/** Builds the screen with the extras its callers put, and waits until the stock answer is shown. */
	private static DetailsActivity open(Intent in) throws Exception {
		final DetailsActivity a = Robolectric.buildActivity(DetailsActivity.class, in).setup().get();
		// Waiting also on isFinishing lets open(999) return, since a screen that closes never
		// shows a stock text.
		waitFor(() -> a.isFinishing() || (a.findViewById(R.id.tv_stock) != null && text(a, R.id.tv_stock).length() > 0));
		return a;
	}

	private static DetailsActivity open(int id) throws Exception {
		Intent in = new Intent(AbaseApp.getContext(), DetailsActivity.class);
		in.putExtra("id", id);
		return open(in);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String toastAfter(View v) throws Exception {
		// Resetting first keeps an earlier toast from ending the wait before this click's answer.
		ShadowToast.reset();
		v.performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String get(String path) throws Exception {
		// A one-element array lets the listener store the result for this method; a failure stores
		// its reason, so the wait ends either way; the token goes in as a query parameter.
		final String[] body = new String[1];
		HttpUtils.executeGet(AbaseApp.getContext(), path + "?access_token=" + AbaseApp.getToken(), null,
				new HttpRequestListener() {
					public void onSuccess(String result) { body[0] = result; }
					public void onFailure(int errCode, String reason) { body[0] = reason; }
				});
		waitFor(() -> body[0] != null);
		return body[0];
	}

	/**
	 * Collects WebViews depth first through nested groups, in child order.
	 */
	private static void webViews(View v, List<WebView> out) {
		if (v instanceof WebView) out.add((WebView) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) webViews(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void viewProductFromHomeThroughItsThreePages() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final HorizontalListView hot = (HorizontalListView) main.findViewById(R.id.hor_list);
		waitFor(() -> hot.getChildCount() > 3);
		// The fourth hot item is expected to open product 1's details.
		hot.performItemClick(hot.getChildAt(3), 3, 0);
		final DetailsActivity a = open(shadowOf(main).getNextStartedActivity());
		assertEquals("得力中性笔 0.5mm 黑色 12支装", text(a, R.id.tv_name));
		assertEquals("15.90", text(a, R.id.price));
		assertEquals("19.90", text(a, R.id.market_price));
		assertEquals("京东", text(a, R.id.brand_name));
		assertEquals("400-606-5500", text(a, R.id.sku));
		assertEquals("有货", text(a, R.id.tv_stock));
		assertEquals("海淀区", text(a, R.id.city_name));
		assertEquals("3", text(a, R.id.tv_num));
		assertEquals(2, ((ListView) a.findViewById(R.id.review)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.good_detail_image_circleimg)).getChildCount());
		final ViewGroup images = (ViewGroup) a.findViewById(R.id.good_detail_vp);
		// The images load asynchronously, so this waits until both hold bitmaps.
		waitFor(() -> images.getChildCount() == 2
				&& ((ImageView) images.getChildAt(0)).getDrawable() instanceof BitmapDrawable
				&& ((ImageView) images.getChildAt(1)).getDrawable() instanceof BitmapDrawable);

		a.findViewById(R.id.xq).performClick();
		waitFor(() -> a.viewPager.getCurrentItem() == 1);
		assertEquals(View.VISIBLE, a.findViewById(R.id.v_xq).getVisibility());
		List<WebView> pages = new ArrayList<WebView>();
		webViews(a.findViewById(R.id.viewpager_productinfo), pages);
		// The details page holds two WebViews, description then specs, each filled through
		// loadDataWithBaseURL.
		assertEquals(2, pages.size());
		assertEquals("<p>得力中性笔，书写顺滑，12支装。</p>", shadowOf(pages.get(0)).getLastLoadDataWithBaseURL().data);
		assertEquals("<p>笔尖：0.5mm；颜色：黑色；数量：12支</p>", shadowOf(pages.get(1)).getLastLoadDataWithBaseURL().data);

		// The reviews tab shows a list with 3 entries; going back to page 0 moves the indicator to
		// the product tab.
		a.findViewById(R.id.pl).performClick();
		waitFor(() -> a.findViewById(R.id.list) != null);
		assertEquals(3, ((ListView) a.findViewById(R.id.list)).getAdapter().getCount());
		a.viewPager.setCurrentItem(0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.v_sp).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.v_pl).getVisibility());
	}

	@Test
	public void recreatedScreenKeepsItsPagesAndDropsALateStockAnswer() throws Exception {
		Intent in = new Intent(AbaseApp.getContext(), DetailsActivity.class);
		in.putExtra("id", 1);
		ActivityController<DetailsActivity> c = Robolectric.buildActivity(DetailsActivity.class, in).setup();
		waitFor(() -> c.get().findViewById(R.id.tv_stock) != null && text(c.get(), R.id.tv_stock).length() > 0);
		// Page 1 is opened before recreate so its fragments exist to be rebuilt.
		c.get().viewPager.setCurrentItem(1);
		waitFor(() -> c.get().findViewById(R.id.list) != null);
		// rotation: the system recreates the pages through their no-argument constructors
		c.recreate();
		DetailsActivity a = c.get();
		waitFor(() -> a.viewPager.getAdapter() != null && a.findViewById(R.id.list) != null
				&& a.findViewById(R.id.tv_stock) != null && text(a, R.id.tv_stock).length() > 0);
		assertEquals("得力中性笔 0.5mm 黑色 12支装", text(a, R.id.tv_name));
		assertEquals("有货", text(a, R.id.tv_stock));
		assertEquals(3, ((ListView) a.findViewById(R.id.list)).getAdapter().getCount());
		List<WebView> pages = new ArrayList<WebView>();
		webViews(a.findViewById(R.id.viewpager_productinfo), pages);
		assertEquals("<p>得力中性笔，书写顺滑，12支装。</p>", shadowOf(pages.get(0)).getLastLoadDataWithBaseURL().data);
		// the stock is asked again, and the screen is left before the answer
		for (Fragment f : a.getSupportFragmentManager().getFragments())
			if (f instanceof XqFragment) ((XqFragment) f).getStock();
		c.pause().stop().destroy();
		get("products/1/check_stock");
		waitFor(() -> true);
	}

	@Test
	public void unknownProductToastsAndCloses() throws Exception {
		DetailsActivity a = open(999);
		assertEquals("商品不存在", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void followThenUnfollow() throws Exception {
		loginDemo();
		DetailsActivity a = open(3);
		CheckBox box = (CheckBox) a.findViewById(R.id.check_guanzhu);
		assertFalse(box.isChecked());
		// Reopening the screen reads the follow state again, so the box stays checked after
		// following and clears after unfollowing.
		assertEquals("关注成功", toastAfter(box));
		assertTrue(box.isChecked());
		box = (CheckBox) open(3).findViewById(R.id.check_guanzhu);
		assertTrue(box.isChecked());
		assertEquals("已取消关注", toastAfter(box));
		assertFalse(box.isChecked());
		assertFalse(((CheckBox) open(3).findViewById(R.id.check_guanzhu)).isChecked());
	}

	@Test
	public void followNeedsLogin() throws Exception {
		DetailsActivity a = open(3);
		CheckBox box = (CheckBox) a.findViewById(R.id.check_guanzhu);
		// Logged out, the click must not check the box and must open login instead.
		box.performClick();
		assertFalse(box.isChecked());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		AbaseApp.SaveToken("expired", 1);
		a = open(3);
		assertEquals("请先登录", toastAfter(a.findViewById(R.id.check_guanzhu)));
		// A refused session is expected to leave the stored token as the string "null".
		assertEquals("null", AbaseApp.getToken());
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void addToCartShowsBadgeAndCartButtonOpensCart() throws Exception {
		loginDemo();
		DetailsActivity a = open(1);
		assertEquals("添加购物车成功！", toastAfter(a.findViewById(R.id.add_shoppingCar)));
		// The badge is the second child of the cart button's parent.
		TextView badge = (TextView) ((ViewGroup) a.findViewById(R.id.GO_shoppingCar).getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("4", badge.getText().toString());
		toastAfter(a.findViewById(R.id.add_shoppingCar));
		// A second add of the same product leaves the badge at 4 while the server line's num
		// becomes 2, so here the badge counts cart lines.
		assertEquals("4", badge.getText().toString());
		// (?s) lets .* cross newlines, and [^}]* keeps num inside the same object as product_id 1.
		assertTrue(get("cart/show_cart").matches("(?s).*\"product_id\":\"1\",[^}]*\"num\":2,.*"));

		// The cart button is expected to open the main screen on tab id 1 and close details.
		a.findViewById(R.id.GO_shoppingCar).performClick();
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(1, in.getIntExtra("id", 0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void outOfStockIsRefusedAndLoggedOutCartIsTheSessions() throws Exception {
		DetailsActivity a = open(8);
		assertEquals("暂时无货", text(a, R.id.tv_stock));
		assertEquals(a.getResources().getColor(R.color.gray1),
				((ColorDrawable) a.add_shoppingCar.getBackground()).getColor());
		assertEquals("该地区暂时无货，不能购买", toastAfter(a.add_shoppingCar));

		// Logged out, the add still succeeds and the badge shows the session's own cart, 1.
		a = open(2);
		assertEquals("添加购物车成功！", toastAfter(a.add_shoppingCar));
		TextView badge = (TextView) ((ViewGroup) a.findViewById(R.id.GO_shoppingCar).getParent()).getChildAt(1);
		assertEquals("1", badge.getText().toString());
	}

	@Test
	public void changeDeliveryAreaAsksStockAgain() throws Exception {
		loginDemo();
		final DetailsActivity a = open(3);
		assertEquals("有货", text(a, R.id.tv_stock));
		// Logged in, order_into starts the address picker for a result.
		a.findViewById(R.id.order_into).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(AddressActivity.class.getName(), pick.intent.getComponent().getClassName());

		AddressActivity picker = Robolectric.buildActivity(AddressActivity.class, pick.intent).setup().get();
		final ListView list = (ListView) picker.findViewById(R.id.address_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		shadowOf(list).performItemClick(1);
		assertTrue(picker.isFinishing());
		// The picker's result is handed back by hand, because the two activities are built
		// separately.
		shadowOf(a).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Product 3 is out of stock in the new area 20101, so isBuy turns false.
		waitFor(() -> text(a, R.id.tv_stock).equals("暂时无货"));
		assertEquals("上海市上海市浦东新区", text(a, R.id.city_name));
		assertEquals("20101", AbaseApp.getAddress().get("air_id"));
		assertFalse(a.isBuy);

		a.findViewById(R.id.order_into).performClick();
		pick = shadowOf(a).getNextStartedActivityForResult();
		// A cancelled pick must leave the saved area as it was.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertEquals("20101", AbaseApp.getAddress().get("air_id"));
	}

	@Test
	public void changeAreaLoggedOutOpensLogin() throws Exception {
		DetailsActivity a = open(3);
		a.findViewById(R.id.order_into).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void customerServiceDialsWithoutDashesOrToasts() throws Exception {
		offline(true); // tapped before any product answer has come
		DetailsActivity early = Robolectric.buildActivity(DetailsActivity.class, new Intent().putExtra("id", 1)).setup().get();
		assertEquals("该商品暂无客服电话", toastAfter(early.findViewById(R.id.tv_kefu)));
		offline(false);
		DetailsActivity a = open(1);
		a.findViewById(R.id.tv_kefu).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The number shown in sku is dialled with its dashes stripped.
		assertEquals("tel:4006065500", dial.getData().toString());

		a = open(4);
		// Product 4 has no number, so it only toasts and starts nothing.
		assertEquals("该商品暂无客服电话", toastAfter(a.findViewById(R.id.tv_kefu)));
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}

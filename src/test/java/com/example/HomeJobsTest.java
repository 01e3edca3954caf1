/*
 * Robolectric tests that drive the splash, main tabs, search history, home tab, area picker, share
 * panel, update prompt, articles and QR scanner against the stub shop server held by the base
 * class. Static helpers do the repeated work: they build MainActivity on a chosen tab, drag a
 * wheel view with synthetic touch events, read private fields by reflection, advance the main
 * looper and take the next started intent. Each test acts on real views, then polls with waitFor
 * until server-driven state has settled before it asserts. The tests share AbaseApp's saved token
 * and address and read Robolectric's latest dialog and toast, so each check depends on what the
 * steps before it left there.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.byl.datepicker.wheelview.WheelView;
import com.daimajia.swipe.SwipeLayout;
import com.example.abase.AbaseApp;
import com.example.activity.ArticlesActivity;
import com.example.activity.DetailsActivity;
import com.example.activity.EventActivity;
import com.example.activity.MainActivity;
import com.example.activity.MipcaActivityCapture;
import com.example.activity.SecondaryActivity;
import com.example.activity.SplashActivity;
import com.example.activity.TitleXqActivity;
import com.example.fragment.SearchHistoryFragment;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.sfshop.R;
import com.example.stubserver.ShopServer;
import com.example.swiperefreshloadlistview.TypeListActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/** Issue 11: start, main tabs, search, home tab, area, share, update, articles, scan. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends ShopTestBase {

	@Before
	public void grant() {
		// Runs before every test and grants storage and network access on the shadow application,
		// so the app's permission checks pass without a system prompt.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.INTERNET);
	}

	/**
	 * getDeclaredField searches only the runtime class of o and not its superclasses, so a field
	 * declared in a parent class throws NoSuchFieldException here.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Drags a wheel up by n items and lets go at rest, as a finger does. */
	static void drag(View wheel, int n) {
		// One item is taken as 40 dp converted to pixels. At density 2.0 a step is 80 px, so
		// drag(wheel, 2) moves the finger from y 300 to y 140.
		float step = 40 * wheel.getResources().getDisplayMetrics().density, y = 300;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 1; i <= n; i++) {
			// Each move comes 500 ms after the last and one step higher, so the wheel sees n
			// separate upward steps.
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 * i, MotionEvent.ACTION_MOVE, 50, y - step * i, 0));
		}
		// The release repeats the last position 2000 ms later, so the finger has stopped before it
		// lifts and adds no travel of its own.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500 * n + 2000, MotionEvent.ACTION_UP, 50, y - step * n, 0));
	}

	/**
	 * The tab index goes in the "id" extra and setup() runs create, start and resume. main(0)
	 * opens on the home tab and main(1) on the cart, as the tests below check.
	 */
	static MainActivity main(int tab) {
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("id", tab)).setup().get();
	}

	static View home(MainActivity main) throws Exception {
		// The fragment may not be attached yet when setup() returns, so the lookup is polled
		// before its view is read.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("home") != null);
		return main.getSupportFragmentManager().findFragmentByTag("home").getView();
	}

	static void idle(int s) {
		// Moves the main looper's clock forward s seconds and runs the tasks that fall due.
		// idle(0) runs only tasks that are already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
	}

	static Intent next(Activity a) {
		// Each call takes one intent off the shadow's queue and returns null once none are left,
		// which startBranches uses to prove that only one start happened.
		return shadowOf(a).getNextStartedActivity();
	}

	static String get(String path) throws Exception {
		// Both callbacks write the same slot, so the result is the body on success and the failure
		// reason otherwise, and the caller cannot tell which happened.
		final String[] out = new String[1];
		HttpUtils.executeGet(null, path, null, new HttpRequestListener() {
			public void onSuccess(String r) { out[0] = r; }
			public void onFailure(int c, String r) { out[0] = r; }
		});
		waitFor(() -> out[0] != null);
		return out[0];
	}

	/** Live news ticker threads of the home tab. */
	static int tickers() {
		// Scans every live thread's stack for a frame of the ticker thread class. The break counts
		// a thread once even when several of its frames match.
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet())
			for (StackTraceElement e : t.getStackTrace())
				if (e.getClassName().endsWith("NewhomeFragment$MyThread")) {
					n++;
					break;
				}
		return n;
	}

	static void answerPermissions(SplashActivity splash) {
		// Calls the splash's permission callback directly with request code 101 and both
		// permissions granted, in place of an answer from the system dialog, which Robolectric
		// does not show.
		splash.onRequestPermissionsResult(101, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.INTERNET }, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
	}

	@Test
	public void firstStartPicksAreaOnThreeWheels() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Dialog picker = ShadowDialog.getLatestDialog();
		// The initial list object is kept so that a later reload can be told apart by identity
		// rather than by size.
		List<?> districts = (List<?>) field(splash, "list_Three");
		waitFor(() -> ((List<?>) field(splash, "list_Three")).size() > 0);
		answerPermissions(splash); // the system's answer arrives while the picker is open
		drag(picker.findViewById(R.id.city), 1);
		// Moving the city wheel one row replaces the district list. Requiring both a new list
		// object and its expected first name keeps a late load for the old city from passing the
		// check.
		waitFor(() -> ((List<?>) field(splash, "list_Three")) != districts
				&& field(((List<?>) field(splash, "list_Three")).get(0), "name").equals("浦东新区"));
		// Moves the district wheel one row. OK then saves that row's name and id, which are
		// asserted below.
		drag(picker.findViewById(R.id.xian), 1);
		picker.findViewById(R.id.btn_ok).performClick();
		assertEquals("徐汇区", AbaseApp.getAddress().get("name"));
		assertEquals("20102", AbaseApp.getAddress().get("air_id"));
		idle(1);
		assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
	}

	@Test
	public void startBranches() throws Exception {
		// OK before the wheels loaded: toast, no area, no start
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// OK is pressed before any wheel list has loaded, so it must only show the network toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals("请检查网络，以及网络权限", ShadowToast.getTextOfLatestToast());
		assertNull(AbaseApp.getAddress());
		// an area saved: straight on, no picker
		AbaseApp.SaveAddress("朝阳区", "10102");
		// The latest dialog is kept here. If the next splash opened a picker, the identity check
		// further down would fail.
		Dialog before = ShadowDialog.getLatestDialog();
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		answerPermissions(splash);
		idle(1);
		assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
		assertNull(next(splash)); // started once
		assertTrue(before == ShadowDialog.getLatestDialog());
		// a saved token: my_info gives the user's area, then main opens
		loginDemo();
		splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The saved area was 10102, so waiting for 10101 proves that the address now comes from
		// the my_info reply for the logged-in account and not from storage.
		waitFor(() -> "10101".equals(AbaseApp.getAddress().get("air_id")));
		idle(1);
		assertNotNull(next(splash));
		// a token the server rejects is removed and the splash stays
		AbaseApp.SaveToken("stale", 1);
		final SplashActivity s2 = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The server rejects this token, so the app removes it and getToken then gives the string
		// "null".
		waitFor(() -> AbaseApp.getToken().equals("null"));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		idle(1);
		assertNull(next(s2));
	}

	@Test
	public void mainTabsAndCartBadge() throws Exception {
		loginDemo();
		AbaseApp.SaveAddress("海淀区", "10101");
		// Index 1 opens on the cart tab. The badge is polled because the count arrives from the
		// server, here 3 for the demo cart.
		MainActivity main = main(1);
		waitFor(() -> main.badgeview.getText().toString().equals("3"));
		assertEquals(View.VISIBLE, main.badgeview.getVisibility());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("shoppingFragment").isVisible());
		String[] tags = { "home", "type", "me", "activityFragment", "shoppingFragment" };
		int[] buttons = { R.id.shouye, R.id.type, R.id.my, R.id.play, R.id.shoppingCar };
		for (int i = 0; i < tags.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// Runs pending main-looper work so the tab switch is applied before the fragments are
			// checked.
			idle(0);
			for (String t : tags) {
				Fragment f = main.getSupportFragmentManager().findFragmentByTag(t);
				// The expected visibility is true only for the clicked button's tag. A fragment
				// that was never created counts as not visible, and the tag used as the message
				// names the fragment that disagrees.
				assertEquals(t, t.equals(tags[i]), f != null && f.isVisible());
			}
		}
	}

	@Test
	public void searchHistory() throws Exception {
		MainActivity main = main(0);
		ListView history = (ListView) main.findViewById(R.id.list_date);
		main.edit.performClick();
		assertEquals(View.VISIBLE, history.getVisibility());
		assertEquals("暂无更多记录", history.getAdapter().getItem(0));
		main.edit_search.setText("笔");
		// The search action starts the list screen with the keyword in extra "k". That intent is
		// then used to open the screen and wait for more than two results.
		main.edit_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent in = next(main);
		assertEquals("笔", in.getStringExtra("k"));
		TypeListActivity list = Robolectric.buildActivity(TypeListActivity.class, in).setup().get();
		ListView results = (ListView) list.findViewById(R.id.xListView);
		waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > 2);
		main.edit_search.setText("鼠标");
		main.edit_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		next(main);
		home(main).findViewById(R.id.edit).performClick();
		// The count is two keywords plus the clear row that ends the list.
		assertEquals(3, history.getAdapter().getCount());
		shadowOf(history).performItemClick(0);
		// This test does not pin the stored order of the two keywords, so either one is accepted.
		assertTrue(next(main).getStringExtra("k").matches("笔|鼠标"));
		main.search(1);
		// A null convert view inflates a fresh row bound to entry 0, and its text is kept to check
		// the deletion.
		View row = history.getAdapter().getView(0, null, history);
		String gone = ((TextView) row.findViewById(R.id.tv_message)).getText().toString();
		row.findViewById(R.id.ll_menu).performClick();
		assertEquals(2, history.getAdapter().getCount());
		// After search(1) the count stays at two and the first item is not the deleted keyword, so
		// the deletion was kept.
		main.search(1);
		assertEquals(2, history.getAdapter().getCount());
		assertTrue(!history.getAdapter().getItem(0).equals(gone));
		// With one keyword left, position 1 is the clear row, and clicking it leaves only the
		// empty note.
		shadowOf(history).performItemClick(1);
		assertEquals("暂无更多记录", history.getAdapter().getItem(0));
		main.search(1);
		assertEquals(1, history.getAdapter().getCount());
		// Cancel hides the history list and shows the home fragment again once idle(0) has run the
		// switch.
		main.tv_cancle.performClick();
		idle(0);
		assertEquals(View.GONE, history.getVisibility());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("home").isVisible());
	}

	@Test
	public void searchHistorySurvivesRecreation() throws Exception {
		// A bare FragmentActivity hosts the history fragment alone, and commitNow attaches it
		// before the activity is recreated.
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		c.get().getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new SearchHistoryFragment(Arrays.asList("笔", "鼠标"), 0), "history").commitNow();
		// recreate() destroys and rebuilds the activity, so the fragment found afterwards by its
		// tag is a rebuilt one that must still show both keywords in order.
		c.recreate();
		ViewGroup entries = (ViewGroup) c.get().getSupportFragmentManager().findFragmentByTag("history").getView()
				.findViewById(R.id.list_date);
		// Here the entries are direct TextView children of list_date, so the child count and child
		// text are read instead of an adapter.
		assertEquals(2, entries.getChildCount());
		assertEquals("鼠标", ((TextView) entries.getChildAt(1)).getText().toString());
	}

	@Test
	public void searchHistoryDeleteFromAReusedRow() throws Exception {
		MainActivity main = main(0);
		// Runs three searches in a row. The adapter's exact order, with the clear row last, is
		// asserted below.
		for (String k : new String[] {"笔", "鼠标", "纸"}) {
			main.edit_search.setText(k);
			main.edit_search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		}
		main.search(1);
		ListView history = (ListView) main.findViewById(R.id.list_date);
		ListAdapter ad = history.getAdapter();
		assertEquals(Arrays.asList("鼠标", "纸", "笔", "清除历史记录"), items(ad));
		// row 0's view shown again for row 1 deletes row 1
		ad.getView(1, ad.getView(0, null, history), history).findViewById(R.id.ll_menu).performClick();
		// The reused view's delete removed the entry at position 1 and left alone the one whose
		// row the view was first built for.
		assertEquals(Arrays.asList("鼠标", "笔", "清除历史记录"), items(ad));
		// the clear row's view shown again for an entry swipes and deletes that entry
		View reused = ad.getView(0, ad.getView(2, null, history), history);
		assertTrue(((SwipeLayout) reused.findViewById(R.id.swipe)).isSwipeEnabled());
		reused.findViewById(R.id.ll_menu).performClick();
		main.search(1);
		assertEquals(Arrays.asList("笔", "清除历史记录"), items(history.getAdapter()));
	}

	static List<Object> items(ListAdapter ad) {
		// Copies the items in position order so that a whole history can be compared with one
		// assertEquals.
		List<Object> out = new ArrayList<Object>();
		for (int i = 0; i < ad.getCount(); i++) out.add(ad.getItem(i));
		return out;
	}

	@Test
	public void homeTabLinks() throws Exception {
		AbaseApp.SaveAddress("海淀区", "10101");
		MainActivity main = main(0);
		View home = home(main);
		AdapterView<?> hot = (AdapterView<?>) home.findViewById(R.id.hor_list);
		AdapterView<?> suppliers = (AdapterView<?>) home.findViewById(R.id.hor_list_type);
		ViewPager banner = (ViewPager) home.findViewById(R.id.vp);
		TextView news = (TextView) home.findViewById(R.id.text_view);
		// Hot products, more than two supplier entries and the news text all load from the server,
		// so all three are polled together before any click.
		waitFor(() -> hot.getChildCount() > 0 && suppliers.getChildCount() > 2 && news.getText().length() > 0);
		assertEquals(3, ((ViewGroup) home.findViewById(R.id.xiaodian)).getChildCount());
		assertNull(ShadowDialog.getLatestDialog()); // same version: no update prompt
		banner.getChildAt(0).performClick();
		Intent in = next(main);
		assertEquals(EventActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("1", in.getStringExtra("id"));
		banner.setCurrentItem(1, false);
		idle(0);
		// The second banner page's view is found by its tag 1, and clicking it must start nothing.
		banner.findViewWithTag(1).performClick();
		assertNull(next(main));
		View first = hot.getChildAt(0);
		// performItemClick passes the view, position 0 and id 0. The started details screen must
		// carry product id 12 as an int extra.
		hot.performItemClick(first, 0, 0);
		in = next(main);
		assertEquals(DetailsActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(12, in.getIntExtra("id", 0));
		home.findViewById(R.id.btn_2).performClick();
		assertEquals(12, next(main).getIntExtra("id", 0));
		home.findViewById(R.id.rx).performClick();
		assertEquals(2, next(main).getIntExtra("ishome", 0));
		news.performClick();
		in = next(main);
		assertEquals(TitleXqActivity.class.getName(), in.getComponent().getClassName());
		// The ticker's own view id is expected to equal the article id sent to the detail screen.
		assertEquals(news.getId(), in.getIntExtra("id", 0));
		home.findViewById(R.id.btn_more).performClick();
		assertEquals(ArticlesActivity.class.getName(), next(main).getComponent().getClassName());
		suppliers.performItemClick(suppliers.getChildAt(0), 0, 0);
		assertEquals("1", next(main).getStringExtra("id"));
		// The second supplier entry switches to the type tab instead of starting a screen. After
		// idle(0) the static tab button is checked and type_id is "sn".
		suppliers.performItemClick(suppliers.getChildAt(1), 1, 1);
		idle(0);
		assertTrue(MainActivity.tv_type.isChecked());
		assertEquals("sn", main.type_id);
	}

	@Test
	public void changeAreaFromHome() throws Exception {
		loginDemo();
		AbaseApp.SaveAddress("海淀区", "10101");
		MainActivity main = main(0);
		View home = home(main);
		Fragment f = main.getSupportFragmentManager().findFragmentByTag("home");
		// btn_back opens the area picker. The first list load is awaited, then the dialog is
		// closed with back.
		home.findViewById(R.id.btn_back).performClick();
		waitFor(() -> ((List<?>) field(f, "list_Three")).size() > 0);
		ShadowDialog.getLatestDialog().onBackPressed(); // closed with back, then opened again
		// Reopening the picker must load a new list, which is told apart from this one by
		// identity.
		Object first = field(f, "list_Three");
		home.findViewById(R.id.btn_back).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		waitFor(() -> field(f, "list_Three") != first);
		// Moves the city wheel two rows, so the district list starts with the expected district,
		// and OK writes it to the home label.
		drag(picker.findViewById(R.id.city), 2);
		waitFor(() -> field(((List<?>) field(f, "list_Three")).get(0), "name").equals("天河区"));
		picker.findViewById(R.id.btn_ok).performClick();
		assertEquals("天河区", ((TextView) home.findViewById(R.id.choise_tv)).getText().toString());
		String id = AbaseApp.getAddress().get("air_id");
		// The whole my_info request is repeated on each poll, so the check passes only once the
		// server's record holds the area id just saved.
		waitFor(() -> new JSONObject(get("user/my_info?access_token=" + AbaseApp.getToken()))
				.getJSONObject("data").getString("area_id").equals(id));
	}

	@Test
	public void homeLoadEndsSpinnerAndTicker() throws Exception {
		// the server has two root categories only
		Field server = ShopTestBase.class.getDeclaredField("server");
		server.setAccessible(true);
		JsonObject db = (JsonObject) field(server.get(null), "db");
		// The iterator's remove deletes while walking the array. matches needs the whole id to
		// fit, so only ids 13 and 14 are dropped and an id such as 113 would stay.
		for (Iterator<JsonElement> it = db.getAsJsonArray("categories").iterator(); it.hasNext();)
			if (it.next().getAsJsonObject().get("id").getAsString().matches("13|14"))
				it.remove();
		AbaseApp.SaveAddress("海淀区", "10101");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("id", 0)).setup();
		View home = home(c.get());
		Fragment f = c.get().getSupportFragmentManager().findFragmentByTag("home");
		// Polls until the articles are filled and no spinner shows, so the first load has fully
		// ended.
		waitFor(() -> ((List<?>) field(f, "articles")).size() > 0 && !spinning(c.get()));
		assertEquals("数码电器", ((TextView) home.findViewById(R.id.btn_2).findViewById(R.id.title_tv)).getText().toString());
		// Coming back runs the lifecycle again, and the spinner must end once more.
		c.pause().stop().restart().start().resume(); // back from another screen
		waitFor(() -> !spinning(c.get()));
		// The ticker count is taken while the fragment lives. Destroying the activity must end
		// exactly one ticker thread, which is polled because the thread exits on its own time.
		int running = tickers();
		c.pause().stop().destroy();
		waitFor(() -> tickers() == running - 1);
	}

	@Test
	public void homeOfflineEndsSpinner() throws Exception {
		// A null active network makes the connectivity service report no connection before the
		// activity is built.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		MainActivity main = main(0);
		home(main);
		idle(1);
		assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
		assertTrue(!spinning(main));
	}

	@Test
	public void shareFromHomeAndCategories() throws Exception {
		MainActivity main = main(0);
		home(main).findViewById(R.id.btn_shared).performClick();
		AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		// The share panel is an AlertDialog list with three targets, and item 1 gives the QQ
		// success toast.
		assertEquals(3, panel.getListView().getAdapter().getCount());
		shadowOf(panel).clickOnItem(1);
		assertEquals("QQ 分享成功啦", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.type).performClick();
		idle(0);
		View share = main.getSupportFragmentManager().findFragmentByTag("type").getView().findViewById(R.id.btn_shared);
		// The type tab's share button gets its listener only after the tab loads, so it is polled
		// before the click.
		waitFor(() -> share.hasOnClickListeners());
		share.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("分享成功"));
	}

	@Test
	public void updatePromptOpensDownload() throws Exception {
		// Lowers the installed version name to 0.9 in the shadow's package record, so it differs
		// from the server's version and the prompt appears.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
		MainActivity main = main(0);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		Intent in = next(main);
		assertEquals(Intent.ACTION_VIEW, in.getAction());
		assertTrue(in.getDataString().endsWith("/download/sfshop.apk"));
	}

	@Test
	public void articlesListAndDetail() throws Exception {
		ArticlesActivity list = Robolectric.buildActivity(ArticlesActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.listview);
		waitFor(() -> rows.getAdapter() != null);
		assertEquals(3, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(1, null, rows);
		// The row's own click handler starts the detail screen, with article id 2 for position 1.
		row.performClick();
		Intent in = next(list);
		assertEquals(2, in.getIntExtra("id", 0));
		TitleXqActivity xq = Robolectric.buildActivity(TitleXqActivity.class, in).setup().get();
		TextView title = (TextView) xq.findViewById(R.id.tv_title);
		waitFor(() -> title.getText().length() > 0);
		assertEquals("春节期间配送安排", title.getText().toString());
		assertTrue(((TextView) xq.findViewById(R.id.tv_time)).getText().toString().startsWith("2017-01-10"));
		assertTrue(shadowOf((WebView) xq.findViewById(R.id.tv_content)).getLastLoadData().data.contains("顺延"));
		TitleXqActivity missing = Robolectric.buildActivity(TitleXqActivity.class,
				new Intent().putExtra("id", 99)).setup().get();
		// An unknown article id such as 99 closes the screen after a toast.
		waitFor(() -> missing.isFinishing());
		assertEquals("暂无详情信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scanDecodesQrFrame() throws Exception {
		MainActivity main = main(0);
		main.img_sm.performClick();
		Intent in = next(main);
		MipcaActivityCapture scan = Robolectric.buildActivity(MipcaActivityCapture.class, in).setup().get();
		int w = 200, h = 200;
		// Encodes a 200×200 QR matrix so that decode can be tested without a camera.
		BitMatrix m = new QRCodeWriter().encode("https://shop.example/p/12", BarcodeFormat.QR_CODE, w, h);
		// The frame length follows the YUV 4:2:0 preview layout: w*h luminance bytes, then half as
		// many chroma bytes, giving 40000 + 20000 = 60000 here.
		byte[] frame = new byte[w * h * 3 / 2];
		// Only the luminance plane is filled, row by row at y*w+x. A dark module becomes 0 and a
		// light one 255, and the chroma bytes stay zero.
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				frame[y * w + x] = (byte) (m.get(x, y) ? 0 : 255);
		// An all-zero frame holds no code, so decode returns null.
		assertNull(scan.decode(new byte[w * h * 3 / 2], w, h));
		assertEquals("https://shop.example/p/12", scan.decode(frame, w, h));
		// A successful decode also writes its text to the result view.
		assertEquals("https://shop.example/p/12", ((TextView) scan.findViewById(R.id.tv_result)).getText().toString());
	}
}

/*
 * Drives the catalogue screens under Robolectric: the categories tab and its supplier mode, the
 * sub-category browser, the category tree, the product list in each of its modes, the activities
 * tab, the promotion page and the external product page. Each test builds an activity, clicks its
 * views, and then checks three things: row texts drawn fresh from adapters, the extras of the next
 * started intent, and toasts or dialogs. Answers arrive asynchronously, so every check that
 * depends on one waits first through the inherited waitFor. Some screens publish their adapter in
 * a static field, so list() and click() clear or snapshot that field to tell this screen's answer
 * from a leftover one.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.abase.AbaseApp;
import com.example.activity.DetailsActivity;
import com.example.activity.EventActivity;
import com.example.activity.MainActivity;
import com.example.activity.MarketActivity;
import com.example.activity.NewProActivity;
import com.example.activity.ProTypeActivity;
import com.example.activity.SecondaryActivity;
import com.example.sfshop.R;
import com.example.swiperefreshloadlistview.TypeListActivity;
import com.example.view.FilterPopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 12: categories tab and browser, category tree, product lists, activities, promotions, external page. */
@RunWith(RobolectricTestRunner.class)
public class CatalogJobsTest extends ShopTestBase {

	/** The text of each row the adapter draws (textId 0: the row is the text). */
	static List<String> texts(Adapter a, ViewGroup parent, int textId) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			// Each position gets a fresh row view with no recycled view, so the text comes from
			// the adapter's current data whatever the list has laid out; a textId of 0 casts the
			// row itself, as in the tree's child grids and the filter's price grid.
			View v = a.getView(i, null, parent);
			// trim() drops surrounding spaces so the assertions compare bare labels.
			out.add(((TextView) (textId == 0 ? v : v.findViewById(textId))).getText().toString().trim());
		}
		return out;
	}

	/**
	 * Reads the labels of a group's direct children, such as the radio buttons of the category
	 * bars; unlike texts() it does not trim, and a child that is not a TextView makes the cast
	 * throw.
	 */
	static List<String> children(ViewGroup g) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < g.getChildCount(); i++) out.add(((TextView) g.getChildAt(i)).getText().toString());
		return out;
	}

	/**
	 * getDeclaredField looks only at the runtime class itself, not its superclasses, so a field
	 * declared on a parent class throws NoSuchFieldException here.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name); // stand-in XListView's footer, screen fields
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Each call removes one queued intent from the shadow, so a test that clicks twice must read
	 * after each click; null comes back when nothing was started.
	 */
	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.text_title)).getText().toString();
	}

	/**
	 * The grid fills asynchronously after the tab click, so this waits until it exists and holds
	 * exactly count roots: 4 for all roots, 3 once a supplier selling under three roots is chosen.
	 */
	static GridView typeGrid(MainActivity main, int count) throws Exception {
		waitFor(() -> main.findViewById(R.id.tools_scrlllview) != null
				&& ((GridView) main.findViewById(R.id.tools_scrlllview)).getCount() == count);
		return (GridView) main.findViewById(R.id.tools_scrlllview);
	}

	@Test
	public void categoriesTabAndSupplierMode() throws Exception {
		// The delivery area is saved before the main screen is built, so the screen starts with
		// one already stored.
		AbaseApp.SaveAddress("海淀区", "10101");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.type).performClick();
		GridView grid = typeGrid(main, 4);
		assertEquals(Arrays.asList("办公用品", "数码电器", "生活用品", "食品饮料"), texts(grid.getAdapter(), grid, R.id.tv_name));
		// The second root row is expected to open the sub-category screen with that root's id, 12.
		grid.getAdapter().getView(1, null, grid).performClick();
		Intent in = next(main);
		assertEquals(SecondaryActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(12, in.getIntExtra("id", 0));
		// supplier strip on the home tab: 苏宁 sells under three of the four roots
		main.findViewById(R.id.shouye).performClick();
		AdapterView<?> suppliers = (AdapterView<?>) main.findViewById(R.id.hor_list_type);
		// More than two children must be laid out before index 1 can be clicked as the second
		// supplier.
		waitFor(() -> suppliers.getChildCount() > 2);
		suppliers.performItemClick(suppliers.getChildAt(1), 1, 1);
		grid = typeGrid(main, 3);
		assertEquals(Arrays.asList("办公用品", "数码电器", "生活用品"), texts(grid.getAdapter(), grid, R.id.tv_name));
		// a root opens 苏宁's own tree of that category
		grid.getAdapter().getView(0, null, grid).performClick();
		in = next(main);
		assertEquals(ProTypeActivity.class.getName(), in.getComponent().getClassName());
		// In supplier mode the root passes its id 11, the supplier's code as type_id, and its
		// position 0 as index.
		assertEquals(Arrays.asList(11, "sn", 0), Arrays.asList(in.getIntExtra("id", -1), in.getStringExtra("type_id"), in.getIntExtra("index", -1)));
		ProTypeActivity tree = Robolectric.buildActivity(ProTypeActivity.class, in).setup().get();
		waitFor(() -> tree.findViewById(R.id.list) != null && ((ListView) tree.findViewById(R.id.list)).getAdapter() != null);
		ListView rows = (ListView) tree.findViewById(R.id.list);
		assertEquals(Arrays.asList("文具", "纸张"), texts(rows.getAdapter(), rows, R.id.tv_name));
	}

	@Test
	public void categoryBrowser() throws Exception {
		// The adapter is a static field that an earlier test may have left set, so the wait also
		// needs the title of this screen's first sub-category.
		SecondaryActivity sec = Robolectric.buildActivity(SecondaryActivity.class, new Intent().putExtra("id", 11)).setup().get();
		RadioGroup tools = (RadioGroup) sec.findViewById(R.id.tools);
		RadioGroup two = (RadioGroup) sec.findViewById(R.id.tools_two);
		ListView list = (ListView) sec.findViewById(R.id.xListView);
		waitFor(() -> SecondaryActivity.adapter != null && title(sec).equals("笔类"));
		assertEquals(Arrays.asList("文具", "纸张", "文件管理"), children(tools));
		// 15 is a whole ancestry segment: the child of 150 stays out
		assertEquals(Arrays.asList("笔类", "本册"), children(two));
		assertEquals(Arrays.asList("得力中性笔 0.5mm 黑色 12支装", "晨光按动中性笔 0.5mm 蓝色"),
				texts(SecondaryActivity.adapter, list, R.id.shop_name));
		// Picking the second top-level category refills both the second bar and the list; the wait
		// checks the title and the first product together so the bar is read only after that
		// answer has arrived.
		tools.getChildAt(1).performClick();
		waitFor(() -> title(sec).equals("打印纸") && texts(SecondaryActivity.adapter, list, R.id.shop_name).get(0).contains("复印纸"));
		assertEquals(Arrays.asList("打印纸"), children(two));
		tools.getChildAt(0).performClick();
		waitFor(() -> texts(SecondaryActivity.adapter, list, R.id.shop_name).get(0).startsWith("得力中性笔"));
		two.getChildAt(1).performClick();
		waitFor(() -> title(sec).equals("本册") && texts(SecondaryActivity.adapter, list, R.id.shop_name).get(0).startsWith("得力A5"));
		// fewer than 10 on the first page: no pull-up
		assertEquals(View.GONE, ((View) field(list, "footer")).getVisibility());
		View row = SecondaryActivity.adapter.getView(0, null, list);
		// The cart badge is a private field read by reflection; it counts units, 1 after one add
		// and 2 after the next.
		TextView badge = (TextView) field(sec, "img_shop");
		row.findViewById(R.id.image_add).performClick();
		waitFor(() -> badge.getText().toString().equals("1"));
		assertEquals("添加购物车成功！", ShadowToast.getTextOfLatestToast());
		row.findViewById(R.id.image_add).performClick();
		waitFor(() -> badge.getText().toString().equals("2"));
		// add on 晨光活页本, then on the notebook before either answer: each adds one
		int toasts = ShadowToast.shownToastCount();
		SecondaryActivity.adapter.getView(1, null, list).findViewById(R.id.image_add).performClick();
		row.findViewById(R.id.image_add).performClick();
		// The wait is on the toast count rather than the badge so that both answers have come in
		// before the next click.
		waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
		row.findViewById(R.id.image_add).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == toasts + 3);
		// Five adds have succeeded in total (two, then two together, then one), so the badge reads
		// 5.
		assertEquals("5", badge.getText().toString());
		// a refused add (stale session) is not counted into the next one
		AbaseApp.SaveToken("expired", 1);
		row.findViewById(R.id.image_add).performClick();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		loginDemo(); // the 5 units join demo's 6: 4 notebooks of 11
		row.findViewById(R.id.image_add).performClick();
		waitFor(() -> "添加购物车成功！".equals(ShadowToast.getTextOfLatestToast()));
		// After login the cart holds 11 units, and this add makes 12.
		assertEquals("12", badge.getText().toString());
		row.performClick();
		assertEquals(3, next(sec).getIntExtra("id", 0));
		EditText search = (EditText) sec.findViewById(R.id.edit_secondary);
		search.setText(" 得力 笔 ");
		// The search action is expected to open the product list with the query trimmed and its
		// inner space turned into '+', so " 得力 笔 " becomes "得力+笔".
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent in = next(sec);
		assertEquals("得力+笔", in.getStringExtra("k"));
		// The cart button is expected to open the main screen on tab id 1 and finish this one.
		sec.findViewById(R.id.go_gowuche).performClick();
		in = next(sec);
		assertEquals(1, in.getIntExtra("id", 0));
		assertTrue(sec.isFinishing());
		offline(true); // a failed product request closes the loading dialog and says why
		two.getChildAt(0).performClick();
		// String.valueOf keeps startsWith from throwing while the latest toast is still null.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("503"));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		offline(false);
		// Built with no extras at all, the screen is expected to show the request-error toast.
		Robolectric.buildActivity(SecondaryActivity.class).setup(); // no category id
		waitFor(() -> "数据请求异常".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void categoryTree() throws Exception {
		// An empty type_id selects the plain tree; root 12 yields three rows, each with a nested
		// grid of its children.
		ProTypeActivity plain = Robolectric.buildActivity(ProTypeActivity.class,
				new Intent().putExtra("id", 12).putExtra("type_id", "").putExtra("index", 0)).setup().get();
		waitFor(() -> plain.findViewById(R.id.list) != null && ((ListView) plain.findViewById(R.id.list)).getAdapter() != null);
		ListView rows = (ListView) plain.findViewById(R.id.list);
		assertEquals(Arrays.asList("电脑整机", "电脑外设", "电脑配件"), texts(rows.getAdapter(), rows, R.id.tv_name));
		GridView kids = (GridView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.noScrollGridView);
		assertEquals(Arrays.asList("键盘鼠标"), texts(kids.getAdapter(), kids, 0));
		// Clicking the only child of the second row is expected to start a list for category 27.
		kids.performItemClick(kids.getAdapter().getView(0, null, kids), 0, 0);
		Intent in = next(plain);
		assertEquals(27, in.getIntExtra("id", 0));

		// In supplier mode a child click is expected to send the supplier code as type, the child
		// id as c_id and ishome 1, rather than an id extra.
		NewProActivity jd = Robolectric.buildActivity(NewProActivity.class,
				new Intent().putExtra("id", 11).putExtra("type_id", "jd").putExtra("index", 1)).setup().get();
		waitFor(() -> jd.findViewById(R.id.list) != null && ((ListView) jd.findViewById(R.id.list)).getAdapter() != null);
		rows = (ListView) jd.findViewById(R.id.list);
		kids = (GridView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.noScrollGridView);
		assertEquals(Arrays.asList("笔类", "本册"), texts(kids.getAdapter(), kids, 0));
		kids.performItemClick(kids.getAdapter().getView(1, null, kids), 1, 0);
		in = next(jd);
		assertEquals("jd", in.getStringExtra("type"));
		assertEquals(24, in.getIntExtra("c_id", 0));
		assertEquals(1, in.getIntExtra("ishome", 0));
		// a leaf category has no tree
		Robolectric.buildActivity(NewProActivity.class, new Intent().putExtra("id", 29).putExtra("type_id", "")).setup();
		waitFor(() -> "数据请求异常".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The tree screen, recreated (as on turning the device) once its tree has shown. */
	static <T extends Activity> T recreated(Class<T> c) throws Exception {
		// ctl.get() is read inside each lambda because recreate makes the controller hand back a
		// new instance, whose list fills again before it can be checked.
		ActivityController<T> ctl = Robolectric.buildActivity(c,
				new Intent().putExtra("id", 12).putExtra("type_id", "").putExtra("index", 0)).setup();
		waitFor(() -> ctl.get().findViewById(R.id.list) != null && ((ListView) ctl.get().findViewById(R.id.list)).getAdapter() != null);
		ctl.recreate();
		waitFor(() -> ctl.get().findViewById(R.id.list) != null && ((ListView) ctl.get().findViewById(R.id.list)).getAdapter() != null);
		return ctl.get();
	}

	@Test
	public void categoryTreeRecreatedHoldsOneTree() throws Exception {
		for (Activity a : Arrays.asList(recreated(ProTypeActivity.class), recreated(NewProActivity.class))) {
			// A single child in realtabcontent means the tree shows once after recreation, not
			// twice.
			assertEquals(1, ((ViewGroup) a.findViewById(R.id.realtabcontent)).getChildCount());
			ListView rows = (ListView) a.findViewById(R.id.list);
			assertEquals(Arrays.asList("电脑整机", "电脑外设", "电脑配件"), texts(rows.getAdapter(), rows, R.id.tv_name));
		}
	}

	static TypeListActivity list(Intent in) throws Exception {
		// Clearing the static adapter first lets the wait detect this screen's own answer rather
		// than one left by an earlier list.
		TypeListActivity.adapter = null;
		TypeListActivity a = Robolectric.buildActivity(TypeListActivity.class, in).setup().get();
		waitFor(() -> TypeListActivity.adapter != null);
		return a;
	}

	static List<String> prices(TypeListActivity a) {
		// The shoping_id views hold the price text, which is what these checks compare.
		return texts(TypeListActivity.adapter, (ViewGroup) a.findViewById(R.id.xListView), R.id.shoping_id);
	}

	@Test
	public void productListModes() throws Exception {
		// category 11, most sold last
		assertEquals(Arrays.asList("￥18.50", "￥12.80", "￥9.90", "￥99.00", "￥15.90", "￥119.00"),
				prices(list(new Intent().putExtra("id", 11))));
		// ishome 1 with a type lists that supplier's products; adding c_id 23 narrows them to one
		// category.
		assertEquals(Arrays.asList("￥4299.00", "￥9.90", "￥99.00", "￥29.90"),
				prices(list(new Intent().putExtra("ishome", 1).putExtra("type", "sn"))));
		assertEquals(Arrays.asList("￥15.90"),
				prices(list(new Intent().putExtra("ishome", 1).putExtra("type", "jd").putExtra("c_id", 23))));
		// ishome 2 and 3 are checked only by count, 6 and 10 rows.
		assertEquals(6, prices(list(new Intent().putExtra("ishome", 2))).size());
		assertEquals(10, prices(list(new Intent().putExtra("ishome", 3))).size());
		// ishome 4 with idd lists the same six products as category 11, in a different order.
		assertEquals(Arrays.asList("￥15.90", "￥9.90", "￥12.80", "￥18.50", "￥119.00", "￥99.00"),
				prices(list(new Intent().putExtra("ishome", 4).putExtra("idd", 11))));
		// A two-word keyword is expected to match only the two products that carry both words.
		assertEquals(Arrays.asList("￥12.80", "￥15.90"), prices(list(new Intent().putExtra("k", "得力 笔"))));
		// No match still installs an adapter, so list() returns and the count is 0 rather than the
		// adapter being null.
		list(new Intent().putExtra("k", "xyz"));
		assertEquals(0, TypeListActivity.adapter.getCount());
		// An unknown supplier code is expected to toast and close the screen.
		TypeListActivity bad = Robolectric.buildActivity(TypeListActivity.class,
				new Intent().putExtra("ishome", 1).putExtra("type", "xx")).setup().get();
		waitFor(() -> bad.isFinishing());
		assertEquals("供应商不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void productListWithNoNetwork() throws Exception {
		offline(true);
		// category products, then banner bargains: the loading dialog closes and the failure shows
		for (Intent in : new Intent[] {new Intent().putExtra("id", 11), new Intent().putExtra("ishome", 4).putExtra("idd", 11)}) {
			// Resetting before each screen keeps the previous iteration's toast from ending this
			// wait.
			ShadowToast.reset();
			Robolectric.buildActivity(TypeListActivity.class, in).setup();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			// The latest dialog is the loading dialog, which must be closed once the failure toast
			// shows.
			assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		}
	}

	void click(TypeListActivity a, int id) throws Exception {
		// The snapshot of the adapter reference works only while each sort or filter answer
		// installs a new adapter object; reusing the old one would make the wait never end.
		Object before = TypeListActivity.adapter;
		a.findViewById(id).performClick();
		waitFor(() -> TypeListActivity.adapter != before);
	}

	@Test
	public void productListSortPagingAndFilter() throws Exception {
		// An empty keyword lists all products: 10 on the first page, and a footer click loads two
		// more, which is less than a full page, so the footer hides.
		TypeListActivity a = list(new Intent().putExtra("k", ""));
		View footer = (View) field(a.findViewById(R.id.xListView), "footer");
		assertEquals(10, TypeListActivity.adapter.getCount());
		footer.performClick();
		waitFor(() -> TypeListActivity.adapter.getCount() == 12);
		assertEquals(View.GONE, footer.getVisibility());
		// A second click on the same sort button reverses it: price gives 9.90 first and then
		// 4999.00.
		click(a, R.id.price_desc);
		assertEquals("￥9.90", prices(a).get(0));
		click(a, R.id.price_desc);
		assertEquals("￥4999.00", prices(a).get(0));
		// The second button gives 4299.00 first, then 29.90.
		click(a, R.id.youhuilv_desc);
		assertEquals("￥4299.00", prices(a).get(0));
		click(a, R.id.youhuilv_desc);
		assertEquals("￥29.90", prices(a).get(0));
		// The third button gives 4999.00 first, then 36.00.
		click(a, R.id.none_desc);
		assertEquals("￥4999.00", prices(a).get(0));
		click(a, R.id.none_desc);
		assertEquals("￥36.00", prices(a).get(0));

		a.findViewById(R.id.tv_sx).performClick();
		// The popup is only reachable through its private field once tv_sx has opened it.
		FilterPopupWindow pop = (FilterPopupWindow) field(a, "popupWindow");
		View c = pop.getContentView();
		GridView brands = (GridView) c.findViewById(R.id.gr_brands);
		GridView price = (GridView) c.findViewById(R.id.gv_price);
		assertEquals(7, brands.getCount());
		// The price ranges are expected in the order given, not sorted by amount.
		assertEquals(Arrays.asList("0~50元", "100~500元", "50~100元", "1000~5000元"), texts(price.getAdapter(), price, 0));
		// A null view is passed because the click is handled by position; reset must then clear
		// brand 3's check.
		brands.performItemClick(null, 3, 0);
		c.findViewById(R.id.filter_reset).performClick();
		assertTrue(!((com.example.model.FilterMode) brands.getAdapter().getItem(3)).isChecked());
		// Brand 0 combined with the second price range, 100~500元, is expected to leave one
		// product.
		brands.performItemClick(null, 0, 0);
		price.performItemClick(null, 1, 0);
		Object before = TypeListActivity.adapter;
		c.findViewById(R.id.filter_sure).performClick();
		waitFor(() -> TypeListActivity.adapter != before);
		assertEquals(Arrays.asList("得力A4复印纸 70g 5包/箱"),
				texts(TypeListActivity.adapter, (ViewGroup) a.findViewById(R.id.xListView), R.id.shop_name));
		// The filtered row is expected to open details for product 5.
		TypeListActivity.adapter.getView(0, null, (ViewGroup) a.findViewById(R.id.xListView)).performClick();
		Intent in = next(a);
		assertEquals(DetailsActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(5, in.getIntExtra("id", 0));
	}

	@Test
	public void activitiesTab() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ((ViewGroup) main.findViewById(R.id.hor_list)).getChildCount() > 3); // home loaded
		main.findViewById(R.id.play).performClick();
		waitFor(() -> main.findViewById(R.id.latest_acticity_gridView) != null
				&& ((GridView) main.findViewById(R.id.latest_acticity_gridView)).getAdapter() != null);
		// The condition is already true, so this wait only lets pending work run before the
		// spinner is checked.
		waitFor(() -> true);
		assertTrue(!spinning(main));
		GridView grid = (GridView) main.findViewById(R.id.latest_acticity_gridView);
		assertEquals("开学季办公特惠", ((TextView) main.findViewById(R.id.latest_activity_name)).getText().toString());
		assertEquals(6, grid.getAdapter().getCount());
		// The third product in the activity grid is expected to open product 3.
		grid.getAdapter().getView(2, null, grid).performClick();
		assertEquals(3, next(main).getIntExtra("id", 0));
		// img_into passes the activity id as a string, "1".
		main.findViewById(R.id.img_into).performClick();
		assertEquals("1", next(main).getStringExtra("id"));
		ListView others = (ListView) main.findViewById(R.id.home_listVIew);
		assertEquals(3, others.getAdapter().getCount()); // header, 数码焕新季, footer
		View row = others.getAdapter().getView(1, null, others);
		// The banner of the other activity opens the promotion page with its id "2" and its name.
		row.findViewById(R.id.img_huodong).performClick();
		Intent in = next(main);
		assertEquals("2", in.getStringExtra("id"));
		assertEquals("数码焕新季", in.getStringExtra("name"));
		AdapterView<?> strip = (AdapterView<?>) row.findViewById(R.id.shop_list);
		assertEquals(5, strip.getAdapter().getCount()); // four products and "see more"
		// Position 4 is the "see more" item, and it opens the same activity, id "2".
		strip.getAdapter().getView(4, null, strip).performClick();
		assertEquals("2", next(main).getStringExtra("id"));
		// The first strip product is expected to open details for product 7.
		strip.getAdapter().getView(0, null, strip).performClick();
		in = next(main);
		assertEquals(DetailsActivity.class.getName(), in.getComponent().getClassName());
		assertEquals(7, in.getIntExtra("id", 0));
	}

	@Test
	public void promotionPage() throws Exception {
		EventActivity ev = Robolectric.buildActivity(EventActivity.class,
				new Intent().putExtra("id", "2").putExtra("name", "数码焕新季")).setup().get();
		ListView floors = (ListView) ev.findViewById(R.id.home_listVIew);
		waitFor(() -> floors.getAdapter() != null);
		assertEquals("数码焕新季", ((TextView) ev.findViewById(R.id.barname_address)).getText().toString());
		assertEquals(4, floors.getAdapter().getCount()); // banner, two floors, footer
		// Row 0 is the banner, and its image must be drawn.
		assertTrue(((android.widget.ImageView) floors.getAdapter().getView(0, null, floors).findViewById(R.id.img)).getDrawable() != null);
		// Row 2 is the second floor.
		View floor = floors.getAdapter().getView(2, null, floors);
		GridView grid = (GridView) floor.findViewById(R.id.home_noScrollGridView);
		assertEquals("键盘鼠标", ((TextView) floor.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(Arrays.asList("罗技M330静音无线鼠标", "罗技K120有线键盘"), texts(grid.getAdapter(), grid, R.id.tv_name));
		// The second product of that floor is expected to open product 10.
		grid.getAdapter().getView(1, null, grid).performClick();
		assertEquals(10, next(ev).getIntExtra("id", 0));
		// Unknown promotion id 99 is expected to toast that the activity does not exist.
		Robolectric.buildActivity(EventActivity.class, new Intent().putExtra("id", "99")).setup();
		waitFor(() -> "活动不存在".equals(ShadowToast.getTextOfLatestToast()));
		offline(true);
		Robolectric.buildActivity(EventActivity.class, new Intent().putExtra("id", "2")).setup();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("503"));
	}

	@Test
	public void externalProductPage() throws Exception {
		MarketActivity m = Robolectric.buildActivity(MarketActivity.class,
				new Intent().putExtra("url", "https://item.jd.com/100.html")).setup().get();
		WebView web = (WebView) m.findViewById(R.id.noTouchwebView);
		// An item page address is expected to be rewritten to another host and path before
		// loading, while the plain address below loads unchanged.
		assertEquals("https://item.m.jd.com/product/100.html", shadowOf(web).getLastLoadedUrl());
		m.findViewById(R.id.button_back).performClick();
		assertTrue(m.isFinishing());
		m = Robolectric.buildActivity(MarketActivity.class, new Intent().putExtra("url", "https://www.jd.example")).setup().get();
		web = (WebView) m.findViewById(R.id.noTouchwebView);
		assertEquals("https://www.jd.example", shadowOf(web).getLastLoadedUrl());
		// Calling the client directly simulates a link tap inside the page; the screen is expected
		// to close instead of following it.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.jd.example/x");
		assertTrue(m.isFinishing());
	}
}

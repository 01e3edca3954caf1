/*
 * Drives the wallet screens under Robolectric against the stub shop server that ShopTestBase
 * starts and resets before each test, so each test begins from the seed balance of 500.00. The
 * tests follow the app's own path. A click yields the Intent the activity would start, and that
 * Intent builds the next screen. waitFor then idles the main looper until the answer from the
 * background HTTP call shows up in a view or a toast. Server effects such as the balance and the
 * trade list are checked by reopening the wallet screens, while a few steps call the API directly
 * through post.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.abase.AbaseApp;
import com.example.activity.MainActivity;
import com.example.activity.OrderActivity;
import com.example.activity.WalletsActivity;
import com.example.activity.WalletsCZActivity;
import com.example.activity.WalletsPayMXActivity;
import com.example.activity.WalletsPhoneActivity;
import com.example.activity.WalletsPhonePWDActivity;
import com.example.activity.WalletsThreePayActivity;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.sfshop.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

/** Jobs of issue 17: wallet, history, payment password, paying with the wallet, top-up. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest extends ShopTestBase {

	/**
	 * Runs the activity through create, start and resume (setup) before handing it back, so its
	 * first request is already on its way.
	 */
	private static <T extends Activity> T open(Class<T> c, Intent in) {
		return Robolectric.buildActivity(c, in).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens the wallet and waits for its balance. */
	private static WalletsActivity wallet() throws Exception {
		final WalletsActivity w = open(WalletsActivity.class, null);
		waitFor(() -> text(w, R.id.is_jh).length() > 0);
		return w;
	}

	/**
	 * Returns the Intent the click started, or null when it started none, which is how tests check
	 * that bad input keeps the user on the same screen.
	 */
	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Fires the keyboard's Go action, which is how the password screens take each six-digit entry.
	 */
	private static void go(EditText e, String s) {
		e.setText(s);
		e.onEditorAction(EditorInfo.IME_ACTION_GO);
	}

	/**
	 * Waits up to ten seconds for the latest toast to equal the text; a matching toast left from
	 * earlier passes at once.
	 */
	private static void toast(final String t) throws Exception {
		waitFor(() -> t.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until a request that could not reach the server has closed the spinner and told the user. */
	private static void failed(final Activity a) throws Exception {
		// The spinner must be gone as well as a toast shown, so a failed request that leaves its
		// progress bar up times out here.
		waitFor(() -> !spinning(a) && ShadowToast.getTextOfLatestToast() != null);
		assertEquals("503 Service Unavailable", ShadowToast.getTextOfLatestToast());
		// Clearing the toast makes the next call wait for a fresh message instead of passing on
		// this one.
		ShadowToast.reset();
	}

	private static JSONObject post(String path, HashMap<String, String> p) throws Exception {
		final String[] answer = new String[1];
		HttpUtils.executePost(path, p, new HttpRequestListener() {
			public void onSuccess(String r) {
				answer[0] = r;
			}

			public void onFailure(int c, String r) {
				// A failure answers with an empty JSON object so the wait ends at once; a caller
				// that then reads data from it throws.
				answer[0] = "{}";
			}
		});
		waitFor(() -> answer[0] != null);
		return new JSONObject(answer[0]);
	}

	@Test
	public void walletFromMeTab() throws Exception {
		loginDemo();
		AbaseApp.SaveAddress("海淀区", "10101");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((RadioButton) main.findViewById(R.id.my)).setChecked(true);
		// Runs the work posted by the tab change before the wallet row is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		Intent in = click(main, R.id.ll_qb);
		assertEquals(WalletsActivity.class.getName(), in.getComponent().getClassName());
		final WalletsActivity w = open(WalletsActivity.class, in);
		// is_jh is only filled in once the wallets/money answer has arrived.
		waitFor(() -> text(w, R.id.is_jh).length() > 0);
		assertEquals("500.00", text(w, R.id.tv_monery));
		// wallets/money answers 未激活 while the user has no wallet_password.
		assertEquals("未激活", text(w, R.id.is_jh));
		assertEquals("设置支付密码", text(w, R.id.tv_mm));
		assertFalse(spinning(w));
	}

	@Test
	public void historyPagesOfTenAndEmpty() throws Exception {
		loginDemo();
		Activity mx = open(WalletsPayMXActivity.class, click(wallet(), R.id.tv_mx));
		final ListView list = (ListView) mx.findViewById(R.id.pay_list);
		// The list gets its wrapping adapter once the first page has been shown.
		waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter);
		final HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
		// trade_list pages ten at a time by default and lists trades newest first.
		assertEquals(10, a.getWrappedAdapter().getCount());
		assertTrue(((String) a.getItem(1)).startsWith("2017-01-01 10:00:00 余额充值 +￥300.00"));
		// The last adapter position holds the footer view, and its first child is the load-more
		// control.
		View footer = ((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(0);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		// The second page brings a single trade, eleven in all, and the test expects the footer to
		// go away after a short page.
		waitFor(() -> a.getWrappedAdapter().getCount() == 11);
		assertEquals(View.GONE, footer.getVisibility());

		// Registers a fresh user through POST user, which starts with money 0.00 and no trades, so
		// its history is empty.
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("login", "newbie");
		p.put("password", "654321");
		post("user", p);
		// The same form logs the new user in, and its token replaces the demo user's.
		AbaseApp.SaveToken(post("user/login", p).getJSONObject("data").getString("token"), 1);
		final Activity empty = open(WalletsPayMXActivity.class, null);
		waitFor(() -> empty.findViewById(R.id.tv_more).getVisibility() == View.VISIBLE);
		assertEquals("暂无交易记录", text(empty, R.id.tv_more));
		assertEquals(View.GONE, empty.findViewById(R.id.pay_list).getVisibility());
	}

	@Test
	public void setPasswordWithSmsCode() throws Exception {
		loginDemo();
		Intent in = click(wallet(), R.id.ll_zfmm);
		final Activity phone = open(WalletsPhoneActivity.class, in);
		assertEquals("当前绑定手机号\n13800138000", text(phone, R.id.phoneNumber));
		EditText et = (EditText) phone.findViewById(R.id.pcode_et);
		// An empty code field is refused on the screen itself.
		assertEquals(null, click(phone, R.id.phone_sure)); // no code asked for, none typed
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		assertEquals("", et.getText().toString());
		phone.findViewById(R.id.pcodeTv).performClick();
		// Asking for a code calls wallets/validate_mobile, and the label only counts down once
		// that succeeds.
		waitFor(() -> text(phone, R.id.pcodeTv).endsWith("秒后重发"));
		assertFalse(spinning(phone));
		// The server keeps the code on the user record, so the test reads it from there.
		String code = smsCode("demo");
		// Idling 61 seconds of Robolectric time runs the countdown out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新发送", text(phone, R.id.pcodeTv));
		// the server checks the typed code when the password is set
		et.setText("000000".equals(code) ? "111111" : "000000");
		// The app opens the password screen without checking the code; only set_password refuses
		// the wrong one.
		Activity early = open(WalletsPhonePWDActivity.class, click(phone, R.id.phone_sure));
		EditText input = (EditText) early.findViewById(R.id.psw_input);
		go(input, "123456");
		go(input, "123456");
		early.findViewById(R.id.psd_sure).performClick();
		// set_password keeps verification_code after this refusal, so the real code still works on
		// the retry below.
		toast("验证码错误");
		Activity again = open(WalletsPhoneActivity.class, in);
		((EditText) again.findViewById(R.id.pcode_et)).setText(code);
		Intent next = click(again, R.id.phone_sure);
		assertEquals(WalletsPhonePWDActivity.class.getName(), next.getComponent().getClassName());

		Activity pwd = open(WalletsPhonePWDActivity.class, next);
		input = (EditText) pwd.findViewById(R.id.psw_input);
		View sure = pwd.findViewById(R.id.psd_sure);
		go(input, "123456");
		// After the first six digits the screen asks for them a second time.
		assertEquals("请再次输入密码", text(pwd, R.id.text_psd));
		go(input, "654321");
		// Two entries that differ are refused and the confirm button stays hidden.
		assertEquals("两次密码输入不一致，请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, sure.getVisibility());
		go(input, "123456");
		go(input, "123456");
		assertEquals(View.VISIBLE, sure.getVisibility());
		// set_password stores the password and deletes the code, so the same code cannot be used
		// twice.
		sure.performClick();
		toast("支付密码设置成功");
		assertTrue(pwd.isFinishing());
		WalletsActivity w = wallet();
		// wallets/money reports 已激活 as soon as wallet_password is set.
		assertEquals("已激活", text(w, R.id.is_jh));
		assertEquals("修改支付密码", text(w, R.id.tv_mm));
	}

	@Test
	public void payOrderWithWallet() throws Exception {
		loginDemo();
		// nums names the order to pay; wallet_pay splits it on commas, underscores or spaces.
		Intent in = new Intent().putExtra("buy", false).putExtra("nums", "201701050001");
		go((EditText) open(WalletsPhonePWDActivity.class, in).findViewById(R.id.psw_input), "246810");
		// wallet_pay refuses before any password comparison while the user has no wallet password.
		toast("请先设置支付密码");
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("access_token", AbaseApp.getToken());
		// The answer names only the phone number, never the code, which the assertion below
		// checks.
		String sent = post("wallets/validate_mobile", p).toString();
		String code = smsCode("demo");
		assertFalse(sent.contains(code));
		p.put("validate_val", code);
		p.put("wallet_password", "246810");
		p.put("wallet_password_confirm", "246810");
		post("wallets/set_password", p);

		Activity pay = open(WalletsPhonePWDActivity.class, in);
		assertEquals("确认支付", text(pay, R.id.tv_name));
		EditText input = (EditText) pay.findViewById(R.id.psw_input);
		// An empty entry is refused by the app before any request is sent.
		go(input, "");
		assertEquals("请正确输入密码,进行支付", ShadowToast.getTextOfLatestToast());
		go(input, "111111");
		// The server refuses a wrong password and takes no money, yet the screen still moves on to
		// OrderActivity.
		toast("支付密码错误");
		assertEquals(OrderActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
		assertEquals("500.00", text(wallet(), R.id.tv_monery));

		pay = open(WalletsPhonePWDActivity.class, in);
		go((EditText) pay.findViewById(R.id.psw_input), "246810");
		toast("支付成功");
		assertEquals(OrderActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
		// 500.00 less the order's goods plus freight of 54.60 leaves 445.40.
		assertEquals("445.40", text(wallet(), R.id.tv_monery));
		go((EditText) open(WalletsPhonePWDActivity.class, in).findViewById(R.id.psw_input), "246810");
		// The order is now paid, and wallet_pay only accepts orders still in wait_pay.
		toast("订单201701050001不是待付款状态");
		final ListView list = (ListView) open(WalletsPayMXActivity.class, null).findViewById(R.id.pay_list);
		waitFor(() -> list.getAdapter() != null);
		// Each payment adds a trade of time, kind, order number, -￥amount and the balance
		// afterwards.
		assertTrue(((String) list.getAdapter().getItem(1)).contains("订单支付 201701050001 -￥54.60 余额￥445.40"));
	}

	@Test
	public void failedRequestsCloseTheSpinner() throws Exception {
		// Without a token, validate_mobile's user lookup answers 请先登录.
		final Activity phone = open(WalletsPhoneActivity.class, new Intent().putExtra("tel", "13800138000"));
		phone.findViewById(R.id.pcodeTv).performClick(); // not logged in
		toast("请先登录");
		assertFalse(spinning(phone));
		assertEquals("重新发送", text(phone, R.id.pcodeTv));
		loginDemo();
		// The screens are opened and filled while the server is up, so only the last request of
		// each meets the outage.
		final Activity set = open(WalletsPhonePWDActivity.class, new Intent().putExtra("yzm", "123456"));
		EditText input = (EditText) set.findViewById(R.id.psw_input);
		go(input, "123456");
		go(input, "123456");
		final Activity pay = open(WalletsPhonePWDActivity.class, new Intent().putExtra("buy", false).putExtra("nums", "201701050001"));
		// From here every API call answers 503 until it is switched off.
		offline(true);
		try {
			failed(open(WalletsActivity.class, null));
			phone.findViewById(R.id.pcodeTv).performClick();
			failed(phone);
			assertEquals("重新发送", text(phone, R.id.pcodeTv));
			set.findViewById(R.id.psd_sure).performClick();
			failed(set);
			go((EditText) pay.findViewById(R.id.psw_input), "246810");
			failed(pay);
			Activity mx = open(WalletsPayMXActivity.class, null);
			failed(mx);
			ListView list = (ListView) mx.findViewById(R.id.pay_list); // pulled down with nothing loaded
			// Pulls the empty list down 390 pixels; nothing is asserted, so the gesture only has
			// to not throw.
			list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
			list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
			list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 400, 0));
		} finally {
			// Turns the server back on even when an assertion above fails.
			offline(false);
		}
	}

	@Test
	public void topUpStaysUnpaid() throws Exception {
		loginDemo();
		Activity cz = open(WalletsCZActivity.class, click(wallet(), R.id.ll_chongzhi));
		// An empty amount is refused on the screen and starts no activity.
		assertEquals(null, click(cz, R.id.btn_cz));
		assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
		((EditText) cz.findViewById(R.id.cz_monery)).setText("50");
		Intent in = click(cz, R.id.btn_cz);
		final Activity three = open(WalletsThreePayActivity.class, in);
		assertEquals("余额充值", text(three, R.id.tv_pay_title));
		assertEquals("￥50", text(three, R.id.tv_pay_monery));
		three.findViewById(R.id.btn_pay).performClick();
		// The state text carries wallets/save_details' refusal, because no server route ever marks
		// a top-up paid.
		waitFor(() -> text(three, R.id.tv_pay_state).length() > 0);
		assertEquals("充值未成功：支付未完成，余额未变更", text(three, R.id.tv_pay_state));
		// The unpaid top-up leaves the seed balance unchanged.
		assertEquals("500.00", text(wallet(), R.id.tv_monery));
	}
}

package com.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.example.abase.AbaseApp;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.stubserver.ShopServer;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;

import java.util.HashMap;
import java.util.concurrent.Callable;

/** Starts the stub shop server once per JVM, points the app at it and resets its data before each test. */
public abstract class ShopTestBase {
	private static ShopServer server;

	@BeforeClass
	public static void startServer() {
		if (server == null) {
			server = ShopServer.start(0);
			System.setProperty("sfshop.host", server.url());
		}
	}

	@Before
	public void resetServer() {
		server.reset();
	}

	/** Makes every API request fail (503) until called with false or the next test starts. */
	public static void offline(boolean on) {
		server.offline(on);
	}

	/** The SMS code that the stub server last sent to the user's phone. */
	public static String smsCode(String login) {
		return server.smsCode(login);
	}

	/** Whether the screen's loading spinner (BaseActivity.showProgressBar) shows. */
	public static boolean spinning(Activity a) {
		ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof ProgressBar && content.getChildAt(i).getVisibility() == View.VISIBLE) return true;
		return false;
	}

	/** Logs the seed user in the way LoginActivity does, keeping the app's session cookie. */
	public static void loginDemo() throws Exception {
		final String[] answer = new String[1];
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("login", "demo");
		params.put("password", "123456");
		HttpUtils.executePost("user/login", params, new HttpRequestListener() {
			@Override
			public void onSuccess(String result) {
				answer[0] = result;
			}

			@Override
			public void onFailure(int errCode, String reason) {
				answer[0] = reason;
			}
		});
		waitFor(() -> answer[0] != null);
		AbaseApp.SaveToken(new JSONObject(answer[0]).getJSONObject("data").getString("token"), 1);
	}

	/** Idles the main looper until the condition holds (answers arrive on a background thread). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("condition not met in time");
	}
}

/*
 * Checks how AbaseApp stores the token and address, and how HttpUtils.executeGet calls back
 * against the stub shop server: with the body on success, the HTTP status for a missing path and
 * -1 when the server is down, each time on the main looper. The down case stops the shared server
 * and starts a new one on the same port in a finally block, so tests that run afterwards still
 * reach it.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.example.abase.AbaseApp;
import com.example.httputils.HttpRequestListener;
import com.example.httputils.HttpUtils;
import com.example.stubserver.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.URI;

/** Issue 3: the rules of AbaseApp and HttpUtils that every screen relies on. */
@RunWith(RobolectricTestRunner.class)
public class InfrastructureTest extends ShopTestBase {

	@Test
	public void tokenAndAddress() {
		// With no token saved, getToken gives the four-letter string "null" and not a null
		// reference, and removeToken returns it to that value.
		assertEquals("null", AbaseApp.getToken());
		AbaseApp.SaveToken("abc", 1);
		assertEquals("abc", AbaseApp.getToken());
		AbaseApp.removeToken();
		assertEquals("null", AbaseApp.getToken());
		assertNull(AbaseApp.getAddress());
		AbaseApp.SaveAddress("海淀区", "10101");
		assertEquals("海淀区", AbaseApp.getAddress().get("name"));
		assertEquals("10101", AbaseApp.getAddress().get("air_id"));
	}

	/** Returns {onSuccess body or null, failure code or null, ran on main thread}. */
	static Object[] call(String path) throws Exception {
		// Both callbacks set slot 2, so waiting on it ends on success and on failure alike.
		final Object[] out = new Object[3];
		HttpUtils.executeGet(null, path, null, new HttpRequestListener() {
			public void onSuccess(String result) {
				out[2] = Looper.myLooper() == Looper.getMainLooper();
				out[0] = result;
			}

			public void onFailure(int errCode, String reason) {
				out[2] = Looper.myLooper() == Looper.getMainLooper();
				out[1] = errCode;
			}
		});
		waitFor(() -> out[2] != null);
		return out;
	}

	@Test
	public void httpCallbacks() throws Exception {
		Object[] ok = call("areas/provinces");
		assertTrue(((String) ok[0]).contains("北京市"));
		assertEquals(true, ok[2]);
		Object[] missing = call("no/such/path");
		assertEquals(404, missing[1]);
		assertEquals(true, missing[2]);
		// the shop host down: the I/O error reaches onFailure
		Field f = ShopTestBase.class.getDeclaredField("server");
		f.setAccessible(true);
		// The port is read before stopping, so the replacement server listens at the same URL.
		int port = URI.create(((ShopServer) f.get(null)).url()).getPort();
		((ShopServer) f.get(null)).stop();
		try {
			Object[] down = call("areas/provinces");
			assertEquals(-1, down[1]);
			assertEquals(true, down[2]);
		} finally {
			// The new server goes back into the base class's static field even when an assertion
			// fails.
			f.set(null, ShopServer.start(port));
		}
	}
}

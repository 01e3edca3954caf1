package com.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.stubserver.ShopServer;

import org.junit.Before;
import org.junit.BeforeClass;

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

/*
 * Entry points differ only in method and body. GET and DELETE put params in the query string,
 * executePost sends them form-encoded, and getHttpData sends a JSON body; all of them funnel into
 * request. request percent-encodes stray characters in the path and runs one HttpURLConnection per
 * call. It then hands the status code and text to a Handler bound to the main looper.
 */
package com.example.httputils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.example.constants.Constants;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests to Constants.BASE_URL + path on a background thread; the listener is called on the
 * main thread. A non-2xx answer or an exception goes to onFailure.
 */
public class HttpUtils {
	/**
	 * A cached pool starts a new thread whenever none is idle, so simultaneous requests run side
	 * by side rather than queueing.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public static void executeGet(Context context, String path, Map<String, String> params,
			HttpRequestListener listener) {
		request("GET", withQuery(path, params), null, null, listener);
	}

	public static void executeDelete(Context context, String path, Map<String, String> params,
			HttpRequestListener listener) {
		request("DELETE", withQuery(path, params), null, null, listener);
	}

	public static void executePost(String path, HashMap<String, String> params,
			HttpRequestListener listener) {
		// params must not be null here, because encode iterates it directly; withQuery checks for
		// null first.
		request("POST", path, "application/x-www-form-urlencoded; charset=UTF-8",
				encode(params), listener);
	}

	public static void getHttpData(String path, JSONObject json, HttpRequestListener listener) {
		request("POST", path, "application/json; charset=UTF-8", json.toString(), listener);
	}

	private static String withQuery(String path, Map<String, String> params) {
		if (params == null || params.isEmpty()) {
			return path;
		}
		// Example: "/items?page=1" with {q: "a b"} gives "/items?page=1&q=a+b". Without an
		// existing "?", the separator is "?".
		return path + (path.contains("?") ? "&" : "?") + encode(params);
	}

	private static String encode(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// String.valueOf turns a null value into the text "null". Parameter order follows
				// the map's iteration order.
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this wrap only satisfies the checked exception.
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	/** Percent-encodes spaces and non-ASCII characters that callers put into paths by hand. */
	private static String ascii(String s) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); ) {
			// The loop walks by code point, so a surrogate pair is encoded as one character. For
			// example, é becomes %C3%A9.
			int cp = s.codePointAt(i);
			int n = Character.charCount(cp);
			// Printable ASCII passes through unchanged, including the ?, & and = that withQuery
			// inserts, so the built query survives. A space becomes "+" because URLEncoder uses
			// form encoding.
			if (cp <= ' ' || cp > '~') {
				sb.append(URLEncoder.encode(s.substring(i, i + n), "UTF-8"));
			} else {
				sb.append(s, i, i + n);
			}
			i += n;
		}
		return sb.toString();
	}

	private static void request(final String method, final String path, final String contentType,
			final String body, final HttpRequestListener listener) {
		// The Handler is bound to the main looper, so callbacks land on the main thread no matter
		// which thread called.
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// -1 is never a real HTTP status, so it always routes to onFailure.
				int code = -1;
				String text;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(Constants.BASE_URL
							+ ascii(path)).openConnection();
					conn.setRequestMethod(method);
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					if (body != null) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", contentType);
						OutputStream out = conn.getOutputStream();
						out.write(body.getBytes("UTF-8"));
						// The body is written and the stream closed before getResponseCode, which
						// sends the request and reads the status.
						out.close();
					}
					code = conn.getResponseCode();
					if (code >= 200 && code < 300) {
						text = read(conn.getInputStream());
					} else {
						// A non-2xx answer is reported as the code plus the status message, such
						// as "404 Not Found"; its body is not read.
						text = code + " " + conn.getResponseMessage();
					}
					conn.disconnect();
				} catch (Exception e) {
					// The reset matters when a 2xx code was already read: a body read that then
					// fails still reaches onFailure.
					code = -1;
					text = e.toString();
				}
				final int c = code;
				final String t = text;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (c >= 200 && c < 300) {
							listener.onSuccess(t);
						} else {
							listener.onFailure(c, t);
						}
					}
				});
			}
		});
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		in.close();
		// Bytes are collected first and decoded once, so a UTF-8 character split across two
		// 4096-byte reads still decodes correctly.
		return bos.toString("UTF-8");
	}
}

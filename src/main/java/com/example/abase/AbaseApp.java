/*
 * Holds process-wide state for the app. onCreate stores the application context, sets up the image
 * loader singleton, and installs an in-memory CookieManager as the default CookieHandler, so
 * java.net connections in this process share cookies. The static helpers read and write strings in
 * one private preferences file, "sfshop", so no getter or setter works before onCreate has set
 * context. Most getters fall back to "" for a missing key; getToken and getAddress use their own
 * defaults.
 */
package com.example.abase;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.example.model.Person;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.HashMap;

/**
 * Application: session values kept in SharedPreferences, image loader set-up and the HTTP cookie
 * store for this process.
 */
public class AbaseApp extends Application {
	private static Context context;
	public static Person person;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// The singleton may already be initialized, and initializing it a second time is not
		// allowed, so init is guarded.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		}
		// A CookieManager built with no store keeps cookies in memory only, so they last only for
		// the life of the process.
		CookieHandler.setDefault(new CookieManager());
	}

	public static Context getContext() {
		return context;
	}

	private static SharedPreferences sp() {
		return context.getSharedPreferences("sfshop", Context.MODE_PRIVATE);
	}

	private static void put(String key, String value) {
		// commit() writes to disk synchronously on the calling thread before returning.
		sp().edit().putString(key, value).commit();
	}

	private static String get(String key) {
		return sp().getString(key, "");
	}

	/** "null" (the text) when nobody is logged in. */
	public static String getToken() {
		return sp().getString("token", "null");
	}

	/**
	 * Only the token text is stored; type is not used.
	 */
	public static void SaveToken(String token, int type) {
		put("token", token);
	}

	public static void removeToken() {
		sp().edit().remove("token").commit();
	}

	/** Keeps the user name only; the password is not stored. */
	public static void SaveUser(String name, String psw) {
		put("user_name", name);
	}

	public static void SaveCookie(String cookie) {
		put("cookie", cookie);
	}

	public static HashMap<String, String> getAddress() {
		// Only the presence of air_id decides. If area_name exists without air_id, the result is
		// still null.
		if (!sp().contains("air_id")) {
			return null;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("name", get("area_name"));
		map.put("air_id", get("air_id"));
		return map;
	}

	public static void SaveAddress(String name, String id) {
		// Both keys go into one edit, so they are committed together.
		sp().edit().putString("area_name", name).putString("air_id", id).commit();
	}

	public static void saveTitle(String s) {
		put("title", s);
	}

	public static String getTitle() {
		return get("title");
	}

	public static void save_hot(String s) {
		put("hot", s);
	}

	public static String getHot() {
		return get("hot");
	}

	public static void save_type(String s) {
		put("type", s);
	}

	public static String get_type() {
		return get("type");
	}

	public static void save_type_pro(String s) {
		put("type_pro", s);
	}

	public static String get_type_pro() {
		return get("type_pro");
	}

	public static void saveDS(String s) {
		put("ds", s);
	}

	public static String getDS() {
		return get("ds");
	}

	public static void save_sales(String s) {
		put("sales", s);
	}

	public static String getSales() {
		return get("sales");
	}
}

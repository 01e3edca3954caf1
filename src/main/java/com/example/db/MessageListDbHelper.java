/*
 * Opens message_list.db at version 1 and creates two tables on first open: hot with one text
 * column, and shoppingCar with ten text columns for a cart line. getInstance hands out one shared
 * helper, built lazily.
 */
package com.example.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Tables for MessageListDao: search history (hot) and the local cart (shoppingCar). */
public class MessageListDbHelper extends SQLiteOpenHelper {
	private static MessageListDbHelper instance;

	public MessageListDbHelper(Context context) {
		super(context, "message_list.db", null, 1);
	}

	public static synchronized MessageListDbHelper getInstance(Context context) {
		if (instance == null) {
			// The application context keeps the long-lived helper from holding on to an activity.
			instance = new MessageListDbHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table hot(tv text)");
		db.execSQL("create table shoppingCar(token text, product_id text, num text, price text,"
				+ " old_price text, name text, sku text, ready text, market_price text, cover_url text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

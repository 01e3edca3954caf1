/*
 * Keeps a local SQLite shopping cart (table shoppingCar) and a list of saved search texts (table
 * hot). Every value is stored as text through String.valueOf, so a null token is stored as the
 * text "null". Cart rows are keyed by token and product_id. Each static method opens its own
 * helper and database, runs a lookup or write, and in most paths closes both.
 */
package com.example.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.example.model.ShoopingItem;

import java.util.ArrayList;
import java.util.List;

public class MessageListDao {
	
	private MessageListDbHelper dbHelper;

	public MessageListDao(Context context) {
		dbHelper = MessageListDbHelper.getInstance(context);
	}
	/**
	 * Adds a product to the cart for this token. If a row already exists, the passed num and other
	 * fields are ignored and only the stored count goes up by one.
	 */
	public static boolean insertMessage(Context context, String token, String product_id,
			int num, String price, String old_price,String name, String sku, Boolean ready,String market_price, String cover_url){
		MessageListDbHelper db = new MessageListDbHelper(context);
		SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();// 获取SQLiteDatabase
		String result=cartNum(sqLiteDatabase, "shoppingCar","num",product_id,token);// 检查当前数据库中是否存在此消息
		String sql = "";
		Object[] args;
		// cartNum returns "" when no row matches, so an empty result means the product is new for
		// this token.
		if (result.equals("")){
		sql = "insert into shoppingCar(token,product_id,num,price,old_price,name,sku,ready,market_price,cover_url) values (?,?,?,?,?,?,?,?,?,?)";// SQL语句
		args = new Object[] {String.valueOf(token),String.valueOf(product_id),String.valueOf(num),String.valueOf(price),String.valueOf(old_price),
				String.valueOf(name),String.valueOf(sku),String.valueOf(ready),String.valueOf(market_price),String.valueOf(cover_url)};
		}else{
			sql="update shoppingCar set num= ? where token = ? and product_id = ? ";
			// The stored count is text, so it is parsed and added to: a stored "2" becomes "3".
			args = new Object[] {String.valueOf(Integer.parseInt(result)+1),String.valueOf(token),String.valueOf(product_id)};
			
		}
		boolean b = false;
		sqLiteDatabase.execSQL(sql, args);// 执行sql语句
		sqLiteDatabase.close();// 关闭数据库
		db.close();// 关闭数据库链接
		return b;
	}	
	
	
	/**
	 * Moves the cart rows stored under the text "null" to the given token. Returns true when there
	 * were none to move and false after moving them.
	 */
	public static boolean updateMessage(Context context, String token){
		MessageListDbHelper db = new MessageListDbHelper(context);
		SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();// 获取SQLiteDatabase
		String result=guestCartNum(sqLiteDatabase);// 检查当前数据库中是否存在此消息
		String sql = "";
		boolean b=true;
		if (!(result.equals(""))){
			sql="update shoppingCar set token= ? where token ='null'";
			b=false;
					sqLiteDatabase.execSQL(sql, new Object[] {String.valueOf(token)});// 执行sql语句
					sqLiteDatabase.close();// 关闭数据库
		}
		db.close();// 关闭数据库链接
		return b;
	}	
	
	/**
	 * Returns the num of the last row whose token is the text "null", or "" when there is none or
	 * the query fails.
	 */
	private static String guestCartNum(SQLiteDatabase db) { 
		String result="";
	    Cursor cursor = null ; 
	    try { 
	        cursor = db.rawQuery( "select * from shoppingCar where token = ?  " , new String[] {"null"}); 
                 while (cursor.moveToNext()) {
                	 result=cursor.getString(cursor.getColumnIndex("num"));
					Log.i("TAG", result);
				}
	    } catch (Exception e) { 
	        Log.e( "TAG" , "checkColumnExists1..." + e.getMessage()); 
	    } finally { 
	        if (cursor != null && !cursor.isClosed()) { 
	            cursor.close(); 
	        } 
	    } 
	    return result; 
	} 
	
	/**
	 * Saves a search text only if the same text is not already in hot, so each text is stored
	 * once.
	 */
	public static void insertMessageByText(Context context, String text) {
		MessageListDbHelper db = new MessageListDbHelper(context);
		SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();// 获取SQLiteDatabase
		String result = check(sqLiteDatabase, "tv", text);// 检查当前数据库中是否存在此消息
		String sql = "";
		if (result.equals("")){
			sql = "insert into hot(tv) values (?)";// SQL语句
			sqLiteDatabase.execSQL(sql, new Object[] {String.valueOf(text)});
		}
		sqLiteDatabase.close();// 关闭数据库
		db.close();// 关闭数据库链接
	}	
	
	/**
	 * Returns the num of the last row matching token and product_id, or "" if none matches or the
	 * query fails. The tableName and columnName arguments are not used by the query.
	 */
	private static String cartNum(SQLiteDatabase db, String tableName,
			String columnName,String id,String token) { 
		String result="";
	    Cursor cursor = null ; 
	    try { 
	        // A null token was stored as the text "null", so it is looked up the same way.
	        cursor = db.rawQuery( "select * from shoppingCar where token = ? and product_id = ? " , new String[] {String.valueOf(token),id}); 
                 while (cursor.moveToNext()) {
                	 result=cursor.getString(cursor.getColumnIndex("num"));
					Log.i("TAG", result);
				}
	    } catch (Exception e) { 
	        Log.e( "TAG" , "checkColumnExists1..." + e.getMessage()); 
	    } finally { 
	        if (cursor != null && !cursor.isClosed()) { 
	            cursor.close(); 
	        } 
	    } 
	    return result; 
	} 
	
	/**
	 * Returns the text itself when it is already stored in hot, otherwise "".
	 */
	private static String check(SQLiteDatabase db, String columnName,
			String id) { 
		String result="";
	    Cursor cursor = null ; 
	    try { 
	        cursor = db.rawQuery( "select * from hot where tv = ? " , new String[] {id}); 
                 while (cursor.moveToNext()) {
                	 result=cursor.getString(cursor.getColumnIndex("tv"));
					Log.i("TAG", result);
				}
	    } catch (Exception e) { 
	        Log.e( "TAG" , "checkColumnExists1..." + e.getMessage()); 
	    } finally { 
	        if (cursor != null && !cursor.isClosed()) { 
	            cursor.close(); 
	        } 
	    } 
	    return result; 
	} 
	/**
	 * The empty where clause removes every row in hot. Returns true only if at least one row was
	 * deleted.
	 */
	public Boolean delete(Context context) {
		MessageListDbHelper db = new MessageListDbHelper(context);
		SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();// 获取SQLiteDatabase
		return sqLiteDatabase.delete("hot", "", new String[] {}) > 0 ? true : false;
	}
	
	/**
	 * Removes only the rows in hot whose text equals name.
	 */
	public Boolean delete(Context context,String name) {
		MessageListDbHelper db = new MessageListDbHelper(context);
		SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();// 获取SQLiteDatabase
		return sqLiteDatabase.delete("hot", "tv=?", new String[] {name}) > 0 ? true : false;
	}
	
	/**
	 * Returns all saved texts sorted in descending text order. If the query fails, whatever was
	 * read so far is returned.
	 */
	public static List<String> getAllHot(Context context){
		List<String> lists = new ArrayList<String>();
		MessageListDbHelper db = new MessageListDbHelper(context);
		SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();// 获取SQLiteDatabase
		Cursor cursor = null ; 
		try {  
			cursor = sqLiteDatabase.rawQuery("select * from hot order by tv desc", new String[] {  });
			while (cursor.moveToNext()) {
				String s = cursor.getString(cursor.getColumnIndex("tv"));
				lists.add(s);
				Log.i("TAG", s);
			}
		} catch (Exception e) { 
			Log.e( "TAG" , "checkColumnExists1..." + e.getMessage()); 
		} finally { 
			if (cursor != null && !cursor.isClosed()) { 
				cursor.close(); 
			} 
		}
		return lists;
	}
	
	/**
	 * Deletes the rows for this product and token. Returns true whenever no exception is thrown,
	 * even if no row matched.
	 */
	public static boolean deleteMessage(Context context, String token, String product_id){
		boolean b;
		MessageListDbHelper db = new MessageListDbHelper(context);
		SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();// 获取SQLiteDatabase
		try{
		String whereClause="product_id=? and token =?";
		String[] whereArgs={product_id,String.valueOf(token)};
		sqLiteDatabase.delete("shoppingCar",whereClause, whereArgs);
		b=true;
		}catch (Exception e){
			b=false;
			e.toString();
		}		
		sqLiteDatabase.close();// 关闭数据库
		db.close();// 关闭数据库链接
		
		return b;
	}
	
	

	/**
	 * Builds one ShoopingItem per cart row for the token. Returns an empty list when there are no
	 * rows, and null if anything throws, so callers must check for null.
	 */
	public static List<ShoopingItem> querMessageALL(Context context, String token ) {
		MessageListDbHelper db = new MessageListDbHelper(context);
		SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();// 获取SQLiteDatabase
		List<ShoopingItem> lists = new ArrayList<ShoopingItem>();
		try{
		Cursor cursor = sqLiteDatabase.rawQuery("select * from shoppingCar where token = ?" ,
				new String[] {String.valueOf(token)});
		while (cursor.moveToNext()) {
			ShoopingItem s = new ShoopingItem();
			s.setProduct_id(cursor.getString(cursor.getColumnIndex("product_id")));
			s.setName(cursor.getString(cursor.getColumnIndex("name")));
			// num is stored as text and parsed back here. A non-numeric value throws and leads to
			// the null return.
			s.setNum(Integer.parseInt(cursor.getString(cursor.getColumnIndex("num"))));
			s.setPrice(cursor.getString(cursor.getColumnIndex("price")));
			s.setOld_price(cursor.getString(cursor.getColumnIndex("old_price")));
			s.setSku(cursor.getString(cursor.getColumnIndex("sku")));
			s.setMarket_price(cursor.getString(cursor.getColumnIndex("market_price")));
			// ready was stored as the text of a Boolean, so only the exact text "true" maps to
			// true.
			s.setReady(cursor.getString(cursor.getColumnIndex("ready")).equals("true") ? true:false);
			s.setCover_url(cursor.getString(cursor.getColumnIndex("cover_url")));
			lists.add(s);
		}
		}catch (Exception e){
			e.toString();
			return null;
			
		}

		sqLiteDatabase.close();// 关闭数据库
		db.close();// 关闭数据库链接
		
		return lists;
	}
	/**
	 * Returns the stored count text of each row matching token and product_id, normally zero or
	 * one entry. If the query throws, the list read so far is returned.
	 */
	public static List<String> queryMessageNum(Context context, String token,String id ) {
        MessageListDbHelper db = new MessageListDbHelper(context);
        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();// 获取SQLiteDatabase
        List<String> lists = new ArrayList<String>();
        try{
            Cursor cursor = sqLiteDatabase.rawQuery("select * from shoppingCar where token = ? and product_id = ? " ,
                    new String[] {String.valueOf(token),id});
            while (cursor.moveToNext()) {
                String s = cursor.getString(cursor.getColumnIndex("num"));
                Log.i("TAG", s);
                lists.add(s);
            }
        }catch (Exception e){
            e.toString();
            return lists;
        }

        sqLiteDatabase.close();// 关闭数据库
        db.close();// 关闭数据库链接
        Log.i("TAG", lists.size()+"ssssssssssss");
        return lists;
    }

}

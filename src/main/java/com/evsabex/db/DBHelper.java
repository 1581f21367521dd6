/*
 * Keeps two on-device SQLite tables: Product, one row per added item with its details, quantity
 * and attribute string, and Wish_List, a list of product ids. Callers add rows from maps, then
 * read them back as maps, as "id:qty" text or as a JSON body, update quantities, delete rows and
 * count them. Every method opens the database and closes it before returning, so no connection is
 * held between calls.
 */
package com.evsabex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evsabex.httputil.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "Product_Detais";
	private static final String DATABASE_TABLE = "Product";
	private static final int DATABASE_VERSION = 1;
	private static final String WISH_LIST_TABLE = "Wish_List";

	/**
	 * These column names are also the keys of maps returned by getAllCartItems, while
	 * addtodatabase reads its input map with different keys ("id", "Name", "value" and so on).
	 */
	public static final String id = "pid";
	public static final String Name = "name";
	public static final String Price = "price";
	public static final String ImageUrl = "image";
	public static final String ReviewCount = "reviewCount";

	public static final String ReviewSummary = "reviewSummary";
	public static final String Available = "available";
	public static final String InStock = "inStock";
	public static final String ShotDesc = "shotDesc";
	public static final String Desc = "desc";

	/**
	 * Static, so it is shared by every instance and replaced on each addtodatabase call.
	 */
	public static ContentValues val;
	/**
	 * Used only by getCartCount.
	 */
	SQLiteDatabase dbl;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Product has no primary key, so the same pid can be stored in several rows, and updateRow and
	 * delete act on all of them. In Wish_List, pids are kept unique by addtowishlist's isExist
	 * check, not by the schema.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String Create_Product_Table = "Create table " + DATABASE_TABLE
				+ " ( " + id + " Integer , " + Name + " Text , " + Price
				+ " Integer , " + ImageUrl + " Text ," + ReviewCount
				+ " Text , " + ReviewSummary + " Integer , " + Available
				+ " Integer , " + InStock + " Integer , " + ShotDesc
				+ " Text , " + Desc + " Text , quentity Text, attribute Text ) ";

		String Creat_Wish_List_Table = "Create table " + WISH_LIST_TABLE
				+ " ( _id Integer PRIMARY KEY, " + id + " Integer)";

		db.execSQL(Creat_Wish_List_Table);
		db.execSQL(Create_Product_Table);

	}

	/**
	 * Dropping both tables loses every stored item and wish list entry before onCreate rebuilds
	 * them empty.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + WISH_LIST_TABLE);
		onCreate(db);
	}

	/**
	 * Each call inserts a new row without checking for an existing pid; the quantity column is
	 * filled from the map key "value".
	 */
	public void addtodatabase(HashMap<String, String> map_val) {
		SQLiteDatabase db = this.getWritableDatabase();
		val = new ContentValues();
		val.put(id, HttpUtils.getValueFromMap(map_val, "id"));
		val.put(Name, HttpUtils.getValueFromMap(map_val, "Name"));
		val.put(Price, HttpUtils.getValueFromMap(map_val, "Price"));
		val.put(ImageUrl, HttpUtils.getValueFromMap(map_val, "ImageUrl"));
		val.put(ReviewCount,
				HttpUtils.getValueFromMap(map_val, "ReviewCount"));
		val.put(ReviewSummary,
				HttpUtils.getValueFromMap(map_val, "ReviewSummary"));
		val.put(Available, HttpUtils.getValueFromMap(map_val, "Available"));
		val.put(InStock, HttpUtils.getValueFromMap(map_val, "InStock"));
		val.put(ShotDesc,
				HttpUtils.getValueFromMap(map_val, "ShotDesc"));
		val.put(Desc, HttpUtils.getValueFromMap(map_val, "Desc"));
		val.put("quentity", HttpUtils.getValueFromMap(map_val, "value"));
		val.put("attribute",
				HttpUtils.getValueFromMap(map_val, "attribute"));

		db.insert(DATABASE_TABLE, null, val);
		db.close();
	}

	/**
	 * Returns null, not an empty list, when the table has no rows or the query fails, so callers
	 * must check for null; the attribute column is not copied into the maps.
	 */
	public ArrayList<HashMap<String, String>> getAllCartItems() {
		ArrayList<HashMap<String, String>> userList = null;
		Cursor cursor = null;
		try {
			String queryString = "SELECT * FROM " + DATABASE_TABLE;
			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.rawQuery(queryString, null);

			if (cursor != null && cursor.moveToFirst()) {
				userList = new ArrayList<HashMap<String, String>>();
				do {
					HashMap<String, String> map_val = new HashMap<String, String>();
					map_val.put(id, cursor.getString(cursor.getColumnIndex(id)));
					map_val.put(Name,
							cursor.getString(cursor.getColumnIndex(Name)));
					map_val.put(Price,
							cursor.getString(cursor.getColumnIndex(Price)));
					map_val.put(ImageUrl,
							cursor.getString(cursor.getColumnIndex(ImageUrl)));
					map_val.put(ReviewCount,
							cursor.getString(cursor.getColumnIndex(ReviewCount)));
					map_val.put(ReviewSummary, cursor.getString(cursor
							.getColumnIndex(ReviewSummary)));
					map_val.put(Available,
							cursor.getString(cursor.getColumnIndex(Available)));
					map_val.put(InStock,
							cursor.getString(cursor.getColumnIndex(InStock)));
					map_val.put(ShotDesc,
							cursor.getString(cursor.getColumnIndex(ShotDesc)));
					map_val.put(Desc,
							cursor.getString(cursor.getColumnIndex(Desc)));
					map_val.put("quentity",
							cursor.getString(cursor.getColumnIndex("quentity")));
					userList.add(map_val);

				} while (cursor.moveToNext());
			}
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			userList = null;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.deactivate();
				cursor.close();
			}
		}
		return userList;
	}

	/**
	 * Joins each row as "pid:quantity" with commas: rows (12, 1) and (40, 3) give "12:1,40:3".
	 * Returns an empty string when there are no rows or on error.
	 */
	public String getIDQty() {
		String ret_string = "";
		Cursor cursor = null;
		try {
			String queryString = "SELECT * FROM " + DATABASE_TABLE;
			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.rawQuery(queryString, null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					ret_string += cursor.getString(cursor.getColumnIndex(id));
					ret_string += ":";
					ret_string += cursor.getString(cursor
							.getColumnIndex("quentity"));
					// isLast keeps a comma from trailing after the final pair.
					ret_string += cursor.isLast() ? "" : ",";
				} while (cursor.moveToNext());
			}
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.deactivate();
				cursor.close();
			}
		}
		return ret_string;

	}

	/**
	 * Produces {"product":[{"confAttr":[...],"id":...,"qty":...}, ...]}, one entry per row in
	 * table order, with exceptions printed rather than thrown.
	 */
	public JSONObject getJson() throws JSONException {
		JSONObject ret_string = new JSONObject();
		Cursor cursor = null;
		JSONArray main_array = new JSONArray();
		try {
			String queryString = "SELECT * FROM " + DATABASE_TABLE;
			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.rawQuery(queryString, null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					JSONObject item_jb = new JSONObject();
					// The attribute column is split on ";" and each piece on ":", so "a:1;b:2"
					// becomes [{"id":"a","option":"1"},{"id":"b","option":"2"}].
					String[] split = cursor.getString(
							cursor.getColumnIndex("attribute")).split(";");
					JSONArray attr = new JSONArray();
					if (split.length > 0) {
						for (String s : split) {
							String[] min_split = s.split(":");
							// Pieces without a ":" are dropped instead of failing the row.
							if (min_split.length > 1) {
								JSONObject attr_jb = new JSONObject();
								attr_jb.put("id", min_split[0]);
								attr_jb.put("option", min_split[1]);
								attr.put(attr_jb);
							}
						}
					}
					item_jb.put("confAttr", attr);
					item_jb.put("id",
							cursor.getString(cursor.getColumnIndex(id)));
					item_jb.put("qty",
							cursor.getString(cursor.getColumnIndex("quentity")));
					main_array.put(item_jb);
				} while (cursor.moveToNext());
			}
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.deactivate();
				cursor.close();
				// "product" is set only when a cursor was opened, so if the query fails before
				// returning one, the result has no "product" key.
				ret_string.put("product", main_array);
			}
		}
		return ret_string;
	}

	/**
	 * Counts rows by reading the cursor size; returns 0 when the query fails.
	 */
	public int getCartCount() {
		int count = 0;
		Cursor cursor = null;
		try {
			dbl = this.getReadableDatabase();
			cursor = dbl.query(DATABASE_TABLE, null, null, null, null, null,
					null);
			count = cursor.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbl.close();
			if (cursor != null && !cursor.isClosed()) {
				cursor.deactivate();
				cursor.close();
			}
		}
		return count;

	}

	/**
	 * Sets the quantity on every row whose pid matches, since pids are not unique in this table.
	 */
	public void updateRow(String Ids, String qtyValue) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues args = new ContentValues();
		args.put("quentity", qtyValue);
		db.update(DATABASE_TABLE, args, id + "=?", new String[] { Ids });
		db.close();
	}

	/**
	 * Removes every row with this pid. Exceptions are printed, and the database is left open if
	 * the delete throws.
	 */
	public void delete(String Id) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.delete(DATABASE_TABLE, id + "=?", new String[] { Id });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteWishListOf(String Id) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.delete(WISH_LIST_TABLE, id + "=?", new String[] { Id });
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties only the Product table; the wish list is untouched.
	 */
	public void clearAllCart() {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.delete(DATABASE_TABLE, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * Returns true only when a new row was inserted and false when the pid is already listed.
	 * Because isExist answers false on any error, a failed check still leads to an insert.
	 */
	public boolean addtowishlist(String pid) {
		boolean b = false;
		if (!isExist(pid)) {

			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues value = new ContentValues();
			value.put(id, pid);
			db.insert(WISH_LIST_TABLE, null, value);
			db.close();
			b = true;
		}

		return b;
	}

	/**
	 * Opens its own connection and closes it, so addtowishlist can open a writable one afterwards.
	 */
	private boolean isExist(String db_id) {
		boolean ret = false;
		try {

			SQLiteDatabase db = this.getReadableDatabase();
			String Datad = "SELECT * FROM " + WISH_LIST_TABLE + " WHERE " + id
					+ "=?";

			Cursor c = db.rawQuery(Datad, new String[] { db_id });

			if (c.getCount() > 0)
				ret = true;
			else
				ret = false;
			c.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}

	/**
	 * Returns the wish list pids joined by commas, an empty string when there are none, or null if
	 * the query fails.
	 */
	public String getWishList() {
		String userList = "";
		Cursor cursor = null;
		try {
			String queryString = "SELECT * FROM " + WISH_LIST_TABLE;
			SQLiteDatabase db = this.getReadableDatabase();
			cursor = db.rawQuery(queryString, null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					userList += cursor.getString(cursor.getColumnIndex(id))
							+ ",";

				} while (cursor.moveToNext());
			}
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			userList = null;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.deactivate();
				cursor.close();
			}
		}

		// Trims the trailing comma added in the loop: pids 3 and 7 build "3,7," and return "3,7".
		if (userList != null && !userList.trim().equals(""))
			userList = userList.substring(0, userList.length() - 1);
		return userList;
	}
}

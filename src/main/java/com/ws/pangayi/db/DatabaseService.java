/*
 * Keeps a local SQLite cache for an Android app: an address table, a dot table holding Recommend
 * records, and four tables that each hold one text value. A caller builds it with a Context, calls
 * open() to create the helper and store a writable database in mDb, then uses the save, get,
 * update and delete methods, and finally calls close(). Every data method reads mDb, so none works
 * before open(). The schema is built by the inner helper's onCreate the first time the file is
 * opened. The read methods and save methods swallow exceptions, so reads then return an empty list
 * or null.
 */
package com.ws.pangayi.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ws.pangayi.activity.Login;
import com.ws.pangayi.fragment.HomeFagment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class DatabaseService {
	private final Context mCtx;
	/**
	 * Both stay null until open() sets them, and every data method depends on mDb.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private final String DATABASE_NAME = "paayi_database.db";
	private final String TAG = "DatabaseService";
	private final int DATABASE_VERSION = 1;
	private SimpleDateFormat fm = new SimpleDateFormat("yyyyMMdd");
	int pagezie = 15;

	public DatabaseService(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * getWritableDatabase creates the database file on first use, which triggers
	 * DatabaseHelper.onCreate. The method returns this, so a call such as new
	 * DatabaseService(ctx).open() yields a ready instance.
	 */
	public DatabaseService open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Closing the helper closes the database it opened. mDb keeps its reference, so open()
		// must run again before any further data call.
		mDbHelper.close();
	}

	// address
	public void saveAddressInfo(Login.Address mAddress) {
		// Stores one address keyed by mAddress.id. SQLiteDatabase.insert reports a constraint
		// failure by returning -1 instead of throwing, so an id already in the table leaves the
		// old row in place and the transaction still commits.
		try {
			mDb.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("_id", mAddress.id);
			cv.put("contactor", mAddress.contactor);
			cv.put("provincecode", mAddress.provincecode);
			cv.put("citycode", mAddress.citycode);
			cv.put("districtid", mAddress.districtid);
			cv.put("address", mAddress.address);
			cv.put("mobile", mAddress.mobile);
			cv.put("phone", mAddress.phone);
			cv.put("province", mAddress.province);
			cv.put("city", mAddress.city);
			cv.put("district", mAddress.district);
			cv.put("isprimary", mAddress.isprimary);

			// The second argument is the null-column hack, which only applies when the values are
			// empty. Here cv always holds twelve entries.
			mDb.insert("tb_adress",
					"_id,contactor,provincecode,citycode,districtid,address,mobile,phone,province,city,district,isprimary",
					cv);
			mDb.setTransactionSuccessful();
			mDb.endTransaction();
		} catch (Exception e) {

		}
	}

	// save dots
	public void saveDotInfo(HomeFagment.Recommend mRecommend) {
		// Works like saveAddressInfo but writes to tb_dot, so an existing _id keeps its old row.
		try {
			mDb.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("_id", mRecommend.id);
			cv.put("code", mRecommend.code);
			cv.put("name", mRecommend.name);
			cv.put("district", mRecommend.district);
			cv.put("addr", mRecommend.addr);
			cv.put("duty", mRecommend.duty);
			cv.put("phone", mRecommend.phone);
			cv.put("orgid", mRecommend.orgid);
			cv.put("img", mRecommend.img);
			cv.put("at", mRecommend.at);
			cv.put("cm", mRecommend.cm);
			cv.put("lat", mRecommend.lat);
			cv.put("lon", mRecommend.lon);
			cv.put("isdomestic", mRecommend.isdomestic);

			mDb.insert("tb_dot",
					"_id,code,name,district,addr,duty,phone,orgid,img,at,cm,lat,lon,isdomestic",
					cv);
			mDb.setTransactionSuccessful();
			mDb.endTransaction();
		} catch (Exception e) {

		}
	}

	// get pay dots
	public ArrayList<HomeFagment.Recommend> getDotInfo() {
		ArrayList<HomeFagment.Recommend> dot_list = new ArrayList<HomeFagment.Recommend>();
		try {
			// Reads every row with no ORDER BY, so the list follows SQLite's scan order.
			Cursor cursor = mDb.rawQuery("select * from tb_dot",
					null);
			if (null != cursor && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Stepping back from the first row puts the cursor before it, so the moveToNext
				// loop visits every row. With three rows the position goes from -1 to 0, 1 and 2,
				// and the fourth moveToNext returns false.
				cursor.moveToPrevious();
				while (cursor.moveToNext()) {
					HomeFagment.Recommend info = new HomeFagment.Recommend();
					// Columns are looked up by name. The integer _id comes back through getString
					// as its decimal text.
					info.id = cursor.getString(cursor.getColumnIndex("_id"));
					info.code = cursor.getString(cursor.getColumnIndex("code"));
					info.name = cursor.getString(cursor.getColumnIndex("name"));
					info.district = cursor.getString(cursor
							.getColumnIndex("district"));
					info.addr = cursor.getString(cursor.getColumnIndex("addr"));
					info.duty = cursor.getString(cursor.getColumnIndex("duty"));
					info.phone = cursor
							.getString(cursor.getColumnIndex("phone"));
					info.orgid = cursor
							.getString(cursor.getColumnIndex("orgid"));
					info.img = cursor.getString(cursor.getColumnIndex("img"));
					info.at = cursor.getString(cursor.getColumnIndex("at"));
					info.cm = cursor.getString(cursor.getColumnIndex("cm"));
					info.lat = cursor.getString(cursor.getColumnIndex("lat"));
					info.lon = cursor.getString(cursor.getColumnIndex("lon"));
					info.isdomestic = cursor.getString(cursor
							.getColumnIndex("isdomestic"));

					dot_list.add(info);
				}
			}
			cursor.close();
		} catch (Exception e) {
		}

		// The list is empty when the table has no rows or when any step above threw.
		return dot_list;
	}

	// Query conditions
	public ArrayList<HomeFagment.Recommend> getDotInfo(String name) {
		ArrayList<HomeFagment.Recommend> dot_list = new ArrayList<HomeFagment.Recommend>();
		try {
			// The search text is bound as a parameter, so it never becomes part of the SQL. A % or
			// _ inside it still acts as a wildcard. For "Bank" the pattern %Bank% matches "Central
			// Bank Dot", and SQLite's LIKE ignores ASCII case. A null name turns into the pattern
			// %null%.
			Cursor cursor = mDb.rawQuery(
					"SELECT * FROM tb_dot WHERE name LIKE ?",
					new String[] { "%" + name + "%" });
			if (null != cursor && cursor.getCount() > 0) {
				cursor.moveToFirst();
				cursor.moveToPrevious();
				while (cursor.moveToNext()) {
					HomeFagment.Recommend info = new HomeFagment.Recommend();
					info.id = cursor.getString(cursor.getColumnIndex("_id"));
					info.code = cursor.getString(cursor.getColumnIndex("code"));
					info.name = cursor.getString(cursor.getColumnIndex("name"));
					info.district = cursor.getString(cursor
							.getColumnIndex("district"));
					info.addr = cursor.getString(cursor.getColumnIndex("addr"));
					info.duty = cursor.getString(cursor.getColumnIndex("duty"));
					info.phone = cursor
							.getString(cursor.getColumnIndex("phone"));
					info.orgid = cursor
							.getString(cursor.getColumnIndex("orgid"));
					info.img = cursor.getString(cursor.getColumnIndex("img"));
					info.at = cursor.getString(cursor.getColumnIndex("at"));
					info.cm = cursor.getString(cursor.getColumnIndex("cm"));
					info.lat = cursor.getString(cursor.getColumnIndex("lat"));
					info.lon = cursor.getString(cursor.getColumnIndex("lon"));
					info.isdomestic = cursor.getString(cursor
							.getColumnIndex("isdomestic"));

					dot_list.add(info);
				}
			}
			cursor.close();
		} catch (Exception e) {
		}

		return dot_list;
	}

	/**
	 * Only the row whose _id matches gets the new flag, and an unknown id changes nothing. Errors
	 * propagate, because this method has no try block.
	 */
	public void updateAddressIsPrimary(String id, String flag) {
		mDb.execSQL("update tb_adress set isprimary=? where _id=?",
				new Object[] { flag, id });

	}

	// delete all address
	public void deleteAllAddress() {
		// Deletes every address row with no transaction and no catch.
		mDb.execSQL("delete from tb_adress", new Object[0]);
	}

	public ArrayList<Login.Address> getAddressInfo() {
		ArrayList<Login.Address> address_list = new ArrayList<Login.Address>();
		try {
			Cursor cursor = mDb.rawQuery("select * from tb_adress", null);
			if (null != cursor && cursor.getCount() > 0) {
				cursor.moveToFirst();
				cursor.moveToPrevious();
				while (cursor.moveToNext()) {
					Login.Address info = new Login.Address();
					info.id = cursor.getString(cursor.getColumnIndex("_id"));
					info.contactor = cursor.getString(cursor
							.getColumnIndex("contactor"));
					info.provincecode = cursor.getString(cursor
							.getColumnIndex("provincecode"));
					info.citycode = cursor.getString(cursor
							.getColumnIndex("citycode"));
					info.districtid = cursor.getString(cursor
							.getColumnIndex("districtid"));
					info.address = cursor.getString(cursor
							.getColumnIndex("address"));
					info.mobile = cursor.getString(cursor
							.getColumnIndex("mobile"));
					info.phone = cursor.getString(cursor.getColumnIndex("phone"));
					info.province = cursor.getString(cursor
							.getColumnIndex("province"));
					info.city = cursor.getString(cursor.getColumnIndex("city"));
					info.district = cursor.getString(cursor
							.getColumnIndex("district"));
					info.isprimary = cursor.getString(cursor
							.getColumnIndex("isprimary"));

					address_list.add(info);
				}
			}
			cursor.close();
		} catch (Exception e) {
		}

		return address_list;
	}

	// Save Business types js
	public void saveWorkTypeMes(String mes) {
		// The table is emptied before the insert with the fixed _id of 1, so it holds at most one
		// row. If the insert then fails, the table stays empty and getWorkTypeMes returns null.
		mDb.execSQL("delete from tb_WorkType", new Object[0]);
		try {
			mDb.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("_id", 1);
			cv.put("mes", mes);

			mDb.insert("tb_WorkType", "_id,mes", cv);
			mDb.setTransactionSuccessful();
			mDb.endTransaction();
		} catch (Exception e) {
		}
	}

	// Get Business types js
	public String getWorkTypeMes() {
		// Stays null when the table is empty or the query throws.
		String mes = null;
		try {
			Cursor cursor = mDb.rawQuery("select * from tb_WorkType", null);
			if (null != cursor && cursor.getCount() > 0) {
				cursor.moveToFirst();
				cursor.moveToPrevious();
				// Each pass overwrites mes, so the last row wins. Because the save keeps at most
				// one row, that is the saved value.
				while (cursor.moveToNext()) {
					mes = cursor.getString(cursor.getColumnIndex("mes"));
				}
			}
			cursor.close();
		} catch (Exception e) {
		}

		return mes;
	}

	// Save ad js
	public void saveADMes(String mes) {
		// Follows the same clear-then-insert pattern as saveWorkTypeMes, so tb_AD holds at most
		// one row with _id 1.
		mDb.execSQL("delete from tb_AD", new Object[0]);
		try {
			mDb.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("_id", 1);
			cv.put("mes", mes);

			mDb.insert("tb_AD", "_id,mes", cv);
			mDb.setTransactionSuccessful();
			mDb.endTransaction();
		} catch (Exception e) {

		}
	}

	// get ad js
	public String getADMes() {
		// Returns the single stored value, or null when nothing is saved or the read fails.
		String mes = null;
		try {
			Cursor cursor = mDb.rawQuery("select * from tb_AD", null);
			if (null != cursor && cursor.getCount() > 0) {
				cursor.moveToFirst();
				cursor.moveToPrevious();
				while (cursor.moveToNext()) {
					mes = cursor.getString(cursor.getColumnIndex("mes"));
				}
			}
			cursor.close();
		} catch (Exception e) {
		}

		return mes;
	}

	// Recommend dot
	public void saveRecommendDot(String mes) {
		// Uses the same single-row replacement as saveWorkTypeMes, applied to tb_Recommend.
		mDb.execSQL("delete from tb_Recommend", new Object[0]);
		try {
			mDb.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("_id", 1);
			cv.put("mes", mes);

			mDb.insert("tb_Recommend", "_id,mes", cv);
			mDb.setTransactionSuccessful();
			mDb.endTransaction();
		} catch (Exception e) {
		}
	}

	// Get Recommend dot
	public String getRecommendDot() {
		String mes = null;
		try {
			Cursor cursor = mDb.rawQuery("select * from tb_Recommend", null);
			if (null != cursor && cursor.getCount() > 0) {
				cursor.moveToFirst();
				cursor.moveToPrevious();
				while (cursor.moveToNext()) {
					mes = cursor.getString(cursor.getColumnIndex("mes"));
				}
			}
			cursor.close();
		} catch (Exception e) {
		}

		return mes;
	}

	// Save all dots
	public void saveAllDot(String allDot) {
		// Uses the same single-row replacement, but the text goes into the allDot column, not mes.
		mDb.execSQL("delete from tb_AllDot", new Object[0]);
		try {
			mDb.beginTransaction();
			ContentValues cv = new ContentValues();
			cv.put("_id", 1);
			cv.put("allDot", allDot);
			mDb.insert("tb_AllDot", "_id,allDot", cv);
			mDb.setTransactionSuccessful();
			mDb.endTransaction();
		} catch (Exception e) {
		}
	}

	// Get all Dot
	public String getAllDotMes() {
		// Reads the allDot column, matching what saveAllDot writes, and returns null if no row
		// exists.
		String mes = null;
		try {
			Cursor cursor = mDb.rawQuery("select * from tb_AllDot", null);
			if (null != cursor && cursor.getCount() > 0) {
				cursor.moveToFirst();
				cursor.moveToPrevious();
				while (cursor.moveToNext()) {
					mes = cursor.getString(cursor.getColumnIndex("allDot"));
				}
			}
			cursor.close();
		} catch (Exception e) {
		}

		return mes;
	}

	// delete data by id
	public void deleteAddress(String id) {
		// Removes the row with this id only. A missing id deletes nothing, and errors propagate.
		mDb.execSQL("delete from tb_adress where _id=?",
				new String[] { id });
	}

	// updata data
	public void updataTheAddress(Login.Address mAddress) {
		// Updates by deleting the row and re-inserting the whole object under the same _id. Every
		// column is replaced, so fields left null on mAddress become null in the table.
		mDb.execSQL(
				"delete from tb_adress where _id=?",
				new String[] { mAddress.id });
		saveAddressInfo(mAddress);
	}

	/**
	 * Opens DATABASE_NAME at DATABASE_VERSION 1. onCreate runs only when the file does not exist
	 * yet.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// All six CREATE TABLE statements run inside one transaction. IF NOT EXISTS leaves any
			// table that is already present untouched.
			db.beginTransaction();
			try {
				db.execSQL("CREATE TABLE IF NOT EXISTS tb_WorkType"
						+ " (_id INTEGER PRIMARY KEY,mes TEXT);");

				db.execSQL("CREATE TABLE IF NOT EXISTS tb_AD"
						+ " (_id INTEGER PRIMARY KEY,mes TEXT);");

				db.execSQL("CREATE TABLE IF NOT EXISTS tb_Recommend"
						+ "(_id INTEGER PRIMARY KEY,mes TEXT);");

				db.execSQL("CREATE TABLE IF NOT EXISTS tb_AllDot"
						+ " (_id INTEGER PRIMARY KEY,allDot TEXT);");

				db.execSQL("CREATE TABLE IF NOT EXISTS tb_adress"
						+ " (_id INTEGER PRIMARY KEY,contactor TEXT,provincecode TEXT,citycode TEXT,districtid TEXT,address TEXT,mobile TEXT,phone TEXT,province TEXT,city TEXT,district TEXT,isprimary TEXT);");
				db.execSQL("CREATE TABLE IF NOT EXISTS tb_dot"
						+ " (_id INTEGER PRIMARY KEY,code TEXT,name TEXT,district TEXT,addr TEXT,duty TEXT,phone TEXT,orgid TEXT,img TEXT,at TEXT,cm TEXT,lat TEXT,lon TEXT,isdomestic TEXT);");
			} catch (Exception e) {
			} finally {
				// Because the transaction is marked successful in the finally block, any
				// statements that ran before an exception are committed.
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only logs the change, so raising DATABASE_VERSION leaves the existing tables and
			// data as they are and runs no schema changes.
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion);
		}
	}
}

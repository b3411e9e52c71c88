/*
 * Keeps a per-product browse history in a local SQLite table: each product ID has a visit count,
 * the last visit time in milliseconds and the last visit date as yyyy-MM-dd text. A lazily created
 * singleton owns one SQLiteOpenHelper, whose database name and version come from the match
 * interface. Every public method opens the writable database, does its work inside a transaction
 * and closes the database in finally. Callers record visits, list entries newest first, look up a
 * product's last visit date, and delete or clear entries.
 */
package com.garvirio.android.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvirio.android.application.BoxApplication;
import com.garvirio.android.log.ILogger;
import com.garvirio.android.log.LoggerFactory;
import com.garvirio.android.match.MatchInterfaceFactory;
import com.garvirio.android.model.BrowseHistoryData;
import com.garvirio.android.model.ProductInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BrowseHistory {
	private static final ILogger logger = LoggerFactory.getLogger("BrowseHistory");
	private static BrowseHistory mInstance;
	
	private DBHelper mDBHelper;
	
	private class DBHelper extends SQLiteOpenHelper {
		public DBHelper(Context context) {
			super(context, MatchInterfaceFactory.getMatchInterface().getDatabaseName(), null, MatchInterfaceFactory.getMatchInterface().getDatabaseVersion());
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// pid is the primary key, so each product has at most one row, and update increments
			// that row.
			db.execSQL("CREATE TABLE browse_history (pid TEXT PRIMARY KEY,times INTEGER NOT NULL,visit_time INTEGER NOT NULL,visit_date TEXT NOT NULL)");
			
			// The unique index on visit_time also stops two rows from sharing the same
			// millisecond; an insert or update that would do so throws and is rolled back.
			db.execSQL("CREATE UNIQUE INDEX browse_history_index on browse_history (visit_time DESC)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if(newVersion > oldVersion){
				// The table and index may already be there from the older version: they are kept.
				db.execSQL("CREATE TABLE IF NOT EXISTS browse_history (pid TEXT PRIMARY KEY,times INTEGER NOT NULL,visit_time INTEGER NOT NULL,visit_date TEXT NOT NULL)");
				
				db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS browse_history_index on browse_history (visit_time DESC)");
			}
		}
	}

	private BrowseHistory() {
		mDBHelper = new DBHelper(BoxApplication.getInstance());
	}

	/**
	 * @return BrowseHistory
	 */
	public static BrowseHistory getInstance() {
		if (mInstance == null) {
			mInstance = new BrowseHistory();
		}
		return mInstance;
	}

	/**
	 * Adds a browse history entry or updates the existing one
	 * 
	 * @param pId
	 */
	public int update(String pId) {
		int result = -1;
		SQLiteDatabase db = getWritableDatabase();
		if (db != null) {
			// One timestamp feeds both the millisecond column and the date text, so the two always
			// describe the same moment.
			long visitTime = System.currentTimeMillis();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");  
			final String visitDate = formatter.format(new Date(visitTime)); 

			ContentValues values = new ContentValues();
			values.put("visit_time", visitTime);
			values.put("visit_date", visitDate);
			
			db.beginTransaction();  
			try {
				// A first visit inserts a row with times 1; later visits increment times. Both
				// paths overwrite visit_time and visit_date, e.g. a product seen twice before ends
				// with times 3 and today's date.
				Cursor cursor = db.query("browse_history", new String[]{"times"}, "pid=?", 
						new String[]{pId}, null, null, null, null);
				if(cursor.getCount() == 0) {
					values.put("pid", pId);
					values.put("times", 1);
					db.insertOrThrow("browse_history", null, values);
				}else {
					cursor.moveToNext();
					int times = cursor.getInt(0);
					values.put("times", times + 1);
					db.update("browse_history", values, "pid=?", new String[]{pId});
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			} finally {
				db.endTransaction();
				// The database is closed after each call, so the next call reopens it through the
				// helper.
				db.close();
			}
		}
		
		return result;
	}
	
	/**
	 * getBrowseHistoryList
	 * 
	 * @return List<BrowseHistoryData>
	 */
	public List<BrowseHistoryData> get(int page, int size) {
		// Null when the database cannot be opened; otherwise a list, which may be empty.
		List<BrowseHistoryData> datalist = null;
		SQLiteDatabase db = getWritableDatabase();
		if (db != null) {
			// A negative size throws here, before any transaction starts.
			datalist = new ArrayList<BrowseHistoryData>(size);
			
			db.beginTransaction();
			try {  
				// page goes in as a row offset, not a page number: get(20, 10) skips the 20 most
				// recent rows and returns the next 10 by visit_time.
				String sql = "SELECT * FROM browse_history ORDER BY visit_time DESC LIMIT " + page + "," + size + ";";
				Cursor cursor = db.rawQuery(sql, null);
				logger.d("browse_history has " + cursor.getCount() + " row");
				
				while (cursor.moveToNext()) {
					BrowseHistoryData data = new BrowseHistoryData();
					data.pid = cursor.getString(cursor.getColumnIndex("pid"));
					data.times = cursor.getInt(cursor.getColumnIndex("times"));
					data.visitTime = cursor.getLong(cursor.getColumnIndex("visit_time"));
					datalist.add(data);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
				db.close();
			}
		}
		
		return datalist;
	}
	
	/**
	 * getVisitDateByProductID
	 * 
	 * @param pId
	 * @return
	 */
	public String getVisitDate(String pId) {
		// Returns the yyyy-MM-dd text written by update, or null when the product has no row, the
		// query fails or the database cannot be opened.
		String date = null;
		SQLiteDatabase db = getWritableDatabase();
		if (db != null) {
			db.beginTransaction();
			try {
				Cursor cursor = db.query("browse_history", new String[]{"visit_date"}, "pid=?", 
						new String[]{pId}, null, null, null, null);
				if(cursor.getCount() > 0) {
					cursor.moveToNext();
					date = cursor.getString(0);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				date = null;
			} finally {
				db.endTransaction();
				db.close();
			}
		}
		return date;
	}
	
	/**
	 * delete
	 * 
	 * @param productList
	 * @return the count of the last delete only, not whether every delete succeeded
	 */
	public int delete(List<ProductInfo> productList) {
		int result = -1;
		SQLiteDatabase db = getWritableDatabase();
		if (db != null) {
			db.beginTransaction();
			try {
				for(ProductInfo p : productList) {
					// Each product's item_id is matched as a string. All deletes share one
					// transaction, so an exception rolls back the earlier ones and yields -1; an
					// empty list also leaves -1.
					result = db.delete("browse_history", "pid=?", new String[]{String.valueOf(p.item_id)});
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			} finally {
				db.endTransaction();
				db.close();
			}
		}
		return result;
	}
	
	/**
	 * clearBrowseHistory
	 * 
	 * @return int
	 */
	public int clear() {
		int result = -1;
		SQLiteDatabase db = getWritableDatabase();
		if (db != null) {
			db.beginTransaction();
			try {
				// A null where clause removes every row in the table.
				result = db.delete("browse_history", null, null);
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
			} finally {
				db.endTransaction();
				db.close();
			}
		}
		
		return result;
	}

	/**
	 * getDatabase
	 * 
	 * @return SQLiteDatabase
	 */
	private SQLiteDatabase getWritableDatabase() {
		// Returns null when the helper cannot open the database; every caller checks for this
		// before using it.
		SQLiteDatabase db = null;
		try {
			db = mDBHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return db;
	}
}

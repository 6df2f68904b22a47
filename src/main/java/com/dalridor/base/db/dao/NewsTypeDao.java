/*
 * Stores and reads news type rows in news_type_t through the shared DbHleper. Each public method
 * opens a handle, does its work and closes it. The private save and update helpers take an open
 * handle, so the batch methods run every item over one handle and close it once. toValues and
 * getFromCursor map NewsType fields to and from the table's columns.
 */
package com.dalridor.base.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalridor.base.db.DbHleper;
import com.dalridor.base.db.bean.NewsType;

import java.util.ArrayList;
import java.util.List;

public class NewsTypeDao {
	private DbHleper dbHleper;
	public NewsTypeDao(Context context) {
		dbHleper = DbHleper.getInstance(context);
	}
	/**
	 * Returns the new row id, or -1 for a null type or when insert throws. The exception is
	 * printed, not rethrown, so callers only see the -1.
	 */
	private long prvateSave(NewsType type,SQLiteDatabase sqlitedb) {
		if (type == null) {
			return -1L;
		}
		try {
			return sqlitedb.insert("news_type_t", null,
					toValues(type));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1L;
	}

	public long save(NewsType type) {
		SQLiteDatabase sqlitedb = dbHleper.getReadableDatabase();
		long result = prvateSave(type, sqlitedb);
		closeDB(sqlitedb);
		return result;
	}

	/**
	 * Counts failures, not successes: each entry whose insert yields -1 adds one. A list of 3 with
	 * one null entry returns 1.
	 */
	public int batchSave(List<NewsType> newsTypes) {
		int i = 0;
		SQLiteDatabase dbWrite = dbHleper.getReadableDatabase();
		for (NewsType type : newsTypes) {
			if (prvateSave(type, dbWrite) == -1) {
				i++;
			}
		}
		closeDB(dbWrite);
		return i;
	}

	public int deleteById(int id) {
		SQLiteDatabase dbWriteable = dbHleper.getReadableDatabase();
		int result = dbWriteable.delete("news_type_t","news_type_id =?",new String[]{id+""});
		closeDB(dbWriteable);
		return result;
	}
	public int deleteByUser(int userId){
		SQLiteDatabase dbWriteable = dbHleper.getReadableDatabase();
		int result = dbWriteable.delete("news_type_t","user_id =?",new String[]{userId+""});
		closeDB(dbWriteable);
		return result;
	}

	/**
	 * Matches on news_type_id alone. A null type updates nothing and returns 0.
	 */
	private int update(NewsType type,SQLiteDatabase db) {
		if (type != null) {
			return db.update("news_type_t", toValues(type), "news_type_id =?", new String[]{type.getId()+""});
		}
		return 0;
	}
	
	public int update(NewsType type) {
		SQLiteDatabase db = dbHleper.getReadableDatabase();
		int result = update(type,db);
		closeDB(db);
		return result;
	}
	
	/**
	 * Returns how many entries updated no row, so null entries and ids missing from the table each
	 * count one. A result of 0 means every entry matched.
	 */
	public int batchUpdate(List<NewsType> types){
		int count = 0;
		SQLiteDatabase db = dbHleper.getReadableDatabase();
		for (NewsType newsType : types) {
			if (update(newsType, db) < 1) {
				count++;
			}
		}
		closeDB(db);
		return count;
	}
	/**
	 * Also requires user_id to match, so a type whose id belongs to another user updates 0 rows.
	 */
	private int update(NewsType type,int userId,SQLiteDatabase db) {
		if (type != null) {
			return db.update("news_type_t", toValues(type), "news_type_id =? and user_id =? ", new String[]{type.getId()+"",userId+""});
		}
		return 0;
	}
	public int update(NewsType type,int userId) {
		if (type == null) {
			return 0;
		}
		SQLiteDatabase db = dbHleper.getReadableDatabase();
		int result = update(type, userId, db);
		closeDB(db);
		return result;
	}
	
	public int batchUpdate(List<NewsType> types,int userId){
		int count = 0;
		SQLiteDatabase db = dbHleper.getReadableDatabase();
		for (NewsType newsType : types) {
			if (update(newsType, userId, db) < 1) {
				count++;
			}
		}
		closeDB(db);
		return count;
	}

	public List<NewsType> queryByUserId(int userId){
		SQLiteDatabase db = dbHleper.getWritableDatabase();
		Cursor cursor = null;
		List<NewsType> result = new ArrayList<NewsType>();
		try {
			cursor = db.query("news_type_t", null, "user_id =?", new String[] { userId + "" }, null, null, null);
			// On an empty result the cursor is already after the last row, so the loop never runs
			// and an empty list is returned.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				NewsType type = getFromCursor(cursor);
				if (type != null) {
					result.add(type);
				}
				cursor.moveToNext();
			}
		} finally {
			// The cursor and the database are closed even when the query throws, and the exception
			// still reaches the caller.
			try {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	
	public List<NewsType> query(){
		SQLiteDatabase db = dbHleper.getWritableDatabase();
		Cursor cursor = null;
		List<NewsType> result = new ArrayList<NewsType>();
		try {
			cursor = db.query("news_type_t", null, null, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				NewsType type = getFromCursor(cursor);
				if (type != null) {
					result.add(type);
				}
				cursor.moveToNext();
			}
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * news_type_id is not put, so an update keeps the existing id and an insert leaves it to the
	 * table definition.
	 */
	private ContentValues toValues(NewsType type){
		ContentValues values = new ContentValues();
		values.put("user_id", type.getUserId());
		values.put("show_title", type.getShowTitle());
		values.put("reserved1", type.getReserved1());
		return values;
	}
	private NewsType getFromCursor(Cursor cursor){
		// Returns null instead of reading columns when the cursor holds no row after moveToFirst.
		if (cursor.getCount() == 0) {
			return null;
		}
		NewsType type = new NewsType();
		type.setId(cursor.getInt(cursor.getColumnIndex("news_type_id")));
		type.setShowTitle(cursor.getString(cursor.getColumnIndex("show_title")));
		type.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
		type.setReserved1(cursor.getString(cursor.getColumnIndex("reserved1")));
		return type;
	}
	
	private void closeDB(SQLiteDatabase db) {
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Saves, updates, deletes and reads rows of weibo_t. Rows are matched by weibo_id together with
 * user_id, or by user_id alone. Each method takes a writable handle from the shared DbHleper and
 * closes it before returning. toValues and getFromCursor map Weibo fields to the user_id,
 * weibo_type, sole_code and reserved columns.
 */
package com.dalridor.base.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalridor.base.db.DbHleper;
import com.dalridor.base.db.bean.Weibo;

import java.util.ArrayList;
import java.util.List;

public class WeiboDao {
	private DbHleper dbHleper;
	public WeiboDao(Context context) {
		dbHleper = DbHleper.getInstance(context);
	}
	/**
	 * Returns the new row id, or -1 for null input or when insert throws. The exception is printed
	 * and swallowed.
	 */
	public long save(Weibo weibo) {
		if (weibo == null) {
			return -1L;
		}
		long result = -1L;
		SQLiteDatabase dbWrite = dbHleper.getWritableDatabase();
		try {
			result = dbWrite.insert("weibo_t", null, toValues(weibo));
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDB(dbWrite);
		return result;
	}
	/**
	 * Returns the rows changed, or 0 for null input or for a weibo_id that does not belong to that
	 * user. Exceptions from update reach the caller, but finally still closes the handle.
	 */
	public int updata(Weibo weibo) {
		int result = 0;
		if (weibo == null) {
			return result;
		}
		SQLiteDatabase dbWrite = dbHleper.getWritableDatabase();
		try {
			result = dbWrite.update("weibo_t", toValues(weibo), "weibo_id=? and user_id =?", new String[] {
					weibo.getId() + "", weibo.getUserId()+"" });
		} finally {
			closeDB(dbWrite);
		}
		return result;
	}
	public int deleteByUserId(int userId){
		SQLiteDatabase dbWrite = dbHleper.getWritableDatabase();
		int result = 0;
		try {
			result = dbWrite.delete("weibo_t", "user_id =?",new String[]{userId+""});
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDB(dbWrite);
		return result;
	}
	/**
	 * Returns null when no row matches, because getFromCursor sees a count of 0. Exceptions are
	 * printed and also leave null.
	 */
	public Weibo query(int weiboId,int userId) {
		SQLiteDatabase dbWrite = dbHleper.getWritableDatabase();
		Cursor cursor = null;
		Weibo weibo = null;
		try {
			String sql = "select * from weibo_t where weibo_id =? and user_id =?";
			cursor = dbWrite.rawQuery(sql, new String[] { weiboId + "" ,userId+""});
			cursor.moveToFirst();
			// 必须在关闭游标之前读取数据
			weibo = getFromCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		closeDB(dbWrite);
		return weibo;
	}
	/**
	 * An empty result gives an empty list. Exceptions from the query reach the caller after the
	 * cursor and handle are closed.
	 */
	public List<Weibo> queryByUserId(int userId){
		SQLiteDatabase dbWrite = dbHleper.getWritableDatabase();
		Cursor cursor = null;
		List<Weibo> result = new ArrayList<Weibo>();
		try {
			cursor = dbWrite.query("weibo_t", null, "user_id =?", new String[] { userId + "" }, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Weibo weibo = getFromCursor(cursor);
				if (weibo != null) {
					result.add(weibo);
				}
				cursor.moveToNext();
			}
		} finally {
			try {
				if(cursor != null){
					cursor.close();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			closeDB(dbWrite);
		}
		return result;
	}
	private void closeDB(SQLiteDatabase db) {
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * weibo_id is not put, so an update never changes the row id and an insert leaves it to the
	 * table definition.
	 */
	private ContentValues toValues(Weibo weibo) {
		ContentValues values = new ContentValues();
		values.put("user_id", weibo.getUserId());
		values.put("weibo_type", weibo.getWeiboType());
		values.put("sole_code", weibo.getSoleCode());
		values.put("reserved1", weibo.getReserved1());
		values.put("reserved2", weibo.getReserved2());
		return values;
	}

	private Weibo getFromCursor(Cursor cursor) {
		Weibo weibo = null;
		if (cursor.getCount() == 0) {
			return weibo;
		}
		weibo = new Weibo();
		weibo.setId(cursor.getInt(cursor.getColumnIndex("weibo_id")));
		weibo.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
		weibo.setWeiboType(cursor.getInt(cursor.getColumnIndex("weibo_type")));
		weibo.setSoleCode(cursor.getString(cursor.getColumnIndex("sole_code")));
		weibo.setReserved1(cursor.getString(cursor.getColumnIndex("reserved1")));
		weibo.setReserved2(cursor.getString(cursor.getColumnIndex("reserved2")));
		return weibo;
	}

}

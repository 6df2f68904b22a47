/*
 * Keeps offline download records in off_line_t, keyed by collect_id and user_id, and attaches the
 * related News to the records it reads. Reads build each record through getFromCursor, then look
 * up its news with a new NewsDao. Deleting a record first checks CommentDao and CollectDao for the
 * same news and user. The news itself is removed through NewsDao only when neither refers to it
 * and DefaultNewsDao still holds it. The offline row is deleted afterwards either way. Handles are
 * opened and closed per call, and the private save reuses one handle across a batch.
 */
package com.dalridor.base.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalridor.base.db.DbHleper;
import com.dalridor.base.db.bean.Collect;
import com.dalridor.base.db.bean.Comment;
import com.dalridor.base.db.bean.News;
import com.dalridor.base.db.bean.OffLine;

import java.util.ArrayList;
import java.util.List;

public class OffLineDao {
	private DbHleper dbHleper;
	private Context context;

	public OffLineDao(Context context) {
		this.context = context;
		dbHleper = DbHleper.getInstance(context);
	}

	private long save(OffLine offLine, SQLiteDatabase sqlitedb) {
		if(offLine == null){
			return -1L;
		}
		try {
			return sqlitedb.insert("off_line_t", null, toValues(offLine));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1L;
	}
	
	public long save(OffLine offLine) {
		SQLiteDatabase sqlitedb = dbHleper.getReadableDatabase();
		long result = save(offLine, sqlitedb);
		closeDB(sqlitedb);
		return result;
	}

	/**
	 * Returns the number of entries that failed to insert (null or throwing), not the number
	 * saved.
	 */
	public int batchSave(List<OffLine> offLines) {
		int result = 0;
		SQLiteDatabase db = dbHleper.getReadableDatabase();
		for (OffLine offLine : offLines) {
			if (save(offLine, db) == -1L) {
				result++;
			}
		}
		closeDB(db);
		return result;
	}
	
	/**
	 * Example: if user 2 has a comment on news 7, deleting user 2's record for news 7 keeps news 7
	 * and removes only the offline row. Returns the rows removed from off_line_t, or 0 for null
	 * input or when the delete throws.
	 */
	private int deleted(OffLine offLine){
		int result = 0;
		if (offLine != null) {
			// 离线下载的数据要删除的话要检查数据中的news字段在其它表中是否存在
			List<Comment> comments = new CommentDao(context).queryByNewsId(offLine.getNewsId(), offLine.getUserId());
			if (comments.size() < 1) {
				List<Collect> collects = new CollectDao(context).queryByNewsId(offLine.getNewsId(), offLine.getUserId());
				if (collects.size() < 1) {
					// 缓存新闻表中存在该新闻时才删除新闻记录
					News cacheNews = new DefaultNewsDao(context).queryById(offLine.getNewsId());
					if (cacheNews != null) {
						new NewsDao(context).delete(offLine.getNewsId());
					}
				}
			}
			// offLine.getId() holds the collect_id value read by getFromCursor, so this targets
			// the row the record came from.
			String whereClause = "collect_id =? and user_id =?";
			try {
				SQLiteDatabase db = dbHleper.getReadableDatabase();
				result = db.delete("off_line_t", whereClause, new String[]{offLine.getId() + "",offLine.getUserId() + ""});
				closeDB(db);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Looks the record up first because deleted needs its news id. If no row matches, null is
	 * passed on and 0 is returned.
	 */
	public int delete(int offLineId,int userId) {
		OffLine offLine = queryById(offLineId,userId);
		return deleted(offLine);
	}

	/**
	 * Counts records whose delete removed nothing, so deleteByUser also returns failures rather
	 * than deleted rows.
	 */
	public int batchDelete(List<OffLine> offLines) {
		int deleteCount = 0;
		for (OffLine offLine: offLines) {
			if (deleted(offLine) < 1) {
				deleteCount++;
			}
		}
		return deleteCount;
	}
	public int deleteByUser(int userId){
		List<OffLine> offLines = queryByUser(userId);
		return batchDelete(offLines);
	}
	/**
	 * Returns null when no row matches: getFromCursor yields null, the news lookup then throws,
	 * and the exception is caught. The database is closed before NewsDao is used.
	 */
	public OffLine queryById(int offLineId,int userId){
		SQLiteDatabase db = dbHleper.getReadableDatabase();
		Cursor cursor = null;
		OffLine offLine = null;
		try {
			String sql = "select * from off_line_t where collect_id =? and user_id =?";
			cursor = db.rawQuery(sql,  new String[]{offLineId+"",userId+""});
			cursor.moveToFirst();
			// 必须在关闭游标之前读取数据
			offLine = getFromCursor(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		closeDB(db);
		try {
			News news = new NewsDao(context).queryById(offLine.getNewsId());
			offLine.setNews(news);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return offLine;
	}
	/**
	 * 某用户下的离线数据
	 */
	public List<OffLine> queryByUser(int userId){
		SQLiteDatabase db = dbHleper.getReadableDatabase();
		List<OffLine> list = new ArrayList<OffLine>();
		Cursor cursor = null;
		try {
			cursor = db.query("off_line_t", null, "user_id =?", new String[]{ userId+"" }, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				OffLine offLine = getFromCursor(cursor);
				if (offLine != null) {
					// News is attached only when found, so a record whose news is gone is still
					// listed with its news unset.
					News news = new NewsDao(context).queryById(offLine.getNewsId());
					if(news != null){
						offLine.setNews(news);
					}
					list.add(offLine);
				}
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				cursor.close();
			} catch (Exception e) {
			}
		}
		closeDB(db);
		return list;
	}
	public List<OffLine> queryByNewsId(int newsId){
		SQLiteDatabase db = dbHleper.getReadableDatabase();
		List<OffLine> list = new ArrayList<OffLine>();
		try {
			Cursor cursor = db.query("off_line_t", null, "news_id =?", new String[]{ newsId+"" }, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				OffLine offLine = getFromCursor(cursor);
				if (offLine != null) {
					// Unlike queryByUser, this sets the looked-up news even when it is null.
					News news = new NewsDao(context).queryById(offLine.getNewsId());
					offLine.setNews(news);
					list.add(offLine);
				}
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDB(db);
		return list;
	}
	/**
	 * 获取某用户在某一新闻下的离线下载记录
	 */
	public List<OffLine> queryByNewsId(int newsId,int userId) {
		SQLiteDatabase db = dbHleper.getReadableDatabase();
		List<OffLine> offLines = new ArrayList<OffLine>();
		try {
			Cursor cursor = db.query("off_line_t", null, "news_id =? and user_id =?", new String[] { newsId + "", userId + "" }, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				OffLine offLine = getFromCursor(cursor);
				if (offLine != null) {
					News news = new NewsDao(context).queryById(offLine.getNewsId());
					offLine.setNews(news);
					offLines.add(offLine);
				}
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDB(db);
		return offLines;
	}

	private void closeDB(SQLiteDatabase db) {
		try {
			db.close();
		} catch (Exception e) {
		}
	}
	/**
	 * collect_id is left out, so inserted rows get it from the table definition.
	 */
	private ContentValues toValues(OffLine offLine){
		ContentValues values = new ContentValues();
		values.put("news_id", offLine.getNewsId());
		values.put("user_id", offLine.getUserId());
		values.put("reserved1", offLine.getReserved1());
		return values;
	}
	private OffLine getFromCursor(Cursor cursor){
		if (cursor.getCount() == 0) {
			return null;
		}
		OffLine offLine = new OffLine();
		offLine.setId(cursor.getInt(cursor.getColumnIndex("collect_id")));
		offLine.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
		offLine.setNewsId(cursor.getInt(cursor.getColumnIndex("news_id")));
		offLine.setReserved1(cursor.getString(cursor.getColumnIndex("reserved1")));
		return offLine;
	}
}

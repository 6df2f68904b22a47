/*
 * Reads and writes news_t rows for News objects, keyed by news_id. Each public method gets a
 * database from the shared DbHleper through getReadableDatabase and hands it to a private helper.
 * Apart from the id queries, each then closes that database, and batch methods reuse one database
 * for their whole loop. Deleting a news id also removes its news_image_t rows. toValue and
 * getFromCursor map News fields to columns, and acquiescent is read back as true for any nonzero
 * int.
 */
package com.dalridor.base.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalridor.base.db.DbHleper;
import com.dalridor.base.db.bean.News;

import java.util.ArrayList;
import java.util.List;

public class NewsDao {
	private DbHleper dbHleper;
	private Context context;

	public NewsDao(Context context) {
		super();
		this.context = context;
		this.dbHleper = DbHleper.getInstance(context);
	}

	/**
	 * A null news returns -1 without touching the table. Otherwise the result is insert's new row
	 * id, or -1 on failure.
	 */
	private long save(News news, SQLiteDatabase db) {
		long r = -1;
		if (news != null) {
			try {
				r = db.insert("news_t", null, toValue(news));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return r;
	}

	public long save(News news) {
		SQLiteDatabase db = dbHleper.getReadableDatabase();
		long r = save(news, db);
		closeDB(db);
		return r;
	}

	/**
	 * Counts only the -1 results, so an empty list returns 0.
	 */
	public int batchSave(List<News> newsList) {
		SQLiteDatabase db = dbHleper.getReadableDatabase();
		int r = 0;
		for (News news : newsList) {
			if (save(news, db) == -1) {
				r++;
			}
		}
		closeDB(db);
		return r;
	}

	/**
	 * Images are removed before the news row, so they are gone even if the news delete then
	 * fails. Returns the rows deleted, or 0 on error.
	 */
	private int privateDelete(int id, SQLiteDatabase db) {
		int r = 0;
		try {
			// The image delete count is discarded. A news with three images that is deleted
			// returns 1, the news_t count.
			db.delete("news_image_t", "news_id =? ", new String[] { String.valueOf(id) });
			r = db.delete("news_t", "news_id =?",
					new String[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return r;
	}

	public int delete(int id) {
		SQLiteDatabase db = dbHleper.getReadableDatabase();
		int r = privateDelete(id, db);
		closeDB(db);
		return r;
	}

	/**
	 * Returns how many ids removed no news row. Their images may still have been deleted.
	 */
	public int batchDelete(int[] ids) {
		int r = 0;
		SQLiteDatabase db = dbHleper.getReadableDatabase();
		for (int id : ids) {
			if (privateDelete(id, db) < 1) {
				r++;
			}
		}
		closeDB(db);
		return r;
	}

	/**
	 * Matches on news.getId() and overwrites every column from toValue, including null fields. A
	 * null news returns 0.
	 */
	private int update(News news, SQLiteDatabase db) {
		int r = 0;
		if (news != null) {
			try {
				r = db.update("news_t", toValue(news), "news_id =? ",
						new String[] { String.valueOf(news.getId()) });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return r;
	}

	public int updata(News news) {
		SQLiteDatabase db = dbHleper.getReadableDatabase();
		int r = update(news, db);
		closeDB(db);
		return r;
	}

	/**
	 * Counts the items that changed no row, including null items.
	 */
	public int batchUpdate(List<News> newsList) {
		SQLiteDatabase db = dbHleper.getReadableDatabase();
		int r = 0;
		for (News news : newsList) {
			if (update(news, db) < 1) {
				r++;
			}
		}
		closeDB(db);
		return r;
	}

	/**
	 * Builds a quoted list by appending "'id'," for each id and trimming the last comma, so {3, 7}
	 * becomes '3','7'. An empty array makes substring(0, -1) throw before the query runs.
	 */
	public List<News> queryByIds(int[] ids) {
		SQLiteDatabase db = dbHleper.getReadableDatabase();
		List<News> newsList = new ArrayList<News>();
		StringBuffer idStr = new StringBuffer();
		for (int id : ids) {
			idStr.append("'").append(id).append("',");
		}
		String idStrs = idStr.substring(0, idStr.length() - 1);
		try {
			Cursor cursor = db.rawQuery("select * from news_t where news_id in ("
					+ idStrs + ")", new String[0]);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				News news = getFromCursor(cursor);
				if (news != null) {
					newsList.add(news);
				}
				cursor.moveToNext();
			}
			return newsList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newsList;
	}

	/**
	 * Returns null when no row has this id.
	 */
	public News queryById(int id) {
		SQLiteDatabase db = dbHleper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from news_t where news_id =? ",
					new String[] { String.valueOf(id) });
			cursor.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
		}
		News news = getFromCursor(cursor);
		cursor.close();
		return news;
	}

	/**
	 * Unlike closeDB in the other DAOs, this one logs a failed close.
	 */
	private void closeDB(SQLiteDatabase db) {
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * news_id is not written, so inserts take the table's row id and updates never change the key.
	 */
	private ContentValues toValue(News news) {
		ContentValues values = new ContentValues();
		values.put("news_type_id", news.getNewsTypeId());
		values.put("type", news.getType());
		values.put("title", news.getTitle());
		values.put("summary", news.getSummary());
		values.put("comment_num", news.getCommentNum());
		values.put("content", news.getContent());
		values.put("acquiescent", news.isAcquiescent());
		values.put("reserved1", news.getReserved1());
		values.put("reserved2", news.getReserved2());
		return values;
	}

	/**
	 * Reads the row the cursor is already on, and returns null only for an empty cursor.
	 */
	private News getFromCursor(Cursor cursor) {
		News news;
		if (cursor.getCount() == 0) {
			news = null;
		} else {
			news = new News();
			news.setId(cursor.getInt(cursor.getColumnIndex("news_id")));
			news.setNewsTypeId(cursor.getInt(cursor
					.getColumnIndex("news_type_id")));
			news.setType(cursor.getInt(cursor.getColumnIndex("type")));
			news.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			news.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
			news.setCommentNum(cursor.getInt(cursor
					.getColumnIndex("comment_num")));
			news.setContent(cursor.getString(cursor.getColumnIndex("content")));
			news.setAcquiescent((cursor.getInt(cursor
					.getColumnIndex("acquiescent")) != 0));
			news.setReserved1(cursor.getString(cursor
					.getColumnIndex("reserved1")));
			news.setReserved2(cursor.getString(cursor
					.getColumnIndex("reserved2")));
		}
		return news;
	}

}

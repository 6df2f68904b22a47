/*
 * Keeps default_news_t rows, each pointing at a news_t row, and saves, loads and deletes that news
 * through NewsDao. save inserts the news first, then writes the default row with the new news id.
 * queryById reads the default row and attaches its news. delete removes the news only when no
 * collect, offline or comment row refers to it, then removes the default row.
 */
package com.dalridor.base.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalridor.base.db.DbHleper;
import com.dalridor.base.db.bean.DefaultNews;

import java.util.List;

public class DefaultNewsDao {
	private DbHleper dbHleper;
	private Context context;

	public DefaultNewsDao(Context context) {
		super();
		this.context = context;
		this.dbHleper = DbHleper.getInstance(context);
	}

	/**
	 * Returns -1 for null input, or when the news insert gives an id below 1. In that case
	 * default_news_t is never touched.
	 */
	public long save(DefaultNews defaultNews) {
		long r = -1;
		if (defaultNews == null) {
			return r;
		}
		long id = new NewsDao(context).save(defaultNews.getNews());
		if (id >= 1) {
			// The new id is copied into both objects so the caller sees it after save.
			defaultNews.getNews().setId((int) id);
			defaultNews.setNewsId((int) id);
			SQLiteDatabase db = dbHleper.getWritableDatabase();
			try {
				r = db.insert("default_news_t", null, toValues(defaultNews));
			} catch (Exception e) {
				e.printStackTrace();
			}
			closeDB(db);
		}
		return r;
	}

	/**
	 * Returns how many items gave an id below 1.
	 */
	public int save(List<DefaultNews> defaultNewss) {
		int r = 0;
		for (DefaultNews defaultNews : defaultNewss) {
			if (save(defaultNews) < 1) {
				r++;
			}
		}
		return r;
	}

	/**
	 * Returns null when no default row has this id. The attached news is null when news_t has no
	 * matching row.
	 */
	public DefaultNews queryById(int id) {
		SQLiteDatabase db = dbHleper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("default_news_t", null, "default_news_id=?",
					new String[] { String.valueOf(id) }, null, null, null);
			cursor.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
		}
		DefaultNews defaultNews = getFromCursor(cursor);
		cursor.close();
		if (defaultNews != null) {
			defaultNews.setNews(new NewsDao(context).queryById(defaultNews
					.getNewsId()));
		}
		closeDB(db);
		return defaultNews;
	}

	/**
	 * Returns the default_news_t rows deleted, or 0 for an unknown id. The reference checks cover
	 * all users, because these queryByNewsId overloads take no user id.
	 */
	public int delete(int id) {
		DefaultNews defaultNews = queryById(id);
		int r = 0;
		if (defaultNews != null) {
			// 如果用户的收藏 离线和评论 都没有引用该新闻
			// 则删除该新闻
			if (new CollectDao(context)
					.queryByNewsId(defaultNews.getNewsId()).size() < 1
					&& new OffLineDao(context).queryByNewsId(
							defaultNews.getNewsId()).size() < 1
					&& new CommentDao(context)
							.queryByNewsId(defaultNews.getNewsId()).size() < 1) {
				new NewsDao(context).delete(defaultNews.getNewsId());
			}
			SQLiteDatabase db = dbHleper.getWritableDatabase();
			try {
				r = db.delete("default_news_t", "default_news_id=?",
						new String[] { String.valueOf(id) });
			} catch (Exception e) {
				e.printStackTrace();
			}
			closeDB(db);
		}
		return r;
	}

	public int delete(DefaultNews defaultNews) {
		return defaultNews == null ? 0 : delete(defaultNews.getId());
	}

	/**
	 * Counts the items that deleted nothing; null items count as failures.
	 */
	public int delete(List<DefaultNews> defaultNewss) {
		int r = 0;
		for (DefaultNews defaultNews : defaultNewss) {
			if (delete(defaultNews) <= 0) {
				r++;
			}
		}
		return r;
	}

	private void closeDB(SQLiteDatabase db) {
		try {
			db.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Only news_id is written. default_news_id is left to the table and read back by
	 * getFromCursor.
	 */
	private ContentValues toValues(DefaultNews defaultNews) {
		ContentValues values = new ContentValues();
		values.put("news_id", defaultNews.getNewsId());
		return values;
	}

	private DefaultNews getFromCursor(Cursor cursor) {
		DefaultNews defaultNews;
		if (cursor.getCount() <= 0) {
			defaultNews = null;
		} else {
			defaultNews = new DefaultNews();
			defaultNews.setId(cursor.getInt(cursor
					.getColumnIndex("default_news_id")));
			defaultNews.setNewsId(cursor.getInt(cursor
					.getColumnIndex("news_id")));
		}
		return defaultNews;
	}
}

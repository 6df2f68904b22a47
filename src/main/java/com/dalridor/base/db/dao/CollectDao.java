/*
 * Manages rows in collect_t, each linking a user to a news item, and attaches the matching News
 * loaded through NewsDao when reading. Deleting a collect may also delete its news, after checking
 * comments, offline entries and default news through their own DAOs. Most methods open the shared
 * database, work on it, then close it with closeDB. privateSave leaves closing to its caller, so
 * batchSave can insert several rows on one open database.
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

public class CollectDao {

	private DbHleper dbHleper;
	/**
	 * Kept to build the other DAOs that reads and deletes consult.
	 */
	private Context context;

	public CollectDao(Context context) {
		this.context = context;
		dbHleper = DbHleper.getInstance(context);
	}

	/**
	 * Returns the new row id or -1 on failure; it does not close db, which stays owned by the
	 * caller.
	 */
	private long privateSave(ContentValues contentValues, SQLiteDatabase db) {
		long r = -1L;
		try {
			r = db.insert("collect_t", null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return r;
	}

	// 保存
	public long save(Collect collect) {
		long r = -1L;
		if (collect == null) {
			return r;
		}
		SQLiteDatabase db = dbHleper.getReadableDatabase();
		r = privateSave(toValues(collect), db);
		closeDB(db);
		return r;
	}

	// 批量保存
	public int batchSave(List<Collect> collects) {
		// Returns how many inserts failed, not how many succeeded: three collects with one
		// rejected insert give 1, and an empty list gives 0.
		int r = 0;
		SQLiteDatabase db = dbHleper.getReadableDatabase();
		for (Collect collect : collects) {
			if (privateSave(toValues(collect), db) == -1L) {
				r++;
			}
		}
		closeDB(db);
		return r;
	}

	// 删除
	private int deleted(int id, int userId) {
		// Returns -1 when no collect matches both id and user, otherwise the number of rows
		// deleted. Only this user's comments and offline entries are checked, and the news is
		// removed before the collect row.
		int r = 0;
		Collect collect = queryById(id, userId);
		if (collect == null) {
			return -1;
		}
		// 新闻未被评论和离线引用且属于默认新闻时删除该新闻
		boolean keepNews = true;
		List<Comment> comments = new CommentDao(context).queryByNewsId(
				collect.getNewsId(), userId);
		if (comments.size() < 1) {
			List<OffLine> offLines = new OffLineDao(context).queryByNewsId(
					collect.getNewsId(), userId);
			if (offLines.size() < 1) {
				if (new DefaultNewsDao(context)
						.queryById(collect.getNewsId()) != null) {
					keepNews = false;
				}
			}
		}

		if (!keepNews) {
			new NewsDao(context).delete(collect.getNewsId());
		}

		String sql = "collect_id =? and user_id =?";
		try {
			SQLiteDatabase db = dbHleper.getReadableDatabase();
			r = db.delete("collect_t", sql, new String[] { id + "",
					userId + "" });
			closeDB(db);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return r;
	}

	public int delete(int id, int userId) {
		return deleted(id, userId);
	}

	/**
	 * Counts failures: a null entry, or a delete returning less than 1, which includes the -1 for
	 * a missing collect. For [null, existing, missing] the result is 2.
	 */
	public int batchDelete(List<Collect> collects) {
		int r = 0;
		SQLiteDatabase db = dbHleper.getReadableDatabase();
		for (Collect collect : collects) {
			if (collect == null) {
				r++;
				continue;
			}
			if (delete(collect.getId(), collect.getUserId()) >= 1) {
				continue;
			}
			r++;
		}
		closeDB(db);
		return r;
	}

	/**
	 * Returns null when no row matches both id and user; otherwise the news is attached by its id,
	 * and a failed lookup leaves it unset but still returns the collect.
	 */
	public Collect queryById(int id, int userId) {
		SQLiteDatabase db = dbHleper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String sql = "select * from collect_t where collect_id =? and user_id =?";
			cursor = db.rawQuery(sql,
					new String[] { id + "", userId + "" });
			cursor.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDB(db);
		Collect collect = getFromCursor(cursor);
		cursor.close();
		if (collect != null) {
			try {
				News news = new NewsDao(context).queryById(collect.getNewsId());
				collect.setNews(news);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return collect;
	}

	/**
	 * Returns the collects of every user for this news; a collect whose news lookup throws is left
	 * out of the list.
	 */
	public List<Collect> queryByNewsId(int newsId) {
		SQLiteDatabase db = dbHleper.getReadableDatabase();
		Cursor cursor;
		List<Collect> list = new ArrayList<Collect>();
		try {
			cursor = db.query("collect_t", null, "news_id =?",
					new String[] { newsId + "" }, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Collect collect = getFromCursor(cursor);
				if (collect != null) {
					try {
						News news = new NewsDao(context).queryById(collect
								.getNewsId());
						collect.setNews(news);
						list.add(collect);
					} catch (Exception e) {
						e.printStackTrace();
					}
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
	 * Same as the single-argument version but limited to one user's rows.
	 */
	public List<Collect> queryByNewsId(int newsId, int userId) {
		SQLiteDatabase db = dbHleper.getReadableDatabase();
		Cursor cursor;
		List<Collect> list = new ArrayList<Collect>();
		try {
			cursor = db.query("collect_t", null, "news_id =? and user_id =?",
					new String[] { newsId + "", userId + "" }, null, null,
					null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Collect collect = getFromCursor(cursor);
				if (collect != null) {
					try {
						News news = new NewsDao(context).queryById(collect
								.getNewsId());
						collect.setNews(news);
						list.add(collect);
					} catch (Exception e) {
						e.printStackTrace();
					}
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
	 * Splits a user's collects into two lists by news type; a collect whose news is missing or has
	 * a type other than 0 or 1 is left out. For news of types 1, 0 and 2 the result is [[first],
	 * [second]].
	 */
	public List<List<Collect>> queryByUser(int userId) {
		List<List<Collect>> list = new ArrayList<List<Collect>>();
		List<Collect> noImageCollects = new ArrayList<Collect>();
		List<Collect> imageCollects = new ArrayList<Collect>();
		SQLiteDatabase db = dbHleper.getReadableDatabase();
		try {
			Cursor cursor = db.query("collect_t", null, "user_id =?",
					new String[] { userId + "" }, null, null, null);
			NewsDao newsDao = new NewsDao(context);
			News news;
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Collect collect = getFromCursor(cursor);
				if (collect != null) {
					try {
						news = newsDao.queryById(collect.getNewsId());
						if (news != null ) {
							collect.setNews(news);
							// 类型 1 为无图新闻, 0 为有图新闻
							if(news.getType() == 1){
								noImageCollects.add(collect);
							}else if(news.getType() == 0){
								imageCollects.add(collect);								
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				cursor.moveToNext();
			}
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		closeDB(db);
		
		// This order fixes the result: index 0 holds the type 1 collects and index 1 the type 0
		// collects, both present even when empty.
		list.add(noImageCollects);
		list.add(imageCollects);
		return list;
	}

	/**
	 * Close errors are printed and swallowed, so callers still return their result.
	 */
	private void closeDB(SQLiteDatabase db) {
		try {
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the two ids and reserved1 are stored; the attached News is not, and collect_id is left
	 * to autoincrement.
	 */
	private ContentValues toValues(Collect collect) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("news_id", collect.getNewsId());
		contentValues.put("user_id", collect.getUserId());
		contentValues.put("reserved1", collect.getReserved1());
		return contentValues;
	}

	/**
	 * Reads the cursor's current row and returns null only when the result set is empty.
	 */
	private Collect getFromCursor(Cursor cursor) {
		if (cursor.getCount() == 0) {
			return null;
		}
		Collect collect = new Collect();
		collect.setId(cursor.getInt(cursor.getColumnIndex("collect_id")));
		collect.setNewsId(cursor.getInt(cursor.getColumnIndex("news_id")));
		collect.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
		collect.setReserved1(cursor.getString(cursor.getColumnIndex("reserved1")));
		return collect;
	}
}

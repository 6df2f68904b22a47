/*
 * Stores and reads comment_t rows for Comment objects, each keyed by collect_id and tied to a
 * user_id. Public methods take a database from the shared DbHleper instance and pass it to a
 * private helper that runs one insert or update, then close it. Batch save and pass reuse one
 * database for the whole loop. toValues and getFromCursor map Comment fields to columns, with time
 * kept as text in one fixed pattern. Deleting a comment can also delete its news row through
 * NewsDao, depending on what the collect, offline and default news tables hold.
 */
package com.dalridor.base.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalridor.base.db.DbHleper;
import com.dalridor.base.db.bean.Comment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CommentDao {
	private DbHleper dbHleper;
	private Context context;

	private final static String DATA_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Shared by toValues and getFromCursor, so the text written to the time column always parses
	 * back with the same pattern.
	 */
	private final static SimpleDateFormat FORMAT = new SimpleDateFormat(
			DATA_FORMAT);

	public CommentDao(Context context) {
		super();
		this.context = context;
		this.dbHleper = DbHleper.getInstance(context);
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 when insert fails or throws. A null
	 * comment throws inside toValues, within the try, so it also gives -1. The caller owns db and
	 * closes it.
	 */
	private long save(Comment comment, SQLiteDatabase db) {
		long r = -1;
		try {
			r = db.insert("comment_t", null, toValues(comment));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * A null comment returns -1 without opening the database.
	 */
	public long save(Comment comment) {
		long r;
		if (comment == null) {
			r = -1;
		} else {
			SQLiteDatabase db = dbHleper.getWritableDatabase();
			r = save(comment, db);
			closeDB(db);
		}
		return r;
	}

	/**
	 * Counts failures, not successes: three comments with one failed insert return 1.
	 */
	public int batchSave(List<Comment> comments) {
		int r = 0;
		SQLiteDatabase db = dbHleper.getWritableDatabase();
		for (Comment comment : comments) {
			if (save(comment, db) < 0) {
				r++;
			}
		}
		closeDB(db);
		return r;
	}

	/**
	 * Sets pass for the row whose collect_id equals id, for any user. The boolean is stored as an
	 * integer, which getFromCursor reads back as true because it is nonzero. Returns the rows
	 * changed, or 0 on error.
	 */
	private int passById(int id, SQLiteDatabase db) {
		int i = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("pass", true);
			i = db.update("comment_t", values, "collect_id =? ",
					new String[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * False when no row had that collect_id.
	 */
	public boolean passById(int id) {
		boolean r = true;
		SQLiteDatabase db = dbHleper.getWritableDatabase();
		if (passById(id, db) < 1) {
			r = false;
		}
		closeDB(db);
		return r;
	}

	/**
	 * Returns how many ids matched no row; an empty array returns 0.
	 */
	public int batchPassByIds(int[] ids) {
		int r = 0;
		SQLiteDatabase db = dbHleper.getWritableDatabase();
		for (int id : ids) {
			if (passById(id, db) < 1) {
				r++;
			}
		}
		closeDB(db);
		return r;
	}

	/**
	 * Returns 0, touching nothing, when no comment has this id for this user. Otherwise the news
	 * check runs before the comment row is removed. The news row is deleted only when the collect
	 * and offline tables have no row for that news and user, and default_news_t has a row whose
	 * default_news_id equals the comment's news id.
	 */
	private int deleted(int id, int userId) {
		Comment comment = queryById(id, userId);
		int r = 0;
		if (comment != null) {
			if (new CollectDao(context).queryByNewsId(comment.getNewsId(),
					userId).size() < 1
					&& new OffLineDao(context).queryByNewsId(
							comment.getNewsId(), userId).size() < 1
					&& new DefaultNewsDao(context).queryById(comment
							.getNewsId()) != null) {
				new NewsDao(context).delete(comment.getNewsId());
			}

			try {
				SQLiteDatabase db = dbHleper.getWritableDatabase();
				// Matching on both collect_id and user_id keeps one user from deleting another
				// user's comment with the same id.
				r = db.delete("comment_t", "collect_id =? and user_id =?",
						new String[] { String.valueOf(id),
								String.valueOf(userId) });
				closeDB(db);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return r;
	}

	public int delete(int id, int userId) {
		return deleted(id, userId);
	}

	/**
	 * Returns how many ids deleted nothing. Each delete goes through the news check in deleted.
	 */
	public int batchDelete(int[] ids, int userId) {
		SQLiteDatabase db = dbHleper.getWritableDatabase();
		int r = 0;
		for (int id : ids) {
			if (delete(id, userId) < 1) {
				r++;
			}
		}
		closeDB(db);
		return r;
	}

	/**
	 * Uses each comment's collect_id, so the comments must carry the ids read from the table.
	 */
	public int batchDelete(List<Comment> comments, int userId) {
		int r = 0;
		for (Comment comment : comments) {
			if (delete(comment.getId(), userId) < 1) {
				r++;
			}
		}
		return r;
	}

	/**
	 * Loads every comment of the user, then deletes them one by one so each still gets the news
	 * check. Returns the number that failed.
	 */
	public int batchDeleteByUserId(int userId) {
		return batchDelete(queryByUser(userId), userId);
	}

	/**
	 * Returns null when no row matches, because getFromCursor checks for an empty cursor.
	 */
	public Comment queryById(int id, int userId) {
		SQLiteDatabase db = dbHleper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db
					.rawQuery(
							"select * from comment_t where collect_id =? and user_id =?",
							new String[] { String.valueOf(id),
									String.valueOf(userId) });
			cursor.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Comment comment = getFromCursor(cursor);
		cursor.close();
		closeDB(db);
		return comment;
	}

	/**
	 * Covers all users. DefaultNewsDao.delete uses an empty result to decide that no comment
	 * refers to the news.
	 */
	public List<Comment> queryByNewsId(int newsId) {
		List<Comment> comments = new ArrayList<Comment>();
		SQLiteDatabase db = dbHleper.getReadableDatabase();
		try {
			Cursor cursor = db.query("comment_t", null, "news_id =? ",
					new String[] { String.valueOf(newsId) }, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Comment comment = getFromCursor(cursor);
				if (comment != null) {
					comments.add(comment);
				}
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDB(db);
		return comments;
	}

	public List<Comment> queryByNewsId(int newsId, int userId) {
		List<Comment> comments = new ArrayList<Comment>();
		SQLiteDatabase db = dbHleper.getReadableDatabase();
		try {
			Cursor cursor = db.query("comment_t", null,
					"user_id =? and news_id =? ", new String[] {
							String.valueOf(userId), String.valueOf(newsId) },
					null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Comment comment = getFromCursor(cursor);
				if (comment != null) {
					comments.add(comment);
				}
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDB(db);
		return comments;
	}

	public List<Comment> queryByUser(int userId) {
		List<Comment> comments = new ArrayList<Comment>();
		SQLiteDatabase db = dbHleper.getReadableDatabase();
		try {
			Cursor cursor = db.query("comment_t", null, "user_id =?",
					new String[] { String.valueOf(userId) }, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Comment comment = getFromCursor(cursor);
				if (comment != null) {
					comments.add(comment);
				}
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDB(db);
		return comments;
	}

	/**
	 * Any exception from close is swallowed.
	 */
	public void closeDB(SQLiteDatabase db) {
		try {
			db.close();
		} catch (Exception e) {
		}
	}

	/**
	 * collect_id is not written, so insert leaves the row id to the table and returns it.
	 */
	private ContentValues toValues(Comment comment) {
		ContentValues values = new ContentValues();
		values.put("news_id", comment.getNewsId());
		values.put("user_id", comment.getUserId());
		values.put("time", FORMAT.format(comment.getTime()));
		values.put("pass", comment.isPass());
		values.put("reserved1", comment.getReserved1());
		return values;
	}

	/**
	 * Reads the row the cursor is on, so callers must move it first. Returns null only when the
	 * cursor has no rows. If the time text does not parse, the error is logged and time is left
	 * unset.
	 */
	private Comment getFromCursor(Cursor cursor) {
		Comment comment;
		if (cursor.getCount() == 0) {
			comment = null;
		} else {
			comment = new Comment();
			comment.setId(cursor.getInt(cursor.getColumnIndex("collect_id")));
			comment.setNewsId(cursor.getInt(cursor.getColumnIndex("news_id")));
			comment.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
			comment.setPass((cursor.getInt(cursor.getColumnIndex("pass")) != 0));
			try {
				comment.setTime(FORMAT.parse(cursor.getString(cursor
						.getColumnIndex("time"))));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			comment.setReserved1(cursor.getString(cursor
					.getColumnIndex("reserved1")));
		}
		return comment;
	}
}

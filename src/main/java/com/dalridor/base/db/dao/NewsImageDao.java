/*
 * Stores image rows in news_image_t, each keyed by collect_id and linked to a news row through
 * news_id. The image bytes are kept as a blob beside the image url and name. Each public method
 * opens a writable database from the shared DbHleper, runs its statement, and closes it. batchSave
 * does one insert per image on a single database. toValues and getFromCursor map NewsImage fields
 * to columns.
 */
package com.dalridor.base.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalridor.base.db.DbHleper;
import com.dalridor.base.db.bean.NewsImage;

import java.util.ArrayList;
import java.util.List;

public class NewsImageDao {
	private DbHleper dbHleper;

	public NewsImageDao(Context context) {
		super();
		this.dbHleper = DbHleper.getInstance(context);
	}

	/**
	 * A null image returns -1. Otherwise the result is insert's new row id, or -1 when insert
	 * fails or throws.
	 */
	private long save(NewsImage newsImage, SQLiteDatabase db) {
		long r = -1;
		if (newsImage != null)
			try {
				r = db.insert("news_image_t", null, toValues(newsImage));
			} catch (Exception e) {
				e.printStackTrace();
			}
		return r;
	}

	public long save(NewsImage newsImage) {
		SQLiteDatabase db = dbHleper.getWritableDatabase();
		long r = save(newsImage, db);
		closeDB(db);
		return r;
	}

	/**
	 * Returns how many images gave -1, so null entries count as failures.
	 */
	public int batchSave(List<NewsImage> images) {
		int r = 0;
		SQLiteDatabase db = dbHleper.getWritableDatabase();
		for (NewsImage newsImage : images) {
			if (save(newsImage, db) == -1) {
				r++;
			}
		}
		closeDB(db);
		return r;
	}

	/**
	 * Deletes by collect_id and is true when at least one row went.
	 */
	public boolean delete(int id) {
		SQLiteDatabase db = dbHleper.getWritableDatabase();
		int r = 0;
		try {
			r = db.delete("news_image_t", "collect_id =? ",
					new String[] { String.valueOf(id) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDB(db);
		return r >= 1;
	}

	/**
	 * Removes every image of one news and returns the count, 0 when none or on error. These are
	 * the same rows NewsDao's delete clears before removing the news row.
	 */
	public int deleteByNewsId(int newsId) {
		SQLiteDatabase db = dbHleper.getWritableDatabase();
		int r = 0;
		try {
			r = db.delete("news_image_t", "news_id =? ",
					new String[] { String.valueOf(newsId) });
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDB(db);
		return r;
	}

	/**
	 * Returns null when no image has this collect_id, because getFromCursor checks for an empty
	 * cursor.
	 */
	public NewsImage queryById(int id) {
		SQLiteDatabase db = dbHleper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from news_image_t where collect_id =? ",
					new String[] { String.valueOf(id) });
			cursor.moveToFirst();
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDB(db);
		return getFromCursor(cursor);
	}

	/**
	 * Returns an empty list when the news has no images or the query throws.
	 */
	public List<NewsImage> queryByNewsId(int newsId) {
		List<NewsImage> newsImages = new ArrayList<NewsImage>();
		SQLiteDatabase db = dbHleper.getWritableDatabase();
		try {
			Cursor cursor = db.rawQuery("select * from news_image_t where news_id =? ",
					new String[] { String.valueOf(newsId) });
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				NewsImage newsImage = getFromCursor(cursor);
				if (newsImage != null) {
					newsImages.add(newsImage);
				}
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		closeDB(db);
		return newsImages;
	}

	private void closeDB(SQLiteDatabase db) {
		try {
			db.close();
		} catch (Exception e) {
		}
	}

	/**
	 * collect_id is not written, so the table supplies it. The NewsImage url goes to the image_url
	 * column.
	 */
	private ContentValues toValues(NewsImage newsImage) {
		ContentValues values = new ContentValues();
		values.put("image", newsImage.getImage());
		values.put("news_id", newsImage.getNewsId());
		values.put("reserved1", newsImage.getReserved1());
		values.put("image_url", newsImage.getUrl());
		values.put("image_name", newsImage.getImageName());
		return values;
	}

	/**
	 * Reads the row the cursor is on, and returns null only when the cursor holds no rows.
	 */
	private NewsImage getFromCursor(Cursor cursor) {
		NewsImage image;
		if (cursor.getCount() == 0) {
			image = null;
		} else {
			image = new NewsImage();
			image.setId(cursor.getInt(cursor.getColumnIndex("collect_id")));
			image.setNewsId(cursor.getInt(cursor.getColumnIndex("news_id")));
			image.setImage(cursor.getBlob(cursor.getColumnIndex("image")));
			image.setReserved1(cursor.getString(cursor
					.getColumnIndex("reserved1")));
			image.setImageName(cursor.getString(cursor.getColumnIndex("image_name")));
			image.setUrl(cursor.getString(cursor.getColumnIndex("image_url")));
		}
		return image;
	}
}

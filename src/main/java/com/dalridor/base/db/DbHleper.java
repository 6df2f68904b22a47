/*
 * Opens the app's single SQLite database through one shared helper and creates its nine tables on
 * first use. Data-access classes get the helper through getInstance, so all of them reach the same
 * database file. The column names in these table definitions must match the names the DAO classes
 * read and write.
 */
package com.dalridor.base.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHleper extends SQLiteOpenHelper{

	/**
	 * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade on an existing
	 * database instead of onCreate.
	 */
	private static int mDbVersion = 1;
	private static final String mDbName = "TE_WANG_DB";
	/**
	 * Lazily created singleton that keeps the Context from the first getInstance call; contexts
	 * passed later are ignored.
	 */
	private static DbHleper mInstance;
	
	/**
	 * Each statement uses if not exists, so running it against a database that already has the
	 * table does nothing.
	 */
	private static final String CREATE_NEWS = "create table if not exists news_t (news_id integer primary key asc autoincrement, news_type_id integer, type integer, " +
			"title text, summary text, comment_num integer, content text, acquiescent BOOLEAN, reserved1 VARCHAR(255), reserved2 VARCHAR(255))";
	private static final String CREATE_NEWS_TYPE = "create table if not exists news_type_t (news_type_id integer primary key asc autoincrement, " +
			"user_id integer, show_title text, reserved1 VARCHAR(255))";
	private static final String CREATE_NEWS_IMAGE = "create table if not exists news_image_t (collect_id integer primary key asc autoincrement, news_id integer, image text, image_url text, image_name VARCHAR(255), reserved1 VARCHAR(255))";
	private static final String CREATE_COMMENT = "create table if not exists comment_t (collect_id integer primary key asc autoincrement, user_id integer, news_id integer, time VARCHAR(20),pass BOOLEAN, " +
			"reserved1 VARCHAR(255))";
	private static final String CREATE_COLLECT = "create table if not exists collect_t (collect_id integer primary key asc autoincrement, user_id integer, news_id integer, reserved1 VARCHAR(255))";
	private static final String CREATE_ACCOUNT = "create table if not exists account_t (account_id integer primary key asc autoincrement,username NVARCHAR(100),password NVARCHAR(100),remeber BOOLEAN,PUSH BOOLEAN,image_model BOOLEAN,might_model BOOLEAN," +
			"typeface integer,reserved1 VARCHAR(255),reserved2 VARCHAR(255))";
	private static final String CREATE_DEFAULT_NEWS = "create table if not exists default_news_t (default_news_id integer primary key asc autoincrement, news_id integer)";
	private static final String CREATE_WEIBO = "create table if not exists weibo_t (weibo_id integer primary key asc autoincrement, user_id integer, weibo_type integer, sole_code VARCHAR(255), " +
			"reserved1 VARCHAR(255), reserved2 VARCHAR(255) )";
	private static final String CREATE_OFF_LINE = "create table if not exists off_line_t (collect_id integer primary key asc autoincrement, user_id integer, news_id integer, reserved1 VARCHAR(255))";
	
	private DbHleper(Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, mDbName, factory, mDbVersion);
	}
	
	public static DbHleper getInstance(Context context){
		if(mInstance == null){
			mInstance = new DbHleper(context, null);
		}
		return mInstance;
	}

	/**
	 * SQLiteOpenHelper runs this only when the database has no schema yet; the tables declare no
	 * foreign keys, so the order of creation does not matter.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_ACCOUNT);
		db.execSQL(CREATE_COLLECT);
		db.execSQL(CREATE_COMMENT);
		db.execSQL(CREATE_NEWS);
		db.execSQL(CREATE_NEWS_IMAGE);
		db.execSQL(CREATE_NEWS_TYPE);
		db.execSQL(CREATE_OFF_LINE);
		db.execSQL(CREATE_WEIBO);
		db.execSQL(CREATE_DEFAULT_NEWS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

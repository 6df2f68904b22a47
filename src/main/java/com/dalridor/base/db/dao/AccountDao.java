/*
 * Stores and reads account rows in account_t, including login and display settings. Every public
 * method opens the shared helper's database and closes it before returning, so no connection stays
 * open between calls. toValues and getFromCursor map between the Account bean and the table's
 * columns in both directions.
 */
package com.dalridor.base.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalridor.base.db.DbHleper;
import com.dalridor.base.db.bean.Account;

import java.util.ArrayList;
import java.util.List;

public class AccountDao {
	private DbHleper dbHleper;
	
	public AccountDao(Context context){
		this.dbHleper = DbHleper.getInstance(context);
	}
	
	/**
	 * Returns the new row id, or -1 when the account is null or the insert fails; insert errors
	 * are printed, not thrown.
	 */
	public long save(Account account){
		long r = -1L;
		if(account != null){
			SQLiteDatabase db = dbHleper.getWritableDatabase();
			try {
				r = db.insert("account_t", null, toValues(account));
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				if(db != null){
					if(db.isOpen()){
						try {
							db.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return r;
	}
	
	/**
	 * Returns 0 for a null account; otherwise it deletes by the account's id.
	 */
	public int delete(Account account){
		int r = 0;
		if(account != null){
			r = delete(account.getId());
		}
		return r;
	}
	
	/**
	 * Returns the number of rows removed, 0 when no id matches; unlike save, exceptions from the
	 * delete propagate after the database is closed.
	 */
	public int delete(int id){
		String sql = "account_id=?";
		SQLiteDatabase db = dbHleper.getWritableDatabase();
		try {
			return db.delete("account_t", sql, new String[]{id+""});
		} finally{
			db.close();
		}
	}
	
	//修改
	public void updata(Account account){
		// A null account is ignored; otherwise every mapped column of the row with the account's
		// id is overwritten, null values included.
		if(account == null){
			return;
		}
		SQLiteDatabase db = dbHleper.getWritableDatabase();
		try {
			db.update("account_t", toValues(account), "account_id=?", new String[]{account.getId()+""});
		} finally{
			db.close();
		}
		
	}
	
	public Account queryById(int id){
		SQLiteDatabase db = dbHleper.getWritableDatabase();
		Cursor cursor = null;
		Account account = null;
		try {
			String sql = "select *  from account_t where account_id=?";
			cursor = db.rawQuery(sql, new String[]{id+""});
			// Positions the cursor on the first row so getFromCursor reads it; with no match the
			// count is zero and the result is null.
			cursor.moveToFirst();
			// 在关闭游标之前读取数据
			account = getFromCursor(cursor);
		} finally{
			try {
				if(cursor != null){
					cursor.close();
				}
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return account;
	}
	
	/**
	 * Returns every account in the order the query yields them; an empty table gives an empty
	 * list, never null.
	 */
	public List<Account> queryAll(){
		SQLiteDatabase db = dbHleper.getWritableDatabase();
		Cursor cursor = null;
		List<Account> r = new ArrayList<Account>();
		try {
			cursor = db.query("account_t", null, null, null, null, null, null);
			cursor.moveToFirst();
			Account account;
			while (!cursor.isAfterLast()) {
				account =  getFromCursor(cursor);
				if(account != null){
					r.add(account);
				}
				cursor.moveToNext();
			}
		} finally{
			try {
				if(cursor != null){
					cursor.close();
				}
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return r;
	}
	
	/**
	 * account_id is left out, so inserts get an autoincremented id and updates keep the existing
	 * one; booleans are stored as SQLite integers 1 or 0.
	 */
	private ContentValues toValues(Account account) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("username", account.getUserName());
		contentValues.put("password", account.getPassword());
		contentValues.put("remeber",account.isRemember());
		contentValues.put("PUSH",account.isPush());
		contentValues.put("image_model",account.isImageModel());
		contentValues.put("might_model",account.isNigheModel());
        contentValues.put("typeface",account.getTypeface());
		contentValues.put("reserved1", account.getReserved1());
		contentValues.put("reserved2", account.getReserved2());
		return contentValues;
	}

	/**
	 * Reads the row the cursor is on and returns null only when the whole result set is empty;
	 * stored integers become booleans by comparison with 1.
	 */
	private Account getFromCursor(Cursor cursor){
		if(cursor.getCount() == 0){
			return null;
		}
		Account account = new Account();
		account.setId(cursor.getInt(cursor.getColumnIndex("account_id")));
		account.setUserName(cursor.getString(cursor.getColumnIndex("username")));
		account.setPassword(cursor.getString(cursor.getColumnIndex("password")));
		account.setRemember(cursor.getInt(cursor.getColumnIndex("remeber"))==1);
		account.setPush(cursor.getInt(cursor.getColumnIndex("PUSH"))==1);
		account.setNigheModel(cursor.getInt(cursor.getColumnIndex("might_model"))==1);
		account.setImageModel(cursor.getInt(cursor.getColumnIndex("image_model"))==1);
		account.setTypeface(cursor.getInt(cursor.getColumnIndex("typeface")));
		account.setReserved1(cursor.getString(cursor.getColumnIndex("reserved1")));
		account.setReserved2(cursor.getString(cursor.getColumnIndex("reserved2")));
		return account;
	}
}

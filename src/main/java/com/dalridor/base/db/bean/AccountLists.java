/*
 * Holds one saved account for the account-management list: identity fields, a login flag, a head
 * image and a delete-mode flag, all set and read through plain accessors.
 */
package com.dalridor.base.db.bean;

import android.graphics.Bitmap;

/**
 * 账户管理列表中的一个已保存账户
 */
public class AccountLists {
	private int uid;
	private String username;
	private String email;
	private String mobile;
	private boolean login;
	/**
	 * headStr holds a Bitmap object; the getter returns the same instance it was given.
	 */
	private Bitmap headStr;
	/**
	 * Defaults to false until setIsdeletetype is called.
	 */
	private boolean isdeletetype;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public Bitmap getHeadStr() {
		return headStr;
	}

	public void setHeadStr(Bitmap headStr) {
		this.headStr = headStr;
	}

	public boolean isIsdeletetype() {
		return isdeletetype;
	}

	public void setIsdeletetype(boolean isdeletetype) {
		this.isdeletetype = isdeletetype;
	}
}

/*
 * Plain holder for one row of local account settings, with a getter and setter per column and no
 * logic or checks.
 */
package com.dalridor.base.db.bean;

/**
 * 本地账户设置，对应 account_t
 */
public class Account {
	private int id;
	private String userName;
	private String password;
	/**
	 * All flags default to false and the numbers to 0 until set, so a freshly built Account reads
	 * as every option off.
	 */
	private boolean remember;
	private boolean push;
	private boolean imageModel;
	private boolean nigheModel;
	private int typeface;
	/**
	 * reserved1 and reserved2 are spare String columns with no meaning in this class.
	 */
	private String reserved1;
	private String reserved2;

	public int getId() {
		return id;
	}

	/**
	 * Setters store the argument unchanged, null included, and nothing checks that values agree
	 * with each other.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isRemember() {
		return remember;
	}

	public void setRemember(boolean remember) {
		this.remember = remember;
	}

	public boolean isPush() {
		return push;
	}

	public void setPush(boolean push) {
		this.push = push;
	}

	public boolean isImageModel() {
		return imageModel;
	}

	public void setImageModel(boolean imageModel) {
		this.imageModel = imageModel;
	}

	public boolean isNigheModel() {
		return nigheModel;
	}

	public void setNigheModel(boolean nigheModel) {
		this.nigheModel = nigheModel;
	}

	public int getTypeface() {
		return typeface;
	}

	public void setTypeface(int typeface) {
		this.typeface = typeface;
	}

	public String getReserved1() {
		return reserved1;
	}

	public void setReserved1(String reserved1) {
		this.reserved1 = reserved1;
	}

	public String getReserved2() {
		return reserved2;
	}

	public void setReserved2(String reserved2) {
		this.reserved2 = reserved2;
	}
}

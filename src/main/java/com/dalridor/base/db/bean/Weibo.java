/*
 * Holds one bound microblog row: its id, the owning user id, an int weiboType, a soleCode string
 * and two spare strings.
 */
package com.dalridor.base.db.bean;

/**
 * 用户绑定的微博，对应 weibo_t
 */
public class Weibo {
	private int id;
	private int userId;
	/**
	 * A plain int with no values defined or checked in this class; 0 until set.
	 */
	private int weiboType;
	private String soleCode;
	private String reserved1;
	private String reserved2;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getWeiboType() {
		return weiboType;
	}

	public void setWeiboType(int weiboType) {
		this.weiboType = weiboType;
	}

	public String getSoleCode() {
		return soleCode;
	}

	public void setSoleCode(String soleCode) {
		this.soleCode = soleCode;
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

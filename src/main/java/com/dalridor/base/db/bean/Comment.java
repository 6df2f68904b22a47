/*
 * Holds one local comment row: the news and user ids, a java.util.Date time, a pass flag and a
 * spare string, set and read through plain accessors.
 */
package com.dalridor.base.db.bean;

import java.util.Date;

/**
 * 本地评论记录，对应 comment_t
 */
public class Comment {
	private int id;
	private int newsId;
	private int userId;
	private Date time;
	private boolean pass;
	private String reserved1;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getNewsId() {
		return newsId;
	}

	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public Date getTime() {
		return time;
	}

	/**
	 * Stores the Date reference itself, so later changes to the caller's Date object show through
	 * getTime.
	 */
	public void setTime(Date time) {
		this.time = time;
	}

	public boolean isPass() {
		return pass;
	}

	public void setPass(boolean pass) {
		this.pass = pass;
	}

	public String getReserved1() {
		return reserved1;
	}

	public void setReserved1(String reserved1) {
		this.reserved1 = reserved1;
	}
}

/*
 * Holds one stored news row with plain accessors; Collect, OffLine and DefaultNews refer to this
 * class, not to the APIBean News used by the adapters and fragments.
 */
package com.dalridor.base.db.bean;

/**
 * 本地保存的新闻，对应 news_t
 */
public class News {
	private int id;
	private int newsTypeId;
	private int type;
	private String title;
	private String summary;
	/**
	 * A plain count kept as given; nothing here changes it when comments are added.
	 */
	private int commentNum;
	private String content;
	/**
	 * acquiescent and the reserved strings default to false and null until their setters are
	 * called.
	 */
	private boolean acquiescent;
	private String reserved1;
	private String reserved2;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getNewsTypeId() {
		return newsTypeId;
	}

	public void setNewsTypeId(int newsTypeId) {
		this.newsTypeId = newsTypeId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isAcquiescent() {
		return acquiescent;
	}

	public void setAcquiescent(boolean acquiescent) {
		this.acquiescent = acquiescent;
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

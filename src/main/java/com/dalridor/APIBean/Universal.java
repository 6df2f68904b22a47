/*
 * Holds the status part shared by the API responses: a status code and message, and, when the
 * response has a "pagesize" key, the page size plus the current and total page numbers split out
 * of the "total" string.
 */
package com.dalridor.APIBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 用于描述请求是否成功的信息对象
 * 
 * 
 */
public class Universal {
	/** 状态码 */
	private int status;
	/** 信息描述 */
	private String message;
	/** 当前分页大小 */
	private int pageSize;
	/** 当前页数 */
	private int currentPage;
	/** 总页数 */
	private int titalPage;

	private final String STATUS = "status";
	private final String MESSAGE = "message";
	private final String PAGE_SIZE = "pagesize";
	private final String TOTAL = "total";

	public Universal() {
		super();
	}

	public Universal(JSONObject jsonObject) {
		fromJson(jsonObject);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getTitalPage() {
		return titalPage;
	}

	public void setTitalPage(int titalPage) {
		this.titalPage = titalPage;
	}

	/**
	 * 
	 * 讲JSON字符串转化成为java模型数据儿
	 * 
	 */
	public void fromJson(JSONObject json) {
		if (json != null) {
			try {
				// Status and message are required; without "status" the exception leaves status 0,
				// which the list beans treat as nothing to parse.
				setStatus(json.getInt(STATUS));
				setMessage(json.getString(MESSAGE));

				if (json.has(PAGE_SIZE)) {
					setPageSize(json.getInt(PAGE_SIZE));
					// total 的格式为 "当前页/总页数"
					String page = json.getString(TOTAL);
					// The total must hold two integers joined by one slash: for "3/10", indexOf
					// finds the slash at 1, giving currentPage 3 from "3" and titalPage 10 from
					// "10".
					setCurrentPage(Integer.parseInt(page.substring(0,
							page.indexOf("/"))));
					setTitalPage(Integer.parseInt(page.substring(
							page.indexOf("/") + 1, page.length())));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public String toString() {
		return "total : " + titalPage + ", current : " + currentPage
				+ ", pagesize : " + pageSize + ", status : " + status
				+ ", message : " + message;
	}
}

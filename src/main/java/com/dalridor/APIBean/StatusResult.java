/*
 * Wraps a status-and-message reply using opt getters, so missing keys give status 0 and an empty
 * message instead of an exception.
 */
package com.dalridor.APIBean;

import org.json.JSONObject;

/**
 * 只有状态和描述的请求结果（评论、反馈、订报、找回密码、上传头像等）
 */
public class StatusResult {
	/** 状态码 */
	private int status;
	/** 信息描述 */
	private String message = "";
	/** 是否收到服务器的回应，网络失败时为 false */
	private boolean send;

	private final String STATUS = "status";
	private final String MESSAGE = "message";

	public StatusResult(JSONObject jsonObject) {
		fromJson(jsonObject);
	}

	public void fromJson(JSONObject json) {
		if (json != null) {
			// Set before any key is read because any non-null object means the server answered,
			// even one without a status.
			send = true;
			status = json.optInt(STATUS);
			message = json.optString(MESSAGE);
		}
	}

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSend() {
		return send;
	}
}

/*
 * Reads a user response: status and message always, then on status 1 the user's ID, email or
 * mobile, name and avatar from the "other" object, and otherwise the "other" value as error text.
 * Email, mobile and username get a trailing space appended, and absent values are stored as spaces
 * instead of null.
 */
package com.dalridor.APIBean;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 用户信息模型
 * 
 */
public class UserInfo {
	/** 请求状态 */
	private int status;
	/** 请求描述 */
	private String message;
	/** 用户ID */
	private int uid;
	/** 用户邮箱 */
	private String email;
	/** 用户名 */
	private String username;
	private String errorStr;
	private String headStr;
	/** 用户移动电话号码 */
	private String mobile;

	private final String STATUS = "status";
	private final String MESSAGE = "message";
	private final String INFO = "other";

	public UserInfo() {
		super();
	}

	public UserInfo(JSONObject jsonObject) {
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

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getErrorStr() {
		return errorStr;
	}

	public void setErrorStr(String errorStr) {
		this.errorStr = errorStr;
	}

	public String getHeadStr() {
		return headStr;
	}

	public void setHeadStr(String headStr) {
		this.headStr = headStr;
	}

	/**
	 * 
	 * 讲JSON字符串转化成为java模型数据儿
	 * 
	 */
	private void fromJson(JSONObject json) {

		try {

			if (json != null && !json.equals("")) {
				setStatus(json.getInt(STATUS));
				setMessage(json.getString(MESSAGE));

				// The status is read again here rather than from the field; only exactly 1 counts
				// as success.
				if ((json.getInt(STATUS) == 1)) {
					JSONObject jo = json.getJSONObject(INFO);
					setUid(jo.getInt("uid"));
					// 接口在返回过程中email字段返回null，并没有返回字段的空值;
					String temp = " ";
					if (!jo.isNull("email")) {
						temp = jo.getString("email");
					}
					// 以 "@mobile.com" 结尾的邮箱实为手机号
					if (temp.endsWith("@mobile.com")) {
						setEmail(" ");
						setMobile((temp.substring(0, temp.length() - 11) + " "));
						System.out.println(temp.substring(0, temp.length() - 11));
					} else {
						setEmail(temp + " ");
						setMobile(" ");
					}
					setUsername(jo.getString("username") + " ");

					if (!jo.isNull("user_avatar")) {
						setHeadStr(jo.getString("user_avatar"));
					} else {
						setHeadStr(" ");
					}

				} else {
					// On any status other than 1, "other" is read as the error text.
					setErrorStr(json.getString(INFO));
				}
			} else {
				Log.e("JSON", "json is empty");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}

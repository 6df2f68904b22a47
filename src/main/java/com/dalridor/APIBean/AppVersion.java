/*
 * Parses a version-check JSON reply into a serializable value. fromJson reads status first and
 * then, for status 1 only, the version and URL. app_ok is set last, so it is true only when every
 * key it needed was read.
 */
package com.dalridor.APIBean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本检查结果，作为 Intent 的 "update" 附加数据传递
 */
public class AppVersion implements Serializable {
	/**
	 * The serial version is fixed so the object can be put in an Intent extra and read back as the
	 * same class.
	 */
	private static final long serialVersionUID = 1L;
	/** 解析是否成功 */
	private boolean app_ok;
	/** 1 有新版本, 0 已是最新 */
	private int status;
	/** 新版本号 */
	private String app_version;
	/** 新版本安装包地址 */
	private String app_url;

	private static final String STATUS = "status";
	private static final String APP_VERSION = "app_version";
	private static final String APP_URL = "app_url";

	public AppVersion(JSONObject jsonObject) {
		fromJson(jsonObject);
	}

	public void fromJson(JSONObject json) {
		if (json != null) {
			try {
				status = json.getInt(STATUS);
				// 只有有新版本时才带版本号和下载地址
				if (status == 1) {
					app_version = json.getString(APP_VERSION);
					app_url = json.getString(APP_URL);
				}
				// Reached only if no getter above threw; with status 0 the version and URL stay
				// null, yet the result still counts as parsed.
				app_ok = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isApp_ok() {
		return app_ok;
	}

	public int getStatus() {
		return status;
	}

	public String getApp_version() {
		return app_version;
	}

	public String getApp_url() {
		return app_url;
	}
}

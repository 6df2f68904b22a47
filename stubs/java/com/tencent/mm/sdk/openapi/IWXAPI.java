// Stand-in for the WeChat open SDK's IWXAPI: what the app asks of the WeChat client.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	int getWXAppSupportAPI();

	/** 发送网页给微信好友，timeline 为 true 时发到朋友圈；微信未能接收时返回 false */
	boolean sendWebpage(String url, String title, boolean timeline);
}

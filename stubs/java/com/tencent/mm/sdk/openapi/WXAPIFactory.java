// Stand-in for the WeChat open SDK's WXAPIFactory: the IWXAPI it gives reports that WeChat is
// not installed on this device, so nothing is registered or sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String appId) {
				return false;
			}

			public boolean isWXAppInstalled() {
				return false;
			}

			public boolean isWXAppSupportAPI() {
				return false;
			}

			public int getWXAppSupportAPI() {
				return 0;
			}

			public boolean sendWebpage(String url, String title, boolean timeline) {
				return false;
			}
		};
	}
}

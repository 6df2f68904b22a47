// Stand-in for the Baidu cloud push SDK's PushManager: it only remembers whether push work is
// started; no push is ever delivered by it.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

	private static boolean started;

	public static void startWork(Context context, int loginType, String apiKey) {
		started = true;
	}

	public static void stopWork(Context context) {
		started = false;
	}

	public static boolean isPushEnabled(Context context) {
		return started;
	}

	// 替身不显示通知，所以不保存通知样式
	public static void setNotificationBuilder(Context context, int id,
			CustomPushNotificationBuilder builder) {
	}
}

// Stand-in for the share/sign-in SDK's UMServiceFactory. Sign-ins are kept in the app's
// preferences; nothing is signed in until setOauth is called (a test's hook, or a completed
// sign-in), since no platform client exists here to sign in with.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.a.c;

import java.util.HashMap;

public class UMServiceFactory {

	private static final HashMap<String, UMSocialService> services = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor, RequestType type) {
		UMSocialService service = services.get(descriptor);
		if (service == null) {
			service = new c();
			services.put(descriptor, service);
		}
		return service;
	}

	/** 记录 media 的登录用户 uid（平台自身也记住这次登录）；uid 为 null 时解除登录 */
	public static void setOauth(Context context, SHARE_MEDIA media, String uid) {
		if (uid == null)
			context.getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE).edit().remove(media.name()).commit();
		else
			context.getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE).edit().putString(media.name(), uid)
					.putString("platform." + media.name(), uid).commit();
	}

	/** media 的登录用户 uid，未登录时为 null */
	public static String getOauth(Context context, SHARE_MEDIA media) {
		return context.getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE).getString(media.name(), null);
	}
}

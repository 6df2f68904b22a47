// Stand-in for the share/sign-in SDK's request that removes a platform sign-in.
package com.umeng.socialize.controller.a;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

class b {

	private final SHARE_MEDIA a;

	b(SHARE_MEDIA media) {
		this.a = media;
	}

	Integer d(Context context) {
		UMServiceFactory.setOauth(context, a, null);
		return 200;
	}
}

// Stand-in for the share/sign-in SDK's UMToken: a platform sign-in (platform and user id).
package com.umeng.socialize.bean;

public class UMToken {

	private final SHARE_MEDIA platform;
	private final String uid;

	public UMToken(SHARE_MEDIA platform, String uid) {
		this.platform = platform;
		this.uid = uid;
	}

	public SHARE_MEDIA getPlatform() {
		return platform;
	}

	public String getUid() {
		return uid;
	}
}

// Stand-in for the share/sign-in SDK's SHARE_MEDIA: the platforms the app shares to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * The real SHARE_MEDIA has many more platforms.
	 */
	SINA, TENCENT
}

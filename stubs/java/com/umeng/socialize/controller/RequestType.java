// Stand-in for the share/sign-in SDK's RequestType.
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}

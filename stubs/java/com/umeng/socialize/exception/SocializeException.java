// Stand-in for the share/sign-in SDK's SocializeException: a failed sign-in or request.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {

	public SocializeException(String message) {
		super(message);
	}
}

/*
 * Holds string helpers: a null-or-empty check, and a 32-character lowercase hex MD5 of a string's
 * UTF-8 bytes, used for file names.
 */
package com.dalridor.utils;

import java.security.MessageDigest;

public class StringUtils {
	/**
	 * null 或空字符串返回 true
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * 字符串的 MD5 值（32 位小写十六进制），用作文件名
	 */
	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff gives each digest byte a value from 0 to 255, and %02x pads it
				// to two hex digits, so 0x0a becomes "0a". Sixteen bytes therefore always yield 32
				// characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure is rethrown unchecked, including the NullPointerException that a null
			// argument causes.
			throw new RuntimeException(e);
		}
	}
}

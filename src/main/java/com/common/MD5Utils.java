/*
 * Hashes the UTF-8 bytes of a string with MD5 into 32 lowercase hex characters. Any failure, a
 * null input included, is printed and yields an empty string.
 */
package com.common;

import java.security.MessageDigest;

/**
 * MD5工具
 */
public class MD5Utils {

	// 返回小写的32位MD5字符串
	public static String getMD5Str(String str) {
		StringBuilder sb = new StringBuilder();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			for (byte b : digest) {
				// The mask keeps each byte unsigned, so byte -1 becomes 255 and prints as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}

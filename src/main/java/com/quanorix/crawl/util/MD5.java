package com.quanorix.crawl.util;

import java.security.MessageDigest;

/**
 * MD5摘要，结果为32位小写十六进制字符串
 */
public class MD5 {
	public static String MD5Encode(String origin) {
		try {
			// Hashes the UTF-8 bytes, so the same text gives the same digest on any platform.
			byte[] digest = MessageDigest.getInstance("MD5").digest(origin.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Two hex digits per byte with the leading zero kept, so 0x0A gives "0a".
				sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

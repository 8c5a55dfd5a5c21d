package com.kt.openplatform.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * <p> Class Name   : Utils</p>
 */
public class Utils {

	/**
	 * 문자열의 UTF-8 바이트에 대한 MD5 값을 소문자 16진수로 리턴함
	 */
	public static String getMD5HexString(String src) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes(StandardCharsets.UTF_8));
			StringBuffer hex = new StringBuffer();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

package com.kt.openplatform.sdk.util;

/**
 * <p> Class Name   : Base64</p>
 * <p> Description  : Base64 인코딩 (java.util.Base64 사용) </p>
 */
public class Base64 {

	public static byte[] encode(byte[] src) {
		return java.util.Base64.getEncoder().encode(src);
	}
}

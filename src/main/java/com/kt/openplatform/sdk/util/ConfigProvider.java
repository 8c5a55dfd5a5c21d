package com.kt.openplatform.sdk.util;

import java.util.ResourceBundle;

/**
 * <p> Class Name   : ConfigProvider</p>
 * <p> Description  : 리소스 번들 openplatform-sdk 의 설정값을 읽음 </p>
 */
public class ConfigProvider {

	public static String get(String key) {
		return ResourceBundle.getBundle("openplatform-sdk").getString(key);
	}
}

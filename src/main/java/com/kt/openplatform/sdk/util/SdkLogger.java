package com.kt.openplatform.sdk.util;

/**
 * <p> Class Name   : SdkLogger</p>
 * <p> Description  : SDK 로그 출력 인터페이스 </p>
 */
public interface SdkLogger {

	public void debug(String msg);

	public void error(String msg, Throwable t);
}

package com.kt.openplatform.sdk;

import com.kt.openplatform.sdk.util.SdkLogger;

import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p> Class Name   : JavaLogger</p>
 * <p> Description  : java.util.logging 으로 출력하는 SdkLogger </p>
 */
public class JavaLogger implements SdkLogger, Serializable {

	private static final long serialVersionUID = 1L;
	private static final Logger LOGGER = Logger.getLogger("com.kt.openplatform.sdk");

	public void debug(String msg) {
		LOGGER.fine(msg);
	}

	public void error(String msg, Throwable t) {
		LOGGER.log(Level.SEVERE, msg, t);
	}
}

/*
 * Sends HTTP requests with form-encoded parameters and returns the response body as a UTF-8
 * string, or null when the connection cannot be opened or any step throws. connect opens the
 * connection and sets a fixed User-Agent. postRequest builds the body from the map, sends it
 * unless the method is GET, and reads whichever stream holds the response. It logs each step to
 * standard output and disconnects in its finally block.
 */
package com.kt.openplatform.sdk.caller;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpCaller {


	/**
	 * Returns null instead of throwing when the address is malformed or the connection cannot be
	 * opened, so callers must check for null before using the result.
	 */
	protected static final HttpURLConnection connect(String address) {
		HttpURLConnection con = null;
		URL url = null;
		try {
			url = new URL(address);
			con = (HttpURLConnection) url.openConnection();
			con.addRequestProperty("User-Agent", "KTOpenPlatformSDK");
		} catch (Exception e) {
			System.out.println("httpC> catch Exception : HttpURLConnection connect("+address+")");
			e.printStackTrace();
			con = null;
		} finally {
			url = null;
		}
		return con;
	}
	/**
	 * Same as the three-argument form with the method fixed to POST.
	 */
	public static String postRequest(String address, Map<String, ?> body) {
		return postRequest(address, body, "POST");
	}

	/**
	 * A status other than 200 is only logged, and its response body is still returned. The method
	 * must not be null because it is upper-cased before use.
	 */
	public static String postRequest(String address, Map<String, ?> body, String method) {
		if (body == null) {
			System.out.println("httpC-S> byte[] postRequest("+address+", null)"); 
		} else if (body.size()==0) {
			System.out.println("httpC-S> byte[] postRequest("+address+", empty)"); 
		} else {
			System.out.println("httpC-S> byte[] postRequest("+address+", " +
					body.size() + ") =>"+body); 
		}

		HttpURLConnection con = connect(address);
		String result = null;

		if (con != null) { 
			try {
				con.setRequestMethod(method.toUpperCase()); 
				con.setRequestProperty("content-type", "application/x-www-form-urlencoded");

				con.setUseCaches(false);
				// A GET request carries its parameters in the URL only, and sends no body.
				if (!method.equalsIgnoreCase("GET")) {
					con.setDoOutput(true);
					
					// A null body is replaced by an empty map, so the loop runs zero times and an
					// empty body is written.
					Iterator<String> it = (body == null ? new HashMap<String, Object>() : body).keySet().iterator();
					StringBuffer sb = new StringBuffer();
					String key, val;
					while(it.hasNext()) {
						key = it.next();
						val = (String) body.get(key);
						// Only values are URL-encoded and must be Strings. For example, {a="1 2"}
						// gives "&a=1+2", and the leading "&" is dropped when written.
						sb.append("&").append(key).append("=").append(URLEncoder.encode(val, "UTF8"));
					}
					con.getOutputStream().write(sb.length() == 0 ? new byte[0] : sb.substring(1).getBytes());
					con.getOutputStream().flush();
				}

				// Sends the request and blocks until the status line arrives.
				final int res_code = con.getResponseCode();
				if (res_code != HttpURLConnection.HTTP_OK) {
					System.out.println("Error ==> HTTP Code : " + res_code);
				}

				int length = -1;
				byte[] buffer = new byte[1024];
				// An error status answers on the error stream, so its body still reaches the caller.
				BufferedInputStream bis = new BufferedInputStream(res_code < HttpURLConnection.HTTP_BAD_REQUEST ? con.getInputStream() : con.getErrorStream());
				ByteArrayOutputStream bytOStream = new ByteArrayOutputStream(
						1024);
				while ((length = bis.read(buffer)) != -1) {
					bytOStream.write(buffer, 0, length);
				}
				byte[] result_bytes = bytOStream.toByteArray();

				bytOStream.close();
				bis.close();

				// The bytes are collected before decoding, so a multi-byte character split across
				// 1024-byte reads still decodes correctly.
				result = new String(result_bytes, 0, result_bytes.length, "UTF8");
				System.out.println("httpC> result==>" + result);
			} catch (Exception e) {
				System.out.println("httpC> catch Exception : byte[] postRequest("+address+")");
				e.printStackTrace();
			} finally {
				// Each close is wrapped on its own because either stream may be unavailable.
				// getOutputStream throws for a GET, and getInputStream throws after an error
				// status.
				try {
					con.getInputStream().close();
				} catch (Exception e) {
					// ignore
				}
				try {
					con.getOutputStream().close();
				} catch (Exception e) {
					// ignore
				}
				con.disconnect();
			}
		} else {
			System.out.println("httpC> Http connection failed !!! (" + address + ", body)");
		}
		return result;
	}
}

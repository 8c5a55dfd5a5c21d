package com.kt.openplatform.sdk;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * <p> Class Name   : KTOpenApiBase</p>
 * <p> Description  : 핸들러 공통 기능 </p>
 */
public class KTOpenApiBase implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * name=value 쌍을 '&amp;' 로 연결한 질의 문자열을 만든다. 값은 UTF-8 로 URL 인코딩한다.
	 * @param params 파라메터
	 * @return 질의 문자열, params 가 null 이면 null
	 */
	public String makeQueryString(Map<String, ?> params) {
		if (params == null)
			return null;

		StringBuffer sb = new StringBuffer();
		try {
			for (Map.Entry<String, ?> entry : params.entrySet()) {
				if (sb.length() > 0)
					sb.append("&");
				sb.append(entry.getKey()).append("=")
				  .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}

package com.kt.openplatform.sdk;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.HttpURLConnectionRequestAdapter;

/**
 * <p> Class Name   : KTOpenApiOauthHandler</p>
 * <p> Description  : 토큰인증 핸들러 클래스 </p>
 */
public class KTOpenApiOauthHandler extends KTOpenApiRestHandler{
	private static final long serialVersionUID = -1646361739042200166L;

	/**
	 * <p> Class Name   : KTOpenApiOauthHandler</p>
	 * <p> Description  : 생성자 </p>
	 * @param authKey 인증키
	 * @param authSecret 인증비밀번호
	 */
	public KTOpenApiOauthHandler(String authKey, String authSecret) {
		super(authKey, authSecret);
	}
	/**
	 * <p> Method Name : call</p> 
	 * @param api Open Api 객체 
	 * @param params 요청
	 * @param consumer OAuth 인증 Consumer 설정
	 * @param bSSL 실제 인증 경로에 대한 SSL 사용여부
	 * @return 결과 Map 객체
	 */
	public HashMap<String,?> call( KTOpenApiLoader.KTOpenApi api, Map<String, ?> params, DefaultOAuthConsumer consumer, Boolean bSSL ){

		// params are used for building the URL and again as the signed form body.
		String authToken = makeApiToken();
		String url = makeRestUrl(api.getRestUri(), authToken, params,bSSL);
		return callOauthApi(url, params, consumer);
	}

	/**
	 * <p> Method Name : callOauthApi</p>
	 * <p> Description : Open API 를 호출한다. <br/>
	 * 정보 없이 직접 api 의 URI 를 가지고 호출할 수 있다.</p> 
	 * @param urlstr 직접 요청 URL
	 * @param other_params 요청시 추가 파라메터
	 * @param consumer OAuth 인증 Consumer 설정
	 * @return Result Code, Result Message를 담은 Map 객체
	 */
	public HashMap<String,?> callOauthApi(String urlstr, Map<String,?> other_params, DefaultOAuthConsumer consumer) { 

		System.out.println("urlstr :" +urlstr);	
		String qstr = makeQueryString(other_params);
		System.out.println( qstr );

		HttpURLConnection request = null;

		try {

			URL url = new URL(urlstr);
			request = (HttpURLConnection) url.openConnection();

			// Uses the platform default charset. The same bytes are signed and then written.
			byte[] requestBytes = qstr.getBytes();
			ByteArrayInputStream is = new ByteArrayInputStream(requestBytes);

			request.setRequestMethod("POST");
			request.setRequestProperty("content-type", "application/x-www-form-urlencoded");
			request.setRequestProperty("User-Agent", "KTOpenPlatformSDK");

			// Signing reads the form body from the stream so its parameters enter the signature.
			// It must come before connect because it adds a request header.
			consumer.sign(new HttpURLConnectionRequestAdapter(request) {
				public InputStream getMessagePayload() {
					return is;
				}
			});

			request.setUseCaches(false);
			request.setDoOutput(true);  
			request.connect();

			request.getOutputStream().write(requestBytes);
			request.getOutputStream().flush(); 

			// 응답 결과를 처리한다. 
			System.out.println("RESULT>>"+request.getResponseMessage() );

			// getInputStream throws for error statuses of 400 and above, so those end in the catch
			// with result_code "000".
			BufferedReader rd = new BufferedReader(new InputStreamReader(request.getInputStream()));
			StringBuffer sb = new StringBuffer();
			String line = "";

			while ((line = rd.readLine()) != null) {
				sb.append(line + '\n');
			}

			System.out.println("RESULT>>"+sb.toString());
			// Each line gains a newline, so "a" becomes length 2. Below 2 means an empty body or
			// one blank line.
			if (sb.length() < 2 && request.getResponseCode() != HttpURLConnection.HTTP_OK) { 
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("result_code", String.valueOf(request.getResponseCode()));
				hm.put("result_msg", request.getResponseMessage());
				return hm;
			}			

			return makeResult(sb.toString());

		} catch (Exception ex) {
			System.out.println("ERROR in callOauthApi::" + ex.getMessage() );
			ex.printStackTrace();

			HashMap<String, String> hm = new HashMap<String, String>();
			// "000" marks a failure inside the SDK rather than an HTTP status.
			hm.put("result_code", "000");
			hm.put("result_msg", "SDK ERROR>>"+ex.getMessage());
			return hm; 
		} finally {
			if(request!=null)
				request.disconnect();  
		}
	} 
}

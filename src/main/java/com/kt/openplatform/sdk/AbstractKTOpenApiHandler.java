package com.kt.openplatform.sdk;

import com.kt.openplatform.sdk.util.SdkLogger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.http.HttpParameters;

/**
 * <p> Class Name   : AbstractKTOpenApiHandler</p>
 * <p> Description  : 데스크탑용(KTOpenApiHandler)과 웹용(KTOpenApiWebHandler) 핸들러의 공통부분 </p>
 */
public abstract class AbstractKTOpenApiHandler implements Serializable {

	private static final long serialVersionUID = 1L;

	protected SdkLogger logger;
	protected KTOpenApiLoader m_specLoader;
	protected KTOpenApiLoader.KTOpenApiOauth m_oauth;
	protected KTOpenApiRestHandler m_restHandler;
	protected KTOpenApiOauthHandler m_oauthHandler;
	protected DefaultOAuthConsumer consumer;
	protected DefaultOAuthProvider provider;

	protected String m_authKey;
	protected String m_authSecret;
	protected String m_oauthVerifier;

	// 준비된 API 와 그 파라메터
	protected String m_api_id;
	protected Map<String, ?> m_params;
	protected String m_bRequiredOauth;
	protected String m_authType;

	protected Hashtable<String, String> accessTokens = new Hashtable<String,String>();
	protected Hashtable<String, String> tokenSecret = new Hashtable<String,String>();

	public AbstractKTOpenApiHandler(String authKey, String authSecret) {
		m_authKey = authKey;
		m_authSecret = authSecret;
	}

	/**
	 * API 명세를 읽고 REST, OAuth 핸들러와 OAuth Consumer 를 만든다.
	 * @param sdkVersion SDK 버전
	 */
	protected void initialize(String sdkVersion) {
		m_specLoader = new KTOpenApiLoader();
		m_specLoader.setLogger(logger);
		m_specLoader.load(sdkVersion);
		m_oauth = m_specLoader.getOauthInfo();

		m_restHandler = new KTOpenApiRestHandler(m_authKey, m_authSecret);
		m_restHandler.setOeeInfo(m_specLoader.getOeeInfo());
		m_restHandler.setLogger(logger);

		m_oauthHandler = new KTOpenApiOauthHandler(m_authKey, m_authSecret);
		m_oauthHandler.setOeeInfo(m_specLoader.getOeeInfo());
		m_oauthHandler.setLogger(logger);

		consumer = new DefaultOAuthConsumer(m_authKey, m_authSecret);
	}

	/**
	 * 호출할 API 를 설정한다. idPay API 의 인증유형은 "idPayAuth", 그 밖에는 "auth" 이다.
	 * @param api_id API 아이디
	 */
	protected void prepare(String api_id) {
		m_api_id = api_id;
		KTOpenApiLoader.KTOpenApi api = m_specLoader.getApiInfo(api_id);
		m_bRequiredOauth = String.valueOf(api.isRequiredOauth());
		m_authType = api.isIdPay() ? "idPayAuth" : "auth";
	}

	/**
	 * OAuth 요청 URL 을 만든다. 포트 80, 443 은 생략한다.
	 * @param bSSL SSL 사용여부
	 * @param url oauth_root 아래의 경로
	 * @param params 질의 파라메터 (null 이면 붙이지 않음)
	 */
	protected String makeOauthUrl(Boolean bSSL, String url, Map<String, ?> params) {
		KTOpenApiLoader.KTOpenApiOee oee = m_specLoader.getOeeInfo();
		String port = bSSL ? oee.getSslPort() : oee.getPort();

		StringBuffer sb = new StringBuffer(bSSL ? "https://" : "http://");
		sb.append(oee.getHost());
		if (!(port.equals("80") || port.equals("443"))) {
			sb.append(":").append(port);
		}
		sb.append(m_oauth.getOauthRoot()).append(url);
		if (params != null) {
			sb.append("?").append(m_restHandler.makeQueryString(params));
		}
		return sb.toString();
	}

	/**
	 * OAuth Provider 를 명세의 request token, access token, authorize URL 로 만든다.
	 * @param bSSL SSL 사용여부
	 */
	protected DefaultOAuthProvider makeProvider(Boolean bSSL) {
		return new DefaultOAuthProvider(makeOauthUrl(bSSL,m_oauth.getRequestTokenUrl(),null), makeOauthUrl(bSSL,m_oauth.getAccessTokenUrl(),null), makeOauthUrl(bSSL,m_oauth.getAuthorizeUrl(),null));
	}

	protected void setOauthVerifier(String oauth_verifier) {
		m_oauthVerifier = oauth_verifier;
	}

	/**
	 * OAuth Call
	 * @param bSSL
	 * @return
	 */
	protected HashMap<String, ?> callAsOauth(Boolean bSSL)
	{
		KTOpenApiLoader.KTOpenApi api = m_specLoader.getApiInfo(m_api_id);
		HttpParameters additionalParameters = new HttpParameters();
		// The realm parameter carries the auth type on every signed OAuth request.
		additionalParameters.put("realm", m_authType);
		
		
		
		consumer.setAdditionalParameters(additionalParameters);
		return m_oauthHandler.call(api, m_params, consumer, bSSL);
	}

	/**
	 * With OAuth, a stored token is tried first. Its result is returned unless there is no token or
	 * the result code is one of the listed failures: then null is returned, and a new authorization
	 * must start.
	 */
	protected HashMap<String, ?> callWithStoredToken(Boolean bSSL)
	{
		String rc = "";
		HashMap<String, ?> oauthCallResult=null;

		if(accessTokens.get(m_authType)!=null){
			consumer.setTokenWithSecret(accessTokens.get(m_authType),tokenSecret.get(m_authType));
			oauthCallResult = this.callAsOauth(bSSL);
			// String.valueOf turns a missing result_code into "null". That is not in the
			// failure list, so such a result is returned as is.
			rc = String.valueOf(oauthCallResult.get("result_code"));
		}

		//If oauth call successfully, returns call result
		if(oauthCallResult!=null && !rc.equals("") && !rc.equals("459") && !rc.equals("461") && !rc.equals("462") && !rc.equals("463") && !rc.equals("464") && !rc.equals("490") && !rc.equals("499")){
			return oauthCallResult;
		}
		//If oauth call failed, or access token does not exist, starts new authorization
		accessTokens.remove(m_authType);
		// Both maps are cleared together so that a stale secret is never paired with a new
		// token.
		tokenSecret.remove(m_authType);
		return null;
	}

	/**
	 * A failure while authorizing comes back as result_code "999" with the exception's message.
	 */
	protected HashMap<String, String> makeErrorResult(Exception ex)
	{
		ex.printStackTrace();
		HashMap<String, String> r = new HashMap<String,String>();
		r.put("result_code", "999");
		r.put("result_msg", "Error::" + ex.getMessage());
		return r;
	}

	public abstract KTOpenApiLoader getApiLoader();
}

/*
 * Runs platform API calls from a servlet web app, including an OAuth redirect flow. call with an
 * API id prepares the API and, when no OAuth is needed, sends it through the REST handler;
 * otherwise a stored access token is tried first, and failing that a request token is fetched,
 * this handler is saved in the HTTP session and the browser is redirected to the authorization
 * URL. On the callback, the handler is taken back from the session and call with the request
 * exchanges oauth_verifier for an access token before calling the prepared API.
 */
package com.kt.openplatform.sdk;

import com.kt.openplatform.sdk.util.ConfigProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;


/**
 * OpenApi Web Handler
 * 
 */
public class KTOpenApiWebHandler extends AbstractKTOpenApiHandler {

	private static final long serialVersionUID = 5824274222388137931L;
	
	/**
	 * Either "NONE" or "REQUESTED": set to REQUESTED just before the redirect and back to NONE
	 * when a call starts or a callback is handled.
	 */
	private String oauthRequestState = "NONE";
	
	public KTOpenApiWebHandler(String authKey, String authSecret) {
		super(authKey,authSecret);
		logger=new JavaLogger();
		this.initialize(ConfigProvider.get("sdk.version"));
	}
	
	/**
	 * Callback Url Parameter 생성
	 * @param request
	 * @return
	 */
	private String mkCallbackUrl(HttpServletRequest request)
	{
		return request.getRequestURL().toString();
	}
	
	/**
	 * Retrieves the access token from the OAuth callback request and calls the prepared API.
	 * @param request
	 * @param bSSL
	 */
	public Map<String, ?> call(HttpServletRequest request, Boolean bSSL) {
		// The token exchange runs first so callAsOauth can use the new access token; if the
		// exchange fails the error is only logged and the call still goes ahead.
		retrieveAccessToken(request);
		return this.callAsOauth(bSSL);
	}
	
	/**
	 * Access token을 가지고 있는지 확인함.
	 * @return
	 */
	public boolean hasAccessToken(){
		// Tokens are stored per auth type, so this checks only the current m_authType.
		return accessTokens.containsKey(m_authType);
	}
	public boolean isOAuthRequested(){
		return oauthRequestState.equals("REQUESTED");
	} 
	
	public Map<String, ?> call(String api_id, Map<String, ?> params, HttpServletRequest request, HttpServletResponse response, Boolean bSSL)  
	{
		this.prepare(api_id);
		oauthRequestState = "NONE";
		
		KTOpenApiLoader.KTOpenApi api = m_specLoader.getApiInfo(m_api_id);
		
		m_params = params;

		// The flag is a String, so OAuth is used only for the exact text "true".
		if (m_bRequiredOauth.equals("true")) {
			// A null result means no usable stored token, so a new authorization is started.
			HashMap<String, ?> oauthCallResult = callWithStoredToken(bSSL);
			if (oauthCallResult != null) {
                return oauthCallResult;
            } else {
                
                try {
                provider = makeProvider(bSSL);
	            	
	            	// Additional parameters are flat name, value pairs: realm and the auth type,
	            	// the payment fields for idPayAuth, then auth_comment; a missing param becomes
	            	// the text "null".
	            	Vector<String> v = new Vector<String>();
	            	v.addElement("realm");
	            	v.addElement(m_authType);
	            	
	            	
	            	if (m_authType.equals("idPayAuth")) {
	            		v.addElement("cpipcode");
	            		v.addElement(String.valueOf(params.get("cpipcode")));
	            		v.addElement("svccode");
	            		v.addElement(String.valueOf(params.get("svccode")));
	            		v.addElement("comment");
	            		v.addElement(String.valueOf(params.get("comment")));
	            		v.addElement("price");
	            		v.addElement(String.valueOf(params.get("price")));
	            		
	            	}
	            	v.addElement("auth_comment");
            		v.addElement(String.valueOf(params.get("auth_comment")));
	            	
	            	String additionalParams[] = new String[v.size()];
	            	v.copyInto(additionalParams);
	            	
	            	// The callback URL is this same request URL, so the browser comes back here
	            	// after authorization.
	            	String authUrl = provider.retrieveRequestToken(consumer, String.valueOf(request.getRequestURL()), additionalParams);
	            	
	            	// Must be stored before the redirect, since the callback request finds this
	            	// handler in the session through retrieveHandler.
	            	request.getSession().setAttribute("__KTOPENAPI_HANDLER_", this);
	            	
	            	oauthRequestState = "REQUESTED";
	            	
                    response.sendRedirect(authUrl);
	            	
	            	// The response has already been redirected; CBWAIT tells the caller to stop
	            	// and wait for the callback.
	            	HashMap<String, String> r = new HashMap<String,String>();
	            	r.put("result_code", "CBWAIT");
	            	return r;
                } catch (Exception ex) {
                	// Any failure, including one while redirecting, is returned as an error
                	// result.
                	return makeErrorResult(ex);
                }
                
            }
			
		} else {
			return m_restHandler.call(api, m_params, bSSL);
		}
		
	}
	/**
	 * Access Token 취득하기
	 * @param request
	 */
	public void retrieveAccessToken(HttpServletRequest request){
		if(request!=null){
			String oauth_verifier = request.getParameter("oauth_verifier");
			logger.debug(oauth_verifier);
			logger.debug(request.getQueryString());
			// A missing oauth_verifier parameter is stored and exchanged as null.
			setOauthVerifier(oauth_verifier);
			
			try {
				provider.retrieveAccessToken(this.consumer, oauth_verifier, "realm", m_authType);
				logger.debug("[Access token]: " + consumer.getToken());
				
				// Token and secret are saved under the auth type so later calls for that type can
				// use them.
				this.accessTokens.put(m_authType, consumer.getToken());
				this.tokenSecret.put(m_authType, consumer.getTokenSecret());
			} catch (Exception e) {
				logger.error(e.getMessage(),e);
			}
		}
		// Reset even when request is null or the exchange failed.
		oauthRequestState = "NONE";
	}
	
	@Override
	public KTOpenApiLoader getApiLoader() {
		return m_specLoader;
	}
	
	
	/**
	 * Get Handler
	 * @param keyType
	 * @param request
	 * @return
	 */
	public static KTOpenApiWebHandler retrieveHandler(String keyType,HttpServletRequest request){
		// One handler per session is kept under a fixed attribute name; null comes back when none
		// is stored, and getSession creates a session if there is none.
		return (KTOpenApiWebHandler)request.getSession().getAttribute("__KTOPENAPI_HANDLER_");
		
	}
	/**
	 * Get Instance or retrieve stored handler from session.
	 * @param keyType
	 * @param key
	 * @param secret
	 * @return
	 */
	public static KTOpenApiWebHandler createOrRetrieveHandler(String keyType,String key,String secret,HttpServletRequest request){
		// Reuses the session's handler if present, otherwise creates and stores a new one; a
		// creation failure is printed and null is returned.
		KTOpenApiWebHandler storedHandler=retrieveHandler(keyType, request);
		if(null==storedHandler){
			try {
				KTOpenApiWebHandler handler = createHandler(key,secret);
				request.getSession().setAttribute("__KTOPENAPI_HANDLER_", handler);
				return handler;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			return storedHandler;
		}
		return null;
	}
	
	/**
	 * Create new handler
	 * @param key API GW 발급 키
	 * @param secret API GW 발급 시크릿
	 * @return
	 */
	public static KTOpenApiWebHandler createHandler(String key,String secret)
	{
		return new KTOpenApiWebHandler(key, secret);
	}
}

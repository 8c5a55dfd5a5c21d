/*
 * Builds authenticated REST calls to the platform and turns their responses into maps. call gets a
 * token from makeApiToken and a URL from makeRestUrl, adds GET parameters, then callRestApi sends
 * the request through HttpCaller and makeResult parses the body. The key and secret from the
 * constructor are shared by the token methods, and the endpoint info from setOeeInfo must be set
 * before call or makeApiToken, which read it without a null check.
 */
package com.kt.openplatform.sdk;

import com.kt.openplatform.sdk.caller.HttpCaller;
import com.kt.openplatform.sdk.util.Base64;
import com.kt.openplatform.sdk.util.SdkLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OpenApi Rest Handler
 * 
 */
@SuppressWarnings("unchecked")
public class KTOpenApiRestHandler extends KTOpenApiBase {

	private static final long serialVersionUID = -1990487138276382774L;
	
	
	protected String m_keyType;
	protected String m_authKey;
	protected String m_authSecret;
	/**
	 * Endpoint settings (host, ports, API root, authorization method) read by makeApiToken and
	 * makeRestUrl; null until setOeeInfo is called.
	 */
	protected KTOpenApiLoader.KTOpenApiOee m_oee;
	
	/**
	 * Leaves key, secret, endpoint info and logger unset.
	 */
	public KTOpenApiRestHandler(){
		
	}
	
	/**
	 * Optional; callRestApi skips its debug output while this is null.
	 */
	protected SdkLogger logger;
	
	public void setLogger(SdkLogger logger) {
		this.logger = logger;
		// Logs through the new logger at once, so a null argument throws NullPointerException
		// here.
		logger.debug("Setting Logger In RestHandler>>>>" + this.logger);
	}
	/**
	 * Rest Call Handler, Auth Key and Secret
	 * @param authKey
	 * @param authSecret
	 */
	public KTOpenApiRestHandler(String authKey, String authSecret) {
		setKey(authKey, authSecret);
	}
	
	
	private void setKey(String authKey, String authSecret)
	{
		m_authKey = authKey;
		m_authSecret = authSecret;
	}
	
	public void setOeeInfo(KTOpenApiLoader.KTOpenApiOee oee) {
		
		m_oee = oee;
		
	}
	
	public String makeTimestamp() {
		// Unix time in whole seconds, e.g. 12345678 ms becomes "12345".
		return String.valueOf(System.currentTimeMillis() / 1000L);
	}

	/**
	 * @brief make http signature
	 * @param baseStr
	 * @return String for Signature 
	 */
	public String makeApiTokenSignature(String baseStr) 
	{
		byte[] key = null;
		byte[] text = null;
		SecretKey secretkey = null;
		Mac mac = null;
		// Stays empty if any step below throws, so callers get an empty signature rather than an
		// exception.
		String sigString = "";
		
		// HMAC-SHA1 keyed by the UTF-8 bytes of the secret over the UTF-8 bytes of baseStr; the
		// 20-byte digest is returned Base64-encoded.
		try {
			key = m_authSecret.getBytes("UTF-8");
			secretkey = new SecretKeySpec(key, "HmacSHA1");
			mac = Mac.getInstance("HmacSHA1");
			mac.init(secretkey);
			text = baseStr.getBytes("UTF-8");
			sigString = new String(Base64.encode(mac.doFinal(text)));
		} catch (UnsupportedEncodingException un) {
			un.printStackTrace();
		} catch (GeneralSecurityException g) {
			g.printStackTrace();
		} 
	
		return sigString;
	}
	
	public String makeApiToken() 
	{
		String authz_method = m_oee.getAuthzMethod();
		
		// Only the "sign" method builds a signed token; any other value, including null, sends the
		// raw auth key as the token.
		if ("sign".equals(authz_method)) {
			String ts = makeTimestamp();
		
			StringBuffer sBase_buffer = new StringBuffer();
			// The signed text is key;timestamp, and the token repeats it with the signature added:
			// key;timestamp;signature.
			sBase_buffer.append(m_authKey)
				.append(";")
				.append(ts);		
		
			String baseStr = sBase_buffer.toString();
		
			String signature = makeApiTokenSignature(baseStr);	
	
			// StringBuffer에 append signature
			StringBuffer sApi_token_buffer = new StringBuffer();
			sApi_token_buffer.append(this.m_authKey)	
            	.append(";")
            	.append(ts)
            	.append(";")
            	.append(signature);	
	
			String api_token = sApi_token_buffer.toString();	

			// Returned as empty if UTF-8 encoding fails.
			String escapedUrlString = "";
			// Base64 output can hold '+', '/' and '=', which are URL-encoded so the token survives
			// as a single query parameter.
			try { // Base64 Encode
				byte[] api_token_src = api_token.getBytes("UTF-8");
				String base64EncodedString = new String(Base64.encode(api_token_src));
			
				// URL-unsafe 한 문자열을 escaping 처리함
				escapedUrlString = URLEncoder.encode(base64EncodedString,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			return escapedUrlString;
			
		} else {
			return m_authKey;
		}
	}

	public String makeRestUrl(String uri, String apiToken, Map<?, ?> params, Boolean bSSL) {
		
		// Without endpoint info no URL can be built, so an empty string is returned.
		if (m_oee == null) return "";
		
		String http = "http://";
		String host = m_oee.getHost();
		String port = m_oee.getPort();
		String api_root = m_oee.getApiRoot();
		
		if (bSSL) {
			http = "https://";
			port = m_oee.getSslPort();
		}
		
		if (!(port.equals("80") || port.equals("443"))) {
			port = ":" + port;
		} else {
			port = "";
		}  
		
		// The URL always ends in .json?api_token=..., so any further parameters must be joined
		// with '&'.
		StringBuffer url = new StringBuffer();
		url.append(http)
		   .append(host)
		   .append(port)
		   .append(api_root)
		   .append(uri)
		   .append(".json?api_token=")
		   .append(apiToken);
		
		System.out.println(url);
		
		return url.toString();
	}
	
	/*
	 * Parses a response into a map; falls back to splitting on '=' when it is not JSON
	 */
	public HashMap<String, ?> makeResult(String result){
		
		// LinkedHashMap keeps keys in the order the JSON key iterator returns them.
		HashMap<String, Object> json = new LinkedHashMap<String, Object>();
		
		JSONObject object = null;
		
		try {
			object = new JSONObject(result);
			
			
			
			Iterator<String> it = object.keys();
			while(it.hasNext())
			{
				String key = it.next();
				Object value= object.get(key);
				System.out.println("JsonObject keys==>>"+key);
				
				// Only string and array values are copied; numbers, booleans, nested objects and
				// JSON nulls are not put in the map.
				if(value instanceof String)
				{
					json.put(key, value);
					System.out.println("key=="+key+" value=="+value);
				}
				else if (value instanceof JSONArray)
				{
					JSONArray jsonArray = (JSONArray)object.get(key);
					
					ArrayList<Object> arrList = new ArrayList<Object>();
					int arrLen = jsonArray.length();
					for(int i=0; i<arrLen; i++)
					{
						arrList.add(jsonArray.get(i));
					}
					
					json.put(key, arrList);
				}
			}
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			// A non-JSON body is read as alternating key and value pieces split on '=': "a=b=c=d"
			// gives a to b and c to d, and an odd last piece is dropped.
			String[] results=result.split("=");
			
			for(int i=0; i<(results.length)/2; i++)
			{
				json.put(results[i*2], results[(i*2)+1]);
				System.out.println("key=="+results[i*2]+" value=="+results[(i*2)+1]);
			}
		}
		
		return json;
	}
	
	public HashMap<String, String> makeResultByString(String result) {
		HashMap<String, String> ret = new HashMap<String, String>();
		// Reads name=value pairs joined by '&', e.g. "x=1&y=2" gives x to 1 and y to 2; a repeated
		// name keeps its last value.
		String arr[] = result.split("&");
		for (int i=0; i<arr.length; i++) {
			String arr_2[] = arr[i].split("=");
			ret.put(arr_2[0], arr_2[1]);
		}
		return ret;
	}
	
	/**
	 * Rest API 함수 호출함.
	 * @param urlstr
	 * @param params
	 * @param http_method
	 * @param bSSL
	 * @return HashMap (response json 결과)
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, ?> callRestApi(String urlstr, Map<String, ?> params, String http_method, Boolean bSSL) {
		
		String result=HttpCaller.postRequest(urlstr, params, http_method);
		if(null!=this.logger){
	    	 this.logger.debug("callResult >> "+result);
	     }
		// The raw body is parsed as JSON first, with the '=' fallback used if that fails.
		return makeResult(result);
	}
	
	
	/**
	 * @brief Call Client API using Token
	 * @param api
	 * @param params
	 * @param bSSL
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public HashMap<String, ?> call(KTOpenApiLoader.KTOpenApi api, Map<String, ?> params, Boolean bSSL)
	{
		String authToken = makeApiToken();
		String http_method = api.getHttpMethod();
		String url = makeRestUrl(api.getRestUri(), authToken, params, bSSL);
		
		// For GET, parameters go into the URL after api_token, joined with '&'; other methods keep
		// the URL as built and hand params to callRestApi.
		if (http_method.equals("GET")) {
			String qstr = makeQueryString(params);
			if(qstr!=null)	{
				StringBuffer sBuffer=new StringBuffer(url);
				sBuffer.append("&").append(qstr);
				url=sBuffer.toString();
			}
		}
		
		return this.callRestApi(url, params, http_method, bSSL);
	}
}

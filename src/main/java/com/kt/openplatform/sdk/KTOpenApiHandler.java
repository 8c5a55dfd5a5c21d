package com.kt.openplatform.sdk;

import com.kt.openplatform.sdk.util.ConfigProvider;

import java.awt.Desktop;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;

import oauth.signpost.OAuth;

/**
 * OpenApi Handler for desktop programs: the user authorizes in a browser and types the verifier.
 * 
 */
public class KTOpenApiHandler extends AbstractKTOpenApiHandler {

	private static final long serialVersionUID = 1L;

	public KTOpenApiHandler(String authKey, String authSecret) {
		super(authKey,authSecret);
		logger=new JavaLogger();
		this.initialize(ConfigProvider.get("sdk.version"));
	}

	/**
	 * Create new handler
	 * @param key API GW 발급 키
	 * @param secret API GW 발급 시크릿
	 * @return
	 */
	public static KTOpenApiHandler createHandler(String key,String secret)
	{
		return new KTOpenApiHandler(key, secret);
	}

	@Override
	public KTOpenApiLoader getApiLoader() {
		return m_specLoader;
	}

	/**
	 * Without OAuth the REST handler is called directly. With OAuth, a stored token is tried
	 * first; without one, or when the gateway refuses it, the user authorizes again.
	 * @param api_id API 아이디
	 * @param params API 파라메터
	 * @param xauth_params Request Token 요청에 더할 파라메터
	 * @param bSSL SSL 사용여부
	 */
	public HashMap<String, ?> call(String api_id, Map<String, ?> params, Map<String, String> xauth_params, Boolean bSSL)
	{
		this.prepare(api_id);
		KTOpenApiLoader.KTOpenApi api = m_specLoader.getApiInfo(m_api_id);
		m_params = params;

		if (!m_bRequiredOauth.equals("true")) {
			return m_restHandler.call(api, m_params, bSSL);
		}

		HashMap<String, ?> oauthCallResult = this.callWithStoredToken(bSSL);
		if (oauthCallResult != null) {
			return oauthCallResult;
		}

		try {
			provider = makeProvider(bSSL);

			Vector<String> v = new Vector<String>();
			v.addElement("realm");
			v.addElement(m_authType);
			if (xauth_params != null) {
				for (Map.Entry<String, String> entry : xauth_params.entrySet()) {
					v.addElement(entry.getKey());
					v.addElement(entry.getValue());
				}
			}
			String additionalParams[] = new String[v.size()];
			v.copyInto(additionalParams);

			String authUrl = provider.retrieveRequestToken(consumer, OAuth.OUT_OF_BAND, additionalParams);
			System.out.println("Authorize URL: " + authUrl);
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(authUrl));
			}

			String oauth_verifier = askVerifier(authUrl);
			setOauthVerifier(oauth_verifier);
			provider.retrieveAccessToken(consumer, oauth_verifier, "realm", m_authType);
			accessTokens.put(m_authType, consumer.getToken());
			tokenSecret.put(m_authType, consumer.getTokenSecret());

			return this.callAsOauth(bSSL);
		} catch (Exception ex) {
			return makeErrorResult(ex);
		}
	}

	/**
	 * 사용자가 인증 페이지에서 받은 verifier 를 입력받는다.
	 * @param authUrl 인증 페이지 URL
	 */
	protected String askVerifier(String authUrl) {
		return JOptionPane.showInputDialog(null, "Open the page below, authorize, and enter the verifier:\n" + authUrl);
	}
}

package com.kt.openplatform.sdk;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import oauth.signpost.OAuth;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

import org.junit.BeforeClass;
import org.junit.Test;

public class KTOpenApiOauthHandlerTest {

	private static final String GATEWAY = "http://localhost:18080";
	private static KTOpenApiHandler handler;
	private static KTOpenApiLoader.KTOpenApi profile;
	private static Map<String, String> params = new HashMap<String, String>();

	@BeforeClass
	public static void startGateway() throws Exception {
		Gateway.start();
		handler = KTOpenApiHandler.createHandler(Gateway.KEY, Gateway.SECRET);
		profile = handler.getApiLoader().getApiInfo("profile");
		params.put("user_id", "u 1");
	}

	@Test
	public void signedCallWithAnAccessTokenPostsTheParams() throws Exception {
		DefaultOAuthConsumer consumer = new DefaultOAuthConsumer(Gateway.KEY, Gateway.SECRET);
		DefaultOAuthProvider provider = new DefaultOAuthProvider(GATEWAY + "/oauth/request_token",
				GATEWAY + "/oauth/access_token", GATEWAY + "/oauth/authorize");
		String authUrl = provider.retrieveRequestToken(consumer, OAuth.OUT_OF_BAND);
		provider.retrieveAccessToken(consumer, Gateway.read(authUrl));

		HashMap<String, ?> r = handler.m_oauthHandler.call(profile, params, consumer, false);
		assertEquals("200", r.get("result_code"));
		assertEquals("/api/user/profile.json", r.get("path"));
		assertEquals("u 1", r.get("user_id"));
	}

	@Test
	public void refusedTokenAndSdkFailureComeBackAsResultCodes() {
		DefaultOAuthConsumer consumer = new DefaultOAuthConsumer(Gateway.KEY, Gateway.SECRET);
		consumer.setTokenWithSecret("revoked", "secret");
		assertEquals("461", handler.m_oauthHandler.call(profile, params, consumer, false).get("result_code"));
		assertEquals("000", handler.m_oauthHandler.callOauthApi(GATEWAY + "/unknown", params, consumer).get("result_code"));
	}
}

package com.kt.openplatform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class KTOpenApiHandlerTest {

	private static Map<String, String> xauth = new HashMap<String, String>();

	@BeforeClass
	public static void startGateway() throws Exception {
		Gateway.start();
		xauth.put("auth_comment", "test");
	}

	private static Map<String, String> params(String name, String value) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(name, value);
		return params;
	}

	@Test
	public void callsAnApiWithoutOauth() {
		KTOpenApiHandler handler = KTOpenApiHandler.createHandler(Gateway.KEY, Gateway.SECRET);
		HashMap<String, ?> r = handler.call("echo", params("message", "hi"), null, false);
		assertEquals("/api/sample/echo.json", r.get("path"));
		assertEquals("hi", r.get("message"));
	}

	@Test
	public void authorizesOnceThenReusesTheAccessToken() {
		Gateway.Handler handler = new Gateway.Handler();
		HashMap<String, ?> r = handler.call("profile", params("user_id", "u1"), xauth, false);
		assertEquals("200", r.get("result_code"));
		assertEquals("u1", r.get("user_id"));

		r = handler.call("profile", params("user_id", "u2"), xauth, false);
		assertEquals("u2", r.get("user_id"));
		assertEquals(1, handler.verifierAsked);
	}

	@Test
	public void aRefusedTokenStartsANewAuthorization() {
		Gateway.Handler handler = new Gateway.Handler();
		handler.accessTokens.put("idPayAuth", "revoked");
		handler.tokenSecret.put("idPayAuth", "secret");
		HashMap<String, ?> r = handler.call("purchase", params("price", "100"), xauth, false);
		assertEquals("200", r.get("result_code"));
		assertEquals("100", r.get("price"));
		assertEquals(1, handler.verifierAsked);
		assertNotEquals("revoked", handler.accessTokens.get("idPayAuth"));
	}
}

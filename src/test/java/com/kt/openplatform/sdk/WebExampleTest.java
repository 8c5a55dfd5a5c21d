package com.kt.openplatform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.Test;

public class WebExampleTest {

	/** Opens url, following redirects; returns the final URL and the body. */
	private static String[] open(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try (Scanner s = new Scanner(con.getInputStream(), "UTF-8")) {
			return new String[] {con.getURL().toString(), s.useDelimiter("\\A").next()};
		}
	}

	@Test
	public void oauthApiGoesThroughAuthorizeAndReusesTheToken() throws Exception {
		Gateway.start();
		Server server = WebExample.start(0);
		CookieHandler.setDefault(new CookieManager());
		try {
			String example = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/example";
			String[] page = open(example + "?api=purchase&cpipcode=cp&svccode=sv&comment=c&price=100&auth_comment=ok");
			assertTrue(page[0], page[0].contains("oauth_verifier="));
			assertTrue(page[1], page[1].contains("result_code=200"));
			assertTrue(page[1], page[1].contains("price=100"));

			page = open(example + "?api=purchase&cpipcode=cp&svccode=sv&comment=c&price=200&auth_comment=ok");
			assertFalse(page[0], page[0].contains("oauth_verifier="));
			assertTrue(page[1], page[1].contains("price=200"));

			page = open(example + "?api=echo&message=hi");
			assertEquals(example + "?api=echo&message=hi", page[0]);
			assertTrue(page[1], page[1].contains("message=hi"));
		} finally {
			CookieHandler.setDefault(null);
			server.stop();
		}
	}
}

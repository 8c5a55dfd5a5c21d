package com.kt.openplatform.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;

public class KTOpenApiRestHandlerTest {

	private static KTOpenApiHandler handler;

	@BeforeClass
	public static void startGateway() throws Exception {
		Gateway.start();
		handler = KTOpenApiHandler.createHandler(Gateway.KEY, Gateway.SECRET);
	}

	private static KTOpenApiLoader.KTOpenApiOee oee(String port, String sslPort, String authzMethod) throws Exception {
		String xml = "<n1:oee><n1:host>gw.example</n1:host><n1:port>" + port + "</n1:port><n1:ssl_port>" + sslPort
				+ "</n1:ssl_port><n1:api_root>/api</n1:api_root><n1:authz_method>" + authzMethod + "</n1:authz_method></n1:oee>";
		return new KTOpenApiLoader().new KTOpenApiOee(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement());
	}

	@Test
	public void callsGetAndPostApisWithASignedApiToken() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", "홍 길동&co");
		HashMap<String, ?> r = handler.m_restHandler.call(handler.getApiLoader().getApiInfo("hello"), params, false);
		assertEquals("200", r.get("result_code"));
		assertEquals("GET", r.get("method"));
		assertEquals("/api/sample/hello.json", r.get("path"));
		assertEquals("홍 길동&co", r.get("name"));

		params.clear();
		params.put("message", "hi");
		r = handler.m_restHandler.call(handler.getApiLoader().getApiInfo("echo"), params, false);
		assertEquals("/api/sample/echo.json", r.get("path"));
		assertEquals("hi", r.get("message"));

		params.clear();
		assertEquals("POST", handler.m_restHandler.call(handler.getApiLoader().getApiInfo("echo"), params, false).get("method"));
	}

	@Test
	public void apiTokenIsSignedWithTheSecretOrIsTheBareKey() throws Exception {
		KTOpenApiRestHandler wrongSecret = new KTOpenApiRestHandler(Gateway.KEY, "wrong");
		wrongSecret.setOeeInfo(handler.getApiLoader().getOeeInfo());
		Map<String, String> params = new HashMap<String, String>();
		params.put("message", "hi");
		assertEquals("401", wrongSecret.call(handler.getApiLoader().getApiInfo("echo"), params, false).get("result_code"));

		KTOpenApiRestHandler keyMode = new KTOpenApiRestHandler(Gateway.KEY, Gateway.SECRET);
		keyMode.setOeeInfo(oee("80", "443", "key"));
		assertEquals(Gateway.KEY, keyMode.makeApiToken());
	}

	@Test
	public void restUrlLeavesOutDefaultPortsAndUsesSslPortForSsl() throws Exception {
		KTOpenApiRestHandler rest = new KTOpenApiRestHandler(Gateway.KEY, Gateway.SECRET);
		rest.setOeeInfo(oee("80", "443", "sign"));
		assertEquals("http://gw.example/api/x.json?api_token=t", rest.makeRestUrl("/x", "t", null, false));
		assertEquals("https://gw.example/api/x.json?api_token=t", rest.makeRestUrl("/x", "t", null, true));
		rest.setOeeInfo(oee("8080", "8443", "sign"));
		assertEquals("http://gw.example:8080/api/x.json?api_token=t", rest.makeRestUrl("/x", "t", null, false));
		assertEquals("https://gw.example:8443/api/x.json?api_token=t", rest.makeRestUrl("/x", "t", null, true));
	}

	@Test
	public void resultKeepsStringsAndArraysOrFallsBackToPairs() {
		KTOpenApiRestHandler rest = new KTOpenApiRestHandler();
		HashMap<String, ?> r = rest.makeResult("{\"a\":\"1\",\"n\":2,\"arr\":[1,\"x\"],\"o\":{\"k\":\"v\"},\"b\":true}");
		assertEquals(new HashSet<String>(Arrays.asList("a", "arr")), r.keySet());
		assertEquals(Arrays.asList(1, "x"), r.get("arr"));

		r = rest.makeResult("a=1=b=2=c");
		assertEquals("1", r.get("a"));
		assertEquals("2", r.get("b"));
		assertFalse(r.containsKey("c"));

		assertEquals("2", rest.makeResultByString("a=1&b=2").get("b"));
	}
}

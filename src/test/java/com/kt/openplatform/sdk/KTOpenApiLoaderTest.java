package com.kt.openplatform.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class KTOpenApiLoaderTest {

	private static String[] names(List<KTOpenApiLoader.KTOpenApiParam> params) {
		List<String> names = new ArrayList<String>();
		for (KTOpenApiLoader.KTOpenApiParam p : params)
			names.add(p.getName());
		return names.toArray(new String[0]);
	}

	@Test
	public void loadsTheShippedSpec() {
		KTOpenApiLoader loader = new KTOpenApiLoader();
		loader.setLogger(new JavaLogger());
		assertTrue(loader.load("1.0"));

		assertArrayEquals(new String[] {"sample", "user"}, loader.getApiGroupList().keySet().toArray());
		assertArrayEquals(new String[] {"hello", "echo"}, loader.getGroupApiList("sample").keySet().toArray());
		assertEquals(4, loader.getApiList().size());
		assertEquals("localhost", loader.getOeeInfo().getHost());
		assertEquals("/request_token", loader.getOauthInfo().getRequestTokenUrl());

		KTOpenApiLoader.KTOpenApi purchase = loader.getApiInfo("user", "purchase");
		assertSame(purchase, loader.getApiInfo("purchase"));
		assertTrue(purchase.isIdPay() && purchase.isRequiredOauth());
		assertEquals("POST", purchase.getHttpMethod());
		assertArrayEquals(new String[] {"cpipcode", "svccode", "comment", "price"}, names(purchase.getInParams()));
		assertArrayEquals(new String[] {"user_id", "cpipcode", "svccode", "comment", "price"}, names(purchase.getInParams(true)));
		assertArrayEquals(new String[] {"result_code", "result_msg"}, names(purchase.getOutParams()));
		assertNull(loader.getApiInfo("sample", "purchase"));
	}

	@Test
	public void aVersionWithoutSpecFileIsNotLoaded() {
		KTOpenApiLoader loader = new KTOpenApiLoader();
		loader.setLogger(new JavaLogger());
		assertFalse(loader.load("0.0"));
		assertFalse(loader.isLoaded());
	}
}

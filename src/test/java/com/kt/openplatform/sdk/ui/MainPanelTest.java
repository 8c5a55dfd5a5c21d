package com.kt.openplatform.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kt.openplatform.sdk.Gateway;
import com.kt.openplatform.sdk.KTOpenApiLoader.KTOpenApi;
import com.kt.openplatform.sdk.util.Utils;

import org.junit.Test;

public class MainPanelTest {

	@Test
	public void fillsTheApiFieldsAndShowsTheCallResult() throws Exception {
		Gateway.start();
		MainPanel mp = new MainPanel();
		TopPanel top = mp.topPanel;

		assertEquals("hello", ((KTOpenApi) top.apiListCombo.getSelectedItem()).getId());
		assertEquals("hello", top.argsMap.get("api_key").getText());
		String timestamp = top.argsMap.get("api_timestamp").getText();
		assertEquals(Utils.getMD5HexString(timestamp + "hello"), top.argsMap.get("api_signature").getText());

		top.apiListCombo.setSelectedIndex(1);
		top.argsMap.get("message").setText("hi there");
		top.btnCall.doClick();
		assertTrue(mp.resultArea.getText(), mp.resultArea.getText().contains("path=/api/sample/echo.json"));
		assertTrue(mp.resultArea.getText(), mp.resultArea.getText().contains("message=hi there"));
	}
}

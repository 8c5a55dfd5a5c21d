package com.kt.openplatform.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import com.sun.net.httpserver.HttpServer;

import stubs.GatewayStub;

/**
 * Starts the gateway stand-in of stubs/ once for all tests, on the spec's port, with the key and
 * secret that ui.TopPanel uses.
 */
public class Gateway {

	public static final String KEY = "YOUR_PF_ID";
	public static final String SECRET = "YOUR_PR_ID";
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server == null)
			server = GatewayStub.start(18080, KEY, SECRET);
	}

	public static String read(String url) throws IOException {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").hasNext() ? s.next() : "";
		}
	}

	/** A desktop handler whose user approves on the stand-in's authorize page and types its verifier. */
	public static class Handler extends KTOpenApiHandler {
		private static final long serialVersionUID = 1L;
		int verifierAsked = 0;

		public Handler() {
			super(KEY, SECRET);
		}

		@Override
		protected String askVerifier(String authUrl) {
			verifierAsked++;
			try {
				return read(authUrl);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}

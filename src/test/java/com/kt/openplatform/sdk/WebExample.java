package com.kt.openplatform.sdk;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Web example of KTOpenApiWebHandler on embedded Jetty: open
 * http://localhost:8081/example?api=&lt;api id&gt;&amp;&lt;param&gt;=&lt;value&gt;... with the gateway stand-in running.
 * OAuth APIs go through the gateway's authorize page and come back here with oauth_verifier.
 */
public class WebExample extends HttpServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		KTOpenApiWebHandler handler = KTOpenApiWebHandler.createOrRetrieveHandler("example", "YOUR_PF_ID", "YOUR_PR_ID", request);
		Map<String, ?> result;
		if (request.getParameter("oauth_verifier") != null) {
			result = handler.call(request, false);
		} else {
			Map<String, String> params = new HashMap<String, String>();
			for (String name : request.getParameterMap().keySet()) {
				if (!name.equals("api"))
					params.put(name, request.getParameter(name));
			}
			result = handler.call(request.getParameter("api"), params, request, response, false);
			if ("CBWAIT".equals(result.get("result_code")))
				return;
		}
		response.setContentType("text/plain; charset=UTF-8");
		response.getWriter().print(result);
	}

	public static Server start(int port) throws Exception {
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("localhost");
		connector.setPort(port);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addServlet(new ServletHolder(new WebExample()), "/example");
		server.setHandler(context);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
		Server server = start(port);
		System.out.println("Web example on http://localhost:" + port + "/example?api=echo&message=hi");
		server.join();
	}
}

/*
 * Stand-in for the publisher's activation server (code.php), which can't be had here.
 * As a licence server's stand-in it always refuses: every request gets a body that is
 * never an activation code. start() serves on 127.0.0.1 and points the JVM's http proxy
 * setting at it, so that the app's requests to the publisher arrive here.
 */
package com.calvivia.segashb;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public class ActivationServer
{
	public static HttpServer start() throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "refused".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}
}

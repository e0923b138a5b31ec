// Stand-in support for Core (not a part of the product): small HTTP servers on 127.0.0.1.
package br.jus.stf.stubs.core;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in support: a small HTTP server on 127.0.0.1 (JDK's HttpServer) whose subclasses answer
 * each request in {@link #handle(Request)}. Not a part of the product.
 */
abstract class StubServer {

	static final ObjectMapper JSON = new ObjectMapper();

	private HttpServer server;

	/** One request: method, path, query and form parameters, headers and the raw body. */
	static final class Request {
		final HttpExchange exchange;
		final String method;
		final String path;
		final Map<String, String> params;
		final byte[] body;

		Request(HttpExchange exchange) throws IOException {
			this.exchange = exchange;
			this.method = exchange.getRequestMethod();
			this.path = exchange.getRequestURI().getPath();
			try (InputStream in = exchange.getRequestBody()) {
				this.body = in.readAllBytes();
			}
			this.params = parse(exchange.getRequestURI().getRawQuery());
			String type = header("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
			}
		}

		String header(String name) {
			return exchange.getRequestHeaders().getFirst(name);
		}

		<T> T json(Class<T> type) throws IOException {
			return JSON.readValue(body, type);
		}

		private static Map<String, String> parse(String encoded) {
			Map<String, String> values = new HashMap<>();
			if (encoded != null && !encoded.isEmpty()) {
				for (String pair : encoded.split("&")) {
					String[] nameValue = pair.split("=", 2);
					values.put(decode(nameValue[0]), nameValue.length > 1 ? decode(nameValue[1]) : "");
				}
			}
			return values;
		}

		private static String decode(String value) {
			return URLDecoder.decode(value, StandardCharsets.UTF_8);
		}
	}

	/** The status, content type and body of an answer. */
	static final class Response {
		final int status;
		final String type;
		final byte[] body;
		final Map<String, String> headers = new HashMap<>();

		Response(int status, String type, String body) {
			this.status = status;
			this.type = type;
			this.body = body.getBytes(StandardCharsets.UTF_8);
		}

		Response header(String name, String value) {
			headers.put(name, value);
			return this;
		}
	}

	static Response json(int status, Object value) throws IOException {
		return new Response(status, "application/json", JSON.writeValueAsString(value));
	}

	static Response text(int status, String value) {
		return new Response(status, "text/plain", value);
	}

	abstract Response handle(Request request) throws IOException;

	int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			Response response;
			System.out.println(getClass().getSimpleName() + ": " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
			try {
				response = handle(new Request(exchange));
			} catch (RuntimeException | IOException e) {
				response = text(400, String.valueOf(e.getMessage()));
			}
			exchange.getResponseHeaders().set("Content-Type", response.type);
			response.headers.forEach(exchange.getResponseHeaders()::set);
			exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(response.body);
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	void stop() {
		server.stop(0);
	}

}

/*
 * Stand-in for the app's HTTP services (account and backup server, version files, error log,
 * feedback, IR code server, TV guide): one small HTTP server on 127.0.0.1:8888, the host names of
 * the code mapped to it by stubs/hosts. Each part registers its paths in start().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpStandIn {
	public static final int PORT = 8888;
	private static HttpServer server;

	/** Starts the server once in this JVM; later calls return at once. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
		// BEGIN registrations: one line a part
		AccountStandIn.register();
		IrCodeStandIn.register();
		TvGuideStandIn.register();
		DeviceVersionStandIn.register();
		// END registrations
		server.start();
	}

	/** Serves path (and everything below it) with the handler. */
	public static void handle(String path, Handler handler) {
		server.createContext(path, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> params = params(exchange);
				String body;
				int code = 200;
				try {
					body = handler.answer(exchange.getRequestURI().getPath(), params);
				} catch (RuntimeException e) {
					e.printStackTrace();
					body = e.toString();
					code = 500;
				}
				if (body == null) {
					code = 404;
					body = "";
				}
				byte[] out = body.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
				exchange.sendResponseHeaders(code, out.length);
				OutputStream os = exchange.getResponseBody();
				os.write(out);
				os.close();
			}
		});
	}

	/** Serves path (and everything below it) with the bytes the handler makes of the request path (images); null is 404. */
	public static void handleBytes(String path, java.util.function.Function<String, byte[]> handler) {
		server.createContext(path, exchange -> {
			byte[] out = handler.apply(exchange.getRequestURI().getPath());
			int code = out == null ? 404 : 200;
			if (out == null) {
				out = new byte[0];
			}
			exchange.getResponseHeaders().add("Content-Type", "image/png");
			exchange.sendResponseHeaders(code, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		});
	}

	/** Answers one request: the path and the query and form parameters; null is 404. */
	public interface Handler {
		String answer(String path, Map<String, String> params);
	}

	/** Reads a data file of stubs/data. */
	public static String data(String name) {
		try {
			return new String(Files.readAllBytes(Paths.get(System.getProperty("bywioi.stubs", "stubs"), "data", name)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		parse(exchange.getRequestURI().getRawQuery(), map);
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (bos.size() > 0) {
			String body = new String(bos.toByteArray(), StandardCharsets.UTF_8);
			if (type == null || type.contains("x-www-form-urlencoded")) {
				parse(body, map);
			} else {
				map.put("", body);
			}
		}
		return map;
	}

	private static void parse(String query, Map<String, String> map) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int i = pair.indexOf('=');
			String key = i < 0 ? pair : pair.substring(0, i);
			String value = i < 0 ? "" : pair.substring(i + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}
}

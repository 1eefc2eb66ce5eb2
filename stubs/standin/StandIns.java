/*
 * Stand-ins for the servers the app and the library name but that can't be had here: the two
 * listing sites (wap.ganji.cn, wap.58.com) and the REST service (service.example). stubs/hosts maps
 * those names to this machine; plain HTTP on port 80 is dispatched on the Host header, HTTPS on
 * port 443 answers for service.example (the REST API and the OAuth sign-in) with the self-signed
 * certificate in stubs/service.p12.
 * Tests and the launcher call start(); the servers start once per JVM, and the started flag is kept
 * in the system properties, which every class loader sees.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandIns {
	public static final String DIR = "stubs/";

	public static void start() throws Exception {
		if (System.getProperties().putIfAbsent("standin.started", "true") != null) {
			return;
		}
		Service service = new Service();
		HttpServer http = HttpServer.create(new InetSocketAddress(80), 0);
		http.createContext("/", exchange -> {
			String host = exchange.getRequestHeaders().getFirst("Host").split(":")[0];
			if (host.equals("wap.ganji.cn")) {
				Listings.ganji(exchange);
			} else if (host.equals("wap.58.com")) {
				Listings.tongcheng(exchange);
			} else {
				service.plain(exchange);
			}
		});
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();

		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(DIR + "service.p12")) {
			keys.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", service::rest);
		https.createContext("/1/oauth/", service::plain);
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
	}

	static byte[] body(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		exchange.getRequestBody().transferTo(out);
		return out.toByteArray();
	}

	/** The query and, for a form post, the body's fields. */
	static Map<String, String> params(HttpExchange exchange, byte[] body) {
		Map<String, String> params = new HashMap<String, String>();
		decode(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			decode(new String(body, StandardCharsets.UTF_8), params);
		}
		return params;
	}

	static void decode(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
	}
}

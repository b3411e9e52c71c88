package com.garvirio.stub;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the shop's API server, which can't be had here. It answers the app at its own URLs
 * (the JVM's hosts file maps the app's hosts to 127.0.0.1, the build's keystore is trusted), over
 * HTTPS on port 443 and plain HTTP on port 80:
 * Vela calls {@code /api/rest/app_server.php?method=...}, Zeus calls {@code /api/v1/...}, product
 * images under {@code /img/}, and the web pages the app opens. Every answer is computed from the
 * state in {@link Shop}; the areas register their calls in {@link #on}. It ignores sign, app_key
 * and app_secret.
 */
public class ShopServer implements HttpHandler {

	/** What a call answers: the envelope's info (a JSONObject, or a JSONArray for Zeus lists). */
	public interface Handler {
		Object handle(Call call) throws Exception;
	}

	/** A web page: its HTML. */
	public interface Page {
		String html(String path, Map<String, String> params, Shop shop) throws Exception;
	}

	private static ShopServer sInstance;

	private final Map<String, Handler> mHandlers = new LinkedHashMap<String, Handler>();
	private final Map<String, Page> mPages = new LinkedHashMap<String, Page>();
	private volatile Shop mShop = new Shop();
	private byte[] mImage;

	/** Starts the server once per JVM on 127.0.0.1 (or -Dshop.address), ports 443 and 80, and returns it. */
	public static synchronized ShopServer start() throws Exception {
		if (sInstance == null) {
			ShopServer server = new ShopServer();
			CatalogApi.register(server);
			AccountApi.register(server);
			CartApi.register(server);
			CheckoutApi.register(server);
			OrderApi.register(server);
			server.listen();
			sInstance = server;
		}
		return sInstance;
	}

	/** A fresh state from the seed: nothing the app did before is kept. */
	public void reset() {
		mShop = new Shop();
	}

	public Shop shop() {
		return mShop;
	}

	/** Registers a Vela method name ("vela.x.get") or a Zeus path ("/categories/{id}/tree"). */
	public void on(String name, Handler handler) {
		mHandlers.put(name, handler);
	}

	/** Registers the web pages whose path starts with this prefix. */
	public void page(String prefix, Page page) {
		mPages.put(prefix, page);
	}

	private void listen() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
		try {
			keyStore.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		// the JDK's default providers: naming SunJSSE breaks under Robolectric
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		String address = System.getProperty("shop.address", "127.0.0.1");
		HttpsServer server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this);
		server.start();
		// the web pages the app opens at http:// URLs (tickets, policies): the same calls on port 80
		HttpServer plain = HttpServer.create(new InetSocketAddress(address, 80), 0);
		plain.createContext("/", this);
		plain.start();
		mImage = readBytes("placeholder.png");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
		byte[] body;
		String type = "application/json; charset=utf-8";
		try {
			if (path.startsWith("/img/")) {
				body = mImage;
				type = "image/png";
			} else if (path.startsWith("/api/rest/app_server.php")) {
				body = envelope(mHandlers.get(params.get("method")), params.get("method"), params);
			} else if (path.startsWith("/api/v1/")) {
				String name = path.substring("/api/v1".length());
				body = envelope(zeus(name, params), name, params);
			} else {
				cookies(exchange.getRequestHeaders().getFirst("Cookie"), params);
				body = page(path, params);
				type = "text/html; charset=utf-8";
			}
		} catch (Exception e) {
			body = ("<html><body>" + e + "</body></html>").getBytes("UTF-8");
			type = "text/html; charset=utf-8";
		}
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The Zeus handler whose path matches, "{x}" standing for one segment; the segment goes in as param "x". */
	private Handler zeus(String path, Map<String, String> params) {
		String[] segments = path.split("/");
		for (Map.Entry<String, Handler> entry : mHandlers.entrySet()) {
			String[] pattern = entry.getKey().split("/");
			if (!entry.getKey().startsWith("/") || pattern.length != segments.length) {
				continue;
			}
			Map<String, String> found = new LinkedHashMap<String, String>();
			boolean match = true;
			for (int i = 0; i < pattern.length && match; i++) {
				if (pattern[i].startsWith("{")) {
					found.put(pattern[i].substring(1, pattern[i].length() - 1), segments[i]);
				} else {
					match = pattern[i].equals(segments[i]);
				}
			}
			if (match) {
				params.putAll(found);
				return entry.getValue();
			}
		}
		return null;
	}

	private byte[] envelope(Handler handler, String name, Map<String, String> params) throws Exception {
		JSONObject reply = new JSONObject();
		try {
			if (handler == null) {
				throw new Fail("unknown method " + name);
			}
			Object info;
			Shop shop = mShop;
			synchronized (shop) {
				info = handler.handle(new Call(name, params, shop));
			}
			reply.put("code", 0);
			reply.put("result", "success");
			reply.put("info", info == null ? new JSONObject() : info);
		} catch (Fail fail) {
			reply.put("code", 1);
			reply.put("result", "fail");
			reply.put("error_msg", fail.getMessage());
		}
		return reply.toString().getBytes("UTF-8");
	}

	private byte[] page(String path, Map<String, String> params) throws Exception {
		for (Map.Entry<String, Page> entry : mPages.entrySet()) {
			if (path.startsWith(entry.getKey())) {
				Shop shop = mShop;
				synchronized (shop) {
					return entry.getValue().html(path, params, shop).getBytes("UTF-8");
				}
			}
		}
		return ("<html><body><h1>" + path + "</h1></body></html>").getBytes("UTF-8");
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	/** A page's cookies join its query parameters (the query wins): the web pages know the user by them. */
	private static void cookies(String header, Map<String, String> params) {
		for (String pair : header == null ? new String[0] : header.split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && !params.containsKey(pair.substring(0, eq).trim())) {
				params.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
	}

	private static byte[] readBytes(String resource) throws IOException {
		InputStream in = ShopServer.class.getClassLoader().getResourceAsStream(resource);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}

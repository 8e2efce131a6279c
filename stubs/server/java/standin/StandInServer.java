// Stand-in for the contest game's server (the real one can't be had): a small in-process HTTP/HTTPS
// server that answers the app's /index.php?app=..&mod=..&act=.. calls from in-memory state (Store).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 (ports can be changed with the system properties
 * or environment variables standin.http.port / STANDIN_HTTP_PORT and standin.https.port /
 * STANDIN_HTTPS_PORT; the keystore with standin.keystore, default stubs/server/standin.jks).
 * Every host is answered alike: routing is on app/mod/act, and on the path for pictures and pages.
 */
public class StandInServer {

	private static boolean started;

	/** Starts the server once per class loader; later calls leave the running one. */
	public static synchronized void start() {
		if (!started) {
			open();
			started = true;
		}
	}

	/** Puts the state back to the seed without restarting. */
	public static void reset() {
		Store.reset();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in server running: http " + setting("standin.http.port", "80")
				+ ", https " + setting("standin.https.port", "443"));
		Thread.currentThread().join();
	}

	private static void open() {
		ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "standin-server");
				t.setDaemon(true);
				return t;
			}
		});
		HttpHandler handler = new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		};
		int httpPort = Integer.parseInt(setting("standin.http.port", "80"));
		int httpsPort = Integer.parseInt(setting("standin.https.port", "443"));
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
			http.createContext("/", handler);
			http.setExecutor(pool);
			http.start();
		} catch (BindException e) {
			// Another class loader (e.g. another Robolectric sandbox) already serves this port.
			System.err.println("stand-in server: port " + httpPort + " already in use, not serving it here");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		File ks = new File(setting("standin.keystore", "stubs/server/standin.jks"));
		if (httpsPort <= 0 || !ks.isFile()) {
			System.err.println("stand-in server: no HTTPS (keystore " + ks + " missing or port off)");
			return;
		}
		try {
			char[] pass = "standin".toCharArray();
			KeyStore store = KeyStore.getInstance("JKS");
			InputStream in = new FileInputStream(ks);
			try {
				store.load(in, pass);
			} finally {
				in.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(store, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", handler);
			https.setExecutor(pool);
			https.start();
		} catch (BindException e) {
			System.err.println("stand-in server: port " + httpsPort + " already in use, not serving it here");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String setting(String name, String def) {
		String v = System.getProperty(name);
		if (v == null) {
			v = System.getenv(name.toUpperCase().replace('.', '_'));
		}
		return v == null ? def : v;
	}

	// ---------------------------------------------------------------- request / response

	/** One request: its params (query, then form body), the session and the signed-in user. */
	static class Req {
		String host;
		String path;
		Map<String, String> params = new HashMap<String, String>();
		byte[] body;
		boolean multipart;
		String sid;
		Store.User user;

		String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		int page() {
			try {
				int n = Integer.parseInt(p("p"));
				return n < 1 ? 1 : n;
			} catch (NumberFormatException e) {
				return 1;
			}
		}
	}

	static class Resp {
		int status = 200;
		String type = "application/json; charset=utf-8";
		byte[] body;
		List<String> cookies = new ArrayList<String>();
	}

	static Resp ok(Object data) {
		return json(obj("code", "200", "data", data));
	}

	static Resp err(String code, String message) {
		return json(obj("code", code, "data", message));
	}

	static Resp needLogin() {
		return err("401", "请登录");
	}

	/** A JSON object from key, value pairs; a null value becomes "". */
	static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			put(o, (String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static void put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value == null ? "" : value);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	static Resp json(JSONObject o) {
		Resp r = new Resp();
		r.body = o.toString().getBytes(StandardCharsets.UTF_8);
		return r;
	}

	static Resp html(String title, String bodyHtml) {
		Resp r = new Resp();
		r.type = "text/html; charset=utf-8";
		r.body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
				+ bodyHtml + "</body></html>").getBytes(StandardCharsets.UTF_8);
		return r;
	}

	static Resp notFound() {
		Resp r = html("页面不存在", "<p>页面不存在</p>");
		r.status = 404;
		return r;
	}

	/** Gives the request's browser a fresh session naming the user. */
	static Resp signIn(Store.User u, Resp r) {
		String sid = Store.newSession(u);
		r.cookies.add("PHPSESSID=" + sid + "; path=/");
		r.cookies.add("TS_CGGS_LOGGED_USER=" + sid + "; path=/");
		return r;
	}

	// ---------------------------------------------------------------- dispatch

	private static void serve(HttpExchange ex) throws IOException {
		Resp r;
		try {
			Req req = read(ex);
			synchronized (Store.LOCK) {
				req.user = Store.sessionUser(req.sid);
				r = route(req);
			}
		} catch (Exception e) {
			e.printStackTrace();
			r = err("500", "服务器错误");
			r.status = 500;
		}
		for (String c : r.cookies) {
			ex.getResponseHeaders().add("Set-Cookie", c);
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(r.body);
		out.close();
	}

	private static Resp route(Req req) {
		if (req.path.startsWith("/sns/")) {
			return AccountApi.wechat(req);
		}
		if (!req.path.endsWith("/index.php")) {
			String lower = req.path.toLowerCase();
			if (lower.endsWith(".jpg") || lower.endsWith(".png") || lower.endsWith(".gif") || lower.endsWith(".jpeg")) {
				Resp r = new Resp();
				r.type = "image/png";
				r.body = picture(req.path);
				return r;
			}
			if (req.path.startsWith("/news/") || req.path.startsWith("/notice/")) return StockApi.newsPage(req);
			if (req.path.equals("/w3g/cggs/show")) return StockApi.showPage(req);
			return notFound();
		}
		String app = req.p("app");
		String mod = req.p("mod").toLowerCase();
		String key = mod + "/" + req.p("act");
		Resp r = AccountApi.handle(app, key, req);
		if (r == null) r = StockApi.handle(key, req);
		if (r == null) r = SocialApi.handle(key, req);
		if (r == null) r = MatchApi.handle(key, req);
		if (r == null) r = ChatApi.handle(key, req);
		return r != null ? r : err("404", "未知接口 " + key);
	}

	private static Req read(HttpExchange ex) throws IOException {
		Req req = new Req();
		String host = ex.getRequestHeaders().getFirst("Host");
		req.host = host == null ? "" : host;
		req.path = ex.getRequestURI().getRawPath();
		parseForm(ex.getRequestURI().getRawQuery(), req.params);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		req.body = buf.toByteArray();
		String ctype = ex.getRequestHeaders().getFirst("Content-Type");
		req.multipart = ctype != null && ctype.toLowerCase().startsWith("multipart/");
		if (!req.multipart && req.body.length > 0) {
			parseForm(new String(req.body, StandardCharsets.UTF_8), req.params);
		}
		Map<String, String> cookies = new HashMap<String, String>();
		List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
		if (cookieHeaders != null) {
			for (String h : cookieHeaders) {
				for (String pair : h.split(";")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
					}
				}
			}
		}
		// The session: the PHPSESSID cookie, else TS_CGGS_LOGGED_USER (cookie or the H5 pages' POST
		// body), else a PHPSESSID parameter (the avatar upload sends it in the query/body).
		String[] candidates = { cookies.get("PHPSESSID"), cookies.get("TS_CGGS_LOGGED_USER"),
				req.params.get("TS_CGGS_LOGGED_USER"), req.params.get("PHPSESSID") };
		for (String c : candidates) {
			if (c != null && c.length() > 0) {
				int semi = c.indexOf(';');
				req.sid = semi >= 0 ? c.substring(0, semi) : c;
				if (Store.sessionUser(req.sid) != null) {
					break;
				}
			}
		}
		return req;
	}

	/** a=1&b=2 into the map; later values win (the app sometimes repeats a key). */
	static void parseForm(String text, Map<String, String> into) {
		if (text == null) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** An uploaded picture, or the avatar a user saved (any size under /data/uploads/avatar/<uid>/), else the grey one. */
	private static byte[] picture(String path) {
		byte[] b = Store.pictures.get(path);
		Matcher avatar = Pattern.compile("/data/uploads/avatar/(\\w+)/\\w+\\.jpg").matcher(path);
		if (b == null && avatar.matches() && Store.users.containsKey(avatar.group(1))) {
			b = Store.users.get(avatar.group(1)).avatar;
		}
		return b != null ? b : PICTURE;
	}

	/** A 1x1 grey PNG, answered for every picture URL that holds nothing stored. */
	private static final byte[] PICTURE = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGM4cOAAAASEAkHhja8nAAAAAElFTkSuQmCC");
}

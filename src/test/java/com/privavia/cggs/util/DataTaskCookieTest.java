package com.privavia.cggs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.privavia.cggs.Screens;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cookie rule of DataGetTask and DataPostTask: Set-Cookie answers are kept (in memory and in the
 * cookiesData prefs) only once they carry PHPSESSID, and the kept string goes out with later calls.
 * The stand-in only ever sets PHPSESSID, so a small server of the test's own (on a free port, host
 * api.example from stubs/hosts) answers /login with PHPSESSID and any other path with another cookie.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTaskCookieTest {
	private HttpServer server;
	private final List<String> cookiesSent = new CopyOnWriteArrayList<String>();

	@Before
	public void setUp() throws IOException {
		Screens.freshApp();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				cookiesSent.add(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
				boolean login = ex.getRequestURI().getPath().equals("/login");
				ex.getResponseHeaders().add("Set-Cookie", login ? "PHPSESSID=s1; path=/" : "lang=zh; path=/");
				ex.sendResponseHeaders(200, 2);
				ex.getResponseBody().write("{}".getBytes());
				ex.close();
			}
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void getTaskKeepsOnlyASessionCookie() {
		checkCookieRule(false);
	}

	@Test
	public void postTaskKeepsOnlyASessionCookie() {
		checkCookieRule(true);
	}

	private void checkCookieRule(boolean post) {
		call(post, "/plain");
		assertEquals("", stored());
		call(post, "/login");
		assertTrue(stored(), stored().contains("PHPSESSID=s1;"));
		assertEquals(stored(), MyConstant.COOKIES);
		call(post, "/plain");
		assertTrue(cookiesSent.get(2).contains("PHPSESSID=s1"));
	}

	private String stored() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(MyConstant.COOKIESDATA, Context.MODE_PRIVATE).getString("cookiesString", "");
	}

	private void call(boolean post, String path) {
		Context app = RuntimeEnvironment.getApplication();
		String url = "http://api.example:" + server.getAddress().getPort() + path;
		final boolean[] answered = new boolean[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answered[0] = true;
			}
		};
		if (post) {
			new DataPostTask(app, url, new ArrayList<NameValuePair>(), handler, false).execute();
		} else {
			new DataGetTask(app, url, handler, false).execute();
		}
		Screens.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return answered[0];
			}
		});
	}
}

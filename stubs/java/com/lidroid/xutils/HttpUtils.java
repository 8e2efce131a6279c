// Stand-in for xUtils' HttpUtils: a small working replacement. send() does the request with
// java.net.HttpURLConnection on a background thread (query-string parameters appended to the URL,
// a multipart/form-data body when there are file parts) and calls the callback back on the main
// thread: onStart, then onSuccess with the body text, or onFailure.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.UUID;

/**
 * Each call starts a bare thread, with no pool or queue, and send gives nothing back. xUtils' send
 * instead returns an HttpHandler, through which the caller can cancel the request.
 */
public class HttpUtils {

	private static final int TIMEOUT = 15 * 1000;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public <T> void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				final int[] status = new int[1];
				String body = null;
				IOException error = null;
				try {
					body = request(method, url, params, status);
				} catch (IOException e) {
					error = e;
				}
				final String result = body;
				final IOException failure = error;
				mainHandler.post(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						if (failure != null) {
							callBack.onFailure(new HttpException(failure), failure.getMessage());
						} else if (status[0] >= 300) {
							callBack.onFailure(new HttpException("HTTP " + status[0]), result);
						} else {
							callBack.onSuccess(new ResponseInfo<T>((T) result));
						}
					}
				});
			}
		}).start();
	}

	private static String request(HttpRequest.HttpMethod method, String url, RequestParams params,
			int[] status) throws IOException {
		StringBuilder fullUrl = new StringBuilder(url);
		for (String[] param : params.getQueryStringParams()) {
			fullUrl.append(fullUrl.indexOf("?") < 0 ? '?' : '&');
			fullUrl.append(URLEncoder.encode(param[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(param[1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl.toString()).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method.name());
			for (String[] header : params.getHeaders()) {
				conn.setRequestProperty(header[0], header[1]);
			}
			if (!params.getFileParams().isEmpty()) {
				writeMultipart(conn, params.getFileParams());
			}
			status[0] = conn.getResponseCode();
			InputStream in = status[0] >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				return "";
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				copy(in, bytes);
			} finally {
				in.close();
			}
			return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static void writeMultipart(HttpURLConnection conn, Map<String, File> files)
			throws IOException {
		String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		try {
			for (Map.Entry<String, File> part : files.entrySet()) {
				File file = part.getValue();
				out.write(("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"" + part.getKey()
						+ "\"; filename=\"" + file.getName() + "\"\r\n"
						+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				InputStream in = new FileInputStream(file);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}

/*
 * Sends a POST with no body to the given url on a new thread and hands the result to a
 * ResponseResultHandler on the main thread. Exactly one callback runs per call: onSuccess with the
 * UTF-8 body for HTTP 200, otherwise onFailure. Each call gets its own connection, so concurrent
 * calls share only the main-thread Handler.
 */
package com.ralrabex.http.requesthandler;

import android.os.Handler;
import android.os.Looper;

import com.ralrabex.http.responsehandler.ResponseResultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * POST请求(参数都在URL的data中)，在子线程中请求，结果回到主线程
 */
public class HttpRequestHandlerPost {
	/**
	 * Milliseconds, applied to both connecting and reading.
	 */
	private static final int TIMEOUT = 15000;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public void post(final String url, final ResponseResultHandler<String> handler) {
		new Thread() {
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					// Sends the request; a timeout or network error throws and reaches onFailure
					// through the catch.
					int code = conn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						final String body = readString(conn.getInputStream());
						mHandler.post(new Runnable() {
							public void run() {
								handler.onSuccess(body);
							}
						});
					} else {
						// Any status other than 200, including other 2xx codes, is reported as a
						// failure with the status in the exception text, e.g. "HTTP 404".
						sendFailure(handler, new IOException("HTTP " + code), conn.getResponseMessage());
					}
				} catch (Exception e) {
					sendFailure(handler, e, e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	/**
	 * Posts to the main looper so callers may touch views from onFailure.
	 */
	private void sendFailure(final ResponseResultHandler<String> handler, final Throwable t, final String msg) {
		mHandler.post(new Runnable() {
			public void run() {
				handler.onFailure(t, msg);
			}
		});
	}

	/**
	 * Reads the whole stream in 1024-char chunks until end of stream; closing the reader also
	 * closes the stream.
	 */
	private static String readString(InputStream in) throws IOException {
		InputStreamReader reader = new InputStreamReader(in, "UTF-8");
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[1024];
		int len;
		while ((len = reader.read(buf)) != -1) {
			sb.append(buf, 0, len);
		}
		reader.close();
		return sb.toString();
	}
}

/*
 * getResponse opens the stored URL with 10 s connect and read timeouts, accepts only 2xx status
 * codes, and reads the whole body into memory before decoding it.
 */
package com.zalnetro.util;

import com.zalnetro.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One blocking GET. getResponse gives the body as UTF-8 text, or null when the request failed.
 */
public class HttpRequest {
	private final String url;

	public HttpRequest(String url) {
		this.url = url;
	}

	public String getResponse() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Integer division sorts codes by class: 200 and 204 give 2, while 304 gives 3 and
			// returns null.
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Logger.error(e);
			return null;
		} finally {
			// Runs on every path, the early null return included.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

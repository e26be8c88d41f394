/*
 * Streams a URL to a file on AsyncTask's background thread in 8 KB chunks, with params[0] as the
 * URL and params[1] as the destination path. A (total, done) pair is published after each chunk.
 * AsyncTask delivers those pairs and the final path, or null, to the listener on the main thread.
 */
package com.zalnetro.util;

import android.os.AsyncTask;

import com.zalnetro.Logger;
import com.zalnetro.util.download.DownloadListener;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * execute(url, path) saves the file at url to path and reports the progress to the listener.
 */
public class DownloadTask extends AsyncTask<String, Long, String> {
	private final DownloadListener listener;

	public DownloadTask(DownloadListener listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// getContentLength gives -1 when the server sends no length; publishProgress then
			// reports done as the total as well.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(params[1]);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					// With an unknown length, after three full chunks this publishes (24576,
					// 24576).
					publishProgress(total > 0 ? total : done, done);
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
			return params[1];
		} catch (Exception e) {
			Logger.error(e);
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		listener.onUpdateProgress(values);
	}

	@Override
	protected void onPostExecute(String result) {
		listener.onDownloadFinished(result);
	}
}

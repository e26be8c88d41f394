/*
 * Callback pair that DownloadTask calls on the main thread, once per chunk written and once when
 * the download ends.
 */
package com.zalnetro.util.download;

/**
 * Follows a DownloadTask: values[0] is the total size, values[1] the bytes done; the result is
 * the saved file's path, or null when the download failed.
 */
public interface DownloadListener {
	void onUpdateProgress(Long... values);

	void onDownloadFinished(String result);
}

/*
 * Declares onDownloaded, the one method through which a fetched URL, its response code and its
 * body bytes are handed back.
 */
package com.zalnetro.util;

/**
 * Receives the bytes NetUtils.downloadAsync fetched.
 */
public interface DownloadCallback {
	boolean onDownloaded(String url, int responseCode, byte[] data);
}

/*
 * show displays nothing; it only counts calls.
 */
package com.zalnetro.share;

/**
 * Stand-in for the social share SDK's dialog: no share service can be reached here, so show()
 * only records that sharing was asked for.
 */
public class ShareDialog {
	public static int shown = 0;

	public void show() {
		shown++;
	}
}

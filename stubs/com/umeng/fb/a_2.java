/*
 * No feedback page is shown; showFeedback only counts calls.
 */
package com.umeng.fb;

import android.content.Context;

/**
 * Stand-in for the feedback SDK's agent: the SDK can't be had here, so nothing is sent.
 * showFeedback records that the feedback page was asked for.
 */
public class a_2 {
	public static int opened = 0;

	public a_2(Context context) {
	}

	/** Checks for replies at start; the stand-in has none. */
	public void c() {
	}

	public void showFeedback() {
		opened++;
	}
}

package com.umeng.a;

import android.content.Context;

/**
 * Stand-in for the analytics SDK: pause and resume are taken and nothing is sent.
 */
public final class b_2 {
	/** The activity paused. */
	public static void a(Context context) {
	}

	/** The activity resumed. */
	public static void b(Context context) {
	}
}

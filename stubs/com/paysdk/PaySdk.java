/*
 * Unlike a billing service, pay ignores payCode and price and answers at once.
 */
package com.paysdk;

import android.content.Context;

/**
 * Stand-in for the billing SDK behind com.zalnetro.pay.PayManager. No billing service can be
 * reached here: every payment answers "not paid" (result 1, no order number), unless a test sets
 * {@link #paid} itself.
 */
public final class PaySdk {
	public interface Callback {
		/** result 0 means paid; orderNo is the order's number, "" when unpaid. */
		void onResult(int result, String orderNo);
	}

	/** Only a test may set this. */
	public static boolean paid = false;
	private static int orders = 0;

	public static void init(Context context) {
	}

	public static void pay(String payCode, int price, Callback callback) {
		if (paid) {
			callback.onResult(0, "T" + (++orders));
		} else {
			callback.onResult(1, "");
		}
	}
}

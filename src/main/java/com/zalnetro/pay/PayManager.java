/*
 * Resolves a product id against GameData.products, then GameData.productBackup, and starts a
 * PaySdk payment for that product's package code and price. The SDK's callback carries a result
 * code and an order number on to GameApplication. It goes to buyProduct when payPropUseRmb was 1
 * as the payment started, and to confirmPay otherwise. No state is kept between payments apart
 * from the static payPropUseRmb.
 */
package com.zalnetro.pay;

import com.paysdk.PaySdk;
import com.zalnetro.GameApp;
import com.zalnetro.protocol.GameData;
import com.zalnetro.protocol.ProductInfo;
import com.zalnetro.ui2.GameApplication;

/**
 * Money purchases: finds the product, asks the billing SDK, and hands its answer to the game,
 * which reports it to the server (coin packs through confirmPay, props through buyProduct).
 */
public final class PayManager {
	public static final int PAY_TYPE = 1;
	public static final int CHANNEL_THIRD = 2;
	/** Where a payment was started from; passed on to the billing SDK with the payment. */
	public static final int STATE_INIT = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_READY = 2;
	public static final int STATE_BUYING = 3;
	public static final int STATE_DONE = 4;
	public static final int STATE_FAILED = 5;
	public static final int STATE_CLOSED = 6;
	/** 1: the product is a prop bought with money; 0: a coin pack. */
	public static int payPropUseRmb = 0;

	public static void initSdks() {
		PaySdk.init(GameApp.activity);
	}

	public static void startPayment(int productId, int scene) {
		startPay(productId, PAY_TYPE, scene);
	}

	public static void startPay(int productId, int channel, int scene) {
		ProductInfo product = find(GameData.products, productId);
		if (product == null) {
			product = find(GameData.productBackup, productId);
		}
		// An id found in neither list ends the call with no SDK call and so no callback.
		if (product == null) {
			return;
		}
		final ProductInfo item = product;
		// Read once here, so a later change to payPropUseRmb cannot reroute this payment's answer.
		final boolean prop = payPropUseRmb == 1;
		PaySdk.pay(item.packageCode, item.priceRmb, new PaySdk.Callback() {
			@Override
			public void onResult(int result, String orderNo) {
				if (prop) {
					GameApplication.getInstance().buyProduct(item, (byte) 0, orderNo, result, item.packageCode, item.priceRmb, 1);
				} else {
					GameApplication.getInstance().confirmPay(result, orderNo, item.packageCode, item.productId, item.priceRmb, 1);
				}
			}
		});
	}

	/**
	 * Linear search for the first entry with a matching productId; a null list counts as empty,
	 * and no match gives null.
	 */
	private static ProductInfo find(java.util.List<ProductInfo> list, int productId) {
		if (list != null) {
			for (ProductInfo it : list) {
				if (it.productId == productId) {
					return it;
				}
			}
		}
		return null;
	}
}

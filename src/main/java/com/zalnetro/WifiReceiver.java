/*
 * Turns each RSSI broadcast into a signal level stored in the shared static GameApp.wifiLevel.
 */
package com.zalnetro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

/**
 * Keeps the Wi-Fi signal level (0..4) that the table's network icon shows.
 */
class WifiReceiver extends BroadcastReceiver {
	WifiReceiver(MainActivity activity) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// calculateSignalLevel with 5 levels gives 0 to 4; without EXTRA_NEW_RSSI the fallback of
		// -200 dBm gives level 0.
		GameApp.wifiLevel = WifiManager.calculateSignalLevel(
				intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, -200), 5);
	}
}

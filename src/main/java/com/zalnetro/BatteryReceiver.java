/*
 * Passes the raw level and scale of each battery-change intent straight to the MainActivity given
 * at construction, and the activity does the percent arithmetic.
 */
package com.zalnetro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Hands the battery level of ACTION_BATTERY_CHANGED to the activity, which keeps it as a percent.
 */
class BatteryReceiver extends BroadcastReceiver {
	private final MainActivity activity;

	BatteryReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Missing extras fall back to level 0 and scale 100, which reads as 0 of 100.
		activity.updateBatteryPercent(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0),
				intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
	}
}

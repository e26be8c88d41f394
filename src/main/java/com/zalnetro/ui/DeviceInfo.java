/*
 * Static helpers that return device, package and network facts. Most of them reach the system
 * services and package manager through GameApp.activity, so they need it to be set. Failures are
 * reported as a null or empty string, or as -1 for the network type, not as exceptions.
 */
package com.zalnetro.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zalnetro.GameApp;

public class DeviceInfo {
	/**
	 * Both are read once, when the class is loaded; getModel reads Build.MODEL again each time.
	 */
	public static String release = Build.VERSION.RELEASE;
	public static String model = Build.MODEL;

	/** 获取设备IMEI */
	public static String getImei() {
		TelephonyManager tm = (TelephonyManager) GameApp.activity.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/** 获取设备MAC */
	public static String getMacAddress() {
		WifiManager wm = (WifiManager) GameApp.activity.getSystemService(Context.WIFI_SERVICE);
		return wm.getConnectionInfo().getMacAddress();
	}

	/** 获取SIM卡串号 */
	public static String getSimSerialNumber() {
		TelephonyManager tm = (TelephonyManager) GameApp.activity.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimSerialNumber();
	}

	/** 获取设备ANDROID_ID */
	public static String getAndroidId() {
		return Settings.System.getString(GameApp.activity.getContentResolver(), Settings.System.ANDROID_ID);
	}

	/** 获取App版本号码 */
	public static String getVersionName() {
		// Stays null if the package lookup throws, so callers get null and no exception.
		String versionName = null;
		try {
			String packageName = GameApp.activity.getPackageName();
			versionName = GameApp.activity.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (Exception e) {
		}
		return versionName;
	}

	/** 获取AndroidManifest中meta-data的整数值 */
	public static String getMetaDataValue(String name) {
		// Returns an empty string both when there is no activity and when the package is not
		// found.
		if (GameApp.activity == null) {
			return "";
		}
		String packageName = GameApp.activity.getPackageName();
		ApplicationInfo info;
		try {
			info = GameApp.activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			return "";
		}
		// The entry is read as an int and turned into text; a missing key reads as 0, which gives
		// "0".
		int value = info.metaData.getInt(name);
		String appId = value + "";
		return appId;
	}

	/** 获取联网类型 */
	public static int getNetworkType(Context context) {
		// -1 means no active network or a type other than Wi-Fi or mobile; 0 is Wi-Fi and 1 is
		// mobile.
		int result = -1;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			int networkType = info.getType();
			if (networkType == ConnectivityManager.TYPE_WIFI) {
				result = 0; // 表示WIFI
			} else if (networkType == ConnectivityManager.TYPE_MOBILE) {
				result = 1; // 表示移动网络
			}
		}
		return result;
	}
	
	 /** 获取设备型号 */
    public static String getModel() {
        // Build.MODEL返回手机的型号
        return Build.MODEL;
    }
}

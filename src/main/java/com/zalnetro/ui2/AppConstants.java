/*
 * Holds shared constants and a few mutable static settings on top of ConfigLoader: the server
 * host, a set of string key names, online and offline state codes, an item limit and three
 * resource name strings.
 */
package com.zalnetro.ui2;

import com.zalnetro.ui.ConfigLoader;

public class AppConstants extends ConfigLoader
{
	/** The game servers' address; the system property "server.host" points it elsewhere. */
	public static final String SERVER_HOST = System.getProperty("server.host", "203.0.113.10");

	/**
	 * The key constants hold short lowercase strings, and code that uses them depends on those
	 * string values rather than on the field names.
	 */
	public static final String KEY_IS_FIRST_LOGIN = "isfirstlogin";
	public static final String KEY_MAX_MESSAGE_ID = "maxmessageid";
	public static final String KEY_LOGIN_STATE = "loginstate";
	public static final String KEY_USERNAME = "username";
	public static final String KEY_USER_PWD = "userpwd";
	public static final String KEY_REMEMBER_PWD = "rempwd";
	
	public static final String KEY_REG_COUNT = "regcount";
	public static final String KEY_LOTTERY_CONFIRMED = "iscomfirmlottery";
	public static final String KEY_IMEI = "imei";
	public static final String KEY_ROOM_ID = "roomid";
	public static final String KEY_START_TIME = "starttime";
	/**
	 * The fields from here down are non-final statics, so any code can change them at runtime and
	 * every reader sees the change.
	 */
	public static boolean autoLogin = true;
	public static byte stateOnline = 2;
	public static byte stateOffline = 1;
	public static int maxItems = 16;

	public static String bgPaper0 = "bgpaper0";
	public static String bgPaper1 = "bgpaper1";
	public static String cardSuit = "cardsuit";
}

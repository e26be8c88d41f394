/*
 * Static access to one SharedPreferences store, taken from GameApp.activity.getPreferences on
 * first use and cached after that. GameApp.activity must be set before the first call, and the
 * cached store is kept even if the activity changes later. Missing keys read as 0 for int and
 * long, true for boolean and an empty string for string. Each setter commits synchronously before
 * returning. Byte arrays are stored as Base64 strings.
 */
package com.zalnetro.prefs;

import android.content.SharedPreferences;

import com.zalnetro.GameApp;
import com.zalnetro.util.Base64Util;

public class PreferenceHelper {
	static SharedPreferences prefs = null;
	public static SharedPreferences getPrefs(){
		if(prefs==null){
			prefs = GameApp.activity.getPreferences(0);
		}
		return prefs;
	}
	public static int getInt(String name) {
		return getPrefs().getInt(name, 0);
	}
	public static boolean getBoolean(String name) {
		// A missing key reads as true here, not false.
		return getPrefs().getBoolean(name, true);
	}
	public static boolean getBoolean(String name,boolean defValue) {
		return getPrefs().getBoolean(name, defValue);
	}
	public static String getString(String name) {
		return getPrefs().getString(name, "");
	}
	public static long getLong(String name) {
		return getPrefs().getLong(name, 0);
	}
	public static void setInt(String name, int value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putInt(name, value);
		// commit writes to storage before returning; its success flag is ignored.
		editor.commit();
	}
	public static void setBoolean(String name, boolean value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putBoolean(name, value);
		editor.commit();
	}
	public static void setString(String name, String value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putString(name, value);
		editor.commit();
	}
	public static void setLong(String name, long value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putLong(name, value);
		editor.commit();
	}
	/**
	 * Reads the value stored by setBytes under the same key and decodes it back to bytes.
	 */
	public static byte[] getBytes(String name){
		return Base64Util.decode(getString(name));
	}
	public static void setBytes(String name, byte[] data){
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putString(name, Base64Util.encode(data));
		editor.commit();
	}
	
}

/*
 * Holds the game's process-wide state in static fields: the activity, the game view, a shared
 * anti-aliased Paint, an image cache, and device readings such as battery, signal and network type
 * that other classes write. The constructor fills instance, activity, gameView and paint, so it
 * must run before anything reads them. Messages queued by showToast are drained by update, which
 * the render loop calls: at most one ToastRunnable is posted to the UI thread per elapsed 100 ms
 * window. It also reports the package version and pulls the key modulus text out of an X.509
 * certificate.
 */
package com.zalnetro;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.view.KeyEvent;

import com.zalnetro.ui.BitmapWrapper;
import com.zalnetro.ui.ViewStateListener;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;

public class GameApp extends ViewStateListener {
	public static GameApp instance = null;
	public static GameView gameView = null;
	public static MainActivity activity = null;
	public static Paint paint = null;
	/**
	 * Keyed by resource name and filled only by loadCachedImage; MainActivity.onDestroy clears it.
	 */
	protected static HashMap<String, BitmapWrapper> imageCache = new HashMap<String, BitmapWrapper>();
	public static int wifiLevel = 3;
	public static int batteryPercent = 0;
	public static int signalStrength = 0;
	public static int networkType = 0;
	
	/**
	 * showToast appends messages here, and each ToastRunnable removes one from the head on the UI
	 * thread.
	 */
	static LinkedList<String> toastQueue = new LinkedList<String>();
	private static long lastUpdateTime = new Date().getTime();
	
	
	public GameApp(MainActivity activity) {
		instance = this;
		GameApp.activity = activity;
		GameApp.gameView = new GameView(activity);
		GameApp.paint = new Paint();
		GameApp.paint.setAntiAlias(true);
	}
	
	public static BitmapWrapper createImage(int id) {
		return new BitmapWrapper(id);
	}
	
	public static BitmapWrapper createImage(String resname) {
		return new BitmapWrapper(resname);
	}
	
	/**
	 * A repeated name returns the same wrapper. The first request builds it and keeps it until the
	 * cache is cleared.
	 */
	public static BitmapWrapper loadCachedImage(String resname, boolean enable) {
		BitmapWrapper result = null;
		if (imageCache.containsKey(resname)) {
			result = imageCache.get(resname);
		} else {
			result = new BitmapWrapper(resname);
			imageCache.put(resname, result);
		}
		return result;
	}
	
	public static void showToast(String message){
		toastQueue.add(message);
	}
	
	/**
	 * For example, with lastUpdateTime at 1000, a call at 1080 does nothing. A call at 1101 posts
	 * one runnable if messages are waiting and moves lastUpdateTime to 1101, so a backlog drains
	 * one message per window.
	 */
	public void update(long updateTime) {
		// 每100毫秒最多显示一条提示
		if (updateTime - lastUpdateTime > 100) {
			if(toastQueue.size()>0){
				activity.runOnUiThread(new ToastRunnable(this));
			}
			lastUpdateTime = updateTime;
		}
	}
	
	public void onPause() {
	}
	
	public void onResume() {
	}
	
	/**
	 * Only a key-up is sent. It goes to the sub-scene when one is shown, otherwise to the main
	 * scene, and nowhere if both are null.
	 */
	public void sendBackKey() {
		if (GameApp.gameView.subScene != null) {
			GameApp.gameView.subScene.keyUp(KeyEvent.KEYCODE_BACK);
		} else
			if (GameApp.gameView.mainScene != null) {
				GameApp.gameView.mainScene.keyUp(KeyEvent.KEYCODE_BACK);
			}
	}

	/**
	 * Returns -1 when the package manager cannot find this package.
	 */
	public int getVersionCode(){
		try {
			PackageInfo packInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			return packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(e);
			return -1;
		}
	}
	
	/**
	 * For example, name 1.2 with code 12 gives "1.2(Build12)". Any exception yields an empty
	 * string.
	 */
	public String getVersionName() {// 获取当前的版本号
		try {
			PackageInfo packInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			return packInfo.versionName + "(Build" + packInfo.versionCode + ")";
		} catch (Exception e) {
			Logger.error(e);
		}
		return "";
	}
	
	public static String getModulus(byte[] encodedCrt) {
		try {
			X509Certificate crt = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encodedCrt));
			String r = crt.getPublicKey().toString();
			int t = r.indexOf("modulus: ");
			int t2 = r.indexOf("\n", r.indexOf("modulus:"));
			// 9 is the length of "modulus: ". The value runs to the end of that line of the key's
			// text. A key text without that label and line gives null, as an unreadable certificate
			// does.
			if (t < 0 || t2 < 0)
				return null;
			String rs = r.substring(t + 9, t2);
			// The extracted modulus text is logged under the TRACK tag before it is returned.
			Logger.log("TRACK", rs);
			return rs;
		} catch (CertificateException e) {
			Logger.error(e);
			return null;
		}
		
	}
}

/*
 * Sets up a full-screen landscape window, creates the GameApp through createGameApp, shows its
 * GameView, and feeds device readings into GameApp's static fields. Battery and wifi readings come
 * from broadcast receivers, and GSM signal strength comes from a phone state listener registered
 * only when the network type is positive. Lifecycle calls are forwarded to GameApp, and onDestroy
 * unregisters the receivers, stops the loop and clears the statics. Results from picking and
 * cropping an avatar image are routed to AvatarPicker by request code.
 */
package com.zalnetro;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.zalnetro.pay.PayManager;
import com.zalnetro.ui.DeviceInfo;
import com.zalnetro.ui2.AvatarPicker;
import com.zalnetro.ui2.SettingsScreen;

import java.io.File;

public class MainActivity extends Activity {
	
	public com.umeng.fb.a_2 feedbackAgent = null;
	TelephonyManager telephonyManager;
	/**
	 * Each receiver and listener keeps a reference to this activity.
	 */
	private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);
	private PhoneStateListener signalListener = new SignalListener(this);
	private BroadcastReceiver wifiReceiver = new WifiReceiver(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.log(null, "进入MainActivity.onCreate()");
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//无状态栏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏显示
		
		// The GameApp constructor fills GameApp.instance, activity and gameView. createGameApp
		// must build one, because setContentView and onShow() below use them.
		if (GameApp.instance == null) {
			createGameApp(this);
		}
		
		setContentView(GameApp.gameView);
		
		// A failed registration is only logged, and onCreate carries on without those readings.
		try {
			registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			registerReceiver(wifiReceiver, new IntentFilter(WifiManager.RSSI_CHANGED_ACTION));
		} catch (Exception e) {
			Logger.log(null, e.toString());
		}
		
		GameApp.networkType = DeviceInfo.getNetworkType(GameApp.activity);
		Logger.log(null, "GameApp.networkType = " + GameApp.networkType);
		// telephonyManager stays null otherwise, so onResume and onStop check the same condition
		// before using it.
		if (GameApp.networkType > 0) {
			telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}
		
		// Payment SDKs are initialised before the game is shown.
		PayManager.initSdks();
		GameApp.instance.onShow();
		
		feedbackAgent = new com.umeng.fb.a_2(this);
		feedbackAgent.c();
		
		// Reapplies the brightness saved in settings.
		SettingsScreen.setBrightness(SettingsScreen.readBrightness());
		
		Logger.log(null, "离开MainActivity.onCreate()");
	}
	
	@Override
	protected void onStart() {
		Logger.log(null, "进入MainActivity.onStart()");
		super.onStart();
		Logger.log(null, "离开MainActivity.onStart()");
	}
	
	@Override
	protected void onRestart() {
		Logger.log(null, "进入MainActivity.onRestart()");
		super.onRestart();
		Logger.log(null, "离开MainActivity.onRestart()");
	}
	
	@Override
	protected void onResume() {
		Logger.log(null, "进入MainActivity.onResume()");
		super.onResume();
		
		if (GameApp.instance != null)
			GameApp.instance.onResume();
		// Keeps the screen on while resumed; onStop clears the flag again.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//设置屏幕常亮
		// Listening is resumed here because onStop switches it to LISTEN_NONE.
		if (GameApp.networkType > 0)
			telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		
		com.umeng.a.b_2.b(this);
		Logger.log(null, "离开MainActivity.onResume()");
	}
	
	@Override
	protected void onPause() {
		Logger.log(null, "进入MainActivity.onPause()");
		super.onPause();
		
		if (GameApp.instance != null)
			GameApp.instance.onPause();
		
		com.umeng.a.b_2.a(this);
		
		Logger.log(null, "离开MainActivity.onPause()");
	}
	
	@Override
	protected void onStop() {
		Logger.log(null, "进入MainActivity.onStop()");
		super.onStop();
		Logger.log(null, "离开MainActivity.onStop()");
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//取消屏幕常亮
		if (GameApp.networkType > 0)//停止监听信号强度的变化
			telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.log(null, "进入MainActivity.onDestroy()");
		
		unregisterReceiver(batteryReceiver);//反注册广播接受器
		unregisterReceiver(wifiReceiver);
		
		// After the statics are set to null, a later onCreate finds no GameApp instance and builds
		// a new one.
		GameApp.imageCache.clear();//清理资源
		GameApp.instance.onHide();
		GameApp.gameView.stopLoop();
		GameApp.paint = null;
		GameApp.instance = null;
		GameApp.activity = null;
		GameApp.gameView = null;
		
		Logger.log(null, "离开MainActivity.onDestroy()");
	}
	
	@Override
	public void onBackPressed() {
		// super is not called, so the back key does not finish the activity; it goes to the scenes
		// as a key-up instead.
		if (GameApp.instance != null)
			GameApp.instance.sendBackKey();
		return;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result is ignored. Code 0 crops the picked image's Uri, code 1 crops
		// faceImage.jpg in the public DCIM folder if storage is mounted, and code 2 passes the
		// crop result on when data is present.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 0:
				AvatarPicker.startCrop(data.getData());
				break;
			case 1:
				if (AvatarPicker.isSdCardMounted()) {
					File pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
					
					Uri faceUri = Uri.fromFile(new File(pictureDir, "faceImage.jpg"));
					AvatarPicker.startCrop(faceUri);
				} else
					Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
				break;
			case 2:
				if(data!=null)
				AvatarPicker.handleCropResult(data);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * scale must be non-zero. For example, 30 of 120 gives 25. Integer division truncates, so 1 of
	 * 3 gives 33.
	 */
	final void updateBatteryPercent(int level, int scale) {
		GameApp.batteryPercent = level * 100 / scale;
	}
	
	/**
	 * In this class it returns null. It must be overridden so that GameApp.instance exists before
	 * setContentView and onShow in onCreate.
	 */
	public GameApp createGameApp(MainActivity activity) {//抽象
		return null;
	}
	
	/**
	 * GameView reads these two values as the size of its offscreen buffer and of touch
	 * coordinates.
	 */
	public int getDesignWidth() {//抽象
		return 800;
	}
	
	public int getDesignHeight() {//抽象
		return 480;
	}
	
}

/*
 * Drives the whole app under Robolectric through the activity controller: pause, resume, stop,
 * restart and destroy, then battery, Wi-Fi and phone-signal broadcasts, then web images over a
 * local HTTP server. Navigation and reflection helpers (launch, enterRoom, tap, waitFor, idle,
 * field) come from AppTest. Static fields of GameApp such as instance, gameView, signalStrength,
 * batteryPercent and wifiLevel carry the state checked between steps. The private helpers at the
 * end build a GSM signal, read window flags and compare a sprite's bitmap with an asset.
 */
package com.zalnetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.sun.net.httpserver.HttpServer;
import com.zalnetro.emperor.EmperorTable;
import com.zalnetro.prefs.PreferenceHelper;
import com.zalnetro.ui.BitmapWrapper;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.Widget;
import com.zalnetro.ui2.GameApplication;
import com.zalnetro.ui2.SettingsScreen;
import com.zalnetro.util.NetUtils;

import java.io.InputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

public class SystemTest extends AppTest {
	@Test
	public void pauseResumeAndDestroyReachTheAppAndANewStartIsFresh() throws Exception {
		// Background music is switched on in the activity's preferences file before the room is
		// entered, so the table makes a background player that the lifecycle steps below can stop
		// and recreate.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.zalnetro.emperor.MainActivity", 0).edit()
				.putBoolean(SettingsScreen.MUSIC_BACK_KEY, true).putBoolean(SettingsScreen.MUSIC_KEY, false).commit();
		enterRoom();
		// The host may report the surface again (a new size, or a surface made anew): one game loop goes on.
		GameView shown = GameApp.gameView;
		Thread loop = shown.gameThread;
		shown.surfaceChanged(shown.getHolder(), 0, shown.screenWidth, shown.screenHeight);
		// The wait is bounded at 2 s. The old loop must have ended, and the replacement thread
		// must be running.
		loop.join(2000);
		assertFalse(loop.isAlive());
		assertTrue(shown.gameThread.isAlive());
		EmperorTable table = (EmperorTable) GameApp.gameView.getMainScene();
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		MediaPlayer music = field(table, "backgroundPlayer");
		assertTrue(music.isPlaying());
		// Pause stops the music but leaves the table started.
		controller.pause();
		assertTrue(table.isStarted());
		assertFalse(music.isPlaying());
		PreferenceHelper.setBoolean(SettingsScreen.MUSIC_BACK_KEY, false);
		// Resume with background music turned off must drop the player entirely (field null), not
		// just leave it paused.
		controller.resume();
		assertNull(field(table, "backgroundPlayer"));
		// The flag is turned back on so that the later resume builds a new player.
		PreferenceHelper.setBoolean(SettingsScreen.MUSIC_BACK_KEY, true);
		controller.pause().stop();
		assertFalse(flags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		// While stopped, the signal listener must not write GameApp.signalStrength, so a zero
		// planted here stays zero.
		GameApp.signalStrength = 0;
		shadowOf(tm).setSignalStrength(gsm(-89));
		assertEquals(0, GameApp.signalStrength);
		// Restart creates a new player and sets keep-screen-on again. It also listens to the
		// signal again: -89 dBm is GSM ASU 12 (dBm = 2·ASU − 113).
		controller.restart().start().resume();
		assertFalse(table.isStarted());
		music = field(table, "backgroundPlayer");
		assertTrue(music.isPlaying());
		assertTrue(flags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		shadowOf(tm).setSignalStrength(gsm(-89));
		assertEquals(12, GameApp.signalStrength);

		// The socket client's private connected flag is read before destroy to show that destroy
		// clears it.
		Object connection = field(GameApplication.getInstance(), "connection");
		assertTrue((Boolean) field(connection, "connected"));
		GameApp app = GameApp.instance;
		GameView view = GameApp.gameView;
		// Destroy must stop the game loop and the music, empty the image cache, null both statics
		// and unregister the battery and Wi-Fi receivers.
		controller.pause().stop().destroy();
		// The reader closes the socket once it sees the cleared flag after its current read.
		assertFalse((Boolean) field(connection, "connected"));
		assertFalse(view.running);
		assertFalse(music.isPlaying());
		assertTrue(GameApp.imageCache.isEmpty());
		assertNull(GameApp.instance);
		assertNull(GameApp.gameView);
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertFalse(w.broadcastReceiver instanceof BatteryReceiver || w.broadcastReceiver instanceof WifiReceiver);
		}
		leaveTable((com.zalnetro.packet.SocketClient) connection);
		launch();
		// A fresh launch must build a new GameApp, not reuse the destroyed one.
		assertNotSame(app, GameApp.instance);
		waitFor("the main menu", 20000, () -> GameApp.gameView.getMainScene() instanceof com.zalnetro.ui2.MainMenuScreen);
	}

	@Test
	public void batteryAndWifiLevelsShowOnTheTable() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is Wi-Fi before the hall opens, so the table shows the Wi-Fi network
		// sprite.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		enterHall();
		// Level 40 on scale 200 is 20 percent, the value asserted below; the scale is not assumed
		// to be 100.
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 200));
		activity.sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -50));
		// Idling lets the looper deliver both broadcasts to the app's receivers before the values
		// are read.
		idle(50);
		assertEquals(20, GameApp.batteryPercent);
		assertEquals(4, GameApp.wifiLevel);
		tap((Widget) field(GameApp.gameView.getMainScene(), "quickStartButton"));
		waitFor("the table", 20000, () -> GameApp.gameView.getMainScene() instanceof EmperorTable);
		EmperorTable table = (EmperorTable) GameApp.gameView.getMainScene();
		assertTrue(shows(field(table, "batterySprite"), "common/battery1.png"));
		assertTrue(shows(field(table, "networkSprite"), "common/0network4.png"));
	}

	@Test
	public void aWebImageSentWithoutALengthShowsOnAMobileNetworkWithoutExtraInfo() throws Exception {
		launch();
		// The start's data load ends first: its thread writes the shared game data.
		waitFor("the main menu", 20000, () -> GameApp.gameView.getMainScene() instanceof com.zalnetro.ui2.MainMenuScreen);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		// The type name is written by reflection, so the network reports itself as "mobile" by
		// name as well as by type.
		ReflectionHelpers.setField(mobile, "mTypeName", "mobile");
		shadowOf(cm).setActiveNetworkInfo(mobile);
		byte[] png;
		try (InputStream in = activity.getAssets().open("common/battery1.png")) {
			png = in.readAllBytes();
		}
		// Length 0 makes the server send the body chunked, without a Content-Length.
		HttpServer http = HttpServer.create(new InetSocketAddress(System.getProperty("server.host", "127.0.0.1"), 0), 1);
		http.createContext("/", ex -> {
			boolean found = ex.getRequestURI().getPath().equals("/battery.png");
			// A length of -1 sends the 404 with no body at all.
			ex.sendResponseHeaders(found ? 200 : 404, found ? 0 : -1);
			if (found) {
				ex.getResponseBody().write(png);
			}
			ex.close();
		});
		http.start();
		try {
			String url = "http://" + http.getAddress().getHostString() + ":" + http.getAddress().getPort();
			ImageView image = new ImageView(url + "/battery.png");
			// The download may end before the constructor returns: wait for the image it brings.
			waitFor("the image", 10000, () -> {
				try {
					return shows(image, "common/battery1.png");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// fetchText must give null, not an empty string, when the server answers 404.
			assertNull(NetUtils.fetchText(url + "/missing.txt"));
		} finally {
			// The server is stopped at once in finally, so a failed wait does not leave the port
			// bound.
			http.stop(0);
		}
	}

	/** A GSM-only signal strength of the given dBm. */
	private static SignalStrength gsm(int rssi) throws Exception {
		// The constructor taking rssi, bit error rate and timing advance is not public, so it is
		// made accessible. Integer.MAX_VALUE marks the timing advance as unavailable.
		java.lang.reflect.Constructor<CellSignalStrengthGsm> c = CellSignalStrengthGsm.class
				.getDeclaredConstructor(int.class, int.class, int.class);
		c.setAccessible(true);
		return SignalStrengthBuilder.newBuilder()
				.setCellSignalStrengths(java.util.List.of(c.newInstance(rssi, 0, Integer.MAX_VALUE))).build();
	}

	private boolean flags(int flag) {
		// A flag counts as set if any of its bits is present in the window's current layout flags.
		return (activity.getWindow().getAttributes().flags & flag) != 0;
	}

	/**
	 * The sprite's private image field holds the bitmap. sameAs compares pixel content with the
	 * asset decoded again, so two separately loaded copies match.
	 */
	private boolean shows(Object sprite, String asset) throws Exception {
		return ((BitmapWrapper) field(sprite, "image")).getBitmap()
				.sameAs(BitmapFactory.decodeStream(activity.getAssets().open(asset)));
	}
}

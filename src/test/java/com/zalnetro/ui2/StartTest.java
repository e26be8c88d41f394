/*
 * Checks app start-up under Robolectric. Network state is faked through the ConnectivityManager
 * shadow before launch. Then the loading screen, its error box, the main menu and the back-button
 * exit flow are observed. Each test calls launch itself, so network and preference setup must come
 * first.
 */
package com.zalnetro.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalnetro.AppTest;
import com.zalnetro.GameApp;
import com.zalnetro.protocol.GameData;
import com.zalnetro.ui.Widget;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class StartTest extends AppTest {
	@Test
	public void withoutNetworkTheBoxSaysSoAndOkExits() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both Wi-Fi and mobile are reported disconnected, so the app sees no network at all.
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		launch();
		assertTrue(GameApp.gameView.getMainScene() instanceof LoadingScreen);
		waitFor("the error box", 10000, () -> GameApp.gameView.getSubScene() instanceof MessageBox);
		assertEquals("网络连接失败，请检查您的网络设置。", boxText());
		tap(MessageBox.okButton);
		// OK on the network error box ends the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void startLoadsTheDataWithTheBarFullThenShowsTheMainMenu() {
		// A stored light of 204 becomes a window brightness of 204 / 255 = 0.8.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.zalnetro.emperor.MainActivity", 0).edit()
				.putInt("light", 204).commit();
		// A Wi-Fi-only device: there is no mobile network info at all.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The mobile info is null rather than disconnected, and start-up still has to reach the
		// main menu.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		launch();
		assertEquals(0.8f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		LoadingScreen loading = (LoadingScreen) GameApp.gameView.getMainScene();
		waitFor("the main menu", 20000, () -> GameApp.gameView.getMainScene() instanceof MainMenuScreen);
		Widget bar = field(loading.progressBar, "bar");
		Widget back = field(loading.progressBar, "background");
		// The bar being exactly as wide as its background shows the progress reached its end.
		assertEquals(back.getWidth2(), bar.getWidth2());
		assertFalse(GameData.contentList.isEmpty());
		assertFalse(GameData.serverList.isEmpty());
		assertFalse(GameData.products.isEmpty());
		assertFalse(GameData.productBackup.isEmpty());
		// Nothing may be left open over the main menu.
		assertNull(GameApp.gameView.getSubScene());
	}

	@Test
	public void backClosesTheSubSceneFirstThenAsksAndOkFinishes() {
		launch();
		waitFor("the main menu", 20000, () -> GameApp.gameView.getMainScene() instanceof MainMenuScreen);
		tap((Widget) field(GameApp.gameView.getMainScene(), "accountButton"));
		assertTrue(GameApp.gameView.getSubScene() instanceof LoginPanel);
		// The first back closes only the login panel. The second asks to quit, and the activity
		// finishes only after OK.
		activity.onBackPressed();
		assertNull(GameApp.gameView.getSubScene());
		activity.onBackPressed();
		assertEquals("您确定退出吗？", boxText());
		assertFalse(activity.isFinishing());
		tap(MessageBox.okButton);
		assertTrue(activity.isFinishing());
	}
}

package com.zalnetro;

import android.app.Dialog;

import com.zalnetro.protocol.GameData;
import com.zalnetro.ui2.MainMenuScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (see README): runs the stand-in servers and the app, then writes what the
 * screen shows to target/start-loading.png and target/start.png and prints the toasts and
 * dialogs shown. Not part of the test run.
 */
public class StartApp extends AppTest {
	@Test
	public void run() throws Exception {
		// The stand-in answers the data load's first request only after the loading screen is saved.
		synchronized ((Object) field(standin.GameServer.class, "LOCK")) {
			launch();
			saveScreen("target/start-loading.png");
		}
		waitFor("the main menu", 30000, () -> GameApp.gameView.getMainScene() instanceof MainMenuScreen);
		idle(Long.getLong("start.seconds", 3) * 1000);
		saveScreen("target/start.png");
		System.out.println("main scene: " + GameApp.gameView.getMainScene().getClass().getSimpleName()
				+ ", sub scene: " + (GameApp.gameView.getSubScene() == null ? "none"
						: GameApp.gameView.getSubScene().getClass().getSimpleName()));
		System.out.println("venues: " + (GameData.serverList == null ? 0 : GameData.serverList.size())
				+ ", goods: " + (GameData.products == null ? 0 : GameData.products.size())
				+ ", props: " + (GameData.productBackup == null ? 0 : GameData.productBackup.size()));
		for (String toast : toastTexts()) {
			System.out.println("toast: " + toast);
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			System.out.println("dialog: " + org.robolectric.Shadows.shadowOf(dialog).getTitle()
					+ (dialog instanceof android.app.AlertDialog
							? ": " + org.robolectric.Shadows.shadowOf((android.app.AlertDialog) dialog).getMessage() : ""));
		}
		System.out.println("screens written to target/start-loading.png and target/start.png");
	}
}

/*
 * Covers the main menu's About dialog and Help screen, Help opened from the hall, and the settings
 * panel at a table. Tests tap widgets and read private fields by reflection. They check the scene
 * shown, the dialog text, the system music volume, the window brightness, stored preferences and
 * SettingsScreen's static sound switches. toggle and drag are local gesture helpers: toggle hits
 * the check image of a ChoiceGroup's first item, and drag sends a sequence of four MotionEvents
 * straight to GameView, scaled from design to screen pixels.
 */
package com.zalnetro.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;

import com.zalnetro.AppTest;
import com.zalnetro.GameApp;
import com.zalnetro.emperor.EmperorTable;
import com.zalnetro.emperor.HelpScreen;
import com.zalnetro.prefs.PreferenceHelper;
import com.zalnetro.ui.ChoiceGroup;
import com.zalnetro.ui.Widget;
import com.zalnetro.ui.WidgetAccess;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuTest extends AppTest {
	@Test
	public void aboutThenHelpTabsAndFeedbackThenBackToTheMenu() {
		launch();
		waitFor("the main menu", 20000, () -> GameApp.gameView.getMainScene() instanceof MainMenuScreen);
		MainMenuScreen menu = (MainMenuScreen) GameApp.gameView.getMainScene();
		tap(menu.menuButtons[1]);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("关于", shadowOf(about).getTitle());
		assertTrue(shadowOf(about).getMessage().toString().startsWith("版本号：1.0"));
		about.dismiss();
		tap(menu.menuButtons[0]);
		HelpScreen help = (HelpScreen) GameApp.gameView.getMainScene();
		Widget[] tabs = field(help, "tabButtons");
		String[] panels = {"rulesPanel", "faqPanel", "contactPanel"};
		// Tabs are visited from last to first, so each tap must hide the panel the previous tap
		// showed; in every pass only the panel whose index matches the tab is visible.
		for (int i = 2; i >= 0; i--) {
			tap(tabs[i]);
			for (int k = 0; k < 3; k++) {
				assertEquals(i == k, ((Widget) field(help, panels[k])).isVisible());
			}
		}
		// The fourth tab opens feedback rather than a panel, so the only check is that the opened
		// counter goes up by exactly one.
		int opened = com.umeng.fb.a_2.opened;
		tap(tabs[3]);
		assertEquals(opened + 1, com.umeng.fb.a_2.opened);
		activity.onBackPressed();
		assertTrue(GameApp.gameView.getMainScene() instanceof MainMenuScreen);
	}

	@Test
	public void helpFromTheHallGoesBackToTheHall() {
		enterHall();
		tap(((HallScreen) GameApp.gameView.getMainScene()).slotButtons[2]);
		HelpScreen help = (HelpScreen) GameApp.gameView.getMainScene();
		tap((Widget) field(help, "backButton"));
		assertTrue(GameApp.gameView.getMainScene() instanceof HallScreen);
	}

	@Test
	public void settingsAtTheTableSetVolumeBrightnessAndSounds() {
		enterRoom();
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Starting the volume at 0 means a drag to the bar's middle must give a level strictly
		// between 0 and the maximum.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		EmperorTable table = (EmperorTable) GameApp.gameView.getMainScene();
		tap((Widget) field(field(table, "toolbar"), "settingsButton"));
		SettingsScreen settings = (SettingsScreen) GameApp.gameView.getSubScene();
		drag(settings.volumeBar.thumb, settings.volumeBar.getX() + settings.volumeBar.getWidth2() / 2);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		assertTrue(volume > 0 && volume < audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		// Dragging to the right end of the bar gives full brightness, 1.0 on the window, and
		// stores 255 under "light".
		drag(settings.brightnessBar.pointer, settings.brightnessBar.getX() + settings.brightnessBar.getWidth2());
		assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(255, PreferenceHelper.getInt("light"));

		assertNotNull(field(table, "backgroundPlayer"));
		// Turning background music off releases the table's player, and turning it on again
		// creates a new one.
		toggle(settings.backMusicCheck);
		assertFalse(SettingsScreen.isBackMusicOn());
		assertNull(field(table, "backgroundPlayer"));
		toggle(settings.backMusicCheck);
		assertNotNull(field(table, "backgroundPlayer"));
		toggle(settings.musicCheck);
		assertFalse(SettingsScreen.isMusicOn());
		// Turning vibration on vibrates at once, which the Vibrator shadow records.
		toggle(settings.vibrateCheck);
		assertTrue(SettingsScreen.isVibrateOn());
		assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		// Turning psound on also turns music on and ticks the music box; turning it off again
		// clears the static backgroundMusic.
		toggle(settings.psoundCheck);
		assertTrue(SettingsScreen.isPsoundOn() && SettingsScreen.isMusicOn());
		assertTrue(settings.musicCheck.items.get(0).selected);
		assertNotNull(SettingsScreen.backgroundMusic);
		toggle(settings.psoundCheck);
		assertNull(SettingsScreen.backgroundMusic);
		tap(settings.closeButton);
		assertNull(GameApp.gameView.getSubScene());
	}

	/** Taps the box's check image (the text beside it lies over the rest of the item). */
	private void toggle(ChoiceGroup box) {
		boolean was = box.items.get(0).selected;
		// Which image is tapped depends on the current state, because only the image that is
		// showing takes the tap.
		tap((Widget) field(box.items.get(0), was ? "selectedView" : "normalView"));
		assertEquals(!was, box.items.get(0).selected);
	}

	/** Presses the widget's centre, moves the finger to design x toX on the same row and lifts it. */
	private void drag(Widget w, int toX) {
		int[] p = WidgetAccess.centre(w);
		// The finger goes down at the centre, moves halfway, reaches the target and lifts there;
		// for a centre at 100 and toX 500 the x values are 100, 300, 500 and 500.
		int[] xs = {p[0], (p[0] + toX) / 2, toX, toX};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		com.zalnetro.GameView view = GameApp.gameView;
		// Design coordinates are scaled to screen pixels; for example, a screenWidth of 1280 over
		// a designWidth of 800 gives sx 1.6, so design x 500 becomes 800.
		float sx = (Integer) field(view, "screenWidth") / (float) view.designWidth;
		float sy = (Integer) field(view, "screenHeight") / (float) view.designHeight;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 4; i++) {
			// All events share the down time t and are spaced 20 ms apart, so the view sees one
			// gesture.
			view.onTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], xs[i] * sx, p[1] * sy, 0));
		}
	}
}

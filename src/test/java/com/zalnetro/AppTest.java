/*
 * Base class for Robolectric tests that drive the real app against standin.GameServer in the same
 * JVM. The helpers build on each other: launch starts the server and activity, loginAsGuest adds
 * the guest login, enterHall clears the hall's overlays and enterRoom reaches a table. Each step
 * waits on scene changes through waitFor, acts only through GameView's touch handling, and reads
 * private state with field. tearDown cuts the table connection and waits for the server to free
 * the seat before the activity is destroyed.
 */
package com.zalnetro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.zalnetro.ui.Widget;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does and plays the host's part: it gives GameView its surface
 * (which starts the game loop) and drains the main looper while a test waits.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	/**
	 * Set by launch; tearDown does nothing while it is null.
	 */
	protected ActivityController<com.zalnetro.emperor.MainActivity> controller;
	protected com.zalnetro.emperor.MainActivity activity;

	/** Robolectric's media player needs to be told each sound's length; every sound is short. */
	@org.junit.Before
	public void shortSounds() {
		// Every data source gets a 200 ms length and no preparation delay.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
				source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0));
	}

	/** The app keeps its preferences object in a static: each test starts with its own app's. */
	@org.junit.Before
	public void freshPreferences() throws ReflectiveOperationException {
		// The field is static, so it is found on PreferenceHelper itself and set through a null
		// owner.
		java.lang.reflect.Field prefs = com.zalnetro.prefs.PreferenceHelper.class.getDeclaredField("prefs");
		prefs.setAccessible(true);
		prefs.set(null, null);
	}

	protected void launch() {
		// The server starts first, before setup() takes the activity through create, start and
		// resume.
		standin.GameServer.start();
		controller = Robolectric.buildActivity(com.zalnetro.emperor.MainActivity.class).setup();
		activity = controller.get();
		GameView view = GameApp.gameView;
		// Called directly with format 0 and the view's own screenWidth and screenHeight, the sizes
		// tapAt later scales by.
		view.surfaceChanged(view.getHolder(), 0, view.screenWidth, view.screenHeight);
	}

	/** Starts the app and logs in through the main menu's guest button; the hall is up after. */
	protected void loginAsGuest() {
		launch();
		// Allows up to 20 s for the first scene; visitorButton is private and is read with field.
		waitFor("the main menu", 20000, () -> GameApp.gameView.getMainScene() instanceof com.zalnetro.ui2.MainMenuScreen);
		tap((Widget) field(GameApp.gameView.getMainScene(), "visitorButton"));
		// As for a player, the hall takes taps once the login's progress box has gone.
		waitFor("the hall", 20000, () -> GameApp.gameView.getMainScene() instanceof com.zalnetro.ui2.HallScreen
				&& field(GameApp.instance, "waitDialog") == null);
	}

	/** Logs in as a guest and clears the hall's first-login guide, mail list and sign-in card. */
	protected void enterHall() {
		loginAsGuest();
		closeLayers();
	}

	/** Closes what the hall opens over itself: the first-login guide, the mail list, the sign-in card. */
	protected void closeLayers() {
		Widget guide = field(GameApp.gameView.getMainScene(), "newGuideImage");
		if (guide != null) {
			tap(guide);
		}
		// At most three layers are closed, one per pass, and the loop ends early once no sub scene
		// remains.
		for (int i = 0; i < 3 && GameApp.gameView.getSubScene() != null; i++) {
			Widget layer = GameApp.gameView.getSubScene();
			if (layer instanceof com.zalnetro.ui2.SignInLayer) {
				// The sign-in card is closed by its get button, and any other layer by the back
				// key.
				tap((Widget) field(layer, "getButton"));
			} else {
				activity.onBackPressed();
			}
			// Waiting for the sub scene to differ from this layer lets the next pass see the next
			// layer, or null.
			waitFor("the layer to close", 10000, () -> GameApp.gameView.getSubScene() != layer);
		}
	}

	/** Enters a room from the hall's quick start; the table is up after. */
	protected void enterRoom() {
		enterHall();
		tap((Widget) field(GameApp.gameView.getMainScene(), "quickStartButton"));
		waitFor("the table", 20000, () -> GameApp.gameView.getMainScene() instanceof com.zalnetro.emperor.EmperorTable);
	}

	@After
	public void tearDown() throws Exception {
		// Cleanup runs only when the app object still exists, and the connection is cut before the
		// activity is destroyed.
		if (controller != null && GameApp.instance != null) {
			leaveTable(field(com.zalnetro.ui2.GameApplication.getInstance(), "connection"));
			controller.pause().stop().destroy();
		}
	}

	/**
	 * On a device the app's table socket ends with its process. Here the JVM lives on, so the
	 * connection is cut (its socket closed, no loss reported to the app), and the stand-in is
	 * given the time to let the seat go (a round still running is played out for the player
	 * first), so that the next test sits at a table of its own.
	 */
	protected static void leaveTable(com.zalnetro.packet.SocketClient c) throws Exception {
		if (c == null) {
			return;
		}
		c.disconnect();
		// Polls every 100 ms for up to 300 tries, about 30 s; the wait ends silently even if the
		// seat is still taken.
		for (int i = 0; i < 300 && seatedAtTheStandIn(com.zalnetro.protocol.GameData.userId); i++) {
			Thread.sleep(100);
		}
	}

	protected static boolean seatedAtTheStandIn(long uid) {
		// Holding the server's LOCK keeps rooms, tables and seats still during the walk; the
		// Object cast fixes field's type parameter for synchronized.
		synchronized ((Object) field(standin.GameServer.class, "LOCK")) {
			for (Object room : (java.util.List<?>) field(standin.GameServer.class, "rooms")) {
				for (Object table : (java.util.List<?>) field(room, "tables")) {
					for (Object seat : (Object[]) field(table, "seats")) {
						// Empty seats are null; the uid read from a seat's acc is an int, widened
						// for comparison with the long uid.
						if (seat != null && (int) field(field(seat, "acc"), "uid") == uid) {
							return true;
						}
					}
				}
			}
			return false;
		}
	}

	/** Lets the app run until cond holds; fails after ms. */
	protected void waitFor(String what, long ms, BooleanSupplier cond) {
		// The deadline is checked only after cond, so a condition that holds on the last poll
		// still passes.
		long end = System.currentTimeMillis() + ms;
		while (true) {
			// Each poll first runs the work queued on the main looper and then tests cond.
			shadowOf(Looper.getMainLooper()).idle();
			boolean ok;
			// cond is read while holding the GameView monitor, the same one saveScreen holds while
			// drawing.
			synchronized (GameApp.gameView) {
				ok = cond.getAsBoolean();
			}
			if (ok) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// The 20 ms pause lets the app's other threads and the server move on between polls.
			SystemClock.sleep(20);
		}
	}

	/** Lets the app run for ms. */
	protected void idle(long ms) {
		// Unlike waitFor it never fails; it runs the looper every 20 ms until ms have passed.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(20);
		}
	}

	/** Draws the main scene and the sub scene over it, as GameView does, into a PNG file. */
	protected static void saveScreen(String path) throws java.io.IOException {
		saveScreen(path, GameApp.gameView.getMainScene(), GameApp.gameView.getSubScene());
	}

	protected static void saveScreen(String path, Widget... scenes) throws java.io.IOException {
		GameView view = GameApp.gameView;
		// The shot is at design resolution, designWidth by designHeight, whatever the screen size.
		android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(view.designWidth, view.designHeight,
				android.graphics.Bitmap.Config.ARGB_8888);
		android.graphics.Canvas canvas = new android.graphics.Canvas(shot);
		// One clip covering the whole design area is given to every scene.
		com.zalnetro.ui.Rectangle clip = new com.zalnetro.ui.Rectangle(0, 0, view.designWidth, view.designHeight);
		synchronized (view) {
			for (Widget scene : scenes) {
				// A null scene, such as an absent sub scene, is skipped.
				if (scene != null) {
					scene.drawWithClip(canvas, clip);
				}
			}
		}
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
			// PNG is lossless, so the quality of 100 has no effect.
			shot.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** A field of the app's own objects that the tests may not reach by name. */
	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) {
		try {
			// A Class owner means a static field: the lookup starts in that class, and the get is
			// given a null owner.
			Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			while (true) {
				try {
					java.lang.reflect.Field f = c.getDeclaredField(name);
					f.setAccessible(true);
					return (T) f.get(owner instanceof Class ? null : owner);
				} catch (NoSuchFieldException e) {
					// A field not declared here is looked for in the superclass, so inherited
					// fields are found; past the top of the hierarchy the NoSuchFieldException is
					// rethrown.
					c = c.getSuperclass();
					if (c == null) {
						throw e;
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			// Reflective failures become AssertionError, so a renamed field fails the test without
			// callers declaring checked exceptions.
			throw new AssertionError(e);
		}
	}

	/** The texts of the toasts shown so far, oldest first. */
	protected static java.util.List<String> toastTexts() {
		java.util.List<String> texts = new java.util.ArrayList<String>();
		try {
			for (android.widget.Toast toast : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts()) {
				// Each toast's message is read from the private text field of its shadow.
				Object shadow = org.robolectric.shadow.api.Shadow.extract(toast);
				java.lang.reflect.Field text = shadow.getClass().getDeclaredField("text");
				text.setAccessible(true);
				texts.add((String) text.get(shadow));
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		} catch (java.util.ConcurrentModificationException e) {
			// Starts over from the first toast; this repeats until one pass reads the list
			// undisturbed.
			return toastTexts(); // a toast shown from the game thread meanwhile: read again
		}
		return texts;
	}

	/** The text of the message box on top. */
	protected static String boxText() {
		Object box = com.zalnetro.ui2.MessageBox.instance;
		com.zalnetro.ui.TextHolder text = field(box, "textLabel");
		// textLabel is used when set; otherwise the text comes from textArea.
		return (text != null ? text : (com.zalnetro.ui.TextHolder) field(box, "textArea")).getText();
	}

	/** A finger down and up on the widget's centre, through GameView's touch handling. */
	protected void tap(Widget w) {
		// A hidden widget fails the test rather than letting the tap land on whatever lies under
		// its centre.
		assertTrue("not visible: " + w, w.isVisible());
		int[] p = com.zalnetro.ui.WidgetAccess.centre(w);
		tapAt(p[0], p[1]);
	}

	protected void tapAt(int designX, int designY) {
		GameView view = GameApp.gameView;
		// Design to screen coordinates: with designWidth 800 and screenWidth 1600, designX 100
		// becomes 200.
		float x = designX * (float) view.screenWidth / view.designWidth;
		float y = designY * (float) view.screenHeight / view.designHeight;
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		// The up follows the down by 50 ms at the same point, so it reads as a tap, not a drag.
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		view.onTouchEvent(down);
		view.onTouchEvent(up);
		// Runs the main-thread work that the tap queued.
		shadowOf(Looper.getMainLooper()).idle();
	}
	/** A finger pressed at (x, fromY), moved to (x, toY) and lifted: scrolls a list. */
	protected void dragAt(int x, int fromY, int toY) {
		GameView view = GameApp.gameView;
		float sx = (float) view.screenWidth / view.designWidth, sy = (float) view.screenHeight / view.designHeight;
		long t = SystemClock.uptimeMillis();
		// Twelve events 20 ms apart: a down at fromY, ten moves, and an up at toY.
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// min(i, 10) keeps the up on toY; for example fromY 500 and toY 300 give y 400 at i 5.
			float y = fromY + (toY - fromY) * Math.min(i, 10) / 10f;
			view.onTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x * sx, y * sy, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types text into the input dialog an InputBox has opened and presses its OK button. */
	protected static void enter(com.zalnetro.ui.InputBox box, String text) {
		((android.widget.EditText) field(box, "editText")).setText(text);
		((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog())
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work that the OK click queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Reads (value null) or sets a field of the logged-in account on the stand-in server. */
	@SuppressWarnings("unchecked")
	protected static <T> T account(String name, Object value) {
		// The account is keyed by the app's userInfo.userId, so the call needs a logged-in user;
		// the server's LOCK is held for both the read and the write.
		synchronized ((Object) field(standin.GameServer.class, "LOCK")) {
			Object a = ((java.util.Map<Integer, ?>) field(standin.GameServer.class, "accounts"))
					.get(com.zalnetro.protocol.GameData.userInfo.userId);
			try {
				java.lang.reflect.Field f = a.getClass().getDeclaredField(name);
				f.setAccessible(true);
				// A null value only reads; otherwise the field is set and read back, so the new
				// value is returned.
				if (value != null) {
					f.set(a, value);
				}
				return (T) f.get(a);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
	}
}

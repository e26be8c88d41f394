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
	protected ActivityController<com.zalnetro.emperor.MainActivity> controller;
	protected com.zalnetro.emperor.MainActivity activity;

	protected void launch() {
		controller = Robolectric.buildActivity(com.zalnetro.emperor.MainActivity.class).setup();
		activity = controller.get();
		GameView view = GameApp.gameView;
		view.surfaceChanged(view.getHolder(), 0, view.screenWidth, view.screenHeight);
	}

	@After
	public void tearDown() {
		if (controller != null && GameApp.instance != null) {
			controller.pause().stop().destroy();
		}
	}

	/** Lets the app run until cond holds; fails after ms. */
	protected void waitFor(String what, long ms, BooleanSupplier cond) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean ok;
			synchronized (GameApp.gameView) {
				ok = cond.getAsBoolean();
			}
			if (ok) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			SystemClock.sleep(20);
		}
	}

	/** Lets the app run for ms. */
	protected void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(20);
		}
	}

	/** Draws the main scene and the sub scene over it, as GameView does, into a PNG file. */
	protected static void saveScreen(String path) throws java.io.IOException {
		GameView view = GameApp.gameView;
		android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(view.designWidth, view.designHeight,
				android.graphics.Bitmap.Config.ARGB_8888);
		android.graphics.Canvas canvas = new android.graphics.Canvas(shot);
		com.zalnetro.ui.Region2 clip = new com.zalnetro.ui.Region2(0, 0, view.designWidth, view.designHeight);
		synchronized (view) {
			if (view.getMainScene() != null) {
				view.getMainScene().drawWithClip(canvas, clip);
			}
			if (view.getSubScene() != null) {
				view.getSubScene().drawWithClip(canvas, clip);
			}
		}
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
			shot.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The text of the message box on top. */
	protected static String boxText() {
		try {
			Object box = com.zalnetro.ui2.MessageBox.instance;
			for (String name : new String[] {"textLabel", "textArea"}) {
				java.lang.reflect.Field f = box.getClass().getDeclaredField(name);
				f.setAccessible(true);
				if (f.get(box) != null) {
					return ((com.zalnetro.ui.TextHolder) f.get(box)).getText();
				}
			}
			return null;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A finger down and up on the widget's centre, through GameView's touch handling. */
	protected void tap(Widget w) {
		assertTrue("not visible: " + w, w.isVisible());
		int[] p = com.zalnetro.ui.WidgetAccess.centre(w);
		tapAt(p[0], p[1]);
	}

	protected void tapAt(int designX, int designY) {
		GameView view = GameApp.gameView;
		float x = designX * (float) view.screenWidth / view.designWidth;
		float y = designY * (float) view.screenHeight / view.designHeight;
		long t = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
		view.onTouchEvent(down);
		view.onTouchEvent(up);
		shadowOf(Looper.getMainLooper()).idle();
	}
}

/*
 * Shared helpers for hall tests. guest() starts the app, makes a fresh account through reflection
 * on standin.GameServer, maps a new device id to it and logs in as a visitor, waiting for the
 * hall. Reflective helpers then read hall widgets and the texts a widget tree shows. After each
 * test, ownDevice() resets the payment flag and the stored device and room, so one test's login
 * does not carry into the next.
 */
package com.zalnetro.ui2;

import com.zalnetro.AppTest;
import com.zalnetro.GameApp;
import com.zalnetro.prefs.PreferenceHelper;
import com.zalnetro.ui.TextHolder;
import com.zalnetro.ui.Widget;

import java.util.Map;

import org.junit.After;

/** Hall helpers: a stand-in account of the test's own, the guest login onto it, the hall's widgets. */
public abstract class HallCase extends AppTest {
	HallScreen hall() {
		return (HallScreen) GameApp.gameView.getMainScene();
	}

	<T extends Widget> T hall(String name) {
		return field(hall(), name);
	}

	static String text(Object label) {
		return ((TextHolder) label).getText();
	}

	/** The texts a widget tree shows, joined by "|". */
	static String shown(Widget w) {
		StringBuilder b = new StringBuilder();
		// An invisible widget hides its whole subtree, so nothing below it is collected.
		if (w.isVisible()) {
			if (w instanceof TextHolder) {
				// Every text is followed by "|", so a room tile reads like "底注|200|金币|...|".
				b.append(((TextHolder) w).getText()).append('|');
			}
			for (Widget c : (Iterable<Widget>) field(w, "children")) {
				b.append(shown(c));
			}
		}
		return b.toString();
	}

	/** The widgets of a type in a widget tree. */
	static <T> java.util.List<T> all(Widget w, Class<T> type, java.util.List<T> found) {
		// Walks the tree depth-first, checking the root itself before its children, and appends
		// matches to the caller's list.
		if (type.isInstance(w)) {
			found.add(type.cast(w));
		}
		for (Widget c : (Iterable<Widget>) field(w, "children")) {
			all(c, type, found);
		}
		return found;
	}

	/** OK on the Android dialog on top. */
	void dialogOk() {
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
	}

	static String lastToast() {
		java.util.List<String> t = toastTexts();
		return t.isEmpty() ? null : t.get(t.size() - 1);
	}

	/**
	 * Starts the app and logs in as a guest on a device id of its own, so the stand-in makes a new
	 * account for it (the first login of its day). Fields given as name, value pairs (maps are
	 * added to) are set on the account first, as a server's stored data would be.
	 */
	Object guest(Object... fields) throws Exception {
		launch();
		waitFor("the main menu", 20000, () -> GameApp.gameView.getMainScene() instanceof MainMenuScreen);
		Class<?> server = Class.forName("standin.GameServer");
		java.lang.reflect.Method make = server.getDeclaredMethod("newAccount", String.class);
		make.setAccessible(true);
		// The cast makes the call pass a single null String, not a null argument array.
		Object account = make.invoke(null, (Object) null);
		// Pairs are applied in order, so a later pair for the same field wins, and an odd-length
		// list fails on its last name.
		for (int i = 0; i < fields.length; i += 2) {
			set(account, (String) fields[i], fields[i + 1]);
		}
		// nanoTime gives each call its own device id, so every login reaches the account just
		// made.
		String device = "t" + System.nanoTime();
		((Map<String, Integer>) field(server, "deviceAccount")).put(device, (Integer) field(account, "uid"));
		PreferenceHelper.setString("imei", device);
		tap((Widget) field(GameApp.gameView.getMainScene(), "visitorButton"));
		// As for a player, the hall takes taps once the login's progress box has gone.
		waitFor("the hall", 20000, () -> GameApp.gameView.getMainScene() instanceof HallScreen
				&& field(GameApp.instance, "waitDialog") == null);
		return account;
	}

	/** Sets a field of a stand-in account; a map is added to the field's map. */
	static void set(Object account, String name, Object value) throws Exception {
		java.lang.reflect.Field f = account.getClass().getDeclaredField(name);
		f.setAccessible(true);
		// A map value is merged with putAll, so entries the account already holds stay unless the
		// same key is given.
		if (value instanceof Map) {
			((Map) f.get(account)).putAll((Map) value);
		} else {
			f.set(account, value);
		}
	}

	/** An account already used today (no sign-in card), with the given fields. */
	Object usedGuest(Object... fields) throws Exception {
		// lastDay is appended after the caller's pairs, so it overrides any lastDay the caller
		// passes.
		Object[] all = java.util.Arrays.copyOf(fields, fields.length + 2);
		all[fields.length] = "lastDay";
		// LocalDate.toString gives the ISO form, yyyy-MM-dd.
		all[fields.length + 1] = java.time.LocalDate.now().toString();
		return guest(all);
	}

	@After
	public void ownDevice() {
		// Tests that switch payment on would otherwise leave it on for the next test.
		com.paysdk.PaySdk.paid = false;
		if (GameApp.activity != null) {
			PreferenceHelper.setString("imei", "");
			PreferenceHelper.setInt("roomid", 0);
		}
	}
}

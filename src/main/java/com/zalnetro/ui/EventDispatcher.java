/*
 * Sends press, move and release events to registered listeners in the order they were added. Each
 * dispatch stops at the first listener that returns false and reports false; otherwise it reports
 * true, so an empty list gives true.
 */
package com.zalnetro.ui;

import java.util.ArrayList;

public class EventDispatcher {
	
	ArrayList<PressListener> listeners;
	
	public EventDispatcher() {
		listeners = new ArrayList<PressListener>();
	}
	
	public void addListener(final PressListener listener) {
		// Duplicates are kept and called twice; removeListener drops only the first match.
		listeners.add(listener);
	}
	
	public void removeListener(final PressListener listener) {
		listeners.remove(listener);
	}
	
	public boolean dispatchPress(Widget sender, int x, int y) {
		for (PressListener listener: listeners) {
			if (!listener.onPress(sender, x, y)) return false;
		}
		return true;
	}
	
	public boolean dispatchRelease(Widget sender, int x, int y) {
		for (PressListener listener: listeners) {
			if (!listener.onRelease(sender, x, y)) return false;
		}
		return true;
	}
	
	public boolean dispatchMove(Widget sender, int x, int y) {
		for (PressListener listener: listeners) {
			if (!listener.onMove(sender, x, y)) return false;
		}
		return true;
	}
}

/*
 * Touch callbacks; returning false stops EventDispatcher from calling later listeners.
 */
package com.zalnetro.ui;

public interface PressListener {
	
	public boolean onPress(Widget sender, int x, int y);
	
	public boolean onMove(Widget sender, int x, int y);
	
	public boolean onRelease(Widget sender, int x, int y);
}

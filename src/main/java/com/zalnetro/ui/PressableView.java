/*
 * Widget that tracks whether it is held down: it registers itself on its own press dispatcher,
 * sets pressed on press, clears it on release, and returns true from every callback.
 */
package com.zalnetro.ui;

public class PressableView extends Widget implements PressListener {
	protected boolean pressed = false;

	public PressableView() {
		touchListener.addListener(this);
	}

	@Override
	public boolean onPress(Widget source, int x, int y) {
		pressed = true;
		return true;
	}

	@Override
	public boolean onMove(Widget source, int x, int y) {
		return true;
	}

	@Override
	public boolean onRelease(Widget source, int x, int y) {
		pressed = false;
		return true;
	}

}

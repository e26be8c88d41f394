package com.zalnetro.ui;

import android.view.KeyEvent;

public abstract class TimedWidget extends Widget {
	public void onTick(long elapsed) {
	}

	/**
	 * Sends a press and release of the Back key through the subclass implementations.
	 */
	public void pressBackKey() {
		keyDown(KeyEvent.KEYCODE_BACK);
		keyUp(KeyEvent.KEYCODE_BACK);
	}

	public abstract void keyUp(int keyCode);

	public abstract void keyDown(int keyCode);

	public abstract void setRepeat(int count);

	public abstract void setOffset(int offsetTime);
}

package com.zalnetro.ui;

public abstract class TimedWidget extends Widget {
	public void onTick(long elapsed) {
	}

	/**
	 * Sets both speed and state to 4 through the subclass implementations.
	 */
	public void resetState() {
		setSpeed(4);
		setState(4);
	}

	public abstract void setState(int state);

	public abstract void setSpeed(int speed);

	public abstract void setRepeat(int count);

	public abstract void setOffset(int offsetTime);
}

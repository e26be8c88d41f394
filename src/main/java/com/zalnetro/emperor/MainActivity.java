/*
 * Activity entry point that creates an EmpireGame as its GameApp and declares a design resolution
 * of 960 by 540.
 */
package com.zalnetro.emperor;

import com.zalnetro.GameApp;

public class MainActivity extends com.zalnetro.MainActivity {
	@Override
	public GameApp createGameApp(com.zalnetro.MainActivity activity) {
		return new EmpireGame(activity);
	}

	@Override
	public int getDesignWidth() {
		return 960;
	}

	@Override
	public int getDesignHeight() {
		return 540;
	}
}

/*
 * GameApplication subclass, built from a MainActivity, that reports its app name as empire.
 */
package com.zalnetro.emperor;

import com.zalnetro.MainActivity;
import com.zalnetro.ui2.GameApplication;

public class EmpireGame extends GameApplication {
	public EmpireGame(MainActivity activity) {
		super(activity);
	}

	@Override
	public String getAppName() {
		return "empire";
	}
}

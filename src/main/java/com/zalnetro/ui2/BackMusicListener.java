/*
 * Routes any touch on its widget to the settings screen's background-music toggle, and always
 * reports the touch as handled.
 */
package com.zalnetro.ui2;

import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.Widget;

class BackMusicListener implements TouchFilter {
	final SettingsScreen settings;

	BackMusicListener(SettingsScreen settings)
	{
		this.settings = settings;
	}

	@Override
	public boolean dispatchTouch(Widget sender, int x, int y) {
		this.settings.toggleBackMusic();
		return true;
	}
}

package com.zalnetro.ui2;

import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.Widget;

class BackMusicListener implements TouchFilter {
	final SettingsScreen settings;

	BackMusicListener(SettingsScreen paramSettingsScreen)
	{
		settings = paramSettingsScreen;
	}

	@Override
	public boolean dispatchTouch(Widget paramWidget, int paramInt1, int paramInt2) {
		this.settings.toggleBackMusic();
		return true;
	}
}

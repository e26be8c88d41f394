package com.zalnetro.ui2;

import com.zalnetro.ui.Filter2;
import com.zalnetro.ui.Widget;

class BackMusicListener implements Filter2 {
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

/*
 * Handles touches on the sound-effect checkbox: it logs the music checkbox's first-item selection,
 * then asks the settings screen to flip the music preference, always reporting the touch handled.
 */
package com.zalnetro.ui2;

import com.zalnetro.Logger;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.Widget;

class MusicToggleListener implements TouchFilter {
	final SettingsScreen settings;

	MusicToggleListener(SettingsScreen settings) {
		this.settings = settings;
	}

	@Override
	public boolean dispatchTouch(Widget sender, int x, int y) {
		Logger.info(null, " soundChkBox.Button_List.get(0).isSelected ="
				+ settings.musicCheck.items.get(0).selected);
		this.settings.toggleMusic();
		return true;
	}
}

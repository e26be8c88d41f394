package com.zalnetro.ui2;

import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.Widget;

/**
 * Sends any touch to SettingsScreen's static vibration toggle and always reports the touch as
 * handled.
 */
class VibrateToggleListener
  implements TouchFilter
{
  final SettingsScreen settings;

  VibrateToggleListener(SettingsScreen settings)
  {
    this.settings = settings;
  }

  @Override
  public boolean dispatchTouch(Widget sender, int x, int y) {
    SettingsScreen.toggleVibrate();
    return true;
  }
}

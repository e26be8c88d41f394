package com.zalnetro.ui2;

import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.Widget;

class VibrateToggleListener
  implements TouchFilter
{
  final SettingsScreen settings;

  VibrateToggleListener(SettingsScreen paramSettingsScreen)
  {
    this.settings = paramSettingsScreen;
  }

  @Override
  public boolean dispatchTouch(Widget paramWidget, int paramInt1, int paramInt2) {
    SettingsScreen.toggleVibrate();
    return true;
  }
}

package com.zalnetro.ui2;

import com.zalnetro.ui.Filter2;
import com.zalnetro.ui.Widget;

class VibrateToggleListener
  implements Filter2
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

/*
 * On each touch, logs the music checkbox's first-item selection and then has the settings screen
 * flip the psound preference, always reporting the touch as handled.
 */
package com.zalnetro.ui2;

import com.zalnetro.Logger;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.Widget;

class PsoundToggleListener
  implements TouchFilter
{
  final SettingsScreen settings;

  PsoundToggleListener(SettingsScreen settings)
  {
    this.settings = settings;
  }
  @Override
  public boolean dispatchTouch(Widget sender, int x, int y) {
    Logger.info(null, " soundChkBox.Button_List.get(0).isSelected ="
      + settings.musicCheck.items.get(0).selected);
    this.settings.togglePsound();
    return true;
  }
}

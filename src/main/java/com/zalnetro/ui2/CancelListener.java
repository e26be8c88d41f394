/*
 * Closes the avatar source dialog when its cancel button is pressed and does nothing else.
 */
package com.zalnetro.ui2;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {

    CancelListener(final AvatarPicker picker) {
        this.picker = picker;
    }

    private final AvatarPicker picker;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

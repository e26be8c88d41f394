/*
 * Dialog button listener that commits the owning InputBox's text when the OK button is clicked.
 */
package com.zalnetro.ui;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener {
	final InputBox owner;

	OkClickListener(InputBox owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.commit();
	}
}

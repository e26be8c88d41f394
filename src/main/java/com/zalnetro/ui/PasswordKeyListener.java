/*
 * Key listener for a password box that takes only the owning InputBox's acceptedChars and reports
 * the password text input type.
 */
package com.zalnetro.ui;

import android.text.InputType;
import android.text.method.NumberKeyListener;

class PasswordKeyListener extends NumberKeyListener {
	final InputBox owner;

	PasswordKeyListener(InputBox owner) {
		this.owner = owner;
	}

	@Override
	protected char[] getAcceptedChars() {
		return owner.acceptedChars.toCharArray();
	}

	@Override
	public int getInputType() {
		return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
	}
}

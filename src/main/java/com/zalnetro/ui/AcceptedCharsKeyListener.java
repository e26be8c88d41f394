/*
 * Key listener for a text-type input box that lets through only the characters in the owning
 * InputBox's acceptedChars string, read again on each call.
 */
package com.zalnetro.ui;

import android.text.InputType;
import android.text.method.NumberKeyListener;

/*
 * 限制输入字符的类
 */
class AcceptedCharsKeyListener extends NumberKeyListener {
	final InputBox owner;

	AcceptedCharsKeyListener(InputBox owner) {
		this.owner = owner;
	}

	@Override
	protected char[] getAcceptedChars() {
		return owner.acceptedChars.toCharArray();
	}

	@Override
	public int getInputType() {
		return InputType.TYPE_CLASS_TEXT;
	}
}

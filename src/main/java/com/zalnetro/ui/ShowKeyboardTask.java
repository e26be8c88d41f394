/*
 * Timer task that opens the soft keyboard for the owning InputBox's current EditText; it runs on
 * the Timer thread, not the UI thread.
 */
package com.zalnetro.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class ShowKeyboardTask extends TimerTask {
	final InputBox owner;

	ShowKeyboardTask(InputBox owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		InputMethodManager imm = (InputMethodManager) owner.editText
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(owner.editText, 0);
	}
}

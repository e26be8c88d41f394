/*
 * Handles the Done action of the input box's soft keyboard: it hides the keyboard, commits the
 * text and closes the shared dialog. It returns true only for Done, so other actions keep their
 * default handling.
 */
package com.zalnetro.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {
	final InputBox owner;

	EditorActionListener(InputBox owner) {
		this.owner = owner;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			InputMethodManager imm = (InputMethodManager) v.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			owner.commit();
			InputBox.dialog.dismiss();
			return true;
		}
		return false;
	}
}

package com.zalnetro.ui;

import android.text.InputFilter;
import android.text.Spanned;

class MaxLengthFilter extends InputFilter.LengthFilter {
	final InputBox owner;

	MaxLengthFilter(InputBox owner, int count) {
		super(count);
		this.owner = owner;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		int keep;
		if (owner.countWeighted) {
			// An insertion that would exceed maxLength is rejected whole, never trimmed. For
			// example, weighted "中文" (4) plus "ab" (2) against a max of 5 gives -1, so the
			// insertion is dropped.
			keep = owner.maxLength
				- InputBox.countWeightedLength(dest.toString())
				- InputBox.countWeightedLength(source.toString());
		} else {
			// The replaced range is not subtracted, and the whole source is counted, not just
			// start to end.
			keep = owner.maxLength - (dest.length() + source.length());
		}
		if (keep < 0)
			return "";
		return source;
	}
}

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
			// insertion is dropped. The range it replaces no longer counts.
			keep = owner.maxLength
				- InputBox.countWeightedLength(dest.toString())
				+ InputBox.countWeightedLength(dest.subSequence(dstart, dend).toString())
				- InputBox.countWeightedLength(source.subSequence(start, end).toString());
		} else {
			// The replaced range is subtracted, and only start to end of the source is counted.
			keep = owner.maxLength - (dest.length() - (dend - dstart) + (end - start));
		}
		if (keep < 0)
			return "";
		return source;
	}
}

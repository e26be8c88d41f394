/*
 * Shows a panel of card counters over a background image, with a close button that hides it. The
 * constructor creates labels for indices 3 to 14 only, laid out from right to left, and setValues
 * overwrites their text from a byte array.
 */
package com.zalnetro.emperor;

import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.ImageTextButton;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;

public class RecordPanel extends Widget implements TouchFilter {
	TextLabel[] labels;
	ImageView background = new ImageView("bh/cardremember.png");
	ImageTextButton closeButton;

	public RecordPanel() {
		addChild(background);
		setWidth(background.getWidth2());
		setHeight(background.getHeight2());
		
		// Indices 0 to 2 stay null. Index 3 starts at 13, indices 13 and 14 at 4, and the rest at
		// 16. With x = 298 - (n-3)*24, index 3 sits at 298 and index 14 at 34.
		labels = new TextLabel[15];
		for (int n = 3; n < labels.length; n++) {
			if (n == labels.length-1||n == labels.length-2) {
				labels[n] = new TextLabel("4", 24, -1, -1, 0, 17);
			} else {
				if(n==3){
					labels[n] = new TextLabel("13", 24, -1, -1, 0, 17);
				}else if(n>3){
					labels[n] = new TextLabel("16", 24, -1, -1, 0, 17);
				}
			}
			labels[n].setX(298 - (n - 3) * 24);
			labels[n].setY(28);
			addChild(labels[n]);
		}

		closeButton = new ImageTextButton("bh/cardclose0.png",
				"bh/cardclose1.png");
		closeButton.setX(getWidth2() - closeButton.getWidth2() - 8);
		closeButton.setY(8);
		closeButton.eventListener.addFilter(this);
		addChild(closeButton);
	}

	/**
	 * Reads data from index 3 on, so data may hold at most 15 entries. Negative values are shown
	 * as 0 and are also written back as 0 into the caller's array.
	 */
	public void setValues(byte[] data) {
		for (int i = 3; i < data.length; i++) {
			if (data[i] < 0) {
				data[i] = 0;
			}
			labels[i].setText(new StringBuilder().append(data[i]).toString());
		}
	}

	@Override
	public boolean dispatchTouch(Widget widget, int x, int y) {
		if (widget == closeButton) {
			setVisible(false);
		}
		// The touch is consumed whether or not the close button was hit.
		return true;
	}
}

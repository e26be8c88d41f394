/*
 * Counter widget that draws a fill image over a stretched base image, with a centred
 * "current/total" caption on top.
 */
package com.zalnetro.ui2;

import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;

class CountWidget extends Widget {
	private int total = 1;
	private int current = 1;
	private ImageView baseImage = null;
	private ImageView fillImage = null;
	private TextLabel countLabel = null;

	public CountWidget(String baseImage, int minbase, int maxbase) {
		this.baseImage = new ImageView(baseImage, minbase, maxbase, 4);
		addChild(this.baseImage);
		setWidth(this.baseImage.getWidth2());
		setHeight(this.baseImage.getHeight2());
	}

	/**
	 * Rebuilds both the fill and the caption on every call, removing the old children first so
	 * they never stack. setTotal and setCurrent only store values, so the caption changes only on
	 * the next setFill.
	 */
	public void setFill(String fillImage, int width, int size) {
		if (this.fillImage != null) {
			removeChild(this.fillImage);
			this.fillImage = null;
		}
		// Widths of zero or less become 0, and widths from 1 to 29 are raised to 30, so 12 becomes
		// 30.
		if (width <= 0) {
			width = 0;
		} else if (width < 30) {
			width = 30;
		}
		this.fillImage = new ImageView(fillImage, width, baseImage.getHeight2(), 4);
		this.addChild(this.fillImage);
		if (countLabel != null) {
			removeChild(countLabel);
			countLabel = null;
		}
		countLabel = new TextLabel(current + "/" + this.total, 0xffffffff, 0xff878686, 1, size);
		countLabel.setX((baseImage.getWidth2() - countLabel.getWidth2()) / 2);
		countLabel.setY((this.fillImage.getHeight2() - countLabel.getHeight2()) / 2);
		addChild(countLabel);
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public int getTotal() {
		return this.total;
	}
}

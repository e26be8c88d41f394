/*
 * One entry of a choice group: two images, normal and selected, are both stacked at x 0 and
 * centred vertically, and only one of them is shown. drawBorder runs before the children are drawn
 * on each pass, so it sets which image is visible from selected. addItem places further widgets in
 * a row to the right, starting after the selected image's width.
 */
package com.zalnetro.ui;

import android.graphics.Canvas;

public class ToggleItem extends Widget {
	public boolean selected;
	private ImageView normalView;
	private ImageView selectedView;
	private int layoutOffset;
	
	public ToggleItem(BitmapWrapper normalImg, BitmapWrapper selectedImg, int width, int height) {
		selected = false;
		layoutOffset = 0;
		bounds.size.x = width;
		bounds.size.y = height;
		normalView = new ImageView(normalImg);
		normalView.setY((height - normalView.getHeight2()) / 2);
		addChild(normalView);
		selectedView = new ImageView(selectedImg);
		selectedView.setY((height - selectedView.getHeight2()) / 2);
		addChild(selectedView);
		layoutOffset += selectedView.getWidth2();
	}
	
	/**
	 * Replaces the base border drawing, so no debug outline is drawn for this widget.
	 */
	@Override
	protected void drawBorder(Canvas canvas, int offsetX, int offsetY) {
		if (normalView != null) {
			normalView.visible = selected ? false : true;
		}
		if (selectedView != null) {
			selectedView.visible = selected;
		}
	}
	
	public void addItem(Widget view) {
		view.setX(layoutOffset);
		view.setY((bounds.size.y - view.getHeight2()) / 2);
		addChild(view);
		layoutOffset += view.getWidth2();
	}
	
}

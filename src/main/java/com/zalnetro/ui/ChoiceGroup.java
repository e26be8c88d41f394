/*
 * Builds a row, column or loose set of ToggleItems from one pair of normal and selected images,
 * and tracks which of them are selected. The group adds itself as a filter on each item's event
 * chain, so a tap on an item reaches dispatchTouch here. dispatchTouch plays a click sound,
 * updates the selection and then passes the touch on to the listener with the group as the source.
 * setLayout clears the items and builds new ones, so a layout change also resets the selection.
 */
package com.zalnetro.ui;

import com.zalnetro.GameApp;
import com.zalnetro.ui2.GameApplication;

import java.util.ArrayList;

public class ChoiceGroup extends Widget implements TouchFilter {
	public ArrayList<ToggleItem> items;

	public static final int SELECT_SINGLE = 1;
	public static final int SELECT_MULTI = 2;

	public static final int LAYOUT_VERTICAL = 1;
	public static final int LAYOUT_HORIZONTAL = 2;
	/** 条目不自动排布，宽度为0，高度为itemSize */
	public static final int LAYOUT_FREE = 3;

	private int layout;
	private int selectMode;
	private int itemSize;
	private int itemCount;
	private BitmapWrapper normalImage;
	private BitmapWrapper selectedImage;

	/**
	 * Called after every item tap with the group as the source; dispatchTouch calls it with no
	 * null check.
	 */
	TouchFilter listener;

	public ChoiceGroup(int width, int height, int count, int normalImageId,
			int slectImageId, int layout, TouchFilter l) {
		this(width, height, count, normalImageId, slectImageId, layout, 0, l);
	}

	public ChoiceGroup(int width, int height, int count, int normalImageId,
			int slectImageId, int layout, int size, TouchFilter l) {
		this(width, height, count, GameApp.createImage(normalImageId),
				GameApp.createImage(slectImageId), layout, size,l);
	}

	public ChoiceGroup(int width, int height, int count, String normalImage,
			String selectImage, int layout, int size, TouchFilter l) {
		this(width, height, count, GameApp.createImage(normalImage),
				GameApp.createImage(selectImage), layout, size,l);
	}

	public ChoiceGroup(int width, int height, int count, BitmapWrapper normalImage,
			BitmapWrapper slectImage, int layout, int size, TouchFilter l) {
		itemSize = 0;
		itemCount = 0;
		items = new ArrayList<ToggleItem>();
		bounds.size.x = width;

		bounds.size.y = height;
		itemCount = count;
		this.normalImage = normalImage;
		selectedImage = slectImage;
		// Images, count and size have to be stored before setLayout, because setLayout builds the
		// items from them at once; any layout value other than the three constants builds no
		// items.
		itemSize = size;
		setLayout(layout);
		setSelectMode(SELECT_SINGLE);
		listener = l;
	}

	private void createItems() {
		int total;
		total = itemCount;

		if (layout == LAYOUT_HORIZONTAL) {
			int min = bounds.size.x;
			for (; total > 0; --total) {
				// Each item takes an equal share of the space still free, so any remainder goes to
				// later items and the widths add up exactly: a width of 100 split three ways gives
				// 33, 33 and 34 at x 0, 33 and 66.
				int delta = min / total;
				ToggleItem item = new ToggleItem(normalImage, selectedImage,
						delta, bounds.size.y);
				item.setX(bounds.size.x - min);
				item.eventListener.addFilter(this);
				items.add(item);
				addChild(item);
				min -= delta;
			}
		} else if (layout == LAYOUT_VERTICAL) {
			int min = bounds.size.y;
			for (; total > 0; --total) {
				int delta = min / total;
				ToggleItem item = new ToggleItem(normalImage, selectedImage,
						bounds.size.x, delta);
				item.setY(bounds.size.y - min);
				item.eventListener.addFilter(this);
				items.add(item);
				addChild(item);
				min -= delta;
			}
		} else if (layout == LAYOUT_FREE) {
			// Free items are all left at the origin with width 0 and height itemSize; the caller
			// must place them and size their content.
			for (; total > 0; --total) {
				ToggleItem item = new ToggleItem(normalImage, selectedImage, 0,
						itemSize);
				item.eventListener.addFilter(this);
				items.add(item);
				addChild(item);
			}
		}
	}

	/**
	 * Index must be below the number of built items. In single mode the item at index ends up as
	 * the only selected one; in multi mode its state is flipped.
	 */
	public void select(int index) {
		if (selectMode == SELECT_SINGLE) {
			for (int i = 0; i < itemCount; i++) {
				items.get(i).selected = false;
			}
			items.get(index).selected = true;
		} else if (selectMode == SELECT_MULTI) {
			items.get(index).selected = items.get(index).selected ? false : true;
		}
	}

	public boolean[] getSelection() {
		boolean[] result = new boolean[itemCount];
		for (int i = 0; i < itemCount; i++) {
			if (items.get(i).selected) {
				result[i] = true;
			} else {
				result[i] = false;
			}
		}
		return result;
	}

	public void setSelectMode(int mode) {
		selectMode = mode;
	}

	public int getSelectMode() {
		return selectMode;
	}

	public void setLayout(int l) {
		layout = l;
		// The items of an earlier layout leave the group before the new ones are built.
		for (ToggleItem item : items)
			removeChild(item);
		items.clear();
		createItems();
	}

	public int getLayout() {
		return layout;
	}

	/**
	 * In single mode with more than one item, every item is cleared and the tapped one is then
	 * flipped, so it always ends up selected even if it already was. With a single item, or in
	 * multi mode, the tapped item is only toggled.
	 */
	@Override
	public boolean dispatchTouch(Widget source, int x, int y) {
		GameApplication.getInstance().playSound("sound/btnclick.ogg");
		int size = items.size();
		for (int i = 0; i < size; i++) {
			if ((selectMode == SELECT_SINGLE) && (itemCount > 1)) {
				items.get(i).selected = false;
			}
			if (items.get(i) == source) {
				items.get(i).selected = items.get(i).selected ? false : true;

			}
		}
		listener.dispatchTouch(this, x, y);
		return false;
	}

}

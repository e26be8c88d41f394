/*
 * A strip of eight mood icons with captions and a selection marker. Tapping an icon moves the
 * marker and reports the new mood index to the application, while tapping the mood already in
 * GameData.mood hides the strip.
 */
package com.zalnetro.ui2;

import com.zalnetro.protocol.GameData;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;

class MoodSelectPopup extends Widget implements TouchFilter {

	public static final String moods[] = { "开心", "囧", "愤怒", "犯困", "哭泣", "生病",
			"委屈", "抓狂" };

	ImageView background = new ImageView("userinfo/editbg.png", 490, 98,
			4);
	ImageView popupImage;
	ImageView[] moodIcons;
	TextLabel[] moodLabels;
	ImageView selector;

	/**
	 * i is the initial mood index. selectMood also calls updateMood, so every construction
	 * triggers it.
	 */
	public MoodSelectPopup(int i) {
		background.setY(14);
		addChild(background);

		popupImage = new ImageView("userinfo/editpop.png");
		popupImage.setX(340);
		addChild(popupImage);

		setWidth(background.getWidth2());
		setHeight(background.getHeight2() + popupImage.getHeight2());

		moodLabels = new TextLabel[moods.length];
		moodIcons = new ImageView[moods.length];
		selector = new ImageView("userinfo/select.png");
		selector.setY(24);
		// The selector must exist before selectMood positions it.
		selectMood(i);
		addChild(selector);

		for (int j = 0; j < moods.length; j++) {
			moodIcons[j] = new ImageView("userinfo/m" + j + ".png");
			moodIcons[j].setX(12 + 60 * j);
			moodIcons[j].setY(28);
			addChild(moodIcons[j]);

			moodLabels[j] = new TextLabel(moods[j], 0xff5b311c, 18);
			moodLabels[j].setX(moodIcons[j].getX() + (moodIcons[j].getWidth2()-moodLabels[j].getWidth2())/2);
			moodLabels[j].setY(moodIcons[j].getY() + moodIcons[j].getHeight2() + 3);
			addChild(moodLabels[j]);
		}
		eventListener.addFilter(this);
	}

	private void selectMood(int index) {
		// Columns are 60 pixels apart and the selector sits 2 pixels left of its icon, e.g. index
		// 3 puts it at 190 and icon 3 at 192.
		selector.setX(10 + 60 * index);
		GameApplication.getInstance().updateMood(index);
	}

	@Override
	public boolean dispatchTouch(Widget v, int x, int y) {
		// Touches at y 25 or less are ignored. x maps to a column by (x - 10) / 60, so x 130 gives
		// index 2.
		if (y > 25) {
			int index = (x - 10)/60;
			if (GameData.mood == index) {
				setVisible(false);
			} else {
				selectMood(index);
			}
		}
		return true;
	}
}

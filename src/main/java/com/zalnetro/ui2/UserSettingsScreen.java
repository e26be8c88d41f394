/*
 * Builds the personal settings screen: a top bar with back, ticket and shop controls, two tabs,
 * and three tagged panels holding radio-style UserInfoItem rows. At construction, stored choices
 * that need item type 14 or 15 are reset to 0 when that item is not owned, and the matching rows
 * are locked. The stored row of each group is then marked as selected. Touches move to the hall,
 * profile or shop, or select one row in a group, clear the others and store its index.
 */
package com.zalnetro.ui2;

import com.zalnetro.GameApp;
import com.zalnetro.protocol.GameData;
import com.zalnetro.prefs.PreferenceHelper;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.ImageTextButton;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.ListContainer;
import com.zalnetro.ui.RadialBackground;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;

/**
 * Settings screen with three radio-style option groups (rows A, B and C). The selected row index
 * of each group is stored under AppConstants.bgPaper0, bgPaper1 and cardSuit.
 */
public class UserSettingsScreen extends RadialBackground implements TouchFilter {
	/**
	 * Static and shared; only set here, to true, just before the shop opens.
	 */
	public static boolean closing = false;

	/**
	 * Sized 3, 3 and 2, matching the loops below and the indices hard-coded in dispatchTouch.
	 */
	UserInfoItem[] optionRowsA = new UserInfoItem[3], optionRowsB = new UserInfoItem[3], optionRowsC = new UserInfoItem[2];

	ImageView[] tagLabels = new ImageView[3];
	ListContainer[] tagPanels = new ListContainer[3];
	/**
	 * Bounds the loop that fills groups A and B, so it must not exceed their length of 3.
	 */
	int groupCount = 3;

	ImageView topBar, helpBg, icon, divider, titleBg, titleIcon,iconBg;
	ImageTextButton backButton, addMoneyButton;
	TabButton personalSettingsTab, personalInfoTab;
	TextLabel coinCount;
	Widget panel;
	ListContainer contentPanel;

	public UserSettingsScreen() {
		helpBg = new ImageView("common/helpcontent.jpg");
		addChild(helpBg);

		topBar = new ImageView("common/top.png");
		addChild(topBar);

		backButton = new ImageTextButton(GameApp.createImage("common/back0.png"), GameApp.createImage("common/back0.png"), null, 107, 75, "", 45, -1, -1, 2, 0xFF48772A, 0xFF48772A, -1, 0xFF48772A, -1, 3);
		backButton.eventListener.addFilter(this);
		addChild(backButton);

		divider = new ImageView("common/line.png");
		divider.setX(backButton.getX() + backButton.getWidth2());
		divider.setY(0);
		addChild(divider);

		iconBg = new ImageView("shop/iconbg.png");
		iconBg.setX(111);
		iconBg.setY(32);
		addChild(iconBg);
		iconBg.eventListener.addFilter(this);

		icon = new ImageView("shop/icon.png");
		icon.setX(108);
		icon.setY(26);
		addChild(icon);
		
		// Shows GameData.sessionId; touches on it open the shop like the add-money button.
		coinCount = new TextLabel(GameData.sessionId + "", 0xFFEECF92, 0xFFEECF92, 1, 25);
		coinCount.setX(155);
		coinCount.setY(38);
		addChild(coinCount);
		coinCount.eventListener.addFilter(this);

		addMoneyButton = new ImageTextButton("shop/addmoney0.png", "shop/addmoney1.png");
		addMoneyButton.setX(302);
		addMoneyButton.setY(25);
		addChild(addMoneyButton);
		addMoneyButton.eventListener.addFilter(this);

		personalSettingsTab = new TabButton("个性设置");
		// The settings tab sits flush with the right edge and the info tab directly to its left.
		personalSettingsTab.setX(getWidth2() - personalSettingsTab.getWidth2());
		personalSettingsTab.setY(4);
		addChild(personalSettingsTab);
		personalSettingsTab.setSelected(true);
		personalSettingsTab.eventListener.addFilter(this);

		personalInfoTab = new TabButton("个人信息");
		personalInfoTab.setX(personalSettingsTab.getX() - personalInfoTab.getWidth2());
		personalInfoTab.setY(4);
		addChild(personalInfoTab);
		personalInfoTab.setSelected(false);
		personalInfoTab.eventListener.addFilter(this);

		panel = new Widget();
		panel.setWidth(getScreenWidth());
		panel.setY(80);
		// The panel fills the screen below the 80-pixel top bar.
		panel.setHeight(getScreenHeight() - panel.getY());
		addChild(panel);

		titleBg = new ImageView("userinfo/settingtitlebg.png");
		titleBg.setX(16);
		titleBg.setY(8);
		panel.addChild(titleBg);

		titleIcon = new ImageView("userinfo/settingtitle.png");
		titleIcon.setX(titleBg.getX() + (titleBg.getWidth2() - titleIcon.getWidth2()) / 2);
		titleIcon.setY(titleBg.getY() + (titleBg.getHeight2() - titleIcon.getHeight2()) / 2);
		panel.addChild(titleIcon);

		contentPanel = new ListContainer(960, 388);
		contentPanel.setY(70);
		for (int idx = 0; idx < tagLabels.length; idx++) {
			tagLabels[idx] = new ImageView("userinfo/settingtag" + idx + ".png");
			tagLabels[idx].setX(20);
			// The first tag is appended with no gap; later tags get a 42-pixel gap, and each tag
			// is followed by its own 165-high row panel.
			if (idx > 0)
				contentPanel.addChildWithGap(tagLabels[idx], 42);
			else
				contentPanel.appendChild(tagLabels[idx]);

			tagPanels[idx] = new ListContainer(960, 165);
			tagPanels[idx].setOrientation(2);
			contentPanel.appendChild(tagPanels[idx]);
		}

		for (int row = 0; row < groupCount; row++) {
			// Groups A and B build their rows with second argument 0, group C with 1.
			optionRowsA[row] = new UserInfoItem(row, 0);
			optionRowsA[row].eventListener.addFilter(this);
			tagPanels[0].appendChild(optionRowsA[row]);

			optionRowsB[row] = new UserInfoItem(row, 0);
			optionRowsB[row].eventListener.addFilter(this);
			tagPanels[1].appendChild(optionRowsB[row]);
		}

		for (int idx = 0; idx < optionRowsC.length; idx++) {
			optionRowsC[idx] = new UserInfoItem(idx, 1);
			optionRowsC[idx].eventListener.addFilter(this);
			tagPanels[2].appendChild(optionRowsC[idx]);
		}

		// Without item type 14, a stored wallpaper of 2 or more falls back to 0 and the third row
		// of both wallpaper groups is locked.
		if (GameApplication.getInstance().getItemCount(14) <= 0) {
			if (PreferenceHelper.getInt(AppConstants.bgPaper0) >= 2)
				PreferenceHelper.setInt(AppConstants.bgPaper0, 0);

			if (PreferenceHelper.getInt(AppConstants.bgPaper1) >= 2)
				PreferenceHelper.setInt(AppConstants.bgPaper1, 0);

			optionRowsA[2].showLock();
			optionRowsB[2].showLock();
		}

		// Without item type 15, a stored card suit of 1 or above is reset to 0 and the second row of
		// group C is locked.
		if (GameApplication.getInstance().getItemCount(15) <= 0) {
			if (PreferenceHelper.getInt(AppConstants.cardSuit) >= 1)
				PreferenceHelper.setInt(AppConstants.cardSuit, 0);

			optionRowsC[1].showLock();
		}

		// Stored values index the row arrays directly, so they must be 0–2 for both wallpapers
		// and 0–1 for the card suit.
		optionRowsA[PreferenceHelper.getInt(AppConstants.bgPaper0)].unlock(true);
		optionRowsB[PreferenceHelper.getInt(AppConstants.bgPaper1)].unlock(true);
		optionRowsC[PreferenceHelper.getInt(AppConstants.cardSuit)].unlock(true);

		panel.addChild(contentPanel);
	}

	@Override
	public boolean dispatchTouch(Widget sender, int mx, int my) {
		if (sender == backButton) {
			// Leaves the screen without changing any stored choice.
			GameApplication.getInstance().showHall();
		} else if (sender == personalInfoTab) {
			GameApplication.getInstance().openProfile();
		} else if (sender == addMoneyButton || sender == iconBg || sender == coinCount) {
			closing = true;
			GameApplication.getInstance().openShop();
		} else if (sender == optionRowsA[0] || sender == optionRowsA[1] || sender == optionRowsA[2]) {
			for (int row = 0; row < optionRowsA.length; row++)
				if (sender == optionRowsA[row]) {
					// Only when unlock(true) returns true are the other rows cleared and the index
					// stored; otherwise nothing changes. Tapping row 1 stores bgPaper0 = 1 and
					// clears rows 0 and 2.
					if (optionRowsA[row].unlock(true)) {
						for (int i = 0; i < optionRowsA.length; i++)
							if (i != row)
								optionRowsA[i].unlock(false);

						PreferenceHelper.setInt(AppConstants.bgPaper0, row);
						break;
					}
				}
		} else if (sender == optionRowsB[0] || sender == optionRowsB[1] || sender == optionRowsB[2]) {
			for (int row = 0; row < optionRowsB.length; row++)
				if (sender == optionRowsB[row]) {
					// Same selection rule as group A, stored under bgPaper1.
					if (optionRowsB[row].unlock(true)) {
						for (int i = 0; i < optionRowsB.length; i++)
							if (i != row)
								optionRowsB[i].unlock(false);

						PreferenceHelper.setInt(AppConstants.bgPaper1, row);
						break;
					}
				}
		} else if (sender == optionRowsC[0] || sender == optionRowsC[1]) {
			for (int row = 0; row < optionRowsC.length; row++)
				if (sender == optionRowsC[row]) {
					// Same selection rule over two rows, stored under cardSuit.
					if (optionRowsC[row].unlock(true)) {
						for (int i = 0; i < optionRowsC.length; i++)
							if (i != row)
								optionRowsC[i].unlock(false);

						PreferenceHelper.setInt(AppConstants.cardSuit, row);
						break;
					}
				}
		}

		return true;
	}

	@Override
	public void keyUp(int keyCode) {
		switch (keyCode) {
		// handled like a press on the back button
		case 4:
			dispatchTouch(backButton, 0, 0);
			break;
		}
	}
}

/*
 * Builds the inventory screen: a grid of item views taken from GameData.payList, three per row,
 * inside a scrolling list, with a close button. When GameData.startTime is positive, the list sits
 * inside a taller panel below a VIP summary bar; otherwise it is placed directly on the screen.
 * The constructor pushes the screen as a sub scene, and a touch on the close button or key code 4
 * pops it.
 */
package com.zalnetro.ui2;

import com.zalnetro.GameApp;
import com.zalnetro.protocol.GameData;
import com.zalnetro.protocol.PayInfo;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.ImageTextButton;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.ListContainer;
import com.zalnetro.ui.RadialBackground;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;

public class InventoryScreen extends RadialBackground implements TouchFilter {
	/**
	 * Set only by open and checked by close, so close pops the screen only while it is the top sub
	 * scene.
	 */
	public static InventoryScreen instance;
	ImageTextButton closeButton;

	ListContainer[] rows;
	ListContainer vipPanel;
	ListContainer itemList;
	TextLabel emptyLabel;
	ImageView backgroundImage = new ImageView("chat/background.png");
	ImageView titleImage;
	TextLabel vipLabel;
	TextLabel amountLabel1;
	TextLabel amountLabel2;
	TextLabel amountLabel3;
	ImageView vipIcon;
	ImageView propIcon1;
	ImageView propIcon2;
	ImageView propIcon3;
	ListContainer infoBar;

	public InventoryScreen() {
		super(0x9f000000);

		backgroundImage.setX((getWidth2() - backgroundImage.getWidth2()) / 2);
		backgroundImage.setY((getHeight2() - backgroundImage.getHeight2()) / 2);
		addChild(backgroundImage);

		titleImage = new ImageView("package/title.png");
		titleImage.setX((getWidth2() - titleImage.getWidth2()) / 2);
		titleImage.setY(25);
		addChild(titleImage);

		if (GameData.startTime > 0) {
			vipPanel = new ListContainer(652, 374);
			vipPanel.setX(155);
			vipPanel.setY(80);
			// Must run after vipPanel exists and before itemList is appended, so the summary bar
			// comes first in the panel and the list follows it.
			buildVipBar();

			itemList = new ListContainer(652, 289);
			vipPanel.appendChild(itemList);
			addChild(vipPanel);
		} else {
			itemList = new ListContainer(652, 350);
			itemList.setX(155);
			itemList.setY(104);
			addChild(itemList);
		}

		int count = GameData.payList.size();
		if (count == 0) {
			emptyLabel = new TextLabel("您的背包空空如也~~去商城逛逛吧！", 0xff653200, 30);
			emptyLabel.setX(backgroundImage.getX()
					+ (backgroundImage.getWidth2() - emptyLabel.getWidth2()) / 2);
			emptyLabel.setY(200);
			addChild(emptyLabel);
		}

		// The row count is count divided by three, rounded up. 7 items give 2 full rows plus 1 for
		// the remainder, 3 rows in all; 6 items give 2 rows; 0 items give none, and only the empty
		// label shows.
		int length = 0;
		if (count % 3 == 0) {
			length = count / 3;
		} else {
			length = (count / 3) + 1;
		}
		rows = new ListContainer[length];
		for (int i = 0; i < length; i++) {
			rows[i] = new ListContainer(652, 170);
			rows[i].setOrientation(2);
			// The second condition stops the last row at the final item, so a 7-item list puts one
			// item in the third row.
			for (int j = 0; j < 3 && i * 3 + j < count; j++) {
				PayInfo payInfo = GameData.payList.get(i * 3 + j);
				// Entries whose typeId exceeds AppConstants.maxItems get no view but still use up
				// a grid slot, so a row can hold fewer than three views.
				if (payInfo.typeId <= AppConstants.maxItems) {
					PropItemView itemView = new PropItemView(payInfo);
					rows[i].addChildAt(itemView, 43, true);
				}
			}
			itemList.appendChild(rows[i]);
		}
		itemList.addScrollBar(8, "common/scrollbar.png");

		closeButton = new ImageTextButton("chat/close0.png", "chat/close1.png");
		closeButton.setX(772);
		closeButton.setY(13);
		closeButton.eventListener.addFilter(this);
		addChild(closeButton);
		GameApp.gameView.pushSubScene(this);
	}

	private void buildVipBar() {
		infoBar = new ListContainer(652, 80);
		infoBar.setOrientation(2);

		vipIcon = new ImageView("award/vip.png");
		infoBar.addChildWithGap(vipIcon, 10);

		// The bar shows the VIP level and three item amounts, read from GameData fields as they
		// are at construction.
		vipLabel = new TextLabel("VIP" + GameData.errorCode + " 今日可用道具",
				0xff5f0803, 0xff5f0803, 1, 24);
		vipLabel.setY(23);
		infoBar.addChildWithGap(vipLabel, 8);

		propIcon1 = new ImageView("shop/proptype10.png", 46, 27);
		propIcon1.setY(23);
		infoBar.addChildWithGap(propIcon1, 8);

		amountLabel1 = new TextLabel("+" + GameData.currentType + ",",
				0xff5f0803, 0xff5f0803, 2, 24);
		amountLabel1.setX(463);
		amountLabel1.setY(23);
		infoBar.addChildWithGap(amountLabel1, 5);

		propIcon2 = new ImageView("shop/proptype12.png", 27, 27);
		propIcon2.setY(23);
		infoBar.addChildWithGap(propIcon2, 8);

		amountLabel2 = new TextLabel("+" + GameData.dataCount + ",",
				0xff5f0803, 0xff5f0803, 2, 24);
		amountLabel2.setY(23);
		infoBar.addChildWithGap(amountLabel2, 5);

		propIcon3 = new ImageView("shop/proptype1.png", 27, 27);
		propIcon3.setY(23);
		infoBar.addChildWithGap(propIcon3, 8);

		amountLabel3 = new TextLabel("+" + GameData.currentIndex,
				0xff5f0803, 0xff5f0803, 2, 24);
		amountLabel3.setY(23);
		infoBar.addChildWithGap(amountLabel3, 5);
		vipPanel.appendChild(infoBar);
	}

	public static void open() {
		instance = new InventoryScreen();
		GameApp.gameView.pushSubScene(instance);
	}

	public static void close() {
		// Does nothing when no screen was opened or when another sub scene is on top.
		if (instance != null && GameApp.gameView.getSubScene() == instance) {
			GameApp.gameView.popSubScene();
		}
	}

	@Override
	public boolean dispatchTouch(Widget v, int x, int y) {
		// Only the close button registers this filter, so any touch here closes the screen and
		// detaches the filter.
		GameApp.gameView.popSubScene();
		if (closeButton != null) {
			closeButton.eventListener.removeFilter(this);
		}
		return true;
	}

	@Override
	public void keyUp(int key) {
		switch (key) {
		case 4:
			dispatchTouch(closeButton, 0, 0);
			break;
		}
	}
}

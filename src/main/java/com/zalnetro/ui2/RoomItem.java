/*
 * Hall tile for one room, built from a ServerInfo, showing its art, name, base stake and entry
 * range. onPress records the touch point and shows the highlight, and onRelease marks the gesture
 * invalid if it moved more than 15 pixels. dispatchTouch acts only when clickValid is set. A tap
 * then shows the buy dialog when GameData.sessionId falls outside the room's range, offers to
 * resume a recent room, or calls enterRoom. enterRoom copies the room's settings into GameData and
 * connects to its server.
 */
package com.zalnetro.ui2;

import com.zalnetro.emperor.HandAnalyzer;
import com.zalnetro.pay.PayManager;
import com.zalnetro.protocol.GameData;
import com.zalnetro.protocol.ServerInfo;
import com.zalnetro.prefs.PreferenceHelper;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.OutlinedTextLabel;
import com.zalnetro.ui.PressListener;
import com.zalnetro.ui.Widget;

class RoomItem extends Widget implements TouchFilter, PressListener {
	public static final int TIER_0 = 0;
	public static final int TIER_1 = 1;
	public static final int TIER_2 = 2;
	public static final int TIER_3 = 3;
	public static final int TIER_4 = 4;
	/**
	 * Art indexes used when the hall has five rooms or fewer; the constructor's i selects the
	 * entry, so i must stay below 5 then.
	 */
	public static int[] ITEM_INDEXES = { 3, 1, 2, 5, 6 };
	ServerInfo serverInfo;
	ImageView itemImage;
	ImageView highlight;
	ImageView nameImage;
	OutlinedTextLabel baseLabel;
	OutlinedTextLabel betLabel;
	OutlinedTextLabel coinLabel;
	OutlinedTextLabel entryLabel;
	int downX;
	int downY;
	boolean clickValid = true;
	static boolean entering = false;
	int mode;
	int spare;

	public RoomItem(ServerInfo serverInfo, int i) {
		this.serverInfo = serverInfo;
		String floorLimit = formatNumber(serverInfo.minValue) + "-"
				+ formatNumber(serverInfo.maxValue);
		highlight = new ImageView("hall/itemhilight.png");
		highlight.setY(23);
		addChild(highlight);
		highlight.setVisible(false);
		if (HallScreen.roomCount <= 4) {
			itemImage = new ImageView("hall/item"
					+ ITEM_INDEXES[i] + ".png");
			setWidth(238);
		} else if (HallScreen.roomCount == 5) {
			itemImage = new ImageView("hall/item"
					+ ITEM_INDEXES[i] + ".png");
			setWidth(265);
		} else {
			// With more than five rooms the art number comes straight from i.
			itemImage = new ImageView("hall/item" + i + ".png");
			setWidth(265);
		}
		setHeight(306);
		itemImage.setX(9);
		addChild(itemImage);
		nameImage = new ImageView("hall/roomname" + i + ".png");
		nameImage.setX(highlight.getX()
				+ (highlight.getWidth2() - nameImage.getWidth2()) / 2);
		nameImage.setY(175);
		addChild(nameImage);
		baseLabel = new OutlinedTextLabel("底注", 20, 0xffffffff, 0xffffffff, 1,
				0xffffffff, 0xffffffff);
		baseLabel.setX(44);
		// Centres each label vertically in a 28-pixel row that starts at y=234.
		baseLabel.setY((28 - baseLabel.getHeight2()) / 2 + 234);
		addChild(baseLabel);

		betLabel = new OutlinedTextLabel(serverInfo.bmValue + "", 21, 0xfffbc55c,
				0xfff7d56e, 1, 0xfffbc55c, 0xfffbc55c);
		betLabel.setX(84 + (85 - betLabel.getWidth2()) / 2);
		betLabel.setY((28 - betLabel.getHeight2()) / 2 + 234);
		addChild(betLabel);
		coinLabel = new OutlinedTextLabel("金币", 20, 0xffffffff, 0xffffffff, 1,
				0xffffffff, 0xffffffff);
		coinLabel.setX(169);
		coinLabel.setY((28 - coinLabel.getHeight2()) / 2 + 234);
		addChild(coinLabel);
		entryLabel = new OutlinedTextLabel(floorLimit + "金币准入", 18, 0xffffffff, 0xffffffff, 1,
				0xff000000, 0xff000000);
		entryLabel
				.setX(itemImage.getX() + (itemImage.getWidth2() - 6 - entryLabel
						.getWidth2()) / 2);
		entryLabel.setY((26 - entryLabel.getHeight2()) / 2 + 261);
		addChild(entryLabel);
		eventListener.addFilter(this);
		touchListener.addListener(this);
	}

	/**
	 * A zero bound yields the word for "and above". Exact multiples of 10000 use the ten-thousand
	 * unit, so 30000 becomes 3 followed by it. Anything else, such as 15000, is printed in full.
	 */
	public String formatNumber(int val) {
		String str;
		if (val == 0) {
			str = "以上";
		} else {
			if (val >= 10000 && val % 10000 == 0) {
				str = (val / 10000) + "万";
			} else {
				str = val + "";
			}
		}
		return str;
	}

	@Override
	public boolean dispatchTouch(Widget c, int x, int y) {
		if (c == this) {
			if (clickValid) {
				ServerInfo server = serverInfo;
				if (server != null) {
					GameApplication.getInstance().playSound("sound/btnclick.ogg");
					// Shows the buy dialog when below minValue and either below ten times bmValue
					// or holding none of item 9. With minValue 1000 and bmValue 50, 600 plus one
					// item 9 fails both tests and goes on to the later checks.
					if (GameData.sessionId < server.minValue
							&& (GameData.sessionId < (server.bmValue * 10) || GameApplication
									.getInstance().getItemCount(9) == 0)) {
						mode = 1;
						GameApplication.getInstance().retryCount = PayManager.STATE_READY;
						GameApplication.getInstance().showBuyDialog(serverInfo, mode);
					} else if (GameData.sessionId > server.maxValue
							&& server.maxValue != 0
							&& GameApplication.getInstance().getItemCount(9) == 0) {
						// Above a non-zero maxValue with none of item 9 also leads to the buy
						// dialog, using mode 3.
						GameApplication.getInstance().retryCount = PayManager.STATE_CLOSED;
						mode = 3;
						GameApplication.getInstance().showBuyDialog(serverInfo, mode);
					} else {
						// Asks to resume when a different non-zero roomid was stored with a
						// starttime within the last 360000 ms. mode 4 tells the OK branch to look
						// that room up.
						if (PreferenceHelper
								.getInt("roomid") != 0
								&& PreferenceHelper.getInt("roomid") != server.venueId
								&& PreferenceHelper.getLong("starttime") != 0L
								&& System.currentTimeMillis()
										- PreferenceHelper.getLong("starttime") <= 6 * 60 * 1000) {
							mode = 4;
							MessageBox
									.show("您可能有未完成的牌局，点击确定后将自动进入此房间。",
											this, false);
						} else {
							enterRoom(server);
						}
					}
				}
			}
		} else if (c == MessageBox.okButton) {
			// mode remembers which prompt this tile raised, so the shared OK button is read per
			// tile.
			switch (mode) {
			case 2:
				if (GameApplication.getInstance().hallPage != null) {
					GameApplication.getInstance().hallPage.enterRoom();
				}
				break;
			case 4:
				// Scans the server list from the end and enters the first room whose venueId
				// matches the stored roomid; if none matches, nothing happens.
				for (int i = GameData.serverList.size() - 1; i >= 0; i--) {
					ServerInfo server = GameData.serverList.get(i);
					if (server.venueId == PreferenceHelper
							.getInt("roomid")) {
						enterRoom(server);
						break;
					}
				}
				break;
			}
		} else if (c == MessageBox.closeButton) {
		}
		return true;
	}

	/**
	 * Static so the resume branch can enter any server, not just this tile's. The static entering
	 * flag spans the copy into GameData.
	 */
	static void enterRoom(ServerInfo server) {
		if (!entering) {
			entering = true;
			GameApplication.getInstance().showProgress("正在进入房间...");
			GameData.roomId = server.venueId;
			GameData.baseScore = server.bmValue;
			GameData.winTarget = server.apcCount;
			GameData.ticketReward = server.wgccCount;
			// A server qkgId of 0 falls back to the user's own qkgId.
			if (server.qkgId == 0) {
				GameData.pageIndex = GameData.userInfo.qkgId;
			} else {
				GameData.pageIndex = server.qkgId;
			}
			GameData.tableType = server.tableType;
			// tableType 0 selects HandAnalyzer variant 0; any other value selects variant 1.
			if (GameData.tableType == 0) {
				HandAnalyzer.variant = 0;
			} else {
				HandAnalyzer.variant = 1;
			}
			entering = false;
			GameApplication.getInstance().connectServer(server.ipAddress, server.port);
		}
	}

	@Override
	public boolean onPress(Widget c, int x, int y) {
		downX = x;
		downY = y;
		highlight.setVisible(true);
		return true;
	}

	@Override
	public boolean onMove(Widget c, int x, int y) {
		return true;
	}

	@Override
	public boolean onRelease(Widget c, int x, int y) {
		// Moving more than 15 pixels on either axis, for example pressing at x=100 and releasing
		// at x=120, cancels the click. The highlight is hidden either way.
		if (Math.abs(x - downX) > 15 || Math.abs(y - downY) > 15) {
			clickValid = false;
		} else {
			clickValid = true;
		}
		highlight.setVisible(false);
		return true;
	}
}

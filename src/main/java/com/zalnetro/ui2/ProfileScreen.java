/*
 * Builds and runs the player profile screen. It has a header with a back button, a coin area and
 * two tabs. Below that, an info panel holds the avatar, id and name, plus either an edit panel
 * (nickname, gender, signature, QQ, tickets, score, win/draw/loss, level bar, mood) or a head
 * picker panel. The constructor lays out each widget from the current GameData and registers this
 * object as the touch filter for most of them, so taps arrive in dispatchTouch, which branches on
 * the sender. Edits go to the server through networkManager.updateUserInfo with a field code, and
 * GameData changes only when that call returns 0. The static level tables are shared by
 * refreshLevel, levelNameOf and crossedLevel.
 */
package com.zalnetro.ui2;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.zalnetro.GameApp;
import com.zalnetro.protocol.GameData;
import com.zalnetro.protocol.SensitiveWords;
import com.zalnetro.ui.RadialBackground;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.ImageTextButton;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.InputBox;
import com.zalnetro.ui.ChoiceGroup;
import com.zalnetro.ui.OutlinedTextLabel;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;

public class ProfileScreen extends RadialBackground implements TouchFilter {
	/**
	 * Set to true just before the shop opens; nothing in this class resets it to false.
	 */
	public static boolean shopRequested;
	byte[] buffer = new byte[5];
	InputBox qqInput, nicknameInput, signatureInput;
	TextLabel coinsLabel, nicknameLabel;
	ImageView helpImage;
	ImageView topBar, iconBackground, icon, divider, headBox, headAvatar,
			headHighlight, headPicker;

	/**
	 * Starts above the last threshold. refreshLevel replaces it unless the score reaches the top
	 * of the table, and a value left above 10000000 hides the level bar.
	 */
	int nextLevelThreshold = 10000001, levelBarWidth;
	/**
	 * Ascending bounds, one more than levelNames. Entry i + 1 is the exclusive upper bound of
	 * levelNames[i]. For example, score 35 fails 35 < 10 and 35 < 30, then passes 35 < 50 at i =
	 * 2, giving levelNames[2], which is Lv.3.
	 */
	static int[] levelThresholds = new int[] { 0, 10, 30, 50, 70, 120, 160,
			200, 240, 310, 370, 430, 500, 570, 650, 750, 1000, 1500, 2000,
			3000, 5000, 10000, 20000, 100000, 1000000, 10000000 };
	static String[] levelNames = new String[] { "Lv.1 (布衣)", "Lv.2 (家丁)",
			"Lv.3 (护院)", "Lv.4 (衙役)", "Lv.5 (捕头)", "Lv.6 (师爷)", "Lv.7 (县令)",
			"Lv.8 (守备)", "Lv.9 (刺史)", "Lv.10 (郎将)", "Lv.11 (太守)",
			"Lv.12 (州牧)", "Lv.13 (总督)", "Lv.14 (巡抚)", "Lv.15 (值殿将军)",
			"Lv.16 (御前侍卫)", "Lv.17 (威北将军)", "Lv.18 (平西将军)", "Lv.19 (震南将军)",
			"Lv.20 (征东将军)", "Lv.21 (大将军)", "Lv.22 (军机大臣)", "Lv.23 (元帅)",
			"Lv.24 (丞相)", "Lv.25 (皇帝)" };

	ImageTextButton moodEditButton, backButton, addMoneyButton;
	TabButton personalSettingsTab, personalInfoTab;

	Widget infoPanel;
	ImageView vipLevelImage, vipBaseImage, vipSexImage, vipLevelBadge;
	TextLabel vipDaysLabel, idLabel;
	CountWidget vipProgressBar, levelBar;
	ImageTextButton changeAccountButton;
	MoodSelectPopup moodSelector;

	ImageView spareLabelA, spareImageB, spareImageA;
	TextLabel spareButton;

	Widget editPanel, headEditPanel;
	ImageView nameTitle, sexMaleImage, sexFemaleImage, winTitle,
			levelTitleImage, vipNameBanner;
	ImageView[] clearButtons, editBackgrounds;
	ImageTextButton signatureEditButton, qqEditButton, nicknameEditButton,
			saveButton;
	ChoiceGroup maleSelect, femaleSelect;
	TextLabel moodLabel;
	ImageView signatureTitle, qqTitle, ticketTitle, scoreTitle, moodImage,
			moodIcon;
	OutlinedTextLabel ticketLabel, scoreLabel, winLabel, levelLabel;
	/**
	 * Tells the message box OK handler what to do: 1 consumes an owned clear prop, and 0 buys one
	 * through the shop.
	 */
	int pendingPurchase = 0;

	/**
	 * Head index picked in the head editor. The save button is enabled only while it differs from
	 * GameData.headIndex, and the back path resets it to that value.
	 */
	byte selectedHead;

	/**
	 * Single touch handler for every widget that registered this screen as a filter, and for
	 * MessageBox.okButton. It matches the sender by identity and always returns true.
	 */
	@Override
	public boolean dispatchTouch(Widget sender, int x, int y) {
		if (sender == backButton) {
			// A screen opened from the rank list goes back there. Otherwise the first back press
			// only closes the head editor, and a second press goes to the hall.
			if (RankScreen.profileRequested) {
				RankScreen.profileRequested = false;
				GameApplication.getInstance().openRank();
			} else if (headEditPanel.isVisible()) {
				selectedHead = GameData.headIndex;
				resetPanels();
			} else {
				GameApplication.getInstance().showHall();
			}
		} else if (sender == nicknameEditButton) {
			// Passes the tap on to the input box, then runs saveNickname at once; saveNickname
			// does nothing while the text still equals GameData.nickname.
			nicknameInput.dispatchTouch(nicknameInput, 0, 0);
			saveNickname();
		} else if (sender == signatureEditButton) {
			signatureInput.dispatchTouch(signatureInput, 0, 0);
		} else if (sender == qqEditButton) {
			qqInput.dispatchTouch(qqEditButton, 0, 0);
		} else if (sender == addMoneyButton || sender == iconBackground
				|| sender == coinsLabel) {
			// Set before leaving for the shop screen so that code elsewhere can tell this screen
			// asked for it.
			shopRequested = true;
			GameApplication.getInstance().openShop();
		} else if (sender == moodEditButton) {
			moodSelector.setVisible(true);
		} else if (sender == moodIcon || sender == moodLabel
				|| sender == moodImage) {
			// The mood icon, label and title toggle the popup, while the edit button only opens
			// it.
			moodSelector.setVisible(moodSelector.isVisible() ? false : true);
		} else if (sender == personalSettingsTab) {
			GameApplication.getInstance().openUserSettings();
		} else if (sender == clearButtons[0] || sender == clearButtons[1]) {
			// Item 8 is the same prop that the OK branch consumes with useProp(8, 1) or buys with
			// buyById(8). The count chooses both the prompt and pendingPurchase.
			if (GameApplication.getInstance().getItemCount(8) == 0) {
				pendingPurchase = 0;
				MessageBox.show("抱歉，您还没有积分清零道具，是否确认购买积分清零？", this, false);
			} else {
				pendingPurchase = 1;
				MessageBox.show("您确认将积分初始为0吗？", this, false);
			}
		} else if (sender == MessageBox.okButton) {
			if (pendingPurchase == 1) {
				if (GameApplication.getInstance().useProp(8, 1)) {
					Toast.makeText(GameApp.activity, "恭喜，已成功将您的积分初始为0！",
							Toast.LENGTH_SHORT).show();
					GameData.score = 0L;
					scoreLabel.setText("0");
					// Recentres the new text in the 100-pixel slot starting at 164, with the same
					// formula the constructor uses.
					scoreLabel.setX((100 - scoreLabel.getWidth2()) / 2 + 164);
					levelBar.setCurrent((int) GameData.score);
					// Fill width 0 empties the bar to match the zeroed score.
					levelBar.setFill("userinfo/inner.9.png", 0, 25);

					clearButtons[0].setVisible(false);
					clearButtons[1].setVisible(false);
					// A zero lastBlinkTime stops onTick from toggling the two clear frames.
					lastBlinkTime = 0L;
				} else {
					Toast.makeText(GameApp.activity, "非常抱歉使用道具失败！",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				ShopScreen.buyById(8);
			}
		} else if (sender == headAvatar || sender == headBox) {
			// opens the head picker; a tap on the avatar while it is shown opens the photo sources
			if (!headEditPanel.isVisible()) {
				GameApplication.getInstance().playSound("sound/btnclick.ogg");
				editPanel.setVisible(false);
				// The picker and highlight are created only when the head editor opens, and
				// resetPanels removes them again. They exist only while that panel is shown, which
				// positionHead relies on.
				if (headPicker == null) {
					headPicker = new ImageView("userinfo/headselect.jpg");
					headPicker.setY(12);
					headPicker.setX(3);
					headEditPanel.addChild(headPicker);
					headPicker.eventListener.addFilter(this);
				}
				if (headHighlight == null) {
					headHighlight = new ImageView("userinfo/selecthead.png");
					headEditPanel.addChild(headHighlight);
				}
				headEditPanel.setVisible(true);
				clearButtons[0].setVisible(false);
				clearButtons[1].setVisible(false);
				lastBlinkTime = 0L;
				// The highlight starts on the stored head, not on a head picked earlier in this
				// session.
				positionHead(GameData.headIndex);
				// Save is only enabled when the picked head differs from the one already stored in
				// GameData.headIndex.
				if (selectedHead == GameData.headIndex) {
					saveButton.setTouchable(false);
				} else {
					saveButton.setTouchable(true);
				}
			} else if (sender == headAvatar) {
				new AvatarPicker().showSourceDialog();
			}
		} else if (sender == headPicker) {
			// Maps the tap to a cell in a grid four columns wide, each cell 127 by 150. For
			// example, x = 300 and y = 200 give 300 / 127 = 2 and 200 / 150 = 1, so head 2 + 1 * 4
			// = 6.
			selectedHead = (byte) (x / 127 + y / 150 * 4);
			positionHead(selectedHead);
			GameApplication.getInstance().playSound("sound/btnclick.ogg");
			// Previews the picked head on the avatar before it is saved; resetPanels restores the
			// stored one if the player leaves.
			headAvatar.setImageFile("userinfo/head" +
			 selectedHead  + ".png");
			if (selectedHead == GameData.headIndex) {
				saveButton.setTouchable(false);
			} else {
				saveButton.setTouchable(true);
			}
		} else if (sender == saveButton) {
			// Disabled before the network call so a second tap cannot resend. After a failure it
			// stays disabled until another head is picked.
			saveButton.setTouchable(false);
			// Field code 3 carries the head index. The other codes in this class are 1 for the
			// nickname, 4 for the QQ number, 5 for the mood and 6 for the signature.
			int rs = GameApplication.getInstance().networkManager.updateUserInfo(String
					.valueOf(selectedHead), 3);
			if (rs == 0) {
				GameData.headIndex = selectedHead;
				Toast.makeText(GameApp.activity, "恭喜，修改成功！",
						Toast.LENGTH_SHORT).show();
				resetPanels();
			} else {
				Toast.makeText(GameApp.activity, "网络不给力，修改失败！",
						Toast.LENGTH_SHORT).show();
			}
		} else if (sender == changeAccountButton) {
			// The button only exists when autoLogin is set, and the check repeats that condition.
			if (AppConstants.autoLogin) {
				GameApplication.getInstance().showMainMenu();
			}
		}
		return true;
	}

	/**
	 * Leaves the head editor. It shows the edit panel, detaches and drops the picker and
	 * highlight, and unregisters the picker filter. It restarts the clear-button blink when the
	 * score is negative, since opening the editor hid both frames. It also reloads the avatar from
	 * GameData.headIndex, which discards any unsaved preview.
	 */
	private void resetPanels() {
		editPanel.setVisible(true);
		if (headPicker != null) {
			headPicker.eventListener.removeFilter(this);
			headEditPanel.removeChild(headPicker);
			headPicker = null;
		}
		if (headHighlight != null) {
			headEditPanel.removeChild(headHighlight);
			headHighlight = null;
		}
		headEditPanel.setVisible(false);
		if (GameData.score < 0) {
			clearButtons[0].setVisible(true);
			lastBlinkTime = System.currentTimeMillis();
		}

		headAvatar.setImageFile("userinfo/head" +
		 GameData.headIndex  + ".png");
	}

	/**
	 * True when the score moves upward across any threshold after the first. For example, 25 to 35
	 * crosses 30 and returns true, while 35 to 25 returns false because oldScore must be below the
	 * bound. Going from -5 to 5 also returns false, since 0 is never tested.
	 */
	public static boolean crossedLevel(int oldScore, int newScore) {
		for (int i = 0; i < levelThresholds.length - 1; ++i) {
			if (oldScore < levelThresholds[i + 1] && newScore >= levelThresholds[i + 1])
				return true;
		}
		return false;
	}

	public void setMood(int id) {
		// Sends the update only for a different mood. On a nonzero result the icon, label and
		// GameData.mood stay unchanged and no message is shown.
		if (GameData.mood != id) {
			int rs = GameApplication.getInstance().networkManager
					.updateUserInfo(String.valueOf(id), 5);
			if (rs == 0) {
				moodIcon.setImageFile("userinfo/m" + id  + ".png");
				// id must be a valid index into MoodSelectPopup.moods. The label is then recentred
				// under the icon because its width changes with the text.
				moodLabel.setText(MoodSelectPopup.moods[id]);
				moodLabel.setX(moodIcon.getX()
						+ (moodIcon.getWidth2() - moodLabel.getWidth2()) / 2);
				GameData.mood = id;
			}
		}
	}

	/**
	 * Needs headHighlight to exist, so it may only run while the head editor is open. Head 6, for
	 * example, goes to x = 2 * 127 = 254 and y = 1 * 150 + 7 = 157.
	 */
	private void positionHead(byte i) {
		headHighlight.setX(i % 4 * 127);
		headHighlight.setY(i / 4 * 150 + 7);
	}

	/**
	 * Zero means no blinking. Otherwise it holds the millisecond time of the last frame swap,
	 * taken from System.currentTimeMillis and compared with onTick's now.
	 */
	long lastBlinkTime = 0L;

	/**
	 * Lays out the whole screen once from GameData as it is now. Later changes elsewhere show only
	 * where a handler updates a widget. A positive GameData.endTime switches to the VIP layout,
	 * which moves the head box, avatar, id, name and account button and adds the VIP widgets.
	 */
	public ProfileScreen() {
		helpImage = new ImageView("common/helpcontent.jpg");
		addChild(helpImage);

		topBar = new ImageView("common/top.png");
		addChild(topBar);
		backButton = new ImageTextButton(
				GameApp.createImage("common/back0.png"),
				GameApp.createImage("common/back0.png"),
				null,
				107,
				75,
				"",
				45,
				-1,
				-1,
				2,
				-12028118,
				-12028118,
				-1,
				-12028118,
				-1, 3);

		backButton.eventListener.addFilter(this);
		addChild(backButton);
		divider = new ImageView("common/line.png");
		divider.setX(backButton.getX() + backButton.getWidth2());
		divider.setY(0);
		addChild(divider);
		iconBackground = new ImageView("shop/iconbg.png");
		iconBackground.setX(111);
		iconBackground.setY(32);
		addChild(iconBackground);
		iconBackground.eventListener.addFilter(this);
		icon = new ImageView("shop/icon.png");
		icon.setX(108);
		icon.setY(26);
		addChild(icon);
		coinsLabel = new TextLabel(GameData.sessionId + "",
				-1126510, -1126510, 1, 25);
		coinsLabel.setX(155);
		coinsLabel.setY(38);
		addChild(coinsLabel);
		coinsLabel.eventListener.addFilter(this);
		addMoneyButton = new ImageTextButton("shop/addmoney0.png",
				"shop/addmoney1.png");
		addMoneyButton.setX(302);
		addMoneyButton.setY(25);
		addChild(addMoneyButton);
		addMoneyButton.eventListener.addFilter(this);
		personalSettingsTab = new TabButton("个性设置");
		// The settings tab sits flush with the right edge and the info tab directly to its left;
		// only the info tab starts selected.
		personalSettingsTab.setX(getWidth2() - personalSettingsTab.getWidth2());
		personalSettingsTab.setY(4);
		addChild(personalSettingsTab);
		personalSettingsTab.setSelected(false);
		personalSettingsTab.eventListener.addFilter(this);
		personalInfoTab = new TabButton("个人信息");
		personalInfoTab
				.setX(personalSettingsTab.getX() - personalInfoTab.getWidth2());
		personalInfoTab.setY(4);
		addChild(personalInfoTab);
		personalInfoTab.setSelected(true);
		personalInfoTab.eventListener.addFilter(this);

		infoPanel = new Widget();
		infoPanel.setWidth(getScreenWidth());
		infoPanel.setY(80);
		// The info panel takes the full width and everything below the 80-pixel header.
		infoPanel.setHeight(getScreenHeight() - infoPanel.getY());

		addChild(infoPanel);
		headBox = new ImageView("userinfo/myheadbox.png");
		headBox.setX(58);
		headBox.setY(37);
		infoPanel.addChild(headBox);
		headBox.eventListener.addFilter(this);
		if (GameData.endTime >0) {
			headBox.setY(17);
		}
		
		headAvatar = new ImageView("userinfo/head"
				+ GameData.headIndex + ".png");
		headAvatar.setX(headBox.getX() + (headBox.getWidth2() - headAvatar.getWidth2()) / 2);
		headAvatar.setY(22);
		headAvatar.eventListener.addFilter(this);
		infoPanel.addChild(headAvatar);
		if (GameData.endTime >0) {
			headAvatar.setY(2);
		}
		
		if (GameData.endTime >0) {
			vipNameBanner = new ImageView("userinfo/vipidname.png");
			vipNameBanner.setX(45);
			vipNameBanner.setY(235);
			infoPanel.addChild(vipNameBanner);
		} else {
			vipNameBanner = new ImageView("userinfo/idprefix.png");
			vipNameBanner.setX(25);
			vipNameBanner.setY(255);
			infoPanel.addChild(vipNameBanner);
		}
		
		idLabel = new TextLabel(GameData.userId + "", -10800868,
				-10800868, 2, 24);
		idLabel.setX(110);
		idLabel.setY(253);
		infoPanel.addChild(idLabel);
		if (GameData.endTime >0) {
			idLabel.setY(234);
		}
		
		nicknameLabel = new TextLabel(GameData.nickname, -10800868,
				-10800868, 2, 24);
		nicknameLabel.setX(110);
		nicknameLabel.setY(280);
		infoPanel.addChild(nicknameLabel);
		if (GameData.endTime >0) {
			nicknameLabel.setX(132);
			nicknameLabel.setY(262);
			nicknameLabel.setColor(-4060647);
			nicknameLabel.setStrokeColor(-4060647);
		}
		// These VIP widgets are added to the screen itself rather than infoPanel, so their
		// coordinates are screen-relative. The gendered VIP image is created only when startTime
		// is positive.
		if (GameData.endTime >0) {
			if (GameData.startTime > 0) {
				vipSexImage = new ImageView((GameData.gender == 1) ? "userinfo/vip-boy.png" : "userinfo/vip-girl.png");
				vipSexImage.setX(192);
				vipSexImage.setY(67);
				addChild(vipSexImage);
				vipBaseImage = new ImageView("userinfo/vip-base.png");
				vipLevelImage = new ImageView("userinfo/vip-" + GameData.errorCode + ".png");
				vipLevelBadge = new ImageView("userinfo/v" + GameData.errorCode + ".png");
			} else {
				vipBaseImage = new ImageView("userinfo/vip-base-grey.png");
				vipLevelImage = new ImageView("userinfo/vip-" + GameData.errorCode + "-grey.png");
				vipLevelBadge = new ImageView("userinfo/v0.png");
			}
			//vip剩余天数
			long less = GameData.startTime / 3600 / 24; // 天
			if (GameData.startTime > 0) {
				vipDaysLabel = new TextLabel("剩" + less + "天", -10549245,
						-10549245, 0, 18);
			} else {
				vipDaysLabel = new TextLabel("已过期", -10549245,
						-10549245, 0, 18);
			}
			vipDaysLabel.setX(190);
			vipDaysLabel.setY(385);
			addChild(vipDaysLabel);

			vipBaseImage.setX(91);
			vipBaseImage.setY(373);
			addChild(vipBaseImage);
			
			vipLevelImage.setX(162);
			vipLevelImage.setY(378);
			addChild(vipLevelImage);

			vipLevelBadge.setX(111);
			vipLevelBadge.setY(345);
			addChild(vipLevelBadge);
			
			vipProgressBar = new CountWidget("userinfo/vipbg.9.png", 215, 26);
			vipProgressBar.setX(35);
			vipProgressBar.setY(409);
			addChild(vipProgressBar);
			// Total is 600 when errorCode is 1 and 2500 otherwise.
			if (GameData.errorCode == 1) {
				vipProgressBar.setTotal(600);
			} else if (GameData.errorCode == 2) {
				vipProgressBar.setTotal(2500);
			} else {
				vipProgressBar.setTotal(2500);
			}
			// 超出2500处理
			if (GameData.endTime > 2500) {
				// The cap is written back into GameData.endTime, so it stays after this screen is
				// built.
				GameData.endTime = 2500;
			}
			vipProgressBar.setCurrent((int) GameData.endTime);
			// The fill width grows with endTime against a 215-wide bar. For example, 1200 * 215 /
			// 2500 is 103 if getTotal returns the maximum.
			vipProgressBar.setFill("userinfo/vip.9.png", (int) GameData.endTime * 215 / vipProgressBar.getTotal(), 20);
		}
		
		if (AppConstants.autoLogin) {
			changeAccountButton = new ImageTextButton(
					"userinfo/changeaccount0.png", "userinfo/changeaccount1.png");
			changeAccountButton.setX(66);
			changeAccountButton.setY(330);
			infoPanel.addChild(changeAccountButton);
			changeAccountButton.eventListener.addFilter(this);
			if (GameData.endTime >0) {
				changeAccountButton.setY(380);
			}
		}

		// The edit panel and head panel are the same size inside infoPanel and are swapped by
		// visibility; the head panel starts hidden.
		editPanel = new Widget();
		editPanel.setHeight(458);
		editPanel.setWidth(707);
		editPanel.setX(253);
		infoPanel.addChild(editPanel);

		headEditPanel = new Widget();
		headEditPanel.setHeight(458);
		headEditPanel.setWidth(707);
		headEditPanel.setX(334);
		infoPanel.addChild(headEditPanel);
		headEditPanel.setVisible(false);

		nameTitle = new ImageView("userinfo/nametitle.png");
		nameTitle.setX(81);
		nameTitle.setY(16);
		editPanel.addChild(nameTitle);

		// Six slots. Each one is filled below, in the order 0, 4, 5, 1, 2, 3.
		editBackgrounds = new ImageView[6];
		editBackgrounds[0] = new ImageView("userinfo/editbg.png");
		editBackgrounds[0].setX(139);
		editBackgrounds[0].setY(11);
		editPanel.addChild(editBackgrounds[0]);

		// Each of the three input boxes gets its own ProfileInputListener, which chooses the save
		// method by comparing the widget to these fields.
		nicknameInput = new InputBox(282, 61, GameData.nickname,
				-10800868, true, 12, true, 0,
				"最多输入6个汉字,12个英文字母", 30,
				new ProfileInputListener());
		nicknameInput.setX(145);
		nicknameInput.setY(12);
		editPanel.addChild(nicknameInput);

		nicknameEditButton = new ImageTextButton("userinfo/edit0.png",
				"userinfo/edit1.png");
		nicknameEditButton.eventListener.addFilter(this);
		nicknameEditButton.setX(362);
		nicknameEditButton.setY(14);
		editPanel.addChild(nicknameEditButton);

		maleSelect = new ChoiceGroup(100, 48, 1, "userinfo/select0.png",
				"userinfo/select1.png", 2, 50, new BoyChoiceListener(this));
		maleSelect.setX(81);
		maleSelect.setY(86);
		editPanel.addChild(maleSelect);

		sexMaleImage = new ImageView("userinfo/sex1.png");
		sexMaleImage.setX(136);
		sexMaleImage.setY(86);
		editPanel.addChild(sexMaleImage);

		femaleSelect = new ChoiceGroup(100, 48, 1, "userinfo/select0.png",
				"userinfo/select1.png", 2, 50, new GirlChoiceListener(this));
		femaleSelect.setX(295);
		femaleSelect.setY(86);
		editPanel.addChild(femaleSelect);

		// A gender of 1 preselects male. Any other value preselects female.
		if (GameData.gender == 1) {
			maleSelect.items.get(0).selected = true;
		} else {
			femaleSelect.items.get(0).selected = true;
		}

		sexFemaleImage = new ImageView("userinfo/sex2.png");
		sexFemaleImage.setX(350);
		sexFemaleImage.setY(86);
		editPanel.addChild(sexFemaleImage);

		signatureTitle = new ImageView("userinfo/signature.png");
		signatureTitle.setX(81);
		signatureTitle.setY(157);
		editPanel.addChild(signatureTitle);

		editBackgrounds[4] = new ImageView("userinfo/editbg.png", 405, 61, 4);
		editBackgrounds[4].setX(139);
		editBackgrounds[4].setY(157);
		editPanel.addChild(editBackgrounds[4]);

		signatureEditButton = new ImageTextButton("userinfo/edit0.png",
				"userinfo/edit1.png");
		signatureEditButton.eventListener.addFilter(this);
		signatureEditButton.setX(editBackgrounds[4].getX()
				+ editBackgrounds[4].getWidth2() - signatureEditButton.getWidth2() - 5);
		signatureEditButton.setY(editBackgrounds[4].getY() + 4);
		editPanel.addChild(signatureEditButton);

		signatureInput = new InputBox(400, 61, GameData.signature,
				-10800868, true, 20, true, 0,
				"个性签名最多输入10个汉字,20个英文字母", 30,
				new ProfileInputListener());
		signatureInput.setX(145);
		signatureInput.setY(158);
		editPanel.addChild(signatureInput);

		qqTitle = new ImageView("userinfo/qq.png");
		qqTitle.setX(81);
		qqTitle.setY(231);
		editPanel.addChild(qqTitle);

		editBackgrounds[5] = new ImageView("userinfo/editbg.png");
		editBackgrounds[5].setX(139);
		editBackgrounds[5].setY(231);
		editPanel.addChild(editBackgrounds[5]);

		qqEditButton = new ImageTextButton("userinfo/edit0.png",
				"userinfo/edit1.png");
		qqEditButton.eventListener.addFilter(this);
		qqEditButton.setX(editBackgrounds[5].getX()
				+ editBackgrounds[5].getWidth2() - signatureEditButton.getWidth2() - 5);
		qqEditButton.setY(editBackgrounds[5].getY() + 4);
		editPanel.addChild(qqEditButton);

		qqInput = new InputBox(282, 61, GameData.qqNumber,
				-10800868, true, 12, true, 4, "QQ号码", 30,
				new ProfileInputListener());
		qqInput.setX(145);
		qqInput.setY(232);
		editPanel.addChild(qqInput);

		ticketTitle = new ImageView("userinfo/tickettitle.png");
		ticketTitle.setX(81);
		ticketTitle.setY(307);
		editPanel.addChild(ticketTitle);

		editBackgrounds[1] = new ImageView("userinfo/infoback.png");
		editBackgrounds[1].setX(136);
		editBackgrounds[1].setY(307);
		editPanel.addChild(editBackgrounds[1]);

		ticketLabel = new OutlinedTextLabel(GameData.saveTime + "", 
				28, -1, -1, 1, -1, -1);
		// Centres the text in the 100-pixel slot starting at 164. For example, a width of 40 gives
		// 164 + 30 = 194.
		ticketLabel.setX(164 + (100 - ticketLabel.getWidth2()) / 2);
		ticketLabel.setY(editBackgrounds[1].getY()
				+ (editBackgrounds[1].getHeight2() - ticketLabel.getHeight2()) / 2 + 3);
		editPanel.addChild(ticketLabel);

		scoreTitle = new ImageView("userinfo/scoretitle.png");
		scoreTitle.setX(81);
		scoreTitle.setY(383);
		editPanel.addChild(scoreTitle);

		editBackgrounds[2] = new ImageView("userinfo/infoback.png");
		editBackgrounds[2].setX(137);
		editBackgrounds[2].setY(383);
		editPanel.addChild(editBackgrounds[2]);

		scoreLabel = new OutlinedTextLabel(GameData.score + "", 
				28, -1, -1, 1, -1, -1);
		scoreLabel.setX(164 + (100 - scoreLabel.getWidth2()) / 2);
		scoreLabel.setY(editBackgrounds[2].getY()
				+ (editBackgrounds[2].getHeight2() - scoreLabel.getHeight2()) / 2 + 3);
		editPanel.addChild(scoreLabel);

		// Two frames stacked at the same spot and hidden. onTick shows them in turn to make the
		// clear button blink.
		clearButtons = new ImageView[2];
		for (int i = 0; i < clearButtons.length; i++) {
			clearButtons[i] = new ImageView("userinfo/clear" + i + ".png");
			clearButtons[i].setX(244);
			clearButtons[i].setY(373);
			clearButtons[i].setVisible(false);
			clearButtons[i].eventListener.addFilter(this);
			infoPanel.addChild(clearButtons[i]);
		}

		// A negative score shows the first frame and starts the blink clock.
		if (GameData.score < 0) {
			clearButtons[0].setVisible(true);
			lastBlinkTime = System.currentTimeMillis();
		}

		winTitle = new ImageView("userinfo/wintitle.png");
		winTitle.setX(356);
		winTitle.setY(307);
		editPanel.addChild(winTitle);

		editBackgrounds[3] = new ImageView("userinfo/wininfoback.png");
		editBackgrounds[3].setX(415);
		editBackgrounds[3].setY(307);
		editPanel.addChild(editBackgrounds[3]);

		// Losses are what is left after wins and draws. For example, 20 games with 9 wins and 3
		// draws shows 9/3/8.
		int lostCount = GameData.userInfo.gameCount - GameData.userInfo.winCount - GameData.userInfo.drawCount;
		String lblText = "" + GameData.userInfo.winCount + "/" + GameData.userInfo.drawCount
				+ "/" + lostCount;

		winLabel = new OutlinedTextLabel(lblText, 
				28, -1, -1, 1, -1, -1);
		// Centres the text in a 234-pixel span starting at 440.
		winLabel.setX(440 + ((96 + 138) - winLabel.getWidth2()) / 2);
		winLabel.setY(editBackgrounds[3].getY()
				+ (editBackgrounds[3].getHeight2() - winLabel.getHeight2()) / 2 + 3);
		editPanel.addChild(winLabel);

		levelTitleImage = new ImageView("userinfo/leveltitle.png");
		levelTitleImage.setX(356);
		levelTitleImage.setY(383);
		editPanel.addChild(levelTitleImage);

		levelBar = new CountWidget("userinfo/levelback.png", 282, 42);
		levelBar.setX(415);
		levelBar.setY(383);
		editPanel.addChild(levelBar);

		// refreshLevel has to run here, before setTotal and setFill below, because it is what sets
		// nextLevelThreshold and levelBarWidth.
		levelLabel = new OutlinedTextLabel(refreshLevel(((int) GameData.score)), 
				25, -10800868, -10800868, 1, -10800868, -10800868);
		levelLabel.setX(levelBar.getX()
				+ (levelBar.getWidth2() - levelLabel.getWidth2()) / 2);
		levelLabel.setY(levelBar.getY() + levelBar.getHeight2() + 3);
		levelBar.setTotal(nextLevelThreshold);
		levelBar.setCurrent((int) GameData.score);
		levelBar.setFill("userinfo/inner.9.png", levelBarWidth, 25);
		editPanel.addChild(levelLabel);

		// refreshLevel leaves nextLevelThreshold at its initial 10000001 only when the score is at
		// or above the last threshold. In that case there is no next level to fill toward, so the
		// bar is hidden.
		if (nextLevelThreshold > 10000000) {
			levelBar.setVisible(false);
		}

		moodImage = new ImageView("userinfo/mood.png");
		moodImage.setX(464);
		moodImage.eventListener.addFilter(this);
		editPanel.addChild(moodImage);

		moodIcon = new ImageView("userinfo/m" + GameData.mood
				+ ".png");
		moodIcon.setX(554);
		moodIcon.setY(20);
		editPanel.addChild(moodIcon);
		moodIcon.eventListener.addFilter(this);

		moodLabel = new TextLabel(MoodSelectPopup.moods[GameData.mood],
				-10800868, 18);
		moodLabel.setX(moodIcon.getX()
				+ (moodIcon.getWidth2() - moodLabel.getWidth2()) / 2);
		moodLabel.setY(moodIcon.getY() + moodIcon.getHeight2());
		moodLabel.eventListener.addFilter(this);
		editPanel.addChild(moodLabel);

		moodEditButton = new ImageTextButton("userinfo/edit0.png",
				"userinfo/edit1.png");
		moodEditButton.eventListener.addFilter(this);
		moodEditButton.setX(moodImage.getX() + moodImage.getWidth2());
		moodEditButton.setY(moodIcon.getHeight2() - 20);
		editPanel.addChild(moodEditButton);

		// The popup is created with the current mood and starts hidden; the mood widgets' handlers
		// show or toggle it.
		moodSelector = new MoodSelectPopup(GameData.mood);
		moodSelector.setX(215);
		moodSelector.setY(91);
		editPanel.addChild(moodSelector);
		moodSelector.setVisible(false);

		saveButton = new ImageTextButton(
				GameApp.createImage("common/button00.png"),
				GameApp.createImage("common/button00.png"),
				GameApp.createImage("common/button02.png"), 
				144,
				69, 
				"修改", 
				38,
				-1,
				-1,
				3,
				-12028118,
				-12028118,
				-1,
				-12028118,
				-1, 
				3);
		// Centres the button horizontally in 515 pixels of the head panel.
		saveButton.setX((515 - saveButton.getWidth2()) / 2);
		saveButton.setY(357);
		headEditPanel.addChild(saveButton);
		// Starts disabled because selectedHead equals the stored head until the player picks
		// another.
		saveButton.setTouchable(false);
		saveButton.eventListener.addFilter(this);

		selectedHead = GameData.headIndex;
	}

	/**
	 * Checks the text against the local word list before contacting the server. The first match
	 * restores the stored signature and names the word in a toast. A server result of 502 only
	 * shows a toast: the input keeps the rejected text and GameData keeps the old signature. Any
	 * other nonzero result is silent.
	 */
	private void saveSignature() {
		if (!GameData.signature.equals(signatureInput.getText())) {
			for (int i = 0; i < SensitiveWords.words.length; ++i) {
				String word = SensitiveWords.words[i];
				if (word != null && signatureInput.getText().contains(word)) {
					signatureInput.setText(GameData.signature);
					Toast.makeText(GameApp.activity, "非常抱歉，您的输入中包含敏感词["
							+ word + "]。", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			int rs = GameApplication.getInstance().networkManager.updateUserInfo(
					signatureInput.getText(), 6);
			if (rs == 0) {
				GameData.signature = signatureInput.getText();
			} else if (rs == 502) {
				Toast.makeText(GameApp.activity, "非常抱歉，您的签名包含敏感词汇！",					
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Called by the input boxes, passing the box as the widget; it routes to the save method for
	 * that box.
	 */
	class ProfileInputListener implements TouchFilter {
		@Override
		public boolean dispatchTouch(Widget widget, int tx, int ty) {
			if (widget == signatureInput) {
				saveSignature();
			} else if (widget == qqInput) {
				saveQq();
			} else if (widget == nicknameInput) {
				saveNickname();
			}
			return true;
		}
	}

	/**
	 * Sends any changed text without local checks. A failed call leaves the input showing the new
	 * text while GameData keeps the old number.
	 */
	private void saveQq() {
		if (!GameData.qqNumber.equals(qqInput.getText())) {
			int rs = GameApplication.getInstance().networkManager.updateUserInfo(
					qqInput.getText(), 4);
			if (rs == 0) {
				GameData.qqNumber = qqInput.getText();
			}
		}
	}

	/**
	 * Text that is empty after trimming is rejected locally and reverted. On the server side, 313
	 * means the name is taken and 502 means a sensitive word, and both revert. Success stores the
	 * untrimmed text, updates the name label and refreshes the hall page if it exists. Any other
	 * code reverts with a generic failure toast.
	 */
	private void saveNickname() {
		if (!GameData.nickname.equals(nicknameInput.getText())) {
			if (nicknameInput.getText().trim().length() == 0) {
				Toast.makeText(GameApp.activity, "输入非法，请重新输入。",				
						Toast.LENGTH_LONG).show();
				nicknameInput.setText(GameData.nickname);
			} else {
				int ret = GameApplication.getInstance().networkManager.updateUserInfo(
						nicknameInput.getText(), 1);
				if (ret == 313) {
					Toast.makeText(GameApp.activity, "此昵称很受欢迎哦，已被其他玩家使用。",
							Toast.LENGTH_LONG).show();
					nicknameInput.setText(GameData.nickname);
				} else if (ret == 502) {
					Toast.makeText(GameApp.activity,
							"非常抱歉，您的账号包含敏感词汇，建议您换一个！", Toast.LENGTH_LONG)
							.show();
					nicknameInput.setText(GameData.nickname);
				} else if (ret == 0) {
					GameData.nickname = nicknameInput.getText();
					nicknameLabel.setText(GameData.nickname);
					if (GameApplication.getInstance().hallPage != null) {
						GameApplication.getInstance().hallPage.refreshNickname();
					}
				} else {
					nicknameInput.setText(GameData.nickname);
					Toast.makeText(GameApp.activity, "非常抱歉，修改失败！", 0).show();
				}
			}
		}
	}

	/**
	 * Stores the bitmap in the shared GameData.utils holder and then draws the avatar from it at
	 * 247 by 276; GameData.headIndex is not changed.
	 */
	public void setAvatar(Bitmap bitmap) {
		GameData.utils.setBitmap(bitmap); 
		headAvatar.setImageWithMode(GameData.utils,247,276,null, 0);
	}

	/**
	 * Sets nextLevelThreshold and levelBarWidth as side effects, so it must run after levelBar
	 * exists and before levelBar.setTotal. Threshold i + 1 is the upper bound of levelNames[i].
	 * Scores of zero or below show Lv.1 with an empty bar.
	 */
	private String refreshLevel(int score) {
		String result;
		// The first bound above the score picks the name and the next threshold.
		for (int i = 0; i < levelThresholds.length - 1; ++i) {
			if (score < levelThresholds[i + 1]) {
				result = levelNames[i];
				nextLevelThreshold = levelThresholds[i + 1];
				if (score <= 0) {
					result = "Lv.1 (布衣)";
					levelBarWidth = 0;
				} else {
					// The fill is a fraction of the next threshold measured from zero, not from
					// the current level's lower bound. If getWidth2 returns 282, score 35 against
					// 50 gives (264 * 35) / 50 = 184.
					levelBarWidth = ((levelBar.getWidth2() - 18) * score) / nextLevelThreshold;
				}
				return result;
			}
		}
		// Reached only when the score is at or above 10000000, so nextLevelThreshold and
		// levelBarWidth keep their earlier values.
		return "Lv.26 (太上皇)";
	}

	/**
	 * Same mapping as refreshLevel, without touching any fields. For example, 10000 fails 10000 <
	 * 10000 at i = 20 and passes 10000 < 20000 at i = 21, returning levelNames[21], which is
	 * Lv.22.
	 */
	public static String levelNameOf(int score) {
		if (score > 0) {
			for (int i = 0; i < levelThresholds.length - 1; ++i) {
				if (score < levelThresholds[i + 1]) {
					return levelNames[i];
				}
			}
		} else {
			return "Lv.1 (布衣)";
		}
		return "Lv.26 (太上皇)";
	}

	@Override
	public void keyUp(int keyCode) {
		switch (keyCode) {
		case 4:
			dispatchTouch(backButton, 0, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onTick(long now) {
		// Every 300 ms or more it swaps which clear frame is visible. If neither frame is visible,
		// nothing toggles but the timestamp still advances.
		if (lastBlinkTime != 0 && now - lastBlinkTime >= 300) {
			lastBlinkTime = now;
			if (clearButtons[0].isVisible()) {
				clearButtons[0].setVisible(false);
				clearButtons[1].setVisible(true);
			} else if (clearButtons[1].isVisible()) {
				clearButtons[0].setVisible(true);
				clearButtons[1].setVisible(false);
			}
		}
	}
}

/*
 * Exercises the profile screen and its personal-settings tab, starting from the hall. It checks
 * the account values shown and the edits to nickname, signature, QQ, sex, mood and head that must
 * reach the server account. It also covers the score-reset and VIP panels and the wallpaper and
 * card-suit choices. Values are read and written through AppTest's account helper and GameData,
 * and tests that change gold, score, VIP time or unlocks put the old values back in finally, so
 * later tests see an ordinary account.
 */
package com.zalnetro.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnetro.AppTest;
import com.zalnetro.GameApp;
import com.zalnetro.prefs.PreferenceHelper;
import com.zalnetro.protocol.GameData;
import com.zalnetro.protocol.UserInfo;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;

import java.util.Map;

import org.junit.Test;

/** The profile page (J20) and its personal-settings tab (J21). */
public class ProfileTest extends AppTest {
	ProfileScreen openProfile() {
		// The profile is reached through the hall's private headButton, read by reflection.
		tap((Widget) field(GameApp.gameView.getMainScene(), "headButton"));
		waitFor("the profile", 5000, () -> GameApp.gameView.getMainScene() instanceof ProfileScreen);
		return (ProfileScreen) GameApp.gameView.getMainScene();
	}

	static String unique(String prefix) {
		// The prefix gets at most five digits, for example "新名" + 4321.
		return prefix + System.nanoTime() % 100000;
	}

	@Test
	public void headButtonShowsTheAccountAndANewNicknameIsSaved() {
		enterHall();
		ProfileScreen p = openProfile();
		UserInfo u = GameData.userInfo;
		assertEquals(u.userId + "", p.idLabel.getText());
		assertEquals(u.nickname, p.nicknameLabel.getText());
		assertEquals(u.coins + "", p.ticketLabel.getText());
		assertEquals(u.experience + "", p.scoreLabel.getText());
		// Losses are derived as games minus wins minus draws; 10 games with 4 wins and 1 draw show
		// "4/1/5".
		assertEquals(u.winCount + "/" + u.drawCount + "/" + (u.gameCount - u.winCount - u.drawCount), p.winLabel.getText());
		assertEquals(MoodSelectPopup.moods[u.mood], p.moodLabel.getText());
		// Gender 1 ticks the male box, and any other value ticks the female box.
		assertEquals(u.gender == 1, p.maleSelect.items.get(0).selected);
		assertEquals(u.gender != 1, p.femaleSelect.items.get(0).selected);
		assertEquals(u.experience + "/" + p.levelBar.getTotal(), ((TextLabel) field(p.levelBar, "countLabel")).getText());

		String name = unique("新名");
		tap(p.nicknameEditButton);
		enter(p.nicknameInput, name);
		assertEquals(name, p.nicknameLabel.getText());
		assertEquals(name, account("nick", null));
		tap(p.backButton);
		waitFor("the hall", 5000, () -> GameApp.gameView.getMainScene() instanceof HallScreen);
		// The hall's nickname label only has to end with the new name, so text in front of it is
		// allowed.
		assertTrue(((com.zalnetro.ui.TextHolder) field(GameApp.gameView.getMainScene(), "nicknameLabel")).getText().endsWith(name));
	}

	@Test
	public void takenBannedOrBlankNicknamesAreRefusedWithTheirToasts() {
		enterHall();
		ProfileScreen p = openProfile();
		String old = GameData.nickname;
		for (String name : new String[] {"小诸葛", "admin", "  "}) {
			tap(p.nicknameEditButton);
			enter(p.nicknameInput, name);
			assertEquals(old, p.nicknameInput.getText());
		}
		assertEquals(old, p.nicknameLabel.getText());
		assertEquals(old, account("nick", null));
		assertEquals(java.util.Arrays.asList("此昵称很受欢迎哦，已被其他玩家使用。", "非常抱歉，您的账号包含敏感词汇，建议您换一个！",
				"输入非法，请重新输入。"), toastTexts());
	}

	@Test
	public void signatureIsCheckedAgainstTheLocalWordListFirst() {
		enterHall();
		ProfileScreen p = openProfile();
		String old = account("sign", null);
		tap(p.signatureEditButton);
		// The local word check catches this, and its toast names the matched word.
		enter(p.signatureInput, "有admin的签名");
		assertEquals(old, p.signatureInput.getText());
		// The local list matches case; the server's does not.
		tap(p.signatureEditButton);
		// Capital letters get past the local check, so the server refuses this one with its own
		// toast.
		enter(p.signatureInput, "SYSTEM通知");
		assertEquals(old, account("sign", null));
		assertEquals(java.util.Arrays.asList("非常抱歉，您的输入中包含敏感词[admin]。", "非常抱歉，您的签名包含敏感词汇！"), toastTexts());
		String sign = unique("签名");
		tap(p.signatureEditButton);
		enter(p.signatureInput, sign);
		assertEquals(sign, account("sign", null));
		assertEquals(sign, GameData.signature);
	}

	@Test
	public void qqSexMoodAndHeadEditsReachTheServer() {
		enterHall();
		ProfileScreen p = openProfile();
		String qq = unique("1234");
		tap(p.qqEditButton);
		enter(p.qqInput, qq);
		assertEquals(qq, account("qq", null));

		boolean boy = GameData.gender == 1;
		tap((boy ? p.femaleSelect : p.maleSelect).items.get(0));
		// The server stores 2 for female and 1 for male.
		assertEquals(boy ? 2 : 1, (int) account("sex", null));
		assertTrue(p.maleSelect.items.get(0).selected != boy);
		assertTrue(p.femaleSelect.items.get(0).selected == boy);

		// Mood indexes wrap around at eight; a mood of 7 moves to 0.
		int mood = (GameData.mood + 1) % 8;
		tap(p.moodEditButton);
		tap(p.moodSelector.moodIcons[mood]);
		assertEquals(mood, (int) account("mood", null));
		assertEquals(MoodSelectPopup.moods[mood], p.moodLabel.getText());

		int old = GameData.headIndex, head = (old + 1) % 8;
		// The grid is four heads of 127x150 a row, at (337, 92) on the screen.
		int x = 337 + head % 4 * 127 + 63, y = 92 + head / 4 * 150 + 75;
		tap(p.headAvatar);
		tapAt(x, y);
		// Back cancels the choice: the panel closes while both the selected head and the server's
		// head stay as before, and only save below commits the choice.
		activity.onBackPressed();
		assertFalse(p.headEditPanel.isVisible());
		assertEquals(old, p.selectedHead);
		assertEquals(old, (int) account("head", null));
		tap(p.headAvatar);
		tapAt(x, y);
		tap(p.saveButton);
		assertEquals(head, (int) account("head", null));
		assertTrue(toastTexts().contains("恭喜，修改成功！"));
		assertFalse(p.headEditPanel.isVisible());
	}

	@Test
	public void negativeScoreOffersTheResetItemThenUsesIt() {
		enterHall();
		Object gold = account("gold", null), exp = account("exp", null);
		try {
			// As a lost round leaves it: a negative score, no score-reset item, gold to buy one.
			account("exp", -30);
			GameData.score = -30;
			account("gold", 20000L);
			GameData.sessionId = 20000;
			((Map<Integer, Integer>) account("items", null)).put(8, 0);
			// Item 8 is cleared both in the server's item map and in the app's own count, so the
			// two agree.
			GameApplication.getInstance().setItemCount(8, 0);
			ProfileScreen p = openProfile();
			int[] clear = com.zalnetro.ui.WidgetAccess.centre(p.clearButtons[0]);

			// Without the item, the first tap offers to buy it; accepting takes gold from 20000 to
			// 15000 and gives one item.
			tapAt(clear[0], clear[1]);
			assertEquals("抱歉，您还没有积分清零道具，是否确认购买积分清零？", boxText());
			tap(MessageBox.okButton);
			assertEquals(1, GameApplication.getInstance().getItemCount(8));
			assertEquals(15000L, (long) account("gold", null));

			// With the item held, the tap asks for confirmation instead; accepting sets the score
			// to 0 and uses up the item.
			tapAt(clear[0], clear[1]);
			assertEquals("您确认将积分初始为0吗？", boxText());
			tap(MessageBox.okButton);
			assertTrue(toastTexts().contains("恭喜，已成功将您的积分初始为0！"));
			assertEquals("0", p.scoreLabel.getText());
			assertEquals(0, (int) account("exp", null));
			assertEquals(0, GameApplication.getInstance().getItemCount(8));
		} finally {
			account("gold", gold);
			account("exp", exp);
		}
	}

	@Test
	public void vipPanelShowsTheDaysLeftAndThePoints() {
		enterHall();
		Map<Integer, Long> until = account("until", null);
		Object points = account("vipPoints", null);
		try {
			// The server makes the account a VIP (3 days left, 1200 points); a new login reads it.
			until.put(16, System.currentTimeMillis() / 1000 + 3 * 86400 + 600);
			account("vipPoints", 1200);
			// The VIP data is read at login, so the test goes back to the menu and logs in again
			// as a visitor.
			activity.onBackPressed();
			waitFor("the main menu", 5000, () -> GameApp.gameView.getMainScene() instanceof MainMenuScreen);
			tap((Widget) field(GameApp.gameView.getMainScene(), "visitorButton"));
			waitFor("the hall", 20000, () -> GameApp.gameView.getMainScene() instanceof HallScreen);
			ProfileScreen p = openProfile();
			assertEquals("剩3天", p.vipDaysLabel.getText());
			assertEquals("1200/2500", ((TextLabel) field(p.vipProgressBar, "countLabel")).getText());
			assertTrue(p.vipSexImage.isVisible());
		} finally {
			until.remove(16);
			account("vipPoints", points);
		}
	}

	UserSettingsScreen openSettings() {
		enterHall();
		tap(openProfile().personalSettingsTab);
		waitFor("the settings", 5000, () -> GameApp.gameView.getMainScene() instanceof UserSettingsScreen);
		return (UserSettingsScreen) GameApp.gameView.getMainScene();
	}

	@Test
	public void settingsTabStoresTheWallpaperTheTableShows() {
		UserSettingsScreen s = openSettings();
		// Picking the second row in lists A and B stores 1 under both wallpaper keys, and only the
		// picked row shows its mark.
		tap(s.optionRowsA[1]);
		tap(s.optionRowsB[1]);
		assertEquals(1, PreferenceHelper.getInt(AppConstants.bgPaper0));
		assertEquals(1, PreferenceHelper.getInt(AppConstants.bgPaper1));
		assertTrue(s.optionRowsA[1].selectMark.isVisible());
		assertFalse(s.optionRowsA[0].selectMark.isVisible());
		activity.onBackPressed();
		waitFor("the hall", 5000, () -> GameApp.gameView.getMainScene() instanceof HallScreen);
		// The quick start tap is made only after the login's wait dialog has gone.
		waitFor("the login to end", 5000, () -> field(GameApp.instance, "waitDialog") == null);
		tap((Widget) field(GameApp.gameView.getMainScene(), "quickStartButton"));
		waitFor("the table", 20000, () -> GameApp.gameView.getMainScene() instanceof com.zalnetro.emperor.EmperorTable);
		android.graphics.Bitmap shown = ((com.zalnetro.ui.BitmapWrapper) field(field(GameApp.gameView.getMainScene(),
				"backgroundSprite"), "image")).getBitmap();
		// The table's background bitmap must match wallpaper 1 pixel for pixel, which shows the
		// stored choice is used.
		assertTrue(shown.sameAs(GameApp.createImage("bh/bgwallpaper1.jpg").getBitmap()));
	}

	@Test
	public void aLockedSuitRowOffersTheSuitItemAndPayingUnlocksIt() {
		enterHall();
		Map<Integer, Long> until = account("until", null);
		// Removing unlock 15 and setting its count to 0 makes the second suit row locked.
		until.remove(15);
		GameApplication.getInstance().setItemCount(15, 0);
		long gold = GameData.sessionId;
		tap(openProfile().personalSettingsTab);
		waitFor("the settings", 5000, () -> GameApp.gameView.getMainScene() instanceof UserSettingsScreen);
		UserSettingsScreen s = (UserSettingsScreen) GameApp.gameView.getMainScene();
		int[] tag = com.zalnetro.ui.WidgetAccess.centre(s.tagLabels[1]);
		// The drag starts at the second tag label's centre and ends 300 pixels higher, before the
		// third set of rows is tapped.
		dragAt(tag[0], tag[1], tag[1] - 300);
		com.paysdk.PaySdk.paid = true;
		try {
			tap(s.optionRowsC[1]);
			assertEquals("此道具没有解锁，您可以抽奖获取或者商城购买道具解锁！确认支付2萌宠花色", boxText());
			tap(MessageBox.okButton);
			assertTrue(GameApplication.getInstance().getItemCount(15) > 0);
			assertEquals(gold, GameData.sessionId);
			// Once the suit is unlocked, tapping the same row selects it and stores suit 1.
			tap(s.optionRowsC[1]);
			assertEquals(1, PreferenceHelper.getInt(AppConstants.cardSuit));
			assertTrue(s.optionRowsC[1].selectMark.isVisible());
		} finally {
			com.paysdk.PaySdk.paid = false;
			until.remove(15);
		}
	}
}

/*
 * Tests the lucky-draw wheel at the table against standin.GameServer. sitDown joins a table,
 * medals sets the medal item (type 2) on both server and client, and pin fixes the server's wheel
 * to one slot so the outcome is known. putBack restores the wheel and the gold after each test,
 * since every test in the JVM shares the catalogue and the accounts. The first test follows a spin
 * through to its claim and then a refusal by the server; the second buys a medal with gold.
 */
package com.zalnetro.ui3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalnetro.AppTest;
import com.zalnetro.GameApp;
import com.zalnetro.protocol.GameData;
import com.zalnetro.ui.Widget;
import com.zalnetro.ui2.GameApplication;
import com.zalnetro.ui2.MessageBox;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** The lucky draw at the table (J26). */
public class LotteryTest extends AppTest {
	/**
	 * The catalogue's original slot list while pin is in force; null otherwise.
	 */
	JSONArray wheel;
	/**
	 * The gold from before the test changed it; null when the gold was not touched.
	 */
	Object gold;

	/** Makes the stand-in's wheel draw only this slot during the test. */
	void pin(String slot) throws Exception {
		JSONObject cat = field(standin.GameServer.class, "cat");
		wheel = cat.getJSONArray("lottery");
		// A one-slot list holds all the weight, so every draw lands on that slot.
		cat.put("lottery", new JSONArray("[" + slot + "]"));
	}

	/** The account's medals (item 2), on the server and in the login's bag. */
	static void medals(int n) {
		((Map<Integer, Integer>) account("items", null)).put(2, n);
		GameApplication.getInstance().setItemCount(2, n);
	}

	@After
	public void putBack() throws Exception {
		if (wheel != null) {
			((JSONObject) field(standin.GameServer.class, "cat")).put("lottery", wheel);
		}
		if (gold != null) {
			account("gold", gold);
		}
	}

	/** AppTest.enterRoom, but the quick start waits for the login's progress dialog to close. */
	void sitDown() {
		enterHall();
		waitFor("the login to end", 5000, () -> field(GameApp.instance, "waitDialog") == null);
		tap((Widget) field(GameApp.gameView.getMainScene(), "quickStartButton"));
		waitFor("the table", 20000, () -> GameApp.gameView.getMainScene() instanceof com.zalnetro.emperor.EmperorTable);
	}

	/** The table shows its lottery button once the player's hand is played out; tapping it opens the wheel. */
	LotteryScreen openLottery() {
		Widget button = field(GameApp.gameView.getMainScene(), "lotteryButton");
		// Making the button visible directly spares the test from playing out a hand first.
		button.setVisible(true);
		tap(button);
		// The notice about the 10000-gold cost is handled only if it appears; OK then continues to
		// the wheel.
		if (GameApp.gameView.getSubScene() instanceof MessageBox) {
			assertEquals("每次抽奖将花费您1万金币。", boxText());
			tap(MessageBox.okButton);
		}
		return (LotteryScreen) GameApp.gameView.getSubScene();
	}

	@Test
	public void aDrawStopsOnTheDrawnSlotAndTheClaimGivesTheReward() throws Exception {
		sitDown();
		medals(3);
		// Index 612 is an item reward: 2 of item 12.
		pin("{\"index\": 612, \"weight\": 1, \"item\": 12, \"amount\": 2}");
		int speakers = GameApplication.getInstance().getItemCount(12);
		LotteryScreen l = openLottery();
		assertEquals("3", l.countLabel.getText());
		tap(l.startButton);
		// The spin's start spends the medal last, after idle and the label.
		waitFor("the spin", 5000, () -> GameApplication.getInstance().getItemCount(2) == 2);
		assertEquals("2", l.countLabel.getText());
		// 3 − 1 leaves 2 medals, on the client and on the server alike.
		assertEquals(2, (int) ((Map<Integer, Integer>) account("items", null)).get(2));
		// Back during the spin leaves the wheel open.
		activity.onBackPressed();
		assertSame(l, GameApp.gameView.getSubScene());

		// The claim button appears only once the wheel has stopped.
		waitFor("the reward", 10000, () -> l.claimButton.isVisible());
		// Item rewards (index 600 + type) share slot 6 of the ten 36-degree slots.
		assertTrue(l.spinAngle >= 360 - 7 * 36 && l.spinAngle < 360 - 6 * 36);
		assertEquals("X 2", l.amountLabel.getText());
		tap(l.claimButton);
		assertEquals(speakers + 2, GameApplication.getInstance().getItemCount(12));
		assertTrue(l.idle);

		// The server holds no medal for a second draw and refuses it: no spin, no medal spent, no reward.
		((Map<Integer, Integer>) account("items", null)).put(2, 0);
		// The client still shows 2 medals, so the app sends the draw, and the server, now holding
		// 0, refuses it.
		tap(l.startButton);
		waitFor("the refusal", 5000, () -> toastTexts().contains("非常抱歉，网络出现问题，无法为您进行抽奖，请稍候再试！"));
		assertEquals("2", l.countLabel.getText());
		assertEquals(speakers + 2, GameApplication.getInstance().getItemCount(12));
		assertTrue(l.idle);
		activity.onBackPressed();
		assertEquals(null, GameApp.gameView.getSubScene());
	}

	@Test
	public void withoutMedalsStartToastsAndPlusBuysOneWithGold() {
		sitDown();
		medals(0);
		gold = account("gold", null);
		// 5000 gold is too little to buy a medal.
		GameData.sessionId = account("gold", 5000L);
		LotteryScreen l = openLottery();
		tap(l.startButton);
		tap(l.buyMedalButton);
		assertEquals(Arrays.asList("非常抱歉，您已没有幸运奖牌，可点击[+]按钮购买。", "非常抱歉，您的金币不足"), toastTexts());
		assertEquals(0, (int) ((Map<Integer, Integer>) account("items", null)).get(2));

		GameData.sessionId = account("gold", 25000L);
		tap(l.buyMedalButton);
		assertEquals("1", l.countLabel.getText());
		assertEquals(1, (int) ((Map<Integer, Integer>) account("items", null)).get(2));
		// One medal costs 10000 gold, so 25000 − 10000 = 15000.
		assertEquals(15000L, (long) account("gold", null));
	}
}

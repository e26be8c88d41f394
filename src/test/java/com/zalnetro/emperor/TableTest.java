package com.zalnetro.emperor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnetro.AppTest;
import com.zalnetro.GameApp;
import com.zalnetro.prefs.PreferenceHelper;
import com.zalnetro.protocol.GameData;
import com.zalnetro.protocol.PlayerInfo;
import com.zalnetro.ui.Widget;
import com.zalnetro.ui2.SettingsScreen;

import org.junit.Test;

/** The card table against the stand-in table server and its four bots. */
public class TableTest extends AppTest {
	EmperorTable t;

	/**
	 * Enters a room from the hall's quick start. The table's sounds are switched off: it plays
	 * them from the socket thread, which Robolectric's MediaPlayer does not survive.
	 */
	void sit() {
		enterHall();
		PreferenceHelper.setBoolean(SettingsScreen.MUSIC_KEY, false);
		PreferenceHelper.setBoolean(SettingsScreen.MUSIC_BACK_KEY, false);
		tap((Widget) field(GameApp.gameView.getMainScene(), "quickStartButton"));
		waitFor("the table", 20000, () -> GameApp.gameView.getMainScene() instanceof EmperorTable);
		t = (EmperorTable) GameApp.gameView.getMainScene();
	}

	/** Starts a round; the stand-in shuffles with its own Random, seeded here for a known deal. */
	void deal(long seed) {
		((java.util.Random) field(standin.GameServer.class, "rnd")).setSeed(seed);
		tap(t.buttons[4]);
		waitFor("the deal", 10000, () -> t.guardView.getAllCards().length >= 33);
	}

	/** Plays on (throne, side, then the robot) until the round is over. */
	void finish() {
		long end = System.currentTimeMillis() + 60000;
		while (!t.roundOver) {
			assertTrue("the round did not end", System.currentTimeMillis() < end);
			Widget next = null;
			synchronized (GameApp.gameView) {
				for (int i = 6; i < 14 && next == null; i++) {
					if (t.buttons[i].isVisible()) {
						next = t.buttons[i];
					}
				}
				PlayerState s = t.gameState;
				if (next == null && s != null && s.trumpSuit == 3 && !s.dirty && !t.aiMode && !t.autoPlaying) {
					next = t.chatPanel.robotButton;
				}
			}
			if (next != null) {
				tap(next);
			}
			idle(100);
		}
	}

	String[] hand() {
		synchronized (GameApp.gameView) {
			byte[] cards = t.guardView.getAllCards();
			String[] s = new String[cards.length];
			for (int i = 0; i < s.length; i++) {
				s[i] = String.valueOf(cards[i]);
			}
			return s;
		}
	}

	@Test
	public void sitDownShowsTheSeatsAndTheClock() {
		sit();
		for (int pos = 0; pos < 5; pos++) {
			PlayerInfo p = t.playerViews[pos].userInfo;
			assertEquals((GameData.lastSeq + pos) % 5, p.serverId);
			assertEquals(p.nickname, t.playerNames[pos]);
			assertEquals(p.money, t.playerCoins[pos]);
			assertEquals("ready mark of seat " + pos, p.rank == 1, t.readySprites[pos].isVisible());
		}
		assertEquals(GameData.lastTime, t.playerViews[0].userInfo.userId);
		assertEquals(String.valueOf(GameData.sessionId), t.moneyLabel.getText());
		assertTrue(t.buttons[4].isVisible() && t.buttons[5].isVisible());
		assertTrue(t.clockSprites[0].isVisible());
		assertEquals(20000, t.clockTotals[0]);
	}

	@Test
	public void readyThenTheDealOf33SortedCards() {
		sit();
		deal(17);
		assertFalse(t.buttons[4].isVisible());
		byte[] cards = t.guardView.getAllCards();
		assertEquals(33, cards.length);
		byte[] sorted = cards.clone();
		HandAnalyzer.sortCards(sorted);
		assertArrayEquals(sorted, cards);
		for (int pos = 1; pos < 5; pos++) {
			assertTrue(t.playerViews[pos].handCards.isVisible());
			assertFalse(t.readySprites[pos].isVisible());
		}
		finish();
	}

	@Test
	public void abdicationPassesCard31AndTheOffer() {
		sit();
		// Seed 13 deals card 31 to the next chair, whose bot hand is too weak to take the throne.
		deal(13);
		waitFor("the offer", 10000, () -> t.buttons[6].isVisible() && t.buttons[7].isVisible());
		assertTrue(t.guardView.contains(t.guardView.getAllCards(), (byte) 31));
		assertEquals(34, t.guardView.getAllCards().length);
		tap(t.buttons[7]);
		waitFor("card 31 to leave", 10000, () -> t.guardView.getAllCards().length == 33);
		assertFalse(t.guardView.contains(t.guardView.getAllCards(), (byte) 31));
		assertFalse(t.buttons[6].isVisible());
		finish();
		assertTrue(t.gameState == null || t.gameState.emperorSeat != GameData.lastSeq);
	}

	@Test
	public void guardChoosesAnOpenGuardAndTheRolesShow() {
		sit();
		// Seed 1 deals the guard card 30 here and card 31 to a bot that takes the throne.
		deal(1);
		waitFor("the side buttons", 10000, () -> t.buttons[8].isVisible());
		assertTrue(t.buttons[9].isVisible());
		for (int i = 10; i < 14; i++) {
			assertFalse(t.buttons[i].isVisible());
		}
		tap(t.buttons[8]);
		waitFor("the roles", 10000, () -> t.playerViews[0].getRole() == 2);
		int emperor = t.toRelativePos(t.gameState.emperorSeat);
		assertTrue(emperor > 0);
		assertEquals(GameData.lastSeq, t.gameState.guardSeat);
		for (int pos = 1; pos < 5; pos++) {
			assertEquals(pos == emperor ? 1 : 4, t.playerViews[pos].getRole());
		}
		finish();
	}

	@Test
	public void selectReselectHintPlayAndPass() {
		sit();
		deal(17);
		waitFor("the throne offer", 10000, () -> t.buttons[6].isVisible());
		tap(t.buttons[6]);
		waitFor("my lead", 10000, () -> t.buttons[3].isVisible());
		assertFalse(t.buttons[0].isTouchable());
		assertFalse(t.buttons[3].isTouchable());
		// The last card is the lowest: a tap raises every card of its value.
		java.util.ArrayList<PokerCard> cards = t.guardView.cards;
		byte low = cards.get(cards.size() - 1).getCardValue();
		tap(cards.get(cards.size() - 1));
		assertArrayEquals(new byte[] {low, low}, t.guardView.getSelectedCards());
		assertTrue(t.buttons[3].isTouchable());
		tap(t.buttons[1]);
		assertEquals(0, t.guardView.getSelectedCards().length);
		assertFalse(t.buttons[3].isTouchable());
		tap(t.buttons[2]);
		byte[] first = t.guardView.getSelectedCards();
		tap(t.buttons[2]);
		byte[] play = t.guardView.getSelectedCards();
		assertTrue(play.length > 0 && first.length > 0 && !java.util.Arrays.equals(first, play));
		tap(t.buttons[3]);
		assertEquals(33 - play.length, t.guardView.getAllCards().length);
		waitFor("the play to be confirmed", 10000, () -> !t.playSending);
		assertEquals(33 - play.length, t.gameState.markers[GameData.lastSeq]);
		waitFor("my turn to follow", 10000, () -> t.buttons[0].isVisible());
		assertTrue(t.buttons[0].isTouchable());
		tap(t.buttons[0]);
		assertTrue(t.chatPassSprites[0].isVisible());
		assertFalse(t.buttons[3].isVisible());
		waitFor("the pass to be confirmed", 10000, () -> !t.playSending);
		assertEquals(33 - play.length, t.guardView.getAllCards().length);
		finish();
	}
}

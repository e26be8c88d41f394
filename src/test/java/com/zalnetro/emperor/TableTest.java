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
	 * Enters a room from the hall's quick start: the 初级场 (table type 1) the seeds below are
	 * for. Other tests spend or win the guest's gold, so it is brought back into that room's range
	 * first. The table's sounds are switched off: it plays them from the socket thread, which
	 * Robolectric's MediaPlayer does not survive.
	 */
	void sit() throws Exception {
		set(guest(), "gold", 5000, 2000, 250000);
		enterHall();
		quickStart();
		assertEquals(1, GameData.tableType);
	}

	/** The stand-in's account of the guest (Robolectric's device id is fixed), made if new. */
	static Object guest() throws Exception {
		standin.GameServer.start();
		return account(api("Login", "{\"imei\":\"020000000000mac\"}", "").getLong("uid"));
	}

	/** Sets an int or long field of the stand-in's account to value unless it is within [min, max]; returns the old value. */
	static long set(Object account, String name, long value, long min, long max) throws Exception {
		java.lang.reflect.Field f = account.getClass().getDeclaredField(name);
		f.setAccessible(true);
		long was = ((Number) f.get(account)).longValue();
		if (was < min || was > max) {
			if (f.getType() == int.class) {
				f.setInt(account, (int) value);
			} else {
				f.setLong(account, value);
			}
		}
		return was;
	}

	void quickStart() throws Exception {
		enter("quickStartButton");
	}

	/** Taps the hall's widget (a field of HallScreen, or roomItems[n]) that enters a room. */
	void enter(String hallWidget) throws Exception {
		PreferenceHelper.setBoolean(SettingsScreen.MUSIC_KEY, false);
		PreferenceHelper.setBoolean(SettingsScreen.MUSIC_BACK_KEY, false);
		Object hall = GameApp.gameView.getMainScene();
		tap((Widget) (hallWidget.startsWith("roomItems") ? ((Object[]) field(hall, "roomItems"))[hallWidget.charAt(9) - '0'] : field(hall, hallWidget)));
		waitFor("the table", 20000, () -> GameApp.gameView.getMainScene() instanceof EmperorTable);
		t = (EmperorTable) GameApp.gameView.getMainScene();
	}

	@org.junit.After
	public void ownTables() {
		System.clearProperty("standin.shareTables");
	}

	/** Starts a round; the stand-in shuffles with its own Random, seeded here for a known deal. */
	void deal(long seed) {
		((java.util.Random) field(standin.GameServer.class, "rnd")).setSeed(seed);
		tap(t.buttons[4]);
		waitFor("the deal", 10000, () -> t.myHand.getAllCards().length >= 33);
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
				if (next == null && s != null && s.tableStage == 3 && !s.outOfCards && !t.aiMode && !t.autoPlaying) {
					next = t.toolbar.robotButton;
				}
			}
			if (next != null) {
				tap(next);
			}
			idle(100);
		}
	}

	/** The result screen; on a won tenth round the ticket reward comes first, and is claimed here. */
	BalanceScreen result() {
		waitFor("the result", 10000, () -> GameApp.gameView.getSubScene() instanceof BalanceScreen);
		BalanceScreen b = (BalanceScreen) GameApp.gameView.getSubScene();
		if (!b.closeButton.isVisible()) {
			waitFor("the ticket reward", 10000, () -> b.countdown.isVisible());
			tap(b.countdown.claimButton);
			waitFor("the result's buttons", 10000, () -> b.closeButton.isVisible());
		}
		return b;
	}

	/** The position of the player with this uid, or -1; uid -1 finds a seated peer (uid over 10000 but not me). */
	int seated(long uid) {
		synchronized (GameApp.gameView) {
			for (int pos = 0; pos < 5; pos++) {
				PlayerInfo p = t.playerViews[pos].userInfo;
				if (p != null && (p.userId == uid || uid < 0 && p.userId > 10000 && p.userId != GameData.userId)) {
					return pos;
				}
			}
			return -1;
		}
	}

	static String[] values(byte[] cards) {
		String[] s = new String[cards.length];
		for (int i = 0; i < s.length; i++) {
			s[i] = String.valueOf(cards[i] & 15);
		}
		return s;
	}

	@Test
	public void sitDownShowsTheSeatsAndTheClock() throws Exception {
		sit();
		for (int pos = 0; pos < 5; pos++) {
			PlayerInfo p = t.playerViews[pos].userInfo;
			assertEquals((GameData.mySeat + pos) % 5, p.seatId);
			assertEquals(p.nickname, t.playerNames[pos]);
			assertEquals(p.money, t.playerCoins[pos]);
			assertEquals("ready mark of seat " + pos, p.readyState == 1, t.readySprites[pos].isVisible());
		}
		assertEquals(GameData.userId, t.playerViews[0].userInfo.userId);
		assertEquals(String.valueOf(GameData.sessionId), t.moneyLabel.getText());
		assertTrue(t.buttons[4].isVisible() && t.buttons[5].isVisible());
		assertTrue(t.clockSprites[0].isVisible());
		assertEquals(20000, t.clockTotals[0]);
	}

	@Test
	public void readyMarksThenTheDealOf33SortedCards() throws Exception {
		sit();
		// A second player at the table keeps the deal back until both are ready.
		try (Peer p = new Peer("peer-ready")) {
			waitFor("the peer at the table", 10000, () -> seated(p.uid) > 0);
			int pos = seated(p.uid);
			assertFalse(t.readySprites[pos].isVisible());
			p.send("{\"cmd\":1002}");
			waitFor("the peer's ready mark", 10000, () -> t.readySprites[pos].isVisible());
			assertFalse(t.readySprites[0].isVisible());
			deal(17);
		}
		assertFalse(t.buttons[4].isVisible());
		byte[] cards = t.myHand.getAllCards();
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
	public void abdicationPassesCard31AndTheOffer() throws Exception {
		sit();
		// Seed 13 deals card 31 to the next chair, whose bot hand is too weak to take the throne.
		deal(13);
		waitFor("the offer", 10000, () -> t.buttons[6].isVisible() && t.buttons[7].isVisible());
		assertTrue(t.myHand.contains(t.myHand.getAllCards(), (byte) 31));
		assertEquals(34, t.myHand.getAllCards().length);
		tap(t.buttons[7]);
		waitFor("card 31 to leave", 10000, () -> t.myHand.getAllCards().length == 33);
		assertFalse(t.myHand.contains(t.myHand.getAllCards(), (byte) 31));
		assertFalse(t.buttons[6].isVisible());
		// The previous seat's bot passes it on too, and the one before takes the throne.
		waitFor("the emperor", 10000, () -> t.gameState.tableStage >= 2);
		assertEquals(3, t.toRelativePos(t.gameState.emperorSeat));
		finish();
	}

	@Test
	public void guardChoosesAnOpenGuardAndTheRolesShow() throws Exception {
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
		assertEquals(GameData.mySeat, t.gameState.guardSeat);
		for (int pos = 1; pos < 5; pos++) {
			assertEquals(pos == emperor ? 1 : 4, t.playerViews[pos].getRole());
		}
		// A seat whose player left while the roles showed takes the round's end reset.
		PlayerSeat left = new PlayerSeat((byte) 1);
		left.setUserInfo(t.playerViews[emperor].userInfo);
		left.setRole(1);
		left.setUserInfo(null);
		left.setRole(-1);
		assertEquals(-1, left.getRole());
		finish();
	}

	@Test
	public void selectReselectHintPlayAndPass() throws Exception {
		sit();
		deal(17);
		waitFor("the throne offer", 10000, () -> t.buttons[6].isVisible());
		tap(t.buttons[6]);
		waitFor("my lead", 10000, () -> t.buttons[3].isVisible());
		assertFalse(t.buttons[0].isTouchable());
		assertFalse(t.buttons[3].isTouchable());
		// The last card is the lowest: a tap raises every card of its value.
		java.util.ArrayList<PokerCard> cards = t.myHand.cards;
		byte low = cards.get(cards.size() - 1).getCardValue();
		tap(cards.get(cards.size() - 1));
		assertArrayEquals(new byte[] {low, low}, t.myHand.getSelectedCards());
		assertTrue(t.buttons[3].isTouchable());
		tap(t.buttons[1]);
		assertEquals(0, t.myHand.getSelectedCards().length);
		assertFalse(t.buttons[3].isTouchable());
		tap(t.buttons[2]);
		byte[] first = t.myHand.getSelectedCards();
		tap(t.buttons[2]);
		byte[] play = t.myHand.getSelectedCards();
		assertTrue(play.length > 0 && first.length > 0 && !java.util.Arrays.equals(first, play));
		tap(t.buttons[3]);
		assertEquals(33 - play.length, t.myHand.getAllCards().length);
		waitFor("the play to be confirmed", 10000, () -> !t.playSending);
		assertEquals(33 - play.length, t.gameState.cardsLeft[GameData.mySeat]);
		waitFor("my turn to follow", 10000, () -> t.buttons[0].isVisible());
		assertTrue(t.buttons[0].isTouchable());
		tap(t.buttons[0]);
		assertTrue(t.chatPassSprites[0].isVisible());
		assertFalse(t.buttons[3].isVisible());
		waitFor("the pass to be confirmed", 10000, () -> !t.playSending);
		assertEquals(33 - play.length, t.myHand.getAllCards().length);
		finish();
	}

	@Test
	public void aLastHandOfOneValueGoesOutByItselfAtTableType0() throws Exception {
		enterHall();
		enter("roomItems0");
		assertEquals(0, GameData.tableType);
		// Seed 5, played by the hints, leaves five sixes after my last tapped play: at table type 0
		// sixes lead only as the whole hand, and that hand is led without a tap.
		deal(5);
		byte[] left = null;
		while (!t.roundOver) {
			idle(50);
			for (int i = 6; i < 14; i++) {
				if (t.buttons[i].isVisible()) {
					tap(t.buttons[i]);
					break;
				}
			}
			if (t.buttons[3].isVisible() && !t.playSending) {
				tap(t.buttons[2]);
				if (t.buttons[3].isVisible()) {
					tap(t.buttons[t.buttons[3].isTouchable() ? 3 : 0]);
				}
				left = t.myHand.getAllCards();
			}
		}
		assertArrayEquals(new String[] {"6", "6", "6", "6", "6"}, values(left));
		assertEquals(0, t.myHand.getAllCards().length);
	}

	@Test
	public void goldUnderTheRoomAfterARoundLeavesWithTheBuyOffer() throws Exception {
		sit();
		com.zalnetro.protocol.ServerInfo room = null;
		for (com.zalnetro.protocol.ServerInfo r : GameData.serverList) {
			room = r.venueId == GameData.roomId ? r : room;
		}
		// The stand-in's purse of this account is set just over the room's floor before a lost round.
		long was = set(guest(), "gold", room.minValue + 100, 0, -1);
		try {
			deal(6);
			finish();
			waitFor("the hall", 15000, () -> GameApp.gameView.getMainScene() instanceof com.zalnetro.ui2.HallScreen);
			assertTrue(GameData.sessionId < room.minValue);
			assertTrue(boxText().contains("您还需要" + (room.minValue - GameData.sessionId) + "金币，才能进入" + room.serverName));
		} finally {
			set(guest(), "gold", was, 0, -1);
		}
	}

	@Test
	public void aTenthWinShowsTheTicketRewardBeforeTheResult() throws Exception {
		// Before the app logs in, the guest's account (Robolectric's device id is fixed) is set one
		// win short of a tenth.
		Object me = guest();
		set(me, "win", set(me, "win", 0, Long.MIN_VALUE, Long.MAX_VALUE) / 10 * 10 + 9, 0, -1);
		sit();
		assertEquals(9, GameData.userInfo.winCount % 10);
		long tickets = GameData.saveTime;
		deal(17);
		finish();
		waitFor("the result", 10000, () -> GameApp.gameView.getSubScene() instanceof BalanceScreen);
		BalanceScreen b = (BalanceScreen) GameApp.gameView.getSubScene();
		waitFor("the ticket reward", 10000, () -> b.countdown.isVisible());
		assertFalse(b.closeButton.isVisible() || b.confirmButton.isVisible() || b.leaveButton.isVisible());
		assertEquals(tickets, GameData.saveTime);
		tap(b.countdown.claimButton);
		assertEquals(tickets + GameData.ticketReward, GameData.saveTime);
		waitFor("the result's buttons", 10000, () -> b.closeButton.isVisible() && !b.countdown.isVisible());
	}

	/** The stand-in's account for uid. */
	static Object account(long uid) {
		return ((java.util.Map<?, ?>) field(standin.GameServer.class, "accounts")).get((int) uid);
	}

	/** A call of the stand-in's HTTP API; extra carries "&uid=..&skey=..". */
	static org.json.JSONObject api(String action, String param, String extra) throws Exception {
		String q = "action=" + action + "&param=" + java.net.URLEncoder.encode(param, "UTF-8") + extra;
		String host = System.getProperty("server.host", "127.0.0.1");
		try (java.io.InputStream in = new java.net.URL("http://" + host + ":9191/api.php?" + q).openStream()) {
			return new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("data");
		}
	}

	@Test
	public void robotPlaysForMeUntilCancelled() throws Exception {
		sit();
		deal(17);
		waitFor("the throne offer", 10000, () -> t.buttons[6].isVisible());
		tap(t.buttons[6]);
		waitFor("my lead", 10000, () -> t.buttons[3].isVisible());
		tap(t.toolbar.robotButton);
		waitFor("the robot", 10000, () -> t.aiMode);
		assertTrue(t.cancelAiButton.isVisible() && t.aiPlayButton.isVisible());
		assertFalse(t.buttons[3].isVisible());
		waitFor("the robot's lead", 10000, () -> t.myHand.getAllCards().length < 33);
		tap(t.cancelAiButton);
		waitFor("the robot to stop", 10000, () -> !t.aiMode);
		assertFalse(t.cancelAiButton.isVisible() || t.aiPlayButton.isVisible());
		finish();
	}

	@Test
	public void backDuringARoundWarnsAndLeaveAfterItGoesToTheHall() throws Exception {
		sit();
		deal(17);
		activity.onBackPressed();
		assertTrue(boxText().contains("游戏期间"));
		tap(com.zalnetro.ui2.MessageBox.okButton);
		assertTrue(GameApp.gameView.getMainScene() == t);
		finish();
		tap(result().closeButton);
		activity.onBackPressed();
		waitFor("the hall", 10000, () -> GameApp.gameView.getMainScene() instanceof com.zalnetro.ui2.HallScreen);
		assertEquals(null, field(com.zalnetro.ui2.GameApplication.getInstance(), "connection"));
	}

	@Test
	public void seatTapShowsThePlayerAndKicksWhileCardsLast() throws Exception {
		sit();
		// The panel shows the head, medal and VIP badge of the player it shows now.
		UserInfoPanel info = new UserInfoPanel();
		info.updateInfo(1, "甲", "", "", 10, 50, 100, 1, 1, (byte) 1, 2, 1, 20);
		info.updateInfo(1, "", "", "", 0, 0, 0, 0, 0, (byte) 0, 0, 0, 0);
		info.updateInfo(1, "乙", "", "", 10, 50, 100, 2, 2, (byte) 1, 3, 0, 5);
		assertTrue(info.head.isVisible() && info.medal.isVisible());
		info.updateInfo(1, "丙", "", "", 10, 50, 100, 2, 2, (byte) 1, 3, 1, 5);
		info.updateInfo(1, "丁", "", "", 10, 50, 100, 2, 2, (byte) 1, 4, 0, 5);
		assertTrue(((com.zalnetro.ui.BitmapWrapper) field(info.vipLevel, "image")).getBitmap().sameAs(GameApp.createImage("userinfo/vip-4-grey.png").getBitmap()));
		assertTrue(((com.zalnetro.ui.BitmapWrapper) field(info.vipBase, "image")).getBitmap().sameAs(GameApp.createImage("userinfo/vip-base-grey.png").getBitmap()));
		com.zalnetro.ui2.GameApplication app = com.zalnetro.ui2.GameApplication.getInstance();
		for (int n = 0; n < 5; n++) {
			int cards = app.getItemCount(10);
			String kicked = t.playerNames[1];
			tap(t.playerViews[1]);
			UserInfoPanel panel = t.popupPanel;
			assertEquals(t.playerNames[1], panel.nameLabel.getText());
			assertEquals("金币：" + t.playerViews[1].userInfo.money, panel.coinsLabel.getText());
			assertTrue(panel.kickButton.isVisible() && panel.kickButton.isTouchable());
			tap(panel.kickButton);
			if (cards <= 0 && GameData.currentType <= 0) {
				assertTrue(boxText().contains("踢人卡"));
				return;
			}
			waitFor("the kick", 10000, () -> t.protectSprite != null && app.getItemCount(10) == cards - 1);
			waitFor("another bot in the seat", 10000, () -> !t.playerNames[1].isEmpty() && !t.playerNames[1].equals(kicked));
		}
		throw new AssertionError("no offer of a kick card");
	}

	@Test
	public void counterShowsTheCardsLeftOrOffersOne() throws Exception {
		sit();
		com.zalnetro.ui2.GameApplication app = com.zalnetro.ui2.GameApplication.getInstance();
		int counters = app.getItemCount(1);
		// A toolbar without a game ignores the counter and horn buttons.
		BottomToolbar bare = new BottomToolbar(null);
		assertTrue(bare.dispatchTouch(bare.calcButton, 0, 0) && bare.dispatchTouch(bare.hornButton, 0, 0));
		// With no counter to use and product 1 off the shop list, the button offers nothing.
		com.zalnetro.protocol.ProductInfo product = com.zalnetro.ui2.ShopScreen.findItemById(1);
		int free = GameData.currentIndex;
		GameData.productBackup.remove(product);
		GameData.currentIndex = 0;
		java.util.ArrayList<com.zalnetro.protocol.PayInfo> items = GameData.payList;
		GameData.payList = new java.util.ArrayList<>();
		try {
			assertTrue(t.toolbar.dispatchTouch(t.toolbar.calcButton, 0, 0));
			assertTrue(GameApp.gameView.getSubScene() == null);
		} finally {
			GameData.productBackup.add(product);
			GameData.currentIndex = free;
			GameData.payList = items;
		}
		deal(17);
		tap(t.toolbar.calcButton);
		if (counters <= 0 && GameData.currentIndex <= 0) {
			assertTrue(boxText().contains("算牌器"));
			tap(com.zalnetro.ui2.MessageBox.closeButton);
		} else {
			assertTrue(t.counterPanel.isVisible());
			waitFor("the counter's use", 10000, () -> app.getItemCount(1) == counters - 1 || GameData.currentIndex == 0);
			byte[] hand = t.myHand.getAllCards();
			int sixes = 0, twos = 0, big = 0;
			for (byte c : hand) {
				sixes += (c & 15) == 6 ? 1 : 0;
				twos += (c & 15) == 2 ? 1 : 0;
				big += (c & 15) == 15 ? 1 : 0;
			}
			assertEquals(String.valueOf(13 - sixes), t.counterPanel.labels[3].getText());
			assertEquals(String.valueOf(16 - twos), t.counterPanel.labels[12].getText());
			assertEquals(String.valueOf(4 - big), t.counterPanel.labels[14].getText());
		}
		finish();
	}

	@Test
	public void roundResultNamesRowsByChairThenLeaves() throws Exception {
		// The result rows are by chair: sit at chair 1 (a second player takes chair 0 first, then goes).
		sit();
		tap(t.buttons[5]);
		waitFor("the hall", 10000, () -> GameApp.gameView.getMainScene() instanceof com.zalnetro.ui2.HallScreen);
		try (Peer p = new Peer("peer-result")) {
			quickStart();
		}
		waitFor("another chair than 0, with bots", 10000, () -> GameData.mySeat > 0 && seated(-1) < 0);
		long gold = GameData.sessionId, score = GameData.score;
		deal(17);
		finish();
		BalanceScreen b = result();
		for (int n = 0; n < 5; n++) {
			int chair = n < BalanceScreen.rank.length ? BalanceScreen.rank[n] : BalanceScreen.otherRank[n - BalanceScreen.rank.length];
			assertEquals(t.playerViews[t.toRelativePos(chair)].userInfo.nickname, b.rankIcons[n].getText());
			if (chair == GameData.mySeat) {
				assertEquals(String.format("%+d", GameData.score - score), b.scoreTexts[n].getText());
				assertEquals(String.format("%+d", GameData.sessionId - gold), b.moneyTexts[n].getText());
			}
		}
		assertEquals(String.valueOf(GameData.sessionId), t.moneyLabel.getText());
		tap(b.leaveButton);
		waitFor("the hall", 10000, () -> GameApp.gameView.getMainScene() instanceof com.zalnetro.ui2.HallScreen);
	}

	@Test
	public void reconnectRestoresHandCountsRolesAndTurn() throws Exception {
		sit();
		deal(17);
		waitFor("the throne offer", 10000, () -> t.buttons[6].isVisible());
		tap(t.buttons[6]);
		waitFor("my lead", 10000, () -> t.buttons[3].isVisible());
		tap(t.buttons[2]);
		tap(t.buttons[3]);
		waitFor("my turn to follow", 10000, () -> t.buttons[0].isVisible() && !t.playSending);
		byte[] hand = t.myHand.getAllCards(), counts = t.gameState.cardsLeft.clone(), last = t.gameState.lastCards;
		int[] roles = new int[5];
		for (int pos = 0; pos < 5; pos++) {
			roles[pos] = t.playerViews[pos].getRole();
		}
		com.zalnetro.ui2.GameApplication app = com.zalnetro.ui2.GameApplication.getInstance();
		Object old = field(app, "connection"), card = t.myHand.cards.get(0);
		app.handler.sendEmptyMessage(7);
		// The restore deals the hand anew.
		waitFor("the restore", 10000, () -> field(app, "connection") != old && t.myHand.cards.get(0) != card);
		assertArrayEquals(hand, t.myHand.getAllCards());
		assertArrayEquals(counts, t.gameState.cardsLeft);
		assertArrayEquals(last, t.gameState.lastCards);
		for (int pos = 0; pos < 5; pos++) {
			assertEquals(roles[pos], t.playerViews[pos].getRole());
		}
		assertEquals(3, t.gameState.tableStage);
		assertTrue(t.buttons[0].isVisible() && t.buttons[3].isVisible());
		finish();
	}

	@Test
	public void aRoundThatEndedWhileAwayIsJoinedAgain() throws Exception {
		sit();
		deal(17);
		com.zalnetro.ui2.GameApplication app = com.zalnetro.ui2.GameApplication.getInstance();
		Object old = field(app, "connection");
		// The line drops unseen; the stand-in plays the round out for the seat and lets it go.
		leaveTable((com.zalnetro.packet.SocketClient) old);
		assertFalse(seatedAtTheStandIn(GameData.userId));
		app.handler.sendEmptyMessage(7);
		// The first join hears that the round is over (state 4); only the client's second join seats it.
		waitFor("the join again", 10000, () -> field(app, "connection") != old && seatedAtTheStandIn(GameData.userId));
	}

	@Test
	public void speakersOfOthersAndMineShowAtTheTable() throws Exception {
		sit();
		try (Peer p = new Peer("peer-speaker")) {
			waitFor("the peer at the table", 10000, () -> seated(p.uid) > 0);
			p.api("SubmitBroadcast", "{\"ctn\":\"有人吗\",\"w\":1}");
			waitFor("the peer's speaker", 10000, () -> t.speakerView.isVisible() && t.speakerView.speechText.getText().equals("有人吗"));
			assertEquals(p.login.getString("name") + "说:", t.speakerView.nameText.getText());
		}
		com.zalnetro.ui2.GameApplication app = com.zalnetro.ui2.GameApplication.getInstance();
		int horns = app.getItemCount(12), free = GameData.dataCount;
		if (horns <= 0 && free <= 0) {
			tap(t.toolbar.hornButton);
			assertTrue(boxText().contains("您没有喇叭了"));
			return;
		}
		type(t.toolbar.hornButton, t.toolbar.chatInput, "大家好");
		waitFor("my speaker", 10000, () -> t.speakerView.speechText.getText().equals("大家好")
				&& t.speakerView.nameText.getText().equals(GameData.nickname + "说:"));
		waitFor("a horn used", 10000, () -> app.getItemCount(12) + GameData.dataCount == horns + free - 1);
	}

	@Test
	public void kickedWithAnAmuletStaysElseLeavesWithTheBox() throws Exception {
		sit();
		com.zalnetro.ui2.GameApplication app = com.zalnetro.ui2.GameApplication.getInstance();
		try (Peer p = new Peer("peer-kicker")) {
			waitFor("the peer at the table", 10000, () -> seated(p.uid) > 0);
			for (int n = 0; n < 5; n++) {
				int amulets = app.getItemCount(11);
				p.send("{\"cmd\":1013,\"uid\":" + p.uid + ",\"sid\":" + p.chair() + ",\"duid\":" + GameData.userId + ",\"dsid\":" + GameData.mySeat + "}");
				if (amulets <= 0) {
					waitFor("the hall", 10000, () -> GameApp.gameView.getMainScene() instanceof com.zalnetro.ui2.HallScreen);
					assertTrue(boxText().contains("您已被玩家`" + p.login.getString("name") + "`无情的踢出房间"));
					return;
				}
				waitFor("the amulet", 10000, () -> t.protectSprite != null && app.getItemCount(11) == amulets - 1);
			}
		}
		throw new AssertionError("never kicked out");
	}

	/** Taps w, which opens box's input dialog, types text and confirms it. */
	void type(Widget w, com.zalnetro.ui.InputBox box, String text) {
		tap(w);
		((android.widget.EditText) field(box, "editText")).setText(text);
		((android.app.AlertDialog) field(com.zalnetro.ui.InputBox.class, "dialog")).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		idle(50);
	}

	/** Opens the chat once the 3 s since the last line (maybe another test's) have passed. */
	Object openChat() {
		waitFor("the cooldown", 4000, () -> System.currentTimeMillis() - (long) field(com.zalnetro.ui2.ChatLayer.class, "lastSendTime") >= 3000);
		tap(t.toolbar.chatButton);
		return com.zalnetro.ui2.ChatLayer.instance;
	}

	@Test
	public void chatTextShowsABubbleWithinTheWordListAndCooldown() throws Exception {
		sit();
		Object c = openChat();
		type((Widget) field(c, "inputField"), field(c, "inputField"), "大家好");
		tap((Widget) field(c, "sendButton"));
		assertTrue(GameApp.gameView.getSubScene() == null);
		waitFor("the bubble", 10000, () -> t.chatBubbles[0] != null && t.chatBubbles[0].getText().equals("大家好 "));
		// Within 3 s a second line is refused and the layer stays.
		tap(t.toolbar.chatButton);
		c = com.zalnetro.ui2.ChatLayer.instance;
		type((Widget) field(c, "inputField"), field(c, "inputField"), "再见");
		tap((Widget) field(c, "sendButton"));
		assertTrue(toastTexts().contains("您说话太过频繁，请稍等片刻。"));
		assertTrue(GameApp.gameView.getSubScene() == c);
		idle(3000);
		// A line or an edited phrase with a word of the list is refused and not sent.
		type((Widget) field(c, "inputField"), field(c, "inputField"), "客服在吗");
		tap((Widget) field(c, "sendButton"));
		assertTrue(toastTexts().contains("非常抱歉，您的输入中包含敏感词[客服]。"));
		assertTrue(GameApp.gameView.getSubScene() == c);
		tap((Widget) field(c, "wordTabButton"));
		Object row = ((java.util.List<?>) field(field(c, "wordScroll"), "children")).get(0);
		com.zalnetro.ui.TextLabel label = field(row, "wordLabel");
		String phrase = label.getText();
		type((Widget) field(row, "editButton"), field(row, "inputField"), "叫系统来");
		assertTrue(toastTexts().contains("非常抱歉，您的输入中包含敏感词。"));
		assertEquals(phrase, label.getText());
		type((Widget) field(c, "inputField"), field(c, "inputField"), "再见");
		tap((Widget) field(c, "sendButton"));
		waitFor("the second bubble", 10000, () -> t.chatBubbles[0] != null && t.chatBubbles[0].getText().equals("再见 "));
	}

	@Test
	public void emotesLockedPagesPhrasesAndPrivateChat() throws Exception {
		sit();
		Object c = openChat();
		tapAt(159 + 50, 202 + 50);
		waitFor("the emote", 10000, () -> t.emoteSprite != null);
		// Page 1 needs item 3, which the guest cannot get without paying: its product is offered.
		c = openChat();
		tap((Widget) field(c, "emotionTab1Button"));
		tapAt(159 + 50, 202 + 50);
		assertTrue(boxText().contains("购买" + com.zalnetro.ui2.ShopScreen.findItemById(3).productName));
		tap(com.zalnetro.ui2.MessageBox.closeButton);
		// A quick phrase goes out on a tap ...
		c = openChat();
		tap((Widget) field(c, "wordTabButton"));
		Object row = ((java.util.List<?>) field(field(c, "wordScroll"), "children")).get(0);
		tap((Widget) field(row, "wordLabel"));
		waitFor("the phrase", 10000, () -> t.chatBubbles[0] != null && t.chatBubbles[0].getText().startsWith("快点儿吧"));
		// ... and an edited phrase replaces it and is kept.
		c = openChat();
		tap((Widget) field(c, "wordTabButton"));
		row = ((java.util.List<?>) field(field(c, "wordScroll"), "children")).get(0);
		com.zalnetro.ui.TextLabel label = field(row, "wordLabel");
		String old = label.getText();
		try {
			type((Widget) field(row, "editButton"), field(row, "inputField"), "稍等");
			assertEquals("稍等 ", label.getText());
			assertEquals("稍等 ", PreferenceHelper.getString("word0"));
		} finally {
			type((Widget) field(row, "editButton"), field(row, "inputField"), old);
		}
		tap(com.zalnetro.ui2.ChatLayer.closeButton);
		// Private chat: the seat's popup opens the chat with the name in front.
		tap(t.playerViews[2]);
		tap(t.popupPanel.chatButton);
		assertEquals(t.playerNames[2] + ":", ((com.zalnetro.ui.InputBox) field(com.zalnetro.ui2.ChatLayer.instance, "inputField")).getText());
	}

	/**
	 * A second player at the table, speaking the table protocol over its own socket: it logs in
	 * over HTTP and joins the room the app sits in (or last sat in), then shares tables.
	 */
	class Peer implements java.io.Closeable {
		final String host = System.getProperty("server.host", "127.0.0.1");
		final java.net.Socket socket;
		final org.json.JSONObject login;
		final long uid;
		final java.util.List<org.json.JSONObject> got = new java.util.concurrent.CopyOnWriteArrayList<>();

		Peer(String imei) throws Exception {
			login = TableTest.api("Login", "{\"imei\":\"" + imei + "\"}", "");
			uid = login.getLong("uid");
			int port = 0;
			for (com.zalnetro.protocol.ServerInfo r : GameData.serverList) {
				port = r.venueId == GameData.roomId ? r.port : port;
			}
			socket = new java.net.Socket(host, port);
			new Thread(() -> {
				try {
					java.io.DataInputStream in = new java.io.DataInputStream(socket.getInputStream());
					while (true) {
						byte[] b = new byte[Integer.reverseBytes(in.readInt())];
						in.readFully(b);
						for (int i = 0; i < b.length; i++) {
							b[i] ^= 13;
						}
						got.add(new org.json.JSONObject(new String(b, "UTF-8")));
					}
				} catch (Exception e) {
					// closed
				}
			}).start();
			System.setProperty("standin.shareTables", "true");
			send("{\"cmd\":1001,\"skey\":\"" + login.getString("skey") + "\",\"ttp\":" + GameData.tableType + ",\"uid\":" + uid + ",\"tuid\":0}");
			waitFor("the peer's seat", 10000, () -> chair() >= 0);
		}

		int chair() {
			for (org.json.JSONObject o : got) {
				if (o.optInt("cmd") == 4001) {
					return o.optInt("sid");
				}
			}
			return -1;
		}

		org.json.JSONObject api(String action, String param) throws Exception {
			return TableTest.api(action, param, "&uid=" + uid + "&skey=" + login.getString("skey"));
		}

		void send(String json) throws Exception {
			byte[] b = json.getBytes("UTF-8");
			for (int i = 0; i < b.length; i++) {
				b[i] ^= 13;
			}
			java.io.DataOutputStream out = new java.io.DataOutputStream(socket.getOutputStream());
			out.writeInt(Integer.reverseBytes(b.length));
			out.write(b);
			out.flush();
		}

		@Override
		public void close() throws java.io.IOException {
			System.clearProperty("standin.shareTables");
			socket.close();
		}
	}
}

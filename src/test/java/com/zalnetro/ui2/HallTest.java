/*
 * Tests the hall screen end to end: room tiles, account labels, the notice ticker, the sign-in
 * card, mail, the speaker, free gold, the bag, sharing and quick buy. Each test logs in through
 * HallCase, usually with usedGuest() so no sign-in card appears, shapes the server account through
 * its fields, taps hall widgets and checks labels, toasts and message boxes. A new account starts
 * with 5000 gold, and every gold figure below is worked from that.
 */
package com.zalnetro.ui2;

import static java.util.Collections.singletonMap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.paysdk.PaySdk;
import com.zalnetro.GameApp;
import com.zalnetro.prefs.PreferenceHelper;
import com.zalnetro.protocol.GameData;
import com.zalnetro.share.ShareDialog;
import com.zalnetro.ui.Widget;

import org.junit.Test;

public class HallTest extends HallCase {
	Widget slot(int i) {
		// Slot 0 opens sharing, slot 1 the mail list and slot 7 the bag, as the tests below use
		// them.
		return ((Widget[]) field(hall(), "slotButtons"))[i];
	}

	static long now() {
		// Epoch seconds, the unit of the times in an account's "until" map.
		return System.currentTimeMillis() / 1000;
	}

	@Test
	public void hallShowsTheRoomsTheAccountAndRotatingNotices() throws Exception {
		// A VIP time one day ahead, with VIP points, makes the badge visible.
		Object me = usedGuest("vipPoints", 300, "until", singletonMap(16, now() + 86400));
		closeLayers();
		RoomItem[] rooms = field(hall(), "roomItems");
		assertEquals(3, rooms.length);
		assertEquals("底注|200|金币|2万-以上金币准入|", shown(rooms[2]));
		assertEquals("昵称:     " + field(me, "nick"), text(hall("nicknameLabel")));
		assertEquals("金币: 5000", text(hall("goldLabel")));
		assertTrue(hall("vipBadge").isVisible());
		Widget ticker = hall("messageLabel");
		String first = text(ticker);
		// Announcements rotate while there are no speaker lines, else the speaker lines (one line stays).
		waitFor("the next notice", 8000, () -> GameData.noticeList.size() == 1 || !text(ticker).equals(first));
		// Half a minute on: the hall asks for the rooms' player counts.
		GameApplication.getInstance().lastPlayInfoTime = 1;
		// Clearing venueInfo makes sure the counts checked next come from a fresh reply.
		GameData.venueInfo = null;
		waitFor("the player counts", 5000, () -> GameData.venueInfo != null && GameData.venueInfo.venueCounts.size() == 3);
	}

	/** The first login of a new account: the guide and the mail list come first, then the card. */
	SignInLayer signInCard() {
		Widget guide = hall("newGuideImage");
		// The guide may be absent, and its absence must not stop the test.
		if (guide != null) {
			tap(guide);
			activity.onBackPressed();
		}
		waitFor("the sign-in card", 5000, () -> GameApp.gameView.getSubScene() instanceof SignInLayer);
		return (SignInLayer) GameApp.gameView.getSubScene();
	}

	@Test
	public void signInCardShowsTheDayAndItsButtonRefreshesTheGold() throws Exception {
		// Yesterday as the last login, with 2 days logged, makes today day 3 of the card.
		guest("lastDay", java.time.LocalDate.now().minusDays(1).toString(), "logdays", 2);
		SignInLayer card = signInCard();
		Widget[] seals = field(card, "sealImages");
		assertTrue(shown(card).startsWith("第1天|+200|第2天|+300|第3天|+400|"));
		// Before the button, the seals run through day 2 only.
		assertTrue(seals[1].isVisible() && !seals[2].isVisible());
		assertEquals("金币: 5000", text(hall("goldLabel")));
		tap((Widget) field(card, "getButton"));
		assertTrue(seals[2].isVisible());
		// Claiming day 3 adds its 400: 5000 + 400 = 5400.
		assertEquals("金币: 5400", text(hall("goldLabel")));
		waitFor("the card to close", 5000, () -> GameApp.gameView.getSubScene() == null);
	}

	@Test
	public void mailSlotOpensTheMailListAndTheBadgeCountsNewMail() throws Exception {
		guest();
		SignInLayer card = signInCard();
		// The stored highest mail id is lowered before the card's button, so the badge counts the
		// mails above it.
		PreferenceHelper.setInt("maxmessageid", 1);
		tap((Widget) field(card, "getButton"));
		assertTrue(hall("messageBadge").isVisible());
		assertEquals("2", text(hall("messageCountLabel")));
		waitFor("the card to close", 5000, () -> GameApp.gameView.getSubScene() == null);
		tap(slot(1));
		String mail = shown(GameApp.gameView.getSubScene());
		// The list must show the mails' titles and texts in this order.
		assertTrue(mail, mail.matches(".*\\|新版本说明\\|    新增幸运抽奖和VIP特权。\\|.*\\|兑奖须知\\|.*\\|欢迎\\|.*"));
		// Opening the list clears the new-mail badge.
		assertFalse(hall("messageBadge").isVisible());
	}

	void say(String text) {
		tap(hall("speakerButton"));
		EditText box = field(hall("inputField"), "editText");
		box.setText(text);
		dialogOk();
	}

	@Test
	public void speakerSendsTheTextToTheTickerAndUsesOneSpeaker() throws Exception {
		Object me = usedGuest();
		closeLayers();
		say("大家好");
		waitFor("the speaker count", 10000, () -> GameApplication.getInstance().getItemCount(12) == 1);
		String line = "[ " + field(me, "nick") + " ]说：大家好";
		// The ticker shows each notice in turn, so the wait allows 5 s per notice plus 2 s before
		// the spoken line comes round.
		waitFor("the ticker", 5000L * GameData.noticeList.size() + 2000, () -> text(hall("messageLabel")).equals(line));
	}

	@Test
	public void withoutSpeakersTheButtonOffersToBuyOne() throws Exception {
		usedGuest("items", singletonMap(12, 0));
		closeLayers();
		tap(hall("speakerButton"));
		// With item 12 at 0, tapping the speaker offers to buy one for 500 gold.
		assertEquals("您没有喇叭了，确认支付500金币购买`喇叭`道具？", boxText());
		tap(MessageBox.okButton);
		assertEquals(1, GameApplication.getInstance().getItemCount(12));
		// 5000 - 500 = 4500.
		assertEquals("金币: 4500", text(hall("goldLabel")));
	}

	@Test
	public void brokePlayerGetsFreeGold() throws Exception {
		usedGuest("gold", 50L, "relief", 1);
		closeLayers();
		tap(hall("quickStartButton"));
		assertEquals("您的金币不足以继续进行游戏，点击确定领取免费金币，祝您玩的开心！", boxText());
		tap(MessageBox.okButton);
		assertEquals("系统免费赠送您1000金币！", lastToast());
		// 50 + 1000 = 1050.
		assertEquals("金币: 1050", text(hall("goldLabel")));
	}

	PropItemView tile(int type) {
		// Finds the bag tile of an item type; null if the bag has none.
		for (PropItemView v : all(GameApp.gameView.getSubScene(), PropItemView.class, new java.util.ArrayList<PropItemView>())) {
			if (v.item.typeId == type) {
				return v;
			}
		}
		return null;
	}

	@Test
	public void bagShowsCountsAndTimeLeftAndTheResetCardClearsTheScore() throws Exception {
		// The reset card's type is 8; VIP time for type 9 is 2 days, 1 hour and 1830 s ahead.
		Object me = usedGuest("exp", -30, "items", singletonMap(8, 1), "until", singletonMap(9, now() + 2 * 86400 + 3600 + 1830));
		closeLayers();
		tap(slot(7));
		Widget bag = GameApp.gameView.getSubScene();
		String s = shown(bag);
		// 1830 s is 30 min 30 s, so the seconds are dropped and the tile reads 2天1小时30分.
		assertTrue(s, s.startsWith("2个|3个|") && s.contains("|2天1小时30分|"));
		PropItemView reset = tile(8);
		assertEquals("1个", text(reset.label));
		tap(reset);
		dialogOk();
		assertEquals("恭喜，已成功将您的积分初始为0！", lastToast());
		assertEquals("0个", text(reset.label));
		assertEquals(0, GameData.score);
		// No VIP tile for an account that never had VIP; once it holds VIP, the next login's bag shows the time left.
		assertNull(tile(16));
		set(me, "until", singletonMap(16, now() + 86400 + 3600 + 1830));
		// Destroying the activity and entering the hall again forces a new login, which loads the
		// changed account.
		controller.pause().stop().destroy();
		enterHall();
		tap(slot(7));
		assertEquals("1天1小时30分", text(tile(16).label));
	}

	@Test
	public void brokeRefusedByTheServerGivesNothingAndTheNextOfferIsCoins() throws Exception {
		Object me = usedGuest("gold", 50L, "relief", 1);
		closeLayers();
		set(me, "relief", 0); // used up on another device
		tap(hall("quickStartButton"));
		tap(MessageBox.okButton);
		// The server refused, so no gift toast appears and the gold stays at 50.
		assertEquals(null, lastToast());
		assertEquals("金币: 50", text(hall("goldLabel")));
		tap(hall("quickStartButton"));
		// The beginner room needs 1000 gold, so 1000 - 50 = 950 is missing.
		assertEquals("您还需要950金币，才能进入初级场游戏。可充值2元补充20000金币。", boxText());
	}

	@Test
	public void resetCardRefusedByTheServerKeepsCountAndScore() throws Exception {
		Object me = usedGuest("exp", -30, "items", singletonMap(8, 1));
		closeLayers();
		set(me, "items", singletonMap(8, 0)); // used on another device
		tap(slot(7));
		PropItemView reset = tile(8);
		tap(reset);
		dialogOk();
		assertEquals("非常抱歉使用道具失败！", lastToast());
		assertEquals("1个", text(reset.label));
		// The score keeps its starting -30 because the server refused.
		assertEquals(-30, GameData.score);
	}

	@Test
	public void shareSlotOpensTheShareDialog() throws Exception {
		usedGuest();
		closeLayers();
		// Compares against the count before the tap, since the counter is static and other tests
		// may raise it.
		int before = ShareDialog.shown;
		tap(slot(0));
		assertEquals(before + 1, ShareDialog.shown);
	}

	@Test
	public void quickBuyPaysThroughBillingAndOnlyAPaidResultCredits() throws Exception {
		usedGuest();
		closeLayers();
		tap(hall("buyButton"));
		// Without a paid result from PaySdk, the first buy credits nothing.
		assertEquals("金币: 5000", text(hall("goldLabel")));
		PaySdk.paid = true;
		tap(hall("buyButton"));
		// 5000 + 60000 = 65000 once the payment reports paid.
		assertEquals("金币: 65000", text(hall("goldLabel")));
	}
}

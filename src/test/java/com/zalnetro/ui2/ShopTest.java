/*
 * Exercises the shop screen against standin.GameServer. Each test enters the hall, sets gold or
 * tickets with give, opens a tab through openShop, then checks the labels and the server's account
 * after a buy or an exchange. The server's copy is read through account, and the client's copy
 * through GameData fields and GameApplication item counts. A test can make the two disagree on
 * purpose to reach the server's own refusals. putBack runs after every test: it clears PaySdk.paid
 * and restores the saved balances, so no purchase carries into the next test.
 */
package com.zalnetro.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.paysdk.PaySdk;
import com.zalnetro.AppTest;
import com.zalnetro.GameApp;
import com.zalnetro.protocol.GameData;
import com.zalnetro.ui.Widget;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** The shop (J24): gold packs, props, VIP details; and its ticket exchange tab (J25). */
public class ShopTest extends AppTest {
	/**
	 * Both stay -1 until give runs; putBack restores the balances only when give saved them.
	 */
	long gold = -1;
	int tickets = -1;

	/** Gives the account this much gold and tickets (server and login copy); put back after. */
	void give(long gold, int tickets) {
		// The originals are read before the new values are written, so putBack gets the balance
		// from before the test.
		this.gold = account("gold", null);
		this.tickets = account("tickets", null);
		// A negative argument keeps the current value. The value account returns on a set goes
		// into GameData.sessionId and GameData.saveTime, which the shop shows as the client's gold
		// and tickets (give(1000, -1) makes the label "1000").
		GameData.sessionId = account("gold", gold < 0 ? this.gold : gold);
		GameData.saveTime = (int) account("tickets", tickets < 0 ? this.tickets : tickets);
	}

	@After
	public void putBack() {
		PaySdk.paid = false;
		if (gold >= 0) {
			account("gold", gold);
			account("tickets", tickets);
		}
	}

	ShopScreen openShop(int tab) {
		waitFor("the login to end", 5000, () -> field(GameApp.instance, "waitDialog") == null);
		// Slot button 6 of the hall opens the shop; tab 0 holds gold packs, tab 1 props and tab 2
		// the ticket exchange.
		tap(((Widget[]) field(GameApp.gameView.getMainScene(), "slotButtons"))[6]);
		waitFor("the shop", 5000, () -> GameApp.gameView.getMainScene() instanceof ShopScreen);
		ShopScreen s = (ShopScreen) GameApp.gameView.getMainScene();
		tap(s.tabs[tab]);
		return s;
	}

	@Test
	public void aPropBoughtWithCoinsChangesTheGoldAndTheItemCount() {
		enterHall();
		give(50000, -1);
		ShopScreen s = openShop(1);
		int counters = GameApplication.getInstance().getItemCount(1);
		tap(s.propItems[0].buyButton);
		assertEquals("您确认选择购买算牌器吗？价格为2000金币!购买成功会获得5个算牌器。（记录其他玩家每种牌剩余张数）", boxText());
		tap(MessageBox.okButton);
		assertEquals(Arrays.asList("恭喜您购买算牌器成功！"), toastTexts());
		// The counter costs 2000 gold, so 50000 − 2000 = 48000. One buy adds 5 counters (item 1)
		// both in the client's bag and in the server's items map.
		assertEquals(48000L, (long) account("gold", null));
		assertEquals("48000", s.coinCountLabel.getText());
		assertEquals(counters + 5, GameApplication.getInstance().getItemCount(1));
		assertEquals(counters + 5, (int) ((Map<Integer, Integer>) account("items", null)).get(1));
	}

	@Test
	public void shortOfCoinsOrRefusedTheBuyOnlyToasts() {
		enterHall();
		give(1000, -1);
		ShopScreen s = openShop(1);
		int counters = GameApplication.getInstance().getItemCount(1);
		tap(s.propItems[0].buyButton);
		// 1000 < 2000, so the app refuses on its own and the server is never asked.
		tap(MessageBox.okButton);
		assertEquals(1000L, (long) account("gold", null));
		// A stale balance passes the app's own check; the server refuses the sale.
		GameData.sessionId = 50000;
		tap(s.propItems[0].buyButton);
		tap(MessageBox.okButton);
		// Two toasts appear: the first from the app's own check, the second from the server's
		// refusal. Gold and counters stay unchanged on both sides.
		assertEquals(Arrays.asList("非常抱歉，您的金币不足购买算牌器。去游戏赢取金币或者直接购买金币吧！", "非常抱歉，购买算牌器失败！"),
				toastTexts());
		assertEquals(1000L, (long) account("gold", null));
		assertEquals(counters, GameApplication.getInstance().getItemCount(1));
	}

	@Test
	public void aGoldPackGoesToBillingAndOnlyAPaidOneAddsGold() {
		enterHall();
		give(1000, -1);
		ShopScreen s = openShop(0);
		ShopItemView pack = s.coinItems[1];
		assertEquals("获得5万金币，" + "再额外赠送1万金币" + "Hot", pack.descLabel.getText() + pack.giftLabel.getText() + pack.tagLabel.getText());
		// Pack 0 sells 20000 gold for 2 yuan. With PaySdk.paid false, billing answers unpaid and
		// nothing is credited.
		tap(s.coinItems[0].buyButton);
		assertEquals("您确认支付2元购买2万金币？\r\n客服电话：400-000-0000", boxText());
		tap(MessageBox.okButton);
		assertEquals(1000L, (long) account("gold", null));
		assertEquals("1000", s.coinCountLabel.getText());
		PaySdk.paid = true;
		tap(s.coinItems[0].buyButton);
		tap(MessageBox.okButton);
		// Once paid, 1000 + 20000 = 21000, both on the server and on the label.
		assertEquals(21000L, (long) account("gold", null));
		assertEquals("21000", s.coinCountLabel.getText());
	}

	@Test
	public void theVipLinkShowsTheDetailsAndBackClosesThemFirst() {
		enterHall();
		ShopScreen s = openShop(1);
		ShopItemView vip = s.propItems[s.propItems.length - 1];
		// The VIP item, type 16, is the last entry of the prop list.
		assertEquals(16, vip.item.typeId);
		for (int i = 0; i < 4; i++) {
			// Four drags scroll the prop list far enough for the VIP link to be tapped.
			dragAt(300, 500, 150);
		}
		tap(vip.vipDetailLink);
		assertNotNull(s.vipDescription);
		// The first back closes only the VIP details and keeps the shop; the second back leaves
		// for the hall.
		activity.onBackPressed();
		assertNull(s.vipDescription);
		assertTrue(GameApp.gameView.getMainScene() == s);
		activity.onBackPressed();
		waitFor("the hall", 5000, () -> GameApp.gameView.getMainScene() instanceof HallScreen);
	}

	@Test
	public void anExchangeSpendsTicketsAndAddsTheItem() {
		enterHall();
		give(-1, 20);
		ShopScreen s = openShop(2);
		// The exchange list is built only after the tab opens, so the test waits until its scroll
		// bar exists.
		waitFor("the exchange list", 10000, () -> s.exchangeList != null && s.exchangeList.scrollBar != null);
		assertEquals("20", s.coinCountLabel.getText());
		int speakers = GameApplication.getInstance().getItemCount(12);
		// Row 1 trades 5 tickets for 5 speakers (item 12), so 20 − 5 = 15.
		ExchangeItemView row = s.exchangeItems[1];
		tap(row.exchangeButton);
		assertEquals("你确认5兑奖券兑换喇叭x5吗？", boxText());
		tap(MessageBox.okButton);
		assertEquals(Arrays.asList("恭喜，兑换成功！"), toastTexts());
		assertEquals("15", s.coinCountLabel.getText());
		assertEquals(15, (int) account("tickets", null));
		assertEquals(speakers + 5, GameApplication.getInstance().getItemCount(12));
		assertEquals(speakers + 5, (int) ((Map<Integer, Integer>) account("items", null)).get(12));
	}

	@Test
	public void shortOfTicketsIsRefusedAndAPrizeNeedsAValidPhone() {
		enterHall();
		give(-1, 99);
		ShopScreen s = openShop(2);
		waitFor("the exchange list", 10000, () -> s.exchangeList != null && s.exchangeList.scrollBar != null);
		ExchangeItemView prize = s.exchangeItems[0];
		tap(prize.exchangeButton);
		// 99 tickets are too few for prize row 0. The app shows the box itself, and the server
		// balance stays at 99.
		assertEquals("非常抱歉您的兑换券不足，去玩游戏赚兑奖券吧！场次越高，赢的兑奖券越多哦~", boxText());
		tap(MessageBox.okButton);
		assertEquals(99, (int) account("tickets", null));

		// With 150 tickets the prize passes; it costs 100, since 50 are left afterwards.
		GameData.saveTime = (int) account("tickets", 150);
		tap(prize.exchangeButton);
		tap(MessageBox.okButton);
		enter(prize.phoneInput, "12345");
		// A 5-digit number is refused by the app before anything is sent. The 11-digit number goes
		// through and is stored on the account as mobile.
		assertEquals("请输入正确的手机号码!", boxText());
		tap(MessageBox.okButton);
		tap(prize.exchangeButton);
		tap(MessageBox.okButton);
		enter(prize.phoneInput, "13812345678");
		assertEquals("兑奖申请提交成功，我们将在一周内完成处理，请留意您的账户变化。", boxText());
		assertEquals(50, (int) account("tickets", null));
		assertEquals("13812345678", account("mobile", null));
	}

	@Test
	public void aRefusedExchangeIsShownOnceAndAPrizeWithoutItsOwnIconIsListed() throws Exception {
		enterHall();
		JSONArray awards = ((JSONObject) field(standin.GameServer.class, "cat")).getJSONArray("awards");
		// This award has tid 0 and so carries no item. It is appended at index 4 and removed again
		// in finally, because every test shares the catalogue.
		awards.put(new JSONObject("{\"id\": 5, \"name\": \"30元话费\", \"coin\": 300, \"tid\": 0, \"desc\": \"\", \"amt\": 0}"));
		try {
			give(-1, 0);
			GameData.goodsList = null; // as after a fresh start, the list is asked for anew
			ShopScreen s = openShop(2);
			waitFor("the exchange list", 10000, () -> s.exchangeList != null && s.exchangeList.scrollBar != null);
			// The name shows, so a prize with no item still gets a row.
			assertEquals("30元话费", s.exchangeItems[4].nameLabel.getText());
			// A stale balance passes the app's own check; the server refuses the exchange.
			GameData.saveTime = 20;
			tap(s.exchangeItems[1].exchangeButton);
			tap(MessageBox.okButton);
			// The server holds 0 tickets and refuses with errcode 1; the app shows a single box,
			// and after OK nothing else opens.
			assertEquals("非常抱歉，兑奖申请提交失败，请检查您的网络，稍后再试。", boxText());
			tap(MessageBox.okButton);
			assertNull(GameApp.gameView.getSubScene());
			assertEquals(0, (int) account("tickets", null));
		} finally {
			awards.remove(4);
		}
	}
}

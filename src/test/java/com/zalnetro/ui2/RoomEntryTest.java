/*
 * Drives room entry in the hall through the UI against standin.GameServer. Each test gives a guest
 * a chosen gold balance, taps a room or quick start, and checks either the table joined
 * (GameData.roomId) or the offer box that appears. Payments succeed only when a test sets
 * PaySdk.paid before tapping OK. noPassCardOnSale edits the server's catalogue, which lasts as
 * long as the JVM, so putBack must run after each test to restore the original prop list.
 */
package com.zalnetro.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.paysdk.PaySdk;
import com.zalnetro.GameApp;
import com.zalnetro.emperor.EmperorTable;
import com.zalnetro.prefs.PreferenceHelper;
import com.zalnetro.protocol.GameData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class RoomEntryTest extends HallCase {
	RoomItem room(int i) {
		// Room i's widget is read from the hall's private roomItems array; room(0) is the venue
		// with id 1, as roomTapEntersItsTable shows.
		return ((RoomItem[]) field(hall(), "roomItems"))[i];
	}

	/**
	 * The catalogue's original prop array while noPassCardOnSale is in force, so putBack can
	 * restore it; it stays null when the catalogue was not touched.
	 */
	JSONArray props;

	/** The stand-in's shop sells no pass card (type 9) during the test. */
	void noPassCardOnSale() throws Exception {
		standin.GameServer.start();
		JSONObject cat = field(standin.GameServer.class, "cat");
		props = cat.getJSONArray("props");
		JSONArray others = new JSONArray();
		for (int i = 0; i < props.length(); i++) {
			// The catalogue gets a new array without type 9, and props keeps the original object
			// untouched.
			if (props.getJSONObject(i).getInt("tid") != 9) {
				others.put(props.get(i));
			}
		}
		cat.put("props", others);
	}

	@After
	public void putBack() throws Exception {
		if (props != null) {
			((JSONObject) field(standin.GameServer.class, "cat")).put("props", props);
		}
	}

	void atTable(int venue) {
		// The table scene may take up to 20 s to appear; only then is the joined venue id checked.
		waitFor("the table", 20000, () -> GameApp.gameView.getMainScene() instanceof EmperorTable);
		assertEquals(venue, GameData.roomId);
	}

	@Test
	public void roomTapEntersItsTable() throws Exception {
		usedGuest();
		closeLayers();
		tap(room(0));
		atTable(1);
	}

	@Test
	public void quickStartTakesTheHighestRoomTheGoldFits() throws Exception {
		usedGuest("gold", 30000L);
		closeLayers();
		tap(hall("quickStartButton"));
		// 30000 gold fits room 3 but no higher room, so quick start picks room 3.
		atTable(3);
	}

	@Test
	public void goldBelowTheMinimumOffersCoinsAndAnUnpaidOfferCreditsNothing() throws Exception {
		usedGuest("gold", 50L);
		closeLayers();
		tap(room(0));
		// The box asks for 50 more gold, so room 0 needs at least 100. PaySdk.paid is still false,
		// so OK credits nothing and the gold stays at 50.
		assertEquals("您还需要50金币，才能进入新手场游戏。可充值2元补充20000金币。", boxText());
		tap(MessageBox.okButton);
		assertEquals("金币: 50", text(hall("goldLabel")));
		assertTrue(GameApp.gameView.getMainScene() instanceof HallScreen);
	}

	@Test
	public void withNoPassCardOnSaleGoldBelowTheMinimumOffersAndChargesCoins() throws Exception {
		noPassCardOnSale();
		usedGuest("gold", 50L);
		closeLayers();
		tap(room(0));
		assertEquals("您还需要50金币，才能进入新手场游戏。可充值2元补充20000金币。", boxText());
		PaySdk.paid = true;
		tap(MessageBox.okButton);
		// Once paid, the gold is 50 + 20000 = 20050.
		assertEquals("金币: 20050", text(hall("goldLabel")));
	}

	@Test
	public void withNoPassCardOnSaleGoldAboveTheMaximumOffersNothingToBuy() throws Exception {
		noPassCardOnSale();
		usedGuest("gold", 60000L);
		closeLayers();
		tap(room(0));
		idle(200);
		// 60000 is above the room's limit, and with no pass card for sale no box opens at all.
		assertEquals(null, GameApp.gameView.getSubScene());
		assertTrue(GameApp.gameView.getMainScene() instanceof HallScreen);
	}

	@Test
	public void goldAboveTheMaximumOffersThePassCardWhichLetsIn() throws Exception {
		usedGuest("gold", 60000L);
		closeLayers();
		tap(room(0));
		assertEquals("您的金币已经超出该房间上限，可支付2元购买’过关卡‘道具进入新手场场游戏。", boxText());
		PaySdk.paid = true;
		tap(MessageBox.okButton);
		// The bought pass card (item 9) is now in the bag, and the same tap lets the player in.
		assertTrue(GameApplication.getInstance().getItemCount(9) > 0);
		tap(room(0));
		atTable(1);
	}

	@Test
	public void anUnfinishedGameOffersToRejoinItsRoom() throws Exception {
		usedGuest();
		closeLayers();
		PreferenceHelper.setInt("roomid", 2);
		// A game started 5 minutes ago in room 2 is offered again, and OK joins room 2 rather than
		// the room that was tapped.
		PreferenceHelper.setLong("starttime", System.currentTimeMillis() - 5 * 60000);
		tap(room(0));
		assertEquals("您可能有未完成的牌局，点击确定后将自动进入此房间。", boxText());
		tap(MessageBox.okButton);
		atTable(2);
	}

	@Test
	public void aGameOverSixMinutesOldIsNotOfferedAgain() throws Exception {
		usedGuest();
		closeLayers();
		PreferenceHelper.setInt("roomid", 2);
		// At 7 minutes the saved game is ignored, so the limit lies between the two ages, and the
		// tap goes to room 0's venue 1.
		PreferenceHelper.setLong("starttime", System.currentTimeMillis() - 7 * 60000);
		tap(room(0));
		atTable(1);
	}
}

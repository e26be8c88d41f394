/*
 * Checks the rank screen's three tabs (score, gold and win rate) against the server's account
 * data, and which own rank each tab shows. openRank waits for the login's progress box to close,
 * taps the hall's sixth slot button, and then waits for the score tab to fill. server reads one
 * field of an account in GameServer's static accounts map by reflection, and rate rebuilds the
 * percentage text the screen should show.
 */
package com.zalnetro.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalnetro.AppTest;
import com.zalnetro.GameApp;
import com.zalnetro.protocol.GameData;
import com.zalnetro.ui.Widget;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

/** The rank lists (J23): score, gold and win-rate tabs. */
public class RankTest extends AppTest {
	RankScreen openRank() {
		waitFor("the login to end", 5000, () -> field(GameApp.instance, "waitDialog") == null);
		tap(((Widget[]) field(GameApp.gameView.getMainScene(), "slotButtons"))[5]);
		waitFor("the rank list", 5000, () -> GameApp.gameView.getMainScene() instanceof RankScreen);
		RankScreen r = (RankScreen) GameApp.gameView.getMainScene();
		// A non-null timeLabel marks the score tab as loaded.
		waitFor("the score tab", 10000, () -> r.timeLabel != null);
		return r;
	}

	static Object server(int uid, String name) {
		return field(((Map<Integer, ?>) field(standin.GameServer.class, "accounts")).get(uid), name);
	}

	static String rate(int win, int total) {
		// The rate shows two decimals and is "0.00%" when there are no games or no wins; 3 wins in
		// 8 games give "37.50%".
		return total > 0 && win > 0 ? new DecimalFormat("#0.00").format(win * 100.0 / total) + "%" : "0.00%";
	}

	@Test
	public void theThreeTabsShowTheScoreGoldAndWinRateLists() {
		enterHall();
		RankScreen r = openRank();
		// rankTime is in seconds, so it is multiplied by 1000 and shown to the hour.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:00", Locale.CHINA).format(new Date(GameData.userInfo.rankTime * 1000)),
				r.timeLabel.getText());
		assertEquals(GameData.score + "", r.myScoreLabel.getText());
		String own = "未上榜";
		for (int i = 0; i < r.rows.length; i++) {
			int uid = GameData.rankList.get(i).userId;
			assertEquals(server(uid, "nick"), r.rows[i].nameLabel.getText());
			assertEquals(server(uid, "exp") + "", r.rows[i].valueLabel.getText());
			assertEquals(ProfileScreen.levelNameOf((Integer) server(uid, "exp")), r.rows[i].extraLabel.getText());
			if (uid == GameData.userId) {
				// own holds the player's 1-based place if it is among the shown rows, and
				// otherwise the unranked text.
				own = (i + 1) + "";
			}
		}
		assertEquals(own, r.unrankedLabel.getText());
		assertEquals(GameData.rankList.get(0).name, r.prizeView.scores[0].getText());
		assertFalse(r.buyButton.isVisible());

		tap(r.tabTexts[1]);
		waitFor("the gold tab", 10000, () -> r.listReady && r.secondList != null);
		assertEquals(GameData.sessionId + "", r.myScoreLabel.getText());
		assertTrue(r.buyButton.isVisible());
		for (int i = 0; i < r.rows.length; i++) {
			// The gold tab's entries are held in GameData.friendList, and the win-rate tab's
			// entries in blackList.
			int uid = GameData.friendList.get(i).userId;
			assertEquals(server(uid, "gold") + "", r.rows[i].valueLabel.getText());
		}
		assertEquals(GameData.friendList.get(2).name, r.prizeView.scores[2].getText());

		// As for a player, the next tab takes a tap once the gold tab's progress box has gone.
		waitFor("the progress box to go", 10000, () -> field(GameApp.instance, "waitDialog") == null);
		tap(r.tabTexts[2]);
		waitFor("the win-rate tab", 10000, () -> r.listReady && r.thirdList != null);
		assertEquals(rate(GameData.userInfo.winCount, GameData.userInfo.gameCount), r.myScoreLabel.getText());
		for (int i = 0; i < r.rows.length; i++) {
			int uid = GameData.blackList.get(i).userId;
			assertEquals(rate((Integer) server(uid, "win"), (Integer) server(uid, "board")), r.rows[i].rateLabel.getText());
		}
		// The list shows at most 30 rows.
		assertEquals(Math.min(30, GameData.blackList.size()), r.rows.length);
	}

	@Test
	public void theOwnRankIsTheOneOnTheTabShown() throws Exception {
		enterHall();
		// Thirty players richer than the player push it off the gold list; its score puts it first.
		Map<Integer, Object> accounts = field(standin.GameServer.class, "accounts");
		java.lang.reflect.Method newAccount = standin.GameServer.class.getDeclaredMethod("newAccount", String.class);
		newAccount.setAccessible(true);
		java.util.List<Integer> added = new java.util.ArrayList<>();
		Object exp = account("exp", null);
		try {
			// The accounts are added while holding GameServer's LOCK, the same object held when
			// they are removed in finally.
			synchronized ((Object) field(standin.GameServer.class, "LOCK")) {
				for (int i = 0; i < 30; i++) {
					Object a = newAccount.invoke(null, (String) null);
					java.lang.reflect.Field gold = a.getClass().getDeclaredField("gold");
					gold.setAccessible(true);
					gold.set(a, 10000000L);
					added.add((Integer) field(a, "uid"));
				}
			}
			account("exp", 1000000);
			// Clearing both lists makes the screen fetch them again, so it picks up the changed
			// accounts.
			GameData.rankList = GameData.friendList = null; // as after a fresh start, the lists are asked for anew
			RankScreen r = openRank();
			assertEquals("1", r.unrankedLabel.getText());
			tap(r.tabTexts[1]);
			waitFor("the gold tab", 10000, () -> r.listReady && r.secondList != null);
			assertEquals("未上榜", r.unrankedLabel.getText());
		} finally {
			account("exp", exp);
			synchronized ((Object) field(standin.GameServer.class, "LOCK")) {
				// Removing the added uids from the key set takes those accounts out of the map.
				accounts.keySet().removeAll(added);
			}
			GameData.rankList = GameData.friendList = null;
		}
	}
}

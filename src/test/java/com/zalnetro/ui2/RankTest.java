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
		enterHall();
		waitFor("the login to end", 5000, () -> field(GameApp.instance, "waitDialog") == null);
		tap(((Widget[]) field(GameApp.gameView.getMainScene(), "slotButtons"))[5]);
		waitFor("the rank list", 5000, () -> GameApp.gameView.getMainScene() instanceof RankScreen);
		RankScreen r = (RankScreen) GameApp.gameView.getMainScene();
		waitFor("the score tab", 10000, () -> r.timeLabel != null);
		return r;
	}

	static Object server(int uid, String name) {
		return field(((Map<Integer, ?>) field(standin.GameServer.class, "accounts")).get(uid), name);
	}

	static String rate(int win, int total) {
		return total > 0 && win > 0 ? new DecimalFormat("##.00").format(win * 100.0 / total) + "%" : "0.00%";
	}

	@Test
	public void theThreeTabsShowTheScoreGoldAndWinRateLists() {
		RankScreen r = openRank();
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:00", Locale.CHINA).format(new Date(GameData.userInfo.registerTime * 1000)),
				r.timeLabel.getText());
		assertEquals(GameData.loadTime + "", r.myScoreLabel.getText());
		String own = "未上榜";
		for (int i = 0; i < r.rows.length; i++) {
			int uid = GameData.rankList.get(i).userId;
			assertEquals(server(uid, "nick"), r.rows[i].nameLabel.getText());
			assertEquals(server(uid, "exp") + "", r.rows[i].valueLabel.getText());
			assertEquals(ProfileScreen.levelNameOf((Integer) server(uid, "exp")), r.rows[i].extraLabel.getText());
			if (uid == GameData.lastTime) {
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
			int uid = GameData.friendList.get(i).userId;
			assertEquals(server(uid, "gold") + "", r.rows[i].valueLabel.getText());
		}
		assertEquals(GameData.friendList.get(2).name, r.prizeView.scores[2].getText());

		tap(r.tabTexts[2]);
		waitFor("the win-rate tab", 10000, () -> r.listReady && r.thirdList != null);
		assertEquals(rate(GameData.userInfo.winCount, GameData.userInfo.boardId), r.myScoreLabel.getText());
		for (int i = 0; i < r.rows.length; i++) {
			int uid = GameData.blackList.get(i).userId;
			assertEquals(rate((Integer) server(uid, "win"), (Integer) server(uid, "board")), r.rows[i].rateLabel.getText());
		}
		assertEquals(Math.min(30, GameData.blackList.size()), r.rows.length);
	}
}

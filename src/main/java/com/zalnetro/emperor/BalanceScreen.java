/*
 * Shows a results screen over the table as a pushed sub-scene. show copies the caller's per-seat
 * score changes, coin changes, card types and ranking into static fields, then builds the screen,
 * whose constructor reads them together with table.gameState. Each row gives a seat's name, rank
 * title, score, coins and card type: ranked seats come first, unranked seats after. The
 * constructor decides from the win count and the venue's balance limits whether the buttons start
 * hidden. onTick later either shows the reward countdown or hides the screen, logs out and opens a
 * buy dialog. Button touches arrive through dispatchTouch, and the close button and key code 4
 * pass through onConfirm's checks.
 */
package com.zalnetro.emperor;

import com.zalnetro.GameApp;
import com.zalnetro.Logger;
import com.zalnetro.pay.PayManager;
import com.zalnetro.protocol.GameData;
import com.zalnetro.protocol.ServerInfo;
import com.zalnetro.packet.request.LeaveRequest;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.ImageTextButton;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.OutlinedTextLabel;
import com.zalnetro.ui.RadialBackground;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;
import com.zalnetro.ui2.GameApplication;

import java.util.Date;

public class BalanceScreen extends RadialBackground implements TouchFilter {
	/**
	 * Seat indices in ranked order, copied from playerRank; row n of the screen shows seat
	 * rank[n].
	 */
	static byte[] rank;
	/**
	 * Seats from 0 to 4 that are absent from rank, in ascending order; assigned only when rank has
	 * fewer than five entries.
	 */
	static byte[] otherRank;
	static int[] _endGameMoney;
	static long[] _scoreChanges = null;
	/**
	 * Last filled slot of otherRank; reset to -1 on each show and incremented before each write.
	 */
	static int otherRankIndex = -1;
	static byte winType = -1;
	ImageView background2;
	static boolean leaving = false;
	/**
	 * The scored argument of show, added to GameData.sessionId when comparing against the venue
	 * limits.
	 */
	static long offset = 0;
	static BalanceScreen instance;
	static EmperorTable table;
	static long startTime = 0;
	int clicked = 0;
	/**
	 * posTime is the construction time in ms, and timeFlag stays true until onTick acts on the
	 * 2000 ms mark.
	 */
	long posTime = 0;
	boolean timeFlag = false;
	/**
	 * isEmp and isLess_F_J record which venue limit the balance crossed; onConfirm and onTick read
	 * them again later.
	 */
	boolean isEmp = false;
	boolean isLess_F_J = false;
	/**
	 * Venue entry whose venueId matches GameData.roomId, or null when none matches.
	 */
	ServerInfo si = null;
	static byte[] _typeData = null;

	public static void show(EmperorTable table, long[] longs, int[] ints, byte[] playerRank,
			byte[] cardTypes, byte _winType, long scored, long startTime_) {
		// Copies go into fresh arrays. The loop runs over longs.length, so ints and cardTypes need
		// at least that many entries.
		otherRankIndex = -1;
		_endGameMoney = new int[ints.length];
		_scoreChanges = new long[longs.length];
		_typeData = new byte[cardTypes.length];
		for (int i = 0; i < longs.length; i++) {
			_endGameMoney[i] = ints[i];
			_typeData[i] = cardTypes[i];
			_scoreChanges[i] = longs[i];
			Logger.debug(null,
					"_endGameMoney[j] = " + _endGameMoney[i]);
		}
		rank = new byte[playerRank.length];
		Logger.debug(null, "rank.length = "
				+ playerRank.length);
		for (int i = 0; i < playerRank.length; i++) {
			rank[i] = playerRank[i];
		}
		
		// Example: playerRank {2,0,4} gives otherRank {1,3}. A seat is added when the inner scan
		// reaches the last ranked entry without a match, so an empty playerRank adds none.
		if (rank.length<5) {
			otherRank = new byte[5-playerRank.length];
			Logger.debug(null, "_otherRank.length = "
					+ otherRank.length);
			// collect the seats that are missing from the ranking
			for (int i = 0; i < 5; i++) {
				for (int j = 0; j < playerRank.length; j++) {
					if (i == playerRank[j]) {
						break;
					}
					if (j == playerRank.length - 1) {
						otherRankIndex++;
						Logger.debug(null, "otherRankIndex = "+otherRankIndex);
						otherRank[otherRankIndex] = (byte) i;
					}
				}
			}
		}

		// These statics must be set before the constructor runs, because it reads table, winType,
		// offset and the arrays.
		BalanceScreen.table = table;
		BalanceScreen.winType = _winType;
		BalanceScreen.offset = scored;
		BalanceScreen.startTime = startTime_;
		BalanceScreen instance_ = new BalanceScreen();
		instance = instance_;
		GameApp.gameView.pushSubScene(instance_);
		table.onPause();
	}

	public static void hide() {
		if (instance != null) {
			// Pops the top sub-scene once any screen has been shown.
			GameApp.gameView.popSubScene();
		}
	}

	final static String[] rankTitles = { "头客", "二客", "三客", "二拉", "大拉" };

	final static String[] cardTypeNames = { "明保", "明反", "暗保", "暗反", "明独", "暗独",
			"皇帝" };

	ImageView winTypeImage;
	TextLabel[] headers;
	OutlinedTextLabel[] rankIcons;
	OutlinedTextLabel[] scoreTexts;
	OutlinedTextLabel[] moneyTexts;
	OutlinedTextLabel[] titleTexts;
	OutlinedTextLabel[] typeTexts;
	ImageTextButton confirmButton;
	ImageTextButton leaveButton;
	ImageTextButton closeButton;
	boolean emp = false;
	RewardTicketPage countdown;
	boolean ready = false;

	private BalanceScreen() {
		super(0x7F000000);

		background2 = new ImageView("bh/balancebg.png");
		background2.setX(218);
		background2.setY(0);
		addChild(background2);

		// winType 0 uses image 0. emp becomes true when winType 1 meets my seat being the emperor
		// or guard seat, or when winType 2 meets my seat being neither; the reverse pairings use
		// image 2.
		if (winType == 0) {
			winTypeImage = new ImageView("bh/wintype0.png");
		} else if (winType == 1
				&& (table.gameState.emperorSeat == GameData.mySeat
						|| table.gameState.guardSeat == GameData.mySeat)
				|| winType == 2
				&& (table.gameState.emperorSeat != GameData.mySeat
						&& table.gameState.guardSeat != GameData.mySeat)) {
			winTypeImage = new ImageView("bh/wintype1.png");
			emp = true;
		} else if (winType == 1
				&& (table.gameState.emperorSeat != GameData.mySeat
						&& table.gameState.guardSeat != GameData.mySeat)
				|| winType == 2
				&& (table.gameState.emperorSeat == GameData.mySeat
						|| table.gameState.guardSeat == GameData.mySeat)) {
			winTypeImage = new ImageView("bh/wintype2.png");
		}
		Logger.debug(null,
				"new Balance winType=" + winTypeImage
						+ ",gameFrame._gameData._CurrentEmperor = "
						+ (int) table.gameState.emperorSeat);

		winTypeImage.setX(218);
		winTypeImage.setY(32);
		addChild(winTypeImage);

		String[] cs = { "呢称", "名次", "积分", "金币", };
		headers = new TextLabel[cs.length];
		// The name header sits at x 332, and the others step 60 px from 448 to give 448, 508 and
		// 568, in line with the title, score and money columns of addRankRow.
		for (int n = 0; n < headers.length; n++) {
			headers[n] = new TextLabel(cs[n], 0xFF4D4941, 20);
			if (n == 0) {
				headers[n].setX(332);
			} else {
				headers[n].setX(448 + (n - 1) * 60);
			}
			headers[n].setY(182);
			addChild(headers[n]);
		}

		// Row arrays are sized by _endGameMoney.length. Ranked seats fill rows from 0, and
		// otherRank seats continue from index rank.length.
		int playerCount = _endGameMoney.length;
		rankIcons = new OutlinedTextLabel[playerCount];
		scoreTexts = new OutlinedTextLabel[playerCount];
		moneyTexts = new OutlinedTextLabel[playerCount];
		titleTexts = new OutlinedTextLabel[playerCount];
		typeTexts = new OutlinedTextLabel[playerCount];

		for (int i = 0; i < rank.length; i++) {
			addRankRow(i, rank[i]);
		}

		if (otherRank != null&&rank.length < playerCount) {
			for (int i = 0; i < otherRank.length; i++) {
				addRankRow(i + rank.length, otherRank[i]);
			}
		}
		Logger.debug(null, "new Balance  showRankData");
		confirmButton = new ImageTextButton(GameApp.createImage("common/button"
				+ "10" + ".png"), GameApp.createImage("common/button" + "10"
				+ ".png"), GameApp.createImage("common/button" + "02" + ".png"),
				150, 69, "开始", 45, -1, -1, 2, 0xFF48772A, 0xFF48772A, -1,
				0xFF48772A, -1);
		confirmButton.setX(316);
		confirmButton.setY(396);
		confirmButton.eventListener.addFilter(this);
		addChild(confirmButton);

		leaveButton = new ImageTextButton(GameApp.createImage("common/button"
				+ "10" + ".png"), GameApp.createImage("common/button" + "10"
				+ ".png"), null, 150, 69, "离开", 45, -1, -1, 2, 0xFF48772A,
				0xFF48772A, -1, 0xFF48772A, -1);
		leaveButton.setX(494);
		leaveButton.setY(396);
		addChild(leaveButton);
		leaveButton.eventListener.addFilter(this);

		closeButton = new ImageTextButton("chat/close0.png", "chat/close1.png");
		closeButton.setX(666);
		closeButton.setY(17);
		addChild(closeButton);
		closeButton.eventListener.addFilter(this);
		closeButton.setVisible(true);
		
		// A positive winCount that is a multiple of 10, on an emperor-side win, hides every
		// button until the countdown in onTick finishes.
		if (GameData.winCount > 0 && GameData.winCount % 10 == 0 && emp) {
			closeButton.setVisible(false);
			confirmButton.setVisible(false);
			leaveButton.setVisible(false);
		} 
		int max = 0;
		int min = 0;
		// Finds the venue for the current room. min takes its maxValue and max its minValue, and
		// both stay 0 if no venue matches.
		for (int m = 0; m < GameData.serverList.size(); m++) {
			if (GameData.serverList.get(m).venueId == GameData.roomId) {
				si = GameData.serverList.get(m);
				max = si.minValue;
				min = si.maxValue;
				break;
			}
		}
		
		// Above the upper limit, which is checked only when it is nonzero, the buttons stay hidden
		// without item 9. Below the lower limit they stay hidden when sessionId is under ten times
		// bmValue or item 9 is missing; for example, bmValue 50 needs a sessionId of at least 500.
		if(GameData.sessionId + offset > min&&min!=0){
			isEmp = true;
			if(GameApplication.getInstance().getItemCount(9)<=0){
				closeButton.setVisible(false);
				confirmButton.setVisible(false);
				leaveButton.setVisible(false);
			}
		}else if(GameData.sessionId + offset < max){
			isLess_F_J = true;
			if(GameData.sessionId<si.bmValue*10||GameApplication.getInstance().getItemCount(9)<=0){
				closeButton.setVisible(false);
				confirmButton.setVisible(false);
				leaveButton.setVisible(false);
			}
		}

		// The reward countdown starts hidden; onTick reveals it 2000 ms after posTime when the
		// win-count condition holds.
		countdown = new RewardTicketPage();
		countdown.setX(288);
		countdown.setY(30);
		addChild(countdown);
		countdown.setVisible(false);

		// Starts the timer that onTick measures from.
		timeFlag = true;
		posTime = new Date().getTime();

		table.hideTimerButtons();

		// Cleared only after the reads above and hideTimerButtons; later readers of table.gameState
		// see null.
		table.gameState = null;
	}

	/**
	 * n is the row index, with y = n*36 + 221, so row 2 sits at 293; i is the seat whose name,
	 * score, money and card type fill the row. When fewer than five seats are ranked, every
	 * unranked row shares the title rankTitles[rank.length]; with three ranked, rows 3 and 4 both
	 * use rankTitles[3].
	 */
	private void addRankRow(int n, int i) {
		rankIcons[n] = new OutlinedTextLabel(table.playerNamesCache[i], 18, 0xFF4D4941,
				0xFF4D4941, 0, 0xFF4D4941, 0xFF4D4941, 0xFF4D4941,
				0xFF4D4941, 0xFF4D4941);
		rankIcons[n].setX(277);
		rankIcons[n].setY(n * 36 + 221);
		addChild(rankIcons[n]);

		String rt = rankTitles[n];
		if (rank.length<5&&n>= rank.length) {
			rt = rankTitles[rank.length];
		}
		titleTexts[n] = new OutlinedTextLabel(rt, 18, 0xFF4D4941, 0xFF4D4941, 0,
				0xFF4D4941, 0xFF4D4941, 0xFF4D4941, 0xFF4D4941, 0xFF4D4941);
		titleTexts[n].setX(448);
		titleTexts[n].setY(n * 36 + 221);
		addChild(titleTexts[n]);

		// Non-negative values get a leading plus, so 0 shows as +0 and -5 as -5.
		String scoreStr = _scoreChanges[i] + "";
		if (_scoreChanges[i] >= 0)
			scoreStr = "+" + _scoreChanges[i];
		scoreTexts[n] = new OutlinedTextLabel(scoreStr, 18, 0xFF4D4941,
				0xFF4D4941, 0, 0xFF4D4941, 0xFF4D4941, 0xFF4D4941, 0xFF4D4941,
				0xFF4D4941);
		scoreTexts[n].setX(509);
		scoreTexts[n].setY(n * 36 + 223);
		addChild(scoreTexts[n]);

		String moneyStr = _endGameMoney[i] + "";
		if (_endGameMoney[i] >= 0)
			moneyStr = "+" + _endGameMoney[i];

		moneyTexts[n] = new OutlinedTextLabel(moneyStr, 18, 0xFF4D4941,
				0xFF4D4941, 0, 0xFF4D4941, 0xFF4D4941, 0xFF4D4941, 0xFF4D4941,
				0xFF4D4941);
		moneyTexts[n].setX(569);
		moneyTexts[n].setY(n * 36 + 223);
		addChild(moneyTexts[n]);

		String ctn;
		// Card type 10 maps to the last name. Other ids index cardTypeNames at id - 3, so they
		// must lie from 3 to 9, and id 3 gives the first name.
		int id = _typeData[i];
		if (id == 10) {
			ctn = cardTypeNames[6];
		} else
			ctn = cardTypeNames[id - 3];

		typeTexts[n] = new OutlinedTextLabel(ctn, 18, 0xFF4D4941, 0xFF4D4941, 0,
				0xFF4D4941, 0xFF4D4941, 0xFF4D4941, 0xFF4D4941, 0xFF4D4941);
		typeTexts[n].setX(649);
		typeTexts[n].setY(n * 36 + 221);
		addChild(typeTexts[n]);
	}

	@Override
	public boolean dispatchTouch(Widget widget, int x, int y) {
		// Confirm detaches this filter, removes the extra background and hides the screen, then
		// hides the hand views and card counts of all five seats.
		if (widget == confirmButton) {
			if (confirmButton != null) {
				confirmButton.eventListener.removeFilter(this);
			}
			if (background2 != null) {
				removeChild(background2);
				background2 = null;
			}
			BalanceScreen.hide();
			leaving = true;
			for (int i = 0; i < 5; i++) {
				table.handViews[i].setVisible(false);
				table.playerViews[i].handCards.setVisible(false);
				table.playerViews[i].cardCountText.setVisible(false);
			}

			// If the round is over, the table is reset and leaving is cleared at once. Otherwise
			// my hand is hidden, the first ready sprite is shown and leaving stays true.
			if (table.roundOver) {
				table.resetForNewRound();
				leaving = false;
			} else {
				table.myHand.setVisible(false);
				table.readySprites[0].setVisible(true);
			}
		} else if (widget == leaveButton) {
			if (background2 != null) {
				removeChild(background2);
				background2 = null;
			}
			BalanceScreen.hide();
			table.onLogout();
		} else if (widget == closeButton) {
			onConfirm();
		}
		// Returns true for every widget, including ones not matched above.
		return true;
	}

	/**
	 * Closing is refused while the countdown runs without an award, or while a balance check above
	 * lacks item 9. The lower balance case also passes once ready is set. The first accepted call
	 * hides the screen; later ones send LeaveRequest.
	 */
	public void onConfirm() {
		if ((GameData.winCount <= 0 || GameData.winCount % 10 != 0 || countdown.awarded || !emp)
				&& (!isEmp || GameApplication.getInstance().getItemCount(9) > 0)
				&& (!isLess_F_J || GameData.sessionId >= si.bmValue * 10
						&& GameApplication.getInstance().getItemCount(9) > 0 || ready)) {
			clicked++;
			if (clicked <= 1) {
				if (background2 != null) {
					removeChild(background2);
					background2 = null;
				}
				BalanceScreen.hide();
			} else {
				LeaveRequest packet = new LeaveRequest();
				GameApplication.getInstance().sendCommand(packet);
			}
		}
	}

	@Override
	public void keyUp(int keyCode) {
		switch (keyCode) {
		case 4:// close
			onConfirm();
			break;
		default:
			break;
		}
	}

	/**
	 * Changes the visibility of every child of the static instance, the countdown included; this
	 * is why onTick shows the countdown only after hiding everything.
	 */
	public void setAllEnabled(boolean b) {
		for (Widget child : instance.children) {
			child.setVisible(b);
		}
	}

	@Override
	public void onTick(long now) {
		// ready is set once 2500 ms have passed since posTime, but only while timeFlag is still
		// true; the branches below clear timeFlag at the 2000 ms mark.
		if (!ready && timeFlag && now - posTime >= 2500) {
			ready = true;
		}
		if (GameData.winCount > 0 && GameData.winCount % 10 == 0 && emp) {
			// At 2000 ms every child is hidden and then the countdown is shown; the order matters,
			// because setAllEnabled would hide the countdown as well.
			if (timeFlag && now - posTime >= 2000) {
				timeFlag = false;
				posTime = 0;
				setAllEnabled(false);
				countdown.setVisible(true);
			}
			if (countdown != null && countdown.awarded) {
				if (now - countdown.awardTime >= 2000) {
					// Moving awardTime 600000 ms ahead keeps this block from firing again on later
					// ticks, so the buttons are restored only once.
					countdown.awardTime = now + 10 * 60 * 1000;
					setAllEnabled(true);
					countdown.setVisible(false);
				}
			}
		} else {
			// Otherwise, at 2000 ms the constructor's balance checks are repeated. If they still
			// fail, the screen hides, the table logs out and the buy dialog opens, with argument 3
			// for the upper limit and 1 for the lower one.
			if (timeFlag && now - posTime >= 2000) {
				timeFlag = false;
				posTime = 0;
				if (isEmp) {
					if(GameApplication.getInstance().getItemCount(9)<=0){
						BalanceScreen.hide();
						table.onLogout();
						GameApplication.getInstance().showBuyDialog(si, 3);
					}
				}else if(isLess_F_J){
					if(GameData.sessionId<si.bmValue*10||GameApplication.getInstance().getItemCount(9)<=0){
						BalanceScreen.hide();
						table.onLogout();
						GameApplication.getInstance().retryCount=PayManager.STATE_BUYING;
						GameApplication.getInstance().showBuyDialog(si, 1);
					}
				}
			}
		}
	}
}

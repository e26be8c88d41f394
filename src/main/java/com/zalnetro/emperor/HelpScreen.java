/*
 * Builds a four-tab help screen from static text arrays. The constructor turns each array into a
 * column of labels inside one of three scrollable panels. The panels share one size and position,
 * and only the rules panel starts visible. The screen registers itself as the touch filter on the
 * back button and on every tab. dispatchTouch then matches the source widget by identity,
 * switching panel visibility and tab selection, and keyUp feeds the back key into that same path.
 */
package com.zalnetro.emperor;

import com.zalnetro.GameApp;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.RadialBackground;
import com.zalnetro.ui.Widget;
import com.zalnetro.ui2.GameApplication;
import com.zalnetro.ui2.MainMenuScreen;

public class HelpScreen extends RadialBackground implements
		com.zalnetro.ui.TouchFilter {
	/**
	 * The length of this array sets the size of tabButtons, but dispatchTouch handles only indices
	 * 0 to 3, so adding a title also needs a new branch there.
	 */
	static final String[] tabTitles = new String[] { "游戏规则", "常见问题", "联系我们",
			"建议反馈" };

	/**
	 * Each string becomes one label. The heading indices tested in the constructor are positions
	 * in this array, so inserting or removing a line changes which lines get the heading style.
	 * The final empty string adds a blank label at the bottom.
	 */
	static final String[] ruleLines = new String[] { "一、 保皇基本规则",
			"    牌中有一张带有权杖标记的大王牌称作皇牌，谁抓到可以当皇帝，如果没有实",
			"力当皇帝，可以让位给上家。牌中有一张带有权杖标记的小王牌称作侍卫牌，该牌",
			"持有者为皇帝的侍卫，与皇帝二人联手配合对抗其余三人，先出完牌的一方获胜。",
			"如果5家都让位不登基视为本局结束，计算消耗继续发牌开局。",
			"二、 需要游戏道具：", "    4副游戏扑克 ，去掉 3、4、5，再去掉 3个 6，共有 165张纸牌。保证人手 ",
			"33张牌。", "三、 游戏规则：", "    必须 5 个人参与游戏，抓到皇的玩家先出，皇和保是同伙，其余是一伙。",
			"按逆时针方向出牌，先出完所有牌者为“头客”，第二名为“二客”，第三名为“三客”，",
			"第四名为 “二拉”，每五名为 “大拉”。",
			"牌的从大到小顺序为：大王 ( 皇牌与大王一样 ) 、小王（保牌与小王一样）、",
			" 2 、 A 、 K 、 Q 、 J 、 10 、 9 、 8 、 7 、 6 。按逆时针方向出牌，由",
			"皇帝先出牌，不能打“顺子”“连对”，即一手牌中除了王以外，其他牌的点数必须",
			"相同，玩家根据手中牌面可以不出牌 。跟出的牌张数必须相同，跟牌时每张牌",
			"必须大过上一手牌。如：8888 > 7777", "1个大王+3个小王  > AAAA", "777+小王 > 6666",
			"普通牌不能压王挂牌，如：不能出9999压888+小王", "挂大王的牌为最大，如：7777大王为最大",
			"1、  憋6规则", "    6必须留到最后出，如果没有6可以任意出牌。", "2 、 确定“皇”、“保”的方法：",
			"    8个王中有一个“皇”和一个“保”,“皇”是大王中的一个（皇牌有权杖标记），",
			"“保”是小王中的一个（同样有特殊标记为权杖），在游戏使用时，保牌相当于小王",
			"使用，皇牌相当于大王使用与其他王没有区别。", "3 、 当皇牌和保牌都在同一个人身上，那么他便要独自当保和皇两职位，就是",
			"“独打”。如果一个人拿到独打的牌，觉着打不成，也可以将皇让给其它牌手打。",
			"如果5家都让位不登基视为本局结束，不算消耗继续发牌开局。",
			"4 、 讲明讲反：通常“保”没有足够的实力，而又为了隐蔽，不会轻易表现出自己",
			"是保皇者，更不会声明自己是保皇派，甚至会千方百计假装自己是反皇派，以求",
			"混水摸鱼争先出完牌，大家会通过各种表象分析谁是“保”，游戏的兴趣点正在于",
			"此。在全体出牌之前，如果抓到“保”的人宣布“明”或者反皇派其中 2 人宣布“反”",
			"(注:仅一人反则造反不成立。如两人反，则第三人自动跟反)，则形成“明保”局势。",
			"5 、 憋 6 ：如果玩家手中有“6”，则“6”必须在最后一次出。",
			"6 、 大、小王可以和其他牌配起来出，如 4 个 9 ＋小王＝ 5 个 9 ；被配的牌",
			"如果是小王，则必须用大王配其他牌来打，需要一一对应。双挂或者多挂：如果 ",
			" 2 个小王挂在4 个 9 上，则必须用两个大王挂在 4 个 9 以上的牌来打。 ",
			"( 即上牌的条件是，每张牌都要比上家牌大，否则大不过 ) 。有大王挂的任何牌",
			"都无法被别的组合来打（即不可能有比大王还大的牌了）。", "四、 计分方法：",
			"    胜负得分： （以 1 分制为例）",
			"    皇和保任意一人走头客、另一个走二客，则皇得 6分，保得 3分，反子各输 3分;",
			"    皇和保任意一人走头客、另一个走三客，则皇得 4分，保得 2分，反子各输 2分;",
			"    皇和保任意一人走头客、另一个走四客，则皇得 2分，保得 1分，反子各输 1分;",
			"    皇和保任意一人走头客、另一个走五客，则皇得 0分，保得 0分，反子各输 0分;",
			"    皇和保任意一人走二客、另一个走三客，则皇得 2分，保得 1分，反子各输 1分;",
			"    皇和保任意一人走二客、另一个走四客，则皇得 0分，保得 0分，反子各输 0分;",
			"    皇和保任意一人走二客、另一个走五客，则皇输 2分，保输 1分，反子各得 1分;",
			"    皇和保任意一人走三客、另一个走四客，则皇输 2分，保输 1分，反子各得 1分;",
			"    皇和保任意一人走三客、另一个走五客，则皇输 4分，保输 2分，反子各得 2分;",
			"    皇和保任意一人走四客、另一个走五客，则皇输 6分，保输 3分，反子各得 3分;",
			"    若是造反或者明保，得分双倍，输也双倍则：",
			"    皇和保任意一人走头客、另一个走二客，则皇得 12分，保得 6分，反子各输 6分;",
			"    皇和保任意一人走头客、另一个走三客，则皇得 8分，保得 4分，反子各输 4分;",
			"    皇和保任意一人走头客、另一个走四客，则皇得 4分，保得 2分，反子各输 2分;",
			"    皇和保任意一人走头客、另一个走五客，则皇得 0分，保得 0分，反子各输 0分;",
			"    皇和保任意一人走二客、另一个走三客，则皇得 4分，保得 2分，反子各输 2分;",
			"    皇和保任意一人走二客、另一个走四客，则皇得 0分，保得 0分，反子各输 0分;",
			"    皇和保任意一人走二客、另一个走五客，则皇输 4分，保输 2分，反子各得 2分;",
			"    皇和保任意一人走三客、另一个走四客，则皇输 4分，保输 2分，反子各得 2分;",
			"    皇和保任意一人走三客、另一个走五客，则皇输 8分，保输 4分，反子各得 4分;",
			"    皇和保任意一人走四客、另一个走五客，则皇输 12分，保输 6分，反子各得 6分;",
			"    暗独：即保和皇帝被一个人抓走，不表明身份，其余 4 人会在互相猜测谁是保子。",
			"    暗独者如果走了头客，则暗独者得 12 分，其余每人输 3 分；",
			"    暗独者如果走了二客，则暗独者得 0 分，其余每人输 0 分；",
			"    暗独者如果走了三客则游戏可以结束，暗独者输 12 分，其余每人赢 3 分；",
			"    明独：即保和皇帝被一个人抓走，认为自己走头客没有问题，并表明身份。",
			"    明独者如果走了头客，则明独者得 24 分，其余每人输 6 分；",
			"    明独者如果走了二客则游戏可以结束，明独者输 24 分，其余每人赢 6 分；",
			"    暗独被反：即在暗独情况下有两个人反，则构成 4 打 1 局面。",
			"    暗独被反者如果走了头客，则暗独者得 24 分，其余每人输 6 分；",
			"    暗独被反者如果走了二客，则暗独者得 0 分，其余每人输 0 分；",
			"    暗独被反者如果走了三客则游戏可以结束，暗独者输 24 分，其余每人赢 6 分;",
			"四、 金币：", "   金币是一种虚拟游戏分数，作为在保皇中游戏输赢的结算单位以及购买游",
			"戏道具等虚拟物品。系统每天向您赠送1次金币，连接登录天数越多赠送越多。",
			"五、 兑奖券：", "   兑奖券是一种虚拟货币，通过游戏中完成相应局数获得，达到一定数量后可在兑奖",
			"区兑换话费、数码产品大奖。", "六、等级：", "   LV1 布衣 10分以下", "   LV2 家丁 10", "   LV3 护院 30",
			"   LV4 衙役 50", "   LV5 捕头 70", "   LV6 师爷 120", "   LV7 县令 160", "   LV8 守备 200",
			"   LV9 刺史 240", "   LV10 郎将 310", "   LV11 太守 370", "   LV12 州牧 430",
			"   LV13 总督 500", "   LV14 巡抚 570", "   LV15 值殿将军 650", "   LV16 御前侍卫 750",
			"   LV17 威北将军 1000", "   LV18 平西将军 1500", "   LV19 震南将军 2000",
			"   LV20 征东将军 3000", "   LV21 大将军 5000", "   LV22 军机大臣 10000",
			"   LV23 元帅 20000", "   LV24 丞相 100000", "   LV25 皇帝 1000000", "" };

	/**
	 * Shown by both the third and the fourth tab.
	 */
	static final String[] contactLines = new String[] {
			"     为玩家提供即时、刺激、体贴的娱乐产品与高品质服务，是我司的首要宗旨！",
			"     我们全天24小时不打烊，全天候处理玩家提出的相关事宜，严格训练的客服",
			"团队，以专业、亲切的态度著称，尽速解决您对游戏的种种疑难杂症，不但让所",
			"有玩家皆有宾至如归的感觉，同时我们以业界前所未见的各种优惠方式回馈我们",
			"的玩家！我们将以更快更及时更有效的为您提供贴心服务！对于发现游戏中重大",
			"BUG或提出卓越有效建议的玩家我们会赠送礼品哦，赶快加入我们吧！！", "     官方QQ群: 12345678",
			"     Email:support@mail.example", "", "                                             示例科技公司", };

	/**
	 * Entries come in blocks of four: a question, two answer lines and a blank. The constructor
	 * styles every index divisible by 4 as a question, so a block of any other length shifts the
	 * highlighting. The trailing comma adds no element, leaving 36 entries and 9 questions.
	 */
	static final String[] faqLines = new String[] {
			"问：如何获得兑换券？兑换券有什么用？",
			"答：完成游戏中的赢牌任务即可获得一定的兑换券，累积一定数量的兑换券后",
			"玩家可以通过兑换中心兑换各类奖品！", "", "问：为什么我刚刚充值，却没有见到游戏金币增加？",
			"答：由于运营商支付状态没有及时更新，收到扣费短信后请马上联系官方",
			"QQ群12345678。", "", "问：为什么我充值成功金币增加后，又被减掉？",
			"答：因成功提交购买请求我们即发放金币，但部分实际情况是付费失败，对此",
			"我们就收回了金币。", "", "问：为什么我充不了值？",
			"答：请确保账户余额充足，多尝试几次充值，或者选择其他金额支付。如果还是",
			"无法充值，请联系官方QQ群12345678。", "", "问：为什么我没有点托管，却自动进入托管状态了？",
			"答：当您的思考时间过长或因为网络问题延时/掉线时，系统将自动帮您进入托",
			"管状态而代替您出牌，以免其他玩家等待时间过长。", "",
			"问：为什么别人的“定时器”已经到了“0”，他还没有出牌?",
			"答：若出现此情况，您首先需要检查自己当前网络是否稳定，如无异常可能对方",
			"玩家联络卡住导致。", "", "问：怎样拿更多的连续登录奖励？",
			"答：连续登录天数越多，拿到的金币越多，如果没有连续登录领取登录奖励金币，",
			"那么下次的累计天数会重新计算。", "", "问：为什么游戏有时候无法进入？",
			"答：无法进去游戏有多种原因，最可能的原因为网络不稳定，您可以先检查网络",
			"是否顺畅，网络不好自然会导致系统延时或传输缓慢。", "",
			"问：我的游戏金币用完后，该如何继续游戏？",
			"答：游戏大厅的“商城”按钮支持对游戏金币的充值。您可以通过我们提供的支付方",
			"式来为游戏充值。您也可以通过领取游戏内的登录奖励或任务奖励来获得金币。", "", };

	/**
	 * Initialised here, so it is the first child the constructor adds.
	 */
	ImageView backgroundImage = new ImageView("common/helpcontent.jpg");
	ImageView topImage;
	com.zalnetro.ui.ImageTextButton backButton;

	com.zalnetro.ui.ImageView divider;
	com.zalnetro.ui2.TabButton tabButtons[];

	com.zalnetro.ui.ListContainer contactPanel;
	com.zalnetro.ui.TextLabel contactLabels[];

	com.zalnetro.ui.ListContainer faqPanel;
	com.zalnetro.ui.TextLabel faqLabels[];

	com.zalnetro.ui.ListContainer rulesPanel;
	com.zalnetro.ui.TextLabel rulesLabels[];

	public HelpScreen() {
		addChild(backgroundImage);

		topImage = new ImageView("common/top.png");
		addChild(topImage);

		backButton = new com.zalnetro.ui.ImageTextButton(
				GameApp.createImage("common/back0.png"),
				GameApp.createImage("common/back0.png"), null, 107, 75, "", 45,
				-1, -1, 2, 0xff48772a, 0xff48772a, -1, 0xff48772a, -1, 3);
		// Registers this screen as the TouchFilter on the back button, so its taps reach
		// dispatchTouch with the button as the source.
		backButton.eventListener.addFilter(this);
		addChild(backButton);

		divider = new com.zalnetro.ui.ImageView("common/line.png");
		// Puts the divider just right of the back button, at its x plus getWidth2(), along the top
		// edge.
		divider.setX(backButton.getX() + backButton.getWidth2());
		divider.setY(0);
		addChild(divider);

		tabButtons = new com.zalnetro.ui2.TabButton[tabTitles.length];
		for (int k = 0; k < tabTitles.length; ++k) {
			tabButtons[k] = new com.zalnetro.ui2.TabButton(tabTitles[k]);
			// Tabs sit 140 apart, at x = 395, 535, 675 and 815.
			tabButtons[k].setX(395 + k * 140);
			tabButtons[k].setY(4);
			addChild(tabButtons[k]);
			// Marks the first tab selected, which matches the rules panel being the one left
			// visible at the end of the constructor.
			tabButtons[0].setSelected(true);
			tabButtons[k].eventListener.addFilter(this);
		}

		// All three panels are 930 by 410 at (30, 105), so they overlap exactly; setVisible
		// decides which one shows.
		contactPanel = new com.zalnetro.ui.ListContainer(930, 410);
		contactPanel.setX(30);
		contactPanel.setY(105);
		contactLabels = new com.zalnetro.ui.TextLabel[contactLines.length];
		for (int k = 0; k < contactLines.length; ++k) {
			contactLabels[k] = new com.zalnetro.ui.TextLabel(contactLines[k],
					0xff54271c, 25);
			contactLabels[k].setX(20);
			contactLabels[k].setY(0);
			// Each label is stacked into the list with a gap of 10.
			contactPanel.addChildWithGap(contactLabels[k], 10);
		}
		addChild(contactPanel);
		contactPanel.addScrollBar(8, "common/scrollbar.png");

		// Stays hidden until the third or fourth tab is tapped.
		contactPanel.setVisible(false);

		faqPanel = new com.zalnetro.ui.ListContainer(930, 410);
		faqPanel.setX(30);
		faqPanel.setY(105);
		faqLabels = new com.zalnetro.ui.TextLabel[faqLines.length];
		for (int k = 0; k < faqLines.length; ++k) {
			// every question line is highlighted
			if (k % 4 == 0) {
				// Questions use the longer constructor, with two colours, 1 and size 28; other
				// lines use size 24. For example, k = 4 gives 4 % 4 == 0, so the second question
				// is styled as a heading, while k = 5, 6 and 7 use the body style.
				faqLabels[k] = new com.zalnetro.ui.TextLabel(faqLines[k],
						0xffda2605, 0xffda2605,
						1, 28);
			} else {
				faqLabels[k] = new com.zalnetro.ui.TextLabel(faqLines[k],
						0xff54271c, 24);
			}
			faqLabels[k].setX(20);
			faqLabels[k].setY(0);
			faqPanel.addChildWithGap(faqLabels[k], 10);
		}
		addChild(faqPanel);
		faqPanel.addScrollBar(8, "common/scrollbar.png");

		faqPanel.setVisible(false);

		rulesPanel = new com.zalnetro.ui.ListContainer(930, 410);
		rulesPanel.setX(30);
		rulesPanel.setY(105);
		rulesLabels = new com.zalnetro.ui.TextLabel[ruleLines.length];
		for (int k = 0; k < ruleLines.length; ++k) {
			// section headings are highlighted
			if (k == 0 || k == 5 || k == 8 || k == 41 || k == 75 || k == 78
					|| k == 81) {
				// For example, k = 41 gets the heading style and k = 42 the body style.
				rulesLabels[k] = new com.zalnetro.ui.TextLabel(ruleLines[k],
						0xffda2605, 0xffda2605,
						1, 28);
			} else {
				rulesLabels[k] = new com.zalnetro.ui.TextLabel(ruleLines[k],
						0xff54271c, 24);
			}
			rulesLabels[k].setX(20);
			rulesLabels[k].setY(0);
			rulesPanel.addChildWithGap(rulesLabels[k], 10);
		}
		addChild(rulesPanel);
		rulesPanel.addScrollBar(8, "common/scrollbar.png");
		// Rules are the initial view, matching the selected first tab.
		rulesPanel.setVisible(true);
	}

	@Override
	public void keyUp(int keyCode) {
		// Only key code 4 is acted on; every other key is ignored.
		switch (keyCode) {
		case 4: // back key
			// Passes backButton as the source, so the back key takes exactly the same navigation
			// path as tapping the button. The coordinates are not read by dispatchTouch.
			dispatchTouch(backButton, 0, 0);
			break;
		}
	}

	@Override
	public boolean dispatchTouch(Widget source, int x, int y) {
		if (source == backButton) {
			// The flag is consumed here, cleared before going to the main menu. A later back press
			// therefore goes to the hall unless other code sets the flag again.
			if (MainMenuScreen.storeRequested) {
				MainMenuScreen.storeRequested = false;
				GameApplication.getInstance().showMainMenu();
			} else {
				GameApplication.getInstance().showHall();
			}
		} else if (source == tabButtons[0]) {
			// Each tab branch plays the click sound, shows exactly one panel and marks exactly one
			// tab selected, clearing the other three.
			GameApplication.getInstance().playSound("sound/btnclick.ogg");
			contactPanel.setVisible(false);
			faqPanel.setVisible(false);
			rulesPanel.setVisible(true);
			tabButtons[0].setSelected(true);
			tabButtons[1].setSelected(false);
			tabButtons[2].setSelected(false);
			tabButtons[3].setSelected(false);
		} else if (source == tabButtons[1]) {
			GameApplication.getInstance().playSound("sound/btnclick.ogg");
			contactPanel.setVisible(false);
			faqPanel.setVisible(true);
			rulesPanel.setVisible(false);
			tabButtons[0].setSelected(false);
			tabButtons[1].setSelected(true);
			tabButtons[2].setSelected(false);
			tabButtons[3].setSelected(false);
		} else if (source == tabButtons[2]) {
			GameApplication.getInstance().playSound("sound/btnclick.ogg");
			contactPanel.setVisible(true);
			faqPanel.setVisible(false);
			rulesPanel.setVisible(false);
			tabButtons[0].setSelected(false);
			tabButtons[1].setSelected(false);
			tabButtons[2].setSelected(true);
			tabButtons[3].setSelected(false);
		} else if (source == tabButtons[3]) {
			// The fourth tab selects itself and leaves the contact panel showing. It then opens
			// the feedback view through GameApp.activity.feedbackAgent.
			GameApplication.getInstance().playSound("sound/btnclick.ogg");
			tabButtons[0].setSelected(false);
			tabButtons[1].setSelected(false);
			tabButtons[2].setSelected(false);
			tabButtons[3].setSelected(true);

			contactPanel.setVisible(true);
			faqPanel.setVisible(false);
			rulesPanel.setVisible(false);
			GameApp.activity.feedbackAgent.showFeedback();

		}
		return true;
	}
}

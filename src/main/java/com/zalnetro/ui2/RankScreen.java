/*
 * Shows three ranking tabs, each a ListContainer filled from a GameData list: rankList with type 1
 * rows, friendList with type 0 rows and blackList with type 2 rows, each capped at MAX_ROWS.
 * Switching tabs removes the other lists with their rows and moves the shared prizeView, typeIcon
 * and separatorLine into the new list. addUpdateTime must be called after construction to build
 * the first tab and hide the progress the constructor shows. Tabs 1 and 2 only post a handler
 * message; showSecondTab and showThirdTab build them, and onTick resizes the shown list as it
 * scrolls.
 */
package com.zalnetro.ui2;

import android.os.Message;

import com.zalnetro.GameApp;
import com.zalnetro.Logger;
import com.zalnetro.protocol.GameData;
import com.zalnetro.protocol.RankInfo;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.ImageTextButton;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.ListContainer;
import com.zalnetro.ui.OutlinedTextLabel;
import com.zalnetro.ui.RadialBackground;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

// 排行榜界面
public class RankScreen extends RadialBackground implements TouchFilter {
    /**
     * Upper bound on rows built per tab; longer GameData lists are cut to their first 30 entries.
     */
    static final int MAX_ROWS = 30;
    /**
     * These flags are static, so they belong to the class and survive after this screen instance
     * is gone. They are set just before opening the shop or the profile.
     */
    static boolean buyRequested = false;
    static boolean profileRequested = false;

    RankRow[] rows; //列表子项
    boolean listReady = false; // 数据是否加载完成
    // 三个排行榜的列表容器
    ListContainer firstList;
    ListContainer secondList;
    ListContainer thirdList;
    // 顶部文字相关控件
    TextLabel unrankedLabel;
    ImageView rankPrefix;
    ImageView amountPrefix;
    OutlinedTextLabel updateLabel;
    TextLabel timeLabel;
    // 滚动列表上下花式效果
    boolean scrollExpanded = false;
    boolean scrollCollapsed = false;
    /**
     * Shows the current tab's type image and is visible only while the list is shrunk, at (75,
     * 197) in the strip above the shrunk list's top at y 233.
     */
    ImageView scrollIndicator;
    /**
     * Not added to the screen itself; each tab build appends it into its list right after
     * typeIcon.
     */
    ImageView separatorLine;
    /**
     * Created once and moved between lists; the tab builders recreate it only if it is null.
     */
    RankPrizeView prizeView;

    ImageView backgroundImage = new ImageView("rank/bg.jpg");

    ImageTextButton buyButton;
    TextLabel myScoreLabel;

    ImageView typeIcon;

    ImageTextButton backButton;
    /**
     * Index 0, 1 and 2 pick the tab; dispatchTouch checks the touched widget against both arrays,
     * so touching a tab's back or its text has the same effect.
     */
    ImageView[] tabBacks;
    ImageView[] tabTexts;

    ImageTextButton headButton;

    /**
     * Builds only the fixed header and tabs; no list exists until addUpdateTime or a tab builder
     * runs, and the progress shown here stays until one of them calls hideProgress.
     */
    public RankScreen() {
        // 构建整体布局
        addChild(backgroundImage);

        backButton = new ImageTextButton("rank/back0.png", "rank/back1.png");
        backButton.setX(854);
        backButton.setY(2);
        backButton.eventListener.addFilter(this);
        addChild(backButton);

        // The path depends on GameData.headIndex, and the same image serves both button states.
        String headPath = "userinfo/head" + GameData.headIndex + ".png";
        headButton = new ImageTextButton(GameApp.createImage(headPath), GameApp.createImage(headPath), null, 112, 112, "", 45, 0xffffffff, 0xffffffff, 2, 0xff48772a, 0xff48772a, 0xffffffff, 0xff48772a, 0xffffffff, 3);
        headButton.setX(0);
        headButton.setY(0);
        addChild(headButton);
        headButton.eventListener.addFilter(this);

        rankPrefix = new ImageView("rank/prefixrank.png");
        rankPrefix.setX(109);
        rankPrefix.setY(40);
        addChild(rankPrefix);

        amountPrefix = new ImageView("rank/prefixamount0.png");
        amountPrefix.setX(116);
        amountPrefix.setY(72);
        addChild(amountPrefix);

        typeIcon = new ImageView("rank/type1.png");
        GameApplication.getInstance().showProgress("计算中，请稍等...");
        //水平方向布局3个tab
        tabBacks = new ImageView[3];
        tabTexts = new ImageView[3];
        for (int i = 0; i < 3; i++) {
            if (i == 2) {
                tabBacks[i] = new ImageView("rank/tabback0.png",273,  60, 5);
            } else {
                tabBacks[i] = new ImageView("rank/tabback" + i + ".png");
            }
            // Tabs sit 273 apart from x 70, so their x values are 70, 343 and 616, all at y 136.
            tabBacks[i].setX(i * 273 + 70);
            tabBacks[i].setY(136);
            tabBacks[i].eventListener.addFilter(this);
            addChild(tabBacks[i]);

            tabTexts[i] = new ImageView("rank/tabtext" + i + ".png");
            // Centres the text image on its tab back in both directions.
            tabTexts[i].setX(tabBacks[i].getX() + (tabBacks[i].getWidth2() - tabTexts[i].getWidth2()) / 2);
            tabTexts[i].setY(tabBacks[i].getY() + (tabBacks[i].getHeight2() - tabTexts[i].getHeight2()) / 2);
            tabTexts[i].eventListener.addFilter(this);
            addChild(tabTexts[i]);
        }
        // Tab 0 starts with the image the selected tab carries, matching the list addUpdateTime
        // builds first.
        tabBacks[0].setImageFile("rank/tabback01.png");

        // This text is replaced by rankNo when a row's userId equals GameData.userId. Each tab
        // puts it back first, so a tab without a match shows it.
        unrankedLabel = new TextLabel("未上榜", 0xffeeff00, 21);
        unrankedLabel.setX(173);
        unrankedLabel.setY(42);
        addChild(unrankedLabel);

        buyButton = new ImageTextButton("hall/buy0.png", "hall/buy1.png");
        buyButton.setX(239);
        buyButton.setY(36);
        addChild(buyButton);
        buyButton.eventListener.addFilter(this);
        // Hidden here; only the second tab's touch makes it visible, and the other tabs hide it
        // again.
        buyButton.setVisible(false);

        myScoreLabel = new TextLabel(GameData.score + "", 0xffeeff00, 21);
        myScoreLabel.setX(172);
        myScoreLabel.setY(75);
        addChild(myScoreLabel);

        scrollIndicator = new ImageView("rank/type1.png");
        scrollIndicator.setX(75);
        scrollIndicator.setY(197);
        scrollIndicator.setVisible(false);
        addChild(scrollIndicator);

        separatorLine = new ImageView("rank/line.png");
        separatorLine.setX(7);

        prizeView = new RankPrizeView();
    }

    /**
     * Builds the first tab, then puts the update time to the right of the label at (630, 95).
     */
    public void addUpdateTime(){
        buildFirstTab();

        updateLabel = new OutlinedTextLabel("更新时间: ", 20, 0xffffff7b,
                0xffad4900,  2, 0xff420200, 0xff420200,
                0xffffff7b, 0xffffff7b, 0xff420200);
        updateLabel.setX(630);
        updateLabel.setY(95);
        addChild(updateLabel);

        // Date takes milliseconds, so rankTime in seconds is multiplied by 1000L, which keeps the
        // product long; the pattern prints minutes as a literal 00, so 14:37 shows as 14:00.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:00", Locale.CHINA);
        Date date = new Date(GameData.userInfo.rankTime * 1000L);
        timeLabel = new TextLabel(sdf.format(date), 0xffffffff, 22);
        timeLabel.setX(updateLabel.getX() + updateLabel.getWidth2());
        timeLabel.setY(updateLabel.getY());
        addChild(timeLabel);
    }

    /**
     * Builds the first tab from GameData.rankList with type 1 rows, appending prizeView, typeIcon,
     * separatorLine and then the rows in that order.
     */
    private void buildFirstTab() {
        int size;
        // size is the smaller of the list size and MAX_ROWS, so 45 entries give 30 rows and an
        // empty list gives none.
        if (GameData.rankList.size() > MAX_ROWS) {
            size = MAX_ROWS;
        } else {
            size = GameData.rankList.size();
        }
        // rows is replaced on every build, so it matches the list built last and the teardown
        // loops use its length.
        rows = new RankRow[size];

        firstList = new ListContainer(810, 300);
        firstList.setX(75);
        firstList.setY(197);
        addChild(firstList);

        // 排行榜头部
        if (prizeView == null) {
            prizeView = new RankPrizeView();
        }
        prizeView.showRank(1);
        firstList.appendChild(prizeView);


        typeIcon.setImageFile("rank/type1.png");
        firstList.appendChild(typeIcon);
        //分隔线
        firstList.appendChild(separatorLine);

        unrankedLabel.setText("未上榜");
        for (int i = 0; i < size; i++) {
            // Rows follow list order, so entry 0 is the top row; a player beyond the first 30
            // entries keeps the unranked text.
            RankInfo info = GameData.rankList.get(i);
            rows[i] = new RankRow(info, 1);
            if (GameData.userId == info.userId) {
                unrankedLabel.setText(info.rankNo + "");
            }
            firstList.appendChild(rows[i]);
        }
        firstList.addScrollBar(8, "common/scrollbar.png");
        // This label shows score on this tab, sessionId on the second tab and a win rate on the
        // third.
        myScoreLabel.setText(GameData.score + "" );
        // Allows tab 0 and 1 touches again and returns onTick's state to the full-height layout of
        // a new list.
        listReady = true;
        scrollExpanded = false;
        scrollCollapsed = false;
        scrollIndicator.setVisible(false);
        scrollIndicator.setImageFile("rank/type1.png");

        // Closes the progress shown by the constructor or by the tab 0 touch.
        GameApplication.getInstance().hideProgress();
    }

    /**
     * Returns true for every widget. Tab 0 rebuilds its list at once, while tabs 1 and 2 only post
     * a message with what 3 or 8 to the application handler; those lists are built in
     * showSecondTab and showThirdTab.
     */
    @Override
    public boolean dispatchTouch(Widget w, int x, int y) {
        if (w == backButton) {
            GameApplication.getInstance().showHall();
        } else if (w == headButton) {
            profileRequested = true;
            GameApplication.getInstance().openProfile();
        } else if (w == buyButton) {
            buyRequested = true;
            GameApplication.getInstance().openShop();
        } else if (w == tabBacks[0] || w == tabTexts[0]) {
            // Ignored while a tab is being built, and also when the first list is already shown.
            if (listReady) {
                GameApplication.getInstance().playSound("sound/btnclick.ogg");
                if (firstList == null) {
                    listReady = false;
                    buyButton.setVisible(false);
                    GameApplication.getInstance().showProgress("计算中，请稍等...");
                    if (secondList != null) {
                        //remove children
                        for (int i = 0; i < rows.length; i++) {
                            secondList.removeChild(rows[i]);
                            rows[i] = null;
                        }
                        // The shared widgets are detached so buildFirstTab can append them to the
                        // new list.
                        secondList.removeChild(prizeView);
                        secondList.removeChild(typeIcon);
                        secondList.removeChild(separatorLine);

                        removeChild(secondList);
                        secondList = null;
                    }
                    if (thirdList != null) {
                        for (int i = 0; i < rows.length; i++) {
                            thirdList.removeChild(rows[i]);
                            rows[i] = null;
                        }
                        thirdList.removeChild(prizeView);
                        thirdList.removeChild(typeIcon);
                        thirdList.removeChild(separatorLine);
                        removeChild(thirdList);
                        thirdList = null;
                    }

                    // Marks tab 0 as selected and the others as plain before the rebuild.
                    tabBacks[0].setImageFile("rank/tabback01.png");
                    tabBacks[1].setImageFile("rank/tabback1.png");
                    tabBacks[2].setImageFile("rank/tabback0.png");
                    typeIcon.setImageFile("rank/type1.png");
                    amountPrefix.setImageFile("rank/prefixamount0.png");
                    buildFirstTab();
                }
            }
        } else if (w == tabBacks[1] || w == tabTexts[1]) {
            if (listReady) {
                GameApplication.getInstance().playSound("sound/btnclick.ogg");
                if (secondList == null) {
                    // The buy button is visible only on this tab.
                    buyButton.setVisible(true);
                    GameApplication.getInstance().showProgress("计算中，请稍等...");
                    tabBacks[0].setImageFile("rank/tabback0.png");
                    tabBacks[1].setImageFile("rank/tabback11.png");
                    tabBacks[2].setImageFile("rank/tabback0.png");
                    amountPrefix.setImageFile("rank/prefixamount1.png");
                    // secondList stays null until showSecondTab runs, so another touch before that
                    // posts the message again.
                    Message msg = GameApplication.getInstance().handler.obtainMessage();
                    msg.what = 3;
                    msg.sendToTarget();
                }
            }
        } else if (w == tabBacks[2] || w == tabTexts[2]) {
            GameApplication.getInstance().playSound("sound/btnclick.ogg");
            if (thirdList == null) {
                buyButton.setVisible(false);
                GameApplication.getInstance().showProgress("计算中，请稍等...");
                tabBacks[0].setImageFile("rank/tabback0.png");
                tabBacks[1].setImageFile("rank/tabback1.png");
                tabBacks[2].setImageFile("rank/tabback01.png");
                amountPrefix.setImageFile("rank/prefixamount2.png");
                // Posts what 8; thirdList is built later by showThirdTab.
                Message msg = GameApplication.getInstance().handler.obtainMessage();
                msg.what = 8;
                msg.sendToTarget();
            }
        }
        return true;
    }

    /**
     * Builds the friend tab from GameData.friendList with type 0 rows after removing whichever
     * other list exists; if secondList already exists it only hides the progress.
     */
    public void showSecondTab() {
        if (secondList == null) {
            // Cleared during the rebuild so tab 0 and 1 touches are ignored until it ends.
            listReady = false;
            if (firstList != null) {
                //remove children
                for (int i = 0; i < rows.length; i++) {
                    firstList.removeChild(rows[i]);
                    rows[i] = null;
                }
                firstList.removeChild(prizeView);
                firstList.removeChild(typeIcon);
                firstList.removeChild(separatorLine);
                removeChild(firstList);
                firstList = null;
            }
            if (thirdList != null) {
                for (int i = 0; i < rows.length; i++) {
                    thirdList.removeChild(rows[i]);
                    rows[i] = null;
                }
                thirdList.removeChild(prizeView);
                thirdList.removeChild(typeIcon);
                thirdList.removeChild(separatorLine);
                removeChild(thirdList);
                thirdList = null;
            }
            // Same size and position as the other lists, so onTick's 264 and 300 layouts apply
            // equally.
            secondList = new ListContainer(810, 300);
            secondList.setX(75);
            secondList.setY(197);
            addChild(secondList);

            typeIcon.setImageFile("rank/type2.png");
            myScoreLabel.setText(GameData.sessionId + "");

            //排行榜头部
            if (prizeView == null) {
                prizeView = new RankPrizeView();
            }
            prizeView.showRank(2);
            secondList.appendChild(prizeView);

            typeIcon.setImageFile("rank/type2.png");
            secondList.appendChild(typeIcon);
            //分隔线
            secondList.appendChild(separatorLine);

            int size;
            if (GameData.friendList.size() > MAX_ROWS) {
                size = MAX_ROWS;
            } else {
                size = GameData.friendList.size();
            }
            rows = new RankRow[size];
            unrankedLabel.setText("未上榜");
            for (int i = 0; i < size; i++) {
                RankInfo info = GameData.friendList.get(i);
                rows[i] = new RankRow(info, 0);
                if (GameData.userId == info.userId) {
                    unrankedLabel.setText(info.rankNo + "");
                }
                secondList.appendChild(rows[i]);
            }
            secondList.addScrollBar(8, "common/scrollbar.png");
            listReady = true;
            scrollExpanded = false;
            scrollCollapsed = false;
            scrollIndicator.setVisible(false);
            scrollIndicator.setImageFile("rank/type2.png");
        }
        // Runs on both paths, so a repeated request still closes the progress.
        GameApplication.getInstance().hideProgress();
    }

    /**
     * Same teardown as showSecondTab, then builds from GameData.blackList with type 2 rows and
     * shows the player's win rate in myScoreLabel.
     */
    public void showThirdTab() {
        if (thirdList == null) {
            listReady = false;
            if (firstList != null) {
                //remove children
                for (int i = 0; i < rows.length; i++) {
                    firstList.removeChild(rows[i]);
                    rows[i] = null;
                }
                firstList.removeChild(prizeView);
                firstList.removeChild(typeIcon);
                firstList.removeChild(separatorLine);
                removeChild(firstList);
                firstList = null;
            }
            if (secondList != null) {
                for (int i = 0; i < rows.length; i++) {
                    secondList.removeChild(rows[i]);
                    rows[i] = null;
                }
                secondList.removeChild(prizeView);
                secondList.removeChild(typeIcon);
                secondList.removeChild(separatorLine);
                removeChild(secondList);
                secondList = null;
            }
            // For example, won 3 of total 8 gives 37.50%, and 0.25 prints "0.25". The decimal
            // separator follows the default locale.
            if (GameData.userInfo.gameCount > 0) {
                double rate = (double) GameData.userInfo.winCount / (double) GameData.userInfo.gameCount * 100;
                DecimalFormat format = new DecimalFormat("#0.00");
                myScoreLabel.setText(format.format(rate) + "%");
            }

            // Checked after the rate, so zero wins show 0.00% whatever gameCount is.
            if (GameData.userInfo.winCount <= 0) {
                myScoreLabel.setText("0.00%");
            }

            thirdList = new ListContainer(810, 300);

            thirdList.setX(75);
            thirdList.setY(197);
            addChild(thirdList);

            //排行榜头部
            if (prizeView == null) {
                prizeView = new RankPrizeView();
            }
            prizeView.showRank(3);
            thirdList.appendChild(prizeView);

            typeIcon.setImageFile("rank/type3.png");
            thirdList.appendChild(typeIcon);
            thirdList.appendChild(separatorLine);

            int size;
            if (GameData.blackList.size() > MAX_ROWS) {
                size = MAX_ROWS;
            } else {
                size = GameData.blackList.size();
            }
            rows = new RankRow[size];
            unrankedLabel.setText("未上榜");
            for (int i = 0; i < size; i++) {
                RankInfo info = GameData.blackList.get(i);
                rows[i] = new RankRow(info,2);
                if (GameData.userId == info.userId) {
                    unrankedLabel.setText(info.rankNo + "");
                }
                thirdList.appendChild(rows[i]);
            }

            thirdList.addScrollBar(8, "common/scrollbar.png");
            listReady = true;
            scrollExpanded = false;
            scrollCollapsed = false;
            scrollIndicator.setVisible(false);
            scrollIndicator.setImageFile("rank/type3.png");
        }
        GameApplication.getInstance().hideProgress();
    }

    @Override
    public void keyUp(int keyCode) {
        switch (keyCode) {
            case 4:
                // 按返回按钮处理
                dispatchTouch(backButton, 0, 0);
                break;
            default:
                break;
        }
    }

    // 每帧根据列表滚动偏移切换列表布局
    @Override
    public void onTick(long millis) {
        // Offsets within 9 of zero are ignored while the list is at full height. At 270 or more
        // the list shrinks to height 264 at y 233, and below 270 it returns to 300 at y 197, also
        // when the offset jumps from 270 or more to 9 or less in one frame. Both layouts keep the
        // bottom edge at 497.
        // Only one list is non-null, so at most one branch applies.
        if(listReady  && firstList != null && (Math.abs(firstList.getOffset())>9 || scrollExpanded)){
            // Logs the offset on each tick that passes the check above.
            Logger.log(null,"scoreRankDisplay.getOffSet() = " + firstList.getOffset());
            // Shrinking sets scrollExpanded and clears scrollCollapsed, so this runs once until
            // the list returns to full height.
            if(Math.abs(firstList.getOffset()) >= 270 && !scrollExpanded){
                scrollExpanded = true;
                firstList.setHeight(264);
                firstList.setY(233);
                // onLayout runs after the size and position change, and the scroll bar is added
                // again with the same arguments after every resize.
                firstList.onLayout();
                firstList.addScrollBar(8, "common/scrollbar.png");
                scrollIndicator.setVisible(true);
                scrollCollapsed = false;
            }
            else if(Math.abs(firstList.getOffset()) < 270 && !scrollCollapsed && scrollExpanded){
                scrollCollapsed = true;
                firstList.setHeight(300);
                firstList.setY(197);
                firstList.onLayout();
                firstList.addScrollBar(8, "common/scrollbar.png");
                scrollIndicator.setVisible(false);
                scrollExpanded = false;
            }
        }
        else if(listReady  && secondList != null && (Math.abs(secondList.getOffset())>9 || scrollExpanded)){
            if(Math.abs(secondList.getOffset()) >= 270 && !scrollExpanded){
                scrollExpanded = true;
                secondList.setHeight(264);
                secondList.setY(233);
                secondList.onLayout();
                secondList.addScrollBar(8, "common/scrollbar.png");
                scrollIndicator.setVisible(true);
                scrollCollapsed = false;
            }
            else if(Math.abs(secondList.getOffset()) < 270 && !scrollCollapsed && scrollExpanded){
                scrollCollapsed = true;
                secondList.setHeight(300);
                secondList.setY(197);
                secondList.onLayout();
                secondList.addScrollBar(8, "common/scrollbar.png");
                scrollIndicator.setVisible(false);
                scrollExpanded = false;
            }
        }
        else if(listReady  && thirdList != null && (Math.abs(thirdList.getOffset())>9 || scrollExpanded)){
            if(Math.abs(thirdList.getOffset()) >= 270 && !scrollExpanded){
                scrollExpanded = true;
                thirdList.setHeight(264);
                thirdList.setY(233);
                thirdList.onLayout();
                thirdList.addScrollBar(8, "common/scrollbar.png");
                scrollIndicator.setVisible(true);
                scrollCollapsed = false;
            }
            else if(Math.abs(thirdList.getOffset()) < 270 && !scrollCollapsed && scrollExpanded){
                scrollCollapsed = true;
                thirdList.setHeight(300);
                thirdList.setY(197);
                thirdList.onLayout();
                thirdList.addScrollBar(8, "common/scrollbar.png");
                scrollIndicator.setVisible(false);
                scrollExpanded = false;
            }
        }

    }
}

/*
 * Builds the lobby screen: background, a horizontal room list filled from GameData.serverList,
 * eight icon slots, the user card (head, nickname, VIP badge, gold), quick-start, buy and speaker
 * buttons, and a one-line notice bar. The screen registers itself as touch filter on its
 * interactive widgets, and dispatchTouch picks the action by comparing the touched widget with
 * each field by reference. actionMode is shared state read when the shared MessageBox OK button is
 * pressed. onTick rotates notices and speakers and sends a periodic play-info report. The screen
 * reads and writes GameData statics and the preferences "isfirstlogin", "maxmessageid", "roomid"
 * and "starttime".
 */
package com.zalnetro.ui2;

import android.os.Message;
import android.widget.Toast;

import com.zalnetro.GameApp;
import com.zalnetro.Logger;
import com.zalnetro.protocol.GameData;
import com.zalnetro.protocol.NoticeInfo;
import com.zalnetro.protocol.ProductInfo;
import com.zalnetro.protocol.ServerInfo;
import com.zalnetro.prefs.PreferenceHelper;
import com.zalnetro.pay.PayManager;
import com.zalnetro.share.ShareDialog;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.ImageTextButton;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.InputBox;
import com.zalnetro.ui.ListContainer;
import com.zalnetro.ui.OutlinedTextLabel;
import com.zalnetro.ui.RadialBackground;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;

import org.json.JSONObject;

public class HallScreen extends RadialBackground implements TouchFilter {
    ListContainer roomList;
    ImageView backgroundImage;
    /**
     * Static, so every instance shares it. It is reset from serverList on each construction, and
     * roomItems is sized to it, so the load and release loops stay inside the array.
     */
    static int roomCount;
    TextLabel messageLabel;
    /**
     * A null slot means that room has no item yet; loadRooms fills only null slots.
     */
    RoomItem[] roomItems;
    /**
     * Time of the last notice change, compared against onTick's time argument; noticeIndex indexes
     * GameData.contentList.
     */
    long lastNoticeTime;
    int noticeIndex;
    /**
     * Same pair for speakers; speakerIndex indexes GameData.noticeList.
     */
    long lastSpeakerTime;
    int speakerIndex;
    InputBox inputField;
    /**
     * Chooses what MessageBox's OK button does in dispatchTouch. Here it is set to 0 before the
     * exit prompt and to 5 before the speaker purchase prompt. Values 1 and 3 start a payment, 2
     * enters a room, 4 and 5 buy shop items 11 and 12, and 6 claims free coins.
     */
    public int actionMode;
    /**
     * Index i of both arrays matches iconPaths[i] and tabTitles[i]; both arrays are fixed at 8
     * entries.
     */
    ImageTextButton slotButtons[];
    OutlinedTextLabel slotLabels[];
    final String[] iconPaths = {"hall/share0.png", "hall/msg0.png", "hall/help0.png",
            "hall/set0.png", "hall/package0.png", "hall/rank0.png", "hall/shop0.png", "hall/package0.png"};
    final String[] tabTitles = new String[]{"分享", "信息", "帮助", "设置", "背包", "排行榜", "商城", "背包"};
    ImageTextButton backButton;
    ImageView noticeBackground;
    ImageView messageBadge;
    TextLabel messageCountLabel;
    ImageView headBackground;
    ImageTextButton headButton;
    ImageView headFrame;
    ImageView infoBox;
    OutlinedTextLabel nicknameLabel;
    ImageView vipBadge;
    OutlinedTextLabel goldLabel;
    ImageTextButton buyButton;
    ImageTextButton speakerButton;
    ImageTextButton quickStartButton;
    ImageView newGuideImage;

    public HallScreen() {
        super();
        this.roomList = null;
        this.lastNoticeTime = 0;
        this.noticeIndex = 0;
        this.lastSpeakerTime = 0;
        this.speakerIndex = 0;
        this.actionMode = 0;
        this.slotButtons = new ImageTextButton[8];
        this.slotLabels = new OutlinedTextLabel[8];
        // The input field sends its events to this screen as well. A submit arrives in
        // dispatchTouch, and the speaker button opens it by a synthetic touch.
        this.inputField = new InputBox(10, 50, "", -16702913, true, 40, true, 0,  "最多输入20个汉字,40个英文字母", 30, this);
        this.addChild(this.inputField);
        this.inputField.eventListener.addFilter(this);
        this.backgroundImage = new ImageView("hall/bg.jpg");
        this.addChild(this.backgroundImage);
        /****
         * Add Room Item onto RoomList
         * */
        roomCount = GameData.serverList.size();
        // A fresh array holds only nulls, so loadRooms creates an item for every server.
        roomItems = new RoomItem[roomCount];
        loadRooms();

        /*
         * Add back button
         * */
        backButton = new ImageTextButton(GameApp.createImage("common/back0.png"), GameApp.createImage("common/back0.png"), null, 107, 75, "", 45, -1, -1, 2, -12028118, -12028118, -1, -12028118, -1, 3);
        backButton.eventListener.addFilter(this);
        this.addChild(backButton);
        /**
         * Add notice background
         */
        noticeBackground = new ImageView("hall/noticback.jpg");
        // Centers the bar horizontally: with a screen 960 wide and an image 800 wide, x is (960 -
        // 800) / 2 = 80.
        noticeBackground.setX((this.getWidth2() - noticeBackground.getWidth2()) / 2);
        noticeBackground.setY(93);
        this.addChild(noticeBackground);
        /*
         * Add Buttons
         * */
        for (int i = 0; i < slotButtons.length; i++) {
            this.slotButtons[i] = new ImageTextButton(GameApp.createImage(iconPaths[i]), GameApp.createImage(iconPaths[i]), null, 80, 83, "", 45, -1, -1, 2, -12028118, -12028118, -1, -12028118, -1, 3);
            this.slotLabels[i] = new OutlinedTextLabel(this.tabTitles[i], 18, -2039584, -921103, 0, -2039584, -921103, -2039584, -2039584, -2039584);
            if (i >= 4) {
                this.slotButtons[i].setX(622 + (i - 4) * 85);
                this.slotButtons[i].setY(441);
                this.slotLabels[i].setY(514);
            } else {
                this.slotButtons[i].setX(622 + (i) * 85);
                this.slotButtons[i].setY(0);
                this.slotLabels[i].setY(60);
            }
            // Slot 4 is hidden. Slot 7 reuses its icon, its title and its action (openBag).
            if (i == 4) {
                slotButtons[i].setVisible(false);
                this.slotLabels[i].setVisible(false);
            }
            // Centers each label under its button. For a button 80 wide at x 622 and a label 36
            // wide, x = 622 + (80 - 36) / 2 = 644.
            this.slotLabels[i].setX(this.slotButtons[i].getX() + (this.slotButtons[i].getWidth2() - this.slotLabels[i].getWidth2()) / 2);
            this.slotButtons[i].eventListener.addFilter(this);
            this.addChild(this.slotButtons[i]);
            this.addChild(this.slotLabels[i]);
        }
        /**
         * Add message count badge
         */
        this.messageBadge = new ImageView("mine/count.png");
        // Pins the badge to the top-right corner of slot 1. It starts hidden, and
        // refreshMessageBadge shows it.
        this.messageBadge.setX(slotButtons[1].getX() + slotButtons[1].getWidth2() - this.messageBadge.getWidth2());
        this.messageBadge.setY(0);
        this.addChild(this.messageBadge);
        this.messageBadge.setVisible(false);
        // Centered on the badge; its text is replaced with the unread count in
        // refreshMessageBadge.
        this.messageCountLabel = new TextLabel("1", -1, -1, 1, 16);
        this.messageCountLabel.setX(this.messageBadge.getX() + (this.messageBadge.getWidth2() - this.messageCountLabel.getWidth2()) / 2);
        this.messageCountLabel.setY(this.messageBadge.getY() + (this.messageBadge.getHeight2() - this.messageCountLabel.getHeight2()) / 2);
        this.addChild(this.messageCountLabel);
        this.messageCountLabel.setVisible(false);
        this.quickStartButton = new ImageTextButton("hall/quickstart0.png", "hall/quickstart1.png");
        this.quickStartButton.setX(399);
        this.quickStartButton.setY(420);
        this.quickStartButton.eventListener.addFilter(this);
        this.addChild(this.quickStartButton);
        /**
         * User info card
         * Header Frame
         */
        this.headBackground = new ImageView("userinfo/headback1.png");
        this.headBackground.setX(1);
        this.headBackground.setY(440);
        this.addChild(this.headBackground);
        // The head image is picked by headIndex, so 3 gives "userinfo/head3.png".
        String headPath = "userinfo/head" + GameData.headIndex + ".png";
        this.headButton = new ImageTextButton(GameApp.createImage(headPath), GameApp.createImage(headPath), null, 114, 114, "", 45, -1, -1, 2, -12028118, -12028118, -1, -12028118, -1, 3);
        this.headButton.setX(-7);
        this.headButton.setY(421);
        this.headButton.eventListener.addFilter(this);
        this.addChild(this.headButton);
        this.headFrame = new ImageView("userinfo/headback2.png");
        this.headFrame.setX(1);
        this.headFrame.setY(522);
        this.addChild(this.headFrame);
        /*
         * Info background
         * */
        this.infoBox = new ImageView("userinfo/myinfobox.png");
        this.infoBox.setX(101);
        this.infoBox.setY(450);
        this.addChild(this.infoBox);
        /*
        * Nickname label
        * */
        if (GameData.endTime > 0) {
            this.nicknameLabel = new OutlinedTextLabel("昵称:     " + GameData.nickname, 23, -4060647, -238220, 0, -4060647, -238220);
            this.nicknameLabel.setX(108);
            this.nicknameLabel.setY(459);
            this.addChild(this.nicknameLabel);
        } else {
            this.nicknameLabel = new OutlinedTextLabel("昵称: " + GameData.nickname, 23, -2887937, -2887937, 0, -2887937, -2887937);
            this.nicknameLabel.setX(108);
            this.nicknameLabel.setY(459);
            this.addChild(this.nicknameLabel);
        }
         /*
        * VIP icon
        * */
        if (GameData.endTime > 0) {
            // The badge path takes errorCode as its number when startTime is above 0, and "v0"
            // otherwise.
            if (GameData.startTime > 0) {
                this.vipBadge = new ImageView("userinfo/v" + GameData.errorCode + ".png");
            } else {
                this.vipBadge = new ImageView("userinfo/v0.png");
            }
            this.vipBadge.setX(165);
            this.vipBadge.setY(460);
            this.addChild(this.vipBadge);
        }
         /*
        * Gold label; while a sign-in reward is pending, the reward already credited is left out
        * */
        String gold = "金币: " + GameData.sessionId;
        // A pending sign-in leaves out its reward. With gold 10000, loginDays 2, logValues[1] 500
        // and vipMoney 200, the label shows 9300. Day 5 and above always use index 4, and
        // day 0 or below shows the full amount.
        if (GameApplication.getInstance().isSignInPending()) {
            // logValues must have at least five entries. loginDays 1 to 4 read indexes 0 to 3, and
            // any larger day reads index 4.
            if (GameData.userInfo.loginDays >= 5) {
                gold = "金币: " + (GameData.sessionId
                        - GameData.userInfo.logValues[4]
                        - GameData.userInfo.vipMoney);
            } else if (GameData.userInfo.loginDays > 0) {
                gold = "金币: " + (GameData.sessionId
                        - GameData.userInfo.logValues[GameData.userInfo.loginDays - 1]
                        - GameData.userInfo.vipMoney);
            }
        }
        // This text is later replaced by refreshGold, which shows the full sessionId with no
        // sign-in deduction.
        this.goldLabel = new OutlinedTextLabel(gold, 23, -2887937, -2887937, 0, -2887937, -2887937);
        this.goldLabel.setX(108);
        this.goldLabel.setY(501);
        this.addChild(this.goldLabel);
         /*
        * Buy button
        * */
        this.buyButton = new ImageTextButton("hall/buy0.png", "hall/buy1.png");
        this.buyButton.setX(285);
        this.buyButton.setY(496);
        this.buyButton.eventListener.addFilter(this);
        this.addChild(this.buyButton);
         /*
        * Notice board
        * */
        if (GameData.noticeList.size() > 0) {
            this.showSpeaker(GameData.noticeList.get(0).text, GameData.noticeList.get(0).sender);
        } else {
            if (GameData.contentList.size() > 0) {
                this.showNotice(GameData.contentList.get(0).content);
            }
        }
        this.speakerButton = new ImageTextButton(GameApp.createImage("hall/speaker0.png"), GameApp.createImage("hall/speaker0.png"), null, 91, 44, "", 45, -1, -1, 2, -12028118, -12028118, -1, -12028118, -1, 3);
        this.speakerButton.setY(89);
        this.addChild(this.speakerButton);
        this.speakerButton.eventListener.addFilter(this);
        // On a normal login, sign-in is shown and the badge is counted now. On a first login, the
        // guide image is added instead, and tapping it runs refreshMessageBadge.
        if (!PreferenceHelper.getBoolean("isfirstlogin")) {
            GameApplication.getInstance().showSignIn();
            this.refreshMessageBadge();
        }
        if (PreferenceHelper.getBoolean("isfirstlogin")) {
            this.newGuideImage = new ImageView("hall/newguide.png");
            this.newGuideImage.eventListener.addFilter(this);
            this.addChild(this.newGuideImage);
        }
    }

    /**
     * Counts mails whose mailId is above the stored "maxmessageid", shows the count on the badge,
     * then stores the first mail's id as the new mark so those mails are not counted again.
     * Example: mark 10 and ids 13, 12, 11, 9 give 3 and a new mark of 13. A null mailList changes
     * nothing.
     */
    public void refreshMessageBadge() {
        if (GameData.mailList != null) {
            if (!PreferenceHelper.getBoolean("isfirstlogin")) {
                int unreadCount = 0;
                for (int index = 0; index < GameData.mailList.size(); index++) {
                    // The mark is read again on each pass, but it is only written after the loop,
                    // so every mail is compared with the same value.
                    if (GameData.mailList.get(index).mailId > PreferenceHelper.getInt("maxmessageid")) {
                        ++unreadCount;
                    }
                }

                if (unreadCount > 0) {
                    this.messageCountLabel.setText("" + unreadCount);
                    PreferenceHelper.setInt("maxmessageid", GameData.mailList.get(0).mailId);
                    this.messageCountLabel.setVisible(true);
                    this.messageBadge.setVisible(true);
                } else {
                    this.messageCountLabel.setVisible(false);
                    this.messageBadge.setVisible(false);
                }
            } else {
                // First login: opens the messages view, clears the flag and stores the first
                // mail's id, so mails present now never count as unread. With an empty list, no
                // mark is written.
                GameApplication.getInstance().openMessages();
                PreferenceHelper.setBoolean("isfirstlogin", false);
                if (GameData.mailList.size() >= 1) {
                    PreferenceHelper.setInt("maxmessageid", GameData.mailList.get(0).mailId);
                    this.messageCountLabel.setVisible(false);
                    this.messageBadge.setVisible(false);
                }
            }
        }
    }

    @Override
    public boolean dispatchTouch(Widget a, int x, int y) {
        if (a == this.headButton) {
            GameApplication.getInstance().openProfile();
        } else if (a == this.slotButtons[0]) {
            new ShareDialog().show();
        } else if (a == this.slotButtons[1]) {
            GameApplication.getInstance().openMessages();
            this.messageBadge.setVisible(false);
            this.messageCountLabel.setVisible(false);
        } else if (a == this.slotButtons[2]) {
            GameApplication.getInstance().openHelp();
        } else if (a == this.slotButtons[3]) {
            SettingsScreen.show();
        } else if (a == this.slotButtons[4]) {
            // Slot 4 is hidden, but if touched it opens the bag like slot 7.
            GameApplication.getInstance().openBag();
        } else if (a == this.slotButtons[5]) {
            GameApplication.getInstance().openRank();
        } else if (a == this.slotButtons[6]) {
            GameApplication.getInstance().openShop();
        } else if (a == this.slotButtons[7]) {
            GameApplication.getInstance().openBag();
        } else if (a == this.backButton) {
            // Resetting the mode to 0 makes OK on the exit prompt fall through to the final
            // branch, which exits only when autoLogin is false.
            this.actionMode = 0;
            if (AppConstants.autoLogin) {
                GameApplication.getInstance().showMainMenu();
            } else {
                MessageBox.show("您确定退出么？", this);
            }
        } else if (a == this.buyButton) {
            PayManager.startPayment(GameData.pageIndex, PayManager.STATE_LOADING);
        } else if (a == this.quickStartButton) {
            this.enterRoom();
        } else if (a == MessageBox.okButton) {
            if (this.actionMode == 1 || this.actionMode == 3) {
                PayManager.startPay(GameData.pageCount, PayManager.PAY_TYPE, GameApplication.getInstance().retryCount);
            } else if (this.actionMode == 2) {
                this.enterRoom();
            } else if (this.actionMode == 4) {
                ShopScreen.buyById(11);
            } else if (this.actionMode == 5) {
                ShopScreen.buyById(12);
            } else if (this.actionMode == 6) {
                JSONObject response = GameApplication.getInstance().claimFreeCoins();
                if (response != null) {
                    try {
                        // A missing "left" keeps the count the client has; the bonus is still added.
                        if (!response.isNull("left")) {
                            GameData.selectedIndex = response.getInt("left");
                        }
                        // The bonus is added straight to the client's gold. For example, 1000 with
                        // a "pst" of 200 becomes 1200 before the pages are refreshed.
                        if (!response.isNull("pst")) {
                            int bonus = response.getInt("pst");
                            GameData.sessionId += bonus;
                            GameApplication.getInstance().refreshPages();
                            Toast.makeText(GameApp.activity, "系统免费赠送您" + bonus + "金币！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // A JSONException from getInt lands here. If "left" was already read,
                        // selectedIndex stays updated even though the bonus was not added.
                        Toast.makeText(GameApp.activity, "非常抱歉领取金币失败！", Toast.LENGTH_SHORT).show();
                        Logger.error(e);
                    }
                }
            } else if (!AppConstants.autoLogin) {
                // Reached for mode 0 or any mode not listed above. With autoLogin true, OK then
                // does nothing.
                GameApplication.getInstance().exitGame();
            }
        } else if (a == this.newGuideImage) {
            // The null check keeps a second match from removing the image twice; once cleared, the
            // field matches no real widget.
            if (this.newGuideImage != null) {
                this.removeChild(this.newGuideImage);
                this.newGuideImage = null;
            }

            // "isfirstlogin" is still true at this point, so this call takes the first-login
            // branch that opens messages and clears the flag.
            this.refreshMessageBadge();
        } else if (a == this.inputField) {
            // Empty text is ignored. Otherwise the text goes to the app handler as message 15 and
            // the field is cleared, so the same text is not sent twice.
            if (!this.inputField.getText().equals("")) {
                Message msg = GameApplication.getInstance().handler.obtainMessage();
                msg.what = 15;
                msg.obj = this.inputField.getText();
                msg.sendToTarget();
                this.inputField.setText("");
            }
        } else if (a == this.speakerButton) {
            // With no item 12 in stock and dataCount at or below 0, the button offers to buy item
            // 12 and sets mode 5 so OK calls buyById(12). If the shop has no such item, nothing
            // happens.
            if (GameApplication.getInstance().getItemCount(12) <= 0 && GameData.dataCount <= 0) {
                ProductInfo item = ShopScreen.findItemById(12);
                if (item != null) {
                    // The currency word depends only on whether picPath is empty.
                    String price = item.picPath.equals("") ? "金币" : "元";
                    this.actionMode = 5;
                    MessageBox.show("您没有喇叭了，确认支付" + item.priceRmb + price + "购买`" + item.productName + "`道具？", this);
                }
            } else {
                // Opens text entry by passing a synthetic touch at (0, 0) to the input field's own
                // handler.
                this.inputField.dispatchTouch(this.inputField, 0, 0);
            }
        }

        return true;
    }

    @Override
    public void keyUp(int keyCode) {
        // Key code 4 is Android's KEYCODE_BACK, handled exactly like a tap on the back button.
        switch (keyCode) {
            case 4:
                this.dispatchTouch(this.backButton, 0, 0);
                break;
        }
    }

    /**
     * Clears every item slot and drops the list, so the next loadRooms builds a new list and new
     * items.
     */
    void releaseRoomItems() {
        for (int i = 0; i < roomCount; i++) {
            this.removeChild(roomItems[i]);
            roomItems[i] = null;
        }
        this.removeChild(this.roomList);
        this.roomList = null;
    }

    /**
     * ensureRoomList must run first, because the loop appends to roomList. Items are appended in
     * serverList order, each with its index.
     */
    void loadRooms() {
        ensureRoomList();
        for (int i = 0; i < roomCount; i++) {
            if (roomItems[i] == null) {
                roomItems[i] = new RoomItem(GameData.serverList.get(i), i);
                this.roomList.appendChild(roomItems[i]);
            }
        }

    }

    /**
     * The list must exist before updateRoomListAlpha runs, because that method dereferences
     * roomList.
     */
    void ensureRoomList() {
        if (this.roomList == null) {
            this.roomList = new ListContainer(960, 310);
            this.roomList.setX(0);
            this.roomList.setY(110);
            this.updateRoomListAlpha();
            this.roomList.setOrientation(2);
            this.addChild(this.roomList);
        }
    }

    /**
     * Shows the full sessionId, unlike the constructor, which may subtract a pending sign-in
     * reward.
     */
    public void refreshGold() {
        this.goldLabel.setText("金币: " + GameData.sessionId);
    }

    public void refreshNickname() {
        this.nicknameLabel.setText("昵称: " + GameData.nickname);
    }

    /**
     * Tries three steps in order: a buy dialog when gold is below server 1's minimum, then
     * resuming a recent room, then the richest room whose range holds the gold.
     */
    public void enterRoom() {
        int size = GameData.serverList.size();
        // Only checked with at least two servers. For example, gold 800 against a minValue of 1000
        // on server 1 opens the buy dialog and enters nothing.
        if (size > 1 && GameData.sessionId < GameData.serverList.get(1).minValue) {
            GameApplication.getInstance().showBuyDialog(GameData.serverList.get(1), 1);
        } else {
            int venueId = PreferenceHelper.getInt("roomid");
            int i;
            // Resumes the stored venue only if "roomid" and "starttime" are both nonzero and at
            // most 360000 ms (6 minutes) have passed. If no server has that venueId, the range
            // scan below runs.
            if(venueId != 0 && PreferenceHelper.getLong("starttime") != 0 && System.currentTimeMillis() - PreferenceHelper.getLong("starttime") <= 360000){
                for (i=size - 1; i >= 0; i--) {

                    ServerInfo server = GameData.serverList.get(i);
                    if (server.venueId ==   venueId) {
                        Logger.debug(null, "user enter no end rooid = " + server.venueId);
                        RoomItem.enterRoom(server);
                        return;
                    }
                }
            }

            // Scans from the last server to the first and enters the first match, so
            // higher-indexed rooms win. With ranges (0, 5000] and (5000, unlimited], gold 8000
            // picks index 1 and gold 5000 picks index 0. No room is entered when no range holds
            // the gold, for example gold 0 with every minValue at 0.
            for (i = size - 1; i >= 0; i--) {
                ServerInfo server = GameData.serverList.get(i);
                int maxValue = server.maxValue;
                // A maxValue of 0 means no upper limit.
                if (maxValue == 0) {
                    maxValue = Integer.MAX_VALUE;
                }

                if (GameData.sessionId > server.minValue && GameData.sessionId <= maxValue) {
                    RoomItem.enterRoom(server);
                    break;
                }
            }

            // Logs roomId, not the server chosen above.
            Logger.debug(null, "user enter rooid = " + GameData.roomId);
        }
    }

    /*
        Notice from GameData
     */
    void showNotice(String text) {
        // A null text is ignored. The label is shared with showSpeaker, so whichever ran last is
        // shown. It is centered vertically on the notice bar at x 90.
        if (text != null) {
            if (messageLabel == null)
                messageLabel = new TextLabel(text, -8967919, -8967919, 1, 24);
            else
                messageLabel.setText(text);
            messageLabel.setX(90);
            messageLabel.setY(noticeBackground.getY() + (noticeBackground.getHeight2() - messageLabel.getHeight2()) / 2);
            this.addChild(messageLabel);
        }
    }

    /*
        Speaker from GameData
     */
    void showSpeaker(String message, String sender) {
        // Shows the text as "[ sender ]说：message". A null sender prints as "null" through string
        // concatenation, and a null message is ignored.
        if (message != null) {
            if (messageLabel == null)
                messageLabel = new TextLabel("[ " + sender + " ]说：" + message, -8967919, -8967919, 1, 24);
            else
                messageLabel.setText("[ " + sender + " ]说：" + message);
            messageLabel.setX(90);
            messageLabel.setY(noticeBackground.getY() + (noticeBackground.getHeight2() - messageLabel.getHeight2()) / 2);
            this.addChild(messageLabel);
        }
    }

    /**
     * Returns the list's current offset; roomList must be non-null.
     */
    public int getRoomListIndex() {
        return this.roomList.getOffset();
    }

    public void updateRoomListAlpha() {
        // Despite the name, this sets the pending delta. Offsets below -580 give -630. Otherwise
        // integer division truncates first: -460 / 230 * 255 = -510, and -200 gives 0.
        if (GameApplication.getInstance().hallListOffset < -580) {
            this.roomList.setPendingDelta(-630);
        } else {
            this.roomList.setPendingDelta(GameApplication.getInstance().hallListOffset / 230 * 255);
        }
    }

    /*
        This function handle the tick of Screen
    * */
    @Override
    public void onTick(long time) {
        // Notices rotate only while there are no speakers. With a single content entry nothing is
        // redrawn, but the timer is still reset.
        if (time - this.lastNoticeTime > 5000 && GameData.noticeList.size() <= 0 && GameData.contentList.size() > 0) {
            if (GameData.contentList.size() > 1) {
                this.noticeIndex = this.noticeIndex + 1;
                if (this.noticeIndex >= GameData.contentList.size()) {
                    this.noticeIndex = 0;
                }
                // With three entries and an index of 2, the index wraps to 0 and the first notice
                // is shown again.
                this.showNotice(GameData.contentList.get(this.noticeIndex).content);
            }
            this.lastNoticeTime = time;
        }
        //For Server Interval, every 30 seconds.
        if (GameApplication.getInstance().lastPlayInfoTime != 0
                && (time - GameApplication.getInstance().lastPlayInfoTime) > 30000) {
            // No heartbeat is sent while lastPlayInfoTime is 0. The stamp is updated before
            // sending, so the next one comes 30 s later.
            GameApplication.getInstance().lastPlayInfoTime = time;
            GameApplication.getInstance().networkManager.reportOnPlayInfo();
        }
        //When speakers exist, show the next one every 5s.
        if (time - this.lastSpeakerTime > 5000 && GameData.noticeList.size() > 0) {
            // With more than one speaker the index advances and wraps as the notices do. When
            // noticeList shrinks, the check against its size resets an out-of-range index to 0.
            if (GameData.noticeList.size() > 1) {
                this.speakerIndex = this.speakerIndex + 1;
                if (this.speakerIndex >= GameData.noticeList.size()) {
                    this.speakerIndex = 0;
                }
                Logger.debug(null, "GlobalData.allSpeakers.size() = " + GameData.noticeList.size() + ", index = " + this.speakerIndex);
                NoticeInfo speaker = GameData.noticeList.get(this.speakerIndex);
                this.showSpeaker(speaker.text, speaker.sender);
            } else { //Use the First Speaker
                // A single speaker is shown again on each interval, which also replaces any
                // content notice still in the label.
                NoticeInfo firstSpeaker = GameData.noticeList.get(0);
                this.showSpeaker(firstSpeaker.text, firstSpeaker.sender);
            }
            this.lastSpeakerTime = time;
        }
    }
}

/*
 * Runs one five-seat table screen of the card game. The constructor builds every view once.
 * onRequest takes each server packet and hands it to a handler that updates gameState, the
 * per-position arrays, the seat views and the buttons. dispatchTouch turns button and avatar
 * touches into requests sent through GameApplication.sendCommand. onTick, given the current time,
 * advances the per-seat clocks, expires chat marks, bubbles and the info popup, plays gif sprites,
 * and watches for stalled traffic by posting handler message 7 or resending the last play. A round
 * moves through gameState.tableStage 1 to 4 as packets arrive, and resetForNewRound replaces
 * gameState before asking for the next round.
 */
package com.zalnetro.emperor;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.zalnetro.GameApp;
import com.zalnetro.Logger;
import com.zalnetro.pay.PayManager;
import com.zalnetro.protocol.GameData;
import com.zalnetro.protocol.NoticeInfo;
import com.zalnetro.protocol.PlayerInfo;
import com.zalnetro.protocol.ProductInfo;
import com.zalnetro.protocol.ServerInfo;
import com.zalnetro.packet.Packet;
import com.zalnetro.packet.request.ActRequest;
import com.zalnetro.packet.request.ActionRequest;
import com.zalnetro.packet.request.SeatMoveRequest;
import com.zalnetro.packet.request.LeaveRequest;
import com.zalnetro.packet.request.CardsRequest;
import com.zalnetro.packet.request.ReadyRequest;
import com.zalnetro.packet.request.StartRequest;
import com.zalnetro.packet.response.ActionResponse;
import com.zalnetro.packet.response.CardsResponse;
import com.zalnetro.packet.response.ContentListReply;
import com.zalnetro.packet.response.EmptyResponse;
import com.zalnetro.packet.response.FidResponse;
import com.zalnetro.packet.response.GameResultResponse;
import com.zalnetro.packet.response.LeaveResponse;
import com.zalnetro.packet.response.ReadyResponse;
import com.zalnetro.packet.response.RebetNotice;
import com.zalnetro.packet.response.RoomStateNotice;
import com.zalnetro.packet.response.SeatActionAck;
import com.zalnetro.packet.response.SeatActionNotice;
import com.zalnetro.packet.response.SeatActionResult;
import com.zalnetro.packet.response.SeatMoveResponse;
import com.zalnetro.packet.response.SeatResponse;
import com.zalnetro.packet.response.SessionInfoNotice;
import com.zalnetro.packet.response.StatesResponse;
import com.zalnetro.packet.response.TextResponse;
import com.zalnetro.prefs.PreferenceHelper;
import com.zalnetro.ui.Filter;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.FilterChain;
import com.zalnetro.ui.GifPlayer;
import com.zalnetro.ui.ImageTextButton;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.InputBox;
import com.zalnetro.ui.OutlinedTextLabel;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;
import com.zalnetro.ui.WrappedText;
import com.zalnetro.ui2.AppConstants;
import com.zalnetro.ui2.ChatLayer;
import com.zalnetro.ui2.GameApplication;
import com.zalnetro.ui2.InventoryScreen;
import com.zalnetro.ui2.MessageBox;
import com.zalnetro.ui2.RoomScreen;
import com.zalnetro.ui2.SettingsScreen;
import com.zalnetro.ui2.ShopScreen;
import com.zalnetro.util.ByteUtils;
import com.zalnetro.util.NetUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Screen for one five-seat table. Arrays of views and player fields are indexed by relative
 * position, where 0 is always the local player. gameState.cardsLeft, gameState.seatRoles and the
 * server's seat ids use absolute chair ids. Convert with toRelativePos before touching a view.
 */
public class EmperorTable extends RoomScreen implements Filter, TouchFilter, Checkable {
    /**
     * Indices into SOUND_NAMES, resolved by getSoundPath. Entries 5 and 6 of SOUND_NAMES have no
     * constant here, so SOUND_PLAY is 7. Inserting a name into the table means renumbering every
     * later constant.
     */
    static final int SOUND_BACKGROUND = 0;
    static final int SOUND_CLOCK = 1;
    static final int SOUND_WIN = 2;
    static final int SOUND_LOSS = 3;
    static final int SOUND_DEAL = 4;
    static final int SOUND_PLAY = 7;
    static final int SOUND_EMPEROR = 8;
    static final int SOUND_ABDICATION = 9;
    static final int SOUND_LSUPPORT = 10;
    static final int SOUND_SSUPPORT = 11;
    static final int SOUND_LINDEPENDENT = 12;
    static final int SOUND_EMPEROR_AND_GUARD = 13;
    static final int SOUND_ONLY_EMPEROR = 14;
    static final int SOUND_ONLY_GUARD = 15;
    static final int SOUND_JOKE = 16;
    static final int SOUND_DOGFALL = 17;
    static final int SOUND_LAGAINST = 18;
    static final int SOUND_RANK1 = 19;
    static final int SOUND_GORANK = 20;
    static final int SOUND_BEGIN = 21;
    static final int SOUND_KICK = 22;
    static final int KIND_NONE = 0;
    /**
     * Each GIF id picks a file through getEmoteGif and a screen point through CHAIR_X and CHAIR_Y
     * in showBanner. EMOTE_NAMES, CHAIR_X and CHAIR_Y must therefore keep the same nine-entry
     * order.
     */
    static final int GIF_EMPEROR = 0;
    static final int GIF_LSUPPORT = 1;
    static final int GIF_SSUPPORT = 2;
    static final int GIF_LINDEPENDENT = 3;
    static final int GIF_EMPEROR_WIN = 4;
    static final int GIF_EMPEROR_LOSS = 5;
    static final int GIF_REVOLUTIONARY_WIN = 6;
    static final int GIF_REVOLUTIONARY_LOSS = 7;
    static final int GIF_LAGAINST = 8;
    static final int SLOT_COUNT = 5;
    /**
     * Indices into buttons and the four per-button tables. dispatchTouch switches on the same
     * numbers written as literals, so renumbering a constant also means changing its case there.
     */
    static final int BTN_PASS = 0;
    static final int BTN_RESELECT = 1;
    static final int BTN_HINT = 2;
    static final int BTN_PLAY = 3;
    static final int BTN_START = 4;
    static final int BTN_LEAVE = 5;
    static final int BTN_ENTHRONE = 6;
    static final int BTN_ABDICATE = 7;
    static final int BTN_OPEN_GUARD = 8;
    static final int BTN_SECRET_GUARD = 9;
    static final int BTN_OPEN_REBEL = 10;
    static final int BTN_SECRET_REBEL = 11;
    static final int BTN_OPEN_ALONE = 12;
    static final int BTN_SECRET_ALONE = 13;
    static final int ROLE_EMPEROR = 0;
    static final int ROLE_OPEN_GUARD = 1;
    static final int ROLE_SECRET_GUARD = 2;
    static final int ROLE_REFORMER = 3;
    static final int ROLE_REVOLUTIONARY = 4;
    static final int ROLE_OPEN_REBEL = 5;
    static final int ROLE_SECRET_REBEL = 6;
    /**
     * These tables are filled in the static block. buttons is sized from BUTTON_X while the
     * constructor loops over BUTTON_LABELS, so BUTTON_LABELS, BUTTON_X and BUTTON_Y must stay the
     * same length.
     */
    static final String[] BUTTON_LABELS;
    static final int[] BUTTON_X;
    static final int[] BUTTON_Y;
    static final String[] SOUND_NAMES;
    /**
     * Indexed by GIF id in showBanner, not by chair: entry n is the top-left point of banner n.
     */
    static final int[] CHAIR_X;
    static final int[] CHAIR_Y;
    static final String[] EMOTE_NAMES;
    /**
     * One entry per relative position. These place both the ready mark and the pass or emote mark
     * of that seat.
     */
    static final int[] READY_X;
    static final int[] READY_Y;
    static final int[] CHAT_X;
    static final int[] CHAT_Y;
    /**
     * PLAYER_X and PLAYER_Y place the seat views. HEAD_X and HEAD_Y place the row that shows each
     * seat's played cards.
     */
    static final int[] PLAYER_X;
    static final int[] PLAYER_Y;
    static final int[] HEAD_X;
    static final int[] HEAD_Y;
    /**
     * Labels for relative positions 0 to 4, read by getPlayerName for log text.
     */
    public static final String[] SEAT_NAMES;
    /**
     * Cards of a local play or pass that was sent but not yet confirmed; a pass is stored as the
     * single card 0. onTick may resend it while it is non-null, and onPlayCards compares it with
     * the server's cards and then clears it.
     */
    byte[] lastPlayed;
    UserInfoPanel popupPanel;
    public MediaPlayer clockPlayer;
    MediaPlayer backgroundPlayer;
    MediaPlayer effectPlayer;
    MediaPlayer voicePlayer;
    /**
     * Kind of the current turn, taken from SeatActionResult, ActionResponse or RoomStateNotice. 0
     * means the acting player leads, so nothing has to be beaten and the pass button is not
     * touchable. 1 means the play must beat gameState.lastCards.
     */
    private short lastCardType;
    /**
     * Settlement data kept by onRoomState until onTick hands it to BalanceScreen.show.
     */
    long[] scoreDeltas;
    int[] finalScores;
    byte[] finalCardsA;
    byte[] finalCardsB;
    /**
     * Digit images that showCardNumbers adds inside cardBox; it removes them again before drawing
     * the next number.
     */
    ImageView[] numberSprites;
    /**
     * Set just before a MessageBox.show that uses this screen as listener. It is read and reset
     * when the box's OK button reaches dispatchTouch; 0 is the default.
     */
    int pendingAction = 0;
    ImageTextButton[] buttons = new ImageTextButton[BUTTON_X.length];
    /**
     * True from the deal (onEnter), or from a reconnect into a running round, until onRoomState or
     * the command watchdog in onTick clears it. While it is true, leaving only warns, kick and
     * protect packets are ignored, and onTick watches for missing packets.
     */
    boolean tableBusy = false;
    /**
     * Set when EmptyResponse arrives and cleared by resetForNewRound.
     */
    boolean roundOver = false;
    PlayerSeat[] playerViews = new PlayerSeat[5];
    CardRow[] handViews = new CardRow[5];
    public PlayerState gameState = new PlayerState();
    /**
     * Playable combinations that readyForMyPlaying computes at the start of the local turn.
     * hintIndex is the next one the hint button selects, wrapping back to 0.
     */
    ArrayList<HandAnalyzer.Candidate> hintCandidates = new ArrayList<>();
    int hintIndex = 0;
    /**
     * Per-seat pass or emote marks. A non-zero time makes onTick hide the mark 2000 ms later;
     * showEmote leaves the time unchanged.
     */
    ImageView[] chatPassSprites = new ImageView[5];
    long[] chatPassTimes = new long[5];
    /**
     * Time the info popup opened, or 0 when none is showing. onTick closes the popup 4000 ms
     * later.
     */
    long popupTime = 0L;
    ImageView[] readySprites = new ImageView[5];
    /**
     * Display data per relative position, filled by fillPlayerInfo and shown in the popup by
     * selectPlayer.
     */
    String[] playerNames = new String[5];
    long[] playerExperience = new long[5];
    long[] playerCoins = new long[5];
    String[] playerSignatures = new String[5];
    String[] playerQqNumbers = new String[5];
    int[] playerLevels = new int[5];
    int[] playerHeads = new int[5];
    double[] playerWinRates = new double[5];
    long[] playerUids = new long[5];
    int[] playerChairs = new int[5];
    /**
     * Relative position of the last tapped avatar, -1 before any tap. onConfirm acts only on
     * positions 1 to 4, so the local seat is never a kick target.
     */
    int selectedPos = -1;
    byte[] playerCardStyles = new byte[5];
    byte[] playerGenders = new byte[5];
    long[] playerVipTypes = new long[5];
    int[] playerVipTimes = new int[5];
    long[] playerVipLevels = new long[5];
    /**
     * Chat bubble parts per relative position. The text sits inside chatBackgrounds, chatPops is
     * the pointer image, and chatTimes starts the 3000 ms expiry in onTick.
     */
    WrappedText[] chatBubbles = new WrappedText[5];
    long[] chatTimes = new long[5];
    ImageView[] chatBackgrounds = new ImageView[5];
    ImageView[] chatPops = new ImageView[5];
    /**
     * Anchor of each seat's bubble. For positions 1 and 2 this is the bubble's right edge, because
     * accept places the background to its left; for the other positions it is the left edge.
     */
    int[] chatBubbleX = {140, 820, 820, 140, 140};
    int[] chatBubbleY = {280, 148, 40, 40, 148};
    /**
     * Top-left of each seat's countdown clock; the seconds label sits 30 pixels below the clock's
     * top.
     */
    int[] clockX = {450, 730, 730, 160, 160};
    int[] clockY = {215, 160, 40, 40, 160};
    /**
     * The constructor adds this screen as a filter. A forced stop in onCountTick calls matches on
     * the chain with the local seat view.
     */
    FilterChain timerHelper = new FilterChain();
    GifPlayer effectSprite = null;
    GifPlayer protectSprite = null;
    /**
     * Time the clock text in networkIcon was last refreshed; onTick rewrites it every 30000 ms.
     */
    private long lastClockTick = 0L;
    OutlinedTextLabel networkIcon = null;
    OutlinedTextLabel roundText = null;
    /**
     * Command watchdog. Every packet in onRequest sets lastCommandTime to now and timeoutMillis
     * back to 28000. After the watchdog fires in onTick, the next limit is 8000 ms.
     */
    private long lastCommandTime = new Date().getTime();
    private int timeoutMillis = 28000;
    RecordPanel counterPanel = null;
    /**
     * Counts of unseen cards for the counter panel, one slot per rank group. resetCardCounts sets
     * the starting totals, and updateCardCounts subtracts cards as they become known.
     */
    private byte[] cardCounts = new byte[15];
    /**
     * True once the counter has been asked for, or while setCounterVisible(true) is in effect. It
     * stops isBusy from asking a second time.
     */
    boolean counterRequested = false;
    /**
     * clockRemaining[0] at the moment the last play was sent. onTick uses it to time one resend.
     */
    int lastPlayTick = 0;
    /**
     * Set by onTurnStart when another seat's turn arrives with a turnTime below 1000. If no play
     * comes within 15000 ms of waitStart, onTick posts handler message 7.
     */
    boolean waitingPlay = false;
    long waitStart = 0L;
    OutlinedTextLabel[] chatPanels = new OutlinedTextLabel[5];
    /**
     * onTick clears chatBusy 2000 ms after chatBusyStart.
     */
    boolean chatBusy = false;
    long chatBusyStart = 0L;
    GifPlayer emoteSprite = null;
    /**
     * Last refresh times of the battery and network icons. onTick refreshes them every 600000 ms
     * and every 10000 ms.
     */
    long batteryTick = new Date().getTime();
    long networkTick = new Date().getTime();
    /**
     * Nicknames indexed by absolute chair id, written when a player sits.
     */
    String[] playerNamesCache = new String[5];
    /**
     * settlePending makes onTick show the balance screen once 2000 ms have passed since
     * settleStart. settleFlag is the win type passed to that screen.
     */
    boolean settlePending = false;
    long settleStart = 0L;
    byte settleFlag = 0;
    /**
     * Extra money and coins received beyond the round result. onRoomState computes them and they
     * are passed to the balance screen.
     */
    long giveMoneyDelta = 0L;
    long giveCoinDelta = 0L;
    boolean guardPlayed = false;
    /**
     * Allows the clock warning sound. It turns false while the local player waits for roles to be
     * confirmed, and true again when turns or roles arrive.
     */
    boolean readyFlag = true;
    /**
     * Blink animation of cardBox. cardNumberTick is the time of the last frame, or 0 when idle,
     * and cardNumberFrame counts the frames.
     */
    long cardNumberTick = 0L;
    int cardNumberFrame = 0;
    /**
     * Time of the last confirmed play, or 0. onTick uses it to detect a stalled turn after 8000
     * ms.
     */
    long playTimeoutTick = 0L;
    /**
     * Rotation of the speaker notices in GameData.noticeList. speakerTick is when the current
     * notice appeared, or 0 when rotation is off.
     */
    long speakerTick = 0L;
    int speakerIndex = 0;
    /**
     * True from sending a local CardsRequest until onPlayCards confirms a local play.
     * readyForMyPlaying does nothing while it is set.
     */
    public boolean playSending = false;
    /**
     * True after an auto-play toggle was sent and until the RebetNotice for the local seat
     * arrives, so onStart has at most one request outstanding.
     */
    public boolean autoPlaying = false;
    ImageView backgroundSprite;
    ImageView settingSprite;
    ImageView wordSprite;
    ImageView bottomSprite;
    ImageView[] clockSprites;
    TextLabel[] clockLabels;
    /**
     * Per-seat clock state in milliseconds: start time, remaining time (0 or less means stopped)
     * and total length.
     */
    long[] clockStartTimes;
    int[] clockRemaining;
    int[] clockTotals;
    ImageView versionSprite;
    OutlinedTextLabel nameLabel;
    TextLabel moneyTitle;
    TextLabel moneyLabel;
    ImageTextButton payButton;
    TextLabel scoreTitle;
    TextLabel scoreLabel;
    HandLayout myHand;
    TextLabel tipLabel;
    /**
     * True while auto-play is on for the local player. Only setAiMode changes it, apart from the
     * constructor and onRoomState, which set it to false directly.
     */
    boolean aiMode;
    ImageTextButton cancelAiButton;
    ImageTextButton aiPlayButton;
    WrappedText taskText;
    BottomToolbar toolbar;
    TextLabel coinLabel;
    ImageView cardBox;
    ImageTextButton lotteryButton;
    SpeakerDialog speakerView;
    ImageView batterySprite;
    ImageView networkSprite;

    static {
        BUTTON_LABELS = new String[]{"不 出", "重 选", "提 示", "出 牌", "开 始", "离 开", "登 基", "让 位", "明 保", "暗 保", "明 反", "暗 反", "明 独", "暗 独"};
        BUTTON_X = new int[]{206, 376, 546, 716, 316, 494, 316, 494, 316, 494, 316, 494, 316, 494};
        BUTTON_Y = new int[]{294, 294, 294, 294, 294, 294, 294, 294, 294, 294, 294, 294, 294, 294};
        SOUND_NAMES = new String[]{"background", "clock", "win", "loss", "deal", "left2cards", "left1cards", "play", "emperor", "abdication", "lsupport", "ssupport", "lindependent", "emperorandgarud", "onlyemperor", "onlygarud", "joke", "dogfall", "lagainst", "rank1", "gorank", "begin", "kick"};
        CHAIR_X = new int[]{365, 228, 302, 364, 350, 341, 322, 314, 345};
        CHAIR_Y = new int[]{69, 82, 113, 57, 100, 123, 109, 164, 96};
        EMOTE_NAMES = new String[]{"emperor", "lsupport", "ssupport", "lindependent", "emperorwin", "emperorloss", "revolutionarywin", "revolutionaryloss", "lagainst"};
        READY_X = new int[]{150, 730, 730, 150, 150};
        READY_Y = new int[]{320, 200, 70, 70, 200};
        CHAT_X = new int[]{122, 688, 688, 122, 122};
        CHAT_Y = new int[]{260, 130, 15, 15, 130};
        PLAYER_X = new int[]{1, 794, 794, 1, 1};
        PLAYER_Y = new int[]{273, 144, 15, 15, 144};
        HEAD_X = new int[]{240, 450, 450, 160, 160};
        HEAD_Y = new int[]{269, 180, 57, 57, 180};
        SEAT_NAMES = new String[]{"本家", "下家", "下下家", "上家", "上上家"};
    }

    /**
     * Builds the whole view tree once. Backgrounds come first. Then, for each seat, come the
     * played-card row, clock, seconds label, ready mark, seat view and pass mark, followed by the
     * bottom-bar labels, the local hand, the fourteen action buttons and the side widgets. Buttons
     * and seat views send their touches to dispatchTouch through addFilter(this).
     */
    public EmperorTable() {
        int paperIndex;
        // tableType 1 reads the first saved wallpaper and other types read the second. An index of
        // 2 or more needs at least one of item 14, otherwise wallpaper 0 is used: a saved 3
        // without the item loads bh/bgwallpaper0.jpg.
        if (GameData.tableType == 1) {
            paperIndex = PreferenceHelper.getInt(AppConstants.bgPaper0);
        } else {
            paperIndex = PreferenceHelper.getInt(AppConstants.bgPaper1);
        }
        int wallpaper = paperIndex >= 2 && GameApplication.getInstance().getItemCount(14) <= 0 ? 0 : paperIndex;
        this.backgroundSprite = new ImageView("bh/bgwallpaper" + wallpaper + ".jpg");
        this.addChild(this.backgroundSprite);
        this.settingSprite = new ImageView("bh/bgsetting.png");
        this.settingSprite.setX(195);
        this.settingSprite.setY(0);
        this.addChild(this.settingSprite);
        this.wordSprite = new ImageView("bh/bgword" + GameData.tableType + ".png");
        this.wordSprite.setX(368);
        this.wordSprite.setY(215);
        this.addChild(this.wordSprite);
        this.bottomSprite = new ImageView("bh/bgbottom.png");
        this.bottomSprite.setX(0);
        this.bottomSprite.setY(512);
        this.addChild(this.bottomSprite);
        // One empty array is shared as the first content of every card row and of myHand.
        byte[] emptyCards = new byte[0];
        this.clockSprites = new ImageView[5];
        this.clockLabels = new TextLabel[5];
        this.clockStartTimes = new long[5];
        this.clockRemaining = new int[5];
        this.clockTotals = new int[5];
        // Registering here lets a forced stop in onCountTick call back through timerHelper.
        this.timerHelper.addFilter(this);
        // Card styles of 1 or more need item 15. Without it, style 0 is used for all rows.
        byte cardStyle = (byte) PreferenceHelper.getInt(AppConstants.cardSuit);
        if (cardStyle >= 1 && GameApplication.getInstance().getItemCount(15) <= 0) {
            cardStyle = 0;
        }

        // Seat 0 gets a 500 by 100 row in mode 1 for the local player's played cards. The other
        // seats get a 350 by 115 row in mode 2. Clocks, labels, ready marks and pass marks all
        // start hidden.
        for (byte i = 0; i < 5; i++) {
            this.playerViews[i] = new PlayerSeat(i);
            Logger.log(null, "i= " + i + ",_usersInfo[i]=" + this.playerViews[i]);
            this.playerViews[i].setX(PLAYER_X[i]);
            this.playerViews[i].setY(PLAYER_Y[i]);
            this.playerViews[i].eventListener.addFilter(this);
            if (i == 0) {
                this.handViews[i] = new CardRow(500, 100, emptyCards, 1, cardStyle);
            } else {
                this.handViews[i] = new CardRow(350, 115, emptyCards, 2, cardStyle);
            }

            this.handViews[i].setX(HEAD_X[i]);
            this.handViews[i].setY(HEAD_Y[i]);
            this.addChild(this.handViews[i]);
            this.clockSprites[i] = new ImageView("common/clock.png");
            this.clockSprites[i].setX(this.clockX[i]);
            this.clockSprites[i].setY(this.clockY[i]);
            this.clockSprites[i].setVisible(false);
            this.addChild(this.clockSprites[i]);
            this.clockSprites[i].setVisible(false);
            this.clockLabels[i] = new TextLabel("", this.clockSprites[i].getWidth2(), -16777216, -16777216, 1, 25);
            this.clockLabels[i].setY(this.clockSprites[i].getY() + 30);
            this.clockLabels[i].setX(this.clockSprites[i].getX());
            this.clockLabels[i].setVisible(false);
            this.addChild(this.clockLabels[i]);
            this.readySprites[i] = new ImageView("bh/ready.png");
            this.readySprites[i].setX(READY_X[i]);
            this.readySprites[i].setY(READY_Y[i]);
            this.addChild(this.readySprites[i]);
            this.readySprites[i].setVisible(false);
            this.chatPassTimes[i] = 0L;
            this.addChild(this.playerViews[i]);
            this.chatPassSprites[i] = new ImageView("bh/chatpass.png");
            this.chatPassSprites[i].setX(READY_X[i]);
            this.chatPassSprites[i].setY(READY_Y[i]);
            this.chatPassSprites[i].setVisible(false);
            this.addChild(this.chatPassSprites[i]);
        }

        // The badge appears only when GameData.endTime is positive. Its image is v<errorCode> when
        // GameData.startTime is positive, and v0 otherwise.
        if (GameData.endTime > 0L) {
            if (GameData.startTime > 0L) {
                this.versionSprite = new ImageView("userinfo/v" + GameData.errorCode + ".png", 15, 16);
            } else {
                this.versionSprite = new ImageView("userinfo/v0.png", 15, 16);
            }

            this.versionSprite.setX(3);
            this.versionSprite.setY(519);
            this.addChild(this.versionSprite);
        }

        // The colours of the name label also depend on whether GameData.startTime is positive.
        if (GameData.startTime > 0L) {
            this.nameLabel = new OutlinedTextLabel(GameData.nickname, 20, -4060647, -238220, 0, -4060647, -238220);
        } else {
            this.nameLabel = new OutlinedTextLabel(GameData.nickname, 20, -1, -1, 0, -1, -1);
        }

        this.nameLabel.setX(21);
        this.nameLabel.setY(515);
        this.addChild(this.nameLabel);
        this.moneyTitle = new TextLabel("金币:", -134268, -134268, 1, 20);
        this.moneyTitle.setX(256);
        this.moneyTitle.setY(515);
        this.addChild(this.moneyTitle);
        this.moneyLabel = new TextLabel(String.valueOf(GameData.sessionId), -134268, -134268, 1, 20);
        // Centres the money text in a 107-pixel slot that starts at x 306: a 47-pixel text lands
        // at (107 - 47) / 2 + 306 = 336. The label shows GameData.sessionId, the field in which
        // onRoomState keeps the money total.
        this.moneyLabel.setX((107 - this.moneyLabel.getWidth2()) / 2 + 306);
        this.moneyLabel.setY(515);
        this.addChild(this.moneyLabel);
        this.payButton = new ImageTextButton(GameApp.createImage("bh/pay.png"), GameApp.createImage("bh/pay.png"), null, 80, 65, "", 45, -1, -1, 2, -12028118, -12028118, -1, -12028118, -1, 3);
        this.payButton.setX(871);
        this.payButton.setY(282);
        this.payButton.eventListener.addFilter(this);
        this.addChild(this.payButton);
        this.scoreTitle = new TextLabel("底分:", -1, -1, 1, 20);
        this.scoreTitle.setX(525);
        this.scoreTitle.setY(515);
        this.addChild(this.scoreTitle);
        this.scoreLabel = new TextLabel(String.valueOf(GameData.baseScore), -1, -1, 1, 20);
        // Same centring in a 72-pixel slot from x 572: a 20-pixel text lands at 26 + 572 = 598.
        this.scoreLabel.setX((72 - this.scoreLabel.getWidth2()) / 2 + 572);
        this.scoreLabel.setY(515);
        this.addChild(this.scoreLabel);
        this.myHand = new HandLayout(930, 150, emptyCards, this, cardStyle);
        this.myHand.setX(15);
        this.myHand.setY(365);
        this.addChild(this.myHand);
        this.tipLabel = new TextLabel("", 700, -1, -8421505, 3, 24);
        this.tipLabel.setX((this.getWidth2() - this.tipLabel.getWidth2()) / 2);
        this.tipLabel.setY(320);
        this.addChild(this.tipLabel);

        // Buttons 0 to 3 get a third image, button02, and buttons 4 to 13 get none. Buttons 4 and
        // 5 use an image that depends on tableType. Buttons 6 to 13, the throne and side choices,
        // share one image and one text colour. Every button starts hidden and sends its touches to
        // dispatchTouch.
        for (byte i = 0; i < BUTTON_LABELS.length; i++) {
            if (i >= 0 && i < 3) {
                this.buttons[i] = new ImageTextButton(GameApp.loadCachedImage("common/button" + "00.png", true), GameApp.loadCachedImage("common/button" + "00.png", true), GameApp.loadCachedImage("common/button" + "02.png", true), 144, 69, BUTTON_LABELS[i], 45, -1, -1, 2, -12028118, -12028118, -1, -12028118, -1, 3);
            } else if (i == 3) {
                this.buttons[i] = new ImageTextButton(GameApp.loadCachedImage("common/button" + "20.png", true), GameApp.loadCachedImage("common/button" + "20.png", true), GameApp.loadCachedImage("common/button" + "02.png", true), 144, 69, BUTTON_LABELS[i], 45, -1, -1, 2, -12028118, -12028118, -1, -12028118, -1, 3);
            } else if (i >= 4 && i <= 5) {
                String path = "common/button" + "10.png";
                if (GameData.tableType == 1) {
                    path = "common/button" + "20.png";
                }

                this.buttons[i] = new ImageTextButton(GameApp.loadCachedImage(path, true), GameApp.loadCachedImage(path, true), null, 150, 72, BUTTON_LABELS[i], 45, -1, -1, 2, -12028118, -12028118, -1, -12028118, -1, 3);
            } else if (i >= 6 && i <= 13) {
                this.buttons[i] = new ImageTextButton(GameApp.loadCachedImage("common/button" + "20.png", true), GameApp.loadCachedImage("common/button" + "20.png", true), null, 150, 72, BUTTON_LABELS[i], 45, -1, -1, 2, -10849788, -10849788, -1, -10849788, -1, 3);
            }

            this.buttons[i].setX(BUTTON_X[i]);
            this.buttons[i].setY(BUTTON_Y[i]);
            this.addChild(this.buttons[i]);
            this.buttons[i].eventListener.addFilter(this);
            this.buttons[i].setVisible(false);
        }

        // The auto-play controls stay hidden until setAiMode or a reconnect shows them.
        this.aiMode = false;
        this.cancelAiButton = new ImageTextButton(GameApp.createImage("common/cancelai0.png"), GameApp.createImage("common/cancelai0.png"), GameApp.createImage("common/cancelai0.png"), 184, 60, "", 45, -1, -1, 2, -10849788, -10849788, -1, -10849788, -1, 3);
        this.cancelAiButton.setX(382);
        this.cancelAiButton.setY(439);
        this.cancelAiButton.setVisible(false);
        this.cancelAiButton.eventListener.addFilter(this);
        this.addChild(this.cancelAiButton);
        this.aiPlayButton = new ImageTextButton(GameApp.createImage("common/aiplay.png"), GameApp.createImage("common/aiplay.png"), null, 162, 232, "", 45, -1, -1, 2, -12028118, -12028118, -1, -12028118, -1, 3);
        this.aiPlayButton.setX(219);
        this.aiPlayButton.setY(280);
        this.addChild(this.aiPlayButton);
        this.aiPlayButton.eventListener.addFilter(this);
        this.aiPlayButton.setVisible(false);
        // Starts music at once if the setting allows. onPause stops it and onResume starts it
        // again.
        this.playBackgroundMusic();
        this.lastClockTick = System.currentTimeMillis();
        this.networkIcon = new OutlinedTextLabel(ByteUtils.currentTimeText(), 23, -1, -1, 0, -1, -1);
        this.networkIcon.setX(768);
        this.networkIcon.setY(515);
        this.addChild(this.networkIcon);
        // Same text that updateRoundText writes after each round.
        this.roundText = new OutlinedTextLabel("胜局 " + GameData.winCount % GameData.winTarget + "/" + GameData.winTarget, 22, -2728, -5224960, 2, -16777216, -16777216);
        this.roundText.setX(860);
        this.roundText.setY(340);
        this.addChild(this.roundText);
        this.taskText = new WrappedText(300, 70, 5, "", -1, 22);
        this.taskText.setX((this.getWidth2() - this.taskText.getWidth2()) / 2);
        this.taskText.setY(420);
        this.addChild(this.taskText);
        this.toolbar = new BottomToolbar(this);
        this.toolbar.setX(235);
        this.toolbar.setY(0);
        this.addChild(this.toolbar);
        this.counterPanel = new RecordPanel();
        this.counterPanel.setX((this.getWidth2() - this.counterPanel.getWidth2()) / 2);
        this.counterPanel.setY(96);
        this.addChild(this.counterPanel);
        this.counterPanel.setVisible(false);
        // Fills the counter with full-deck totals before any card is known.
        this.resetCardCounts();
        this.coinLabel = new TextLabel("", -1, -1, 1, 20);
        this.updateCoinCount();
        this.addChild(this.coinLabel);
        this.cardBox = new ImageView("bh/cardnumbox0.png");
        this.cardBox.setX(458);
        this.cardBox.setY(60);
        this.addChild(this.cardBox);
        this.cardBox.setVisible(false);
        this.lotteryButton = new ImageTextButton(GameApp.createImage("common/lottery.png"), GameApp.createImage("common/lottery.png"), null, 80, 75, "", 45, -1, -1, 2, -12028118, -12028118, -1, -12028118, -1, 3);
        this.lotteryButton.setX(871);
        this.lotteryButton.setY(400);
        this.lotteryButton.eventListener.addFilter(this);
        this.addChild(this.lotteryButton);
        this.lotteryButton.setVisible(false);
        this.speakerView = new SpeakerDialog();
        this.speakerView.setX(234);
        this.speakerView.setY(138);
        this.addChild(this.speakerView);
        this.speakerView.setVisible(false);
        this.batterySprite = new ImageView("common/battery4.png");
        this.batterySprite.setX(840);
        this.batterySprite.setY(517);
        this.addChild(this.batterySprite);
        this.updateBattery();
        // Starts from the level 3 image; updateNetwork replaces it with the current level straight
        // away.
        this.networkSprite = new ImageView("common/" + GameApp.networkType + "network3.png", 27, 19, 0, true);
        this.networkSprite.setX(902);
        this.networkSprite.setY(517);
        this.addChild(this.networkSprite);
        this.updateNetwork();
    }

    /**
     * Maps GameApp.batteryPercent to one of four images. 0 to 25 gives 1, 26 to 50 gives 2, 51 to
     * 75 gives 3, and any other value, above 75 or below 0, keeps 4. At 60 percent it shows
     * common/battery3.png.
     */
    private void updateBattery() {
        int level = GameApp.batteryPercent;
        Logger.log(null, "level = " + level);
        if (this.batterySprite != null) {
            int imageIndex = 4;
            if (level >= 0 && level <= 25) {
                imageIndex = 1;
            } else if (level > 25 && level <= 50) {
                imageIndex = 2;
            } else if (level > 50 && level <= 75) {
                imageIndex = 3;
            }

            this.batterySprite.setImageFile("common/battery" + imageIndex + ".png");
        }

    }

    /**
     * Refreshes the network icon, whose file name carries both GameApp.networkType and the level.
     */
    private void updateNetwork() {
        if (this.networkSprite != null) {
            // Without a network type, the level comes from GameApp.wifiLevel instead of signal
            // strength.
            int level = GameApp.networkType > 0 ? this.networkLevel(GameApp.signalStrength) : GameApp.wifiLevel;
            this.networkSprite.setImageFileNet("common/" + GameApp.networkType + "network" + level + ".png", true);
        }

    }

    /**
     * Turns a signal value into a level. 2 or less gives 0, 99 keeps the default 3, 12 or more
     * gives 4, 8 to 11 gives 3, 5 to 7 gives 2 and 3 to 4 gives 1. A signal of 6 gives 2.
     */
    private int networkLevel(int signal) {
        int level = 3;
        if (signal <= 2) {
            level = 0;
        } else if (signal != 99) {
            if (signal >= 12) {
                level = 4;
            } else if (signal < 8) {
                level = signal >= 5 ? 2 : 1;
            }
        }

        return level;
    }

    /**
     * Clocks started with this value run for 20000 ms once onUpdateCount converts it.
     */
    public int getTurnSeconds() {
        return 20;
    }

    public void setTip(String tip) {
        this.tipLabel.setText(tip);
    }

    @Override
    public void onStart() {
        if (!this.autoPlaying) {
            if (this.gameState.outOfCards && this.gameState.tableStage == 3) {
                Toast.makeText(GameApp.activity, "您已出完牌，无需托管，请耐心等待牌局完成为您结算。", Toast.LENGTH_LONG).show();
            } else if (this.gameState.tableStage == 3) {
                ReadyRequest request = new ReadyRequest();
                // The request asks for the opposite of the current mode, so the same call both
                // starts and cancels auto-play.
                request.autoPlay = !this.aiMode;
                GameApplication.getInstance().sendCommand(request);
                this.autoPlaying = true;
            } else {
                Toast.makeText(GameApp.activity, "牌局还没开始，托管功能暂时不能使用哦~", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * A change applies only during a round and only when the mode actually changes. Entering AI
     * mode locks the hand and hides the play buttons. Leaving it on the local turn rebuilds them
     * through readyForMyPlaying.
     */
    private void setAiMode(boolean ai) {
        if (this.tableBusy && this.aiMode != ai) {
            this.aiMode = ai;
            this.cancelAiButton.setVisible(ai);
            this.aiPlayButton.setVisible(ai);
            this.myHand.setTouchable(!ai);
            if (ai) {
                this.hidePlayButtons();
            } else if (this.gameState.turnSeat == GameData.mySeat) {
                this.readyForMyPlaying();
            }
        }

    }

    /**
     * Shows the protect animation at the seat of fromSid, replacing any earlier one. When that
     * seat is the local one, handler message 6 is posted with arg1 11 and arg2 1.
     */
    private void onPlayerProtected(long fromUid, long toUid, int fromSid, int toSid) {
        int pos = this.toRelativePos(fromSid);
        if (pos == 0) {
            Message message = GameApplication.getInstance().handler.obtainMessage();
            message.what = 6;
            message.arg1 = 11;
            message.arg2 = 1;
            message.sendToTarget();
        }

        if (this.protectSprite != null) {
            this.removeChild(this.protectSprite);
            this.protectSprite = null;
        }

        this.protectSprite = new GifPlayer("bh/protect.gif", 1);
        // Positions 1 and 2 have their seat views on the right side, so the gif moves 50 pixels
        // further right there.
        if (pos != 1 && pos != 2) {
            this.protectSprite.setX(CHAT_X[pos]);
        } else {
            this.protectSprite.setX(CHAT_X[pos] + 50);
        }

        this.protectSprite.setY((this.playerViews[pos].getHeight2() - this.protectSprite.getHeight2()) / 2 + this.playerViews[pos].getY());
        this.addChild(this.protectSprite);
    }

    /**
     * Handles a kick by fromSid against toSid, starting with the kick sound. If the local player
     * kicked and owns item 10, or GameData.currentType is positive, handler message 6 is posted
     * with arg1 10. If the local player was kicked and owns item 11, handler message 13 with all
     * four ids is posted and the method returns early. Otherwise the local player leaves the room,
     * the hall shows a notice naming the kicker, and the kick gif is centred on the kicked seat.
     */
    private void onPlayerKicked(long fromUid, long toUid, int fromSid, int toSid) {
        this.playEffect(getSoundPath(SOUND_KICK));
        int pos = this.toRelativePos(toSid);
        int kickerPos = this.toRelativePos(fromSid);
        if (kickerPos == 0 && (GameApplication.getInstance().getItemCount(10) > 0 || GameData.currentType > 0)) {
            Message message = GameApplication.getInstance().handler.obtainMessage();
            message.what = 6;
            message.arg1 = 10;
            message.arg2 = 1;
            message.sendToTarget();
        }

        if (pos == 0) {
            if (GameApplication.getInstance().getItemCount(11) > 0) {
                Message message = GameApplication.getInstance().handler.obtainMessage();
                message.what = 13;
                Bundle data = new Bundle();
                data.putLong("uid", toUid);
                data.putInt("sid", toSid);
                data.putLong("suid", fromUid);
                data.putInt("ssid", fromSid);
                message.setData(data);
                message.sendToTarget();
                return;
            }

            LeaveRequest request = new LeaveRequest();
            GameApplication.getInstance().sendCommand(request);
            this.clockRemaining[0] = 0;
            // sequenceId keeps the kicker's uid; CardsResponse resets it to 0.
            GameApplication.getInstance().sequenceId = fromUid;
            this.leaveRoom();
            GameApplication.getInstance().hallPage.actionMode = 4;
            MessageBox.show("非常抱歉，您已被玩家`" + this.playerNames[kickerPos] + "`无情的踢出房间。您可以购买护身符道具防护哦！~~", GameApplication.getInstance().hallPage, false);
        }

        if (this.protectSprite != null) {
            this.removeChild(this.protectSprite);
            this.protectSprite = null;
        }

        this.protectSprite = new GifPlayer("bh/kick.gif", 0);
        this.protectSprite.setX(this.playerViews[pos].getX() + (this.playerViews[pos].getWidth2() - this.protectSprite.getWidth2()) / 2);
        this.protectSprite.setY((this.playerViews[pos].getHeight2() - this.protectSprite.getHeight2()) / 2 + this.playerViews[pos].getY());
        this.addChild(this.protectSprite);
    }

    @Override
    public void onConfirm() {
        if (this.selectedPos > 0 && this.selectedPos < 5) {
            if (GameApplication.getInstance().getItemCount(10) <= 0 && GameData.currentType <= 0) {
                ProductInfo product = ShopScreen.findItemById(10);
                if (product != null) {
                    String unit = product.picPath.equals("") ? "金币" : "元";
                    this.pendingAction = 5;
                    MessageBox.show("您还没有踢人卡，确认支付" + product.priceRmb + unit + "购买`" + product.productName + "`道具？", this);
                }
            } else {
                if (this.popupPanel != null) {
                    this.removeChild(this.popupPanel);
                    this.popupPanel = null;
                }

                SeatMoveRequest request = new SeatMoveRequest();
                // Both ids come from playerUids and playerChairs, which fillPlayerInfo fills with
                // user id and chair id.
                request.uid = this.playerUids[0];
                request.sid = this.playerChairs[0];
                request.targetUid = this.playerUids[this.selectedPos];
                request.targetSid = this.playerChairs[this.selectedPos];
                GameApplication.getInstance().sendCommand(request);
            }
        }
    }

    /**
     * Sends the throne decision: button 6 passes 1 and button 7 passes 2. The choice buttons are
     * hidden before the request goes out.
     */
    public void sendThroneCommand(int action) {
        this.hideChoiceButtons();
        ActRequest request = new ActRequest();
        request.act = (byte) action;
        GameApplication.getInstance().sendCommand(request);
    }

    /**
     * Sends the side choice: buttons 8, 10 and 12 pass 1, and buttons 9, 11 and 13 pass 2. Which
     * pair is on screen depends on the hand, as readyForMyPlaying decides.
     */
    public void sendSideCommand(int action) {
        this.hideChoiceButtons();
        ActionRequest request = new ActionRequest();
        request.act = (byte) action;
        GameApplication.getInstance().sendCommand(request);
    }

    /**
     * SOUND_KICK, which is 22, gives sound/kick.mp3.
     */
    public static String getSoundPath(int id) {
        return "sound/" + SOUND_NAMES[id] + ".mp3";
    }

    /**
     * GIF_EMPEROR, which is 0, gives bh/emperor.gif.
     */
    public static String getEmoteGif(int id) {
        return "bh/" + EMOTE_NAMES[id] + ".gif";
    }

    /**
     * Shows image chat0<emoteId> in the seat's pass-mark slot and hides the mark of the next
     * position, wrapping from 4 to 0. emoteId is 1 after an enthronement, 2 after an abdication,
     * and 3 or 4 from a role acknowledgement. No time is stored, so onTick does not hide it.
     */
    private void showEmote(int pos, int emoteId) {
        if (pos >= 0 && pos < 5) {
            int nextPos = pos == 4 ? 0 : pos + 1;
            this.chatPassSprites[nextPos].setVisible(false);
            this.chatPassSprites[pos].setVisible(true);
            this.chatPassSprites[pos].setImageFile("bh/chat0" + emoteId + ".png");
        }

    }

    /**
     * Hides the seat's pass or emote mark and stops its expiry.
     */
    private void clearChat(int pos) {
        if (pos >= 0 && pos < 5) {
            this.chatPassSprites[pos].setVisible(false);
            this.chatPassTimes[pos] = 0L;
        }

    }

    /**
     * Shows the pass mark and stamps the time, so onTick hides it 2000 ms later.
     */
    private void showChatPass(int pos) {
        if (pos >= 0 && pos < 5) {
            this.chatPassSprites[pos].setVisible(true);
            this.chatPassSprites[pos].setImageFile("bh/chatpass.png");
            this.chatPassTimes[pos] = new Date().getTime();
        }

    }

    /**
     * selectedPos is stored even when the tap is otherwise ignored. The popup is created once and
     * reused while open. Kicking is enabled only for other seats and only between rounds, and
     * restarting popupTime gives the popup another 4000 ms.
     */
    private void selectPlayer(int pos) {
        this.selectedPos = pos;
        if (pos >= 0 && pos < 5 && !this.playerViews[pos].isAvatarMissing()) {
            GameApplication.getInstance().playSound("sound/btnclick.ogg");
            if (this.popupPanel == null) {
                this.popupPanel = new UserInfoPanel();
                this.popupPanel.setX((this.getScreenWidth() - this.popupPanel.getWidth2()) / 2);
                this.popupPanel.setY((this.getScreenHeight() - this.popupPanel.getHeight2()) / 2 - 50);
                this.addChild(this.popupPanel);
            }

            if (pos != 0 && !this.tableBusy) {
                this.popupPanel.setKickEnabled(true);
            } else {
                this.popupPanel.setKickEnabled(false);
            }

            this.popupPanel.updateInfo(pos, this.playerNames[pos], this.playerSignatures[pos], this.playerQqNumbers[pos], this.playerExperience[pos], this.playerWinRates[pos], this.playerCoins[pos], this.playerHeads[pos], this.playerLevels[pos], this.playerGenders[pos], this.playerVipTypes[pos], this.playerVipTimes[pos], this.playerVipLevels[pos]);
            this.popupTime = System.currentTimeMillis();
        }

    }

    private void clearPopup() {
        if (this.popupPanel != null) {
            this.removeChild(this.popupPanel);
            this.popupPanel = null;
        }

        this.popupTime = 0L;
    }

    // Counts characters drawn double width: non-Latin-1 characters and W/M.
    public static int countChineseChars(String s) {
        char[] chars = s.toCharArray();
        int k = 0;

        for (int i = 0; i < chars.length; ++i) {
            // The round trip through byte keeps a char unchanged only if it lies in 0 to 127, so
            // every other char counts as wide. "Wo好" gives 2: one for W and one for 好.
            if ((char) (byte) chars[i] != chars[i]) {
                ++k;
            }

            if ((char) (byte) chars[i] == 'W' || (char) (byte) chars[i] == 'M' || (char) (byte) chars[i] == 'w'
                    || (char) (byte) chars[i] == 'm') {
                ++k;
            }
        }

        return k;
    }

    @Override
    public void accept(int sid, int type, int emote, String text) {
        int pos = this.toRelativePos(sid);
        if (pos >= 0 && pos < 5) {
            if (type == 1) {
                // emote % 100 must be below ChatLayer.maxMessageLength. Ids of 300 and above get 1
                // as the second GifPlayer argument, and the rest get 2.
                if (emote % 100 < ChatLayer.maxMessageLength && emote >= 0) {
                    if (this.emoteSprite != null) {
                        this.removeChild(this.emoteSprite);
                        this.emoteSprite = null;
                    }

                    if (emote >= 300) {
                        this.emoteSprite = new GifPlayer("chat/" + emote + ".gif", 1);
                    } else {
                        this.emoteSprite = new GifPlayer("chat/" + emote + ".gif", 2);
                    }

                    this.emoteSprite.setX(CHAT_X[pos]);
                    this.emoteSprite.setY(this.playerViews[pos].getY() + (this.playerViews[pos].getHeight2() - this.emoteSprite.getHeight2()) / 2);
                    this.addChild(this.emoteSprite);
                }
            } else if (type == 2) {
                // The first quick phrase found in the text picks a voice clip, which plays only
                // for phrase indices 0, 5, 10, 11 and 12. Index 5 plays sound/c05.ogg and index 11
                // plays sound/c11.ogg.
                int soundId = -1;
                for (int i = 0; i < ChatLayer.quickPhrases.length; ++i) {
                    if (text.contains(ChatLayer.quickPhrases[i])) {
                        soundId = i;
                        break;
                    }
                }

                if (soundId >= 0 && (soundId == 0 || soundId == 5 || soundId == 10 || soundId == 11 || soundId == 12)) {
                    this.playVoice("sound/c" + (soundId < 10 ? "0" : "") + soundId + ".ogg");
                }

                // A text longer than 13 chars is first split after char 13; the loop below may
                // move the split further right.
                int lines = 1;
                int splitAt = 13;
                String line2 = "";
                String line1;
                if (text.length() > 13) {
                    lines = 2;
                    line1 = text.substring(0, 13);
                    line2 = text.substring(13, text.length());
                } else {
                    line1 = text;
                }

                // Moves the split point until both lines have a balanced width.
                String shown;
                if (lines == 2) {
                    while ((InputBox.countWideChars(line1) - line1.length()) * 25 + (splitAt - InputBox.countWideChars(line1) + line1.length()) * 13 < 350 && splitAt < 25
                            && line1.length() < line2.length() || (InputBox.countWideChars(line1) - line1.length()) * 25
                            + (splitAt - InputBox.countWideChars(line1) + line1.length()) * 13
                            < (InputBox.countWideChars(line2) - line2.length()) * 25 + (splitAt - InputBox.countWideChars(line2) + line2.length()) * 13) {
                        line1 = text.substring(0, splitAt);
                        line2 = text.substring(splitAt, text.length());
                        ++splitAt;
                    }

                    shown = line1 + "\r\n" + line2;
                } else {
                    shown = text;
                }

                // If the second line has at most one char, the bubble uses the single-line height
                // 46 and counts as one line. Otherwise it is 78 high.
                int bgHeight;
                if (line2.length() > 1) {
                    bgHeight = 78;
                } else {
                    bgHeight = 46;
                    lines = 1;
                }

                if (this.chatBackgrounds[pos] != null) {
                    this.removeChild(this.chatBackgrounds[pos]);
                    this.chatBackgrounds[pos] = null;
                }

                this.chatBackgrounds[pos] = new ImageView("chat/chatmsgback.9.png", 4);
                // The width is 25 per wide char plus 14 per other char of the first line, plus 13.
                // "你好ab" gives 2 * 25 + 2 * 14 + 13 = 91.
                this.chatBackgrounds[pos].setWidth(countChineseChars(line1) * 25 + (line1.length() - countChineseChars(line1)) * 14 + 13);
                this.chatBackgrounds[pos].setHeight(bgHeight);
                if (this.chatPops[pos] != null) {
                    this.removeChild(this.chatPops[pos]);
                    this.chatPops[pos] = null;
                }

                // Positions 1 and 2 grow the bubble leftwards from chatBubbleX and use pointer
                // image variant 5; the other positions grow rightwards.
                if (pos != 0 && pos != 3 && pos != 4) {
                    this.chatBackgrounds[pos].setX(this.chatBubbleX[pos] - ((line1.length() - countChineseChars(line1)) * 14 + countChineseChars(line1) * 25 + 13));
                    this.chatPops[pos] = new ImageView("chat/chatmsgpop.png", 5);
                    this.chatPops[pos].setX(this.chatBubbleX[pos] - 25);
                } else {
                    this.chatBackgrounds[pos].setX(this.chatBubbleX[pos]);
                    this.chatPops[pos] = new ImageView("chat/chatmsgpop.png");
                    this.chatPops[pos].setX(this.chatBubbleX[pos] - 10);
                }

                // A two-line bubble is raised by 31 pixels. Both heights then end 46 or 47 below
                // chatBubbleY, just under the pointer placed 43 below it.
                if (lines == 2) {
                    this.chatBackgrounds[pos].setY(this.chatBubbleY[pos] - 31);
                } else {
                    this.chatBackgrounds[pos].setY(this.chatBubbleY[pos]);
                }

                this.chatPops[pos].setY(this.chatBubbleY[pos] + 43);
                this.chatPops[pos].setVisible(true);
                this.chatBackgrounds[pos].setVisible(true);
                this.addChild(this.chatBackgrounds[pos]);
                this.chatBubbles[pos] = new WrappedText(this.chatBackgrounds[pos].getWidth2(), bgHeight, lines, shown, -16777216, 24);
                this.chatBubbles[pos].setX(10);
                this.chatBubbles[pos].setY(8);
                this.chatBubbles[pos].setVisible(true);
                this.chatBackgrounds[pos].addChild(this.chatBubbles[pos]);
                this.addChild(this.chatPops[pos]);
                // Starts the 3000 ms expiry that onTick checks.
                this.chatTimes[pos] = new Date().getTime();
            }
        }

    }

    /**
     * Removes the text from its background first, then the background from the screen, then the
     * pointer. Any of these parts may already be null.
     */
    private void clearChatBubble(int pos) {
        if (pos >= 0 && pos < 5) {
            this.chatTimes[pos] = 0L;
            if (this.chatBackgrounds[pos] != null) {
                if (this.chatBubbles[pos] != null) {
                    this.chatBackgrounds[pos].removeChild(this.chatBubbles[pos]);
                    this.chatBubbles[pos] = null;
                }

                this.removeChild(this.chatBackgrounds[pos]);
                this.chatBackgrounds[pos] = null;
            }

            if (this.chatPops[pos] != null) {
                this.removeChild(this.chatPops[pos]);
                this.chatPops[pos] = null;
            }
        }

    }

    /**
     * A null player clears the seat's display fields but leaves playerUids, playerChairs and
     * playerVipLevels as they were.
     */
    private void fillPlayerInfo(int pos, PlayerInfo userData) {
        double winRate = 100.0D;
        if (pos >= 0 && pos < 5) {
            if (userData == null) {
                this.playerNames[pos] = "";
                this.playerExperience[pos] = 0L;
                this.playerCoins[pos] = 0L;
                this.playerWinRates[pos] = 0.0D;
                this.playerSignatures[pos] = "";
                this.playerQqNumbers[pos] = "";
                this.playerLevels[pos] = 0;
                this.playerHeads[pos] = 0;
                this.playerCardStyles[pos] = 0;
                this.playerGenders[pos] = 0;
                this.playerVipTypes[pos] = 0L;
                this.playerVipTimes[pos] = 0;
            } else {
                this.playerNames[pos] = userData.nickname;
                this.playerExperience[pos] = userData.experience;
                this.playerCoins[pos] = userData.money;
                this.playerSignatures[pos] = userData.signature;
                this.playerQqNumbers[pos] = userData.qqNumber;
                this.playerLevels[pos] = userData.mood;
                // playerUids holds the user id and playerChairs the chair id. The kick request
                // reads them back from these arrays.
                this.playerUids[pos] = userData.userId;
                this.playerChairs[pos] = userData.seatId;
                this.playerHeads[pos] = userData.headIndex;
                this.playerCardStyles[pos] = userData.colorIndex;
                this.playerGenders[pos] = userData.gender;
                // For vipLevel 256 this stores 5 in playerVipTypes and 56 in playerVipLevels.
                this.playerVipTypes[pos] = userData.vipLevel % 100L / 10L;
                this.playerVipLevels[pos] = userData.vipLevel % 100L;
                this.playerVipTimes[pos] = userData.vipTime;
                Logger.log(null, "tjs_userInfoVL[pos]" + this.playerVipTypes[pos]);
                // Win rate in percent, shown as 100 before any game. 30 wins over a gameCount of 40
                // gives 75.0.
                this.playerWinRates[pos] = userData.gameCount > 0L ? 100.0D * ((double) userData.winCount / userData.gameCount) : winRate;
            }
        }
    }

    /**
     * Hides the start and leave buttons, the same pair that onNetwork and EmptyResponse show
     * again.
     */
    public void hideTimerButtons() {
        this.buttons[BTN_START].setVisible(false);
        this.buttons[BTN_LEAVE].setVisible(false);
    }

    public int toRelativePos(int sid) {
        // Maps an absolute chair id to the position relative to the local player. With mySeat
        // 3, chair 3 gives 0, chair 4 gives 1, and chair 1 gives (1 + 5 - 3) % 5 = 3. Ids outside
        // 0..4, such as the -1 that LeaveResponse passes, give -1.
        return sid >= 0 && sid < 5 ? (sid + 5 - GameData.mySeat) % 5 : -1;
    }

    @Override
    public void onNetwork(long targetUid, int targetSid, int type) {
        int targetPos = this.toRelativePos(targetSid);
        if (targetPos < 0 || targetPos >= 5) {
            Logger.log(null, "用户站起，chairID=" + targetSid + ",pos=" + targetPos);
            for (int i = 0; i < 5; ++i) {
                if (this.playerViews[i].userInfo != null && this.playerViews[i].userInfo.userId == targetUid) {
                    Logger.log(null, "找到对应用户并处理");
                    this.playerViews[i].setUserInfo(null);
                    this.fillPlayerInfo(i, null);
                    this.readySprites[i].setVisible(false);
                    return;
                }
            }
            return;
        }

        Logger.log(null, "用户坐下，chairID=" + targetSid + ",pos=" + targetPos);
        if (this.playerViews[targetPos] != null) {
            Logger.log(null, "用户开始坐下");
            if (GameData.playerMap.containsKey(targetUid)) {
                PlayerInfo userData = GameData.playerMap.get(targetUid);
                Logger.log(null, "用户坐下已经取到" + targetUid + "的相关信息，userdata=" + userData);
                this.playerViews[targetPos].setUserInfo(userData);
                this.playerNamesCache[targetSid] = userData.nickname;
                this.fillPlayerInfo(targetPos, userData);
                Logger.log(null, "isReady = " + type);
                if (type == 1) {
                    this.readySprites[targetPos].setVisible(true);
                } else {
                    this.readySprites[targetPos].setVisible(false);
                }

                Logger.log(null, "用户坐下OK");
            } else {
                Logger.log(null, "用户坐下没有取到" + targetUid + "的相关信息");
            }

            // For the local seat, start and leave are offered only while the player is not ready.
            if (targetPos == 0) {
                if (type == 1) {
                    this.buttons[BTN_START].setVisible(false);
                    this.buttons[BTN_LEAVE].setVisible(false);
                } else {
                    this.buttons[BTN_START].setVisible(true);
                    this.buttons[BTN_LEAVE].setVisible(true);
                }
            }
        } else {
            Logger.log(null, "_usersInfo[" + targetPos + "]=null");
        }
    }

    @Override
    public void onReady(int sid) {
        if (!this.tableBusy) {
            int pos = this.toRelativePos(sid);
            if (pos >= 0 && pos < 5) {
                this.readySprites[pos].setVisible(true);
                if (pos == 0) {
                    this.buttons[BTN_START].setTouchable(true);
                    this.buttons[BTN_LEAVE].setTouchable(true);
                    this.buttons[BTN_START].setVisible(false);
                    this.buttons[BTN_LEAVE].setVisible(false);
                    this.resetHand(0);
                }
            }
        }

        Logger.log(null, "userReady end!");
    }

    @Override
    public boolean onRequest(Packet packet) {
        int index = 0;
        this.lastCommandTime = System.currentTimeMillis();
        this.timeoutMillis = 28000;
        if (packet instanceof SeatResponse) {
            Logger.log(null, "收到举手开始");
            this.onReady(((SeatResponse) packet).sid);
        } else if (packet instanceof FidResponse) {
            FidResponse fidResponse = (FidResponse) packet;
            this.accept(fidResponse.sid, 1, fidResponse.fid, "");
        } else if (packet instanceof TextResponse) {
            TextResponse textResponse = (TextResponse) packet;
            this.accept(textResponse.sid, 2, -1, textResponse.text);
        } else if (packet instanceof CardsResponse) {
            Logger.log(null, "收到游戏开始发牌消息 ");
            this.taskText.setVisible(false);
            this.onEnter();
            PreferenceHelper.setInt("roomid", GameData.roomId);
            PreferenceHelper.setLong("starttime", System.currentTimeMillis());
            if (this.popupPanel != null) {
                this.popupPanel.setKickEnabled(false);
            }

            GameApplication.getInstance().sequenceId = 0L;
            CardsResponse cardsResponse = (CardsResponse) packet;
            for (int i = 0; i < 5; ++i) {
                this.resetHand(i);
                this.clearChat(i);
                if (i > 0) {
                    this.handViews[i].cardStyle = this.playerCardStyles[i];
                }
            }

            this.hideChoiceButtons();
            this.onDeal(cardsResponse.cards);
            return true;
        } else if (packet instanceof ReadyResponse) {
            Logger.log(null, "登基或者让位广播");
            ReadyResponse readyResponse = (ReadyResponse) packet;
            this.gameState.turnSeat = readyResponse.sid;
            this.gameState.leadSeat = readyResponse.sid;
            this.gameState.tableStage = 1;
            int pos = this.toRelativePos(readyResponse.sid);
            this.onUpdateCount(pos, this.getTurnSeconds());
            Logger.log(null, "轮到" + this.getPlayerName(this.toRelativePos(readyResponse.sid)) + "是否登基!");
            if (readyResponse.sid == GameData.mySeat) {
                this.readyForMyPlaying();
                this.setTip("");
            } else {
                this.setTip("正在等待玩家`" + this.playerNames[pos] + "`是否登基...");
            }
        } else if (packet instanceof SeatActionNotice) {
            Logger.log(null, "登基或者让位成功消息 ");
            SeatActionNotice notice = (SeatActionNotice) packet;
            this.resetHand(this.toRelativePos(notice.sessionId));
            if (this.onCallBanker(notice.action, notice.sessionId)) {
                Logger.log(null, "登基成功消息 ");
            } else {
                Logger.log(null, "让位成功消息 ");
            }
        } else if (packet instanceof SeatActionAck) {
            SeatActionAck ack = (SeatActionAck) packet;
            if (ack.sessionId == GameData.mySeat) {
                this.readyFlag = false;
                this.setTip("等待确认玩家身份...");
            }

            int pos = this.toRelativePos(ack.sessionId);
            byte action = ack.action;
            if (action == 3 || action == 4) {
                this.showEmote(pos, action);
            }

            if (action == 3) {
                this.gameState.guardSeat = ack.sessionId;
            }

            this.onRoleUpdate(ack.action, ack.sessionId);
        } else if (packet instanceof StatesResponse) {
            this.readyFlag = true;
            this.resetHand(0);
            this.hideChoiceButtons();
            this.onRoleAssign(((StatesResponse) packet).states);
            for (int i = 0; i < 5; ++i) {
                this.chatPassSprites[i].setVisible(false);
            }

            this.playEffect(getSoundPath(SOUND_BEGIN));
            return true;
        } else if (packet instanceof SeatActionResult) {
            Logger.log(null, "收到谁出牌消息");
            this.setTip("");
            this.playTimeoutTick = 0L;
            SeatActionResult result = (SeatActionResult) packet;
            this.onTurnStart(result.sessionId, result.action, result.userId);
        } else if (packet instanceof ActionResponse) {
            Logger.log(null, "收到出牌成功消息");
            ActionResponse actionResponse = (ActionResponse) packet;
            this.gameState.cardsLeft[actionResponse.sid] = actionResponse.nums;
            this.lastCardType = actionResponse.act;
            this.onPlayCards(actionResponse.sid, actionResponse.cards, actionResponse.uid);
            if (actionResponse.cards != null) {
                this.showCardNumbers(actionResponse.cards.length, false);
            }
        } else if (packet instanceof GameResultResponse) {
            Logger.log(null, "收到游戏结束消息");
            GameResultResponse gameResult = (GameResultResponse) packet;
            this.gameState.tableStage = 4;
            this.playTimeoutTick = 0L;
            PreferenceHelper.setInt("roomid", 0);
            PreferenceHelper.setLong("starttime", 0L);
            this.refreshHands(gameResult.holes);
            this.hideCardBox();
            this.onRoomState(gameResult.wins, gameResult.scores, gameResult.totalMoney, gameResult.cValues, gameResult.rank, gameResult.preRoles, gameResult.winType);
            if (this.popupPanel != null) {
                this.popupPanel.setKickEnabled(true);
            }
        } else if (packet instanceof EmptyResponse) {
            this.myHand.setTouchable(true);
            this.roundOver = true;
            if (BalanceScreen.leaving) {
                this.resetForNewRound();
            } else {
                this.buttons[BTN_START].setVisible(true);
                this.buttons[BTN_LEAVE].setVisible(true);
                this.onUpdateCount(0, 20);
            }
            BalanceScreen.leaving = false;
        } else if (packet instanceof RebetNotice) {
            Logger.log(null, "收到游戏托管消息");
            RebetNotice rebetNotice = (RebetNotice) packet;
            if (rebetNotice.sessionId == GameData.mySeat) {
                this.autoPlaying = false;
                if (this.gameState.outOfCards && this.gameState.tableStage == 3) {
                    return true;
                }
                this.setAiMode(rebetNotice.rebet);
            }

            int pos = this.toRelativePos(rebetNotice.sessionId);
            this.playerViews[pos].setAiVisible(rebetNotice.rebet);
        } else if (packet instanceof LeaveResponse) {
            LeaveResponse leaveResponse = (LeaveResponse) packet;
            Logger.log(null, "收到离开房间成功消息");
            if (leaveResponse.uid == GameData.userId) {
                BalanceScreen.hide();
                ChatLayer.hide();
                InventoryScreen.close();
                if (this.pendingAction == 2) {
                    MessageBox.instance.dispatchTouch((Widget) null, 0, 0);
                }

                this.leaveRoom();
            } else {
                Logger.log(null, "用户离开");
                this.onNetwork(leaveResponse.uid, -1, 0);
            }
        } else if (packet instanceof RoomStateNotice) {
            Logger.log(null, "收到断线重连消息");
            this.onReconnect((RoomStateNotice) packet);
        } else if (packet instanceof SeatMoveResponse) {
            if (!this.tableBusy) {
                SeatMoveResponse moveResponse = (SeatMoveResponse) packet;
                this.onPlayerKicked(moveResponse.uid, moveResponse.targetUid, moveResponse.sid, moveResponse.targetSid);
            }
        } else if (packet instanceof SessionInfoNotice) {
            if (!this.tableBusy) {
                SessionInfoNotice sessionNotice = (SessionInfoNotice) packet;
                this.onPlayerProtected(sessionNotice.userId, sessionNotice.partnerId, sessionNotice.sessionId, sessionNotice.partnerSessionId);
            }
        } else if (packet instanceof ContentListReply) {
            this.speakerTick = System.currentTimeMillis();
            ContentListReply reply = (ContentListReply) packet;
            if (!this.speakerView.isVisible()) {
                GameData.noticeList.clear();
            }

            for (int i = 0; i < reply.contents.length; ++i) {
                boolean found = false;
                for (int j = 0; j < GameData.noticeList.size(); ++j) {
                    String name = GameData.noticeList.get(j).sender;
                    String text = GameData.noticeList.get(j).text;
                    if (reply.contents[i].sender.equals(name) && reply.contents[i].text.equals(text)) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    GameData.noticeList.add(reply.contents[i]);
                }
            }

            this.speakerView.setVisible(true);
            if (GameData.noticeList.size() > 0) {
                if (this.speakerIndex > 0) {
                    index = this.speakerIndex;
                }

                this.speakerView.showSpeech(GameData.noticeList.get(index).text, GameData.noticeList.get(index).sender);
            }

            return true;
        } else {
            Logger.log(null, "收到未处理的斗地主消息，CommandID=" + packet.header.cmd + ",CommandSiz=" + packet.header.length);
        }

        return true;
    }

    /**
     * Starts another round, either from the start button or right after settlement. Replacing
     * gameState drops the previous round's state. A StartRequest is sent, and the local hand and
     * every played-card row, card back and count stay hidden until the next deal.
     */
    public void resetForNewRound() {
        this.resetHand(0);
        this.gameState = new PlayerState();
        this.roundOver = false;
        StartRequest request = new StartRequest();
        GameApplication.getInstance().sendCommand(request);
        this.buttons[BTN_START].setVisible(false);
        this.buttons[BTN_LEAVE].setVisible(false);
        this.myHand.setVisible(false);

        for (int i = 0; i < 5; ++i) {
            this.handViews[i].setVisible(false);
            this.playerViews[i].handCards.setVisible(false);
            this.playerViews[i].cardCountText.setVisible(false);
        }

    }

    /**
     * Builds a log line with the card count and each card's rank, taken from its low four bits. 1
     * is A, 11 to 13 are J, Q and K, 14 and 15 are the two jokers, and other values print as
     * numbers, so card 0x2B prints J. Null or empty input gives a fixed text. The cards are passed
     * to HandAnalyzer.sortCards first.
     */
    public static String formatCards(byte[] cards) {
        if (cards != null && cards.length != 0) {
            HandAnalyzer.sortCards(cards);
            StringBuilder sb = new StringBuilder();
            sb.append("共");
            sb.append(cards.length);
            sb.append("张牌");

            for (int i = 0; i < cards.length; ++i) {
                int value = cards[i] & 0xf;
                if (value == 1) {
                    sb.append(",A");
                } else if (value == 11) {
                    sb.append(",J");
                } else if (value == 12) {
                    sb.append(",Q");
                } else if (value == 13) {
                    sb.append(",K");
                } else if (value == 14) {
                    sb.append(",小王");
                } else if (value == 15) {
                    sb.append(",大王");
                } else {
                    sb.append(",");
                    sb.append(value);
                }
            }

            return sb.toString();
        }
        return "没有牌";
    }

    /**
     * Label for a relative position, with a fixed fallback for -1 or any other unknown position.
     */
    private String getPlayerName(int pos) {
        return pos >= 0 && pos < SEAT_NAMES.length ? SEAT_NAMES[pos] : "暂未确定";
    }

    /**
     * Starts a round from the dealt hand. Every seat's count is set to 33, and the other seats
     * show their card back and count. Holding card 30 makes the local chair the guard seat.
     * lastCards is emptied and shared with myHand.pendingCards, and the counter is rebuilt from
     * full totals minus this hand.
     */
    private void onDeal(byte[] privateCards) {
        this.playEffect(getSoundPath(SOUND_DEAL));

        for (int i = 0; i < 5; ++i) {
            this.handViews[i].setCards(new byte[0]);
            this.readySprites[i].setVisible(false);
            this.playerViews[i].setCardCount(33);
            if (i != 0) {
                this.playerViews[i].handCards.setVisible(true);
                this.playerViews[i].cardCountText.setVisible(true);
            }
        }

        if (this.myHand.contains(privateCards, (byte) 30)) {
            this.gameState.guardSeat = GameData.mySeat;
            Logger.log(null, "i am guard!!");
        }

        this.myHand.setVisible(true);
        this.myHand.setCards(privateCards);
        this.gameState.lastCards = new byte[0];
        this.myHand.pendingCards = this.gameState.lastCards;
        this.resetCardCounts();
        this.updateCardCounts(privateCards);
        Logger.log(null, "发牌如下:" + formatCards(privateCards));
    }

    /**
     * Only stops the clock. Positions outside 0 to 4, such as -1 from toRelativePos, are ignored.
     */
    public void resetHand(int pos) {
        if (pos >= 0 && pos < 5) {
            this.stopClock(pos);
        }

    }

    /**
     * Applies a throne decision and returns true for an enthronement (bidType 1), false for an
     * abdication. encodeFlags of the hand is read the way playPassSound reads it: 16 picks
     * SOUND_ONLY_EMPEROR, 1 picks SOUND_ONLY_GUARD and 17 picks SOUND_EMPEROR_AND_GUARD. Both
     * branches add or remove card 31 and keep the hand, cardsLeft and the counter in step.
     */
    private boolean onCallBanker(byte bidType, short sessionId) {
        boolean isBanker = true;
        int pos = this.toRelativePos(sessionId);
        if (bidType == 1) {
            this.gameState.emperorSeat = sessionId;
            this.gameState.tableStage = 2;
            this.showEmote(pos, 1);
            if (sessionId == GameData.mySeat) {
                // A local player who takes the throne without bit 4 set in the hand's flags
                // receives card 31, counted in cardsLeft and taken off the unseen counter. Any
                // other chair that takes the throne gains one in cardsLeft, unless it is leadSeat.
                if (this.playerViews[0].encodeFlags(this.myHand.getAllCards()) >> 4 == 0) {
                    byte[] jokers = {31};
                    this.myHand.addCards(jokers);
                    this.gameState.cardsLeft[sessionId]++;
                    this.updateCardCounts(jokers);
                }
            } else if (this.gameState.leadSeat != sessionId) {
                this.gameState.cardsLeft[sessionId]++;
            }

            this.playEffect(getSoundPath(SOUND_EMPEROR));
            this.showBanner(GIF_EMPEROR, 0);
            this.onRoleUpdate(bidType, sessionId);
            // A new local emperor with flags of exactly 16 waits for roles with the warning muted.
            // In every other case readyForMyPlaying runs, which in stage 2 shows this player's
            // side choice. The local clock restarts in both cases.
            if (sessionId == GameData.mySeat && this.playerViews[0].encodeFlags(this.myHand.getAllCards()) == 16) {
                this.setTip("等待确认玩家身份...");
                this.onUpdateCount(0, this.getTurnSeconds());
                this.readyFlag = false;
            } else {
                this.setTip("");
                this.onUpdateCount(0, this.getTurnSeconds());
                this.readyForMyPlaying();
            }
        } else {
            this.showEmote(pos, 2);
            // A local abdication with bit 4 set gives card 31 back: it leaves the hand and
            // cardsLeft and returns to unseen counter slot 14. When leadSeat abdicates, its
            // cardsLeft drops by one.
            if (sessionId == GameData.mySeat) {
                if (this.playerViews[0].encodeFlags(this.myHand.getAllCards()) >> 4 == 1) {
                    byte[] jokers = {31};
                    this.myHand.replaceSelection(jokers);
                    this.gameState.cardsLeft[sessionId]--;
                    this.cardCounts[14]++;
                    this.counterPanel.setValues(this.cardCounts);
                }

                this.buttons[BTN_ENTHRONE].setVisible(false);
                this.buttons[BTN_ABDICATE].setVisible(false);
                this.playEffect(getSoundPath(SOUND_ABDICATION));
            } else if (this.gameState.leadSeat == sessionId) {
                this.gameState.cardsLeft[sessionId]--;
            }

            // The offer moves one relative position back, wrapping from 0 to 4. After position 1
            // abdicates, the local player at 0 is offered the throne, receives card 31 and sees
            // the throne buttons.
            if (pos == 0) {
                pos = 4;
            } else {
                pos--;
            }

            if (pos == 0) {
                byte[] jokers = {31};
                this.myHand.addCards(jokers);
                this.updateCardCounts(jokers);
                this.readyForMyPlaying();
                this.setTip("");
            } else {
                this.setTip("正在等待玩家`" + this.playerNames[pos] + "`是否登基...");
            }

            this.onUpdateCount(pos, this.getTurnSeconds());
            isBanker = false;
        }

        return isBanker;
    }

    /**
     * Applies the roles of all chairs at play start or on reconnect. A server role of 4 marks its
     * chair as guard and, once renumbered to 0, also as emperor; role 2 marks only the guard.
     * guardRevealed is set as soon as a guard is found.
     */
    public void onRoleAssign(byte[] roles) {
        for (int i = 0; i < roles.length; ++i) {
            if (roles[i] == 2 || roles[i] == 4) {
                this.gameState.guardSeat = (short) i;
                this.gameState.guardRevealed = true;
            }

            int pos = this.toRelativePos(i);
            // Server roles 4 and 3 are renumbered to 0 and 4. The caller's array is changed in
            // place and then copied into gameState.seatRoles.
            if (roles[i] == 4) {
                roles[i] = 0;
            } else if (roles[i] == 3) {
                roles[i] = 4;
            }

            this.gameState.seatRoles[i] = roles[i];
            if (roles[i] == 0 || roles[i] == 1) {
                this.gameState.emperorSeat = (short) i;
            }

            this.playerViews[pos].setRole(roles[i]);
        }

    }

    private void onRoleUpdate(int role, short sessionId) {
        Logger.log(null, "trace role = " + role);
        // Role 7 marks an emperor who is also the guard: that seat shows 0 and every other seat
        // shows 4.
        if (role == 7) {
            int pos = this.toRelativePos(sessionId);
            this.playerViews[pos].setRole(0);
            for (int i = 0; i < 5; ++i) {
                Logger.log(null, "trace i = " + i + ", pos = " + pos);
                if (i != pos) {
                    this.playerViews[i].setRole(4);
                }
            }
            return;
        }

        // Role 3 is a revealed guard: that seat shows 3, and every other seat except the emperor
        // shows 4.
        if (role == 3) {
            int pos = this.toRelativePos(sessionId);
            this.playerViews[pos].setRole(3);
            for (int i = 0; i < 5; ++i) {
                if (i != pos && i != this.toRelativePos(this.gameState.emperorSeat)) {
                    this.playerViews[i].setRole(4);
                }
            }
        } else {
            if (role == 4) {
                // reformerSeats fills in arrival order. reformerCount stops at 3, so a fourth role-4
                // report overwrites index 3 instead of moving on.
                this.gameState.reformerSeats[this.gameState.reformerCount] = sessionId;
                if (this.gameState.reformerCount < 3) {
                    this.gameState.reformerCount++;
                }

                this.playerViews[this.toRelativePos(sessionId)].setRole(role);
            } else if (role == 9 && this.gameState.emperorSeat == sessionId) {
                this.gameState.hasPassed = true;
            } else {
                this.playerViews[this.toRelativePos(sessionId)].setRole(role);
            }

            Logger.log(null, "trace _gameData._ReformerCount = " + this.gameState.reformerCount);
            if (this.gameState.reformerCount >= 3) {
                for (int i = 0; i < 5; ++i) {
                    // The inner loop stops as soon as seat i matches a recorded reformer or the
                    // emperor. So the role is set only for seats that match none of the first
                    // reformerCount reformer entries. Those seats get 4 once hasPassed is set and 3
                    // otherwise.
                    for (int j = 0; j < this.gameState.reformerCount && i != this.toRelativePos(this.gameState.reformerSeats[j]) && i != this.toRelativePos(this.gameState.emperorSeat); ++j) {
                        if (j == this.gameState.reformerCount - 1) {
                            if (this.gameState.hasPassed) {
                                this.playerViews[i].setRole(4);
                            } else {
                                this.playerViews[i].setRole(3);
                            }
                        }
                    }
                }
            }

            Logger.log(null, "trace UpdateRole");
        }
    }

    @Override
    public void stopAllSounds() {
        this.stopEffect();
        this.stopTimeoutSound();
        this.stopVoice();
    }

    @Override
    public void stopBackgroundMusic() {
        if (this.backgroundPlayer != null) {
            this.backgroundPlayer.stop();
            this.backgroundPlayer.release();
            this.backgroundPlayer = null;
        }

    }

    @Override
    public void playBackgroundMusic() {
        if (SettingsScreen.isBackMusicOn()) {
            this.backgroundPlayer = NetUtils.playAssetSound("sound/background" + (int) (Math.random() * 2.0D) + ".mp3", true);
        }

    }

    /**
     * Only one banner exists. A new one replaces the current one, and onTick removes it when
     * finished.
     */
    private void showBanner(int gifIndex, int loops) {
        if (this.effectSprite != null) {
            this.removeChild(this.effectSprite);
            this.effectSprite = null;
        }

        this.effectSprite = new GifPlayer(getEmoteGif(gifIndex), loops);
        this.effectSprite.setX(CHAIR_X[gifIndex]);
        this.effectSprite.setY(CHAIR_Y[gifIndex]);
        this.addChild(this.effectSprite);
    }

    /**
     * A null or empty array, or one whose first card is 0, is a pass and plays pass0, pass1 or
     * pass2 at random. For real plays the sound depends on encodeFlags: 17, 16 and 1 each have
     * their own sound. Any other value plays the normal sound, or the joke sound when the array
     * holds card 15.
     */
    private void playPassSound(byte[] cards) {
        String soundPath;
        if (cards != null && cards.length != 0 && cards[0] != 0) {
            if (this.playerViews[0].encodeFlags(cards) == 17) {
                soundPath = getSoundPath(SOUND_EMPEROR_AND_GUARD);
            } else if (this.playerViews[0].encodeFlags(cards) == 16) {
                soundPath = getSoundPath(SOUND_ONLY_EMPEROR);
            } else if (this.playerViews[0].encodeFlags(cards) != 1) {
                soundPath = getSoundPath(SOUND_PLAY);
                for (int j = 0; j < cards.length; ++j) {
                    if (cards[j] == 15) {
                        soundPath = getSoundPath(SOUND_JOKE);
                        break;
                    }
                }
            } else {
                soundPath = getSoundPath(SOUND_ONLY_GUARD);
            }
        } else {
            soundPath = "sound/pass" + (int) (Math.random() * 3.0D) + ".ogg";
        }

        if (soundPath != null) {
            this.playEffect(soundPath);
        }

    }

    /**
     * The first play containing card 30 reveals the guard, and guardRevealed stops any later check. If
     * the emperor played it, the role 7 path runs instead of role 3.
     */
    private void onPassCheck(byte[] cards, short sessionId) {
        if (!this.gameState.guardRevealed) {
            for (int j = 0; j < cards.length; ++j) {
                if (cards[j] == 30) {
                    this.gameState.guardRevealed = true;
                    this.gameState.guardSeat = sessionId;
                    if (this.gameState.emperorSeat == sessionId) {
                        this.onRoleUpdate(7, sessionId);
                        return;
                    }
                    this.onRoleUpdate(3, sessionId);
                    return;
                }
            }
        }
    }

    /**
     * Applies a play or pass confirmed by the server. For the local seat it reconciles the
     * server's cards with lastPlayed, the play that dispatchTouch already took out of the hand.
     * For other seats it shows the cards. It then updates the guard check, the counter, the
     * finishing rank and the stall timer.
     */
    private void onPlayCards(short sid, byte[] cards, long userId) {
        int pos = this.toRelativePos(sid);
        // Any confirmed play ends the wait for another seat's play.
        this.waitingPlay = false;
        this.waitStart = 0L;
        if (sid >= 0 && sid < 5) {
            // Clearing playSending lets readyForMyPlaying run again for the local seat.
            if (pos == 0) {
                this.playSending = false;
            } else {
                this.resetHand(pos);
            }

            if (cards.length != 0 && cards[0] != 0) {
                Logger.log(null, this.getPlayerName(pos) + "出牌如下" + formatCards(cards));
                if (pos == 0) {
                    // The server recorded different cards. onPlayFailed puts the sent cards back
                    // into the hand, and on a lead the server's cards are removed instead. The row
                    // shows what the server accepted.
                    if (this.lastPlayed != null && !CardRow.sameBytes(this.lastPlayed, cards)) {
                        this.onPlayFailed(this.lastPlayed);
                        if (this.lastCardType == 0) {
                            this.myHand.replaceSelection(cards);
                        }

                        this.handViews[pos].setCards(cards);
                        this.handViews[pos].setVisible(true);
                    }

                    // No local send was pending, so the server played for this seat and the cards
                    // leave the hand here.
                    if (this.lastPlayed == null) {
                        this.resetHand(pos);
                        this.hidePlayButtons();
                        this.myHand.replaceSelection(cards);
                        this.handViews[pos].setCards(cards);
                        this.handViews[pos].setVisible(true);
                    }
                } else {
                    this.handViews[pos].setCards(cards);
                    this.handViews[pos].setVisible(true);
                }

                this.onPassCheck(cards, sid);
                // Once someone has finished, the rows of chairs with no cards left are hidden,
                // except the row of the seat now playing.
                if (this.gameState.finishedCount > 0) {
                    for (int i = 0; i < 5; ++i) {
                        int otherPos = this.toRelativePos(i);
                        if (this.gameState.cardsLeft[i] <= 0 && cards.length > 0 && otherPos >= 0 && otherPos != pos) {
                            this.handViews[otherPos].setVisible(false);
                        }
                    }
                }

                this.gameState.lastCards = cards;
                this.myHand.pendingCards = this.gameState.lastCards;
                // A play holding card 31 or 15 clears every other seat's row. guardPlayed then
                // keeps this seat's row visible through the next onTurnStart.
                if (CardRow.containsByte(cards, (byte) 31) || CardRow.containsByte(cards, (byte) 15)) {
                    this.guardPlayed = true;
                    for (int i = 0; i < 5; ++i) {
                        if (i != pos) {
                            this.handViews[i].setVisible(false);
                        }
                    }
                }
            } else {
                Logger.log(null, this.getPlayerName(pos) + "不出");
                if (pos == 0) {
                    // A real play was sent but the server recorded a pass, so the cards return to
                    // the hand and the row is hidden.
                    if (this.lastPlayed != null && this.lastPlayed[0] != 0) {
                        this.onPlayFailed(this.lastPlayed);
                        this.handViews[0].setVisible(false);
                    }

                    // The server passed for the local seat with no send pending; the pass mark is
                    // shown and the selection cleared.
                    if (this.lastPlayed == null) {
                        this.resetHand(pos);
                        this.hidePlayButtons();
                        this.showChatPass(0);
                        this.handViews[0].setVisible(false);
                        this.myHand.deselectAll();
                    }
                } else {
                    this.showChatPass(pos);
                    this.handViews[pos].setVisible(false);
                }
            }

            // Local sends already played their sound in dispatchTouch. Here the sound plays only
            // for other seats, or for plays the server made for this seat.
            if (pos != 0 || pos == 0 && this.lastPlayed == null) {
                this.playPassSound(cards);
            }

            // Clearing lastPlayed ends the resend check in onTick.
            this.lastPlayed = null;
            this.lastPlayTick = 0;
            // gameState.cardsLeft holds the cards left for each absolute chair. ActionResponse
            // stored the new count before this call.
            this.playerViews[pos].setCardCount(this.gameState.cardsLeft[sid]);
            // The local hand was taken off the counter at the deal, so only other seats' cards are
            // subtracted here.
            if (sid != GameData.mySeat) {
                this.updateCardCounts(cards);
            }

            // A chair with no cards left has finished, and the finishing order becomes its rank
            // icon. The first finisher gets a rank sound, its AI mark goes, and roles 5, 6 and 9
            // show as 4. A local finisher loses the AI buttons and, during a round, gains the
            // lottery button.
            if (this.gameState.cardsLeft[sid] <= 0) {
                if (pos == 0) {
                    this.gameState.outOfCards = true;
                    this.cancelAiButton.setVisible(false);
                    this.aiPlayButton.setVisible(false);
                    if (this.tableBusy) {
                        this.lotteryButton.setVisible(true);
                    }
                }

                this.playerViews[pos].setAiVisible(false);
                this.gameState.finishedCount++;
                if (this.gameState.finishedCount == 1) {
                    if (pos == 0) {
                        this.playEffect(getSoundPath(SOUND_RANK1));
                    } else {
                        this.playEffect(getSoundPath(SOUND_GORANK));
                    }
                }

                this.playerViews[pos].setRankIcon(this.gameState.finishedCount);
                int role = this.playerViews[pos].getRole();
                if (role == 5 || role == 6 || role == 9) {
                    this.playerViews[pos].setRole(4);
                }
            }

            // Starts the 8000 ms stall check in onTick.
            this.playTimeoutTick = System.currentTimeMillis();
        } else {
            Logger.log(null, "出牌逻辑错误！当前出牌数据：" + this.getPlayerName(pos) + "出牌如下" + formatCards(cards) + ",chairID=" + sid);
        }

    }

    /**
     * Starts a turn for sessionId: stage 3, a 20 second clock at that seat, and cardType and
     * turnTime stored. The seat's previous row is hidden unless guardPlayed keeps it. A cardType
     * of 0 is a fresh lead: it hides the count box and, on the local turn, clears the cards to
     * beat and the other rows.
     */
    private void onTurnStart(short sessionId, short cardType, long turnTime) {
        int pos = this.toRelativePos(sessionId);
        if (pos >= 0 && turnTime >= 0L) {
            this.readyFlag = true;
            this.onUpdateCount(pos, this.getTurnSeconds());
            Logger.log(null, "pos = " + pos);
            this.gameState.tableStage = 3;
            this.lastCardType = cardType;
            this.gameState.turnSeat = sessionId;
            this.gameState.turnTime = turnTime;
            this.playerViews[pos].setAiVisible(false);
            if (this.lastCardType == 0) {
                this.hideCardBox();
            }

            if (!this.guardPlayed) {
                this.handViews[pos].setVisible(false);
            }

            this.guardPlayed = false;
            // On the local turn, lastPlayed is reset and readyForMyPlaying either builds the
            // buttons or plays automatically.
            if (sessionId == GameData.mySeat) {
                if (this.lastCardType == 0) {
                    this.myHand.pendingCards = new byte[0];
                    for (int i = 1; i < 5; i++) {
                        this.handViews[i].setVisible(false);
                    }
                }

                this.lastPlayed = null;
                if (!this.isStarted()) {
                    SettingsScreen.setVibrate(true);
                    SettingsScreen.setPsoundEffect(true);
                }

                this.readyForMyPlaying();
            } else if (turnTime < 1000L) {
                this.waitStart = new Date().getTime();
                this.waitingPlay = true;
            }
        }
    }

    /**
     * Returns true only while the local player still holds cards and no seat after sid's relative
     * position, up to position 4, has cards left. Position 4 itself always gives true. A local
     * count of zero or an unknown sid gives false. cardsLeft is rebuilt by relative position from
     * gameState.cardsLeft.
     */
    private boolean canPass(int sid) {
        boolean canPass = true;
        if (this.gameState.cardsLeft[GameData.mySeat] > 0) {
            int pos = this.toRelativePos(sid);
            if (pos >= 0) {
                int[] cardsLeft = new int[5];
                for (int i = 0; i < 5; ++i) {
                    cardsLeft[this.toRelativePos(i)] = this.gameState.cardsLeft[i];
                }

                if (pos == 4) {
                    return canPass;
                }

                // With sid at relative position 2, the result is true only when positions 3 and 4
                // both have 0 cards left.
                for (int i = pos + 1; i < 5; ++i) {
                    if (cardsLeft[i] > 0) {
                        return false;
                    }
                }

                return canPass;
            }
        }

        return false;
    }

    /**
     * Puts the sent cards back into the local hand and posts handler message 4.
     */
    private void onPlayFailed(byte[] cards) {
        Logger.log(null, "发包失败！");
        this.myHand.addCards(cards);
        Message message = GameApplication.getInstance().handler.obtainMessage();
        message.what = 4;
        message.sendToTarget();
    }

    /**
     * Reveals the cards left in other chairs at the end of a round. cards is indexed by absolute
     * chair, and each non-empty entry other than the local one is sorted and shown in that seat's
     * row.
     */
    private void refreshHands(byte[][] cards) {
        for (int i = 0; i < 5; ++i) {
            int pos = this.toRelativePos(i);
            if (cards[i] != null && pos != 0 && cards[i].length != 0) {
                this.handViews[pos].setVisible(true);
                if (cards[i].length > 0) {
                    HandAnalyzer.sortCards(cards[i]);
                    this.handViews[pos].setCards(cards[i]);
                }
            }
        }

    }

    /**
     * Restores the table from a RoomStateNotice. Players are re-cached and re-seated. For a
     * running round (state above 0), the counts, the local hand, roles, finish order, auto-play
     * and the last play are rebuilt before the acting seat's clock and tip are set. State 0
     * returns the table to idle.
     */
    private void onReconnect(RoomStateNotice notice) {
        Logger.log(null, "command._RoomID = " + notice.roomId);
        this.gameState.tableStage = notice.state;
        boolean robot = false;
        // A cached entry is replaced by the notice's PlayerInfo before onNetwork re-seats the
        // player. The local entry also supplies the robot flag and the win count.
        for (int i = 0; i < notice.players.length; ++i) {
            if (notice.players[i].userId > 0L) {
                long uid = notice.players[i].userId;
                if (GameData.playerMap.containsKey(uid)) {
                    GameData.playerMap.remove(Long.valueOf(uid));
                }

                GameData.playerMap.put(uid, notice.players[i]);
                Logger.log(null, "往 GlobalData.cachedUsersData 中增加数据，key=" + uid + ",size=" + GameData.playerMap.size());
                this.onNetwork(notice.players[i].userId, notice.players[i].seatId, notice.players[i].readyState);
                if (GameData.mySeat == notice.players[i].seatId) {
                    robot = notice.players[i].isRobot;
                    GameData.winCount = notice.players[i].winCount;
                    this.updateRoundText();
                }
            }
        }

        if (notice.state > 0) {
            // playerCounts is indexed by absolute chair and replaces the whole count array.
            this.gameState.cardsLeft = notice.playerCounts;
            // This loop reads players[0] to players[4], so a running-round notice must list all
            // five chairs. A local count of 0 marks the player as out of cards and shows the
            // lottery button.
            for (int i = 0; i < 5; ++i) {
                int seat = notice.players[i].seatId;
                int pos = this.toRelativePos(seat);
                this.playerViews[pos].setCardCount(notice.playerCounts[seat]);
                if (notice.playerCounts[GameData.mySeat] <= 0) {
                    this.gameState.outOfCards = true;
                    this.lotteryButton.setVisible(true);
                }
            }

            // holeCards is the local hand. It also becomes pendingCards, which the guard check
            // below reads.
            this.gameState.pendingCards = notice.holeCards;
            this.myHand.setCards(notice.holeCards);
        }

        if (notice.state == 3) {
            this.lastCardType = notice.action;
            for (int i = 0; i < 5; ++i) {
                int pos = this.toRelativePos(notice.players[i].seatId);
                this.playerViews[pos].setUserInfo(notice.players[i]);
                this.playerViews[pos].setAiVisible(notice.players[i].isRobot);
                if (i > 0) {
                    this.handViews[i].cardStyle = this.playerCardStyles[i];
                }
            }

            // onRoleAssign renumbers shownCards in place. If no guard was revealed, holding card
            // 30 makes the local chair the guard.
            this.onRoleAssign(notice.shownCards);
            if (this.myHand != null && !this.gameState.guardRevealed && this.myHand.contains(this.gameState.pendingCards, (byte) 30)) {
                this.gameState.guardSeat = GameData.mySeat;
                Logger.log(null, "i am guard!!");
            }

            // overCards lists chairs in finishing order. Its length becomes finishedCount, and
            // index + 1 becomes the rank icon.
            this.gameState.finishedCount = (byte) notice.overCards.length;
            if (notice.overCards.length > 0) {
                for (int i = 0; i < notice.overCards.length; ++i) {
                    int pos = this.toRelativePos(notice.overCards[i]);
                    this.playerViews[pos].setRankIcon(i + 1);
                }
            }

            // A robot flag on the local chair hides the play buttons and shows the AI buttons;
            // aiMode itself is left unchanged here.
            if (robot) {
                this.hidePlayButtons();
            }

            this.cancelAiButton.setVisible(robot);
            this.aiPlayButton.setVisible(robot);
            this.gameState.lastCards = notice.leftCards;
            this.myHand.pendingCards = this.gameState.lastCards;
            // The last play is shown in the row of sideSessionId, and the count box is forced on
            // even when the turn is not a lead.
            int sidePos = this.toRelativePos(notice.sideSessionId);
            if (sidePos >= 0 && sidePos < 5) {
                this.handViews[sidePos].setCards(notice.leftCards);
                this.handViews[sidePos].setVisible(true);
                if (notice.leftCards != null) {
                    this.showCardNumbers(notice.leftCards.length, true);
                }
            }
        }

        if (notice.state > 0) {
            this.tableBusy = true;
            if (this.popupPanel != null) {
                this.popupPanel.setKickEnabled(false);
            }

            if (this.taskText != null) {
                this.taskText.setVisible(false);
            }

            // On the local turn the buttons are rebuilt, and the clock starts unless AI mode is
            // on. Otherwise the acting seat gets the clock and, in stages 1 and 2, a waiting tip.
            if (notice.currentSessionId == GameData.mySeat) {
                this.readyForMyPlaying();
                if (!this.aiMode) {
                    this.onUpdateCount(0, this.getTurnSeconds());
                }
            } else {
                int pos = this.toRelativePos(notice.currentSessionId);
                this.onUpdateCount(pos, this.getTurnSeconds());
                if (notice.state == 1) {
                    this.setTip("正在等待玩家`" + this.playerNames[pos] + "`是否登基...");
                } else if (notice.state == 2) {
                    this.setTip("等待确认玩家身份...");
                }
            }

            this.buttons[BTN_START].setVisible(false);
            this.buttons[BTN_LEAVE].setVisible(false);
            // The counter is rebuilt from the local hand plus the notice's otherCards.
            this.resetCardCounts();
            this.updateCardCounts(this.gameState.pendingCards);
            if (notice.otherCards != null) {
                this.updateCardCounts(notice.otherCards);
            }
        } else {
            this.tableBusy = false;
            if (this.popupPanel != null) {
                this.popupPanel.setKickEnabled(true);
            }

            this.onUpdateCount(0, this.getTurnSeconds());
        }
    }

    /**
     * gameState.tableStage holds the table stage, set by the following: 1 is the enthronement offer
     * (ReadyResponse), 2 is the role choice (onCallBanker), 3 is card play (onTurnStart), 4 is
     * round over (GameResultResponse). While a play is being sent this does nothing, until
     * onPlayCards clears playSending.
     */
    private void readyForMyPlaying() {
        Logger.log(null, "ReadyForMyPlaying _gameData._Status=" + this.gameState.tableStage);
        if (this.playSending) {
            Logger.log(null, "ReadyForMyPlaying _playCommandSending");
        } else if (this.gameState.tableStage >= 1 && this.gameState.tableStage <= 3) {
            Logger.log(null, "ReadyForMyPlaying1 _gameData._Status=" + this.gameState.tableStage);
            if (this.gameState.tableStage == 1) {
                this.buttons[BTN_ENTHRONE].setVisible(true);
                this.buttons[BTN_ABDICATE].setVisible(true);
            } else if (this.gameState.tableStage == 2) {
                // The side choice depends on encodeFlags of the hand: 0 offers the rebel pair, 1
                // the guard pair and 17 the alone pair. 16 offers none, matching the wait that
                // onCallBanker sets up for that hand.
                if (this.playerViews[0].encodeFlags(this.myHand.getAllCards()) == 0) {
                    this.buttons[BTN_OPEN_REBEL].setVisible(true);
                    this.buttons[BTN_SECRET_REBEL].setVisible(true);
                } else if (this.playerViews[0].encodeFlags(this.myHand.getAllCards()) == 1) {
                    this.buttons[BTN_OPEN_GUARD].setVisible(true);
                    this.buttons[BTN_SECRET_GUARD].setVisible(true);
                } else if (this.playerViews[0].encodeFlags(this.myHand.getAllCards()) != 16 && this.playerViews[0].encodeFlags(this.myHand.getAllCards()) == 17) {
                    this.buttons[BTN_OPEN_ALONE].setVisible(true);
                    this.buttons[BTN_SECRET_ALONE].setVisible(true);
                }
            } else if (this.gameState.tableStage == 3) {
                // pendingCards keeps a snapshot of the whole hand for the checks below. On a lead,
                // lastCards is cleared and hints are built against an empty play.
                this.gameState.pendingCards = this.myHand.getAllCards();
                if (this.lastCardType == 0) {
                    this.gameState.lastCards = null;
                    this.hintCandidates = HandAnalyzer.generateCandidates(this.myHand.getAllCards(), new byte[0]);
                } else {
                    this.hintCandidates = HandAnalyzer.generateCandidates(this.myHand.getAllCards(), this.gameState.lastCards);
                }

                this.hintIndex = 0;
                Logger.log(null, "ReadyForMyPlaying2 _gameData._Status=" + this.gameState.tableStage);
                // When the play to beat has more cards than the whole hand, the pass button is
                // pressed at once: 5 cards to beat with 3 in hand passes.
                if (this.lastCardType == 1 && this.gameState.lastCards != null && this.gameState.lastCards.length > this.gameState.pendingCards.length) {
                    this.dispatchTouch(this.buttons[BTN_PASS], 0, 0);
                } else {
                    // Plays automatically when the whole hand can go out at once.
                    boolean usedAutoCard;
                    // On tableType 0, a hand of up to 10 cards for which isSameSuit holds is
                    // played whole on a lead and passed otherwise. Other table types play a hand
                    // of up to 10 cards for which isAllSix holds, but only on a lead.
                    if (GameData.tableType == 0) {
                        if (this.gameState.pendingCards.length <= 10 && this.myHand.isSameSuit()) {
                            Logger.log(null, "ReadyForMyPlaying3 _gameData._Status=" + this.gameState.tableStage);
                            Logger.log(null, "this._gameData._LastPlayer=" + this.gameState.lastPlayer);
                            if (this.lastCardType == 0) {
                                this.myHand.selectCards(this.gameState.pendingCards);
                                this.dispatchTouch(this.buttons[BTN_PLAY], 0, 0);
                                usedAutoCard = true;
                            } else {
                                this.dispatchTouch(this.buttons[BTN_PASS], 0, 0);
                                usedAutoCard = true;
                            }
                        } else {
                            usedAutoCard = false;
                        }
                    } else if (this.gameState.pendingCards.length <= 10 && this.myHand.isAllSix() && this.lastCardType == 0) {
                        this.myHand.selectCards(this.gameState.pendingCards);
                        this.dispatchTouch(this.buttons[BTN_PLAY], 0, 0);
                        usedAutoCard = true;
                    } else {
                        usedAutoCard = false;
                    }

                    // Pass is touchable only when following, and reselect only with a selection.
                    // Play needs a selection that HandAnalyzer.isLargerThan accepts against the
                    // cards to beat, given the local cards left.
                    if (!usedAutoCard) {
                        Logger.log(null, "ReadyForMyPlaying4 _gameData._Status=" + this.gameState.tableStage);
                        this.buttons[BTN_PASS].setVisible(true);
                        this.buttons[BTN_RESELECT].setVisible(true);
                        this.buttons[BTN_HINT].setVisible(true);
                        this.buttons[BTN_PLAY].setVisible(true);
                        this.buttons[BTN_PASS].setTouchable(this.lastCardType == 1);
                        this.buttons[BTN_RESELECT].setTouchable(this.myHand.getSelectedCards().length > 0);
                        this.buttons[BTN_HINT].setTouchable(true);
                        byte[] referenceCards = this.lastCardType == 0 ? null : this.gameState.lastCards;
                        this.buttons[BTN_PLAY].setTouchable(HandAnalyzer.isLargerThan(this.myHand.getSelectedCards(), referenceCards, this.gameState.cardsLeft[GameData.mySeat]));
                    }
                }
            }
        } else if (this.gameState.tableStage == 4) {
            // After the round, AI mode ends and start and leave become touchable again.
            Logger.log(null, "_gameData._Status==4 ");
            if (this.aiMode) {
                this.setAiMode(false);
            }

            this.buttons[BTN_START].setTouchable(true);
            this.buttons[BTN_LEAVE].setTouchable(true);
        }

    }

    @Override
    public void onEnter() {
        GameData.roundFinished = false;
        this.tableBusy = true;
    }

    @Override
    public boolean isReady() {
        return this.tableBusy;
    }

    @Override
    public void onExit() {
        this.moneyLabel.setText(String.valueOf(GameData.sessionId));
    }

    @Override
    public void onRoomState(int[] score, long[] experience, long[] money, long[] deposit, byte[] cardsA, byte[] cardsB, byte flags) {
        this.tableBusy = false;
        this.aiMode = false;
        if (score != null && experience != null) {
            // At most five chairs are settled, and never more than both arrays hold.
            int count = Math.min(5, Math.min(score.length, experience.length));
            Logger.log(null, "结束一局,加分数据,count=" + count);

            for (int i = 0; i < 5; ++i) {
                this.playerViews[i].setRole(-1);
            }

            this.cancelAiButton.setVisible(false);
            this.aiPlayButton.setVisible(false);
            this.resetCardCounts();
            this.setCounterVisible(false);
            this.lotteryButton.setVisible(false);

            for (int i = 0; i < 5; ++i) {
                this.chatPassSprites[i].setVisible(false);
            }

            // finalScores, finalCardsB and finalCardsA end up referring to the passed arrays, so
            // the balance screen gets the server's arrays themselves.
            this.scoreDeltas = new long[count];
            this.finalScores = new int[count];
            this.finalCardsB = new byte[count];
            this.finalCardsA = new byte[cardsA.length];
            this.settleFlag = flags;
            this.finalScores = score;
            this.finalCardsB = cardsB;
            this.finalCardsA = cardsA;

            for (int i = 0; i < count; ++i) {
                int pos = this.toRelativePos(i);
                if (this.playerViews[pos].userInfo != null) {
                    // The round's delta is new minus old experience: 1200 before and 1260 after
                    // gives 60, a win. 0 counts as a draw, and a negative delta counts only as a
                    // game played.
                    this.scoreDeltas[i] = experience[i] - this.playerViews[pos].userInfo.experience;
                    this.playerViews[pos].userInfo.money = money[i];
                    this.playerViews[pos].userInfo.experience = experience[i];
                    this.playerViews[pos].userInfo.coins = deposit[i];
                    this.playerViews[pos].userInfo.gameCount += 1L;
                    if (this.scoreDeltas[i] == 0L) {
                        this.playerViews[pos].userInfo.drawCount++;
                    } else if (this.scoreDeltas[i] > 0L) {
                        this.playerViews[pos].userInfo.winCount++;
                    }

                    this.playerViews[pos].setUserInfo(this.playerViews[pos].userInfo);
                    this.fillPlayerInfo(pos, this.playerViews[pos].userInfo);
                    if (this.playerViews[pos].userInfo == null) {
                        this.readySprites[pos].setVisible(false);
                    }

                    if (pos == 0) {
                        GameData.userInfo.gameCount++;
                        if (this.scoreDeltas[i] == 0L) {
                            GameData.userInfo.drawCount++;
                        } else if (this.scoreDeltas[i] > 0L) {
                            GameData.userInfo.winCount++;
                        }

                        // giveMoneyDelta is the money gained beyond the round's score: going from
                        // 5000 to 5500 with a score of 300 gives 200. When the win count is a
                        // positive multiple of 10, GameData.sessionId and saveTime are reduced by
                        // these extras.
                        this.giveMoneyDelta = money[i] - GameData.sessionId - score[i];
                        this.giveCoinDelta = deposit[i] - GameData.saveTime;
                        GameData.sessionId = money[i];
                        GameData.score = experience[i];
                        GameData.saveTime = deposit[i];
                        GameData.winCount = GameData.userInfo.winCount;
                        if (GameData.winCount > 0 && GameData.winCount % 10 == 0) {
                            GameData.sessionId -= this.giveMoneyDelta;
                            GameData.saveTime -= this.giveCoinDelta;
                        }

                        Logger.log(null, "giveMoney = " + this.giveMoneyDelta + ", totalMoney =" + money[i] + ", GlobalData.money=" + GameData.sessionId);
                        this.updateRoundText();
                        GameApplication.getInstance().refreshPages();
                        GameData.roundFinished = true;
                    }
                }

                // The result banner and sound play for the local chair even when its seat view has
                // no PlayerInfo.
                if (pos == 0) {
                    this.onSettleResult(flags);
                }
            }

            // When isStarted is true the table is left after settling. tableBusy is already false,
            // so onLogout sends the leave.
            if (this.isStarted()) {
                this.onLogout();
                return;
            }

            // The room's limits are looked up only for the log.
            int minimumMoney = 0;
            int baseMoney = 0;
            int maxFee = 0;
            for (int i = 0; i < GameData.serverList.size(); ++i) {
                if (GameData.serverList.get(i).venueId == GameData.roomId) {
                    ServerInfo server = GameData.serverList.get(i);
                    minimumMoney = server.minValue;
                    maxFee = server.maxValue;
                    baseMoney = server.bmValue;
                    break;
                }
            }

            Logger.log(null, "min_money = " + minimumMoney + ", base_money = " + baseMoney + ",maxFee=" + maxFee);
            Logger.log(null, "GlobalData.money =" + GameData.sessionId + ",giveMoney=" + this.giveMoneyDelta);
            this.settlePending = true;
            this.settleStart = new Date().getTime();
        }
    }

    private void hidePlayButtons() {
        this.buttons[BTN_PASS].setVisible(false);
        this.buttons[BTN_RESELECT].setVisible(false);
        this.buttons[BTN_HINT].setVisible(false);
        this.buttons[BTN_PLAY].setVisible(false);
    }

    private void hideChoiceButtons() {
        this.buttons[BTN_ENTHRONE].setVisible(false);
        this.buttons[BTN_ABDICATE].setVisible(false);
        this.buttons[BTN_OPEN_GUARD].setVisible(false);
        this.buttons[BTN_SECRET_GUARD].setVisible(false);
        this.buttons[BTN_OPEN_REBEL].setVisible(false);
        this.buttons[BTN_SECRET_REBEL].setVisible(false);
        this.buttons[BTN_OPEN_ALONE].setVisible(false);
        this.buttons[BTN_SECRET_ALONE].setVisible(false);
    }

    /**
     * Result 1 is a win for the emperor side, 2 a win for the other side, and anything else a draw
     * with no banner. The local player is on the emperor side when its chair is emperorSeat or
     * guardSeat, which decides whether the win or the loss banner and sound play.
     */
    public void onSettleResult(int result) {
        String path;
        if (result == 1) {
            if (this.gameState.emperorSeat != GameData.mySeat && this.gameState.guardSeat != GameData.mySeat) {
                Logger.log(null, "本家输了");
                path = getSoundPath(SOUND_LOSS);
                this.showBanner(GIF_REVOLUTIONARY_LOSS, 0);
            } else {
                Logger.log(null, "本家赢了");
                path = getSoundPath(SOUND_WIN);
                this.showBanner(GIF_EMPEROR_WIN, 0);
            }
        } else if (result == 2) {
            if (this.gameState.emperorSeat != GameData.mySeat && this.gameState.guardSeat != GameData.mySeat) {
                Logger.log(null, "本家赢了");
                path = getSoundPath(SOUND_WIN);
                this.showBanner(GIF_REVOLUTIONARY_WIN, 0);
            } else {
                Logger.log(null, "本家输了");
                path = getSoundPath(SOUND_LOSS);
                this.showBanner(GIF_EMPEROR_LOSS, 0);
            }
        } else {
            Logger.log(null, "本家平了");
            path = getSoundPath(SOUND_DOGFALL);
        }

        if (path != null) {
            this.playEffect(path);
        }

    }

    @Override
    public void keyUp(int code) {
        switch (code) {
            case 4:
                this.onLogout();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLogout() {
        if (this.tableBusy) {
            Logger.log("", "提示：游戏期间，不能退出房间");
            MessageBox.show("游戏期间，不能退出房间，强行退出可能会导致本局落败！", this, false);
            this.pendingAction = 1;
        } else {
            Logger.log("", "不在游戏中，返回到大厅");
            LeaveRequest request = new LeaveRequest();
            GameApplication.getInstance().sendCommand(request);
            this.clockRemaining[0] = 0;
            this.leaveRoom();
        }

    }

    @Override
    public boolean dispatchTouch(Widget sender, int contactX, int contactY) {
        int index = 0;
        while (true) {
            if (index >= this.buttons.length) {
                index = -1;
                break;
            }
            if (sender == this.buttons[index]) {
                break;
            }
            index++;
        }

        switch (index) {
            // Pass: the pass is shown locally at once, then sent as the single card 0 with
            // cardType 1 and action 0. lastPlayed and lastPlayTick arm the resend in onTick until
            // onPlayCards confirms.
            case 0: {
                this.hidePlayButtons();
                this.resetHand(0);
                this.showChatPass(0);
                this.handViews[0].setVisible(false);
                this.myHand.deselectAll();
                this.playPassSound(new byte[0]);
                CardsRequest request = new CardsRequest();
                request.cards = new byte[1];
                request.cards[0] = 0;
                request.cardType = 1;
                request.uid = GameData.userId;
                request.action = 0;
                GameApplication.getInstance().sendCommand(request);
                this.playSending = true;
                this.lastPlayed = request.cards;
                this.lastPlayTick = this.clockRemaining[0];
                break;
            }
            case 1: {
                // Reselect: clears the selection and restarts the hint cycle; isSatisfied then
                // disables reselect and refreshes play.
                this.myHand.deselectAll();
                this.hintIndex = 0;
                this.isSatisfied();
                break;
            }
            case 2: {
                // Hint: with no candidates it acts as pass. Otherwise it selects the next
                // candidate, cycling 0, 1, 2, 0 when there are three.
                if (this.hintCandidates.size() == 0) {
                    this.dispatchTouch(this.buttons[BTN_PASS], contactX, contactY);
                    break;
                }
                this.myHand.deselectAll();
                this.myHand.selectCards(HandAnalyzer.pickCards(this.hintCandidates.get(this.hintIndex++), this.myHand.getAllCards()));
                if (this.hintIndex >= this.hintCandidates.size()) {
                    this.hintIndex = 0;
                }
                break;
            }
            case 3: {
                // Play: the selection is checked again, taken out of the hand and shown in the row
                // before sending, so onPlayCards only corrects it if the server differs. The seat
                // count shown here still uses cardsLeft, which ActionResponse updates later.
                byte[] selected = this.myHand.getSelectedCards();
                if (HandAnalyzer.isLargerThan(selected, this.lastCardType == 0 ? null : this.gameState.lastCards, this.gameState.cardsLeft[GameData.mySeat])) {
                    this.hidePlayButtons();
                    this.resetHand(0);
                    this.myHand.replaceSelection(selected);
                    this.handViews[0].setCards(selected);
                    this.handViews[0].setVisible(true);
                    this.playPassSound(selected);
                    CardsRequest request = new CardsRequest();
                    request.cards = selected;
                    request.uid = GameData.userId;
                    request.cardType = this.lastCardType;
                    request.action = 1;
                    GameApplication.getInstance().sendCommand(request);
                    this.playSending = true;
                    this.lastPlayed = selected;
                    this.lastPlayTick = this.clockRemaining[0];
                    this.playerViews[0].setCardCount(this.gameState.cardsLeft[GameData.mySeat]);
                }
                break;
            }
            case 4:
                this.resetForNewRound();
                break;
            case 5:
                this.onLogout();
                break;
            // Throne and side choices. Buttons 8, 10 and 12 send 1, and buttons 9, 11 and 13 send
            // 2. They differ only in sound and banner, and 11 and 13 have neither.
            case 6:
                this.sendThroneCommand(1);
                break;
            case 7:
                this.sendThroneCommand(2);
                break;
            case 8:
                this.sendSideCommand(1);
                this.playEffect(getSoundPath(SOUND_LSUPPORT));
                this.showBanner(GIF_LSUPPORT, 0);
                break;
            case 9:
                this.sendSideCommand(2);
                this.playEffect(getSoundPath(SOUND_SSUPPORT));
                this.showBanner(GIF_SSUPPORT, 0);
                break;
            case 10:
                this.sendSideCommand(1);
                this.playEffect(getSoundPath(SOUND_LAGAINST));
                this.showBanner(GIF_LAGAINST, 0);
                break;
            case 11:
            case 13:
                this.sendSideCommand(2);
                break;
            case 12:
                this.sendSideCommand(1);
                this.playEffect(getSoundPath(SOUND_LINDEPENDENT));
                this.showBanner(GIF_LINDEPENDENT, 0);
                break;
            default:
                // OK on the shared message box runs the action stored in pendingAction, then
                // resets it. 1 only dismisses the in-game leave notice. 2 buys item 1. 3 clears
                // the lottery confirmation flag and calls openLottery. 4 starts the payment for
                // pageIndex. 5 buys item 10. 6 buys item 12. With 0, OK leaves the room.
                if (sender == MessageBox.okButton) {
                    if (this.pendingAction == 1) {
                        this.pendingAction = 0;
                        Logger.log("", "游戏期间，不能退出房间， 不做处理");
                        break;
                    }

                    if (this.pendingAction == 2) {
                        this.pendingAction = 0;
                        ShopScreen.buyById(1);
                        break;
                    }

                    if (this.pendingAction == 3) {
                        this.pendingAction = 0;
                        PreferenceHelper.setBoolean("iscomfirmlottery", false);
                        GameApplication.getInstance().openLottery();
                        break;
                    }

                    if (this.pendingAction == 4) {
                        this.pendingAction = 0;
                        PayManager.startPayment(GameData.pageIndex, PayManager.STATE_INIT);
                        break;
                    }

                    if (this.pendingAction == 5) {
                        this.pendingAction = 0;
                        ShopScreen.buyById(10);
                        break;
                    }

                    if (this.pendingAction == 6) {
                        this.pendingAction = 0;
                        ShopScreen.buyById(12);
                        break;
                    }

                    this.onLogout();
                    break;
                }

                // Touches from the two AI buttons fall through to onStart, which toggles
                // auto-play.
                if (sender != this.cancelAiButton && sender != this.aiPlayButton) {
                    // Tapping an avatar opens its popup; a second tap on the same avatar while the
                    // popup is open is ignored.
                    if (sender == this.playerViews[0]) {
                        if (this.selectedPos == 0 && this.popupPanel != null) {
                            break;
                        }
                        this.selectPlayer(0);
                        break;
                    }

                    if (sender == this.playerViews[1]) {
                        if (this.selectedPos == 1 && this.popupPanel != null) {
                            break;
                        }
                        this.selectPlayer(1);
                        break;
                    }

                    if (sender == this.playerViews[2]) {
                        if (this.selectedPos == 2 && this.popupPanel != null) {
                            break;
                        }
                        this.selectPlayer(2);
                        break;
                    }

                    if (sender == this.playerViews[3]) {
                        if (this.selectedPos == 3 && this.popupPanel != null) {
                            break;
                        }
                        this.selectPlayer(3);
                        break;
                    }

                    if (sender == this.playerViews[4]) {
                        if (this.selectedPos == 4 && this.popupPanel != null) {
                            break;
                        }
                        this.selectPlayer(4);
                        break;
                    }

                    // Pay: pendingAction is set to 4 first. A product whose picPath is WP asks for
                    // confirmation, mentioning the bonus when gameMode is positive. Any other
                    // product starts payment at once, and a missing product does nothing.
                    if (sender == this.payButton) {
                        this.pendingAction = 4;
                        ProductInfo product = GameData.findProduct(GameData.pageIndex);
                        if (product != null) {
                            if (product.picPath.equalsIgnoreCase("WP")) {
                                if (product.gameMode > 0) {
                                    MessageBox.show("您确认支付" + product.priceRmb + "元购买" + product.mode + "金币？购买成功将赠送您" + product.gameMode + "金币。\r\n客服电话：400-000-0000", this);
                                    break;
                                }
                                MessageBox.show("您确认支付" + product.priceRmb + "元购买" + product.mode + "金币？\r\n客服电话：400-000-0000", this);
                                break;
                            }
                            PayManager.startPayment(GameData.pageIndex, PayManager.STATE_INIT);
                        }
                        break;
                    }

                    if (sender == this.lotteryButton) {
                        // The lottery cost check uses the amount of the last payList entry with
                        // typeId 2. Only an amount of 0 with the confirm preference set asks
                        // first, with pendingAction 3; otherwise the lottery opens directly.
                        int lotteryAmount = 0;
                        for (int i = 0; i < GameData.payList.size(); ++i) {
                            if (GameData.payList.get(i).typeId == 2) {
                                lotteryAmount = GameData.payList.get(i).amount;
                            }
                        }

                        if (lotteryAmount == 0 && PreferenceHelper.getBoolean("iscomfirmlottery")) {
                            this.pendingAction = 3;
                            MessageBox.show("每次抽奖将花费您1万金币。", this, false);
                        } else {
                            GameApplication.getInstance().openLottery();
                        }
                    }
                    break;
                }

                this.onStart();
                break;
        }

        return true;
    }

    @Override
    public boolean isSatisfied() {
        this.buttons[BTN_RESELECT].setTouchable(this.myHand.getSelectedCards().length > 0);
        byte[] referenceCards = this.lastCardType == 0 ? null : this.gameState.lastCards;
        this.buttons[BTN_PLAY].setTouchable(HandAnalyzer.isLargerThan(this.myHand.getSelectedCards(), referenceCards, this.gameState.cardsLeft[GameData.mySeat]));
        return true;
    }

    @Override
    public void onTick(long curTimeMs) {
        if (this.playerViews != null) {
            for (int i = 0; i < 5; ++i) {
                if (this.playerViews[i] != null) {
                    this.onCountTick(i, curTimeMs, false);
                }
            }
        }

        for (int i = 0; i < 5; ++i) {
            if (this.chatPassTimes[i] != 0L && curTimeMs - this.chatPassTimes[i] > 2000L) {
                this.clearChat(i);
            }
        }

        if (this.popupTime != 0L && (curTimeMs - this.popupTime > 4000L || this.popupPanel != null && !this.popupPanel.isVisible())) {
            this.clearPopup();
        }

        for (int i = 0; i < 5; ++i) {
            if (this.chatTimes[i] != 0L && curTimeMs - this.chatTimes[i] > 3000L) {
                this.clearChatBubble(i);
            }
        }

        if (curTimeMs - this.lastClockTick >= 30000L) {
            this.networkIcon.setText(ByteUtils.currentTimeText());
            this.lastClockTick = System.currentTimeMillis();
        }

        // Each gif sprite advances until finished, then is removed and nulled.
        if (this.effectSprite != null) {
            if (!this.effectSprite.isFinished()) {
                this.effectSprite.update(curTimeMs);
            } else {
                this.removeChild(this.effectSprite);
                this.effectSprite = null;
            }
        }

        if (this.protectSprite != null) {
            if (!this.protectSprite.isFinished()) {
                this.protectSprite.update(curTimeMs);
            } else {
                this.removeChild(this.protectSprite);
                this.protectSprite = null;
            }
        }

        if (this.emoteSprite != null) {
            if (!this.emoteSprite.isFinished()) {
                this.emoteSprite.update(curTimeMs);
            } else {
                this.removeChild(this.emoteSprite);
                this.emoteSprite = null;
            }
        }

        // The checks below run only during a round, and at most one of them fires per tick.
        if (this.tableBusy) {
            // No packet arrived for timeoutMillis. The local clock stops, handler message 7 is
            // posted, and the next limit drops to 8000 ms. The table stays idle until a deal or
            // reconnect marks it busy again.
            if (curTimeMs - this.lastCommandTime >= this.timeoutMillis) {
                this.stopClock(0);
                Logger.log(null, "25s没有收到命令重连roomID = " + GameData.roomId);
                this.lastCommandTime = curTimeMs;
                this.timeoutMillis = 8000;
                Message message = GameApplication.getInstance().handler.obtainMessage();
                message.what = 7;
                message.sendToTarget();
                this.tableBusy = false;
            } else if (curTimeMs - this.waitStart >= 15000L && this.waitingPlay) {
                this.waitingPlay = false;
                this.waitStart = 0L;
                Message message = GameApplication.getInstance().handler.obtainMessage();
                message.what = 7;
                message.sendToTarget();
            } else if (this.lastPlayTick - this.clockRemaining[0] >= 3000 && this.clockRemaining[0] <= 2000 && this.clockRemaining[0] >= 1000 && this.lastPlayed != null) {
                Logger.log(null, "出牌失败，重新发出出牌命令");
                this.lastPlayTick = this.clockRemaining[0];
                CardsRequest request = new CardsRequest();
                request.cards = this.lastPlayed;
                request.uid = GameData.userId;
                request.cardType = this.lastCardType;
                // As first sent: cards go out as a play (1), the single card 0 as a pass (0).
                if (this.lastPlayed[0] != 0) {
                    request.action = 1;
                } else {
                    request.action = 0;
                }

                GameApplication.getInstance().sendCommand(request);
            }
        }

        if (this.chatBusy && curTimeMs - this.chatBusyStart >= 2000L) {
            this.chatBusy = false;
            this.chatBusyStart = 0L;
        }

        if (curTimeMs - this.batteryTick >= 600000L) {
            this.batteryTick = curTimeMs;
            this.updateBattery();
        }

        if (curTimeMs - this.networkTick >= 10000L) {
            this.networkTick = curTimeMs;
            this.updateNetwork();
        }

        // The balance screen waits 2000 ms after settling, and also waits for the lottery page to
        // be absent or idle.
        if (this.settlePending && curTimeMs - this.settleStart >= 2000L && (GameApplication.getInstance().lotteryPage == null
                || GameApplication.getInstance().lotteryPage != null && GameApplication.getInstance().lotteryPage.idle)) {
            this.settlePending = false;
            BalanceScreen.show(this, this.scoreDeltas, this.finalScores, this.finalCardsA, this.finalCardsB, this.settleFlag, this.giveMoneyDelta, this.giveCoinDelta);
        }

        // Blinks the count box every 400 ms. Frames 1 and 3 show box1 and frames 2 and 4 show
        // box0, and frame 4 ends the blink, 1600 ms in all.
        if (this.cardNumberTick != 0L && curTimeMs - this.cardNumberTick >= 400L) {
            this.cardNumberTick = curTimeMs;
            ++this.cardNumberFrame;
            if (this.cardNumberFrame % 2 == 0) {
                if (this.cardNumberFrame == 4) {
                    this.cardNumberTick = 0L;
                    this.cardNumberFrame = 0;
                }

                this.cardBox.setImageFile("bh/cardnumbox0.png");
            } else {
                this.cardBox.setImageFile("bh/cardnumbox1.png");
            }
        }

        // 8000 ms have passed since the last play with no turn notice. If canPass holds for
        // turnSeat and AI mode is off, the turn is taken as the local one: onTurnStart runs for
        // the local chair with cardType 1 and GameData.userId as turnTime. If canPass fails for a
        // known turnSeat, handler message 7 is posted instead.
        if (this.playTimeoutTick != 0L) {
            if (curTimeMs - this.playTimeoutTick > 8000L && !this.aiMode && this.canPass(this.gameState.turnSeat)) {
                Logger.log(null, "5s没收到自己出牌的命令,认为丢包了");
                Logger.log(null, "roomID = " + GameData.roomId);
                this.playTimeoutTick = 0L;
                this.onTurnStart(GameData.mySeat, (short) 1, GameData.userId);
            } else if (curTimeMs - this.playTimeoutTick > 8000L && this.gameState.turnSeat != -1 && !this.canPass(this.gameState.turnSeat)) {
                Logger.log(null, "5s没收到其他玩家谁出牌的命令,认为断线重连");
                Logger.log(null, "roomID = " + GameData.roomId);
                this.playTimeoutTick = 0L;
                Message message = GameApplication.getInstance().handler.obtainMessage();
                message.what = 7;
                message.sendToTarget();
            }
        }

        // Every 6000 ms the next speaker notice shows. After the last notice, or when there is
        // only one, rotation stops and the view hides.
        if (this.speakerTick != 0L && curTimeMs - this.speakerTick > 6000L && GameData.noticeList.size() > 0) {
            this.speakerView.setVisible(true);
            this.speakerTick = curTimeMs;
            if (GameData.noticeList.size() > 1) {
                ++this.speakerIndex;
                if (this.speakerIndex >= GameData.noticeList.size()) {
                    this.speakerIndex = 0;
                    this.speakerTick = 0L;
                    this.speakerView.setVisible(false);
                } else {
                    Logger.log(null, "GlobalData.allSpeakers.size() = " + GameData.noticeList.size() + ", index = " + this.speakerIndex);
                    NoticeInfo notice = GameData.noticeList.get(this.speakerIndex);
                    this.speakerView.showSpeech(notice.text, notice.sender);
                }
            } else {
                this.speakerTick = 0L;
                this.speakerView.setVisible(false);
            }
        }

    }

    @Override
    public void onRoomStatePacket(Packet packet) {
        RoomStateNotice notice = (RoomStateNotice) packet;
        if (notice != null) {
            this.onReconnect(notice);
        }

    }

    @Override
    public void leaveRoom() {
        this.stopAllSounds();
        this.stopBackgroundMusic();
        GameApplication.getInstance().disconnect();
        GameApplication.getInstance().showHall();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.stopAllSounds();
        this.stopBackgroundMusic();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.playBackgroundMusic();
    }

    @Override
    public void onUpdateCount(int pos, int seconds) {
        if (seconds > 0) {
            this.clockStartTimes[pos] = new Date().getTime();
            this.clockTotals[pos] = seconds * 1000;
            this.clockRemaining[pos] = this.clockTotals[pos];
            this.clockSprites[pos].setVisible(true);
            this.clockLabels[pos].setVisible(true);
            this.refreshClockLabel(pos);
        }

    }

    public boolean isClockStopped(int pos) {
        return this.clockRemaining[pos] <= 0;
    }

    /**
     * Stopping any seat's clock also stops the warning sound, which only the local clock starts.
     */
    public void stopClock(int pos) {
        this.clockSprites[pos].setVisible(false);
        this.clockLabels[pos].setVisible(false);
        this.clockRemaining[pos] = 0;
        this.stopTimeoutSound();
    }

    public void playTimeoutSound() {
        // Loops the clock sound when music is on and isStarted is false, replacing a clock sound
        // already playing.
        if (SettingsScreen.isMusicOn() && !this.isStarted()) {
            this.stopTimeoutSound();
            this.clockPlayer = NetUtils.playAssetSound(getSoundPath(SOUND_CLOCK), true);
        }

    }

    public void stopTimeoutSound() {
        if (this.clockPlayer != null) {
            this.clockPlayer.stop();
            this.clockPlayer.release();
            this.clockPlayer = null;
        }

    }

    /**
     * Effects and voices each keep one player, and a new sound stops the previous one, so quick
     * events cut each other off.
     */
    public void playEffect(String path) {
        if (SettingsScreen.isMusicOn() && !this.isStarted()) {
            this.stopEffect();
            this.effectPlayer = NetUtils.playAssetSound(path, false);
        }

    }

    public void stopEffect() {
        if (this.effectPlayer != null) {
            this.effectPlayer.stop();
            this.effectPlayer.release();
            this.effectPlayer = null;
        }

    }

    public void playVoice(String path) {
        if (SettingsScreen.isMusicOn() && !this.isStarted()) {
            this.stopVoice();
            this.voicePlayer = NetUtils.playAssetSound(path, false);
        }

    }

    public void stopVoice() {
        if (this.voicePlayer != null) {
            this.voicePlayer.stop();
            this.voicePlayer.release();
            this.voicePlayer = null;
        }

    }

    void refreshClockLabel(int pos) {
        // Shows whole seconds, truncated: 19999 ms shows 19.
        this.clockLabels[pos].setText("" + this.clockRemaining[pos] / 1000);
    }

    /**
     * A forced stop clears the seat's clock and notifies through timerHelper with the local seat
     * view. Otherwise a running clock recomputes its remaining time from the start time, and the
     * label is refreshed only when the whole second changes.
     */
    public void onCountTick(int pos, long currentTime, boolean stopped) {
        if (stopped) {
            Logger.log(null, "强制时钟停止，通知调用者, pos=" + pos + ",_usersInfo[0]=" + this.playerViews[0]);
            this.stopClock(pos);
            this.timerHelper.matches(this.playerViews[0], null);
        } else if (this.clockRemaining[pos] > 0) {
            int lastSecond = this.clockRemaining[pos] / 1000;
            this.clockRemaining[pos] = this.clockTotals[pos] - (int) (currentTime - this.clockStartTimes[pos]);
            if (lastSecond != this.clockRemaining[pos] / 1000) {
                this.refreshClockLabel(pos);
                // The warning starts on the local clock when the displayed second drops from 5 or
                // lower. Going from 5000–5999 to 4999 starts it, if readyFlag allows and the sound
                // is not already playing.
                if (lastSecond <= 5 && this.clockPlayer == null && this.readyFlag && pos == 0) {
                    this.playTimeoutSound();
                }
            }
        }

    }

    @Override
    public void updateRoundText() {
        // With level 5 and 12 wins, this shows 2/5 and the task asks for 3 more wins.
        this.roundText.setText("胜局 " + GameData.winCount % GameData.winTarget + "/" + GameData.winTarget);
        String message = GameData.ticketReward > 0
                ? "任务:您再赢" + (GameData.winTarget - GameData.winCount % GameData.winTarget) + "局就可赢得" + GameData.ticketReward + "个兑奖券，加油哦~~！"
                : "提示:本场馆无兑奖券赠送，赶紧到更高场馆赢取兑奖券吧~~";
        this.taskText.setText(message);
    }

    /**
     * Showing the panel also marks the counter as requested so isBusy does not ask again; hiding
     * it clears that mark.
     */
    public void setCounterVisible(boolean visible) {
        this.counterPanel.setVisible(visible);
        this.counterRequested = visible;
    }

    @Override
    public void updateCoinCount() {
        int itemCount = GameApplication.getInstance().getItemCount(1);
        if (itemCount > 0) {
            this.coinLabel.setText(String.valueOf(itemCount));
        } else {
            this.coinLabel.setText("");
        }

        this.coinLabel.setX(690);
        this.coinLabel.setY(8);
    }

    @Override
    public boolean isBusy() {
        boolean started = false;
        // The purchase prompt appears only with no free counters, no item 1 and no request already
        // made, and only when product 1 is on sale. started is true only when this call posts
        // message 6.
        if (GameData.currentIndex <= 0 && GameApplication.getInstance().getItemCount(1) <= 0 && !this.counterRequested) {
            ProductInfo product = ShopScreen.findItemById(1);
            if (product != null) {
                String unit = product.picPath.equals("") ? "金币" : "元";
                int price = product.priceRmb;
                int amount = product.mode;
                MessageBox.show("购买", "你知道你的小王最大吗?你的7个7已经无人能敌了吗?不知道?算牌器什么都知道。是否花费" + price + unit + "购买" + (product.gameMode + amount) + "个?", this, true);
                this.pendingAction = 2;
            }
        } else if (!this.tableBusy) {
            // Between rounds, or while the panel is already visible, only a toast appears.
            // Otherwise handler message 6 with arg1 1 is posted once, and the panel is shown.
            Toast.makeText(GameApp.activity, "不要着急，牌局开始才能使用哦~~", Toast.LENGTH_LONG).show();
        } else if (this.counterPanel.isVisible()) {
            Toast.makeText(GameApp.activity, "您的算牌器已经在工作了。", Toast.LENGTH_LONG).show();
        } else {
            if (!this.counterRequested) {
                Message message = GameApplication.getInstance().handler.obtainMessage();
                message.what = 6;
                message.arg1 = 1;
                message.arg2 = 1;
                message.sendToTarget();
                this.counterRequested = true;
                started = true;
            } else {
                started = false;
            }

            if (this.counterRequested && !this.counterPanel.isVisible()) {
                this.counterPanel.setVisible(true);
            }
        }

        return started;
    }

    @Override
    public boolean isClosed() {
        boolean hasSpeaker;
        if (GameApplication.getInstance().getItemCount(12) <= 0 && GameData.dataCount <= 0) {
            ProductInfo product = ShopScreen.findItemById(12);
            if (product == null) {
                hasSpeaker = false;
            } else {
                String unit = product.picPath.equals("") ? "金币" : "元";
                this.pendingAction = 6;
                MessageBox.show("您没有喇叭了，确认支付" + product.priceRmb + unit + "购买`" + product.productName + "`道具？", this);
                hasSpeaker = false;
            }
        } else {
            hasSpeaker = true;
        }

        return hasSpeaker;
    }

    @Override
    public void showLatestSpeaker(String contentId) {
        int size = GameData.noticeList.size();
        if (size > 0) {
            NoticeInfo notice = GameData.noticeList.get(size - 1);
            this.speakerView.setVisible(true);
            this.speakerView.showSpeech(notice.text, notice.sender);
            this.speakerTick = System.currentTimeMillis();
        }

    }

    /**
     * Full-deck totals per counter slot: slots 13 and 14 start at 4, slot 3 at 13, and every other
     * slot at 16.
     */
    private void resetCardCounts() {
        for (int i = 0; i < this.cardCounts.length; ++i) {
            if (i != this.cardCounts.length - 1 && i != this.cardCounts.length - 2) {
                if (i == 3) {
                    this.cardCounts[i] = 13;
                } else {
                    this.cardCounts[i] = 16;
                }
            } else {
                this.cardCounts[i] = 4;
            }
        }

    }

    /**
     * Subtracts known cards from the counter. Cards 14 and 30 use slot 13, and 15 and 31 use slot
     * 14. Otherwise the low four bits pick the slot: 1 maps to 11, 2 to 12, and 6 and up to value
     * - 3, so a 6 uses slot 3 and a K (13) slot 10. Values 3 to 5 change nothing, and a null,
     * empty or 0-led array is ignored.
     */
    private void updateCardCounts(byte[] cards) {
        if (cards != null && cards.length != 0 && cards[0] != 0) {
            HandAnalyzer.sortCards(cards);

            for (int i = 0; i < cards.length; ++i) {
                byte card = cards[i];
                if (card != 14 && card != 30) {
                    if (card != 15 && card != 31) {
                        int value = card & 0xf;
                        if (value == 1) {
                            --this.cardCounts[11];
                        } else if (value == 2) {
                            --this.cardCounts[12];
                        } else if (value >= 6) {
                            --this.cardCounts[value - 3];
                        }
                    } else {
                        --this.cardCounts[14];
                    }
                } else {
                    --this.cardCounts[13];
                }
            }

            this.counterPanel.setValues(this.cardCounts);
        }

    }

    private void hideCardBox() {
        if (this.cardBox != null) {
            this.cardBox.setVisible(false);
        }

    }

    /**
     * Draws the card count in the count box, only on a lead or when forced and only for a positive
     * number. Old digits are removed first. Two-digit counts sit side by side from x 8, and a
     * single digit is centred: 12 places num1 at x 8 and num2 one digit width to its right. The
     * blink in onTick starts here.
     */
    private void showCardNumbers(int number, boolean force) {
        if ((this.lastCardType == 0 || force) && number > 0) {
            char[] digits = String.valueOf(number).toCharArray();
            if (this.numberSprites != null) {
                for (int i = 0; i < this.numberSprites.length; ++i) {
                    if (this.numberSprites[i] != null) {
                        this.cardBox.removeChild(this.numberSprites[i]);
                        this.numberSprites[i] = null;
                    }
                }

                this.numberSprites = null;
            }

            this.numberSprites = new ImageView[number];

            for (int i = 0; i < digits.length; ++i) {
                this.numberSprites[i] = new ImageView("bh/num" + digits[i] + ".png");
                if (digits.length >= 2) {
                    this.numberSprites[i].setX(this.numberSprites[i].getWidth2() * i + 8);
                } else {
                    this.numberSprites[i].setX((this.cardBox.getWidth2() - this.numberSprites[i].getWidth2()) / 2);
                }

                this.numberSprites[i].setY((this.cardBox.getHeight2() - this.numberSprites[i].getHeight2()) / 2 + 2);
                this.cardBox.addChild(this.numberSprites[i]);
            }

            this.cardBox.setVisible(true);
            this.cardNumberTick = System.currentTimeMillis();
        }
    }

    @Override
    public boolean accept(Object sender, ArrayList<Object> list) {
        return false;
    }
}

/*
 * Lottery wheel sub-scene. Pressing start while medals remain disables the button and posts a
 * handler message, and the spin itself begins only when applyServerResult receives a JSON reply
 * with a valid index. That method spends a medal and sets a random spin length. onTick turns the
 * wheel one 36-degree slot per tick, stops inside the reward's slot once the time is up, and after
 * one more second shows the reward box. The claim button calls dispatchReward, which credits the
 * reward and re-enables start. spinning, idle and the reward box's visibility together decide
 * whether buying and the back key work.
 */
package com.zalnetro.ui3;

import android.os.Message;
import android.widget.Toast;

import com.zalnetro.GameApp;
import com.zalnetro.Logger;
import com.zalnetro.protocol.GameData;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.ImageTextButton;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.RadialBackground;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;
import com.zalnetro.ui2.GameApplication;
import com.zalnetro.ui2.ShopScreen;

import org.json.JSONObject;

public class LotteryScreen extends RadialBackground implements TouchFilter {

    /**
     * Ten slots of 36 degrees each fill the 360-degree wheel.
     */
    static final int REWARD_COUNT = 10;

    /**
     * Indexed by rewardIndex when it is below 600; index 2 shows the thanks text instead of an
     * icon.
     */
    static final String[] REWARD_IMAGES = {
            "shop/proptype1.png",
            "shop/proptype13.png",
            "shop/award1.png",
            "shop/proptype2.png",
            "shop/proptype15.png",
            "shop/proptype9.png",
            "",
            "lottery/awardcoin0.png",
            "shop/proptype14.png",
            "lottery/awardcoin1.png"};

    /**
     * A non-zero spinStartTime keeps the wheel turning in onTick; a non-zero resultShownTime
     * starts the one-second wait before the result is shown.
     */
    long spinStartTime = 0;
    long resultShownTime = 0;

    /**
     * Goes up by 36 each tick and wraps to 0 at 360, and after a stop it also carries a random
     * offset inside the landing slot.
     */
    int spinAngle = 0;

    ImageView wheelImage;
    ImageView pointer;

    ImageTextButton startButton;

    ImageView countBackground;
    TextLabel countLabel;
    ImageTextButton buyMedalButton;

    ImageView rewardBox;
    ImageView rewardIcon;
    TextLabel amountLabel;
    TextLabel thanksLabel;
    ImageTextButton claimButton;

    int pendingCount = 0;
    int lotteryCount = 0;
    /**
     * -1 means no valid reply; 600 and above carry an item type as rewardIndex % 600.
     */
    int rewardIndex = -1;
    int rewardAmount = -1;

    /**
     * True from the start of a spin until the result box appears, and it blocks the back key for
     * that time.
     */
    boolean spinning = false;

    /**
     * Goes false when a spin starts and true again only after the reward is claimed.
     */
    public boolean idle = true;

    String rewardSuffix = "";

    int spinDuration = 0;

    public LotteryScreen() {
        super(-1627389952);

        wheelImage = new ImageView("lottery/content.png");
        wheelImage.setX((getWidth2() - wheelImage.getWidth2()) / 2);
        wheelImage.setY(66);
        addChild(wheelImage);

        pointer = new ImageView("lottery/point.png");
        pointer.setX(wheelImage.getX() + (wheelImage.getWidth2() - pointer.getWidth2()) / 2);
        pointer.setY(120);
        addChild(pointer);

        startButton = new ImageTextButton("lottery/begin0.png", "lottery/begin1.png", "lottery/begin0.png");
        startButton.setX(pointer.getX() + (pointer.getWidth2() - startButton.getWidth2()) / 2 + 1);
        startButton.setY(212);
        addChild(startButton);
        // Touches on start, buy and claim are routed to dispatchTouch through this filter.
        startButton.eventListener.addFilter(this);

        // The medal count comes from the first payList entry with typeId 2 and stays 0 if there is
        // none.
        for (int i = 0; i < GameData.payList.size(); i++) {
            if (GameData.payList.get(i).typeId == 2) {
                lotteryCount = GameData.payList.get(i).amount;
                break;
            }
        }

        countBackground = new ImageView("lottery/leftcount.png");
        countBackground.setX(595);
        countBackground.setY(355);
        addChild(countBackground);

        buyMedalButton = new ImageTextButton("lottery/lottery0.png", "lottery/lottery1.png");
        buyMedalButton.setX(772);
        buyMedalButton.setY(356);
        addChild(buyMedalButton);
        buyMedalButton.eventListener.addFilter(this);

        countLabel = new TextLabel(lotteryCount + "", -13099767, -13099767, 1, 36);
        // Centres the text in a 60-pixel area starting at x = 676; this is repeated after every
        // text change because the width changes with the text.
        countLabel.setX((60 - countLabel.getWidth2()) / 2 + 676);
        countLabel.setY((30 - countLabel.getHeight2()) / 2 + 440);
        addChild(countLabel);

        rewardBox = new ImageView("lottery/rewardbox.png");
        rewardBox.setX((getWidth2() - rewardBox.getWidth2()) / 2);
        rewardBox.setY((getHeight2() - rewardBox.getHeight2()) / 2);
        addChild(rewardBox);
        // All reward widgets start hidden, and showRewardResult reveals them.
        rewardBox.setVisible(false);

        rewardIcon = new ImageView("shop/icon0.png");
        rewardIcon.setX((146 - rewardIcon.getWidth2()) / 2 + 360);
        rewardIcon.setY(340 - rewardIcon.getHeight2());
        addChild(rewardIcon);
        rewardIcon.setVisible(false);

        amountLabel = new TextLabel("X", -1, -1, 2, 40);
        amountLabel.setX(517);
        amountLabel.setY(303);
        addChild(amountLabel);
        amountLabel.setVisible(false);

        thanksLabel = new TextLabel("谢谢", -1, 42);
        thanksLabel.setX(rewardBox.getX() + (rewardBox.getWidth2() - thanksLabel.getWidth2()) / 2);
        thanksLabel.setY(266);
        addChild(thanksLabel);
        thanksLabel.setVisible(false);

        claimButton = new ImageTextButton(
                GameApp.createImage("lottery/rewardbtn.png"), GameApp.createImage("lottery/rewardbtn.png"), null,
                140, 64, "", 45,
                -1, -1, 2,
                -12028118, -12028118, -1, -12028118, -1,
                3);
        claimButton.setX(rewardBox.getX() + (rewardBox.getWidth2() - claimButton.getWidth2()) / 2);
        claimButton.setY(358);
        addChild(claimButton);
        claimButton.eventListener.addFilter(this);
        claimButton.setVisible(false);

        // Pushes itself as a sub-scene; keyUp pops it.
        GameApp.gameView.pushSubScene(this);
    }

    @Override
    public boolean dispatchTouch(Widget widget, int x, int y) {
        if (widget == startButton) {
            if (lotteryCount <= 0) {
                Toast.makeText(GameApp.activity,
                        "非常抱歉，您已没有幸运奖牌，可点击[+]按钮购买。",
                        Toast.LENGTH_SHORT).show();
            } else {
                // Start stays disabled until applyServerResult fails or dispatchReward finishes,
                // so only one request is in flight at a time.
                startButton.setTouchable(false);

                thanksLabel.setVisible(false);

                Message msg = GameApplication.getInstance().handler.obtainMessage();
                // Posts what=14 with arg1=1 to the application handler; the wheel does not turn
                // here, because spinStartTime is set only in applyServerResult.
                msg.what = 14;
                msg.arg1 = 1;
                msg.sendToTarget();
            }
        } else if (widget == buyMedalButton) {
            // This check reads GameData.sessionId as the coin balance and needs at least 10000 to
            // buy.
            if (GameData.sessionId < 10000) {
                Toast.makeText(GameApp.activity, "非常抱歉，您的金币不足", Toast.LENGTH_LONG).show();
            } else {
                int count = ShopScreen.buyById(2);
                // Only a positive result from buyById replaces the local count; otherwise the old
                // value is kept.
                if (count > 0) {
                    lotteryCount = count;
                }

                if (lotteryCount > 0) {
                    countLabel.setText(lotteryCount + "");
                    countLabel.setX((60 - countLabel.getWidth2()) / 2 + 676);
                }
            }
        } else if (widget == claimButton) {
            GameApplication.getInstance().playSound("sound/getaward.ogg");
            dispatchReward();
        }
        return true;
    }

    /**
     * rewardIndex is cleared first, so a null reply or one without "index" takes the error path;
     * other fields missing or null in obj keep their previous values. A JSON error is logged and
     * anything read before it is kept. Only rewardIndex >= 0 starts a spin.
     */
    public void applyServerResult(JSONObject obj) {
        rewardIndex = -1;
        if (obj != null) {
            try {
                if (!obj.isNull("index")) {
                    rewardIndex = obj.getInt("index");
                }
                if (!obj.isNull("amount")) {
                    rewardAmount = obj.getInt("amount");
                }
                if (!obj.isNull("add")) {
                    rewardSuffix = obj.getString("add");
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        if (rewardIndex >= 0) {
            spinStartTime = System.currentTimeMillis();

            // Math.random() * 6 truncates to 0–5, so the spin lasts 2500–3000 ms in steps of 100;
            // for example, 0.7 gives 4 and 2900 ms.
            spinDuration = (int) (Math.random() * 6) * 100 + 2500;

            spinning = true;
            idle = false;
            // Buying stays disabled until onTick shows the result.
            buyMedalButton.setTouchable(false);

            // The medal is spent as soon as the spin starts and is stored back as item type 2.
            --lotteryCount;
            countLabel.setText(lotteryCount + "");
            countLabel.setX((60 - countLabel.getWidth2()) / 2 + 676);

            GameApplication.getInstance().setItemCount(2, lotteryCount);
        } else {
            Toast.makeText(GameApp.activity,
                    "非常抱歉，网络出现问题，无法为您进行抽奖，请稍候再试！",
                    Toast.LENGTH_LONG).show();

            // Clears any spin and resets the wheel, so the user can press start again.
            spinStartTime = 0;
            wheelImage.setRotation(0);

            startButton.setTouchable(true);
        }
    }

    private void dispatchReward() {
        rewardBox.setVisible(false);
        rewardIcon.setVisible(false);
        amountLabel.setVisible(false);
        thanksLabel.setVisible(false);
        claimButton.setVisible(false);

        // Index-to-type mapping: 0→1, 1→13, 4→15, 5→9, 8→14; index 3 returns a medal, while index
        // 2, index 6 and indices of 600 or more have no case here.
        switch (rewardIndex) {
            case 0:
                GameApplication.getInstance().setItemCount(1, rewardAmount);

                if (GameApplication.getInstance().gameTable != null) {
                    GameApplication.getInstance().gameTable.updateCoinCount();
                }
                break;
            case 1:
                GameApplication.getInstance().setItemCount(13, rewardAmount);
                break;
            case 3:
                // Gives back a medal: the local count goes up by one and is stored as item type 2.
                ++lotteryCount;
                countLabel.setText(lotteryCount + "");
                countLabel.setX((60 - countLabel.getWidth2()) / 2 + 676);

                GameApplication.getInstance().setItemCount(2, lotteryCount);
                break;
            case 4:
                GameApplication.getInstance().setItemCount(15, rewardAmount);
                break;
            case 5:
                GameApplication.getInstance().setItemCount(9, rewardAmount);
                break;
            // Coin rewards: if GameData.roundFinished is set, it is cleared and a toast says the coins
            // were already collected. Otherwise sessionId is set to rewardAmount, not added to it.
            case 7:
            case 9:
                if (GameData.roundFinished) {
                    GameData.roundFinished = false;
                    Toast.makeText(GameApp.activity,
                            "游戏已经结束，你抽奖获得的金币已经帮你自动领取。",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // sessionId is set to rewardAmount, not added to it.
                    GameData.sessionId = rewardAmount;
                    GameApplication.getInstance().refreshPages();
                }
                break;
            case 8:
                GameApplication.getInstance().setItemCount(14, rewardAmount);
                break;
            default:
                break;
        }
        //单个道具的获取
        if (rewardIndex >= 600) {
            GameApplication.getInstance().setItemCount(rewardIndex % 600, rewardAmount);
        }

        // Re-enables start only after the reward is handled, and idle lets outside code see that
        // the wheel is free.
        idle = true;

        startButton.setTouchable(true);
    }

    @Override
    public void onTick(long timeStamp) {
        if (spinStartTime != 0) {
            // The step equals the slot width, so each lap passes through every slot window exactly
            // once.
            spinAngle += 36;

            if (spinAngle >= 360) {
                // The full turn is drawn as 360 while the counter wraps to 0; both positions look
                // the same.
                wheelImage.setRotation(360);
                spinAngle = 0;
            } else {
                wheelImage.setRotation(spinAngle);
            }

            // After the time is up the wheel keeps turning until the angle falls inside the target
            // slot, which findSlotAngle reports with a value of zero or more.
            if (timeStamp - spinStartTime >= spinDuration) {
                int targetAngle = findSlotAngle(rewardIndex);
                if (targetAngle >= 0) {
                    spinStartTime = 0;

                    // For index 3, spinAngle 216 gives targetAngle 36, and the random offset of
                    // 0–33 lands the wheel between 216 and 249, inside the slot.
                    spinAngle += (int) (Math.random() * (targetAngle - 2));
                    wheelImage.setRotation(spinAngle);

                    resultShownTime = System.currentTimeMillis();
                }
            }
        }

        // The result appears a little over a second after the wheel stops.
        if (resultShownTime != 0 && (timeStamp - resultShownTime) > 1000) {
            resultShownTime = 0;

            showRewardResult();

            spinning = false;
            buyMedalButton.setTouchable(true);
        }
    }

    private void showRewardResult() {
        rewardBox.setVisible(true);
        rewardIcon.setVisible(true);
        amountLabel.setVisible(true);

        // The icons for indices 4 and 8 are scaled to 90×90.
        if (rewardIndex == 4 || rewardIndex == 8) {
            rewardIcon.setImageFileSized(REWARD_IMAGES[rewardIndex], 90, 90);
        } else if (rewardIndex == 2) {
            thanksLabel.setVisible(true);
        } else if (rewardIndex >= 600) {
            int type = rewardIndex % 600;
            rewardIcon.setImageFile("shop/proptype" + type + ".png");
        } else {
            rewardIcon.setImageFile(REWARD_IMAGES[rewardIndex]);
        }

        // The amount text shows the server's "add" string, not rewardAmount.
        amountLabel.setText("X " + rewardSuffix);
        rewardIcon.setX((146 - rewardIcon.getWidth2()) / 2 + 360);
        rewardIcon.setY(340 - rewardIcon.getHeight2());

        // For index 2 only the thanks text and the claim button stay visible.
        if (rewardIndex == 2) {
            amountLabel.setVisible(false);
            rewardIcon.setVisible(false);
        }

        claimButton.setVisible(true);
    }

    private int findSlotAngle(int awardIndex) {
        // Every index from 600 to 699 lands in slot 6; for example, 613 / 100 = 6.
        if (awardIndex >= 600) {
            awardIndex /= 100;
        }

        // Slot i covers the angles [360 − (i+1)·36, 360 − i·36). For i = 3 that is [216, 252), so
        // spinAngle 216 returns 252 − 216 = 36.
        if (spinAngle >= 360 - (awardIndex + 1) * 36 && spinAngle < 360 - awardIndex * 36) {
            return 360 - awardIndex * 36 - spinAngle;
        }

        // -1 means the wheel is not in the slot yet, so onTick keeps it turning.
        return -1;
    }

    @Override
    public void keyUp(int keyCode) {
        switch (keyCode) {
            // Key code 4 is the Android back key; it closes the scene only when no spin is running
            // and no reward is waiting to be claimed.
            case 4:
                if (!rewardBox.isVisible()) {
                    if (!spinning) {
                        GameApp.gameView.popSubScene();
                    }
                }
                break;
            default:
                break;
        }
    }
}

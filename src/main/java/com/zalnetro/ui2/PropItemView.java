/*
 * Builds one inventory tile for a PayInfo item: a background, an icon chosen by typeId, and a
 * label showing either a count or, for timed types, the time left. The tile registers itself as a
 * filter on its own events, so touches reach dispatchTouch. Only typeId 8, the score-reset item,
 * reacts to a touch. It checks the score and the remaining stock, then offers a confirmation
 * dialog whose confirm button runs PropResetListener, and that listener rewrites this tile's
 * label.
 */
package com.zalnetro.ui2;

import android.widget.Toast;

import com.zalnetro.GameApp;
import com.zalnetro.protocol.GameData;
import com.zalnetro.protocol.PayInfo;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.ImageTextButton;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;

class PropItemView extends Widget implements TouchFilter {

    ImageView background;
    ImageView propIcon;
    TextLabel label;
    PayInfo item;
    TextLabel detailLabel;
    ImageTextButton button;


    public PropItemView(PayInfo item){

        this.item = item;

        background = new ImageView("package/item.png");
        setWidth(background.getWidth2());
        setHeight(background.getHeight2());
        addChild(background);

        propIcon = new ImageView("shop/proptype" + item.typeId +".png");
        propIcon.setX((background.getWidth2() - propIcon.getWidth2())/ 2);
        // Centres the icon vertically in a 94-pixel band that starts 12 pixels from the top of the
        // tile.
        propIcon.setY((94 - propIcon.getHeight2())/ 2 + 12);
        addChild(propIcon);

        label = new TextLabel(item.amount + "个", -1, 20);
        // For these types, amount is read as seconds of validity, counted from the time stored in
        // lastUpdateTimes[typeId - 1].
        if(item.typeId == 6 || item.typeId == 7 || item.typeId == 9
                || item.typeId == 3 || item.typeId == 4|| item.typeId==13|| item.typeId==14|| item.typeId==15|| item.typeId==16) {  //为有时间的
            long ss = System.currentTimeMillis() - GameApplication.getInstance().lastUpdateTimes[item.typeId - 1];
            // Worked example: amount 90000 with 1000 s elapsed leaves 89000 s, which is 1483
            // minutes, so hour = 24 and minute = 43, then day = 1 and hour = 0, and the label
            // reads "1天43分".
            int minutes = (int)(item.amount - (ss / 1000)) / 60;
            int hour = (int)(minutes/60);
            int minute = (int)minutes - (int)hour * 60;
            int day = hour / 24;
            hour = hour - day * 24;
            String dMinute = "";
            // Parts that are zero are left out of the text.
            if(day != 0) {
                dMinute=dMinute+day + "天";
            }
            if(hour != 0) {
            	dMinute=dMinute+ hour + "小时";
            }
            if(minute != 0) {
                dMinute = dMinute+minute + "分";
            }
            // When no part is positive, the time has run out and the expired text replaces
            // everything else.
            if(day <= 0&&hour<=0&&minute<=0) {
               dMinute="已过期";
            }
            // Checked last, so amount -1 on types 3 and 4 shows the permanent text even though the
            // time calculation gave the expired text.
            if((item.typeId==3||item.typeId==4)&&item.amount==-1) {
            	dMinute="永久";
            }
            label = new TextLabel(dMinute, -1, 20);
        }
        label.setX((background.getWidth2() - label.getWidth2()) / 2);
        // Places the label in a 40-pixel band that starts 105 pixels down, centred in both
        // directions.
        label.setY((40 - label.getHeight2()) / 2 + 105);
        addChild(label);

        eventListener.addFilter(this);
    }

    @Override
    public boolean dispatchTouch(Widget widget, int x, int y) {
        if(widget == this) {
            if(item.typeId == 8) {
                // A score that is zero or positive needs no reset, so only negative scores get
                // past this check.
                if(GameData.score >= 0) {
                    Toast.makeText(GameApp.activity,
                            "您的积分还不错，不需要清零！",
                            Toast.LENGTH_SHORT).show();
                } else if(GameApplication.getInstance().getItemCount(8) <= 0) {
                    Toast.makeText(GameApp.activity,
                            "您没有多余的道具了，请到商城购买！",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Confirming runs PropResetListener; the cancel button has a null listener.
                    DialogHelper.showTwoButtonDialog(GameApplication.activity,
                            "温馨提示",
                            "点击确认您的积分将初始为0，您也可以稍后进入个人中心进行负分清零操作。",
                            "确定",
                            new PropResetListener(this),
                            "取消",
                            null);
                }
            }
        }

        // Every touch returns true, whatever the item type.
        return true;
    }
}

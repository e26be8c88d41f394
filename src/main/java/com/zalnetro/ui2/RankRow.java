/*
 * Builds one 810 by 48 ranking row from a RankInfo: a divider image, an icon picked by the sign of
 * valueC, the rank drawn as digit images, the name, and a value layout chosen by type. Type 1 adds
 * a level name from ProfileScreen.levelNameOf, type 0 shows valueA alone, and type 2 shows a
 * percentage plus three slash-separated figures. dispatchTouch returns false for every touch.
 */
package com.zalnetro.ui2;

import com.zalnetro.protocol.RankInfo;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;

import java.text.DecimalFormat;

// 自定义排行榜项Widget
class  RankRow extends Widget implements TouchFilter {
    ImageView lineIcon;
    ImageView changeIcon;
    ImageView digitIcon;
    TextLabel nameLabel;
    TextLabel extraLabel;
    TextLabel valueLabel;
    TextLabel rateLabel;

    public RankRow(RankInfo ri, int type) {
        this.setWidth(810);
        this.setHeight(48);
        lineIcon = new ImageView("rank/line.png");
        lineIcon.setX((getWidth2() - lineIcon.getWidth2()) / 2);
        lineIcon.setY(44);
        addChild(lineIcon);
        // 排名变化（上升/下降/持平）
        if (ri.valueC == 0) {
            changeIcon = new ImageView("rank/change0.png");
        } else if (ri.valueC > 0) {
            changeIcon = new ImageView("rank/change1.png");
        } else if (ri.valueC < 0) {
            changeIcon = new ImageView("rank/change2.png");
        }
        // Setting x to 50 minus the icon width puts its right edge at 50; every int is zero,
        // positive or negative, so one image is always chosen.
        changeIcon.setX(50 - changeIcon.getWidth2());
        changeIcon.setY((getHeight2() - changeIcon.getHeight2()) / 2);
        addChild(changeIcon);
        // 排名数字
        char[] data = String.valueOf(ri.rankNo).toCharArray();
        // Digits are right-aligned at x 118: for rank 25 with digit width w, the 2 goes at 118 -
        // 2w and the 5 at 118 - w; digitIcon keeps only the last digit created.
        for (int i = 0; i < data.length; i++) {
            digitIcon = new ImageView("common/" + data[i] + ".png", 20, 23, 0, true);
            digitIcon.setX(118 - (data.length - i) * digitIcon.getWidth2());
            digitIcon.setY((getHeight2() - digitIcon.getHeight2()) / 2);
            addChild(digitIcon);
        }
        // 昵称
        nameLabel = new TextLabel(ri.name, 0xff000000, 30);
        nameLabel.setX(167);
        nameLabel.setY((getHeight2() - nameLabel.getHeight2()) / 2);
        addChild(nameLabel);
        // 分值/额外标签
        valueLabel = new TextLabel(ri.valueA + "", 0xff000000, 30);
        // valueLabel's right edge is 740 for type 1, 780 for type 0 and 630 for type 2; any other
        // type leaves its x unset here.
        if (type == 1) {
            String tips = ProfileScreen.levelNameOf(ri.valueA);
            extraLabel = new TextLabel(tips, 0xff000000, 30);
            extraLabel.setX(430);
            extraLabel.setY((getHeight2() - extraLabel.getHeight2()) / 2);
            addChild(extraLabel);
            valueLabel.setX(740 - valueLabel.getWidth2());
        } else if (type == 0) {
            valueLabel.setX(780 - valueLabel.getWidth2());
        } else if (type == 2) {
            // For example, valueA 5 and valueA1 20 give 25.00%; if either is zero or less the text
            // is 0.00%, so there is no division by zero.
            if (ri.valueA1 > 0) {
                if (ri.valueA <= 0) {
                    rateLabel = new TextLabel("0.00%", 0xff000000, 30);
                } else {
                    double rate = (double) ri.valueA / (double) ri.valueA1 * 100;
                    DecimalFormat format = new DecimalFormat("#0.00");
                    rateLabel = new TextLabel(format.format(rate) + "%", 0xff000000, 30);
                }
            } else {
                rateLabel = new TextLabel("0.00%", 0xff000000, 30);
            }
            rateLabel.setX(780 - rateLabel.getWidth2());
            rateLabel.setY((getHeight2() - rateLabel.getHeight2()) / 2);
            addChild(rateLabel);
            // With valueA1 20, valueA 5 and valueA2 3 this is 12, and the label reads 5/3/12.
            int draw = ri.valueA1 - ri.valueA - ri.valueA2;
            valueLabel.setText(ri.valueA + "/" + ri.valueA2 + "/" + draw);
            valueLabel.setX(630 - valueLabel.getWidth2());
        }
        valueLabel.setY((getHeight2() - valueLabel.getHeight2()) / 2);
        addChild(valueLabel);
    }

    @Override
    public boolean dispatchTouch(Widget w, int x, int y) {
        return false;
    }
}

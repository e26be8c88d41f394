/*
 * Confirm handler for the score-reset dialog. It spends one type-8 item through useProp, and on
 * success sets GameData.score to 0. On failure it only shows a toast, and neither the score nor
 * the label changes.
 */
package com.zalnetro.ui2;

import android.content.DialogInterface;
import android.widget.Toast;

import com.zalnetro.GameApp;
import com.zalnetro.protocol.GameData;

class PropResetListener implements DialogInterface.OnClickListener {

    PropResetListener(PropItemView itemView) {
        this.itemView = itemView;
    }

    private final PropItemView itemView;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if(GameApplication.getInstance().useProp(8, 1)) {
            Toast.makeText(GameApp.activity,
                    "恭喜，已成功将您的积分初始为0！",
                    Toast.LENGTH_SHORT).show();
            // The count is read back from getItemCount after the prop is used, not decremented
            // here.
            this.itemView.label.setText(GameApplication.getInstance().getItemCount(8) + "个");
            GameData.score = 0;
        } else {
            Toast.makeText(GameApp.activity,
                    "非常抱歉使用道具失败！",
                    Toast.LENGTH_SHORT).show();
        }
    }
}

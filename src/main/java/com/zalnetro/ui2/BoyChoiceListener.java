package com.zalnetro.ui2;

import android.widget.Toast;

import com.zalnetro.GameApp;
import com.zalnetro.protocol.GameData;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.Widget;

/**
 * Handles the male choice. If gender is already 1, the box just stays checked. Otherwise
 * updateUserInfo is called with "1", and a return of 0 counts as success. Success stores gender 1
 * and swaps the checks; failure rechecks female and shows a toast.
 */
class BoyChoiceListener implements TouchFilter {
	final ProfileScreen screen;
	
	BoyChoiceListener(final ProfileScreen screen) {
		this.screen = screen;
	};
	
	@Override
	public boolean dispatchTouch(final Widget child, final int localX, final int localY) {
		if (GameData.gender == 1) {
			screen.maleSelect.items.get(0).selected = true;
		}
		else if (GameApplication.getInstance().networkManager.updateUserInfo("1", 2) == 0) {
			GameData.gender = 1;
			screen.maleSelect.items.get(0).selected = true;
			screen.femaleSelect.items.get(0).selected = false;
			// VIP下要换男女头像
			if (GameData.startTime > 0 && screen.vipSexImage != null) {
				screen.vipSexImage.setImageFile("userinfo/vip-boy.png");
			}
		}
		else {
			screen.maleSelect.items.get(0).selected = false;
			screen.femaleSelect.items.get(0).selected = true;
			Toast.makeText(GameApp.activity, "非常抱歉，修改失败！", Toast.LENGTH_SHORT).show();
		}
		return true;
	}
}

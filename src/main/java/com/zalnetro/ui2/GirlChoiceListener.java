package com.zalnetro.ui2;

import android.widget.Toast;

import com.zalnetro.GameApp;
import com.zalnetro.protocol.GameData;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.Widget;

/**
 * Handles the female choice, mirroring the male listener. If gender is already 2, nothing changes.
 * Otherwise updateUserInfo is called with "2", and 0 means success. Success stores gender 2; failure
 * rechecks male and shows a toast.
 */
class GirlChoiceListener implements TouchFilter {
	final ProfileScreen screen;
	
	GirlChoiceListener(final ProfileScreen screen) {
		this.screen = screen;
	};
	
	@Override
	public boolean dispatchTouch(final Widget child, final int localX, final int localY) {
		if (GameData.gender == 2) {
			screen.femaleSelect.items.get(0).selected = true;
		}
		else if (GameApplication.getInstance().networkManager.updateUserInfo("2", 2) == 0) {
			GameData.gender = 2;
			screen.maleSelect.items.get(0).selected = false;
			screen.femaleSelect.items.get(0).selected = true;
			// VIP下要换男女头像
			if (GameData.startTime > 0&&screen.vipSexImage!=null){
				screen.vipSexImage.setImageFile("userinfo/vip-girl.png");
			}
		}
		else {
			screen.maleSelect.items.get(0).selected = true;
			screen.femaleSelect.items.get(0).selected = false;
			Toast.makeText(GameApp.activity, "非常抱歉，修改失败！", Toast.LENGTH_SHORT).show();
		}
		return true;
	}
}

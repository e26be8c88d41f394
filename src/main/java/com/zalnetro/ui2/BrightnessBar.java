/*
 * Horizontal slider that sets screen brightness between MIN_LIGHT and maxLight by dragging a
 * pointer. The constructor reads the stored brightness from SettingsScreen and sizes the fill bar
 * and pointer to match. onPress arms dragging only when the touch lands on the pointer. onMove
 * maps x back to a brightness, applies it and saves it under "light". onRelease disarms dragging.
 */
package com.zalnetro.ui2;

import android.content.Context;
import android.media.AudioManager;

import com.zalnetro.GameApp;
import com.zalnetro.Logger;
import com.zalnetro.prefs.PreferenceHelper;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.PressListener;
import com.zalnetro.ui.Widget;

public class BrightnessBar extends Widget implements PressListener {
	ImageView background = null;
	int lightValue = 0;
	boolean isDragger = false;
	int maxLight = 255;
	public static final int MIN_LIGHT = 40;
	AudioManager audioManager;
	ImageView progressBar;
	ImageView pointer;

	public BrightnessBar() {
		audioManager = (AudioManager) GameApp.activity
				.getSystemService(Context.AUDIO_SERVICE);
		background = new ImageView("setting/scrollbg.png");
		setWidth(background.getWidth2() + 18 * 2);
		setHeight(65);
		background.setX(18);
		background.setY((getHeight2() - background.getHeight2()) / 2);
		addChild(background);
		touchListener.addListener(this);
		int brightness = SettingsScreen.readBrightness();
		progressBar = new ImageView("setting/progress.9.png", 4);
		// Maps brightness linearly onto the track width less the 18-pixel margin. With a 400-wide
		// background, 255 gives 215*382/215 = 382, and 40 gives 0, which the clamp below raises to
		// 18 so the fill never vanishes.
		int progress = (brightness - MIN_LIGHT) * (background.getWidth2() - 18)
				/ (maxLight - MIN_LIGHT);
		if (progress < 18) {
			progress = 18;
		}
		progressBar.setWidth(progress);
		progressBar.setX(18);
		progressBar.setY((getHeight2() - progressBar.getHeight2()) / 2);
		addChild(progressBar);
		pointer = new ImageView("setting/point.png");
		// Centres the pointer on the right end of the fill.
		pointer.setX(progressBar.getX() + progressBar.getWidth2()
				- pointer.getWidth2() / 2);
		pointer.setY((getHeight2() - pointer.getHeight2()) / 2 - 2);
		addChild(pointer);
	}

	@Override
	public boolean onPress(Widget c, int x, int y) {
		// Only the pointer's horizontal span is tested; y is ignored.
		if (x >= pointer.getX() && x <= pointer.getX() + pointer.getWidth2()) {
			Logger.debug(null, "point is press");
			isDragger = true;
		}
		return true;
	}

	@Override
	public boolean onMove(Widget c, int x, int y) {
		if (isDragger) {
			int value = 0;
			// A touch left of x=36 pins the value to MIN_LIGHT, and one within 18 pixels of the
			// right edge pins it to maxLight.
			if (x < 18 * 2) {
				progressBar.setWidth(18);
				pointer.setX(0);
				value = MIN_LIGHT;
			} else if (x > getWidth2() - 18) {
				progressBar.setWidth(background.getWidth2());
				pointer.setX(progressBar.getX() + progressBar.getWidth2() - pointer.getWidth2() / 2);
				value = maxLight;
			} else {
				progressBar.setWidth(x - 18);
				pointer.setX(progressBar.getX() + progressBar.getWidth2() - pointer.getWidth2() / 2);
				// Divides by the full background width rather than the constructor's width minus
				// 18. For example, x=218 on a 400-wide background gives 215*200/400 + 40 = 147.
				value = (maxLight - MIN_LIGHT) * (x - 18) / background.getWidth2() + MIN_LIGHT;
			}
			SettingsScreen.setBrightness(value);
			PreferenceHelper.setInt("light",
					value);
		}
		return true;
	}

	@Override
	public boolean onRelease(Widget c, int x, int y) {
		isDragger = false;
		return true;
	}
}

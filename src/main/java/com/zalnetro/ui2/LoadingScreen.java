/*
 * Loading splash that cycles a sprite through numbered frames and shows a loading text, the
 * version label and a LoadingBar. It exits the game on key code 4 or when MessageBox's OK button
 * is touched.
 */
package com.zalnetro.ui2;

import java.util.Date;

import com.zalnetro.Logger;
import com.zalnetro.ui.DeviceInfo;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.RadialBackground;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;

public class LoadingScreen extends RadialBackground implements TouchFilter {
	ImageView sprite;
	ImageView unusedImage;
	TextLabel loadingText;
	TextLabel versionText;
	LoadingBar progressBar = null;

	public LoadingScreen() {
		Logger.debug(null, "LoadingFrame()");
		lastFrame = (new Date()).getTime();
		sprite = new ImageView("loading/sprinte0.jpg");
		addChild(sprite);
		loadingText = new TextLabel("游戏加载中...", 0xfffce56d, 28);
		loadingText.setY(395);
		loadingText.setX((getWidth2() - loadingText.getWidth2()) / 2);
		addChild(loadingText);
		versionText = new TextLabel("版本号：" + DeviceInfo.getVersionName(), 0xffffffff,
				30);
		versionText.setX(getWidth2() - versionText.getWidth2() - 20);
		versionText.setY(500);
		addChild(versionText);
		progressBar = new LoadingBar();
		progressBar.setX((getWidth2() - progressBar.getWidth2()) / 2);
		progressBar.setY(433);
		addChild(progressBar);
		// Sets the shared MainMenuScreen flag while this screen is built.
		MainMenuScreen.exitPending = true;
	}

	@Override
	public boolean dispatchTouch(Widget c, int x, int y) {
		if (c == MessageBox.okButton) {
			GameApplication.getInstance().exitGame();
		}
		return true;
	}

	@Override
	public void onTick(long elapsed) {
		// Frames 1 to 3 advance each time 200 ms pass against lastFrame, which the constructor
		// seeds from wall-clock time. Frame 4 waits a full 1000 ms after frame 3. After that
		// frameIndex stays at 4 and neither branch matches again.
		if (elapsed - lastFrame >= 200L && frameIndex <= 2) {
			lastFrame = elapsed;
			frameIndex++;
			sprite.setImageFile("loading/sprinte" + frameIndex
					+ ".jpg");
		} else if (elapsed - lastFrame >= 1000L && frameIndex == 3) {
			frameIndex++;
			sprite.setImageFile("loading/sprinte" + 4 + ".jpg");
		}
	}

	/**
	 * Field initialisers run before the constructor body whatever their position, so the
	 * constructor's assignment to lastFrame takes effect.
	 */
	long lastFrame = 0L;
	int frameIndex = 0;

	@Override
	public void keyUp(int keyCode) {
		switch (keyCode) {
		case 4:
			GameApplication.getInstance().exitGame();
			break;
		default:
			break;
		}
	}
}

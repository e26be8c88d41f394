/*
 * Start screen offering account login, guest play, registration, exit, and three bottom buttons
 * for help, about and settings. Every button uses this screen as its touch filter, so
 * dispatchTouch is the single router. Work is handed to GameApplication by direct calls or by a
 * message on its handler. The public static flags are shared with other screens: exitPending is
 * cleared on each touch and set again only by exit, and exitConfirmMode marks the pending
 * MessageBox as an exit confirmation.
 */
package com.zalnetro.ui2;

import android.os.Message;

import com.zalnetro.GameApp;
import com.zalnetro.prefs.PreferenceHelper;
import com.zalnetro.ui.DeviceInfo;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.ImageTextButton;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.OutlinedTextLabel;
import com.zalnetro.ui.RadialBackground;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;

public class MainMenuScreen extends RadialBackground implements TouchFilter {

	ImageView background;
	ImageTextButton[] menuButtons;
	OutlinedTextLabel[] menuLabels;
	String[] iconPaths = { "hall/help0.png", "login/about0.png",
			"hall/set0.png" };
	String[] labels = { "帮助", "关于", "设置" };
	ImageTextButton accountButton;
	ImageTextButton visitorButton;
	ImageTextButton registerButton;
	ImageTextButton exitButton;
	LoginPanel loginPanel = null;
	LoginScreen registerScreen = null;
	public static boolean storeRequested = false;
	public static boolean locked = false;
	public static boolean exitPending = true;
	public static int exitConfirmMode = 0;
	TextLabel noteLabel;
	long lastTime = 0L;
	boolean fetching = false;

	public MainMenuScreen() {
		background = new ImageView("login/bg.jpg");
		addChild(background);
		// iconPaths and labels are parallel arrays. The loop runs over menuButtons, so both must
		// hold the same count, here three buttons placed 100 pixels apart from x=78.
		menuButtons = new ImageTextButton[iconPaths.length];
		menuLabels = new OutlinedTextLabel[labels.length];
		for (int i = 0; i < menuButtons.length; i++) {
			menuLabels[i] = new OutlinedTextLabel(labels[i], 18, 0xffe0e0e0,
					0xfff1f1f1, 0, 0xffe0e0e0, 0xfff1f1f1, 0xffe0e0e0,
					0xffe0e0e0, 0xffe0e0e0);
			menuButtons[i] = new ImageTextButton(GameApp.createImage(
					iconPaths[i]), GameApp.createImage(
					iconPaths[i]), null, 80, 83, "", 45, 0xffffffff,
					0xffffffff, 2, 0xff48772a, 0xff48772a,
					0xffffffff, 0xff48772a, 0xffffffff, 3);
			menuButtons[i].setX(78 + i * 100);
			menuButtons[i].setY(455);
			menuButtons[i].eventListener.addFilter(this);
			addChild(menuButtons[i]);
			menuLabels[i]
					.setX(menuButtons[i].getX() + (menuButtons[i].getWidth2() - menuLabels[i].getWidth2()) / 2);
			menuLabels[i].setY(514);
			addChild(menuLabels[i]);
		}
		accountButton = new ImageTextButton("login/account0.png",
				"login/account1.png");
		accountButton.setX(575);
		accountButton.setY(138);
		addChild(accountButton);
		accountButton.eventListener.addFilter(this);
		visitorButton = new ImageTextButton("login/visitor0.png",
				"login/visitor1.png");
		visitorButton.setX(575);
		visitorButton.setY(228);
		addChild(visitorButton);
		visitorButton.eventListener.addFilter(this);
		registerButton = new ImageTextButton(
				"login/register0.png", "login/register1.png",
				"login/register2.png");
		registerButton.setX(575);
		registerButton.setY(318);
		addChild(registerButton);
		registerButton.eventListener.addFilter(this);
		// Must run after registerButton is created, since it dereferences it.
		updateRegisterVisibility();
		exitButton = new ImageTextButton("login/exit0.png",
				"login/exit1.png");
		exitButton.setX(828);
		exitButton.setY(473);
		addChild(exitButton);
		exitButton.eventListener.addFilter(this);
	}

	public void updateRegisterVisibility() {
		// Disables touch only when regcount is exactly 1; nothing here re-enables the button.
		if (PreferenceHelper.getInt("regcount") == 1) {
			registerButton.setTouchable(false);
		}
	}

	private void showAbout() {
		String message = "版本号：" + DeviceInfo.getVersionName() + "\r\n"
				+ "客服邮箱：support@mail.example\r\n某某工作室版权所有";
		DialogHelper.showTwoButtonDialog(
				GameApp.activity, "关于", message, "确定", null, "", null);
	}

	@Override
	public boolean dispatchTouch(Widget c, int x, int y) {
		exitPending = false;
		if (c == menuButtons[0]) {
			storeRequested = true;
			GameApplication.getInstance().openHelp();
		} else if (c == menuButtons[1]) {
			showAbout();
		} else if (c == menuButtons[2]) {
			SettingsScreen.show();
		} else if (c == exitButton) {
			exitPending = true;
			exitConfirmMode = 1;
			// Passing this lets the MessageBox's OK button reach the last branch below.
			MessageBox.show("您确定退出吗？", this);
		} else if (c == registerButton) {
			if (registerScreen != null) {
				registerScreen = null;
			}
			registerScreen = new LoginScreen();
		} else if (c == accountButton) {
			if (loginPanel != null) {
				loginPanel = null;
			}
			loginPanel = new LoginPanel();
		} else if (c == visitorButton) {
			// fetching is never reset in this class, so one screen instance sends message 9 at
			// most once.
			if (!fetching) {
				fetching = true;
				GameApplication.getInstance().showProgress("获取数据中...");
				Message msg = GameApplication.getInstance().handler.obtainMessage();
				msg.what = 9;
				msg.sendToTarget();
			}
		} else if (c == MessageBox.okButton) {
			// With exitConfirmMode 1 the OK confirms exit and resets the mode; any other OK opens
			// the hall.
			if (exitConfirmMode == 1) {
				exitConfirmMode = 0;
				GameApplication.getInstance().exitGame();
			} else {
				GameApplication.getInstance().showHall();
			}
		}
		return true;
	}

	@Override
	public void keyUp(int keyCode) {
		switch (keyCode) {
		case 4:
			exitPending = false;
			// Key code 4 acts like touching the exit button, which sets exitPending again and
			// raises the confirmation.
			dispatchTouch(exitButton, 0, 0);
			break;
		default:
			break;
		}
	}
}

/*
 * Modal login overlay that its own constructor pushes as a sub-scene, so creating one both builds
 * and shows it. It prefills the account from the "username" preference, and the password only when
 * "rempwd" is stored as true. Every touchable child uses this panel as its filter, so
 * dispatchTouch routes taps on the mask, inputs, clear buttons, checkbox, login button and
 * change-password label. A login is handed to GameApplication's handler as a message; the panel
 * does no network work itself.
 */
package com.zalnetro.ui2;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.zalnetro.GameApp;
import com.zalnetro.prefs.PreferenceHelper;
import com.zalnetro.ui.ChoiceGroup;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.ImageTextButton;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.InputBox;
import com.zalnetro.ui.OutlinedTextLabel;
import com.zalnetro.ui.RadialBackground;
import com.zalnetro.ui.Widget;

public class LoginPanel extends RadialBackground implements TouchFilter {

	/**
	 * Initialised at its declaration so it exists when the constructor adds it as the first child.
	 * Touching it closes the panel.
	 */
	ImageView maskImage = new ImageView("mask.png");
	ImageView background;
	ImageView titleImage;
	ImageView accountIcon;
	ImageView passwordIcon;
	ImageView[] inputBacks;
	ImageView[] clearButtons;
	InputFilter inputFilter;
	InputBox accountInput;
	InputBox passwordInput;
	ChoiceGroup rememberBox;
	ImageView rememberImage;
	ImageTextButton loginButton;
	OutlinedTextLabel changePasswordLabel;
	boolean busy = false;

	public LoginPanel() {
		super(0x6f000000);
		addChild(maskImage);
		maskImage.eventListener.addFilter(this);
		background = new ImageView("login/loginbg.png");
		background.setX((getWidth2() - background.getWidth2()) / 2);
		background.setY((getHeight2() - background.getHeight2()) / 2);
		addChild(background);
		titleImage = new ImageView("login/logintext.png");
		titleImage.setX(420);
		titleImage.setY(65);
		addChild(titleImage);
		accountIcon = new ImageView("login/account.png");
		accountIcon.setX(256);
		accountIcon.setY(188);
		addChild(accountIcon);
		passwordIcon = new ImageView("login/pwd.png");
		passwordIcon.setX(256);
		passwordIcon.setY(265);
		addChild(passwordIcon);
		inputBacks = new ImageView[2];
		clearButtons = new ImageView[2];
		// Builds two rows 78 pixels apart: index 0 is the account row and index 1 the password
		// row. dispatchTouch relies on this order when swapping backgrounds and clearing inputs.
		for (int i = 0; i < inputBacks.length; i++) {
			inputBacks[i] = new ImageView("login/inputback0.png");
			inputBacks[i].setX(370);
			inputBacks[i].setY(180 + 78 * i);
			addChild(inputBacks[i]);
			clearButtons[i] = new ImageView("login/cleaninput.png");
			clearButtons[i].setX(664);
			clearButtons[i].setY(196 + 78 * i);
			addChild(clearButtons[i]);
			clearButtons[i].eventListener.addFilter(this);
		}
		inputFilter = new InputFilter();
		accountInput = new InputBox(270, 50, "", 0xff7a7a78, Boolean.valueOf(true), 20, true,
				0, "输入您的账号", 25, inputFilter);
		// The account accepts letters, digits and underscore; the password below accepts letters,
		// digits, '*' and '#'.
		String validChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_";
		accountInput.setAcceptedChars(validChars);
		accountInput.setX(390);
		accountInput.setY(185);
		addChild(accountInput);
		accountInput.eventListener.addFilter(this);
		passwordInput = new InputBox(270, 50, "", 0xff7a7a78, Boolean.valueOf(true), 20, true,
				1, "输入您的密码", 25, inputFilter);
		validChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789*#";
		passwordInput.setAcceptedChars(validChars);
		passwordInput.setX(390);
		passwordInput.setY(268);
		addChild(passwordInput);
		passwordInput.eventListener.addFilter(this);
		rememberBox = new ChoiceGroup(68, 64, 1, "login/select0.png",
				"login/select1.png", 2, 64, this);
		rememberBox.setX(380);
		rememberBox.setY(405);
		rememberBox.eventListener.addFilter(this);
		addChild(rememberBox);
		rememberImage = new ImageView("login/rempwd.png");
		rememberImage.setX(442);
		rememberImage.setY(423);
		addChild(rememberImage);
		accountInput.setText(PreferenceHelper
				.getString("username"));
		if (PreferenceHelper.getBoolean("rempwd")) {
			passwordInput.setText(PreferenceHelper
					.getString("userpwd"));
		} else {
			passwordInput.setText("");
		}
		// The checkbox mirrors the stored flag, so the next login submits the same choice unless
		// the player toggles it.
		rememberBox.items.get(0).selected = PreferenceHelper
				.getBoolean("rempwd");
		loginButton = new ImageTextButton(GameApp.createImage("common/button00.png"),
				GameApp.createImage("common/button00.png"),
				GameApp.createImage("common/button02.png"), 144, 69, "登录", 38, 0xffffffff,
				0xffffffff, 3, 0xff48772a, 0xff48772a, 0xffffffff,
				0xff48772a, 0xffffffff, 3);
		loginButton.setX(409);
		loginButton.setY(334);
		addChild(loginButton);
		loginButton.eventListener.addFilter(this);
		changePasswordLabel = new OutlinedTextLabel("修改密码", 26, 0xff48260b, 0xff48260b, 0,
				0xff48260b, 0xff48260b, 0xff564e47, 0xff564e47, 0xff48260b);
		changePasswordLabel.setX(560);
		changePasswordLabel.setY(355);
		addChild(changePasswordLabel);
		changePasswordLabel.eventListener.addFilter(this);
		GameApp.gameView.pushSubScene(this);
	}

	@Override
	public boolean dispatchTouch(Widget c, int x, int y) {
		// Touching an input highlights its own background and resets the other one.
		if (c == accountInput) {
			inputBacks[0].setImageFile("login/inputback1.png");
			inputBacks[1].setImageFile("login/inputback0.png");
		} else if (c == passwordInput) {
			inputBacks[1].setImageFile("login/inputback1.png");
			inputBacks[0].setImageFile("login/inputback0.png");
		} else if (c == loginButton) {
			if (!busy) {
				busy = true;
				// An empty field shows a toast and releases busy without sending anything.
				if (accountInput.getText().equals("")) {
					busy = false;
					Toast.makeText(GameApp.activity, "请输入您的账号！",
							Toast.LENGTH_SHORT).show();
				} else if (passwordInput.getText().equals("")) {
					busy = false;
					Toast.makeText(GameApp.activity, "请输入您的密码！",
							Toast.LENGTH_SHORT).show();
				} else {
					GameApplication.getInstance().showProgress("登录中,请稍侯...");
					// The what code 11 and the keys user, pwd and rempwd are the contract with
					// whatever handles this message on GameApplication's handler.
					Message msg = GameApplication.getInstance().handler.obtainMessage();
					msg.what = 11;
					Bundle bundle = new Bundle();
					bundle.putString("user", accountInput.getText());
					bundle.putString("pwd", passwordInput.getText());
					bundle.putBoolean("rempwd",
							rememberBox.items.get(0).selected);
					msg.setData(bundle);
					msg.sendToTarget();
					busy = false;
				}
			}
		} else if (c == clearButtons[0]) {
			accountInput.setText("");
		} else if (c == clearButtons[1]) {
			passwordInput.setText("");
		} else if (c == rememberBox) {
			// Toggles the single checkbox item. The preference is written at once only when the
			// stored loginstate is 1; otherwise the choice travels only with the next login
			// message.
			if (rememberBox.items.get(0).selected) {
				rememberBox.items.get(0).selected = false;
			} else {
				rememberBox.items.get(0).selected = true;
			}
			if (PreferenceHelper
					.getInt("loginstate") == 1) {
				PreferenceHelper.setBoolean("rempwd",
						rememberBox.items.get(0).selected);
			}
		} else if (c == maskImage) {
			GameApp.gameView.popSubScene();
		} else if (c == changePasswordLabel) {
			// The screen is created and no reference to it is kept here.
			new ChangePasswordScreen();
		}
		return true;
	}

	/**
	 * Passed to both InputBox constructors; it returns true for every widget.
	 */
	class InputFilter implements TouchFilter {
		@Override
		public boolean dispatchTouch(Widget c, int listenerID, int pointerID) {
			if (c != accountInput) {
			}
			return true;
		}
	}

	@Override
	public void keyUp(int keyCode) {
		switch (keyCode) {
		case 4:
			// Key code 4 closes the panel the same way a touch on the mask does.
			GameApp.gameView.popSubScene();
			break;
		default:
			break;
		}
	}
}

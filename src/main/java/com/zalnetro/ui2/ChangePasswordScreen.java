/*
 * Shows a modal form for changing an account password: three labelled fields, a clear icon beside
 * each, and cancel and confirm buttons, all laid over a mask image. The constructor builds every
 * widget and registers this screen as the touch filter on the mask, the inputs, the clear icons
 * and both buttons. It then pushes itself as a sub scene, so creating one is enough to display it.
 * All those touches arrive in dispatchTouch, which highlights the tapped field, clears a field,
 * closes the screen, or validates the form and passes the entered values to the application
 * handler as a message.
 */
package com.zalnetro.ui2;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.zalnetro.GameApp;
import com.zalnetro.prefs.PreferenceHelper;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.ImageTextButton;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.InputBox;
import com.zalnetro.ui.RadialBackground;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;

public class ChangePasswordScreen extends RadialBackground implements TouchFilter {
	ImageView maskImage = new ImageView("mask.png");
	ImageView bgImage;
	ImageView titleImage;
	TextLabel accountLabel;
	TextLabel oldPwdLabel;
	TextLabel newPwdLabel;
	InputBox usernameInput;
	InputBox oldPwdInput;
	InputBox newPwdInput;
	ImageTextButton cancelButton;
	ImageTextButton confirmButton;
	ImageView[] inputBacks;
	ImageView[] clearButtons;
	InputListener listener;

	public ChangePasswordScreen() {
		super(0x6f000000);

		addChild(maskImage);
		// Touches on the mask close the screen through dispatchTouch, the same way cancel does.
		maskImage.eventListener.addFilter(this);

		bgImage = new ImageView("login/loginbg.png");
		bgImage.setX((getWidth2() - bgImage.getWidth2()) / 2);
		bgImage.setY((getHeight2() - bgImage.getHeight2()) / 2);
		addChild(bgImage);

		titleImage = new ImageView("login/modify.png");
		titleImage.setX(420);
		titleImage.setY(65);
		addChild(titleImage);

		accountLabel = new TextLabel("账号：", 0xff48260b, 0xff48260b,
				2, 30);
		accountLabel.setX(330);
		accountLabel.setY(180);
		addChild(accountLabel);

		oldPwdLabel = new TextLabel("旧密码：", 0xff48260b, 0xff48260b,
				2, 30);
		oldPwdLabel.setX(300);
		oldPwdLabel.setY(258);
		addChild(oldPwdLabel);

		newPwdLabel = new TextLabel("新密码：", 0xff48260b, 0xff48260b,
				2, 30);
		newPwdLabel.setX(300);
		newPwdLabel.setY(336);
		addChild(newPwdLabel);

		inputBacks = new ImageView[3];
		clearButtons = new ImageView[3];
		// Each pass lays out one row 78 pixels below the previous one: backgrounds land at y 168,
		// 246 and 324, and clear icons at 186, 264 and 342.
		for (int i = 0; i < inputBacks.length; i++) {
			inputBacks[i] = new ImageView("login/inputback0.png");
			inputBacks[i].setX(416);
			inputBacks[i].setY(168 + 78 * i);
			addChild(inputBacks[i]);

			clearButtons[i] = new ImageView("login/cleaninput.png");
			clearButtons[i].setX(706);
			clearButtons[i].setY(186 + 78 * i);
			addChild(clearButtons[i]);
			// The account row's clear icon is hidden at construction, though it still gets this
			// filter.
			if (i == 0) {
				clearButtons[i].setVisible(false);
			}
			clearButtons[i].eventListener.addFilter(this);
		}

		listener = new InputListener();
		usernameInput = new InputBox(270, 50, "", 0xff7a7a78, true, 20, true, 0,
				"输入您的账号(4-20位英文\\数字\\下划线,不能输入中文)", 28, listener);
		usernameInput
				.setAcceptedChars("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_");
		usernameInput.setX(416 + 14);
		usernameInput.setY(168 + 5);
		addChild(usernameInput);
		usernameInput.eventListener.addFilter(this);
		// The account and old password fields are prefilled from stored preferences, so the new
		// password field is the only one that starts without a stored value.
		usernameInput.setText(PreferenceHelper.getString("username"));
		usernameInput.setCommitOnBack(false);

		oldPwdInput = new InputBox(270, 50, "", 0xff7a7a78, true, 20, true, 1,
				"输入您的密码(4-20位英文\\数字\\*#)", 28, listener);
		oldPwdInput.setAcceptedChars("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789*#");
		oldPwdInput.setX(416 + 14);
		oldPwdInput.setY(168 + 85);
		addChild(oldPwdInput);
		oldPwdInput.eventListener.addFilter(this);
		oldPwdInput.setText(PreferenceHelper.getString("userpwd"));

		newPwdInput = new InputBox(270, 50, "", 0xff7a7a78, true, 20, true, 1,
				"请输入您的新密码", 28, listener);
		newPwdInput.setAcceptedChars("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789*#");
		newPwdInput.setX(416 + 14);
		newPwdInput.setY(168 + 165);
		addChild(newPwdInput);
		newPwdInput.eventListener.addFilter(this);

		cancelButton = new ImageTextButton(GameApp
				.createImage("common/button00.png"), GameApp
				.createImage("common/button00.png"), GameApp
				.createImage("common/button02.png"), 144, 69, "取消", 38, -1, -1,
				3, 0xff48772a, 0xff48772a, -1, 0xff48772a, -1,
				3);
		cancelButton.setX(318);
		cancelButton.setY(391);
		addChild(cancelButton);
		cancelButton.eventListener.addFilter(this);

		confirmButton = new ImageTextButton(GameApp
				.createImage("common/button00.png"), GameApp
				.createImage("common/button00.png"), GameApp
				.createImage("common/button02.png"), 144, 69, "确定", 38, -1, -1,
				3, 0xff48772a, 0xff48772a, -1, 0xff48772a, -1,
				3);
		confirmButton.setX(504);
		confirmButton.setY(391);
		addChild(confirmButton);
		confirmButton.eventListener.addFilter(this);

		GameApp.gameView.pushSubScene(this);
	}

	@Override
	public boolean dispatchTouch(Widget widget, int i, int j) {
		if (widget == cancelButton) {
			GameApp.gameView.popSubScene();
		} else if (widget == usernameInput) {
			inputBacks[0].setImageFile("login/inputback1.png");
			inputBacks[1].setImageFile("login/inputback0.png");
			inputBacks[2].setImageFile("login/inputback0.png");
		} else if (widget == oldPwdInput) {
			inputBacks[1].setImageFile("login/inputback1.png");
			inputBacks[0].setImageFile("login/inputback0.png");
			inputBacks[2].setImageFile("login/inputback0.png");
		} else if (widget == newPwdInput) {
			inputBacks[2].setImageFile("login/inputback1.png");
			inputBacks[0].setImageFile("login/inputback0.png");
			inputBacks[1].setImageFile("login/inputback0.png");
		} else if (widget == confirmButton) {
			// Checks run in order and stop at the first failure, each showing a short toast. An
			// empty field gets its own message before the length rule, and the length rule rejects
			// fewer than four characters, e.g. a three-letter account such as abc.
			if (usernameInput.getText().equals("")) {
				Toast.makeText(GameApp.activity, "账户不能为空！",
						Toast.LENGTH_SHORT).show();
			} else if (usernameInput.getText().length() < 4) {
				Toast.makeText(GameApp.activity, "账户长度应大于4！",
						Toast.LENGTH_SHORT).show();
			} else if (oldPwdInput.getText().equals("")
					|| newPwdInput.getText().equals("")) {
				Toast.makeText(GameApp.activity, "密码不能为空！",
						Toast.LENGTH_SHORT).show();
			} else if (oldPwdInput.getText().length() < 4
					|| newPwdInput.getText().length() < 4) {
				Toast.makeText(GameApp.activity, "密码长度应大于4！",
						Toast.LENGTH_SHORT).show();
			} else {
				// Only a form that passes every check reaches here. A progress indicator is shown,
				// and the three values are sent to the application's handler in a Bundle under the
				// keys user, oldpwd and newpwd, on a message whose what is 12. The screen itself
				// stays open.
				GameApplication.getInstance().showProgress("提交数据中,请稍侯...");
				Message msg = GameApplication.getInstance().handler
						.obtainMessage();
				msg.what = 12;
				Bundle bundle = new Bundle();
				bundle.putString("user", usernameInput.getText());
				bundle.putString("oldpwd", oldPwdInput.getText());
				bundle.putString("newpwd", newPwdInput.getText());
				msg.setData(bundle);
				msg.sendToTarget();
			}
		} else if (widget == clearButtons[0]) {
			// the account field's clear button does nothing
		} else if (widget == clearButtons[1]) {
			// Clearing only empties the field; the highlighted background is left as it was.
			oldPwdInput.setText("");
		} else if (widget == clearButtons[2]) {
			newPwdInput.setText("");
		} else if (widget == maskImage) {
			GameApp.gameView.popSubScene();
		}
		// Every touch, matched or not, is reported as consumed.
		return true;
	}

	@Override
	public void keyUp(int key) {
		// Key code 4 is treated exactly like a tap on cancel, which closes the screen.
		switch (key) {
		case 4:
			dispatchTouch(cancelButton, 0, 0);
			break;
		}
	}

	/**
	 * Given to all three input boxes; it accepts every touch and does nothing else.
	 */
	class InputListener implements TouchFilter {
		@Override
		public boolean dispatchTouch(Widget v, int x, int y) {
			if (v == usernameInput) {
			} else if (v == oldPwdInput) {
			}
			return true;
		}
	}
}

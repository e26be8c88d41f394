/*
 * Shows a modal message box with a title image, text, and either ok and cancel buttons or a single
 * ok button plus a corner close icon. The static show methods build a box and push it as a sub
 * scene. The most recent box and its buttons are kept in static fields, so each new box replaces
 * them. When a button is pressed, the box pops itself and passes the same widget to the caller's
 * listener, which can tell ok from close by comparing it against those static buttons.
 */
package com.zalnetro.ui2;

import com.zalnetro.GameApp;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.ImageTextButton;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.InputBox;
import com.zalnetro.ui.ListContainer;
import com.zalnetro.ui.RadialBackground;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;
import com.zalnetro.ui.WrappedText;

public class MessageBox extends RadialBackground implements TouchFilter {
	public static ImageTextButton okButton;
	public static ImageTextButton closeButton;
	public static MessageBox instance;

	boolean twoButtons;
	TouchFilter listener;
	ImageView titleImage;
	ImageView backgroundImage;
	TextLabel textLabel;
	WrappedText textArea;
	ListContainer textContainer;

	private MessageBox(String title, String text, TouchFilter listener) {
		this(title, text, listener, true);
	}

	private MessageBox(String title, String text, TouchFilter listener,
			boolean twoButtons) {
		super(0x9f000000);
		this.listener = listener;
		this.twoButtons = twoButtons;
		// Only the exact title used by the shorter show overloads picks title.png; any other title
		// picks title1.png.
		if (title.equals("提示")) {
			titleImage = new ImageView("msgbox/title.png");
		} else {
			titleImage = new ImageView("msgbox/title1.png");
		}
		int buttonY, closeButtonX, closeButtonY;
		// Text with a weighted length above 90 gets the larger background and shifted title,
		// button and close positions.
		if (InputBox.countWeightedLength(text) <= 90) {
			backgroundImage = new ImageView("chat/background.png", 551, 316);
			titleImage.setY(98);
			buttonY = 332;
			closeButtonX = 704;
			closeButtonY = 80;
		} else {
			backgroundImage = new ImageView("chat/background.png", 600, 344);
			titleImage.setY(85);
			buttonY = 347;
			closeButtonX = 730;
			closeButtonY = 65;
		}
		backgroundImage.setX((getWidth2() - backgroundImage.getWidth2()) / 2);
		backgroundImage.setY((getHeight2() - backgroundImage.getHeight2()) / 2);
		addChild(backgroundImage);

		// Up to 28 weighted characters fit on one centred label. Longer text wraps in a container
		// that is 40 pixels tall per 30 characters, plus one line, e.g. length 95 gives (95 / 30 +
		// 1) * 40 = 160.
		if (InputBox.countWeightedLength(text) <= 28) {
			textLabel = new TextLabel(text, 0xff653200, 38);
			textLabel.setX(backgroundImage.getX()
					+ (backgroundImage.getWidth2() - textLabel.getWidth2()) / 2);
			textLabel.setY(backgroundImage.getY()
					+ (backgroundImage.getHeight2() - textLabel.getHeight2()) / 2
					- 20);
			addChild(textLabel);
		} else {
			textContainer = new ListContainer(470, (InputBox
					.countWeightedLength(text) / 30 + 1) * 40);
			textContainer.setX(backgroundImage.getX()
					+ (backgroundImage.getWidth2() - textContainer.getWidth2()) / 2);
			textContainer.setY(backgroundImage.getY()
					+ (backgroundImage.getHeight2() - textContainer.getHeight2())
					/ 2 - 20);
			addChild(textContainer);
			textArea = new WrappedText(textContainer.getWidth2(), (InputBox
					.countWeightedLength(text) / 30 + 1) * 40, 5, text,
					0xff653200, 30);
			textArea.setX(0);
			textArea.setY(0);
			textContainer.appendChild(textArea);
		}

		// Centred only after backgroundImage has its final X.
		titleImage
				.setX(backgroundImage.getX()
						+ (backgroundImage.getWidth2() - titleImage.getWidth2()) / 2);
		addChild(titleImage);

		okButton = new ImageTextButton("msgbox/ok0.png", "msgbox/ok1.png");
		if (twoButtons) {
			okButton.setX(306);
		} else {
			// With one button, ok is centred on the screen width rather than on the background.
			okButton.setX((getScreenWidth() - okButton.getWidth2()) / 2);
		}
		okButton.setY(buttonY);
		okButton.eventListener.addFilter(this);
		addChild(okButton);

		if (twoButtons) {
			closeButton = new ImageTextButton("msgbox/cancel0.png",
					"msgbox/cancel1.png");
			closeButton.setX(529);
			closeButton.setY(buttonY);
			closeButton.eventListener.addFilter(this);
			addChild(closeButton);
		} else {
			closeButton = new ImageTextButton("chat/close0.png",
					"chat/close1.png");
			closeButton.setX(closeButtonX);
			closeButton.setY(closeButtonY);
			closeButton.eventListener.addFilter(this);
			addChild(closeButton);
		}
	}

	public static void show(String text, TouchFilter listener, boolean twoButtons) {
		show("提示", text, listener, twoButtons);
	}

	public static void show(String text, TouchFilter listener) {
		show(text, listener, true);
	}

	public static void show(String title, String text, TouchFilter listener,
			boolean twoButtons) {
		instance = new MessageBox(title, text, listener, twoButtons);
		GameApp.gameView.pushSubScene(instance);
	}

	@Override
	public boolean dispatchTouch(Widget v, int x, int y) {
		// The box is popped before the listener runs. ret is the listener's result, or true when
		// there is no listener.
		GameApp.gameView.popSubScene();

		boolean ret;
		if (listener == null) {
			ret = true;
		} else {
			ret = listener.dispatchTouch(v, x, y);
		}
		if (okButton != null) {
			okButton.eventListener.removeFilter(this);
		}
		if (closeButton != null) {
			closeButton.eventListener.removeFilter(this);
		}
		return ret;
	}

	@Override
	public void keyUp(int key) {
		switch (key) {
		case 4:
			// Key code 4 acts as a press of the cancel or close button, so the listener sees it
			// the same way as a tap.
			dispatchTouch(closeButton, 0, 0);
			break;
		}
	}
}

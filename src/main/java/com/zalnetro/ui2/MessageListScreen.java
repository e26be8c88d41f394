/*
 * Lists every mail in GameData.mailList as a MessageItem in a scrolling container, or shows a
 * no-messages label when the list is empty. The constructor pushes the screen as a sub scene.
 * Closing it through the close button or key code 4 pops it and then asks the application to show
 * sign-in.
 */
package com.zalnetro.ui2;

import com.zalnetro.GameApp;
import com.zalnetro.protocol.GameData;
import com.zalnetro.protocol.MailInfo;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.ImageTextButton;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.ListContainer;
import com.zalnetro.ui.RadialBackground;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;
import com.zalnetro.ui.WrappedText;

public class MessageListScreen extends RadialBackground implements TouchFilter {
	/**
	 * Static, so it refers to the button of the most recently built screen.
	 */
	public static ImageTextButton closeButton;

	ImageView backgroundImage = new ImageView("chat/background.png");
	ImageView titleImage;
	ListContainer messageList;
	TextLabel label;
	WrappedText listArea;

	public MessageListScreen() {
		super(0x9f000000);

		backgroundImage.setX((getWidth2() - backgroundImage.getWidth2()) / 2);
		backgroundImage.setY((getHeight2() - backgroundImage.getHeight2()) / 2);
		addChild(backgroundImage);

		titleImage = new ImageView("mine/title.png");
		titleImage.setX((getWidth2() - titleImage.getWidth2()) / 2);
		titleImage.setY(25);
		addChild(titleImage);

		messageList = new ListContainer(688, 350);
		messageList.setX(118);
		messageList.setY(103);
		addChild(messageList);

		closeButton = new ImageTextButton("chat/close0.png", "chat/close1.png");
		closeButton.setX(772);
		closeButton.setY(13);
		closeButton.eventListener.addFilter(this);
		addChild(closeButton);

		// The empty-state label is built as a local and placed at y 200, centred on the
		// background.
		if (GameData.mailList.size() < 1) {
			TextLabel label = new TextLabel("暂无消息", 0xff653200, 30);
			label.setX(backgroundImage.getX()
					+ (backgroundImage.getWidth2() - label.getWidth2()) / 2);
			label.setY(200);
			addChild(label);
		}
		for (int i = 0; i < GameData.mailList.size(); i++) {
			MailInfo mailInfo = GameData.mailList.get(i);
			MessageItem messageItem = new MessageItem(mailInfo);
			messageList.appendChild(messageItem);
		}
		messageList.addScrollBar(8, "common/scrollbar.png");
		GameApp.gameView.pushSubScene(this);
	}

	@Override
	public boolean dispatchTouch(Widget v, int x, int y) {
		// Pops first, then detaches the filter and shows sign-in; with a null closeButton only the
		// pop happens.
		GameApp.gameView.popSubScene();
		if (closeButton != null) {
			closeButton.eventListener.removeFilter(this);
			GameApplication.getInstance().showSignIn();
		}
		return true;
	}

	@Override
	public void keyUp(int key) {
		switch (key) {
		case 4:
			dispatchTouch(closeButton, 0, 0);
			break;
		}
	}
}

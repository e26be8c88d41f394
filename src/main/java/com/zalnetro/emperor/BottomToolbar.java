/*
 * Builds a 513 by 70 toolbar of six image buttons and a chat input box, and routes every touch on
 * them through its own dispatchTouch. Each button registers this toolbar as its touch filter, so
 * dispatchTouch finds the source by comparing the sender with each stored field. It then calls
 * into the room screen, the chat layer, the settings screen or the application handler.
 */
package com.zalnetro.emperor;

import android.os.Message;

import com.zalnetro.GameApp;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.ImageTextButton;
import com.zalnetro.ui.InputBox;
import com.zalnetro.ui.Widget;
import com.zalnetro.ui2.ChatLayer;
import com.zalnetro.ui2.GameApplication;
import com.zalnetro.ui2.RoomScreen;
import com.zalnetro.ui2.SettingsScreen;

// 底部工具栏
public class BottomToolbar extends Widget implements TouchFilter{
	/**
	 * May be null; dispatchTouch guards each use of it.
	 */
	RoomScreen game;
	ImageTextButton leaveButton = null;
	ImageTextButton robotButton = null;
	ImageTextButton chatButton = null;
	ImageTextButton settingsButton = null;
	ImageTextButton hornButton = null;
	ImageTextButton calcButton = null;
	InputBox chatInput = null;
	
	public BottomToolbar(RoomScreen _game){
		game = _game;
		setWidth(513);
		setHeight(70);
		
		leaveButton = new ImageTextButton(GameApp.createImage("common/leave0.png"),
				GameApp.createImage("common/leave1.png"), null);
		// Buttons sit at y 3 in one row from x 15 to x 390, roughly 76 pixels apart.
		leaveButton.setX(15);
		leaveButton.setY(3);
		leaveButton.eventListener.addFilter(this);
		addChild(leaveButton);
		
		chatButton = new ImageTextButton(GameApp.createImage("common/chat0.png"),
				GameApp.createImage("common/chat1.png"), null);
		chatButton.setX(86);
		chatButton.setY(3);
		chatButton.eventListener.addFilter(this);
		addChild(chatButton);
		
		robotButton = new ImageTextButton(GameApp.createImage("common/robot0.png"), GameApp.createImage("common/robot1.png"), null);
		robotButton.setX(162);
		robotButton.setY(3);
		robotButton.eventListener.addFilter(this);
		addChild(robotButton);
		
		settingsButton = new ImageTextButton(GameApp.createImage("common/set0.png"), GameApp.createImage("common/set1.png"), null);
		settingsButton.setX(238);
		settingsButton.setY(3);
		addChild(settingsButton);
		settingsButton.eventListener.addFilter(this);
		
		hornButton = new ImageTextButton(GameApp.createImage("common/horn0.png"), GameApp.createImage("common/horn1.png"), null);
		hornButton.setX(314);
		hornButton.setY(3);
		addChild(hornButton);
		hornButton.eventListener.addFilter(this);
		
		calcButton = new ImageTextButton(GameApp.createImage("common/cal0.png"), GameApp.createImage("common/cal1.png"), null);
		calcButton.setX(390);
		calcButton.setY(3);
		calcButton.eventListener.addFilter(this);
		addChild(calcButton);
		
		// The toolbar itself is passed as the input box's last argument, and dispatchTouch has a
		// branch for sender == chatInput that sends its text.
		chatInput = new InputBox(0, 0, "", 0xf8ca00, true, 40, true, 0x00000000, "\u6700\u591a\u8f93\u516520\u4e2a\u6c49\u5b57,40\u4e2a\u82f1\u6587\u5b57\u6bcd", 22, this);

		addChild(chatInput);
	}
	// 分派触摸
	@Override
	public boolean dispatchTouch(Widget sender, int x, int y){ 
		if(sender == chatButton){// 聊天按钮
			ChatLayer.prependText("");
			ChatLayer.show();
		}else if(sender == robotButton){ // 托管按钮
			// The robot, leave, counter and horn buttons do nothing when there is no game.
			if(game != null){
				game.onStart();
			}
		}else if(sender == leaveButton){ // 离开按钮
			if(game != null){
				game.leaveRoom();
			}
		}else if (sender == calcButton){ // 计算按钮
			if (game != null) {
				game.isBusy();
			}
		}else if(sender == settingsButton){ //设置按钮
			SettingsScreen.show();
		}else if(sender == chatInput){ // 聊天输入框
			// Empty text sends nothing. Otherwise the text goes to the application handler as a
			// message with what = 15, and the box is cleared only after the message is sent, so
			// the same text is not sent twice.
			if(!chatInput.getText().equals("")){
				Message msg3 = GameApplication.getInstance().handler.obtainMessage();
				msg3.what = 15;
				msg3.obj = chatInput.getText();
				msg3.sendToTarget();
				chatInput.setText("");
			}
		}else{
			if (sender == hornButton) { // 喇叭按钮
				if (game != null && game.isClosed()) {
					// Forwards a touch to the input box itself, with chatInput as the sender and
					// coordinates 0,0, only when a game exists and isClosed() returns true.
					chatInput.dispatchTouch(chatInput, 0, 0);
				}
			}
		}
		// Every touch is reported as handled, including senders that match no branch.
		return true;
	}
}

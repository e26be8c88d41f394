/*
 * Builds a registration dialog as a sub-scene: account, password and repeated-password input
 * boxes, each with a background frame and a clear button, plus back and register buttons over a
 * full-screen mask. The constructor lays everything out at fixed coordinates and then pushes the
 * screen itself, so constructing one is what shows it. The screen registers itself as the touch
 * filter of its own controls, and dispatchTouch tells them apart by sender identity. Registration
 * checks the fields locally, then hands the account and password to the application's handler as a
 * message.
 */
package com.zalnetro.ui2;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.zalnetro.GameApp;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.ImageTextButton;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.InputBox;
import com.zalnetro.ui.RadialBackground;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;

public class LoginScreen extends RadialBackground implements TouchFilter{

	public LoginScreen() {
		super(0x6F000000);
			// The mask is already built by its field initializer, which runs before this body, and
			// a touch on it closes the scene in dispatchTouch.
			this.addChild(maskImage);
			maskImage.eventListener.addFilter(this);
			
			loginBackground = new ImageView("login/loginbg.png");
			// Centres the panel: (screen width − panel width) / 2, so an 800-wide screen and a
			// 600-wide panel give x = 100.
			loginBackground.setX((getWidth2() - loginBackground.getWidth2()) / 2);
			loginBackground.setY((getHeight2() - loginBackground.getHeight2()) / 2);
			this.addChild(loginBackground);
			
			
			registerTitle = new ImageView("login/register.png");
			registerTitle.setX(420);
			registerTitle.setY(65);
			this.addChild(registerTitle);
			
			
			accountHint = new TextLabel("", -12048885, -12048885, 2, 30);
			accountHint.setX(334);
			accountHint.setY(173);
			this.addChild(accountHint);
			accountNote = new TextLabel("4-20位英文\\数字\\下划线", -6123648, -6123648, 1, 18);
			accountNote.setX(210);
			accountNote.setY(207);
			this.addChild(accountNote);


			passwordHint = new TextLabel("", -12048885, -12048885, 2, 30);
			passwordHint.setX(334);
			passwordHint.setY(251);
			this.addChild(passwordHint);
	
			passwordNote = new TextLabel("", -6123648, -6123648, 1, 18);
			passwordNote.setX(247);
			passwordNote.setY(284);
			this.addChild(passwordNote);

			
			repeatHint = new TextLabel("", -12048885, -12048885, 2, 30);
			repeatHint.setX(271);
			repeatHint.setY(336);
			this.addChild(repeatHint);
		
					
					
			this.inputBacks = new ImageView[3];
			this.clearButtons = new ImageView[3];
			// Rows are 78 px apart, so the frames sit at y 168, 246 and 324 and the clear buttons
			// 18 px lower at 186, 264 and 342.
			int y = 168;
			for (int i = 0; i < this.inputBacks.length; i++) {
				this.inputBacks[i] = new ImageView("login/inputback0.png");
				this.inputBacks[i].setX(416);
				this.inputBacks[i].setY(y + i * 78);
				this.addChild(this.inputBacks[i]);
				this.clearButtons[i] = new ImageView("login/cleaninput.png");
				this.clearButtons[i].setX(706);
				this.clearButtons[i].setY(y + 18 + i * 78);
				this.addChild(this.clearButtons[i]);
				// dispatchTouch matches clear buttons by array index: 0 clears the account, 1 the
				// password and 2 the repeat box.
				this.clearButtons[i].eventListener.addFilter(this);
			}
			// One guard instance is shared by all three input boxes.
			this.inputGuard = new InputGuard();
			this.accountInput = new InputBox(270, 50, "", -8750472, true, 20, true, 0, "输入您的账号(4-20位英文\\数字\\下划线,不能输入中文)", 28, this.inputGuard);
			// The account accepts only ASCII letters, digits and underscore, while both password
			// boxes share the letters, digits, '*' and '#' set, so the repeat can hold anything
			// the password can.
			this.accountInput.setAcceptedChars("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789_");
			this.accountInput.setX(430);
			this.accountInput.setY(173);
			this.addChild(this.accountInput);
			this.accountInput.eventListener.addFilter(this);
			this.passwordInput = new InputBox(270, 50, "", -8750472, true, 20, true, 1, "输入您的密码(4-20位英文\\数字\\*#)", 28, this.inputGuard);
			this.passwordInput.setAcceptedChars("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789*#");
			this.passwordInput.setX(430);
			this.passwordInput.setY(253);
			this.addChild(this.passwordInput);
			this.passwordInput.eventListener.addFilter(this);
			this.repeatInput = new InputBox(270, 50, "", -8750472, true, 20, true, 1, "再次输入您的密码", 28, this.inputGuard);
			this.repeatInput.setAcceptedChars("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789*#");
			this.repeatInput.setX(430);
			this.repeatInput.setY(333);
			this.addChild(this.repeatInput);
			this.repeatInput.eventListener.addFilter(this);
	      
			//返回按钮
			backButton = new ImageTextButton(GameApp.createImage("common/button00.png"), GameApp.createImage("common/button00.png"), GameApp.createImage("common/button02.png"), 144, 69, "", 38, -1, -1, 3, -12028118, -12028118, -1, -12028118, -1, 3);
			backButton.setX(318);
			backButton.setY(391);
			this.addChild(backButton);
			backButton.eventListener.addFilter(this);
			
			//注册按钮
			registerButton = new ImageTextButton(GameApp.createImage("common/button00.png"), GameApp.createImage("common/button00.png"), GameApp.createImage("common/button02.png"), 144, 69, "", 38, -1, -1, 3, -12028118, -12028118, -1, -12028118, -1, 3);
			registerButton.setX(504);
			registerButton.setY(391);
			this.addChild(registerButton);
			registerButton.eventListener.addFilter(this);
			// Pushing happens last, after every child and filter is in place.
			GameApp.gameView.pushSubScene(this);
			
	}
	@Override
	public boolean dispatchTouch(Widget sender, int x, int y) {
		if (sender == backButton) {
			GameApp.gameView.popSubScene();
			
		}else if (sender == accountInput) {
			// Focus highlight: the tapped box's frame switches to inputback1 and the other two go
			// back to inputback0, so at most one frame is lit.
			inputBacks[0].setImageFile("login/inputback1.png");
			inputBacks[1].setImageFile("login/inputback0.png");
			inputBacks[2].setImageFile("login/inputback0.png");
		}else if (sender == passwordInput) {
			inputBacks[1].setImageFile("login/inputback1.png");
			inputBacks[0].setImageFile("login/inputback0.png");
			inputBacks[2].setImageFile("login/inputback0.png");
		}else if (sender == repeatInput) {
			inputBacks[2].setImageFile("login/inputback1.png");
			inputBacks[0].setImageFile("login/inputback0.png");
			inputBacks[1].setImageFile("login/inputback0.png");
		}else if (sender == registerButton) {
			//用户名检测
			if (accountInput.getText().equals("")) {
				Toast.makeText(GameApp.activity, "账户不能为空！", Toast.LENGTH_SHORT).show();
			}else if(accountInput.getText().length() < 4){
				Toast.makeText(GameApp.activity, "账户长度应大于4！", Toast.LENGTH_SHORT).show();
			}else if (passwordInput.getText().equals("")) {
				Toast.makeText(GameApp.activity, "密码不能为空！", Toast.LENGTH_SHORT).show();
			}else if(passwordInput.getText().length() < 4){
				Toast.makeText(GameApp.activity, "密码长度应大于4！", Toast.LENGTH_SHORT).show();
			}else if(!repeatInput.getText().equals(passwordInput.getText())){
				Toast.makeText(GameApp.activity, "两次密码不一致！", Toast.LENGTH_SHORT).show();
			}else {
				 // Shows the progress text, then posts message code 10 with the fields under the
				 // keys "user" and "pwd"; whatever handles that code must read the same keys.
				 GameApplication.getInstance().showProgress("注册中,请稍侯...");
		          Message msg = GameApplication.getInstance().handler.obtainMessage();
		          msg.what = 10;
		          Bundle data = new Bundle();
		          data.putString("user", this.accountInput.getText());
		          data.putString("pwd", this.passwordInput.getText());
		          msg.setData(data);
		          msg.sendToTarget();
			}
			
		
			}else if (sender == clearButtons[0]) {
				accountInput.setText("");
			}else if (sender == clearButtons[1]) {
				passwordInput.setText("");
			}else if (sender == clearButtons[2]) {
				repeatInput.setText("");
			}else if (sender == maskImage) {
				GameApp.gameView.popSubScene();
			}
			else if (sender == MessageBox.okButton) {
				
				// Reached when the shared message-box OK button is the sender; it switches to the
				// hall.
				GameApplication.getInstance().showHall();
			}
		// Every touch is consumed, including those from senders that match no branch.
		return true;
	}

	@Override
	public void keyUp(int keyCode) {
	      // Key code 4, Android's back key, replays a back-button touch and so pops the scene; all
	      // other keys are ignored.
	      switch(keyCode) {
	      default:
	          break;
	      case 4:
	    	  dispatchTouch(backButton, 0, 0);
	          break;
	      }
	}
	ImageView[] inputBacks;
	ImageView[] clearButtons;
	InputBox accountInput;
	InputBox passwordInput;
	InputBox repeatInput;
	InputGuard inputGuard;
	ImageTextButton registerButton;
	ImageTextButton backButton;
	TextLabel repeatHint;
	TextLabel passwordNote;
	TextLabel passwordHint;
	TextLabel accountNote;
	TextLabel accountHint;
	ImageView registerTitle;
	ImageView loginBackground;
	/**
	 * Initialised at declaration so the constructor can add it and attach the filter.
	 */
	ImageView maskImage = new ImageView("mask.png");
    /**
     * Passed to every input box; it reports every touch as handled whichever box sent it.
     */
    class InputGuard implements TouchFilter
    {

        @Override
        public boolean dispatchTouch(Widget sender, int x, int y)
        {
            if(sender == accountInput || sender == passwordInput)
                return true;
            return true;
        }
    }
}

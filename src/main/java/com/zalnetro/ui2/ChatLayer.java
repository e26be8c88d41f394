/*
 * Builds the in-game chat overlay and turns touches on it into outgoing text or emoticon requests.
 * show() creates a fresh layer and pushes it as a sub-scene. dispatchTouch routes each registered
 * widget: it switches between a four-page emoticon grid and a phrase list, checks item counts
 * before allowing the paid emoticon pages, and offers a purchase through MessageBox. Typed text is
 * checked against SensitiveWords before sendMessage. Both send paths pass through one static
 * three-second cooldown and close the layer when the send goes through. The draft text, the phrase
 * list and the last used emoticon page are static, so they carry over between openings.
 */
package com.zalnetro.ui2;

import android.widget.Toast;

import com.zalnetro.GameApp;
import com.zalnetro.Logger;
import com.zalnetro.packet.request.FidRequest;
import com.zalnetro.packet.request.TextRequest;
import com.zalnetro.prefs.PreferenceHelper;
import com.zalnetro.protocol.GameData;
import com.zalnetro.protocol.ProductInfo;
import com.zalnetro.protocol.SensitiveWords;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.ImageTextButton;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.InputBox;
import com.zalnetro.ui.ListContainer;
import com.zalnetro.ui.PressableView;
import com.zalnetro.ui.RadialBackground;
import com.zalnetro.ui.Widget;

import java.util.ArrayList;

public class ChatLayer extends RadialBackground implements TouchFilter
{
	public static ChatLayer			instance;
	
	public static String[] allPhrases;
	/**
	 * Static, and replaced by every new layer, so dispatchTouch and keyUp always compare against
	 * the button of the most recent layer.
	 */
	public static PressableView closeButton;
	ChatEditRow []wordItems;
	ImageView []emotionIcons;
	public static int maxMessageLength=12;
	/**
	 * Index 0 to 3 of the emoticon page now shown in emotionGrid; it selects the page image and
	 * supplies the hundreds part of each emoticon id.
	 */
	int emotionTab=0;
	TouchFilter listener;
	/**
	 * Shared by text and emoticon sends, so one cooldown covers both; starting at 0 lets the first
	 * send always pass.
	 */
	static long lastSendTime=0;
	static long curTime=0;
	private ChatLayer()
	{
		// The backdrop colour is black with alpha 0x9f out of 0xff, so the game stays partly
		// visible behind the chat.
		super(0x9f000000);
		
		// backgroundImage comes from a field initializer, which Java runs before this body, so its
		// size is known here and can be used to centre it.
		backgroundImage.setX((getWidth2() - backgroundImage.getWidth2()) / 2);
		backgroundImage.setY((getHeight2() - backgroundImage.getHeight2()) / 2);
		addChild(backgroundImage);
		bottomBackground=new ImageView("chat/bgbottom.png"); 
		bottomBackground.setX(backgroundImage.getX());
		bottomBackground.setY(backgroundImage.getY()+336);
		addChild(bottomBackground);	
		inputBackground=new ImageView("chat/inputbox.png");
		inputBackground.setX(188);
		inputBackground.setY(85);
		addChild(inputBackground);
		// The 54 passed here matches the hint text's limit of 54 Latin letters, or 27 Chinese
		// characters.
		inputField=new InputBox(390, 50, "", 0xff01223f, true, 54, true, 0, "最多输入27个汉字,54个英文字母", 30, this);
		inputField.setX(200);
		inputField.setY(87);
		inputField.setCommitOnBack(true);
		addChild(inputField);
		
		sendButton=new ImageTextButton("chat/send0.png","chat/send1.png");
		sendButton.setX(640);
		sendButton.setY(61);
		addChild(sendButton);
		sendButton.eventListener.addFilter(this);
		emotionTabButton=new ImageView("chat/tab1.png");
		emotionTabButton.setX(159);
		emotionTabButton.setY(146);
		emotionTabButton.eventListener.addFilter(this);
		addChild(emotionTabButton);
		emotionTabLabel=new ImageView("chat/emotionText.png");	
		emotionTabLabel.setX(emotionTabButton.getX() + (emotionTabButton.getWidth2() - emotionTabLabel.getWidth2()) / 2);
		emotionTabLabel.setY(emotionTabButton.getY() + (emotionTabButton.getHeight2() - emotionTabLabel.getHeight2()) / 2);
		addChild(emotionTabLabel);
		emotionTabLabel.eventListener.addFilter(this);
		
		
		// The grid opens on the page last used for a sent emoticon, and emotionTab is synchronized
		// to match.
		emotionGrid=new ImageView("chat/emotions"+(emotionPage)+".png");
		emotionGrid.setX(159);
		emotionGrid.setY(202);
		emotionGrid.eventListener.addFilter(this);
		addChild(emotionGrid);
		emotionGrid.setVisible(true);
		emotionTab=emotionPage;
		wordTabButton=new ImageView("chat/tab0.png",5);
		wordTabButton.setX(481);
		wordTabButton.setY(146);
		wordTabButton.eventListener.addFilter(this);
		addChild(wordTabButton);
		wordTabLabel=new ImageView("chat/wordText.png");
		wordTabLabel.setX(wordTabButton.getX() + (wordTabButton.getWidth2() - wordTabLabel.getWidth2()) / 2);
		wordTabLabel.setY(wordTabButton.getY() + (wordTabButton.getHeight2() - wordTabLabel.getHeight2()) / 2);
		addChild(wordTabLabel);
		wordTabLabel.eventListener.addFilter(this);
		wordScroll=new ListContainer(644, 210);
		wordScroll.setX(159);
		wordScroll.setY(210);
		
		// Members also get the custom phrases after the quick phrases.
		int length=0;
		// Members get 13 quick phrases plus 7 custom ones, 20 rows in all; other players get 13
		// rows, and allPhrases is not rebuilt for them.
		if(GameData.endTime>0)
		{
			length=quickPhrases.length+memberPhrases.length;
			allPhrases=new String[length];
			int m=0;
			for(m=0;m<quickPhrases.length;m++)
			{
				allPhrases[m]=quickPhrases[m];
			}
			for(int n=0;n<memberPhrases.length;n++)
			{
				allPhrases[m + n]=memberPhrases[n];
			}
		}
		else
		{
			length=quickPhrases.length;
		}
		
		wordItems=new ChatEditRow[length];
		emotionIcons=new ImageView[length];
		// Preference keys "word0", "word1" and so on are read only when the static list is empty,
		// so later openings reuse what the first one loaded.
		if(wordList.size()<=0)
		{
			for (int i=0; i<length; i++)
			{
				wordList.add(PreferenceHelper.getString("word"+i));
			}
		}
		
		// Each row gets its phrase index; the list is added to the layer but stays hidden until
		// the word tab is chosen.
		for (int i=0; i<length; i++)
		{
			wordItems[i]=new ChatEditRow(i);
			wordScroll.appendChild(wordItems[i]);
			wordScroll.addScrollBar(8,"common/scrollbar.png");
		}
		addChild(wordScroll);
		wordScroll.setVisible(false);
		emotionTab0Button=new ImageTextButton(GameApp.createImage("chat/chat0.png"),GameApp.createImage("chat/chat0.png"),null,78,51,"", 45, -1, -1, 2, 0xff48772a, 0xff48772a, -1, 0xff48772a, -1, 3);
		emotionTab0Button.setX(341);
		emotionTab0Button.setY(430);
		emotionTab0Button.eventListener.addFilter(this);
		addChild(emotionTab0Button);
		emotionTab1Button=new ImageTextButton(GameApp.createImage("chat/chat1.png"),GameApp.createImage("chat/chat1.png"),null,78,51,"", 45, -1, -1, 2, 0xff48772a, 0xff48772a, -1, 0xff48772a, -1, 3);
		emotionTab1Button.setX(419);
		emotionTab1Button.setY(430);
		emotionTab1Button.eventListener.addFilter(this);
		addChild(emotionTab1Button);
		// Tabs 1 and 2 are shown only if the shop lists products 3 and 4. Tab 3 is always shown,
		// and its product is checked when the grid is tapped.
		_pendingItem=ShopScreen.findItemById(3);
		if(_pendingItem==null)
		{
			emotionTab1Button.setVisible(false);
		}
		emotionTab2Button=new ImageTextButton(GameApp.createImage("chat/chat2.png"),GameApp.createImage("chat/chat2.png"),null,78,51,"", 45, -1, -1, 2, 0xff48772a, 0xff48772a, -1, 0xff48772a, -1, 3);
		emotionTab2Button.setX(497);
		emotionTab2Button.setY(430);
		emotionTab2Button.eventListener.addFilter(this);
		addChild(emotionTab2Button);
		_pendingItem=ShopScreen.findItemById(4);
		if(_pendingItem==null)
		{
			emotionTab2Button.setVisible(false);
		}
		emotionTab3Button=new ImageTextButton(GameApp.createImage("chat/chat3.png"),GameApp.createImage("chat/chat3.png"),null,78,51,"", 45, -1, -1, 2, 0xff48772a, 0xff48772a, -1, 0xff48772a, -1, 3);
		emotionTab3Button.setX(575);
		emotionTab3Button.setY(430);
		emotionTab3Button.eventListener.addFilter(this);
		addChild(emotionTab3Button);
		
		closeButton=new ImageTextButton("chat/close0.png","chat/close1.png");
		closeButton.setX(772);
		closeButton.setY(13);
		closeButton.eventListener.addFilter(this);
		addChild(closeButton);
		
		// Restores the draft kept in the static buffer when the layer was last closed or edited.
		if(!buffer.equals(""))
		{
			inputField.setText(buffer);
		}
	}
	public static String[] quickPhrases={"快点儿吧，等的花都谢了。","对不起，我出错了。","你出的什么臭牌。","你的牌太强了。","我的牌太好了，头客归我了。","你的牌打得太好了。","我的牌太烂了。","好好打，打败他们。","干翻你们。","我知道侍卫是谁了。","大家好，很高兴见到各位。","和你合作真是太愉快了。","下次在玩吧，我要走了。"};
	public static String[] memberPhrases={"会员自定义一。","会员自定义二。","会员自定义三。","会员自定义四。","会员自定义五。","会员自定义六。","会员自定义七。"};
	int priceInYuan=0;
	ImageView backgroundImage = new ImageView("chat/background.png");
	ImageView bottomBackground;
	InputBox inputField;
	ImageView inputBackground;
	ImageTextButton sendButton;

	ImageView emotionTabButton;
	ImageView emotionTabLabel;
	ImageView emotionGrid;
	ImageView wordTabButton;
	ImageView wordTabLabel;
	ListContainer wordScroll;
	ImageTextButton emotionTab0Button;
	ImageTextButton emotionTab1Button;
	ProductInfo _pendingItem;
	ImageTextButton emotionTab2Button;
	ImageTextButton emotionTab3Button;

	static int emotionPage=0;
	public static void show()
	{
		instance = new ChatLayer();
		GameApp.gameView.pushSubScene(instance);
	}

	/**
	 * Drops everything up to and including the first colon, but only when the colon is past index
	 * 0, and then puts str in front. For buffer "x:hi" and str "y:", the result is "y:hi".
	 */
	public static void prependText(String str)
	{
		int pos=buffer.indexOf(":");
		
		if(pos>0)
		{
			buffer=buffer.substring(pos+1,buffer.length());
		}
		
		buffer=str+buffer;
	}

	/**
	 * Returns true on every path, so every touch routed here counts as handled.
	 */
	@Override
	public boolean dispatchTouch(Widget widget, int x, int y)
	{

		if (widget == closeButton)
		{
			// The filter is removed so the static closeButton no longer calls back into this
			// closed layer.
			GameApp.gameView.popSubScene();
			if(closeButton!=null)
			{
				closeButton.eventListener.removeFilter(this);
			}
		}
		else if(widget==inputField)
		{
			// Keeps the static draft in step with the field so the text survives reopening.
			buffer=inputField.getText();
		}
		else if (widget == MessageBox.okButton)
		{
			// This OK belongs to the purchase prompt raised from the grid branch, and it buys the
			// product stored in _pendingItem there.
			ShopScreen.purchase(_pendingItem);
		}
		else if (widget == emotionTab0Button)
		{
			// Tapping the tab already shown does nothing, so the image is not reloaded.
			if (emotionTab != 0)
			{
				emotionTab = 0;
				emotionGrid.setImageFile("chat/emotions0.png");;
			}
		}
		else if (widget == emotionTab1Button)
		{
			if (emotionTab != 1)
			{
				emotionTab = 1;
				emotionGrid.setImageFile("chat/emotions1.png");;
			}
		}
		else if (widget == emotionTab2Button)
		{
			if (emotionTab != 2)
			{
				emotionTab = 2;
				emotionGrid.setImageFile("chat/emotions2.png");;
			}
		}
		else if (widget == emotionTab3Button)
		{
			if (emotionTab != 3)
			{
				emotionTab = 3;
				emotionGrid.setImageFile("chat/emotions3.png");;
			}
		}
		else if ((widget == sendButton))
		{
			String text = inputField.getText();
			// An empty field and the placeholder text are both ignored without using up the
			// cooldown.
			if (text.equals("") || text.equals("请输入"))
				return true;
			String sensimsg = "";
			// Null entries are skipped; the first word found is named in a toast and stops the
			// send.
			for (int i = 0; i < SensitiveWords.words.length; i++)
			{
				if (SensitiveWords.words[i] != null)
				{
					if (text.contains(SensitiveWords.words[i]))
					{
						sensimsg = SensitiveWords.words[i];
						Toast.makeText(GameApp.activity, "非常抱歉，您的输入中包含敏感词[" + sensimsg + "]。",
								Toast.LENGTH_SHORT).show();
						return true;
					}
				}
			}
			// A space is appended to the text before it is sent.
			sendMessage(inputField.getText() + " ");
		}

		else if (widget == wordTabButton || widget == wordTabLabel)
		{
			GameApplication.getInstance().playSound("sound/btnclick.ogg");
			if (!wordScroll.isVisible())
			{
				wordTabButton.setImageFile("chat/tab1.png");
				emotionTabButton.setImageFile("chat/tab0.png");
				emotionGrid.setVisible(false);
				wordScroll.setVisible(true);
				emotionTab0Button.setVisible(false);
				emotionTab1Button.setVisible(false);
				emotionTab2Button.setVisible(false);
				emotionTab3Button.setVisible(false);
			}
		}
		else if (widget == emotionTabButton|| widget == emotionTabLabel)
		{
			GameApplication.getInstance().playSound("sound/btnclick.ogg");
			// Showing the grid again reapplies the constructor's rule: tabs 1 and 2 appear only
			// when the shop has products 3 and 4.
			if (!emotionGrid.isVisible())
			{
				wordTabButton.setImageFile("chat/tab0.png");
				emotionTabButton.setImageFile("chat/tab1.png");
				emotionGrid.setVisible(true);
				wordScroll.setVisible(false);
				emotionTab0Button.setVisible(true);
				emotionTab1Button.setVisible(ShopScreen.findItemById(3) != null);
				emotionTab2Button.setVisible(ShopScreen.findItemById(4) != null);
				emotionTab3Button.setVisible(true);
			}
		}
		else if (widget == emotionGrid)
		{
			// Cells are 105 by 115 in a six-wide grid. On tab 2, x=220 and y=130 give col 2 and
			// row 1, so the id is 1*6+2+200 = 208.
			int col = x / 105;
			int row = y / 115;
			Logger.log(null,"col="+col+"row="+row+" x="+x+"y="+y);
			if ((emotionTab > 0))
			{
				// Tabs 1 and 2 need items 3 and 4, tab 3 needs item 13.
				int requireItemId = emotionTab + 2;
				if (emotionTab == 3)
				{
					requireItemId = 13;
				}
				int count = GameApplication.getInstance().getItemCount(requireItemId);
				// A count of -1 passes just as a positive count does; only 0 or another negative
				// value leads to the purchase path.
				if (count <= 0 && count != -1)
				{
					_pendingItem = ShopScreen.findItemById(requireItemId);
					if (_pendingItem == null)
					{
						// If the shop has no product for tabs 1 or 2, the tap is dropped silently;
						// only tab 3 gets a message.
						if (emotionTab == 3)
						{
							MessageBox.show("此表情没有解锁，您可以抽奖获取道具解锁！", this, false);
						}
						return true;
					}

					String unit = "金币";
					// A product with typeId above 0 and a non-empty picPath is priced in yuan, and
					// then priceInYuan is set. Otherwise the price is in gold.
					if (_pendingItem.typeId > 0 && !_pendingItem.picPath.equals(""))
					{
						unit = "元";
						priceInYuan = 1;
					}
					// The prompt quotes priceRmb with the unit chosen above, and returns without
					// sending the emoticon.
					MessageBox.show("您还没有购买此表情包或使用已过期。确认花费" + _pendingItem.priceRmb+ unit + "购买" + _pendingItem.productName + "?", this,
							false);
					return true;
				}
			}
			sendEmoticon(row * 6 + col+100*emotionTab);
			// Saved only after a send attempt, so the next layer opens on this page.
			emotionPage=emotionTab;

		}
		return true;
	}


	// At most one message every 3 seconds.
	private static boolean checkCooldown()
	{
		// Returns true when the send is too early. With the last send at 10000 ms and now at 12500
		// ms, the gap of 2500 is under 3000, so it is refused.
		boolean isFast=false;
		curTime = System.currentTimeMillis();
		if (curTime - lastSendTime< 3000)
		{
			Toast.makeText(GameApp.activity,"您说话太过频繁，请稍等片刻。", Toast.LENGTH_SHORT).show();
			isFast = true;
		}
		else
		{
			// The time is recorded only when the send is allowed, so refused attempts do not push
			// the window forward.
			lastSendTime = curTime;
			isFast = false;
		}
		return isFast;
	}

	/**
	 * The layer is closed only when the emoticon is actually sent; if the cooldown refuses it, the
	 * layer stays open.
	 */
	private void sendEmoticon(int emoticonId)
	{
		if(checkCooldown())
		{
			return;
		}
		
		FidRequest req=new FidRequest(emoticonId);
		GameApplication.getInstance().sendCommand(req);

		GameApp.gameView.popSubScene();

	}
	public static void hide() {
		// Only the instance being non-null is tested, not which sub-scene is on top.
		if (instance != null) {
			GameApp.gameView.popSubScene();
		}
	}

	/**
	 * The draft is cleared only after a successful send, so a refused message keeps its text and
	 * the layer stays open.
	 */
	public static void sendMessage(String msg)
	{
		if(checkCooldown())
		{
			return;
		}
		
		TextRequest req = new TextRequest(msg);
		GameApplication.getInstance().sendCommand(req);
		GameApp.gameView.popSubScene();
		buffer="";
	}
	
	static ArrayList<String> wordList = new ArrayList<String>();
	static String buffer="";
	
	@Override
	public void keyUp(int keyCode) {
		switch (keyCode) {
			// 4 is Android's back key, so Back acts like tapping the close button.
			case 4: 
				dispatchTouch(closeButton, 0, 0);
			default: break; 
		}
	}
	
}

/*
 * Shows one player's profile card: name, signature, QQ, points, win rate, coins, avatar, medal,
 * level text, optional VIP badges, and kick and private-chat buttons. updateInfo fills or clears
 * the fields and decides what is visible; chair 0 hides both buttons and shows a strip of props
 * built from GameData.payList. The panel registers itself as touch filter on its close, kick and
 * chat buttons, and dispatchTouch hides the panel before acting on the kick or chat choice. The
 * nickname saved by updateInfo is what the chat button later writes into the chat box.
 */
package com.zalnetro.emperor;

import com.zalnetro.GameApp;
import com.zalnetro.protocol.GameData;
import com.zalnetro.protocol.PayInfo;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.ImageTextButton;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.ListContainer;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;
import com.zalnetro.ui2.AppConstants;
import com.zalnetro.ui2.ChatLayer;
import com.zalnetro.ui2.GameApplication;
import com.zalnetro.ui2.ProfileScreen;

import java.text.DecimalFormat;

public class UserInfoPanel extends Widget implements TouchFilter{
	ImageView background = new ImageView("userinfo/userinfoback.png");
	TextLabel nameLabel;
	ImageTextButton closeButton;
	TextLabel signLabel;              //如果用户没有填写签名，则显示：未填写
	TextLabel qqLabel;
	TextLabel pointsLabel;
	TextLabel winRateLabel;
	TextLabel coinsLabel;
	ImageView head,medal;
	ImageView levelBg;
	TextLabel levelLabel;
	TextLabel expLabel;
	ListContainer propList;
	ImageTextButton kickButton,chatButton;
	ImageView vipBase,vipLevel;
	
	/**
	 * Kept from the last updateInfo so the chat button can address that player.
	 */
	String nickname;
	byte flag;
	int counter;
	
	public UserInfoPanel(){
		setHeight(background.getHeight2());
		setWidth(background.getWidth2());
		addChild(background);
		
		nameLabel = new TextLabel("",0xFF67341B,0xFF67341B,2,35);
		nameLabel.setX((getWidth2()-nameLabel.getWidth2())/2);
		nameLabel.setY(3);
		addChild(nameLabel);
		
		closeButton = new ImageTextButton("userinfo/close0.png","userinfo/close1.png");
		closeButton.setX(435);
		closeButton.setY(-13);
		addChild(closeButton);
		// Routes presses on this button to dispatchTouch; the kick and chat buttons are registered
		// the same way below.
		closeButton.eventListener.addFilter(this);
		
		//左侧文字开始
		signLabel = new TextLabel("签名：",0xFF67341B,0xFF67341B,1,21);
		signLabel.setX(200);
		signLabel.setY(70);
		addChild(signLabel);
		
		qqLabel = new TextLabel("Q  Q:",0xFF67341B,0xFF67341B,1,21);
		qqLabel.setX(200);
		qqLabel.setY(100);
		addChild(qqLabel);
		
		pointsLabel = new TextLabel("积分：",0xFF67341B,0xFF67341B,1,21);
		pointsLabel.setX(200);
		pointsLabel.setY(130);
		addChild(pointsLabel);
		
		winRateLabel = new TextLabel("胜率：",0xFF67341B,0xFF67341B,1,21);
		winRateLabel.setX(200);
		winRateLabel.setY(160);
		addChild(winRateLabel);
		
		coinsLabel = new TextLabel("金币：",0xFF67341B,0xFF67341B,1,21);
		coinsLabel.setX(200);
		coinsLabel.setY(190);
		addChild(coinsLabel);
		
		levelBg = new ImageView("userinfo/levelbg.png");
		levelBg.setX(26);
		levelBg.setY(220);
		addChild(levelBg);
		
		//等级名称
		levelLabel = new TextLabel("",0xFF67341B,0xFF67341B,1,22);
		levelLabel.setX(levelBg.getX()+(levelBg.getWidth2()-levelLabel.getWidth2())/2+5);
		levelLabel.setY(232);
		addChild(levelLabel);
		
		//等级评分
		expLabel = new TextLabel("",0xFF67341B,0xFF67341B,1,24);
		expLabel.setX(75);
		expLabel.setY(240);
		addChild(expLabel);

		// Both action buttons start hidden and only become visible through a non-empty updateInfo
		// with a chair other than 0.
		kickButton = new ImageTextButton(GameApp.createImage("userinfo/kick0.png"), 
			  GameApp.createImage("userinfo/kick0.png"), 
			  GameApp.createImage("userinfo/kick2.png"), 
			  95,98, "", 45,
			  -1, -1, 2, 0xFF48772A, 0xFF48772A, -1, 0xFF48772A, -1, 3);
		kickButton.setX(352);
		kickButton.setY(206);
		kickButton.eventListener.addFilter(this);
		addChild(kickButton);
		kickButton.setVisible(false);
				
		chatButton = new ImageTextButton(GameApp.createImage("userinfo/chat0.png"), 
						GameApp.createImage("userinfo/chat0.png"), 
						null, //没有focused
						95,98, "", 45,
						-1, -1, 2, 0xFF48772A, 0xFF48772A, -1, 0xFF48772A, -1, 3);
		chatButton.setX(234);
		chatButton.setY(206);
		chatButton.eventListener.addFilter(this);
		addChild(chatButton);
		chatButton.setVisible(false);
	}

	/**
	 * nickname如果为空字符串，则清空用户信息
	 */
	public void updateInfo(int yourChair, String nickname, String sign, String qq, long payPoint,
			 double winRate, long payType, int pHeadId, int pMedalId, byte pFlag,long vipImgType,int vipImgLevel,long vipTime){
		// nickname must not be null, since equals is called on it; when it is non-empty, sign and
		// qq must not be null either.
		this.nickname = nickname;
		if(nickname.equals("")){
			nameLabel.setText("");
		
			pointsLabel.setText("积分：");
			coinsLabel.setText("金币：");
			winRateLabel.setText("胜率：");
			signLabel.setText("签名：");
			qqLabel.setText("Q  Q：");
			levelLabel.setText("");
			expLabel.setText("");
			if(head!=null) head.setVisible(false);
			if(medal!=null) medal.setVisible(false);
			
			if(kickButton!=null) kickButton.setVisible(false);
			if(chatButton!=null) chatButton.setVisible(false);
		}
		else{
			nameLabel.setText(nickname);
			// Recentres the name after its text changes, since the label width follows the text.
			nameLabel.setX((getWidth2()-nameLabel.getWidth2())/2+5);
			
			if(sign.equals("")){
				signLabel.setText("签名：未填写");
			}
			else{
				signLabel.setText("签名："+sign);
			}
			
			if(qq.equals("")){
				qqLabel.setText("Q  Q："+"未填写");
			}
			else{
				qqLabel.setText("Q  Q："+qq);
			}
			
			pointsLabel.setText("积分："+payPoint);
			coinsLabel.setText("金币："+payType);
			
			if(head==null){
				head = new ImageView("userinfo/head"+pHeadId+".png",138,138);
				head.setX(23);
				head.setY(81);
			}else{
				head.setImageFileSized("userinfo/head"+pHeadId+".png",138,138);
			}
			// head and medal are created on the first non-empty update and only have their image
			// swapped after that. An update with an empty nickname hides them, so each update with
			// a player shows them again.
			addChild(head);
			head.setVisible(true);
			
			if(medal==null){
				medal = new ImageView("userinfo/m"+pMedalId+".png");
				medal.setX(146);
				medal.setY(190);
			}else{
				medal.setImageFile("userinfo/m"+pMedalId+".png");
			}
			addChild(medal);
			medal.setVisible(true);
			
			// The level string must contain a space after index 3, or substring throws. If its
			// first space is at index 7, levelLabel gets characters 3 to 6, and expLabel gets
			// everything from index 9 up to, but not including, the last character.
			String str = ProfileScreen.levelNameOf((int)payPoint);
			int i = str.indexOf(" ");
			
			levelLabel.setText(str.substring(3, i));
			// Recentres the level name over levelBg without the extra 5 pixels used at
			// construction.
			levelLabel.setX(levelBg.getX()+(levelBg.getWidth2()-levelLabel.getWidth2())/2);
			expLabel.setText(str.substring(i+2, str.length()-1));
			
			// The "#0.00" pattern requires an integer digit, and winRate is already a percentage.
			// So 12.5 gives "12.50", 0.5 gives "0.50" and 0 gives "0.00".
			DecimalFormat df = new DecimalFormat("#0.00");  
			winRateLabel.setText("胜率："+df.format(winRate)+"%");
			
			// With the integer digit above, the bare ".00" form no longer occurs.
			if(winRateLabel.getText().equals("胜率：.00%")){
				winRateLabel.setText("胜率： 0.00%");
			}
			
			kickButton.setVisible(true);
			chatButton.setVisible(true);
			
			//如果用户信息更新，则销毁上一个道具列表
			if(propList!=null) {
				removeChild(propList);
				propList = null;
			}
		}
		
		//yourChair为0时隐藏踢人和私聊按钮，并显示道具列表
		if(yourChair==0){
			kickButton.setVisible(false);
			chatButton.setVisible(false);
			showPropList();
		}
		
		// Badges are created when missing and otherwise have their image swapped, so a change of
		// vipImgType, or between coloured and grey, shows at once. A call with no level and no
		// vipTime removes them.
		if(vipImgLevel>0){
			if(vipBase==null){
				vipBase = new ImageView("userinfo/vip-base.png");
				vipBase.setX(27);
				vipBase.setY(41);
				addChild(vipBase);
			}else{
				vipBase.setImageFile("userinfo/vip-base.png");
			}
			if(vipLevel==null){
				vipLevel = new ImageView("userinfo/vip-"+vipImgType+".png");
				vipLevel.setX(99);
				vipLevel.setY(47);
				addChild(vipLevel);
			}else{
				vipLevel.setImageFile("userinfo/vip-"+vipImgType+".png");
			}
		}else{
			// With no level but a positive vipTime, the grey variants of both badges are shown
			// instead.
			if(vipTime >0 ){
				if(vipBase==null){
					vipBase = new ImageView("userinfo/vip-base-grey.png");
					vipBase.setX(27);
					vipBase.setY(41);
					addChild(vipBase);
				}else{
					vipBase.setImageFile("userinfo/vip-base-grey.png");
				}
				if(vipLevel==null){
					vipLevel = new ImageView("userinfo/vip-"+vipImgType+"-grey.png");				
					vipLevel.setX(99);
					vipLevel.setY(47);
					addChild(vipLevel);
				}else{
					vipLevel.setImageFile("userinfo/vip-"+vipImgType+"-grey.png");
				}
			}else{
				if(vipBase!=null){
					vipBase.setVisible(false);
					removeChild(vipBase);
					vipBase=null;
				}
				if(vipLevel!=null){
					vipLevel.setVisible(false);
					removeChild(vipLevel);
					vipLevel=null;
				}
			}
		}
	}
	
	/**
	 * Adds zero-amount items for types 1, 10 and 12 when the player holds none of that item but
	 * its GameData bonus is positive, so the bonus still appears as "0+bonus".
	 */
	private void addLowPropItems(){
		// One PayInfo is reused for every item; this works because PropItem reads typeId and
		// amount only inside its constructor and keeps no reference.
		PayInfo p = new PayInfo();
		//玩家没有该道具且对应的加成大于0时，添加一个数量为0的道具
		if(GameApplication.getInstance().getItemCount(1)<=0 && (GameData.currentIndex) >0){
			p.typeId = 1;
			p.amount = 0;
			propList.appendChild(new PropItem(p));
		}
		
		if(GameApplication.getInstance().getItemCount(10)<=0 && GameData.currentType>0){
			p.typeId = 10;
			p.amount = 0;
			propList.appendChild(new PropItem(p));
		}
		
		if(GameApplication.getInstance().getItemCount(12)<=0 && (GameData.dataCount >0)){
			p.typeId = 12;
			p.amount = 0;
			propList.appendChild(new PropItem(p));
		}
	}
	
	/**
	 * Builds the strip once; later calls do nothing until updateInfo discards it.
	 */
	private void showPropList(){
		if(propList==null){
			// The 70-pixel height matches the PropItem cell height.
			propList = new ListContainer(270+15, 70);
			propList.setOrientation(2);
			propList.setX(196);	
			propList.setY(230);
			
			// Owned items come first, skipping types above AppConstants.maxItems and amounts of 0
			// or less; the zero-amount bonus items follow at the end.
			for(int i=0;i<GameData.payList.size();i++){
				PayInfo p = GameData.payList.get(i);
				
				//跳过不支持的道具类型
				if(p.typeId>AppConstants.maxItems) continue;				
				
				//跳过数量为0的道具
				if(p.amount<=0) continue;
				
				propList.appendChild(new PropItem(p));
			}
			
			addLowPropItems();
			
			addChild(propList);
		}
	}

	/**
	 * Only changes whether kick responds to touch; its visibility is still set by updateInfo.
	 */
	public void setKickEnabled(boolean enabled){
		kickButton.setTouchable(enabled);
	}

	@Override
	public boolean dispatchTouch(Widget sender, int touchX, int touchY) {
		// All three handled buttons first hide the whole panel.
		if(sender==kickButton){
			setVisible(false);
			GameApplication.getInstance().kickSelectedPlayer();
		}else if(sender==chatButton){
			setVisible(false);
			//私聊：在聊天框中填入对方昵称并弹出聊天框
			ChatLayer.prependText(this.nickname+":");
			ChatLayer.show();
		}else if(sender==closeButton){
			setVisible(false);
		}
		// Returns true for every sender, including ones not handled above.
		return true;
	}
}

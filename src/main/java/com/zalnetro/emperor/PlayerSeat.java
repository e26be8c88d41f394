/*
 * Draws one player's seat: avatar frame, avatar, nickname, VIP and gender icons, a role overlay
 * and badge, an AI marker, a rank icon and a small card row with a count. Horizontal positions
 * mirror on isLeftSeat(). Seat kind 0 hides its nickname and VIP icon and never shows the card
 * row. setUserInfo builds the avatar widgets that setRole, setAiVisible and setHeadText later
 * read, so it has to run first with a non-null player.
 */
package com.zalnetro.emperor;

import com.zalnetro.protocol.PlayerInfo;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.OutlinedTextLabel;
import com.zalnetro.ui.Widget;

// 座位
public class PlayerSeat extends Widget{
	/**
	 * Role overlay and badge image names without the extension; setRole picks them by index and
	 * appends .png.
	 */
	static final String ROLE_IMAGES[] = {"bh/role1", "bh/role2", "bh/role3", "bh/role4"};
	ImageView headImage;
	ImageView headBack;
	ImageView vipIcon;
	ImageView sexIcon;
	ImageView roleImage;
	ImageView roleBadge;
	OutlinedTextLabel nicknameText;
	PlayerInfo userInfo;
	int index;
	long lastTime;
	int remaining;
	ImageView aiIcon = null;
	ImageView rankIcon = null;
	int role = -1;
	byte seatKind;
	CardRow handCards;
	OutlinedTextLabel cardCountText;
	
	public PlayerSeat(byte _seatKind){
		seatKind = _seatKind;
		handCards = new CardRow(31, 75, new byte[0], 10, 2, (byte)3, (byte)0);
		handCards.setX(isLeftSeat() ? 0 : 135);
		handCards.setY(40);
		addChild(handCards);
		handCards.setLayoutMode(1);
		handCards.setVisible(false);
		cardCountText = new OutlinedTextLabel("", 22, 0xffffffff, 0xffffffff, 1, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff, 0xffffffff);
		cardCountText.setX(isLeftSeat() ? 2 : 141);
		cardCountText.setY(10);
		cardCountText.setVisible(false);
		addChild(cardCountText);
		setWidth(165);
		setHeight(138);
	}
	// 设置剩余牌张
	public void setCardCount(int cardCount){
		// Kind 0 seats ignore counts; a count of zero or less hides both the row and the text.
		if(seatKind != 0){
			if(cardCount > 0){
				handCards.setVisible(true);
				cardCountText.setVisible(true);

				// More than 10 cards shows a full row of 10 and no number. Otherwise spacing grows
				// as the count falls: 3 cards give spacing 10 - 3 + 4 = 11 and the text 3. Only
				// the array length varies; its values are left at their default.
				if(cardCount > 10){
					cardCountText.setText("");
					handCards.setCardSpacing(4);
					handCards.setCards(new byte[10]);
				}else{
					handCards.setCardSpacing(10 - cardCount + 4);
					cardCountText.setText("" + cardCount);
					handCards.setCards(new byte[cardCount]);
				}
			}else{
				handCards.setVisible(false);
				cardCountText.setVisible(false);
			}
		}
	}
	// 设置用户信息
	public void setUserInfo(PlayerInfo _userInfo){
		userInfo = _userInfo;
		if(headImage != null){
			removeChild(headImage);
			removeChild(headBack);
			headImage = null;
			headBack = null;
		}

		if(userInfo != null){
			headBack = new ImageView("userinfo/smallheadback.png");
			headBack.setX(isLeftSeat() ? 30 : 50);
			headBack.setY(33);
			addChild(headBack);

			// A VIP frame replaces the default image and moves up and left, from (30 or 50, 33) to
			// (22 or 41, 20).
			if(_userInfo.vipTime > 0){
				headBack.setImageFile("userinfo/vip-back.png");
				headBack.setX(isLeftSeat() ? 22 : 41);
				headBack.setY(20);
			}
			headImage = new ImageView("userinfo/head" + (int)userInfo.headIndex + ".png", 97, 97, 0);
			headImage.setX(headBack.getX() + ((headBack.getWidth2() - headImage.getWidth2()) / 2));
			headImage.setY(8);
			addChild(headImage);

			if(nicknameText != null){
				removeChild(nicknameText);
				nicknameText = null;
			}
			
			if(_userInfo.vipTime > 0){
				nicknameText = new OutlinedTextLabel(_userInfo.nickname, 18, 0xffc20a19, 0xfffc5d74, 0, 0xffc20a19, 0xfffc5d74);
				// Centres the label vertically in a 17-pixel band starting at y 115 for a VIP or
				// 113 otherwise.
				nicknameText.setY(((17 - nicknameText.getHeight2()) / 2) + 115);
			}else{
				nicknameText = new OutlinedTextLabel(_userInfo.nickname, 18, 0xffffffff, 0xffffffff, 0, 0xffffffff, 0xffffffff);
				nicknameText.setY(((17 - nicknameText.getHeight2()) / 2) + 113);
			}
			
			nicknameText.setX(headBack.getX() + ((headBack.getWidth2() - nicknameText.getWidth2()) / 2));
			addChild(nicknameText);
			if(seatKind == 0){
				nicknameText.setVisible(false);
			}

			// Icons appear only when vipLevel / 100 > 0. While the VIP is active, the tens digit
			// picks the image: vipLevel 135 gives 135 % 100 / 10 = 3, so userinfo/v3.png;
			// otherwise the image is v0.png.
			if(_userInfo.vipLevel / 100 > 0){
				if(vipIcon != null){
					removeChild(vipIcon);
					vipIcon = null;
				}
				
				if(sexIcon != null){
					removeChild(sexIcon);
					sexIcon = null;
				}
				
				if(_userInfo.vipTime > 0){
					vipIcon = new ImageView("userinfo/v" + (_userInfo.vipLevel % 100 / 10) + ".png", 15, 16);
				}else{
					vipIcon = new ImageView("userinfo/v0.png", 15, 16);
				}
				
				vipIcon.setY(111);
				vipIcon.setX(isLeftSeat() ? 5 : 24);
				addChild(vipIcon);
				
				if(_userInfo.vipTime > 0){
					// gender 1 selects the boy icon, and any other value selects the girl icon.
					sexIcon = new ImageView(_userInfo.gender == 1 ? "userinfo/v-boy.png" : "userinfo/v-girl.png");
					sexIcon.setX(isLeftSeat() ? 95 : 37);
					sexIcon.setY(16);
					addChild(sexIcon);
				}
				
				if(seatKind == 0){
					vipIcon.setVisible(false);
				}
			}
		}else{
			if(headBack != null){
				removeChild(headBack);
				headBack = null;
			}
			
			if(headImage != null){
				removeChild(headImage);
				headImage = null;
			}
			
			if(nicknameText != null){
				removeChild(nicknameText);
				nicknameText = null;
			}
			
			if(vipIcon != null){
				removeChild(vipIcon);
				vipIcon = null;
			}
			
			if(sexIcon != null){
				removeChild(sexIcon);
				sexIcon = null;
			}
		}
	}
	// 设置角色
	public void setRole(int _role){
		// For a role of 0 or more, userInfo, headBack and headImage must already be set by
		// setUserInfo, because they are dereferenced without checks. A negative role also resets
		// a seat whose player has left.
		role = _role;
		if(roleImage != null){
			removeChild(roleImage);
			roleImage = null;
			if(headImage != null){
				headImage.setVisible(true);
			}
		}
		
		if(roleBadge != null){
			removeChild(roleBadge);
			roleBadge = null;
		}
		
		// Mapping: role 4 uses role3; roles 0 and 1 use role1; roles 5, 6 and 9 use role4; other
		// roles get no overlay. Roles 0, 2 and 3 also get the role2 badge.
		if(_role >= 0){
			addChild(headBack);
			String imageFile = null;
			
			if(_role == 4)
			{
				imageFile = ROLE_IMAGES[2] + ".png";
			}
			else if(_role == 1 || _role == 0)
			{
				imageFile = ROLE_IMAGES[0] + ".png";
			}
			else if(_role == 5 || _role == 6 || _role == 9)
			{
				imageFile = ROLE_IMAGES[3] + ".png";
			}
				
			if(imageFile != null){
				roleImage = new ImageView(imageFile);
				roleImage.setX(headImage.getX() + ((headImage.getWidth2() - roleImage.getWidth2()) / 2));
				roleImage.setY(0);
				addChild(roleImage);
			}
			
			if(_role == 0 || _role == 2 || _role == 3)
			{
				imageFile = ROLE_IMAGES[1] + ".png";
				roleBadge = new ImageView(imageFile);
				roleBadge.setX(isLeftSeat() ? 112 : 25);
				roleBadge.setY(20);
				addChild(roleBadge);
			}
			
			// Roles 0 and 1 swap the frame image and, for a VIP, move the frame and nickname back
			// to the non-VIP positions.
			if(_role == 0 || _role == 1){
				headBack.setImageFile("bh/emperorBoxbg.png");
				
				if(userInfo.vipTime > 0){
					headBack.setX(isLeftSeat() ? 30 : 50);
					headBack.setY(33);
					nicknameText.setY(((17 - nicknameText.getHeight2()) / 2) + 113);
				}
			}
			
			// Any earlier gender icon is removed first, so only one exists.
			if(userInfo.vipTime > 0){
				if(sexIcon != null){
					removeChild(sexIcon);
					sexIcon = null;
				}
				
				sexIcon = new ImageView(userInfo.gender == 1 ? "userinfo/v-boy.png" : "userinfo/v-girl.png");
				sexIcon.setX(isLeftSeat() ? 95 : 37);
				sexIcon.setY(16);
				addChild(sexIcon);
			}
			
			// Seats other than kind 0 rebuild the nickname, and the non-VIP colour here differs
			// from the one setUserInfo uses.
			if(seatKind != 0){
				if(nicknameText != null){
					removeChild(nicknameText);
					nicknameText = null;
				}
				
				if(userInfo.vipTime > 0){
					nicknameText = new OutlinedTextLabel(userInfo.nickname, 18, 0xffc20a19, 0xfffc5d74, 0, 0xffc20a19, 0xfffc5d74);
					nicknameText.setY(((17 - nicknameText.getHeight2()) / 2) + 115);
				}else{
					nicknameText = new OutlinedTextLabel(userInfo.nickname, 18, 0xffd3eeff, 0xffd3eeff, 0, 0xffd3eeff, 0xffd3eeff);
					nicknameText.setY(((17 - nicknameText.getHeight2()) / 2) + 113);
				}
				
				nicknameText.setX(headBack.getX() + ((headBack.getWidth2() - nicknameText.getWidth2()) / 2));
				addChild(nicknameText);
			}
		}else{
			// A negative role clears the rank icon, the AI marker and the card row.
			if(rankIcon != null){
				removeChild(rankIcon);
				rankIcon = null;
			}
			
			setAiVisible(false);
			handCards.setVisible(false);
			cardCountText.setVisible(false);
		}
	}
	// 获取角色
	public int getRole(){
		return role;
	}
	// 编码标识
	public int encodeFlags(byte[] cards){
		// Bits are collected per value: 16 if any card equals 31, and 1 if any equals 30;
		// result[2] stays 0. So {30, 31, 5} gives 17, and a hand with neither value gives 0.
		int result[] = new int[3];
		
		for(int i = 0; i < cards.length; ++i){
			if(cards[i] == 31)
			{
				result[0] = 16;
			}else if(cards[i] == 30){
				result[1] = 1;
			}else{
				result[2] = 0;	
			}
		}
		return result[0] | result[1] | result[2];
	}
	// 是否到时
	public boolean isTimeUp(){
		return remaining <= 0;
	}
	public boolean isLeftSeat(){
		// Kinds 0, 3 and 4 use the left-side coordinate of each paired setX.
		return (seatKind == 0 || seatKind == 3 || seatKind == 4);
	}
	public boolean isAvatarMissing(){
		return headImage == null;
	}
	
	public void setHeadText(String _texture){
		// Needs an existing avatar; isAvatarMissing tells whether one exists.
		headImage.setImageFile(_texture);
	}
	// 设置AI可见
	public void setAiVisible(boolean visible){
		// Any old marker is always removed first, so calling with false only clears it.
		if(aiIcon != null){
			aiIcon.setVisible(false);
			removeChild(aiIcon);
			aiIcon = null;
		}
		
		if(visible){
			aiIcon = new ImageView("common/ai.png");
			// Needs headBack; the marker is centred horizontally on the frame and aligned to its
			// bottom edge.
			aiIcon.setX(headBack.getX() + ((headBack.getWidth2() - aiIcon.getWidth2()) / 2));
			aiIcon.setY(headBack.getY() + headBack.getHeight2() - aiIcon.getHeight2());
			addChild(aiIcon);
		}
	}
	// 设置等级图标
	public void setRankIcon(int rank){
		if(rankIcon != null){
			rankIcon.setVisible(false);
			removeChild(rankIcon);
			rankIcon = null;
		}
		// rank goes straight into the file name, so 3 gives bh/rank3.png.
		rankIcon = new ImageView("bh/rank" + rank + ".png");
		rankIcon.setX(isLeftSeat() ? 137 : 0);
		rankIcon.setY(29);
		addChild(rankIcon);
	}
}

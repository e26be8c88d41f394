/*
 * Builds one row of the exchange list with an icon, a name, a note, a price in tickets and an
 * exchange button, and runs the exchange through message boxes. A press on the button compares
 * GameData.saveTime with coinPrice and shows either a shortage message or a confirm box, setting
 * confirmState to match. OK on the confirm box either opens a phone input for prizes or calls
 * applyExchange straight away. applyExchange sends the request, stores the returned balance and
 * adds non-prize items to the bag.
 */
package com.zalnetro.ui2;

import android.widget.Toast;

import com.zalnetro.GameApp;
import com.zalnetro.Logger;
import com.zalnetro.protocol.GameData;
import com.zalnetro.protocol.GoodsInfo;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.ImageTextButton;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.InputBox;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

class ExchangeItemView extends Widget implements TouchFilter {
	/**
	 * Only typeId 0 is tested by name; every other typeId is treated as an item.
	 */
	public static final int TYPE_PRIZE = 0,TYPE_ITEM =1;

	ImageView iconImage, ticketIcon;
	ImageView divider = null;
	InputBox phoneInput = null;

	TextLabel priceLabel, nameLabel, noteLabel, countLabel;
	ImageTextButton exchangeButton;

	GoodsInfo shopItem;

	/**
	 * Set to 1 by the exchange button when the balance is enough, and cleared before any exchange
	 * is sent.
	 */
	int confirmState;

	public ExchangeItemView(GoodsInfo info) {
		// Items above AppConstants.maxItems return before shopItem or any child is set, leaving an
		// empty row with shopItem null.
		if(info.typeId > AppConstants.maxItems )return;
		setWidth(960);
		setHeight(100);

		shopItem = info;

		divider = new ImageView("shop/shopline.png");
		divider.setX(0);
		// Puts the divider flush with the bottom of the 100-pixel row.
		divider.setY(getHeight2() - divider.getHeight2());
		addChild(divider);

		priceLabel = new TextLabel("价格：", 0xFF54271C, 0xFF54271C, 1, 25);
		priceLabel.setX(500);
		priceLabel.setY((getHeight2() - priceLabel.getHeight2()) / 2);
		addChild(priceLabel);	

		short goodsId = info.goodsId;
		// For typeId 0 goodsId 1–3 have icons of their own and any other prize takes the type's
		// icon; the lines after this block need iconImage to be set.
		if(info.typeId==TYPE_PRIZE){
			if (goodsId == 1) {
				this.iconImage = new ImageView("shop/award1.png");
			} else if (goodsId == 2) {
				this.iconImage = new ImageView("shop/award2.png");
			} else if (goodsId == 3) {
				this.iconImage = new ImageView("shop/award3.png");
			} else {
				this.iconImage = new ImageView("shop/proptype0.png");
			}
		}else{
			this.iconImage = new ImageView("shop/proptype"+info.typeId+".png");					
		}
		// Centres the icon in a 137-pixel column that starts at x 19; an icon 100 wide gets x = 19
		// + 18 = 37.
		iconImage.setX(19 + (137 - iconImage.getWidth2()) / 2);
		iconImage.setY((getHeight2() - iconImage.getHeight2()) / 2);
		addChild(iconImage);

		nameLabel = new TextLabel(shopItem.goodsName, 0xFF54271C, 0xFF54271C, 1, 28);
		nameLabel.setX(168);
		nameLabel.setY(20);
		addChild(nameLabel);
		
		String comment="";
		// A non-null, non-empty description is shown; without one, prizes get a default note about
		// phone top-up and items get an empty label.
		if(info.description!=null && (info.description==null || !info.description.equals(""))){
			comment = info.description;
		}else if(info.typeId==TYPE_PRIZE){
			comment = "移动/联通/电信均可充值";
		}
		noteLabel = new TextLabel(comment, 0xFF6F3332, 0xFF6F3332, 1, 21);
		noteLabel.setX(168);
		noteLabel.setY(60);
		addChild(noteLabel);

		ticketIcon = new ImageView("shop/ticket.png");
		// The ticket icon and then the count label follow the price label left to right on the
		// same line.
		ticketIcon.setX(priceLabel.getX() + priceLabel.getWidth2());
		ticketIcon.setY(priceLabel.getY());
		addChild(ticketIcon);
		
		countLabel = new TextLabel(shopItem.coinPrice + "张", 0xFF54271C, 0xFF54271C, 1, 25);
		countLabel.setX(ticketIcon.getX() + ticketIcon.getWidth2());
		countLabel.setY(priceLabel.getY());
		addChild(countLabel);

		exchangeButton = new ImageTextButton(GameApp.createImage("shop/buy0.png"), GameApp.createImage("shop/buy1.png"), null, 162, 75, "兑换", 30, 0xFFE9F7F3, 0xFFE9F7F3, 2, 0xFF1C5F4C, 0xFF1C5F4C, 0xFFE9F7F3,
				0xFF70230B, 0xFFE9F7F3);
		exchangeButton.setX(764);
		exchangeButton.setY((getHeight2() - exchangeButton.getHeight2()) / 2);
		exchangeButton.eventListener.addFilter(this);
		addChild(exchangeButton);
	}

	
	@Override
	public boolean dispatchTouch(Widget sender, int mx, int my) {
		if (sender == MessageBox.okButton) {
			Logger.log(null, "sender == MessageBox.okButton");
			// confirmState is 1 only after the confirm box for an affordable item, so OK on the
			// shortage or failure message does nothing.
			if (this.confirmState == 1) {
				if(shopItem.typeId==TYPE_PRIZE){
					// prizes need a phone number to be entered first
					phoneInput = new InputBox(312, 38, "", 0xFF01223F, Boolean.valueOf(true), 11, 2, "请输入你的手机号码", 30, this);
					// A direct touch on the new box, which is never added as a child, so the
					// player can type without tapping it.
					phoneInput.dispatchTouch(null,0,0);
					
				}else{
					confirmState = 0;
					if(applyExchange("")){
						Toast.makeText(GameApp.activity, "恭喜，兑换成功！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		} else if (sender == phoneInput) {
			Logger.log(null, "sender == inputPhone");
			/* 确定按键，提单 */
			confirmState = 0;
			String phone = phoneInput.getText();
			if (isValidPhone(phone)) {				
				if(applyExchange(phone)){
					MessageBox.show("温馨提示", "兑奖申请提交成功，我们将在一周内完成处理，请留意您的账户变化。", this, false);
				}
			} else {
				MessageBox.show("请输入正确的手机号码!", this, false);
			}
		} else if (sender == exchangeButton) {
			Logger.log(null, "sender == exchange");
			long coins = GameData.saveTime;
			// Example: a balance of 50 against a price of 80 shows the shortage message and leaves
			// confirmState 0.
			if (coins < shopItem.coinPrice) {
				MessageBox
						.show("非常抱歉您的兑换券不足，去玩游戏赚兑奖券吧！场次越高，赢的兑奖券越多哦~",
								this, false);
				confirmState = 0;
			} else {
				MessageBox.show("你确认" + shopItem.coinPrice + "兑奖券兑换" + shopItem.goodsName + "吗？", this);
				confirmState = 1;
			}
		}
		return true;
	}

	private boolean applyExchange(String phone)
	{
		boolean bRet = false;
		// A reply without an integer "coin" field throws JSONException, which shows the failure
		// box and returns false before the ticket count is refreshed.
		JSONObject object = GameApplication.getInstance().networkManager.exchangeAward(shopItem.goodsId, phone);
		try {
			GameData.saveTime = object.getInt("coin");
		} catch (JSONException e1) {
			MessageBox.show("温馨提示", "非常抱歉，兑奖申请提交失败，请检查您的网络，稍后再试。", this, false);
			e1.printStackTrace();
			return bRet;
		}
		GameApplication.getInstance().refreshTicketCount();
		bRet = true;	
		
		//加到道具bag
		if(shopItem.typeId>0){
			int c = GameApplication.getInstance().getItemCount(shopItem.typeId);
			Logger.log(null, "left amount = " + c);
			GameApplication.getInstance().setItemCount(shopItem.typeId, c + shopItem.amount);
		}
		return bRet;
	}
	
	public static boolean isValidPhone(String phone) {
		// Accepts exactly 11 digits starting with 13, 14 or 18 plus any digit, or 15 plus any
		// digit but 4; "13812345678" matches.
		Pattern p = Pattern.compile("^((1[348][0-9])|(15[^4,\\D]))\\d{8}$");
		Matcher m = p.matcher(phone);
		return m.matches();
	}
}

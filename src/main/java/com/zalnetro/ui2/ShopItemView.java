/*
 * Builds one 960 by 100 shop row for a product, then turns taps on its buy button, the message box
 * OK button and the VIP detail link into purchase steps. The constructor lays out icon, name,
 * description, tag, VIP bonus and price from the product's fields. It uses coin pricing when
 * picPath is empty and yuan pricing otherwise. A buy tap sets the shared ShopScreen.purchaseState
 * and then either opens MessageBox with this row as listener or starts payment directly. The later
 * OK tap reads that state: 2 calls ShopScreen.purchase and 1 starts third-channel payment.
 */
package com.zalnetro.ui2;

import android.widget.Toast;

import com.zalnetro.GameApp;
import com.zalnetro.pay.PayManager;
import com.zalnetro.protocol.GameData;
import com.zalnetro.protocol.ProductInfo;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.ImageTextButton;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;

/**
 * The row is its own touch filter, registered on buyButton and vipDetailLink and passed to
 * MessageBox.show, so dispatchTouch tells taps apart by comparing child.
 */
class ShopItemView extends Widget implements TouchFilter {
	ProductInfo item;
	int rowIndex;
	int colIndex;
	boolean enabled;
	
	public ShopItemView(ProductInfo item) {
		enabled = true;
		this.setWidth(960);
		this.setHeight(100);
		this.item = item;
		
		// Items whose typeId is above AppConstants.maxItems get only their size and item set. Every
		// child field stays null and nothing is drawn.
		if (item.typeId > AppConstants.maxItems) {
			return;
		}
		
		// The divider line is bottom-aligned: its Y is the row height minus its own height.
		shopLine = new ImageView("shop/shopline.png");
		shopLine.setX(0);
		shopLine.setY(this.getHeight2() - shopLine.getHeight2());
		this.addChild(shopLine);
		
		// Coin packs (typeId 0) put the price block at x 590 and other items at 500; moneyIcon and
		// priceText are then chained to its right.
		priceLabel = new TextLabel("价格：", 0xff54271c, 0xff54271c, 1, 25);
		if (item.typeId == 0)
			priceLabel.setX(590);
		else
			priceLabel.setX(500);
		// Vertical centring here and below uses (row height minus widget height) / 2.
		priceLabel.setY((this.getHeight2() - priceLabel.getHeight2()) / 2);
		this.addChild(priceLabel);
		
		String priceInfo;
		// An empty picPath marks an item bought with in-game coins: the icon comes from its
		// typeId, and the price shows priceRmb in coins, e.g. 20000 becomes " 2万金币".
		if (item.picPath.equals("") == true) {
			propIcon = new ImageView("shop/proptype" + item.typeId + ".png");
			priceInfo = " " + formatPrice(item.priceRmb) + "金币";
			moneyIcon = new ImageView("shop/money.png");
		}
		else {
			// For items paid in yuan, mode picks one of five icons by range; e.g. mode 30000 falls
			// in (20000, 50000] and gets icon1, while a negative mode falls through to icon4.
			if (item.mode >= 0 && item.mode <= 20000)
				propIcon = new ImageView("shop/icon0.png");
			else if (item.mode > 20000 && item.mode <= 50000)
				propIcon = new ImageView("shop/icon1.png");
			else if (item.mode > 50000 && item.mode <= 150000)
				propIcon = new ImageView("shop/icon2.png");
			else if (item.mode > 150000 && item.mode <= 800000)
				propIcon = new ImageView("shop/icon3.png");
			else			
				propIcon = new ImageView("shop/icon4.png");
			
			if (item.typeId == 0) {
				String countText, giftText;
				// gameMode holds the bonus coins; zero or less means no bonus, so giftText stays
				// empty and the count is not shortened with 万.
				if (item.gameMode <= 0) {
					countText = "获得" + item.mode + "金币";
					giftText = "";
				}
				else {
					countText = "获得" + formatPrice(item.mode) + "金币，";
					giftText = "再额外赠送" + formatPrice(item.gameMode) + "金币";
				}
				
				descLabel = new TextLabel(countText, 0xff6f3332, 0xff6f3332, 1, 21);
				descLabel.setX(168);
				descLabel.setY(60);
				this.addChild(descLabel);
			    // The bonus is laid out as three labels, each placed at the previous label's x
			    // plus its width, with the amount raised 5 px to line up with the 21 px text;
			    // otherwise a single giftLabel, possibly empty, follows descLabel.
			    if(item.priceRmb>=30 && item.gameMode > 0){// 价格不低于30元时，赠送金币数单独以大号字显示
					TextLabel extraLabel = new TextLabel("再额外赠送 ", 0xfffe0601, 0xfffe0601, 1, 21);
					extraLabel.setX(descLabel.getX() + descLabel.getWidth2());
					extraLabel.setY(60);
					this.addChild(extraLabel);
					TextLabel amountLabel = new TextLabel(formatPrice(item.gameMode) + " ", 0xff050587, 0xff050587, 1, 30);
					amountLabel.setX(extraLabel.getX() + extraLabel.getWidth2());
					amountLabel.setY(55);
					this.addChild(amountLabel);
					TextLabel coinLabel = new TextLabel("金币", 0xfffe0601, 0xfffe0601, 1, 21);
					coinLabel.setX(amountLabel.getX() + amountLabel.getWidth2());
					coinLabel.setY(60);
					this.addChild(coinLabel);
			    }
			    else{
				    giftLabel = new TextLabel(giftText, 0xfffe0601, 0xfffe0601, 1, 21);
					giftLabel.setX(descLabel.getX() + descLabel.getWidth2());
					giftLabel.setY(60);
					this.addChild(giftLabel);
			    }
			}
			else {
				// This overrides the range-based icon picked above, so only typeId 0 keeps it.
				propIcon = new ImageView("shop/proptype" + item.typeId + ".png");
			}
			
			// %3d pads the yuan price to at least three characters, e.g. 6 becomes "  6元".
			priceInfo = String.format("%3d元", item.priceRmb);
			moneyIcon = new ImageView("shop/rmb.png");
		}
		
		// These typeId cases replace any descLabel built above; typeIds not listed keep what was
		// set before, which is null except for coin packs with a picPath.
		if (item.typeId == 1) {
			descLabel = new TextLabel("计算其他玩家剩余的牌", 0xff6f3332, 0xff6f3332, 1, 21);
		}
		else if (item.typeId == 2) {
			descLabel = new TextLabel("幸运大抽奖，奖品随便赢", 0xff6f3332, 0xff6f3332, 1, 21);
		}
		else if (item.typeId == 3) {
			descLabel = new TextLabel("超萌超帅气阿狸表情", 0xff6f3332, 0xff6f3332, 1, 21);
		}
		else if (item.typeId == 4) {
			descLabel = new TextLabel("超酷超可爱小萝莉表情", 0xff6f3332, 0xff6f3332, 1, 21);
		}
		else if (item.typeId == 6) {
			descLabel = new TextLabel("一天内赢局积分加倍，购买即用", 0xff6f3332, 0xff6f3332, 1, 21);
		}
		else if (item.typeId == 7) {
			descLabel = new TextLabel("一天内输局积分不计，购买即用", 0xff6f3332, 0xff6f3332, 1, 21);
		}
		else if (item.typeId == 8) {
			descLabel = new TextLabel("将游戏负积分归为0", 0xff6f3332, 0xff6f3332, 1, 21);
		}
		else if (item.typeId == 9) {
			descLabel = new TextLabel("可进入任意低分场或金币多于10倍底分的高分场", 0xff6f3332, 0xff6f3332, 1, 21);
		}
		else if (item.typeId == 10) {
			descLabel = new TextLabel("踢掉没有防踢道具的普通玩家", 0xff6f3332, 0xff6f3332, 1, 21);
		}
		else if (item.typeId == 11) {
			descLabel = new TextLabel("防止被踢", 0xff6f3332, 0xff6f3332, 1, 21);
		}
		else if (item.typeId == 12) {
			descLabel = new TextLabel("喇叭喊话", 0xff6f3332, 0xff6f3332, 1, 21);
		}
		else if (item.typeId == 13) {
			descLabel = new TextLabel("经典圆脸表情包", 0xff6f3332, 0xff6f3332, 1, 21);
		}
		else if (item.typeId == 14) {
			descLabel = new TextLabel("牌桌背景壁纸", 0xff6f3332, 0xff6f3332, 1, 21);
		}
		else if (item.typeId == 15) {
			descLabel = new TextLabel("扑克牌面萌宠花色", 0xff6f3332, 0xff6f3332, 1, 21);
		}
		else if (item.typeId == 16) {
			descLabel = new TextLabel("VIP专属特权", 0xff6f3332, 0xff6f3332, 1, 21);
			descLabel.setX(168);
			vipDetailLink = new TextLabel("点击查看VIP详情", 0xFFFF0000, 0xFFFF0000, 0, 21);
			vipDetailLink.setX(descLabel.getX() + descLabel.getWidth2() + 15);
			vipDetailLink.setY(60);
			this.addChild(vipDetailLink);
			// Registering this row makes taps on the link reach the vipDetailLink branch of
			// dispatchTouch.
			vipDetailLink.eventListener.addFilter(this);
		}
		// Every description shares x 168 and y 60, under the name at y 20.
		if (descLabel != null) {
			descLabel.setX(168);
			descLabel.setY(60);		
			this.addChild(descLabel);
		}		
				
		
		// moneyIcon is set in both pricing branches, so once the early return is passed it is
		// present here.
		moneyIcon.setY(priceLabel.getY());
		moneyIcon.setX(priceLabel.getX() + priceLabel.getWidth2());
		this.addChild(moneyIcon);
		
		// The product icon is centred in a 137 px column starting at x 19; e.g. a 100 px icon
		// lands at (137 - 100) / 2 + 19 = 37.
		propIcon.setX(((137 - propIcon.getWidth2()) / 2) + 19);
		propIcon.setY((this.getHeight2() - propIcon.getHeight2()) / 2);
		this.addChild(propIcon);
		
		nameLabel = new TextLabel(item.productName, 0xff54271c, 0xff54271c, 1, 28);
		nameLabel.setX(168);
		nameLabel.setY(20);
		this.addChild(nameLabel);
		
		// newFlag 1 to 3 indexes TAG_NAMES after subtracting one, e.g. 2 shows "促"; other values
		// show no tag. The label is centred inside the tag icon and sits 2 px above the middle.
		if (item.newFlag > 0 && item.newFlag <= 3) {
			tagLabel = new TextLabel(TAG_NAMES[item.newFlag-1], 0xffffffff, 0xffffffff, 1, 18);
			tagIcon = new ImageView("shop/extra.png");
			tagLabel.setX((tagIcon.getWidth2() - tagLabel.getWidth2()) / 2);
			tagLabel.setY((tagIcon.getHeight2() - tagLabel.getHeight2()) / 2 - 2);
			tagIcon.addChild(tagLabel);
			tagIcon.setX(nameLabel.getX() + nameLabel.getWidth2() + 20);
			tagIcon.setY(5);
			this.addChild(tagIcon);
		}
		
		// For coin packs while GameData.startTime is positive, errorCode serves as the VIP level
		// and indexes discounts, so it must be 1 to 3; e.g. 2 shows "VIP2再赠送20%".
		if (item.typeId == 0 && GameData.startTime > 0 && GameData.errorCode > 0) {
			vipLabel = new TextLabel("VIP" + GameData.errorCode + "再赠送" + discounts[GameData.errorCode-1], 0xFFFF0000, 0xFFFF0000, 0, 21);
			// When a tag is shown, the VIP line starts past the tag icon, which sits 20 px after the name.
			if (tagLabel != null)
				vipLabel.setX(180 + nameLabel.getWidth2() + 20 + tagIcon.getWidth2());
			else
				vipLabel.setX(180 + nameLabel.getWidth2());
			vipLabel.setY(25);
			this.addChild(vipLabel);
		}
		
		priceText = new TextLabel(priceInfo, 0xff54271c, 0xff54271c, 1, 25);
		priceText.setX(moneyIcon.getX() + moneyIcon.getWidth2());
		priceText.setY(priceLabel.getY());
		this.addChild(priceText);
		
		buyButton = new ImageTextButton(GameApp.createImage("shop/buy0.png"), GameApp.createImage("shop/buy1.png"),
			null, 162, 75, "购买", 30, 0xffe9f7f3, 0xffe9f7f3, 2,
			0xff1c5f4c, 0xff1c5f4c, 0xffe9f7f3, 0xff70230b, 0xffe9f7f3);
		// The button sits at x 780, to the right of the price block, and is centred vertically.
		buyButton.setX(780);
		buyButton.setY((this.getHeight2() - buyButton.getHeight2()) / 2);
		this.addChild(buyButton);
		buyButton.eventListener.addFilter(this);
	}
	
	/**
	 * Values of at least 10000 show whole ten-thousands with 万 and drop the remainder, e.g. 25000
	 * gives "2万"; smaller values print as they are.
	 */
	private String formatPrice(int price) {
		if (price >= 10000)
			return new StringBuilder().append(price/10000).append("万").toString();
		else
			return new StringBuilder().append(price).toString();
	}
	
	ImageView shopLine;
	TextLabel priceLabel, descLabel;
	ImageView propIcon;
	TextLabel nameLabel, vipLabel;
	TextLabel tagLabel;
	ImageView tagIcon;
	TextLabel priceText, giftLabel, vipDetailLink;
	ImageTextButton buyButton;
	ImageView moneyIcon;
	
	/**
	 * Indexed by VIP level minus one in the constructor.
	 */
	String[] discounts = {"10%", "20%", "30%"};
	
	public static final int TAG_PROMO = 1;
	public static final int TAG_HOT = 2;
	/**
	 * Indexed by newFlag minus one.
	 */
	public static final String TAG_NAMES[] = {"New", "促", "Hot"};
	
	@Override
	public boolean dispatchTouch(final Widget child, final int localX, final int localY) {
		if (child == buyButton) {
			// For typeIds 3 and 4, a count of -1 from getItemCount is treated as already owned for
			// good, so only a toast is shown.
			if ((item.typeId == 3 || item.typeId == 4) && GameApplication.getInstance().getItemCount(item.typeId) == -1) {
				Toast.makeText(GameApp.activity, "您已经购买了永久期限，不需要再购买了哦~", Toast.LENGTH_LONG).show();
			}
			else if (item.typeId > 0 && item.picPath.equals("")) {
				String more = "";
				// A non-empty description wins; otherwise typeIds 1 and 2 build a text from mode
				// and gameMode, and any other typeId adds nothing.
				if (item.description != null && !(item.description != null && item.description.equals("")))
					more = item.description;
				else if (item.typeId == 1) {
					if (item.gameMode > 0)
						more = "购买成功会获得" + item.mode + "个算牌器，再额外赠送" + item.gameMode + "个算牌器。（记录其他玩家每种牌剩余张数）";
					else
						more = "购买成功会获得" + item.mode + "个算牌器。（记录其他玩家每种牌剩余张数）";
				}
				else if (item.typeId == 2) {
					if (item.gameMode > 0)
						more = "购买成功会获得" + item.mode + "次幸运抽奖，再额外赠送" + item.gameMode + "次抽奖机会。";
					else
						more = "购买成功会获得" + item.mode + "次幸运抽奖。";
				}
				// 显示对话框
				ShopScreen.purchaseState = 2;
				// Setting state 2 before showing the dialog routes its OK tap to
				// ShopScreen.purchase with this row's item.
				MessageBox.show("您确认选择购买" + item.productName + "吗？价格为" + formatPrice(item.priceRmb) + "金币!" + more, this);
			}
			else if (item.typeId > 0 && !item.picPath.equals("")) {
				// Yuan-paid props set payPropUseRmb to 1 and coin packs set 0. A picPath of "SK",
				// in any case, skips the dialog and starts payment at once; any other picPath
				// waits for OK with state 1.
				PayManager.payPropUseRmb = 1;								
				if (item.picPath.equalsIgnoreCase("SK")) {
					ShopScreen.purchaseState = 2;
					PayManager.startPay(item.productId, PayManager.CHANNEL_THIRD, PayManager.STATE_DONE);
				}
				else {
					ShopScreen.purchaseState = 1;
					MessageBox.show("您确认支付" + item.priceRmb + "元购买" + item.productName + "?\r\n客服电话：400-000-0000", this);
				}
			}
			else if (item.typeId == 0) {
				ShopScreen.purchaseState = 1;
				PayManager.payPropUseRmb = 0;
				if (item.picPath.equalsIgnoreCase("SK")) {
					PayManager.startPay(item.productId, PayManager.CHANNEL_THIRD, PayManager.STATE_FAILED);								
				}
				else {
					// 金币购买
					if (item.gameMode > 0)
						MessageBox.show("您确认支付" + item.priceRmb + "元购买" + formatPrice(item.mode)
							+ "金币？购买成功将赠送您" + formatPrice(item.gameMode) + "金币。\r\n客服电话：400-000-0000", this);
					else
						MessageBox.show("您确认支付" + item.priceRmb + "元购买" + formatPrice(item.mode) + "金币？\r\n客服电话：400-000-0000", this);
				}
			}
		}
		else if (child == MessageBox.okButton) {
			// purchaseState, set by the last buy tap, chooses a coin purchase (2) or third-channel
			// payment (1); any other value does nothing.
			if (ShopScreen.purchaseState == 2)
				ShopScreen.purchase(item);
			else if (ShopScreen.purchaseState == 1) {
				PayManager.startPay(item.productId, PayManager.CHANNEL_THIRD, PayManager.STATE_FAILED);				
			}
		}
		else if(child ==vipDetailLink){					
			GameApplication.getInstance().shopPage.showVipDescription();
		}
		// Returns true for every child, so each touch counts as handled.
		return true;
	}
}

/*
 * Builds one selectable tile: type 0 shows a numbered thumbnail, while any other type shows a
 * card-suit image on a poker background, each with a caption and hidden highlight, select-mark and
 * lock overlays. Press and release callbacks light the highlight while the tile is held and record
 * whether the release counts as a tap. unlock() checks whether the player owns item 14 (type 0) or
 * 15 (other types) and either hides the lock and shows the select mark, or opens a message box.
 * When OK is pressed on that box after a purchasable prompt, dispatchTouch buys the item.
 */
package com.zalnetro.ui2;

import com.zalnetro.protocol.ProductInfo;
import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.PressListener;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;

class UserInfoItem extends Widget implements TouchFilter, PressListener
{

	/**
	 * index picks both the image file and the caption, so it must stay within thumbNames for type
	 * 0 and within suitNames otherwise, or the array lookup throws.
	 */
	public UserInfoItem( int index, int type)
	{
		this.type = type;
		itemBack = new ImageView("userinfo/item.png");
		this.itemBack.setX(7);
		addChild(itemBack);

		this.highlight = new ImageView("userinfo/hilight.png");
		this.highlight.setX(this.itemBack.getX() + (this.itemBack.getWidth2() - this.highlight.getWidth2()) / 2);
		addChild(this.highlight);
		highlight.setVisible(false);

		if (type == 0) {
			this.thumb = new ImageView("userinfo/thumb" + index + ".jpg");
			this.thumb.setY(15);
			this.nameText = new TextLabel(thumbNames[index], -11267065, -11267065, 1, 24);
		}
		else {
			pokerBack = new ImageView("userinfo/pokersetbg.jpg");
			this.pokerBack.setY(15);
			this.pokerBack.setX(this.itemBack.getX() + (this.itemBack.getWidth2() - this.pokerBack.getWidth2()) / 2);
			addChild(pokerBack);

			this.thumb = new ImageView("userinfo/cardsuit" + index + ".png");
			this.nameText = new TextLabel(suitNames[index], -11267065, -11267065, 1, 24);
			this.thumb.setY(14);
		}
		// Centres the thumbnail over the item background.
		this.thumb.setX(this.itemBack.getX() + (this.itemBack.getWidth2() - this.thumb.getWidth2()) / 2);
		addChild(this.thumb);

		// The tile is the highlight's size plus 23 px of width, and the select mark is
		// right-aligned to that width.
		setWidth(this.highlight.getWidth2() + 23);
		setHeight(this.highlight.getHeight2());

		nameText.setX(this.itemBack.getX() + (this.itemBack.getWidth2() - this.nameText.getWidth2()) / 2);
		nameText.setY(0x81);
		addChild(this.nameText);

		selectMark = new ImageView("userinfo/settingselect.png");
		selectMark.setX(getWidth2() - this.selectMark.getWidth2());
		addChild(selectMark);
		selectMark.setVisible(false);

		lockIcon = new ImageView("userinfo/lock.png");
		lockIcon.setX(155);
		lockIcon.setY(93);
		addChild(lockIcon);
		lockIcon.setVisible(false);
		// Registers this tile for its own press, move and release callbacks.
		touchListener.addListener(this);
	}

	@Override
	public boolean onPress(Widget sender, int x, int y) {
		this.touchDownX = x;
		this.touchDownY = y;
		this.highlight.setVisible(true);
		return true;
	}

	@Override
	public boolean onMove(Widget sender, int x, int y) {
		return false;
	}

	@Override
	public boolean onRelease(Widget sender, int x, int y) {
		// A tap is a release within 10 px of the press on both axes: a press at (100,50) and a
		// release at (108,58) counts, but a release at (112,50) does not.
		if ((Math.abs(x - this.touchDownX) <= 10) && (Math.abs(y - this.touchDownY) <= 10))
			this.clicked = true;
		else {
			this.clicked = false;
		}
		this.highlight.setVisible(false);
		return true;
	}

	@Override
	public boolean dispatchTouch(Widget paramWidget, int paramInt1, int paramInt2) {
		// unlockState is 1 only after the purchasable prompt, so OK on the "no product" message
		// (state 0) buys nothing.
		if ((paramWidget == MessageBox.okButton) && (this.unlockState == 1))
		{
			ShopScreen.buyById(type == 0 ? 14 : 15);
		}

		return true;
	}
	public boolean unlock(boolean hideLock) {
		int itemId;
		if (this.type == 0)
			itemId = 14;
		else {
			itemId = 15;
		}
		// An owned count above 0 hides the lock.
		int itemCount = GameApplication.getInstance().getItemCount(itemId);	
		
		if (itemCount > 0) {
			this.lockIcon.setVisible(false);
		}
		// A prompt is shown only when the item is unowned, hideLock is true and the lock is still
		// visible; otherwise the method falls through to the select mark and returns true.
		if ((itemCount <= 0) && (hideLock) && (lockIcon.isVisible())) {
			ProductInfo localProductInfo = ShopScreen.findItemById(itemId);
			// Without a matching shop product the message box is shown without the purchase offer,
			// and unlockState 0 makes a later OK do nothing.
			if (localProductInfo == null) {
				this.unlockState = 0;
				MessageBox.show("此道具没有解锁，您可以抽奖获取对应道具解锁！", this, false);
				
					
				return false;
				}
			String str1 = "";
				if (localProductInfo.picPath.equals("")) {
					str1 = "";
				}
				else {
					str1 = "";
				}
				this.unlockState = 1;
				// The prompt shows the product's price and name, and unlockState 1 lets the OK
				// button trigger the purchase.
				MessageBox.show("此道具没有解锁，您可以抽奖获取或者商城购买道具解锁！确认支付" + localProductInfo.priceRmb + str1 + "" + localProductInfo.productName + "", this);
			
				return false;
			}
			// On success the select mark simply follows hideLock, so unlock(false) clears it.
			selectMark.setVisible(hideLock);
		
		return true;
	}
	
	public void showLock() {
		this.lockIcon.setVisible(true);
	}
	
	ImageView itemBack;
	ImageView highlight;
	ImageView thumb;
	TextLabel nameText;
	ImageView selectMark;
	ImageView lockIcon;
	ImageView pokerBack;
	int touchStartX;
	int touchDownX;
	int touchDownY;
    /**
     * Starts true, so the tile counts as clicked until the first release decides otherwise.
     */
    boolean clicked = true;
    int unlockState = 0;
	static String[] thumbNames = {"", "", ""};
	static String[] suitNames = {"", ""};
	int type = 0;


  
}

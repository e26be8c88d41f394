/*
 * Builds one 70-pixel-tall shop cell, a prop icon above a caption, both picked from the PayInfo's
 * typeId. The caption is "使用中" for a fixed set of types, amount plus a GameData bonus for types 1,
 * 10 and 12 when that bonus is positive, and the bare amount otherwise.
 */
package com.zalnetro.emperor;

import com.zalnetro.protocol.GameData;
import com.zalnetro.protocol.PayInfo;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;

class PropItem extends Widget{
	ImageView propIcon;
	TextLabel propLabel;
	
	public PropItem(PayInfo payInfo){
		propIcon = new ImageView("shop/proptype"+payInfo.typeId+".png");
		
		setHeight(70);
		
		//不使用amount,而使用使用中
		if(payInfo.typeId == 6
				|| payInfo.typeId == 7
				|| payInfo.typeId == 9
				|| payInfo.typeId == 3
				|| payInfo.typeId == 4
				|| payInfo.typeId == 13
				|| payInfo.typeId == 14
				|| payInfo.typeId == 15
				|| payInfo.typeId == 16
			) {
			propLabel = new TextLabel("使用中",0xFF67341B,0xFF67341B,1,15);
		
		}else if(payInfo.typeId == 1 && GameData.currentIndex >0){
			// With amount 0 and GameData.currentIndex 2 this reads "0+2", which is how zero-amount
			// bonus items still show their bonus.
			propLabel = new TextLabel(payInfo.amount+"+"+GameData.currentIndex,0xFF67341B,0xFF67341B,1,16);
		}else if(payInfo.typeId == 10 && GameData.currentType > 0){
			propLabel = new TextLabel(payInfo.amount+"+"+GameData.currentType,0xFF67341B,0xFF67341B,1,16);
		}else if(payInfo.typeId == 12 && GameData.dataCount > 0){
			propLabel = new TextLabel(payInfo.amount+"+"+GameData.dataCount,0xFF67341B,0xFF67341B,1,16);
		}else{			
			propLabel = new TextLabel(payInfo.amount+"",0xFF67341B,0xFF67341B,1,16);
		}
		
		propLabel.setY(getHeight2()-propLabel.getHeight2()-2);	//距底部2px
		
		// The icon keeps 60% of its loaded width at height 48, so a 100-wide image becomes 60 wide
		// and the cell 70 wide.
		propIcon.setWidth(propIcon.getWidth2()*6/10);
		propIcon.setHeight(48);
		
		setWidth(propIcon.getWidth2()+10);
		propLabel.setX((propIcon.getWidth2()-propLabel.getWidth2())/2);
		// The label sits 2 pixels above the bottom, and the icon rests directly on top of it.
		propIcon.setY(propLabel.getY()-propIcon.getHeight2());
		
		addChild(propIcon);
		addChild(propLabel);
	}
}

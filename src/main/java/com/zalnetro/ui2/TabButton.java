/*
 * A 145 by 75 tab with a centred text label and a divider drawn 2 px past its right edge. Its
 * background image starts hidden. setSelected shows the background and switches the label to a
 * dark color; deselecting hides it again and restores the light color used at creation.
 */
package com.zalnetro.ui2;

import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.TextLabel;
import com.zalnetro.ui.Widget;

/**
 * Tab按钮
 */
public class TabButton extends Widget {
	ImageView background;
	TextLabel label;
	ImageView divider;
	
	public TabButton(String text) {
		this.setWidth(145);
		this.setHeight(75);
		
		background = new ImageView("common/tab.png");
		background.setX(0);
		background.setY(0);
		this.addChild(background);
		
		label = new TextLabel(text, 0xffeecf92, 0xffeecf92, 1, 30);
		label.setX(background.getX() + (background.getWidth2() - label.getWidth2()) / 2);
		label.setY(background.getY() + (background.getHeight2() - label.getHeight2()) / 2);
		this.addChild(label);
		
		divider = new ImageView("common/line.png");
		divider.setX(background.getX() + background.getWidth2() + 2);
		divider.setY(0);
		this.addChild(divider);
		
		background.setVisible(false);
	}
	
	public void setText(String text) {
		label.setText(text);
	}
	
	public void setSelected(boolean selected) {
		background.setVisible(selected);
		if (selected) {
			label.setColor(0xff54271c);
		}
		else {
			label.setColor(0xffeecf92);
		}
	}
}

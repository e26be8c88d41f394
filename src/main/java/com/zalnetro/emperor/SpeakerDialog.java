/*
 * Shows a speaker's name on a small header plate above a line of speech on a wider background.
 * Both sit inside a 490 by 65 widget that swallows all touches.
 */
package com.zalnetro.emperor;

import com.zalnetro.ui.TouchFilter;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.OutlinedTextLabel;
import com.zalnetro.ui.Widget;

// 说话对话框
public class SpeakerDialog extends Widget implements TouchFilter{
	OutlinedTextLabel speechText;
	OutlinedTextLabel nameText;
	ImageView bgLabel;
	ImageView nameBgLabel;
	
	public SpeakerDialog(){
		setWidth(490);
		setHeight(65);
		
		bgLabel = new ImageView("bh/speakerbg.png");
		bgLabel.setX(0);
		bgLabel.setY(33);
		addChild(bgLabel);
		bgLabel.setVisible(true);
		
		nameBgLabel = new ImageView("bh/speakernamebg.png");
		nameBgLabel.setX(128);
		nameBgLabel.setY(0);
		addChild(nameBgLabel);
		nameBgLabel.setVisible(true);
		
		// (255 << 24) | 0x00ffffff evaluates to 0xffffffff.
		speechText = new OutlinedTextLabel("", 22, (255 << 24) | 0x00ffffff, (255 << 24) | 0x00ffffff, 1, 0xff000000, 0xff000000);
		speechText.setX(40);
		addChild(speechText);
		
		nameText = new OutlinedTextLabel("", 22, 0xfff8ca00, 0xfff8ca00, 1, 0xff000000, 0xff000000);
		addChild(nameText);
	}
	// 显示说话
	public void showSpeech(String text, String name){
		// A null text leaves both labels unchanged. Otherwise the name gets a fixed suffix and is
		// centred across the widget, and both labels are centred vertically in their backgrounds,
		// shifted down 6 and 3 pixels.
		if(text != null){
			nameText.setText(name + "说:");
			nameText.setX((getWidth2() - nameText.getWidth2()) / 2);
			nameText.setY(nameBgLabel.getY() + (nameBgLabel.getHeight2() - nameText.getHeight2()) / 2 + 6);
			speechText.setText(text);
			speechText.setY(bgLabel.getY() + (bgLabel.getHeight2() - speechText.getHeight2()) / 2 + 3);
		}
	}
	// 分派触摸
	@Override
	public boolean dispatchTouch(Widget sender, int x, int y){ 
		return true;
	}
}

/*
 * A progress bar: a fixed background image with an inner bar recreated at a width proportional to
 * a percentage.
 */
package com.zalnetro.ui2;

import com.zalnetro.GameApp;
import com.zalnetro.ui.ImageView;
import com.zalnetro.ui.Widget;

class LoadingBar extends Widget{
	private ImageView background = null;
	private ImageView bar = null;
	
	public LoadingBar(){
		background = new ImageView("loading/progressback.png");
		addChild(background);
		setWidth(background.getWidth2());
		setHeight(background.getHeight2());
	}
	
	public void setProgress(int value){
		if(bar!=null){
			removeChild(bar);
			bar = null;
		}
		if(GameApp.activity==null){
			return;
		}
		// A 400-wide background at 25 gives 100, since multiplying first keeps integer precision.
		bar = new ImageView("loading/inner.png",background.getWidth2() * value / 100, 20);
		addChild(bar);
	}
}

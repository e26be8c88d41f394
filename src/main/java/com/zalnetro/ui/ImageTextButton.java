/*
 * Builds a press button from stacked child views: a normal image, a pressed image, an optional
 * overlay shown while the button is disabled, and an optional outlined label centred on top. Every
 * constructor ends in the sixteen-argument one. The others either pass fixed label colours or load
 * images through GameApp.createImage and size the button to the larger of the two images. onPress
 * and onRelease swap which image is visible and mark the label pressed; with a positive offset
 * they also move the label down while pressed. setChecked forces the same look without a touch.
 */
package com.zalnetro.ui;

import com.zalnetro.GameApp;

/*******************************************************************************
* 描述:带文字的图片按钮
*******************************************************************************/

public class ImageTextButton extends PressableView {
	protected ImageView normalImage;
	protected ImageView pressedImage;
	protected ImageView overlay = null;
	protected int offset = 0;

	public OutlinedTextLabel label;
	public int lineWidth = 1;
	
	boolean checked = false;
	
	/**
	 * 返回 v、min、max 三者中的最大值
	 */
    public static int clamp(int v, final int min, final int max) {
        // Trace: v=5, min=0, max=10 gives 10. v=-3 with the same bounds is first raised to 0 and
        // still yields 10.
        if (v <= min)
            v = min;
        return v > max ? v : max;
    }


	public ImageTextButton(BitmapWrapper normal, BitmapWrapper pressed, BitmapWrapper overlay, int width, int height, String label,int labelsize, int fillTop,int fillBottom, int outlineWidth, int outlineTop, int outlineBottom, int pressedFill, int pressedOutline, int normalFill, int offset) {
		bounds.size.x = width;
		bounds.size.y = height;
		this.offset = offset;
		
		normalImage = new ImageView(normal, width, height, 0, 0);
		addChild(normalImage);
		
		// The pressed view's source region starts at y = -offset. onPress moves the label down by
		// the same offset.
		pressedImage = new ImageView(pressed, width, height, 0, (-offset));
		pressedImage.visible = false;
		addChild(pressedImage);
		
		if (overlay != null) {
			this.overlay = new ImageView(overlay);
			addChild(this.overlay);
			// The overlay starts hidden; setTouchable(false) shows it.
			this.overlay.setVisible(false);
		}
		
		if (label != null) {
		 	this.label = new OutlinedTextLabel(label, labelsize, fillTop,fillBottom, outlineWidth, outlineTop, outlineBottom, pressedFill, pressedOutline, normalFill);
		 	
		 	
			// The label width is capped at the button width less 4, and the label is then centred.
			// A 100-wide button with a 120-wide label gives width 96 at x = 2; a 60-wide label
			// keeps 60 and sits at x = 20.
			int txtWidth = this.bounds.size.x - 4 < this.label.getWidth2() ? this.bounds.size.x - 4 : this.label.getWidth2();
			this.label.setWidth(txtWidth);
			this.label.setX((bounds.size.x - txtWidth)/2);
			this.label.setY((bounds.size.y - this.label.getHeight2())/2);
						
			addChild(this.label);
        }                    
	}
	
	
	public ImageTextButton(BitmapWrapper normal, BitmapWrapper pressed, BitmapWrapper overlay,int width, int height, String label,int labelsize, int fillTop,int fillBottom, int outlineWidth, int outlineTop, int outlineBottom, int pressedFill, int pressedOutline, int normalFill) {
		this(normal,pressed,overlay,width,height, label,labelsize, fillTop,fillBottom, outlineWidth, outlineTop, outlineBottom,pressedFill, pressedOutline, normalFill,0);
		
	}
	
	public ImageTextButton(BitmapWrapper normal, BitmapWrapper pressed, BitmapWrapper overlay, String label, int textSize, int outlineWidth) {
		// The button takes the larger width and the larger height of the two images, so both must
		// be non-null. A 100x40 normal and a 96x44 pressed image give 100x44. The label fill and
		// outline values here are fixed.
		this(normal,
				   pressed,
				   overlay,
				   normal.getSize().x>pressed.getSize().x? normal.getSize().x : pressed.getSize().x,
				   normal.getSize().y>pressed.getSize().y? normal.getSize().y : pressed.getSize().y,
				   label,
				   textSize,
				   -5708291,
				   -16541220,
				   outlineWidth,
				   -16084787,
				   -16767414,
				   -590080, 
				   -3394304, 
				   -16579837);
	}

	public ImageTextButton(BitmapWrapper normal, BitmapWrapper pressed, BitmapWrapper overlay, String label) {
		this(normal, pressed,overlay, label, 35, 5);
	}

	/**
	 * Uses textColor for every fill and pressed fill, with zero outline values and no overlay.
	 */
	public ImageTextButton(BitmapWrapper normal, BitmapWrapper pressed, String label, int textColor, int textSize){
		this(normal,
				   pressed,
				   null,
				   normal.getSize().x>pressed.getSize().x? normal.getSize().x : pressed.getSize().x,
				   normal.getSize().y>pressed.getSize().y? normal.getSize().y : pressed.getSize().y,
				   label,
				   textSize,
				   textColor,textColor, 0, 0, 0, textColor, 0, textColor);	
	}
	
	public ImageTextButton(BitmapWrapper normal, BitmapWrapper pressed, String label, int textColor) {
		this(normal, pressed, label, textColor, 16);
	}

	public ImageTextButton(BitmapWrapper normal, BitmapWrapper pressed, String label) {
		// Passes -1 as the text colour; the next constructor adds size 16.
		this(normal, pressed, label, -1);
	}

	public ImageTextButton(BitmapWrapper normal, BitmapWrapper pressed, BitmapWrapper overlay, String label, int textColor, int textSize, boolean temp) {
		this(normal,
				   pressed,
				   overlay,
				   normal.getSize().x>pressed.getSize().x? normal.getSize().x : pressed.getSize().x,
				   normal.getSize().y>pressed.getSize().y? normal.getSize().y : pressed.getSize().y,
				   label,
				   textSize,
				   textColor,
				   textColor,
				   0,
				   0,
				   0,
				   textColor, 
				   0, 
				   textColor);
	}

	public ImageTextButton(String normalImage, String pressedImage, String overlay, String label, int textColor, int textSize) {
		this(GameApp.createImage(normalImage),
	                   GameApp.createImage(pressedImage),
	                   GameApp.createImage(overlay),
	                   label, textColor, textSize, true);
	}
	
	public ImageTextButton(String normalImage, String pressedImage, int width, int height, String label,int textColor, int textSize){
		this(GameApp.createImage(normalImage),
	                   GameApp.createImage(pressedImage),
	                   null,
	                   width,
	                   height,
	                   label,
	                   textSize,
	                   textColor,
	                   textColor,
	                   0,
	                   0,
	                   0,
	                   textColor, 
	                   0, 
	                   textColor);
			
	}

	public ImageTextButton(String normalImage, String pressedImage, String overlay) {
		// With a null label no label child is created, so setLabel, getLabel, setLineWidth and
		// setChecked need a button built with a label.
		this(normalImage, pressedImage, overlay, null, 0, 0);
	}

	public ImageTextButton(String normalImage, String pressedImage) {
		this(GameApp.createImage(normalImage), GameApp.createImage(pressedImage),null, -1);
	}

	public void setLineWidth(int lineWidth){
		label.paint.setStrokeWidth(lineWidth);
	}

	
	/**设置文本相对y轴的偏移值*/
	public void setLabelOffset(int offset){
		// A positive offset raises the label above centre. A height of 60, label height 20 and
		// offset 5 give y = 15.
		label.setY((bounds.size.y - label.getHeight2())/2-offset);
	}


	@Override
	public boolean onPress(Widget source, int touchX, int touchY) {
		// Returns true in every case, even when not touchable, though the look is then left
		// unchanged.
		if (touchable) {
			pressed = true;
			if(label != null)
				label.pressed = true;
			
			if (pressedImage != null) {
				pressedImage.visible = pressed;
				if (offset > 0 && label != null) {
					// Moves the label down by offset while pressed; onRelease puts it back at the
					// centred y.
					label.setY((bounds.size.y - label.getHeight2())/2 + offset);
				}
			}
			if (normalImage != null)
				normalImage.visible = !pressed;
		}
		return true;
	}

	
	@Override
	public boolean onRelease(Widget source, int touchX, int touchY) {
		if (touchable) {
			pressed = false;
			if(label != null)
				label.pressed = false;
			
			if (pressedImage != null) {
				pressedImage.visible = pressed;
				if (offset > 0 && label != null) {
					label.setY((bounds.size.y - label.getHeight2())/2);
				}
			}
			if (normalImage != null)
				normalImage.visible = !pressed;
		}
		return true;
	}

	@Override
	public void setTouchable(boolean touchable) {
		super.setTouchable(touchable);
		if (label != null)
			label.setTouchable(touchable);
		// With an overlay, disabling the button shows the overlay. Without one, the normal image
		// alpha drops from 0xff to 0x96 (150 of 255) instead.
		if (overlay != null)
			overlay.setVisible(!touchable);
		else {
			if (touchable)
				normalImage.paint.setAlpha(0xff);
			else
				normalImage.paint.setAlpha(0x96);
		}
	}

	public void setLabel(String label){
		this.label.setText(label);
	}
	
	public String getLabel() {
		return this.label.text;
	}
	
	public void setChecked(boolean c) {
		this.checked = c;
		// Sets visibility directly without checking touchable. It needs pressedImage, normalImage
		// and label to be non-null, and it does not move the label by offset.
		this.pressedImage.visible = this.checked;
		this.label.pressed = this.checked;
		this.normalImage.visible = !this.checked;
	}
}

/*
 * Holds one image thumb, sized to the visible fraction of the content and placed by onScroll. The
 * thumb shows at alpha 204 and at 255 while highlighted; otherwise it fades by 51 per frame: 204,
 * 153, 102, 51, 0.
 */
package com.zalnetro.ui;

import android.graphics.Canvas;

// draws a scroll bar
public class ScrollBar extends Widget {

	protected int range;
	private int alpha;
	public ImageView label;
	
	public ScrollBar(int width, int height, String imagePath, int range, int pad) {
		alpha = 204;
		this.range = 0;
		bounds.size.x = width;
		bounds.size.y = height;
		this.range = range;
		if (this.range > height) {
            // A 400 px bar over 1000 px of content gives a thumb 400*400/1000 = 160 px tall.
            label = new ImageView(imagePath, width, height * height / this.range, 4);
        } else {
            label = new ImageView(imagePath, width, height, 4);
        }
		label.paint.setAlpha(alpha);
		this.addChild(label);
	}
	
	public void onScroll(int offset, int scrollPos) {
		// An offset of -500 over 1000 places the thumb at 400*500/1000 = 200.
		label.setY(bounds.size.y * -offset / scrollPos);
	}
	
	public void setHighlight(boolean value) {
		if (value) {
			alpha = 255;
			label.paint.setAlpha(alpha);
		} else {
			if (alpha == 255) {
				alpha = 204;
				label.paint.setAlpha(alpha);
			}
		}
	}
	
	@Override
	protected void drawBorder(Canvas c, int xpos, int ypos) {
		if (alpha < 255 && alpha > 0) {
			alpha = alpha - 51;
			label.paint.setAlpha(alpha);
		}
	}
}

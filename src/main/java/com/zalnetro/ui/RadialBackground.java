/*
 * Paints a screen-sized backdrop. A non-zero colour gives a solid fill; otherwise a radial
 * gradient between two fixed colours is drawn. An optional image view is drawn on top.
 */
package com.zalnetro.ui;

import android.graphics.Canvas;
import android.graphics.RadialGradient;
import android.graphics.Shader;

/*******************************************************************************
* 描述:radialbackground效果背景
*******************************************************************************/

public class RadialBackground extends TimedWidget {
	protected ImageView background = null;

	protected int fillColor;

	public RadialBackground(int color) {
		fillColor = color;
		bounds.size.x = getScreenWidth();
		bounds.size.y = getScreenHeight();
	}

	public RadialBackground() {
		this(0); // 默认背景颜色为0
	}

	public RadialBackground(ImageView background) {
		this(0); // 默认背景颜色为0
		this.background = background;
	}

	public RadialBackground(BitmapWrapper image) {
		this(0); // 默认背景颜色为0
		// this(0) runs first, so getWidth2 and getHeight2 are read after the bounds already hold
		// the screen size.
		background = new ImageView(image, getWidth2(), getHeight2());
	}

	@Override
	protected void drawBorder(Canvas g, int x, int y) {
		super.drawBorder(g, x, y);

		if (fillColor != 0) {
			// A colour of 0 selects the gradient, so zero cannot serve as a solid fill. drawColor
			// covers the whole clip, not just the bounds.
			g.drawColor(fillColor);
		} else {
			int[] colors = new int[] {0xFF03BEEF, 0xFF016EAC};
			float[] offsets = new float[] {0f,1f};

			Rectangle region = new Rectangle(x, y, bounds.size);

			// The gradient is centred at half the width and half the height, with a radius of half
			// the width. CLAMP keeps the outer colour beyond that radius, and the shader stays set
			// on paint after this draw.
			RadialGradient radial = new RadialGradient(getWidth2()/2,getHeight2()/2,getWidth2()/2,colors,offsets,Shader.TileMode.CLAMP);
			paint.setShader(radial);
			g.drawRect(region.toRect(), paint);
		
		}
		// A background image or view given to the constructor is drawn over the fill.
		if (background != null)
			background.drawBorder(g, x, y);

	}

	/** 不做具体操作 */
	@Override
	public void setRepeat(int repeat) {
	}

	/** 不做具体操作 */
	@Override
	public void keyDown(int keyCode) {
	}

	/** 不做具体操作 */
	@Override
	public void setOffset(int offset) {
	}

	/** 不做具体操作 */
	@Override
	public void keyUp(int keyCode) {
	}
	
}

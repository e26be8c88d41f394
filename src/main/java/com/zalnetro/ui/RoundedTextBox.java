/*
 * Draws a rounded outer border with a rectangular inner fill around a WrappedText child placed at
 * the text offset. The constructor clamps offsets and radius so the text area and corners fit, and
 * the text accessors delegate to the child.
 */
package com.zalnetro.ui;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.zalnetro.GameApp;

public class RoundedTextBox extends Widget implements TextHolder {
	private int borderColor;
	private int fillColor;
	private int cornerRadius;
	
	protected WrappedText textBox;

	public RoundedTextBox(int width, int height, int textOffsetX, int textOffsetY, int cornerRadius, String text, int textColor, int borderColor, int fillColor) {
		bounds.size.x = width;
		bounds.size.y = height;
		this.borderColor = borderColor;
		this.fillColor = fillColor;
		this.cornerRadius = cornerRadius;
				
		// Offsets are capped at a quarter of the size and the radius at both offsets; width 100, x
		// offset 40 and radius 30 become offset 25 and radius 25, if the y offset allows.
		if (textOffsetX > width / 4) textOffsetX = width / 4;
		if (textOffsetY > height / 4) textOffsetY = height / 4;
		if (this.cornerRadius > textOffsetX) this.cornerRadius = textOffsetX;
		if (this.cornerRadius > textOffsetY) this.cornerRadius = textOffsetY;
		
		textBox = new WrappedText(width - textOffsetX * 2, height - textOffsetY * 2, 2, text, textColor, 14);
		textBox.setX(textOffsetX);
		textBox.setY(textOffsetY);
		
		addChild(textBox);
	}
	
	@Override
	public String getText() {
		return textBox.getText();
	}

	@Override
	public void setText(String text) {
		textBox.setText(text);
	}
	
	@Override
	protected void drawBorder(Canvas canvas, int screenX, int screenY) {
		RectF outerRect = new RectF(
				screenX, 
				screenY, 
				screenX + bounds.size.x, 
				screenY + bounds.size.y);
		
		// Inset by the child's position on every side, so the border shows as a ring of that width
		// around the fill.
		RectF innerRect = new RectF(
				screenX + textBox.bounds.getX(), 
				screenY + textBox.bounds.getY(), 
				screenX + bounds.size.x - textBox.bounds.getX(), 
				screenY + bounds.size.y - textBox.bounds.getY());
		
		GameApp.paint.setAntiAlias(true);
		GameApp.paint.setColor(borderColor);
		canvas.drawRoundRect(outerRect, cornerRadius, cornerRadius, GameApp.paint);
		
		GameApp.paint.setAntiAlias(true);
		GameApp.paint.setColor(fillColor);
		canvas.drawRect(innerRect, GameApp.paint);
	}
}

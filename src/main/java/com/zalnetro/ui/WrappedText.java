/*
 * Draws text broken into lines at newlines and at the widget width. layoutLines stores start
 * indices in breaks, with a parallel flag for lines that begin at a newline. drawBorder draws each
 * slice, skipping that character, one line height apart until past the bottom.
 */
package com.zalnetro.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class WrappedText extends Widget implements TextHolder {
	protected ArrayList<Integer> breaks;
	protected ArrayList<Boolean> newlineFlags;
	
	protected String text;
	protected int padding;
	protected int color;
		
	public WrappedText(int width, int height, int padding, String text, int color, int fontHeight) {
		bounds.size.x = width;
		bounds.size.y = height;
		this.text = text;
		this.color = color;
		this.padding = padding;
		paint.setAntiAlias(true);
		paint.setTextSize(fontHeight);
		layoutLines();
	}
	
	void layoutLines() {
		breaks = new ArrayList<Integer>();
		newlineFlags = new ArrayList<Boolean>();
		// Widths come from the current paint, so the text size must be set before layout.
		float[] widths = new float[text.length()];
		paint.getTextWidths(text, widths);
		int currentWidth = 0;
		breaks.add(0);
		newlineFlags.add(false);
		
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				breaks.add(i);
				newlineFlags.add(true);
				currentWidth = 0;
				continue;
			}
			
			currentWidth += (int) Math.ceil(widths[i]);
			
			// wrap before the character that overflows the width
			if (currentWidth > getWidth2()) {
				breaks.add(i);
				newlineFlags.add(false);
				// The overflowing character starts the next line, so its width seeds the new
				// count.
				currentWidth = (int) Math.ceil(widths[i]);
			}
		}
		
		breaks.add(text.length());
		newlineFlags.add(false);
	}
	
	@Override
	public void setText(String text) {
		this.text = text;
		layoutLines();
	}
	
	@Override
	public String getText() {
		return text;
	}

	@Override
	public void drawBorder(Canvas g, int screenX, int screenY) {
		Paint.FontMetrics metrics = paint.getFontMetrics();
		int lineHeight = (int) Math.ceil(metrics.descent - metrics.ascent) + padding;
		// The first baseline lands one line height, less descent and padding, below the top.
		int ascent = (int) (-metrics.descent - padding);
		paint.setColor(color);
		
		for (short i = 0; i < breaks.size() - 1; i++) {
			g.drawText(
					text, 
					breaks.get(i) + (newlineFlags.get(i) ? 1 : 0), 
					breaks.get(i + 1), 
					screenX, 
					screenY + ascent + lineHeight, 
					paint);
			
			ascent += lineHeight;
			// Stops once the running offset passes the box height, so lines beyond it are not
			// drawn.
			if (ascent > bounds.size.y) break;
		}
	}
}

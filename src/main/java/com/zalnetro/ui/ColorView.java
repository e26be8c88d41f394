/*
 * A widget of fixed size that paints one solid color; drawColor fills the canvas's whole current
 * clip, not only its bounds.
 */
package com.zalnetro.ui;

import android.graphics.Canvas;

public class ColorView extends Widget {

    int color;

    public ColorView(int width, int height, int color) {
        this.setWidth(width);
        this.setHeight(height);
        this.color = color;
    }

    @Override
    protected void drawBorder(Canvas c, int x, int y) {
        super.drawBorder(c, x, y);
        c.drawColor(color);
    }
}

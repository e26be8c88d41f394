/*
 * A widget that draws a rounded-rectangle outline in one color over its own area.
 */
package com.zalnetro.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

public class RoundRectView extends Widget {
    int color;
    int radiusX, radiusY;
    int pad;

    public RoundRectView(int width, int height, int radiusX, int radiusY, int color) {
        this.setWidth(width);
        this.setHeight(height);
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        this.color = color;
        this.pad = 0;
    }

    @Override
    protected void drawBorder(Canvas c, int x, int y) {
        super.drawBorder(c, x, y);
        paint.setColor(color);
        // A 6 px stroke is centered on the path, so half of it falls outside the rectangle drawn.
        paint.setStrokeWidth(6.f);
        paint.setStyle(Paint.Style.STROKE);
        // Rebuilt every frame from the current position and size, so resizing needs no extra step.
        Rectangle rect = new Rectangle(x, y, getWidth2(), getHeight2());
        c.drawRoundRect(rect.toRectF(), radiusX, radiusY, paint);
    }
}

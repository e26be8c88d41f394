/*
 * A label that draws one line of text, centered unless told otherwise, with an optional stroke
 * pass in strokeColor under a fill in color. The constructors chain down to the three-argument
 * one, which measures the text and sizes the widget. After that, setText resizes the width to fit
 * the text unless a fixed width was given.
 */
package com.zalnetro.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.zalnetro.GameApp;

public class TextLabel extends Widget implements TextHolder {

    protected String text;
    protected int textWidth;
    protected int color;
    protected int strokeColor;
    protected boolean centered = true;

    protected boolean autoResize;

    public TextLabel(String text, int color, int size) {
        this.text = text;
        this.color = color;
        // The stroke color defaults to the fill color.
        strokeColor = color;

        paint.setAntiAlias(true);
        paint.setTextSize(size);

        // The +1.5 rounds and adds slack: 119.2 gives 120, and 119.6 gives 121.
        textWidth = (int) (measureText(this.text, size) + 1.5);

        Paint.FontMetrics fm = paint.getFontMetrics();
        setWidth(textWidth);
        setHeight((int) Math.ceil(fm.descent - fm.ascent) + 1);

        autoResize = true;
    }

    public TextLabel(int textId, int color, int size) {
        // Reads the string resource through GameApp.activity.
        this(GameApp.activity.getResources().getString(textId), color, size);
    }

    public TextLabel(String text, int color) {
        // Uses a default text size of 16.
        this(text, color, 16);
    }

    public TextLabel(String text, int color, int strokeColor, int strokeWidth, int textSize) {
        this(text, color, textSize);
        this.strokeColor = strokeColor;
        // A stroke width above 0 turns on the stroke pass in drawBorder.
        paint.setStrokeWidth(strokeWidth);

        autoResize = true;
    }

    public TextLabel(String text, int width, int color, int strokeColor, int strokeWidth, int textSize) {
        this(text, color, strokeColor, strokeWidth, textSize);
        setWidth(width);

        // A fixed width turns off autoResize, so setText keeps this width and centering places the
        // text within it.
        autoResize = false;
    }

    public TextLabel(String text, int width, int color, int strokeColor, int strokeWidth, int textSize, boolean centered) {
        this(text, width, color, strokeColor, strokeWidth, textSize);
        this.centered = centered;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void drawBorder(Canvas c, int x, int y) {
        super.drawBorder(c, x, y);

        if (centered) {
            // Width 200 and textWidth 120 shift x by 40; text wider than the widget gives a
            // negative shift.
            x += (getWidth2() - textWidth) / 2;
        }
        Paint.FontMetrics fm = paint.getFontMetrics();

        // draw stroke (if necessary)
        if (paint.getStrokeWidth() > 0) {
            // FILL_AND_STROKE thickens the glyphs by the stroke width, and the plain fill drawn
            // over them leaves a border of strokeColor.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setColor(strokeColor);

            c.drawText(text, x, y - fm.ascent, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        c.drawText(text, x, y - fm.ascent, paint);
    }

    @Override
    public String getText() {
        return text;
    }

    public void setStrokeColor(int color) {
        this.strokeColor = color;
    }

    public void setBold(boolean bold) {
        paint.setFakeBoldText(bold);
    }

    @Override
    public void setText(String text) {
        this.text = text;
        textWidth = (int) (measureText(this.text, paint.getTextSize()) + 1.5);
        if (autoResize) {
            setWidth(textWidth);
        }
    }

    public static float measureText(String text, float size) {
        // Sums per-character advances from a new Paint at the given size, ignoring this label's
        // typeface and bold; an empty string gives 0.
        float[] results = new float[text.length()];
        Paint paint = new Paint();
        paint.setTextSize(size);
        paint.getTextWidths(text, results);
        float total = 0.0f;
        for (float f: results) {
            total += f;
        }
        return total;
    }
}

/*
 * A label that draws fake-bold text centered in its width, with an optional outline stroke and
 * top-to-bottom gradient fills, and switches to flat colors while pressed. It registers itself as
 * its own press listener, so onPress and onRelease toggle pressed. drawBorder then picks one of
 * three looks: flat normalFill when not touchable, the pressed colors, or the gradient look. The
 * shorter constructors chain into the ten-argument one, which sizes the widget to its text.
 */
package com.zalnetro.ui;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextPaint;

public class OutlinedTextLabel extends Widget implements TextHolder, PressListener {

    protected String text;
    protected int textWidth;
    /**
     * When true, touches never set pressed, so the gradient look stays.
     */
    protected boolean fixedPress;
    protected boolean pressed = false;

    protected int outlineWidth;
    protected int fillTop, fillBottom;
    protected int outlineTop, outlineBottom;

    protected int pressedFill, pressedOutline;
    protected int normalFill;

    protected boolean autoResize;

    public OutlinedTextLabel(String text, int textSize,
                             int fillTop, int fillBottom,
                             int outlineWidth, int outlineTop, int outlineBottom) {
        // Pressed and normal colors become 0. fixedPress is set here, after the chained
        // constructor has cleared it.
        this(text, textSize, fillTop, fillBottom, outlineWidth, outlineTop, outlineBottom,
                0, 0, 0);
        this.fixedPress = true;
    }

    public OutlinedTextLabel(String text, int textSize) {
        // Uses a default outline width of 2.
        this(text, textSize, 2);
    }

    public OutlinedTextLabel(String text, int textSize, int outlineWidth) {
        this(text, textSize,
                0xffa8e5fd, 0xff0399dc, outlineWidth, 0xff0a90cd, 0xff00264a,
                0xfff6ff00, 0xffcc3500, 0xff030303);
    }

    public OutlinedTextLabel(String text, int textSize,
                             int fillTop, int fillBottom,
                             int outlineWidth, int outlineTop, int outlineBottom,
                             int pressedFill, int pressedOutline, int normalFill) {

        // Replaces the widget's paint with a TextPaint; fake bold is on until setBold turns it
        // off.
        paint = new TextPaint();
        paint.setFakeBoldText(true);

        this.text = text;

        this.fillTop = fillTop;
        this.fillBottom = fillBottom;

        this.outlineWidth = outlineWidth;
        this.outlineTop = outlineTop;
        this.outlineBottom = outlineBottom;

        this.pressedFill = pressedFill;
        this.pressedOutline = pressedOutline;

        this.normalFill = normalFill;

        paint.setAntiAlias(true);
        paint.setTextSize(textSize);

        // Measured with a plain Paint of the same size, without fake bold. The +0.5 rounds to the
        // nearest pixel: 119.6 gives 120.
        textWidth = (int) (measureText(this.text, textSize) + 0.5);
        autoResize = true;

        Paint.FontMetrics fm = paint.getFontMetrics();
        setWidth(textWidth);
        // ascent -28.5 and descent 7.2 span 35.7, which rounds up to 36, and the +1 makes the
        // height 37.
        setHeight((int) Math.ceil(fm.descent - fm.ascent) + 1);

        this.fixedPress = false;
        this.touchListener.addListener(this);
    }

    @Override
    public void drawBorder(Canvas c, int x, int y) {
        super.drawBorder(c, x, y);

        // Centers the text: width 200 and textWidth 120 shift x by 40.
        x += (getWidth2() - textWidth) / 2;
        Paint.FontMetrics fm = paint.getFontMetrics();

        if (!touchable) {
            paint.setStrokeWidth(0.0f);
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(null);
            paint.setColor(normalFill);

            // The baseline is at y - ascent; ascent is negative, so the text's top sits at y.
            c.drawText(text, x, y - fm.ascent, paint);
        } else if (pressed) {
            if (outlineWidth > 0) {   // Skip if outline width = 0
                paint.setStrokeWidth(outlineWidth);
                paint.setStyle(Paint.Style.STROKE);
                paint.setShader(null);
                paint.setColor(pressedOutline);
                c.drawText(text, x, y - fm.ascent, paint);
            }

            // The outline is drawn first and the fill over it, so the fill covers the inner half
            // of the stroke and an outline shows around the glyphs.
            paint.setStrokeWidth(0.0f);
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(null);
            paint.setColor(pressedFill);

            c.drawText(text, x, y - fm.ascent, paint);
        } else {
            if (outlineWidth > 0) {
                paint.setStrokeWidth(outlineWidth);
                paint.setStyle(Paint.Style.STROKE);
                // Equal end colors use a plain color instead of building a gradient.
                if (outlineTop == outlineBottom) {
                    paint.setShader(null);
                    paint.setColor(outlineTop);
                } else {
                    // The gradient runs from the widget's top at y to its bottom and is clamped
                    // beyond those points.
                    LinearGradient shader = new LinearGradient(
                            x, y, x, y + getHeight2(),
                            this.outlineTop, this.outlineBottom,
                            Shader.TileMode.CLAMP);
                    paint.setShader(shader);
                }
                c.drawText(text, x, y - fm.ascent, paint);
            }

            // Each pass resets style, shader and color, because one paint is shared across passes
            // and frames.
            paint.setStrokeWidth(outlineWidth);
            paint.setStyle(Paint.Style.FILL);
            if (fillTop == fillBottom) {
                paint.setShader(null);
                paint.setColor(fillTop);
            } else {
                LinearGradient shader = new LinearGradient(
                        x, y, x, y + getHeight2(),
                        this.fillTop, this.fillBottom,
                        Shader.TileMode.CLAMP);
                paint.setShader(shader);
            }

            c.drawText(text, x, y - fm.ascent, paint);
        }
    }

    @Override
    public String getText() {
        return text;
    }

    public void setBold(boolean bold) {
        paint.setFakeBoldText(bold);
    }

    @Override
    public void setText(String text) {
        this.text = text;
        // Uses the same rounding as the constructor; only the width follows the text, and the
        // height stays.
        textWidth = (int) (measureText(this.text, paint.getTextSize()) + 0.5);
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

    @Override
    public boolean onPress(Widget sender, int x, int y) {
        // Returning true lets the dispatcher go on to later listeners.
        if (!fixedPress) {
            pressed = true;
        }
        return true;
    }

    @Override
    public boolean onMove(Widget sender, int x, int y) {
        return true;
    }

    @Override
    public boolean onRelease(Widget sender, int x, int y) {
        if (!fixedPress) {
            pressed = false;
        }
        return true;
    }
}

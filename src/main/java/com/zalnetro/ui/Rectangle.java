/*
 * Integer rectangle for UI layout and clipping whose public origin and size fields are mutable,
 * with every edge computed from them on each call. The static intersect and union build new
 * Rectangles from the max and min of the edges, and the instance methods delegate to them with
 * this as the first operand. overlaps rests on intersect plus isEmpty. toRect and toRectF convert
 * to Android's left, top, right, bottom form.
 */
package com.zalnetro.ui;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Rectangle stored as origin plus size, with exclusive right and bottom edges. Constructors that
 * take a Point or GridPoint copy it, and null gives zeros.
 */
public class Rectangle implements Cloneable {

    /**
     * Every constructor stores a fresh Point, so later edits here never touch the Point a caller
     * passed in.
     */
    public Point origin;
    /**
     * x is the width and y the height; nothing stops them from being zero or negative.
     */
    public GridPoint size;

    /**
     * Sizes are stored as given, without checks; for example (10, 20, 30, 40) spans x 10 to 40 and
     * y 20 to 60.
     */
    public Rectangle(int x, int y, int width, int height) {
        origin = new Point(x, y);
        size = new GridPoint(width, height);
    }

    public Rectangle(int x, int y, GridPoint size) {
        this.origin = new Point(x, y);
        this.size = size != null ? new GridPoint(size.x, size.y) : new GridPoint(0, 0);
    }

    public Rectangle(Point p, GridPoint size) {
        this.origin = p != null ? new Point(p.x, p.y) : new Point(0, 0);
        this.size = size != null ? new GridPoint(size.x, size.y) : new GridPoint(0, 0);
    }

    public Rectangle(Point p, int width, int height) {
        this.origin = p != null ? new Point(p.x, p.y) : new Point(0, 0);
        this.size = new GridPoint(width, height);
    }

    public Rectangle() {
        this(0, 0, 0, 0);
    }

    /**
     * A null region gives an empty region at (0,0).
     */
    public Rectangle(Rectangle region) {
        // Delegates to the Point and GridPoint constructor, which copies both, so the new
        // Rectangle shares no objects with region.
        this(region != null ? region.origin : new Point(0, 0),
            region != null ? region.size : new GridPoint(0, 0));
    }

    public int getX() {
        return origin.x;
    }

    public int getY() {
        return origin.y;
    }

    /**
     * Exclusive edge: x 10 with width 30 gives 40, the first column outside.
     */
    public int getRight() {
        return origin.x + size.x;
    }

    public int getBottom() {
        return origin.y + size.y;
    }

    public int getWidth() {
        return size.x;
    }

    public int getHeight() {
        return size.y;
    }

    /**
     * Negative sizes, such as those intersect returns, also count as empty.
     */
    public boolean isEmpty() {
        return size.x <= 0 || size.y <= 0;
    }

    /**
     * A null p throws NullPointerException, since its coordinates are read directly.
     */
    public boolean contains(Point p) {
        // Half-open bounds: a point lying exactly on getRight() or getBottom() is outside.
        return p.x >= getX() && p.x < getRight()
            && p.y >= getY() && p.y < getBottom();
    }

    public boolean contains(int x, int y) {
        // Same half-open test as contains(Point); for x 10 and width 30, x 39 is inside and x 40
        // outside.
        return x >= getX() && x < getRight()
            && y >= getY() && y < getBottom();
    }

    /**
     * Neither operand changes; the result is always a new Rectangle.
     */
    public Rectangle intersect(Rectangle r2) {
        return intersect(this, r2);
    }

    public Rectangle union(Rectangle r2) {
        return union(this, r2);
    }

    public boolean overlaps(Rectangle r2) {
        return overlaps(this, r2);
    }

    /**
     * Android's Rect also takes right and bottom as exclusive, so the edges pass over unchanged; a
     * negative-size intersect result gives a Rect with right below left.
     */
    public Rect toRect() {
        return new Rect(getX(), getY(), getRight(), getBottom());
    }

    public RectF toRectF() {
        return new RectF(getX(), getY(), getRight(), getBottom());
    }

    /**
     * The intersection of two Rectangles, or an empty region if they do not intersect.
     */
    public static Rectangle intersect(Rectangle r1, Rectangle r2) {
        // Disjoint regions give a zero or negative size. For example, x ranges [0,10) and [20,30)
        // give x0 20 and width -10, so test isEmpty rather than null.
        int x0 = Math.max(r1.getX(), r2.getX());
        int y0 = Math.max(r1.getY(), r2.getY());
        int x1 = Math.min(r1.getRight(), r2.getRight());
        int y1 = Math.min(r1.getBottom(), r2.getBottom());
        // With overlap, for example [0,10) and [5,20), x0 is 5 and x1 is 10, so the width is 5.
        return new Rectangle(x0, y0, x1 - x0, y1 - y0);
    }

    /**
     * The smallest region that completely encloses the two given Rectangles.
     */
    public static Rectangle union(Rectangle r1, Rectangle r2) {
        // Any gap between the two regions is included. For example, [0,10) and [20,30) give
        // [0,30).
        int x0 = Math.min(r1.getX(), r2.getX());
        int y0 = Math.min(r1.getY(), r2.getY());
        int x1 = Math.max(r1.getRight(), r2.getRight());
        int y1 = Math.max(r1.getBottom(), r2.getBottom());
        // Empty operands are not skipped: a zero-size Rectangle at (100,100) still stretches the
        // union out to that point.
        return new Rectangle(x0, y0, x1 - x0, y1 - y0);
    }

    /**
     * Edges that only touch do not overlap: [0,10) and [10,20) intersect with width 0.
     */
    public static boolean overlaps(Rectangle r1, Rectangle r2) {
        // The regions overlap when they share at least one point, that is when their
        // intersection is not empty.
        return !intersect(r1, r2).isEmpty();
    }
}

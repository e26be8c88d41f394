/*
 * Base node of the widget tree, where each widget's bounds are kept in its parent's coordinates.
 * drawTree clips to a given area and draws this widget and then its visible children, moving the
 * clip and offset into each child's coordinates. touchDown records the path of hit widgets, from
 * the root down, in a static press stack. touchMove and touchUp walk that stack to deliver moves
 * and releases, and touchUp also runs the filter chain of each widget released inside its bounds.
 * The stack is shared by all widgets, so one touch sequence is tracked at a time.
 */
package com.zalnetro.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Region;

import com.zalnetro.GameApp;

import java.util.Stack;
import java.util.Vector;

public class Widget {
	public static boolean debugBounds = false;
	/**
	 * Holds the widgets hit by the current press, outermost first; touchDown clears it and touchUp
	 * empties it when done.
	 */
	protected static Stack<Widget> pressStack = new Stack<Widget>();
	protected boolean touchable;
	protected boolean visible;
	protected Widget parent = null;
	/**
	 * Kept in drawing order: later children are drawn on top and are checked first for touches.
	 */
	protected Vector<Widget> children = null;
	protected Rectangle bounds;
	protected Paint paint = null;
	protected EventDispatcher touchListener;
	public TouchFilterChain eventListener;

	public Widget() {
		touchable = true;
		visible = true;
		children = new Vector<Widget>();
		bounds = new Rectangle(0, 0, 0, 0);
		paint = new Paint();
		touchListener = new EventDispatcher();
		eventListener = new TouchFilterChain();
	}

	public static GridPoint getScreenBounds() {
    	return new GridPoint(getScreenWidth(), getScreenHeight());
	}
	
	public static int getScreenWidth() {
		return GameApp.activity.getDesignWidth();
	}
	
	public static int getScreenHeight() {
		return GameApp.activity.getDesignHeight();
	}
	
	protected void drawBorder(Canvas canvas, int offsetX, int offsetY) {
		if (debugBounds) {
			GameApp.paint.setColor(0xFFFF0000);
			GameApp.paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(new Rectangle(offsetX, offsetY, getWidth2(),
					getHeight2()).toRect(), GameApp.paint);
		}
	}

	public void drawTree(Canvas canvas, int offsetX, int offsetY,
			Rectangle clipArea) {
		if (!visible) {
			return;
		}
		
		// Clip edges are given as left, top, right and bottom, so each right or bottom edge is the
		// origin plus the size, shifted by the offset. In debug mode no clip is set, so outlines
		// outside the area still show.
		if (!debugBounds) {
			canvas.clipRect(clipArea.origin.x + offsetX, clipArea.origin.y
					+ offsetY, clipArea.size.x + offsetX + clipArea.origin.x,
					clipArea.size.y + offsetY + clipArea.origin.y,
					Region.Op.REPLACE);
		}
		
		drawBorder(canvas, offsetX, offsetY);
		
		int size = children.size();
		for (int i = 0; i < size; i++) {
			Widget child = children.get(i);
			if (child.visible) {
				// Clip area and child bounds are both in this widget's coordinates, so the overlap
				// is then shifted by the child's origin: a clip of (0,0,100,100) and a child at
				// (80,10) sized 40x20 give (80,10,20,20), which becomes (0,0,20,20) for the child.
				Rectangle childArea = clipArea.intersect(child.bounds);
				if (!childArea.isEmpty() || debugBounds) {
					childArea.origin.x -= child.bounds.origin.x;
					childArea.origin.y -= child.bounds.origin.y;
					child.drawTree(canvas, child.bounds.getX() + offsetX, 
							child.bounds.getY() + offsetY, childArea);
				}
			}
		}
	}

	public void draw(Canvas canvas) {
		drawTree(canvas, 0, 0, bounds);
	}

	public void drawWithClip(Canvas canvas, Rectangle clipArea) {
		drawTree(canvas, 0, 0, clipArea);
	}

	/**
	 * Adds each ancestor's origin but not this widget's own, so the point is taken in the same
	 * coordinates as this widget's bounds; the given point is changed in place and returned.
	 */
	protected Point toGlobal(Point point) {
		if (parent != null) {
			point.x += parent.bounds.origin.x;
			point.y += parent.bounds.origin.y;
			return parent.toGlobal(point);
		} else {
			return point;
		}
	}

	protected Point toLocal(Point point) {
		if (parent != null) {
			point.x -= parent.bounds.origin.x;
			point.y -= parent.bounds.origin.y;
			return parent.toLocal(point);
		} else {
			return point;
		}
	}

	public boolean addChild(Widget child) {
		boolean result;
		// A widget already in a tree is refused, so a child has to be removed from its parent
		// before it can be added again.
		if ((child != null) && (child.parent == null)) {
			children.add(child);
			child.parent = this;
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	public boolean addChildAtBottom(Widget child) {
		boolean result = false;
		if ((child != null) && (child.parent == null)) {
			// Index 0 is drawn first, so this child is drawn under its siblings and checked for
			// touches last.
			children.insertElementAt(child, 0);
			child.parent = this;
			result = true;
		}
		return result;
	}

	/**
	 * Returns true only if the child was in this widget's list.
	 */
	public boolean removeChild(Widget child) {
		boolean result = false;

		if ((child != null) && (child.parent != null)) {
			child.parent = null;
			result = children.remove(child);
		}

		return result;
	}

	private boolean dispatchTouchDown(Widget widget, int ax, int ay) {
		pressStack.push(widget);
		if ((widget.touchListener != null)
				&& widget.touchListener.dispatchPress(widget, ax, ay)) {
			// Children are checked from the topmost down, and only the first visible, touchable
			// child that holds the point gets the press, with the point moved into that child's
			// coordinates.
			for (int i = widget.children.size() - 1; i >= 0; --i) {
				Widget child = widget.children.elementAt(i);
				if ((child != null) && (child.visible) && (child.touchable)) {
					if (child.bounds.contains(ax, ay)) {
						if (!dispatchTouchDown(child, ax - child.getX(), ay
								- child.getY())) {
							return false;
						}
						break;
					}
				}
			}
		}
		return true;
	}

	// 遍历view树，并进行onTouch回调处理
	public boolean touchDown(int x, int y) {
		// Each new press starts a fresh path.
		pressStack.clear();
		return dispatchTouchDown(this, x, y);
	}

	// up release
	public boolean touchUp(int x, int y) {
		Widget widget;
		int size = pressStack.size();
		for (int i = 0; i < size; ++i) {
			widget = pressStack.elementAt(i);
			// The stack runs from the root down, so x and y are first in the widget's parent
			// coordinates and are then moved into its own: a release at (60,30) over a child at
			// (50,20) reaches that child as (10,10).
			int localX = x - widget.bounds.getX();
			int localY = y - widget.bounds.getY();
			if (widget.touchListener != null) {
				// Every widget on the path gets the release, even when the finger left it; the
				// filter chain below runs only when it ends inside.
				widget.touchListener.dispatchRelease(widget, localX, localY);
			}
			// bounds位于父坐标系，用偏移前的坐标判断
			if ((widget.bounds.contains(x, y)) && (widget.eventListener != null)) {
				if (widget.eventListener.allPass(widget, localX, localY)) {

				}
			}
			x = localX;
			y = localY;
		}
		pressStack.clear();
		return true;
	}

	// move
	public boolean touchMove(int x, int y) {
		for (int i = 0; i < pressStack.size(); ++i) {
			Widget widget = pressStack.get(i);
			// Like touchUp, each widget's origin is taken off before its dispatch, so moves arrive
			// in that widget's own coordinates.
			x -= widget.getX();
			y -= widget.getY();
			if (widget.touchListener != null) {
				widget.touchListener.dispatchMove(widget, x, y);
			}
		}
		return true;
	}

	public Rectangle getBounds() {
		return bounds;
	}

	public void onLayout(){
		
	}

	public void setTouchable(boolean value) {
		touchable = value;
	}

	public void setVisible(boolean value) {
		visible = value;
	}

	public boolean isTouchable() {
		return touchable;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setX(int x) {
		bounds.origin.x = x;
	}

	public int getX() {
		return bounds.origin.x;
	}

	public void setY(int y) {
		bounds.origin.y = y;
	}

	public int getY() {
		return bounds.origin.y;
	}

	public void setWidth(int width) {
		bounds.size.x = width;
	}

	public int getWidth2() {
		return bounds.size.x;
	}

	public int getRight() {
		return bounds.origin.x + bounds.size.x;
	}

	public void setHeight(int height) {
		bounds.size.y = height;
	}

	public int getBottom() {
		return bounds.origin.y + bounds.size.y;
	}

	public int getHeight2() {
		return bounds.size.y;
	}
}

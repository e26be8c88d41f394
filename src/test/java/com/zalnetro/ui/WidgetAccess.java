/*
 * Converts the centre of a widget's own rectangle into global canvas coordinates, for tests that
 * tap it.
 */
package com.zalnetro.ui;

import android.graphics.Point;

/** Test access to a widget's place on the design canvas. */
public final class WidgetAccess {
	public static int[] centre(Widget w) {
		Point p = w.toGlobal(new Point(w.getX() + w.getWidth2() / 2, w.getY() + w.getHeight2() / 2));
		return new int[] {p.x, p.y};
	}
}

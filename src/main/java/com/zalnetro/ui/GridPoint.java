package com.zalnetro.ui;

/**
 * Mutable integer x/y pair; the no-argument form starts at (0, 0).
 */
public class GridPoint implements Cloneable {
	public int x, y;
	
	public GridPoint() {
		this(0, 0);
	}
	
	public GridPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}
}

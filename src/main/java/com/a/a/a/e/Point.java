/*
 * Holds an x, y pair, and the array constructor keeps the caller's array itself.
 */
package com.a.a.a.e;

public final class Point {
	
	public int[] coords = new int[2];
	
	public Point(int x, int y) {
		this.coords[0] = x;
		this.coords[1] = y;
	}
	
	public Point(int[] point) {
		this.coords = point;
	}
}

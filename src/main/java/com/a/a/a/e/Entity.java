/*
 * Abstract game object with current and base coordinates plus init, update and draw hooks.
 */
package com.a.a.a.e;

import javax.microedition.lcdui.Graphics;

public abstract class Entity {
	
	public int x, y, baseX, baseY;
	
	public abstract void init();

	public abstract void update();
	
	public abstract void draw(Graphics g);
}

package com.a.a.a;

import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

// Shared services of the engine: log, frame time, random numbers, back buffer size, picture loading and drawing, text box.
public final class AppLog {
	public static boolean enabled = false;

	public static long currentTime;

	public static Hashtable cache = new Hashtable();

	public static ImageLoader imageLoader = new ImageLoader();

	public static SpriteDrawer spriteDrawer = new SpriteDrawer();

	public static TextBox textBox = new TextBox();

	private static Random generator = new Random();

	private static int width, height;

	public static void log(String text) {
		if (enabled) {
			System.out.println(text);
		}
	}

	// 0 <= r < n
	public static int random(int n) {
		return (generator.nextInt() >>> 1) % n;
	}

	// min <= r < max
	public static int randomRange(int min, int max) {
		return min + random(max - min);
	}

	public static void setSize(int w, int h) {
		width = w;
		height = h;
	}

	public static void drawOverlay(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, width, height);
	}
}

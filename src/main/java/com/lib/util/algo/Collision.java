package com.lib.util.algo;

// Rectangle tests on x, y, width, height.
public final class Collision {

    // The second rectangle lies inside the first.
    public static boolean contains(int x, int y, int w, int h, int x2, int y2, int w2, int h2) {
        return x2 >= x && y2 >= y && x2 + w2 <= x + w && y2 + h2 <= y + h;
    }

    public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }
}

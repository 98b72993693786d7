/*
 * Static holder for settings shared across the program: an image table, kept image ids, a music
 * flag, the screen size, a key layout choice and a game-over flag.
 */
package com.bf.resource;

public final class ResourceTable {
    /**
     * Flat pairs: each file name at an even index is followed by its numeric string at the next
     * odd index.
     */
    public static final String[] imageEntries = {"0.png", "801", "1.png", "277", "10.png", "190", "11.png", "3732", "12.png", "295", "13.png", "790", "14.png", "1296", "15.png", "1581", "16.png", "299", "17.png", "529", "18.png", "268", "19.png", "5132", "2.png", "306", "20.png", "1949", "21.png", "329", "22.png", "1970", "23.png", "188", "24.png", "151", "25.png", "601", "26.png", "587", "27.png", "564", "28.png", "885", "3.png", "762", "30.png", "550", "31.png", "4671", "32.png", "5508", "33.png", "5101", "34.png", "5171", "35.png", "3323", "36.png", "3684", "37.png", "261", "38.png", "7333", "4.png", "168", "5.png", "169", "6.png", "355", "7.png", "521", "8.png", "402", "9.png", "443"};

    public static final int[] keptImageIds = {0, 1, 2, 3};

    public static boolean musicEnabled = false;

    public static int screenWidth = 240;
    public static int screenHeight = 320;
    
    public static int keyLayout = 1;

    public static boolean gameOver = false;
}

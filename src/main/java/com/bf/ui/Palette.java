/*
 * Static tables of RGB colours and integer lookup data shared by the UI. Each colour is a
 * three-element array of red, green and blue values from 0 to 255. UiRenderer.drawMessage passes
 * accentColor and accentShadowColor to the text box as its text colours.
 */
package com.bf.ui;

public final class Palette {
    public static int[] primaryColor = {225, 198, 61};

    public static int[] shadowColor = {126, 29, 20};

    public static int[] accentColor = {225, 198, 61};

    public static int[] accentShadowColor = {126, 29, 20};

    public static int[] highlightColor = {0, 255, 240};

    public static int[] borderColor = {12, 67, 118};

    public static int[] pushableBoxTypes = {6, 8, 11, 4, 8, 11, 7, 8, 7, 6, 6, 6, 11, 11, 12};

    public static int[] itemEffectIds = {2, 3, 4, 5, 6, 7, 8};

    public static int[] iconIds = {31, 32, 33, 34};
    
    /**
     * Four x,y pairs that form the corners of a rectangle spanning x 12 to 324 and y 36 to 348.
     */
    public static int[][] cornerPositions = {{12, 36}, {324, 36}, {12, 348}, {324, 348}};

    public static int startRange = 1;
    public static int startBubbles = 1;


    /**
     * Five rows of three values: the first column falls by 20 per row, the second stays 50 and the
     * third rises by one.
     */
    public static int[][] speedTable = {{110, 50, 3}, {90, 50, 4}, {70, 50, 5}, {50, 50, 6}, {30, 50, 7}};


    static {
        int[][] gradientColors = {{228, 255, 150}, {228, 255, 150}, {220, 225, 119}, {220, 225, 119}, {213, 255, 89},
                {213, 255, 89}, {209, 255, 74}, {209, 255, 74}, {203, 255, 45}};
        int[] teamRedColor = {79, 68, 68};
        int[] teamBlueColor = {255, 201, 38};
        int[] teamYellowColor = {255, 225, 146};
        int[] darkRedColor = {225, 225, 146};
        int[] darkLeafColor = {126, 29, 20};
        int[] darkOrangeColor = {255, 238, 170};
        int[] darkYellowColor = {255, 255, 146};
        int[] darkGoldColor = {126, 29, 20};
        int[] darkViolet = {115, 139, 113};
        int[] darkBlueGray = {38, 90, 13};
        int[] darkSlateGray = {51, 114, 128};
    }
}

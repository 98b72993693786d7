/*
 * Measures how TextBox lays out text with the host's default font: where lines wrap and how stars
 * force breaks. It also checks how the scroll offset in each page record is clamped, kept for the
 * same text and reset for new text. The final drawText argument picks the record that getPage
 * returns, and that same array reflects later calls.
 */
package com.bf;

import com.a.a.a.TextBox;
import com.a.a.a.engine.Phone;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TextBoxTest {
    private static Graphics g;
    private static int lineHeight;

    @BeforeClass
    public static void host() {
        Phone.start();
        g = Image.createImage(240, 320).getGraphics();
        lineHeight = g.getFont().getHeight();
    }

    @Test
    public void wrapsChineseAtAnyCharacterOtherWordsAtSpacesAndBreaksAtStars() {
        TextBox box = new TextBox();
        Font font = g.getFont();
        String chinese = "极乐泡泡大作战极乐泡泡大作战极乐泡泡大作战";
        int width = font.stringWidth("极乐泡泡大") + 1;
        box.drawText(g, chinese, 0, 0, width, null, null, 0, 0);
        // 21 characters at five per line give four full lines and one line holding a single
        // character.
        assertEquals(5, box.getPage(0)[3]);

        box.drawText(g, "one two three", 0, 0, font.stringWidth("one two") + 1, null, null, 0, 1);
        assertEquals(2, box.getPage(1)[3]);

        box.drawText(g, "a*b**c", 0, 0, 200, null, null, 0, 2);
        // The double star yields an empty line, so a, b, blank, c make four.
        assertEquals("a blank line between b and c", 4, box.getPage(2)[3]);
    }

    @Test
    public void scrollStaysWithinTheLinesAndANewTextStartsAtTheTop() {
        TextBox box = new TextBox();
        String text = "1*2*3*4*5*6";
        box.drawText(g, text, 0, 0, 200, 2 * (lineHeight + 1), null, null, 1, 0);
        int[] page = box.getPage(0);
        assertEquals(2, page[2]);
        // Six star-separated lines with two visible leave first-line positions 0 to 4, so scroll
        // clamps -1 to 0 and 10 to 4.
        assertEquals("first lines 0 to 4", 5, page[1]);
        box.scroll(0, -1);
        assertEquals(0, page[0]);
        box.scroll(0, 10);
        assertEquals(4, page[0]);
        box.drawText(g, text, 0, 0, 200, 2 * (lineHeight + 1), null, null, 1, 0);
        assertEquals("same text keeps its place", 4, page[0]);
        box.drawText(g, "x*y*z", 0, 0, 200, 2 * (lineHeight + 1), null, null, 1, 0);
        assertEquals(0, page[0]);
        box.scroll(0, 1);
        box.reset();
        assertEquals(0, page[0]);
        // For x*y*z, three lines with two visible give positions 0 and 1, so reset keeps that
        // count of 2 and zeroes the offset.
        assertEquals(2, page[1]);
    }
}

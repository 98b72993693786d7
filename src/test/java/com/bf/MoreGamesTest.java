/*
 * Chooses the menu entry after new game, with continue skipped, and checks that the MIDlet ends
 * and that the link is printed by the host.
 */
package com.bf;

import com.a.a.a.engine.Phone;
import com.bf.midlet.BF_MIDlet;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static com.a.a.a.engine.Phone.*;

public class MoreGamesTest {

    @Test
    public void moreGamesAsksTheHostToOpenTheLinkAndExits() {
        Phone.start();
        ByteArrayOutputStream output = Phone.output();
        // With no save, DOWN from new game skips continue and lands on entry 2.
        press(DOWN);
        press(FIRE);
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != BF_MIDlet.instance, 5000);
        waitFor("the link", () -> output.toString().contains("http://portal.example/gamecms/go/jpgd"), 5000);
    }
}

package com.bf;

import com.a.a.a.engine.Phone;
import com.bf.midlet.BF_MIDlet;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static com.a.a.a.engine.Phone.*;
import static org.junit.Assert.assertTrue;

public class MoreGamesTest {

    @Test
    public void moreGamesAsksTheHostToOpenTheLinkAndExits() {
        Phone.start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(output, true));
        try {
            press(DOWN);
            press(FIRE);
            waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != BF_MIDlet.instance, 5000);
            waitFor("the link", () -> output.toString().contains("http://portal.example/gamecms/go/jpgd"), 5000);
        } finally {
            System.setOut(out);
        }
    }
}

/*
 * From the main menu, exit asks for confirmation and then shows a prompt about the link; BACK on
 * that prompt ends the MIDlet, and nothing printed afterwards may contain the link.
 */
package com.bf;

import com.a.a.a.engine.Phone;
import com.bf.game.ResourceLoader;
import com.bf.midlet.BF_MIDlet;
import com.bf.resource.GameState;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static com.a.a.a.engine.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class ExitTest {

    @Test
    public void exitAsksThenBackOnTheLinkPromptExitsWithoutTheLink() {
        Phone.start();
        ByteArrayOutputStream output = Phone.output();
        // UP from new game wraps round to exit.
        press(UP);
        press(FIRE);
        assertEquals("exit prompt", 1, GameState.pendingState);
        press(CONFIRM);
        assertEquals("link prompt", 4, GameState.pendingState);
        // The prompt picture has to be loaded while the link prompt shows.
        assertNotNull(ResourceLoader.promptImage);
        press(BACK);
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != BF_MIDlet.instance, 5000);
        sleep(500);
        assertFalse(output.toString().contains("portal.example"));
    }
}

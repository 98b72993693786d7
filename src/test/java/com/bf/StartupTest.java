/*
 * Starts the host and checks the scene order it records: splash, loader, splash again, menu. The
 * menu must then open on entry 0 in state -1, with its entry images and the exit prompt already
 * loaded.
 */
package com.bf;

import com.a.a.a.engine.Phone;
import com.a.a.a.f.ImageCache;
import com.bf.game.MenuScene;
import com.bf.game.ResourceLoader;
import com.bf.game.SplashScene;
import com.bf.resource.GameState;

import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class StartupTest {

    @Test
    public void loadingScreenHandsOverToTheMainMenu() {
        Phone.start();
        assertEquals(Arrays.asList(SplashScene.class, ResourceLoader.class, SplashScene.class, MenuScene.class), Phone.seen);
        assertEquals(-1, GameState.state);
        assertEquals(0, GameState.selection);
        assertNotNull("menu entries", ImageCache.images[15]);
        assertNotNull("exit prompt", ResourceLoader.promptImage);
    }
}

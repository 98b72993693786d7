/*
 * Runs one match and the screens around it, all selected by shared static GameState fields: screen
 * picks the page, subState 0 or 1 lays an exit or purchase dialog over it, option picks an in-game
 * menu page and selected holds that menu's cursor. update reacts to input, lateUpdate rebuilds the
 * per-tile occupancy and collision grids and advances timers, onIdle keeps music in step and
 * animates tiles, and paint draws the current page and then its overlays. initLevel must run
 * before the per-frame methods, because buildBoard creates the cells grid and the three Effect
 * sprites that they use. Money comes from GameConfig when the board is built and is written back
 * only when the result screen is confirmed.
 */
package com.bf.game;

import com.a.a.a.AppLog;
import com.a.a.a.c.MapData;
import com.a.a.a.e.Entity;
import com.a.a.a.effect.EffectLoader;
import com.a.a.a.engine.GameEngine;
import com.a.a.a.engine.Scene;
import com.a.a.a.f.ImageCache;
import com.a.a.a.g.SpriteAnimation;
import com.a.a.a.g.SpriteData;
import com.game.core.engine.sprite.SpriteBank;
import com.game.util.tools.ImageDrawer;
import com.bf.actor.Grid;
import com.bf.actor.Npc;
import com.bf.actor.PathSprite;
import com.bf.actor.Soldier;
import com.bf.audio.Audio;
import com.bf.audio.SoundPlayer;
import com.bf.c.actor.CollisionMap;
import com.bf.c.actor.MapState;
import com.bf.c.actor.PacMan;
import com.bf.c.map.TileMap;
import com.bf.config.GameConfig;
import com.bf.config.GamePreConfig;
import com.bf.effect.Effect;
import com.bf.midlet.BF_MIDlet;
import com.bf.resource.GameState;
import com.bf.resource.ResourceTable;
import com.bf.ui.GameTexts;
import com.bf.ui.Palette;
import com.bf.ui.UiRenderer;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameScreen extends Scene {

    /**
     * Level index that TileMap.init loads. It is drawn as level + 1 during the drop-in, and when
     * it is above zero the drop-in leads to the shop instead of straight into play.
     */
    public int level;
    /**
     * Coin balance. buildBoard loads it from GameConfig, a purchase lowers it, and it is saved
     * back on screen 6.
     */
    public int money;
    /**
     * Pending music choice on menu page 1. setSubState(1) copies it from
     * ResourceTable.musicEnabled, the 65536 input discards it, and only the 32768 input writes it
     * back.
     */
    private boolean musicOn;
    /**
     * Each lateUpdate on screen 4 lowers this by one, and it stops at zero.
     */
    public int cooldown;
    /**
     * Every actor on the board. buildBoard refills it with four PacMan actors, and spawnItems
     * appends PathSprite actors.
     */
    public Vector entities;
    /**
     * One bucket per map tile, sized mapRows by mapCols in buildBoard. Each lateUpdate empties
     * every bucket and places each entity in the tile that holds its base point.
     */
    public Vector[][] cells;
    /**
     * PacMan entities gathered again on each lateUpdate from entities.
     */
    public Vector players;
    /**
     * PathSprite entities gathered again on each lateUpdate from entities.
     */
    public Vector items;
    /**
     * Full-screen backdrop sprite. Each page sets a different state on it before drawing, for
     * example 0 for the drop-in and 3 for the shop.
     */
    private Effect mainSprite;
    /**
     * Highlight drawn over the chosen row of the in-game menu.
     */
    private Effect selectSprite;
    /**
     * Marker that shows the on or off choice on the music page.
     */
    private Effect toggleSprite;
    /**
     * Life count loaded from GamePreConfig in buildBoard and drawn in the top panel.
     */
    public int lives;

    /**
     * Vertical offsets for the level number drop-in animation.
     */
    private int[] bounceTable = {
            -160, -160, -160, -160, -160, -140, -120, -100, -80, -60, -40, -20, 17, -16, 12, -8, 3, -2, 1, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0
    };
    /**
     * Position in bounceTable. It moves forward once per lateUpdate on screen 2. The table has 30
     * entries, so the drop-in lasts 30 late updates before the index wraps to 0 and the screen
     * changes.
     */
    private int bounceIndex;
    /**
     * AppLog.currentTime at the last countdown step on screen 7.
     */
    private long lastTickTime;
    /**
     * Amount of AppLog.currentTime that must pass between countdown steps.
     */
    private int tickInterval;

    /**
     * Value shown on screen 7. setScreen(7) sets it to 10, and when it reaches 0 the saved
     * progress is reset and the game returns to the menu.
     */
    private int countdown;
    /**
     * Late updates counted since stopTime began the current pause.
     */
    private int pauseTicks;
    /**
     * Number of paused late updates on screen 4 before timeStopped clears on its own.
     */
    private int pauseDuration;
    /**
     * Set by stopTime and cleared by lateUpdate once pauseTicks reaches pauseDuration.
     */
    public boolean timeStopped;

    /**
     * Image ids, wrapped as Integer, that are passed to ImageCache.load and ImageCache.unload.
     */
    private Vector imageList;
    /**
     * Image ids that every level loads. initLevel copies them into imageList.
     */
    private int[] itemIds;
    /**
     * Three shop indices shown side by side. The middle one, queue[1], is the item on offer and
     * indexes GameTexts.shopItems. setScreen(5) creates the array, and shiftQueue rotates it.
     */
    private int[] queue;
    private int pendingCount;
    /**
     * Highest shop index. queue entries wrap between 0 and this value, so with 6 there are seven
     * items.
     */
    private int queueLimit;
    /**
     * Time that must pass between steps of the top panel slide.
     */
    private int repeatDelay;
    private long lastRepeatTime;
    /**
     * Pixels the top panel moves per slide step.
     */
    private int scrollStep;
    /**
     * Vertical shift of the top HUD panel, kept between panelMinY and 0. It is added to every y
     * coordinate in that panel.
     */
    private int panelOffsetY;
    /**
     * Lowest panelOffsetY, reached when the panel is slid out above the screen.
     */
    private int panelMinY;
    /**
     * Target of the top panel slide: true slides it down to 0, false slides it up to panelMinY.
     */
    public boolean panelOpen;
    /**
     * Time that must pass between steps of the bottom bar slide.
     */
    private int slideDelay;
    private long lastSlideTime;
    /**
     * Pixels the bottom bar moves per slide step.
     */
    private int slideStep;
    /**
     * Downward shift of the bottom item bar, kept between 0 and slideMax. Larger values push it
     * below the screen.
     */
    private int slideOffset;
    /**
     * Largest slideOffset, reached when the bar is fully hidden.
     */
    private int slideMax;
    /**
     * Target of the bottom bar slide: true brings it back to offset 0, false pushes it to
     * slideMax.
     */
    public boolean slideOpen;
    /**
     * Index into GameTexts.introTexts for the text shown on screen 1.
     */
    private int introIndex;

    /**
     * Sets counters and slide limits only. queue is created by setScreen(5), and cells and the
     * three sprites by buildBoard, so those are null until then.
     */
    public GameScreen() {
        this.level = 0;
        this.money = 0;
        this.cooldown = 0;
        this.entities = new Vector();
        this.players = new Vector();
        this.items = new Vector();
        this.lastTickTime = 0L;
        this.tickInterval = 1000;
        this.countdown = 10;
        this.pauseDuration = 60;
        this.imageList = new Vector();
        this.itemIds = new int[]{4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 16, 18, 19, 20, 21, 22, 23, 24, 25, 26, 35, 36, 37};
        this.pendingCount = 0;
        this.queueLimit = 6;
        this.repeatDelay = 20;
        this.scrollStep = 10;
        this.panelOffsetY = 0;
        this.panelMinY = -70;
        this.panelOpen = true;
        this.slideDelay = 20;
        this.slideStep = 10;
        this.slideOffset = 0;
        this.slideMax = 45;
        this.slideOpen = true;
        this.introIndex = 0;
    }

    public final void update() {
        // A dialog in subState 0 or 1 takes every input, so page input is handled only when no
        // dialog is open.
        switch (GameState.subState) {
            // exit confirmation
            case 0:
                // 32768 confirms leaving to the menu, and 65536 just closes the dialog.
                if (wasPressed(32768)) {
                    GameState.subState = -1;
                    exitToMenu();
                    return;
                } else if (wasPressed(65536)) {
                    GameState.subState = -1;
                    return;
                }
                break;
            // purchase confirmation
            case 1:
                if (wasPressed(32768)) {
                    GameState.subState = -1;
                    int cost;
                    // The price is the trimmed second column of the offered item's text row. Text
                    // that is not a number makes Integer.parseInt throw NumberFormatException. A
                    // price equal to money is allowed and leaves the balance at 0.
                    if ((cost = Integer.parseInt(GameTexts.shopItems[queue[1]][1].trim())) > money) {
                        UiRenderer.instance.showMessage(GameTexts.purchaseMessages[0]);
                        return;
                    }
                    // When all three item slots are already filled, message 1 is shown and nothing
                    // is charged.
                    if (GamePreConfig.getInstance().getPrimary() != -1 &&
                        GamePreConfig.getInstance().getSecondary() != -1 &&
                        GamePreConfig.getInstance().getTertiary() != -1) {
                        UiRenderer.instance.showMessage(GameTexts.purchaseMessages[1]);
                        return;
                    }
                    // The item goes into the first empty slot in the order primary, secondary,
                    // tertiary. For example, with the primary slot holding 2 and the other two
                    // empty, buying item 5 fills the secondary slot.
                    if (GamePreConfig.getInstance().getPrimary() == -1) {
                        GamePreConfig.getInstance().setPrimary(queue[1]);
                    } else if (GamePreConfig.getInstance().getSecondary() == -1) {
                        GamePreConfig.getInstance().setSecondary(queue[1]);
                    } else if (GamePreConfig.getInstance().getTertiary() == -1) {
                        GamePreConfig.getInstance().setTertiary(queue[1]);
                    }
                    UiRenderer.instance.showMessage(GameTexts.purchaseMessages[2]);
                    // Money is taken only after a slot has been filled. An early return for a low
                    // balance or full slots leaves it unchanged.
                    money -= cost;
                    return;
                } else if (wasPressed(65536)) {
                    GameState.subState = -1;
                    return;
                }
                break;
            default:
                switch (GameState.screen) {
                    case 1:
                        if (wasPressed(32768)) {
                            int[] page;
                            // When element 0 of page info plus one reaches element 1, the next
                            // intro text is chosen. After the last text the index wraps to 0 and
                            // play moves to the drop-in screen. The scroll below runs in both
                            // cases.
                            if ((page = AppLog.textBox.getPage(0))[0] + 1 >= page[1]) {
                                introIndex++;
                                if (introIndex >= GameTexts.introTexts.length) {
                                    introIndex = 0;
                                    setScreen(2);
                                }
                            }
                            AppLog.textBox.scroll(0, 1);
                            return;
                        } else if (wasPressed(65536)) {
                            // 65536 skips the rest of the intro and goes straight to the drop-in.
                            setScreen(2);
                            return;
                        }
                        break;

                    case 2:
                        // The drop-in takes no input. lateUpdate ends it.
                        return;

                    case 4:
                        // Every entity updates each frame during play, before the 65536 input is
                        // checked to open the in-game menu.
                        for (int i = 0; i < entities.size(); i++) {
                            Entity e = (Entity) entities.elementAt(i);
                            e.update();
                        }
                        if (wasPressed(65536)) {
                            setScreen(9);
                            return;
                        }
                        break;

                    case 5:
                        if (wasPressed(32768)) {
                            // This only raises the purchase dialog. The subState 1 branch above
                            // does the actual buying.
                            GameState.subState = 1;
                            return;
                        } else if (wasPressed(65536)) {
                            setScreen(4);
                            return;
                        } else if (wasPressed(4096) || wasPressed(16)) {
                            // Both inputs of each pair turn the shop carousel, toward lower
                            // indices here and toward higher ones below.
                            shiftQueue(-1);
                            return;
                        } else if (wasPressed(8192) || wasPressed(64)) {
                            shiftQueue(1);
                            return;
                        }
                        break;

                    case 6:
                        if (wasPressed(32768)) {
                            // Coins are always saved. The stored level moves forward only while
                            // the tutorial is not done. Then the game scene is entered again and
                            // restarts from startGame.
                            GameConfig.getInstance().setCoins(money);
                            if (!GameConfig.getInstance().isTutorialDone()) {
                                GameConfig.getInstance().setLevel(level + 1);
                            }
                            GamePreConfig.getInstance().save();
                            BF_MIDlet.instance.enterGame();
                            startGame(0);
                            return;
                        }
                        break;

                    case 7:
                        if (wasPressed(32768)) {
                            // Both inputs leave screen 7 and wipe saved progress while the
                            // tutorial is not done. Only 32768 also moves the menu scene to state
                            // 7.
                            if (!GameConfig.getInstance().isTutorialDone()) {
                                GameConfig.getInstance().reset();
                                BF_MIDlet.instance.menuScene.changeState(7);
                            }
                            exitToMenu();
                            return;
                        } else if (wasPressed(65536)) {
                            if (!GameConfig.getInstance().isTutorialDone()) {
                                GameConfig.getInstance().reset();
                            }
                            exitToMenu();
                            return;
                        }
                        break;

                    case 8:
                        if (wasPressed(65536)) {
                            // Leaving screen 8 marks the tutorial as done. After that, initLevel
                            // picks random levels.
                            GameConfig.getInstance().setTutorialDone(true);
                            exitToMenu();
                            return;
                        }
                        break;

                    case 9:
                        // option chooses the in-game menu page: 1 is music, 2 is help text, 0 and
                        // 3 take no input, and -1 is the menu list with its cursor.
                        switch (GameState.option) {
                            case 0:
                                return;

                            case 1:
                                if (wasPressed(32768)) {
                                    // Only this branch stores the choice. onIdle then starts or
                                    // releases music to match the new ResourceTable.musicEnabled.
                                    if (musicOn) {
                                        ResourceTable.musicEnabled = true;
                                    } else {
                                        ResourceTable.musicEnabled = false;
                                    }
                                    setSubState(-1);
                                    return;
                                } else if (wasPressed(65536)) {
                                    setSubState(-1);
                                    return;
                                } else if (wasPressed(1024) || wasPressed(4) ||
                                           wasPressed(2048) || wasPressed(256)) {
                                    // Any of the four navigation inputs flips the choice, since
                                    // there are only two values.
                                    musicOn = !musicOn;
                                    return;
                                }
                                break;

                            case 2:
                                if (wasPressed(1024) || wasPressed(4)) {
                                    AppLog.textBox.scroll(0, -1);
                                    return;
                                } else if (wasPressed(2048) || wasPressed(256)) {
                                    AppLog.textBox.scroll(0, 1);
                                    return;
                                } else if (wasPressed(65536)) {
                                    setSubState(-1);
                                    return;
                                }
                                break;

                            case 3:
                                return;

                            default:
                                if (wasPressed(1024) || wasPressed(4)) {
                                    moveCursor(-1);
                                    return;
                                } else if (wasPressed(2048) || wasPressed(256)) {
                                    moveCursor(1);
                                    return;
                                } else if (wasPressed(16384) || wasPressed(32)) {
                                    // The cursor row 0 to 3 becomes the page. setSubState turns 0
                                    // into a return to play and 3 into the exit dialog.
                                    setSubState(GameState.selected);
                                    return;
                                }
                                break;
                        }
                        break;

                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Appends count PathSprite actors at the same point. A count of zero or less adds none. They
     * enter cells and items on the next lateUpdate.
     */
    public final void spawnItems(int count, int x, int y) {
        for (int i = 0; i < count; i++) {
            entities.addElement(new PathSprite(x, y));
        }
    }

    /**
     * Leaves the game scene first, then clears the pending action and reset flag, and sets the
     * menu scene to state -1.
     */
    private static void exitToMenu() {
        BF_MIDlet.instance.enterMenu();
        GameState.pendingAction = -1;
        GameState.resetFlag = 0;
        BF_MIDlet.instance.menuScene.changeState(-1);
    }

    /**
     * Rebuilds the collision grid from scratch on every call, whatever screen is showing: map
     * blocks come first, then actors add their own blocked tiles. After that, the timers of the
     * current screen advance.
     */
    public final void lateUpdate() {
        TileMap.instance.updateScroll();
        // Field 4 of each tile's entry in map layer 0 marks a wall. A nonzero value blocks the
        // tile, and zero frees it again, which clears blocks set by actors on the last call.
        int[][][] maps = MapData.instance.collisionBoxes[0];
        for (int row = 0; row < cells.length; row++) {
            for (int col = 0; col < cells[row].length; col++) {
                cells[row][col].removeAllElements();
                if (maps[row][col][4] != 0) {
                    CollisionMap.collision[row][col] = 1;
                } else {
                    CollisionMap.collision[row][col] = 0;
                }
            }
        }
        players.removeAllElements();
        items.removeAllElements();
        for (int i = 0; i < entities.size(); i++) {
            Entity entity = (Entity) entities.elementAt(i);
            // The tile is found by whole division of the base point. For example, with tileSize 16
            // a baseY of 40 gives row 2. An entity whose base point lies outside the map makes the
            // cells lookup throw ArrayIndexOutOfBoundsException.
            int row = entity.baseY / TileMap.instance.tileSize;
            int col = entity.baseX / TileMap.instance.tileSize;
            cells[row][col].addElement(entity);
            if (entity instanceof PacMan) {
                players.addElement(entity);
            }
            if (entity instanceof PathSprite) {
                items.addElement(entity);
            }
            // An Npc blocks only its own tile.
            if (entity instanceof Npc) {
                CollisionMap.collision[row][col] = 1;
            } else if (entity instanceof Soldier) {
                Soldier soldier = (Soldier) entity;
                if (!soldier.playerOnTop) {
                    // block the soldier's cell and its reach in each direction
                    CollisionMap.collision[row][col] = 1;
                    // Each step d blocks one tile in each direction while d is within that side's
                    // rangeBounds entry (up, down, left, right) and inside the map. For example,
                    // range 2 with bounds {1,2,0,2} at row 5, col 5 blocks (4,5), (6,5), (7,5),
                    // (5,6) and (5,7).
                    for (int d = 1; d <= soldier.range; d++) {
                        if (d <= soldier.rangeBounds[0] && row - d >= 0) {
                            CollisionMap.collision[row - d][col] = 1;
                        }
                        if (d <= soldier.rangeBounds[1] && row + d < TileMap.instance.mapRows) {
                            CollisionMap.collision[row + d][col] = 1;
                        }
                        if (d <= soldier.rangeBounds[2] && col - d >= 0) {
                            CollisionMap.collision[row][col - d] = 1;
                        }
                        if (d <= soldier.rangeBounds[3] && col + d < TileMap.instance.mapCols) {
                            CollisionMap.collision[row][col + d] = 1;
                        }
                    }
                }
            }
        }

        // Timers hold still while a dialog is open.
        switch (GameState.subState) {
            case 0:
                return;

            case 1:
                return;

            default:
                switch (GameState.screen) {
                    case 1:
                        return;

                    case 2:
                        bounceIndex++;
                        if (bounceIndex >= bounceTable.length) {
                            bounceIndex = 0;
                            // After the 30-step drop-in, levels above 0 visit the shop first, and
                            // level 0 goes straight to play.
                            if (level > 0) {
                                setScreen(5);
                            } else {
                                setScreen(4);
                            }
                        }
                        break;

                    case 4:
                        if (cooldown > 0) {
                            cooldown--;
                        }
                        // The pause ends after pauseDuration late updates, 60 by default, counted
                        // only while screen 4 is showing.
                        if (timeStopped) {
                            pauseTicks++;
                            if (pauseTicks >= pauseDuration) {
                                timeStopped = false;
                            }
                        }
                        // Each entity's init runs on every late update during play, after the
                        // entity's own update has run in update.
                        for (int i = 0; i < entities.size(); i++) {
                            Entity entity = (Entity) entities.elementAt(i);
                            entity.init();
                        }
                        return;

                    case 5:
                        return;

                    case 6:
                    case 8:
                        return;

                    case 7:
                        // One countdown step per tickInterval of AppLog.currentTime. At 0 the
                        // saved progress is reset and the game returns to the menu. The case then
                        // falls through to the default break.
                        if (AppLog.currentTime - lastTickTime >= tickInterval) {
                            lastTickTime = AppLog.currentTime;
                            countdown--;
                            if (countdown <= 0) {
                                GameConfig.getInstance().reset();
                                exitToMenu();
                            }
                        }
                    default:
                        break;
                }
                return;
        }
    }

    /**
     * A call made while already paused does not restart the pause count.
     */
    public final void stopTime() {
        if (!timeStopped) {
            timeStopped = true;
            pauseTicks = 0;
        }
    }

    /**
     * Music may play only on screen 4. Tile animation advances on every screen.
     */
    public final void onIdle() {
        BF_MIDlet midlet = BF_MIDlet.instance;
        boolean shouldPlay = false;

        switch (GameState.screen) {
            case 4:
                shouldPlay = true;
                break;
            default:
                break;
        }

        // background music only plays while in the game screen
        if (shouldPlay) {
            // Brings musicPlaying into line with the setting: when turned on it starts the track
            // with play(0, 100), and when turned off it releases the player.
            if (midlet.musicPlaying != ResourceTable.musicEnabled) {
                midlet.musicPlaying = ResourceTable.musicEnabled;
                if (midlet.musicPlaying) {
                    Audio.getInstance().getPlayer().play(0, 100);
                } else {
                    Audio.getInstance().getPlayer().release();
                }
            }
            // A started track found back in the PREFETCHED state is played again, so music keeps
            // repeating while enabled.
            if (midlet.musicPlaying && SoundPlayer.getState(0) == Player.PREFETCHED) {
                Audio.getInstance().getPlayer().play(0, 100);
            }
        } else if (midlet.musicPlaying) {
            midlet.musicPlaying = false;
            Audio.getInstance().getPlayer().release();
        }

        TileMap.instance.updateAnimation();

        switch (GameState.subState) {
            case 0:
                return;

            case 1:
                return;

            default:
                switch (GameState.screen) {
                    case 1:
                        return;

                    case 2:
                        return;

                    case 4:
                        for (int i = 0; i < entities.size(); i++) {
                            entities.elementAt(i);
                        }
                    default:
                        break;
                }
                return;
        }
    }

    public final void paint(Graphics g) {
        // The map is drawn first, then the page, then any dialog, and finally the flash and
        // message overlays on top.
        TileMap.instance.paint(g);

        switch (GameState.screen) {
            case 1:
                UiRenderer.instance.fillTiled(g, ImageCache.images[5], 0, 0, Scene.screenWidth, Scene.screenHeight);
                ImageDrawer.draw(g, ImageCache.images[Palette.iconIds[MapState.playerCharacter]], Scene.screenWidth / 2 - 80, Scene.screenHeight / 2, 3);
                // Text box panel behind the intro text, drawn before the text so the text sits on
                // it.
                UiRenderer.instance.drawPanel(g, ImageCache.images[23], new Image[] {ImageCache.images[24]}, Scene.offsetX + 20, Scene.offsetY + 190, Scene.initialWidth - 40, 60, new int[] {0}, new int[] {0, 246, 255});
                AppLog.textBox.drawText(g, GameTexts.introTexts[introIndex], Scene.offsetX + 30, Scene.offsetY + 200, Scene.initialWidth - 60, 40, Palette.primaryColor, Palette.shadowColor, 0, 0);
                mainSprite.setState(8, false);
                mainSprite.draw(g);
                break;

            case 2:
                UiRenderer.instance.fillTiled(g, ImageCache.images[5], 0, 0, Scene.screenWidth, Scene.screenHeight);
                mainSprite.setState(0, false);
                mainSprite.draw(g);
                // The y offset comes from bounceTable[bounceIndex]: -160 holds the number above
                // the center, the run from -140 to -20 drops it in, and 17, -16, 12 and so on
                // bounce it before it settles at 0.
                AppLog.spriteDrawer.drawNumber(g, ImageCache.images[14], level + 1, Scene.screenWidth / 2 + 5, Scene.screenHeight / 2 + bounceTable[bounceIndex], -10, 3);
                break;

            case 4:
                // slide the top panel in or out
                if (panelOpen) {
                    // Every repeatDelay the panel moves scrollStep toward its target and is
                    // clamped there. With the defaults, -70 reaches 0 in 7 steps of 10.
                    if (panelOffsetY != 0 && AppLog.currentTime - lastRepeatTime >= repeatDelay) {
                        lastRepeatTime = AppLog.currentTime;
                        panelOffsetY += scrollStep;
                        if (panelOffsetY > 0) {
                            panelOffsetY = 0;
                        }
                    }
                } else if (panelOffsetY != panelMinY && AppLog.currentTime - lastRepeatTime >= repeatDelay) {
                    lastRepeatTime = AppLog.currentTime;
                    panelOffsetY -= scrollStep;
                    if (panelOffsetY < panelMinY) {
                        panelOffsetY = panelMinY;
                    }
                }
                // Every top panel element adds panelOffsetY, so the panel moves as one piece.
                AppLog.spriteDrawer.drawFrame(g, ImageCache.images[19], 0, 60 + panelOffsetY, MapState.playerCharacter, 4, 36);
                AppLog.spriteDrawer.drawDigits(g, ImageCache.images[8], money, 3, 57 + panelOffsetY, 3, 4, 36);
                ImageDrawer.draw(g, ImageCache.images[10], 65, 13 + panelOffsetY, 10);
                AppLog.spriteDrawer.drawNumber(g, ImageCache.images[9], lives, 65, 13 + panelOffsetY, 0, 6);
                // slide the bottom item bar in or out
                if (slideOpen) {
                    // The bottom bar moves slideStep per slideDelay toward 0 or slideMax. From 0
                    // with the defaults it goes 10, 20, 30, 40, then clamps at 45.
                    if (slideOffset != 0 && AppLog.currentTime - lastSlideTime >= slideDelay) {
                        lastSlideTime = AppLog.currentTime;
                        slideOffset -= slideStep;
                        if (slideOffset < 0) {
                            slideOffset = 0;
                        }
                    }
                } else if (slideOffset != slideMax && AppLog.currentTime - lastSlideTime >= slideDelay) {
                    lastSlideTime = AppLog.currentTime;
                    slideOffset += slideStep;
                    if (slideOffset > slideMax) {
                        slideOffset = slideMax;
                    }
                }
                AppLog.spriteDrawer.drawFrame(g, ImageCache.images[20], 0, Scene.screenHeight + slideOffset, MapState.playerCharacter, 4, 36);
                // Each filled item slot is drawn at its own x position, 4, 33 or 62, 29 pixels
                // apart. Empty slots hold -1 and are skipped.
                if (GamePreConfig.getInstance().getPrimary() != -1) {
                    AppLog.spriteDrawer.drawFrame(g, ImageCache.images[35], 4, Scene.screenHeight - 5 + slideOffset, GamePreConfig.getInstance().getPrimary(), 7, 36);
                }
                if (GamePreConfig.getInstance().getSecondary() != -1) {
                    AppLog.spriteDrawer.drawFrame(g, ImageCache.images[35], 33, Scene.screenHeight - 5 + slideOffset, GamePreConfig.getInstance().getSecondary(), 7, 36);
                }
                if (GamePreConfig.getInstance().getTertiary() != -1) {
                    AppLog.spriteDrawer.drawFrame(g, ImageCache.images[35], 62, Scene.screenHeight - 5 + slideOffset, GamePreConfig.getInstance().getTertiary(), 7, 36);
                }
                for (int i = 0; i < 3; i++) {
                    // Three frames at x positions 19, 49 and 79, using frames 0 to 2 of image 37.
                    AppLog.spriteDrawer.drawFrame(g, ImageCache.images[37], 19 + i * 30, Scene.screenHeight - 21 + slideOffset, i, 3, 3);
                }
                ImageDrawer.draw(g, ImageCache.images[21], Scene.screenWidth - 3 - Scene.offsetX, Scene.screenHeight - 3 - Scene.offsetY + slideOffset, 40);
                break;

            case 5:
                mainSprite.setState(3, false);
                mainSprite.draw(g);
                // The three shop slots sit 58 pixels apart, starting 64 from offsetX. The middle
                // slot uses image 36 instead of 35 so the item on offer stands out.
                for (int i = 0; i < queue.length; i++) {
                    if (i == 1) {
                        AppLog.spriteDrawer.drawFrame(g, ImageCache.images[36], Scene.offsetX + 64 + i * 58, Scene.offsetY + 165, queue[i], 7, 33);
                    } else {
                        AppLog.spriteDrawer.drawFrame(g, ImageCache.images[35], Scene.offsetX + 64 + i * 58, Scene.offsetY + 165, queue[i], 7, 33);
                    }
                }
                // The price is parsed again every frame from the same column that the purchase
                // check reads.
                AppLog.spriteDrawer.drawNumber(g, ImageCache.images[12], Integer.parseInt(GameTexts.shopItems[queue[1]][1].trim()), Scene.screenWidth / 2, Scene.screenHeight / 2 + 20, 0, 3);
                AppLog.spriteDrawer.drawNumber(g, ImageCache.images[11], money, Scene.offsetX + 100, Scene.offsetY + 228, 0, 20);
                AppLog.textBox.drawString(g, GameTexts.shopItems[queue[1]][0], Scene.screenWidth / 2, Scene.screenHeight / 2 - 50 + AppLog.textBox.getHeight(g) / 2, 33, Palette.accentColor, Palette.accentShadowColor);
                AppLog.textBox.drawText(g, GameTexts.shopItems[queue[1]][2], Scene.screenWidth / 2 - 80, Scene.screenHeight / 2 + 35, 160, Palette.primaryColor, Palette.shadowColor, 0, 0);
                break;

            case 6:
                mainSprite.setState(5, false);
                mainSprite.draw(g);
                AppLog.spriteDrawer.drawNumber(g, ImageCache.images[8], money, Scene.screenWidth / 2, Scene.screenHeight / 2, 3, 3);
                break;

            case 7:
                mainSprite.setState(7, false);
                mainSprite.draw(g);
                AppLog.spriteDrawer.drawFrame(g, ImageCache.images[22], Scene.screenWidth / 2 - 20, Scene.screenHeight / 2, MapState.playerCharacter, 4, 3);
                AppLog.spriteDrawer.drawNumber(g, ImageCache.images[14], countdown, Scene.screenWidth / 2 + 20, Scene.screenHeight / 2, 0, 3);
                break;

            case 8:
                mainSprite.setState(6, false);
                mainSprite.draw(g);
                AppLog.textBox.drawString(g, GameTexts.characterNames[MapState.playerCharacter], Scene.screenWidth / 2, Scene.screenHeight / 2 - AppLog.textBox.getHeight(g) / 2 - 25, 17, Palette.primaryColor, Palette.shadowColor);
                break;

            case 9:
                switch (GameState.option) {
                    case 0:
                        break;

                    case 1:
                        mainSprite.setState(1, true);
                        mainSprite.draw(g);
                        // The marker sits next to the on row or the off row depending on the
                        // pending choice, not the saved setting.
                        if (musicOn) {
                            toggleSprite.setState(0, true);
                            toggleSprite.setPosition(Scene.screenWidth / 2, Scene.screenHeight / 2 - 19);
                        } else {
                            toggleSprite.setState(1, true);
                            toggleSprite.setPosition(Scene.screenWidth / 2 + 1, Scene.screenHeight / 2 + 23);
                        }
                        toggleSprite.draw(g);
                        break;

                    case 2:
                        mainSprite.setState(2, true);
                        mainSprite.draw(g);
                        // Fixed help text, wrapped in a 165 by 130 box.
                        AppLog.textBox.drawText(g, "导航键上/数字键2为上方向,导航键左/数字键4为左方向,导航键右/数字键6为右方向,导航键下/数字键8为下方向,导航键中/数字键5为释放泡泡.游戏中:右软键为菜单,数字键1,3,7为道具快捷键.", Scene.offsetX + 37, Scene.offsetY + 95, 165, 130, Palette.primaryColor, Palette.shadowColor, 2, 0);
                        break;

                    case 3:
                        break;

                    default:
                        mainSprite.setState(4, false);
                        mainSprite.draw(g);
                        // Only the selected row gets the highlight, at 32 pixels per row from 42
                        // above center. For example, row 2 lands 22 pixels below center.
                        for (int i = 0; i < 4; i++) {
                            if (i == GameState.selected) {
                                selectSprite.setState(i, true);
                                selectSprite.setPosition(Scene.screenWidth / 2 + 2, Scene.screenHeight / 2 - 42 + (i << 5));
                                selectSprite.draw(g);
                            }
                        }
                        break;
                }
                break;

            default:
                break;
        }

        // A dialog first covers the screen with the tiled background and adds two corner frames,
        // then draws its own image: 26 for exit, 25 for purchase.
        switch (GameState.subState) {
            case 0:
            case 1:
                UiRenderer.instance.fillTiled(g, ImageCache.images[5], 0, 0, Scene.screenWidth, Scene.screenHeight);
                AppLog.spriteDrawer.drawFrame(g, ImageCache.images[16], 5, Scene.screenHeight - 5, 0, 2, 36);
                AppLog.spriteDrawer.drawFrame(g, ImageCache.images[16], Scene.screenWidth - 5, Scene.screenHeight - 5, 1, 2, 40);
                break;

            default:
                break;
        }

        switch (GameState.subState) {
            case 0:
                ImageDrawer.draw(g, ImageCache.images[26], Scene.screenWidth / 2, Scene.screenHeight / 2, 3);
                break;

            case 1:
                ImageDrawer.draw(g, ImageCache.images[25], Scene.screenWidth / 2, Scene.screenHeight / 2, 3);
                break;

            default:
                break;
        }

        UiRenderer.instance.drawFlash(g, ImageCache.images[5]);
        UiRenderer.instance.drawMessage(g, ImageCache.images[23], ImageCache.images[24], new int[] {0, 246, 255});
    }

    /**
     * Rotates the three consecutive indices one step per unit of direction, wrapping between 0 and
     * queueLimit. For example, from {6,0,1}, +1 gives {0,1,2} and -1 gives {5,6,0}. A direction of
     * 0 returns at once.
     */
    private void shiftQueue(int direction) {
        while (true) {
            if (direction > 0) {
                direction--;
                queue[0] = queue[1];
                queue[1] = queue[2];
                if (queue[2] + 1 > queueLimit) {
                    queue[2] = 0;
                } else {
                    queue[2]++;
                }
            } else {
                if (direction >= 0) {
                    break;
                }
                direction++;
                queue[2] = queue[1];
                queue[1] = queue[0];
                if (queue[0] - 1 < 0) {
                    queue[0] = queueLimit;
                } else {
                    queue[0]--;
                }
            }
        }
    }

    public final void initLevel() {
        // After the tutorial, the level comes from AppLog.random(15). Before it, the stored level
        // is used.
        if (GameConfig.getInstance().isTutorialDone()) {
            level = AppLog.random(15);
        } else {
            level = GameConfig.getInstance().getLevel();
        }
        MapState.playerCharacter = GamePreConfig.getInstance().getCharacter();
        // A character outside 0 to 3 is replaced by a random one.
        if (MapState.playerCharacter < 0 || MapState.playerCharacter > 3) {
            MapState.playerCharacter = AppLog.random(4);
        }
        // The list is rebuilt whenever its size differs from itemIds. On level 0 the character
        // icon is appended, which changes the size, so the next call clears that extra id instead
        // of adding it twice.
        if (imageList.size() != itemIds.length) {
            imageList.removeAllElements();
            for (int i = 0; i < itemIds.length; i++) {
                imageList.addElement(new Integer(itemIds[i]));
            }
        }
        if (GameConfig.getInstance().getLevel() == 0) {
            imageList.addElement(new Integer(Palette.iconIds[MapState.playerCharacter]));
        }
        ImageCache.load(imageList);
        buildBoard();
    }

    /**
     * TileMap.init(level) must run before mapRows and mapCols are read for Grid and cells. Money
     * and lives are loaded fresh on each build.
     */
    private void buildBoard() {
        entities.removeAllElements();
        TileMap.instance.init(level);
        EffectLoader.instance.load(new int[] {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11
        }, 12);
        SpriteData.instance.loadFiles(new int[] {
            0, 1, 2, 3
        }, 4);
        Grid.instance.tiles = new int[TileMap.instance.mapRows][TileMap.instance.mapCols];
        cells = new Vector[TileMap.instance.mapRows][TileMap.instance.mapCols];
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                cells[i][j] = new Vector();
            }
        }
        money = GameConfig.getInstance().getCoins();
        lives = GamePreConfig.getInstance().getLives();
        // place the four players on distinct random corners
        Vector available = new Vector();
        available.addElement(new Integer(0));
        available.addElement(new Integer(1));
        available.addElement(new Integer(2));
        available.addElement(new Integer(3));
        SpriteAnimation pac;
        Integer pos;
        pac = new PacMan(0);
        pos = (Integer) available.elementAt(AppLog.random(available.size()));
        pac.setPosition(Palette.cornerPositions[pos.intValue()][0], Palette.cornerPositions[pos.intValue()][1]);
        entities.addElement(pac);
        available.removeElement(pos);
        pac = new PacMan(1);
        pos = (Integer) available.elementAt(AppLog.random(available.size()));
        pac.setPosition(Palette.cornerPositions[pos.intValue()][0], Palette.cornerPositions[pos.intValue()][1]);
        entities.addElement(pac);
        available.removeElement(pos);
        pac = new PacMan(2);
        pos = (Integer) available.elementAt(AppLog.random(available.size()));
        pac.setPosition(Palette.cornerPositions[pos.intValue()][0], Palette.cornerPositions[pos.intValue()][1]);
        entities.addElement(pac);
        available.removeElement(pos);
        pac = new PacMan(3);
        pos = (Integer) available.elementAt(AppLog.random(available.size()));
        pac.setPosition(Palette.cornerPositions[pos.intValue()][0], Palette.cornerPositions[pos.intValue()][1]);
        entities.addElement(pac);
        available.removeElement(pos);
        // Every player starts with the same bubble count.
        MapState.bubblesLeft = new int[] {
            Palette.startBubbles, Palette.startBubbles, Palette.startBubbles, Palette.startBubbles
        };
        SpriteBank.instance.loadFrames(new int[] {
            1, 2, 3
        }, 4);

        // The sprites are created again on each build. Only mainSprite gets a fixed position,
        // because the page code places the other two itself.
        mainSprite = new Effect(1);
        selectSprite = new Effect(2);
        toggleSprite = new Effect(3);

        mainSprite.visible = true;
        mainSprite.frameDelay = 100;
        selectSprite.visible = true;
        selectSprite.frameDelay = 100;
        toggleSprite.visible = true;
        toggleSprite.frameDelay = 100;

        mainSprite.setPosition(Scene.offsetX, Scene.offsetY);
    }

    /**
     * Releases the images that initLevel loaded through imageList.
     */
    public final void unloadImages() {
        ImageCache.unload(imageList);
    }

    /**
     * Clears any dialog, sets the menu cursor to row 0 and the menu page to -1. A stored level of
     * 0 opens the intro, and anything else opens the level drop-in.
     */
    public final void startGame(int mode) {
        GameState.subState = -1;
        GameState.selected = 0;
        setSubState(-1);
        if (GameConfig.getInstance().getLevel() == 0) {
            setScreen(1);
        } else {
            setScreen(2);
        }
    }

    /**
     * Clears engine input before switching, then resets each screen's own state: intro text,
     * drop-in step, shop carousel {6,0,1} with item 0 in the middle, or countdown 10.
     * GameState.screen is set last.
     */
    public final void setScreen(int i) {
        GameEngine.instance.clearInput();
        switch (i) {
            case 1:
                introIndex = 0;
                UiRenderer.instance.startFlash();
                break;

            case 2:
                bounceIndex = 0;
                UiRenderer.instance.startFlash();
                break;

            case 4:
                UiRenderer.instance.startFlash();
                break;

            case 5:
                queue = new int[] {
                    queueLimit, 0, 1
                };
                UiRenderer.instance.startFlash();
                break;

            case 6:
                UiRenderer.instance.startFlash();
                break;

            case 7:
                countdown = 10;
                UiRenderer.instance.startFlash();
                break;

            case 8:
                UiRenderer.instance.startFlash();
                break;

            case 9:
                UiRenderer.instance.startFlash();
                break;

            default:
                break;
        }
        GameState.screen = i;
    }

    private void setSubState(int i) {
        switch (i) {
            case 0:
                // Menu row 0 resumes play, and option -1 is stored so the menu opens on its list
                // next time.
                setScreen(4);
                i = -1;
                break;

            case 1:
                // Opening the music page starts from the saved setting.
                musicOn = ResourceTable.musicEnabled;
                break;

            case 3:
                // Row 3 opens the exit dialog and leaves option unchanged.
                GameState.subState = 0;
                return;

            default:
                break;
        }
        GameState.option = i;
    }

    /**
     * Moves the menu cursor and wraps it between 0 and 3. For example, -1 from row 0 gives row 3,
     * and +1 from row 3 gives row 0.
     */
    private static void moveCursor(int i) {
        if ((GameState.selected += i) < 0) {
            GameState.selected = 3;
        }
        if (GameState.selected > 3) {
            GameState.selected = 0;
        }
    }

    /**
     * Beyond the base clear, this opens the in-game menu through showSubMenu whenever play is
     * showing.
     */
    public final void clearInput() {
        super.clearInput();
        showSubMenu();
    }

    /**
     * Only screen 4 reacts, by switching to the in-game menu on screen 9.
     */
    public final void showSubMenu() {
        switch (GameState.screen) {
            case 4:
                setScreen(9);
                break;

            default:
                break;
        }
    }

}

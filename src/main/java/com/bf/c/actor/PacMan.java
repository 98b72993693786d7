/*
 * Drives one maze character: either the one the player steers or a computer-driven one, told apart
 * by comparing animSet with MapState.playerCharacter. update reads keys for the player and sets
 * facing and the walk animation. init runs the per-tick simulation: timers, AI planning into a
 * waypoint queue, stepping through tryMove, camera and blinking. drawFrame renders the character
 * and also carries out the death outcome. The state field ties them together: 1 is active, onHurt
 * moves it to 2, startDeath moves 2 to 3, and drawFrame respawns or removes the character once the
 * death animation reaches a given frame. Positions are world pixels in baseX/baseY, tile indices
 * come from dividing by TileMap.instance.tileSize, and frameTable row 0 is the hit box used by
 * every collision test.
 */
package com.bf.c.actor;

import com.a.a.a.AppLog;
import com.a.a.a.c.MapData;
import com.a.a.a.e.Point;
import com.a.a.a.engine.GameEngine;
import com.a.a.a.engine.Scene;
import com.a.a.a.g.SpriteAnimation;
import com.game.util.tools.AStarPathfinder;
import com.lib.util.algo.Collision;
import com.bf.actor.Grid;
import com.bf.actor.Npc;
import com.bf.actor.PathSprite;
import com.bf.actor.Soldier;
import com.bf.c.effects.Marker;
import com.bf.c.map.TileMap;
import com.bf.config.GameConfig;
import com.bf.config.GamePreConfig;
import com.bf.midlet.BF_MIDlet;
import com.bf.ui.GameTexts;
import com.bf.ui.Palette;
import com.bf.ui.UiRenderer;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Facing codes throughout are 0 up, 1 down, 2 left and 3 right, as the offsets in placeBubble and
 * tryMove show. animIndex 1 is the walking animation and the only one under which init moves the
 * character.
 */
public final class PacMan extends SpriteAnimation {

	/**
	 * Shared planner whose path array is read right after each findPath call; entry [i][0] is a
	 * column and [i][1] a row.
	 */
	private AStarPathfinder pathFinder = new AStarPathfinder();
	/**
	 * 0 makes update and init idle and 1 is active. 2 is entered from onHurt and 3 from
	 * startDeath; drawFrame handles 2 and 3 alike.
	 */
	private int state;
	/**
	 * Passed to each Soldier this character places. It starts at Palette.startRange and grows
	 * through item 6 and pickup 1.
	 */
	private int bubbleRange;

	/**
	 * Row 0 of frameTable is a hitWidth x hitHeight box anchored at the feet; row 1 is the larger
	 * frameWidth x frameHeight box centred on the base point.
	 */
	private int hitWidth;
	private int hitHeight;
	private int frameWidth;
	private int frameHeight;

	/**
	 * Row index into Palette.speedTable; pickup 0 raises it and it is capped at 3.
	 */
	private int speedLevel;
	/**
	 * Pixels per move. tryMove may shrink it for the current step, and init reloads it from the
	 * table every tick.
	 */
	private int moveStep;

	/**
	 * Milliseconds between moves, compared against AppLog.currentTime.
	 */
	private int moveDelay;
	private long lastMoveTime;

	/**
	 * Overlay markers created lazily. tankSprite and planeSprite are never both set, because
	 * useItem clears one when it sets the other.
	 */
	private Marker deathSprite;
	private Marker shieldSprite;
	private Marker tankSprite;
	private Marker planeSprite;

	/**
	 * Ticks spent in state 2 before init calls startDeath.
	 */
	private int deathLength = 100;
	private int deathTimer = 0;
	/**
	 * Absorbs one onHurt call.
	 */
	private boolean shielded = false;
	/**
	 * Tick countdowns that pickups 4 and 5 set to 60. Freeze forces a 1-pixel step; confuse swaps
	 * the player's key directions.
	 */
	private int freezeTimer = 0;
	private int confuseTimer = 0;

	/**
	 * Respawn blinking: for blinkLimit ticks the player is drawn only where
	 * blinkPattern[blinkIndex] is 1, so on two ticks out of every four.
	 */
	private int blinkLimit = 60;
	private int blinkCounter;
	private int blinkIndex;
	private int blinkPattern[] = { 0, 0, 1, 1 };

	/**
	 * AI mode: 0 plans or wanders, 2 walks to an item, 3 walks to a character in state 2, and 4
	 * walks toward the player and places on arrival.
	 */
	private int aiMode;
	/**
	 * True once a mode 0 planning attempt has run; cleared again only after pathRetryDelay ms with
	 * an empty queue.
	 */
	private boolean pathDone;
	private int pathRetryDelay = 1000;
	private long pathStartTime;

	/**
	 * Minimum ms between wander path rebuilds while the queue is empty.
	 */
	private int runDelay = 100;
	private long lastRunTime;
	/**
	 * When true, the next wander rebuild offers only options 0 to 7, all of which turn a corner.
	 * Set after placing and when a chase ends on a blocked tile.
	 */
	private boolean needsRefill = false;

	/**
	 * Pool of escape option numbers that buildRunPath draws from at random without repeats.
	 */
	private Vector runOptions = new Vector();

	/**
	 * True when no waypoint gave a direction this tick, which puts the AI back on its standing
	 * animation.
	 */
	private boolean turning;
	/**
	 * Queue of tile-centre pixel Points. Element 0 is the current target and is removed only when
	 * reached exactly.
	 */
	private Vector waypoints = new Vector();
	private int turnDir;
	/**
	 * Scratch values for tryMove: the probed hit box corner and the clipped tile window searched
	 * around the character.
	 */
	private int probeX;
	private int probeY;
	private int regionX;
	private int regionY;
	private int regionWidth;
	private int regionHeight;
	/**
	 * Half-width of that window in tiles; 1 gives a 3 x 3 window.
	 */
	private int searchRadius = 1;

	/**
	 * Floating pickup text shown above the player for messageDuration drawn frames.
	 */
	private boolean showingMessage;
	private int messageTimer = 0;
	private int messageDuration = 20;
	private String messageText;

	/**
	 * Starts active, facing down, standing, on the lowest speed row. Both frameTable rows end in
	 * 1, the flag that collision tests require to be non-zero.
	 */
	public PacMan(int animSet) {
		this.hitWidth = 12;
		this.hitHeight = 12;
		this.frameWidth = 24;
		this.frameHeight = 24;
		this.state = 1;
		this.animSet = animSet;
		this.facing = 1;
		this.animIndex = 0;
		this.speed = 0;
		this.frameTable = new int[][] { { 0, 0, this.hitWidth, this.hitHeight, 1 }, { 0, 0, this.frameWidth, this.frameHeight, 1 } };
		this.playing = true;
		this.speedLevel = 0;
		this.bubbleRange = Palette.startRange;
		this.aiMode = 0;
		this.blinkCounter = 0;
	}

	/**
	 * Reads input for the player character only; other characters are steered from init.
	 */
	public final void update() {

		if (this.animSet == MapState.playerCharacter) {
			// Each item key consumes its stored slot and ends this call, even when the slot is -1,
			// so the same press never also moves the character. These checks come before the state
			// switch and so run in every state; item 0 can bring a character in state 2 or 3 back
			// to state 1.
			if (GameEngine.instance.consumePressed(2)) {
				if (GamePreConfig.getInstance().getPrimary() != -1) {
					this.useItem(GamePreConfig.getInstance().getPrimary());
					GamePreConfig.getInstance().setPrimary(-1);
				}
				return;
			}
			if (GameEngine.instance.consumePressed(8)) {
				if (GamePreConfig.getInstance().getSecondary() != -1) {
					this.useItem(GamePreConfig.getInstance().getSecondary());
					GamePreConfig.getInstance().setSecondary(-1);
				}
				return;
			}

			if (GameEngine.instance.consumePressed(128)) {
				if (GamePreConfig.getInstance().getTertiary() != -1) {
					this.useItem(GamePreConfig.getInstance().getTertiary());
					GamePreConfig.getInstance().setTertiary(-1);
				}
				return;
			}

		}

		// Only state 1 reads movement. State 0 returns, and states 2 and 3 fall out of the switch.
		switch (this.state) {

		case 0:
			return;

		case 1:

			if (this.animSet == MapState.playerCharacter) {
				// push a box or drop an object
				if (GameEngine.instance.consumePressed(16384) || GameEngine.instance.consumePressed(32)) {
					this.placeBubble();
				}
				// up (reversed while confused)
				if (GameEngine.instance.isHeld(1024) || GameEngine.instance.isHeld(4)) {
					// While confused, each direction key sets the opposite facing, so up gives 1
					// and left gives 3.
					if (this.confuseTimer > 0) {
						this.facing = 1;
					} else {
						this.facing = 0;
					}
					// Starting the walk animation is what makes init move the character. Overlay
					// animations 4 to 7 follow the key pressed (up, down, left, right), not the
					// resulting facing.
					setAnim(1, 1);
					if (this.tankSprite != null)
						this.tankSprite.setAnimation(4, true);
					if (this.planeSprite != null)
						this.planeSprite.setAnimation(4, true);
					// Returning here means only the first held direction, in the order up, down,
					// left, right, counts.
					return;
				}

				// down
				if (GameEngine.instance.isHeld(2048) || GameEngine.instance.isHeld(256)) {
					if (this.confuseTimer > 0) {
						this.facing = 0;
					} else {
						this.facing = 1;
					}
					setAnim(1, 1);
					if (this.tankSprite != null)
						this.tankSprite.setAnimation(5, true);
					if (this.planeSprite != null)
						this.planeSprite.setAnimation(5, true);
					return;
				}

				// left
				if (GameEngine.instance.isHeld(4096) || GameEngine.instance.isHeld(16)) {
					if (this.confuseTimer > 0) {
						this.facing = 3;
					} else {
						this.facing = 2;
					}
					setAnim(1, 1);
					if (this.tankSprite != null)
						this.tankSprite.setAnimation(6, true);
					if (this.planeSprite != null)
						this.planeSprite.setAnimation(6, true);
					return;
				}

				// right
				if (GameEngine.instance.isHeld(8192) || GameEngine.instance.isHeld(64)) {
					if (this.confuseTimer > 0) {
						this.facing = 2;
					} else {
						this.facing = 3;
					}
					setAnim(1, 1);
					if (this.tankSprite != null)
						this.tankSprite.setAnimation(7, true);
					if (this.planeSprite != null)
						this.planeSprite.setAnimation(7, true);
					return;
				}

				// With no direction held, a walking character returns to animation 0, and the
				// overlays switch to standing animation 0 to 3 matching facing.
				if (this.animIndex == 1) {
					setAnim(0, 1);
					if (this.tankSprite != null)
						this.tankSprite.setAnimation(0 + this.facing, true);
					if (this.planeSprite != null)
						this.planeSprite.setAnimation(0 + this.facing, true);
				}
			}
			break;
		}

	}

	// Applies a preselected item.
	private void useItem(int id) {
		// Ids 0 to 6 are handled below; any other id does nothing.
		switch (id) {
		case 0:
			// Id 0 restores the active state and restarts respawn blinking.
			setAnim(0, 1);
			state = 1;
			blinkCounter = 0;
			break;
		case 1:
			// Ids 1 and 2 switch between the two overlays, reusing an existing marker and
			// restarting its animation.
			planeSprite = null;
			if (tankSprite == null)
				tankSprite = new Marker(9);

			tankSprite.setAnimation(0, true);
			tankSprite.visible = true;
			tankSprite.frameDelay = 100;
			break;
		case 2:
			tankSprite = null;
			if (planeSprite == null)
				planeSprite = new Marker(10);
			planeSprite.setAnimation(0, true);
			planeSprite.visible = true;
			planeSprite.frameDelay = 100;
			break;
		case 3:
			// Id 3 stops time in the game loop; init then skips every non-player character while
			// timeStopped is set.
			BF_MIDlet.instance.gameLoop.stopTime();
			break;
		case 4:
			startShield();
			break;
		case 5:
			BF_MIDlet.instance.gameLoop.cooldown = 200;
			break;
		case 6:
			// Id 6 lifts a small range straight to 5 and otherwise adds one: 2 becomes 5, while 5
			// becomes 6.
			if (this.bubbleRange < 5) {
				this.bubbleRange = 5;
				return;
			}
			this.bubbleRange++;
			break;
		}

	}

	// Pushes a box in front, otherwise places an object on the current tile.
	private void placeBubble() {
		// Starts from the current tile and steps one tile in the facing direction. addX/addY shift
		// the hit box 2 pixels the same way for the box overlap test.
		int atX = this.baseX / TileMap.instance.tileSize;
		int atY = this.baseY / TileMap.instance.tileSize;
		int addX = 0;
		int addY = 0;
		boolean canAdd = false;

		switch (this.facing) {
		case 0:
			atY--;
			addY -= 2;
			break;
		case 1:
			atY++;
			addY += 2;
			break;
		case 2:
			atX--;
			addX -= 2;
			break;
		case 3:
			atX++;
			addX += 2;
			break;
		}

		// The target tile is clamped into the map. At the left edge facing left, atX -1 becomes 0,
		// the character's own column.
		if (atX >= TileMap.instance.mapCols) {
			atX = TileMap.instance.mapCols - 1;
		}

		if (atY >= TileMap.instance.mapRows) {
			atY = TileMap.instance.mapRows - 1;
		}

		if (atX < 0) {
			atX = 0;
		}

		if (atY < 0) {
			atY = 0;
		}

		// Only an Npc whose animIndex equals this level's pushable box type, whose hit box flag is
		// set, and which overlaps the shifted hit box can be pushed. If its tryMove refuses, the
		// scan goes on and placing is tried next.
		for (int i = 0; i < BF_MIDlet.instance.gameLoop.cells[atY][atX].size(); i++) {
			Object temp;
			if ((temp = BF_MIDlet.instance.gameLoop.cells[atY][atX].elementAt(i)) instanceof Npc) {
				Npc b = (Npc) temp;
				if (b.animIndex == Palette.pushableBoxTypes[BF_MIDlet.instance.gameLoop.level] && b.frameTable[0][4] != 0 && Collision.overlaps(this.frameTable[0][0] + addX, this.frameTable[0][1] + addY, this.frameTable[0][2], this.frameTable[0][3], b.frameTable[0][0], b.frameTable[0][1], b.frameTable[0][2], b.frameTable[0][3])) {
					AppLog.log("have box");
					if (b.tryMove(this.facing)) {
						// the box was pushed, nothing is placed
						return;
					}
				}
			}
		}

		// Placing needs a remaining count for this animSet and a Grid tile still at 0 under the
		// character. Marking the tile 1 keeps a second placement off it.
		if (MapState.bubblesLeft[this.animSet] > 0 && Grid.instance.tiles[this.baseY / TileMap.instance.tileSize][this.baseX / TileMap.instance.tileSize] == 0) {
			Grid.instance.tiles[this.baseY / TileMap.instance.tileSize][this.baseX / TileMap.instance.tileSize] = 1;
			canAdd = true;
		}

		if (canAdd) {
			// The spawn point is the tile centre, with the y tile taken hitHeight / 2 (6) pixels
			// above the feet. With a 16-pixel tile, baseX 37 and baseY 50 give x = 2*16+8 = 40,
			// and y tile (50-6)/16 = 2, so y is also 40.
			int tmpX = this.baseX / TileMap.instance.tileSize * TileMap.instance.tileSize + TileMap.instance.tileSize / 2;
			int tmpY = (this.baseY - this.hitHeight / 2) / TileMap.instance.tileSize * TileMap.instance.tileSize + TileMap.instance.tileSize / 2;
			BF_MIDlet.instance.gameLoop.entities.addElement(new Soldier(tmpX, tmpY, this.bubbleRange, this.animSet));
			MapState.bubblesLeft[this.animSet]--;
			// Makes the AI's next wander rebuild use only the cornering options.
			this.needsRefill = true;
		}

	}

	/**
	 * Protection is spent in the order shield, tankSprite overlay, planeSprite overlay, each
	 * absorbing one call. Only an active character with none of them enters state 2.
	 */
	public final void onHurt() {
		AppLog.log("PPMan hurt");
		if (this.shielded) {
			this.shielded = false;
			return;
		}

		if (this.tankSprite != null) {
			this.tankSprite = null;
			return;
		}

		if (this.planeSprite != null) {
			this.planeSprite = null;
			return;
		}

		if (this.state == 1) {
			this.state = 2;
			// Snaps to the centre of the current tile for the time spent in state 2.
			this.setPosition(this.baseX / TileMap.instance.tileSize * TileMap.instance.tileSize + TileMap.instance.tileSize / 2, this.baseY / TileMap.instance.tileSize * TileMap.instance.tileSize + TileMap.instance.tileSize / 2);
			// deathSprite is created here, before state 2 can be drawn; drawFrame relies on this
			// for states 2 and 3.
			if (this.deathSprite == null) {
				this.deathSprite = new Marker(1);
			}
			this.deathSprite.setAnimation(0, true);
			this.deathSprite.visible = true;
			this.deathSprite.frameDelay = 100;
			return;
		} else {
			return;
		}
	}

	/**
	 * Per-tick simulation step despite its name. It is skipped for non-player characters while the
	 * game loop's timeStopped is set, but the player keeps running.
	 */
	public final void init() {
		int tmpX, tmpY;

		if (!(this.animSet != MapState.playerCharacter && BF_MIDlet.instance.gameLoop.timeStopped)) {

			switch (this.state) {
			case 0:
				// State 0 only holds deathTimer at 0; no movement or AI runs.
				this.deathTimer = 0;
				break;

			case 1:

				if (this.freezeTimer > 0) {
					this.freezeTimer--;
				}

				if (this.confuseTimer > 0) {
					this.confuseTimer--;
				}

				// AI planning. Mode 0 either plans (pathDone false) or wanders in short random
				// runs; modes 2 to 4 follow a queued path until it ends or the character stands on
				// a collision tile.
				if (this.animSet != MapState.playerCharacter) {
					boolean ok = false;
					int[] tar;
					switch (this.aiMode) {
					case 0:
						if (!this.pathDone) {
							tar = null;
							// look for a dying player
							for (int i = 0; i < BF_MIDlet.instance.gameLoop.players.size(); i++) {
								PacMan b = (PacMan) BF_MIDlet.instance.gameLoop.players.elementAt(i);
								if (b.state == 2) {
									tar = new int[] { b.baseX / TileMap.instance.tileSize, b.baseY / TileMap.instance.tileSize };
								}
							}

							if (tar != null) {
								this.pathFinder.findPath(CollisionMap.collision, this.baseX / TileMap.instance.tileSize, this.baseY / TileMap.instance.tileSize, tar[0], tar[1]);
								if (this.pathFinder.path != null && this.pathFinder.path.length > 1) {
									ok = true;
									// Index 0 is the start cell, so waypoints begin at index 1.
									for (int i = 1; i < this.pathFinder.path.length; i++) {
										this.waypoints.addElement(new Point(cellCenter(this.pathFinder.path[i][1], this.pathFinder.path[i][0])));
									}
								}
							}

							if (ok) {
								this.setMode(3);
							} else {
								tar = null;
								boolean ok2 = false;
								// Half the time, target the last listed item that is not
								// spriteIndex 4 or 5 (the freeze and confuse pickups in tryMove).
								// That path must be longer than two cells.
								if (AppLog.random(2) == 0) {

									for (int i = 0; i < BF_MIDlet.instance.gameLoop.items.size(); i++) {
										PathSprite s = (PathSprite) BF_MIDlet.instance.gameLoop.items.elementAt(i);
										if (s.spriteIndex != 4 && s.spriteIndex != 5) {
											tar = new int[] { s.baseX / TileMap.instance.tileSize, s.baseY / TileMap.instance.tileSize };
										}
									}

									if (tar != null) {
										this.pathFinder.findPath(CollisionMap.collision, this.baseX / TileMap.instance.tileSize, this.baseY / TileMap.instance.tileSize, tar[0], tar[1]);
										if (this.pathFinder.path != null && this.pathFinder.path.length > 2) {
											ok2 = true;
											for (int i = 1; i < this.pathFinder.path.length; i++) {
												this.waypoints.addElement(new Point(cellCenter(this.pathFinder.path[i][1], this.pathFinder.path[i][0])));
											}
										}
									}

								}

								if (ok2) {
									this.setMode(2);
								} else {

									// Otherwise, if there is something left to place and an Npc
									// sits in any of the four neighbouring tiles, check that an
									// escape exists before placing.
									boolean canHuntBonus = false;
									if (MapState.bubblesLeft[this.animSet] > 0) {
										int tmpX2 = this.baseX / TileMap.instance.tileSize;
										int tmpY2 = this.baseY / TileMap.instance.tileSize;

										boolean ghostAround = this.hasGhostAt(tmpY2 - 1, tmpX2);
										if (!ghostAround) {
											ghostAround = this.hasGhostAt(tmpY2 + 1, tmpX2);
										}
										if (!ghostAround) {
											ghostAround = this.hasGhostAt(tmpY2, tmpX2 - 1);
										}
										if (!ghostAround) {
											ghostAround = this.hasGhostAt(tmpY2, tmpX2 + 1);
										}

										if (ghostAround) {
											Integer tempInt;
											// Options 0 to 7 go one tile and then turn, and 8 to
											// 11 go two tiles straight; single-step options 12 to
											// 15 are left out here.
											this.runOptions.removeAllElements();
											for (int i = 0; i < 12; i++) {
												this.runOptions.addElement(new Integer(i));
											}

											ok = false;
											// one random escape option; the remaining ones are tried by buildRunPath
											if (this.runOptions.size() != 0) {
												// If the picked option's two tiles are free, ok is
												// set without queuing any waypoints. Otherwise
												// buildRunPath tries the other 11 options and does
												// queue a route.
												tempInt = (Integer) this.runOptions.elementAt(AppLog.random(this.runOptions.size()));
												this.runOptions.removeElement(tempInt);
												switch (tempInt.intValue()) {
												case 0:
													// Option 0 requires the tile above and the tile
													// up-left to differ from 1 in the collision map. The
													// other cases follow the same pattern with their own
													// pair of tiles.
													if (tmpY2 - 1 >= 0 && CollisionMap.collision[tmpY2 - 1][tmpX2] != 1) {
														if (tmpY2 - 1 >= 0 && tmpX2 - 1 >= 0 && CollisionMap.collision[tmpY2 - 1][tmpX2 - 1] != 1) {
															ok = true;
															break;
														}
														ok = this.buildRunPath(tmpY2, tmpX2);
														break;
													}

													ok = this.buildRunPath(tmpY2, tmpX2);
													break;

												case 1:
													if (tmpY2 - 1 >= 0 && CollisionMap.collision[tmpY2 - 1][tmpX2] != 1) {
														if (tmpY2 - 1 >= 0 && tmpX2 + 1 < TileMap.instance.mapCols && CollisionMap.collision[tmpY2 - 1][tmpX2 + 1] != 1) {
															ok = true;
															break;
														}
														ok = this.buildRunPath(tmpY2, tmpX2);
														break;
													}

													ok = this.buildRunPath(tmpY2, tmpX2);
													break;

												case 2:
													if (tmpY2 + 1 < TileMap.instance.mapRows && CollisionMap.collision[tmpY2 + 1][tmpX2] != 1) {
														if (tmpY2 + 1 < TileMap.instance.mapRows && tmpX2 - 1 >= 0 && CollisionMap.collision[tmpY2 + 1][tmpX2 - 1] != 1) {
															ok = true;
															break;
														}
														ok = this.buildRunPath(tmpY2, tmpX2);
														break;
													}

													ok = this.buildRunPath(tmpY2, tmpX2);
													break;

												case 3:
													if (tmpY2 + 1 < TileMap.instance.mapRows && CollisionMap.collision[tmpY2 + 1][tmpX2] != 1) {
														if (tmpY2 + 1 < TileMap.instance.mapRows && tmpX2 + 1 < TileMap.instance.mapCols && CollisionMap.collision[tmpY2 + 1][tmpX2 + 1] != 1) {
															ok = true;
															break;
														}
														ok = this.buildRunPath(tmpY2, tmpX2);
														break;
													}

													ok = this.buildRunPath(tmpY2, tmpX2);
													break;

												case 4:
													if (tmpX2 - 1 >= 0 && CollisionMap.collision[tmpY2][tmpX2 - 1] != 1) {
														if (tmpX2 - 1 >= 0 && tmpY2 - 1 >= 0 && CollisionMap.collision[tmpY2 - 1][tmpX2 - 1] != 1) {
															ok = true;
															break;
														}
														ok = this.buildRunPath(tmpY2, tmpX2);
														break;
													}

													ok = this.buildRunPath(tmpY2, tmpX2);
													break;

												case 5:
													if (tmpX2 - 1 >= 0 && CollisionMap.collision[tmpY2][tmpX2 - 1] != 1) {
														if (tmpX2 - 1 >= 0 && tmpY2 + 1 < TileMap.instance.mapRows && CollisionMap.collision[tmpY2 + 1][tmpX2 - 1] != 1) {
															ok = true;
															break;
														}
														ok = this.buildRunPath(tmpY2, tmpX2);
														break;
													}

													ok = this.buildRunPath(tmpY2, tmpX2);
													break;

												case 6:
													if (tmpX2 + 1 < TileMap.instance.mapCols && CollisionMap.collision[tmpY2][tmpX2 + 1] != 1) {
														if (tmpX2 + 1 < TileMap.instance.mapCols && tmpY2 - 1 >= 0 && CollisionMap.collision[tmpY2 - 1][tmpX2 + 1] != 1) {
															ok = true;
															break;
														}
														ok = this.buildRunPath(tmpY2, tmpX2);
														break;
													}

													ok = this.buildRunPath(tmpY2, tmpX2);
													break;

												case 7:
													if (tmpX2 + 1 < TileMap.instance.mapCols && CollisionMap.collision[tmpY2][tmpX2 + 1] != 1) {
														if (tmpX2 + 1 < TileMap.instance.mapCols && tmpY2 + 1 < TileMap.instance.mapRows && CollisionMap.collision[tmpY2 + 1][tmpX2 + 1] != 1) {
															ok = true;
															break;
														}
														ok = this.buildRunPath(tmpY2, tmpX2);
														break;
													}

													ok = this.buildRunPath(tmpY2, tmpX2);
													break;

												case 8:
													if (tmpY2 - 1 >= 0 && CollisionMap.collision[tmpY2 - 1][tmpX2] != 1) {
														if (tmpY2 - 2 >= 0 && CollisionMap.collision[tmpY2 - 2][tmpX2] != 1) {
															ok = true;
															break;
														}
														ok = this.buildRunPath(tmpY2, tmpX2);
														break;
													}

													ok = this.buildRunPath(tmpY2, tmpX2);
													break;

												case 9:
													if (tmpY2 + 1 < TileMap.instance.mapRows && CollisionMap.collision[tmpY2 + 1][tmpX2] != 1) {
														if (tmpY2 + 2 < TileMap.instance.mapRows && CollisionMap.collision[tmpY2 + 2][tmpX2] != 1) {
															ok = true;
															break;
														}
														ok = this.buildRunPath(tmpY2, tmpX2);
														break;
													}

													ok = this.buildRunPath(tmpY2, tmpX2);
													break;

												case 10:
													if (tmpX2 - 1 >= 0 && CollisionMap.collision[tmpY2][tmpX2 - 1] != 1) {
														if (tmpX2 - 2 >= 0 && CollisionMap.collision[tmpY2][tmpX2 - 2] != 1) {
															ok = true;
															break;
														}
														ok = this.buildRunPath(tmpY2, tmpX2);
														break;
													}

													ok = this.buildRunPath(tmpY2, tmpX2);
													break;

												case 11:
													if (tmpX2 + 1 < TileMap.instance.mapCols && CollisionMap.collision[tmpY2][tmpX2 + 1] != 1) {
														if (tmpX2 + 2 < TileMap.instance.mapCols && CollisionMap.collision[tmpY2][tmpX2 + 2] != 1) {
															ok = true;
															break;
														}
														ok = this.buildRunPath(tmpY2, tmpX2);
														break;
													}

													ok = this.buildRunPath(tmpY2, tmpX2);
													break;

												default:
													ok = true;
													break;
												}
											}

											if (ok) {
												canHuntBonus = true;
											}

										}
									}
									// With an escape confirmed, the character places now. Without
									// one, it makes a 1-in-3 chase attempt toward the player and
									// switches to mode 4 only if a path longer than two cells was
									// queued.
									if (canHuntBonus) {
										this.placeBubble();
									} else if (this.tryStartChase()) {
										this.setMode(4);
									}
								}
							}
							// Marks planning as done and records its time, so the retry check
							// below waits pathRetryDelay ms.
							this.pathDone = true;
							if (this.pathDone) {
								this.pathStartTime = AppLog.currentTime;
								break;
							}
							break;
						} else {
							tmpX = this.baseX / TileMap.instance.tileSize;
							tmpY = this.baseY / TileMap.instance.tileSize;
							// Replanning is allowed only off collision tiles, after the retry
							// delay, and with nothing queued; otherwise an empty queue gets a new
							// random run every runDelay ms. With pathStartTime 5000 and a delay of
							// 1000, planning resumes at currentTime 6000 or later.
							if (CollisionMap.collision[tmpY][tmpX] != 1 && AppLog.currentTime - this.pathStartTime >= this.pathRetryDelay && this.waypoints.size() == 0) {
								this.pathDone = false;
								break;
							} else {
								switch (this.waypoints.size()) {
								case 0:
									if (AppLog.currentTime - this.lastRunTime >= this.runDelay) {
										this.lastRunTime = AppLog.currentTime;
										this.runOptions.removeAllElements();
										// Sixteen options allow straight and single-tile moves.
										// After a placement, the 8 cornering options are used
										// once, because needsRefill is cleared here.
										int tmpR = 16;
										if (this.needsRefill) {
											tmpR = 8;
											this.needsRefill = false;
										}
										for (int i = 0; i < tmpR; i++) {
											this.runOptions.addElement(new Integer(i));
										}
										if (!this.buildRunPath(tmpY, tmpX)) {
											AppLog.log("no runPath");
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

					case 2:
						tmpX = this.baseX / TileMap.instance.tileSize;
						tmpY = this.baseY / TileMap.instance.tileSize;
						// Modes 2 and 3 end on a collision tile or an empty queue. setMode(0)
						// clears the queue, and pathDone stays true, so the wander branch runs
						// before any replan.
						if (CollisionMap.collision[tmpY][tmpX] == 1) {
							this.setMode(0);
						}
						if (this.waypoints.size() == 0) {
							this.setMode(0);
						}
						break;

					case 3:
						tmpX = this.baseX / TileMap.instance.tileSize;
						tmpY = this.baseY / TileMap.instance.tileSize;
						if (CollisionMap.collision[tmpY][tmpX] == 1) {
							this.setMode(0);
						}
						if (this.waypoints.size() == 0) {
							this.setMode(0);
						}
						break;

					case 4:
						tmpX = this.baseX / TileMap.instance.tileSize;
						tmpY = this.baseY / TileMap.instance.tileSize;
						if (CollisionMap.collision[tmpY][tmpX] == 1) {
							// A chase that ends on a collision tile places nothing and limits the
							// next run to cornering options.
							this.setMode(0);
							this.needsRefill = true;
						}
						if (this.waypoints.size() == 0) {
							// Reaching the end of the chase path places at the arrival tile.
							this.setMode(0);
							this.placeBubble();
						}
						break;
					}

					// Steers toward waypoint 0, settling x before y, so paths are walked as a
					// horizontal then a vertical segment. If the base already equals the waypoint,
					// turnDir stays -1 and turning stays true.
					this.turning = true;
					if (this.waypoints.size() > 0) {
						Point tmpPt = (Point) this.waypoints.elementAt(0);
						this.turnDir = -1;
						if (this.turnDir == -1 && this.baseX > tmpPt.coords[0]) {
							this.turnDir = 2;
						}
						if (this.turnDir == -1 && this.baseX < tmpPt.coords[0]) {
							this.turnDir = 3;
						}
						if (this.turnDir == -1 && this.baseY > tmpPt.coords[1]) {
							this.turnDir = 0;
						}
						if (this.turnDir == -1 && this.baseY < tmpPt.coords[1]) {
							this.turnDir = 1;
						}

						switch (this.turnDir) {
						case 0:
							this.facing = 0;
							setAnim(1, 1);
							break;
						case 1:
							this.facing = 1;
							setAnim(1, 1);
							break;

						case 2:
							this.facing = 2;
							setAnim(1, 1);
							break;
						case 3:
							this.facing = 3;
							setAnim(1, 1);
							break;
						}

						if (this.turnDir != -1) {
							this.turning = false;
						}
					}

					// With no direction this tick, the AI drops back to the standing animation and
					// stops moving.
					if (this.turning && this.animIndex == 1) {
						setAnim(0, 1);
					}

				}

				this.deathTimer = 0;
				// Speed row columns are 0 frame delay, 1 move delay and 2 step size. Freeze forces
				// a 1-pixel step and 200 ms frames. From level 3, non-player characters take the
				// step from the next row, so with speedLevel at most 3, rows up to 4 are read.
				this.moveDelay = Palette.speedTable[this.speedLevel][1];
				if (this.freezeTimer > 0) {
					this.moveStep = 1;
					this.frameDelay = 200;
				} else {
					if (BF_MIDlet.instance.gameLoop.level >= 3 && this.animSet != MapState.playerCharacter) {
						this.moveStep = Palette.speedTable[this.speedLevel + 1][2];
					} else {
						this.moveStep = Palette.speedTable[this.speedLevel][2];
					}
					this.frameDelay = Palette.speedTable[this.speedLevel][0];
				}

				// Moves only while walking and once moveDelay ms have passed. tryMove may shorten
				// moveStep, and the shortened value is what is applied here.
				switch (this.animIndex) {
				case 1:
					if (AppLog.currentTime - this.lastMoveTime >= this.moveDelay) {
						this.lastMoveTime = AppLog.currentTime;
						if (this.tryMove()) {
							switch (this.facing) {
							case 0:
								this.baseY -= this.moveStep;
								break;
							case 1:
								this.baseY += this.moveStep;
								break;
							case 2:
								this.baseX -= this.moveStep;
								break;
							case 3:
								this.baseX += this.moveStep;
								break;
							}
						}
					}
					break;
				}

				if (this.animSet == MapState.playerCharacter) {
					// Keeps the view centred on the player.
					TileMap.instance.centerOn(this.baseX - TileMap.instance.viewWidth / 2, this.baseY - TileMap.instance.viewHeight / 2, true);
				} else if (this.waypoints.size() > 0) {
					Point tmpW = (Point) this.waypoints.elementAt(0);
					// Only exact arrival pops a waypoint; tryMove makes exact arrival reachable by
					// shortening the last step.
					if (tmpW.coords[0] == this.baseX && tmpW.coords[1] == this.baseY) {
						this.waypoints.removeElement(tmpW);
					}
				}

				if (this.animSet == MapState.playerCharacter) {
					// panelOpen is false while the player is within 70 screen pixels of the top of
					// the view; slideOpen is false within 40 pixels of the bottom.
					if (this.baseY - TileMap.instance.getOffsetY() < 70) {
						BF_MIDlet.instance.gameLoop.panelOpen = false;
					} else {
						BF_MIDlet.instance.gameLoop.panelOpen = true;
					}

					if (this.baseY - TileMap.instance.getOffsetY() > Scene.screenHeight - 40) {
						BF_MIDlet.instance.gameLoop.slideOpen = false;
					} else {
						BF_MIDlet.instance.gameLoop.slideOpen = true;
					}

				}
				// Advances respawn blinking until blinkLimit ticks have passed; blinkIndex wraps
				// at the pattern length of 4.
				if (this.blinkCounter < this.blinkLimit) {
					this.blinkCounter++;
					this.blinkIndex++;
					if (this.blinkIndex >= this.blinkPattern.length) {
						this.blinkIndex = 0;
					}
				}
				break;
			case 2:
				// In state 2 the timer reaches deathLength after 100 ticks and startDeath moves to
				// state 3. A contact in tryMove can trigger this sooner.
				this.deathTimer++;
				if (this.deathTimer >= this.deathLength) {
					this.startDeath();
				}
				break;
			}
			// Rebuilds both boxes from the base point. With base (40, 40), the 12 x 12 hit box
			// starts at (34, 30) and the 24 x 24 frame box at (28, 28).
			this.frameTable[0][0] = this.baseX - this.frameTable[0][2] / 2;
			this.frameTable[0][1] = this.baseY - this.frameTable[0][3] + 2;
			this.frameTable[1][0] = this.baseX - this.frameTable[1][2] / 2;
			this.frameTable[1][1] = this.baseY - this.frameTable[1][3] / 2;

		}

	}

	/**
	 * Returns the pixel centre of a tile as {x, y}, taking the row first. With a 16-pixel tile,
	 * row 2, column 3 gives {56, 40}.
	 */
	private static int[] cellCenter(int row, int col) {
		return new int[] { col * TileMap.instance.tileSize + TileMap.instance.tileSize / 2, row * TileMap.instance.tileSize + TileMap.instance.tileSize / 2 };
	}

	// Tries the remaining run options in random order until one leads to free tiles.
	private boolean buildRunPath(int tileY, int tileX) {
		// Each pick is removed from runOptions, so every option is tried at most once per fill.
		// The method returns false once the pool is empty; a success appends one or two tile
		// centres to the queue and returns true.
		while (this.runOptions.size() != 0) {
			Integer tempInt = (Integer) this.runOptions.elementAt(AppLog.random(this.runOptions.size()));
			this.runOptions.removeElement(tempInt);
			switch (tempInt.intValue()) {
			// Options 0 to 7 need a free orthogonal neighbour and then a free diagonal tile beside
			// it; both are queued in that order.
			case 0:
				if (tileY - 1 >= 0 && CollisionMap.collision[tileY - 1][tileX] != 1) {
					if (tileY - 1 >= 0 && tileX - 1 >= 0 && CollisionMap.collision[tileY - 1][tileX - 1] != 1) {
						this.waypoints.addElement(new Point(cellCenter(tileY - 1, tileX)));
						this.waypoints.addElement(new Point(cellCenter(tileY - 1, tileX - 1)));
						break;
					}
				}
				continue;
			case 1:
				if (tileY - 1 >= 0 && CollisionMap.collision[tileY - 1][tileX] != 1) {
					if (tileY - 1 >= 0 && tileX + 1 < TileMap.instance.mapCols && CollisionMap.collision[tileY - 1][tileX + 1] != 1) {
						this.waypoints.addElement(new Point(cellCenter(tileY - 1, tileX)));
						this.waypoints.addElement(new Point(cellCenter(tileY - 1, tileX + 1)));
						break;
					}
				}
				continue;
			case 2:
				if (tileY + 1 < TileMap.instance.mapRows && CollisionMap.collision[tileY + 1][tileX] != 1) {
					if (tileY + 1 < TileMap.instance.mapRows && tileX - 1 >= 0 && CollisionMap.collision[tileY + 1][tileX - 1] != 1) {
						this.waypoints.addElement(new Point(cellCenter(tileY + 1, tileX)));
						this.waypoints.addElement(new Point(cellCenter(tileY + 1, tileX - 1)));
						break;
					}
				}
				continue;
			case 3:
				if (tileY + 1 < TileMap.instance.mapRows && CollisionMap.collision[tileY + 1][tileX] != 1) {
					if (tileY + 1 < TileMap.instance.mapRows && tileX + 1 < TileMap.instance.mapCols && CollisionMap.collision[tileY + 1][tileX + 1] != 1) {
						this.waypoints.addElement(new Point(cellCenter(tileY + 1, tileX)));
						this.waypoints.addElement(new Point(cellCenter(tileY + 1, tileX + 1)));
						break;
					}
				}
				continue;
			case 4:
				if (tileX - 1 >= 0 && CollisionMap.collision[tileY][tileX - 1] != 1) {
					if (tileX - 1 >= 0 && tileY - 1 >= 0 && CollisionMap.collision[tileY - 1][tileX - 1] != 1) {
						this.waypoints.addElement(new Point(cellCenter(tileY, tileX - 1)));
						this.waypoints.addElement(new Point(cellCenter(tileY - 1, tileX - 1)));
						break;
					}
				}
				continue;
			case 5:
				if (tileX - 1 >= 0 && CollisionMap.collision[tileY][tileX - 1] != 1) {
					if (tileX - 1 >= 0 && tileY + 1 < TileMap.instance.mapRows && CollisionMap.collision[tileY + 1][tileX - 1] != 1) {
						this.waypoints.addElement(new Point(cellCenter(tileY, tileX - 1)));
						this.waypoints.addElement(new Point(cellCenter(tileY + 1, tileX - 1)));
						break;
					}
				}
				continue;
			case 6:
				if (tileX + 1 < TileMap.instance.mapCols && CollisionMap.collision[tileY][tileX + 1] != 1) {
					if (tileX + 1 < TileMap.instance.mapCols && tileY - 1 >= 0 && CollisionMap.collision[tileY - 1][tileX + 1] != 1) {
						this.waypoints.addElement(new Point(cellCenter(tileY, tileX + 1)));
						this.waypoints.addElement(new Point(cellCenter(tileY - 1, tileX + 1)));
						break;
					}
				}
				continue;
			case 7:
				if (tileX + 1 < TileMap.instance.mapCols && CollisionMap.collision[tileY][tileX + 1] != 1) {
					if (tileX + 1 < TileMap.instance.mapCols && tileY + 1 < TileMap.instance.mapRows && CollisionMap.collision[tileY + 1][tileX + 1] != 1) {
						this.waypoints.addElement(new Point(cellCenter(tileY, tileX + 1)));
						this.waypoints.addElement(new Point(cellCenter(tileY + 1, tileX + 1)));
						break;
					}
				}
				continue;
			// Options 8 to 11 need two free tiles in a straight line.
			case 8:
				if (tileY - 1 >= 0 && CollisionMap.collision[tileY - 1][tileX] != 1) {
					if (tileY - 2 >= 0 && CollisionMap.collision[tileY - 2][tileX] != 1) {
						this.waypoints.addElement(new Point(cellCenter(tileY - 1, tileX)));
						this.waypoints.addElement(new Point(cellCenter(tileY - 2, tileX)));
						break;
					}
				}
				continue;
			case 9:
				if (tileY + 1 < TileMap.instance.mapRows && CollisionMap.collision[tileY + 1][tileX] != 1) {
					if (tileY + 2 < TileMap.instance.mapRows && CollisionMap.collision[tileY + 2][tileX] != 1) {
						this.waypoints.addElement(new Point(cellCenter(tileY + 1, tileX)));
						this.waypoints.addElement(new Point(cellCenter(tileY + 2, tileX)));
						break;
					}
				}
				continue;
			case 10:
				if (tileX - 1 >= 0 && CollisionMap.collision[tileY][tileX - 1] != 1) {
					if (tileX - 2 >= 0 && CollisionMap.collision[tileY][tileX - 2] != 1) {
						this.waypoints.addElement(new Point(cellCenter(tileY, tileX - 1)));
						this.waypoints.addElement(new Point(cellCenter(tileY, tileX - 2)));
						break;
					}
				}
				continue;
			case 11:
				if (tileX + 1 < TileMap.instance.mapCols && CollisionMap.collision[tileY][tileX + 1] != 1) {
					if (tileX + 2 < TileMap.instance.mapCols && CollisionMap.collision[tileY][tileX + 2] != 1) {
						this.waypoints.addElement(new Point(cellCenter(tileY, tileX + 1)));
						this.waypoints.addElement(new Point(cellCenter(tileY, tileX + 2)));
						break;
					}
				}
				continue;
			// Options 12 to 15 queue a single free neighbour.
			case 12:
				if (tileY - 1 >= 0 && CollisionMap.collision[tileY - 1][tileX] != 1) {
					this.waypoints.addElement(new Point(cellCenter(tileY - 1, tileX)));
					break;
				}
				continue;
			case 13:
				if (tileY + 1 < TileMap.instance.mapRows && CollisionMap.collision[tileY + 1][tileX] != 1) {
					this.waypoints.addElement(new Point(cellCenter(tileY + 1, tileX)));
					break;
				}
				continue;
			case 14:
				if (tileX - 1 >= 0 && CollisionMap.collision[tileY][tileX - 1] != 1) {
					this.waypoints.addElement(new Point(cellCenter(tileY, tileX - 1)));
					break;
				}
				continue;
			case 15:
				if (tileX + 1 < TileMap.instance.mapCols && CollisionMap.collision[tileY][tileX + 1] != 1) {
					this.waypoints.addElement(new Point(cellCenter(tileY, tileX + 1)));
					break;
				}
				continue;
			default:
				break;
			}

			return true;
		}

		return false;
	}

	/**
	 * True if any Npc is listed in the tile's cell list; out-of-map coordinates give false.
	 */
	private boolean hasGhostAt(int tileY, int tileX) {
		if (tileY >= 0 && tileX >= 0 && tileY < TileMap.instance.mapRows && tileX < TileMap.instance.mapCols) {
			for (int i = 0; i < BF_MIDlet.instance.gameLoop.cells[tileY][tileX].size(); i++) {
				Object temp;
				if ((temp = BF_MIDlet.instance.gameLoop.cells[tileY][tileX].elementAt(i)) instanceof Npc) {
					return true;
				}
			}
		}
		return false;

	}

	/**
	 * One call in three searches for a path to the last character in players whose animSet is the
	 * player character. It returns true only when a path longer than two cells was found and
	 * queued.
	 */
	private boolean tryStartChase() {
		int tmpX;
		if (AppLog.random(3) == 0) {
			int[] tar = null;
			for (int i2 = 0; i2 < BF_MIDlet.instance.gameLoop.players.size(); i2++) {
				PacMan b = (PacMan) BF_MIDlet.instance.gameLoop.players.elementAt(i2);
				if (b.animSet == MapState.playerCharacter) {
					tar = new int[] { b.baseX / TileMap.instance.tileSize, b.baseY / TileMap.instance.tileSize };
				}
			}

			if (tar != null) {
				this.pathFinder.findPath(CollisionMap.collision, this.baseX / TileMap.instance.tileSize, this.baseY / TileMap.instance.tileSize, tar[0], tar[1]);
				if (this.pathFinder.path != null && this.pathFinder.path.length > 2) {
					for (tmpX = 1; tmpX < this.pathFinder.path.length; tmpX++) {
						this.waypoints.addElement(new Point(cellCenter(this.pathFinder.path[tmpX][1], this.pathFinder.path[tmpX][0])));
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Mode 0 also empties the waypoint queue; other modes keep whatever was queued before the
	 * call.
	 */
	private void setMode(int mode) {
		switch (mode) {
		case 0:
			this.waypoints.removeAllElements();
			break;
		}
		this.aiMode = mode;
	}

	// Checks the next step; on a blocking hit the step is shortened and the check restarts.
	private boolean tryMove() {
		// Each pass probes the hit box moved by moveStep. On any block it lowers moveStep by 1 and
		// restarts; reaching 0 also drops the AI to mode 0, clearing its queue. The method returns
		// false only when even a zero step is blocked.
		probe: do {
			this.probeX = this.frameTable[0][0];
			this.probeY = this.frameTable[0][1];
			switch (this.facing) {
			case 0:
				this.probeY -= this.moveStep;
				break;
			case 1:
				this.probeY += this.moveStep;
				break;
			case 2:
				this.probeX -= this.moveStep;
				break;
			case 3:
				this.probeX += this.moveStep;
				break;
			}
			// The tile window has side 2*searchRadius+1 around the current tile and is clipped to
			// the map. With mapCols 10, regionX 8 and width 3, the end 11 is past 10, so width
			// becomes 2, covering columns 8 and 9.
			this.regionWidth = (this.searchRadius << 1) + 1;
			this.regionHeight = (this.searchRadius << 1) + 1;
			this.regionX = this.baseX / TileMap.instance.tileSize - this.searchRadius;
			this.regionY = this.baseY / TileMap.instance.tileSize - this.searchRadius;
			if (this.regionX < 0) {
				this.regionWidth += this.regionX;
				this.regionX = 0;
			}

			if (this.regionY < 0) {
				this.regionHeight += this.regionY;
				this.regionY = 0;
			}

			if (this.regionX + this.regionWidth >= TileMap.instance.mapCols) {
				this.regionWidth -= this.regionX + this.regionWidth - TileMap.instance.mapCols;
			}

			if (this.regionY + this.regionHeight >= TileMap.instance.mapRows) {
				this.regionHeight -= this.regionY + this.regionHeight - TileMap.instance.mapRows;
			}

			// The probed box must lie fully inside the map's pixel area.
			if (!Collision.contains(0, 0, TileMap.instance.mapPixelWidth, TileMap.instance.mapPixelHeight, this.probeX, this.probeY, this.frameTable[0][2], this.frameTable[0][3])) {
				if (this.moveStep != 0) {
					this.moveStep--;
					if (this.moveStep == 0) {
						this.setMode(0);
					}
					continue;
				}
				return false;
			}

			for (int i2 = this.regionY; i2 < this.regionY + this.regionHeight; i2++) {
				for (int j2 = this.regionX; j2 < this.regionX + this.regionWidth; j2++) {
					int[] tmpy = MapData.instance.collisionBoxes[0][i2][j2];
					// Tile collision boxes with a non-zero flag block movement, unless planeSprite
					// is set.
					if (this.planeSprite == null && tmpy[4] != 0 && Collision.overlaps(this.probeX, this.probeY, this.frameTable[0][2], this.frameTable[0][3], tmpy[0], tmpy[1], tmpy[2], tmpy[3])) {
						if (this.moveStep != 0) {
							this.moveStep--;
							if (this.moveStep == 0) {
								this.setMode(0);
							}

							continue probe;
						} else
							return false;
					}

					for (int k2 = 0; k2 < BF_MIDlet.instance.gameLoop.cells[i2][j2].size(); k2++) {
						Object temp = BF_MIDlet.instance.gameLoop.cells[i2][j2].elementAt(k2);
						// An enabled Npc blocks in the same way, and this check is also skipped
						// while planeSprite is set.
						if (this.planeSprite == null && temp instanceof Npc) {
							Npc b = (Npc) temp;
							if (b.frameTable[0][4] != 0 && Collision.overlaps(this.probeX, this.probeY, this.frameTable[0][2], this.frameTable[0][3], b.frameTable[0][0], b.frameTable[0][1], b.frameTable[0][2], b.frameTable[0][3])) {
								if (this.moveStep != 0) {
									this.moveStep--;
									if (this.moveStep == 0) {
										this.setMode(0);
									}

									continue probe;
								} else {
									return false;
								}
							}
						} else if (temp instanceof PacMan && this != temp) {
							PacMan b = (PacMan) temp;
							if (b.frameTable[1][4] != 0 && Collision.overlaps(this.probeX, this.probeY, this.frameTable[0][2], this.frameTable[0][3], b.frameTable[1][0], b.frameTable[1][1], b.frameTable[1][2], b.frameTable[1][3])) {
								if (this.animSet == MapState.playerCharacter) {
									b.startDeath();
								} else {
									if (b.animSet == MapState.playerCharacter) {
										b.startDeath();
									} else if (b.state == 2) {
										b.state = 1;
										b.blinkCounter = 0;
									}
								}
							}
						} else if (temp instanceof Soldier) {
							// A Soldier with its flag set blocks whether or not planeSprite is
							// set.
							Soldier b2 = (Soldier) temp;
							if (b2.hitBox[4] != 0 && Collision.overlaps(this.probeX, this.probeY, this.frameTable[0][2], this.frameTable[0][3], b2.hitBox[0], b2.hitBox[1], b2.hitBox[2], b2.hitBox[3])) {
								if (this.moveStep != 0) {
									this.moveStep--;
									if (this.moveStep == 0) {
										this.setMode(0);
									}

									continue probe;
								} else {
									return false;
								}
							}
						}
					}

				}

				// Item pickup runs after each row of the window is scanned. The first item
				// overlapping the probe is applied and then removed from both entities and items,
				// which ends the scan.
				PathSprite b;
				int i = 0;
				do {
					if (i >= BF_MIDlet.instance.gameLoop.items.size())
						break;
					b = (PathSprite) BF_MIDlet.instance.gameLoop.items.elementAt(i);
					if (Collision.overlaps(this.probeX, this.probeY, this.frameTable[0][2], this.frameTable[0][3], b.bounds[0], b.bounds[1], b.bounds[2], b.bounds[3])) {
						// Known indices 0 to 6 apply an effect and queue their description text.
						// Any other index is removed silently by breaking out of the labelled
						// block.
						showMessage: {
							switch (b.spriteIndex) {
							case 0:
								this.speedLevel++;
								if (this.speedLevel > 3) {
									this.speedLevel = 3;
								}
								break;
							case 1:
								this.bubbleRange++;
								break;
							case 2:
								this.startShield();
								break;
							case 3:
								MapState.bubblesLeft[this.animSet]++;
								break;
							case 4:
								this.freezeTimer = 60;
								break;
							case 5:
								this.confuseTimer = 60;
								break;
							case 6:
								if (this.animSet == MapState.playerCharacter) {
									// Money is added only for the player, but an AI still consumes
									// the item.
									BF_MIDlet.instance.gameLoop.money += 20;
								}
								break;
							default:
								break showMessage;
							}
							this.showingMessage = true;
							this.messageText = GameTexts.itemDescriptions[b.spriteIndex][1];
							this.messageTimer = 0;
						}
						BF_MIDlet.instance.gameLoop.entities.removeElement(b);
						BF_MIDlet.instance.gameLoop.items.removeElement(b);
						break;
					}
					i++;
				} while (true);

				// Shortens the step so it ends exactly on the waypoint. At baseX 100 moving left
				// with step 6 toward x 96, 94 would pass it, so the step becomes 4.
				if (this.waypoints.size() > 0) {
					Point tmpW = (Point) this.waypoints.elementAt(0);
					switch (this.facing) {
					case 0:
						if (this.baseY - this.moveStep < tmpW.coords[1]) {
							this.moveStep = this.baseY - tmpW.coords[1];
						}
						break;
					case 1:
						if (this.baseY + this.moveStep > tmpW.coords[1]) {
							this.moveStep = tmpW.coords[1] - this.baseY;
						}
						break;
					case 2:
						if (this.baseX - this.moveStep < tmpW.coords[0]) {
							this.moveStep = this.baseX - tmpW.coords[0];
						}
						break;
					case 3:
						if (this.baseX + this.moveStep > tmpW.coords[0]) {
							this.moveStep = tmpW.coords[0] - this.baseX;
						}
						break;
					}

				}
			}

			return true;
		} while (true);
	}

	/**
	 * Does nothing when already shielded, so a second shield does not stack.
	 */
	private void startShield() {

		if (!this.shielded) {
			this.shielded = true;
			if (this.shieldSprite == null) {
				this.shieldSprite = new Marker(11);
			}
			this.shieldSprite.setAnimation(0, true);
			this.shieldSprite.visible = true;
			this.shieldSprite.frameDelay = 100;
			return;
		}
	}

	/**
	 * Converts the world base point to screen coordinates using the map scroll offset.
	 */
	public final void syncPosition() {
		this.x = this.baseX - TileMap.instance.getOffsetX();
		this.y = this.baseY - TileMap.instance.getOffsetY();

	}

	/**
	 * States 0 and 1 draw the character with its overlays, shield and pickup text. States 2 and 3
	 * draw deathSprite and also carry out the death outcome.
	 */
	public final void drawFrame(Graphics g) {
		int[] tmpV;
		switch (this.state) {
		case 0:
		case 1:
			// Non-player characters always draw; the player skips frames where the blink pattern
			// is 0 until blinkLimit is reached.
			if (this.animSet != MapState.playerCharacter || this.blinkCounter >= this.blinkLimit || this.blinkPattern[this.blinkIndex] == 1) {
				if (!UiRenderer.instance.isOutsideX(this.x) && !UiRenderer.instance.isOutsideY(this.y)) {

					if (this.tankSprite != null) {
						this.tankSprite.setPosition(this.x, this.y);
						this.tankSprite.draw(g);
					}

					if (this.planeSprite != null) {
						this.planeSprite.setPosition(this.x, this.y);
						this.planeSprite.draw(g);
					}

					if (this.tankSprite == null && this.planeSprite == null) {

					} else {
						// With an overlay present, drawing is clipped to a 50 x 25 strip starting
						// at (x-25, y-35), so only that part of the character frame is drawn over
						// it. The full-screen clip is restored afterwards.
						g.setClip(this.x - 25, this.y - 35, 50, 25);
					}

					super.drawFrame(g);

					if (this.tankSprite == null && this.planeSprite == null) {

					} else {
						g.setClip(0, 0, Scene.screenWidth, Scene.screenHeight);
					}

					// shieldSprite exists whenever shielded is true, because startShield sets both
					// together.
					if (this.shielded) {
						this.shieldSprite.setPosition(this.x, this.y);
						this.shieldSprite.draw(g);
					}
				} else {
					// Off-screen characters are not drawn; only their screen coordinates are
					// logged.
					AppLog.log(new StringBuffer().append(this.x).append(" ").append(this.y).toString());

				}
			}
			// The text rises one pixel per drawn frame, starting 25 pixels above the character,
			// and is dropped after messageDuration frames. Any character's pickup sets it, but
			// only the player's is shown.
			if (this.showingMessage && this.animSet == MapState.playerCharacter) {
				this.messageTimer++;
				AppLog.textBox.drawString(g, this.messageText, this.x, this.y - 25 - this.messageTimer, 33, Palette.primaryColor, Palette.shadowColor);
				if (this.messageTimer >= this.messageDuration) {
					this.messageTimer = 0;
					this.showingMessage = false;
				}

			}
			return;

		case 2:
		case 3:
			// deathSprite is non-null here because state 2 is entered only in onHurt, which
			// creates it.
			this.deathSprite.setPosition(this.x, this.y);
			this.deathSprite.draw(g);

			// The outcome runs when deathSprite reports baseFrame 1 at frame 2. The number of
			// items spawned at the tile centre comes from AppLog.randomRange(3, 6).
			if (this.deathSprite.baseFrame == 1 && this.deathSprite.frame == 2) {
				tmpV = cellCenter(this.baseY / TileMap.instance.tileSize, this.baseX / TileMap.instance.tileSize);
				BF_MIDlet.instance.gameLoop.spawnItems(AppLog.randomRange(3, 6), tmpV[0], tmpV[1]);
				if (this.animSet == MapState.playerCharacter) {
					// A player with more than one life loses one and respawns at one of four
					// Palette corner positions with blinking restarted. On the last life it is
					// removed and screen 7 is set.
					if (BF_MIDlet.instance.gameLoop.lives > 1) {
						BF_MIDlet.instance.gameLoop.lives--;
						int cornerPos = AppLog.random(4);
						this.setPosition(Palette.cornerPositions[cornerPos][0], Palette.cornerPositions[cornerPos][1]);
						setAnim(0, 1);
						this.state = 1;
						this.blinkCounter = 0;
					} else {
						BF_MIDlet.instance.gameLoop.entities.removeElement(this);
						BF_MIDlet.instance.gameLoop.setScreen(7);
					}
				} else {
					// A non-player character is removed from both lists. Once one character is
					// left, screen 6 is set, or screen 8 when the tutorial is not done and the
					// level is 14.
					BF_MIDlet.instance.gameLoop.entities.removeElement(this);
					BF_MIDlet.instance.gameLoop.players.removeElement(this);
					if (BF_MIDlet.instance.gameLoop.players.size() == 1) {
						if (!GameConfig.getInstance().isTutorialDone()) {
							if (BF_MIDlet.instance.gameLoop.level == 14) {
								BF_MIDlet.instance.gameLoop.setScreen(8);
								return;
							}
						}
						BF_MIDlet.instance.gameLoop.setScreen(6);
					}

				}
			}

			return;

		}
	}

	/**
	 * Only state 2 advances, to 3, starting the non-looping death animation. Calls in other states
	 * do nothing, which lets tryMove call this on any contact.
	 */
	private void startDeath() {
		if (this.state == 2) {
			this.state = 3;
			this.deathSprite.setAnimation(1, false);
		}
	}

	/**
	 * Reports whether the planeSprite overlay is active; while it is, tryMove skips tile and Npc
	 * blocking.
	 */
	public final boolean hasPlane() {
		if (this.planeSprite != null) {
			return true;
		}
		return false;
	}

}

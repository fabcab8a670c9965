/*
 * Boss that chases the player, fires volleys of three homing missiles, jumps across the map, and
 * runs a phase in which two bars close in from the screen edges. update is the per-tick state
 * machine keyed on kind. chaseTarget runs in any unlisted state and, after 100 ticks, picks a
 * volley or the bar sequence. canAttack may switch walking or attacking states into the 64/65
 * jump, and phase counts through the bar sequence up to 5, when moveBars takes over. Each update
 * also draws the boss health bar and any missiles. At low health on level zone or level 121, the
 * fight ends by switching GameScreen.activeLayout.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import game.engine.core.BaseCanvas;

// boss enemy with missile volleys and a bar-pushing phase
public class EnemyUnit extends Enemy2 {
	
	int zone = 5; // level id on which low health ends the fight
	byte speedCap = 3;
	/**
	 * Both bars start with zero width at their own edge; moveBars grows the width and, for the
	 * right bar, moves its left edge inward, while top and height stay fixed.
	 */
	int[] leftRect = { 0, BaseCanvas.screenHeight / 2, 0, BaseCanvas.screenHeight, speedCap }; // left, top, width, height, speed
	int[] rightRect = { BaseCanvas.screenWidth, BaseCanvas.screenHeight / 2, 0, BaseCanvas.screenHeight, speedCap }; // left, top, width, height, speed
	int leftKick;
	int rightKick;
	int barTicks = 0;
	int hitCount = 0;
	/**
	 * Number of moves a pushed bar waits before its speed may climb again; set to 5 when the
	 * player's attack box hits the bar.
	 */
	int leftCooldown;
	int rightCooldown;
	private final int screenWidth = BaseCanvas.screenWidth;
	/**
	 * Shared counter: chaseTarget counts it past 100 before choosing an action, and the charge and
	 * strike states count it to 20 before firing.
	 */
	private int tick = 0;
	private HomingMissileManager missiles;
	//                left, top, width, height
	int[][] targetBox = { { 0, 0, 0, 0 } };
	// state codes
	final byte codeCharge = 68;
	final byte codeStrike = 69;
	final byte codeRetreat = 70;
	final byte codeAdvance = 71;
	final byte codeRecover = 72;
	/**
	 * Step of the bar sequence: 1 after the first retreat, 2 to 4 during advance or recover
	 * cycles, 5 while the bars run; moveBars sets it back to 0.
	 */
	byte phase;

	public EnemyUnit() {

		phase = 0;
		// Overrides the field's initial 5, so zone is 23 for every instance.
		zone = 23;
	}

	public void setup(short[] data) {
		if (GameCanvas.verifyString18()) {
			return;
		}

		loadStats(data);
		readyDelay = 150;
		speed = 2;
		animOffset = 5;
		GameScreen.inTransition = true;
		missiles = new HomingMissileManager();
		// face the opposite way of the player
		facingRight = !GameScreen.board.facingRight;
		setFacing(facingRight);
		// State 1 waits in update until the player is within half a screen horizontally, then
		// walks left.
		setState((byte) 1);
	}

	protected void updateState() {
		if (kind == 42) {
			return;
		}
		// Further hits while already in 42 leave the state alone, so the death sequence is not
		// restarted.
		setState((byte) 42);
	}

	protected boolean checkAlive() {
		if (kind != 42) {
			return false;
		}
		return true;
	}

	public boolean canAttack() {
		// code is 0 to 4, so each rare branch below is taken one time in five.
		int code = Math.abs(random.nextInt() % 5);
		switch (kind) {
			// From walking or standing, one roll in five starts the jump state 64 or 65; otherwise
			// the boss attacks with 20 or 21, facing the same way.
			case 2: // walk left
			case 18: // stand left
				switch (code) {
					case 0:
						setState((byte) 64);
						break;
					default:
						setState((byte) 20);
				}
				return true;

			case 3: // walk right
			case 19: // stand right
				switch (code) {
					case 0:
						setState((byte) 65);
						break;
					default:
						setState((byte) 21);
				}
				return true;

			// During an attack, a 0 roll switches to the jump, and the level 121 check here can
			// end the fight before the jump finishes.
			case 20:
				if (code == 0) {
					setState((byte) 64);
					// Starts the level 121 sequence at 20% health unless the 30% ending for zone
					// applies. Health is multiplied before dividing, so maxHealth 95 gives 28 and 19.
					if ((GameScreen.camera.currentMapId != zone || health > maxHealth * 3 / 10)
							&& GameScreen.camera.currentMapId == 121 && health <= maxHealth * 2 / 10) {
						GameScreen.dialogDone = true;
						GameScreen.activeLayout = GameScreen.layoutSeq;
					}
				}
				return true;
			case 21:
				if (code == 0) {
					setState((byte) 65);
					if ((GameScreen.camera.currentMapId != zone || health > maxHealth * 3 / 10)
							&& GameScreen.camera.currentMapId == 121 && health <= maxHealth * 2 / 10) {
						GameScreen.dialogDone = true;
						GameScreen.activeLayout = GameScreen.layoutSeq;
					}
				}
				return true;
			// The death states report true without changing state.
			case 42:
				return true;
			case 43:
				return true;
			default:
				return false;
		}
	}

	/**
	 * frameSetId must be chosen before frameTotal reads the length of its frame set.
	 */
	public void setState(byte state) {
		frameIndex = 0;
		this.kind = state;

		updateAnimIndex();
		frameTotal = (byte) (sprites.frames[frameSetId].length);
	}

	private void updateAnimIndex() {
		switch (kind) {
			case 2: // walk left
			case 3: // walk right
				frameSetId = 0;
				break;
			case 18: // stand left
			case 19: // stand right
				frameSetId = 1;
				break;
			case 20:
			case 21:
				frameSetId = 2;
				break;
			case 64:
			case 65:
			case codeRetreat:
				frameSetId = 3;
				break;
			case 66:
			case 67:
				frameSetId = 4;
				break;
			case codeCharge:
			case codeStrike:
				frameSetId = 5;
				break;
			case codeAdvance:
			case codeRecover:
				frameSetId = 5;
				break;

		}
	}

	public void update() {
		Graphics g = BaseCanvas.graphics;
		// isDying serves as a first-update flag: the first call forces state 2, and later calls
		// skip this.
		if (!isDying) {
			setState((byte) 2);
			isDying = true;
		}
		checkReady(this);
		switch (kind) {
			// States 0 and 1 wait for the player to come within half a screen horizontally, then
			// walk right or left.
			case 0:
				if (isNear()) {
					setState((byte) 3);
				}
				break;
			case 1:
				if (isNear()) {
					setState((byte) 2);
				}
				break;
			// Standing and attacking states return to walking in the same direction when their
			// animation ends; attacks also set ready.
			case 18:
				if (isLastFrame()) {
					setState((byte) 2);
				}
				break;
			case 19:
				if (isLastFrame()) {
					setState((byte) 3);
				}
				break;
			case 20:
				if (isLastFrame()) {
					setState((byte) 2);
					ready = true;
				}
				break;
			case 21:
				if (isLastFrame()) {
					setState((byte) 3);
					ready = true;
				}
				break;
			// Death takes two updates: 42 becomes 43, and 43 removes the boss and clears
			// GameScreen.inTransition, which setup had set.
			case 42:
				kind = 43;
				break;
			case 43:
				if (GameScreen.camera.currentMapId == zone && health <= maxHealth * 3 / 10) {
				}
				GameScreen.enemyList.removeElement(this);
				GameScreen.inTransition = false;
				break;
			case 64:
				// At the end of the jump animation, low health ends the fight through a layout
				// switch and the death state; otherwise the boss enters state 66 and reappears on
				// the far side.
				if (isLastFrame()) {
					// low health on the boss levels ends the fight
					if (GameScreen.camera.currentMapId == zone && health <= maxHealth * 3 / 10) {
						GameScreen.dialogDone = true;
						GameScreen.activeLayout = GameScreen.layoutPhaseB;
						setState((byte) 43);
						return;
					} else if (GameScreen.camera.currentMapId == 121 && health <= maxHealth * 2 / 10) {
						GameScreen.dialogDone = true;
						GameScreen.activeLayout = GameScreen.layoutSeq;
						setState((byte) 43);
						return;
					}
					setState((byte) 66);

					// Example: at worldX 100 the boss moves to the map's right edge minus its box
					// width; at 300 it moves to x 50. Both land at y 100.
					if (worldX < 240) {
						worldX = (short) (GameScreen.camera.mapPixelWidth() - boxWidth);
						worldY = 100;
					} else {
						worldX = 50;
						worldY = 100;
					}
				}
				break;
			case 65:
				if (isLastFrame()) {
					if (GameScreen.camera.currentMapId == zone && health <= maxHealth * 3 / 10) {
						GameScreen.dialogDone = true;
						GameScreen.activeLayout = GameScreen.layoutPhaseB;
						setState((byte) 43);
						return;
					} else if (GameScreen.camera.currentMapId == 121 && health <= maxHealth * 2 / 10) {
						GameScreen.dialogDone = true;
						GameScreen.activeLayout = GameScreen.layoutSeq;
						setState((byte) 43);
						return;
					}
					setState((byte) 67);

					if (worldX < 240) {
						worldX = (short) (GameScreen.camera.mapPixelWidth() - boxWidth);
						worldY = 100;
					} else {
						worldX = 50;
						worldY = 100;
					}
				}
				break;
			case 66:
				// Landing states 66 and 67 go back to walking, except in phase 1 of the bar
				// sequence, where they begin the advance or recover cycles.
				if (isLastFrame()) {
					if (phase == 1) {
						phase++;
						setState(codeAdvance);
						break;
					}
					setState((byte) 2);
					ready = true;
				}
				break;
			case 67:
				if (isLastFrame()) {
					if (phase == 1) {
						phase++;
						setState(codeRecover);
						break;
					}
					setState((byte) 3);
					ready = true;
				}
				break;
			case codeCharge:
			case codeStrike:
				tick++;
				// Draws the charge effect from the missile image every tick, alternating frames 0
				// and 1 by tick parity.
				missiles.img.drawFrame(screenX, screenY, 3, tick % 2, 0, g);
				// After 20 ticks the boss resumes walking and fires the volley from offsets around
				// its position.
				if (tick == 20) {
					if (kind == codeCharge) {
						setState((byte) 2);
					} else {
						setState((byte) 3);
					}
					// three missiles per volley
					missiles.addObject(worldX - 77, worldY - 88, 5, 3, 0, 10, 10, attack);
					missiles.addObject(worldX + 85, worldY - 88, 5, 3, 0, 10, 10, attack);
					missiles.addObject(worldX, worldY + 16, 5, 3, 0, 10, 10, attack);
					tick = 0;
				}
				break;
			case codeRetreat:
				// Phase 0: when the retreat animation ends, the boss moves to the map centre, sets
				// phase 1 and plays 66. Phase 5: the bar pass runs.
				switch (phase) {
					case 0:
						if (isLastFrame()) {
							worldX = (short) (GameScreen.camera.mapPixelWidth() / 2);
							worldY = (short) (GameScreen.camera.mapPixelHeight() / 2);
							phase++;
							setState((byte) 66);
						}
						break;
					case 5:
						barTicks++;
						// Bars move on even barTicks only, so they advance at half the tick rate.
						if (barTicks % 2 == 0) {
							moveBars();
						}
						// (barTicks % 6) - 3 bobs the drawn bars between -3 and +2 pixels.
						// Collision ignores this offset.
						GameScreen.buttonSprite.drawFrame(leftRect[0] + leftRect[2], leftRect[1] + (barTicks % 6) - 3, 42, 0, 0, g);
						GameScreen.buttonSprite.drawFrame(rightRect[0], rightRect[1] + (barTicks % 6) - 3, 41, 0, 0, g);
						break;
				}
				break;
			case codeRecover:
				// Each finished cycle raises phase by one; from 2 it takes three cycles to reach
				// 5, which parks the boss at 0,0 and starts the bar pass in codeRetreat.
				if (isLastFrame()) {
					phase++;
					if (phase == 5) {
						worldX = 0;
						worldY = 0;
						setState(codeRetreat);
					}
				}
				break;
			case codeAdvance:
				// Same counting as codeRecover, entered from state 66 instead of 67.
				if (isLastFrame()) {
					phase++;
					if (phase == 5) {
						setState(codeRetreat);
						worldX = 0;
						worldY = 0;
					}
				}
				break;
			default:
				// Any state not listed, including walking states 2 and 3, runs the chase logic.
				chaseTarget();
				break;
		}

		// draw ui
		GameScreen.buttonSprite.drawFrame(BaseCanvas.screenWidth, 0, 70, 0, 0, BaseCanvas.graphics);
		// The clip limits the bar to healthBarLength pixels tall; the bar is two dark 1-pixel
		// edges around a 2-pixel bright core, each getScaledHealth() tall.
		BaseCanvas.graphics.setClip(BaseCanvas.screenWidth - 18, 47, 4, healthBarLength);
		BaseCanvas.graphics.setColor(121, 23, 6);
		BaseCanvas.graphics.fillRect(BaseCanvas.screenWidth - 18, 47, 1, getScaledHealth());
		BaseCanvas.graphics.fillRect(BaseCanvas.screenWidth - 18 + 3, 47, 1, getScaledHealth());
		BaseCanvas.graphics.setColor(174, 26, 0);
		BaseCanvas.graphics.fillRect(BaseCanvas.screenWidth - 18 + 1, 47, 2, getScaledHealth());

		// update and draw missiles against the player's box
		if (missiles.objects.size() > 0) {
			targetBox[0][0] = GameScreen.board.worldX;
			// The player's worldY is treated as the box centre, so the top sits half the box
			// height above it.
			targetBox[0][1] = GameScreen.board.worldY - GameScreen.board.boxHeight / 2;
			targetBox[0][2] = GameScreen.board.boxWidth;
			targetBox[0][3] = GameScreen.board.boxHeight;
			missiles.update(targetBox);
			missiles.draw(g);
		}
	}

	/**
	 * Advances the bar pass by one move. It ends the pass after 10 met calls or once barTicks is
	 * past 100; otherwise it applies the player's pushes, damages the player on contact and grows
	 * both bars. Scrolling stays locked while it runs.
	 */
	private void moveBars() {
		MapRenderer.scrollLocked = true;

		// The bars meet when their widths together reach the screen width; with both at speed 3
		// they close by 6 pixels per move. While they are met, damage and growth are skipped.
		if (leftRect[2] + rightRect[2] >= BaseCanvas.screenWidth) {
			// bars have met
			hitCount++;
			// moveBars runs every second tick, so ten met calls span about 20 ticks before the
			// reset.
			if (hitCount == 10) {
				MapRenderer.scrollLocked = false;
				setState((byte) 3);
				barTicks = 0;
				hitCount = 0;
				int[] leftReset = { 0, BaseCanvas.screenHeight / 2, 0, BaseCanvas.screenHeight, speedCap };
				int[] rightReset = { BaseCanvas.screenWidth, BaseCanvas.screenHeight / 2, 0,
						BaseCanvas.screenHeight, speedCap };
				leftRect = leftReset;
				rightRect = rightReset;
				phase = 0;
				worldX = (short) (GameScreen.camera.mapPixelWidth() / 2);
				worldY = (short) (GameScreen.camera.mapPixelHeight() / 2);
			}
			return;
		}

		// Once barTicks passes 100, about 50 bar moves, the phase ends even if the bars never
		// met.
		if (barTicks > 100) { // phase complete
			MapRenderer.scrollLocked = false;
			setState((byte) 3);
			barTicks = 0;
			int[] leftReset = { 0, BaseCanvas.screenHeight / 2, 0, BaseCanvas.screenHeight, speedCap };
			int[] rightReset = { BaseCanvas.screenWidth, BaseCanvas.screenHeight / 2, 0, BaseCanvas.screenHeight, speedCap };
			leftRect = leftReset;
			rightRect = rightReset;
			phase = 0;
			worldX = (short) (GameScreen.camera.mapPixelWidth() / 2);
			worldY = (short) (GameScreen.camera.mapPixelHeight() / 2);
			return;
		}

		// Any non-zero side of the player's attack box counts as attacking; the non-short-circuit
		// | and & evaluate every operand.
		boolean attacking = GameScreen.board.bodyRight != 0 | GameScreen.board.bodyBottom != 0 |
				GameScreen.board.bodyLeft != 0 | GameScreen.board.bodyTop != 0;

		// A hit stops the bar and holds it for 5 moves; after that, speed climbs by 1 per move up
		// to speedCap, so going from 0 to 3 takes three moves.
		if (attacking & overlapsUnit(GameScreen.board, leftRect)) {
			// player pushes the bar back
			leftRect[4] = 0;
			leftCooldown = 5;
		} else {
			// if no cooldown exists, increase speed
			if (leftCooldown == 0) {
				if (leftRect[4] < speedCap) {
					leftRect[4] += 1;
				}
			} else {
				leftCooldown--;
			}
		}

		if (attacking & overlapsUnit(GameScreen.board, rightRect)) {
			// player pushes the bar back
			rightRect[4] = 0;
			rightCooldown = 5;
		} else {
			// if no cooldown exists, increase speed
			if (rightCooldown == 0) {
				if (rightRect[4] < speedCap) {
					rightRect[4] += 1;
				}
			} else {
				rightCooldown--;
			}
		}
		// Contact with the body box hurts the player on every move and sets player state 44 for
		// the left bar or 45 for the right.
		if (touchesUnit(GameScreen.board, leftRect)) {
			GameScreen.board.attackWithDamage(attack);
			GameScreen.board.setState((byte) 44);
		}
		if (touchesUnit(GameScreen.board, rightRect)) {
			GameScreen.board.attackWithDamage(attack);
			GameScreen.board.setState((byte) 45);
		}

		if (leftKick == 5) {
			leftKick = 0;
			leftRect[2] -= 20;
		}

		if (rightKick == 5) {
			rightKick = 0;
			rightRect[2] -= 20;
		}
		// grow both bars toward the middle
		leftRect[2] = (leftRect[2] + leftRect[4]);
		// The right bar grows leftward: its left edge moves in by the same amount its width grows,
		// so its right edge stays at the screen width.
		rightRect[0] = (rightRect[0] - rightRect[4]);
		rightRect[2] = (rightRect[2] + rightRect[4]);
	}

	protected void drawSprite(Graphics g) {
		// Refreshes bounds and screen position before drawing; the same first-call flag as in
		// update recomputes frameTotal here.
		updateBounds();
		updateScreenPos();
		if (!isDying) {
			frameTotal = (byte) (sprites.frames[frameSetId].length);
			isDying = true;
		}
		if (phase == 5) {
			// hidden during the bar phase
			return;
		}
		// Skips drawing when the sprite is more than 30 pixels outside the map's pixel size.
		if (screenX < -30 || screenX > GameScreen.camera.mapPixelWidth() + 30 || screenY < -30 ||
				screenY > GameScreen.camera.mapPixelHeight() + 30) {
			return;
		}
		sprites.drawFrame(screenX, screenY, frameSetId, frameIndex, facing, g);
	}

	// bar against the player's attack box
	boolean overlapsUnit(Player2 player, int[] bar) {
		// Bars are tested over the full height from 0 to bar[3], ignoring bar[1].
		if (overlaps(bar[0], 0, bar[0] + bar[2], bar[3],
				player.screenX + player.bodyLeft, player.screenY + player.bodyTop,
				player.screenX + player.bodyRight, player.screenY + player.bodyBottom)) {
			return true;
		}
		return false;
	}

	// bar against the player's body box
	boolean touchesUnit(Player2 player, int[] bar)
	{
		if (GameCanvas.verifyString18()) {
			return false;
		}
		if (overlaps(bar[0], 0, bar[0] + bar[2], bar[3],
				player.screenX + player.boxLeft, player.screenY + player.boxTop,
				player.screenX + player.boxRight, player.screenY + player.boxBottom)) {
			return true;
		}
		return false;
	}

	protected boolean overlaps(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2) {
		if (GameCanvas.verifyString18()) {
			return false;
		}
		// Strict comparisons: rectangles that only share an edge, such as one ending at x 10 and
		// one starting at 10, do not overlap.
		return left2 < right1 && top2 < bottom1 && right2 > left1 && bottom2 > top1;
	}

	protected void chaseTarget() {
		// Runs once per tick in unlisted states: after 100 ticks it picks an action; otherwise the
		// boss stands facing the player when close or walks toward the player.
		tick++;
		if (tick > 100) {
			// One roll in five starts the bar sequence; otherwise a volley, codeStrike when facing
			// right and codeCharge when facing left.
			switch (Math.abs(random.nextInt() % 5)) {
				case 0:
					setState(codeRetreat);
					break;
				default:
					if (facingRight) {
						setState(codeStrike);
					} else {
						setState(codeCharge);
					}
			}
			tick = 0;
		} else {
			short distX = (short) (GameScreen.board.worldX - worldX);
			short distY = (short) (GameScreen.board.worldY - worldY);
			boolean targetRight = distX > 0 ? true : false;
			// When distX is 0 or health is not positive, neither branch runs, so the boss neither
			// turns nor moves.
			if (distX > 0 && (targetRight == true) && health > 0) { // player is to the right
				// In range means within 100 pixels horizontally and 24 vertically; the boss then
				// stands, switching only once the current animation has ended.
				boolean inRangeX = Math.abs(distX) <= 100;
				boolean inRangeY = Math.abs(distY) <= (25 - 1);
				if (inRangeX & inRangeY) {
					if (kind != 19 && isLastFrame()) {
						setFacing(true);
						setState((byte) 19);
					}
				} else {
					if (kind != 3) {
						setFacing(true);
						setState((byte) 3);
					}
					// Vertical approach is speed+2 per tick and never passes the player's y; with
					// speed 2 from 10 pixels away it closes 4, then 4, then clamps onto the
					// player's y.
					if (worldY < GameScreen.board.worldY) {
						worldY += (speed + 2);
						if (worldY > GameScreen.board.worldY) {
							worldY = GameScreen.board.worldY;
						}
					} else if (worldY > GameScreen.board.worldY) {
						worldY -= (speed + 2);
						if (worldY < GameScreen.board.worldY) {
							worldY = GameScreen.board.worldY;
						}
					}
					stepX();
				}
			} else if (distX < 0 && (targetRight == false) && health > 0) { // player is to the left
				boolean inRangeX = Math.abs(distX) <= 100;
				boolean inRangeY = Math.abs(distY) <= (25 - 1);
				if (inRangeX & inRangeY) {
					if (kind != 18 && isLastFrame()) {
						setFacing(false);
						setState((byte) 18);
					}
				} else {
					if (kind != 2) {
						setFacing(false);
						setState((byte) 2);
					}
					if (worldY < GameScreen.board.worldY) {
						worldY += (speed + 2);
						if (worldY > GameScreen.board.worldY) {
							worldY = GameScreen.board.worldY;
						}
					} else if (worldY > GameScreen.board.worldY) {
						worldY -= (speed + 2);
						if (worldY < GameScreen.board.worldY) {
							worldY = GameScreen.board.worldY;
						}
					}
					stepX();
				}
			}
		}
	}

	private boolean isNear() {
		// The distance is cast to short before abs, and GameScreen.dialogDone is set as a side
		// effect whenever the player counts as near.
		if ((short) Math.abs((short) (GameScreen.board.worldX - worldX)) < (screenWidth / 2)) {
			GameScreen.dialogDone = true;
			return true;
		}
		return false;
	}

	protected void stepX() {
		// Moves by speed in the direction given by facingRight and refreshes screenX, with no wrap
		// at the level edges.
		if (facingRight)
		{
			worldX += speed;
			tileOffsetX = GameScreen.camera.getScrollX();
			screenX = (short) (worldX - tileOffsetX);
		} else {
			worldX -= speed;
			tileOffsetX = GameScreen.camera.getScrollX();
			screenX = (short) (worldX - tileOffsetX);
		}
	}
}

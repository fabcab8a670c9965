package unnamed;

import javax.microedition.lcdui.Graphics;

import engine.core.view.BaseCanvas;

// boss enemy with missile volleys and a bar-pushing phase
public class EnemyUnit extends Enemy2 {
	
	/**
	 * The constructor replaces this default with 23 before any check reads it.
	 */
	int zone = 5; // level id on which low health ends the fight
	byte speedCap = 3;
	int[] leftRect = { 0, BaseCanvas.screenHeight / 2, 0, BaseCanvas.screenHeight, speedCap }; // left, top, width, height, speed
	int[] rightRect = { BaseCanvas.screenWidth, BaseCanvas.screenHeight / 2, 0, BaseCanvas.screenHeight, speedCap }; // left, top, width, height, speed
	int leftKick;
	int rightKick;
	int frameCount3 = 0;
	int hitCount = 0;
	int leftCooldown;
	int rightCooldown;
	private final int screenWidth = BaseCanvas.screenWidth;
	private int tick = 0;
	private HomingMissileManager effects;
	//                left, top, width, height
	int[][] hpBar = { { 0, 0, 0, 0 } };
	// state codes
	final byte codeCharge = 68;
	final byte codeStrike = 69;
	final byte codeRetreat = 70;
	final byte codeAdvance = 71;
	final byte codeRecover = 72;
	/**
	 * Boss sequence counter: 0 while chasing, 1 after the first retreat, 2 to 4 while the advance
	 * or recover animation repeats, and 5 for the bar phase, during which the sprite is hidden.
	 */
	byte phase;

	public EnemyUnit() {

		phase = 0;
		// The 30% ending checks compare the current level with this value, so they apply on level
		// 23.
		zone = 23;
	}

	public void setup(short[] data) {
		if (GameCanvas.verifyString18()) {
			return;
		}

		initFromData(data);
		readyDelay = 150;
		speed = 2;
		followRange = 5;
		GameState.inTransition = true;
		effects = new HomingMissileManager();
		// face the opposite way of the player
		facingRight = !GameState.ViewState.facingRight;
		setFacing(facingRight);
		setState((byte) 1);
	}

	/**
	 * Guarded because setState resets the frame, so calling it again while already in 42 would
	 * restart that animation.
	 */
	protected void updateState() {
		if (state == 42) {
			return;
		}
		setState((byte) 42);
	}

	/**
	 * True only in state 42. update() moves to 43 on the next call, so this holds for a single
	 * update.
	 */
	protected boolean checkAlive() {
		if (state != 42) {
			return false;
		}
		return true;
	}

	public boolean canAttack() {
		// nextInt() % 5 lies in -4..4. abs folds it to 0..4, and 0 comes up about one time in
		// five.
		int code = Math.abs(random.nextInt() % 5);
		switch (state) {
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

			case 20:
				if (code == 0) {
					setState((byte) 64);
					// Starts the level 121 sequence at 20% health unless the 30% ending for zone
					// applies. Health is multiplied before dividing, so maxHp 95 gives 28 and 19.
					if ((GameState.PlayerState.levelId != zone || hp > maxHp * 3 / 10)
							&& GameState.PlayerState.levelId == 121 && hp <= maxHp * 2 / 10) {
						GameState.dialogDone = true;
						GameState.activeLayout = GameState.layoutSeq;
					}
				}
				return true;
			case 21:
				if (code == 0) {
					setState((byte) 65);
					if ((GameState.PlayerState.levelId != zone || hp > maxHp * 3 / 10)
							&& GameState.PlayerState.levelId == 121 && hp <= maxHp * 2 / 10) {
						GameState.dialogDone = true;
						GameState.activeLayout = GameState.layoutSeq;
					}
				}
				return true;
			case 42:
				return true;
			case 43:
				return true;
			default:
				return false;
		}
	}

	/**
	 * frameSetId must be chosen before imageMain reads the length of its frame set.
	 */
	public void setState(byte state) {
		frame = 0;
		this.state = state;

		updateAnimIndex();
		imageMain = (byte) (sprite.frameSets[frameSetId].length);
	}

	/**
	 * States not listed here (0, 1, 42, 43) keep the previous frame set.
	 */
	private void updateAnimIndex() {
		switch (state) {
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
			case 68:
			case 69:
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
		// On the first update the state chosen in setup is replaced by walk left.
		if (!ANIM_FALL) {
			setState((byte) 2);
			ANIM_FALL = true;
		}
		checkReady(this);
		switch (state) {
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
			case 18:
				if (isNearTarget()) {
					setState((byte) 2);
				}
				break;
			case 19:
				if (isNearTarget()) {
					setState((byte) 3);
				}
				break;
			case 20:
				if (isNearTarget()) {
					setState((byte) 2);
					ready = true;
				}
				break;
			case 21:
				if (isNearTarget()) {
					setState((byte) 3);
					ready = true;
				}
				break;
			case 42:
				// Assigned directly, skipping setState, so the frame and frame set stay as they
				// are.
				state = 43;
				break;
			case 43:
				if (GameState.PlayerState.levelId == zone && hp <= maxHp * 3 / 10) {
				}
				// Removal also clears the transition flag raised in setup.
				GameState.enemyList.removeElement(this);
				GameState.inTransition = false;
				break;
			case 64:
				if (isNearTarget()) {
					// low health on the boss levels ends the fight
					if (GameState.PlayerState.levelId == zone && hp <= maxHp * 3 / 10) {
						GameState.dialogDone = true;
						GameState.activeLayout = GameState.layoutPhaseB;
						setState((byte) 43);
						return;
					} else if (GameState.PlayerState.levelId == 121 && hp <= maxHp * 2 / 10) {
						GameState.dialogDone = true;
						GameState.activeLayout = GameState.layoutSeq;
						setState((byte) 43);
						return;
					}
					// Reached only above the health thresholds. The move below places the boss
					// beside the player or at a fixed spot.
					setState((byte) 66);

					if (posX < 240) {
						posX = (short) (GameState.PlayerState.getPlayerX() - width);
						posY = 100;
					} else {
						posX = 50;
						posY = 100;
					}
				}
				break;
			case 65:
				if (isNearTarget()) {
					if (GameState.PlayerState.levelId == zone && hp <= maxHp * 3 / 10) {
						GameState.dialogDone = true;
						GameState.activeLayout = GameState.layoutPhaseB;
						setState((byte) 43);
						return;
					} else if (GameState.PlayerState.levelId == 121 && hp <= maxHp * 2 / 10) {
						GameState.dialogDone = true;
						GameState.activeLayout = GameState.layoutSeq;
						setState((byte) 43);
						return;
					}
					setState((byte) 67);

					if (posX < 240) {
						posX = (short) (GameState.PlayerState.getPlayerX() - width);
						posY = 100;
					} else {
						posX = 50;
						posY = 100;
					}
				}
				break;
			case 66:
				if (isNearTarget()) {
					// Phase 1 is set only by the retreat branch, so this path runs once per
					// retreat cycle and starts the advance animation.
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
				if (isNearTarget()) {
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
				// tick is shared with chaseTarget, which zeroes it before choosing this state, so
				// the volley fires on the 20th update here.
				tick++;
				effects.sprite.drawFrame(screenX, screenY, 3, tick % 2, 0, g);
				if (tick == 20) {
					if (state == codeCharge) {
						// Charge is chosen when facing left, so it returns to walk left. Strike
						// returns to walk right.
						setState((byte) 2);
					} else {
						setState((byte) 3);
					}
					// three missiles per volley
					effects.addMissile(posX - 77, posY - 88, 5, 3, 0, 10, 10, STAGE);
					effects.addMissile(posX + 85, posY - 88, 5, 3, 0, 10, 10, STAGE);
					effects.addMissile(posX, posY + 16, 5, 3, 0, 10, 10, STAGE);
					tick = 0;
				}
				break;
			case codeRetreat:
				switch (phase) {
					case 0:
						if (isNearTarget()) {
							posX = (short) (GameState.PlayerState.getPlayerX() / 2);
							posY = (short) (GameState.PlayerState.getPlayerY() / 2);
							phase++;
							setState((byte) 66);
						}
						break;
					case 5:
						frameCount3++;
						// Bars move only on every second update, which halves their speed.
						if (frameCount3 % 2 == 0) {
							moveBars();
						}
						// (frameCount3 % 6) - 3 bobs the drawn bars between -3 and +2 pixels.
						// Collision ignores this offset.
						GameState.buttonSprite.drawFrame(leftRect[0], leftRect[1] + (frameCount3 % 6) - 3, 42, 0, 0, g);
						GameState.buttonSprite.drawFrame(rightRect[0], rightRect[1] + (frameCount3 % 6) - 3, 41, 0, 0, g);
						break;
				}
				break;
			case codeRecover:
				if (isNearTarget()) {
					phase++;
					// From phase 2 it takes three completed animations to reach 5 and start the
					// bar phase.
					if (phase == 5) {
						posX = 0;
						posY = 0;
						setState(codeRetreat);
					}
				}
				break;
			case codeAdvance:
				if (isNearTarget()) {
					phase++;
					if (phase == 5) {
						setState(codeRetreat);
						posX = 0;
						posY = 0;
					}
				}
				break;
			default:
				chaseTarget();
				break;
		}

		// draw ui
		GameState.buttonSprite.drawFrame(BaseCanvas.screenWidth, 0, 70, 0, 0, BaseCanvas.graphics);
		BaseCanvas.graphics.setClip(BaseCanvas.screenWidth - 18, 47, 4, flagA);
		BaseCanvas.graphics.setColor(121, 23, 6);
		BaseCanvas.graphics.fillRect(BaseCanvas.screenWidth - 18, 47, 1, getScaledHealth());
		BaseCanvas.graphics.fillRect(BaseCanvas.screenWidth - 18 + 3, 47, 1, getScaledHealth());
		BaseCanvas.graphics.setColor(174, 26, 0);
		BaseCanvas.graphics.fillRect(BaseCanvas.screenWidth - 18 + 1, 47, 2, getScaledHealth());

		// update and draw missiles against the player's box
		int groupId = effects.objects.size();
		if (groupId > 0) {
			hpBar[0][0] = GameState.ViewState.posX;
			hpBar[0][1] = GameState.ViewState.posY - GameState.ViewState.height / 2;
			hpBar[0][2] = GameState.ViewState.width;
			hpBar[0][3] = GameState.ViewState.height;
			effects.update(hpBar);
			effects.draw(g);
		}
	}

	private void moveBars() {
		Camera.isLocked = true;

		// This test runs before the timeout, so once the bars meet only ten further calls, twenty
		// updates, end the phase.
		if (leftRect[2] + rightRect[2] >= BaseCanvas.screenWidth) {
			// bars have met
			hitCount++;
			if (hitCount == 10) {
				Camera.isLocked = false;
				setState((byte) 3);
				frameCount3 = 0;
				hitCount = 0;
				int[] toRst = { 0, BaseCanvas.screenHeight / 2, 0, BaseCanvas.screenHeight, speedCap };
				int[] toRst2 = { BaseCanvas.screenWidth, BaseCanvas.screenHeight / 2, 0,
						BaseCanvas.screenHeight, speedCap };
				leftRect = toRst;
				rightRect = toRst2;
				phase = 0;
				posX = (short) (GameState.PlayerState.getPlayerX() / 2);
				posY = (short) (GameState.PlayerState.getPlayerY() / 2);
			}
			return;
		}

		// Once frameCount3 passes 100, about 50 bar moves, the phase ends even if the bars never
		// met.
		if (frameCount3 > 100) { // phase complete
			Camera.isLocked = false;
			setState((byte) 3);
			frameCount3 = 0;
			int[] toRst = { 0, BaseCanvas.screenHeight / 2, 0, BaseCanvas.screenHeight, speedCap };
			int[] toRst2 = { BaseCanvas.screenWidth, BaseCanvas.screenHeight / 2, 0, BaseCanvas.screenHeight, speedCap };
			leftRect = toRst;
			rightRect = toRst2;
			phase = 0;
			posX = (short) (GameState.PlayerState.getPlayerX() / 2);
			posY = (short) (GameState.PlayerState.getPlayerY() / 2);
			return;
		}

		// Any non-zero edge of the player's attack box means an attack is active.
		boolean attacking = GameState.ViewState.hurtRight != 0 | GameState.ViewState.hurtBottom != 0 |
				GameState.ViewState.hurtLeft != 0 | GameState.ViewState.hurtTop != 0;

		if (attacking & overlapsUnit(GameState.ViewState, leftRect)) {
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

		if (attacking & overlapsUnit(GameState.ViewState, rightRect)) {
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
		if (touchesUnit(GameState.ViewState, leftRect)) {
			GameState.ViewState.hitFlash(STAGE);
			GameState.ViewState.playSound((byte) 44);
		}
		if (touchesUnit(GameState.ViewState, rightRect)) {
			GameState.ViewState.hitFlash(STAGE);
			GameState.ViewState.playSound((byte) 45);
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
		leftRect[0] = (leftRect[0] + leftRect[4]);
		rightRect[0] = (rightRect[0] - rightRect[4]);
		rightRect[2] = (rightRect[2] + rightRect[4]);
	}

	protected void drawSprite(Graphics g) {
		// Animation advances before the early returns, so it keeps running while the sprite is
		// hidden or culled.
		advanceFrame();
		updateScreenCoords();
		if (!ANIM_FALL) {
			imageMain = (byte) (sprite.frameSets[frameSetId].length);
			ANIM_FALL = true;
		}
		if (phase == 5) {
			// hidden during the bar phase
			return;
		}
		if (screenX < -30 || screenX > GameState.PlayerState.getPlayerX() + 30 || screenY < -30 ||
				screenY > GameState.PlayerState.getPlayerY() + 30) {
			return;
		}
		sprite.drawFrame(screenX, screenY, frameSetId, frame, dirIndex, g);
	}

	// bar against the player's attack box
	boolean overlapsUnit(Player2 oppo, int[] container2) {
		// The bar spans y 0 to its height. Index 1 only offsets the drawn sprite.
		if (overlaps(container2[0], 0, container2[0] + container2[2], container2[3],
				oppo.screenX + oppo.hurtLeft, oppo.screenY + oppo.hurtTop,
				oppo.screenX + oppo.hurtRight, oppo.screenY + oppo.hurtBottom)) {
			return true;
		}
		return false;
	}

	// bar against the player's body box
	boolean touchesUnit(Player2 oppo, int[] bars)
	{
		if (GameCanvas.verifyString18()) {
			return false;
		}
		if (overlaps(bars[0], 0, bars[0] + bars[2], bars[3],
				oppo.screenX + oppo.hitLeft, oppo.screenY + oppo.hitTop,
				oppo.screenX + oppo.hitRight, oppo.screenY + oppo.hitBottom)) {
			return true;
		}
		return false;
	}

	protected boolean overlaps(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2) {
		if (GameCanvas.verifyString18()) {
			return false;
		}
		// Strict comparisons mean boxes that only share an edge do not overlap.
		return left2 < right1 && top2 < bottom1 && right2 > left1 && bottom2 > top1;
	}

	protected void chaseTarget() {
		tick++;
		// Every 101 calls a move is chosen: retreat about one time in five, otherwise strike or
		// charge depending on facing.
		if (tick > 100) {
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
			// When distX is 0 neither branch below runs, and the boss stays put.
			short distX = (short) (GameState.ViewState.posX - posX);
			short distY = (short) (GameState.ViewState.posY - posY);
			boolean targetRight = distX > 0 ? true : false;
			if (distX > 0 && (targetRight == true) && hp > 0) { // player is to the right
				// Within 100 pixels across and 24 up or down the boss stands; otherwise it walks.
				boolean inRange = Math.abs(distX) <= 100;
				boolean inRange2 = Math.abs(distY) <= (25 - 1);
				if (inRange & inRange2) {
					if (state != 19 && isNearTarget()) {
						setFacing(true);
						setState((byte) 19);
					}
				} else {
					if (state != 3) {
						setFacing(true);
						setState((byte) 3);
					}
					if (posY < GameState.ViewState.posY) {
						// The vertical step is speed + 2 and is clamped so it never passes the
						// player's y. With speed 2 it moves 4 per update.
						posY += (speed + 2);
						if (posY > GameState.ViewState.posY) {
							posY = GameState.ViewState.posY;
						}
					} else if (posY > GameState.ViewState.posY) {
						posY -= (speed + 2);
						if (posY < GameState.ViewState.posY) {
							posY = GameState.ViewState.posY;
						}
					}
					stepX();
				}
			} else if (distX < 0 && (targetRight == false) && hp > 0) { // player is to the left
				boolean inRange = Math.abs(distX) <= 100;
				boolean inRange2 = Math.abs(distY) <= (25 - 1);
				if (inRange & inRange2) {
					if (state != 18 && isNearTarget()) {
						setFacing(false);
						setState((byte) 18);
					}
				} else {
					if (state != 2) {
						setFacing(false);
						setState((byte) 2);
					}
					if (posY < GameState.ViewState.posY) {
						posY += (speed + 2);
						if (posY > GameState.ViewState.posY) {
							posY = GameState.ViewState.posY;
						}
					} else if (posY > GameState.ViewState.posY) {
						posY -= (speed + 2);
						if (posY < GameState.ViewState.posY) {
							posY = GameState.ViewState.posY;
						}
					}
					stepX();
				}
			}
		}
	}

	private boolean isNear() {
		// Closer than half the screen width. A true result also sets dialogDone.
		if ((short) Math.abs((short) (GameState.ViewState.posX - posX)) < (screenWidth / 2)) {
			GameState.dialogDone = true;
			return true;
		}
		return false;
	}

	protected void stepX() {
		if (facingRight)
		{
			posX += speed;
			shakeTimer = GameState.PlayerState.getPlayerTileX();
			screenX = (short) (posX - shakeTimer);
		} else {
			posX -= speed;
			shakeTimer = GameState.PlayerState.getPlayerTileX();
			screenX = (short) (posX - shakeTimer);
		}
	}
}

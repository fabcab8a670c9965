/*
 * Drives one enemy through a state machine held in the inherited kind byte, where most odd states
 * face right and even states face left. setup loads stats, sets timings and speed, raises
 * GameScreen.inTransition and faces the enemy opposite to the player board's facing. Each update()
 * forces state 2 whenever isDying is false, checks readiness, advances the current state
 * (animations mostly return to walk states 2/3 on their last frame) and hands other states to
 * chase(). It then draws a vertical health bar at the right screen edge. Guard states 46/47 carry
 * an extra 1000 defense that is removed when their animation ends. State 43 drops loot, removes
 * the enemy and clears inTransition.
 */
package unnamed;

import game.engine.core.BaseCanvas;

public class Brute extends Enemy2 {

	/**
	 * These initializers read the camera and the screen width when the object is constructed, so
	 * the camera must already exist.
	 */
	private final int sightRange = GameScreen.camera.mapPixelWidth();

	/**
	 * isPlayerClose uses half this width, so a 240-pixel screen wakes a waiting enemy when the
	 * player is under 120 px away.
	 */
	private final int attackRange = BaseCanvas.screenWidth;

	/**
	 * In chase(), a random roll that picks neither special attack turns the enemy only when the
	 * player is closer than 80 px.
	 */
	private final int turnDistance = 80;

	/**
	 * Math.abs(nextInt() % 5) yields 0..4, so each single value has about a 1-in-5 chance.
	 */
	private byte randomRange = 5;

	public Brute() {
	}

	public void setup(short[] info) {

		loadStats(info);
		readyDelay = 150;
		cooldownTime = 1600;
		activeTime = 1920;
		speed = 2;
		animOffset = 5;
		// Stays true while this enemy lives, and state 43 sets it back to false.
		GameScreen.inTransition = true;
		loadStats(info);
		// Waiting state 1 is used when facing right and 0 otherwise. update() then waits for
		// isPlayerClose, sending 0 to 3 and 1 to 2.
		facingRight = !GameScreen.board.facingRight;
		setFacing(facingRight);
		if (facingRight)
			changeState((byte) 1);
		else
			changeState((byte) 0);

	}

	/**
	 * Moves to state 42 unless already there, and checkAlive reports true only in that state.
	 */
	protected void updateState() {
		if (kind != 42)
			changeState((byte) 42);
	}

	protected boolean checkAlive() {
		if (kind == 42)
			return true;
		return false;
	}

	/**
	 * A facing code of 0 means right and 2 means left.
	 */
	public void setFacing(boolean direction) {
		this.facingRight = direction;

		if (facingRight)
			facing = 0;
		else
			facing = 2;

	}

	/**
	 * From walk state 2 or 3, there is a 1-in-5 chance to guard (defense +1000, state 46/47) and
	 * otherwise an attack (20/21). States that are already animating return true unchanged, and
	 * any other state returns false.
	 */
	public boolean canAttack() {
		switch (kind) {
			case 2:
				if (Math.abs(random.nextInt() % randomRange) == 0) {
					defense += 1000;
					changeState((byte) 46);
				} else
					changeState((byte) 20);

				return true;
			case 3:
				if (Math.abs(random.nextInt() % randomRange) == 0) {
					defense += 1000;
					changeState((byte) 47);
				} else
					changeState((byte) 21);
				return true;
			case 18:
			case 19:
			case 46:
			case 47:
			case 48:
			case 49:
			case 58:
			case 59:
			case 62:
			case 63:
				return true;

			case 20:
				return true;
			case 21:
				return true;

			default:
				return false;
		}
	}

	/**
	 * kind must be set before selectFrameSet, and frameTotal is read after it. Kinds missing from
	 * selectFrameSet, such as 38, 39 or 43, keep the previous frame set.
	 */
	public void changeState(byte state) {

		frameIndex = 0;
		kind = state;

		selectFrameSet();
		frameTotal = (byte) sprites.frames[frameSetId].length;
	}

	public void setFrameSet(byte id) {
		frameIndex = 0;
		frameSetId = id;
		frameTotal = (byte) sprites.frames[frameSetId].length;
	}

	/**
	 * Moves by speed, recomputes screenX and undoes the move when resolveTileCollision returns 1.
	 * For example, worldX 100 moving right becomes 102 and then returns to 100. screenX is
	 * recomputed again so that it matches the final worldX.
	 */
	protected void stepX() {
		if (facingRight) {
			worldX += speed;
			tileOffsetX = GameScreen.camera.getScrollX();
			screenX = (short) (worldX - tileOffsetX);

			if (resolveTileCollision() == 1)
				worldX -= speed;

			tileOffsetX = GameScreen.camera.getScrollX();
			screenX = (short) (worldX - tileOffsetX);
		} else {
			worldX -= speed;
			tileOffsetX = GameScreen.camera.getScrollX();
			screenX = (short) (worldX - tileOffsetX);

			if (resolveTileCollision() == 1)
				worldX += speed;

			tileOffsetX = GameScreen.camera.getScrollX();
			screenX = (short) (worldX - tileOffsetX);
		}

	}

	private void selectFrameSet() {
		switch (kind) {
			case 18:
			case 19:
				frameSetId = 5;
				break;
			case 42:
				frameSetId = 27;
				break;
			case 48:
			case 49:
				frameSetId = 1;
				break;
			case 0:
			case 1:
				frameSetId = 7;
				break;
			case 59:
			case 58:
				frameSetId = 6;
				break;
			case 60:
			case 61:
				frameSetId = 24;
				break;
			case 62:
			case 63:
				frameSetId = 9;
				break;
			case 40:
			case 41:
				frameSetId = 4;
				break;
			case 46:
			case 47:
				frameSetId = 25;
				break;

			case 2:
			case 3:
				frameSetId = 0;
				break;
			case 20:
			case 21:
				frameSetId = 2;
				break;
			case 44:
			case 45:
				frameSetId = 3;
				break;

		}
	}

	protected void update() {
		// Whenever isDying is false, this switches to state 2 and sets the flag, so the first
		// update puts the enemy into walking.
		if (!isDying) {
			changeState((byte) 2);
			isDying = true;
		}

		checkReady(this);

		switch (kind) {
			case 18:
				if (isLastFrame())
					changeState((byte) 2);
				break;
			case 19:
				if (isLastFrame())
					changeState((byte) 3);
				break;
			case 58:
				if (isLastFrame()) {
					changeState((byte) 2);
				}
				break;
			case 59:
				if (isLastFrame()) {
					changeState((byte) 3);
				}
				break;
			case 48:
				if (isLastFrame())
					changeState((byte) 2);

				break;
			case 49:
				if (isLastFrame())
					changeState((byte) 3);

				break;
			case 62:
				if (isLastFrame()) {
					changeState((byte) 2);
				}
				break;
			case 63:
				if (isLastFrame()) {
					changeState((byte) 3);
				}
				break;

			case 20:
				// If the board's combo window is open during attack 20, the attack becomes push
				// state 44. The break skips the last-frame check.
				if (GameScreen.board.checkComboWindow()) {
					changeState((byte) 44);
					(ready) = true;
					break;
				}
				if (isLastFrame()) {
					changeState((byte) 2);
					(ready) = true;
				}
				break;
			case 21:
				if (GameScreen.board.checkComboWindow()) {
					changeState((byte) 45);
					(ready) = true;
					break;
				}
				if (isLastFrame()) {
					changeState((byte) 3);
					(ready) = true;

				}
				break;
			case 42:
				// State 42 lasts exactly one tick before 43 handles removal.
				kind = 43;
				break;

			case 43:
				// After removal, the rest of this call still runs, so the health bar is drawn once
				// more.
				dropLoot();
				GameScreen.enemyList.removeElement(this);
				GameScreen.inTransition = false;
				GameScreen.difficulty = 1;
				break;

			case 40:
				if (isLastFrame()) {
					setActive(true);
					// A full knockback chain runs 44 → 60 → 40 → 46 → 2, with 1000 defense added
					// on entering 46.
					defense += 1000;
					changeState((byte) 46);

				}
				break;
			case 41:
				if (isLastFrame()) {
					setActive(true);
					defense += 1000;
					changeState((byte) 47);

				}
				break;

			case 46:
				if (isLastFrame()) {
					// Subtracts the 1000 that was added on entering guard state 46.
					defense -= 1000;
					changeState((byte) 2);
				}
				break;

			case 47:
				if (isLastFrame()) {
					defense -= 1000;
					changeState((byte) 3);
				}
				break;

			// Waiting state 0 turns to state 3, which faces right, once the player is within half
			// the attack range.
			case 0:
				if (isPlayerClose())
					changeState((byte) 3);
				break;
			case 1:
				if (isPlayerClose())
					changeState((byte) 2);
				break;

			case 60:
				if (isLastFrame())
					changeState((byte) 40);

				break;
			case 61:
				if (isLastFrame())
					changeState((byte) 41);

				break;

			case 44:
				pushRight();
				if (isLastFrame()) {
					changeState((byte) 60);
					(ready) = true;
				}
				break;
			case 45:
				pushLeft();
				if (isLastFrame()) {
					changeState((byte) 61);
					(ready) = true;
				}
				break;
			case 38:
				pushRight();
				if (isLastFrame())
					changeState((byte) 60);
				break;
			case 39:
				pushLeft();
				if (isLastFrame())
					changeState((byte) 61);
				break;

			// Covers walk states 2 and 3, among others, which move by chasing the player.
			default:
				chase();
				break;
		}
		// 绘制血条
		GameScreen.buttonSprite.drawFrame(BaseCanvas.screenWidth, 0, 103, 0, 0, BaseCanvas.graphics);
		// The clip height follows healthBarLength. The middle 2 px column is drawn brighter than the
		// two outer columns, and all have height getScaledHealth().
		BaseCanvas.graphics.setClip(BaseCanvas.screenWidth - 18, 47, 4, healthBarLength);
		BaseCanvas.graphics.setColor(121, 23, 6);
		BaseCanvas.graphics.fillRect(BaseCanvas.screenWidth - 18, 47, 1, getScaledHealth());
		BaseCanvas.graphics.fillRect(BaseCanvas.screenWidth - 18 + 3, 47, 1, getScaledHealth());
		BaseCanvas.graphics.setColor(0xae, 0x1a, 0);
		BaseCanvas.graphics.fillRect(BaseCanvas.screenWidth - 18 + 1, 47, 2, getScaledHealth());
	}

	/**
	 * The difference is cast to short before and after abs, so it is compared within the short
	 * range against half the screen width.
	 */
	private boolean isPlayerClose() {
		if ((short) Math.abs((short) (GameScreen.board.worldX - worldX)) < attackRange / 2)
			return true;
		return false;
	}

	/**
	 * Moves 20 px left and undoes the move if that hits a tile or leaves the bounds.
	 */
	protected void backOffLeft() {
		worldX -= 20;

		tileOffsetX = GameScreen.camera.getScrollX();
		screenX = (short) (worldX - tileOffsetX);

		if (resolveTileCollision() == 1 || isOutOfBounds())
			worldX += 20;
	}

	/**
	 * Mirror of backOffLeft, moving 20 px to the right.
	 */
	protected void backOffRight() {
		worldX += 20;
		tileOffsetX = GameScreen.camera.getScrollX();
		screenX = (short) (worldX - tileOffsetX);

		if (resolveTileCollision() == 1 || isOutOfBounds())
			worldX -= 20;
	}

	/**
	 * A non-negative distanceToPlayer means the player is to the right, and health must be above 0
	 * to act. Within attack range, once walking right (3) and off cooldown, a roll of 0 gives 59,
	 * 2 gives 49, and any other roll turns to 19 if closer than turnDistance. Otherwise the enemy
	 * walks toward the player. The left side mirrors this with 2, 58, 48 and 18.
	 */
	protected void chase() {
		boolean inSight = false;

		short distanceToPlayer = (short) (GameScreen.board.worldX - worldX);
		short distance = (short) Math.abs(distanceToPlayer);
		if (distance < sightRange)
			inSight = true;

		if (distanceToPlayer >= 0 && (inSight == true) && health > 0) {

			if (distance <= attackRange) {

				if (kind == 3 && tryCooldown()) {
					switch (Math.abs(random.nextInt() % randomRange)) {
						case 0:
							setFacing(true);
							changeState((byte) 59);

							break;

						case 2:
							setFacing(true);
							changeState((byte) 49);
							break;

						default:
							if (distance < turnDistance) {
								setFacing(true);
								changeState((byte) 19);
							}
					}

				} else {

					if (kind != 3) {
						setFacing(true);
						changeState((byte) 3);
					}

					// Stepping happens only on frames 4–7 and from 12 on, so frames 0–3 and 8–11
					// hold the enemy still.
					if ((frameIndex > 3 && frameIndex < 8)
							|| (frameIndex > 11)) {

						stepX();
					}
				}
			} else {
				if (kind != 3) {
					setFacing(true);
					changeState((byte) 3);

				}

				if ((frameIndex > 3 && frameIndex < 8)
						|| (frameIndex > 11)) {

					stepX();
				}
			}
		} else if (distanceToPlayer < 0 && inSight == true
				&& health > 0) {

			if (distance <= attackRange) {
				if (kind == 2 && tryCooldown()) {
					switch (Math.abs(random.nextInt() % randomRange)) {
						case 0:
							setFacing(false);
							changeState((byte) 58);
							break;
						case 2:
							setFacing(false);
							changeState((byte) 48);
							break;
						default:

							if (distance < turnDistance) {
								setFacing(false);
								changeState((byte) 18);
							}
					}

				} else {
					if (kind != 2) {
						setFacing(false);
						changeState((byte) 2);
					}

					// On the left side the enemy steps on every tick, with no frame gating.
					stepX();

				}
			} else {
				if (kind != 2) {
					setFacing(false);
					changeState((byte) 2);
				}

				stepX();

			}
		}
	}
}

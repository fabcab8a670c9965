/*
 * Walking enemy that crosses the level horizontally while bobbing up and down, and wraps to the
 * opposite edge when it leaves the level. setup picks a speed of 2 or 3, works out the wrap x, and
 * starts walking in state 44 or 45 according to the player's facing. update then runs the walk,
 * the attack states 20 and 21 (which return to walking on their last frame), and the two-tick
 * death sequence 42 then 43, which drops loot and removes the critter from GameScreen.enemyList.
 */
package unnamed;

public class Critter extends Enemy2 {
	int resetX; // x at which the critter wraps around
	int counter = 0;
	int bobOffset = 9;
	int bobDir = -1;
	private boolean active2;
	private byte blinkTimer;
	private final byte homeX = 50;
	private boolean visible;

	public Critter() {
	}

	public void setup(short[] stats) {
		readyDelay = 150;
		// nextInt() % 2 is -1, 0 or 1, so the absolute value is 0 or 1 and speed ends up 2 or 3.
		int extraSpeed = Math.abs(random.nextInt() % 2);
		speed = (byte) (2 + extraSpeed);
		// Level width in pixels: tile size times the width of the level's first map. currentMapId and
		// map numbers are 1-based.
		resetX = GameScreen.camera.mapCellWidth * GameScreen.camera.mapSizes[GameScreen.camera.mapObjects[GameScreen.camera.currentMapId - 1][0] - 1][0];
		loadStats(stats);
		if (GameScreen.board.facingRight) {
			setState((byte) 44);
		} else {
			setState((byte) 45);
		}
	}

	protected void updateState() {
		if (kind == 42) {
			return;
		}
		setState((byte) 42);
	}

	protected boolean checkAlive() {
		// Reports true only in the death states 42 and 43.
		if (kind != 42 && kind != 43) {
			return false;
		}
		return true;
	}

	public boolean canAttack() {
		switch (kind) {
			case 20:
			case 44:
				setState((byte) 20);
				break;

			case 21:
			case 45:
				setState((byte) 21);
				break;
			default:
				return false;
		}
		return true;
	}

	public void setState(byte state) {
		// Restarts the animation at frame 0; updateAnimIndex runs before frameTotal, so the length
		// comes from the new state's frame set.
		frameIndex = 0;
		this.kind = state;

		updateAnimIndex();
		frameTotal = (byte) (sprites.frames[frameSetId].length);
	}

	private void updateAnimIndex() {
		switch (kind) {
			case 20:
			case 21:
			case 44:
			case 45: // walk left and right
				frameSetId = 0;
				break;
		}
	}

	public void update() {
		switch (kind) {
			case 20:
				if (!ready) {
					checkReady(this);
				}
				if (isLastFrame()) {
					setState((byte) 44);
					ready = true;
				}
				break;
			case 21:
				if (!ready) {
					checkReady(this);
				}
				if (isLastFrame()) {
					setState((byte) 45);
					ready = true;
				}
				break;
			case 42:
				kind = 43;
				break;
			case 43:
				dropLoot();

				GameScreen.enemyList.removeElement(this);
				break;
			case 44: // walk left
				setFacing(false);
				bob();
				break;
			case 45: // walk right
				setFacing(true);
				bob();
				break;
		}
	}

	private void blink() {
		if (blinkTimer < 10) {
			worldY -= 1;
		} else {
			worldY += 1;
		}
		blinkTimer = (byte) (blinkTimer + 1);
		blinkTimer = (byte) (blinkTimer % 20);

	}

	protected void stepX() {
		if (facingRight)
		{
			worldX += speed;
			tileOffsetX = GameScreen.camera.getScrollX();
			screenX = (short) (worldX - tileOffsetX);
			// screenX is computed before the wrap, so on the wrapping tick it still shows the old
			// position. Leaving past resetX re-enters at -20, and leaving below -30 re-enters at
			// resetX.
			if (worldX > resetX) {
				worldX = -20;
			}
		} else {
			worldX -= speed;
			tileOffsetX = GameScreen.camera.getScrollX();
			screenX = (short) (worldX - tileOffsetX);
			if (worldX < -30) {
				worldX = (short) resetX;
			}

		}
	}

	// horizontal step plus a vertical wave
	protected void bob() {
		stepX();
		worldY += bobOffset;
		tileOffsetY = GameScreen.camera.getScrollY();
		screenY = (short) (worldY - tileOffsetY);

		// bobOffset changes by 1 per tick and is added to worldY every tick; with speed 2 it
		// starts at 9, falls to -6, then swings between -6 and 6.
		bobOffset += bobDir;
		if (bobOffset == -speed * 3)
		{
			bobDir = 1;
		} else if (bobOffset == speed * 3) {
			bobDir = -1;
		}
	}
}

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

	public void setup(short[] sarray) {
		readyDelay = 150;
		// abs(nextInt() % 2) is 0 or 1, so speed is 2 or 3.
		int levelOffset = Math.abs(random.nextInt() % 2);
		speed = (byte) (2 + levelOffset);
		// Level width in pixels: tile size times the width of the level's first map. levelId and
		// map numbers are 1-based.
		resetX = GameState.PlayerState.tileSize * GameState.PlayerState.mapSizes[GameState.PlayerState.levelMaps[GameState.PlayerState.levelId - 1][0] - 1][0];
		initFromData(sarray);
		if (GameState.ViewState.facingRight) {
			setState((byte) 44);
		} else {
			setState((byte) 45);
		}
	}

	protected void updateState() {
		if (state == 42) {
			return;
		}
		setState((byte) 42);
	}

	protected boolean checkAlive() {
		if (state != 42 && state != 43) {
			return false;
		}
		return true;
	}

	public boolean canAttack() {
		switch (state) {
			// Walking states 44 and 45 switch to 20 and 21. update returns to walking after that
			// animation.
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
		frame = 0;
		this.state = state;

		updateAnimIndex();
		imageMain = (byte) (sprite.frameSets[frameSetId].length);
	}

	private void updateAnimIndex() {
		switch (state) {
			case 20:
			case 21:
			case 44:
			case 45: // walk left and right
				frameSetId = 0;
				break;
		}
	}

	public void update() {
		switch (state) {
			case 20:
				if (!ready) {
					checkReady(this);
				}
				if (isNearTarget()) {
					setState((byte) 44);
					ready = true;
				}
				break;
			case 21:
				if (!ready) {
					checkReady(this);
				}
				if (isNearTarget()) {
					setState((byte) 45);
					ready = true;
				}
				break;
			case 42:
				state = 43;
				break;
			case 43:
				updateFrame();

				GameState.enemyList.removeElement(this);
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
			posY -= 1;
		} else {
			posY += 1;
		}
		blinkTimer = (byte) (blinkTimer + 1);
		blinkTimer = (byte) (blinkTimer % 20);

	}

	protected void stepX() {
		if (facingRight)
		{
			posX += speed;
			shakeTimer = GameState.PlayerState.getPlayerTileX();
			screenX = (short) (posX - shakeTimer);
			if (posX > resetX) {
				// Wraps to -20, while the left-moving wrap uses -30, so a wrapped critter never
				// wraps straight back.
				posX = -20;
			}
		} else {
			posX -= speed;
			shakeTimer = GameState.PlayerState.getPlayerTileX();
			screenX = (short) (posX - shakeTimer);
			if (posX < -30) {
				posX = (short) resetX;
			}

		}
	}

	// horizontal step plus a vertical wave
	protected void bob() {
		stepX();
		// bobOffset is added before it changes, so it acts as a vertical speed that swings one
		// unit per call between -3 and +3 times speed. With speed 2 it runs from 9 down to -6,
		// then between -6 and 6.
		posY += bobOffset;
		tileOffsetY = GameState.PlayerState.getPlayerTileY();
		screenY = (short) (posY - tileOffsetY);

		bobOffset += bobDir;
		if (bobOffset == -speed * 3)
		{
			bobDir = 1;
		} else if (bobOffset == speed * 3) {
			bobDir = -1;
		}
	}
}

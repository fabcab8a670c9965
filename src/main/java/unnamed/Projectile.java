package unnamed;

import javax.microedition.lcdui.Graphics;

import engine.core.view.BaseCanvas;

public class Projectile {
	public int worldX, worldY, screenX, screenY, frame, animTick;
	short spriteX, spriteY;
	int kind, extra;
	protected int left, top, width, height, right, bottom;
	/**
	 * Frame value that marks the projectile for removal at the end of tick().
	 */
	private final byte deadFrame = 127;
	private final byte hitRadius = 2;
	public int damage;

	public Projectile(int x, int y) {
		kind = 0;
		worldX = x;
		worldY = y;
	}

	public void setPosition(short xv, short yv) {
		spriteX = xv;
		spriteY = yv;
	}

	private void updateScreenPos() {
		screenX = worldX - GameState.PlayerState.getPlayerTileX();
		screenY = worldY - GameState.PlayerState.getPlayerTileY();
	}

	public void setDamage(int damage) {
		this.damage = damage;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public void setFrame(int frame) {
		this.frame = frame;
	}

	public void setExtra(int extra) {
		this.extra = extra;
	}

	public void paint(Graphics g) {
		updateScreenPos();
		// Culled 50 pixels beyond the screen. tick() runs only from paint, so culled projectiles
		// also stop moving.
		if (screenX < -50 || screenX > BaseCanvas.screenWidth + 50 || screenY < -50 ||
				screenY > BaseCanvas.screenHeight + 50)
			return;
		switch (kind) {
			case 5:
				// & 0xff keeps the animation counter within 0..255.
				GameState.optionsView.drawFrame(screenX + GameState.fireOffsetX, screenY + GameState.fireOffsetY, frame,
						++animTick & 0xff, 0, g);
				tick();
				break;
			case 6:
				GameState.buttonSprite.drawFrame(screenX + GameState.fireOffsetX, screenY + GameState.fireOffsetY, frame,
						++animTick & 0xff, 0, g);
				break;
			case 100: // pickup collected by touching it
				GameState.backgroundSprites.drawFrame(screenX + GameState.fireOffsetX,
						screenY + GameState.fireOffsetY, 0, ++animTick & 0xff,
						0, g);
				loadBoundsFromEffect();
				if (hitsUnitFoot(GameState.ViewState)) {
					GameState.ViewState.pointsLimit += damage;
					GameState.effectList.removeElement(this);
				}
				break;
			default:
				switch (frame) {
					case 11: // mirrored unless the player is to the right
						// Drawn unmirrored only when the player is to the right; otherwise
						// transform 2 is used.
						if (((ExtendedWorldState) GameState.ViewState).screenX - screenX > 0) {
							GameState.optionsView.drawFrame(screenX + GameState.fireOffsetX, screenY + GameState.fireOffsetY, frame,
									++animTick & 0xff, 0, g);
						} else {
							GameState.optionsView.drawFrame(screenX + GameState.fireOffsetX, screenY + GameState.fireOffsetY, frame,
									++animTick & 0xff, 2, g);
						}
						break;
					default:
						GameState.cachedScreen.drawFrame(screenX + GameState.fireOffsetX, screenY + GameState.fireOffsetY, frame,
								++animTick & 0xff, 0, g);
				}
				tick();
		}
	}

	public void tick() {
		switch (frame) {
			case 1: // chest, opened by an attack
				loadBounds();
				if (((GameState.ViewState.hurtRight != 0 | GameState.ViewState.hurtBottom != 0 | GameState.ViewState.hurtLeft != 0
						| GameState.ViewState.hurtTop != 0) & hitsUnit(GameState.ViewState))) {
					// remember the opened chest: level, x, y
					short[] rtime = new short[3];
					rtime[0] = (short) GameState.PlayerState.levelId;
					rtime[1] = spriteX;
					rtime[2] = spriteY;

					if (GameState.slotLevels == null) {
						// The first record replaces the one-element placeholder row. Later records
						// grow the array by one with a copy.
						GameState.slotLevels = new short[1][1];
						GameState.slotLevels[0] = rtime;
					} else {
						int count = GameState.slotLevels.length;
						short[][] current = GameState.slotLevels;
						GameState.slotLevels = new short[count + 1][];
						System.arraycopy(current, 0, GameState.slotLevels, 0, count);
						GameState.slotLevels[count] = rtime;
					}
					// Frame 0 matches no case, so the chest cannot open twice.
					frame = 0;
					System.out.println(damage);
					// Below 50, damage is an index into goodsStats and the item costs its fourth
					// column. Otherwise it spawns a kind 100 pickup worth damage.
					if (damage < 50) {
						short cost = GameState.goodsStats[damage][3];
						ExtendedWorldState item = new Pickup((short) (byte) damage, cost);
						// Spawned 15 left of and 50 above the chest.
						item.setWorldX((short) (worldX - 15));
						item.setWorldY((short) (worldY - 50));
						GameState.itemList.addElement(item);
					} else {
						ExtendedWorldState item = new Pickup((short) 100, (short) damage);
						item.setWorldX((short) (worldX - 15));
						item.setWorldY((short) (worldY - 50));
						GameState.itemList.addElement(item);
					}
				}

				break;
			case 2:
				// Kinds other than 5 drift left 2 per tick and are removed once past x 0.
				if (kind != 5) {
					worldX -= 2;
					if (worldX < 0) {
						frame = deadFrame;
					}
					break;
				}
				if (hitsUnitFoot(GameState.ViewState)) {
					GameState.itemCount++;
					GameState.showStatusFlag = true;
					GameState.pendingMessageId = 101;
					GameState.mapIndex = (short) (damage);
					short[] temp;
					if (GameState.inputHistory == null) {
						temp = new short[1];
						temp[0] = (short) damage;
						GameState.activeLayout = GameState.cursorOffsets;
						GameState.dialogDone = true;
					} else {
						// A leading 0 counts as an empty list and is replaced, not extended.
						if (GameState.inputHistory[0] == 0) {
							temp = new short[1];
							temp[0] = (short) damage;
							GameState.activeLayout = GameState.cursorOffsets;
							GameState.dialogDone = true;
						} else {
							// insert keeping the list sorted
							temp = new short[GameState.inputHistory.length + 1];
							int increment = 0;
							for (int counter = 0; counter < GameState.inputHistory.length; counter++) {
								if (GameState.inputHistory[counter] < damage) {
									temp[counter] = GameState.inputHistory[counter];
								} else {
									if (counter == 0 || GameState.inputHistory[counter - 1] < damage) {
										temp[counter] = (short) damage;
										temp[counter + 1] = GameState.inputHistory[counter];
									} else {
										temp[counter + 1] = GameState.inputHistory[counter];
									}
								}
							}
							// append to end if it is the largest
							if (temp[GameState.inputHistory.length] == 0) {
								temp[GameState.inputHistory.length] = (short) damage;
							}
						}
					}
					GameState.inputHistory = temp;
					frame = deadFrame;
				}
				break;

			case 4: // falling
				worldY += 2;
				// Compares world y with the screen height.
				if (worldY > BaseCanvas.screenHeight) {
					frame = deadFrame;
				}
				break;
		}
		if (frame == deadFrame) {
			GameState.effectList.removeElement(this);
		}
	}

	public void loadBounds() {
		int[] container2 = new int[4];
		// Always uses frame 1's box, whatever frame is drawn.
		GameState.optionsView.loadFrameBounds(container2, 1, 1, 0);
		left = container2[0];
		top = container2[1];
		right = container2[2];
		bottom = container2[3];

		width = right - left;
		height = bottom - top;
	}

	public void loadBoundsFromEffect() {
		int subframe = GameState.backgroundSprites.getFrame(kind, animTick);
		int[] container2 = new int[4];
		GameState.backgroundSprites.loadFrameBounds(container2, subframe, 1, 0);
		left = container2[0];
		top = container2[1];
		right = container2[2];
		bottom = container2[3];
		width = right - left;
		height = bottom - top;
	}

	// against the unit's attack box
	boolean hitsUnit(Player2 e) {
		if (rectsOverlap(screenX + left,
				screenY + top, screenX + right,
				screenY + bottom, e.screenX + e.hurtLeft, e.screenY + e.hurtTop,
				e.screenX + e.hurtRight, e.screenY + e.hurtBottom)) {
			return true;
		}
		return false;
	}

	// against the unit's body box, with the top raised by 20
	boolean hitsUnitFoot(Player2 e) {
		if (rectsOverlap(screenX + left,
				screenY + top - 20, screenX + right,
				screenY + bottom, e.screenX + e.hitLeft, e.screenY + e.hitTop,
				e.screenX + e.hitRight, e.screenY + e.hitBottom)) {
			return true;
		}
		return false;
	}

	protected boolean rectsOverlap(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2) {
		return left2 < right1 && top2 < bottom1 && right2 > left1 && bottom2 > top1;
	}
}

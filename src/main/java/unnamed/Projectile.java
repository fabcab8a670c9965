/*
 * Map object drawn from one of several sprite sheets chosen by kind, whose per-tick behaviour is
 * chosen by frame. Frame 1 is a chest that opens under a player attack, records level and cell in
 * GameScreen.slotLevels and spawns a Pickup; frame 2 is a drifting or collectible item; frame 4
 * falls. paint culls and draws, then calls tick for kind 5 and the default kinds, while kind 100
 * adds damage to pointsLimit when touched. Setting frame to deadFrame removes the object from
 * GameScreen.effectList at the end of tick, and damage doubles as an item id or value.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import game.engine.core.BaseCanvas;

public class Projectile {
	public int worldX, worldY, screenX, screenY, frame, animTick;
	/**
	 * Cell coordinates set by setPosition; an opened chest records them as its position in
	 * slotLevels.
	 */
	short cellX, cellY;
	int kind, extra;
	/**
	 * Box edges relative to screenX and screenY, filled by loadBounds or loadBoundsFromEffect
	 * before each hit test.
	 */
	protected int left, top, width, height, right, bottom;
	private final byte deadFrame = 127;
	private final byte hitRadius = 2;
	public int damage;

	public Projectile(int x, int y) {
		kind = 0;
		worldX = x;
		worldY = y;
	}

	public void setPosition(short x, short y) {
		cellX = x;
		cellY = y;
	}

	private void updateScreenPos() {
		screenX = worldX - GameScreen.camera.getScrollX();
		screenY = worldY - GameScreen.camera.getScrollY();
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
		// Objects more than 50 pixels off screen are neither drawn nor ticked here, so their
		// behaviour pauses.
		if (screenX < -50 || screenX > BaseCanvas.screenWidth + 50 || screenY < -50 ||
				screenY > BaseCanvas.screenHeight + 50)
			return;
		switch (kind) {
			case 5:
				// animTick is pre-incremented and masked to 0..255 for the frame index.
				GameScreen.optionsView.drawFrame(screenX + GameScreen.fireOffsetX, screenY + GameScreen.fireOffsetY, frame,
						++animTick & 0xff, 0, g);
				tick();
				break;
			// Kind 6 is only drawn; tick is not called for it.
			case 6:
				GameScreen.buttonSprite.drawFrame(screenX + GameScreen.fireOffsetX, screenY + GameScreen.fireOffsetY, frame,
						++animTick & 0xff, 0, g);
				break;
			case 100: // pickup collected by touching it
				GameScreen.backgroundSprites.drawFrame(screenX + GameScreen.fireOffsetX,
						screenY + GameScreen.fireOffsetY, 0, ++animTick & 0xff,
						0, g);
				loadBoundsFromEffect();
				if (hitsUnitFoot(GameScreen.board)) {
					GameScreen.board.pointsLimit += damage;
					GameScreen.effectList.removeElement(this);
				}
				break;
			default:
				switch (frame) {
					case 11: // mirrored unless the player is to the right
						if (GameScreen.board.screenX - screenX > 0) {
							GameScreen.optionsView.drawFrame(screenX + GameScreen.fireOffsetX, screenY + GameScreen.fireOffsetY, frame,
									++animTick & 0xff, 0, g);
						} else {
							GameScreen.optionsView.drawFrame(screenX + GameScreen.fireOffsetX, screenY + GameScreen.fireOffsetY, frame,
									++animTick & 0xff, 2, g);
						}
						break;
					default:
						GameScreen.mapSprite.drawFrame(screenX + GameScreen.fireOffsetX, screenY + GameScreen.fireOffsetY, frame,
								++animTick & 0xff, 0, g);
				}
				tick();
		}
	}

	public void tick() {
		switch (frame) {
			case 1: // chest, opened by an attack
				loadBounds();
				// Any non-zero side of the player's attack box counts as an attack, and the chest
				// opens only if that box overlaps its own.
				if (((GameScreen.board.bodyRight != 0 | GameScreen.board.bodyBottom != 0 | GameScreen.board.bodyLeft != 0
						| GameScreen.board.bodyTop != 0) & hitsUnit(GameScreen.board))) {
					// remember the opened chest: level, x, y
					short[] openedChest = new short[3];
					openedChest[0] = GameScreen.camera.currentMapId;
					openedChest[1] = cellX;
					openedChest[2] = cellY;

					// slotLevels grows by one row per opened chest: the rows are copied into a new
					// array one longer, and the chest is appended.
					if (GameScreen.slotLevels == null) {
						GameScreen.slotLevels = new short[1][1];
						GameScreen.slotLevels[0] = openedChest;
					} else {
						int count = GameScreen.slotLevels.length;
						short[][] current = GameScreen.slotLevels;
						GameScreen.slotLevels = new short[count + 1][];
						System.arraycopy(current, 0, GameScreen.slotLevels, 0, count);
						GameScreen.slotLevels[count] = openedChest;
					}
					// Setting frame to 0 stops the chest case from running again, so the chest
					// opens only once.
					frame = 0;
					System.out.println(damage);
					// Values below 50 are item ids, with the price taken from column 3 of
					// goodsStats; 50 and above spawn a kind 100 pickup worth damage. Either one
					// appears 15 pixels left of and 50 above the chest.
					if (damage < 50) {
						short cost = GameScreen.goodsStats[damage][3];
						TileMapActor item = new Pickup((short) (byte) damage, cost);
						item.setWorldX((short) (worldX - 15));
						item.setWorldY((short) (worldY - 50));
						GameScreen.itemList.addElement(item);
					} else {
						TileMapActor item = new Pickup((short) 100, (short) damage);
						item.setWorldX((short) (worldX - 15));
						item.setWorldY((short) (worldY - 50));
						GameScreen.itemList.addElement(item);
					}
				}

				break;
			case 2:
				// Any kind other than 5 drifts left 2 pixels per tick and is removed once worldX
				// drops below 0.
				if (kind != 5) {
					worldX -= 2;
					if (worldX < 0) {
						frame = deadFrame;
					}
					break;
				}
				if (hitsUnitFoot(GameScreen.board)) {
					GameScreen.itemCount++;
					GameScreen.showStatusFlag = true;
					GameScreen.pendingMessageId = 101;
					GameScreen.mapIndex = (short) (damage);
					short[] newHistory;
					// A null history, or one whose first entry is 0, is replaced by this single
					// entry, and only in that case does the layout switch to cursorOffsets.
					if (GameScreen.inputHistory == null) {
						newHistory = new short[1];
						newHistory[0] = (short) damage;
						GameScreen.activeLayout = GameScreen.cursorOffsets;
						GameScreen.dialogDone = true;
					} else {
						if (GameScreen.inputHistory[0] == 0) {
							newHistory = new short[1];
							newHistory[0] = (short) damage;
							GameScreen.activeLayout = GameScreen.cursorOffsets;
							GameScreen.dialogDone = true;
						} else {
							// insert keeping the list sorted
							newHistory = new short[GameScreen.inputHistory.length + 1];
							int increment = 0;
							for (int counter = 0; counter < GameScreen.inputHistory.length; counter++) {
								if (GameScreen.inputHistory[counter] < damage) {
									newHistory[counter] = GameScreen.inputHistory[counter];
								} else {
									if (counter == 0 || GameScreen.inputHistory[counter - 1] < damage) {
										newHistory[counter] = (short) damage;
										newHistory[counter + 1] = GameScreen.inputHistory[counter];
									} else {
										newHistory[counter + 1] = GameScreen.inputHistory[counter];
									}
								}
							}
							// append to end if it is the largest
							if (newHistory[GameScreen.inputHistory.length] == 0) {
								newHistory[GameScreen.inputHistory.length] = (short) damage;
							}
						}
					}
					GameScreen.inputHistory = newHistory;
					frame = deadFrame;
				}
				break;

			case 4: // falling
				worldY += 2;
				// Removed once worldY passes the screen height.
				if (worldY > BaseCanvas.screenHeight) {
					frame = deadFrame;
				}
				break;
		}
		if (frame == deadFrame) {
			GameScreen.effectList.removeElement(this);
		}
	}

	public void loadBounds() {
		int[] box = new int[4];
		GameScreen.optionsView.fillBox(box, 1, 1, 0);
		left = box[0];
		top = box[1];
		right = box[2];
		bottom = box[3];

		width = right - left;
		height = bottom - top;
	}

	public void loadBoundsFromEffect() {
		// The box follows the current subframe picked by animTick, so it changes with the
		// animation.
		int subframe = GameScreen.backgroundSprites.getFrameId(0, animTick);
		int[] box = new int[4];
		GameScreen.backgroundSprites.fillBox(box, subframe, 1, 0);
		left = box[0];
		top = box[1];
		right = box[2];
		bottom = box[3];
		width = right - left;
		height = bottom - top;
	}

	// against the unit's attack box
	boolean hitsUnit(Player2 player) {
		if (rectsOverlap(screenX + left,
				screenY + top, screenX + right,
				screenY + bottom, player.screenX + player.bodyLeft, player.screenY + player.bodyTop,
				player.screenX + player.bodyRight, player.screenY + player.bodyBottom)) {
			return true;
		}
		return false;
	}

	// against the unit's body box, with the top raised by 20
	boolean hitsUnitFoot(Player2 player) {
		// Raising the top by 20 lets the body box register the pickup from slightly above it.
		if (rectsOverlap(screenX + left,
				screenY + top - 20, screenX + right,
				screenY + bottom, player.screenX + player.boxLeft, player.screenY + player.boxTop,
				player.screenX + player.boxRight, player.screenY + player.boxBottom)) {
			return true;
		}
		return false;
	}

	protected boolean rectsOverlap(int left1, int top1, int right1, int bottom1, int left2, int top2, int right2, int bottom2) {
		return left2 < right1 && top2 < bottom1 && right2 > left1 && bottom2 > top1;
	}
}

/*
 * Runs one enemy as a state machine keyed on kind. setup picks an idle state facing away from the
 * board's facing. Each update advances the current state once and falls back to chase() for
 * walking and choosing attacks, and setState keeps frameSetId and frameTotal in step with kind. In
 * chase(), even states (2, 18, 46, 48, 58) are used when the player is to the left and odd ones
 * when to the right. Attacks are gated by Enemy2's cooldown, state 42 leads through 43 to removal
 * from enemyList, and every update also draws the health bar at the right edge of the screen.
 */
package unnamed;

import game.engine.core.BaseCanvas;

public class Chaser extends Enemy2 {
	/**
	 * Both ranges are read once, when the field initializers run at construction, so later changes
	 * to the camera or screen width are not seen.
	 */
	private final int sightRange = GameScreen.camera.mapPixelWidth();
	private final int hitRange = BaseCanvas.screenWidth;
	/**
	 * Attack rolls 3 and 4 in chase() start an attack only when the player is under 80 units away.
	 */
	private final int closeRange = 80;
	/**
	 * Modulus for the attack roll, giving 0 to 4; three results name an attack and the other two
	 * fall to the close-range check.
	 */
	private byte attackVariety = 5;
			
	/**
	 * Timings are in milliseconds as compared in Enemy2: ready after 150, cooldown 1600, active
	 * window 1920. It sets GameScreen.inTransition, which is cleared only when state 43 removes
	 * this enemy.
	 */
	public void setup(short[] stats) {				
		if(GameCanvas.verifyString18()) return;		
		loadStats(stats);		
		readyDelay = 150;
		cooldownTime = 1600;
		activeTime = 1920;
		moveDistance = 2;
		animOffset = 5;
		GameScreen.inTransition = true;
		loadStats(stats);
		facingRight = !GameScreen.board.facingRight;
		setMirrored(facingRight);
		if(facingRight) {
			setState((byte)1);
		} else {
			setState((byte)0);
		}		
	}
	
	/**
	 * Enters state 42 once; calling again does not restart its animation, since setState would
	 * reset frameIndex.
	 */
	protected void updateState() {
		if(kind != 42) setState((byte)42);
	}
	
	/**
	 * True only while in state 42, before update moves it on to 43.
	 */
	protected boolean checkAlive() {
		if(GameCanvas.verifyString18()) return false;
		if(kind == 42) return true;
		return false;
	}
	
	/**
	 * From walk states 2 and 3 this switches to hit states 20 and 21 and reports true. In any
	 * listed attack or hit state it reports true without change, and in any other state false.
	 */
	public boolean canAttack() {
		switch(kind) {
			case 2:
				setState((byte)20);			
				return true;
			case 3:
				setState((byte)21);			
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
		}
		return false;				
	}
	
	/**
	 * mapStateToAnim must run before frameTotal is read, since frameTotal is the length of the
	 * frame set it picks. Kinds it does not map, such as 38, 39 and 43, keep the previous
	 * frameSetId.
	 */
	public void setState(byte state) {
		frameIndex = 0;
		kind = state;
		mapStateToAnim();
		frameTotal = (byte)sprites.frames[frameSetId].length;
	}
	
	/**
	 * Changes only the frame set and leaves kind as it is.
	 */
	public void setAnim(byte id) {
		if(GameCanvas.verifyString18()) return;
		frameIndex = 0;
		frameSetId = id;
		frameTotal = (byte)sprites.frames[frameSetId].length;
	}
	
	private void mapStateToAnim() {
		switch(kind) {
			case 0: case 1:
			frameSetId = 7; break;
			case 2: case 3:
			frameSetId = 0; break;
			case 18: case 19:
			frameSetId = 1; break;
			case 20: case 21:
			frameSetId = 2; break;
			case 40: case 41:
			frameSetId = 4; break;
			case 42:
			frameSetId = 27; break;
			case 44: case 45:
			frameSetId = 3; break;
			case 46: case 47:
			frameSetId = 5; break;
			case 48: case 49:
			frameSetId = 10; break;
			case 58: case 59:
			frameSetId = 6; break;
			case 60: case 61:
			frameSetId = 8; break;
			case 62: case 63:
			frameSetId = 9; break;
		}
	}
	
	protected void update() {
		// The first update that finds isDying false forces state 2 before the switch runs.
		if(!isDying) {
			setState((byte)2);
			isDying = true;
		}
		checkReady(this);
		switch(kind) {
			// Idle states wait for isPlayerNear(); state 0 leads to 3 and state 1 leads to 2.
			case 0:
			if(isPlayerNear()) {
				setState((byte)3);
			}
				break;
			case 1:
			if(isPlayerNear()) {
				setState((byte)2);
			}
				break;
			case 18:
			if(isLastFrame()) {
				setState((byte)2);
			}
				break;
			case 19:
			if(isLastFrame()) {
				setState((byte)3);
			}
				break;
			case 20:
			// A combo window from the board turns the hit into push state 44, otherwise the hit
			// ends on its last frame. Full chain: 20 to 44, then 60, 40 and 46, where active is
			// set, and back to 2.
			if(GameScreen.board.checkComboWindow()) {
				setState((byte)44);
				ready = true;
			}
			else if(isLastFrame()) {
				setState((byte)2);
				ready = true;
			}
			break;
			case 21:
			if(GameScreen.board.checkComboWindow()) {
				setState((byte)45);
				ready = true;
			} 
			else if(isLastFrame()) {
				setState((byte)3);
				ready = true;
			}
			break;
			case 38:
				pushRight();
				if(isLastFrame()) {
					setState((byte)60);
				}
				break;
			case 39:
				pushLeft();
				if(isLastFrame()) {
					setState((byte)61);
				}
				break;
			case 40:
			if(isLastFrame()) {
				setActive(true);
				setState((byte)46);
			}
			break;
			case 41:
			if(isLastFrame()) {
				setActive(true);
				setState((byte)47);
			}
			break;
			// kind is set directly, so frame set 27 from state 42 stays, and removal happens on
			// the next tick in state 43.
			case 42:
			kind = 43;
			break;
			case 43:
			// The enemy leaves enemyList partway through update, so the health bar below is still
			// drawn on this tick.
			spawnPuff();
			GameScreen.enemyList.removeElement(this);
				GameScreen.inTransition = false;
				GameScreen.difficulty = 1;
				break;
			case 44:
				pushRight();
				if(isLastFrame()) {
					setState((byte)60);
					ready = true;
				}
				break;
			case 45:
				pushLeft();
				if(isLastFrame()) {
					setState((byte)61);
					ready = true;
				}
				break;
			case 46:
			// From frame 6 on, the lunge moves 20 units on every tick until the last frame returns
			// to walking.
			if(frameIndex >= 6) {
				lungeLeft();
			}
			if(isLastFrame()) {
				setState((byte)2);
			}
			break;
			case 47:
			if(frameIndex >= 6) {
				lungeRight();
			}
			if(isLastFrame()) {
				setState((byte)3);
			}
			break;
			case 48:
			if(isLastFrame()) {
				setState((byte)2);
			}
			break;
			case 49:
			if(isLastFrame()) {
				setState((byte)3);
			}
			break;
			case 58:
			// States 58 and 59 lunge from frame 5 and go through 62 or 63 before walking again.
			if(frameIndex >= 5) {
				lungeLeft();
			}
			if(isLastFrame()) {
				setState((byte)62);
			}
			break;
			case 59:
			if(frameIndex >= 5) {
				lungeRight();
			}
			if(isLastFrame()) {
				setState((byte)63);
			}
			break;
			case 60:
			if(isLastFrame()) {
				setState((byte)40);
			}
			break;
			case 61:
			if(isLastFrame()) {
				setState((byte)41);
			}
			break;
			case 62:
			if(isLastFrame()) {
				setState((byte)2);
			}
			break;
			case 63:
			if(isLastFrame()) {
				setState((byte)3);
			}
			break;
			default:
			// Walk states 2 and 3, and any kind not listed above, end up here.
			chase();
			break;
		}
		// Draw the health bar
		GameScreen.buttonSprite.drawFrame(BaseCanvas.screenWidth,0,69,0,0,BaseCanvas.graphics);
		// The clip is 4 wide and healthBarLength tall at x = screenWidth-18, y = 47, so a scaled
		// health taller than that is cut off. Two dark 1-wide edges at offsets 0 and 3 frame a
		// brighter 2-wide middle.
		BaseCanvas.graphics.setClip(BaseCanvas.screenWidth-18,47,4,healthBarLength);
		BaseCanvas.graphics.setColor(121,23,6);
		BaseCanvas.graphics.fillRect(BaseCanvas.screenWidth-18,47,1,getScaledHealth());
		BaseCanvas.graphics.fillRect(BaseCanvas.screenWidth-18+3,47,1,getScaledHealth());
		BaseCanvas.graphics.setColor(174,26,0);
		BaseCanvas.graphics.fillRect(BaseCanvas.screenWidth-18+1,47,2,getScaledHealth());
	}
	
	/**
	 * Near means closer than half of hitRange; a 240-wide canvas gives 120 units. This also sets
	 * dialogDone unless camera.currentMapId is 158.
	 */
	private boolean isPlayerNear() {
		if((short)Math.abs((short)(GameScreen.board.worldX - worldX))
			< hitRange/2) {
			if(GameScreen.camera.currentMapId != 158) GameScreen.dialogDone = true;
			return true;
		}
		return false;
	}
	
	protected void lungeLeft() {
		worldX -= 20;
		tileOffsetX = GameScreen.camera.getScrollX();
		screenX = (short)(worldX - tileOffsetX);
		if(resolveTileCollision()==1 || isOutOfBounds()) 
			worldX += 20;
	}
	
	protected void lungeRight() {
		worldX += 20;
		tileOffsetX = GameScreen.camera.getScrollX();
		screenX = (short)(worldX - tileOffsetX);
		if(resolveTileCollision()==1 || isOutOfBounds()) 
			worldX -= 20;
	}
	
	/**
	 * dist is the player's x minus this x, as a short, and dist 0 counts as the player being on
	 * the right. Nothing happens unless |dist| < sightRange and health > 0.
	 */
	protected void chase() {
		short dist;
		boolean inSight;
		dist = (short)(GameScreen.board.worldX - worldX);
		inSight = (Math.abs(dist) < sightRange);
		
		if(dist >= 0 && inSight && health > 0) {
			// Within hitRange an attack is rolled only in state 3. Because of the &&, tryCooldown
			// is not called in other states, and its timer does not move on there.
			if(Math.abs(dist) <= hitRange) {  
				if(kind == 3 && tryCooldown()) {
					// Math.abs of the remainder gives 0 to 4. Example: a roll of 3 at |dist| 100
					// is not under 80, so no attack starts, yet tryCooldown has already closed the
					// cooldown for 1600 ms.
					switch(Math.abs(random.nextInt() % attackVariety)) {
					case 0:
						setMirrored(true);
						setState((byte)59);
						break;
					case 1:
						setMirrored(true);
						setState((byte)47);
						break;
					case 2:
						setMirrored(true);
						setState((byte)49);
						break;
					default:
						if(Math.abs(dist) < closeRange) {
							setMirrored(true);
							setState((byte)19);	
						}
						break;
					}
				} else {
				if(kind != 3) {
					setMirrored(true);
					setState((byte)3);
				}
				// On this side a step is taken only on frames 4 to 7 and after 11, while the left
				// side below steps on every tick.
				if(frameIndex > 3 && frameIndex < 8
				|| frameIndex > 11) {
					stepX();
				} }
			} else {
				if(kind != 3) {
					setMirrored(true);
					setState((byte)3);
				}
				if(frameIndex > 3 && frameIndex < 8
				|| frameIndex > 11) {
					stepX();
				}
			}
		} else if(dist < 0 && inSight && health > 0) {
			if(Math.abs(dist) <= hitRange) {
				// Same roll as the right side, but only from state 2, with the even-numbered
				// attack states.
				if(kind == 2 && tryCooldown()) {					
					switch(Math.abs(random.nextInt() % attackVariety)) {
					case 0:
						setMirrored(false);
						setState((byte)58);
						break;
					case 1:
						setMirrored(false);
						setState((byte)46);
						break;
					case 2:
						setMirrored(false);
						setState((byte)48);
						break;
					default:
						if(Math.abs(dist) < closeRange) {
							setMirrored(false);
							setState((byte)18);	
						}
						break;
					}
				} else {
				if(kind != 2) {
					setMirrored(false);
					setState((byte)2);
				}
				stepX();
			} } else {
				if(kind != 2) {
					setMirrored(false);
					setState((byte)2);
				}
				stepX();
			}
		}
	}
}

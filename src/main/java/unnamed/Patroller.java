/*
 * Runs a ground enemy that patrols back and forth until the player comes in sight, then walks
 * toward the player and enters an attack state within attackRange. update dispatches on kind:
 * states 2 and 3 run chaseOrPatrol, hit states 20 and 21 can chain through push states and
 * climbUp/climbDown checks back to walking, and state 42 waits for climbDown before dropping loot
 * and leaving enemyList. patrol counts moveTimer between 0 and moveInterval, a randomly rolled
 * length, and turns at either end or at a wall, a bound or collision type 0. think picks
 * approachPlayer or wander by behavior, or rolls behavior from pathTable.
 */
package unnamed;

public class Patroller extends Enemy2 {
	// Movement behavior vars
	private int moveInterval = 200;
	/**
	 * moveTimer changes by moveStep on each patrol tick. moveStep flips between moveDistance and
	 * its negative at each end of the count.
	 */
	private int moveTimer;
	private byte moveStep;
	// Use basic state machine or not
	boolean useCustomPath;
	int behavior;
	/**
	 * Overwritten in setup for npc ids 0 and 4; other ids keep sightRange 160 and attackRange 0.
	 */
	private int sightRange = 160;
	private int attackRange;
	/**
	 * Rows are {threshold, behavior}, as read by chooseFrom.
	 */
	int[][] pathTable;
	
	/**
	 * The npc id in direction must already be set, since it picks the ranges. kind is assigned
	 * directly, so no frame set is chosen here.
	 */
	public void setup(short[] stats) {
		speed = 12;		
		readyDelay = 150;
		moveDistance = 2;
		animOffset = 10;
		// Interval between movement changes
		randomizeInterval();
		moveTimer = moveInterval;
		moveStep = moveDistance;
		
		jumpInitial = 19; 
		fallAccum = jumpInitial;
		gravity = -5;
		
		if(direction == 0) {
			attackRange = 40;
			sightRange = 40;
		} else if(direction == 4) {
			attackRange = 70;
			sightRange = 70;
		}	
				
		loadStats(stats);
		
		kind = 2;
	}
	
	protected void updateState() {
		if(kind != 42) setState((byte)42);
	}
	
	protected boolean checkAlive() {
		if(kind == 42) return true;
		return false;
	}
	
	/**
	 * From walking or the matching attack (2 or 18, 3 or 19) this switches to hit state 20 or 21
	 * and reports true. Already in a hit state it reports true, and in any other state false.
	 */
	public boolean canAttack() {
		switch(kind) {
			case 2:
			case 18:
				setState((byte)20);			
				return true;
			case 3:
			case 19:
				setState((byte)21);			
				return true;
			case 20:
				return true;
			case 21:
				return true;
		}
		return false;				
	}
	
	/**
	 * frameTotal depends on the frame set chosen just before it. Unmapped kinds, such as 54 and
	 * 55, keep the previous frame set.
	 */
	public void setState(byte state) {
		frameIndex = 0;
		kind = state;
		mapStateToAnim();
		frameTotal = (byte)sprites.frames[frameSetId].length;
	}

	private void mapStateToAnim() {
		switch(kind) {
			case 2: case 3:
			frameSetId = 0; break;
			case 4: case 5:
			frameSetId = 5; break;
			case 18: case 19:
			frameSetId = 1; break;
			case 20: case 21:
			frameSetId = 2; break;
			case 38: case 39:
			frameSetId = 4; break;
			case 40: case 41:
			frameSetId = 8; break;
			case 42:
			frameSetId = 7; break;
			case 44: case 45:
			frameSetId = 3; break;
		}
	}
	
	public void update() {
		switch(kind) {
			case 2: 
				chaseOrPatrol();
			break;
			case 3:
				chaseOrPatrol();
			break;
			case 4:
			if(isLastFrame()) {
				setState((byte)40);
			}
			break;
			case 5:
			if(isLastFrame()) {
				setState((byte)41);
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
			// checkReady is polled while not ready. A combo window chains the hit: 20 goes to 44,
			// to 38 on climbUp, to 4 on climbDown, to 40 on its last frame and then back to 2.
			if(!ready) {
				checkReady(this);
			}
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
			if(!ready) {
				checkReady(this);
			}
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
				if(climbDown()) {
					setState((byte)4);
				}
				break;
			case 39:
				pushLeft();
				if(climbDown()) {
					setState((byte)5);
				}
				break;
			case 40:
			if(isLastFrame()) {
				setState((byte)2);
			}
			break;
			case 41:
			if(isLastFrame()) {
				setState((byte)3);
			}
			break;
			case 42:
			// Death waits for climbDown() before state 43, which drops loot and removes this enemy
			// in the same tick.
			if(climbDown()) {
				setState((byte)43);
			}
			break;
			case 43:
			dropLoot();
			GameScreen.enemyList.removeElement(this);
			break;
			case 44:
				pushRight();
				if(climbUp()) {
					setState((byte)38);
				}
			break;
			case 45:
				pushLeft();
				if(climbUp()) {
					setState((byte)39);
				}
			break;
			case 54:
			// States 54 and 55 are set by chaseOrPatrol with no animation change and return to
			// walking once climbDown() is true.
			if(climbDown()) {
				setState((byte)2);
			}
			break;
			case 55:
			if(climbDown()) {
				setState((byte)3);
			}
			break;
		}
	}
	
	public void randomizeInterval() {
		// Picks one of 50, 80, 110, 140 or 180. The abs of the remainder makes all five values
		// reachable.
		switch(Math.abs(random.nextInt()%5)) {
			case 0:
			moveInterval = 140;
			break;
			case 1:
			moveInterval = 80;
			break;
			case 2:
			moveInterval = 180;
			break;
			case 3:
			moveInterval = 50;
			break;
			case 4:
			moveInterval = 110;
			break;
		}
	}
	
	/**
	 * roll is 0..4. The first row whose [0] exceeds roll sets behavior from [1], so thresholds must
	 * ascend. For example, {{2,0},{5,1}} gives 0 two times in five and 1 otherwise. With no match
	 * or an empty table, behavior is unchanged.
	 */
	public void chooseFrom(int[][] table) {
		int roll = Math.abs(random.nextInt()%5);
		for(int i = 0; i < table.length; i++) {
			if(roll < table[i][0]) {
				behavior = table[i][1];
				return;
			}
		}
	}
	
	protected void think() {
		if(useCustomPath) {
			chooseFrom(pathTable);
		} else {
			// Behaviors 2 to 4 call empty hooks, and any other value does nothing.
			switch(behavior) {
				case 0:
					approachPlayer();
				break;
				case 1:
					// Approach player else patrol area
					wander();
				break;
				case 2:
					onPlayerNear();
				break;
				case 3:
					onPlayerFar();
				break;
				case 4:
					onStun();
				break;
			}
		}
	}
	
	protected void approachPlayer() {
		// Acts only beyond attackRange. A negative difference means the player is to the right,
		// which uses mirrored state 3.
		if(Math.abs(worldX-GameScreen.board.worldX) > attackRange) {
			if(worldX-GameScreen.board.worldX < 0) {
				setMirrored(true);
				if(kind != 3) setState((byte)3);
				stepX();
			} else {
				setMirrored(false);
				if(kind != 2) setState((byte)2);
				stepX();
			}
		}
	}
	
	/**
	 * Runs the same checks and moves as chaseOrPatrol, including its sight test.
	 */
	protected void wander() {
		short dist;
		short height;
		boolean playerBelowTop, inSight;
		
		dist = (short)(GameScreen.board.worldX - worldX);
		height = (short)(worldY - GameScreen.board.worldY);
		
		playerBelowTop = (GameScreen.board.worldY >= worldY + boxTop);
		
		inSight =
		Math.abs(dist) < sightRange && height >= 0 && playerBelowTop == true;

		if(dist > 0 && inSight && health > 0) {
			if(Math.abs(dist) <= attackRange) {
				if(kind != 19) {
					setMirrored(true);
					setState((byte)19);
				}
			} else {
				if(getCollisionType() == 0) {
					kind = 55;
				} else {
					if(kind != 3) {
						setMirrored(true);
						setState((byte)3);
					}
				}
				stepX();
			}
		} else if(dist < 0 && inSight && health > 0) {
			if(Math.abs(dist) <= attackRange) {
				if(kind != 18 && isLastFrame()) {
					setMirrored(false);
					setState((byte)18);
				}
			} else {
				if(getCollisionType() == 0) {
					kind = 54;
				} else {
					if(kind != 2) {
						setMirrored(false);
						setState((byte)2);
					}
				}
				stepX();
			}
		} else {
			if(inSight == false) {
				if(health > 0) {
					// Patrol if not doing anything
					patrol();
				}
			}
		}
	}

	protected void onPlayerNear() {
	}
	protected void onPlayerFar() {
	}
	protected void onStun() {
	}

	protected void chaseOrPatrol() {
		short dist;
		short height;
		boolean playerBelowTop, inSight;
		
		dist = (short)(GameScreen.board.worldX - worldX);
		height = (short)(worldY - GameScreen.board.worldY);
		
		playerBelowTop = (GameScreen.board.worldY >= worldY + boxTop);
		
		// Sight needs |dist| under sightRange and the player's y between worldY+boxTop and worldY.
		// Example: worldY 200 and boxTop -40 accept player y from 160 to 200.
		inSight =
		Math.abs(dist) < sightRange && height >= 0 && playerBelowTop == true;

		// dist 0 matches neither side, so an in-sight player directly above or below causes no
		// action.
		if(dist > 0 && inSight && health > 0) {
			if(Math.abs(dist) <= attackRange) {
				if(kind != 19) {
					setMirrored(true);
					setState((byte)19);
				}
			} else {
				// With collision type 0, kind is set to 55 directly and update then waits in that
				// state for climbDown(); the step is taken either way.
				if(getCollisionType() == 0) {
					kind = 55;
				} else {
					if(kind != 3) {
						setMirrored(true);
						setState((byte)3);
					}
				}
				stepX();
			}
		} else if(dist < 0 && inSight && health > 0) {
			if(Math.abs(dist) <= attackRange) {
				// The left attack starts only on the last frame of the current animation, while
				// the right one starts at once.
				if(kind != 18 && isLastFrame()) {
					setMirrored(false);
					setState((byte)18);
				}
			} else {
				if(getCollisionType() == 0) {
					kind = 54;
				} else {
					if(kind != 2) {
						setMirrored(false);
						setState((byte)2);
					}
				}
				stepX();
			}
		} else {
			// Patrols only when the player is out of sight. In sight with health 0 or less
			// does nothing.
			if(inSight == false) {
				if(health > 0) {
					// Patrol if not doing anything
					patrol();
				}
			}
		}
	}
	
	/**
	 * Faces the other way, resets the walk animation and rolls a new moveInterval.
	 */
	private void turnAround() {
		if(facingRight) {
			setMirrored(false);
			setState((byte)2);
			randomizeInterval();
		} else {
			setMirrored(true);
			setState((byte)3);
			randomizeInterval();
		}
	}
	
	private void patrol() {
		// Example with moveInterval 80 and step 2: starting at 80, the timer drops below 0 after
		// 41 ticks, resets to 0 with step -2, and then climbs back above the current interval.
		// Collision and bounds are tested before stepX, at the current position, and stepX runs on
		// every tick, turns included.
		moveTimer -= moveStep;
		
		if(resolveTileCollision()==1 ||
			isOutOfBounds() || getCollisionType() == 0) {
			turnAround();
		} else if(moveTimer < 0) {
			moveStep = (byte)-moveDistance;
			moveTimer = 0;
			turnAround();			
		} else if(moveTimer > moveInterval) {
			moveStep = moveDistance;
			moveTimer = moveInterval;
			turnAround();
		} 
		stepX();
	}
	
}

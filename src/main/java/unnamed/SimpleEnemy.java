/*
 * An enemy that faces the player when within 200 px and plays the close-attack kinds 18/19 within
 * 40 px. Nothing in this code changes its position. update dispatches on kind, canAttack enters
 * the hit kinds 20/21, and kind 42 leads to 43, loot and removal.
 */
package unnamed;

public class SimpleEnemy extends Enemy2 {

	public void setup(short[] stats){
		readyDelay = 150;
		moveDistance = 2;
		animOffset = 5;
		loadStats(stats);
	}
	protected void updateState(){
		// Kind is set without enterState, so the animation is not restarted; the next update moves
		// it to 43.
		if(kind != 42)
			kind = 42;
	}
	protected boolean checkAlive(){
		if(kind == 42)
			return true;
		else
			return false;
	}
	/**
	 * Kinds 0 and 19 go to 21, 1 and 18 to 20, and a second hit while in 20 or 21 restarts 21.
	 */
	public boolean canAttack() {
		//player attack against this mob
		switch (kind){
			case 0:
			case 19:
			enterState((byte)21);
			return true;
			case 1:
			case 18:
			enterState((byte)20);
			return true;
			case 20:
			case 21:
			enterState((byte)21);
			return true;
		}
		return false;
	}
	
	public void enterState(byte state){
		frameIndex = 0;
		this.kind = state;
		selectAnimation();
		frameTotal = (byte)sprites.frames[frameSetId].length;
    }
	
	private void selectAnimation(){
		switch(kind){
		case 0:
		case 1:
			frameSetId = 0;
			break;
		case 18:
		case 19:
			frameSetId = 1;
			break;
		case 20:
		case 21:
			frameSetId = 2;
			break;
		}
	}
	
	
	public void update(){
		switch(kind){
		case 0:
			patrol();
			break;
		case 1:
			patrol();
			break;			
		case 18:
			if(isLastFrame())
				enterState((byte)1);
			break;
		case 19:
			if(isLastFrame())
				enterState((byte)0);
			break;
		case 20:
			if(!ready)
				checkReady(this);
			if(isLastFrame()){
				// Kinds 2 and 3 have no animation case and fall to the default branch, which runs
				// patrol. frameSetId stays at 2 until patrol changes state.
				enterState((byte)2);
				ready = true;
			}
			break;
		case 21:
			if(!ready)
				checkReady(this);
			if(isLastFrame()){
				enterState((byte)3);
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
		default:
			patrol();
			break;
		}
	}
	/**
	 * dx is positive when the player is to the right. Within 40 px, the attack kind starts once
	 * the current animation ends. Farther away, the enemy only switches to the facing kind 0 or 1.
	 */
	protected void patrol(){
		boolean detect = false;
		short dx = (short)(GameScreen.board.worldX - worldX);
		if(Math.abs(dx)<200) // Higher number is more aggressive
			detect = true;
		if(dx>0 && detect && health > 0){ // indicate player is on right
			if(Math.abs(dx) <= 40){
				if(kind != 19 && isLastFrame()){
					setMirrored(true);
					enterState((byte)19);
					}
			}
			else{
				if(kind != 0){
					setMirrored(true);
					enterState((byte)0);
				}
			}
		}else if(dx<0 && detect && health > 0){ //indicate player is on left
			if(Math.abs(dx) <= 40){
				if(kind != 18 && isLastFrame()){
					setMirrored(false);
					enterState((byte)18);
				}
					
			}
			else{
				if(kind != 1){
					setMirrored(false);
					enterState((byte)1);
				}
			}
		}
	}
}

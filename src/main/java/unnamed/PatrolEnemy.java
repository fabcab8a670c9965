/*
 * An enemy that waits in kind 1 until the player is within 100 px horizontally, then moves toward
 * and down onto the player, climbs back to minY, pauses and repeats. update calls act and bob each
 * frame in kinds 44/45. act coordinates three flags: turning (set by chase) triggers retreat,
 * stunned (set by retreat) starts a pause, and timing marks that pause as measured with
 * GameCanvas.nowMillis. canAttack enters kinds 20/21, which return to 44/45, and kind 42 leads to
 * 43, loot and removal.
 */
package unnamed;

import game.engine.core.BaseCanvas;

public class PatrolEnemy extends Enemy2 {
	private final byte patrolWidth = 100;
	/**
	 * Pause length in milliseconds, compared against differences of GameCanvas.nowMillis.
	 */
	private final short idleDelay = 1000;
	private final byte minY = 50;
	
	public PatrolEnemy(){}
	
	public void setup(short[] stats){
		readyDelay = 150;
		moveDistance = 3;
		loadStats(stats);
		
		switchState((byte)1);
	}
	protected void updateState(){

		if(kind != 42)
			switchState((byte)42);
	}
	protected boolean checkAlive(){
		if(kind == 42 || kind == 43)
			return true;
		else
			return false;
	}
	private byte flipTimer;
	/**
	 * Moves moveDistance+1 (4 px at the default 3) toward the player without passing it. It
	 * descends moveDistance+2 until reaching the player's worldY plus half of boxTop, and then, or
	 * on touching the player, sets turning.
	 */
	private void chase(){
		if(worldX < GameScreen.board.worldX)
		{
			if(kind != 45)
				switchState((byte)45);
			if(worldX+moveDistance+1 < GameScreen.board.worldX)
				worldX+=moveDistance+1;
			
		}else{
			if(kind != 44)
				switchState((byte)44);
			if(worldX-moveDistance-1 >= GameScreen.board.worldX)
				worldX-=moveDistance+1;
		}
		if(worldY < GameScreen.board.worldY + GameScreen.board.boxTop/2)
			worldY+= moveDistance+2;
		else
			turning = true;
		if(intersects(GameScreen.board))
			turning = true;
	}
	private void retreat(){
		stepX();
		// minY is used as the top Y limit; reaching it sets stunned, which act turns into a pause
		// of idleDelay ms.
		if(worldY > minY)
			worldY-=moveDistance;
		if(worldY <= minY)
			stunned = true;
	}
	private boolean turning;
	private boolean stunned;
	private boolean timing;
	private long startTime;
	
	/**
	 * Only kinds 44/45 and 20/21 respond, so the waiting kind 1 cannot be hit.
	 */
	public boolean canAttack() {
		//player attack against this mob
		switch (kind)
        {
        case 20:
        case 44:
            switchState((byte)20);
            return true;
        case 21:
        case 45:
            switchState((byte)21);
            return true;
        }
		return false;
	}
	
	public void switchState(byte state){
		frameIndex = 0;
		this.kind = state;
		selectAnimation();
		frameTotal = (byte)sprites.frames[frameSetId].length;
    }
	
	private void selectAnimation(){
		switch(kind){
		case 0:
		case 1:
			frameSetId = 2;
			break;
		case 20:
		case 21:
			frameSetId = 1;
			break;
		case 44:
		case 45:
			frameSetId = 0;
			break;
		}
	}
	
	public void update(){
		switch(kind){
		case 1:
			if(Math.abs((short)(GameScreen.board.worldX - worldX)) < 100)
				act();
			break;
		case 20:
			if(!ready)
				checkReady(this);
			if(isLastFrame()){
				switchState((byte)44);
				ready = true;
			}
			break;
		case 21:
			if(!ready)
				checkReady(this);
			if(isLastFrame()){
				switchState((byte)45);
				ready = true;
			}
			break;
		// Takes one update to move to 43, which drops the loot and removes the enemy.
		case 42:
			kind = 43;
			break;
		case 43:
			dropLoot();
			GameScreen.enemyList.removeElement(this);
			break;
		case 44:
			setMirrored(false);
			act();
            bob();
    		break;
		case 45:
			setMirrored(true);
			act();
            bob();
    		break;
		}
		
	}
    /**
     * Rises 1 px for 10 frames and sinks 1 px for 10, so the enemy returns to its Y every 20
     * frames.
     */
    private void bob(){
    	if(flipTimer < 10)
    		worldY--;
    	else
    		worldY++;
    	flipTimer++;
    	flipTimer %= 20;
    }
    protected void act(){
		short dx = (short)(GameScreen.board.worldX - worldX);
		if(stunned){
			//stay put for some time
			if(!timing){
				timing = true;
				Object ignored = null;
				startTime = GameCanvas.nowMillis();
			}
			if(GameCanvas.nowMillis() - startTime >= idleDelay){
				timing = false;
				turning = false;
				stunned = false;
			}
		}
		// Retreat runs at any distance while turning and not paused.
		if(!stunned && turning){
			retreat();
		}
		if(Math.abs(dx) < 100 && !timing){
			if(!turning)
				chase();
		}
		else if(Math.abs(dx)< BaseCanvas.screenWidth && Math.abs(dx) >= 100 || timing){
			if(!timing)
			if(dx>=0){
				if(kind != 45)
				{
					switchState((byte)45);
					setMirrored(true);
					}
				stepX();
			}else{
				if(kind != 44){
					switchState((byte)44);
					setMirrored(false);
				}
				stepX();
			}
			else{
				switch(kind){
				case 44:
					stepX();
					break;
				case 45:
					stepX();
					break;
				}
			}
		}
	}
	
    /**
     * Moves moveDistance in the facing direction and refreshes screenX from the camera scroll.
     */
    protected void stepX()
    {
        if (facingRight) {
            worldX += moveDistance;

            tileOffsetX = GameScreen.camera.getScrollX();
            screenX = (short)(worldX-tileOffsetX);
        }
        else {
            worldX -= moveDistance;
            tileOffsetX = GameScreen.camera.getScrollX();
            screenX = (short)(worldX-tileOffsetX);
        }
           
    }
	
}

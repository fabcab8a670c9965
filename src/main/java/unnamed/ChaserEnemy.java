/*
 * An enemy that patrols back and forth, walks toward the player once the player is in sight, and
 * fires an arcing shot at close range. update dispatches on kind every frame. Walking kinds 2 and
 * 3 call chase, which starts the shot animations 18 and 19, keeps walking, or falls back to
 * patrol. While shooting is set, updateShot moves and draws the shot and tests it against tiles
 * and the player. canAttack moves the enemy into kinds 20 and 21; from there a combo window leads
 * through 44/45, 38/39 and 4/5 or 40/41 back to walking.
 */
package unnamed;

import game.engine.core.BaseCanvas;

public class ChaserEnemy extends Enemy2 {
	
	public ChaserEnemy() {}

	/**
	 * Sets movement and patrol values before loadStats runs. phase starts at the random sweepRange
	 * and drift at moveDistance (2), so the first patrol calls count phase down toward 0.
	 */
	public void setup(short[] stats) {
		speed          = 12;
		readyDelay     = 150;
		moveDistance       = 2;
		animOffset     = 10;
		randomizeSweepRange();
		phase         = sweepRange;
		drift         = moveDistance;
		jumpInitial = 19;
		fallAccum  = jumpInitial;  
		gravity = -5;
		
		// attackRange keeps its field default of 100 unless direction is 0 (40) or 4 (80).
		if (direction == 0) attackRange = 40;
		else if (direction == 4) attackRange = 80;	
		loadStats(stats);
		// kind is assigned directly, not through changeState, so frameSetId and frameTotal are not
		// refreshed here.
		kind = 2;
	}
	
	boolean hit = false;
	/**
	 * When GameCanvas.verifyString18 returns false, moves to kind 42, whose animation ends in kind
	 * 43 and removal from the enemy list.
	 */
	protected void updateState(){
		
		Object ignored = null;
		if(GameCanvas.verifyString18())
			return;
		else if(kind != 42)
			changeState((byte)42);
	}
	/**
	 * True only while kind is 42, the state that ends in removal.
	 */
	protected boolean checkAlive(){
		if(kind == 42)
			return true;
		else
			return false;
	}
	/**
	 * Walking (2/3) and shot (18/19) kinds restart into 20/21 by facing. If the enemy is already
	 * in 20/21, this returns true without restarting the animation. Every other kind, or a true
	 * verifyString18, returns false.
	 */
	public boolean canAttack() {
		Object ignored = null;
		if(GameCanvas.verifyString18())
			return false;
		switch (kind)
        {
        case 2:
        case 18:
            changeState((byte)20);
            return true;
        case 3:
        case 19:
            changeState((byte)21);
            return true;
        case 20:
            return true;
        case 21:
        	return true;
        }
		return false;
	}
	public void randomizeSweepRange() {
        // nextInt() % 5 lies in -4..4, so after Math.abs one of the five cases always matches. For
        // example, -7 gives -2, then 2, then 180.
        switch (Math.abs(Enemy2.random.nextInt() % 5))
        {
        case 0:
        	sweepRange = 140;
        	break;
        case 1:
        	sweepRange = 80;
        	break;
        case 2:
        	sweepRange = 180;
        	break;
        case 3:
        	sweepRange = 50;
        	break;
        case 4:
        	sweepRange = 110;
        	break;
        }
    }
	/**
	 * Every animation change must go through here, since frameIndex and the cached frameTotal are
	 * reset together. Kinds with no case in selectAnimation (43, 54, 55) keep the previous
	 * frameSetId.
	 */
	public void changeState(byte state){
		frameIndex = 0;
		this.kind = state;
		selectAnimation();
		frameTotal = (byte)sprites.frames[frameSetId].length;
    }
	
	private void selectAnimation(){
		switch(kind){
		case 2:
		case 3:
			frameSetId = 0;
			break;
		case 4:
		case 5:
			frameSetId = 5;
			break;
		case 18:
		case 19:
			frameSetId = 2;
			break;
		case 20:
		case 21:
			frameSetId = 1;
			break;
		case 38:
		case 39:
			frameSetId = 9;
			break;
		case 40:
		case 41:
			frameSetId = 6;
			break;
		case 42:
			frameSetId = 7;
			break;
		case 44:
		case 45:
			frameSetId = 8;
			break;
		}
	}
	
	
	public void update(){
		switch(kind){
		case 2:
			chase();
			break;
		case 3:
			chase();
			break;
		case 4:
			if(isLastFrame())
				changeState((byte)40);
			break;
		case 5:
			if(isLastFrame())
				changeState((byte)41);
			break;
		case 18:
			// The shot launches when 15 frames remain. With frameTotal 20, that is at frameIndex
			// 5.
			if(frameTotal-frameIndex == 15) {
				startShot();
				shooting = true;
			}
			if(isLastFrame())
				changeState((byte)2);
			break;
		case 19:
			if(frameTotal-frameIndex == 15) {
				startShot();
				shooting = true;
			}
			if(isLastFrame())
				changeState((byte)3);
			break;
		case 20:
			if(!ready)
				checkReady(this);
			// An open combo window takes priority over ending the animation and sends the enemy
			// into 44, which pushes it right until climbUp succeeds.
			if(GameScreen.board.checkComboWindow()){
				changeState((byte)44);
				ready = true;
				break;
			}
			if(isLastFrame()){
				changeState((byte)2);
				ready = true;
			}
			break;
		case 21:
			if(!ready)
				checkReady(this);
			if(GameScreen.board.checkComboWindow()){
				changeState((byte)45);
				ready = true;
				break;
			}
			if(isLastFrame()){
				changeState((byte)3);
				ready = true;
			}
			break;
		case 38:
			pushRight();
			if(climbDown())
				changeState((byte)4);
			break;
		case 39:
			pushLeft();
			if(climbDown())
				changeState((byte)5);
			break;
		case 40:
			if(isLastFrame())
				changeState((byte)2);
			break;
		case 41:
			if(isLastFrame())
				changeState((byte)3);
			break;
		case 42:
			if(isLastFrame())
				changeState((byte)43);
			break;
		case 43:
			// Loot drop and removal happen in the same update, so this case runs once per enemy.
			dropLoot();
			GameScreen.enemyList.removeElement(this);
			break;
		case 44:
			pushRight();
			if(climbUp())
				changeState((byte)38);
			break;
		case 45:
			pushLeft();
			if(climbUp())
				changeState((byte)39);
			break;
		// Kinds 54 and 55 are assigned by chase without changeState, so the walk animation keeps
		// playing until climbDown.
		case 54:
			if(climbDown())
				changeState((byte)2);
			break;
		case 55:
			if(climbDown())
				changeState((byte)3);
			break;
		}
		// The shot keeps flying in every state until updateShot clears shooting.
		if(shooting)
			updateShot();
	}
	//RangedMob actions
	int shotX;
	int shotY;
	/**
	 * Set 3 is the flight animation; updateShot bumps it to 4 for the impact and resets it to 3
	 * afterward.
	 */
	byte shotFrameSet = 3;
	byte shotFrame = 0;
	int step = 5;
	/**
	 * Vertical pixels per frame: negative rises, positive falls, and it grows by 2 each frame. The
	 * shot rises 10, 8, 6, 4, 2, 0 and then falls 2, 4 and so on, tracing an arc.
	 */
	int turnRate = -10;
	boolean finished = false;
	
	boolean shotFacingRight;
	/**
	 * Filled by startShot with the shot's box offsets (left, top, right, bottom) relative to
	 * shotX/shotY. hitsPlayer and every terrain test read it.
	 */
	int[] bounds = new int[4];
    /**
     * The 200 default is replaced in setup and by each turnAround.
     */
    private int sweepRange = 200;

	
	/**
	 * The shot starts 3 px left of and 80 px above the enemy's world position, and its direction
	 * is fixed for the whole flight.
	 */
	private void startShot(){
		shotX = worldX-3;
		shotY = worldY-80;
		
		shotFacingRight = facingRight;
		
		sprites.fillBox(bounds,11,1,0);
	}
	private void updateShot(){
		// The shot is drawn at its screen position before it moves this frame.
		sprites.drawFrame(shotX-GameScreen.camera.getScrollX(),shotY-GameScreen.camera.getScrollY(),shotFrameSet,shotFrame,0,BaseCanvas.graphics);
		//check if wall is hit and magically stopped
		if(!finished){
			if(shotFacingRight)
				shotX+=step;
			else
				shotX -= step;
			//adjust Y value
			//turnRate determines how fast and which direction
			

			for(int i=0; i<Math.abs(turnRate);i++){
				// The shot moves one pixel at a time, and terrain is checked after each pixel. The
				// loop keeps going after finished is set, so the shot can still move its remaining
				// pixels for that frame.
				if( turnRate>0)
					shotY+=1;
				else if ( turnRate<0)
					shotY-=1;
			
				// Any nonzero result from scanTerrainType ends the flight, as does a type-1 tile
				// overlap.
				if(scanTerrainType()!= 0 || hasTerrainHit())
					finished = true;
			}
			turnRate+=2;
			
		}
		shotFrame++;
		if(shotFrame >= sprites.frames[shotFrameSet].length)
			shotFrame = 0;
		
		// The first finished frame only swaps to the impact set. Later frames can hit the player
		// and play the impact. When the impact ends, all shot state is restored so the next
		// startShot begins the same arc.
		if(finished){
			if(shotFrameSet == 3) {
				shotFrameSet++;
				shotFrame = 0;
			}
			else{
				// During the impact animation the player is hit on every frame the bounds overlap
				// and attackWithDamage allows it.
				if(hitsPlayer(GameScreen.board,bounds) && GameScreen.board.attackWithDamage(attack)){
					if(GameScreen.board.facingRight)
					GameScreen.board.setState((byte)45);
					else
						GameScreen.board.setState((byte)44);
				}
				shotFrame++;
				if(shotFrame >= sprites.frames[shotFrameSet].length){
					shotFrame = 0;
					shotFrameSet = 3;
					shooting = false;
					finished = false;
					turnRate = -10;
				}
			}
				
		}else{
			// During flight, touching the player ends the flight even when attackWithDamage
			// refuses the damage. The player is set to 45 when facing right, otherwise 44.
			if(hitsPlayer(GameScreen.board,bounds)){
				finished = true;
				if(GameScreen.board.attackWithDamage(attack)){
					if(GameScreen.board.facingRight)
						GameScreen.board.setState((byte)45);
					else
						GameScreen.board.setState((byte)44);
				}
			}
		}
	}
	protected boolean hitsPlayer(TileMapActor target, int[] bounds){
		// Converts the shot's world position to screen space by subtracting the camera scroll,
		// then compares it with the target's screen-space box.
		if(overlaps(shotX-GameScreen.camera.getScrollX()+bounds[0], shotY-GameScreen.camera.getScrollY()+bounds[1], shotX-GameScreen.camera.getScrollX()+bounds[2], shotY-GameScreen.camera.getScrollY()+bounds[3], target.screenX+target.boxLeft, target.screenY+target.boxTop, target.screenX+target.boxRight, target.screenY+target.boxBottom))
			return true;
		return false;
	}

	protected boolean collidesRect(int[] bounds, int tx0, int ty0, int tx1, int ty1){
		if(overlaps(shotX - GameScreen.camera.getScrollX()+bounds[0], shotY-GameScreen.camera.getScrollY()+bounds[1], shotX-GameScreen.camera.getScrollX()+bounds[2], shotY-GameScreen.camera.getScrollY()+bounds[3], tx0, ty0, tx1, ty1))
				return true;
		return false;
	}
	
	private int sightRange  = 160;
	private int attackRange = 100;
	boolean shooting = false;
	/**
	 * dx is positive when the player is to the right. Chasing needs no active shot, |dx| under
	 * sightRange (160), and the player's worldY between worldY+boxTop and the enemy's worldY. For
	 * example, with attackRange 100, dx 120 walks right and dx 90 starts kind 19. When dx is 0
	 * with the player in sight, or health is 0 or less, no branch runs.
	 */
	protected void chase() {
		boolean canChase = false;
		short dx = (short)(GameScreen.board.worldX - worldX);
		short dy = (short)(worldY - GameScreen.board.worldY);
		boolean playerBelowTop = (GameScreen.board.worldY >= worldY+boxTop);
		if(!shooting && Math.abs(dx)<sightRange && dy>=0 && playerBelowTop)
			canChase = true;
		if(dx>0 && canChase && health > 0){
			if(Math.abs(dx) <= attackRange){
				if(kind != 19)
				{
					setMirrored(true);
					changeState((byte)19);
					}
			}
			else{
				// At a drop the kind is set directly, and update waits for climbDown before walking
				// again.
				if(getCollisionType() == 0) //if abt 2 drop,change state
					kind = 55;
				else
					if(kind != 3){
						setMirrored(true);
						changeState((byte)3);
					}
				stepX();
			}
		}else if(dx<0 && canChase && health > 0){
			if(Math.abs(dx) <= attackRange){
				// On the left side, the shot animation only starts once the current animation
				// reaches its last frame.
				if(kind != 18 &&  isLastFrame()){
					setMirrored(false);
					changeState((byte)18);
				}
					
			}
			else{
				if(getCollisionType() == 0) //if abt 2 drop,change state
					kind = 54;
				else
					if(kind != 2){
						setMirrored(false);
						changeState((byte)2);
					}
				stepX();
			}
		}else if(!canChase && health > 0){
			//if no targets sighted
			patrol();
		}	
	}
	
	//PatrolMob actions
	private byte drift;
	private int phase;
	/**
	 * Facing right turns the enemy left into kind 2, otherwise right into kind 3. Each turn picks
	 * a new sweepRange.
	 */
	private void turnAround(){
		if (facingRight)
        {
            setMirrored(false);
            changeState((byte)2);
            randomizeSweepRange();
        }
        else
        {
            setMirrored(true);
            changeState((byte)3);
            randomizeSweepRange();
        }
	}
	/**
	 * phase counts down by drift until it drops below 0. Then drift becomes -moveDistance, phase
	 * is clamped to 0 and the enemy turns. Counting up past sweepRange clamps it there and flips
	 * drift back. With sweepRange 50 and moveDistance 2, phase runs 50, 48, … 0, -2 (turn), then 2
	 * … 52 (turn).
	 */
	private void patrol(){
		phase = (phase - drift);

		// Blocking tiles, leaving the bounds, or collision type 0 turn the enemy without touching
		// phase or drift. stepX still runs afterward.
		if(resolveTileCollision() == 1 || isOutOfBounds() || getCollisionType() == 0){
			turnAround();
		}else {	
			//AKA decreasing phase
			if (phase < 0)
			{
				drift = (byte)(-moveDistance);
				phase = 0;
				turnAround();
			}
			//AKA increasing phase
			else if (phase > sweepRange)
			{
				drift = moveDistance;
				phase = sweepRange;
				turnAround();
			}
		}
		stepX();
    }
	/**
	 * Tile indices come from the shot's world box divided by the tile size, with the lower ends
	 * clamped to 0 and the upper ends to the map size. Returns 1 at the first type-1 tile that
	 * checkRect finds overlapping in screen space, otherwise 0.
	 */
	protected byte hitsTerrain()
	{
		byte swidth = GameScreen.camera.getTileWidth();
		byte sheight = GameScreen.camera.getTileHeight();
		
		byte tx0 = (byte)((shotX+bounds[0])/swidth) > 0 ? (byte)((shotX+bounds[0])/swidth) : 0;
		byte tx1 = (byte)((shotX+bounds[2])/swidth);
		byte ty0 = (byte)((shotY+bounds[1])/sheight) > 0 ? (byte)((shotY+bounds[1])/sheight) : 0;
		byte ty1 = (byte)((shotY+bounds[3])/sheight);
		
		byte mapWidth = (byte)(GameScreen.camera.tiles[0].length);
		byte mapHeight= (byte)(GameScreen.camera.tiles.length);
		int xBounds = 0;
		int yBounds = 0;
		
		tileOffsetX = GameScreen.camera.getScrollX();
		tileOffsetY = GameScreen.camera.getScrollY();
		
		for(byte row = ty0; row <= ty1 && row<mapHeight; row++){
			for(byte col = tx0; col <= tx1 && col<mapWidth; col++){
				if (GameScreen.camera.tiles[row][col] == 1)
                {
                    short tx = (short)(((col * swidth) - tileOffsetX));
                    short ty = (short)(((row * sheight)- tileOffsetY));
                    yBounds = Math.abs(boxLeft) > Math.abs(boxRight) ? Math.abs(boxLeft) : Math.abs(boxRight);
                    yBounds += 1;
                    
                    if (checkRect(tx,ty,swidth,sheight))
                        return 1;
                }
			}
		}
		return 0;
	}
	/**
	 * Scans rows, then columns, and the first match wins. An overlapping type-3 tile gives 2 and
	 * an overlapping type-4 tile gives 3. Any other nonzero tile gives 1 when its top is at or
	 * below the shot's screen Y and isOpenRect finds no overlap. Otherwise the result is 0.
	 */
	public byte scanTerrainType()
    {
		byte swidth = GameScreen.camera.getTileWidth();
		byte sheight = GameScreen.camera.getTileHeight();
		
		byte tx0 = (byte)((shotX+bounds[0])/swidth) > 0 ? (byte)((shotX+bounds[0])/swidth) : 0;
		byte tx1 = (byte)((shotX+bounds[2])/swidth);

		byte ty0 = (byte)((shotY+bounds[1])/sheight) > 0 ? (byte)((shotY+bounds[1])/sheight) : 0;
		byte ty1 = (byte)((shotY+bounds[3])/sheight);
		
		byte mapWidth = (byte)(GameScreen.camera.tiles[0].length);
		byte mapHeight= (byte)(GameScreen.camera.tiles.length);
		int xBounds = 0;
		int yBounds = 0;
		
		tileOffsetX = GameScreen.camera.getScrollX();
		tileOffsetY = GameScreen.camera.getScrollY();
		
		for(byte row = ty0; row <= ty1 && row<mapHeight; row++){
			for(byte col = tx0; col <= tx1 && col<mapWidth; col++){
				byte tileType = (byte)GameScreen.camera.tiles[row][col];
                if (tileType == 3)
                {
                    short tx = (short)(((col * swidth) - tileOffsetX));
                    short ty = (short)(((row * sheight) - tileOffsetY));
                    if (checkRect(tx, ty, swidth, sheight))
                        return 2;
                }
                else if (tileType == 4)
                {
                    short tx = (short)(((col * swidth) - tileOffsetX));
                    short ty = (short)(((row * sheight) - tileOffsetY));
                    if (checkRect(tx, ty, swidth, sheight))
                        return 3;
                }
                else if (tileType != 0)
                {
                    short tx = (short)(((col * swidth) - tileOffsetX));
                    short ty = (short)(((row * sheight) - tileOffsetY));

                    if (isOpenRect(tx,ty,swidth,sheight))
                        return 1;
                }
			}
		}
        return 0;
    }
	/**
	 * Same scan as hitsTerrain for type-1 tiles, reported as a boolean through overlapsTile.
	 */
	public boolean hasTerrainHit()
	{
		byte swidth = GameScreen.camera.getTileWidth();
		byte sheight = GameScreen.camera.getTileHeight();
		
		byte tx0 = (byte)((shotX+bounds[0])/swidth) > 0 ? (byte)((shotX+bounds[0])/swidth) : 0;
		byte tx1 = (byte)((shotX+bounds[2])/swidth);
		byte ty0 = (byte)((shotY+bounds[1])/sheight) > 0 ? (byte)((shotY+bounds[1])/sheight) : 0;
		byte ty1 = (byte)((shotY+bounds[3])/sheight);
		
		byte mapWidth = (byte)(GameScreen.camera.tiles[0].length);
		byte mapHeight= (byte)(GameScreen.camera.tiles.length);
		
		tileOffsetX = GameScreen.camera.getScrollX();
		tileOffsetY = GameScreen.camera.getScrollY();
		
		for(byte row = ty0; row <= ty1 && row<mapHeight; row++){
			for(byte col = tx0; col <= tx1 && col<mapWidth; col++){
				if (GameScreen.camera.tiles[row][col] == 1)
                {
					short tx = (short)(((col * swidth) - tileOffsetX));
                    short ty = (short)(((row * sheight)- tileOffsetY));
                    
                    if (overlapsTile(tx,ty,swidth,sheight))
                        return true;
                }
			}
		}
		return false;
	}
	public boolean checkRect(short tx, short ty, byte width, byte height)
    {
        if (collidesRect(bounds, tx, ty, tx + width, ty + height))
            return true;
        return false;
    }
	public boolean isOpenRect(short tx, short ty, byte width, byte height)
	{
		// True when the shot's screen Y is at or above the tile's top edge and the shot box does
		// not touch the tile.
		if (shotY - GameScreen.camera.getScrollY() <= ty && !collidesRect(bounds, tx, ty, tx + width, ty + height))
                return true;
		return false;
	}

	public boolean overlapsTile(short tx, short ty, byte width, byte height)
	{
		if (collidesRect(bounds, tx, ty, tx + width, ty + height))
            return true;
        return false;
    }
}

/*
 * Holds the movement, timing, loot and drawing code that the enemy subclasses' state machines
 * call. Three millisecond gates run off GameCanvas.nowMillis(): checkReady sets ready after
 * readyDelay, tryCooldown opens an attack window once per cooldownTime, and updateActive clears
 * active after activeTime. Each move adds to worldX, recomputes screenX from the camera scroll and
 * undoes the move when resolveTileCollision() returns 1. Spawned pickups and effects go into
 * GameScreen's itemList and bulletList, and the static random is shared by every instance.
 */
package unnamed;

import game.engine.core.ResourceLoader;
import game.engine.core.Sprite;
import java.util.Enumeration;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public abstract class Enemy2 extends TileMapActor {
	protected byte speed;
	/**
	 * ready is set true only by checkReady within this class.
	 */
	protected short readyDelay;
	protected long readyStamp;
	protected boolean ready = true;
	
	/**
	 * Starts true, so the first tryCooldown call succeeds at once.
	 */
	protected boolean cooldownOpen = true;
	protected short cooldownTime;
	protected long cooldownStamp;
	
	protected boolean active;
	/**
	 * Starts true, so updateActive stamps a start time only after an earlier window has ended.
	 */
	protected boolean wasActive = true;
	protected short activeTime = 400;
	protected long activeStamp;

	/**
	 * Loot roll: roll is 0..49 and index picks a random entry of cropTable[direction]. The item drops
	 * only when roll is at or below the matching eventTable entry. cropTable[direction] must not be
	 * empty, or the modulo throws. The puff spawns whether anything drops or not.
	 */
	protected void dropLoot() {
		short item, price;
		int roll = Math.abs(random.nextInt()%50);
		int len = GameScreen.cropTable[direction].length;
		int index = Math.abs(random.nextInt()%len);
		if(roll <= GameScreen.eventTable[direction][index]) {
			item = GameScreen.cropTable[direction][index];
			price = GameScreen.goodsStats[item][3];
			spawnItem(item, price, worldX);
			// One time in five a second pickup, item 100, drops 10 units to the left. Its price is
			// 20*level*level plus 1 to 10 times level, so level 2 gives 82 to 100.
			if(Math.abs(random.nextInt()%5) == 0) {
				item = 100;
				price = (short) (20*level*level + (Math.abs(random.nextInt()%10)+1)*level);
				spawnItem(item, price, (short)(worldX-10));
			}
		}
		spawnPuff();
	}
	static Random random = new Random();

	static Effect sheet;
	static boolean spawned;
	
	protected abstract void update();
	protected abstract void setup(short[] stats);
	protected abstract boolean canAttack();
	
	protected void spawnPuff() {
		//  Effects
		GameScreen.board.findGroundY(worldX);
		Effect puff = new Effect(worldX, GameScreen.board.groundY,
			facing, (byte)8);
		
		GameScreen.bulletList.addElement(puff);
	}
	
	byte level = 1;
	/**
	 * Places the pickup 20 units above the enemy's worldY.
	 */
	private void spawnItem(short item, short price, short x) {
		TileMapActor t = new Pickup(item , price);
		t.setWorldX(x);
		t.setWorldY((short)(worldY-20));
		GameScreen.itemList.addElement(t);
	}

	protected void updateScreenPos() {
		screenX = (short)(worldX - GameScreen.camera.getScrollX());
		screenY = (short)(worldY - GameScreen.camera.getScrollY());
	}	
	
	/**
	 * An enemy of a kind already in enemyList shares that enemy's sprite data instead of reading
	 * it again. Kinds match on getNpcId, which is the direction field. The loader is closed on
	 * both paths.
	 */
	protected void loadSprite(byte level, byte n, ResourceLoader loader) {
		// The /npc resource is opened even when the sprite data ends up shared.
		loader.open("/npc"+n);		
		for(Enumeration e = GameScreen.enemyList.elements();
				e.hasMoreElements();) {
			Enemy2 other = (Enemy2)e.nextElement();
			if(n == other.getNpcId())	{
				// Share sprite data
				sprites = new Sprite(other.sprites);
				sprites.load(other.sprites);
				loader.close();
				return;
			}
		}
		// Load new sprite
		sprites = new Sprite(loader,0);
		sprites.setImage(loader.getImage(6));
		loader.close();	
	}
		
	protected void setNpcId(byte type) {
		direction = type;
	}
	
	protected byte getNpcId() {
		return direction;
	}
	
	/**
	 * Scales speed by GameScreen.comboLevel; for example, speed 12 at combo level 2 gives 24.
	 */
	protected short getMoveSpeed() {
		return (short) (speed*GameScreen.comboLevel);
	}
	
	protected int getScore() {
		return jumpHeight;
	}
	
	protected int getEnergyGain() {
		return energyGain;
	}
	
	/**
	 * Moves moveDistance in the facing direction and undoes it on collision type 1. screenX is
	 * recomputed after the undo so it matches worldX. Unlike moveRight and moveLeft, no bounds
	 * check is made.
	 */
	protected void stepX() {
		if(facingRight) {
			worldX += moveDistance;
			tileOffsetX = GameScreen.camera.getScrollX();
			screenX = (short)(worldX - tileOffsetX);
			if(resolveTileCollision()==1) 
				worldX -= moveDistance;
			tileOffsetX = GameScreen.camera.getScrollX();
			screenX = (short)(worldX - tileOffsetX);
			}
			else {
			worldX -= moveDistance;
			tileOffsetX = GameScreen.camera.getScrollX();
			screenX = (short)(worldX - tileOffsetX);
			if(resolveTileCollision()==1) 
				worldX += moveDistance;
			tileOffsetX = GameScreen.camera.getScrollX();
			screenX = (short)(worldX - tileOffsetX);
			}
	}
	
	/**
	 * Fixed 5-unit step that also backs off when isOutOfBounds() is true.
	 */
	protected void moveRight() {
		worldX += 5;
		tileOffsetX = GameScreen.camera.getScrollX();
		screenX = (short)(worldX - tileOffsetX);
		if(resolveTileCollision()==1 || isOutOfBounds()) 
			worldX -= 5;
		tileOffsetX = GameScreen.camera.getScrollX();
		screenX = (short)(worldX - tileOffsetX);
	}
	
	protected void moveLeft() {
		worldX -= 5;
		tileOffsetX = GameScreen.camera.getScrollX();
		screenX = (short)(worldX - tileOffsetX);
		if(resolveTileCollision()==1 || isOutOfBounds()) 
			worldX += 5;
		tileOffsetX = GameScreen.camera.getScrollX();
		screenX = (short)(worldX - tileOffsetX);
	}
	
	/**
	 * Sets ready once more than readyDelay ms have passed since readyStamp, then returns it;
	 * nothing here clears ready.
	 */
	protected boolean checkReady(Enemy2 me) {
		Enemy2 e = null;
		long stamp = 0;
		Enumeration en = null;	
		if(GameCanvas.nowMillis() - readyStamp > readyDelay) {
			ready = true;
		}
		return ready;
	}
	
	protected void setActive(boolean a) {
		active = a;
	}
	
	protected boolean isActive() {
		return active;
	}
	
	/**
	 * Returns true on any call that finds active set, including the call that ends the window once
	 * more than activeTime ms have passed since activeStamp.
	 */
	protected boolean updateActive() {
		long stamp = 0;
		if(active) {
			if(!wasActive) {
				wasActive = true;
				stamp = GameCanvas.nowMillis();
				activeStamp = stamp;
			} else {
				stamp = GameCanvas.nowMillis();
				// Active time has run out
				if(stamp - activeStamp > activeTime) {
					active = false;
					wasActive = false;
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * A call that finds the cooldown over only reopens it and still returns false, so the next
	 * success comes one call later. Example: with cooldownTime 1600, a call 1601 ms after the
	 * stamp reopens it, and the following call succeeds and stamps again.
	 */
	protected boolean tryCooldown() {
		long stamp = 0;
		if(cooldownOpen) {
			cooldownOpen = false;
			GameCanvas g = null;
			stamp = GameCanvas.nowMillis();
			cooldownStamp = stamp;
			return true;
		} else {
			// Cooldown has expired
			stamp = GameCanvas.nowMillis();
			if(stamp - cooldownStamp > cooldownTime) {
				cooldownOpen = true;
			}
			return false;
		}
	}
	
	/**
	 * Drawing is skipped when the screen position is more than 30 units outside the map pixel
	 * area. The fire offsets shift only where the frame is drawn, not screenX or screenY.
	 */
	protected void drawSprite(Graphics g) {
		updateScreenPos();
		updateBounds();
		if(!isDying) {
			frameTotal = (byte)sprites.frames[frameSetId].length; 
			isDying = true;
		} 
		
		if (screenX >= -30 && screenX <= GameScreen.camera.mapPixelWidth() + 30) {
			if (screenY >= -30 && screenY <= GameScreen.camera.mapPixelHeight() + 30) {	
				sprites.drawFrame(
					screenX + GameScreen.fireOffsetX, 
					screenY + GameScreen.fireOffsetY, 
					frameSetId, frameIndex, facing, g);
			}
		}
	}
	
	/**
	 * Draws at the last computed screen position, with no position update and no culling.
	 */
	public void render(Graphics g) {
		sprites.drawFrame(
			screenX + GameScreen.fireOffsetX, 
			screenY + GameScreen.fireOffsetY, 
			frameSetId, frameIndex, facing, g);
	}
}

/*
 * Moves an actor in fixed point with 10 fractional bits, tests its box against the player on
 * GameScreen.board, and plays a hit animation. The owner calls updateState(manager) each frame to
 * move it along a row of manager.sectorVectors, and draw(graphics, manager) to render it; type
 * picks both the step method and the sprite. The two share hasHit and hitFrame: a step sets hasHit
 * on contact, draw advances hitFrame, and a step returns true once hitFrame reaches 3. Both
 * constructors read the box from a sprite frame, so GameScreen.enemyList must hold at least one
 * entry when an actor is built.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Actor extends TileMapActor {
    /**
     * Position in 1/1024 pixel units: the constructors shift pixel x and y left by 10, so x 5
     * becomes 5120, and draw and collidesWith shift right by 10 to get whole pixels back.
     */
    public int xFixed;
    public int yFixed;
    /**
     * Row of manager.sectorVectors used as the direction; each step adds that row's two entries
     * times speed to xFixed and yFixed.
     */
    public int dirIndex;
    public int speed;
    /**
     * Selects the step in updateState and the sprite in draw: 1, 2, 3 and 4 each have their own
     * drawing, and any other value is stepped like 2 but not drawn.
     */
    public int type;
    public int frameCount2;
    public int delay;
    public int damage;
    /**
     * Animation frame for types 2-4 before a hit; only type 3 advances it, masked to 0-255 when
     * drawn.
     */
    int frameTick;
    /**
     * Hit animation frame, advanced by draw for types 1-4 (for type 1 on every call, hit or not);
     * the step methods end the actor when it equals 3.
     */
    byte hitFrame;
    boolean hasHit;
    /**
     * Scratch box that fillBox fills as left, top, right, bottom before it is copied into the byte
     * box fields.
     */
    int[] bounds = new int[4];

    /**
     * The box comes from the given frame of the first enemy's sprites, and facing is set from
     * facingDir. Each box edge is narrowed to a byte, so values outside -128 to 127 wrap.
     */
    public Actor(int x, int y, int speed, int type, int dirIndex, int frameCount2, int delay, int damage, int facingDir, int frame) {
        this.xFixed = x << 10;
        this.yFixed = y << 10;
        this.type = type;
        this.speed = speed;
        this.dirIndex = dirIndex;
        this.frameCount2 = frameCount2;
        this.delay = delay;
        ((Enemy)GameScreen.enemyList.elementAt(0)).sprites.fillBox(this.bounds, frame, 1, 0);
        this.boxLeft = (byte)this.bounds[0];
        this.boxTop = (byte)this.bounds[1];
        this.boxRight = (byte)this.bounds[2];
        this.boxBottom = (byte)this.bounds[3];
        this.damage = damage;
        this.facing = (byte)facingDir;
    }

    /**
     * Does not set facing; the box source depends on the first enemy's direction, as init shows.
     */
    public Actor(int x, int y, int speed, int type, int dirIndex, int frameCount2, int delay, int damage) {
        init(x, y, speed, type, dirIndex, frameCount2, delay, damage);
    }

    private void init(int x, int y, int speed, int type, int dirIndex, int frameCount2, int delay, int damage) {
        this.xFixed = x << 10;
        this.yFixed = y << 10;
        this.type = type;
        this.speed = speed;
        this.dirIndex = dirIndex;
        this.frameCount2 = frameCount2;
        this.delay = delay;

        // The box comes from frame 24 of the first enemy's sprites when its direction is 2, and
        // otherwise from Dragon.sprite.
        if (((TileMapActor)GameScreen.enemyList.elementAt(0)).direction == 2) {
            ((TileMapActor)GameScreen.enemyList.elementAt(0)).sprites.fillBox(this.bounds, 24, 1, 0);
        } else {
            Dragon.sprite.fillBox(this.bounds, 24, 1, 0);
        }

        this.boxLeft = (byte)this.bounds[0];
        this.boxTop = (byte)this.bounds[1];
        this.boxRight = (byte)this.bounds[2];
        this.boxBottom = (byte)this.bounds[3];
        this.damage = damage;
    }

    /**
     * Returns true when the actor is finished and should be dropped; type 1 uses stepAndCheckHit,
     * every other type stepAndCheck.
     */
    public boolean updateState(HomingMissileManager manager) {
        switch (this.type) {
            case 1 :
                return stepAndCheckHit(manager);
            case 2 :
                return stepAndCheck(manager);
            case 3 :
                return stepAndCheck(manager);
            case 4 :
                return stepAndCheck(manager);
            default :
                return stepAndCheck(manager);
        }
    }

    public void draw(Graphics graphics, HomingMissileManager manager) {
        switch (this.type) {
            case 1 :
                ((Enemy)GameScreen.enemyList.elementAt(0)).drawSprite(graphics, 19, (this.xFixed >> 10) - GameScreen.camera.getScrollX(), (this.yFixed >> 10) - GameScreen.camera.getScrollY(), this.hitFrame++, this.facing);
                break;
            case 2 :
                if (GameScreen.enemyList.size() <= 0)
                    break;

                // hitFrame advances only here. The step methods end the actor when it reaches
                // 3, so its life after a hit is counted in draw calls.
                if (this.hasHit) {
                    ((Enemy)GameScreen.enemyList.elementAt(0)).drawSprite(graphics, 8, (this.xFixed >> 10) - GameScreen.camera.getScrollX(), (this.yFixed >> 10) - GameScreen.camera.getScrollY(), this.hitFrame++, this.facing);
                } else {
                    ((Enemy)GameScreen.enemyList.elementAt(0)).drawSprite(graphics, 9, (this.xFixed >> 10) - GameScreen.camera.getScrollX(), (this.yFixed >> 10) - GameScreen.camera.getScrollY(), this.frameTick, this.facing);
                }
                break;
            case 3 :
                if (this.hasHit) {
                    // Type 3 draws from manager.img rather than the enemy sprites: with argument 2
                    // and hitFrame after a hit, otherwise with argument 1 and a looping frameTick.
                    manager.img.drawFrame((this.xFixed >> 10) - GameScreen.camera.getScrollX(), (this.yFixed >> 10) - GameScreen.camera.getScrollY(), 2, this.hitFrame++, 0, graphics);
                } else {
                    manager.img.drawFrame((this.xFixed >> 10) - GameScreen.camera.getScrollX(), (this.yFixed >> 10) - GameScreen.camera.getScrollY(), 1, (this.frameTick++) & 0xff, 0, graphics);
                }
                break;
            case 4 :
            	if (GameScreen.enemyList.size() <= 0)
                    break;

                 if (this.hasHit) {
                     ((Enemy)GameScreen.enemyList.elementAt(0)).drawSprite(graphics, 11, (this.xFixed >> 10) - GameScreen.camera.getScrollX(), (this.yFixed >> 10) - GameScreen.camera.getScrollY(), this.hitFrame++, this.facing);
                 } else {
                     ((Enemy)GameScreen.enemyList.elementAt(0)).drawSprite(graphics, 10, (this.xFixed >> 10) - GameScreen.camera.getScrollX(), (this.yFixed >> 10) - GameScreen.camera.getScrollY(), this.frameTick, this.facing);
                 }
                break;
        }
    }

    /**
     * Moves one step while no hit has happened and sets hasHit on contact. Before a hit it returns
     * false; after a hit it no longer moves and returns true once draw has pushed hitFrame to 3.
     */
    public boolean stepAndCheck(HomingMissileManager manager) {
        if (!this.hasHit) {
            this.xFixed += manager.sectorVectors[this.dirIndex][0] * this.speed;
            this.yFixed += manager.sectorVectors[this.dirIndex][1] * this.speed;

            // Collision is skipped while all four body edges of the board are zero.
            if (((GameScreen.board.bodyRight != 0 | GameScreen.board.bodyBottom != 0 | GameScreen.board.bodyLeft != 0) | GameScreen.board.bodyTop != 0) & collidesWith(GameScreen.board)) {
                this.hasHit = true;
            }
        } else if (this.hitFrame == 3) {
            return true;
        }

        return false;
    }

    public boolean stepAndCheckHit(HomingMissileManager manager) {
        if (!this.hasHit) {
            this.xFixed += manager.sectorVectors[this.dirIndex][0] * this.speed;
            this.yFixed += manager.sectorVectors[this.dirIndex][1] * this.speed;

            if (((GameScreen.board.bodyRight != 0 | GameScreen.board.bodyBottom != 0 | GameScreen.board.bodyLeft != 0) | GameScreen.board.bodyTop != 0) & collidesWith(GameScreen.board)) {
                this.hasHit = true;
            }
        }

        // Type 1 checks hitFrame even before a hit, and draw advances it on every call. The
        // actor therefore ends after three draws, whether or not it hit.
        if (this.hitFrame == 3) {
            return true;
        }

        return false;
    }

    /**
     * Compares the actor's box, shifted to whole pixels, with the player's body box at worldX and
     * worldY; both are world coordinates, so camera scroll does not enter.
     */
    boolean collidesWith(Player2 player) {
        return overlaps((this.xFixed >> 10) + this.boxLeft, (this.yFixed >> 10) + this.boxTop, (this.xFixed >> 10) + this.boxRight, (this.yFixed >> 10) + this.boxBottom, player.worldX + player.bodyLeft, player.worldY + player.bodyTop, player.worldX + player.bodyRight, player.worldY + player.bodyBottom);
    }

    /**
     * Empty; this class does its per-frame work in updateState(HomingMissileManager), and
     * checkAlive below always returns false.
     */
    protected void updateState() {
    }

    protected boolean checkAlive() {
        return false;
    }
}

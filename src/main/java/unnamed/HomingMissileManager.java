/*
 * Manages enemy projectiles, kept in the static objects Vector that every instance shares.
 * Constructing a manager loads the ball sprite and replaces that Vector. update steers type-3
 * actors toward the first target point, lets each Actor advance itself, removes those whose
 * updateState returns true, and damages GameScreen.board on box overlap. sectorOf and
 * sectorVectors turn a position and a target into one of 36 headings. draw hands each actor this
 * manager to draw with.
 */
package unnamed;

import game.engine.core.ResourceLoader;
import game.engine.core.Sprite;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class HomingMissileManager
{
    // Direction vectors (scaled by 1024) for 36 sectors, clockwise from straight up
    public int[][] sectorVectors;
    ResourceLoader rl;
    Sprite img;
    /**
     * Components for the eight headings between two axes in one quadrant, scaled by 1024. Each
     * table is the other reversed, so a heading and its mirror across the diagonal share values.
     */
    public final short[] angleTableX;
    public final short[] angleTableY;
    // Slope thresholds (scaled by 1024) separating the sectors within one quadrant
    public final int[] sectorThresholds;
    int tick;
    int phase;
    /**
     * Shared by all instances and replaced whenever a manager is built. It is null until the first
     * one exists, which Enemy.update checks before stepping.
     */
    static Vector objects = null;
    /**
     * Index of the last object that hit the player, cast to byte; -1 before any hit.
     */
    static byte lastHitIndex = -1;
    public HomingMissileManager() {
        this.angleTableX = new short[] { 160, 333, 496, 644, 773, 878, 956, 1005 };
        this.angleTableY = new short[] { 1005, 956, 878, 773, 644, 496, 333, 160 };
        this.sectorThresholds = new int[] { 181, 373, 591, 859, 1220, 1774, 2813, 5807 };
        this.tick = 0;
        this.phase = 0;
        this.initSectorTable();
    }
    
    /**
     * n always equals i. Sectors 0, 9, 18 and 27 are the axes up, right, down and left, with
     * screen y growing downward. The eight sectors between each pair of axes read the angle
     * tables; for example, sector 1 is (160, -1005) and sector 10 is (1005, 160).
     */
    private void initSectorTable() {
        this.img = new Sprite(GameScreen.ballSprite);
        this.img.load(GameScreen.ballSprite);
        HomingMissileManager.objects = new Vector();
        this.sectorVectors = new int[36][2];
        int n = 0;
        for (int i = 0; i < 36; ++i) {
            if (n == 0) {
                this.sectorVectors[i][0] = 0;
                this.sectorVectors[i][1] = -1024;
            }
            else if (n == 9) {
                this.sectorVectors[i][0] = 1024;
                this.sectorVectors[i][1] = 0;
            }
            else if (n == 18) {
                this.sectorVectors[i][0] = 0;
                this.sectorVectors[i][1] = 1024;
            }
            else if (n == 27) {
                this.sectorVectors[i][0] = -1024;
                this.sectorVectors[i][1] = 0;
            }
            else if (n < 9) {
                this.sectorVectors[i][0] = this.angleTableX[n - 1];
                this.sectorVectors[i][1] = -this.angleTableY[n - 1];
            }
            else if (n < 18) {
                this.sectorVectors[i][0] = this.angleTableY[n - 9 - 1];
                this.sectorVectors[i][1] = this.angleTableX[n - 9 - 1];
            }
            else if (n < 27) {
                this.sectorVectors[i][0] = -this.angleTableX[n - 18 - 1];
                this.sectorVectors[i][1] = this.angleTableY[n - 18 - 1];
            }
            else if (n < 36) {
                this.sectorVectors[i][0] = -this.angleTableY[n - 27 - 1];
                this.sectorVectors[i][1] = -this.angleTableX[n - 27 - 1];
            }
            ++n;
        }
    }
    
    public void update(final int[][] targetAreas) {
        // An index loop is used because elements are removed mid-loop. The decrement after a
        // removal keeps the next element from being skipped.
        for (int i = 0; i < HomingMissileManager.objects.size(); ++i) {
            // Steering comes before updateState, so updateState sees the adjusted dirIndex.
            if (((Actor)HomingMissileManager.objects.elementAt(i)).type == 3) {
                this.steerHoming(i, targetAreas);
            }
            if (((Actor)HomingMissileManager.objects.elementAt(i)).updateState(this)) {
                HomingMissileManager.objects.removeElementAt(i);
                --i;
            }
            else {
                for (int j = 0; j < targetAreas.length; ++j) {
                    // Damage is dealt only while board.readyToAttack is set. hasHit marks an actor
                    // that has already hit, so each actor deals damage at most once, and break
                    // leaves the target loop after a hit.
                    if (GameScreen.board.readyToAttack && this.collidesWith(GameScreen.board, (Actor)HomingMissileManager.objects.elementAt(i))) {
                        // When attackWithDamage returns true, type-3 objects call
                        // startAttackAction. Other types instead put the player in state 45 when
                        // facing right and 44 otherwise.
                        if ((((Actor)HomingMissileManager.objects.elementAt(i)).type == 3 && !((Actor)HomingMissileManager.objects.elementAt(i)).hasHit) != false) {
                            ((Actor)HomingMissileManager.objects.elementAt(i)).hasHit = true;
                            if (GameScreen.board.attackWithDamage((short)((Actor)HomingMissileManager.objects.elementAt(i)).damage)) {
                                GameScreen.board.startAttackAction();
                            }
                            HomingMissileManager.lastHitIndex = (byte)i;
                            break;
                        }
                        if (!((Actor)HomingMissileManager.objects.elementAt(i)).hasHit) {
                            ((Actor)HomingMissileManager.objects.elementAt(i)).hasHit = true;
                            if (GameScreen.board.attackWithDamage((short)((Actor)HomingMissileManager.objects.elementAt(i)).damage)) {
                                if (GameScreen.board.facingRight) {
                                    GameScreen.board.setState((byte)45);
                                }
                                else {
                                    GameScreen.board.setState((byte)44);
                                }
                            }
                            HomingMissileManager.lastHitIndex = (byte)i;
                            break;
                        }
                    }
                }
            }
        }
    }
    
    // Turns a homing object by at most two sectors per call towards the first target
    public void steerHoming(final int index, final int[][] targetAreas) {
        if (((Actor)HomingMissileManager.objects.elementAt(index)).type == 3 && targetAreas.length > 0) {
            final int targetX = targetAreas[0][0];
            final int targetY = targetAreas[0][1];
            final int targetSector = this.sectorOf(((Actor)HomingMissileManager.objects.elementAt(index)).xFixed, ((Actor)HomingMissileManager.objects.elementAt(index)).yFixed, targetX, targetY);
            // Picks the turn direction: the first branch adds and the else branch subtracts. For
            // example, heading 30 toward sector 2 gives -28, so 2 is added to reach 32, the short
            // way round. Heading 2 toward 30 gives 28 and falls to the else branch.
            if ((((Actor)HomingMissileManager.objects.elementAt(index)).dirIndex <= 18 && targetSector - ((Actor)HomingMissileManager.objects.elementAt(index)).dirIndex < 18) || (((Actor)HomingMissileManager.objects.elementAt(index)).dirIndex > 18 && (targetSector - ((Actor)HomingMissileManager.objects.elementAt(index)).dirIndex >= 0 || targetSector - ((Actor)HomingMissileManager.objects.elementAt(index)).dirIndex <= -18))) {
                final Actor actor = (Actor)HomingMissileManager.objects.elementAt(index);
                // The difference is capped at 2 either way. A difference of -18 or less is the
                // short way round past 35, so the heading turns up by 2 and wraps to 0.
                actor.dirIndex += (targetSector - actor.dirIndex > 2 || targetSector - actor.dirIndex <= -18) ? 2 : (targetSector - actor.dirIndex < -2 ? -2 : targetSector - actor.dirIndex);
                if (((Actor)HomingMissileManager.objects.elementAt(index)).dirIndex < 0) {
                    ((Actor)HomingMissileManager.objects.elementAt(index)).dirIndex += 36;
                }
                if (actor.dirIndex > 35) {
                    actor.dirIndex -= 36;
                }
            }
            else {
                final Actor actor = (Actor)HomingMissileManager.objects.elementAt(index);
                // The gap here never lies in 0..2, so the turn is always 2 downward. Heading 0
                // toward 30 becomes -2 and wraps to 34.
                actor.dirIndex -= ((targetSector - ((Actor)HomingMissileManager.objects.elementAt(index)).dirIndex <= 2 && targetSector - ((Actor)HomingMissileManager.objects.elementAt(index)).dirIndex >= 0) ? Math.abs(targetSector - ((Actor)HomingMissileManager.objects.elementAt(index)).dirIndex) : 2);
                if (((Actor)HomingMissileManager.objects.elementAt(index)).dirIndex < 0) {
                    ((Actor)HomingMissileManager.objects.elementAt(index)).dirIndex += 36;
                }
            }
        }
    }
    
    public void draw(final Graphics graphics) {
        final Enumeration<Actor> elements = (Enumeration<Actor>)HomingMissileManager.objects.elements();
        while (elements.hasMoreElements()) {
            elements.nextElement().draw(graphics, this);
        }
    }
    
    // Returns the sector (0..35) pointing from the fixed-point position to the target
    public int sectorOf(final int xFixed, final int yFixed, final int targetX, final int targetY) {
        // Positions are fixed point with 10 fractional bits, so shifting by 10 gives whole pixels.
        // A target that is exactly level or plumb takes an axis sector directly, and the same
        // point gives 0.
        final int x = xFixed >> 10;
        final int y = yFixed >> 10;
        int sector = 0;
        if (x == targetX) {
            sector = ((y < targetY) ? 18 : 0);
        }
        else if (y == targetY) {
            sector = ((x < targetX) ? 9 : 27);
        }
        else if (x < targetX && y > targetY) {
            // Each quadrant measures its ratio away from the quadrant's starting axis and takes
            // the nearest threshold. If zero is nearer than every threshold, the axis sector
            // stands. For example, 10 px right and 10 px up gives 1024, whose nearest threshold is
            // 859, so the sector is 4.
            final int ratio = (targetX - x) * 1024 / (y - targetY);
            int best = ratio;
            for (int i = 1; i < 9; ++i) {
                if (best > ((ratio < this.sectorThresholds[i - 1]) ? (this.sectorThresholds[i - 1] - ratio) : (ratio - this.sectorThresholds[i - 1]))) {
                    best = ((ratio < this.sectorThresholds[i - 1]) ? (this.sectorThresholds[i - 1] - ratio) : (ratio - this.sectorThresholds[i - 1]));
                    sector = i;
                }
            }
        }
        else if (x < targetX && y < targetY) {
            final int ratio = (targetY - y) * 1024 / (targetX - x);
            int best = ratio;
            for (int i = 1; i < 9; ++i) {
                if (best > ((ratio < this.sectorThresholds[i - 1]) ? (this.sectorThresholds[i - 1] - ratio) : (ratio - this.sectorThresholds[i - 1]))) {
                    best = ((ratio < this.sectorThresholds[i - 1]) ? (this.sectorThresholds[i - 1] - ratio) : (ratio - this.sectorThresholds[i - 1]));
                    sector = i;
                }
            }
            // The second quadrant is measured from the right-hand axis, hence the offset of 9. The
            // next two quadrants add 18 and 27.
            sector += 9;
        }
        else if (x > targetX && y < targetY) {
            final int ratio = (x - targetX) * 1024 / (targetY - y);
            int best = ratio;
            for (int i = 1; i < 9; ++i) {
                if (best > ((ratio < this.sectorThresholds[i - 1]) ? (this.sectorThresholds[i - 1] - ratio) : (ratio - this.sectorThresholds[i - 1]))) {
                    best = ((ratio < this.sectorThresholds[i - 1]) ? (this.sectorThresholds[i - 1] - ratio) : (ratio - this.sectorThresholds[i - 1]));
                    sector = i;
                }
            }
            sector += 18;
        }
        else if (x > targetX && y > targetY) {
            final int ratio = (y - targetY) * 1024 / (x - targetX);
            int best = ratio;
            for (int i = 1; i < 9; ++i) {
                if (best > ((ratio < this.sectorThresholds[i - 1]) ? (this.sectorThresholds[i - 1] - ratio) : (ratio - this.sectorThresholds[i - 1]))) {
                    best = ((ratio < this.sectorThresholds[i - 1]) ? (this.sectorThresholds[i - 1] - ratio) : (ratio - this.sectorThresholds[i - 1]));
                    sector = i;
                }
            }
            sector += 27;
        }
        return sector;
    }
    
    private boolean overlaps(final int px, final int py, final int cx, final int cy, final int width, final int height) {
        // cx and cy are the area's centre, and the test is inclusive, so a point on the edge
        // counts.
        return px >= cx - (width >> 1) && px <= cx + (width >> 1) && py >= cy - (height >> 1) && py <= cy + (height >> 1);
    }
    
    boolean collidesWith(final Player2 player, final Actor actor) {
        // Converts the actor's fixed-point position to pixels and adds its box offsets, then does
        // the same with the player's world position and box.
        return this.boxesIntersect((actor.xFixed >> 10) + actor.boxLeft, (actor.yFixed >> 10) + actor.boxTop, (actor.xFixed >> 10) + actor.boxRight, (actor.yFixed >> 10) + actor.boxBottom, player.worldX + player.boxLeft, player.worldY + player.boxTop, player.worldX + player.boxRight, player.worldY + player.boxBottom);
    }
    
    protected boolean boxesIntersect(final int left1, final int top1, final int right1, final int bottom1, final int left2, final int top2, final int right2, final int bottom2) {
        // The comparisons are strict, so boxes that only share an edge do not intersect.
        return left2 < right1 && top2 < bottom1 && right2 > left1 && bottom2 > top1;
    }
    
    public boolean isInside(final Actor actor, final int[] area) {
        // When GameCanvas.verifyString0() returns true, the area test is skipped and the result is
        // false.
        if (GameCanvas.verifyString0()) {
            return false;
        }
        return this.overlaps(actor.xFixed >> 10, actor.yFixed >> 10, area[0], area[1], area[2], area[3]);
    }
    
    public void addObject(final int x, final int y, final int speedX, final int motion, final int spriteId, final int width, final int height, final int damage) {
        // Appends to the shared list, so objects added through any manager are stepped by
        // whichever manager calls update.
        HomingMissileManager.objects.addElement(new Actor(x, y, speedX, motion, spriteId, width, height, damage));
    }
    
    public void addHomingObject(final int x, final int y, final int speedX, final int motion, final int spriteId, final int width, final int height, final int damage, final int transform, final int extra) {
        // Same as addObject, plus a transform and a final argument, both passed to the Actor
        // constructor.
        HomingMissileManager.objects.addElement(new Actor(x, y, speedX, motion, spriteId, width, height, damage, transform, extra));
    }
}

/*
 * Runs one scripted enemy whose behaviour is a state machine held in kind. setState resets the
 * frame, maps kind to a frame set through mapStateToAnimation and reloads frameTotal. update is
 * called each tick: it moves between states, fires projectiles through the enemy's own
 * HomingMissileManager, draws a health bar, and steps the shared projectile list against the
 * player's box. setup must run before update because setup creates that manager. setup raises
 * GameScreen.inTransition, and removal in state 43 clears it.
 */
package unnamed;

import game.engine.core.BaseCanvas;
import javax.microedition.lcdui.Graphics;

public class Enemy extends Enemy2
{
    private int timer;
    private HomingMissileManager projectiles;
    /**
     * One target rectangle {x, y, width, height}, refilled from GameScreen.board on every update
     * before projectiles are steered and hit-tested.
     */
    int[][] targetAreas;
    /**
     * Horizontal distance under which chooseAction reacts at all. It is taken from the camera's
     * map pixel width at construction, so GameScreen.camera must exist first.
     */
    private final int sightRange;
    /**
     * Horizontal distance within which chooseAction may attack. isPlayerNear uses half of it.
     */
    private final int attackRange;
    private final int idleRange;
    /**
     * Divisor for the random attack pick. With 5, results 0 to 2 choose a ranged attack and 3 or 4
     * fall through to the close strike.
     */
    private byte attackVariants;
    
    public Enemy() {
        this.timer = 0;
        this.targetAreas = new int[][] { { 0, 0, 0, 0 } };
        this.sightRange = GameScreen.camera.mapPixelWidth();
        this.attackRange = BaseCanvas.screenWidth;
        this.idleRange = 80;
        this.attackVariants = 5;
    }
    
    @Override
    public void setup(final short[] stats) {
        this.loadStats(stats);
        this.readyDelay = 150;
        this.cooldownTime = 1600;
        this.activeTime = 1920;
        this.moveDistance = 2;
        this.animOffset = 5;
        GameScreen.inTransition = true;
        this.loadStats(stats);
        this.facingRight = GameScreen.board.facingRight;
        this.setMirrored(this.facingRight);
        this.projectiles = new HomingMissileManager();
        if (this.facingRight) {
            this.setState((byte)0);
        }
        else {
            this.setState((byte)1);
        }
    }
    
    @Override
    protected void updateState() {
        // Enters state 42 only once. Later calls leave the state alone, so frameIndex is not reset
        // again.
        if (this.kind != 42) {
            this.setState((byte)42);
        }
    }
    
    @Override
    protected boolean checkAlive() {
        // True exactly while kind is 42, the value updateState sets.
        return this.kind == 42;
    }
    
    @Override
    public boolean canAttack() {
        // From idle states 2 and 3 this switches to the matching state 20 or 21 and reports true.
        // The other listed states report true without a change, and every other kind reports
        // false.
        switch (this.kind) {
            case 2: {
                this.setState((byte)20);
                return true;
            }
            case 3: {
                this.setState((byte)21);
                return true;
            }
            case 18:
            case 19:
            case 46:
            case 47:
            case 48:
            case 49:
            case 58:
            case 59:
            case 62:
            case 63: {
                return true;
            }
            case 20: {
                return true;
            }
            case 21: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    public void setState(final byte state) {
        // kind must be set before mapStateToAnimation reads it. Kinds with no case there, such as
        // 38, 39 or 43, keep the previous frame set, and frameTotal is reloaded from that set.
        this.frameIndex = 0;
        this.kind = state;
        this.mapStateToAnimation();
        this.frameTotal = (byte)this.sprites.frames[this.frameSetId].length;
    }
    
    public void setAnimation(final byte frameSetId) {
        // Changes only the frame set; kind stays as it is.
        this.frameIndex = 0;
        this.frameSetId = frameSetId;
        this.frameTotal = (byte)this.sprites.frames[this.frameSetId].length;
    }
    
    private void mapStateToAnimation() {
        // Each even/odd pair shares one frame set, so direction comes from setMirrored, not from
        // the set.
        switch (this.kind) {
            case 0:
            case 1: {
                this.frameSetId = 7;
                break;
            }
            case 18:
            case 19: {
                this.frameSetId = 1;
                break;
            }
            case 20:
            case 21: {
                this.frameSetId = 3;
                break;
            }
            case 40:
            case 41: {
                this.frameSetId = 5;
                break;
            }
            case 42: {
                this.frameSetId = 19;
                break;
            }
            case 44:
            case 45: {
                this.frameSetId = 4;
                break;
            }
            case 46:
            case 47: {
                this.frameSetId = 6;
                break;
            }
            case 60:
            case 61: {
                this.frameSetId = 18;
                break;
            }
            case 58:
            case 59: {
                this.frameSetId = 12;
                break;
            }
            case 2:
            case 3: {
                this.frameSetId = 2;
                break;
            }
            case 62:
            case 63: {
                this.frameSetId = 9;
                break;
            }
            case 48:
            case 49: {
                this.frameSetId = 13;
                break;
            }
        }
    }
    
    public void drawIfOnScreen(final Graphics graphics, final int sequence, final int x, final int y, final int frame, final int transform) {
        // isDying works as a first-call flag here: the first call reloads frameTotal and sets the
        // flag. Drawing happens only while the screen position lies within 30 px outside the
        // camera's map pixel width and height. The frame is drawn at the given x and y, not at
        // screenX and screenY.
        this.updateScreenPos();
        this.updateBounds();
        if (!this.isDying) {
            this.frameTotal = (byte)this.sprites.frames[this.frameSetId].length;
            this.isDying = true;
        }
        if (this.screenX >= -30 && this.screenX <= GameScreen.camera.mapPixelWidth() + 30 && this.screenY >= -30 && this.screenY <= GameScreen.camera.mapPixelHeight() + 30) {
            this.sprites.drawFrame(x, y, sequence, frame, transform, graphics);
        }
    }
    
    public void drawSprite(final Graphics graphics, final int sequence, final int x, final int y, final int frame, final int transform) {
        this.sprites.drawFrame(x, y, sequence, frame, transform, graphics);
    }
    
    @Override
    protected void update() {
        final Graphics screenGraphics = BaseCanvas.graphics;
        // On the first update isDying is false, so the enemy enters state 2 once. After that
        // isDying stays true.
        if (!this.isDying) {
            this.setState((byte)2);
            this.isDying = true;
        }
        this.checkReady(this);
        switch (this.kind) {
            case 0: {
                // State 0 waits for the player to come near and then enters 3, while state 1
                // enters 2.
                if (this.isPlayerNear()) {
                    this.setState((byte)3);
                    break;
                }
                break;
            }
            case 1: {
                if (this.isPlayerNear()) {
                    this.setState((byte)2);
                    break;
                }
                break;
            }
            case 18: {
                // The single shot leaves at the end of the animation. From state 18 it has speed
                // -15 and transform 0, from state 19 it has +15 and transform 2, and the enemy
                // returns to idle.
                if (this.isLastFrame()) {
                    this.setState((byte)2);
                    this.projectiles.addHomingObject(this.worldX, this.worldY, -15, 4, 9, 55, 17, this.attack, 0, 37);
                    break;
                }
                break;
            }
            case 19: {
                if (this.isLastFrame()) {
                    this.setState((byte)3);
                    this.projectiles.addHomingObject(this.worldX, this.worldY, 15, 4, 9, 55, 17, this.attack, 2, 37);
                    break;
                }
                break;
            }
            case 20: {
                // If the player's combo window is open, the strike turns into push state 44.
                // Otherwise the enemy returns to idle after the last frame. ready is set true on
                // either exit.
                if (GameScreen.board.checkComboWindow()) {
                    this.setState((byte)44);
                    this.ready = true;
                    break;
                }
                if (this.isLastFrame()) {
                    this.setState((byte)2);
                    this.ready = true;
                    break;
                }
                break;
            }
            case 21: {
                if (GameScreen.board.checkComboWindow()) {
                    this.setState((byte)45);
                    this.ready = true;
                    break;
                }
                if (this.isLastFrame()) {
                    this.setState((byte)3);
                    this.ready = true;
                    break;
                }
                break;
            }
            // States 38/39 and 44/45 move through pushRight or pushLeft until the animation
            // ends. The chain then runs 60/61, 40/41, 46/47 and back to 2/3.
            case 38: {
                this.pushRight();
                if (this.isLastFrame()) {
                    this.setState((byte)60);
                    break;
                }
                break;
            }
            case 39: {
                this.pushLeft();
                if (this.isLastFrame()) {
                    this.setState((byte)61);
                    break;
                }
                break;
            }
            case 40: {
                if (this.isLastFrame()) {
                    this.setActive(true);
                    this.setState((byte)46);
                    break;
                }
                break;
            }
            case 41: {
                if (this.isLastFrame()) {
                    this.setActive(true);
                    this.setState((byte)47);
                    break;
                }
                break;
            }
            case 42: {
                // kind is assigned directly, not through setState, so frame set 19 stays. State 42
                // lasts a single update before state 43 removes the enemy.
                this.kind = 43;
                break;
            }
            case 43: {
                // After this the enemy is gone from GameScreen.enemyList. The inTransition flag
                // raised in setup is cleared, and GameScreen.difficulty is set to 1.
                this.spawnPuff();
                GameScreen.enemyList.removeElement(this);
                GameScreen.inTransition = false;
                GameScreen.difficulty = 1;
                break;
            }
            case 44: {
                this.pushRight();
                if (this.isLastFrame()) {
                    this.setState((byte)60);
                    this.ready = true;
                    break;
                }
                break;
            }
            case 45: {
                this.pushLeft();
                if (this.isLastFrame()) {
                    this.setState((byte)61);
                    this.ready = true;
                    break;
                }
                break;
            }
            case 46: {
                if (this.isLastFrame()) {
                    this.setState((byte)2);
                    break;
                }
                break;
            }
            case 47: {
                if (this.isLastFrame()) {
                    this.setState((byte)3);
                    break;
                }
                break;
            }
            case 48: {
                // Two symmetric shots go out at worldX ± 77 on frame 1 and at ± 177 on frame 4.
                // The test is on frameIndex, so a volley fires on each update whose frameIndex
                // matches.
                if (this.frameIndex == 1) {
                    this.projectiles.addHomingObject(this.worldX + 77, this.worldY, 5, 1, 27, 55, 17, this.attack, 0, 37);
                    this.projectiles.addHomingObject(this.worldX - 77, this.worldY, 5, 1, 27, 55, 17, this.attack, 0, 37);
                }
                else if (this.frameIndex == 4) {
                    this.projectiles.addHomingObject(this.worldX + 177, this.worldY, 5, 1, 27, 55, 17, this.attack, 0, 37);
                    this.projectiles.addHomingObject(this.worldX - 177, this.worldY, 5, 1, 27, 55, 17, this.attack, 0, 37);
                }
                if (this.isLastFrame()) {
                    this.setState((byte)2);
                    break;
                }
                break;
            }
            case 49: {
                // Same two volleys as state 48, but on frames 9 and 13, still with speed 5 and
                // transform 0.
                if (this.frameIndex == 9) {
                    this.projectiles.addHomingObject(this.worldX + 77, this.worldY, 5, 1, 27, 55, 17, this.attack, 0, 37);
                    this.projectiles.addHomingObject(this.worldX - 77, this.worldY, 5, 1, 27, 55, 17, this.attack, 0, 37);
                }
                else if (this.frameIndex == 13) {
                    this.projectiles.addHomingObject(this.worldX + 177, this.worldY, 5, 1, 27, 55, 17, this.attack, 0, 37);
                    this.projectiles.addHomingObject(this.worldX - 177, this.worldY, 5, 1, 27, 55, 17, this.attack, 0, 37);
                }
                if (this.isLastFrame()) {
                    this.setState((byte)3);
                    break;
                }
                break;
            }
            case 58: {
                if (this.isLastFrame()) {
                    // Four shots start at fixed offsets left of and above worldX, each with speed
                    // 10. State 59 mirrors the x offsets and uses speed -10 with transform 2.
                    this.setState((byte)2);
                    this.projectiles.addHomingObject(this.worldX - 57, this.worldY - 88, 10, 2, 27, 55, 17, this.attack, 0, 37);
                    this.projectiles.addHomingObject(this.worldX - 80, this.worldY - 58, 10, 2, 27, 55, 17, this.attack, 0, 37);
                    this.projectiles.addHomingObject(this.worldX - 62, this.worldY - 36, 10, 2, 27, 55, 17, this.attack, 0, 37);
                    this.projectiles.addHomingObject(this.worldX - 57, this.worldY - 16, 10, 2, 27, 55, 17, this.attack, 0, 37);
                    break;
                }
                break;
            }
            case 59: {
                if (this.isLastFrame()) {
                    this.setState((byte)3);
                    this.projectiles.addHomingObject(this.worldX + 57, this.worldY - 88, -10, 2, 27, 55, 17, this.attack, 2, 37);
                    this.projectiles.addHomingObject(this.worldX + 80, this.worldY - 58, -10, 2, 27, 55, 17, this.attack, 2, 37);
                    this.projectiles.addHomingObject(this.worldX + 62, this.worldY - 36, -10, 2, 27, 55, 17, this.attack, 2, 37);
                    this.projectiles.addHomingObject(this.worldX + 57, this.worldY - 16, -10, 2, 27, 55, 17, this.attack, 2, 37);
                    break;
                }
                break;
            }
            case 60: {
                // resolveTileCollision runs on every update of states 60 and 61 until the
                // animation ends, and then 40 or 41 follows.
                this.resolveTileCollision();
                if (this.isLastFrame()) {
                    this.setState((byte)40);
                    break;
                }
                break;
            }
            case 61: {
                this.resolveTileCollision();
                if (this.isLastFrame()) {
                    this.setState((byte)41);
                    break;
                }
                break;
            }
            case 62: {
                if (this.isLastFrame()) {
                    this.setState((byte)2);
                    break;
                }
                break;
            }
            case 63: {
                if (this.isLastFrame()) {
                    this.setState((byte)3);
                    break;
                }
                break;
            }
            default: {
                // Idle states 2 and 3, and any kind without a case, fall here and let chooseAction
                // pick movement or an attack.
                this.chooseAction();
                break;
            }
        }
        // The health bar is drawn on every update regardless of state. The clip is 4 px wide and
        // healthBarLength tall, so a scaled health above healthBarLength is cut off. The bar has dark columns at
        // offsets 0 and 3 and a brighter 2-px column at 1.
        GameScreen.buttonSprite.drawFrame(BaseCanvas.screenWidth, 0, 102, 0, 0, BaseCanvas.graphics);
        BaseCanvas.graphics.setClip(BaseCanvas.screenWidth - 18, 47, 4, this.healthBarLength);
        BaseCanvas.graphics.setColor(121, 23, 6);
        BaseCanvas.graphics.fillRect(BaseCanvas.screenWidth - 18, 47, 1, this.getScaledHealth());
        BaseCanvas.graphics.fillRect(BaseCanvas.screenWidth - 18 + 3, 47, 1, this.getScaledHealth());
        BaseCanvas.graphics.setColor(174, 26, 0);
        BaseCanvas.graphics.fillRect(BaseCanvas.screenWidth - 18 + 1, 47, 2, this.getScaledHealth());
        // Projectiles are stepped only when the shared list exists and is non-empty. The target
        // point is the player's worldX and a point half the box height above worldY; for boxHeight
        // 40 that is worldY - 20.
        if (HomingMissileManager.objects != null && HomingMissileManager.objects.size() > 0) {
            this.targetAreas[0][0] = GameScreen.board.worldX;
            this.targetAreas[0][1] = GameScreen.board.worldY - GameScreen.board.boxHeight / 2;
            this.targetAreas[0][2] = GameScreen.board.boxWidth;
            this.targetAreas[0][3] = GameScreen.board.boxHeight;
            this.projectiles.update(this.targetAreas);
            this.projectiles.draw(screenGraphics);
        }
    }
    
    private boolean isPlayerNear() {
        // Only horizontal distance counts, truncated to short before abs. For example, if attackRange
        // is 120 the player is near at less than 60 px.
        final short distance = (short)Math.abs((short)(GameScreen.board.worldX - this.worldX));
        if (distance < this.attackRange / 2) {
            // The check also marks GameScreen.dialogDone whenever the player is found near.
            GameScreen.dialogDone = true;
            return true;
        }
        return false;
    }
    
    protected void lungeLeft() {
        // Moves 20 px left and undoes the move when resolveTileCollision returns 1 or the enemy is
        // out of bounds. screenX is recomputed from the new worldX before those checks.
        this.worldX -= 20;
        this.tileOffsetX = GameScreen.camera.getScrollX();
        this.screenX = (short)(this.worldX - this.tileOffsetX);
        if (this.resolveTileCollision() == 1 || this.isOutOfBounds()) {
            this.worldX += 20;
        }
    }
    
    protected void lungeRight() {
        // Mirror of lungeLeft: moves 20 px right and undoes it on a tile hit or when out of
        // bounds.
        this.worldX += 20;
        this.tileOffsetX = GameScreen.camera.getScrollX();
        this.screenX = (short)(this.worldX - this.tileOffsetX);
        if (this.resolveTileCollision() == 1 || this.isOutOfBounds()) {
            this.worldX -= 20;
        }
    }
    
    protected void chooseAction() {
        // Acts only while the player is within sightRange and health is positive. dx >= 0
        // uses mirrored odd states; dx < 0 uses even ones.
        int inSight = 0;
        final short dx = (short)(GameScreen.board.worldX - this.worldX);
        final short distance = (short)Math.abs(dx);
        if (distance < this.sightRange) {
            inSight = 1;
        }
        // If the player is out of sight, or health is 0 or less, neither branch runs and nothing
        // changes this update.
        if (dx >= 0 && inSight != 0 && this.health > 0) {
            if (distance <= this.attackRange) {
                // An attack is picked only from idle state 3 and only when tryCooldown allows it.
                // Otherwise the enemy turns to state 3 and walks.
                if (this.kind == 3 && this.tryCooldown()) {
                    switch (Math.abs(Enemy2.random.nextInt() % this.attackVariants)) {
                        case 0: {
                            this.setMirrored(true);
                            this.setState((byte)59);
                            break;
                        }
                        case 1: {
                            this.setMirrored(true);
                            this.setState((byte)47);
                            break;
                        }
                        case 2: {
                            this.setMirrored(true);
                            this.setState((byte)49);
                            break;
                        }
                        default: {
                            // Results 3 and 4 give the close strike only within 80 px; farther
                            // away nothing changes this tick.
                            if (distance < 80) {
                                this.setMirrored(true);
                                this.setState((byte)19);
                                break;
                            }
                            break;
                        }
                    }
                }
                else {
                    if (this.kind != 3) {
                        this.setMirrored(true);
                        this.setState((byte)3);
                    }
                    // On this side stepX runs only on frames 4 to 7 and from frame 12 on, so frame
                    // 5 steps and frame 9 does not. On the dx < 0 side, stepX runs on every
                    // update.
                    if ((this.frameIndex > 3 && this.frameIndex < 8) || this.frameIndex > 11) {
                        this.stepX();
                    }
                }
            }
            else {
                if (this.kind != 3) {
                    this.setMirrored(true);
                    this.setState((byte)3);
                }
                if ((this.frameIndex > 3 && this.frameIndex < 8) || this.frameIndex > 11) {
                    this.stepX();
                }
            }
        }
        else if (dx < 0 && inSight != 0 && this.health > 0) {
            if (distance <= this.attackRange) {
                // Same rule as the other side, but from idle state 2 with the even attack states
                // and mirroring off.
                if (this.kind == 2 && this.tryCooldown()) {
                    switch (Math.abs(Enemy2.random.nextInt() % this.attackVariants)) {
                        case 0: {
                            this.setMirrored(false);
                            this.setState((byte)58);
                            break;
                        }
                        case 1: {
                            this.setMirrored(false);
                            this.setState((byte)46);
                            break;
                        }
                        case 2: {
                            this.setMirrored(false);
                            this.setState((byte)48);
                            break;
                        }
                        default: {
                            if (distance < 80) {
                                this.setMirrored(false);
                                this.setState((byte)18);
                                break;
                            }
                            break;
                        }
                    }
                }
                else {
                    if (this.kind != 2) {
                        this.setMirrored(false);
                        this.setState((byte)2);
                    }
                    this.stepX();
                }
            }
            else {
                if (this.kind != 2) {
                    this.setMirrored(false);
                    this.setState((byte)2);
                }
                this.stepX();
            }
        }
    }
}

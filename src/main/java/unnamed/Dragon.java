/*
 * Patrols back and forth over a 0..200 offset and fires a homing missile when the player comes
 * within 24 px. The missiles live in a static HomingMissileManager shared by all instances.
 * initDragon must create the static sprite, manager and hit box before missiles are fired or
 * updated, and releaseDragon drops them. updateMissiles copies the player's box into hitBox before
 * updating and drawing the missiles.
 */
package unnamed;

import game.engine.core.BaseCanvas;
import game.engine.core.Sprite;

public class Dragon extends Enemy2 {
    /**
     * Set after a missile fires and cleared whenever swing() turns around or goes out of bounds,
     * so at most one missile fires per patrol leg.
     */
    private boolean charging;

    private int swingOffset;

    private byte swingStep;

    private final int swingLimit = 200;

    public static Sprite sprite;

    static HomingMissileManager missiles;

    static int hitBox[][];

    public void setup(short[] info) {
        readyDelay = 150;
        // moveDistance and speed are both 2, and the first swingStep of 2 makes the offset fall
        // first.
        moveDistance = speed = 2;
        swingStep = 2;
        animOffset = 5;
        loadStats(info);
    }

    protected void updateState() {
        if (kind != 42)
            setState((byte) 42);
    }

    protected boolean checkAlive() {
        if (kind == 42)
            return true;
        return false;
    }

    /**
     * From walking (2/3) or turning (18/19), the enemy switches to attack 20 or 21 for its side
     * and returns true.
     */
    public boolean canAttack() {
        switch (kind) {
            case 2:
            case 18:
                setState((byte) 20);
                return true;
            case 3:
            case 19:
                setState((byte) 21);
                return true;
            default:
                return false;
        }
    }

    public void setState(byte state) {

        frameIndex = 0;
        kind = state;
        updateFrameSet();
        frameTotal = (byte) sprites.frames[frameSetId].length;
    }

    /**
     * Only kinds 2, 3, 18, 19, 20 and 21 are mapped, and any other kind keeps the previous frame
     * set.
     */
    private void updateFrameSet() {
        switch (kind) {
            case 2:
            case 3:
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

    public void update() {
        switch (kind) {
            case 18:
                if (isLastFrame())
                    setState((byte) 2);
                break;

            case 19:
                if (isLastFrame())
                    setState((byte) 3);
                break;

            // Readiness is checked only until ready is true. The last frame returns the enemy to
            // walking and sets ready.
            case 20:
                if (!ready)
                    checkReady(this);

                if (isLastFrame()) {
                    setState((byte) 2);
                    ready = true;
                }
                break;
            case 21:

                if (!ready)
                    checkReady(this);

                if (isLastFrame()) {
                    setState((byte) 3);
                    ready = true;
                }
                break;

            // Kind 42 lasts one tick, then 43 drops the loot and removes the enemy from the
            // list.
            case 42:
                kind = 43;
                break;

            case 43:
                dropLoot();
                GameScreen.enemyList.removeElement(this);
                break;
            default:
                chasePlayer();
                break;

        }
    }

    /**
     * Flips the facing and restarts the walk animation: 2 when now facing left, 3 when facing
     * right.
     */
    private void updateFacing() {
        if (facingRight) {
            setFacing(false);
            setState((byte) 2);
        } else {
            setFacing(true);
            setState((byte) 3);
        }
    }

    // 在 0..swingLimit 范围内来回移动，到达边界或出界时掉头
    private void swing() {
            // Starting from offset 0 with step 2, the offset becomes -2, so it is clamped to 0
            // with the step set to -2. It then rises by 2 each tick until it passes 200, where it
            // is clamped and the step becomes 2 again.
            swingOffset -= swingStep;

            if (isOutOfBounds()) {
                updateFacing();
                charging = false;
            } else if (swingOffset < 0) {
                swingStep = (byte) (-speed);
                swingOffset = 0;
                updateFacing();
                charging = false;
            } else if (swingOffset > swingLimit) {
                swingStep = speed;
                swingOffset = swingLimit;
                updateFacing();
                charging = false;
            }

            // stepX runs every tick, whether or not the enemy turned.
            stepX();
    }

    /**
     * The player counts as close under 200 px, and swing() runs every tick regardless. A missile
     * fires within 24 px, on the last frame of the current animation, when not already turning and
     * not charging. It spawns one boxWidth ahead of the enemy and half boxHeight up.
     */
    protected void chasePlayer() {

        boolean isPlayerClose = false;

        short distanceToPlayer = (short) (GameScreen.board.worldX - worldX);

        if (Math.abs(distanceToPlayer) < swingLimit) {
            isPlayerClose = true;
        }

        swing();

        if (distanceToPlayer > 0 && (isPlayerClose == true) && health > 0) {
            if (Math.abs(distanceToPlayer) <= 24 && kind != 19
                    && isLastFrame() && !charging) {
                missiles.addObject(worldX + boxWidth, worldY
                        - (boxHeight / 2), 5, 3, 0, 10, 10, attack);
                charging = true;

                setFacing(true);
                setState((byte) 19);
            }
        } else if (distanceToPlayer < 0 && isPlayerClose == true
                && health > 0) {
            if (Math.abs(distanceToPlayer) <= 24 && kind != 18
                    && isLastFrame() && !charging) {

                missiles.addObject(worldX - boxWidth, worldY
                        - (boxHeight / 2), 5, 3, 0, 10, 10, attack);
                charging = true;
                setFacing(false);
                setState((byte) 18);
            }
        }
    }

    /**
     * Must run before chasePlayer fires, because addObject is called on the static missiles field.
     */
    public static void initDragon() {
        sprite = new Sprite(GameScreen.ballSprite);
        sprite.load(GameScreen.ballSprite);
        missiles = new HomingMissileManager();
    // One row of x, y, width and height, which updateMissiles refills with the player's box on
    // each call.
    hitBox = new int[][] { { 0, 0, 0, 0 } };
    }

    public static void releaseDragon() {
        sprite = null;
        hitBox = null;
        missiles = null;
    }

    /*
     * Updates the missiles against the player's collision box, then draws
     * them.
     */
    public static void updateMissiles() {
        if (missiles != null && missiles.objects.size() > 0) {
            // y is the vertical middle of the player, so worldY 100 with boxHeight 40 gives 80.
            hitBox[0][0] = GameScreen.board.worldX;
            hitBox[0][1] = GameScreen.board.worldY
                    - (GameScreen.board.boxHeight / 2);
            hitBox[0][2] = GameScreen.board.boxWidth;
            hitBox[0][3] = GameScreen.board.boxHeight;

            missiles.update(hitBox);

            missiles.draw(BaseCanvas.graphics);
        }
    }

    /**
     * Draws all of the missiles.
     */
    public static void drawMissiles() {
        // Draws without updating, so missiles neither move nor test for hits here.
        if (missiles != null && missiles.objects.size() > 0) {
            missiles.draw(BaseCanvas.graphics);
        }
    }

}

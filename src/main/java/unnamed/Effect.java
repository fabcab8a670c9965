/*
 * Draws short-lived screen effects and floating numbers at a world position. Each render first
 * turns the world position into a screen position using the camera scroll, then branches on state.
 * One-shot states draw their next frame and switch to STATE_DEAD after the last one. The digit
 * states draw value while it rises, and the animated states draw with the fire offset added. A
 * render in STATE_DEAD removes the effect from GameScreen.bulletList.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Effect
{
    int flags;
    private byte sprite;
    private byte transform;
    private byte frame;
    private byte state;
    int worldX;
    int worldY;
    int screenX;
    int screenY;
    short value;
    static final byte STATE_SPAWN = 0;
    static final byte STATE_PLAY_ONCE = 1;
    static final byte STATE_DIGITS_WHITE = 2;
    static final byte STATE_DIGITS_PLAIN = 10;
    static final byte STATE_FIXED_FRAME = 3;
    static final byte STATE_UNUSED = 4;
    static final byte STATE_DEAD = 7;
    static final byte STATE_RANDOM_SPRITE = 8;
    static final byte STATE_ANIMATED = 6;
    static final byte STATE_ANIMATED_ONCE = 9;
    static final byte DIRECTION_LEFT = 0;
    static final byte DIRECTION_UP = 1;
    static final byte DIRECTION_DOWN = 2;
    private byte riseTicks;
    static final byte KIND_EXPLOSION = 24;
    static final byte KIND_SPARK = 21;
    static final byte KIND_SMOKE = 27;
    static final byte KIND_FLASH = 43;
    static final byte VARIANT_THREE = 3;
    static final byte KIND_SPLASH = 11;
    static final byte KIND_BLOOD = 14;
    static final byte VARIANT_TWO = 2;
    static final byte KIND_SPARKLE = 14;
    
    /**
     * initKind switches on state, so state must be assigned before it runs. States it does not
     * handle keep sprite 0 until setSprite is called.
     */
    public Effect(final int worldX, final int worldY, final byte transform, final byte state) {
        this.worldX = worldX;
        this.worldY = worldY;
        this.transform = transform;
        this.state = state;
        this.initKind();
    }
    
    public void setSprite(final byte sprite) {
        this.sprite = sprite;
    }
    
    public void render(final Graphics graphics) {
        this.updatePosition();
        switch (this.state) {
            case STATE_DIGITS_WHITE:
            case STATE_DIGITS_PLAIN: {
                this.drawDigits(graphics);
                break;
            }
            case STATE_SPAWN:
            case STATE_PLAY_ONCE:
            case STATE_FIXED_FRAME:
            case STATE_RANDOM_SPRITE: {
                this.renderOnce(graphics);
                break;
            }
            case STATE_UNUSED: {
                this.renderNothing(graphics);
                break;
            }
            case STATE_DEAD: {
                // Removal happens one render after the state became STATE_DEAD, so the last frame
                // was already drawn on the previous render.
                GameScreen.bulletList.removeElement(this);
                break;
            }
            case STATE_ANIMATED: {
                // frame grows by one per render with no end check. Masking with 0xFF turns the
                // byte's wrap from 127 to -128 into 128 rather than a negative index.
                GameScreen.buttonSprite.drawFrame(this.screenX + GameScreen.fireOffsetX, this.screenY + GameScreen.fireOffsetY, this.sprite, this.frame++ & 0xFF, this.transform, graphics);
                break;
            }
            case STATE_ANIMATED_ONCE: {
                // frame advances once per render, by the pre-increment in the test.
                GameScreen.buttonSprite.drawFrame(this.screenX + GameScreen.fireOffsetX, this.screenY + GameScreen.fireOffsetY, this.sprite, this.frame & 0xFF, this.transform, graphics);
                if (++this.frame >= GameScreen.buttonSprite.frames[this.sprite].length) {
                    this.state = STATE_DEAD;
                    this.frame = 0;
                    break;
                }
                break;
            }
        }
    }
    
    private void renderOnce(final Graphics graphics) {
        GameScreen.buttonSprite.drawFrame(this.screenX, this.screenY, this.sprite, this.frame, this.transform, graphics);
        // Draws first and advances after, so every frame, including the last, is shown once. frame
        // is reset to 0 on the way to STATE_DEAD.
        if (++this.frame >= GameScreen.buttonSprite.frames[this.sprite].length) {
            this.state = STATE_DEAD;
            this.frame = 0;
        }
    }
    
    private void initKind() {
        switch (this.state) {
            case STATE_SPAWN: {
                // nextInt() % 3 lies in -2..2, so abs gives 0..2 and the sprite is 24, 25 or 26.
                this.sprite = (byte)(Math.abs(Enemy2.random.nextInt() % 3) + 24);
                break;
            }
            case STATE_PLAY_ONCE: {
                // Same pick as the spawn case, giving sprite 21, 22 or 23.
                this.sprite = (byte)(Math.abs(Enemy2.random.nextInt() % 3) + 21);
                break;
            }
            case STATE_FIXED_FRAME: {
                this.sprite = 27;
                break;
            }
            case STATE_RANDOM_SPRITE: {
                // Any int % 1 is 0, so this sprite is always 43.
                this.sprite = (byte)(Math.abs(Enemy2.random.nextInt() % 1) + 43);
                break;
            }
        }
    }
    
    private void updateRise() {
        // Ticks 1 to 10 each lift the effect 3 px (30 px in all). Tick 11 holds it still, and tick
        // 12 resets the counter and ends the effect.
        ++this.riseTicks;
        if (this.riseTicks < 11) {
            this.worldY -= 3;
        }
        else if (this.riseTicks > 11) {
            this.riseTicks = 0;
            this.state = STATE_DEAD;
        }
    }
    
    // Draws the value right to left, one digit frame per decimal place
    private void drawDigits(final Graphics graphics) {
        // The rise runs first. On the tick where it sets STATE_DEAD, the switch below matches no
        // case, so nothing is drawn.
        this.updateRise();
        byte digitIndex = 0;
        short value = this.value;
        byte digit;
        // A do-while is used so that a value of 0 still draws one 0 digit. For 305 the digits 5, 0
        // and 3 land at screenX, screenX - 14 and screenX - 28.
        do {
            digit = (byte)(value % 10);
            switch (this.state) {
                case STATE_DIGITS_WHITE: {
                    // The white style uses frame sets offset by 55 from the plain digit sets.
                    GameScreen.buttonSprite.drawFrame(this.screenX - 14 * digitIndex, this.screenY, digit + 55, 0, 0, graphics);
                    break;
                }
                case STATE_DIGITS_PLAIN: {
                    GameScreen.buttonSprite.drawFrame(this.screenX - 14 * digitIndex, this.screenY, digit, 0, 0, graphics);
                    break;
                }
            }
            ++digitIndex;
        } while ((value /= 10) != 0);
    }
    
    private void renderNothing(final Graphics graphics) {
    }
    
    private void updatePosition() {
        this.screenX = this.worldX - GameScreen.camera.getScrollX();
        this.screenY = this.worldY - GameScreen.camera.getScrollY();
    }
    
    public void setValue(final short value) {
        this.value = value;
    }
}

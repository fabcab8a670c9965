package unnamed;

import game.engine.core.BaseCanvas;
import game.engine.core.ResourceLoader;
import game.engine.core.Sprite;
import java.io.InputStream;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Draws the board and camera view into backBuffer and turns the keys into the board's next state.
 * The handlers come in mirrored pairs that share a key order but set the other state of each pair
 * (14/15, 6/7, 18/19, 10/11, 62/63) and change facing on different branches.
 */
public class GameScreen extends BaseCanvas {
    private static final byte INPUT_SCAN_DELAY = 50;
    private static boolean platformerMode = true;
    private static boolean smoothScrolling = false;
    short barX = 80;
    ResourceLoader resources = new ResourceLoader();
    private int frame;
    static final int[][] cursorOffsets = {{0, 51}, {0, 52}};
    private final int[][] animTileOffsets;
    private final int[][] cellRects;
    static int animFrameCounter2;

    static byte difficulty = 0;
    static Sprite[] menuSprites = new Sprite[6];
    static boolean gameOver = false;
    public static MapRenderer camera;
    public static Player2 board;
    public static Sprite backgroundSprites;

    int cursorX;
    short cursorY;
    Image backBuffer;
    Player musicPlayer;
    private static int savedState = 0;
    private static int menuIndex = 0;
    private static boolean confirmed = false;
    public static int currentLevel = 0;
    private static int dialogDy = -7;

    /**
     * Everything goes into backBuffer, not the screen. Each call paints over the previous ones, so
     * the map goes first and backgroundSprites, drawn last, covers all the others.
     */
    private void render() {
        Graphics graphics = this.backBuffer.getGraphics();
        camera.paint(graphics);
        paintProjectiles(graphics);
        paintTexts(graphics);
        paintEntities(graphics);
        board.drawPlayer(graphics, animFrameCounter2);
        paintEffects(graphics);
        this.backgroundSprites.draw(screenWidth / 2, screenHeight, 17, 0, graphics);
    }

    private void drawStatusBars() {
        // Draws the three status bars; each length comes from the board.
        screenGraphics.setColor(222, 134, 47);
        // Each bar starts at a fixed x and grows right by its ratio. A health ratio of 40 draws
        // row 5 from x 63 to x 103.
        screenGraphics.drawLine(63, 5, board.getHealthRatio() + 63, 5);
        screenGraphics.setColor(93, 173, 228);
        screenGraphics.drawLine(63, 14, board.getTimerRatio() + 63, 14);
        screenGraphics.setColor(252, 250, 117);
        // The energy bar starts further left, at x 22, on row 38.
        screenGraphics.drawLine(22, 38, board.getEnergyRatio() + 22, 38);
    }

    // Per-state key handlers: each maps the pressed keys to the board's next state.
    private void handleInput2() {
        if (isKeyPressed(1) || isButtonPressed(null, 7)) {
            if(board.weapon.level >= 3)
                checkUpgradeSlot2();
        } else if (isKeyPressed(2) || isButtonPressed(null, 10)) {
            board.setState((byte) 14);
        } else if (isKeyPressed(1028)) {
            board.setState((byte) 6);
        } else if (isKeyPressed(8) || isButtonPressed(null, 11)) {
            board.setFacing(true);
            board.setState((byte) 15);
        } else if (isKeyDown(16416)) {
            // On game over this key refills currentValue and timer only if confirmed is set. It
            // then switches to state 105 and redraws, and the return skips the combo and state
            // change below.
            if (gameOver) {
                if (confirmed) {
                    board.currentValue = board.maxValue;
                    board.timer = board.timerMax;
                }
                changeState(105);
                render();
                return;
            }
            board.setComboActive(true);
            board.setState((byte) 18);
        } else if (isKeyDown(4112)) {
            board.stepX();
            board.setState((byte) 2);
        } else if (isKeyDown(8256)) {
            board.setFacing(true);
            board.stepX();
            board.setState((byte) 3);
        } else if (!isKeyPressed(128)) {
            // 2304 toggles guarding. Turning it on sets state 62; turning it off sets state 10.
            if (isKeyDown(2304)) {
                if (board.isGuarding()) {
                    board.setGuarding(false);
                    board.setState((byte) 10);
                    // On leaving guard with a kind-two tile, the board moves 16 units down. The
                    // short cast wraps if worldY + 16 passes 32767.
                    if (board.hasKindTwoTile())
                        board.setWorldY((short)(board.worldY + 16));
                } else {
                    board.setGuarding(true);
                    board.setState((byte) 62);
                }
            } else if (isKeyPressed(512) || isButtonPressed(null, 5)) {
                if (board.weapon.level >= 1)
                    checkUpgradeSlot0();
            } else if (isKeyPressed(262144) || isButtonPressed(null, 6)) {
                if (board.weapon.level >= 2)
                    checkUpgradeSlot1();
            } else if ((isKeyPressed(131072) || isButtonPressed(null, 8)) && board.weapon.level == 4) {
                checkUpgradeSlot3();
            }
        }
    }

    private void handleInputAlt() {
        if (isKeyPressed(1) || isButtonPressed(null, 7)) {
            if(board.weapon.level >= 3)
                checkUpgradeSlot2();
        } else if (isKeyPressed(2) || isButtonPressed(null, 10)) {
            board.setFacing(false);
            board.setState((byte) 14);
        } else if (isKeyPressed(1028)) {
            board.setState((byte) 7);
        } else if (isKeyPressed(8) || isButtonPressed(null, 11)) {
            board.stepX();
            board.setState((byte) 15);
        } else if (isKeyDown(4112)) {
            board.setFacing(false);
            board.stepX();
            board.setState((byte) 2);
        } else if (isKeyDown(16416)) {
            if (gameOver) {
                if (confirmed) {
                    board.currentValue = board.maxValue;
                    board.timer = board.timerMax;
                }
                changeState(105);
                render();
                return;
            }
            board.setComboActive(true);
            board.setState((byte) 19);
        } else if (isKeyDown(8256)) {
            board.stepX();
            board.setState((byte) 3);
        } else if (!isKeyPressed(128)) {
            if (isKeyDown(2304)) {
                if (board.isGuarding()) {
                    board.setGuarding(false);
                    // Same rule as handleInput2, with state 11 in place of 10 and 63 in place of
                    // 62.
                    board.setState((byte) 11);
                    if (board.hasKindTwoTile())
                        board.setWorldY((short)(board.worldY + 16));
                } else {
                    board.setGuarding(true);
                    board.setState((byte) 63);
                }
            } else if (isKeyPressed(512) || isButtonPressed(null, 5)) {
                if (board.weapon.level >= 1)
                    checkUpgradeSlot0();
            } else if (isKeyPressed(262144) || isButtonPressed(null, 6)) {
                if (board.weapon.level >= 2)
                    checkUpgradeSlot1();
            } else if ((isKeyPressed(131072) || isButtonPressed(null, 8)) && board.weapon.level == 4) {
                checkUpgradeSlot3();
            }
        }
    }

    /**
     * The return to state 1 happens only when 2304 is not down, so holding it keeps the current
     * state.
     */
    private void handleLongPress() {
        if (isKeyPressed(4112)) {
            board.stepX();
            board.setState((byte) 2);
        } else if (isKeyPressed(8256)) {
            board.setFacing(true);
            board.stepX();
            board.setState((byte) 3);
        } else if (!isKeyDown(2304)) {
            board.setState((byte) 1);
        }
    }

    /**
     * Same as handleLongPress, but it falls back to state 0 and faces left on 4112.
     */
    private void handleMenuKeys() {
        if (isKeyPressed(4112)) {
            board.setFacing(false);
            board.stepX();
            board.setState((byte) 2);
        } else if (isKeyPressed(8256)) {
            board.stepX();
            board.setState((byte) 3);
        } else if (!isKeyDown(2304)) {
            board.setState((byte) 0);
        }
    }

    private void handleMoveKeys() {
        // Key 1 is swallowed here so that none of the later branches run for it, including the
        // reset to state 1 at the end.
        if (isKeyPressed(1)) {
            // consumed without action
        } else if (isKeyPressed(2) || isButtonPressed(null, 10)) {
            board.setState((byte) 14);
        } else if (isKeyPressed(1028)) {
            board.setState((byte) 14);
        } else if (isKeyPressed(8) || isButtonPressed(null, 11)) {
            board.setFacing(true);
            board.setState((byte) 15);
        } else if (isKeyDown(16416)) {
            if (gameOver) {
                if (confirmed) {
                    board.currentValue = board.maxValue;
                    board.timer = board.timerMax;
                }
                changeState(105);
                render();
                return;
            }
            board.setState((byte) 18);
        } else if (isKeyPressed(8256)) {
            board.setFacing(true);
            board.stepX();
            board.setState((byte) 3);
        } else if (isKeyDown(4112)) {
            board.stepX();
        } else if (isKeyPressed(128)) {
            // consumed without action
        } else if (isKeyDown(2304)) {
            board.setState((byte) 62);
        } else if (isKeyPressed(512) || isKeyPressed(262144) || isKeyPressed(131072)) {
            // consumed without action
        } else {
            // Only reached when no listed key matched. The empty branches for 1, 128 and
            // 512/262144/131072 exist so those keys do not fall through to this reset.
            board.setState((byte) 1);
        }
    }

    private void handleActionKeys() {
        Object dispatchKey = null;
        // When verifyString18 returns true, no key is handled in this call.
        if (GameCanvas.verifyString18()) {
            return;
        }

        // These nested negations keep the same priority as the else-if chains elsewhere: 1, then 2
        // or button 10, 1028, 8 or button 11, 16416, 4112, 8256, 128, 2304.
        if (!isKeyPressed(1)) {
            if (!isKeyPressed(2) && !isButtonPressed(null, 10)) {
                if (isKeyPressed(1028)) {
                    board.setState((byte) 15);
                } else if (!isKeyPressed(8) && !isButtonPressed(null, 11)) {
                    if (isKeyDown(16416)) {
                        if (gameOver) {
                            if (confirmed) {
                                board.currentValue = board.maxValue;
                                board.timer = board.timerMax;
                            }
                            changeState(105);
                            render();
                            return;
                        }
                        board.setState((byte) 19);
                    } else if (isKeyPressed(4112)) {
                        board.setFacing(false);
                        board.stepX();
                        board.setState((byte) 2);
                    } else if (isKeyDown(8256)) {
                        board.stepX();
                    } else if (!isKeyPressed(128)) {
                        if (isKeyDown(2304)) {
                            board.setState((byte) 63);
                        } else if (!isKeyPressed(512) && !isKeyPressed(262144) && !isKeyPressed(131072)) {
                            board.setState((byte) 0);
                        }
                    }
                } else {
                    board.setState((byte) 15);
                }
            } else {
                board.setFacing(false);
                board.setState((byte) 14);
            }
        }
    }

    private void handleSelectKeys() {
        if (isKeyDown(2304)) {
            board.setState((byte) 62);
        } else if (isKeyDown(8256)) {
            board.setFacing(true);
            board.stepX();
            board.setState((byte) 3);
        } else if (isKeyDown(16416)) {
            // while a combo runs, advance it when the frame matches the weapon's next step
            if (board.isComboActive()) {
                // board must be a PlayerCharacter at runtime, or this cast throws
                // ClassCastException. comboIndex advances at most once per call, and only on the
                // exact frame listed for the current step of the weapon's kind.
                if (((PlayerCharacter) board).frameIndex == board.comboSteps[board.weapon.kind][board.comboIndex]) {
                    board.comboIndex++;
                }
            } else {
                board.setComboActive(true);
            }
        } else if (isKeyDown(4112)) {
            board.stepX();
            board.setState((byte) 2);
        } else if (!isKeyDown(16416) && !board.isComboActive()) {
            board.setState((byte) 1);
        }
    }

    private void handleSelectKeysAlt() {
        if (isKeyDown(2304)) {
            board.setState((byte) 63);
        } else if (isKeyDown(4112)) {
            board.setFacing(false);
            board.stepX();
            board.setState((byte) 2);
        } else if (isKeyDown(16416)) {
            if (board.isComboActive()) {
                if (((PlayerCharacter) board).frameIndex == board.comboSteps[board.weapon.kind][board.comboIndex]) {
                    board.comboIndex++;
                }
            } else {
                board.setComboActive(true);
            }
        } else if (isKeyDown(0x2040)) {
            board.stepX();
            board.setState((byte) 3);
        } else if (!isKeyDown(16416) && !board.isComboActive()) {
            board.setState((byte) 0);
        }
    }

    /**
     * Key 1 blocks the whole chain but not the 0x4020 check after it. The final empty branch
     * leaves the state as it was for unlisted keys.
     */
    private void handleDirectionalKeys() {
        if (!isKeyPressed(1)) {
            if (!isKeyPressed(2) && !isButtonPressed(null, 10)) {
                if (isKeyPressed(1028)) {
                    // Entering states 50 to 53 goes through resetCooldown first in this handler.
                    board.resetCooldown();
                    board.setState((byte) 50);
                } else if (!isKeyPressed(8) && !isButtonPressed(null, 11)) {
                    if (isKeyDown(4112)) {
                        board.stepX();
                    } else if (isKeyDown(8256)) {
                        board.setFacing(true);
                        board.stepX();
                        board.setState((byte) 7);
                    } else if (!isKeyPressed(128) && !isKeyPressed(2304) && !isKeyPressed(512) && !isKeyPressed(0x40000) && !isKeyPressed(0x20000)) {
                        // consumed without action
                    }
                } else {
                    board.resetCooldown();
                    board.setFacing(true);
                    board.setState((byte) 53);
                }
            } else {
                board.resetCooldown();
                board.setState((byte) 52);
            }
        }
        // This check sits outside the chain above. When 0x4020 (16416 in the other handlers) is
        // down, it overwrites whatever state the chain set this call, even when key 1 stopped the
        // chain.
        if (isKeyDown(0x4020)) {
            board.setState((byte) 22);
        }
    }

    private void handleDirectionalKeysAlt() {
        if (!isKeyPressed(1)) {
            if (!isKeyPressed(2) && !isButtonPressed(null, 10)) {
                if (isKeyPressed(1028)) {
                    board.resetCooldown();
                    board.setState((byte) 51);
                } else if (!isKeyPressed(8) && !isButtonPressed(null, 11)) {
                    if (isKeyDown(4112)) {
                        board.setFacing(false);
                        board.stepX();
                        board.setState((byte) 6);
                    } else if (isKeyDown(8256)) {
                        board.stepX();
                    } else if (!isKeyPressed(128) && !isKeyPressed(2304) && !isKeyPressed(512) && !isKeyPressed(0x40000) && !isKeyPressed(0x20000)) {
                        // consumed without action
                    }
                } else {
                    board.resetCooldown();
                    board.setState((byte) 53);
                }
            } else {
                board.resetCooldown();
                board.setFacing(false);
                board.setState((byte) 52);
            }
        }
        // Like handleDirectionalKeys, this runs after the chain, so state 23 wins over any state
        // set above.
        if (isKeyDown(0x4020)) {
            board.setState((byte) 23);
        }
    }

    /**
     * Unlike handleDirectionalKeys, key 1 is not checked here, and 4112/8256 change state without
     * calling stepX.
     */
    private void handleUpPress() {
        if (!isKeyPressed(2) && !isButtonPressed(null, 10)) {
            if (isKeyPressed(1028)) {
                board.resetCooldown();
                board.setState((byte) 50);
            } else if (!isKeyPressed(8) && !isButtonPressed(null, 11)) {
                if (isKeyDown(4112)) {
                    board.setState((byte) 6);
                } else if (isKeyDown(8256)) {
                    board.setFacing(true);
                    board.setState((byte) 7);
                }
            } else {
                board.resetCooldown();
                board.setFacing(true);
                board.setState((byte) 53);
            }
        } else {
            board.resetCooldown();
            board.setState((byte) 52);
        }
        if (isKeyDown(0x4020)) {
            board.setState((byte) 30);
        }
    }

    private void handleDownPress() {
        if (!isKeyPressed(2) && !isButtonPressed(null, 10)) {
            if (isKeyPressed(1028)) {
                board.resetCooldown();
                board.setState((byte) 51);
            } else if (!isKeyPressed(8) && !isButtonPressed(null, 11)) {
                if (isKeyDown(4112)) {
                    board.setFacing(false);
                    board.setState((byte) 6);
                } else if (isKeyDown(8256)) {
                    board.setState((byte) 7);
                }
            } else {
                board.resetCooldown();
                board.setState((byte) 53);
            }
        } else {
            board.setFacing(false);
            board.resetCooldown();
            board.setState((byte) 52);
        }
        if (isKeyDown(0x4020)) {
            board.setState((byte) 31);
        }
    }

    private void handleLeftPress() {
        if (!isKeyPressed(2) && !isButtonPressed(null, 10)) {
            if (isKeyPressed(1028)) {
                board.resetCooldown();
                board.setState((byte) 50);
            } else if (!isKeyPressed(8) && !isButtonPressed(null, 11)) {
                if (isKeyDown(4112)) {
                    board.stepX();
                } else if (isKeyDown(8256)) {
                    board.setFacing(true);
                    board.stepX();
                    board.setState((byte) 11);
                }
            } else {
                board.resetCooldown();
                board.setFacing(true);
                board.setState((byte) 53);
            }
        } else {
            board.resetCooldown();
            board.setState((byte) 52);
        }
        if (isKeyDown(0x4020)) {
            board.setState((byte) 24);
        }
    }

    private void handleRightPress() {
        if (!isKeyPressed(2) && !isButtonPressed(null, 10)) {
            if (isKeyPressed(1028)) {
                board.resetCooldown();
                board.setState((byte) 51);
            } else if (!isKeyPressed(8) && !isButtonPressed(null, 11)) {
                if (isKeyDown(4112)) {
                    board.setFacing(false);
                    board.stepX();
                    board.setState((byte) 10);
                } else if (isKeyDown(8256)) {
                    board.stepX();
                }
            } else {
                board.resetCooldown();
                board.setState((byte) 53);
            }
        } else {
            board.resetCooldown();
            board.setFacing(false);
            board.setState((byte) 52);
        }
        if (isKeyDown(0x4020)) {
            board.setState((byte) 25);
        }
    }

    private void handleFirePress() {
        if (!isKeyPressed(2) && !isButtonPressed(null, 10)) {
            if (isKeyPressed(1028)) {
                board.resetCooldown();
                board.setState((byte) 50);
            } else if (!isKeyPressed(8) && !isButtonPressed(null, 11)) {
                if (isKeyDown(4112)) {
                    board.setState((byte) 10);
                } else if (isKeyDown(8256)) {
                    board.setFacing(true);
                    board.setState((byte) 11);
                }
            } else {
                board.setFacing(true);
                board.setState((byte) 53);
            }
        } else {
            board.resetCooldown();
            board.setState((byte) 52);
        }
        if (isKeyDown(0x4020)) {
            board.setState((byte) 32);
        }
    }

    private void handleFireAlt() {
        if (!isKeyPressed(2) && !isButtonPressed(null, 10)) {
            if (isKeyPressed(1028)) {
                board.resetCooldown();
                board.setState((byte) 51);
            } else if (!isKeyPressed(8) && !isButtonPressed(null, 11)) {
                if (isKeyDown(4112)) {
                    board.setFacing(false);
                    board.setState((byte) 10);
                } else if (isKeyDown(8256)) {
                    board.setState((byte) 11);
                }
            } else {
                board.resetCooldown();
                board.setState((byte) 53);
            }
        } else {
            board.resetCooldown();
            board.setFacing(false);
            board.setState((byte) 52);
        }
        if (isKeyDown(0x4020)) {
            board.setState((byte) 33);
        }
    }

    /**
     * 4112 only steps, with no change of state or facing. Only 8256 switches to state 51.
     */
    private void handleStartKeys() {
        if (isKeyDown(4112)) {
            board.stepX();
        } else if (isKeyDown(8256)) {
            board.setFacing(true);
            board.stepX();
            board.setState((byte) 51);
        }
        if (isKeyDown(0x4020)) {
            board.setState((byte) 26);
        }
    }

    private void handleSoftKeys() {
        Object obj = null;
        // As in handleActionKeys, a true result from verifyString18 skips every key, including the
        // 0x4020 check.
        if (GameCanvas.verifyString18()) {
            return;
        }
        if (isKeyDown(4112)) {
            board.setFacing(false);
            board.stepX();
            board.setState((byte) 50);
        } else if (isKeyDown(8256)) {
            board.stepX();
        }
        if (isKeyDown(0x4020)) {
            board.setState((byte) 27);
        }
    }

    private void handleSoftKeysAlt() {
        if (isKeyDown(4112)) {
            board.setState((byte) 50);
        } else if (isKeyDown(8256)) {
            board.setFacing(true);
            board.setState((byte) 51);
        }
        if (isKeyDown(0x4020)) {
            board.setState((byte) 34);
        }
    }

    private void handleBackKeys() {
        if (isKeyDown(4112)) {
            board.setFacing(false);
            board.setState((byte) 50);
        } else if (isKeyDown(8256)) {
            board.setState((byte) 51);
        }
        if (isKeyDown(0x4020)) {
            board.setState((byte) 35);
        }
    }

    private void handleCancelKeys() {
        if (isKeyDown(4112)) {
            board.stepX();
        } else if (isKeyDown(8256)) {
            board.setFacing(true);
            board.stepX();
            board.setState((byte) 57);
        }
        if (isKeyDown(0x4020)) {
            board.setState((byte) 28);
        }
    }

    private void handleConfirmKeys() {
        if (isKeyDown(4112)) {
            board.setFacing(false);
            board.stepX();
            board.setState((byte) 56);
        } else if (isKeyDown(8256)) {
            board.stepX();
        }
        if (isKeyDown(0x4020)) {
            board.setState((byte) 29);
        }
    }

    private void handleConfirmAlt() {
        Object obj = null;
        // A true result from verifyString0 ends the call before any key is read.
        if (GameCanvas.verifyString0()) {
            return;
        }
        if (isKeyDown(4112)) {
            board.setState((byte) 56);
        } else if (isKeyDown(8256)) {
            board.setFacing(true);
            board.setState((byte) 57);
        }
        if (isKeyDown(0x4020)) {
            board.setState((byte) 36);
        }
    }

    private void handleExitKeys() {
        Object obj = null;
        if (GameCanvas.verifyString0()) {
            return;
        }
        if (isKeyDown(4112)) {
            board.setFacing(false);
            board.setState((byte) 56);
        } else if (isKeyDown(8256)) {
            board.setState((byte) 57);
        }
        if (isKeyDown(0x4020)) {
            board.setState((byte) 37);
        }
    }

    private void updateCamera() {
        // scrollTo runs first so that drawPlayerAtView subtracts the updated viewX and viewY.
        camera.scrollTo(board.worldX, board.worldY, board.direction, true);
        drawPlayerAtView();
    }

    // Converts the board's world position to view coordinates before drawing it.
    private void drawPlayerAtView() {
        ((PlayerCharacter) board).screenX = (short) (board.worldX - camera.viewX);
        ((PlayerCharacter) board).screenY = (short) (board.worldY - camera.viewY);
        // Screen position is world minus view. For example, worldX 300 with viewX 240 gives
        // screenX 60. Results outside the short range wrap.
        board.drawSprite(BaseCanvas.screenGraphics);
    }

    static void drawText(String text, int x, int y, Font font, int i3, int i4, int i5, int r, int g, int b, int anchor) {
        // Draws the text in the given font and colour with the clip reset to the whole screen.
        BaseCanvas.screenGraphics.setFont(font);
        // The full-screen clip stays in place afterwards, so later drawing on screenGraphics is no
        // longer limited by an earlier clip.
        BaseCanvas.screenGraphics.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
        BaseCanvas.screenGraphics.setColor(r, g, b);
        BaseCanvas.screenGraphics.drawString(text, x, y, anchor);
    }

    public void playMusic(byte background) {
        // Loads the MIDI track for the given id into a looping player, replacing the previous one.
        if (!platformerMode) {
            return;
        }

        InputStream inputStream = null;
        // Ids not listed here (9, 11, 13 to 19, above 20, negatives) leave inputStream null.
        switch (background) {
            case 0:
                inputStream = GameCanvas.openResource(getClass(), "/save.mid");
                break;
            case 1:
            case 2:
                inputStream = GameCanvas.openResource(getClass(), "/one.mid");
                break;
            case 3:
            case 4:
                inputStream = GameCanvas.openResource(getClass(), "/two.mid");
                break;
            case 5:
            case 6:
                inputStream = GameCanvas.openResource(getClass(), "/three.mid");
                break;
            case 7:
            case 8:
            case 12:
                inputStream = GameCanvas.openResource(getClass(), "/four.mid");
                break;
            case 10:
                inputStream = GameCanvas.openResource(getClass(), "/boss.mid");
                break;
            case 20:
                inputStream = GameCanvas.openResource(getClass(), "/menu.mid");
                break;
        }

        // The old player is closed before the new one is made, so at most one is held. The gc call
        // lets its memory be reclaimed before the next track loads.
        if (musicPlayer != null) {
            musicPlayer.close();
            musicPlayer = null;
            System.gc();
        }

        try {
            // A null stream makes createPlayer throw IllegalArgumentException. An unlisted id
            // therefore ends with the old music closed and musicPlayer null.
            musicPlayer = Manager.createPlayer(inputStream, "audio/midi");
            // -1 loops the track without end. The player is realized and prefetched here, but
            // never started.
            musicPlayer.setLoopCount(-1);
            musicPlayer.realize();
            musicPlayer.prefetch();
        } catch (Exception ex) {
            // Every failure is swallowed. If realize or prefetch throws, musicPlayer keeps the
            // player that did not finish loading.
            ex.toString();
        }
    }

    /**
     * Switches to state 77 with the given menu index and clears savedState.
     */
    public void setStage(int i) {
        super.currentState = 77;
        menuIndex = i;
        savedState = 0;

        if (super.currentState != 2048) {
            super.lastState = super.currentState;
        }
    }

}

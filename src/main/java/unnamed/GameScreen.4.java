package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Main game canvas extending BaseCanvas.
 * Handles loading, story dialog scenes, combo input and credits drawing.
 */
public class GameScreen extends game.engine.core.BaseCanvas {

  /** Chooses the state entered once the loading bar is full. */
  private static boolean allowSpecial = true;
  int margin = 10;
  int drawX = 0;
  int drawY = 0;
  int boxX = 0;
  int boxY = 0;
  /**
   * Rows of the current dialog page revealed so far.
   */
  private int charIndex;
  /** Resource loader for sprites, images, and data. */
  game.engine.core.ResourceLoader resources = new game.engine.core.ResourceLoader();
  Image[] images = null;
  /**
   * updateScene step: 0 backdrop forward, 1 dialog, 2 backdrop back, 3 fight.
   */
  private int phase;
  private int frame;
  private int textColor;
  private int lineIndex;
  private int waitTicks;
  private String[] lines;
  /** True when the dialog text has finished or is skipped. */
  boolean textDone;
  int[] sequence;
  /**
   * Index of the next expected key in sequence.
   */
  int score;
  // Combo tables used against a Chaser, chosen by weapon kind.
  // Each entry: {playerSeq, enemySeq, comboLength, layer, offsetX, offsetY, effectType}
  private final int[][] tableFaceC;
  private final int[][] tableFaceD;
  private final int[][] tableFaceA;
  private final int[][] tableFaceB;
  // Combo tables used against a Brute, chosen by weapon kind
  private final int[][] tableHitC;
  private final int[][] tableHitD;
  private final int[][] tableHitA;
  private final int[][] tableHitB;
  // Combo table used against any other Enemy
  private final int[][] tableShared;
  // Currently active combo table
  private int[][] currentTable;
  static int[][] activeLayout;
  // Layout set after a finished combo against a Chaser
  private final int[][] pathTableA;
  static final int[][] defaultTable = { {0, 50} };
  // Animation frames of each key shown in the sequence
  int[] spriteFrames;
  int[] spriteStates;
  int frameCounter;
  game.engine.core.ResourceLoader nextScreen;
  public static game.engine.core.Sprite[] roleSprites = new game.engine.core.Sprite[2];
  static game.engine.core.Sprite[] menuSprites = new game.engine.core.Sprite[6];
  static game.engine.core.Sprite ballSprite;
  public static MapRenderer camera;
  public static Player2 board;
  public static Vector enemyList;
  /** Active effect list. */
  public static Vector bulletList;
  /** Image shown above the loading bar. */
  private Image introLogo;
  static game.engine.core.Sprite lightSprite;
  static Image slotSprite;
  /** Tile image drawn at the bottom of the screen. */
  static Image tileImage;
  static game.engine.core.Sprite buttonSprite;
  /** Loading bar length in pixels. */
  int introTimer;
  public static game.engine.core.Sprite actionButtons;
  public static game.engine.core.Sprite backdrop;
  /**
   * Computed once at class load, from the font BaseCanvas holds at that moment.
   */
  static int halfHeight = game.engine.core.BaseCanvas.font.getHeight() / 2;
  private int idleTicks;
  private int lineStep;
  /** Current frame of the credits sprite animation. */
  private int frameIndex;
  // Frame count before each page flip, indexed by lineStep
  private final int[] cursorSlots;
  game.engine.core.DialogBox currentPage;
  String[] creditLines;
  game.engine.core.Sprite creditSprite;
  // First line is shown after the credits end
  String[] fallbackLines;
  int animTick;
  /**
   * updateAttack stage: 0 build sequence, 1 read keys, 2 failure, 3 play a finished row.
   */
  int attackStage;
  int attackIndex;
  boolean timerExpired;
  boolean inputPending;
  /**
   * True while a finished row plays. The board then ticks and draws its weapon instead of idling.
   */
  boolean paused;
  long timerStart;
  private static boolean transitionReady = false;
  private static boolean stageFlag = false;

  /** Draws the loading screen progressively and changes state when done. */
  private void drawLoadingFrames() {
    // Archives are opened on separate frames, at most two per frame, between progress images.
    // Below width 240: menu on frame 9, role on 10, loading on 14, ball and lights on 15, weapon
    // on 25. On frame 25 the counter also resets and the state changes. From width 240 the bounds
    // are 5, 20 and 35. images needs at least four entries.
    int phase1End = 10;
    int phase2End = 15;
    int phase3End = 25;
    if (game.engine.core.BaseCanvas.width >= 240) {
      phase1End = 5;
      phase2End = 20;
      phase3End = 35;
    }
    game.engine.core.BaseCanvas.graphics.setColor(0xFFFFFF);
    game.engine.core.BaseCanvas.graphics.fillRect(0, 0, game.engine.core.BaseCanvas.width, game.engine.core.BaseCanvas.height);
    frameCounter = frameCounter + 1;
    if (frameCounter >= 1 && frameCounter <= phase1End) {
      if (frameCounter == phase1End) {
        resources.open("/role");
        roleSprites[0] = new game.engine.core.Sprite(resources, 0);
        roleSprites[0].setImage(resources.getImage(6));
        roleSprites[1] = new game.engine.core.Sprite(resources, 7);
        roleSprites[1].setImage(resources.getImage(13));
        resources.close();
      } else if (frameCounter == phase1End - 1) {
        resources.open("/menu");
        menuSprites[0] = new game.engine.core.Sprite(resources, 8);
        menuSprites[0].setImage(resources.getImage(14));
        menuSprites[1] = new game.engine.core.Sprite(resources, 18);
        menuSprites[1].setImage(resources.getImage(24));
        menuSprites[2] = new game.engine.core.Sprite(resources, 25);
        menuSprites[2].setImage(resources.getImage(31));
        resources.close();
      }
      game.engine.core.BaseCanvas.graphics.drawImage(images[1], game.engine.core.BaseCanvas.width / 2,
          game.engine.core.BaseCanvas.height / 2, 3);
    } else if (frameCounter <= phase2End) {
      if (frameCounter == phase2End) {
        resources.open("/ball");
        ballSprite = new game.engine.core.Sprite(resources, 0);
        ballSprite.setImage(resources.getImage(6));
        resources.close();
        resources.open("/lights");
        lightSprite = new game.engine.core.Sprite(resources, 0);
        lightSprite.setImage(resources.getImage(6));
        resources.close();
      } else if (frameCounter == phase2End - 1) {
        resources.open("/loading");
        // drawSlideIn draws introLogo, so this load must happen before it runs.
        introLogo = resources.getImage(0);
        resources.close();
      }
      int unusedSpacing = 25;
      game.engine.core.BaseCanvas.graphics.drawImage(images[2], game.engine.core.BaseCanvas.width / 2,
          game.engine.core.BaseCanvas.height / 2 + 0, 3);
      game.engine.core.BaseCanvas.graphics.drawImage(images[0], 0, 0, 0);
    } else if (frameCounter <= phase3End) {
      if (frameCounter == phase3End) {
        resources.open("/weapon");
        slotSprite = resources.getImage(28);
        tileImage = resources.getImage(29);
        resources.close();
      }
      game.engine.core.BaseCanvas.graphics.drawImage(images[3], game.engine.core.BaseCanvas.width / 2,
          game.engine.core.BaseCanvas.height / 2, 3);
    }
    if (frameCounter >= phase3End) {
      frameCounter = 0;
      changeState(0x10000);
    }
  }

  /** Returns true once the 3-second input window has run out, then restarts the timer. */
  private boolean checkTimeout() {
    // Expiry is reported one call late. The call that first sees more than 3000 ms only sets
    // timerExpired and returns false. The next call returns true and restarts the timer from now.
    if (timerExpired) {
      Object unused1 = null;
      long unused2 = 0L;
      Object unused3 = null;
      timerStart = GameCanvas.nowMillis();
      timerExpired = false;
      return true;
    } else {
      Object unused1 = null;
      long unused2 = 0L;
      Object unused3 = null;
      if (GameCanvas.nowMillis() - timerStart > 3000L) {
        timerExpired = true;
        return false;
      } else {
        return false;
      }
    }
  }

  /** Draws the story scene: backdrop animation, dialog pages, then the combo fight. */
  private void updateScene() {
    String label1 = GameCanvas.toggleLabels[4];
    String label2 = GameCanvas.toggleLabels[5];
    game.engine.core.BaseCanvas.graphics.setColor(0);
    game.engine.core.BaseCanvas.graphics.fillRect(0, 0, game.engine.core.BaseCanvas.width, game.engine.core.BaseCanvas.height);
    // Masking with 0xFF keeps the frame argument in 0..255 while animTick keeps counting.
    buttonSprite.draw(game.engine.core.BaseCanvas.width / 2, game.engine.core.BaseCanvas.height / 2, 40, animTick++ & 0xFF, 0, game.engine.core.BaseCanvas.graphics);
    switch (phase) {
      case 0:
        backdrop.draw(game.engine.core.BaseCanvas.width / 2, game.engine.core.BaseCanvas.height / 2, 0, frame,
            0, game.engine.core.BaseCanvas.graphics);
        int length = backdrop.frames[0].length;
        // Plays the backdrop forward once and holds its last frame. Only map 13 shows the dialog;
        // other maps go straight to reverse playback.
        if (++frame >= length) {
          frame = length - 1;
          if (camera.currentMapId == 13) {
            phase = 1;
          } else {
            phase = 2;
            textDone = true;
          }
          currentPage.show(lines[0], drawX, drawY, game.engine.core.BaseCanvas.font);
          textColor = 0xF7FF88;
        }
        break;
      case 1:
        backdrop.draw(game.engine.core.BaseCanvas.width / 2, game.engine.core.BaseCanvas.height / 2, 0, frame,
            0, game.engine.core.BaseCanvas.graphics);
        if (!textDone) {
          drawFloor();
          // drawFloor leaves a narrow clip, so the full-screen clip is restored before the label
          // and dialog are drawn.
          game.engine.core.BaseCanvas.graphics.setClip(0, 0, game.engine.core.BaseCanvas.width, game.engine.core.BaseCanvas.height);
          if (lineIndex == lines.length - 1) {
            game.engine.core.BaseCanvas.graphics.setColor(0xFF0000);
            drawText(label2, game.engine.core.BaseCanvas.width / 2, game.engine.core.BaseCanvas.height - 75 + halfHeight,
                game.engine.core.BaseCanvas.font, 32, 78, 76, 0xFF, 0, 0, 33);
          } else {
            game.engine.core.BaseCanvas.graphics.setColor(0xFF);
            drawText(label1, game.engine.core.BaseCanvas.width / 2, game.engine.core.BaseCanvas.height - 75 + halfHeight,
                game.engine.core.BaseCanvas.font, 32, 78, 76, 0x86, 0xE4, 0xE1, 33);
          }
          currentPage.draw(game.engine.core.BaseCanvas.graphics, boxX, boxY, 0, textColor);
          if (!game.engine.core.BaseCanvas.isKeyDown(0x4020) && !checkInput(label1, 4)) {
            break;
          }
          // A charPos on a row boundary puts no text on that row, so row-1 is the last filled row.
          // With 10 columns, charPos 20 gives 1 and charPos 25 gives 2. Each press reveals one
          // more row until charIndex reaches it; the next press moves to the next line.
          int column = currentPage.charPos % currentPage.columns;
          int row = currentPage.charPos / currentPage.columns;
          int targetRow = column == 0 ? row - 1 : row;
          if (charIndex >= targetRow) {
            lineIndex = lineIndex + 1;
            if (lineIndex >= lines.length) {
              phase = 2;
              lineIndex = 0;
              textDone = true;
            } else {
              // Line 1 is drawn in red; all other lines use line 0's colour.
              if (lineIndex == 1) {
                textColor = 0xFF0000;
              } else {
                textColor = 0xF7FF88;
              }
              currentPage.show(lines[lineIndex], game.engine.core.BaseCanvas.width - 20, 140,
                  game.engine.core.BaseCanvas.font);
            }
          } else {
            charIndex++;
            currentPage.setTyping(true);
          }
        } else if (++waitTicks > 30) {
          waitTicks = 0;
          phase = 2;
        }
        break;
      case 2:
        backdrop.draw(game.engine.core.BaseCanvas.width / 2, game.engine.core.BaseCanvas.height / 2, 0, frame,
            0, game.engine.core.BaseCanvas.graphics);
        if (--frame <= 0) {
          phase = 3;
        }
        break;
      case 3:
        // Until transitionReady is set, the fight is not drawn and setStage(0) is called every
        // frame.
        if (!transitionReady) {
          setStage(0);
          break;
        }
        // Drawing order sets layering: units, then the board and weapon, then the sequence, with
        // effects on top.
        paintUnits(game.engine.core.BaseCanvas.graphics);
        board.paint(game.engine.core.BaseCanvas.graphics);
        if (paused) {
          board.tickWeapon();
          board.drawWeapon(game.engine.core.BaseCanvas.graphics);
        } else {
          board.tickIdle();
        }
        updateAttack();
        drawSequence();
        paintEffects(game.engine.core.BaseCanvas.graphics);
        break;
    }
  }

  /** Fills the input sequence array with random key values (1-9). */
  private void fillRandomSequence(int count) {
    // updateAttack reads sequence[score] on the first key press, so count must be at least 1.
    sequence = new int[count];
    for (int index = 0; index < count; index++) {
      // nextInt() % 9 lies in -8..8, so its absolute value is 0..8 and the result is 1..9,
      // matching the key codes in updateAttack. Math.abs never sees Integer.MIN_VALUE here.
      sequence[index] = Math.abs(Enemy2.random.nextInt() % 9) + 1;
    }
  }

  /** Selects the combo table used against a Chaser, by the board's weapon kind. */
  private void selectFaceTable() {
    // A kind outside 0..3 leaves currentTable as it was.
    switch (board.weapon.kind) {
      case 0:
        currentTable = tableFaceA;
        break;
      case 1:
        currentTable = tableFaceB;
        break;
      case 2:
        currentTable = tableFaceC;
        break;
      case 3:
        currentTable = tableFaceD;
        break;
    }
  }

  /** Selects the combo table used against a Brute, by the board's weapon kind. */
  private void selectHitTable() {
    switch (board.weapon.kind) {
      case 0:
        currentTable = tableHitA;
        break;
      case 1:
        currentTable = tableHitB;
        break;
      case 2:
        currentTable = tableHitC;
        break;
      case 3:
        currentTable = tableHitD;
        break;
    }
  }

  /** Selects the combo table used against any other Enemy. */
  private void selectSharedTable() {
    // Every kind maps to the same table. A kind outside 0..3 leaves currentTable unchanged.
    switch (board.weapon.kind) {
      case 0:
        currentTable = tableShared;
        break;
      case 1:
        currentTable = tableShared;
        break;
      case 2:
        currentTable = tableShared;
        break;
      case 3:
        currentTable = tableShared;
        break;
    }
  }

  /** Combo state machine: builds a key sequence, reads input, then plays the hit or the failure. */
  private void updateAttack() {
    switch (attackStage) {
      case 0:
        // Only the first element of enemyList takes part, so the list must not be empty. Chaser
        // and Brute are tested before Enemy, so they keep their own tables even if they are also
        // Enemy instances.
        if (enemyList.elementAt(0) instanceof Chaser) {
          selectFaceTable();
        } else if (enemyList.elementAt(0) instanceof Brute) {
          selectHitTable();
        } else if (enemyList.elementAt(0) instanceof Enemy) {
          selectSharedTable();
        }
        // Column 2 of the current row gives the sequence length. The slot animation arrays are
        // sized to match and start at frame 0.
        fillRandomSequence(currentTable[attackIndex][2]);
        attackStage = 1;
        Object unused1 = null;
        long unused2 = 0L;
        Object unused3 = null;
        timerStart = GameCanvas.nowMillis();
        int length = sequence.length;
        spriteFrames = new int[length];
        spriteStates = new int[length];
        break;
      case 1:
        // Expiry only queues the failure stage. A key pressed in the same frame is still judged,
        // and finishing the sequence here moves to stage 3 instead.
        if (checkTimeout()) {
          attackStage = 2;
        }
        int chosen = 0;
        // Masks are tested from the lowest up, and only the first key held counts this frame. A
        // mask of 2 to the power k maps to code k, e.g. 16 gives 4.
        if (game.engine.core.BaseCanvas.isKeyDown(2)) {
          chosen = 1;
          inputPending = true;
        } else if (game.engine.core.BaseCanvas.isKeyDown(4)) {
          chosen = 2;
          inputPending = true;
        } else if (game.engine.core.BaseCanvas.isKeyDown(8)) {
          chosen = 3;
          inputPending = true;
        } else if (game.engine.core.BaseCanvas.isKeyDown(16)) {
          chosen = 4;
          inputPending = true;
        } else if (game.engine.core.BaseCanvas.isKeyDown(32)) {
          chosen = 5;
          inputPending = true;
        } else if (game.engine.core.BaseCanvas.isKeyDown(64)) {
          chosen = 6;
          inputPending = true;
        } else if (game.engine.core.BaseCanvas.isKeyDown(128)) {
          chosen = 7;
          inputPending = true;
        } else if (game.engine.core.BaseCanvas.isKeyDown(256)) {
          chosen = 8;
          inputPending = true;
        } else if (game.engine.core.BaseCanvas.isKeyDown(512)) {
          chosen = 9;
          inputPending = true;
        }
        if (inputPending) {
          // On a match the slot is cleared to 0, so drawSequence plays its cleared animation. On a
          // miss the slot is marked 10 and the failure stage follows.
          if (sequence[score] == chosen) {
            sequence[score] = 0;
            score = score + 1;
            if (score >= sequence.length) {
              score = 0;
              paused = true;
              attackStage = 3;
              board.setFrameSet(currentTable[attackIndex][0]);
              ((Enemy2) enemyList.elementAt(0)).setFrameSet(currentTable[attackIndex][1]);
              board.setLayer(currentTable[attackIndex][3]);
              int unusedA = 0;
              int unusedB = 0;
              int spawnX;
              int spawnY;
              if (board.facingRight) {
                // The effect spawns at the enemy's draw position, shifted by column 4 toward the
                // board's facing and raised by column 5, then moved into world coordinates by the
                // camera scroll. Example: drawX 100 with offset 20 gives 120 facing right and 80
                // facing left.
                spawnX = ((Enemy2) enemyList.elementAt(0)).drawX + currentTable[attackIndex][4];
                spawnY = ((Enemy2) enemyList.elementAt(0)).drawY - currentTable[attackIndex][5];
              } else {
                spawnX = ((Enemy2) enemyList.elementAt(0)).drawX - currentTable[attackIndex][4];
                spawnY = ((Enemy2) enemyList.elementAt(0)).drawY - currentTable[attackIndex][5];
              }
              int worldX = spawnX + camera.getScrollX();
              int worldY = spawnY + camera.getScrollY();
              Effect effect = new Effect(worldX, worldY, board.facing, (byte) 9);
              effect.setSprite((byte) currentTable[attackIndex][6]);
              bulletList.addElement(effect);
            }
          } else {
            sequence[score] = 10;
            attackStage = 2;
          }
          inputPending = false;
        }
        break;
      case 2:
        changeState(256);
        paused = false;
        Enemy2.spawned = false;
        attackIndex = 0;
        board.attackWithDamage(((Enemy2) enemyList.elementAt(0)).attack);
        if (board.facingRight) {
          board.setState((byte) 45);
        } else {
          board.setState((byte) 44);
        }
        // On failure the enemy regains 30% of its maxValue. Multiplying before dividing keeps
        // integer precision: maxValue 55 adds 16.
        if ((Enemy2) enemyList.elementAt(0) instanceof Chaser) {
          if (((Enemy2) enemyList.elementAt(0)).facingRight) {
            ((Chaser) enemyList.elementAt(0)).setState((byte) 19);
          } else {
            ((Chaser) enemyList.elementAt(0)).setState((byte) 18);
          }
          ((Enemy2) enemyList.elementAt(0)).energy += ((Enemy2) enemyList.elementAt(0)).maxValue * 3 / 10;
          ((Chaser) enemyList.elementAt(0)).ready = true;
        } else if ((Enemy2) enemyList.elementAt(0) instanceof Brute) {
          if (((Enemy2) enemyList.elementAt(0)).facingRight) {
            ((Brute) enemyList.elementAt(0)).setState((byte) 3);
          } else {
            ((Brute) enemyList.elementAt(0)).setState((byte) 2);
          }
          ((Enemy2) enemyList.elementAt(0)).energy += ((Enemy2) enemyList.elementAt(0)).maxValue * 3 / 10;
          ((Brute) enemyList.elementAt(0)).ready = true;
        } else if ((Enemy2) enemyList.elementAt(0) instanceof Enemy) {
          if (((Enemy2) enemyList.elementAt(0)).facingRight) {
            ((Enemy) enemyList.elementAt(0)).setState((byte) 3);
          } else {
            ((Enemy) enemyList.elementAt(0)).setState((byte) 2);
          }
          ((Enemy2) enemyList.elementAt(0)).energy += ((Enemy2) enemyList.elementAt(0)).maxValue * 3 / 10;
          ((Enemy) enemyList.elementAt(0)).ready = true;
        }
        // Phase 0 replays the scene from the backdrop animation. attackIndex is already 0, so the
        // next fight starts at the table's first row.
        attackStage = 0;
        sequence = null;
        score = 0;
        phase = 0;
        break;
      case 3:
        // Waits for the board's animation to reach its last frame before the next row builds its
        // sequence. After the last row the combo ends and the enemy is set to state 42.
        if (((TileMapActor) board).frameIndex == board.frameCount - 1) {
          attackStage = 0;
          attackIndex = attackIndex + 1;
          if (attackIndex >= currentTable.length) {
            paused = false;
            Enemy2.spawned = false;
            attackIndex = 0;
            board.resetWeapon();
            sequence = null;
            score = 0;
            phase = 0;
            changeState(0x70);
            if (board.facingRight) {
              board.setState((byte) 0);
            } else {
              board.setState((byte) 1);
            }
            if ((Enemy2) enemyList.elementAt(0) instanceof Chaser) {
              ((Chaser) enemyList.elementAt(0)).setState((byte) 42);
              // Only a Chaser leaves a layout set, and not on map 158. Every other ending clears
              // activeLayout and changes state to 256.
              activeLayout = pathTableA;
              if (camera.currentMapId == 158) {
                activeLayout = (int[][]) null;
                changeState(256);
              }
            } else if ((Enemy2) enemyList.elementAt(0) instanceof Brute) {
              ((Brute) enemyList.elementAt(0)).setState((byte) 42);
              activeLayout = (int[][]) null;
              changeState(256);
            } else if ((Enemy2) enemyList.elementAt(0) instanceof Enemy) {
              ((Enemy) enemyList.elementAt(0)).setState((byte) 42);
              activeLayout = (int[][]) null;
              changeState(256);
            }
          }
        }
        break;
    }
  }

  /** Draws the current key sequence near the top of the screen. */
  private void drawSequence() {
    if (sequence == null) {
      return;
    }
    int length = sequence.length;
    int unusedIndex = 0;
    // Slots are 50 px apart and centred on width/2. Three keys start at width/2-50, giving -50, 0,
    // +50. Four keys add centerAdjust 25 and start at width/2-75, giving -75, -25, +25, +75.
    int centerAdjust = length % 2 != 0 ? 0 : 25;
    int startX = game.engine.core.BaseCanvas.width / 2 - (length / 2 * 50 - centerAdjust);
    int offsetX = 0;
    int i = 0;
    int count = 0;
    while (i < length) {
      int direction = sequence[i];
      // Cleared slots play frame set 29 once and hold its last frame. Pending slots loop set 28
      // from frame 1 and overlay set 30 plus the code, so codes 1..9 use sets 31..39 and the miss
      // mark 10 uses set 30.
      if (direction == 0) {
        buttonSprite.draw(startX + offsetX, 80, 29,
            spriteStates[i], 0, game.engine.core.BaseCanvas.graphics);
        if (++spriteStates[i] >= buttonSprite.frames[29].length) {
          spriteStates[i] = buttonSprite.frames[29].length - 1;
        }
      } else {
        buttonSprite.draw(startX + offsetX, 80, 28,
            spriteFrames[i], 0, game.engine.core.BaseCanvas.graphics);
        if (direction == 10) {
          buttonSprite.draw(startX + offsetX, 80, 30, 0, 0, game.engine.core.BaseCanvas.graphics);
        } else {
          buttonSprite.draw(startX + offsetX, 80, 30
              + sequence[i], 0, 0, game.engine.core.BaseCanvas.graphics);
        }
        if (++spriteFrames[i] >= buttonSprite.frames[28].length) {
          spriteFrames[i] = 1;
        }
      }
      offsetX += 50;
      i++;
    }
  }

  /** Draws the loading image with a red progress bar, then changes state. */
  private void drawSlideIn() {
    game.engine.core.BaseCanvas.graphics.setColor(0);
    game.engine.core.BaseCanvas.graphics.fillRect(0, 0, game.engine.core.BaseCanvas.width, game.engine.core.BaseCanvas.height);
    game.engine.core.BaseCanvas.graphics.drawImage(introLogo, game.engine.core.BaseCanvas.width / 2,
        game.engine.core.BaseCanvas.height / 2, 3);
    int lineY = introLogo.getHeight() / 2 + game.engine.core.BaseCanvas.height / 2 + 1;
    game.engine.core.BaseCanvas.graphics.setColor(0);
    game.engine.core.BaseCanvas.graphics.drawLine(0, lineY, game.engine.core.BaseCanvas.width, lineY);
    game.engine.core.BaseCanvas.graphics.setColor(0xFF0000);
    game.engine.core.BaseCanvas.graphics.drawLine(0, lineY, introTimer, lineY);
    // The bar grows 10 px per frame and calls updateSceneState while it is at most 150 px. The
    // state changes once the length reaches width-6, never below 160 px. At width 240 that happens
    // at 240 px.
    introTimer += 10;
    if (introTimer <= 150) {
      updateSceneState();
    } else if (introTimer >= game.engine.core.BaseCanvas.width - 6) {
      introTimer = 0;
      if (allowSpecial) {
        changeState(0x10);
      } else {
        changeState(128);
      }
    }
  }

  /** Scrolls through credit text lines using the credits background sprite. */
  private void drawCredits() {
    String label = GameCanvas.toggleLabels[4];
    game.engine.core.BaseCanvas.graphics.setColor(0);
    game.engine.core.BaseCanvas.graphics.fillRect(0, 0, game.engine.core.BaseCanvas.width, game.engine.core.BaseCanvas.height);
    game.engine.core.BaseCanvas.graphics.setColor(0xFFFFFF);
    game.engine.core.BaseCanvas.graphics.drawString(label, game.engine.core.BaseCanvas.width / 2, game.engine.core.BaseCanvas.height - 5, 33);
    creditSprite.draw(0, 0, lineStep, frameIndex, 0, game.engine.core.BaseCanvas.graphics);
    if (game.engine.core.BaseCanvas.width == 176) {
      currentPage.setFontSize(30);
      currentPage.draw(game.engine.core.BaseCanvas.graphics, 20, 150, 0, 0xFFFFFF);
    } else {
      if (game.engine.core.BaseCanvas.width == 320) {
        currentPage.setFontSize(30);
      }
      currentPage.draw(game.engine.core.BaseCanvas.graphics, 20, 190, 0, 0xFFFFFF);
    }
    currentPage.advance(1);
    if (++frameIndex >= creditSprite.frames[lineStep].length) {
      frameIndex = creditSprite.frames[lineStep].length - 1;
    }
    // Because of short-circuit evaluation, idleTicks only counts frames where the page is fully
    // revealed or fits on one row. The page flips when that count reaches a multiple of
    // cursorSlots[lineStep], so every entry must be nonzero; a zero divisor throws
    // ArithmeticException.
    if ((currentPage.revealedCount == currentPage.charPos - currentPage.columns 
	|| currentPage.charPos <= currentPage.columns) && 
        ++idleTicks % cursorSlots[lineStep] == 0) {
      lineStep = lineStep + 1;
      if (lineStep < creditLines.length) {
        currentPage.show(creditLines[lineStep], game.engine.core.BaseCanvas.width - 40, 78,
            game.engine.core.BaseCanvas.font);
      } else {
        creditLines = null;
        creditSprite = null;
        lineStep = 0;
        idleTicks = 0;
        currentPage.show(fallbackLines[0], game.engine.core.BaseCanvas.width - 80, 80,
            game.engine.core.BaseCanvas.font);
        changeState(52);
      }
    }
    // A key press flips the page at once and restarts the idle count. After the last line the
    // credit data is released and the first fallback line is shown.
    if (game.engine.core.BaseCanvas.isKeyDown(0x4020) || checkInput(label, 3)) {
      idleTicks = 0;
      lineStep = lineStep + 1;
      if (lineStep < creditLines.length) {
        currentPage.show(creditLines[lineStep], game.engine.core.BaseCanvas.width - 40, 78,
            game.engine.core.BaseCanvas.font);
      } else {
        creditLines = null;
        creditSprite = null;
        lineStep = 0;
        idleTicks = 0;
        currentPage.show(fallbackLines[0], game.engine.core.BaseCanvas.width - 80, 80,
            game.engine.core.BaseCanvas.font);
        changeState(52);
      }
    }
  }

  /** Draws the floor base tiles and action button sprites at screen bottom. */
  private void drawFloor() {
    // The floor band is 59 px tall, starts 63 px above the bottom and is inset by margin on both
    // sides. width/24+1 columns cover a partial last tile: at width 176 that is 8 tiles (192 px),
    // cut by the clip at 166. Three 24 px rows overflow the band and are clipped too.
    game.engine.core.BaseCanvas.graphics.setClip(margin, game.engine.core.BaseCanvas.height - 63, game.engine.core.BaseCanvas.width - 2 * margin, 59);
    for (int col = 0; col < game.engine.core.BaseCanvas.width / 24 + 1; col++) {
      for (int row = 0; row < 3; row++) {
        game.engine.core.BaseCanvas.graphics.drawImage(this.tileImage, margin + 24 * col,
            game.engine.core.BaseCanvas.height - 63 + 24 * row, 0);
      }
    }
    actionButtons.draw(game.engine.core.BaseCanvas.width / 2, game.engine.core.BaseCanvas.height, 49, 0,
        game.engine.core.BaseCanvas.graphics);
  }
}

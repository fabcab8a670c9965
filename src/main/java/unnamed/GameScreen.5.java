package unnamed;

import game.engine.core.BaseCanvas;
import game.engine.core.DialogBox;
import game.engine.core.ResourceLoader;
import game.engine.core.Sprite;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class GameScreen extends BaseCanvas {
   private static final byte MENU_LIMIT = 80;
   private static boolean loadedFlag = false;
   private static int touchX = 0;
   private static int touchY = 0;
   int drawX = 0;
   int drawY = 0;
   int boxX = 0;
   int boxY = 0;
   ResourceLoader resources = new ResourceLoader();
   Image[] images = null;
   private int frame;
   private String[] helpText;
   static int[][] activeLayout;
   private int[] spawnOrder;
   private int pendingKey;
   private int cursorRow;
   private int blinkFrame;
   static int frameCounter2;
   static short stageNumber = 0;
   String[] labelText;
   static byte difficulty;
   String[] helpLabels;
   private int[] pixelBuffer;
   boolean active;
   static boolean gameOver;
   public static MapRenderer camera;
   public static Player2 board;
   public static GoodsList itemMenu;
   public static Vector enemyList;
   public static Vector bulletList;
   public static Vector effectList;
   public static Vector itemList;
   public static Vector effects;
   private Sprite backgroundSprite;
   private final byte mode;
   static boolean effectsOn;
   private byte fadeOffset;
   private Image background;
   private Image fadeImage;
   private int alphaMask;
   private int fadeAlpha;
   private byte bgScroll;
   private byte menuSelection;
   static Sprite buttonSprite;
   int introTimer;
   private byte introStage;
   short hudOffset;
   Image backBuffer;
   private final byte bulletTimeout;
   Player musicPlayer;
   byte musicTrack;
   private int curtainOffset;
   static int halfHeight;
   DialogBox currentPage;
   String[] creditLines;
   Sprite creditSprite;
   int attackStage;
   static short[][] levelMapE;
   private static boolean canStart;

   private void tickPlay() {
      String skipLabel = GameCanvas.toggleLabels[4];
      // The camera follows the player only outside states 0-3 and 68-71, the states the tutorial
      // steps below wait on. Adding a tutorial state here keeps the view fixed while it runs.
      if (board.state != 1 && board.state != 0 && board.state != 2 && board.state != 3 && board.state != 68 && board.state != 69 && board.state != 70 && board.state != 71) {
         this.updateCamera();
      }

      camera.paint(graphics);
      board.drawPlayer(graphics, frameCounter2);
      this.paintEffects(graphics);
      this.drawHud(graphics);
      this.drawFloor();
      if (this.cursorRow >= 11) {
         // Drawn once the tutorial reaches the text-only steps, where the label also works as a
         // tap target.
         drawText(skipLabel, width / 2, height - 75 + halfHeight, font, 32, 78, 76, 134, 228, 225, 33);
      }

      this.currentPage.draw(graphics, this.boxX, this.boxY, 0, 16252808);
      // The touch box is 42x44 pixels, centred on the player's screenX and spanning screenY-122 to
      // screenY-78. For example, screenX 120 and screenY 200 give x 99..141, y 78..122. This
      // covers the hint button drawn at screenY-85.
      boolean touched = isTouchIn(touchX, touchY, ((TileMapActor)board).screenX - 21, ((TileMapActor)board).screenY - 100 - 22, 42, 44);
      // Tutorial: each step waits for its input, then shows the next hint
      switch(this.pendingKey) {
         case 0:
            this.pendingKey = 1;
            this.cursorRow = 0;
            this.currentPage.drawText(GameCanvas.helpTexts[this.cursorRow], this.drawX, this.drawY, font);
            break;
         case 1:
            switch(this.cursorRow) {
               case 0:
                  // cursorRow indexes GameCanvas.helpTexts, which therefore needs an entry for
                  // every step shown, 0 through 13.
                  if (isKeyPressed(1028) || touched) {
                     board.setState((byte)7);
                     this.cursorRow = 1;
                     this.currentPage.drawText(GameCanvas.helpTexts[this.cursorRow], this.drawX, this.drawY, font);
                  }
                  break;
               case 1:
                  switch(board.state) {
                     case 0:
                        // The first press turns guarding on (state 63). A press made while
                        // guarding turns it off and sets state 11. The step completes only if
                        // isReady() then holds.
                        if (isKeyHeld(2304) || touched) {
                           if (board.isGuarding()) {
                              board.setGuarding(false);
                              board.setState((byte)11);
                              if (board.isReady()) {
                                 board.setWorldX((short)(board.worldY + 16));
                                 this.cursorRow = 2;
                                 this.currentPage.drawText(GameCanvas.helpTexts[this.cursorRow], this.drawX, this.drawY, font);
                              }
                              break;
                           }

                           board.setGuarding(true);
                           board.setState((byte)63);
                        }
                        break;
                     case 63:
                        // State 63 lasts only while the key stays held with no touch; releasing it
                        // or touching drops back to state 0.
                        if (isKeyHeld(2304) && !touched) {
                           break;
                        }

                        board.setState((byte)0);
                  }
                  break;
               case 2:
                  switch(board.state) {
                     case 0:
                        if (isKeyHeld(4112) || touched) {
                           board.setFacing(false);
                           board.stepFrame();
                           board.setState((byte)2);
                        }
                        break;
                     case 1:
                     default:
                        break;
                     // Step 2 ends in state 1, which is the state step 3 waits for. Step 3 in turn
                     // ends in state 0 for the steps after it.
                     case 2:
                        board.stepFrame();
                        if (board.isAnimationDone()) {
                           board.setState((byte)1);
                           this.cursorRow = 3;
                           this.currentPage.drawText(GameCanvas.helpTexts[this.cursorRow], this.drawX, this.drawY, font);
                        }
                  }
                  break;
               case 3:
                  switch(board.state) {
                     case 1:
                        if (isKeyHeld(8256) || touched) {
                           board.setFacing(true);
                           board.stepFrame();
                           board.setState((byte)3);
                        }
                        break;
                     case 2:
                     default:
                        break;
                     case 3:
                        board.stepFrame();
                        if (board.isAnimationDone()) {
                           board.setState((byte)0);
                           this.cursorRow = 4;
                           this.currentPage.drawText(GameCanvas.helpTexts[this.cursorRow], this.drawX, this.drawY, font);
                        }
                  }
                  break;
               case 4:
                  if (isKeyPressed(2) || touched) {
                     board.setFacing(false);
                     board.setState((byte)14);
                     this.cursorRow = 5;
                     this.currentPage.drawText(GameCanvas.helpTexts[this.cursorRow], this.drawX, this.drawY, font);
                  }
                  break;
               case 5:
                  if (isKeyPressed(8) || touched) {
                     board.setFacing(true);
                     board.setState((byte)15);
                     this.cursorRow = 6;
                     this.currentPage.drawText(GameCanvas.helpTexts[this.cursorRow], this.drawX, this.drawY, font);
                  }
                  break;
               case 6:
                  switch(board.state) {
                     case 0:
                        if (isKeyPressed(16416) || touched) {
                           board.setComboActive(true);
                           board.setState((byte)19);
                        }
                        break;
                     case 19:
                        // The combo advances only while the attack is held and the current frame
                        // equals the required step for this weapon kind and combo index. Nothing
                        // here bounds comboIndex against the table length.
                        if ((isKeyHeld(16416) || touched) && board.isComboActive() && ((TileMapActor)board).frameIndex == board.comboSteps[board.weapon.kind][board.comboIndex]) {
                           board.comboIndex++;
                        }

                        if (board.isAnimationDone()) {
                           board.setState((byte)0);
                           this.cursorRow = 7;
                           this.currentPage.drawText(GameCanvas.helpTexts[this.cursorRow], this.drawX, this.drawY, font);
                        }
                  }
                  break;
               case 7:
                  switch(board.state) {
                     case 0:
                        if (isKeyPressed(512) || touched) {
                           this.checkUpgradeSlot0();
                        }
                        break;
                     // The step finishes only once the state reads 68 and that animation
                     // completes. These cases fall through into the empty default.
                     case 68:
                        if (board.isAnimationDone()) {
                           board.setState((byte)0);
                           this.cursorRow = 8;
                           this.currentPage.drawText(GameCanvas.helpTexts[this.cursorRow], this.drawX, this.drawY, font);
                        }
                     default:
                        break;
                  }
                  break;
               case 8:
                  switch(board.state) {
                     case 0:
                        if (isKeyPressed(262144) || touched) {
                           this.checkUpgradeSlot1();
                        }
                        break;
                     case 69:
                        if (board.isAnimationDone()) {
                           board.setState((byte)0);
                           this.cursorRow = 9;
                           this.currentPage.drawText(GameCanvas.helpTexts[this.cursorRow], this.drawX, this.drawY, font);
                        }
                     default:
                        break;
                  }
                  break;
               case 9:
                  switch(board.state) {
                     case 0:
                        if (isKeyPressed(1) || touched) {
                           this.checkUpgradeSlot2();
                        }
                        break;
                     case 70:
                        if (board.isAnimationDone()) {
                           board.setState((byte)0);
                           this.cursorRow = 10;
                           this.currentPage.drawText(GameCanvas.helpTexts[this.cursorRow], this.drawX, this.drawY, font);
                        }
                     default:
                        break;
                  }
                  break;
               case 10:
                  switch(board.state) {
                     case 0:
                        if (isKeyPressed(131072) || touched) {
                           this.checkUpgradeSlot3();
                        }
                        break;
                     case 71:
                        if (board.isAnimationDone()) {
                           // Resets the shared frame counter before the text-only steps 11-13.
                           frameCounter2 = 0;
                           board.setState((byte)0);
                           this.cursorRow = 11;
                           this.currentPage.drawText(GameCanvas.helpTexts[this.cursorRow], this.drawX, this.drawY, font);
                        }
                     default:
                        break;
                  }
                  break;
               case 11:
                  // From step 11 on, either the fire key or the skip label advances. The skip
                  // label is drawn only while cursorRow is 11 or more.
                  if (isKeyPressed(16416) || isLabelTapped(skipLabel, 4)) {
                     this.cursorRow = 12;
                     this.currentPage.drawText(GameCanvas.helpTexts[this.cursorRow], this.drawX, this.drawY, font);
                  }
                  break;
               case 12:
                  if (isKeyPressed(16416) || isLabelTapped(skipLabel, 4)) {
                     this.cursorRow = 13;
                     this.currentPage.drawText(GameCanvas.helpTexts[this.cursorRow], this.drawX, this.drawY, font);
                  }
                  break;
               case 13:
                  if (isKeyPressed(16416) || isLabelTapped(skipLabel, 4)) {
                     // pendingKey returns to 0, so the next time the tutorial is entered it
                     // restarts from step 0.
                     this.pendingKey = 0;
                     this.changeState(256);
                     this.currentPage.drawText(GameCanvas.helpTexts[this.cursorRow], this.drawX, this.drawY, font);
                  }
                  break;
               case 14:
                  if (isKeyPressed(16416) || isLabelTapped(skipLabel, 4)) {
                     this.pendingKey = 0;
                     this.changeState(256);
                     this.currentPage.drawText(GameCanvas.helpTexts[this.cursorRow], this.drawX, this.drawY, font);
                  }
            }
      }

      // The hint button shows only while the player stands in state 0 or 1 and cursorRow is under
      // 11. spawnOrder is indexed by cursorRow, so it needs at least 11 entries.
      if (board.state == 1 || board.state == 0) {
         if (this.cursorRow < 11) {
            buttonSprite.draw(((TileMapActor)board).screenX, ((TileMapActor)board).screenY - 85, 28, this.blinkFrame, 0, graphics);
            buttonSprite.draw(((TileMapActor)board).screenX, ((TileMapActor)board).screenY - 85, this.spawnOrder[this.cursorRow], 0, 0, graphics);
            ++this.blinkFrame;
            // The wrap goes to 1, not 0, so frame 0 of the blink shows only on the first cycle.
            if (this.blinkFrame >= buttonSprite.frames[28].length) {
               this.blinkFrame = 1;
            }
         }
      }

      // Refills the value and the timer every frame, so neither can run down during the tutorial.
      board.currentValue = board.maxValue;
      board.lastTimerMax = board.timerMax;
   }

   private void drawIntro() {
      graphics.setColor(0);
      graphics.fillRect(0, 0, width, height);
      graphics.setColor(243, 213, 127);
      graphics.drawString(GameCanvas.toggleLabels[0], 0, height, 36);
      graphics.drawString(GameCanvas.toggleLabels[1], width, height, 40);
      graphics.drawString(GameCanvas.toggleLabels[2], width / 2, height * 2 / 3, 33);
      // Confirm turns effects on and starts the music; the right soft key turns them off. If
      // starting the player throws MediaException, it is logged and the state still changes.
      if (!isKeyPressed(49184) && !isLabelTapped(GameCanvas.toggleLabels[0], 0)) {
         if (isKeyPressed(65536) || isLabelTapped(GameCanvas.toggleLabels[1], 1)) {
            effectsOn = false;
            this.changeState(128);
         }
      } else {
         effectsOn = true;

         try {
            this.musicPlayer.start();
         } catch (MediaException e) {
            e.printStackTrace();
         }

         this.changeState(128);
      }

   }

   private void drawFadeOut() {
      Object placeholder = null;
      // When this check returns true the whole frame, including input, is skipped.
      if (GameCanvas.verifyString18()) {
         return;
      }

      // fadeOffset is a byte and holds only up to 127, so the cap below must stay under 128. For
      // example, height 320 gives a cap of 60, reached after six frames of +10.
      this.fadeOffset = (byte)(this.fadeOffset + 10);
      if (this.fadeOffset > height / 2 - 100) {
         this.fadeOffset = (byte)(height / 2 - 100);
         // Alpha starts rising only once the sprite has reached its cap. At +10 per frame it takes
         // 26 frames to pass 255. The frame that clamps still builds and draws the full-alpha
         // image before the state changes.
         this.fadeAlpha += 10;
         if (this.fadeAlpha > 255) {
            this.fadeAlpha = 255;
            this.changeState(128);
         }

         int imageWidth = this.fadeImage.getWidth();
         int imageHeight = this.fadeImage.getHeight();
         // Each pixel keeps its RGB, and its alpha becomes the bitwise AND of its own alpha and
         // fadeAlpha. For example, fadeAlpha 130 gives mask 0x82FFFFFF, so an opaque pixel (alpha
         // 0xFF) ends with alpha 0x82.
         this.alphaMask = this.fadeAlpha << 24 | 16777215;
         // The buffer is refilled from the untouched background every frame, so the mask never
         // compounds across frames. pixelBuffer must hold at least imageWidth * imageHeight ints,
         // and background must be at least as large as fadeImage.
         this.background.getRGB(this.pixelBuffer, 0, imageWidth, 0, 0, imageWidth, imageHeight);
         int length = this.pixelBuffer.length;

         for(int i = 0; i < length; ++i) {
            this.pixelBuffer[i] &= this.alphaMask;
         }

         this.fadeImage = Image.createRGBImage(this.pixelBuffer, imageWidth, imageHeight, true);
      }

      graphics.setColor(0);
      graphics.fillRect(0, 0, width, height);
      graphics.setColor(243, 213, 127);
      graphics.drawString(GameCanvas.toggleLabels[3], width / 2, height - 20, 33);
      graphics.drawImage(this.fadeImage, 0, 0, 0);
      this.backgroundSprite.draw(width / 2, height / 2 - 100 - this.fadeOffset, 1, 0, 0, graphics);
      // This key skips the fade at any point.
      if (isKeyPressed(1)) {
         this.changeState(128);
      }

   }

   private void resetScreen() {
      if (this.images != null) {
         this.images = null;
      }

      this.fadeImage = null;
      this.setScreen(-1);
   }

   private void finishStage() {
      // The tip is written into currentPage before the screen is reset.
      this.changeState(16384);
      this.drawRandomTip();
      this.resetScreen();
   }

   private void updateMenu() {
      Object placeholder = null;
      if (GameCanvas.verifyString18()) {
         return;
      }

      int exitItem = 4;
      int lastItem = 5;
      graphics.drawImage(this.background, 0, 0, 20);
      // bgScroll is a byte, so ++ wraps from 127 to -128. The & 255 turns that into a steady
      // 0..255 count; for example, -128 & 255 is 128.
      this.backgroundSprite.draw(width / 2, height / 2 + 20, 0, this.bgScroll++ & 255, 0, graphics);
      this.backgroundSprite.draw(width / 2, height / 2 + 20, this.menuSelection, 0, graphics);
      // Items 0 and 1 differ only in introStage (1 or 2). When canStart is false, they go through
      // setStage(10) instead of finishing straight away.
      if (isKeyPressed(49184) || isLabelTapped((String)null, 0)) {
         switch(this.menuSelection) {
            case 0:
               this.introStage = 1;
               if (canStart) {
                  this.finishStage();
               } else {
                  this.setStage(10);
               }
               break;
            case 1:
               this.introStage = 2;
               if (canStart) {
                  this.finishStage();
               } else {
                  this.setStage(10);
               }
               break;
            case 2:
               this.changeState(8);
               this.currentPage.drawText(this.labelText[0], width - 20, height - 30, font);
               break;
            case 3:
               this.changeState(32);
               this.currentPage.drawText(this.helpLabels[0], width - 20, height - 30, font);
               break;
            case 4:
               super.running = true;
               quitRequested = true;
               this.exitApp();
               break;
            case 5:
               try {
                  // The app property is read and opened after a one-second pause. Any exception is
                  // logged, and the menu still returns to state 128.
                  String url = ((MIDlet)CMidlet.midlet).getAppProperty("URL");
                  Thread.sleep(1000L);
                  ((MIDlet)CMidlet.midlet).platformRequest(url);
               } catch (Exception e) {
                  e.printStackTrace();
               }

               this.changeState(128);
         }
      } else if (isKeyPressed(5140) || isLabelTapped((String)null, 1)) {
         // menuSelection wraps within 0..lastItem in both directions.
         --this.menuSelection;
         if (this.menuSelection < 0) {
            this.menuSelection = (byte)lastItem;
         }
      } else if (isKeyPressed(10560) || isLabelTapped((String)null, 2)) {
         ++this.menuSelection;
         if (this.menuSelection > lastItem) {
            this.menuSelection = 0;
         }
      }

   }

   private void onIdle() {
   }

   private void drawTitle() {
      graphics.setColor(0);
      graphics.fillRect(0, 0, width, height);
      graphics.setColor(16777215);
      graphics.drawString(GameCanvas.menuLabels[4], width / 2, height, 33);
      graphics.drawString(GameCanvas.menuLabels[1], width, height, 40);
      if (isKeyPressed(65536)) {
         this.changeState(128);
      }

   }

   private void onHide() {
   }

   private void drawOptions() {
      Object placeholder = null;
      if (GameCanvas.verifyString0()) {
         return;
      }

      graphics.setColor(0);
      graphics.fillRect(0, 0, width, height);
      graphics.setColor(16252808);
      graphics.drawString(GameCanvas.menuLabels[5], width / 2, height - 2, 33);
      graphics.drawString(GameCanvas.menuLabels[1], width - 2, height - 2, 40);
      this.currentPage.draw(graphics, 5, 15, 0, 16252808);
      // Re-applied every frame after drawing, so the page always starts at row 1.
      this.currentPage.setSelectedRow(1);
      if (isKeyPressed(1024)) {
         this.currentPage.setChecked(false);
      } else if (isKeyPressed(2048)) {
         this.currentPage.setChecked(true);
      } else if (isKeyPressed(65536) || isLabelTapped(GameCanvas.menuLabels[1], 1)) {
         // Clearing the selection means the page opens at index 0 next time.
         this.currentPage.selectedIndex = 0;
         this.changeState(128);
      }

   }

   private void drawHelp() {
      graphics.setColor(0);
      graphics.fillRect(0, 0, width, height);
      graphics.setColor(16252808);
      graphics.setClip(0, 0, width, height);
      graphics.drawString(GameCanvas.menuLabels[6], width / 2, height - 2, 33);
      graphics.drawString(GameCanvas.menuLabels[1], width, height - 2, 40);
      this.currentPage.draw(graphics, width / 2 - 80, height / 2 - 75, 0, 16252808);
      if (isKeyPressed(1024)) {
         this.currentPage.setChecked(false);
      } else if (isKeyPressed(2048)) {
         this.currentPage.setChecked(true);
      }

      // Unlike drawOptions, this back check is independent of the toggle keys, so a toggle and
      // back can take effect in the same frame.
      if (isKeyPressed(65536) || isLabelTapped(GameCanvas.menuLabels[1], 1)) {
         this.currentPage.selectedIndex = 0;
         this.changeState(128);
      }

   }

   private void drawRandomTip() {
      int count = this.helpText.length;
      // The remainder lies in -(count-1)..count-1 and abs maps it into 0..count-1. For example,
      // nextInt -7 with count 5 gives -2, then 2. An empty helpText makes count 0, and the %
      // throws ArithmeticException.
      int index = Math.abs(Enemy2.random.nextInt() % count);
      this.currentPage.drawText(this.helpText[index], width - 40, 70, font);
   }

   public void checkBounds() {
      // Only the first edge crossed is handled per call, checking x before y. The introStage value
      // 3-6 records which edge, and loadState later uses it to choose the camera move at step 90
      // and the entry position at step 140.
      if (board.worldX > camera.mapPixelWidth()) {
         this.introStage = 3;
         super.nextState = 16384;
         this.drawRandomTip();
      } else if (board.worldX < 0) {
         this.introStage = 4;
         super.nextState = 16384;
         this.drawRandomTip();
      } else if (board.worldY > camera.mapPixelHeight()) {
         this.introStage = 5;
         super.nextState = 16384;
         this.drawRandomTip();
      } else if (board.worldY < 0) {
         this.introStage = 6;
         super.nextState = 16384;
         this.drawRandomTip();
      }

   }

   // Runs the loading step selected by the current progress counter
   private void loadState() {
      // introStage 1 is a new game, 2 runs loadGame as well, and 3-6 are edge transitions set by
      // checkBounds. Counter values not listed here do nothing.
      switch(this.introTimer) {
         case 10:
            this.setScreen(-1);
            break;
         case 20:
            switch(this.introStage) {
               case 1:
               case 2:
                  this.onUpdateNoop();
                  // Lists are created only when null, so an edge transition keeps existing
                  // contents. Edge transitions (3-6) never create bulletList, so it is non-null
                  // only after a stage 1 or 2 load.
                  if (enemyList == null) {
                     enemyList = new Vector();
                  }

                  if (bulletList == null) {
                     bulletList = new Vector();
                  }

                  if (effectList == null) {
                     effectList = new Vector();
                  }

                  if (itemList == null) {
                     itemList = new Vector();
                  }

                  if (effects == null) {
                     effects = new Vector();
                  }
                  break;
               case 3:
               case 4:
               case 5:
               case 6:
                  if (effectList == null) {
                     effectList = new Vector();
                  }

                  if (itemList == null) {
                     itemList = new Vector();
                  }

                  if (effects == null) {
                     effects = new Vector();
                  }

                  if (enemyList == null) {
                     enemyList = new Vector();
                  }
                  break;
               default:
                  break;
            }
            break;
         case 30:
            switch(this.introStage) {
               case 1:
                  this.resources.open("/mapdata");
                  this.creditLines = this.resources.readStrings(184);
                  this.creditSprite = new Sprite(this.resources, 188);
                  this.creditSprite.load(this.resources.readBytes(194));
                  this.resources.close();
                  break;
               default:
                  break;
            }
            break;
         case 40:
            switch(this.introStage) {
               case 1:
               case 2:
                  this.loadMapData(this.resources);
                  // The camera must exist before Player2 is built, because the player takes the
                  // camera's tile sizes. itemMenu is created before loadGoodsData runs.
                  camera = new MapRenderer();
                  board = new Player2((short)5, (short)11, camera.getTileWidth(), camera.getTileHeight());
                  itemMenu = new GoodsList(this);
                  this.loadGoodsData(this.resources);
                  camera.loadMapData(this.resources);
                  break;
               default:
                  break;
            }
            break;
         case 50:
            switch(this.introStage) {
               case 1:
                  // This step uses itemMenu and board, so it must run after step 40 created them.
                  itemMenu.load(levelMapE);
                  board.resetState();
                  break;
               case 2:
                  itemMenu.load(levelMapE);
                  board.resetState();
                  // loadGame runs after resetState, so anything both set ends with loadGame's
                  // value.
                  this.loadGame();
                  break;
               default:
                  break;
            }
            break;
         case 60:
            switch(this.introStage) {
               case 1:
               case 2:
                  camera.loadMapImages(this.resources);
                  break;
               default:
                  break;
            }
            break;
         case 70:
            switch(this.introStage) {
               case 1:
               case 2:
                  board.loadSprites(this.resources);
                  break;
               default:
                  break;
            }
            break;
         case 80:
            switch(this.introStage) {
               case 1:
               case 2:
                  board.loadWeapon(this.resources);
                  break;
               default:
                  break;
            }
            break;
         case 90:
            switch(this.introStage) {
               case 1:
               case 2:
                  camera.findTile(this.resources);
                  break;
               case 3:
                  camera.moveRight(this.resources);
                  break;
               case 4:
                  camera.moveLeft(this.resources);
                  break;
               case 5:
                  camera.moveDown(this.resources);
                  break;
               case 6:
                  camera.moveUp(this.resources);
                  break;
               default:
                  break;
            }
            break;
         case 130:
            camera.checkEvents(this.resources);
            break;
         case 140:
            switch(this.introStage) {
               case 1:
               case 2:
                  TileMapActor actor = board;
                  ((TileMapActor)board).frameSetId = 0;
                  actor.state = 0;
                  board.setFacing(true);
                  this.updateCamera();
                  // The back buffer is created once, on the first stage 1 or 2 load, and reused
                  // after that.
                  if (this.backBuffer == null) {
                     this.backBuffer = Image.createImage(width, height);
                  }
                  break;
               case 3:
                  board.setWorldY((short)(camera.getTileWidth() + 8));

                  // The loop reduces a positive value to 1..320, a position within one 320-pixel
                  // span; exactly 320 stays 320. The span difference then shifts it. For example,
                  // 32 with scrollTileY - tileY = 1 gives 352, then 336 after the -16.
                  while(board.worldY > 320) {
                     board.worldY -= 320;
                  }

                  board.worldY += (camera.scrollTileY - camera.tileY) * 320;
                  board.worldY -= 16;
                  this.toggleSoundState();
                  break;
               case 4:
                  board.setWorldY((short)(camera.mapPixelWidth() - (camera.getTileWidth() + 8)));

                  while(board.worldY > 320) {
                     board.worldY -= 320;
                  }

                  board.worldY += (camera.scrollTileY - camera.tileY) * 320;
                  board.worldY -= 10;
                  this.toggleSoundState();
                  break;
               case 5:
                  board.setWorldX((short)(camera.getTileHeight() + 8));

                  // Same folding with 240-pixel spans. For example, 250 becomes 10, then 250 again
                  // if scrollTileX - tileX is 1.
                  while(board.worldX > 240) {
                     board.worldX -= 240;
                  }

                  board.worldX += (camera.scrollTileX - camera.tileX) * 240;
                  this.toggleSoundState();
                  break;
               case 6:
                  board.setWorldX((short)(camera.mapPixelHeight() - 72));

                  while(board.worldX > 240) {
                     board.worldX -= 240;
                  }

                  board.worldX += (camera.scrollTileX - camera.tileX) * 240;
                  this.toggleSoundState();
                  break;
               default:
                  break;
            }
            break;
         case 150:
            // The resource stream is closed here for every introStage. gameOver is cleared only
            // for a new game.
            this.resources.close();
            switch(this.introStage) {
               case 1:
                  gameOver = false;
                  break;
               default:
                  break;
            }
            break;
         default:
            break;
      }

   }

   static {
      gameOver = false;
      effectsOn = false;
      // Half the font height, used to offset the skip label in tickPlay.
      halfHeight = font.getHeight() / 2;
      canStart = true;
   }
}

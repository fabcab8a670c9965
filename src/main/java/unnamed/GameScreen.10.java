package unnamed;
import game.engine.core.BaseCanvas;
import game.engine.core.DialogBox;
import game.engine.core.Sprite;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Canvas that routes key masks and touch regions to the handler for the current screen. In each
 * handler the first matching branch wins.
 */
public class GameScreen
  extends BaseCanvas{
  public static final byte MAX_MENU_INDEX = 10;
  
  private static final byte MENU_LIMIT = 80;
  
  public static final boolean DEBUG_MODE = false;
  
  private static boolean allowSpecial = true;
  
  private int charIndex;
  
  private final int[][] keyTable;
  
  int frameCounter;
  
  /**
   * Current tab of the selection screen, 0..3 with wrap.
   */
  byte coinCount;
  
  boolean blinkOn;
  
  byte charWidth;
  
  /**
   * Set to -charWidth whenever the highlighted entry or the tab changes.
   */
  byte barOffset;
  
  int selectedTab;
  
  static byte itemCount;
  
  static byte itemIndex;
  
  static short[] inputHistory;
  
  String[] labelText;
  
  boolean menuOpen;
  
  String[] helpLabels;
  
  boolean inSubMenu;
  
  boolean fired;
  
  /**
   * Options row, 0..2, or 0..1 without allowSpecial.
   */
  byte fadeLevel;
  
  private boolean[] savedOptions;
  
  /**
   * Options list row, 0..3.
   */
  byte lastTouchRegion;
  
  private final byte maxLevel;
  
  public static Camera camera;
  public static Player2 board;
  public static GoodsList itemMenu;
  
  static boolean effectsOn;
  
  static Image tileImage;
  
  public static Sprite actionButtons;
  
  Image backBuffer;
  static byte dialogType;
  
  /**
   * Sub-menu row, 0..hudAlpha.
   */
  byte flag;
  
  byte hudAlpha;
  
  Player musicPlayer;
  
  byte musicTrack;
  DialogBox currentPage;
  
  static short[][] goodsStats;
  
  private static boolean confirmed = false;

  /**
   * Paints an 8 by 8 grid of 24-wide tiles (192 square) around the screen centre, clipped to 170
   * by 192. With screenWidth 240 the clip spans x 36 to 206. Nothing is drawn while
   * GameCanvas.isBusy().
   */
  private void drawTiledBackgroundLarge(Graphics graphics){
    Object o = null;
    if (GameCanvas.isBusy())
      return;

    // 画背景tileImage
    graphics.setClip(screenWidth / 2 - 84, screenHeight / 2 - 85, 170, 192);
    for (int iX = 0; iX < 8; iX++) {
      for (int iY = 0; iY < 8; iY++)
        graphics.drawImage(tileImage, screenWidth / 2 - 84 + iX * 24, screenHeight
            / 2 - 85 + iY * 24, 0);
    }
  }

  /**
   * Same grid 3 higher, clipped to 170 by 180, with actionButtons frame 60 drawn at the centre
   * inside that clip. Nothing is drawn while GameCanvas.isPanelBusy().
   */
  private void drawTiledBackgroundCentered(Graphics graphics) {
    Object o = null;
    if (GameCanvas.isPanelBusy())
      return;
    graphics.setClip(screenWidth / 2 - 84, screenHeight / 2 - 88, 170, 180);
    for (int iX = 0; iX < 8; iX++) {
      for (int iY = 0; iY < 8; iY++)
        graphics.drawImage(tileImage, screenWidth / 2 - 84 + iX * 24, screenHeight
            / 2 - 88 + iY * 24, 0);
    }
    actionButtons.drawFrame(screenWidth / 2, screenHeight / 2, 60, 0, graphics);
  }

  /**
   * The first two branches use held checks, and state 52 blocks both of their transitions. Opening
   * state 101 paints the large tiled background into backBuffer first.
   */
  private void handleMainMenuInput() {
    if ((isKeyHeld(32768)) || (isTouchHit((String) null, 3))) {
      if (super.gameState != 52) {
        buildPaintBuffer();
        drawTiledBackgroundLarge(this.backBuffer.getGraphics());
        super.gameState = 101;
      }
    } else if ((isKeyHeld(65536)) || (isTouchHit((String) null, 4))) {
      if (super.gameState != 52) {
        camera.setMode(camera.defaultMode);
        camera.setOffset((short) (camera.offset + 15));
        super.gameState = 100;
      }
    } else if ((isKeyPressed(128)) || (isTouchHit((String) null, 9))) {
      board.reloadWeapon();
    }
  }

  private void handleSubMenuInput() {
    // In the confirmation, confirm goes to state 50 and resets the row to 0; cancel only closes
    // it.
    if (this.inSubMenu) {
      if ((isKeyPressed(49184)) || (isTouchHit((String) null, 17))) {
        changeState(50);
        this.flag = 0;
        this.inSubMenu = false;
      } else if ((isKeyPressed(65536)) || (isTouchHit((String) null, 18))) {
        this.inSubMenu = false;
      }
    } else {
      // flag cycles through 0..hudAlpha and wraps in both directions.
      if (isKeyPressed(1028)) {
        this.flag = ((byte) (this.flag - 1));
        if (this.flag < 0) {
          this.flag = this.hudAlpha;
        }
      } else if ((isKeyPressed(4112)) || (isKeyPressed(8256))) {
      } else if (isKeyPressed(2304)) {
        this.flag = ((byte) (this.flag + 1));
        if (this.flag > this.hudAlpha) {
          this.flag = 0;
        }
      } else if ((isKeyPressed(49184)) || (isTouchHit((String) null, 3))) {
        // Row 0 goes to state 102 with the centred background, 1 filters items for 110, 2 shows
        // labelText[0] in 106, 3 takes the options snapshot for 109, and 4 opens the confirmation.
        switch (this.flag) {
        case 4:
          this.inSubMenu = true;
          break;

        case 3:
          backupOptionValues();
          changeState(109);
          break;

        case 1:
          filterItems();
          changeState(110);
          break;

        case 2:
          changeState(106);
          this.currentPage.setText(this.labelText[0], 165, 180, font);
          break;

        case 0:
          changeState(102);
          buildPaintBuffer();
          drawTiledBackgroundCentered(this.backBuffer.getGraphics());
          break;
        }
      } else if ((isKeyPressed(65536)) || (isTouchHit((String) null, 4))) {
        this.flag = 0;
        changeState(256);
      }

      // Touch regions 12 to 16 run rows 0 to 4 directly. They are checked after the key branch, so
      // both can act in one call.
      if (isTouchHit((String) null, 12)) {
        changeState(102);
        buildPaintBuffer();
        drawTiledBackgroundCentered(this.backBuffer.getGraphics());
      } else if (isTouchHit((String) null, 13)) {
        filterItems();
        changeState(110);
      } else if (isTouchHit((String) null, 14)) {
        changeState(106);
        this.currentPage.setText(this.labelText[0], 165, 180, font);
      } else if (isTouchHit((String) null, 15)) {
        backupOptionValues();
        changeState(109);
      } else if (isTouchHit((String) null, 16))
        this.inSubMenu = true;
    }
  }

  /**
   * Snapshot for cancel in the options screen: index 0 is autoFire, 1 is reinforceEnabled and 2 is
   * effectsOn. It must be taken before state 109 is entered.
   */
  private void backupOptionValues() {
    this.savedOptions[0] = board.autoFire;
    this.savedOptions[1] = board.reinforceEnabled;
    this.savedOptions[2] = effectsOn;
  }

  /**
   * With menuOpen the keys scroll currentPage. Otherwise they step camera.verticalLevel and
   * horizontalLevel, each kept within 0..60.
   */
  private void handleCounterInput() {
    if (this.menuOpen) {
      if (isKeyPressed(1028))
        this.currentPage.scroll(false);
      else if (isKeyPressed(2304))
        this.currentPage.scroll(true);
      else if (isKeyPressed(65536))
        this.menuOpen = false;
    } else if (isKeyPressed(1028)) {
      if (camera.verticalLevel > 0) {
        camera.verticalLevel = ((short) (camera.verticalLevel - 1));
      }
    } else if (isKeyPressed(4112)) {
      if (camera.horizontalLevel > 0) {
        camera.horizontalLevel = ((short) (camera.horizontalLevel - 1));
      }
    } else if (isKeyPressed(8256)) {
      if (camera.horizontalLevel < 60) {
        camera.horizontalLevel = ((short) (camera.horizontalLevel + 1));
      }
    } else if (isKeyPressed(2304)) {
      if (camera.verticalLevel < 60) {
        camera.verticalLevel = ((short) (camera.verticalLevel + 1));
      }
    } else if ((isKeyPressed(65536)) || (isTouchHit(GameCanvas.menuLabels[1], 1))) {
      changeState(256);
    } else if ((!isKeyPressed(32768)) && (isTouchHit("任务", 0))) {
    }
  }

  private void handleSelectionInput() {
    switch (this.coinCount) {
    case 0: 
      if (!itemMenu.dirty) {
        if (dialogType == 0) {
          if (isKeyPressed(4112)) {
            this.barOffset = ((byte) -this.charWidth);
            itemMenu.baseHeight = itemMenu.panelHeight;
            itemMenu.cursor = 0;
            if (this.coinCount > 0)
              this.coinCount = ((byte) (this.coinCount - 1));
            else
              this.coinCount = 3;
          }
          else if (isKeyPressed(8256)) {
            this.barOffset = ((byte) -this.charWidth);
            itemMenu.baseHeight = itemMenu.panelHeight;
            itemMenu.cursor = 0;
            if (this.coinCount < 3) {
              this.coinCount = ((byte) (this.coinCount + 1));
              // Entering tab 1 from tab 0 re-derives selectedTab from
              // goodsStats[board.weapon.kindTry][3]. Values 2, 5, 0 and 1 give tabs 0 to 3; any
              // other value keeps the previous selectedTab.
              if (goodsStats[board.weapon.kindTry][3] == 2)
                this.selectedTab = 0;
              else if (goodsStats[board.weapon.kindTry][3] == 5)
                this.selectedTab = 1;
              else if (goodsStats[board.weapon.kindTry][3] == 0)
                this.selectedTab = 2;
              else if (goodsStats[board.weapon.kindTry][3] == 1)
                this.selectedTab = 3;
            }
            else {
              this.coinCount = 0;
            }
          } else if (isKeyPressed(1028)) {
            // The view offset baseHeight moves in steps of 25 and stays at panelHeight,
            // panelHeight + 25 or panelHeight + 50.
            if (itemMenu.baseHeight > itemMenu.panelHeight) {
              itemMenu.baseHeight -= 25;
            }
            if (itemMenu.cursor > 0) {
              itemMenu.cursor = ((byte) (itemMenu.cursor - 1));
              this.barOffset = ((byte) -this.charWidth);
            } else {
              // Wrapping to the last item also moves the view to its lowest position, panelHeight
              // + 50.
              itemMenu.cursor = ((byte) (itemMenu.items.size() - 1));
              itemMenu.baseHeight = itemMenu.panelHeight + 50;
            }
          } else if (isKeyPressed(2304)) {
            if (itemMenu.cursor < itemMenu.items.size() - 1) {
              itemMenu.cursor = ((byte) (itemMenu.cursor + 1));
              this.barOffset = ((byte) -this.charWidth);
            } else {
              itemMenu.cursor = 0;
              itemMenu.baseHeight = itemMenu.panelHeight;
            }
            // This leaves the switch without scrolling once the view is at its lowest position or
            // the cursor has wrapped to 0. handleKeyAction(4) still runs.
            if ((itemMenu.baseHeight >= itemMenu.panelHeight + 50) || (itemMenu.cursor <= 0))
              break;
            itemMenu.baseHeight += 25;
          }
          else if ((isKeyPressed(49184)) || (isTouchHit((String) null, 3))) {
            // A cursor at or past the end of the list opens no action menu.
            if (itemMenu.cursor >= itemMenu.items.size()) {
              break;
            }
            if (!itemMenu.dirty)
              itemMenu.dirty = true;
            // The action menu opens on entry 0 for item type 1 and on entry 1 otherwise.
            if (itemMenu.getItemType(itemMenu.cursor) == 1)
              itemMenu.scrollPos = 0;
            else
              itemMenu.scrollPos = 1;
          } else if ((isKeyPressed(65536)) || (isTouchHit((String) null, 4))) {
            buildPaintBuffer();
            drawTiledBackgroundLarge(this.backBuffer.getGraphics());
            changeState(101);
            itemMenu.cursor = 0;
            itemMenu.baseHeight = itemMenu.panelHeight;
            this.barOffset = ((byte) -this.charWidth);
          }
        } else if (dialogType == 1) {
          // This counts frames while dialog type 1 is shown. Confirm clears dialogType and returns
          // to the list.
          this.frameCounter += 1;
          if ((isKeyPressed(49184)) || (isTouchHit((String) null, 3))) {
            dialogType = 0;
          }
        } else if ((dialogType == 2) &&
          ((isKeyPressed(49184)) || (isTouchHit((String) null, 3)))) {
          dialogType = 0;
        }
      } else if (!itemMenu.scrolling) {
        if (isKeyPressed(1028)) {
          // Entries that are board.weapon, board.secondaryWeapon or board.sideWeapon have a fixed
          // action. The key is ignored and handleKeyAction(4) is skipped.
          if ((itemMenu.items.elementAt(itemMenu.cursor) != board.weapon) && (itemMenu.items.elementAt(itemMenu.cursor) != board.secondaryWeapon)) {
            if (itemMenu.items.elementAt(itemMenu.cursor) == board.sideWeapon)
              return;
            itemMenu.scrollPos -= 1;
            if (itemMenu.scrollPos < 0)
              itemMenu.scrollPos = 2;
            // Entries cycle through 0..2 with wrap; type 1 items skip entry 1 and type 2 items
            // skip entry 0. For example, moving up from 2 on a type 1 item lands on 0.
            if ((itemMenu.getItemType(itemMenu.cursor) == 1) && (itemMenu.scrollPos == 1))
              itemMenu.scrollPos = 0;
            else if ((itemMenu.getItemType(itemMenu.cursor) == 2) && 
              (itemMenu.scrollPos == 0))
              itemMenu.scrollPos = 2;
          } else {
            return;
          }
        } else if (isKeyPressed(2304)) {
          if ((itemMenu.items.elementAt(itemMenu.cursor) != board.weapon) && (itemMenu.items.elementAt(itemMenu.cursor) != board.secondaryWeapon)) {
            if (itemMenu.items.elementAt(itemMenu.cursor) == board.sideWeapon)
              return;
            itemMenu.scrollPos += 1;
            if (itemMenu.scrollPos > 2)
              itemMenu.scrollPos = 0;
            // This mirrors the upward step: type 1 items go from 0 over 1 to 2, and type 2 items
            // wrap from 2 past 0 to 1.
            if ((itemMenu.getItemType(itemMenu.cursor) == 1) && 
              (itemMenu.scrollPos == 1))
              itemMenu.scrollPos = 2;
            else if ((itemMenu.getItemType(itemMenu.cursor) == 2) && 
              (itemMenu.scrollPos == 0))
              itemMenu.scrollPos = 1;
          } else {
            return;
          }
        } else if ((isKeyPressed(49184)) || (isTouchHit((String) null, 3))) {
          // Entries 0 and 1 both call useItem and close the menu. Entry 2 opens the drop prompt
          // handled in the scrolling branch below.
          switch (itemMenu.scrollPos) {
          case 0:
          case 1:
            // When useItem returns true and the cursor is past the first row, the cursor and the
            // view each move up one step.
            if ((itemMenu.useItem(itemMenu.cursor, board)) && 
              (itemMenu.cursor > 0)) {
              itemMenu.cursor = ((byte) (itemMenu.cursor - 1));
              if (itemMenu.baseHeight > itemMenu.panelHeight)
                itemMenu.baseHeight -= 25;
            }
            GoodsList menu = itemMenu;
            itemMenu.dirty = false;
            menu.scrolling = false;
            break;
          case 2:
            itemMenu.scrolling = true;
            break;
          }
          clampCursor();
        }
        else if ((isKeyPressed(65536)) || (isTouchHit((String) null, 4))) {
          itemMenu.dirty = false;
        }
      } else if ((isKeyPressed(49184)) || (isTouchHit((String) null, 17))) {
        // After a drop, a cursor that now equals the item count moves up one. The view moves up
        // only when that cursor was 1 or 2.
        itemMenu.dropItem(itemMenu.cursor);
        if (itemMenu.cursor == itemMenu.items.size()) {
          if ((itemMenu.cursor > 0) && (itemMenu.cursor < 3)) {
            itemMenu.baseHeight -= 25;
          }
          if (itemMenu.cursor > 0) {
            itemMenu.cursor = ((byte) (itemMenu.cursor - 1));
          }
        }
        // menu is the same object as itemMenu. Clearing both flags leaves the drop prompt and the
        // action menu together.
        GoodsList menu = itemMenu;
        itemMenu.dirty = false;
        menu.scrolling = false;
        clampCursor();
      } else if ((isKeyPressed(65536)) || (isTouchHit((String) null, 18))) {
        GoodsList menu = itemMenu;
        itemMenu.dirty = false;
        menu.scrolling = false;
      }
      break;

    case 1:
      if (isKeyPressed(4112)) {
        this.barOffset = ((byte) -this.charWidth);
        itemMenu.baseHeight = itemMenu.panelHeight;
        // The tab 1 cursor selectedCase is clamped to 0..3 without wrapping, unlike the item list.
        itemMenu.selectedCase = 0;
        if (this.coinCount > 0)
          this.coinCount = ((byte) (this.coinCount - 1));
        else
          this.coinCount = 3;
      } else if (isKeyPressed(8256)) {
        this.barOffset = ((byte) -this.charWidth);
        itemMenu.baseHeight = itemMenu.panelHeight;
        itemMenu.selectedCase = 0;
        if (this.coinCount < 3)
          this.coinCount = ((byte) (this.coinCount + 1));
        else
          this.coinCount = 0;
      } else if (isKeyPressed(1028)) {
        this.barOffset = ((byte) -this.charWidth);
        if (itemMenu.selectedCase > 0) {
          itemMenu.selectedCase = ((byte) (itemMenu.selectedCase - 1));
        }
        if (itemMenu.baseHeight > itemMenu.panelHeight) {
          itemMenu.baseHeight -= 25;
        }
      } else if (isKeyPressed(2304)) {
        this.barOffset = ((byte) -this.charWidth);
        if (itemMenu.selectedCase < 3) {
          itemMenu.selectedCase = ((byte) (itemMenu.selectedCase + 1));
        }
        if ((itemMenu.baseHeight < itemMenu.panelHeight + 50) && (itemMenu.selectedCase > 0))
        {
          itemMenu.baseHeight += 25;
        }
      } else if (isKeyPressed(49184)) {
      } else if ((isKeyPressed(65536)) || (isTouchHit((String) null, 4))) {
        this.coinCount = 0;
        buildPaintBuffer();
        drawTiledBackgroundLarge(this.backBuffer.getGraphics());
        changeState(101);
      }
      break;

    case 2:
      if (isKeyPressed(4112)) {
        if (this.coinCount > 0) {
          this.coinCount = ((byte) (this.coinCount - 1));
          // This is the same mapping used when moving right from tab 0, so selectedTab is
          // refreshed whichever side tab 1 is entered from.
          if (goodsStats[board.weapon.kindTry][3] == 2)
            this.selectedTab = 0;
          else if (goodsStats[board.weapon.kindTry][3] == 5)
            this.selectedTab = 1;
          else if (goodsStats[board.weapon.kindTry][3] == 0)
            this.selectedTab = 2;
          else if (goodsStats[board.weapon.kindTry][3] == 1)
            this.selectedTab = 3;
        }
        else
        {
          this.coinCount = 3;
        }
      }
      else if (isKeyPressed(8256)) {
        if (this.coinCount < 3) {
          this.coinCount = ((byte) (this.coinCount + 1));
        } else {
          this.coinCount = 0;
        }
      }
      else if ((isKeyPressed(1028)) || (isKeyPressed(2304)) || (isKeyPressed(49184))) {
      }
      else if ((isKeyPressed(65536)) || (isTouchHit((String) null, 4))) {
        this.coinCount = 0;
        buildPaintBuffer();
        drawTiledBackgroundLarge(this.backBuffer.getGraphics());
        changeState(101);
      }
      break;

    case 3:
      // While fired is false, this tab lists story entries. Once fired is set, masks 1028 and 2304
      // scroll the opened page and cancel returns to the list.
      if (!this.fired) {
        if (isKeyPressed(4112)) {
          this.barOffset = ((byte) -this.charWidth);
          itemMenu.baseHeight = itemMenu.panelHeight;
          if (this.coinCount > 0)
            this.coinCount = ((byte) (this.coinCount - 1));
          else
            this.coinCount = 3;
          // Switching tabs resets the story cursor itemIndex to 0.
          itemIndex = 0;
        }
        else if (isKeyPressed(8256)) {
          this.barOffset = ((byte) -this.charWidth);
          itemMenu.baseHeight = itemMenu.panelHeight;
          if (this.coinCount < 3)
            this.coinCount = ((byte) (this.coinCount + 1));
          else
            this.coinCount = 0;
          itemIndex = 0;
        }
        else if (isKeyPressed(1028)) {
          // Navigation is gated on itemCount, but itemIndex wraps over inputHistory.length.
          if (itemCount > 0) {
            if (itemMenu.baseHeight > itemMenu.panelHeight) {
              itemMenu.baseHeight -= 25;
            }
            if (itemIndex > 0) {
              itemIndex = ((byte) (itemIndex - 1));
              this.barOffset = ((byte) -this.charWidth);
            } else {
              itemIndex = ((byte) (inputHistory.length - 1));
              // The view drops 25 for each extra entry, capped at panelHeight + 100. A length of 3
              // gives +50, a length of 5 or more gives +100, and a length of 1 leaves baseHeight
              // unchanged.
              if (inputHistory.length == 2)
                itemMenu.baseHeight = itemMenu.panelHeight + 25;
              else if (inputHistory.length == 3)
                itemMenu.baseHeight = itemMenu.panelHeight + 50;
              else if (inputHistory.length == 4)
                itemMenu.baseHeight = itemMenu.panelHeight + 75;
              else if (inputHistory.length >= 5)
                itemMenu.baseHeight = itemMenu.panelHeight + 100;
            }
          }
        }
        else if (isKeyPressed(2304)) {
          if (itemCount > 0) {
            if (itemIndex < inputHistory.length - 1) {
              itemIndex = ((byte) (itemIndex + 1));
              this.barOffset = ((byte) -this.charWidth);
            } else {
              itemIndex = 0;
              itemMenu.baseHeight = itemMenu.panelHeight;
            }
            if ((itemMenu.baseHeight < itemMenu.panelHeight + 100) && (itemIndex > 0))
            {
              itemMenu.baseHeight += 25;
            }
          }
        }
        else if ((isKeyPressed(49184)) || (isTouchHit((String) null, 3))) {
          if (itemCount > 0) {
            this.fired = true;
            this.currentPage.setText(GameCanvas.storyTexts[itemIndex], 136, 80, font);
          }
        }
        else if ((isKeyPressed(65536)) || (isTouchHit((String) null, 4))) {
          if (this.fired) {
            this.fired = false;
          }
          else
          {
            this.coinCount = 0;
            buildPaintBuffer();
            drawTiledBackgroundLarge(this.backBuffer.getGraphics());
            changeState(101);
          }
        }
      }
      else if (isKeyPressed(1028)) {
        this.currentPage.scroll(false);
      }
      else if (isKeyPressed(2304)) {
        this.currentPage.scroll(true);
      }
      else if ((isKeyPressed(65536)) || (isTouchHit((String) null, 4)))
        this.fired = false;
      break;

    default:
      break;
    }
    // This runs after every tab's handling, including branches that leave the switch with break.
    // Only the return statements in the action menu skip it.
    handleKeyAction(4);
  }

  /**
   * Masks 1024 and 2048 scroll the page, and mask 114720 or touch region 4 returns to state 101.
   * Any other input goes to handleKeyAction(1).
   */
  private void handleScrollInput() {
    if (isKeyPressed(1024))
      this.currentPage.scroll(false);
    else if (isKeyPressed(2048))
      this.currentPage.scroll(true);
    else if ((isKeyPressed(114720)) || (isTouchHit((String) null, 4)))
      changeState(101);
    else
      handleKeyAction(1);
  }

  /**
   * Options screen. Toggles change board and effectsOn at once. Cancel restores the snapshot taken
   * by backupOptionValues, which the sub-menu calls before entering state 109.
   */
  private void applyOptionValues()
  {
    int maxOption = 2;

    // Without allowSpecial the cursor covers only rows 0 and 1, so effectsOn cannot be toggled
    // here.
    if (!allowSpecial) {
      maxOption = 1;
    }
    if (isKeyPressed(1028)) {
      if (this.fadeLevel > 0)
        this.fadeLevel = ((byte) (this.fadeLevel - 1));
      else
        this.fadeLevel = ((byte)maxOption);
    }
    else if (isKeyPressed(2304)) {
      if (this.fadeLevel < maxOption) {
        this.fadeLevel = ((byte) (this.fadeLevel + 1));
      } else {
        this.fadeLevel = 0;
      }
    } else if ((isKeyPressed(12368))) {
      switch (this.fadeLevel) {
      case 0:
        board.autoFire = (!board.autoFire);
        break;
      case 1:
        board.reinforceEnabled = (!board.reinforceEnabled);
        break;
      case 2:
        effectsOn = (!effectsOn);
      }
    } else if ((isKeyPressed(49184)) || (isTouchHit((String) null, 3))) {
      // Confirm applies effectsOn to the music. An existing musicPlayer is started or stopped;
      // without one, playMusic(musicTrack) is called before starting musicPlayer. A MediaException
      // is only printed, and the state still changes to 101.
      if (effectsOn) {
        if (this.musicPlayer != null) {
          try {
            this.musicPlayer.start();
          } catch (MediaException e) {
            e.printStackTrace();
          }
        } else {
          playMusic((byte)this.musicTrack);
          try {
            this.musicPlayer.start();
          } catch (MediaException e) {
            e.printStackTrace();
          }
        }
      } else if (this.musicPlayer != null) {
        try {
          this.musicPlayer.stop();
        } catch (MediaException e) {
          e.printStackTrace();
        }
      }
      changeState(101);
    } else if ((isKeyPressed(65536)) || (isTouchHit((String) null, 4))) {
      board.autoFire = this.savedOptions[0];
      board.reinforceEnabled = this.savedOptions[1];
      effectsOn = this.savedOptions[2];
      changeState(101);
    } else {
      handleKeyAction(0);
    }
  }

  private void handleOptionsMenuInput()
  {
    int xor = 2;
    int numCase = 3;
    // Up wraps from 0 to 3. Down past 2 also lands on 3, so row 3 is left only by moving up.
    if (isKeyPressed(1028)) {
      this.lastTouchRegion = ((byte) (this.lastTouchRegion - 1));
      if (this.lastTouchRegion < 0) {
        this.lastTouchRegion = ((byte)numCase);
      }
    } else if (isKeyPressed(2304)) {
      this.lastTouchRegion = ((byte) (this.lastTouchRegion + 1));
      if (this.lastTouchRegion > 2) {
        this.lastTouchRegion = ((byte)numCase);
      }
    }
    else if ((isKeyPressed(49184)) || (isTouchHit((String) null, 3))) {
      switch (this.lastTouchRegion)
      {
      case 3:
        // Row 3 calls setStage(8) only while confirmed is false.
        if (!confirmed)
          setStage(8);
        break;
      case 0:
        changeState(107);
        break;
      case 1: 
        changeState(108);
        break;
      case 2:
        changeState(1);
      }

    }
    else if ((isKeyPressed(65536)) || (isTouchHit((String) null, 4))) {
      changeState(256);
      // Cancel leaves through state 256 and resets the cursor to row 0.
      this.lastTouchRegion = 0;
    }
    else if (isTouchHit((String) null, 19)) {
      changeState(107);
    }
    else if (isTouchHit((String) null, 20)) {
      changeState(108);
    } else if (isTouchHit((String) null, 21)) {
      changeState(1);
    }
  }

  private void updateFrame() {
    handleInput();
  }

  //输入部分，处理用户输入
  private void handleGameplayInput() {
    Object o = null;
    // Check order sets priority. Masks 1, 128, 512, 262144 and 131072 keep the current state, and
    // input matching none of the listed checks sets state 66.
    if (GameCanvas.isBusy())
      return;
    if (isKeyPressed(1)) {
      return;
    }
    if ((isKeyPressed(2)) || (isTouchHit((String) null, 10))) {
      board.setState((byte) 14);
    } else if (isKeyPressed(1028)) {
      board.setState((byte) 14);
    } else if ((isKeyPressed(8)) || (isTouchHit((String) null, 11))) {
      board.setGuarding(true);
      board.setState((byte) 15);
    } else if (isKeyHeld(16416)) {
      board.setState((byte) 18);
    } else if (isKeyPressed(8256)) {
      board.setGuarding(true);
      board.updateAction();
      board.setState((byte) 9);
    } else if (isKeyHeld(4112)) {
      board.updateAction();
    } else if (isKeyPressed(128)) {
      return;
    } else if (isKeyHeld(2304)) {
      board.setState((byte) 62);
    } else if ((isKeyPressed(512)) || (isKeyPressed(262144))) {
      return;
    } else if (isKeyPressed(131072)) {
      return;
    } else {
      board.setState((byte) 66);
    }
  }

  /**
   * Holding mask 4112 updates the action; holding 8256 sets guarding before updating. handleFireC,
   * E and G behave the same.
   */
  private void handleFireA() {
    if (isKeyHeld(4112))
      board.updateAction();
    else if (isKeyHeld(8256)) {
      board.setGuarding(true);
      board.updateAction();
    }
  }

  /**
   * Holding mask 4112 updates and then clears guarding; holding 8256 only updates. handleFireD, F
   * and H behave the same.
   */
  private void handleFireB() {
    if (isKeyHeld(4112)) {
      board.updateAction();
      board.setGuarding(false);
    }
    else if (isKeyHeld(8256)) {
      board.updateAction();
    }
  }

  private void handleFireC() {
    if (isKeyHeld(4112))
      board.updateAction();
    else if (isKeyHeld(8256)) {
      board.setGuarding(true);
      board.updateAction();
    }
  }

  private void handleFireD() {
    if (isKeyHeld(4112)) {
      board.updateAction();
      board.setGuarding(false);
    }
    else if (isKeyHeld(8256)) {
      board.updateAction();
    }
  }

  private void handleFireE() {
    if (isKeyHeld(4112))
      board.updateAction();
    else if (isKeyHeld(8256)) {
      board.setGuarding(true);
      board.updateAction();
    }
  }

  private void handleFireF() {
    if (isKeyHeld(4112)) {
      board.updateAction();
      board.setGuarding(false);
    }
    else if (isKeyHeld(8256)) {
      board.updateAction();
    }
  }

  private void handleFireG() {
    if (isKeyHeld(4112))
      board.updateAction();
    else if (isKeyHeld(8256)) {
      board.setGuarding(true);
      board.updateAction();
    }
  }

  private void handleFireH() {
    if (isKeyHeld(4112)) {
      board.updateAction();
      board.setGuarding(false);
    }
    else if (isKeyHeld(8256)) {
      board.updateAction();
    }
  }
}

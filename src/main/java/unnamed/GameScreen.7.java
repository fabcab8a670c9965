package unnamed;
import game.engine.core.BaseCanvas;
import game.engine.core.NumberBox;
import game.engine.core.SpriteSheet;
import javax.microedition.lcdui.Image;

public class GameScreen extends BaseCanvas {

    static byte tab = 0;
    byte coinCount;
    byte animFrame;

    int boxX = 0;
    boolean blinkOn;
    static int[][] grid;
    static final int[][] originOffsets = {{0, 50}};
    short barX = 80;
    short barY = 200;
    byte charWidth;
    byte lineHeight;
    byte barOffset;
    public static Player2 board;
    public static GoodsList itemMenu;
    public static SpriteSheet actionButtons;
    public static SpriteSheet bottomBar;
    public static SpriteSheet backdrop;
    int selectedTab;
    Image backBuffer;

    static short[] inputHistory = null;
    static byte historyCount = 0;
    static byte historyIndex = 0;
    boolean historyDetailVisible;

    static byte dialogType = 0;


    /**
     * Computed once when the class loads, so BaseCanvas.font must be set before GameScreen is
     * first used.
     */
    static int halfHeight = BaseCanvas.font.getHeight() / 2;
    private int frameIndex;
    NumberBox currentPage;

    private static boolean confirmed = false;

    short listX = 50;
    short listY = 110;

    /**
     * Draws one whole frame of the menu and also advances per-frame state: blinkOn, barOffset,
     * animFrame and, on the history page, currentPage. It should run exactly once per displayed
     * frame. A second call would double the scroll and animation speed and cancel the blink.
     */
    private void drawScreen() {
        blinkOn = blinkOn ? false : true;
        // The back buffer goes down first so every later layer draws over it.
        BaseCanvas.graphics.drawImage(backBuffer, 0, 0, 0);
        
        // Status bars are left out at screen width 176.
        if (BaseCanvas.screenWidth != 176) {
            drawStatusBars();
        }
        paintCoins();

        // coinCount selects the page: 0 items, 1 skills, 2 stats, 3 history. Any other value draws
        // only the back buffer, the status bars and the highlight.
        switch (coinCount) {
            case 0:
                actionButtons.drawLayer(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 5, 0, BaseCanvas.graphics);
                actionButtons.drawLayer(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 50, 0, BaseCanvas.graphics);

                // Only rows that have an item behind them are drawn
                for (int i = 0; i < 3; i++) {
                    // Row i is drawn only if an item exists for it. One item fills row 0, two
                    // items fill rows 0 and 1, and three or more fill all three rows. An empty
                    // list draws no rows.
                    if (itemMenu.items.size() > 0 && (itemMenu.items.size() <= 1 ? i != 1 && i != 2 : itemMenu.items.size() > 2 || i != 2)) {
                        // baseHeight - panelHeight (0, 25 or 50) is the cursor's row on screen, at
                        // 25 pixels per row. The first row therefore shows item cursor, cursor - 1
                        // or cursor - 2; with cursor 5 and offset 50 the rows show items 3, 4 and
                        // 5. The cursor > 0 and cursor > 1 guards keep the index from going
                        // negative. Any other offset draws no row.
                        if (itemMenu.baseHeight == itemMenu.panelHeight) {
                            itemMenu.drawItem(BaseCanvas.graphics, listX, (short) (listY + 25 * i), this, (GoodsItem) itemMenu.items.elementAt(itemMenu.cursor + i));
                        } else if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                            if (itemMenu.cursor > 0) {
                                itemMenu.drawItem(BaseCanvas.graphics, listX, (short) (listY + 25 * i), this, (GoodsItem) itemMenu.items.elementAt(itemMenu.cursor - 1 + i));
                            }
                        } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50 && itemMenu.cursor > 1) {
                            itemMenu.drawItem(BaseCanvas.graphics, listX, (short) (listY + 25 * i), this, (GoodsItem) itemMenu.items.elementAt(itemMenu.cursor - 2 + i));
                        }
                    }
                }

                if (itemMenu.items.size() > 0) {
                    // Item icon frames start at 10 and are offset by kind. The stats page uses the
                    // same numbering.
                    bottomBar.drawFrame(listX + 10, listY + 110, 10 + ((GoodsItem) itemMenu.items.elementAt(itemMenu.cursor)).kind, 0, 0, BaseCanvas.graphics);
                    // Description text is clipped to a 100 by 35 pixel box at (barX, barY).
                    BaseCanvas.graphics.setClip(barX, barY, 100, 35);

                    short skip = 0;
                    GoodsItem g1 = ((GoodsItem) itemMenu.items.elementAt(itemMenu.cursor));
                    // Only kinds in [tier2Max, tier5Max) can show the equipped label, and the
                    // three sub-ranges behave identically. When the green label is drawn, skip
                    // becomes 80 + charWidth * 3 (98 with charWidth 6) and is passed to
                    // drawWrappedText. Otherwise skip stays 0.
                    if (g1.kind < itemMenu.tier5Max && g1.kind >= itemMenu.tier2Max) {
                        if (g1.kind < itemMenu.tier3Max) {
                            if (g1.equipped) {
                                BaseCanvas.graphics.setColor(0xFF00);
                                BaseCanvas.graphics.drawString(GameCanvas.menuLabels[10], barX, barY - barOffset, 0);
                                skip = (short) (80 + charWidth * 3);
                            }
                        } else if (g1.kind < itemMenu.tier4Max) {
                            if (g1.equipped) {
                                BaseCanvas.graphics.setColor(0xFF00);
                                BaseCanvas.graphics.drawString(GameCanvas.menuLabels[10], barX, barY - barOffset, 0);
                                skip = (short) (80 + charWidth * 3);
                            }
                        } else if (g1.kind < itemMenu.tier5Max) {
                            if (g1.equipped) {
                                BaseCanvas.graphics.setColor(0xFF00);
                                BaseCanvas.graphics.drawString(GameCanvas.menuLabels[10], barX, barY - barOffset, 0);
                                skip = (short) (80 + charWidth * 3);
                            }
                        }
                    }

                    BaseCanvas.graphics.setColor(0xF7FF88);

                    int lines = drawWrappedText(itemMenu.itemDescriptions[((GoodsItem) itemMenu.items.elementAt(itemMenu.cursor)).kind], (short) 100, barX, (short) (barY - barOffset), skip);

                    // Scroll the description upwards and restart once it has run out
                    if (barOffset / lineHeight <= lines) {
                        barOffset++;
                    } else {
                        // -40 puts the text start 40 pixels below barY, past the 35-pixel clip, so
                        // the text re-enters from the bottom. With lineHeight 12 and 3 lines,
                        // barOffset counts up to 48, where 48 / 12 = 4 > 3 triggers the reset.
                        // lineHeight must be nonzero. barOffset is a byte, so lines * lineHeight
                        // has to stay below 127 for the count to reach the reset.
                        barOffset = -40;
                    }
                }

                // The cursor frame is drawn at y = baseHeight, which is why baseHeight moves from
                // panelHeight in steps of 25, matching the rows.
                actionButtons.drawFrame(BaseCanvas.screenWidth / 2, itemMenu.baseHeight, 4, 0, 0, BaseCanvas.graphics);

                // While the action menu is open, the second argument of each option frame picks
                // its variant. It is 1 for the option at scrollPos, 0 for other usable options and
                // 2 where the option does not apply. Option 5 (scrollPos 0) applies to category 1,
                // and option 6 (scrollPos 1) to category 2.
                if (itemMenu.dirty) {
                    if (itemMenu.scrolling) {
                        actionButtons.drawLayer(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 17, 0, BaseCanvas.graphics);
                        actionButtons.drawLayer(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 18, 0, BaseCanvas.graphics);
                        actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 8, 0, 0, BaseCanvas.graphics);
                        actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 9, 0, 0, BaseCanvas.graphics);
                    } else {
                        actionButtons.drawLayer(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 16, 0, BaseCanvas.graphics);
                        if (itemMenu.itemCategory((int) itemMenu.cursor) == 1) {
                            if (itemMenu.scrollPos == 0) {
                                actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 5, 1, 0, BaseCanvas.graphics);
                            } else {
                                actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 5, 0, 0, BaseCanvas.graphics);
                            }
                            actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 6, 2, 0, BaseCanvas.graphics);
                        } else if (itemMenu.itemCategory((int) itemMenu.cursor) == 2) {
                            actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 5, 2, 0, BaseCanvas.graphics);
                            if (itemMenu.scrollPos == 1) {
                                actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 6, 1, 0, BaseCanvas.graphics);
                            } else {
                                actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 6, 0, 0, BaseCanvas.graphics);
                            }
                        } else {
                            actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 5, 2, 0, BaseCanvas.graphics);
                            actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 6, 2, 0, BaseCanvas.graphics);
                        }
                        // This is a reference comparison. Option 7 is offered only when the
                        // selected item is not the very object held in one of the board's three
                        // weapon slots.
                        if (itemMenu.items.elementAt(itemMenu.cursor) != board.weapon
                                && itemMenu.items.elementAt(itemMenu.cursor) != board.secondaryWeapon
                                && itemMenu.items.elementAt(itemMenu.cursor) != board.sideWeapon) {
                            if (itemMenu.scrollPos == 2) {
                                actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 7, 1, 0, BaseCanvas.graphics);
                            } else {
                                actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 7, 0, 0, BaseCanvas.graphics);
                            }
                        } else {
                            actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 7, 2, 0, BaseCanvas.graphics);
                        }
                    }
                } else if (dialogType == 0) {
                    actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 2, animFrame, 0, BaseCanvas.graphics);
                    actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 1, animFrame, 0, BaseCanvas.graphics);
                    // Frames 1 and 2 share animFrame, which wraps at the length of frames[2], so
                    // frames[1] needs at least as many entries. The same counter drives the skill
                    // and history pages.
                    if (++animFrame >= (actionButtons.frames[2].length)) {
                        animFrame = 0;
                    }
                } else if (dialogType == 1) {
                    actionButtons.drawLayer(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 53, 0, BaseCanvas.graphics);
                    drawText(GameCanvas.itemNames[board.weapon.kind], 85, (BaseCanvas.screenHeight / 2) - 40, BaseCanvas.font, 0x4A, 0x44, 6, 0xF7, 0xFF, 0x88, 20);
                    int[] grid = new int[4];
                    int i = 0;

                    // Shows the step from the previous weapon level to the current one. At level 3
                    // the numbers are 2 and 3, placed after menuLabels[11] and menuLabels[12].
                    String str = new StringBuffer().append(GameCanvas.menuLabels[11]).append(board.weapon.level - 1).append(GameCanvas.menuLabels[12]).append(board.weapon.level).toString();

                    drawText(str, (BaseCanvas.screenWidth / 2), (BaseCanvas.screenHeight / 2) + halfHeight, BaseCanvas.font, 0, 0, 0, 0xFF, 0xFF, 0, 33);

                } else if (dialogType == 2) {
                    actionButtons.drawLayer(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 52, 0, BaseCanvas.graphics);

                    drawText(GameCanvas.menuLabels[13], (BaseCanvas.screenWidth / 2), (BaseCanvas.screenHeight / 2) + halfHeight, BaseCanvas.font, 0, 0, 0, 0xFF, 0xFF, 0, 33);
                }
                break;
            case 1:
                {
                    int xPos = BaseCanvas.screenWidth / 2;
                    int yPos = BaseCanvas.screenHeight / 2;
                    actionButtons.drawLayer(xPos, yPos, 5, 0, BaseCanvas.graphics);
                    actionButtons.drawLayer(xPos, yPos, 51, 0, BaseCanvas.graphics);
                    actionButtons.drawFrame(xPos, itemMenu.baseHeight, 4, 0, 0, BaseCanvas.graphics);
                    actionButtons.drawFrame(xPos, yPos, 2, animFrame, 0, BaseCanvas.graphics);
                    actionButtons.drawFrame(xPos, yPos, 1, animFrame, 0, BaseCanvas.graphics);
                    if (++animFrame >= (actionButtons.frames[2].length)) {
                        animFrame = 0;
                    }

                    // Each tab has its own run of frame numbers: 83, 65, 59 and 79 for tabs 0 to
                    // 3. Subtracting the cursor row keeps the list anchored. Tab 1 with
                    // selectedCase 2 on row offset 50 gives frames 65, 66 and 67, the same as the
                    // top of the list.
                    switch (selectedTab) {
                        case 0:
                            for (int i = 0; i < 3; i++) {
                                if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                    bottomBar.drawFrame(listX + 10, listY + 10 + 25 * i, 83 + i + itemMenu.selectedCase, 0, 0, BaseCanvas.graphics);
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                    if (itemMenu.selectedCase > 0) {
                                        bottomBar.drawFrame(listX + 10, listY + 10 + 25 * i, 82 + i + itemMenu.selectedCase, 0, 0, BaseCanvas.graphics);
                                    }
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50 && itemMenu.selectedCase > 1) {
                                    bottomBar.drawFrame(listX + 10, listY + 10 + 25 * i, 81 + i + itemMenu.selectedCase, 0, 0, BaseCanvas.graphics);
                                }
                            }
                            break;
                        case 1:
                            for (int i = 0; i < 3; i++) {
                                if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                    bottomBar.drawFrame(listX + 10, listY + 10 + 25 * i, 65 + i + itemMenu.selectedCase, 0, 0, BaseCanvas.graphics);
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                    if (itemMenu.selectedCase > 0) {
                                        bottomBar.drawFrame(listX + 10, listY + 10 + 25 * i, 64 + i + itemMenu.selectedCase, 0, 0, BaseCanvas.graphics);
                                    }
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50 && itemMenu.selectedCase > 1) {
                                    bottomBar.drawFrame(listX + 10, listY + 10 + 25 * i, 63 + i + itemMenu.selectedCase, 0, 0, BaseCanvas.graphics);
                                }
                            }
                            break;
                        case 2:
                            for (int i = 0; i < 3; i++) {
                                if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                    bottomBar.drawFrame(listX + 10, listY + 10 + 25 * i, 59 + i + itemMenu.selectedCase, 0, 0, BaseCanvas.graphics);
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                    if (itemMenu.selectedCase > 0) {
                                        bottomBar.drawFrame(listX + 10, listY + 10 + 25 * i, 58 + i + itemMenu.selectedCase, 0, 0, BaseCanvas.graphics);
                                    }
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50 && itemMenu.selectedCase > 1) {
                                    bottomBar.drawFrame(listX + 10, listY + 10 + 25 * i, 57 + i + itemMenu.selectedCase, 0, 0, BaseCanvas.graphics);
                                }
                            }
                            break;
                        case 3:
                            for (int i = 0; i < 3; i++) {
                                if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                    bottomBar.drawFrame(listX + 10, listY + 10 + 25 * i, 79 + i + itemMenu.selectedCase, 0, 0, BaseCanvas.graphics);
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                    if (itemMenu.selectedCase > 0) {
                                        bottomBar.drawFrame(listX + 10, listY + 10 + 25 * i, 78 + i + itemMenu.selectedCase, 0, 0, BaseCanvas.graphics);
                                    }
                                } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50 && itemMenu.selectedCase > 1) {
                                    bottomBar.drawFrame(listX + 10, listY + 10 + 25 * i, 77 + i + itemMenu.selectedCase, 0, 0, BaseCanvas.graphics);
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    for (int i = 0; i < 3; i++) {
                        if (itemMenu.baseHeight == itemMenu.panelHeight) {
                            // Skill names are laid out four per tab, so the index is selectedTab *
                            // 4 plus the list position. Tab 2 with selectedCase 1 on row offset 25
                            // shows names 8, 9 and 10.
                            drawText(GameCanvas.skillNames[selectedTab * 4 + i + itemMenu.selectedCase], (BaseCanvas.screenWidth / 2), listY + 10 + halfHeight + i * 25, BaseCanvas.font, 70, 44, 21, 0xFA, 0xEF, 0xD9, 33);
                        } else if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                            if (itemMenu.selectedCase > 0) {
                                drawText(GameCanvas.skillNames[selectedTab * 4 - 1 + i + itemMenu.selectedCase], (BaseCanvas.screenWidth / 2), listY + 10 + halfHeight + i * 25, BaseCanvas.font, 70, 44, 21, 0xFA, 0xEF, 0xD9, 33);
                            }
                        } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50 && itemMenu.selectedCase > 1) {
                            drawText(GameCanvas.skillNames[selectedTab * 4 - 2 + i + itemMenu.selectedCase], (BaseCanvas.screenWidth / 2), listY + 10 + halfHeight + i * 25, BaseCanvas.font, 70, 44, 21, 0xFA, 0xEF, 0xD9, 33);
                        }
                    }
                    BaseCanvas.graphics.setClip(barX, barY, 100, 35);
                    BaseCanvas.graphics.setColor(0xF7FF88);
                    // The skill at position selectedCase is described only when the weapon level
                    // is at least selectedCase + 1, so position 2 needs level 3. Otherwise
                    // menuLabels[14] is shown without scrolling.
                    if (board.weapon.level >= itemMenu.selectedCase + 1) {
                        int lines = drawWrappedText(GameCanvas.skillDescriptions[itemMenu.selectedCase + selectedTab * 4], (short) 100, barX, (short) (barY - barOffset), (short) 0);
                        if (barOffset / lineHeight <= lines) {
                            barOffset++;
                        } else {
                            barOffset = -40;
                        }
                    } else {
                        drawWrappedText(GameCanvas.menuLabels[14], (short) 100, barX, barY, (short) 0);
                    }
                    int[] requiredSkills = {1, 2};
                    switch (itemMenu.selectedCase) {
                        case 1:
                            for (int j = 0; j < requiredSkills.length && requiredSkills[j] != 1; j++) {}
                            break;
                        default:
                            break;
                    }
                    break;
                }
            case 2:
                {
                    actionButtons.drawLayer(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 6, 0, BaseCanvas.graphics);
                    if (board.weapon != null) {
                        bottomBar.drawFrame(listX + 25 - 5, listY + 85 - 5, 10 + board.weapon.kind, 0, 0, BaseCanvas.graphics);
                    }
                    if (board.sideWeapon != null) {
                        bottomBar.drawFrame(listX + 72 - 5, listY + 85 - 5, 10 + board.sideWeapon.kind, 0, 0, BaseCanvas.graphics);
                    }
                    if (board.secondaryWeapon != null) {
                        bottomBar.drawFrame(listX + 122 - 5, listY + 85 - 5, 10 + board.secondaryWeapon.kind, 0, 0, BaseCanvas.graphics);
                    }
                    // Numbers are drawn digit by digit from right to left, 8 pixels apart
                    int level = board.level;
                    // The do-while always draws at least one digit, so a value of 0 still shows
                    // "0". Level 42 puts 2 at baseX and 4 at baseX - 8.
                    int digit = 0;
                    int baseX = listX + 61;
                    int baseY = listY - 10;
                    int columnOffset = 80;
                    int rowHeight = 17;
                    do {
                        drawText(new StringBuffer().append("").append(level % 10).toString(), baseX + digit * -8, baseY, BaseCanvas.font, 74, 68,
                                6, 247, 255, 136, 20);
                        digit++;
                    } while ((level /= 10) != 0);
                    // Integer percentage of experience toward maxExperience, truncated, so 45 of
                    // 60 gives 75. maxExperience must be nonzero, or the division throws. board
                    // must be a Hero at run time, or the cast throws ClassCastException; the
                    // attack read below relies on the same cast.
                    int percent = ((Hero) board).experience * 100 / board.maxExperience;
                    int percentDigit = 0;
                    // The percent sign takes the rightmost slot and the digits follow to its left.
                    // A value of 75 puts "%" at baseX + 75, 5 at baseX + 67 and 7 at baseX + 59.
                    drawText("%", baseX - 5 + columnOffset + percentDigit * -8, baseY, BaseCanvas.font, 74, 68, 6, 247, 255, 136, 20);
                    percentDigit++;
                    do {
                        drawText(new StringBuffer().append("").append(percent % 10).toString(), baseX - 5 + columnOffset + percentDigit * -8, baseY,
                                BaseCanvas.font, 74, 68, 6, 247, 255, 136, 20);
                        percentDigit++;
                    } while ((percent /= 10) != 0);
                    int hp = board.hp;
                    int hpDigit = 0;
                    do {
                        drawText(new StringBuffer().append("").append(hp % 10).toString(), baseX + hpDigit * -8, baseY + rowHeight,
                                BaseCanvas.font, 74, 68, 6, 247, 255, 136, 20);
                        hpDigit++;
                    } while ((hp /= 10) != 0);
                    // The slash and the maximum continue leftwards from the current value, so the
                    // row reads maximum, slash, current. With hp 35 and maxHp 120, 5 lands at
                    // baseX and 3 at baseX - 8. The slash goes at baseX - 16, then 0, 2 and 1 down
                    // to baseX - 40, showing "120/35". The mp row at the second column works the
                    // same way.
                    drawText("/", baseX + hpDigit * -8, baseY + rowHeight, BaseCanvas.font, 74, 68, 6, 247, 255, 136, 20);
                    hpDigit++;
                    int maxHp = board.maxHp;
                    do {
                        drawText(new StringBuffer().append("").append(maxHp % 10).toString(), baseX + hpDigit * -8, baseY + rowHeight, BaseCanvas.font,
                                74, 68, 6, 247, 255, 136, 20);
                        hpDigit++;
                    } while ((maxHp /= 10) != 0);
                    int mp = board.mp;
                    int mpDigit = 0;
                    do {
                        drawText(new StringBuffer().append("").append(mp % 10).toString(), baseX + columnOffset + mpDigit * -8, baseY + rowHeight,
                                BaseCanvas.font, 74, 68, 6, 247, 255, 136, 20);
                        mpDigit++;
                    } while ((mp /= 10) != 0);
                    drawText("/", baseX + columnOffset + mpDigit * -8, baseY + rowHeight, BaseCanvas.font, 74, 68, 6, 247, 255, 136, 20);
                    mpDigit++;
                    int maxMp = board.maxMp;
                    do {
                        drawText(new StringBuffer().append("").append(maxMp % 10).toString(), baseX + columnOffset + mpDigit * -8, baseY + rowHeight,
                                BaseCanvas.font, 74, 68, 6, 247, 255, 136, 20);
                        mpDigit++;
                    } while ((maxMp /= 10) != 0);
                    int attack = ((Hero) board).attack;
                    int attackDigit = 0;
                    do {
                        drawText(new StringBuffer().append("").append(attack % 10).toString(), baseX + attackDigit * -8, baseY + rowHeight * 2,
                                BaseCanvas.font, 74, 68, 6, 247, 255, 136, 20);
                        attackDigit++;
                    } while ((attack /= 10) != 0);
                    int defense = board.defense;
                    int defenseDigit = 0;
                    do {
                        drawText(new StringBuffer().append("").append(defense % 10).toString(), baseX + columnOffset + defenseDigit * -8, baseY + rowHeight * 2,
                                BaseCanvas.font, 74, 68, 6, 247, 255, 136, 20);
                        defenseDigit++;
                    } while ((defense /= 10) != 0);
                    int gold = board.gold;
                    int goldDigit = 0;
                    do {
                        drawText(new StringBuffer().append("").append(gold % 10).toString(), baseX + 50 + goldDigit * -8, baseY + rowHeight * 3,
                                BaseCanvas.font, 74, 68, 6, 247, 255, 136, 20);
                        goldDigit++;
                    } while ((gold /= 10) != 0);
                    // Name positions include goldDigit * -8, so all three names shift 8 pixels
                    // left per gold digit. 1500 gold moves them 32 pixels.
                    drawText(GameCanvas.itemNames[board.weapon.kind], baseX - 35 + goldDigit * -8, baseY + rowHeight * 6 + 8, BaseCanvas.font, 74, 68, 6, 247, 255, 136,
                            20);
                    drawText(GameCanvas.itemNames[board.sideWeapon.kind], baseX + 20 + goldDigit * -8, baseY + rowHeight * 6 + 8, BaseCanvas.font, 74, 68, 6, 247, 255, 136,
                            20);
                    drawText(GameCanvas.itemNames[board.secondaryWeapon.kind], baseX + 70 + goldDigit * -8, baseY + rowHeight * 6 + 8, BaseCanvas.font, 74, 68, 6, 247, 255, 136,
                            20);
                    break;
                }
            case 3:
                actionButtons.drawLayer(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 4, 0, BaseCanvas.graphics);
                actionButtons.drawLayer(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 10, 0, BaseCanvas.graphics);
                // inputHistory starts as null, so historyCount must stay 0 until an array is
                // assigned.
                if (historyCount > 0) {
                    actionButtons.drawFrame(BaseCanvas.screenWidth / 2, itemMenu.baseHeight, 4, 0, 0, BaseCanvas.graphics);
                    // The scroll frames appear only when there are more entries than the five rows
                    // can hold.
                    if (historyCount > 5) {
                        actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2 + 56, 2, animFrame, 0, BaseCanvas.graphics);
                        actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 1, animFrame, 0, BaseCanvas.graphics);
                    }
                    if (++animFrame >= actionButtons.frames[2].length) {
                        animFrame = 0;
                    }
                    // Up to five entries are listed; the first one shown depends on the cursor row
                    for (int i = 0; i < 5; i++) {
                        // Lists min(historyCount, 5) rows. One entry shows row 0 only, four
                        // entries show rows 0 to 3, and five or more fill all five rows.
                        if (historyCount > 0 && (historyCount <= 1 ? i != 1 && i != 2 && i != 3 && i != 4
                                : historyCount <= 2 ? i != 2 && i != 3 && i != 4 : historyCount <= 3 ? i != 3 && i != 4 : historyCount > 4 || i != 4)) {
                            // As on the item page, baseHeight - panelHeight (0 to 100 in steps of
                            // 25) is the cursor row. The first entry shown is historyIndex minus
                            // that row, so historyIndex 6 on row 3 shows entries 3 to 7.
                            if (itemMenu.baseHeight == itemMenu.panelHeight) {
                                drawText(new StringBuffer().append(GameCanvas.menuLabels[9]).append(inputHistory[historyIndex + i]).toString(), BaseCanvas.screenWidth / 2,
                                        listY + 10 + 25 * i + halfHeight, BaseCanvas.font, 74, 68, 6, 247, 255, 136, 33);
                            } else if (itemMenu.baseHeight == itemMenu.panelHeight + 25) {
                                if (historyIndex > 0) {
                                    drawText(new StringBuffer().append(GameCanvas.menuLabels[9]).append(inputHistory[historyIndex - 1 + i]).toString(),
                                            BaseCanvas.screenWidth / 2, listY + 10 + 25 * i + halfHeight, BaseCanvas.font, 74, 68, 6, 247, 255, 136,
                                            33);
                                }
                            } else if (itemMenu.baseHeight == itemMenu.panelHeight + 50) {
                                if (historyIndex > 1) {
                                    drawText(new StringBuffer().append(GameCanvas.menuLabels[9]).append(inputHistory[historyIndex - 2 + i]).toString(),
                                            BaseCanvas.screenWidth / 2, listY + 10 + 25 * i + halfHeight, BaseCanvas.font, 74, 68, 6, 247, 255, 136,
                                            33);
                                }
                            } else if (itemMenu.baseHeight == itemMenu.panelHeight + 75) {
                                if (historyIndex > 2) {
                                    drawText(new StringBuffer().append(GameCanvas.menuLabels[9]).append(inputHistory[historyIndex - 3 + i]).toString(),
                                            BaseCanvas.screenWidth / 2, listY + 10 + 25 * i + halfHeight, BaseCanvas.font, 74, 68, 6, 247, 255, 136,
                                            33);
                                }
                            } else if (itemMenu.baseHeight == itemMenu.panelHeight + 100 && historyIndex > 3) {
                                drawText(new StringBuffer().append(GameCanvas.menuLabels[9]).append(inputHistory[historyIndex - 4 + i]).toString(),
                                        BaseCanvas.screenWidth / 2, listY + 10 + 25 * i + halfHeight, BaseCanvas.font, 74, 68, 6, 247, 255, 136, 33);
                            }
                        }
                    }
                    if (historyDetailVisible) {
                        int i = 0;
                        actionButtons.drawLayer(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 53, 0, BaseCanvas.graphics);
                        currentPage.draw(BaseCanvas.graphics, BaseCanvas.screenWidth / 2 - 68, BaseCanvas.screenHeight / 2 - 40, inputHistory[historyIndex], 0xF7FF88);
                        currentPage.step(1);
                    }
                } else {
                    drawText(GameCanvas.menuLabels[15], BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2 + halfHeight, BaseCanvas.font, 74, 68, 6, 247, 255, 136, 33);
                }
                break;
            default:
                break;
        }

        // The tab highlight's distance above the screen centre depends on the screen width. It is
        // 91 at 176, 107 at 320 and 108 for any other width, 208 included.
        int j = 108;
        if (BaseCanvas.screenWidth == 176) {
            j = 91;
        } else if (BaseCanvas.screenWidth == 208) {
            j = 108;
        } else if (BaseCanvas.screenWidth == 320) {
            j = 107;
        }
        if (blinkOn) {
            // blinkOn flips on every call, so the highlight shows on alternate frames. Tabs are 47
            // pixels apart, so coinCount 2 gives x = screenWidth / 2 + 24.
            actionButtons.drawLayer((BaseCanvas.screenWidth / 2) - 70 + (coinCount * 47), (BaseCanvas.screenHeight / 2) - j, 8, 0, BaseCanvas.graphics);
        }
    }
}

package unnamed;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import engine.core.ui.BaseCanvas;
import engine.core.ui.DialogBox;
import engine.core.ui.Sprite;

public class GameScreen
extends BaseCanvas {

    private static boolean optionsVisible = true;
    int counter = 0;
    short textX = 80;
    short textY = 200;
    short listX = 50;
    short listY = 110;
    static final int[][] offsets = {{0, 50}};
    private int mode;
    byte animFrame;
    byte scrollStart;
    byte lineHeight;
    byte scrollY;
    byte cursor;
    byte[] shopItems;
    static byte shopLevel = 1;
    byte subState;
    byte quantity;
    private static boolean levelSelectShown = false;
    private final String title;
    byte optionIndex;
    byte levelCursor;
    private final byte columnCount;
    public static Player player;
    public static Inventory inventory;
    static boolean effectsOn = false;
    private byte menuStep;
    static Image tileImage;
    static Sprite buttonSprite;
    public static Sprite digitSprite;
    public static Sprite uiSprite;
    public static Sprite iconSprite;
    public static Sprite bottomBar;
    Image background;
    byte buttonIndex;
    private final byte rowCount;
    /**
     * Computed once at class initialisation, so BaseCanvas.font must already be set before this
     * class is first used.
     */
    static int halfFontHeight = BaseCanvas.font.getHeight() / 2;
    DialogBox currentPage;
    static short[][] itemStats;
    static short[][] shopTable;
    private static boolean bonusUnlocked = false;

    private void paintInfoPage() {
        BaseCanvas.graphics.drawImage(background, 0, 0, 0);
        // On 176 px wide screens the top bar and money are left out.
        if (BaseCanvas.screenWidth != 176) {
            drawTopBar();
            drawMoney();
        }
        uiSprite.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 0, 0, BaseCanvas.graphics);
        currentPage.paint(BaseCanvas.graphics, BaseCanvas.screenWidth / 2 - 80, BaseCanvas.screenHeight / 2 - 75, 0, 16252808);
        // Animations 1 and 2 share animFrame, which wraps at the length of animation 2.
        uiSprite.drawAnimFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2 + 75, 2, animFrame, 0, BaseCanvas.graphics);
        uiSprite.drawAnimFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2 - 28, 1, animFrame, 0, BaseCanvas.graphics);
        if (++animFrame >= uiSprite.animations[2].length) {
            animFrame = 0;
        }
    }

    // Collects the items whose required level is within the current shop level.
    public void buildShopList() {
        // Matches are gathered in a fixed 100-slot buffer, so at most 100 table rows may qualify.
        // The byte loop index limits the table to 127 rows. Rows whose level is 0 or below are
        // never listed.
        int count = 0;
        byte[] found = new byte[100];
        for (byte index = 0; index < shopTable.length; index++) {
            if (shopTable[index][0] <= shopLevel && shopTable[index][0] > 0) {
                found[count++] = index;
            }
        }
        shopItems = new byte[count];
        // Copies the matches back to front into an exact-size array, keeping table order. If
        // nothing qualifies, shopItems is empty, and paintShop indexes shopItems[cursor], so the
        // shop must not be painted with an empty list.
        while (--count >= 0) {
            shopItems[count] = found[count];
        }
    }

    private void paintShop() {
        BaseCanvas.graphics.drawImage(background, 0, 0, 0);
        drawMoney();
        BaseCanvas.graphics.setClip(BaseCanvas.screenWidth / 2 - 84, BaseCanvas.screenHeight / 2 - 88, 170, 180);
        for (int i = 0; i < 8; i++) {
            for (int i1 = 0; i1 < 8; i1++) {
                BaseCanvas.graphics.drawImage(tileImage, BaseCanvas.screenWidth / 2 - 84 + i * 24, BaseCanvas.screenHeight / 2 - 88 + i1 * 24, 0);
            }
        }
        uiSprite.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 5, 0, BaseCanvas.graphics);
        drawOutlinedText(Texts.messages[16], BaseCanvas.screenWidth / 2, (short) BaseCanvas.screenHeight / 2 - 83 + halfFontHeight, BaseCanvas.font, 0, 0, 0, 255, 255, 0, 33);
        uiSprite.drawAnimFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 2, animFrame, 0, BaseCanvas.graphics);
        uiSprite.drawAnimFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 1, animFrame, 0, BaseCanvas.graphics);
        if (++animFrame >= uiSprite.animations[2].length) {
            animFrame = 0;
        }
        // Three visible rows; the first shown entry depends on where the highlight sits.
        for (int i = 0; i < 3; i++) {
            // The highlight's offset from listTop (0, 25 or 50) tells which visible row holds the
            // selection, and so which entry is drawn at the top. Example: cursorY = listTop + 25
            // and cursor = 4 draws entries 3, 4 and 5.
            if (inventory.cursorY == inventory.listTop) {
                drawShopItem(BaseCanvas.graphics, listX, (short) (listY + 25 * i), shopItems[cursor + i]);
            } else if (inventory.cursorY == inventory.listTop + 25) {
                if (cursor > 0) {
                    drawShopItem(BaseCanvas.graphics, listX, (short) (listY + 25 * i), shopItems[cursor - 1 + i]);
                }
            } else if (inventory.cursorY == inventory.listTop + 50 && cursor > 1) {
                drawShopItem(BaseCanvas.graphics, listX, (short) (listY + 25 * i), shopItems[cursor - 2 + i]);
            }
        }
        uiSprite.drawAnimFrame(BaseCanvas.screenWidth / 2, inventory.cursorY, 4, 0, 0, BaseCanvas.graphics);
        iconSprite.drawAnimFrame(listX + 10, listY + 110, 10 + shopItems[cursor], 0, 0, BaseCanvas.graphics);
        int offset = 0;
        BaseCanvas.graphics.setClip(textX, textY, 100, 35);
        BaseCanvas.graphics.setColor(16252808);
        byte lineCount = drawWrappedText(inventory.descriptions[shopItems[cursor]], (short) 100, textX, (short) (textY - scrollY), (short) offset);
        // Scroll the description and restart once it has scrolled past
        if (scrollY / lineHeight <= lineCount) {
            scrollY++;
        } else {
            scrollY = -40;
        }
        switch (subState) {
            case 1:
                {
                    uiSprite.drawAnimFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 10, animFrame, 0, BaseCanvas.graphics);
                    int remaining = this.quantity;
                    int digit = 0;
                    // The do-while draws at least one digit, so a quantity of 0 still shows "0".
                    // Digits go right to left, 8 px apart. Example: 305 puts 5 at +24, 0 at +16
                    // and 3 at +8.
                    do {
                        drawOutlinedText(new StringBuffer().append("").append(remaining % 10).toString(), BaseCanvas.screenWidth / 2 + 24 + digit * -8,
                                BaseCanvas.screenHeight / 2 - 37, BaseCanvas.font, 74, 68, 6, 247, 255, 136, 20);
                        digit++;
                    } while ((remaining /= 10) != 0);
                    BaseCanvas.graphics.drawString(new StringBuffer().append("").append(shopTable[shopItems[cursor]][1] * this.quantity).toString(),
                            BaseCanvas.screenWidth / 2 + 20, BaseCanvas.screenHeight / 2 - 14, 20);
                    break;
                }
            case 2:
                uiSprite.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 67, 0, BaseCanvas.graphics);
                break;
            case 3:
                clipMessageArea();
                drawOutlinedText(Texts.messages[17], BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight - 20 + halfFontHeight, BaseCanvas.font, 74, 68, 6, 247, 255, 136, 33);
                break;
            default:
                break;
        }
    }

    private void handleShopInput() {
        switch (subState) {
            case 0:
                if (BaseCanvas.isKeyPressed(1028)) {
                    // The selection moves on its own, and the highlight moves up only while it is
                    // not on the top row. The list therefore scrolls under a highlight that stays
                    // within the three visible rows.
                    if (cursor > 0) {
                        cursor--;
                        // Every change of selection restarts the description scroll from
                        // -scrollStart.
                        scrollY = (byte) -scrollStart;
                    }
                    if (inventory.cursorY > inventory.listTop) {
                        inventory.cursorY -= 25;
                    }
                    break;
                }
                if (BaseCanvas.isKeyPressed(2304)) {
                    if (cursor < shopItems.length - 1) {
                        cursor++;
                        scrollY = (byte) -scrollStart;
                    }
                    // The highlight moves down only while above the third row, and only once the
                    // selection has left the first entry.
                    if (inventory.cursorY < inventory.listTop + 50 && cursor > 0) {
                        inventory.cursorY += 25;
                    }
                    break;
                }
                if (!BaseCanvas.isKeyPressed(49184) && !isButtonTouched((String) null, 3)) {
                    if (!BaseCanvas.isKeyPressed(65536) && !isButtonTouched((String) null, 4)) {
                        break;
                    }
                    // Backing out returns to state 105 if the level select was painted more
                    // recently than the menu screen, otherwise to 110. The cursor, highlight and
                    // scroll are reset so the next visit starts at the top.
                    if (levelSelectShown) {
                        setState(105);
                    } else {
                        setState(110);
                    }
                    cursor = 0;
                    inventory.cursorY = inventory.listTop;
                    scrollY = (byte) -scrollStart;
                    break;
                }
                // Only one unit's price is checked here; the quantity prompt then grows the amount
                // only while it stays affordable.
                if (player.money >= shopTable[shopItems[cursor]][1]) {
                    subState = 1;
                    break;
                }
                subState = 2;
                break;
            case 1:
                if (BaseCanvas.isKeyHeld(1028)) {
                    // Raises the quantity only while the money covers quantity + 1 units, so the
                    // purchase on confirm can never exceed the current money.
                    if (player.money >= shopTable[shopItems[cursor]][1] * (quantity + 1)) {
                        quantity++;
                    }
                    break;
                }
                if (BaseCanvas.isKeyHeld(2304)) {
                    if (quantity > 1) {
                        quantity--;
                    }
                    break;
                }
                if (!BaseCanvas.isKeyPressed(49184) && !isButtonTouched((String) null, 22)) {
                    if (!BaseCanvas.isKeyPressed(65536) && !isButtonTouched((String) null, 23) && !isButtonTouched((String) null, 4)) {
                        break;
                    }
                    quantity = 1;
                    subState = 0;
                    break;
                }
                // Charges price times quantity, then resets the prompt to 1 for the next purchase.
                player.money -= shopTable[shopItems[cursor]][1] * quantity;
                inventory.addItem(shopItems[cursor], quantity);
                quantity = 1;
                subState = 0;
                break;
            case 2:
                if (BaseCanvas.isKeyPressed(114720)) {
                    subState = 0;
                    openDialog(7);
                }
                break;
            case 3:
                // In state 3, quantity doubles as a frame counter: starting from 1, it holds for
                // 10 calls before returning to the list with quantity back at 1.
                if (++quantity > 10) {
                    subState = 0;
                    quantity = 1;
                }
                break;
            default:
                break;
        }
        // Runs on every call, whichever sub-state handled the input.
        finishInput(2);
    }

    // Draws one shop row: category icon, item name and right-aligned price.
    private void drawShopItem(Graphics graphics, short x, short y, byte item) {
        if (item < inventory.consumableEnd) {
            iconSprite.drawFrame(x, y, 7, 0, graphics);
        } else if (item < inventory.weaponStart) {
            iconSprite.drawFrame(x, y, 10, 0, graphics);
        } else if (item < inventory.armorStart - 12) {
            iconSprite.drawFrame(x, y, 2, 0, graphics);
        } else if (item < inventory.armorStart - 8) {
            iconSprite.drawFrame(x, y, 3, 0, graphics);
        } else if (item < inventory.armorStart - 4) {
            iconSprite.drawFrame(x, y, 0, 0, graphics);
        } else if (item < inventory.armorStart) {
            iconSprite.drawFrame(x, y, 1, 0, graphics);
        } else if (item < inventory.accessoryStart) {
            iconSprite.drawFrame(x, y, 9, 0, graphics);
        } else if (item < inventory.equipmentEnd) {
            iconSprite.drawFrame(x, y, 4, 0, graphics);
        } else if (item < inventory.specialEnd) {
            iconSprite.drawFrame(x, y, 6, 0, graphics);
        } else if (item < inventory.itemCount) {
            iconSprite.drawFrame(x, y, 5, 0, graphics);
        }
        if (item < inventory.specialEnd) {
            drawOutlinedText(Texts.itemNames[item], x + 30, y + 2, BaseCanvas.font, 74, 68, 6, 247, 255, 136, 20);
        } else {
            drawOutlinedText(Texts.itemNames[45], x + 30, y + 2, BaseCanvas.font, 74, 68, 6, 247, 255, 136, 20);
        }
        int value = shopTable[item][1];
        int digit = 0;
        int right = 132;
        int top = 4;
        // The price is right-aligned with its last digit at x + 132, each further digit 8 px to
        // the left.
        do {
            drawOutlinedText(new StringBuffer().append("").append(value % 10).toString(), x + right + digit * -8, y + top, BaseCanvas.font, 74, 68, 6,
                    247, 255, 136, 20);
            digit++;
        } while ((value /= 10) != 0);
    }

    private void drawMoney() {
        int value = player.money;
        int digits = 0;
        short x = (short) (BaseCanvas.screenWidth / 2 - 15);
        short y = (short) (BaseCanvas.screenHeight - 12);
        // The first pass only counts digits, so the second pass can start at the rightmost
        // position. Example: money 250 gives 3 digits, drawn as 0 at x+21, 5 at x+14 and 2 at x+7.
        do {
            digits++;
        } while ((value /= 10) != 0);
        int rest = player.money;
        do {
            // Digit frames start at 18, so frame 18 + d shows digit d.
            digitSprite.drawFrame(x + digits * 7, y, 18 + rest % 10, 0, BaseCanvas.graphics);
            digits--;
        } while ((rest /= 10) != 0);
    }

    private void paintSellScreen() {
        BaseCanvas.graphics.drawImage(background, 0, 0, 0);
        drawTopBar();
        drawMoney();
        BaseCanvas.graphics.setClip(BaseCanvas.screenWidth / 2 - 84, BaseCanvas.screenHeight / 2 - 88, 170, 180);
        for (int i = 0; i < 8; i++) {
            for (int i1 = 0; i1 < 8; i1++) {
                BaseCanvas.graphics.drawImage(tileImage, BaseCanvas.screenWidth / 2 - 84 + i * 24, BaseCanvas.screenHeight / 2 - 88 + i1 * 24, 0);
            }
        }
        uiSprite.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 5, 0, BaseCanvas.graphics);
        uiSprite.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 50, 0, BaseCanvas.graphics);
        if (inventory.items.size() > 3 && inventory.selected != inventory.items.size()) {
            uiSprite.drawAnimFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 2, animFrame, 0, BaseCanvas.graphics);
        }
        // This animation shows only once the selection is past the first three entries.
        if (inventory.selected >= 3) {
            uiSprite.drawAnimFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 1, animFrame, 0, BaseCanvas.graphics);
        }
        if (++animFrame >= uiSprite.animations[2].length) {
            animFrame = 0;
        }
        for (int i = 0; i < 3; i++) {
            // Hides rows that have no entry. With one item only row 0 is drawn, with two items
            // rows 0 and 1, and with three or more all three.
            if (inventory.items.size() > 0 && (inventory.items.size() <= 1 ? i != 1 && i != 2 : inventory.items.size() > 2 || i != 2)) {
                if (inventory.cursorY == inventory.listTop) {
                    inventory.drawItem(BaseCanvas.graphics, listX, (short) (listY + 25 * i), this, (InventoryItem) inventory.items.elementAt(inventory.selected + i));
                } else if (inventory.cursorY == inventory.listTop + 25) {
                    if (inventory.selected > 0) {
                        inventory.drawItem(BaseCanvas.graphics, listX, (short) (listY + 25 * i), this, (InventoryItem) inventory.items.elementAt(inventory.selected - 1 + i));
                    }
                } else if (inventory.cursorY == inventory.listTop + 50 && inventory.selected > 1) {
                    inventory.drawItem(BaseCanvas.graphics, listX, (short) (listY + 25 * i), this, (InventoryItem) inventory.items.elementAt(inventory.selected - 2 + i));
                }
            }
        }
        if (inventory.items.size() > 0) {
            iconSprite.drawAnimFrame(listX + 10, listY + 110, 10 + ((InventoryItem) inventory.items.elementAt(inventory.selected)).type, 0, 0, BaseCanvas.graphics);
            BaseCanvas.graphics.setClip(textX, textY, 100, 35);
            short indent = 0;
            InventoryItem item = (InventoryItem) inventory.items.elementAt(inventory.selected);
            // Equipped equipment gets a marker line above its description
            if (item.type < inventory.equipmentEnd && item.type >= inventory.weaponStart) {
                if (item.type < inventory.armorStart) {
                    if (item.equipped) {
                        BaseCanvas.graphics.setColor(65280);
                        BaseCanvas.graphics.drawString(Texts.messages[10], textX, textY - scrollY, 0);
                        // Pushes the description's first line to the right, past the equipped
                        // marker drawn on the same line.
                        indent = (short) (80 + scrollStart * 3);
                    }
                } else if (item.type < inventory.accessoryStart) {
                    if (item.equipped) {
                        BaseCanvas.graphics.setColor(65280);
                        BaseCanvas.graphics.drawString(Texts.messages[10], textX, textY - scrollY, 0);
                        indent = (short) (80 + scrollStart * 3);
                    }
                } else if (item.type < inventory.equipmentEnd && item.equipped) {
                    BaseCanvas.graphics.setColor(65280);
                    BaseCanvas.graphics.drawString(Texts.messages[10], textX, textY - scrollY, 0);
                    indent = (short) (80 + scrollStart * 3);
                }
            }
            BaseCanvas.graphics.setColor(16252808);
            byte lineCount = drawWrappedText(inventory.descriptions[((InventoryItem) inventory.items.elementAt(inventory.selected)).type], (short) 100, textX, (short) (textY - scrollY), indent);
            if (scrollY / lineHeight <= lineCount) {
                scrollY++;
            } else {
                scrollY = -40;
            }
        }
        uiSprite.drawAnimFrame(BaseCanvas.screenWidth / 2, inventory.cursorY, 4, 0, 0, BaseCanvas.graphics);
        switch (subState) {
            case 1:
                {
                    uiSprite.drawAnimFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 11, animFrame, 0, BaseCanvas.graphics);
                    int remaining = this.quantity;
                    int i = 0;
                    do {
                        drawOutlinedText(new StringBuffer().append("").append(remaining % 10).toString(), BaseCanvas.screenWidth / 2 + 24 + i * -8,
                                BaseCanvas.screenHeight / 2 - 37, BaseCanvas.font, 74, 68, 6, 247, 255, 136, 20);
                        i++;
                    } while ((remaining /= 10) != 0);
                    // The price is looked up through cursor rather than inventory.selected. This
                    // relies on the input handler keeping cursor equal to inventory.selected
                    // whenever it changes the selection.
                    BaseCanvas.graphics.drawString(new StringBuffer().append("")
                            .append(shopTable[((InventoryItem) inventory.items.elementAt(cursor)).type][1] * this.quantity).toString(), BaseCanvas.screenWidth / 2 + 20,
                            BaseCanvas.screenHeight / 2 - 14, 20);
                    break;
                }
            case 2:
                clipMessageArea();
                drawOutlinedText(Texts.messages[18], BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight - 20 + halfFontHeight, BaseCanvas.font, 74, 68, 6, 247, 255, 136, 33);
                break;
            case 3:
                clipMessageArea();
                drawOutlinedText(Texts.messages[19], BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight - 20 + halfFontHeight, BaseCanvas.font, 74, 68, 6, 247, 255, 136, 33);
                break;
            default:
                break;
        }
    }

    // Equipped equipment cannot be sold; everything else opens the quantity prompt.
    private void selectSellItem() {
        if (((InventoryItem) inventory.items.elementAt(inventory.selected)).type >= inventory.weaponStart && ((InventoryItem) inventory.items.elementAt(inventory.selected)).type < inventory.armorStart) {
            if (((InventoryItem) inventory.items.elementAt(inventory.selected)).equipped) {
                subState = 2;
            } else {
                subState = 1;
            }
        } else if (((InventoryItem) inventory.items.elementAt(inventory.selected)).type >= inventory.armorStart && ((InventoryItem) inventory.items.elementAt(inventory.selected)).type < inventory.accessoryStart) {
            if (((InventoryItem) inventory.items.elementAt(inventory.selected)).equipped) {
                subState = 2;
            } else {
                subState = 1;
            }
        } else if (((InventoryItem) inventory.items.elementAt(inventory.selected)).type >= inventory.accessoryStart && ((InventoryItem) inventory.items.elementAt(inventory.selected)).type < inventory.equipmentEnd) {
            if (((InventoryItem) inventory.items.elementAt(inventory.selected)).equipped) {
                subState = 2;
            } else {
                subState = 1;
            }
        } else {
            subState = 1;
        }
    }

    private void handleSellInput() {
        switch (subState) {
            case 0:
                if (BaseCanvas.isKeyPressed(1028)) {
                    if (inventory.selected > 0) {
                        inventory.selected--;
                        // Keeps cursor equal to inventory.selected, which the price lookups on
                        // this screen depend on.
                        cursor = inventory.selected;
                        scrollY = (byte) -scrollStart;
                    }
                    if (inventory.cursorY > inventory.listTop) {
                        inventory.cursorY -= 25;
                    }
                    break;
                }
                if (BaseCanvas.isKeyPressed(2304)) {
                    if (inventory.selected < inventory.items.size() - 1) {
                        inventory.selected++;
                        cursor = inventory.selected;
                        scrollY = (byte) -scrollStart;
                    }
                    if (inventory.cursorY < inventory.listTop + 50 && inventory.selected > 0) {
                        inventory.cursorY += 25;
                    }
                    break;
                }
                if (!BaseCanvas.isKeyPressed(49184) && !isButtonTouched((String) null, 3)) {
                    if (!BaseCanvas.isKeyPressed(65536) && !isButtonTouched((String) null, 4)) {
                        break;
                    }
                    setState(105);
                    inventory.selected = 0;
                    inventory.cursorY = inventory.listTop;
                    scrollY = (byte) -scrollStart;
                    cursor = 0;
                    break;
                }
                selectSellItem();
                break;
            case 1:
                if (BaseCanvas.isKeyHeld(1028)) {
                    if (((InventoryItem) inventory.items.elementAt(inventory.selected)).count >= quantity + 1) {
                        quantity++;
                    }
                    break;
                }
                if (BaseCanvas.isKeyHeld(2304)) {
                    if (quantity > 1) {
                        quantity--;
                    }
                    break;
                }
                if (!BaseCanvas.isKeyPressed(49184) && !isButtonTouched((String) null, 22)) {
                    if (!BaseCanvas.isKeyPressed(65536) && !isButtonTouched((String) null, 4) && !isButtonTouched((String) null, 23)) {
                        break;
                    }
                    quantity = 1;
                    subState = 0;
                    break;
                }
                // Credits price times quantity, then takes the sold amount from the stack's count.
                player.money += shopTable[((InventoryItem) inventory.items.elementAt(cursor)).type][1] * quantity;
                ((InventoryItem) inventory.items.elementAt(inventory.selected)).count -= quantity;
                if (((InventoryItem) inventory.items.elementAt(inventory.selected)).count <= 0) {
                    inventory.removeItem(inventory.selected);
                    // When the sold stack was the last entry, the selection steps back one so it
                    // still points into the list. Example: 5 items, selling the whole stack at
                    // index 4 leaves 4 items, so the selection becomes 3.
                    if (cursor == inventory.items.size()) {
                        inventory.selected--;
                        cursor = inventory.selected;
                    }
                }
                quantity = 1;
                // Shows the sold message, timed in state 3 by the same 10-count as the shop.
                subState = 3;
                onItemSold();
                break;
            case 2:
                // Key code 114720 dismisses the message. The equipped item stays unsold.
                if (BaseCanvas.isKeyPressed(114720)) {
                    subState = 0;
                }
                break;
            case 3:
                // In this state the message is drawn from the input handler, on each call until
                // the count runs out.
                clipMessageArea();
                drawOutlinedText(Texts.messages[19], BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight - 20 + halfFontHeight, BaseCanvas.font, 74, 68, 6, 247, 255, 136, 33);
                if (++quantity > 10) {
                    subState = 0;
                    quantity = 1;
                }
                break;
            default:
                break;
        }
        finishInput(3);
    }

    private void clipMessageArea() {
        drawMessageBox();
        // The clip is one text line high and scrollStart * 2 wide, so the message box shows a
        // single line.
        BaseCanvas.graphics.setClip(BaseCanvas.screenWidth / 2 - 80, BaseCanvas.screenHeight - 35, scrollStart * 2, lineHeight);
    }

    private void paintOptions() {
        BaseCanvas.graphics.drawImage(background, 0, 0, 0);
        if (BaseCanvas.screenWidth != 176) {
            drawTopBar();
            drawMoney();
        }
        uiSprite.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 0, 0, BaseCanvas.graphics);
        // optionsVisible picks the panel frame (13 or 71) and decides whether the effects row is
        // drawn at all.
        if (optionsVisible) {
            uiSprite.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 13, 0, BaseCanvas.graphics);
        } else {
            uiSprite.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 71, 0, BaseCanvas.graphics);
        }
        if (player.soundOn) {
            uiSprite.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 41, 0, BaseCanvas.graphics);
        } else {
            uiSprite.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 42, 0, BaseCanvas.graphics);
        }
        if (player.vibrationOn) {
            uiSprite.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 43, 0, BaseCanvas.graphics);
        } else {
            uiSprite.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 44, 0, BaseCanvas.graphics);
        }
        if (optionsVisible) {
            if (effectsOn) {
                uiSprite.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 45, 0, BaseCanvas.graphics);
            } else {
                uiSprite.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 46, 0, BaseCanvas.graphics);
            }
        }
        // Highlight frames are consecutive from 54, one per option.
        uiSprite.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 54 + optionIndex, 0, BaseCanvas.graphics);
    }

    private void paintLevelSelect() {
        if (!levelSelectShown) {
            // Tells handleShopInput to return here (state 105) when the shop is left.
            levelSelectShown = true;
        }
        BaseCanvas.graphics.drawImage(background, 0, 0, 0);
        drawMoney();
        BaseCanvas.graphics.setClip(BaseCanvas.screenWidth / 2 - 84, BaseCanvas.screenHeight / 2 - 85, 170, 192);
        for (int i = 0; i < 8; i++) {
            for (int i1 = 0; i1 < 8; i1++) {
                BaseCanvas.graphics.drawImage(tileImage, BaseCanvas.screenWidth / 2 - 84 + i * 24, BaseCanvas.screenHeight / 2 - 85 + i1 * 24, 0);
            }
        }
        uiSprite.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 0, 0, BaseCanvas.graphics);
        uiSprite.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 75, 0, BaseCanvas.graphics);
        // Level rows are 29 px apart, starting 44 px above the centre.
        uiSprite.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2 - 44 + levelCursor * 29, 1, 0, BaseCanvas.graphics);
        if (bonusUnlocked) {
            uiSprite.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 76, 0, BaseCanvas.graphics);
        } else {
            uiSprite.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 74, 0, BaseCanvas.graphics);
        }
        // Frame 77 + shopLevel shows the current shop level, so shopLevel must stay within the
        // range these frames cover.
        buttonSprite.drawFrame(BaseCanvas.screenWidth / 2 + 64, BaseCanvas.screenHeight / 2 + 78, 77 + shopLevel, 0, BaseCanvas.graphics);
    }

    private void paintMenuScreen() {
        if (levelSelectShown) {
            // Clearing this makes leaving the shop return to state 110 instead of 105.
            levelSelectShown = false;
        }
        BaseCanvas.graphics.drawImage(background, 0, 0, 0);
        if (BaseCanvas.screenWidth != 176) {
            drawTopBar();
            drawMoney();
        }
        drawMenu();
    }
}

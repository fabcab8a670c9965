/*
 * Keeps the player's inventory as a Vector of GoodsItem, maps kind numbers to categories through
 * the tier bounds, and applies items to GameScreen.board or a given Player2. load rebuilds the
 * list from rows of short data and restores equipped gear and its stats. addItem inserts new goods
 * mostly in kind order and stacks consumables. useItem consumes or equips an entry and reports
 * whether it left the list, and drawItem renders one entry's icon, name, level and count. The tier
 * fields are the kind boundaries 10, 16, 32, 37, 42, 45 and 46 that kindOf, itemCategory, addItem,
 * useItem and drawItem all test, so changing one moves a boundary in each of them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.engine.core.BaseCanvas;
import game.engine.core.ResourceLoader;

public class GoodsList
{
    /**
     * Category codes returned by kindOf, fixed to 1 to 6 in the constructor; load has cases for 1,
     * 2, 3, 4 and 6 only.
     */
    final byte kindWeapon;
    final byte kindSecondary;
    final byte kindSide;
    final byte kindConsumable;
    final byte kindIgnored;
    final byte kindPassive;
    /**
     * Inventory entries as GoodsItem; the index arguments of itemCategory, removeItem and useItem
     * are positions in this Vector.
     */
    Vector items;
    String[] goodsNames;
    byte cursor, selectedIndex, selectedCase;
    /**
     * Panel height chosen for the screen width in the constructor, also copied to
     * GameScreen.vipHighlightY.
     */
    int baseHeight;
    boolean dirty = false;
    boolean scrolling = false;
    byte scrollPos = 0;
    int panelHeight = 120;
    /**
     * Exclusive upper bounds of the kind ranges: below 10 consumables, 10-15 the ignored kind,
     * 16-31 main weapons, 32-36 secondary, 37-41 side, 42-44 passive, and 45 the level-raising
     * item.
     */
    byte tier1Max = 10;
    byte tier2Max = 16;
    byte tier3Max = 32;
    byte tier4Max = 37;
    byte tier5Max = 42;
    byte tier6Max = 45;
    byte tier7Max = 46;
    
    /**
     * Constructs a new goods list panel for the game screen.
     * Loads the available goods names from resources and initialises the item vector.
     *
     * @param gameScreen The parent game screen.
     */
    public GoodsList(GameScreen gameScreen)
    {
        kindWeapon = 1;
        kindSecondary = 2;
        kindSide = 3;
        kindConsumable = 4;
        kindIgnored = 5;
        kindPassive = 6;
        loadGoodsNames();
        items = new Vector();
        // Heights by width: 640 gives 140, 320 gives 80, 176 gives 70, and any other width keeps
        // 120.
        if (BaseCanvas.screenWidth == 640)
        {
            panelHeight += 20;
        }
        else if (BaseCanvas.screenWidth == 320)
        {
            panelHeight -= 40;
        }
        else if (BaseCanvas.screenWidth == 176)
        {
            panelHeight -= 50;
        }
        GameScreen.vipHighlightY = panelHeight;
        baseHeight = panelHeight;
    }

    /**
     * Determines the category of an item by its kind identifier.
     *
     * @param goodsType The item kind ID.
     * @return The item kind category (kindWeapon, kindSecondary, kindSide, etc.).
     */
    public int kindOf(int goodsType)
    {
        // Kinds 0-9 map to kindConsumable, 10-15 to kindIgnored, 16-31 to kindWeapon, 32-36 to kindSecondary, 37-41
        // to kindSide, 42-44 to kindPassive, and 45 or above to 0.
        if (goodsType < tier1Max) //定义在6个装备种类上
        {
            return kindConsumable;
        }
        if (goodsType < tier2Max)
        {
            return kindIgnored;
        }
        if (goodsType < tier3Max)
        {
            return kindWeapon;
        }
        if (goodsType < tier4Max)
        {
            return kindSecondary;
        }
        if (goodsType < tier5Max)
        {
            return kindSide;
        }
        if (goodsType < tier6Max)
        {
            return kindPassive;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Uses every item of kind 16; removes the first item of kind 18 and clears the player's next weapon.
     */
    public void applyItems()
    {
        GoodsItem goodsItem = null;
        
        // Does nothing when GameCanvas.verifyString0() returns true.
        if(GameCanvas.verifyString0())
        	return;
        
        // Entries after the first kind 18 are not visited because of the return. useItem on a kind
        // 16 entry only equips it and removes nothing, so indexes do not shift during the loop.
        for (byte index = 0; index < items.size(); index++)
        {
            goodsItem = (GoodsItem)items.elementAt(index);
            if (goodsItem.kind == 16)
            {
                useItem(index, GameScreen.board);
                continue;
            }
            if (goodsItem.kind == 18)
            {
                removeItem(index);
                GameScreen.board.nextWeapon = null;
                return;
            }
        }
    }
    
    //获取物品集合
    public void load(short[][] data)
    {
        // Each row gives kind in column 0, count in column 1 and an equipped flag of 1 in column
        // 2; main weapons also read level from column 3 and slot from column 4. Entries are
        // appended in row order without sorting, and kinds 10-15 and 45 or above match no case and
        // are skipped. Defense is added to, not reset, so it builds on whatever value
        // board.defense already holds.
        GoodsItem weaponItem = null;
        GoodsItem secondaryItem = null;
        GoodsItem sideItem = null;
        GoodsItem consumableItem = null;
        int rowCount = data.length;
        int numA = 0;
        int numB = 0;
        for (int index = 0; index < rowCount; index++)
        {
            byte kind = (byte)data[index][0];
            byte count = (byte)data[index][1];
            switch (kindOf(kind))
            {
                case 1:
                    weaponItem = new GoodsItem(kind, count);
                    weaponItem.level = (byte)data[index][3];
                    weaponItem.slot = (byte)data[index][4];
                    if (data[index][2] == 1)
                    {
                        // When several weapon rows are flagged, the last one ends up as
                        // board.weapon and sets attack.
                        weaponItem.equipped = true;
                        GameScreen.board.attack = (short)(GameScreen.goodsStats[kind][4] + 30);
                        // Main weapon: attack is the column 4 stat plus 30, e.g. stat 12 gives 42.
                        // weapon is assigned before the stepDivisor line, which reads its level;
                        // level 3 gives 300.
                        GameScreen.board.weapon = weaponItem;
                        GameScreen.board.loadWeaponStats();
                        GameScreen.board.stepDivisor = 100 * (GameScreen.board.weapon.level == 4 ? 4 : GameScreen.board.weapon.level);
                    }
                    items.addElement(weaponItem);
                    break; 
                case 2:
                    secondaryItem = new GoodsItem(kind, count);
                    if (data[index][2] == 1)
                    {
                        secondaryItem.equipped = true;
                        // Each equipped secondary or side row adds its column 4 stat to
                        // defense once.
                        GameScreen.board.defense += GameScreen.goodsStats[kind][4];
                        GameScreen.board.secondaryWeapon = secondaryItem;
                    }
                    items.addElement(secondaryItem);
                    break;
                case 3:
                    sideItem = new GoodsItem(kind, count);
                    if (data[index][2] == 1)
                    {
                    	sideItem.equipped = true;
                    	GameScreen.board.defense += GameScreen.goodsStats[kind][4];
                    	GameScreen.board.sideWeapon = sideItem;
                    }
                    items.addElement(sideItem);
                    break;
                case 4:
                    consumableItem = new GoodsItem(kind, count);
                    items.addElement(consumableItem);
                    break;
                case 6:
                    // Passive kinds 42-44 are stored with kind and count only, and nothing on the
                    // board changes.
                    items.addElement(new GoodsItem(kind, count));
                    break;
            }
        }
    }
    
    private void loadGoodsNames()
    {
        // Reads string table 0 of the /goodsStr resource into goodsNames, then drops the loader
        // reference.
        ResourceLoader resourceLoader = new ResourceLoader();
        resourceLoader.open("/goodsStr");
        goodsNames = resourceLoader.loadStrings(0);
        resourceLoader = null;
    }

    /**
     * index is a position in items. Returns 1 for kinds 0-15 and 45, 2 for kinds 16-44, and 0
     * for 46 and above.
     */
    public byte itemCategory(int index)
    {
        GoodsItem goodItem = (GoodsItem)items.elementAt(index);
        if (goodItem.kind < tier1Max)
        {
            return 1;
        }
        if (goodItem.kind < tier2Max)
        {
            return 1;
        }
        if (goodItem.kind < tier3Max)
        {
            return 2;
        }
        if (goodItem.kind < tier4Max)
        {
            return 2;
        }
        if (goodItem.kind < tier5Max)
        {
            return 2;
        }
        if (goodItem.kind < tier6Max)
        {
            return 2;
        }
        if (goodItem.kind < tier7Max)
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }
    
    public void addItem(int type, int count)
    {
        // An empty list takes any item as is. Otherwise kinds 0-9 stack on an entry of the same
        // kind or go before the first larger kind; kinds 16-41 go before the first entry of equal
        // or larger kind and never stack; either goes to the end when no such entry exists; kinds
        // 42-44 and 46 and above go to the end. Kinds 10-15 are not added.
        if (items.size() == 0)
        {
            // This path skips the slot and level setup below, so a weapon added to an empty list
            // keeps slot -1 and level 0.
            items.addElement(new GoodsItem((byte)type, (byte)count));
            return;
        }
        if (type < tier1Max) //能量
        {
            for (int index = 0; index < items.size(); index++)
            {
                GoodsItem existingItem = (GoodsItem)items.elementAt(index);
                if (type < existingItem.kind)
                {
                    items.insertElementAt(new GoodsItem((byte)type, (byte)count), index);
                    return;
                }
                if (type == existingItem.kind)
                {
                    // count is a byte, so stacking past 127 wraps to a negative total.
                    existingItem.count += count;
                    return;
                }
            }
            items.addElement(new GoodsItem((byte)type, (byte)count));
            return;
        }
        if (type >= tier2Max)
        {
            if (type < tier3Max)
            {
                // The loop runs up to items.size() inclusive, so the index equal to the size
                // appends the weapon at the end.
                for (int index = 0; index <= items.size(); index++)
                {
                    if (index == items.size() || type <= ((GoodsItem)items.elementAt(index)).kind)
                    {
                        GoodsItem goodsItem = new GoodsItem((byte)type, (byte)count);
                        // Slot comes from column 3 of goodsStats: 2 gives 0, 1 gives 1, 5 gives 2
                        // and 0 gives 3; any other value leaves slot at -1.
                        if (GameScreen.goodsStats[goodsItem.kind][3] == 2)
                        {
                            goodsItem.slot = 0;
                        }
                        else if (GameScreen.goodsStats[goodsItem.kind][3] == 1)
                        {
                            goodsItem.slot = 1;
                        }
                        else if (GameScreen.goodsStats[goodsItem.kind][3] == 5)
                        {
                            goodsItem.slot = 2;
                        }
                        else if (GameScreen.goodsStats[goodsItem.kind][3] == 0)
                        {
                            goodsItem.slot = 3;
                        }
                        // New weapons start at level 1, which drawItem shows after the name.
                        goodsItem.level = 1;
                        items.insertElementAt(goodsItem, index);
                        return;
                    }
                }
            }
            if (type < tier4Max)
            {
                // Inserts before the first entry of equal or larger kind: adding 33 to a list of
                // kinds 10 and 34 puts it at index 1, and the new entry sits ahead of any equal
                // kind.
                for (int index = 0; index < items.size(); index++)
                {
                    if (type <= ((GoodsItem)items.elementAt(index)).kind)
                    {
                        items.insertElementAt(new GoodsItem((byte)type, (byte)count), index);
                        return;
                    }
                }
                items.addElement(new GoodsItem((byte)type, (byte)count));
                return;
            }
            if (type < tier5Max)
            {
                for (int index = 0; index < items.size(); index++)
                {
                    if (type <= ((GoodsItem)items.elementAt(index)).kind)
                    {
                        items.insertElementAt(new GoodsItem((byte)type, (byte)count), index);
                        return;
                    }
                }
                items.addElement(new GoodsItem((byte)type, (byte)count));
                return;
            }
            // Kind 45 looks only at the last entry: appended when its kind is larger, stacked when
            // equal, and dropped when the last kind is larger.
            if (type == (tier7Max - 1))
            {
                GoodsItem lastItem = (GoodsItem)items.elementAt(items.size() - 1);
                if (type > lastItem.kind)
                {
                    items.insertElementAt(new GoodsItem((byte)type, (byte)count), items.size());
                    return;
                }
                if (type == lastItem.kind)
                {
                    lastItem.count += count;
                }
                return;
            }
            items.insertElementAt(new GoodsItem((byte)type, (byte)count), items.size());
        }
    }
    
    public void removeItem(byte index)
    {
        // The compare below is by reference, so nextWeapon is cleared only when it is this exact
        // GoodsItem.
        GoodsItem goodsItem = (GoodsItem)items.elementAt(index);
        items.removeElementAt(index);
        if (GameScreen.board.nextWeapon == goodsItem)
        {
            GameScreen.board.nextWeapon = null;
        }
        goodsItem = null;
    }
    
    public boolean useItem(byte index, Player2 player2)
    {
        // Returns true only when the entry was removed from items because its count reached zero,
        // so a caller walking the list knows the next entry has moved to this index; every other
        // outcome returns false.
        GoodsItem goodsItem = (GoodsItem)items.elementAt(index);
        if (goodsItem.kind < tier1Max)
        {
            if (goodsItem.kind < 4)
            {
                // Kinds 0-3 restore a quarter of maxHealth per kind step: kind 1 with maxHealth
                // 200 adds 100. The result is capped at maxHealth.
                player2.health += player2.maxHealth * (goodsItem.kind + 1) / 4;
                if (player2.health > player2.maxHealth)
                {
                    player2.health = player2.maxHealth;
                }
            }
            else if (goodsItem.kind == 4)
            {
                // Kind 4 raises maxHealth by 50 and leaves health as it is.
                player2.maxHealth += 50;
            }
            else if (goodsItem.kind < 9)
            {
                // Kinds 5-8 restore mana the same way: kind 5 adds a quarter of maxMana, kind
                // 8 all of it, capped at maxMana.
                player2.mana += player2.maxMana * (goodsItem.kind - 4) / 4;
                if (player2.mana > player2.maxMana)
                {
                    player2.mana = player2.maxMana;
                }
            }
            else
            {
                // Kind 9 raises maxMana by 20.
                player2.maxMana += 20;
            }
            // Every consumable costs one unit, even when health or mana is already full.
            goodsItem.count = (byte)(goodsItem.count - 1);
            if (goodsItem.count == 0)
            {
                items.removeElementAt(index);
                return true;
            }
        }
        else if (goodsItem.kind < tier2Max)
        {
            // Kinds 10-15 switch on the column 4 stat but the switch has no cases, so using them
            // changes nothing.
            switch (GameScreen.goodsStats[goodsItem.kind][4])
            {

                default:
                    break;
            }
        }
        else if (goodsItem.kind < tier3Max)
        {
            // An entry already marked equipped is left unchanged here and in the secondary and
            // side branches below.
            if (!goodsItem.equipped)
            {
                // player2.weapon must not be null. The old weapon is unequipped and kept as
                // nextWeapon before the new one is assigned; its stats are then loaded from the new weapon.
                player2.weapon.equipped = false;
                goodsItem.equipped = true;
                player2.markNextWeapon();
                player2.setWeaponDamage(GameScreen.goodsStats[goodsItem.kind][4]);
                player2.weapon = goodsItem;
                player2.loadWeaponStats();
                player2.resetWeapon();
            }
        }
        else if (goodsItem.kind < tier4Max)
        {
            if (!goodsItem.equipped)
            {
                // player2.secondaryWeapon must not be null; the damage setter gets the column 4
                // stat before the new item replaces the old one.
                player2.secondaryWeapon.equipped = false;
                goodsItem.equipped = true;
                player2.setSecondaryDamage(GameScreen.goodsStats[goodsItem.kind][4]);
                player2.secondaryWeapon = goodsItem;
            }
        }
        else if (goodsItem.kind < tier5Max)
        {
            if (!goodsItem.equipped)
            {
                // Same order for the side slot; player2.sideWeapon must not be null.
                player2.sideWeapon.equipped = false;
                goodsItem.equipped = true;
                player2.setSideDamage(GameScreen.goodsStats[goodsItem.kind][4]);
                player2.sideWeapon = goodsItem;
            }
        }
        else if (goodsItem.kind >= tier6Max && goodsItem.kind < tier7Max)
        {
            // Kind 45 raises the main weapon level by one, up to 4; stepDivisor becomes 100 per
            // level, e.g. level 2 gives 200. dialogType 1 reports an upgrade and costs one item;
            // dialogType 2 means the level was already 4, and nothing is spent. Kinds 42-44 have
            // no effect.
            if (player2.weapon.level < 4)
            {
                player2.weapon.level += 1;
                player2.stepDivisor = 100 * (player2.weapon.level == 4 ? 4 : player2.weapon.level);
                GameScreen.dialogType = 1;
                goodsItem.count = (byte)(goodsItem.count - 1);
            }
            else
            {
                GameScreen.dialogType = 2;
            }
            if (goodsItem.count == 0)
            {
                items.removeElementAt(index);
                return true;
            }
        }
        return false;
    }
    
    public void drawItem(Graphics graphics, short baseX, short baseY, GameScreen gameScreen, GoodsItem goodsItem)
    {
        // Icon frames from bottomBar: kinds 0-9 use 7, 10-15 use 8, 16-19 use 2, 20-23 use 5,
        // 24-27 use 0, 28-31 use 1, 32-36 use 9, 37-41 use 3, 42-44 use 6, and 45 uses 4; kind 46
        // and above draws no icon.
        if (goodsItem.kind < tier1Max)
        {
            GameScreen.bottomBar.drawFrame(baseX, baseY, 7, 0, 0, graphics);
        }
        else if (goodsItem.kind < tier2Max)
        {
            GameScreen.bottomBar.drawFrame(baseX, baseY, 8, 0, 0, graphics);
        }
        else if (goodsItem.kind < (tier3Max - 12))
        {
            GameScreen.bottomBar.drawFrame(baseX, baseY, 2, 0, 0, graphics);
        }
        else if (goodsItem.kind < (tier3Max - 8))
        {
            GameScreen.bottomBar.drawFrame(baseX, baseY, 5, 0, 0, graphics);
        }
        else if (goodsItem.kind < (tier3Max - 4))
        {
            GameScreen.bottomBar.drawFrame(baseX, baseY, 0, 0, 0, graphics);
        }
        else if (goodsItem.kind < tier3Max)
        {
            GameScreen.bottomBar.drawFrame(baseX, baseY, 1, 0, 0, graphics);
        }
        else if (goodsItem.kind < tier4Max)
        {
            GameScreen.bottomBar.drawFrame(baseX, baseY, 9, 0, 0, graphics);
        }
        else if (goodsItem.kind < tier5Max)
        {
            GameScreen.bottomBar.drawFrame(baseX, baseY, 3, 0, 0, graphics);
        }
        else if (goodsItem.kind < tier6Max)
        {
            GameScreen.bottomBar.drawFrame(baseX, baseY, 6, 0, 0, graphics);
        }
        else if (goodsItem.kind < tier7Max)
        {
            GameScreen.bottomBar.drawFrame(baseX, baseY, 4, 0, 0, graphics);
        }
        if (20 == 70)
        {
            baseX -= 7;
            baseY -= 3;
        }

        //道具展示部分
        if (goodsItem.kind < tier6Max)
        {
            GameScreen.drawText(GameCanvas.itemNames[goodsItem.kind], baseX + 30, baseY + 2, BaseCanvas.font,//打印文字
                    0x4a, 0x44, 6, 0xf7, 0xff, 0x88, 0x14);
        }
        else
        {
            // Kinds 45 and above all show itemNames[45].
            GameScreen.drawText(GameCanvas.itemNames[45], baseX + 30, baseY + 2, BaseCanvas.font,
                    0x4a, 0x44, 6, 0xf7, 0xff, 0x88, 0x14);
        }
        // 增加攻击等的等级文字
        if (goodsItem.kind >= tier2Max
                && goodsItem.kind < tier3Max
                && goodsItem.level != 0)
        {
            // The level number starts 50 px plus the name width past baseX, and itemNames[46]
            // follows 8 px further right; the name width is charWidth times the name's length, so
            // 4 characters at width 12 give 48.
            int[] tempNumberArray = new int[4];
            int goodsItemLength = gameScreen.charWidth * GameCanvas.itemNames[goodsItem.kind].length();
            GameScreen.drawText(GameCanvas.itemNames[46],
                    baseX + 30 + 20 + 8 + goodsItemLength,
                    baseY + 4,
                    BaseCanvas.font,
                    0x4a, 0x44, 6, 0xf7, 0xff, 0x88, 0x14);
            GameScreen.drawText("" + goodsItem.level,
                    baseX + 30 + 20 + goodsItemLength,
                    baseY + 4,
                    BaseCanvas.font,
                    0x4a, 0x44, 6, 0xf7, 0xff, 0x88, 0x14);
        }
        // 数量从个位起向左逐位绘制
        if (goodsItem.kind < tier1Max
                || ((goodsItem.kind < 49) && goodsItem.kind > 44))
        {
            // Count is drawn for kinds 0-9 and 45-48, with the last digit at baseX + 132 and each
            // earlier digit 10 px further left: 27 puts 7 at 132 and 2 at 122. The do-while draws
            // a single 0 for a zero count.
            int remaining = goodsItem.count;
            int digitIndex = 0;
            do
            {
                String str = "" + remaining % 10;
                GameScreen.drawText(str,
                        baseX + 132 + -10 * digitIndex,
                        baseY + 4,
                        BaseCanvas.font, 0x4a, 0x44, 6, 0xf7, 0xff, 0x88, 0x14);
                digitIndex++;
            } while ((remaining /= 10) != 0);
        }
    }

}

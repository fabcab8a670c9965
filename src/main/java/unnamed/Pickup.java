/*
 * Handles a dropped item that falls and is collected on contact with the player. Each drawPickup
 * call derives screen coordinates from worldX, worldY and the camera, reloads the hit box from the
 * current sprite frame, draws the item, then runs stepX. stepX lowers the item 2 px unless the new
 * spot has collision type 1, 2 or 3, then checks overlap with GameScreen.board. On overlap the
 * item removes itself from GameScreen.itemList: itemType 100 raises board.pointsLimit by spriteId,
 * and other types go into GameScreen.itemMenu through addItem.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 可被玩家拾取的掉落物品
 */

public class Pickup extends TileMapActor
{
    /**
     * Frame in bottomBar for ordinary items; for itemType 100 it is the amount added to
     * pointsLimit and the value stored in mapIndex.
     */
    private short spriteId;
    private short itemType;

    public Pickup(short itemType, short spriteId)
    {
        this.itemType = itemType;
        this.spriteId = spriteId;
    }

    boolean collidesPlayer(Player2 player2)
    {
        // Both boxes are in screen coordinates, so the player's screenX and screenY must be
        // current for the same camera scroll.
        return overlaps(
                this.screenX + this.boxLeft,
                this.screenY + this.boxTop,
                this.screenX + this.boxRight,
                this.screenY + this.boxBottom,
                player2.screenX
                        + player2.boxLeft,
                player2.screenY
                        + player2.boxTop,
                player2.screenX
                        + player2.boxRight,
                player2.screenY
                        + player2.boxBottom);
    }

    protected void updatePosition()
    {
        this.screenX = (short)(this.worldX - GameScreen.camera.getScrollX());
        this.screenY = (short)(this.worldY - GameScreen.camera.getScrollY());
    }

    public void drawPickup(Graphics graphics)
    {
        updatePosition();
        updateItemBounds();
        if (this.itemType == 100)
        {
            // The type 100 sprite animates by advancing frameIndex on each draw, masked to 0-255.
            // Both sprites are offset by fireOffsetX and fireOffsetY, which the hit box does not
            // include.
            GameScreen.backgroundSprites.drawFrame(this.screenX + GameScreen.fireOffsetX,
                    this.screenY + GameScreen.fireOffsetY, 0, ++this.frameIndex & 0xff, 0,
                    graphics);
        }
        else {
            GameScreen.bottomBar.drawFrame(this.screenX + GameScreen.fireOffsetX,
                    this.screenY + GameScreen.fireOffsetY, this.spriteId, 0, 0, graphics);
        }
        stepX();
    }

    public void updateItemBounds()
    {
        int[] box = new int[4];
        if (this.itemType == 100)
        {
            GameScreen.backgroundSprites.fillBox(box, 12, 1, this.facing);
        }
        else {
            GameScreen.bottomBar.fillBox(box, this.spriteId, 1, this.facing);
        }

        this.boxLeft = box[0];
        this.boxTop = box[1];
        this.boxRight = box[2];
        this.boxBottom = box[3];
        this.boxWidth = this.boxRight - this.boxLeft;
        this.boxHeight = this.boxBottom - this.boxTop;
    }

    public void stepX()
    {
        this.worldY += 2;
        // The overlap test below still uses the screenY computed before this 2 px move.
        if ((getCollisionType() == 1)
                || (getCollisionType() == 2)
                || (getCollisionType() == 3))
        {
            this.worldY -= 2;// 遇到碰撞则不下落
        }
        if (collidesPlayer(GameScreen.board))
        {
            if (this.itemType == 100)
            {
                GameScreen.board.pointsLimit += this.spriteId;
                GameScreen.showStatusFlag = true;
                GameScreen.pendingMessageId = this.itemType;
                GameScreen.mapIndex = this.spriteId;
                GameScreen.itemList.removeElement(this);
            }
            else
            {
                GameScreen.showStatusFlag = true;
                GameScreen.pendingMessageId = this.itemType;

                GameScreen.itemMenu.addItem(this.itemType, 1);
                GameScreen.itemList.removeElement(this);
                // Picking up kind 45 while musicOn is false also switches activeLayout to
                // defaultTable and sets dialogDone and musicOn.
                if ((!GameScreen.musicOn) && (this.itemType == 45))
                {
                    GameScreen.activeLayout = GameScreen.defaultTable;
                    GameScreen.dialogDone = true;
                    GameScreen.musicOn = true;
                }
            }
        }
    }

    protected void updateState()
    {
    }

    protected boolean checkAlive()
    {
        return false;
    }
}

/*
 * Base class for an actor on a scrolling tile map; it keeps world and screen positions, combat
 * stats, jump and fall state, and per-frame boxes read from a Sprite. Each movement method changes
 * worldX or worldY, sets the screen coordinate to world minus the GameScreen.camera scroll, and
 * then scans GameScreen.camera.tiles. The tile tests compare in screen space, so the screen
 * coordinate must be refreshed before a scan. resetJump seeds fallAccum, and climbUp and climbDown
 * then share fallAccum, climbStep and climbTarget across calls. updateBounds has to run before the
 * box fields mean anything, and subclasses supply checkAlive and updateState.
 */
package unnamed;

import game.engine.core.BaseCanvas;
import game.engine.core.Sprite;
import javax.microedition.lcdui.Graphics;

public abstract class TileMapActor {
   /**
    * Actor type code; resolveTileCollision compares it against the literals 38, 39, 44, 45, 60 and
    * 61.
    */
   protected byte kind;
   protected byte moveSpeed;
   protected byte direction;
   /**
    * Screen position, kept equal to world position minus the camera scroll on that axis by every
    * mover and setter.
    */
   protected short screenX;
   protected short screenY;
   protected short worldX;
   protected short worldY;
   /**
    * Camera scroll copied here by each tile scan and by canReachFloor; tile coordinates are
    * shifted by it into screen space.
    */
   protected short tileOffsetX;
   protected short tileOffsetY;
   protected boolean facingRight;
   protected byte moveDistance;
   /**
    * Collision box (sprite layer 1) as offsets from the screen position; the tile scans and the
    * other actor's side of intersects use it.
    */
   protected int boxLeft;
   protected int boxTop;
   protected int boxWidth;
   protected int boxHeight;
   protected int boxRight;
   protected int boxBottom;
   /**
    * Body box (sprite layer 2) as offsets from the screen position; only this actor's side of
    * intersects uses it.
    */
   protected int bodyLeft;
   protected int bodyTop;
   protected int bodyWidth;
   protected int bodyHeight;
   protected int bodyRight;
   protected int bodyBottom;
   protected byte animStartFrame;
   protected byte animEndFrame;
   protected byte frameTotal;
   protected byte idleTimer;
   protected byte[] frameMap;
   protected boolean atLastFrame;
   protected boolean frameLatch;
   /**
    * Signed vertical step per tick: positive while climbUp raises the actor, and driven negative
    * by gravity for climbDown.
    */
   protected byte fallAccum;
   protected byte spinCount;
   protected Sprite sprites;
   protected byte frameSetId;
   protected byte frameIndex;
   /**
    * Mirroring code passed to Sprite.fillBox and drawFrame; setFacing and setMirrored store only 0
    * or 2.
    */
   protected byte facing;
   protected byte moveMode;
   protected byte hitLayer;
   protected byte animOffset;
   protected short prevX;
   protected short prevY;
   protected short health;
   protected short mana;
   protected short maxHealth;
   protected short maxMana;
   protected int energy;
   protected int maxEnergy;
   /**
    * Numerator of getStepFor; stepDivisor is its divisor.
    */
   protected int jumpHeight = 20;
   protected int stepDivisor;
   protected short attack;
   protected short defense;
   protected short speedStat;
   protected short luck;
   protected short agility;
   protected short energyGain;
   protected boolean isDying;
   protected byte dropChance;
   protected byte climbSpeed;
   protected byte gravity;
   protected byte jumpInitial;
   protected final byte landStep;
   /**
    * Height gained so far in the current jump, raised by 2 per climbUp step and lowered by
    * climbDown.
    */
   byte climbStep;
   byte climbTarget;
   protected final byte climbLimit;
   protected boolean enabled;
   int floorLimit;
   int healthBarLength;
   int drawX;
   int drawY;
   int frameSet;
   int frameCount;
   static final byte KIND_0 = 0;
   static final byte KIND_1 = 1;
   static final byte KIND_2 = 2;
   static final byte KIND_3 = 3;
   static final byte KIND_4 = 4;
   static final byte KIND_5 = 5;
   static final byte KIND_6 = 6;
   static final byte KIND_7 = 7;
   static final byte KIND_10 = 10;
   static final byte KIND_11 = 11;
   static final byte KIND_12 = 12;
   static final byte KIND_13 = 13;
   static final byte KIND_14 = 14;
   static final byte KIND_15 = 15;
   static final byte KIND_16 = 16;
   static final byte KIND_17 = 17;
   static final byte KIND_20 = 20;
   static final byte KIND_21 = 21;
   static final byte KIND_22 = 22;
   static final byte KIND_23 = 23;
   static final byte KIND_24 = 24;
   static final byte KIND_25 = 25;
   static final byte KIND_26 = 26;
   static final byte KIND_27 = 27;
   static final byte KIND_28 = 28;
   static final byte KIND_29 = 29;
   static final byte KIND_30 = 30;
   static final byte KIND_31 = 31;
   static final byte KIND_32 = 32;
   static final byte KIND_33 = 33;
   static final byte KIND_34 = 34;
   static final byte KIND_35 = 35;
   static final byte KIND_36 = 36;
   static final byte KIND_37 = 37;
   static final byte KIND_38 = 38;
   static final byte KIND_39 = 39;
   static final byte KIND_40 = 40;
   static final byte KIND_41 = 41;
   static final byte KIND_42 = 42;
   static final byte KIND_43 = 43;
   static final byte KIND_44 = 44;
   static final byte KIND_45 = 45;
   static final byte KIND_18 = 18;
   static final byte KIND_19 = 19;
   static final byte KIND_46 = 46;
   static final byte KIND_47 = 47;
   static final byte KIND_48 = 48;
   static final byte KIND_49 = 49;
   static final byte KIND_58A = 58;
   static final byte KIND_59A = 59;
   static final byte KIND_50 = 50;
   static final byte KIND_51 = 51;
   static final byte KIND_52 = 52;
   static final byte KIND_53 = 53;
   static final byte KIND_54 = 54;
   static final byte KIND_55 = 55;
   static final byte KIND_56 = 56;
   static final byte KIND_57 = 57;
   static final byte KIND_60A = 60;
   static final byte KIND_61A = 61;
   static final byte KIND_62A = 62;
   static final byte KIND_63A = 63;
   static final byte KIND_58B = 58;
   static final byte KIND_59B = 59;
   static final byte KIND_8 = 8;
   static final byte KIND_9 = 9;
   static final byte KIND_66A = 66;
   static final byte KIND_67A = 67;
   static final byte KIND_60B = 60;
   static final byte KIND_61B = 61;
   static final byte KIND_62B = 62;
   static final byte KIND_63B = 63;
   static final byte KIND_64 = 64;
   static final byte KIND_65 = 65;
   static final byte KIND_66B = 66;
   static final byte KIND_67B = 67;
   static final byte KIND_72 = 72;
   static final byte KIND_73 = 73;
   static final byte KIND_68 = 68;
   static final byte KIND_69 = 69;
   static final byte KIND_70 = 70;
   static final byte KIND_71 = 71;
   static final byte SLOT_0 = 0;
   static final byte SLOT_1 = 1;
   static final byte SLOT_2 = 2;
   static final byte SLOT_3 = 3;
   static final byte SLOT_4 = 4;
   static final byte SLOT_5 = 5;
   static final byte SLOT_6 = 6;
   static final byte SLOT_7 = 7;
   static final byte SLOT_8 = 8;
   static final byte SLOT_9 = 9;
   static final byte SLOT_10 = 10;
   static final byte SLOT_11 = 11;
   static final byte SLOT_12 = 12;
   static final byte SLOT_13 = 13;
   static final byte SLOT_14 = 14;
   static final byte SLOT_15 = 15;
   static final byte SLOT_16 = 16;
   static final byte SLOT_17 = 17;
   static final byte SLOT_18 = 18;
   static final byte SLOT_19 = 19;
   static final byte SLOT_20 = 20;
   /**
    * Sprite layer that updateBounds reads as the collision box; the body box is always read from
    * layer 2.
    */
   private final byte layer;

   public TileMapActor() {
      // These finals are fixed here; healthBarLength can later be cut to 141 by getScaledHealth.
      this.landStep = 2;
      this.climbLimit = 10;
      this.floorLimit = 237;
      this.healthBarLength = 171;
      this.layer = 1;
   }

   public byte getKind() {
      return this.kind;
   }

   protected void loadStats(short[] stats) {
      Object unused = null;
      // When GameCanvas.verifyString18() returns true, every stat keeps its earlier value.
      if(GameCanvas.verifyString18()) {
         return;
      }

      // stats needs at least 7 entries. Index 1 is the energy the player gains for a kill, and
      // current value starts equal to the maximum.
      this.maxHealth = stats[0];
      this.health = this.maxHealth;
      this.energyGain = stats[1];
      this.attack = stats[2];
      this.defense = stats[3];
      this.speedStat = stats[4];
      this.luck = stats[5];
      this.agility = stats[6];
   }

   protected short computeDamage(short attack, short defense, int level) {
      // Java's % keeps the sign, so random lies in -9..9.
      int random = Enemy2.random.nextInt() % 10;
      // Defense gives diminishing reduction: with attack 50, defense 10 and level 0, 6000/160 =
      // 37, (100-37)*50 = 3150, 10*3150/1000 = 31 before the spread.
      short damage = (short)((10 + level) * ((100 - defense * 6 * 100 / (100 + 6 * defense)) * attack) / 1000);
      // random spread of up to +/-9 percent
      return (short)(damage + damage * random / 100);
   }

   protected int getHealthRatio() {
      // maxHealth must be non-zero. For example, 30 of 120 gives 15 on a 0 to 60 scale.
      return this.health * 60 / this.maxHealth;
   }

   protected int getScaledHealth() {
      // The change is stored, so on a 176-wide screen every later call also uses 141; for example
      // 60 of 120 health gives 70 instead of 85.
      if(BaseCanvas.screenWidth == 176) {
         this.healthBarLength = 141;
      }

      return this.health * this.healthBarLength / this.maxHealth;
   }

   protected int getManaRatio() {
      // maxMana must be non-zero; the result runs 0 to 60 in the same way as getHealthRatio.
      return this.mana * 60 / this.maxMana;
   }

   protected int getEnergyRatio() {
      // Scales energy onto 0 to 38; maxEnergy must be non-zero.
      return this.energy * 38 / this.maxEnergy;
   }

   protected int getExpForLevel(int level) {
      Object unused = null;
      if(GameCanvas.verifyString0()) {
         return 0;
      }

      // Grows with the square of the next level: level 2 needs 32*3*3 = 288. It returns 0 while
      // GameCanvas.verifyString0() is true.
      return 32 * (level + 1) * (level + 1);
   }

   protected byte getStepFor(int velocity) {
      // stepDivisor must be non-zero; with jumpHeight 20, velocity 3 and divisor 6 the step is 10.
      return (byte)(this.jumpHeight * velocity / this.stepDivisor);
   }

   /**
    * Moves moveDistance pixels in the facing direction. resolveTileCollision may snap worldX
    * against a wall, and the move is reverted only when isStuck holds.
    */
   protected void stepX() {
      if(this.facingRight) {
         this.worldX += moveDistance;
         // screenX must be current before resolveTileCollision, because its overlap tests use
         // screen coordinates.
         this.screenX = (short)(this.worldX - GameScreen.camera.getScrollX());
         this.resolveTileCollision();
         if(this.isStuck()) {
            this.worldX -= moveDistance;
         }
      } else {
         this.worldX -= moveDistance;
         this.screenX = (short)(this.worldX - GameScreen.camera.getScrollX());
         this.resolveTileCollision();
         if(this.isStuck()) {
            this.worldX += moveDistance;
         }
      }

   }

   protected void spawnParticles(short count, int x, int y, int spread, byte particleType) {
      byte variant = 0;
      byte mult = 1;
      // rand is 0..9, so values 0 and 1 select the doubled path about one time in five.
      byte rand = (byte)Math.abs(Enemy2.random.nextInt() % 10);
      if(rand < 2) {
         variant = 1;
         mult = 2;
      }

      // First effect, placed half the spread below y, carries the variant; the second, placed the
      // full spread below, carries the count.
      GameScreen.bulletList.addElement(new Effect(x, y + spread / 2, particleType, variant));
      byte subVariant = 0;
      switch(variant) {
      case 0:
         subVariant = 2;
         break;
      case 1:
         subVariant = 10;
      }

      Effect countEffect = new Effect(x, y + spread, particleType, subVariant);
      // On the doubled path a count of 15 is shown as 30, with sub-variant 10 instead of 2.
      countEffect.setValue((short)(mult * count));
      GameScreen.bulletList.addElement(countEffect);
   }

   protected boolean isStuck() {
      // Holds only while GameScreen.inTransition is set; outside a transition an actor may leave
      // the map edges here.
      return GameScreen.inTransition && this.isOutOfBounds();
   }

   /**
    * Always moves toward smaller worldX, whatever facingRight is.
    */
   public void stepBack() {
      this.worldX -= moveDistance;
      this.screenX = (short)(this.worldX - GameScreen.camera.getScrollX());
      this.resolveTileCollision();
      if(this.isStuck()) {
         this.worldX += moveDistance;
      }

   }

   public void pushRight() {
      this.worldX += 10;
      this.screenX = (short)(this.worldX - GameScreen.camera.getScrollX());
      this.resolveTileCollision();
      // Unlike stepX, the 10-pixel push is also undone outside a transition whenever it ends out
      // of bounds.
      if(this.isStuck() || this.isOutOfBounds()) {
         this.worldX -= 10;
      }

   }

   protected void pushLeft() {
      this.worldX -= 10;
      this.screenX = (short)(this.worldX - GameScreen.camera.getScrollX());
      this.resolveTileCollision();
      if(this.isStuck() || this.isOutOfBounds()) {
         this.worldX += 10;
      }

   }

   protected void moveForward() {
      Object unused = null;
      // Returns without moving when GameCanvas.verifyString18() is true; otherwise it always moves
      // toward larger worldX, whatever facingRight is.
      if(GameCanvas.verifyString18()) {
         return;
      }

      this.worldX += moveDistance;
      this.screenX = (short)(this.worldX - GameScreen.camera.getScrollX());
      this.resolveTileCollision();
      if(this.isStuck()) {
         this.worldX -= moveDistance;
      }

   }

   /**
    * One ascent tick, 2 pixels per step. With jumpInitial 8 and gravity -2 the rises are 8, 6 and
    * 4 pixels; on the fourth call fallAccum reaches 0 and it returns true. A true result also
    * comes from a ceiling hit; false means still rising.
    */
   protected boolean climbUp() {
      this.climbTarget = (byte)(this.climbStep + this.fallAccum);
      this.fallAccum += this.gravity;
      byte i;
      if(this.fallAccum <= 0) {
         for(i = this.climbStep; i < this.climbTarget; i = (byte)(i + 2)) {
            if(this.hasKindOneTile()) {
               return true;
            }

            this.climbStep = (byte)(this.climbStep + 2);
         }

         // At the apex no pixels are moved; climbStep is advanced to the target and then lowered
         // by 10 as the fall begins.
         this.climbStep = (byte)(this.climbStep - 10);
         return true;
      } else {
         for(i = this.climbStep; i < this.climbTarget; i = (byte)(i + 2)) {
            if(this.hasKindOneTile()) {
               return true;
            }

            this.climbStep = (byte)(this.climbStep + 2);
            this.worldY -= 2;
            this.screenY = (short)(this.worldY - GameScreen.camera.getScrollY());
         }

         return false;
      }
   }

   public void resetJump() {
      this.climbStep = 0;
      this.fallAccum = this.jumpInitial;
      this.climbTarget = 0;
   }

   /**
    * One falling tick: a rising velocity is dropped to 0, gravity is added, and the actor moves
    * down 2 pixels per step until a tile of type 1, 2 or 3 is touched. On contact it calls
    * resetJump and returns true.
    */
   protected boolean climbDown() {
      if(this.fallAccum > 0) {
         this.fallAccum = 0;
      }

      this.climbTarget = (byte)(this.climbStep + this.fallAccum - 10);

      this.fallAccum += this.gravity;
      // With gravity -2 the steps grow 2, 4, 6, so the loop runs 1, 2, 3 times and the fall speeds
      // up.
      int steps = Math.abs(this.fallAccum);

      for(byte i = 0; i < steps; i +=2) {
         // getCollisionType rescans the covered tiles on each call, so this test may scan up to
         // three times per pixel step.
         if(this.getCollisionType() != 1 && this.getCollisionType() != 2 && this.getCollisionType() != 3) {
            this.climbStep -= 2;
            this.worldY += 2;
            this.screenY = (short)(this.worldY - GameScreen.camera.getScrollY());
         } else {
            this.resetJump();
            return true;
         }
      }

      return false;
   }

   /**
    * Despite the bound check on x, this moves the actor up one pixel at a time, at most
    * moveDistance pixels, until a type-1 tile is touched. The Y change stays even when it returns
    * false.
    */
   protected boolean canWalkLeft() {
      if(this.worldX >= 0 && this.worldX <= GameScreen.camera.mapPixelWidth()) {
         for(int i = 0; i < this.moveDistance; ++i) {
            if(this.getCollisionType() == 1) {
               return true;
            }

            --this.worldY;
            this.screenY = (short)(this.worldY - GameScreen.camera.getScrollY());
         }
      }

      return false;
   }

   /**
    * Lowers the actor one pixel at a time, at most moveDistance pixels, until it touches a type 1,
    * 2 or 3 tile. Outside 0..mapPixelWidth it does nothing and returns false.
    */
   protected boolean canWalkRight() {
      if(this.worldX >= 0 && this.worldX <= GameScreen.camera.mapPixelWidth()) {
         for(int i = 0; i < this.moveDistance; ++i) {
            if(this.getCollisionType() == 1 || this.getCollisionType() == 2 || this.getCollisionType() == 3) {
               return true;
            }

            ++this.worldY;
            this.screenY = (short)(this.worldY - GameScreen.camera.getScrollY());
         }
      }

      return false;
   }

   protected boolean canSlideRight() {
      if(this.worldX >= 0 && this.worldX <= GameScreen.camera.mapPixelWidth()) {
         for(int i = 0; i < this.moveDistance; ++i) {
            if(this.getCollisionType() == 1 || this.getCollisionType() == 2 || this.getCollisionType() == 3) {
               return true;
            }

            ++this.worldY;
            this.screenY = (short)(this.worldY - GameScreen.camera.getScrollY());
         }
      }

      return false;
   }

   /**
    * Same downward search, with a limit of twice moveDistance pixels.
    */
   protected boolean canRunRight() {
      if(this.worldX >= 0 && this.worldX <= GameScreen.camera.mapPixelWidth()) {
         for(int i = 0; i < this.moveDistance * 2; ++i) {
            if(this.getCollisionType() == 1 || this.getCollisionType() == 2 || this.getCollisionType() == 3) {
               return true;
            }

            ++this.worldY;
            this.screenY = (short)(this.worldY - GameScreen.camera.getScrollY());
         }
      }

      return false;
   }

   /**
    * Drops the actor at most 10 pixels looking for a type-1 tile, with no check on x.
    */
   protected boolean canReachFloor() {
      for(int i = 0; i < 10; ++i) {
         if(this.getCollisionType() == 1) {
            return true;
         }

         ++this.worldY;
         this.tileOffsetY = GameScreen.camera.getScrollY();
         this.screenY = (short)(this.worldY - this.tileOffsetY);
      }

      return false;
   }

   protected boolean isOutOfBounds() {
      Object unused = null;
      if(GameCanvas.verifyString18()) {
         return false;
      }

      // The edges count as outside, so worldX of 0 or exactly mapPixelWidth is out of bounds.
      return this.worldX <= 0 || this.worldX >= GameScreen.camera.mapPixelWidth();
   }

   protected boolean isInvulnerable() {
      // Returns false whatever facingRight is.
      if(this.facingRight) {
         ;
      }

      return false;
   }

   // Pushes the actor out of a solid tile it runs into sideways; returns 1 on contact.
   protected byte resolveTileCollision() {
      byte tileWidth = GameScreen.camera.getTileWidth();
      byte tileHeight = GameScreen.camera.getTileHeight();
      // Covered tile range: the lower index is clamped at 0 and the upper index is limited by the
      // loop bounds against the map size.
      byte col0 = (byte)((this.worldX + this.boxLeft) / tileWidth) > 0?(byte)((this.worldX + this.boxLeft) / tileWidth):0;
      byte col1 = (byte)((this.worldX + this.boxRight) / tileWidth);
      byte row0 = (byte)((this.worldY + this.boxTop) / tileHeight) > 0?(byte)((this.worldY + this.boxTop) / tileHeight):0;
      byte row1 = (byte)((this.worldY + this.boxBottom) / tileHeight);
      byte mapCols = (byte)GameScreen.camera.tiles[0].length;
      byte mapRows = (byte)GameScreen.camera.tiles.length;
      this.tileOffsetX = GameScreen.camera.getScrollX();
      this.tileOffsetY = GameScreen.camera.getScrollY();
      byte row = 0;

      int tileType = 0;
      for(row = row0; row <= row1 && row < mapRows; ++row) {
         for(byte col = col0; col <= col1 && col < mapCols; ++col) {
            tileType = GameScreen.camera.tiles[row][col];
            if(tileType == 1) {
               short tileX = (short)(col * tileWidth - this.tileOffsetX);
               short tileY = (short)(row * tileHeight - this.tileOffsetY);
               // The snap keeps a gap one pixel wider than the larger half of the box. With
               // boxLeft -6 and boxRight 8 the gap is 9, so a 16-wide tile at world x 80 puts
               // worldX at 71 on its left or at 105 on its right.
               int maxOriginalBoxWidth = Math.abs(this.boxLeft) > Math.abs(this.boxRight)?Math.abs(this.boxLeft):Math.abs(this.boxRight);
               int safetyMargin = maxOriginalBoxWidth + 1;
               if(this.collidesHorizontal(tileX, tileY, tileWidth, tileHeight)) {
                  if(this.facingRight) {
                     // Actors of kinds 38, 39, 44, 45, 60 and 61 are snapped to the opposite side
                     // of the tile from all other kinds.
                     if(this.kind != 44 && this.kind != 60 && this.kind != 45 && this.kind != 61 && this.kind != 38 && this.kind != 39) {
                        // tileX + tileOffsetX turns the tile's screen x back into world x.
                        this.worldX = (short)(tileX + this.tileOffsetX - safetyMargin);
                     } else {
                        this.worldX = (short)(tileX + this.tileOffsetX + tileWidth + safetyMargin);
                     }
                  } else if(this.kind == 45 || this.kind == 61 || this.kind == 44 || this.kind == 60 || this.kind == 38 || this.kind == 39) {
                     this.worldX = (short)(tileX + this.tileOffsetX - safetyMargin);
                  } else {
                     this.worldX = (short)(tileX + this.tileOffsetX + tileWidth + safetyMargin);
                  }

                  this.screenX = (short)(this.worldX - GameScreen.camera.getScrollX());
                  return 1;
               }
            }
         }
      }

      return 0;
   }

   // 2 or 3 for touching tile type 3 or 4, 1 for standing on another non-empty tile, else 0.
   public byte getCollisionType() {
      byte tileWidth = GameScreen.camera.getTileWidth();
      byte tileHeight = GameScreen.camera.getTileHeight();
      byte col0 = (byte)((this.worldX + this.boxLeft) / tileWidth) > 0?(byte)((this.worldX + this.boxLeft) / tileWidth):0;
      byte col1 = (byte)((this.worldX + this.boxRight) / tileWidth);
      byte row0 = (byte)((this.worldY + this.boxTop) / tileHeight) > 0?(byte)((this.worldY + this.boxTop) / tileHeight):0;
      byte row1 = (byte)((this.worldY + this.boxBottom) / tileHeight);
      byte mapCols = (byte)GameScreen.camera.tiles[0].length;
      byte mapRows = (byte)GameScreen.camera.tiles.length;
      this.tileOffsetX = GameScreen.camera.getScrollX();
      this.tileOffsetY = GameScreen.camera.getScrollY();
      byte row = 0;

      int tileType = 0;
      // The scan is row by row and returns the first match, so the result depends on tile
      // position, not on any ranking of the types.
      for(row = row0; row <= row1 && row < mapRows; ++row) {
         for(byte col = col0; col <= col1 && col < mapCols; ++col) {
            tileType = GameScreen.camera.tiles[row][col];
            if(tileType == 3) {
               if(this.collidesHorizontal((short)(col * tileWidth - this.tileOffsetX), (short)(row * tileHeight - this.tileOffsetY), tileWidth, tileHeight)) {
                  return 2;
               }
            } else if(tileType == 4) {
               if(this.collidesHorizontal((short)(col * tileWidth - this.tileOffsetX), (short)(row * tileHeight - this.tileOffsetY), tileWidth, tileHeight)) {
                  return 3;
               }
            } else if(tileType != 0 && this.collidesVertical((short)(col * tileWidth - this.tileOffsetX), (short)(row * tileHeight - this.tileOffsetY), tileWidth, tileHeight)) {
               return 1;
            }
         }
      }

      return 0;
   }

   /**
    * True when a type-2 tile passes the same vertical test that getCollisionType uses for solid
    * tiles.
    */
   public boolean hasKindTwoTile() {
      byte tileWidth = GameScreen.camera.getTileWidth();
      byte tileHeight = GameScreen.camera.getTileHeight();
      byte col0 = (byte)((this.worldX + this.boxLeft) / tileWidth) > 0?(byte)((this.worldX + this.boxLeft) / tileWidth):0;
      byte col1 = (byte)((this.worldX + this.boxRight) / tileWidth);
      byte row0 = (byte)((this.worldY + this.boxTop) / tileHeight) > 0?(byte)((this.worldY + this.boxTop) / tileHeight):0;
      byte row1 = (byte)((this.worldY + this.boxBottom) / tileHeight);
      byte mapCols = (byte)GameScreen.camera.tiles[0].length;
      byte mapRows = (byte)GameScreen.camera.tiles.length;
      this.tileOffsetX = GameScreen.camera.getScrollX();
      this.tileOffsetY = GameScreen.camera.getScrollY();
      byte row = 0;

      for(row = row0; row <= row1 && row < mapRows; ++row) {
         for(byte col = col0; col <= col1 && col < mapCols; ++col) {
            if(GameScreen.camera.tiles[row][col] == 2 && this.collidesVertical((short)(col * tileWidth - this.tileOffsetX), (short)(row * tileHeight - this.tileOffsetY), tileWidth, tileHeight)) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * True when a type-1 tile overlaps the band above the feet tested by collidesFloor; climbUp
    * uses this to stop at a ceiling.
    */
   public boolean hasKindOneTile() {
      byte tileWidth = GameScreen.camera.getTileWidth();
      byte tileHeight = GameScreen.camera.getTileHeight();
      byte col0 = (byte)((this.worldX + this.boxLeft) / tileWidth) > 0?(byte)((this.worldX + this.boxLeft) / tileWidth):0;
      byte col1 = (byte)((this.worldX + this.boxRight) / tileWidth);
      byte row0 = (byte)((this.worldY + this.boxTop) / tileHeight) > 0?(byte)((this.worldY + this.boxTop) / tileHeight):0;
      byte row1 = (byte)((this.worldY + this.boxBottom) / tileHeight);
      byte mapCols = (byte)GameScreen.camera.tiles[0].length;
      byte mapRows = (byte)GameScreen.camera.tiles.length;
      this.tileOffsetX = GameScreen.camera.getScrollX();
      this.tileOffsetY = GameScreen.camera.getScrollY();
      byte row = 0;

      for(row = row0; row <= row1 && row < mapRows; ++row) {
         for(byte col = col0; col <= col1 && col < mapCols; ++col) {
            if(GameScreen.camera.tiles[row][col] == 1 && this.collidesFloor((short)(col * tileWidth - this.tileOffsetX), (short)(row * tileHeight - this.tileOffsetY), tileWidth, tileHeight)) {
               return true;
            }
         }
      }

      return false;
   }

   protected boolean overlaps(int aLeft, int aTop, int aRight, int aBottom, int bLeft, int bTop, int bRight, int bBottom) {
      // Strict comparisons, so boxes that only share an edge do not overlap; a box ending at 10
      // and one starting at 10 give false.
      return bLeft < aRight && bTop < aBottom && bRight > aLeft && bBottom > aTop;
   }

   private boolean collidesHorizontal(short tileX, short tileY, byte tileWidth, byte tileHeight) {
      Object unused = null;
      if(GameCanvas.verifyString18()) {
         return false;
      }

      // Tests a line of zero height at screenY - 1 across the box width; it matches only when that
      // row lies strictly inside the tile's vertical span.
      return this.overlaps(this.screenX + this.boxLeft, this.screenY - 1, this.screenX + this.boxRight, this.screenY - 1, tileX, tileY, tileX + tileWidth, tileY + tileHeight);
   }

   private boolean collidesVertical(short tileX, short tileY, byte tileWidth, byte tileHeight) {
      Object unused = null;
      if(GameCanvas.verifyString0()) {
         return false;
      }

      // Once screenY <= tileY holds, the overlap call cannot match, since it would need tileY <
      // screenY; a hit therefore comes down to the tile's top being at or below screenY.
      return this.screenY <= tileY && !this.overlaps(this.screenX + this.boxLeft + 1, this.screenY, this.screenX + this.boxRight - 1, this.screenY, tileX, tileY, tileX + tileWidth, tileY + tileHeight);
   }

   private boolean collidesFloor(short tileX, short tileY, byte tileWidth, byte tileHeight) {
      // Tests a fixed 16-pixel-wide band centred on screenX, running from screenY + boxTop to
      // screenY - 1.
      return this.overlaps(this.screenX - 8, this.screenY + this.boxTop, this.screenX + 8, this.screenY - 1, tileX, tileY, tileX + tileWidth, tileY + tileHeight);
   }

   protected boolean intersects(TileMapActor other) {
      // Compares this actor's body box with the other actor's collision box; both need
      // updateBounds to have run.
      return this.overlaps(this.screenX + this.bodyLeft, this.screenY + this.bodyTop, this.screenX + this.bodyRight, this.screenY + this.bodyBottom, other.screenX + other.boxLeft, other.screenY + other.boxTop, other.screenX + other.boxRight, other.screenY + other.boxBottom);
   }

   /**
    * setMirrored uses the opposite facing code for the same direction. facing is passed on to
    * fillBox and drawFrame.
    */
   public void setFacing(boolean newFacingRight) {
      this.facingRight = newFacingRight;
      if(this.facingRight) {
         this.facing = 0;
      } else {
         this.facing = 2;
      }

   }

   public void setMirrored(boolean right) {
      this.facingRight = right;
      if(this.facingRight) {
         this.facing = 2;
      } else {
         this.facing = 0;
      }

   }

   public void setWorldX(short worldX) {
      Object unused = null;
      if(GameCanvas.verifyString0()) {
         return;
      }

      this.worldX = worldX;
      // When GameCanvas.verifyString0() is true neither coordinate changes; otherwise screenX
      // follows the new worldX.
      this.screenX = (short)(this.worldX - GameScreen.camera.getScrollX());
   }

   public void setWorldY(short worldY) {
      Object unused = null;
      if(GameCanvas.verifyString0()) {
         return;
      }

      this.worldY = worldY;
      this.screenY = (short)(this.worldY - GameScreen.camera.getScrollY());
   }

   protected abstract boolean checkAlive();

   protected boolean isLastFrame() {
      // The flag is cleared before returning, so atLastFrame is always false after this call.
      this.atLastFrame = this.frameIndex == this.frameTotal - 1;
      if(this.atLastFrame) {
         this.atLastFrame = false;
         return true;
      } else {
         return false;
      }
   }

   protected boolean isNearLastFrame() {
      // Fires when frameIndex is two frames before the last; with frameTotal 8 that is index 5.
      // frameLatch is always false afterwards.
      this.frameLatch = this.frameIndex == this.frameTotal - 3;
      if(this.frameLatch) {
         this.frameLatch = false;
         return true;
      } else {
         return false;
      }
   }

   protected abstract void updateState();

   // Reads collision box (layer 1) and body box (layer 2) of the current frame, then advances the frame.
   public void updateBounds() {
      // Both boxes come from frameIndex before its increment, so they describe the frame about to
      // be left. The bounds array is reused and the second fillBox overwrites it.
      int frameId = this.sprites.getFrameId(this.frameSetId, this.frameIndex);
      int[] bounds = new int[4];
      this.sprites.fillBox(bounds, frameId, this.layer, this.facing);
      this.boxLeft = bounds[0];
      this.boxTop = bounds[1];
      this.boxRight = bounds[2];
      this.boxBottom = bounds[3];
      this.boxWidth = this.boxRight - this.boxLeft;
      this.boxHeight = this.boxBottom - this.boxTop;
      frameId = this.sprites.getFrameId(this.frameSetId, this.frameIndex);
      this.sprites.fillBox(bounds, frameId, 2, this.facing);
      this.bodyLeft = bounds[0];
      this.bodyTop = bounds[1];
      this.bodyRight = bounds[2];
      this.bodyBottom = bounds[3];
      this.bodyWidth = this.bodyRight - this.bodyLeft;
      this.bodyHeight = this.bodyBottom - this.bodyTop;
      ++this.frameIndex;
      // Wraps at the length of frameSetId's set, which can differ from frameCount used by
      // advanceFrame and setFrameSet.
      if(this.frameIndex >= this.sprites.frames[this.frameSetId].length) {
         this.frameIndex = 0;
      }

   }

   public void draw(Graphics g) {
      // Draws from frameSet and drawX/drawY, which are set apart from frameSetId and
      // screenX/screenY.
      this.sprites.drawFrame(this.drawX, this.drawY, this.frameSet, this.frameIndex, this.facing, g);
   }

   public void paint(Graphics g) {
      // Does the same drawing as draw.
      this.sprites.drawFrame(this.drawX, this.drawY, this.frameSet, this.frameIndex, this.facing, g);
   }

   public void advanceFrame() {
      ++this.frameIndex;
      // Loops back to frame 0 after the last frame of the set chosen by setFrameSet.
      if(this.frameIndex >= this.frameCount) {
         this.frameIndex = 0;
      }

   }

   public void advanceFrameClamped() {
      int count = this.frameCount;
      ++this.frameIndex;
      if(this.frameIndex >= count) {
         // Holds on the last frame; with frameCount 0 it stores -1.
         this.frameIndex = (byte)(count - 1);
      }

   }

   public void setDrawX(int x) {
      this.drawX = x;
   }

   public void setDrawY(int y) {
      this.drawY = y;
   }

   public void setFrameSet(int set) {
      this.frameSet = set;
      this.frameIndex = 0;
      // Caches the set length for advanceFrame and advanceFrameClamped; sprites must be loaded and
      // set must be a valid index.
      this.frameCount = this.sprites.frames[this.frameSet].length;
   }
}

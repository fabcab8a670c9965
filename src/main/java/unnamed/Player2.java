/*
 * Runs the player character of a tile-map action game: it keeps the player's stats, equipped goods
 * and a numbered state held in kind, and each frame updatePlayer calls updateState, updateGuard,
 * updateCombo and checkDeath in that order. updateState moves the body and switches states. It
 * also takes damage from overlapping enemies in GameScreen.enemyList through attackNearest, and in
 * weapon and skill states it deals damage through hitAllTargets or hitEnemies, which feed charge
 * into jumpHeight and kill rewards into energy and levelUp. drawPlayer picks the weapon animation
 * from GameScreen.spriteTable by weapon slot and charge tier, refreshes the hit boxes through
 * updateFrame and draws body and weapon. State changes go through setState, which needs the body
 * sprite loaded by loadRoleSprites, and much shared state lives in static GameScreen fields such
 * as camera, enemyList, itemMenu and fireOffsetX/Y.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import game.engine.core.BaseCanvas;
import game.engine.core.ResourceLoader;
import game.engine.core.Sprite;

/**
 * Position, screen, box, health, attack, defense, frame and state fields used here without a
 * declaration come from TileMapActor or its ancestors.
 */
public class Player2 extends TileMapActor {
	/**
	 * The equipped item. Its slot picks the block of seven /weapon entries, the comboSteps row and
	 * the spriteTable columns, and goodsStats[kind][4] is the bonus held inside attack.
	 */
	public GoodsItem weapon;
	/**
	 * The item switchWeapon swaps in; after a swap it holds the previous weapon, so a second call
	 * swaps back.
	 */
	public GoodsItem nextWeapon;
	/**
	 * Its goodsStats[kind][4] bonus is counted inside defense, and setSecondaryDamage replaces it.
	 */
	public GoodsItem secondaryWeapon;
	/**
	 * Its bonus is also counted inside defense, replaced through setSideDamage.
	 */
	public GoodsItem sideWeapon;
	/**
	 * Starts at 17 in resetState, or comes from array slot 6 in restoreState.
	 */
	public short strength;
	public short defenseStat;
	public short speed;
	public short agilityStat;
	/**
	 * Held at 10 by levelUp unless GameScreen.hasItem3 is set.
	 */
	public byte level;
	private String quality;
	public int experience;
	/**
	 * 500 from the constructor until restoreState reads array slot 13.
	 */
	public int pointsLimit;
	public int coins;
	public int gold;
	private String label;
	private byte spawnTimer;
	private byte shotCount;
	private byte cooldownTimer;
	private byte flags;
	private byte timerA;
	private byte timerB;
	private byte timerC;
	private byte timerD;
	private final byte maxStepsA;
	private final byte maxStepsB;
	public int totalDamage;
	/**
	 * Cleared by updateGuard six calls after setGuarding(true).
	 */
	private boolean guarding;
	public byte guardTimer;
	/**
	 * setComboActive is the only member here that can raise it; updateState and updateCombo only
	 * clear it.
	 */
	private boolean comboActive;
	/**
	 * Built by loadWeapon, reloadWeapon or resetWeapon; drawPlayer and updateFrame need it
	 * non-null in weapon and skill states.
	 */
	public Sprite weaponSprite;
	/**
	 * Animation id that drawWeapon uses, set only through setLayer.
	 */
	private int weaponAnimId;
	/**
	 * 0 until the first hit; attackNearest and attackInRange store only 0 or 1.
	 */
	private byte attackerSide;
	/**
	 * setTargetX stores targetX and derives targetY from the current worldY.
	 */
	public short targetX;
	public short targetY;
	/**
	 * Phase counter for the drift in updateState(), cycling from 0 to 50; every path that drops
	 * health to 0 resets it so the cycle starts over.
	 */
	private byte bobPhase;
	/**
	 * While true, the next overlapping enemy can hurt the player. A hit clears it, and it returns
	 * 1500 ms after lastAttackTime once GameScreen.shakeTimer is 0 or less; drawSprite blinks the
	 * body while it is false.
	 */
	boolean readyToAttack;
	/**
	 * Time of the last damage taken, from GameCanvas.nowMillis. attackNearest, attackWithDamage
	 * and attackInRange all read and stamp it, so a hit through any of them restarts the wait for
	 * the others.
	 */
	public long lastAttackTime;
	static final short ATTACK_INTERVAL = 3000;
	private long lastHitTime;
	private boolean paused;
	/**
	 * Latched by clampCharge the first time jumpHeight reaches stepDivisor; no member here clears
	 * it.
	 */
	boolean overcharged;
	/**
	 * Running offset for the step-down and step-up chain: stepDownAttack raises it by 2 per step
	 * and stepUpAttack lowers it by 2. It is a byte, so it must stay within -128 to 127.
	 */
	private byte comboPhase;
	/**
	 * 14 in the constructor and every reset path; resetAttack copies it into chargeLeft.
	 */
	private byte maxPower;
	/**
	 * Per-call step budget for stepDownAttack and stepUpAttack; each call adds gravity (-5) to it.
	 */
	private byte chargeLeft;
	private byte chargeEnd;
	/**
	 * Index into comboSteps[weapon.slot]. Many states reset it to 0, and updateCombo ends the
	 * combo when it reaches the row length.
	 */
	int comboIndex;
	/**
	 * One row of frame indices per weapon slot, so weapon.slot must be 0 to 3 for updateCombo. A
	 * combo ends when frameIndex equals comboSteps[slot][comboIndex].
	 */
	int[][] comboSteps;
	/**
	 * Loaded by loadWeaponStats from /weapon table 30 + slot. Rows 0 to 3 serve states 68 to 71;
	 * column 1 multiplies attack in hitEnemies and column 4 sizes the window in checkComboWindow.
	 */
	public short[][] weaponStats;
	/**
	 * When true, attackNearest and attackWithDamage use the item in slot 0 once health falls to a
	 * fifth of maxHealth.
	 */
	public boolean autoFire;
	/**
	 * Gates the item scan in takeDamage.
	 */
	public boolean reinforceEnabled;
	/**
	 * Raised by levelUp. drawPlayer shows menuLabels[22] while it is set and clears it after 20
	 * draws counted in levelUpTimer.
	 */
	boolean levelUpShown;
	int levelUpTimer;
	static Vector activeSprites;
	/**
	 * Toggled on each draw during the hit cooldown.
	 */
	boolean blinkOn;
	/**
	 * Result of findGroundY.
	 */
	short groundY;

	/**
	 * x and y are tile coordinates: worldX is the tile's horizontal centre and worldY its bottom
	 * edge, so x 3 and y 2 with 16 by 16 tiles give 56 and 48. GameScreen.camera must exist before
	 * construction because the screen position is derived from its scroll.
	 */
	public Player2(final short x, final short y, final byte width, final byte height) {
		this.pointsLimit = 500;
		this.comboSteps = new int[][] { { 2, 6, 11, 16 }, { 6, 15, 24 }, { 5, 11, 16, 23 }, { 5, 11, 15 } };
		this.comboIndex = 0;
		this.maxStepsA = 5;
		this.maxStepsB = 5;
		this.maxPower = 14;
		this.autoFire = true;
		this.reinforceEnabled = true;
		// width / 2 is integer division, so a 15-wide tile gives 7 and odd widths sit one pixel
		// left of centre.
		this.worldX = (short) (x * width + width / 2);
		this.worldY = (short) (y * height + height);
		this.tileOffsetX = GameScreen.camera.getScrollX();
		this.tileOffsetY = GameScreen.camera.getScrollY();
		this.screenX = (short) (this.worldX - this.tileOffsetX);
		this.screenY = (short) (this.worldY - this.tileOffsetY);
		this.moveDistance = 12;
		this.moveMode = 12;
		// Runs after the position is set. When GameCanvas.verifyString0() is true it returns at
		// once and the stats keep Java's default of 0.
		this.resetState();
		this.levelUpShown = false;
	}

	/**
	 * Loads the player's body from GameScreen.roleSprites[0] and the shared
	 * GameScreen.buttonSprite from roleSprites[1]. It must run before any setState call, which
	 * reads sprites.frames.
	 */
	public void loadRoleSprites(final ResourceLoader resourceLoader) {
		this.sprites = new Sprite(GameScreen.roleSprites[0]);
		this.sprites.load(GameScreen.roleSprites[0]);
		GameScreen.buttonSprite = new Sprite(GameScreen.roleSprites[1]);
		GameScreen.buttonSprite.load(GameScreen.roleSprites[1]);
	}

	/**
	 * Each weapon slot owns seven consecutive /weapon entries, with the animation data at slot * 7
	 * and the image at slot * 7 + 6, so slot 2 reads entries 14 and 20. The caller's loader is
	 * opened and closed here.
	 */
	public void loadWeapon(final ResourceLoader loader) {
		final int animBase = this.weapon.slot * 7;
		final int imageIndex = animBase + 6;
		loader.open("/weapon");
		this.weaponSprite = new Sprite(loader, animBase);
		this.weaponSprite.setImage(loader.getImage(imageIndex));
		loader.close();
	}

	/**
	 * Rebuilds the weapon sprite only when switchWeapon performed a swap, so weapon.slot already
	 * names the new item. It uses its own loader with the same entry layout as loadWeapon.
	 */
	public void reloadWeapon() {
		if (this.switchWeapon()) {
			final int animBase = this.weapon.slot * 7;
			final int imageIndex = animBase + 6;
			final ResourceLoader loader = new ResourceLoader();
			loader.open("/weapon");
			this.weaponSprite = new Sprite(loader, animBase);
			this.weaponSprite.setImage(loader.getImage(imageIndex));
			loader.close();
		}
	}

	/**
	 * Layer 1 of the body frame fills boxLeft to boxBottom, and layer 2 of the weapon frame fills
	 * bodyLeft to bodyBottom, which overlapsTarget tests against enemies. The same array is
	 * reused, so each box is copied out before the next fillBox call.
	 */
	private void updateFrame(final int weaponAnim) {
		final int bodyFrame = this.sprites.getFrameId(this.frameSetId, this.frameIndex);
		// One scratch array serves both fillBox calls.
		final int[] box = new int[4];
		this.sprites.fillBox(box, bodyFrame, 1, this.facing);
		this.boxLeft = box[0];
		this.boxTop = box[1];
		this.boxRight = box[2];
		this.boxBottom = box[3];
		this.boxWidth = this.boxRight - this.boxLeft;
		this.boxHeight = this.boxBottom - this.boxTop;
		final int weaponFrame = this.weaponSprite.getFrameId(weaponAnim, this.frameIndex);
		this.weaponSprite.fillBox(box, weaponFrame, 2, this.facing);
		this.bodyLeft = box[0];
		this.bodyTop = box[1];
		this.bodyRight = box[2];
		this.bodyBottom = box[3];
		this.bodyWidth = this.bodyRight - this.bodyLeft;
		this.bodyHeight = this.bodyBottom - this.bodyTop;
		// the frame only advances here while a combo runs or the body shows the weapon's own animation
		if (this.isComboActive() | this.frameSetId == (byte) GameScreen.spriteTable[weaponAnim][this.weapon.slot * 2]
				&& ++this.frameIndex >= this.sprites.frames[this.frameSetId].length) {
			// Reached only when the increment passes the body frame set's length, so a set of 4
			// frames runs 0, 1, 2, 3 and then 0.
			this.frameIndex = 0;
		}
	}

	/**
	 * Sets the starting stats for a new game: full health and mana of 200, level 1, and zero
	 * charge and energy. It does nothing when GameCanvas.verifyString0() returns true.
	 */
	public void resetState() {
		if (GameCanvas.verifyString0()) {
			return;
		}
		this.maxHealth = 200;
		this.maxMana = 200;
		this.health = this.maxHealth;
		this.mana = this.maxMana;
		this.strength = 17;
		this.defenseStat = 12;
		this.speed = 11;
		this.agilityStat = 9;
		this.quality = "good";
		this.level = 1;
		// jumpHeight serves as the weapon charge: hits add enemy scores to it and drawPlayer reads
		// its hundreds as the tier, so 0 starts at tier 0.
		this.jumpHeight = 0;
		this.energy = 0;
		// Must follow the level assignment, since maxEnergy is the energy the current level needs.
		this.maxEnergy = this.getExpForLevel(this.level);
		this.gravity = -5;
		this.jumpInitial = 24;
		this.maxPower = 14;
		this.chargeLeft = this.maxPower;
		// Must follow the jumpInitial assignment, because it copies jumpInitial into fallAccum.
		this.resetCooldown();
	}

	/**
	 * The array needs at least 14 entries. Index 0-1 is world position, 2 maxHealth, 3 maxMana, 4
	 * health, 5 mana, 6-9 strength, defenseStat, speed and agilityStat, 10 level, 11 jumpHeight,
	 * 12 energy and 13 pointsLimit. maxEnergy, gravity, jumpInitial and the charge are rebuilt,
	 * not read. Unlike resetState, this also runs while suspended.
	 */
	public void restoreState(final short[] array) {
		this.worldX = array[0];
		this.worldY = array[1];
		this.tileOffsetX = GameScreen.camera.getScrollX();
		this.tileOffsetY = GameScreen.camera.getScrollY();
		this.screenX = (short) (this.worldX - this.tileOffsetX);
		this.screenY = (short) (this.worldY - this.tileOffsetY);
		this.maxHealth = array[2];
		this.maxMana = array[3];
		this.health = array[4];
		this.mana = array[5];
		this.strength = array[6];
		this.defenseStat = array[7];
		this.speed = array[8];
		this.agilityStat = array[9];
		this.quality = "good";
		// The byte cast wraps values above 127 to negatives.
		this.level = (byte) array[10];
		this.jumpHeight = array[11];
		this.energy = array[12];
		this.pointsLimit = array[13];
		// Derived from the restored level rather than stored, so a saved level 4 restarts with
		// getExpForLevel(4) as its target.
		this.maxEnergy = this.getExpForLevel(this.level);
		this.gravity = -5;
		this.jumpInitial = 24;
		this.maxPower = 14;
		this.chargeLeft = this.maxPower;
		this.resetCooldown();
	}

	/**
	 * Advances at most one level per call. With maxEnergy 100 and energy 130 it reaches the next
	 * level, keeps 30 energy and takes getExpForLevel of the new level as the next target; any
	 * surplus beyond that waits for a later call.
	 */
	public void levelUp() {
		if (this.energy >= this.maxEnergy) {
			++this.level;
			// Without hasItem3, level is held at 10: energy is not consumed, no stats grow, and
			// skipNext is raised on each further qualifying call.
			if (!GameScreen.hasItem3 && this.level >= 10) {
				this.level = 10;
				GameScreen.skipNext = true;
				return;
			}
			this.energy -= this.maxEnergy;
			this.maxEnergy = this.getExpForLevel(this.level);
			// Each level adds 10 to maxHealth and 5 to maxMana, refills both, and adds 2 to attack
			// and defense.
			this.maxHealth += 10;
			this.health = this.maxHealth;
			this.maxMana += 5;
			this.mana = this.maxMana;
			// These are the inherited attack and defense used in damage, not strength or
			// defenseStat.
			this.attack += 2;
			this.defense += 2;
			this.levelUpShown = true;
		}
	}

	/**
	 * amount lowers mana, not health, and a negative amount raises mana with no upper clamp. Item
	 * effects come from itemMenu.useItem, which receives this player.
	 */
	public void takeDamage(final int amount) {
		this.mana -= amount;
		// Item use starts once mana falls to a fifth of maxMana or less (40 when maxMana is
		// 200). The scan runs from slot 0 while item kinds are below tier1Max - 2 and uses each
		// item whose kind is at least tier1Max / 2. The list must hold a later item of kind
		// tier1Max - 2 or more, since elementAt throws once the index passes the end.
		if (this.mana <= this.maxMana / 5 && this.reinforceEnabled) {
			for (int slot = 0; ((GoodsItem) GameScreen.itemMenu.items.elementAt(slot)).kind < GameScreen.itemMenu.tier1Max
					- 2; slot++) {
				if (((GoodsItem) GameScreen.itemMenu.items.elementAt(slot)).kind >= GameScreen.itemMenu.tier1Max / 2) {
					GameScreen.showMessage = true;
					GameScreen.messageId = ((GoodsItem) GameScreen.itemMenu.items.elementAt(slot)).kind;
					GameScreen.itemMenu.useItem((byte) slot, this);
				}
			}
		}
		// Floors mana at 0 after any items have run, so taking 250 from 200 leaves 0.
		if (this.mana < 0) {
			this.mana = 0;
		}
	}

	/**
	 * Caps the charge one below stepDivisor: with stepDivisor 300 a jumpHeight of 340 becomes 299,
	 * and overcharged latches.
	 */
	public void clampCharge() {
		if (this.jumpHeight >= this.stepDivisor) {
			this.jumpHeight = this.stepDivisor - 1;
			if (!this.overcharged) {
				this.overcharged = true;
			}
		}
	}

	/**
	 * Refills fallAccum from jumpInitial, which is 24 after resetState or restoreState.
	 */
	public void resetCooldown() {
		this.fallAccum = this.jumpInitial;
	}

	/**
	 * With requestedRow 0 the row follows the charge tier, jumpHeight / 100: 250 gives tier 2 and row 3. Any
	 * other requestedRow selects that row directly, for skill states 68 to 71. Column slot * 2 + 1 of
	 * spriteTable holds the weapon animation and column slot * 2 the matching body frame set.
	 */
	public void drawPlayer(final Graphics graphics, final int requestedRow) {
		int chargeTier = 0;
		int skillRow = 0;
		if (requestedRow == 0) {
			chargeTier = this.jumpHeight / 100;
		} else {
			skillRow = requestedRow;
		}
		switch (this.kind) {
		case 18:
		case 19: {
			// Row 1 plus the tier: jumpHeight 0 to 99 uses row 1 and 250 uses row 3. clampCharge
			// keeps jumpHeight below stepDivisor after hits, so stepDivisor 400 limits the row to
			// 4.
			final int weaponAnim = GameScreen.spriteTable[1 + chargeTier][this.weapon.slot * 2 + 1];
			this.updateFrame(weaponAnim);
			this.drawSprite(graphics);
			// Body and weapon share screen position, frameIndex, facing and the global fire
			// offsets, so the offsets set by updateCombo shake both together.
			this.weaponSprite.drawFrame(this.screenX + GameScreen.fireOffsetX, this.screenY + GameScreen.fireOffsetY,
					weaponAnim, this.frameIndex, this.facing, graphics);
			break;
		}
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37: {
			// States 22 to 37 always use row 0, whatever the charge.
			final int weaponAnim = GameScreen.spriteTable[0][this.weapon.slot * 2 + 1];
			this.updateFrame(weaponAnim);
			this.drawSprite(graphics);
			this.weaponSprite.drawFrame(this.screenX + GameScreen.fireOffsetX, this.screenY + GameScreen.fireOffsetY,
					weaponAnim, this.frameIndex, this.facing, graphics);
			break;
		}
		case 68:
		case 69:
		case 70:
		case 71: {
			// If requestedRow is 0 in these states, skillRow stays 0 and row 0 is used.
			final int weaponAnim = GameScreen.spriteTable[skillRow][this.weapon.slot * 2 + 1];
			this.updateFrame(weaponAnim);
			this.drawSprite(graphics);
			this.weaponSprite.drawFrame(this.screenX + GameScreen.fireOffsetX, this.screenY + GameScreen.fireOffsetY,
					weaponAnim, this.frameIndex, this.facing, graphics);
			break;
		}
		default: {
			// Non-weapon states refresh their boxes through the inherited updateBounds and draw no
			// weapon; canHit never tests the weapon box in these states.
			this.updateBounds();
			this.drawSprite(graphics);
			break;
		}
		}
		if (this.levelUpShown) {
			// The label sits 15 pixels above the top of the body box, shifted down by
			// GameScreen.halfHeight.
			GameScreen.drawText(GameCanvas.menuLabels[22], this.screenX,
					this.screenY - this.boxHeight - 15 + GameScreen.halfHeight, BaseCanvas.font, 255, 255, 255, 255,
					255, 0, 33);
			// Hidden after 20 draws, which are counted only while the label is shown.
			if (++this.levelUpTimer >= 20) {
				this.levelUpTimer = 0;
				this.levelUpShown = false;
			}
		}
	}

	/**
	 * During the attack cooldown blinkOn flips each call, so the body is drawn every other frame.
	 * It is always drawn once health is 0 or below, or when no enemies remain.
	 */
	void drawSprite(final Graphics graphics) {
		if (!this.readyToAttack) {
			this.blinkOn = !this.blinkOn;
		} else {
			this.blinkOn = true;
		}
		if (this.blinkOn || this.health <= 0 || GameScreen.enemyList.size() == 0) {
			this.sprites.drawFrame(this.screenX + GameScreen.fireOffsetX, this.screenY + GameScreen.fireOffsetY,
					this.frameSetId, this.frameIndex, this.facing, graphics);
		}
	}

	/**
	 * Draws the current body frame with no blink, no frame advance and no box update.
	 */
	public void drawBody(final Graphics graphics) {
		this.sprites.drawFrame(this.screenX + GameScreen.fireOffsetX, this.screenY + GameScreen.fireOffsetY, this.frameSetId,
				this.frameIndex, this.facing, graphics);
	}

	/**
	 * While guarding, guardTimer counts 1 to 6 and guarding ends on the sixth call. The && skips
	 * the increment when not guarding, so the timer holds at 0.
	 */
	private void updateGuard() {
		if (this.guarding && ++this.guardTimer > 5) {
			this.guarding = false;
			this.guardTimer = 0;
		}
	}

	/**
	 * Acts only when a hit landed. attackNearest may already have chosen 20, 21, 44 or 45 for that
	 * hit, and this replaces it with 12, which then picks 44 or 45 from the side the hit came
	 * from.
	 */
	private void tryAttackForward() {
		if (this.attackNearest()) {
			this.setState((byte) 12);
		}
	}

	/**
	 * Same as tryAttackForward but with state 13.
	 */
	private void tryAttackBackward() {
		if (this.attackNearest()) {
			this.setState((byte) 13);
		}
	}

	/**
	 * Called once per frame; each case handles one value of kind, and graphics is only passed on
	 * to hitAllTargets and hitEnemies. States 2, 3, 6, 7, 14, 15, 20, 21, 44, 45, 62 and 63 first
	 * end any running combo.
	 */
	public void updateState(final Graphics graphics) {
		switch (this.kind) {
		case 0:
			break;
		case 1:
			// Collision type 0 with canWalkRight false switches to state 10 and skips the enemy
			// check for this call; any other type checks for enemy contact instead.
			if (this.getCollisionType() == 0) {
				if (!this.canWalkRight()) {
					this.setState((byte) 10);
				}
				return;
			}
			this.attackNearest();
			return;
		case 2:
			// Ends a combo in progress: both global fire offsets and comboIndex return to 0, so a
			// later combo starts at its first step. The same block recurs in the other states
			// listed above.
			if (this.comboIndex != 0) {
				GameScreen.fireOffsetY = 0;
				GameScreen.fireOffsetX = GameScreen.fireOffsetY;
				this.comboActive = false;
				this.comboIndex = 0;
			}
			// Collision type 2 leaves the state alone, type 3 calls canWalkLeft, and type 0
			// without canRunRight moves to state 10.
			if (this.getCollisionType() != 2) {
				if (this.getCollisionType() == 3) {
					this.canWalkLeft();
				} else if (this.getCollisionType() == 0 && !this.canRunRight()) {
					this.setState((byte) 10);
				}
			}
			this.attackNearest();
			return;
		case 3:
			if (this.comboIndex != 0) {
				GameScreen.fireOffsetY = 0;
				GameScreen.fireOffsetX = GameScreen.fireOffsetY;
				this.comboActive = false;
				this.comboIndex = 0;
			}
			if (this.getCollisionType() == 2) {
				this.canWalkLeft();
			} else if (this.getCollisionType() == 3) {
				this.canSlideRight();
			} else if (this.getCollisionType() == 0 && !this.canRunRight()) {
				this.setState((byte) 11);
			}
			this.attackNearest();
			return;
		case 4:
			// States 4 and 5 wait out their animation and then go to 40 and 41, which return to
			// standing 1 and 0 on their own last frame.
			if (this.isLastFrame()) {
				this.setState((byte) 40);
			}
			return;
		case 5:
			if (this.isLastFrame()) {
				this.setState((byte) 41);
			}
			return;
		case 6:
			if (this.comboIndex != 0) {
				GameScreen.fireOffsetY = 0;
				GameScreen.fireOffsetX = GameScreen.fireOffsetY;
				this.comboActive = false;
				this.comboIndex = 0;
			}
			// climbUp true moves 6 to 10 and 7 to 11; the enemy check follows either way.
			if (this.climbUp()) {
				this.setState((byte) 10);
			}
			this.tryAttackForward();
			return;
		case 7:
			if (this.comboIndex != 0) {
				GameScreen.fireOffsetY = 0;
				GameScreen.fireOffsetX = GameScreen.fireOffsetY;
				this.comboActive = false;
				this.comboIndex = 0;
			}
			if (this.climbUp()) {
				this.setState((byte) 11);
			}
			this.tryAttackBackward();
			return;
		case 10:
			// 10 returns to state 1 and 11 to state 0 once climbDown reports true.
			if (this.climbDown()) {
				this.setState((byte) 1);
			}
			this.tryAttackForward();
			return;
		case 11:
			if (this.climbDown()) {
				this.setState((byte) 0);
			}
			this.tryAttackBackward();
			return;
		case 12:
			// resetAttack must come first so stepDownAttack starts from comboPhase 0 and a full
			// chargeLeft of 14. The chain then runs 44, 38, 4, 40 and 1, or 45, 39, 5, 41 and 0.
			this.resetAttack();
			switch (this.attackerSide) {
			case 0:
				this.setState((byte) 44);
				return;
			case 1:
				// Side 1 calls setFacing(true) before 45 here; in state 13, side 0 calls
				// setFacing(false) before 44.
				this.setFacing(true);
				this.setState((byte) 45);
				return;
			default:
				return;
			}
		case 13:
			this.resetAttack();
			switch (this.attackerSide) {
			case 0:
				this.setFacing(false);
				this.setState((byte) 44);
				return;
			case 1:
				this.setState((byte) 45);
				return;
			default:
				return;
			}
		case 14:
			if (this.comboIndex != 0) {
				GameScreen.fireOffsetY = 0;
				GameScreen.fireOffsetX = GameScreen.fireOffsetY;
				this.comboActive = false;
				this.comboIndex = 0;
			}
			// 14 and 16 call stepBack each frame and 15 and 17 call moveForward, so the climb also
			// moves sideways.
			this.stepBack();
			if (this.climbUp()) {
				this.setState((byte) 16);
			}
			this.tryAttackForward();
			return;
		case 15:
			if (this.comboIndex != 0) {
				GameScreen.fireOffsetY = 0;
				GameScreen.fireOffsetX = GameScreen.fireOffsetY;
				this.comboActive = false;
				this.comboIndex = 0;
			}
			this.moveForward();
			if (this.climbUp()) {
				this.setState((byte) 17);
			}
			this.tryAttackBackward();
			return;
		case 16:
			this.stepBack();
			if (this.climbDown()) {
				this.setState((byte) 1);
			}
			this.tryAttackForward();
			return;
		case 17:
			this.moveForward();
			if (this.climbDown()) {
				this.setState((byte) 0);
			}
			this.tryAttackBackward();
			return;
		case 18:
			// The player deals hits and then checks for taking one, both in the same frame.
			this.hitAllTargets(graphics);
			this.attackNearest();
			return;
		case 19:
			this.hitAllTargets(graphics);
			this.attackNearest();
			return;
		case 20:
			if (this.comboIndex != 0) {
				GameScreen.fireOffsetY = 0;
				GameScreen.fireOffsetX = GameScreen.fireOffsetY;
				this.comboActive = false;
				this.comboIndex = 0;
			}
			// Once the hit reaction finishes, the stored side picks standing state 1 or 0.
			if (this.isLastFrame()) {
				switch (this.attackerSide) {
				case 0:
					this.setState((byte) 1);
					return;
				case 1:
					this.setFacing(true);
					this.setState((byte) 0);
					return;
				default:
					return;
				}
			}
			return;
		case 21:
			if (this.comboIndex != 0) {
				GameScreen.fireOffsetY = 0;
				GameScreen.fireOffsetX = GameScreen.fireOffsetY;
				this.comboActive = false;
				this.comboIndex = 0;
			}
			if (this.isLastFrame()) {
				switch (this.attackerSide) {
				case 0:
					this.setFacing(false);
					this.setState((byte) 1);
					return;
				case 1:
					this.setState((byte) 0);
					return;
				default:
					return;
				}
			}
			return;
		case 22:
			this.hitAllTargets(graphics);
			// setState leaves frameIndex unchanged for 22 to 37, and these states share one frame
			// set, so the last-frame check right after the switch to 24 still tests the current
			// frame.
			if (this.climbUp()) {
				this.setState((byte) 24);
				if (this.isLastFrame()) {
					this.setState((byte) 56);
				}
				return;
			}
			// Without climbUp, the finished animation leads to 50, which continues the climb
			// without hitting.
			if (this.isLastFrame()) {
				this.setState((byte) 50);
			}
			return;
		case 23:
			this.hitAllTargets(graphics);
			if (this.climbUp()) {
				this.setState((byte) 25);
				if (this.isLastFrame()) {
					this.setState((byte) 57);
				}
				return;
			}
			if (this.isLastFrame()) {
				this.setState((byte) 51);
			}
			return;
		case 24:
			this.hitAllTargets(graphics);
			// Once climbDown reports true the attack ends in standing state 1 even mid-animation;
			// otherwise the last frame leads to 56.
			if (this.climbDown()) {
				this.setState((byte) 1);
				return;
			}
			if (this.isLastFrame()) {
				this.setState((byte) 56);
			}
			return;
		case 25:
			this.hitAllTargets(graphics);
			if (this.climbDown()) {
				this.setState((byte) 0);
				return;
			}
			if (this.isLastFrame()) {
				this.setState((byte) 57);
			}
			return;
		case 26:
			this.hitAllTargets(graphics);
			if (this.climbUp()) {
				this.setState((byte) 28);
				if (this.isLastFrame()) {
					this.setState((byte) 56);
				}
				return;
			}
			if (this.isLastFrame()) {
				this.setState((byte) 50);
			}
			return;
		case 27:
			this.hitAllTargets(graphics);
			if (this.climbUp()) {
				this.setState((byte) 29);
				if (this.isLastFrame()) {
					this.setState((byte) 57);
				}
				return;
			}
			if (this.isLastFrame()) {
				this.setState((byte) 51);
			}
			return;
		case 28:
			this.hitAllTargets(graphics);
			if (this.climbDown()) {
				this.setState((byte) 1);
				return;
			}
			if (this.isLastFrame()) {
				this.setState((byte) 56);
			}
			return;
		case 29:
			this.hitAllTargets(graphics);
			if (this.climbDown()) {
				this.setState((byte) 0);
				return;
			}
			if (this.isLastFrame()) {
				this.setState((byte) 57);
			}
			return;
		case 30:
			this.hitAllTargets(graphics);
			// States 30 to 37 add sideways movement: the even states call stepBack and the odd
			// ones moveForward.
			this.stepBack();
			if (this.climbUp()) {
				this.setState((byte) 32);
				if (this.isLastFrame()) {
					this.setState((byte) 54);
				}
				return;
			}
			if (this.isLastFrame()) {
				this.setState((byte) 52);
			}
			return;
		case 31:
			this.hitAllTargets(graphics);
			this.moveForward();
			if (this.climbUp()) {
				this.setState((byte) 33);
				if (this.isLastFrame()) {
					this.setState((byte) 55);
				}
				return;
			}
			if (this.isLastFrame()) {
				this.setState((byte) 53);
			}
			return;
		case 32:
			this.hitAllTargets(graphics);
			this.stepBack();
			if (this.climbDown()) {
				this.setState((byte) 1);
				return;
			}
			if (this.isLastFrame()) {
				this.setState((byte) 54);
			}
			return;
		case 33:
			this.hitAllTargets(graphics);
			this.moveForward();
			if (this.climbDown()) {
				this.setState((byte) 0);
				return;
			}
			if (this.isLastFrame()) {
				this.setState((byte) 55);
			}
			return;
		case 34:
			this.hitAllTargets(graphics);
			this.stepBack();
			if (this.climbUp()) {
				this.setState((byte) 36);
				if (this.isLastFrame()) {
					this.setState((byte) 54);
				}
				return;
			}
			if (this.isLastFrame()) {
				this.setState((byte) 52);
			}
			return;
		case 35:
			this.hitAllTargets(graphics);
			this.moveForward();
			if (this.climbUp()) {
				this.setState((byte) 37);
				if (this.isLastFrame()) {
					this.setState((byte) 55);
				}
				return;
			}
			if (this.isLastFrame()) {
				this.setState((byte) 53);
			}
			return;
		case 36:
			this.hitAllTargets(graphics);
			this.stepBack();
			if (this.climbDown()) {
				this.setState((byte) 1);
				return;
			}
			if (this.isLastFrame()) {
				this.setState((byte) 54);
			}
			return;
		case 37:
			this.hitAllTargets(graphics);
			this.moveForward();
			if (this.climbDown()) {
				this.setState((byte) 0);
				return;
			}
			if (this.isLastFrame()) {
				this.setState((byte) 55);
			}
			return;
		case 38:
			// Calls pushRight and stepUpAttack each frame until stepUpAttack meets collision type
			// 1 or 3, then moves to 4.
			this.pushRight();
			if (this.stepUpAttack()) {
				this.setState((byte) 4);
			}
			return;
		case 39:
			this.pushLeft();
			if (this.stepUpAttack()) {
				this.setState((byte) 5);
			}
			return;
		case 40:
			if (this.isLastFrame()) {
				this.setState((byte) 1);
			}
			return;
		case 41:
			if (this.isLastFrame()) {
				this.setState((byte) 0);
			}
			return;
		case 44:
			if (this.comboIndex != 0) {
				GameScreen.fireOffsetY = 0;
				GameScreen.fireOffsetX = GameScreen.fireOffsetY;
				this.comboActive = false;
				this.comboIndex = 0;
			}
			// Calls pushRight and stepDownAttack each frame; a true result passes to 38.
			this.pushRight();
			if (this.stepDownAttack()) {
				this.setState((byte) 38);
			}
			return;
		case 45:
			if (this.comboIndex != 0) {
				GameScreen.fireOffsetY = 0;
				GameScreen.fireOffsetX = GameScreen.fireOffsetY;
				this.comboActive = false;
				this.comboIndex = 0;
			}
			this.pushLeft();
			if (this.stepDownAttack()) {
				this.setState((byte) 39);
			}
			return;
		case 50:
			// States 50 to 57 repeat the climb without hitting: 50 and 52 go up to 56 and 54,
			// which end in standing 1, and the odd states do the same through 57, 55 and 0.
			if (this.climbUp()) {
				this.setState((byte) 56);
			}
			this.tryAttackForward();
			return;
		case 51:
			if (this.climbUp()) {
				this.setState((byte) 57);
			}
			this.tryAttackBackward();
			return;
		case 52:
			this.stepBack();
			if (this.climbUp()) {
				this.setState((byte) 54);
			}
			this.tryAttackForward();
			return;
		case 53:
			this.moveForward();
			if (this.climbUp()) {
				this.setState((byte) 55);
			}
			this.tryAttackBackward();
			return;
		case 54:
			this.stepBack();
			if (this.climbDown()) {
				this.setState((byte) 1);
			}
			this.tryAttackForward();
			return;
		case 55:
			this.moveForward();
			if (this.climbDown()) {
				this.setState((byte) 0);
			}
			this.tryAttackBackward();
			return;
		case 56:
			if (this.climbDown()) {
				this.setState((byte) 1);
			}
			this.tryAttackForward();
			return;
		case 57:
			if (this.climbDown()) {
				this.setState((byte) 0);
			}
			this.tryAttackBackward();
			return;
		case 62: {
			if (this.comboIndex != 0) {
				GameScreen.fireOffsetY = 0;
				GameScreen.fireOffsetX = GameScreen.fireOffsetY;
				this.comboActive = false;
				this.comboIndex = 0;
			}
			// 62 and 63 only end any combo and check for enemy contact; they stay until a hit in
			// attackNearest or another member sets a new state.
			this.attackNearest();
			return;
		}
		case 63: {
			if (this.comboIndex != 0) {
				GameScreen.fireOffsetY = 0;
				GameScreen.fireOffsetX = GameScreen.fireOffsetY;
				this.comboActive = false;
				this.comboIndex = 0;
			}
			this.attackNearest();
			return;
		}
		case 68:
			// Skill states hit on every frame through hitEnemies and return to standing through
			// resumeIdle on their last frame.
			this.hitEnemies(graphics);
			if (this.isLastFrame()) {
				this.resumeIdle();
			}
			return;
		case 69:
			this.hitEnemies(graphics);
			if (this.isLastFrame()) {
				this.resumeIdle();
			}
			return;
		case 70:
			this.hitEnemies(graphics);
			if (this.isLastFrame()) {
				this.resumeIdle();
			}
			return;
		case 71:
			this.hitEnemies(graphics);
			if (this.isLastFrame()) {
				this.resumeIdle();
			}
			return;
		// States not listed, such as the drift states 72 and 73 that checkDeath drives, do nothing
		// here.
		default:
			return;
		}
		// reached only from the standing state 0
		if (this.getCollisionType() == 0 && !this.canRunRight()) {
			this.setState((byte) 11);
		}
		this.attackNearest();
	}

	private void resumeIdle() {
		// This clears skillRow and returns to standing: state 0 when facing
		// right, 1 otherwise.
		GameScreen.skillRow = 0;
		if (this.facingRight) {
			this.setState((byte) 0);
		} else {
			this.setState((byte) 1);
		}
	}

	/**
	 * checkDeath runs last, so damage taken in updateState starts the drift in the same frame.
	 */
	public void updatePlayer(final Graphics graphics) {
		this.updateState(graphics);
		this.updateGuard();
		this.updateCombo();
		this.checkDeath();
	}

	private void checkDeath() {
		// This is an exact test. Every path in this class that lowers health clamps it to 0,
		// which makes it match.
		if (this.health == 0) {
			// The no-argument updateState is the override below, and it runs on every frame while
			// health stays 0.
			this.updateState();
		}
	}

	/**
	 * Worked example from resetAttack (comboPhase 0, chargeLeft 14, gravity -5). The first call
	 * gets chargeEnd 14 and chargeLeft 9, and seven 2-unit steps lower worldY by 14. The second
	 * gets chargeEnd 23 and chargeLeft 4, and five steps lower it by 10. The third has chargeLeft
	 * -1 and takes the first branch: it runs two steps without moving, drops comboPhase from 28 to
	 * 18 and returns true. A true result from hasKindOneTile ends either loop early and
	 * also returns true.
	 */
	private boolean stepDownAttack() {
		this.chargeEnd = (byte) (this.comboPhase + this.chargeLeft);
		this.chargeLeft += this.gravity;
		if (this.chargeLeft <= 0) {
			// The loop counts from the comboPhase captured at entry, so the step count is half the
			// distance to chargeEnd, rounded up: 14 gives 7 and 9 gives 5.
			for (byte step = this.comboPhase; step < this.chargeEnd; step += 2) {
				if (this.hasKindOneTile()) {
					return true;
				}
				this.comboPhase += 2;
			}
			// Leaves comboPhase 10 below its peak, and stepUpAttack starts from this value.
			this.comboPhase -= 10;
			return true;
		}
		for (byte step = this.comboPhase; step < this.chargeEnd; step += 2) {
			if (this.hasKindOneTile()) {
				return true;
			}
			this.comboPhase += 2;
			this.worldY -= 2;
			// screenY follows worldY on each step, using the current scroll.
			this.screenY = (short) (this.worldY - GameScreen.camera.getScrollY());
		}
		return false;
	}

	private void resetAttack() {
		this.comboPhase = 0;
		this.chargeLeft = this.maxPower;
		this.chargeEnd = 0;
	}

	/**
	 * Drops the body after the rise. A positive charge is zeroed, then each call adds gravity and
	 * moves down by the new amount in 2-unit steps. From chargeLeft -1 the calls move 6, 12 and 16
	 * units (3, 6 and 8 steps), until collision type 1 or 3 resets the chain and returns true.
	 */
	private boolean stepUpAttack() {
		if (this.chargeLeft > 0) {
			this.chargeLeft = 0;
		}
		this.chargeEnd = (byte) (this.comboPhase + this.chargeLeft - 10);
		this.chargeLeft += this.gravity;
		// An odd distance rounds up to whole steps, so 11 gives 6 steps of 2.
		final int distance = Math.abs(this.chargeLeft);
		for (byte step = 0; step < distance; step += 2) {
			if (this.getCollisionType() == 1 || this.getCollisionType() == 3) {
				this.resetAttack();
				return true;
			}
			this.comboPhase -= 2;
			this.worldY += 2;
			this.screenY = (short) (this.worldY - GameScreen.camera.getScrollY());
		}
		return false;
	}

	/**
	 * Finds the first enemy in enemyList that intersects the player once the hit cooldown has
	 * passed; only that enemy deals damage, and the method then returns true. Damage is
	 * computeDamage of the enemy's attack, multiplied for some enemy kinds, against this.defense,
	 * and most enemy types also set hit reaction state 20 or 21, or 44 or 45.
	 */
	private boolean attackNearest() {
		final Enumeration elements = GameScreen.enemyList.elements();
		while (elements.hasMoreElements()) {
			// Re-checked before each enemy, so the cooldown can expire mid-scan; with
			// lastAttackTime 10000 the player can be hit from 11500 on.
			if (GameCanvas.nowMillis() - this.lastAttackTime >= 1500L && GameScreen.shakeTimer <= 0) {
				this.readyToAttack = true;
			}
			final Enemy2 enemy2 = (Enemy2) elements.nextElement();
			if (enemy2.intersects(this) && this.readyToAttack) {
				short damage = 0;
				if (enemy2 instanceof Chaser) {
					final Chaser chaser = (Chaser) enemy2;
					switch (chaser.kind) {
					case 18:
					case 19: {
						if (this.facingRight) {
							this.setState((byte) 21);
						} else {
							this.setState((byte) 20);
						}
						damage = this.computeDamage(chaser.attack, this.defense, 0);
						break;
					}
					case 46:
					case 47: {
						if (this.facingRight) {
							this.setState((byte) 45);
						} else {
							this.setState((byte) 44);
						}
						// The short cast wraps products above 32767.
						damage = this.computeDamage((short) (chaser.attack * 2), this.defense, 0);
						break;
					}
					case 48:
					case 49: {
						if (this.facingRight) {
							this.setState((byte) 45);
						} else {
							this.setState((byte) 44);
						}
						damage = this.computeDamage((short) (chaser.attack * 3), this.defense, 0);
						break;
					}
					case 58:
					case 59: {
						if (this.facingRight) {
							this.setState((byte) 21);
						} else {
							this.setState((byte) 20);
						}
						damage = this.computeDamage(chaser.attack, this.defense, 0);
						break;
					}
					default: {
						// Chaser kinds not listed deal plain damage and leave the player's state
						// unchanged.
						damage = this.computeDamage(chaser.attack, this.defense, 0);
						break;
					}
					}
				} else if (enemy2 instanceof Patroller) {
					final Patroller patroller = (Patroller) enemy2;
					if (this.facingRight) {
						this.setState((byte) 21);
					} else {
						this.setState((byte) 20);
					}
					damage = this.computeDamage(patroller.attack, this.defense, 0);
				} else if (enemy2 instanceof EnemyUnit) {
					final EnemyUnit enemyUnit = (EnemyUnit) enemy2;
					switch (enemyUnit.kind) {
					case 18:
					case 19: {
						// EnemyUnit kinds 18 and 19 hit at triple attack, and every EnemyUnit hit
						// puts the player into 20 or 21.
						damage = this.computeDamage((short) (enemyUnit.attack * 3), this.defense, 0);
						break;
					}
					default: {
						damage = this.computeDamage(enemyUnit.attack, this.defense, 0);
						break;
					}
					}
					if (this.facingRight) {
						this.setState((byte) 21);
					} else {
						this.setState((byte) 20);
					}
				} else if (enemy2 instanceof Brute) {
					final Brute brute = (Brute) enemy2;
					switch (brute.kind) {
					case 18:
					case 19: {
						if (this.facingRight) {
							this.setState((byte) 21);
						} else {
							this.setState((byte) 20);
						}
						damage = this.computeDamage(brute.attack, this.defense, 0);
						break;
					}
					case 46:
					case 47: {
						if (this.facingRight) {
							this.setState((byte) 45);
						} else {
							this.setState((byte) 44);
						}
						damage = this.computeDamage((short) (brute.attack * 2), this.defense, 0);
						break;
					}
					case 48:
					case 49: {
						if (this.facingRight) {
							this.setState((byte) 45);
						} else {
							this.setState((byte) 44);
						}
						// Brute multipliers reach four times: 46 and 47 double, 48 and 49
						// quadruple, and 58 and 59 triple.
						damage = this.computeDamage((short) (brute.attack * 4), this.defense, 0);
						break;
					}
					case 58:
					case 59: {
						if (this.facingRight) {
							this.setState((byte) 21);
						} else {
							this.setState((byte) 20);
						}
						damage = this.computeDamage((short) (brute.attack * 3), this.defense, 0);
						break;
					}
					default: {
						damage = this.computeDamage(brute.attack, this.defense, 0);
						break;
					}
					}
				} else if (enemy2 instanceof Enemy) {
					final Enemy enemy = (Enemy) enemy2;
					switch (enemy.kind) {
					default: {
						// Hits from Enemy never change the player's state.
						damage = this.computeDamage(enemy.attack, this.defense, 0);
						break;
					}
					}
				} else if (enemy2 instanceof PatrolEnemy) {
					final PatrolEnemy patrolEnemy = (PatrolEnemy) enemy2;
					if (this.facingRight) {
						this.setState((byte) 21);
					} else {
						this.setState((byte) 20);
					}
					damage = this.computeDamage(patrolEnemy.attack, this.defense, 0);
				} else if (enemy2 instanceof Critter) {
					final Critter critter = (Critter) enemy2;
					if (this.facingRight) {
						this.setState((byte) 21);
					} else {
						this.setState((byte) 20);
					}
					damage = this.computeDamage(critter.attack, this.defense, 0);
				} else if (enemy2 instanceof SimpleEnemy) {
					final SimpleEnemy simpleEnemy = (SimpleEnemy) enemy2;
					if (this.facingRight) {
						this.setState((byte) 21);
					} else {
						this.setState((byte) 20);
					}
					damage = this.computeDamage(simpleEnemy.attack, this.defense, 0);
				} else if (enemy2 instanceof Dragon) {
					final Dragon dragon = (Dragon) enemy2;
					if (this.facingRight) {
						this.setState((byte) 21);
					} else {
						this.setState((byte) 20);
					}
					damage = this.computeDamage(dragon.attack, this.defense, 0);
				} else if (enemy2 instanceof ChaserEnemy) {
					final ChaserEnemy chaserEnemy = (ChaserEnemy) enemy2;
					if (this.facingRight) {
						this.setState((byte) 21);
					} else {
						this.setState((byte) 20);
					}
					damage = this.computeDamage(chaserEnemy.attack, this.defense, 0);
				}
				// Particles are placed at the player and show the damage before it is subtracted.
				this.spawnParticles(damage, this.worldX, this.worldY, this.boxTop, this.facing);
				this.health -= damage;
				// At or below a fifth of maxHealth (40 of 200) with autoFire on, the item in slot 0
				// is used if its kind is below tier1Max / 2 - 1.
				if (this.health <= this.maxHealth / 5 && this.autoFire
						&& ((GoodsItem) GameScreen.itemMenu.items.elementAt(0)).kind < GameScreen.itemMenu.tier1Max / 2
								- 1) {
					GameScreen.showUpgradeFlag = true;
					GameScreen.upgradeMessageId = ((GoodsItem) GameScreen.itemMenu.items.elementAt(0)).kind;
					GameScreen.itemMenu.useItem((byte) 0, this);
				}
				// The clamp makes checkDeath's exact test match, and bobPhase 0 starts the drift
				// from its beginning.
				if (this.health <= 0) {
					this.health = 0;
					this.bobPhase = 0;
				}
				// Starts the 1500 ms cooldown; drawSprite blinks the body while readyToAttack is
				// false.
				this.lastAttackTime = GameCanvas.nowMillis();
				this.readyToAttack = false;
				// attackerSide records the enemy's side, 1 when it is at or right of the player. States
				// 12, 13, 20 and 21 read it to pick the follow-up state.
				if (enemy2.screenX >= this.screenX) {
					this.attackerSide = 1;
				} else {
					this.attackerSide = 0;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Applies a hit whose attack value the caller supplies, with the same cooldown, item rule and
	 * death clamp as attackNearest. It returns true when damage was applied, leaves the state and
	 * stored side untouched, and returns false when GameCanvas.verifyString0() is true.
	 */
	public boolean attackWithDamage(final short attackValue) {
		if (GameCanvas.verifyString0()) {
			return false;
		}
		if (GameCanvas.nowMillis() - this.lastAttackTime >= 1500L && GameScreen.shakeTimer <= 0) {
			this.readyToAttack = true;
		}
		if (this.readyToAttack) {
			final short damage = this.computeDamage(attackValue, this.defense, 0);
			this.spawnParticles(damage, this.worldX, this.worldY, this.boxTop, this.facing);
			this.health -= damage;
			if (this.health <= this.maxHealth / 5 && this.autoFire
					&& ((GoodsItem) GameScreen.itemMenu.items.elementAt(0)).kind < GameScreen.itemMenu.tier1Max / 2
							- 1) {
				GameScreen.showUpgradeFlag = true;
				GameScreen.upgradeMessageId = ((GoodsItem) GameScreen.itemMenu.items.elementAt(0)).kind;
				GameScreen.itemMenu.useItem((byte) 0, this);
			}
			if (this.health <= 0) {
				this.health = 0;
				this.bobPhase = 0;
			}
			this.lastAttackTime = GameCanvas.nowMillis();
			this.readyToAttack = false;
			return true;
		}
		return false;
	}

	/**
	 * Picks the first enemy whose isInvulnerable() is true, with no box test. Its wait is 100000
	 * ms but it shares lastAttackTime, so any earlier hit restarts it; it returns true after the
	 * first such enemy.
	 */
	private boolean attackInRange() {
		if (GameCanvas.verifyString0()) {
			return false;
		}
		final Enumeration elements = GameScreen.enemyList.elements();
		while (elements.hasMoreElements()) {
			if (GameCanvas.nowMillis() - this.lastAttackTime >= 100000L && GameScreen.shakeTimer <= 0) {
				this.readyToAttack = true;
			}
			final Enemy2 enemy2 = (Enemy2) elements.nextElement();
			if (enemy2.isInvulnerable() && this.readyToAttack) {
				if (enemy2 instanceof Patroller) {
					// Damage is the Patroller's attack minus GameScreen.board.getAttack(), floored
					// at 1, so attack 12 against 15 still costs 1 health.
					short damage = (short) (((Patroller) enemy2).attack - GameScreen.board.getAttack());
					if (damage < 1) {
						damage = 1;
					}
					this.health -= damage;
					if (this.health <= 0) {
						this.health = 0;
						this.bobPhase = 0;
					}
				} else if (enemy2 instanceof Chaser) {
					if ((short) (((Chaser) enemy2).attack - GameScreen.board.getAttack()) < 1) {
						// the reduced damage is not applied for this enemy type
					}
					if (this.health <= 0) {
						this.health = 0;
						this.bobPhase = 0;
					}
				} else if (enemy2 instanceof Brute) {
					if ((short) (((Brute) enemy2).attack - GameScreen.board.getAttack()) < 1) {
						// the reduced damage is not applied for this enemy type
					}
					if (this.health <= 0) {
						this.health = 0;
						this.bobPhase = 0;
					}
				} else if (enemy2 instanceof Enemy) {
					if ((short) (((Enemy) enemy2).attack - GameScreen.board.getAttack()) < 1) {
						// the reduced damage is not applied for this enemy type
					}
					if (this.health <= 0) {
						this.health = 0;
						this.bobPhase = 0;
					}
				} else if (enemy2 instanceof EnemyUnit) {
					if ((short) (((EnemyUnit) enemy2).attack - GameScreen.board.getAttack()) < 1) {
						// the reduced damage is not applied for this enemy type
					}
					if (this.health <= 0) {
						this.health = 0;
						this.bobPhase = 0;
					}
				} else if (enemy2 instanceof PatrolEnemy) {
					if ((short) (((PatrolEnemy) enemy2).attack - GameScreen.board.getAttack()) < 1) {
						// the reduced damage is not applied for this enemy type
					}
					if (this.health <= 0) {
						this.health = 0;
						this.bobPhase = 0;
					}
				} else if (enemy2 instanceof Critter) {
					if ((short) (((Critter) enemy2).attack - GameScreen.board.getAttack()) < 1) {
						// the reduced damage is not applied for this enemy type
					}
					if (this.health <= 0) {
						this.health = 0;
						this.bobPhase = 0;
					}
				} else if (enemy2 instanceof SimpleEnemy) {
					if ((short) (((SimpleEnemy) enemy2).attack - GameScreen.board.getAttack()) < 1) {
						// the reduced damage is not applied for this enemy type
					}
					if (this.health <= 0) {
						this.health = 0;
						this.bobPhase = 0;
					}
				} else if (enemy2 instanceof Dragon) {
					if ((short) (((Dragon) enemy2).attack - GameScreen.board.getAttack()) < 1) {
						// the reduced damage is not applied for this enemy type
					}
					if (this.health <= 0) {
						this.health = 0;
						this.bobPhase = 0;
					}
				} else if (enemy2 instanceof ChaserEnemy) {
					if ((short) (((ChaserEnemy) enemy2).attack - GameScreen.board.getAttack()) < 1) {
						// the reduced damage is not applied for this enemy type
					}
					if (this.health <= 0) {
						this.health = 0;
						this.bobPhase = 0;
					}
				}
				this.lastAttackTime = GameCanvas.nowMillis();
				this.readyToAttack = false;
				// Uses the same side rule as attackNearest.
				if (enemy2.screenX >= this.screenX) {
					this.attackerSide = 1;
				} else {
					this.attackerSide = 0;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * This is a one-call latch. When frameLatch is set, this call clears it and returns true;
	 * otherwise it only computes frameLatch for the next call and returns false.
	 */
	protected boolean checkComboWindow() {
		if (GameCanvas.verifyString0()) {
			return false;
		}
		if (frameLatch) {
			frameLatch = false;
			return true;
		}
		switch (this.kind) {
		// In states 68 to 71 the window is the last N frames, with N from weaponStats[row][4].
		// frameTotal 12 and N 3 open it on frames 10 and 11. N 0 opens it at once, and a negative
		// N leaves frameLatch as it was.
		case 68:
			if (this.weaponStats[0][4] > 0) {
				frameLatch = (this.frameIndex > this.frameTotal - this.weaponStats[0][4]);
				break;
			}
			if (this.weaponStats[0][4] == 0) {
				frameLatch = true;
			}
			break;
		case 69:
			if (this.weaponStats[1][4] > 0) {
				frameLatch = (this.frameIndex > this.frameTotal - this.weaponStats[1][4]);
				break;
			}
			if (this.weaponStats[1][4] == 0) {
				frameLatch = true;
			}
			break;
		case 70:
			if (this.weaponStats[2][4] > 0) {
				frameLatch = (this.frameIndex > this.frameTotal - this.weaponStats[2][4]);
				break;
			}
			if (this.weaponStats[2][4] == 0) {
				frameLatch = true;
			}
			break;
		case 71:
			if (this.weaponStats[3][4] > 0) {
				frameLatch = (this.frameIndex > this.frameTotal - this.weaponStats[3][4]);
				break;
			}
			if (this.weaponStats[3][4] == 0) {
				frameLatch = true;
			}
			break;
		default:
			// States 22 to 28 leave frameLatch as it is. States 29 to 37 and every other state set
			// it only on the final frame, frameTotal - 1, so the next call returns true.
			switch (this.kind) {
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
				return false;
			default:
				frameLatch = (this.frameIndex == this.frameTotal - 1);
				return false;
			}
		}
		return false;
	}

	/**
	 * This is the skill hit for states 68 to 71. attack is scaled by weaponStats[kind - 68][1], so
	 * 20 x 3 gives 60. Every enemy that canHit takes at least 1 damage, provided it is ready when
	 * the weapon slot is not 0. Unlike hitAllTargets it does not clear ready or stamp readyStamp, so
	 * the same enemy can be hit again on later frames.
	 */
	private void hitEnemies(final Graphics graphics) {
		// attack is a short, and *= narrows the product back without error, so values above 32767
		// wrap.
		short attack = this.attack;
		switch (this.kind) {
		case 68:
			attack *= this.weaponStats[0][1];
			break;
		case 69:
			attack *= this.weaponStats[1][1];
			break;
		case 70:
			attack *= this.weaponStats[2][1];
			break;
		case 71:
			attack *= this.weaponStats[3][1];
			break;
		default:
			break;
		}
		final Enumeration elements = GameScreen.enemyList.elements();
		while (elements.hasMoreElements()) {
			final Enemy2 enemy2 = (Enemy2) elements.nextElement();
			// && binds tighter than ||, so with weapon slot 0 every overlapping enemy is hit on
			// every frame; otherwise only enemies whose ready flag is set are hit.
			if (this.weapon.slot != 0 && !enemy2.ready || !this.canHit(enemy2)) {
				continue;
			}
			if (this.weapon.slot != 0 && this.kind != 68 && this.kind != 69 && this.kind != 70 && this.kind != 71) {
				if (enemy2.kind != 20 && enemy2.kind != 21) {
					if (enemy2.kind == 2 || enemy2.kind == 3) {
						enemy2.checkReady(enemy2);
					}
				} else {
					enemy2.checkReady(enemy2);
				}
			}
			// Each enemy type below follows the same steps. Damage is floored at 1, the enemy's
			// score is added to jumpHeight and capped by clampCharge, and particles appear at the
			// enemy; on death the enemy's energy gain is added, then levelUp and the enemy's own
			// updateState run.
			if (enemy2 instanceof Patroller) {
				final Patroller patroller = (Patroller) enemy2;
				short damage = this.computeDamage(attack, patroller.defense, 0);
				if (damage < 1) {
					damage = 1;
				}
				patroller.health -= damage;
				this.jumpHeight += patroller.getScore();
				this.clampCharge();
				this.spawnParticles(damage, patroller.worldX, patroller.worldY, patroller.boxTop, patroller.facing);
				if (patroller.health <= 0) {
					// Energy is added before levelUp, so the kill that crosses maxEnergy levels up
					// on the same hit.
					this.energy += patroller.getEnergyGain();
					this.levelUp();
					patroller.updateState();
				}
				continue;
			}
			if (enemy2 instanceof PatrolEnemy) {
				final PatrolEnemy patrolEnemy = (PatrolEnemy) enemy2;
				short damage = this.computeDamage(attack, patrolEnemy.defense, 0);
				if (damage < 1) {
					damage = 1;
				}
				patrolEnemy.health -= damage;
				this.jumpHeight += patrolEnemy.getScore();
				this.clampCharge();
				this.spawnParticles(damage, patrolEnemy.worldX, patrolEnemy.worldY, patrolEnemy.boxTop,
						patrolEnemy.facing);
				if (patrolEnemy.health <= 0) {
					this.energy += patrolEnemy.getEnergyGain();
					this.levelUp();
					patrolEnemy.updateState();
				}
				continue;
			}
			if (enemy2 instanceof Critter) {
				final Critter critter = (Critter) enemy2;
				short damage = this.computeDamage(attack, critter.defense, 0);
				if (damage < 1) {
					damage = 1;
				}
				critter.health -= damage;
				this.jumpHeight += critter.getScore();
				this.clampCharge();
				this.spawnParticles(damage, critter.worldX, critter.worldY, critter.boxTop, critter.facing);
				if (critter.health <= 0) {
					this.energy += critter.getEnergyGain();
					this.levelUp();
					critter.updateState();
				}
				continue;
			}
			if (enemy2 instanceof EnemyUnit) {
				final EnemyUnit enemyUnit = (EnemyUnit) enemy2;
				short damage = this.computeDamage(attack, enemyUnit.defense, 0);
				if (damage < 1) {
					damage = 1;
				}
				enemyUnit.health -= damage;
				this.jumpHeight += enemyUnit.getScore();
				this.clampCharge();
				this.spawnParticles(damage, enemyUnit.worldX, enemyUnit.worldY, enemyUnit.boxTop, enemyUnit.facing);
				// When camera.currentMapId is 23 the threshold is 30% of maxHealth, and when it is
				// 121 it is 20%; maxHealth 500 gives 150 and 100. Enemies already in state 64 or 65
				// are skipped, so the switch happens once.
				if (GameScreen.camera.currentMapId == 23 && enemyUnit.health <= enemyUnit.maxHealth * 3 / 10
						&& enemyUnit.kind != 65 && enemyUnit.kind != 64) {
					if (enemyUnit.facingRight) {
						enemyUnit.setState((byte) 65);
						continue;
					}
					enemyUnit.setState((byte) 64);
					continue;
				}
				if (GameScreen.camera.currentMapId == 121 && enemyUnit.health <= enemyUnit.maxHealth * 2 / 10
						&& enemyUnit.kind != 65 && enemyUnit.kind != 64) {
					if (enemyUnit.facingRight) {
						enemyUnit.setState((byte) 65);
						continue;
					}
					enemyUnit.setState((byte) 64);
				}
				if (enemyUnit.health <= 0) {
					this.energy += enemyUnit.getEnergyGain();
					this.levelUp();
					enemyUnit.updateState();
				}
				continue;
			}
			if (enemy2 instanceof SimpleEnemy) {
				final SimpleEnemy simpleEnemy = (SimpleEnemy) enemy2;
				short damage = this.computeDamage(attack, simpleEnemy.defense, 0);
				if (damage < 1) {
					damage = 1;
				}
				simpleEnemy.health -= damage;
				this.jumpHeight += simpleEnemy.getScore();
				this.clampCharge();
				this.spawnParticles(damage, simpleEnemy.worldX, simpleEnemy.worldY, simpleEnemy.boxTop,
						simpleEnemy.facing);
				if (simpleEnemy.health <= 0) {
					this.energy += simpleEnemy.getEnergyGain();
					this.levelUp();
					simpleEnemy.updateState();
				}
				continue;
			}
			if (enemy2 instanceof Dragon) {
				final Dragon dragon = (Dragon) enemy2;
				short damage = this.computeDamage(attack, dragon.defense, 0);
				if (damage < 1) {
					damage = 1;
				}
				dragon.health -= damage;
				this.jumpHeight += dragon.getScore();
				this.clampCharge();
				this.spawnParticles(damage, dragon.worldX, dragon.worldY, dragon.boxTop, dragon.facing);
				if (dragon.health <= 0) {
					this.energy += dragon.getEnergyGain();
					this.levelUp();
					dragon.updateState();
				}
				continue;
			}
			if (enemy2 instanceof ChaserEnemy) {
				final ChaserEnemy chaserEnemy = (ChaserEnemy) enemy2;
				short damage = this.computeDamage(attack, chaserEnemy.defense, 0);
				if (damage < 1) {
					damage = 1;
				}
				chaserEnemy.health -= damage;
				this.jumpHeight += chaserEnemy.getScore();
				this.clampCharge();
				this.spawnParticles(damage, chaserEnemy.worldX, chaserEnemy.worldY, chaserEnemy.boxTop,
						chaserEnemy.facing);
				if (chaserEnemy.health <= 0) {
					this.energy += chaserEnemy.getEnergyGain();
					this.levelUp();
					chaserEnemy.updateState();
				}
				continue;
			}
			if (enemy2 instanceof Chaser) {
				final Chaser chaser = (Chaser) enemy2;
				short damage = this.computeDamage(attack, chaser.defense, 0);
				if (damage < 1) {
					damage = 1;
				}
				chaser.health -= damage;
				this.jumpHeight += chaser.getScore();
				this.clampCharge();
				this.spawnParticles(damage, chaser.worldX, chaser.worldY, chaser.boxTop, chaser.facing);
				// Enemy2.spawned is raised once any Chaser or Brute falls to 20% of maxHealth;
				// nothing here clears it.
				if (chaser.health <= chaser.maxHealth * 2 / 10 && !Enemy2.spawned) {
					Enemy2.spawned = true;
				}
				if (chaser.health <= 0) {
					this.energy += chaser.getEnergyGain();
					this.levelUp();
					// The death of a Chaser, Brute or Enemy also clears GameScreen.inTransition.
					GameScreen.inTransition = false;
					chaser.updateState();
				}
				continue;
			}
			if (enemy2 instanceof Brute) {
				final Brute brute = (Brute) enemy2;
				short damage = this.computeDamage(attack, brute.defense, 0);
				if (damage < 1) {
					damage = 1;
				}
				brute.health -= damage;
				this.jumpHeight += brute.getScore();
				this.clampCharge();
				this.spawnParticles(damage, brute.worldX, brute.worldY, brute.boxTop, brute.facing);
				if (brute.health <= brute.maxHealth * 2 / 10 && !Enemy2.spawned) {
					Enemy2.spawned = true;
				}
				if (brute.health <= 0) {
					this.energy += brute.getEnergyGain();
					this.levelUp();
					GameScreen.inTransition = false;
					brute.updateState();
				}
				continue;
			}
			if (enemy2 instanceof Enemy) {
				final Enemy enemy = (Enemy) enemy2;
				short damage = this.computeDamage(attack, enemy.defense, 0);
				if (damage < 1) {
					damage = 1;
				}
				enemy.health -= damage;
				this.jumpHeight += enemy.getScore();
				this.clampCharge();
				this.spawnParticles(damage, enemy.worldX, enemy.worldY, enemy.boxTop, enemy.facing);
				if (enemy.health <= 0) {
					this.energy += enemy.getEnergyGain();
					this.levelUp();
					GameScreen.inTransition = false;
					enemy.updateState();
				}
			}
		}
	}

	/**
	 * This is the hit for weapon states 18, 19 and 22 to 37, using the unscaled attack. A ready
	 * enemy is marked not ready and readyStamp is stamped, so with a non-zero weapon slot it is
	 * skipped until it is ready again. Enemies of kind 20 and 21 also jump to frame 1.
	 */
	private void hitAllTargets(final Graphics graphics) {
		final Enumeration elements = GameScreen.enemyList.elements();
		while (elements.hasMoreElements()) {
			final Enemy2 enemy2 = (Enemy2) elements.nextElement();
			// Uses the same filter as hitEnemies: with weapon slot 0, every overlapping enemy is
			// considered on every frame.
			if (this.weapon.slot != 0 && !enemy2.ready || !this.canHit(enemy2)) {
				continue;
			}
			// The first contact clears ready and stamps the time; with a non-zero slot the enemy
			// is then skipped until its ready flag returns.
			if (enemy2.ready) {
				enemy2.ready = false;
				enemy2.readyStamp = GameCanvas.nowMillis();
				if (enemy2.kind == 20 || enemy2.kind == 21) {
					enemy2.frameIndex = 1;
				}
			}
			// checkReady runs only with a non-zero weapon slot and only for enemy kinds 2, 3, 20
			// and 21. The state test always holds here, since this method runs only from 18, 19
			// and 22 to 37.
			if (this.weapon.slot != 0 && this.kind != 68 && this.kind != 69 && this.kind != 70 && this.kind != 71) {
				if (enemy2.kind != 20 && enemy2.kind != 21) {
					if (enemy2.kind == 2 || enemy2.kind == 3) {
						enemy2.checkReady(enemy2);
					}
				} else {
					enemy2.checkReady(enemy2);
				}
			}
			if (enemy2 instanceof Patroller) {
				final Patroller patroller = (Patroller) enemy2;
				// Uses the unscaled attack; the steps after it match hitEnemies.
				short damage = this.computeDamage(this.attack, patroller.defense, 0);
				if (damage < 1) {
					damage = 1;
				}
				patroller.health -= damage;
				this.jumpHeight += patroller.getScore();
				this.clampCharge();
				this.spawnParticles(damage, patroller.worldX, patroller.worldY, patroller.boxTop, patroller.facing);
				if (patroller.health <= 0) {
					this.energy += patroller.getEnergyGain();
					this.levelUp();
					patroller.updateState();
				}
				continue;
			}
			if (enemy2 instanceof PatrolEnemy) {
				final PatrolEnemy patrolEnemy = (PatrolEnemy) enemy2;
				short damage = this.computeDamage(this.attack, patrolEnemy.defense, 0);
				if (damage < 1) {
					damage = 1;
				}
				patrolEnemy.health -= damage;
				this.jumpHeight += patrolEnemy.getScore();
				this.clampCharge();
				this.spawnParticles(damage, patrolEnemy.worldX, patrolEnemy.worldY, patrolEnemy.boxTop,
						patrolEnemy.facing);
				if (patrolEnemy.health <= 0) {
					this.energy += patrolEnemy.getEnergyGain();
					this.levelUp();
					patrolEnemy.updateState();
				}
				continue;
			}
			if (enemy2 instanceof Critter) {
				final Critter critter = (Critter) enemy2;
				short damage = this.computeDamage(this.attack, critter.defense, 0);
				if (damage < 1) {
					damage = 1;
				}
				critter.health -= damage;
				this.jumpHeight += critter.getScore();
				this.clampCharge();
				this.spawnParticles(damage, critter.worldX, critter.worldY, critter.boxTop, critter.facing);
				if (critter.health <= 0) {
					this.energy += critter.getEnergyGain();
					this.levelUp();
					critter.updateState();
				}
				continue;
			}
			if (enemy2 instanceof EnemyUnit) {
				final EnemyUnit enemyUnit = (EnemyUnit) enemy2;
				short damage = this.computeDamage(this.attack, enemyUnit.defense, 0);
				if (damage < 1) {
					damage = 1;
				}
				enemyUnit.health -= damage;
				this.jumpHeight += enemyUnit.getScore();
				this.clampCharge();
				this.spawnParticles(damage, enemyUnit.worldX, enemyUnit.worldY, enemyUnit.boxTop, enemyUnit.facing);
				// Only one of the two map rules can apply per hit, and the death check below still
				// runs after a switch to 64 or 65.
				if (GameScreen.camera.currentMapId == 23 && enemyUnit.health <= enemyUnit.maxHealth * 3 / 10
						&& enemyUnit.kind != 65 && enemyUnit.kind != 64) {
					if (enemyUnit.facingRight) {
						enemyUnit.setState((byte) 65);
					} else {
						enemyUnit.setState((byte) 64);
					}
				} else if (GameScreen.camera.currentMapId == 121
						&& enemyUnit.health <= enemyUnit.maxHealth * 2 / 10 && enemyUnit.kind != 65
						&& enemyUnit.kind != 64) {
					if (enemyUnit.facingRight) {
						enemyUnit.setState((byte) 65);
					} else {
						enemyUnit.setState((byte) 64);
					}
				}
				if (enemyUnit.health <= 0) {
					this.energy += enemyUnit.getEnergyGain();
					this.levelUp();
					enemyUnit.updateState();
				}
				continue;
			}
			if (enemy2 instanceof SimpleEnemy) {
				final SimpleEnemy simpleEnemy = (SimpleEnemy) enemy2;
				short damage = this.computeDamage(this.attack, simpleEnemy.defense, 0);
				if (damage < 1) {
					damage = 1;
				}
				simpleEnemy.health -= damage;
				this.jumpHeight += simpleEnemy.getScore();
				this.clampCharge();
				this.spawnParticles(damage, simpleEnemy.worldX, simpleEnemy.worldY, simpleEnemy.boxTop,
						simpleEnemy.facing);
				if (simpleEnemy.health <= 0) {
					this.energy += simpleEnemy.getEnergyGain();
					this.levelUp();
					simpleEnemy.updateState();
				}
				continue;
			}
			if (enemy2 instanceof Dragon) {
				final Dragon dragon = (Dragon) enemy2;
				short damage = this.computeDamage(this.attack, dragon.defense, 0);
				if (damage < 1) {
					damage = 1;
				}
				dragon.health -= damage;
				this.jumpHeight += dragon.getScore();
				this.clampCharge();
				this.spawnParticles(damage, dragon.worldX, dragon.worldY, dragon.boxTop, dragon.facing);
				if (dragon.health <= 0) {
					this.energy += dragon.getEnergyGain();
					this.levelUp();
					dragon.updateState();
				}
				continue;
			}
			if (enemy2 instanceof ChaserEnemy) {
				final ChaserEnemy chaserEnemy = (ChaserEnemy) enemy2;
				short damage = this.computeDamage(this.attack, chaserEnemy.defense, 0);
				if (damage < 1) {
					damage = 1;
				}
				chaserEnemy.health -= damage;
				this.jumpHeight += chaserEnemy.getScore();
				this.clampCharge();
				this.spawnParticles(damage, chaserEnemy.worldX, chaserEnemy.worldY, chaserEnemy.boxTop,
						chaserEnemy.facing);
				if (chaserEnemy.health <= 0) {
					this.energy += chaserEnemy.getEnergyGain();
					this.levelUp();
					chaserEnemy.updateState();
				}
				continue;
			}
			if (enemy2 instanceof Chaser) {
				final Chaser chaser = (Chaser) enemy2;
				short damage = this.computeDamage(this.attack, chaser.defense, 0);
				if (damage < 1) {
					damage = 1;
				}
				chaser.health -= damage;
				this.jumpHeight += chaser.getScore();
				this.clampCharge();
				this.spawnParticles(damage, chaser.worldX, chaser.worldY, chaser.boxTop, chaser.facing);
				if (chaser.health <= chaser.maxHealth * 2 / 10 && !Enemy2.spawned) {
					Enemy2.spawned = true;
				}
				if (chaser.health <= 0) {
					this.energy += chaser.getEnergyGain();
					this.levelUp();
					GameScreen.inTransition = false;
					chaser.updateState();
				}
				continue;
			}
			if (enemy2 instanceof Brute) {
				final Brute brute = (Brute) enemy2;
				short damage = this.computeDamage(this.attack, brute.defense, 0);
				if (damage < 1) {
					damage = 1;
				}
				brute.health -= damage;
				this.jumpHeight += brute.getScore();
				this.clampCharge();
				this.spawnParticles(damage, brute.worldX, brute.worldY, brute.boxTop, brute.facing);
				if (brute.health <= brute.maxHealth * 2 / 10 && !Enemy2.spawned) {
					Enemy2.spawned = true;
				}
				if (brute.health <= 0) {
					this.energy += brute.getEnergyGain();
					this.levelUp();
					GameScreen.inTransition = false;
					brute.updateState();
				}
				continue;
			}
			if (enemy2 instanceof Enemy) {
				final Enemy enemy = (Enemy) enemy2;
				short damage = this.computeDamage(this.attack, enemy.defense, 0);
				if (damage < 1) {
					damage = 1;
				}
				enemy.health -= damage;
				this.jumpHeight += enemy.getScore();
				this.clampCharge();
				this.spawnParticles(damage, enemy.worldX, enemy.worldY, enemy.boxTop, enemy.facing);
				if (enemy.health <= 0) {
					this.energy += enemy.getEnergyGain();
					this.levelUp();
					GameScreen.inTransition = false;
					enemy.updateState();
				}
			}
		}
	}

	/**
	 * Only states 18, 19, 22 to 37 and 68 to 71 can hit, and each of them uses the weapon box
	 * overlap. It returns false when GameCanvas.verifyString0() is true.
	 */
	private boolean canHit(final Enemy2 enemy2) {
		if (GameCanvas.verifyString0()) {
			return false;
		}
		switch (this.kind) {
		case 68:
		case 69:
		case 70:
		case 71:
			return this.overlapsTarget(enemy2);
		case 18:
		case 19:
			return this.overlapsTarget(enemy2);
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
			return this.overlapsTarget(enemy2);
		default:
			return false;
		}
	}

	/**
	 * Tests the weapon box, offset by the player's screen position, against the enemy's own box.
	 * An overlap counts only when the enemy answers false to checkAlive and true to canAttack.
	 */
	private boolean overlapsTarget(final Enemy2 enemy2) {
		final int left = this.screenX + this.bodyLeft;
		final int top = this.screenY + this.bodyTop;
		final int right = this.screenX + this.bodyRight;
		final int bottom = this.screenY + this.bodyBottom;
		if (overlaps(enemy2.screenX + enemy2.boxLeft, enemy2.screenY + enemy2.boxTop, enemy2.screenX + enemy2.boxRight,
				enemy2.screenY + enemy2.boxBottom, left, top, right, bottom)) {
			return !enemy2.checkAlive() && enemy2.canAttack();
		}
		return false;
	}

	/**
	 * Each call restarts the six-call guard window, even when the player is already guarding.
	 */
	public void setGuarding(final boolean guarding) {
		this.guarding = guarding;
		this.guardTimer = 0;
	}

	public void setComboActive(final boolean comboActive) {
		this.comboActive = comboActive;
	}

	public boolean isGuarding() {
		return this.guarding;
	}

	/**
	 * Returns false when GameCanvas.verifyString4() is true.
	 */
	public boolean isComboActive() {
		if (GameCanvas.verifyString4()) {
			return false;
		}
		return this.comboActive;
	}

	public short getAttack() {
		return this.defense;
	}

	private void updateCombo() {
		if (this.comboActive) {
			// shake the view during the last frames of a fully charged combo
			if (this.jumpHeight > 300 && this.comboIndex == this.comboSteps[this.weapon.slot].length - 1) {
				// With frameTotal 20 the offsets are (10,-2), (-10,2), (5,-2) and (-5,2) on frames
				// 15 to 18.
				if (this.frameIndex == this.frameTotal - 5) {
					GameScreen.fireOffsetX = 10;
					GameScreen.fireOffsetY = -2;
				} else if (this.frameIndex == this.frameTotal - 4) {
					GameScreen.fireOffsetX = -10;
					GameScreen.fireOffsetY = 2;
				} else if (this.frameIndex == this.frameTotal - 3) {
					GameScreen.fireOffsetX = 5;
					GameScreen.fireOffsetY = -2;
				} else if (this.frameIndex == this.frameTotal - 2) {
					GameScreen.fireOffsetX = -5;
					GameScreen.fireOffsetY = 2;
				}
			}
			// Checked before the array read below; without it, comboSteps[slot][length] would
			// throw once comboIndex passes the last step.
			if (this.comboIndex == this.comboSteps[this.weapon.slot].length) {
				GameScreen.fireOffsetY = 0;
				GameScreen.fireOffsetX = GameScreen.fireOffsetY;
				this.comboIndex = 0;
				this.comboActive = false;
			}
			// The combo ends on the frame named by the current step: slot 0 at comboIndex 1 ends
			// on frame 6.
			if (this.frameIndex == this.comboSteps[this.weapon.slot][this.comboIndex]) {
				GameScreen.fireOffsetY = 0;
				GameScreen.fireOffsetX = GameScreen.fireOffsetY;
				this.comboActive = false;
				this.comboIndex = 0;
			}
		}
	}

	private boolean isComboRunning() {
		return this.comboActive;
	}

	/**
	 * targetY is half the body box above the feet: worldY 160 with boxHeight 40 gives 140.
	 */
	public void setTargetX(final short targetX) {
		this.targetX = targetX;
		this.targetY = (short) (this.worldY - this.boxHeight / 2);
	}

	/**
	 * This sets groundY to the top of the first non-empty tile in column x at or below the
	 * player's feet, or to the player's worldY when there is none.
	 */
	public void findGroundY(final short x) {
		this.groundY = this.worldY;
		// Rows and columns are 16 pixels, so worldY 100 starts at row 6, and a first non-zero tile
		// at row 8 gives groundY 128. An x below 0 or past the map's columns skips the loop.
		for (int row = this.worldY / 16; x >= 0 && x / 16 < GameScreen.camera.tiles[0].length
				&& row < GameScreen.camera.tiles.length; ++row) {
			if (GameScreen.camera.tiles[row][x / 16] != 0) {
				this.groundY = (short) (row * 16);
				return;
			}
		}
	}

	// drifts sideways while bobbing up and down
	@Override
	protected void updateState() {
		if (this.facingRight) {
			// setState is called only when the state changes, since it resets frameIndex for 72
			// and 73; calling it on every frame would hold the animation at frame 0.
			if (this.kind != 73) {
				this.setState((byte) 73);
			}
			--this.worldX;
		} else {
			++this.worldX;
			if (this.kind != 72) {
				this.setState((byte) 72);
			}
		}
		// Over one 50-call cycle worldY falls on phases 1 to 24, rises on 25 to 49 and holds on
		// the reset, a net increase of 1 per cycle.
		++this.bobPhase;
		if (this.bobPhase < 25) {
			--this.worldY;
		} else if (this.bobPhase < 50) {
			++this.worldY;
		} else {
			this.bobPhase = 0;
		}
		// The screen position is re-derived from the camera scroll on each call, so the drift
		// follows scrolling.
		this.tileOffsetX = GameScreen.camera.getScrollX();
		this.tileOffsetY = GameScreen.camera.getScrollY();
		this.screenX = (short) (this.worldX - this.tileOffsetX);
		this.screenY = (short) (this.worldY - this.tileOffsetY);
	}

	protected boolean checkAlive() {
		// This is true only in death states 72 and 73, which updateState() sets.
		if (this.kind != 72 && this.kind != 73) {
			return false;
		}
		return true;
	}

	/**
	 * Maps kind to the body frame set; states not listed keep the previous frameSetId.
	 */
	private void updateAnimIndex() {
		switch (this.kind) {
		case 0:
		case 1: {
			this.frameSetId = 0;
			break;
		}
		case 2:
		case 3: {
			this.frameSetId = 1;
			break;
		}
		case 4:
		case 5: {
			this.frameSetId = 8;
			break;
		}
		case 6:
		case 7:
		case 14:
		case 15:
		case 50:
		case 51:
		case 52:
		case 53: {
			this.frameSetId = 3;
			break;
		}
		case 10:
		case 11:
		case 16:
		case 17:
		case 54:
		case 55:
		case 56:
		case 57: {
			this.frameSetId = 5;
			break;
		}
		case 12:
		case 13:
		case 44:
		case 45: {
			this.frameSetId = 9;
			break;
		}
		case 18:
		case 19: {
			// A tier of 4 is folded to 3 so the row stays within 1 to 4, so jumpHeight 450 uses
			// row 4, as does 350.
			this.frameSetId = (byte) GameScreen.spriteTable[1
					+ (this.jumpHeight / 100 == 4 ? 3 : (this.jumpHeight / 100))][this.weapon.slot * 2];
			break;
		}
		case 20:
		case 21: {
			this.frameSetId = 7;
			break;
		}
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37: {
			// Column slot * 2 holds body frame sets. Weapon states 22 to 37 share row 0, which
			// lets setState keep frameIndex across them.
			this.frameSetId = (byte) GameScreen.spriteTable[0][this.weapon.slot * 2];
			break;
		}
		case 38:
		case 39: {
			this.frameSetId = 10;
			break;
		}
		case 40:
		case 41: {
			this.frameSetId = 11;
			break;
		}
		case 62:
		case 63: {
			this.frameSetId = 6;
			break;
		}
		case 68: {
			// Skill states 68 to 71 use rows 5 to 8 in order.
			this.frameSetId = (byte) GameScreen.spriteTable[5][this.weapon.slot * 2];
			break;
		}
		case 69: {
			this.frameSetId = (byte) GameScreen.spriteTable[6][this.weapon.slot * 2];
			break;
		}
		case 70: {
			this.frameSetId = (byte) GameScreen.spriteTable[7][this.weapon.slot * 2];
			break;
		}
		case 71: {
			this.frameSetId = (byte) GameScreen.spriteTable[8][this.weapon.slot * 2];
			break;
		}
		case 72:
			this.frameSetId = 9;
			break;
		case 73:
			this.frameSetId = 9;
			break;
		default:
			break;
		}
	}

	/**
	 * Picks a new state from the current one by facingRight. Ground states and 18 and 19 pick 20
	 * or 21, and the climb and weapon states pick 44 or 45; any other state ignores the call.
	 */
	public void startAttackAction() {
		switch (this.kind) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 62:
		case 63:
		case 18:
		case 19: {
			if (this.facingRight) {
				this.setState((byte) 21);
			} else {
				this.setState((byte) 20);
			}
			break;
		}
		case 6:
		case 7:
		case 10:
		case 11:
		case 14:
		case 15:
		case 16:
		case 17:
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37: {
			if (this.facingRight) {
				this.setState((byte) 45);
			} else {
				this.setState((byte) 44);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * States 22 to 37 keep frameIndex so a weapon animation continues across them, and every other
	 * state restarts at frame 0. kind must be set before updateAnimIndex, which reads it, and
	 * frameTotal comes last from the new frame set.
	 */
	public void setState(final byte state) {
		switch (state) {
		default: {
			this.frameIndex = 0;
			break;
		}
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37: {
			break;
		}
		}
		this.kind = state;
		this.updateAnimIndex();
		// sprites must be loaded, and frameSetId must index sprites.frames.
		this.frameTotal = (byte) this.sprites.frames[this.frameSetId].length;
	}

	/**
	 * Draws at drawX and drawY with the id from setLayer, not at the screen position drawPlayer
	 * uses.
	 */
	public void drawWeapon(final Graphics graphics) {
		this.weaponSprite.drawFrame(this.drawX, this.drawY, this.weaponAnimId, this.frameIndex, this.facing, graphics);
	}

	public void setLayer(final int weaponAnimId) {
		this.weaponAnimId = weaponAnimId;
	}

	public void loadWeaponStats() {
		final ResourceLoader loader = new ResourceLoader();
		loader.open("/weapon");
		// Reads table 30 + slot, so slot 0 reads table 30; switchWeapon calls this after assigning
		// the new weapon.
		this.weaponStats = loader.loadShortTable(30 + this.weapon.slot);
		loader.close();
	}

	/**
	 * setWeaponDamage must run while this.weapon is still the old item, since it subtracts that
	 * item's bonus: attack 30 with bonus 5 replaced by bonus 8 becomes 33. The swap also empties
	 * the charge and sets stepDivisor from the new weapon's level; reloadWeapon rebuilds the
	 * sprite.
	 */
	public boolean switchWeapon() {
		if (this.nextWeapon != null) {
			this.setWeaponDamage(GameScreen.goodsStats[this.nextWeapon.kind][4]);
			this.weapon.equipped = false;
			this.nextWeapon.equipped = true;
			final GoodsItem oldWeapon = this.weapon;
			this.weapon = this.nextWeapon;
			this.loadWeaponStats();
			this.nextWeapon = oldWeapon;
			this.jumpHeight = 0;
			// This is weapon.level times 100, so level 3 gives 300 and clampCharge holds
			// jumpHeight at 299 or below.
			this.stepDivisor = (this.weapon.level == 4 ? 4 : this.weapon.level) * 100;
			return true;
		}
		return false;
	}

	/**
	 * After this, switchWeapon swaps the weapon with itself: the bonus nets out and equipped ends
	 * true, but the charge still resets and the stats reload.
	 */
	public void markNextWeapon() {
		this.nextWeapon = this.weapon;
	}

	/**
	 * Gives the current weapon the same charge reset and sprite load as a swap.
	 */
	public void resetWeapon() {
		this.jumpHeight = 0;
		this.stepDivisor = (this.weapon.level == 4 ? 4 : this.weapon.level) * 100;
		final int animBase = this.weapon.slot * 7;
		final int imageIndex = animBase + 6;
		final ResourceLoader loader = new ResourceLoader();
		loader.open("/weapon");
		this.weaponSprite = new Sprite(loader, animBase);
		this.weaponSprite.setImage(loader.getImage(imageIndex));
		loader.close();
	}

	/**
	 * This replaces the current weapon's bonus, goodsStats[kind][4], in attack with bonus. Call it
	 * while this.weapon still holds the old item.
	 */
	public void setWeaponDamage(final int bonus) {
		this.attack -= GameScreen.goodsStats[this.weapon.kind][4];
		this.attack += bonus;
	}

	/**
	 * Follows the same pattern for defense; call it while secondaryWeapon still holds the old
	 * item.
	 */
	public void setSecondaryDamage(final int bonus) {
		this.defense -= GameScreen.goodsStats[this.secondaryWeapon.kind][4];
		this.defense += bonus;
	}

	/**
	 * Also returns early, changing nothing, when GameCanvas.verifyString4() is true.
	 */
	public void setSideDamage(final int bonus) {
		if (GameCanvas.verifyString4()) {
			return;
		}
		this.defense -= GameScreen.goodsStats[this.sideWeapon.kind][4];
		this.defense += bonus;
	}
}

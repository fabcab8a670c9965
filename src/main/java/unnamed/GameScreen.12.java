package unnamed;

import app.verify.Dialog;
import game.engine.ui.BaseCanvas;
import game.engine.ui.Sprite;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameScreen extends BaseCanvas {
	short freeItemListX = 80;
	short freeItemListY = 200;
	short shopX = 50;
	short shopY = 110;
	private int charScroll;
	byte _charFrame;
	byte fieldWidth;
	byte fieldHeight;
	final String _title;
	private final byte _columns;
	public static Player2 board;
	public static GoodsList itemMenu;
	static Image image_;
	public static Sprite actionButtons;
	public static Sprite bottomBar;
	short touchX;
	byte touchY;
	byte _barSpeed;
	/**
	 * Evaluated when the class loads, so BaseCanvas.font must already be set by then.
	 */
	static int halfHeight = BaseCanvas.font.getHeight() / 2;
	Dialog dialog;
	private static int savedState = 0;
	private static int menuIndex = 0;
	private static int counter = 0;
	byte[] bonusTable;
	private static boolean frameCounter = true;
	private static boolean animationComplete = false;
	private static boolean itemsPurchased = false;
	private static int rank = 7;
	public static int shakeTimer = 0;
	public static short comboLevel = 1;
	public static int comboTimer = 0;
	public static boolean skipNext = false;
	byte[] allChoices;
	byte[] shuffledChoices;
	private static boolean hasItem1 = false;
	private static boolean hasItem2 = false;
	public static boolean hasItem3 = false;
	private static int selectedChoice = 0;
	public static int currentLevel = 0;
	private static int pauseTimer = 0;
	private static int fieldFlag = -6;
	private static int rightSoftKey = -7;
	private void drawCharacter(Graphics graphics0, short xi, short yi, byte charIndex) {
		if (GameCanvas.skipItemDraw()) {
			return;
		} else {
			// The frame is chosen by id range, so the group bounds in itemMenu must ascend. The
			// last four bands below thirdGroupEnd are four ids wide each.
			if (charIndex < itemMenu.firstGroupEnd)
				bottomBar.drawFrame(xi, yi, 7, 0, graphics0);
			else if (charIndex < itemMenu.secondGroupEnd)
				bottomBar.drawFrame(xi, yi, 10, 0, graphics0);
			else if (charIndex < itemMenu.thirdGroupEnd - 12)
				bottomBar.drawFrame(xi, yi, 2, 0, graphics0);
			else if (charIndex < itemMenu.thirdGroupEnd - 8)
				bottomBar.drawFrame(xi, yi, 3, 0, graphics0);
			else if (charIndex < itemMenu.thirdGroupEnd - 4)
				bottomBar.drawFrame(xi, yi, 0, 0, graphics0);
			else if (charIndex < itemMenu.thirdGroupEnd)
				bottomBar.drawFrame(xi, yi, 1, 0, graphics0);
			else if (charIndex < itemMenu.fourthGroupEnd)
				bottomBar.drawFrame(xi, yi, 9, 0, graphics0);
			else if (charIndex < itemMenu.fifthGroupEnd)
				bottomBar.drawFrame(xi, yi, 4, 0, graphics0);
			else if (charIndex < itemMenu.sixthGroupEnd)
				bottomBar.drawFrame(xi, yi, 6, 0, graphics0);
			else if (charIndex < itemMenu.seventhGroupEnd)
				bottomBar.drawFrame(xi, yi, 5, 0, graphics0);
			else
				bottomBar.drawFrame(xi, yi, 8, 0, graphics0);
			drawText(GameCanvas.itemNames[charIndex], xi + 30, yi + 2, font, 74, 68, 6, 247, 255, 136, 20);
			if (charIndex == 50) {
				return;
			}
		}
	}
	/**
	 * Rebuilds the visible shop list from allChoices. The relative order is kept. Entries 9 and 10
	 * are alternatives chosen by hasItem2, and 8 and 11 drop out once hasItem1 or hasItem3 is
	 * owned. The buffer holds 100 entries, so allChoices must not be longer. With no entries left,
	 * selectedChoice is clamped to -1.
	 */
	public void filterItems() {
		byte[] filtered = new byte[100];
		int count = 0;
		for (byte i = 0; i < this.allChoices.length; i++) {
			// hide the entries that do not fit the current purchase state
			if ((i == 8 && GameScreen.hasItem1) || (i == 9 && !GameScreen.hasItem2) || (i == 10 && GameScreen.hasItem2)|| (i == 11 && GameScreen.hasItem3))
				continue;
			filtered[count++] = this.allChoices[i];
		}
		this.shuffledChoices = new byte[count];
		if (GameScreen.selectedChoice >= count)
			GameScreen.selectedChoice = count - 1;
		for (int i = count - 1; i >= 0; i--) {
			this.shuffledChoices[i] = filtered[i];
		}
	}
	private void drawShop() {
		// The 8 by 8 grid of 24 px tiles covers 192 px each way. The clip trims it to the 170 by
		// 180 panel.
		screenGraphics.setClip(BaseCanvas.screenWidth / 2 - 84, BaseCanvas.screenHeight / 2 - 88, 170, 180);
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 8; j++) {
				screenGraphics.drawImage(GameScreen.image_, BaseCanvas.screenWidth / 2 - 84 + 24 * i,
						BaseCanvas.screenHeight / 2 - 88 + 24 * j, 0);
			}
		}
		GameScreen.actionButtons.drawFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 5, 0,
				BaseCanvas.screenGraphics);
		this.drawText("VIP\u5546\u5e97", BaseCanvas.screenWidth / 2,
				(short) BaseCanvas.screenHeight / 2 - 82 + GameScreen.halfHeight, BaseCanvas.font, 0, 0, 0, 255, 255, 0, 33);
		if (GameScreen.selectedChoice < this.shuffledChoices.length) {
			GameScreen.actionButtons.drawAnimFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 2,
					this._charFrame, 0, BaseCanvas.screenGraphics);
		}
		if (GameScreen.selectedChoice >= 3) {
			GameScreen.actionButtons.drawAnimFrame(BaseCanvas.screenWidth / 2, BaseCanvas.screenHeight / 2, 1,
					this._charFrame, 0, BaseCanvas.screenGraphics);
		}
		if (++this._charFrame >= GameScreen.actionButtons.frameSequences[2].length) {
			this._charFrame = 0;
		}
		// The shop shows a window of three rows. Near the top it shows entries 0 to 2, which needs
		// at least three entries. Further down, the selected entry sits on the bottom row, e.g.
		// selectedChoice 5 shows entries 3, 4 and 5.
		if (GameScreen.selectedChoice < 3) {
			this.drawCharacter(BaseCanvas.screenGraphics, shopX, shopY, this.shuffledChoices[0]);
			this.drawCharacter(BaseCanvas.screenGraphics, shopX, (short) (shopY + 25), this.shuffledChoices[1]);
			this.drawCharacter(BaseCanvas.screenGraphics, shopX, (short) (shopY + 50), this.shuffledChoices[2]);
		} else {
			this.drawCharacter(BaseCanvas.screenGraphics, shopX, shopY,
					this.shuffledChoices[GameScreen.selectedChoice - 2]);
			this.drawCharacter(BaseCanvas.screenGraphics, shopX, (short) (shopY + 25),
					this.shuffledChoices[GameScreen.selectedChoice - 1]);
			this.drawCharacter(BaseCanvas.screenGraphics, shopX, (short) (shopY + 50),
					this.shuffledChoices[GameScreen.selectedChoice]);
		}
		GameScreen.actionButtons.drawAnimFrame(BaseCanvas.screenWidth / 2, GameScreen.currentLevel, 4, 0, 0,
				BaseCanvas.screenGraphics);
		String text1 = "";
		// Ids 47 to 52 take fixed messages 0 to 5, and id 46 leaves the text empty. Ids up to 45
		// index the description table and use icon frame 10 + id.
		if (this.shuffledChoices[GameScreen.selectedChoice] > 45) {
			switch (this.shuffledChoices[GameScreen.selectedChoice]) {
			case 47:
				text1 = GameCanvas.messages[0];
				break;
			case 48:
				text1 = GameCanvas.messages[1];
				break;
			case 49:
				text1 = GameCanvas.messages[2];
				break;
			case 50:
				text1 = GameCanvas.messages[3];
				break;
			case 51:
				text1 = GameCanvas.messages[4];
				break;
			case 52:
				text1 = GameCanvas.messages[5];
				break;
			}
		} else {
			text1 = GameScreen.itemMenu.descriptions[this.shuffledChoices[GameScreen.selectedChoice]];
			GameScreen.bottomBar.drawAnimFrame(shopX + 10, shopY + 110, 10 + this.shuffledChoices[GameScreen.selectedChoice],
					0, 0, BaseCanvas.screenGraphics);
		}
		BaseCanvas.screenGraphics.setClip(this.freeItemListX, this.freeItemListY, 100, 35);
		BaseCanvas.screenGraphics.setColor(16252808);
		byte byte0 = this.drawWrappedText(text1, (short) 100, this.freeItemListX,
				(short) (this.freeItemListY - this._barSpeed), (short) 0);
		// Scrolls the description upward one pixel per frame. After that, it restarts from 40
		// pixels below the box once _barSpeed / fieldWidth passes the line count returned by
		// drawWrappedText. With fieldWidth 10 and 3 lines, it restarts when _barSpeed reaches 40.
		// fieldWidth must not be zero.
		if (this._barSpeed / this.fieldWidth <= byte0) {
			++this._barSpeed;
		} else {
			this._barSpeed = -40;
		}
		// Decremented before the test, so a value of 1 shows nothing and n shows the box for n - 1
		// frames.
		if (pauseTimer > 0)
			pauseTimer--;
		if (pauseTimer > 0) {
			BaseCanvas.screenGraphics.setClip(0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
			Painter.drawMessageBox(16251781, new String[] {"不是短代版"}, 1);
		}
	}
	private void handleInput() {
		if (BaseCanvas.isKeyPressed(49184)) {
			if (this.shuffledChoices[GameScreen.selectedChoice] == 50) {
				this._barSpeed = (byte) -this.fieldHeight;
				this.changeState(107);
			} else {
				switch (this.shuffledChoices[GameScreen.selectedChoice]) {
				case 47:
					this.setStage(1);
					break;
				case 48:
					this.setStage(2);
					break;
				case 49:
					this.setStage(3);
					break;
				case 51:
					this.setStage(4);
					break;
				case 52:
					this.setStage(5);
					break;
				default:
					this.setStage(6);
					break;
				}
			}
		} else if (BaseCanvas.isKeyPressed(65536) || this.isTriggered(null, 4)) {
			GameScreen.selectedChoice = 0;
			// Leaving the shop resets the cursor and highlight to the top row before state 101.
			GameScreen.currentLevel = GameScreen.itemMenu.listTop;
			this._barSpeed = (byte) -this.fieldHeight;
			this.changeState(101);
		} else if (BaseCanvas.isKeyPressed(1028)) {
			if (GameScreen.selectedChoice > 0) {
				GameScreen.selectedChoice--;
				this._barSpeed = (byte) -this.fieldHeight;
			}
			// currentLevel is the y of the highlight bar. It moves in steps of 25, the same
			// spacing as the rows in drawShop, and stays between listTop and listTop + 50.
			if (GameScreen.currentLevel > GameScreen.itemMenu.listTop && GameScreen.selectedChoice < 2) {
				GameScreen.currentLevel -= 25;
			}
		} else if (BaseCanvas.isKeyPressed(2304)) {
			if (GameScreen.selectedChoice < this.shuffledChoices.length - 1) {
				GameScreen.selectedChoice++;
				this._barSpeed = (byte) -this.fieldHeight;
			}
			if (GameScreen.currentLevel < GameScreen.itemMenu.listTop + 50 && GameScreen.selectedChoice > 0) {
				GameScreen.currentLevel += 25;
			}
		}
	}
	/**
	 * Byte layout: 0 animationComplete, 1 hasItem1, 2 hasItem2, 3 hasItem3, 4 itemsPurchased, 5
	 * frameCounter, as 1 or 0. loadSettings reads the same offsets, so both must change together.
	 */
	private void saveSettings() {

		byte[] array = new byte[10];
		if (GameScreen.animationComplete == true) {
			array[0] = 1;
		} else {
			array[0] = 0;
		}
		if (GameScreen.hasItem1 == true) {
			array[1] = 1;
		} else {
			array[1] = 0;
		}
		if (GameScreen.hasItem2 == true) {
			array[2] = 1;
		} else {
			array[2] = 0;
		}
		if (GameScreen.hasItem3 == true) {
			array[3] = 1;
		} else {
			array[3] = 0;
		}
		if (GameScreen.itemsPurchased == true) {
			array[4] = 1;
		} else {
			array[4] = 0;
		}
		if (GameScreen.frameCounter == true) {
			array[5] = 1;
		} else {
			array[5] = 0;
		}
		try {
			RecordStore recordStore = RecordStore.openRecordStore("MassageRecord", true);
			if (recordStore.getNumRecords() < 2) {
				recordStore.addRecord(array, 0, array.length);
			} else {
				recordStore.setRecord(1, array, 0, array.length);
			}
			recordStore.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
	private void loadSettings() {

		try {
			RecordStore recordStore = RecordStore.openRecordStore("MassageRecord", true);
			if (recordStore.getNumRecords() > 0) {
				// If getRecord fails, this zeroed buffer stays in place and every flag loads as
				// false.
				byte[] array = new byte[10];
				try {
					// RMS record ids start at 1, so this is the first record written by
					// saveSettings.
					array = recordStore.getRecord(1);
				} catch (RecordStoreException e) {
					e.printStackTrace();
				}
				if(array[0] ==1){
					GameScreen.animationComplete = true;
				}else{
					GameScreen.animationComplete = false;
				}
				if(array[1] ==1){
					GameScreen.hasItem1 = true;
				}else{
					GameScreen.hasItem1 = false;
				}
				if(array[2] ==1){
					GameScreen.hasItem2 = true;
				}else{
					GameScreen.hasItem2 = false;
				}
				if(array[3] ==1){
					GameScreen.hasItem3 = true;
				}else{
					GameScreen.hasItem3 = false;
				}
				if(array[4] ==1){
					GameScreen.itemsPurchased = true;
				}else{
					GameScreen.itemsPurchased = false;
				}
				if(array[5] ==1){
					GameScreen.frameCounter = true;
				}else{
					GameScreen.frameCounter = false;
				}
				
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
			System.out.println("MassageLoad_fail");
		}
	}
	private void drawMessage() {

		int width = 150;
		int height = 180;
		Painter.drawBorderedRect(0, 16777215, 0, 0, BaseCanvas.screenWidth, BaseCanvas.screenHeight);
		switch (savedState) {
		case 1:
			String[] ss01 = { GameCanvas.messages[7] };
			String[] ss02 = { "", "", "", "" };
			for (int i = 0; i < ss02.length; i++) {
				// For a single item, lines 1 and 2 become a message and the item name, and lines 0
				// and 3 stay empty.
				if (menuIndex == 6) {
					ss02[1] = GameCanvas.messages[8];
					ss02[2] = GameCanvas.itemNames[this.shuffledChoices[GameScreen.selectedChoice]];
				} else {
					// purchaseTexts[1] holds four lines per menuIndex. For example, menuIndex 2
					// uses entries 8 to 11.
					ss02[i] = GameCanvas.purchaseTexts[1][menuIndex * 4 + i];
				}
			}
			String[] ss03 = { GameCanvas.messages[9], GameCanvas.messages[10] };
			String[] ss = new String[ss01.length + ss02.length + ss03.length];
			System.arraycopy(ss01, 0, ss, 0, ss01.length);
			System.arraycopy(ss02, 0, ss, ss01.length, ss02.length);
			System.arraycopy(ss03, 0, ss, ss01.length + ss02.length, ss03.length);

			Painter.drawMessageBox(16251781, ss, 1);
			break;
		case 2:
			String[] sss01 = { GameCanvas.messages[13] };
			Painter.drawMessageBox(16251781, sss01, 0);
			break;
		case 3:
			String[] sss02 = { GameCanvas.messages[11], GameCanvas.messages[12] };
			Painter.drawMessageBox(16251781, sss02, 1);
			break;
		}
	}
	/**
	 * Grants what the purchase at menuIndex buys. Runs before savedState is set to 1 and before
	 * saveSettings, so the saved flags already include this grant.
	 */
	private void applyChoice() {
		if (GameCanvas.skipPurchaseApply()) {
			return;
		}
		switch (GameScreen.menuIndex) {
		case 0:
			GameScreen.itemMenu.addItem(0, 2);
			GameScreen.itemMenu.addItem(5, 2);
			GameScreen.counter = 0;
			GameScreen.animationComplete = true;
			break;
		case 1:
			GameScreen.comboLevel = 3;
			GameScreen.comboTimer = 180000;
			break;
		case 2:
			GameScreen.comboLevel = 6;
			GameScreen.comboTimer = 180000;
			break;
		case 3:
			GameScreen.itemMenu.addItem(0, 3);
			GameScreen.itemMenu.addItem(1, 2);
			GameScreen.itemMenu.addItem(5, 3);
			GameScreen.itemMenu.addItem(6, 2);
			GameScreen.comboLevel = 3;
			GameScreen.comboTimer = 180000;
			GameScreen.board.pointsLimit += 1000;
			GameScreen.hasItem1 = true;
			break;
		case 4:
			GameScreen.hasItem2 = true;
			break;
		case 5:
			GameScreen.hasItem3 = true;
			break;
		case 6:
			GameScreen.itemMenu.addItem(this.shuffledChoices[GameScreen.selectedChoice], 1);
			break;
		case 7:
			GameScreen.board.pointsLimit += 2000;
			break;
		case 8:
			GameScreen.itemsPurchased = true;
			break;
		case 9:
			if (GameScreen.rank == 7) {
				GameScreen.board.level += 2;
			} else if (GameScreen.rank == 8) {
				GameScreen.board.level += 3;
				GameScreen.board.readyToAttack = false;
				GameScreen.shakeTimer = 30000;
			}
			GameScreen.board.currentCharge = GameScreen.board.maxCharge;
			GameScreen.board.timer = GameScreen.board.timerMax;
			if (GameScreen.board.facingRight) {
				GameScreen.board.setState((byte) 0);
			} else {
				GameScreen.board.setState((byte) 1);
			}
			break;
		case 10:
			GameScreen.frameCounter = true;
			break;
		}
	}
	/**
	 * savedState 1 follows a completed purchase and 3 a declined one. Each menuIndex picks the
	 * screen to return to when confirm is pressed.
	 */
	private void handleConfirm() {
		switch (savedState) {
		case 0:
			break;
		case 1:
			switch (menuIndex) {
			case 0:

				if (BaseCanvas.isKeyPressed(49184)) {
					this.changeState(111);
				}
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:

				if (BaseCanvas.isKeyPressed(49184)) {
					// For menuIndex 5 with skipNext set, the shop list is skipped once and the
					// flag is cleared.
					if (menuIndex == 5 && skipNext) {
						changeState(256);
						skipNext = false;
					} else {
						// Rebuilds the list so entries hidden by the new purchase flags disappear
						// before the shop is shown again.
						this.filterItems();
						this.changeState(110);
					}
				}
				break;
			case 7:

				if (BaseCanvas.isKeyPressed(49184)) {
					this.changeState(107);
				}
				break;
			case 8:

				if (BaseCanvas.isKeyPressed(49184)) {
					this.changeState(105); 
				}
				break;
			case 9:
				if (BaseCanvas.isKeyPressed(49184)) {
					this.changeState(256);
				}
				break;
			case 10:

				if (BaseCanvas.isKeyPressed(49184)) {
					this.finishStage();
				}
				break;
			default:
				break;
			}
			break;
		case 2:
			
			break;
		case 3:
			switch (menuIndex) {
			case 0:

				if (BaseCanvas.isKeyPressed(49184)) {
					this.changeState(50);
				}
				break;
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:

				if (BaseCanvas.isKeyPressed(49184)) {
					if (menuIndex == 5 && skipNext) {
						changeState(256);
						skipNext = false;
					} else {
						this.changeState(110);
					}
				}
				break;
			case 7:

				if (BaseCanvas.isKeyPressed(49184)) {
					this.changeState(107);
				}
				break;
			case 8:

				if (BaseCanvas.isKeyPressed(49184)) { 
					this.changeState(105);
				}
				break;
			case 9:
				if (BaseCanvas.isKeyPressed(49184)) {
					this.changeState(50);
				}
				break;
			case 10:

				if (BaseCanvas.isKeyPressed(49184)) {
					this.changeState(128);
				}
				break;
			default:
				break;
			}
			break;
		}
	}
	/**
	 * Polls every 80 ms. A purchase starts only while savedState is 0. Setting it to 1 or 3 stops
	 * the dialog from reopening on the next tick.
	 */
	public void run() {
		while (true) {
			this.repaint();
			// key code 77 with no pending result starts a purchase through the dialog
			if (super.lastKeyCode == 77 && GameScreen.savedState == 0) {
				String menuItem = "";
				if (GameScreen.menuIndex == 6) {
					menuItem = GameCanvas.messages[6]
							+ GameCanvas.itemNames[this.shuffledChoices[GameScreen.selectedChoice]] + " "
							+ GameScreen.itemMenu.descriptions[this.shuffledChoices[GameScreen.selectedChoice]];
				} else if (GameScreen.menuIndex == 5 && !skipNext) {
					// With skipNext clear, menuIndex 5 uses the text at index 6 in place of its
					// own.
					menuItem = GameCanvas.purchaseTexts[0][6];
				} else {
					menuItem = GameCanvas.purchaseTexts[0][GameScreen.menuIndex];
				}
				try {
					dialog.reset();
					// bonusTable needs an entry for every menuIndex used. If the dialog throws,
					// savedState stays 0, and the purchase can start again on a later tick.
					if (dialog.show(this, menuItem, "0", bonusTable[GameScreen.menuIndex], GameScreen.fieldFlag, GameScreen.rightSoftKey)) {
						applyChoice();
						savedState = 1;
						saveSettings();
					} else {
						GameScreen.savedState = 3;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				Thread.sleep(80); 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

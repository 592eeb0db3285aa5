/*
 * Holds the state of a two-player hex-board game between blue and red chips: whose turn it is, the
 * chip counts, a pointer, the game state and an AI that plays red. Key input goes from keyPressed
 * to turnSwitch, or to trialSwitch once the trial has expired. turnSwitch moves a pointer in
 * doubled coordinates, selects a chip and, on a marked target, saves the board for undo and calls
 * updateTurn. updateTurnL places the chip, flips neighbours through Field.invertChipColor and
 * passes the turn; rendInvert then checks for the end of the game and arms the AI, which timer
 * starts 200 ms later. The state persists in SharedPreferences through saveGame, loadGame and
 * removeSaves.
 */
package biz.tz.velight.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import biz.tz.velight.Main;
import biz.tz.velight.R;
import biz.tz.velight.RG;
import biz.tz.velight.controller.Controller;
import biz.tz.velight.controller.Menu;
import biz.tz.velight.view.GameView;
import biz.tz.velight.view.util.MovieClipManager;

import java.util.Random;

public class Game {

	/**
	 * Preference keys used by saveGame and loadGame; each board cell is stored beside them under
	 * an "i_j" key.
	 */
	private static final String DIFFICULTY = "difficulty";
	/**
	 * NORMAL makes startTurnAI use the greedy turnLogic; HARD and EASY use the lookahead turnTwo,
	 * where EASY replaces the estimate of blue's reply with a random number.
	 */
	public static final byte DIFFICULTY_EASY = 2;
	public static final byte DIFFICULTY_HARD = 1;
	public static final byte DIFFICULTY_NORMAL = 0;
	public final static byte GAME_AI = 0;// Game versus IA
	/**
	 * gameState values. GAME_RUN shares the value 1 with GAME_HOTSIT, but they are stored in
	 * different fields (gameState and typeOfGame), so they never meet in one comparison.
	 */
	public final static byte GAME_DRAW_ANIMATION = 5;
	public final static byte GAME_DRAW_GRID = 4;
	public final static byte GAME_HOTSIT = 1;// Game versus Player
	/**
	 * Negative values mark a finished game; rendInvert sets them and saves the board.
	 */
	public final static byte GAME_OVER_DRAW = -3; // battle game
	public final static byte GAME_OVER_WIN_BLUE = -1;// battle game finished
														// you won
	public final static byte GAME_OVER_WIN_RED = -2;// battle game finished
													// computer won
	public final static byte GAME_RUN = 1;// game running
	/**
	 * While gameState holds this value, keyPressed sends non-menu keys to trialSwitch instead of
	 * turnSwitch.
	 */
	public final static byte GAME_TRIAL_EXPIRED = 6;
	private static final String NUM_CHIP_BLUE = "numChipBlue";
	private static final String NUM_CHIP_RED = "numChipRed";
	private static final String POSX = "turnpx";
	private static final String POSY = "turnpy";
	private static final String STORE_NAME = "VirusExpansionStore";
	private static final String TURN = "turn";
	// player and user token
	public final static byte TURN_BLUE = 2;
	/**
	 * These values double as cell types: turnLogic, turnTwo, refP and maxNumTurnRed compare and
	 * write field cells with TURN_RED and TURN_BLUE.
	 */
	public final static byte TURN_RED = 1;

	private static final String TYPE_OF_GAME = "typeOfGame";

	/**
	 * The six (dx, dy) offsets of the cells next to a cell; index i matches chip.turn[i] for i
	 * from 0 to 5.
	 */
	public final static byte[][] oneLevelTurn = { { 0, -1 }, { 1, -1 }, { 1, 0 }, { 0, 1 }, { -1, 1 }, { -1, 0 } };

	/**
	 * The twelve offsets of the cells two steps away; entry k matches chip.turn[k + 6].
	 */
	public final static byte[][] twoLevelTurn = { { 0, -2 }, { 1, -2 }, { 2, -2 }, { 2, -1 }, { 2, 0 }, { 1, 1 },
			{ 0, 2 }, { -1, 2 }, { -2, 2 }, { -2, 1 }, { -2, 0 }, { -1, -1 } };

	/**
	 * Duration in milliseconds of the last AI move search, set by startTurnAI.
	 */
	public static long time;

	/**
	 * Cleared before every move and asked for the ChipAnimation in animTurn, so it must be
	 * assigned before the first move is made.
	 */
	public ChipStack chipStack;

	public byte currentUserTurn;
	public byte difficulty;

	public boolean drawAnimation;

	/**
	 * Holds one of the GAME_* state values: GAME_DRAW_GRID while a chip's moves are marked,
	 * GAME_DRAW_ANIMATION once a move is chosen.
	 */
	public byte gameState;
	/**
	 * The turn owner at the moment field.saveField was called for undo.
	 */
	public byte lastSavedTurn;
	public byte numChipBlue;
	public byte numChipRed;

	/**
	 * Pointer position remembered before the pointer steps down or onto the menu button; UP from
	 * the button at (8, 22) returns to it.
	 */
	public byte prevPointerX;
	public byte prevPointerY;

	/**
	 * Pointer position where the player confirmed a move; rendInvert puts the pointer back there
	 * when the turn ends.
	 */
	public byte prevTurnUserX;
	public byte prevTurnUserY;
	int red;

	/**
	 * Board coordinates of the selected chip, the source of the move.
	 */
	public byte sellectChipX;

	public byte sellectChipY;
	/**
	 * Armed by rendInvert and consumed by timer. thinkingAI stays true from that moment until
	 * startTurnAI returns.
	 */
	public boolean startTurnAI;

	public boolean thinkingAI;
	public long timeOutStartAI;
	long timePrev;
	/**
	 * Pointer in doubled units: even values are cell centres, with cell = value / 2, and odd
	 * values lie between cells. turnX and turnY hold the board cell of the chosen target.
	 */
	public byte turnPX;
	public byte turnPY;
	public byte turnX;
	public byte turnY;
	public byte typeOfGame;
	public byte userTurn;
	/**
	 * True while a chip is selected and its moves are marked on the field.
	 */
	public boolean userTurnSellect;
	/**
	 * Vibration patterns indexed by numInvert - 1. Row k gives k + 1 pulses of 50 ms separated by
	 * 50 ms, covering 1 to 6 flipped chips.
	 */
	final long[][] pattern = { { 0, 50 }, { 0, 50, 50, 50 }, { 0, 50, 50, 50, 50, 50 },
			{ 0, 50, 50, 50, 50, 50, 50, 50 }, { 0, 50, 50, 50, 50, 50, 50, 50, 50, 50 },
			{ 0, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50 } };
	
	public boolean inMenu = true;
	
	// input from user (keyboard, keypad or tap)
	public boolean keyPressEnable;
	/**
	 * Number of chips flipped by the last placement; rendInvert counts it down.
	 */
	byte numInvert = 0;
	/**
	 * Source of the AI's random scores and coin-flip tie-breaks.
	 */
	Random objR;
	/**
	 * Which of the two trial-screen choices is highlighted: true for buy, false for the menu.
	 */
	public boolean buySelected;
	
	public boolean undoEnabled;

	public Field field;

	/**
	 * The field keeps a reference back to this game, so it is built after objR and the flags are
	 * set.
	 */
	public Game() {
		keyPressEnable = true;
		objR = new Random();
		buySelected = true;
		undoEnabled = false;
		field = new Field(this);

	}

	/**
	 * 
	 * @param _typeOfGame
	 *            - GAME_AI GAME_HOTSIT
	 * @param _difficulty
	 *            - difficulty AI game
	 * @param create
	 *            - new or load game
	 */
	public void init(byte _typeOfGame, byte _difficulty, boolean create) {
		// With create false the field is left as it is, for example after loadGame filled it; with
		// true it is reset and gets a fresh clip manager for animations.
		startTurnAI = false;
		inMenu = true;
		typeOfGame = _typeOfGame;
		difficulty = _difficulty;
		userTurnSellect = true;
		if (create) {
			field.init();
			GameView.VIEW.clipManager = new MovieClipManager();
		}
	}

	/**
	 * Start a new game
	 */
	public void start() {
		inMenu = false;
		// (8, 8) in doubled units is cell (4, 4), the middle of column 4; blue moves first and
		// each side counts three chips.
		turnPX = turnX = 8;
		turnPY = turnY = 8;
		userTurn = TURN_BLUE;
		gameState = GAME_RUN;
		drawAnimation = false;
		thinkingAI = false;
		startTurnAI = false;
		numChipBlue = 3;
		numChipRed = 3;
	}

	public void keyPressed(int keyCode) {
		if (keyPressEnable) {
			// menu keys
			if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == 100) {
				Controller.CONTROLLER.mainMenu.currentText = Main.getStringArrayFromR(R.array.STRA_MENU_ITEMS);
				Controller.CONTROLLER.mainMenu.switchMenu(Menu.MENU_GAME_RESUME);
				if (Controller.CONTROLLER.menuStateEnabled()) {
					Controller.CONTROLLER.setState(Controller.STATE_MENU);
				} else {
					Controller.CONTROLLER.menuStateWaiting = true;
				}
				GameView.VIEW.createMenuAnimation();
				GameView.VIEW.clearCache();
			} else if (keyCode == Controller.CONTROL_BACK) {
				// back key
				Controller.CONTROLLER.mainMenu.switchMenu(Menu.MENU_GAME_RESUME);
				// The back key switches the menu without reloading its texts or touching the view.
				if (Controller.CONTROLLER.menuStateEnabled()) {
					Controller.CONTROLLER.setState(Controller.STATE_MENU);
				} else {
					Controller.CONTROLLER.menuStateWaiting = true;
				}
			} else // element selection
			{
				// The key code is narrowed to a byte, so codes above 127 wrap to negative values
				// before the switch statements see them.
				if (gameState == GAME_TRIAL_EXPIRED) {
					trialSwitch((byte) keyCode);
				} else {
					turnSwitch((byte) keyCode);
				}
			}
		}
	}

	/**
	 * Undo: copies the saved board back and recounts the chips of each colour from it.
	 */
	public void restoreField() {
		numChipBlue = 0;
		numChipRed = 0;

		int[][] savedField = field.savedField;

		for (int i = 0; i < Field.FIELD_SIZE; i++) {
			for (int j = 0; j < Field.FIELD_SIZE; j++) {
				field.field[i][j].type = (byte) savedField[i][j];
				if (savedField[i][j] == Field.CHIP_BLUE) {
					numChipBlue++;
				} else if (savedField[i][j] == Field.CHIP_RED) {
					numChipRed++;
				}
			}
		}
		// In a hot-seat game the turn goes back to the other player; in an AI game userTurn is
		// left as it is.
		if (typeOfGame == GAME_HOTSIT && userTurn == TURN_RED) {
			userTurn = TURN_BLUE;
		} else if (typeOfGame == GAME_HOTSIT && userTurn == TURN_BLUE) {
			userTurn = TURN_RED;
		}
		gameState = GAME_RUN;
		undoEnabled = false;
	}

	public void trialSwitch(byte keyCode) {

		// The D-pad is mapped onto the digit keys 2, 8, 4, 6 and 5, so both sets of keys work in
		// the second switch. Any direction toggles between the buy choice and the menu choice.
		switch (keyCode) {
		case Controller.CONTROL_UP:
			keyCode = KeyEvent.KEYCODE_2;
			break;
		case Controller.CONTROL_DOWN:
			keyCode = KeyEvent.KEYCODE_8;
			break;
		case Controller.CONTROL_LEFT:
			keyCode = KeyEvent.KEYCODE_4;
			break;
		case Controller.CONTROL_RIGHT:
			keyCode = KeyEvent.KEYCODE_6;
			break;
		case Controller.CONTROL_ACTION:
			keyCode = KeyEvent.KEYCODE_5;
			break;
		}

		switch (keyCode) {
		// Key 5, or the action key mapped onto it, confirms: buy opens the purchase URL, otherwise
		// the confirm menu opens.
		case KeyEvent.KEYCODE_5:
			if (buySelected) {
				Main.MAIN.goToUrl(Main.resources.getString(R.string.buy_url));
			} else {
				Menu.MENU.switchMenu(Menu.MENU_CONFIRM);
				Controller.CONTROLLER.setState(Controller.STATE_MENU);
			}
			break;
		case KeyEvent.KEYCODE_4:
		case KeyEvent.KEYCODE_2:
		case KeyEvent.KEYCODE_6:
		case KeyEvent.KEYCODE_8:
			buySelected = !buySelected;
			break;
		}
	}

	/**
	 * Switch method
	 * 
	 * @param keyCode
	 *            - press key code by user
	 */
	public void turnSwitch(byte keyCode) {

		// Back opens the resume menu; execution then continues through the checks below with the
		// same key code.
		switch (keyCode) {
		// back
		case Controller.CONTROL_BACK:
			Controller.CONTROLLER.mainMenu.currentText = Main.getStringArrayFromR(R.array.STRA_MENU_ITEMS);
			Controller.CONTROLLER.mainMenu.switchMenu(Menu.MENU_GAME_RESUME);
			if (Controller.CONTROLLER.menuStateEnabled()) {
				Controller.CONTROLLER.setState(Controller.STATE_MENU);
			} else {
				Controller.CONTROLLER.menuStateWaiting = true;
			}
			GameView.VIEW.createMenuAnimation();
			GameView.VIEW.clearCache();
			break;

		}

		int coordX;
		int coordY;

		// The action key first checks whether the pointer's cell lies on the menu button, which is
		// centred at the bottom of the screen. The button's rectangle comes from the dimension
		// resources, and the cell's screen position from convertCoordinates; strict comparisons
		// exclude the button's border.
		if (keyCode == Controller.CONTROL_ACTION) {
			coordX = GameView.VIEW.getResources().getDimensionPixelSize(R.dimen.x_screen_resolution) / 2
					- GameView.VIEW.getResources().getDimensionPixelSize(R.dimen.width_button) / 2;
			coordY = GameView.VIEW.getResources().getDimensionPixelSize(R.dimen.y_screen_resolution)
					- GameView.VIEW.getResources().getDimensionPixelSize(R.dimen.height_button);

			int x1 = coordX;
			int y1 = coordY;
			int x2 = x1 + GameView.VIEW.getResources().getDimensionPixelSize(R.dimen.width_button);
			int y2 = y1 + GameView.VIEW.getResources().getDimensionPixelSize(R.dimen.height_button);

			int x = GameView.VIEW.convertCoordinates((byte) (turnPX / 2), (byte) (turnPY / 2))[0];
			int y = GameView.VIEW.convertCoordinates((byte) (turnPX / 2), (byte) (turnPY / 2))[1];

			if (x > x1 && y > y1 && x < x2 && y < y2) {
				Controller.CONTROLLER.mainMenu.currentText = Main.getStringArrayFromR(R.array.STRA_MENU_ITEMS);
				Controller.CONTROLLER.mainMenu.switchMenu(Menu.MENU_GAME_RESUME);
				if (Controller.CONTROLLER.menuStateEnabled()) {
					Controller.CONTROLLER.setState(Controller.STATE_MENU);
				} else {
					Controller.CONTROLLER.menuStateWaiting = true;
				}
				GameView.VIEW.createMenuAnimation();

				turnPX = turnPY = 8;
				// The confirm opened the menu; it selects no chip at the reset pointer.
				return;
			}
		}

		switch (keyCode) {
		case Controller.CONTROL_UP:
			// At an odd turnPY the pointer is between rows; it moves up if either adjacent cell in
			// column (turnPX + 1) / 2 is on the board.
			if (turnPY % 2 == 1) {
				if (field.getFieldCellType((byte) ((turnPX + 1) / 2), (byte) (turnPY / 2)) != Field.BG
						|| field.getFieldCellType((byte) ((turnPX + 1) / 2), (byte) (turnPY / 2 - 1)) != Field.BG) {
					turnPY--;
				}
			} else {
				// When both cells above are background, the pointer is at the top edge or on the
				// menu button. From the button it returns to the remembered position; on the right
				// half it shifts one column left; on the left half it moves one column right and
				// up one row; at turnPX 8 it stays.
				if (field.getFieldCellType((byte) ((turnPX + 1) / 2), (byte) (turnPY / 2 - 1)) == Field.BG
						&& field.getFieldCellType((byte) ((turnPX + 1) / 2), (byte) (turnPY / 2 - 2)) == Field.BG) {
					if (turnPY == 22 && turnPX == 8) {
						turnPX = prevPointerX;
						turnPY = prevPointerY;
					} else if (turnPX > 8) {
						turnPX = (byte) (turnPX - 2);
					} else if (turnPX < 8) {
						turnPX = (byte) (turnPX + 2);
						turnPY = (byte) (turnPY - 2);
					}
				} else {
					prevPointerX = turnPX;
					prevPointerY = turnPY;

					turnPY--;
				}
			}
			break;
		case Controller.CONTROL_DOWN:
			// off the field: move the pointer to the menu button
			if (field.getFieldCellType((byte) (turnPX / 2), (byte) (turnPY / 2 + 1)) == Field.BG
					&& field.getFieldCellType((byte) (turnPX / 2), (byte) (turnPY / 2 + 2)) == Field.BG) {
				// The pointer position is remembered only when the pointer is not already on the
				// button, so pressing DOWN again keeps the last board position for UP to return
				// to.
				if (turnPY != 22) {
					prevPointerX = turnPX;
					prevPointerY = turnPY;
				}
				turnPY = 22;
				turnPX = 8;
			} else {
				prevPointerX = turnPX;
				prevPointerY = turnPY;
				turnPY++;
			}
			break;
		case Controller.CONTROL_ACTION:
			// Only cell centres, with both coordinates even, act; the halves between cells ignore
			// the action key.
			if (turnPX % 2 != 1 && turnPY % 2 != 1) {
				turnX = (byte) (turnPX >> 1);
				turnY = (byte) (turnPY >> 1);
				if (gameState == GAME_DRAW_GRID) {
					// Confirming on an occupied cell picks new random indices from 0 to length - 2
					// into RG.green and RG.yellow before the grid state is left.
					if (field.getFieldCellType(turnX, turnY) != Field.FREE) {
						Random r = new Random();
						GameView.currentGreenCell = r.nextInt(RG.green.length - 1);
						GameView.currentYellowCell = r.nextInt(RG.yellow.length - 1);
					}
					gameState = GAME_RUN;
				}
				// блок выбора фишки
				if (userTurn == TURN_BLUE && field.getFieldCellType(turnX, turnY) == Field.CHIP_BLUE
						|| userTurn == TURN_RED && field.getFieldCellType(turnX, turnY) == Field.CHIP_RED) {
					RG.playSound(RG.SOUND_SELECT);
					if (userTurnSellect && turnX == sellectChipX && turnY == sellectChipY) {

						userTurnSellect = false;

						// отмечаем ходы, удалить
						field.updateToFree();

					} else {
						sellectChipX = (byte) (turnPX >> 1);
						sellectChipY = (byte) (turnPY >> 1);
						// отметить ходы
						if (userTurnSellect) {
							field.updateToFree();
						}
						userTurnSellect = true;
						gameState = GAME_DRAW_GRID;
					}
				}
				// куда ходить
				if (userTurnSellect && field.getFieldCellType(turnX, turnY) == Field.ONE_LEVEL_TURN
						|| field.getFieldCellType(turnX, turnY) == Field.TWO_LEVEL_TURN) {
					field.saveField();
					lastSavedTurn = userTurn;
					prevTurnUserX = turnPX;
					prevTurnUserY = turnPY;
					chipStack.clear();
					userTurnSellect = false;
					gameState = GAME_DRAW_ANIMATION;
					updateTurn();

				}
			}
			break;
		case Controller.CONTROL_LEFT:
			// LEFT targets column x = (turnPX - 2) / 2. For turnPX 8 and turnPY 4, x is 3, rowFrom
			// is 2 and rowTo is 16, so the pointer moves to (6, 5): one column left and half a row
			// down.
			int x = (turnPX - 2) / 2;
			int rowTo = 16;
			int rowFrom = 0;
			// rowFrom and rowTo bound the doubled row range of the target column x, one column to the
			// left.
			if (x <= 4) {
				rowFrom = (4 - x) * 2;
				rowTo = 16;
			}
			if (x > 4) {
				rowTo = (9 - x + 4 - 1) * 2;
				rowFrom = 0;
			}

			// Outside the target column's range: nothing happens on the button; below row 16 in
			// doubled units the pointer slides left; above row 8 it moves left and down one row.
			if (!(turnPY + 1 >= rowFrom && turnPY < rowTo) || x < 0) {
				if (turnPY == 22 && turnPX == 8) {

				} else if (turnPY >= 16 && turnPX > 0) {
					turnPX = (byte) (turnPX - 2);
				} else if (turnPY < 8) {
					turnPX = (byte) (turnPX - 2);
					turnPY = (byte) (turnPY + 2);
				}
			} else {
				turnPY++;
				turnPX = (byte) (turnPX - 2);
			}
			break;
		case Controller.CONTROL_RIGHT:
			// RIGHT targets column x1 = (turnPX + 2) / 2. For turnPX 8 and turnPY 4, x1 is 5 and 4
			// lies strictly between 0 and 16, so the pointer moves to (10, 3): one column right
			// and half a row up.
			int x1 = (turnPX + 2) / 2;
			int rowTo1 = 18;
			int rowFrom1 = 0;
			if (x1 <= 4) {
				rowFrom1 = (4 - x1) * 2;
				rowTo1 = 18;
			}
			if (x1 > 4) {
				// For x1 = 5 the column has rows 0..7, so rowTo1 = (13-5)*2 = 16 in doubled units.
				rowTo1 = (4 + 5 + (4 - x1)) * 2;
				rowFrom1 = 0;
			}

			// Outside the range: nothing happens on the button; below the middle the pointer moves
			// right and up one row; on the top row it slides right until turnPX reaches 16.
			if (!(turnPY > rowFrom1 && turnPY < rowTo1) || x1 > 8) {
				if (turnPY == 22 && turnPX == 8) {

				} else if (turnPY > 8) {
					turnPX = (byte) (turnPX + 2);
					turnPY = (byte) (turnPY - 2);
				} else if (turnPY <= 0 && turnPX < 16) {
					turnPX = (byte) (turnPX + 2);
				}
			} else {
				turnPY--;
				turnPX = (byte) (turnPX + 2);
			}
			break;
		}
	}

	/**
	 * update turn for sellected chip
	 */
	public void updateTurn() {
		// A TWO_LEVEL_TURN target is a jump: the source is emptied and the count stays the same.
		// Any other target is a copy and adds one chip to the mover.
		if (field.getFieldCellType(turnX, turnY) == Field.TWO_LEVEL_TURN) {
			// The target cell keeps its marker type here; updateTurnL later writes the chip colour
			// into it.
			field.field[sellectChipX][sellectChipY].type = Field.FREE;
		} else {
			if (userTurn == TURN_BLUE) {
				numChipBlue++;
			} else {
				numChipRed++;
			}
		}
	}

	/**
	 * updateTurn in game logic *
	 */

	public void updateTurnL() {
		try {
			// ход игрока
			if (userTurn == TURN_BLUE) {
				field.field[turnX][turnY].type = Field.CHIP_BLUE;

				numInvert = field.invertChipColor(turnX, turnY, TURN_BLUE, false);
				if (numInvert > 0) {
					try {
						// Object.wait needs the monitor of GameView.cThread, so the pause before
						// the attack sound runs inside a block synchronized on it.
						synchronized (GameView.cThread) {
							GameView.cThread.wait(RG.DELAY_PLAY);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					RG.playSound(RG.SOUND_ATTACK_BLUE);
					numChipBlue += numInvert;
					if (RG.VIBRATION_ON) {
						Main.vibrator.vibrate(pattern[numInvert - 1], -1);
					}
				}
				numChipRed -= numInvert;
				userTurn = TURN_RED;
			} else {
				field.field[turnX][turnY].type = Field.CHIP_RED;

				numInvert = field.invertChipColor(turnX, turnY, TURN_RED, false);
				if (numInvert > 0) {
					try {
						synchronized (GameView.cThread) {
							GameView.cThread.wait(RG.DELAY_PLAY);
						}
					} catch (InterruptedException e) {
					}
					RG.playSound(RG.SOUND_ATTACK_RED);
					if (RG.VIBRATION_ON) {
						Main.vibrator.vibrate(pattern[numInvert - 1], -1);
					}
					numChipBlue -= numInvert;
				}
				numChipRed += numInvert;
				userTurn = TURN_BLUE;
			}
			// With no flips there is nothing to animate, so rendInvert runs at once: numInvert
			// drops to -1 and the end-of-turn work is done. When chips were flipped, rendInvert is
			// not called here.
			if (numInvert == 0) {
				rendInvert();
			}
		} catch (Exception e) {
		}
	}

	public void rendInvert() {
		try {
			// Each call counts one flip down; the end-of-turn work runs only when numInvert
			// reaches zero or below.
			numInvert--;
			// все перевернули
			if (numInvert <= 0) {
				turnPX = prevTurnUserX;
				turnPY = prevTurnUserY;
				// обновить ходы
				field.updateTurnForAllChip();
				// RG.maxChips, 61, is the number of playable cells: the columns hold 5,6,7,8,9,8,7,6,5.
				// The game ends when the board is full or one colour has no chips left. The
				// leader is then credited with every empty cell: 30 blue and 20 red gives blue 30
				// + 11 = 41.
				if (numChipBlue + numChipRed == RG.maxChips || numChipBlue == 0 || numChipRed == 0) {
					// With equal counts neither branch matches, so gameState is left unchanged.
					if (numChipBlue > numChipRed) {
						gameState = GAME_OVER_WIN_BLUE;// user won
						numChipBlue = (byte) (numChipBlue + (RG.maxChips - (numChipBlue + numChipRed)));
						saveGame(false);
					} else if (numChipBlue < numChipRed) {
						gameState = GAME_OVER_WIN_RED;// ai won
						numChipRed = (byte) (numChipRed + (RG.maxChips - (numChipBlue + numChipRed)));
						saveGame(false);
					}
				} else if (!field.turnGreen && userTurn == TURN_BLUE) {
					gameState = GAME_OVER_WIN_RED;// ai won
					numChipRed = (byte) (numChipRed + (RG.maxChips - (numChipBlue + numChipRed)));
					field.setAllFreeChips(TURN_RED);
					saveGame(false);
				} else if (!field.turnRed && userTurn == TURN_RED) {
					gameState = GAME_OVER_WIN_BLUE;// user won
					numChipBlue = (byte) (numChipBlue + (RG.maxChips - (numChipBlue + numChipRed)));
					field.setAllFreeChips(TURN_BLUE);
					saveGame(false);
				}
				// In an AI game the computer plays red; arming startTurnAI with a timestamp lets
				// timer start the search after a short delay, not inside this call.
				if (typeOfGame == GAME_AI && gameState != GAME_OVER_WIN_RED && gameState != GAME_OVER_WIN_BLUE
						&& userTurn == TURN_RED) {
					timeOutStartAI = System.currentTimeMillis();
					startTurnAI = true;
					thinkingAI = true;
				}
				RG.callGC();
			}
		} catch (Exception e) {
		}
	}

	public void timer() {
		// Polled repeatedly. The flag is cleared before the search runs, so each arming starts one
		// AI move.
		if (startTurnAI && timeOutStartAI + 200L < System.currentTimeMillis()) {
			startTurnAI = false;
			startTurnAI();
		}
	}

	/**
	 * save game
	 */
	public synchronized void saveGame(boolean fullSave) {

		// Nothing is written when both counts are zero or below. The board is stored cell by cell,
		// followed by the scalar state; commit writes synchronously.
		if ((numChipRed > 0 || numChipBlue > 0)) {

			SharedPreferences settings = Main.MAIN.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			for (int i = 0; i < Field.FIELD_SIZE; i++) {
				for (int j = 0; j < Field.FIELD_SIZE; j++) {
					editor.putInt(i + "_" + j, field.field[i][j].type);

				}
			}

			editor.putInt(TYPE_OF_GAME, typeOfGame);
			editor.putInt(DIFFICULTY, difficulty);
			editor.putInt(NUM_CHIP_BLUE, numChipBlue);
			editor.putInt(NUM_CHIP_RED, numChipRed);
			editor.putInt(TURN, userTurn);
			editor.putInt(POSX, turnPX);
			editor.putInt(POSY, turnPY);

			editor.commit();

		}

	}

	/**
	 * remove save does - save.clear()
	 */
	public synchronized void removeSaves() {
		// Clearing the whole store removes the DIFFICULTY key, so loadGame returns false until the
		// next saveGame.
		SharedPreferences settings = Main.MAIN.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();

	}

	/**
	 * load game
	 */
	public synchronized boolean loadGame() {

		SharedPreferences settings = Main.MAIN.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		boolean find = false;
		// The DIFFICULTY key marks a save; without it the method returns false and leaves the game
		// state untouched.
		if (settings.contains(DIFFICULTY)) {
			String typeTemp;
			for (int i = 0; i < Field.FIELD_SIZE; i++) {
				for (int j = 0; j < Field.FIELD_SIZE; j++) {
					typeTemp = i + "_" + j;
					field.field[i][j].type = (byte) settings.getInt(typeTemp, 0);
				}
			}
			typeOfGame = (byte) settings.getInt(TYPE_OF_GAME, GAME_AI);
			difficulty = (byte) settings.getInt(DIFFICULTY, DIFFICULTY_NORMAL);
			numChipBlue = (byte) settings.getInt(NUM_CHIP_BLUE, 0);
			numChipRed = (byte) settings.getInt(NUM_CHIP_RED, 0);
			userTurn = (byte) settings.getInt(TURN, TURN_RED);
			// turnX and turnY receive the stored pointer values, which are in doubled units, not
			// cell coordinates.
			turnX = turnPX = (byte) settings.getInt(POSX, 1);
			turnY = turnPY = (byte) settings.getInt(POSY, 1);
			find = true;
		}
		return find;

	}

	/**
	 * Start turn AI
	 */
	public void startTurnAI() {
		// Runs the search for the red move chosen by difficulty and stores its duration in time.
		RG.callGC();
		timePrev = System.currentTimeMillis();
		if (difficulty == DIFFICULTY_HARD || difficulty == DIFFICULTY_EASY) {
			turnTwo();
		} else {
			turnLogic();
		}
		time = System.currentTimeMillis() - timePrev;
		thinkingAI = false;
	}

	/**
	 * Greedy score for one red chip. The returned bytes are: [0] best score, [1] tie-break
	 * penalty, [2] and [3] the source, [4] and [5] the target, and [6] 1 for a jump. A clone
	 * scores 2 or 4 at random plus 3 per blue chip next to the target; a jump scores only 3 per
	 * blue chip. With two blue neighbours, a clone scores 8 or 10 and a jump 6.
	 */
	private byte[] refE(byte x, byte y, Chip chip) {
		byte[] rez = new byte[7];
		// оценка: -1 until a move is scored, so a chip without moves never wins
		rez[0] = -1;
		// поверяем ход
		rez[1] = 0;
		// идентификатор позиции для хода
		rez[2] = x;
		rez[3] = y;

		byte tempL;
		// сделаем ходы
		for (byte i = 0; i < 6; i++) {
			if (chip.turn[i]) {

				// The remainder's absolute value is 0 or 1, so the clone bonus is 2 or 4 with
				// about equal chance.
				if (Math.abs(objR.nextInt() % 2) == 1) {
					tempL = 2;
				} else {
					tempL = 4;
				}
				// чем больше вокруг врагов-тем лучше побить их
				byte numEnemy = field.getChipColorAround((byte) (oneLevelTurn[i][0] + x), (byte) (oneLevelTurn[i][1] + y),
						TURN_BLUE);
				tempL = (byte) (tempL + (numEnemy * 3));

				if (tempL >= rez[0]) {
					rez[0] = tempL;
					rez[4] = (byte) (oneLevelTurn[i][0] + x);
					rez[5] = (byte) (oneLevelTurn[i][1] + y);
					rez[6] = 0;
				}
				// нельзя чтоб вокруг врагов оказывалось много своих
				if (tempL == rez[0]) {
					// The penalty grows with the red chips next to the source: 4 red neighbours
					// give 2, and no red neighbours give -6.
					rez[1] = (byte) ((field.getChipColorAround(x, y, TURN_RED) * 2) - 6);

				}

			}
		}
		// Later moves win ties because of >=, and a jump that matches a clone's score replaces it.
		for (byte i = 6; i < 18; i++) {
			if (chip.turn[i]) {
				byte tempX = (byte) (twoLevelTurn[i - 6][0] + x);
				byte tempY = (byte) (twoLevelTurn[i - 6][1] + y);
				// чем больше вокруг врагов-тем лучше
				byte numEnemy = field.getChipColorAround(tempX, tempY, TURN_BLUE);
				tempL = (byte) (numEnemy * 3);
				if (tempL >= rez[0]) {
					rez[0] = tempL;
					rez[4] = tempX;
					rez[5] = tempY;
					rez[6] = 1;
				}
				// нельзя чтоб вокруг врагов оказывалось много своих
				if (tempL == rez[0]) {
					rez[1] = (byte) ((field.getChipColorAround(x, y, TURN_RED) * 2) - 6);
				}
			}
		}
		return rez;
	}

	private void turnLogic() {
		byte rez[] = new byte[7];
		// -1, so the first chip with a move is taken even when all moves score 0
		rez[0] = -1;
		rez[1] = 0;
		byte rezT[];
		for (byte x = 0; x < Field.FIELD_SIZE; x++) {
			for (byte y = 0; y < Field.FIELD_SIZE; y++) {
				// Every red chip is scored. A higher score wins, and equal scores go to the
				// smaller penalty in rez[1].
				if (field.field[x][y].type == TURN_RED) {
					rezT = refE(x, y, field.field[x][y]);
					if (rezT[0] > rez[0] || (rezT[0] == rez[0] && rezT[1] < rez[1])) {
						for (byte i = 0; i < rez.length; i++) {
							rez[i] = rezT[i];
						}
					}
				}
			}
		}

		animTurn(rez);

	}

	/**
	 * Lookahead for one red chip. Each move is tried on the board: nW counts the chips it would
	 * win, with +1 for a clone's new chip, and nR estimates blue's best reply. The move with the
	 * largest nW - nR is kept, with ties going to a larger nW and then to a coin flip.
	 * recoilTurnAI undoes each trial.
	 */
	private void refP(byte x, byte y, Chip chip, byte[] rez) {
		// оценка
		rez[0] = 0;
		// насколько пострадает ситуация
		rez[1] = 58;
		// идентификатор позиции для хода
		rez[2] = x;
		rez[3] = y;

		byte nW;
		byte nR;

		// 1 level
		if (chip.turnOL > 0) {
			for (byte i = 0; i < 6; i++) {
				if (chip.turn[i]) {
					byte tempX = (byte) (oneLevelTurn[i][0] + x);
					byte tempY = (byte) (oneLevelTurn[i][1] + y);

					Chip place = field.field[tempX][tempY];
					// A clone target already marked turnWhiteOL is not tried again, so a cell
					// reachable by clone from several red chips is scored once while the flag
					// stays set.
					if (!place.turnWhiteOL) {
						place.turnWhiteOL = true;
						nW = field.invertChipColor(tempX, tempY, TURN_RED, true);
						nW++;

						// Pruning: since nR is not negative, a move with nW below the current best
						// difference cannot win. With a best of 4 - 1 = 3, a move winning 2 is
						// skipped without simulating blue's reply.
						if (nW >= (rez[0] - rez[1])) {
							field.field[tempX][tempY].newChip = true;
							field.field[tempX][tempY].type = TURN_RED;
							// изменяем ходы остальным фишкам
							field.updateTurnForAroundChip(x, y, tempX, tempY);
							// обновить кратчайшую расстоновку красных
							field.updateTurnRedMark();
							if (difficulty == DIFFICULTY_EASY) {
								// Values 7 to 11 become 0, so EASY assumes no blue reply half the
								// time and 1 to 6 with 1/12 each.
								nR = (byte) objR.nextInt(12);
								if (nR > 6) {
									nR = 0;
								}
							} else {
								nR = maxNumTurnRed();
							}
							if (nW - nR > (rez[0] - rez[1])
									|| (nW - nR == (rez[0] - rez[1]) && (nW > rez[0] || (nW == rez[0] && Math
											.abs(objR.nextInt() % 2) == 1)))) {
								rez[0] = nW;
								rez[1] = nR;
								rez[4] = tempX;
								rez[5] = tempY;
								rez[6] = 0;
							}
						}
						field.recoilTurnAI(x, y, tempX, tempY);
					}
				}
			}
		}
		// 2 level
		if (chip.turnTL > 0) {
			for (byte i = 6; i < 18; i++) {
				if (chip.turn[i]) {
					byte tempX = (byte) (twoLevelTurn[i - 6][0] + x);
					byte tempY = (byte) (twoLevelTurn[i - 6][1] + y);

					nW = field.invertChipColor(tempX, tempY, TURN_RED, true);

					// условие хода
					if (nW >= (rez[0] - rez[1])) {

						// A jump empties the source and marks it as jumped before the board is
						// evaluated; recoilTurnAI restores it below.
						field.field[x][y].type = Field.FREE;
						field.field[x][y].jump = true;
						field.field[tempX][tempY].newChip = true;
						field.field[tempX][tempY].type = TURN_RED;

						// изменяем ходы остальным фишкам
						field.updateTurnForAroundChip(x, y, tempX, tempY);

						// обновить кратчайшую расстоновку красных
						field.updateTurnRedMark();

						if (difficulty == DIFFICULTY_EASY) {
							nR = (byte) objR.nextInt(12);
							if (nR > 6) {
								nR = 0;
							}
						} else {
							nR = maxNumTurnRed();
						}
						if (nW - nR > (rez[0] - rez[1])
								|| (nW - nR == (rez[0] - rez[1]) && (nW > rez[0] || (nW == rez[0] && Math.abs(objR
										.nextInt() % 2) == 1)))) {
							rez[0] = nW;
							rez[1] = nR;
							rez[4] = tempX;
							rez[5] = tempY;
							rez[6] = 1;
						}
					}
					field.recoilTurnAI(x, y, tempX, tempY);

				}
			}
		}

	}

	private void turnTwo() {

		byte rez[] = new byte[7];
		byte rezT[] = new byte[7];
		rez[0] = 0;
		// 35+23=58
		rez[1] = 58;
		byte rowTo;
		byte rowFrom;

		for (byte x = 0; x < Field.FIELD_SIZE; x++) {

			// Only playable cells are scanned. A column up to 4 starts at row 4 - x, and a later
			// column ends before row 13 - x; column 0 covers rows 4 to 8, and column 8 covers rows
			// 0 to 4.
			if (x <= 4) {
				rowFrom = (byte) (4 - x);
				rowTo = 9;
			} else {
				rowTo = (byte) (9 - x + 4);

				rowFrom = 0;
			}

			for (byte y = rowFrom; y < rowTo; y++) {

				if (field.field[x][y].type == TURN_RED) {
					// red chip
					refP(x, y, field.field[x][y], rezT);

					// rezT is reset by refP for each chip, so a chip without moves reports 0 and
					// 58 and can only copy its source coordinates, leaving the score pair as it
					// was.
					if ((rezT[0] - rezT[1]) > (rez[0] - rez[1])
							|| (rezT[0] - rezT[1]) == (rez[0] - rez[1])
							&& (rezT[0] > rez[0] || (rezT[0] == rez[0] && Math.abs(objR.nextInt() % 2) == 1))) {
						for (byte i = 0; i < rez.length; i++) {
							rez[i] = rezT[i];
						}
					}

				}

			}

		}

		animTurn(rez);

	}

	/**
	 * Estimates blue's strongest reply on the current trial board: for each blue move, it counts
	 * the red chips next to the target, with +1 for a clone, and returns the maximum. The
	 * turnRedOL and turnRedTL flags stop a target from being scored twice, and a jump target
	 * already reachable by clone is skipped because the clone scores one more.
	 */
	private byte maxNumTurnRed() {
		byte num = 0;
		byte rowTo;
		byte rowFrom;
		byte tempX;
		byte tempY;
		byte tempNum;

		for (byte x = 0; x < Field.FIELD_SIZE; x++) {
			if (x <= 4) {
				rowFrom = (byte) (4 - x);
				rowTo = 9;
			} else {
				rowTo = (byte) (9 - x + 4);
				rowFrom = 0;
			}

			for (byte y = rowFrom; y < rowTo; y++) {
				if (field.field[x][y].type == TURN_BLUE) {
					Chip chip = field.field[x][y];
					// 1 level
					if (chip.turnOL > 0) {
						for (byte i = 0; i < 6; i++) {
							if (chip.turn[i]) {
								tempX = (byte) (oneLevelTurn[i][0] + x);
								tempY = (byte) (oneLevelTurn[i][1] + y);
								if (!field.field[tempX][tempY].turnRedOL) {
									field.field[tempX][tempY].turnRedOL = true;

									tempNum = (byte) (1 + field.getChipColorAround(tempX, tempY, TURN_RED));

									if (tempNum > num) {
										num = tempNum;
									}
								}
							}
						}
					}
					// 2 level
					if (chip.turnTL > 0) {
						for (byte i = 6; i < 18; i++) {
							if (chip.turn[i]) {
								tempX = (byte) (twoLevelTurn[i - 6][0] + x);
								tempY = (byte) (twoLevelTurn[i - 6][1] + y);
								if (!field.field[tempX][tempY].turnRedTL && !field.field[tempX][tempY].turnRedOL) {
									field.field[tempX][tempY].turnRedTL = true;

									tempNum = field.getChipColorAround(tempX, tempY, TURN_RED);

									if (tempNum > num) {
										num = tempNum;
									}
								}
							}
						}
					}
				}

			}
		}
		return num;
	}

	/**
	 * animation move ai chip
	 * 
	 * @param rez
	 *            - chip turn data
	 */
	private void animTurn(byte[] rez) {
		// The pair 0 and 58 means turnTwo kept its starting values and found no move, so nothing
		// happens. Otherwise the chosen move is applied and animated.
		if (rez[0] != 0 || rez[1] != 58) {
			// turn to chipStack and set all for Init chipAnim
			sellectChipX = rez[2];
			sellectChipY = rez[3];
			turnX = rez[4];
			turnY = rez[5];

			// A jump empties the source, so the red count is lowered here. updateTurn then adds
			// the landing chip unless the target cell is a TWO_LEVEL_TURN.
			if (rez[6] == 1) {
				numChipRed--;
				field.field[sellectChipX][sellectChipY].init(Field.FREE);
				RG.playSound(RG.SOUND_JUMP_RED);
			} else {
				RG.playSound(RG.SOUND_CLONE_RED);
			}
			chipStack.clear();
			userTurnSellect = false;
			// The red count is raised only when red is moving, which is the case for the AI's
			// moves.
			if (userTurn == TURN_RED) {
				updateTurn();
			}

			// rez[6] chooses the jump or clone animation from the source to the target.
			if (rez[6] == 1) {
				chipStack.getChipAnimation().init(userTurn, ChipAnimation.JUMP, sellectChipX, sellectChipY, turnX, turnY);
			} else {
				chipStack.getChipAnimation().init(userTurn, ChipAnimation.CLONNE, sellectChipX, sellectChipY, turnX, turnY);
			}
		}
	}

}

/*
 * Runs the game's menu screens. Static tables give each menu id a type, a soft-action set and a
 * row of item ids, and one instance holds the current menu, the selected row, the scroll offset
 * and a history stack of up to 40 entries. Key releases enter through processKeyEvent and touch
 * rows enter through the buttons built by createTouchable. Both reach processItem, which turns an
 * item id into switchMenu, back, a saved option or a Controller state change. switchMenu pushes
 * the current menu, index, offset and actions before it loads the new table entries and rebuilds
 * the buttons, and back pops them. The constructor stores the instance in the static MENU, so
 * Controller.CONTROLLER must already exist when it runs.
 */
package biz.tz.velight.controller;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;

import biz.tz.velight.Main;
import biz.tz.velight.R;
import biz.tz.velight.RG;
import biz.tz.velight.model.Game;
import biz.tz.velight.view.GameView;
import biz.tz.velight.view.util.FixedFont;

public class Menu {

	/**
	 * Menu ids index MenuTypes, MenuActions, MenuItems and the STRA_MENUS string array. Id 5 has
	 * no constant but has table rows: ITEM_NEW_GAME opens it, and its items are one player, two
	 * player, full version and back.
	 */
	public final static int MENU_ROOT = 0;
	public final static int MENU_SOUNDS = 1;
	public final static int MENU_SCORES = 2;
	public final static int MENU_INSRUCTION = 3;
	public final static int MENU_ABOUT = 4;	
	public final static int MENU_DIFFICULTY = 6;
	public final static int MENU_CONFIRM = 8;
	
	public final static int MENU_TRIAL_EXPIRED = 9;
	public final static int MENU_OPTIONS = 10;
	public final static int MENU_VIBRATION = 11;
	public final static int MENU_GAME_RESUME = 7;
	
	
	public final static int MENU_TYPE_NORMAL = 0;
	public final static int MENU_TYPE_TEXT = 1;
	public final static int MENU_TYPE_OPTIONS = 2;
	public final static int MENU_TYPE_LANG = 4;
	public final static int MENU_TYPE_OF_GAME = 5;
	public final static int MENU_TYPE_FORM = 8;
	
	/**
	 * Has one slot for each menu id 0..11. Slots that are not set stay 0, which is
	 * MENU_TYPE_NORMAL, so only the four screens set here scroll as text.
	 */
	public final static int[] MenuTypes = new int[12];
	static {		
		MenuTypes[MENU_SCORES] = MENU_TYPE_TEXT;
		MenuTypes[MENU_INSRUCTION] = MENU_TYPE_TEXT;
		MenuTypes[MENU_ABOUT] = MENU_TYPE_TEXT;
		MenuTypes[MENU_TRIAL_EXPIRED] = MENU_TYPE_TEXT;
	}
	
	// menu items 
	public final static int ITEM_NEW_GAME = 0;
	/**
	 * Item ids are indexes into the STRA_MENU_ITEMS string array and are the cases that
	 * processItem switches on.
	 */
	public final static int ITEM_SOUND = 1;
	public final static int ITEM_SCORES = 2;
	public final static int ITEM_INSTRUCTION = 3;
	public final static int ITEM_ABOUT = 4;
	public final static int ITEM_RESUME = 5;
	public final static int ITEM_EXIT = 6;
	public final static int ITEM_ONE_PLAYER = 7;
	public final static int ITEM_TWO_PLAYER = 8;
	public final static int ITEM_SOUND_ON = 9;
	public final static int ITEM_SOUND_OFF = 10;
	public final static int ITEM_NORMAL = 11;
	public final static int ITEM_HARD = 12;
	public final static int ITEM_BACK = 13;
	public final static int ITEM_YES = 14;
	public final static int ITEM_NO = 15;
	public final static int ITEM_FULL_VERSION = 16;
	public final static int ITEM_EASY = 17;
	public final static int ITEM_OPTIONS = 18;
	public final static int ITEM_VIBRATION = 19;
	public final static int ITEM_VIBRATION_ON = 20;
	public final static int ITEM_VIBRATION_OFF = 21;
	
	public final static int OPTIONS_NUMBER = 2;

	// menu options 
	public final static int OPTION_MUSIC = 0;
	public final static int OPTION_SOUND = 1;
	public final static int OPTION_LANG = 2;

	public final static int OPTION_VALUE_BOOL = 0;
	public static int OPTION_VALUE_LANG = 1;
	

	/**
	 * Has one row per menu id in order 0..11, and the unlabeled sixth row belongs to menu 5. The
	 * row is handed to Controller.setCurrentActions when that menu becomes current.
	 */
	public static int[][] MenuActions = new int[][] {
		Controller.ACTIONSET_OK,        // MENU_ROOT
		Controller.ACTIONSET_OK_BACK, // MENU_SOUNDS
		Controller.ACTIONSET_BACK, // MENU_SCORES
		Controller.ACTIONSET_BACK,  // MENU_INSRUCTION 
		Controller.ACTIONSET_BACK,  // MENU_ABOUT
		Controller.ACTIONSET_BACK,
		Controller.ACTIONSET_BACK, // MENU_DIFFICULTY
		Controller.ACTIONSET_OK,  // MENU_GAME_RESUME
		Controller.ACTIONSET_OK_BACK,   // MENU_CONFIRM
		Controller.ACTIONSET_BACK,       // MENU_TRIAL_EXPIRED
		Controller.ACTIONSET_BACK,        // MENU_OPTIONS
		Controller.ACTIONSET_BACK     // MENU_VIBRATION
		};
	
	/**
	 * Position within a row is the row number used by processItem and getMenuItemName. Text
	 * screens have empty rows, so createTouchableItems builds no row buttons for them.
	 */
	public static int[][] MenuItems = new int[][] {
		{ITEM_NEW_GAME, ITEM_OPTIONS, ITEM_SCORES, ITEM_INSTRUCTION, ITEM_ABOUT, ITEM_EXIT}, // MENU_ROOT
    {ITEM_SOUND_ON, ITEM_SOUND_OFF, ITEM_BACK},// MENU_SOUNDS
		new int[0], // MENU_SCORES
		new int[0], // MENU_INSRUCTION 
		new int[0], // MENU_ABOUT
		
		new int[] {ITEM_ONE_PLAYER, ITEM_TWO_PLAYER, ITEM_FULL_VERSION, ITEM_BACK},
		new int[] {ITEM_EASY, ITEM_NORMAL, ITEM_HARD, ITEM_BACK}, // MENU_DIFFICULTY
		new int[]{ITEM_RESUME, ITEM_NEW_GAME, ITEM_OPTIONS, ITEM_SCORES, ITEM_INSTRUCTION, ITEM_ABOUT, ITEM_EXIT}, // MENU_GAME_RESUME
    
		new int[] {ITEM_YES, ITEM_NO},  //MENU_CONFIRM
		new int[] {}, //MENU_TRIAL_EXPIRED
		new int[] {ITEM_SOUND, ITEM_VIBRATION, ITEM_BACK}, //MENU_OPTIONS
		
		new int[]{ITEM_VIBRATION_ON, ITEM_VIBRATION_OFF, ITEM_BACK} //MENU_VIBRATION
		};

	
	// menu stack storage
	private final static int MAX_STACK_SIZE = 40;
	/**
	 * These four arrays are parallel stacks that share stackPointer. switchMenu writes the slot at
	 * stackPointer and then increments it, and back decrements it and reads the same slot.
	 */
	public int[] menuStack = new int[MAX_STACK_SIZE];
	private final int[] indexStack = new int[MAX_STACK_SIZE];
	private final int[] offsetStack = new int[MAX_STACK_SIZE];
	private final int[][] actionsStack = new int[MAX_STACK_SIZE][];
	/**
	 * Counts the saved entries. When it is 0, back has nothing to pop.
	 */
	public int stackPointer = 0;
	
	public boolean firstCall = true;

	// select rectangle
	public final static int SELECT_ITEM_RECTANGLE_COLOR = 
		Main.getColorFromR(R.color.select_menu_rectangle_color);
	public final static int SELECT_ITEM_RECTANGLE_WIDTH = 
		Main.getPixelSizeFromR(R.dimen.select_rectangle_width);

	
	// current menu 
	public int currentMenu = MENU_ROOT;
	
	// current offset of menu (0..menuItems)
	public int currentOffset = 0;

	// current index of selected item
	public int currentIndex = 0;
	
	// max items to display
	public int itemsOnScreen;

	// list of current items
	public int[] currentItems;

	// current text (if MENU_TYPE_TEXT)
	public String[] currentText;
	// current form text (if MENU_TYPE_FORM)
	public String[] currentFormText;

	// language names
	public int[] langNames;
	
	// roundabout in menu
	public boolean roundabout = false;

	// menu singleton
	public static Menu MENU;

	// number of language
	public int numberLangs = 0;

	public int currentTutorial = 0;

	/**
	 * Is incremented for each back or full-screen button and used as its id. Row buttons use their
	 * row index as id instead.
	 */
	public int currentIdButton = 0;

	public FixedFont font = RG.largeFont;

	/**
	 * switchMenu sets this to 0 on every menu change.
	 */
	public float scrollDy = 0;	
	
	
	// temporary index 
	public int tmpIndex = 0;
	
	/**
	 * Sets the static MENU first, so the MENU.switchMenu calls in this class reach this instance.
	 * It then loads the root tables and builds the touch buttons.
	 */
	public Menu(int itemsOnScreen) {
		MENU = this;
		this.itemsOnScreen = itemsOnScreen;
		currentOffset = 0;
		currentIndex = 0;
		currentMenu = MENU_ROOT;
		currentItems = MenuItems[currentMenu];
		Controller.CONTROLLER.setCurrentActions(MenuActions[currentMenu]);
		createTouchable();
	}

	/**
	 * The index is a row position in the current menu and is mapped to an item id through
	 * MenuItems. For example, row 1 of the root menu is ITEM_OPTIONS (18), which opens
	 * MENU_OPTIONS. An index past the row's end is used as an item id as it stands.
	 */
	public void processItem(int index) {
		// Sets the wrap width for the text screens to half the width of the last RG.menu image
		// plus 10. The About screen wraps 30 pixels wider.
		int x = RG.menu[RG.menu.length-1].getWidth()/2 + 10;
		
		currentItems = MenuItems[currentMenu];		
		if(index <= currentItems.length-1) {
			index = currentItems[index];
		}
		
		switch (index) {
		case ITEM_EXIT :
			MENU.switchMenu(MENU_CONFIRM);
			Controller.CONTROLLER.setState(Controller.STATE_MENU);
			break;
		case ITEM_INSTRUCTION :
			currentText = RG.largeFont.splitString(Main.getStringArrayFromR(R.array.STRA_INSTRUCTION)[0], 
					x, false);
			switchMenu(MENU_INSRUCTION);
			// Must follow switchMenu, which sets itemsOnScreen to the item count, and that count
			// is 0 for text screens. Up to 7 lines show at once, so 12 lines give scroll offsets
			// 0..5.
			itemsOnScreen = (currentText.length > 7 ? 7 : currentText.length);
			GameView.VIEW.createTouchableText();
			break;
		case ITEM_ABOUT :
			currentText = RG.largeFont.splitString(Main.getStringArrayFromR(R.array.STRA_AUTHORS)[0], 
					x+30, false);
			switchMenu(MENU_ABOUT);
			itemsOnScreen = (currentText.length);
			GameView.VIEW.createTouchableText();
			break;
		case ITEM_NEW_GAME :
			// Opens menu 5.
			switchMenu(5);
			break;
		case ITEM_SOUND :
			switchMenu(MENU_SOUNDS);
			// Reloads the stored options so that row 0 (on) or row 1 (off) is preselected. This
			// must come after switchMenu, because switchMenu resets currentIndex to 0.
			RG.loadOptions();
			currentIndex = RG.SOUND_ON ? 0 : 1;
			break;
		case ITEM_SCORES :
			switchMenu(MENU_SCORES);		
			break;	
		case ITEM_OPTIONS:
			switchMenu(MENU_OPTIONS);
			break;
		case ITEM_SOUND_ON :			
			// Saves the choice and then pops back to the menu that opened this one.
			RG.SOUND_ON = true;
			RG.saveOptions();
			back();
			break;
		case ITEM_SOUND_OFF :
			RG.SOUND_ON = false;
			RG.saveOptions();
			back();
			break;
		case ITEM_BACK :				
			back();
			break;
		case ITEM_RESUME :
			Controller.CONTROLLER.setState(Controller.STATE_GAME);
			break;
		case ITEM_ONE_PLAYER :
			switchMenu(MENU_DIFFICULTY);
			break;
		case ITEM_TWO_PLAYER :
			// Starts a hot-seat game at normal difficulty. Here startGame runs before setState,
			// while the easy and hard cases set the state first.
			Controller.CONTROLLER.startGame(Game.GAME_HOTSIT, Game.DIFFICULTY_NORMAL, true);
			Controller.CONTROLLER.setState(Controller.STATE_GAME);
			break;
		case ITEM_EASY : 
			Controller.CONTROLLER.setState(Controller.STATE_GAME);
			Controller.CONTROLLER.startGame(Game.GAME_AI, Game.DIFFICULTY_EASY, true);
			break;
		case ITEM_NORMAL : 
			// set game mode 
			Controller.gameModel.gameState = Game.GAME_RUN;
			// run game
			Controller.CONTROLLER.setState(Controller.STATE_GAME);
			Controller.CONTROLLER.startGame(Game.GAME_AI, Game.DIFFICULTY_NORMAL, true);
			break;
		case ITEM_HARD : 
			Controller.CONTROLLER.setState(Controller.STATE_GAME);
			Controller.CONTROLLER.startGame(Game.GAME_AI, Game.DIFFICULTY_HARD, true);
			break;
		case ITEM_YES : 					
			Controller.CONTROLLER.setState(Controller.STATE_EXIT);
			break;	
		case ITEM_NO : 
			back(); 
			break;
		case ITEM_FULL_VERSION :
			// Opens the URL stored in the buy_url string resource.
			Main.MAIN.goToUrl(Main.resources.getString(R.string.buy_url));
			break;
		case ITEM_VIBRATION :				
			switchMenu(MENU_VIBRATION);
			RG.loadOptions();
			currentIndex = RG.VIBRATION_ON ? 0 : 1;
			break;
			
		case ITEM_VIBRATION_ON :	
			RG.VIBRATION_ON = true;
			RG.saveOptions();
			back();
			break;
		case ITEM_VIBRATION_OFF:		
			RG.VIBRATION_ON = false;
			RG.saveOptions();			
			back();
		}
	}

	/**
	 * Ignores newMenu and always lands on MENU_ROOT. It pushes nothing, plays no animation, skips
	 * the saved-game check that switchMenu does, and does not rebuild the buttons.
	 */
	public void changeMenuRoot(int newMenu) {
		currentMenu = MENU_ROOT;
		
		currentItems = MenuItems[currentMenu];
		Controller.CONTROLLER.setCurrentActions(MenuActions[currentMenu]);
		
		currentIndex = 0;
		currentOffset = 0;
		stackPointer = 0; 
	}

	/**
	 * Back pops one menu. Exit opens the confirmation menu and puts the Controller in menu state.
	 */
	public final void processAction(int action) {
		switch (action) {
		case Controller.ACTION_TYPE_BACK :
			back();		
			break;
		case Controller.ACTION_TYPE_EXIT :
			MENU.switchMenu(MENU_CONFIRM);
			Controller.CONTROLLER.setState(Controller.STATE_MENU);
			break;
		}
	}
	
	public final void processKeyEvent(int code, int event) {
		if(currentItems == null) return;
		
		// only key releases are handled
		if(event != Controller.KEY_EVENT_RELEASE) return;
		
		// Up and down move the selection. currentOffset is the first visible item and
		// currentIndex the row within the window, so the absolute item is their sum.
		switch (code) {
		case Controller.CONTROL_UP :
			// For list menus, currentIndex can briefly go out of range, and the branches below
			// pull it back.
			if(MenuTypes[currentMenu] == MENU_TYPE_NORMAL || MenuTypes[currentMenu] == MENU_TYPE_OPTIONS || MenuTypes[currentMenu] == MENU_TYPE_LANG || MenuTypes[currentMenu] == MENU_TYPE_FORM) {
				currentIndex--;
				
				if(currentOffset + currentIndex < 0) {
					if(roundabout) {
						// Wraps to the last item. With 10 items and 6 on screen, the offset
						// becomes 4 and the index 5, so the selection is absolute item 9.
						if(currentItems.length > itemsOnScreen) {
							currentOffset = currentItems.length - itemsOnScreen;
							currentIndex = itemsOnScreen - 1;
						} else {
							currentOffset = 0;
							currentIndex = currentItems.length - 1;
						}
					} else {
						currentIndex = 0;
					}
				} else {
					// The selection moved above the visible window, so the window scrolls up by
					// one and the selection stays on its first row.
					if(currentIndex < 0) {
						currentOffset--;
						currentIndex = 0;		
					}
				}
								
			} else if(MenuTypes[currentMenu] == MENU_TYPE_TEXT) {				
				// Text screens scroll one line per key press and never go below offset 0.
				currentOffset--;
				if(currentOffset < 0) currentOffset = 0;
			}
			break;
		case Controller.CONTROL_DOWN :
			if(MenuTypes[currentMenu] == MENU_TYPE_NORMAL || MenuTypes[currentMenu] == MENU_TYPE_OPTIONS || MenuTypes[currentMenu] == MENU_TYPE_LANG || MenuTypes[currentMenu] == MENU_TYPE_FORM) {
				currentIndex++;
				
				if(currentOffset + currentIndex >= currentItems.length) {
					if(roundabout) {
						currentIndex = 0; 
						currentOffset = 0;
					} else {
						// Without wrapping, the selection stays on the last item. For 3 items at
						// offset 0, the index becomes 2.
						currentIndex = (currentItems.length - 1) - currentOffset;
					}
				} else {															
					// The selection moved below the window, so the window scrolls down by one.
					// With 6 rows on screen, index 6 becomes index 5 and the offset goes up by 1.
					if(currentIndex >= itemsOnScreen) {
						currentIndex = itemsOnScreen-1;
						currentOffset++;
					}
				}
			} else if(MenuTypes[currentMenu] == MENU_TYPE_TEXT) {
				currentOffset++;
				// Clamps the offset to the line count minus the visible lines, so 12 lines with 7
				// visible stop at 5. A text shorter than the screen stays at 0. With no text at
				// all, the else branch undoes the increment.
				if(currentText != null) {
					if(currentOffset > currentText.length - itemsOnScreen) currentOffset = currentText.length - itemsOnScreen;
					if(currentOffset < 0) currentOffset = 0;
				} else {
					currentOffset--;
				}
			}			
			break;
		case Controller.CONTROL_LEFT :
		case Controller.CONTROL_RIGHT :
			// Left and right close the text screens and send the trial-expired screen to root.
			// Everywhere else they act as back.
			if(currentMenu == MENU_ABOUT || 
					currentMenu == MENU_INSRUCTION ||
					currentMenu == MENU_SCORES) {
				back();
			} else if(currentMenu == MENU_TRIAL_EXPIRED) {
				MENU.switchMenu(MENU_ROOT);
			} else {
				processAction(Controller.ACTION_TYPE_BACK);
			}
			break;
		case Controller.CONTROL_BACK :
			// Back on the root or resume menu does not pop anything. It asks for exit confirmation
			// instead.
			if(currentMenu == MENU_ROOT || currentMenu == MENU_GAME_RESUME) {
				MENU.switchMenu(MENU_CONFIRM);
				Controller.CONTROLLER.setState(Controller.STATE_MENU);
			} else if(currentMenu == MENU_TRIAL_EXPIRED) {
				MENU.switchMenu(MENU_ROOT);
			} else {
				processAction(Controller.ACTION_TYPE_BACK);
			}
			break;
		case Controller.CONTROL_SOFT_LEFT :
			// The soft keys fire slots 0 and 2 of the current action set.
			Controller.CONTROLLER.processCurrentAction(0);
			break;
		case Controller.CONTROL_SOFT_RIGHT :			
			Controller.CONTROLLER.processCurrentAction(2);			
			break;
		case Controller.CONTROL_ACTION :
			if(currentMenu == MENU_ABOUT || 
					currentMenu == MENU_INSRUCTION ||
					currentMenu == MENU_SCORES) {
				back();
			} else if(currentMenu == MENU_TRIAL_EXPIRED) {
				Main.MAIN.goToUrl(Main.resources.getString(R.string.url));
			} else {
				processItem(currentIndex);
			}
			break;
		// If a game is running (gameState above 0), the menu key returns to it. Otherwise it goes
		// to the root, which switchMenu may turn into the resume menu.
		case KeyEvent.KEYCODE_MENU :
			if(Controller.gameModel.gameState > 0) {				
				Controller.CONTROLLER.setState(Controller.STATE_GAME);
				break;
			}
			if(currentMenu != MENU_ROOT && currentMenu != MENU_GAME_RESUME) {
				switchMenu(MENU_ROOT);
			}			
			break;
		// For this key code, only the text screens react, and they close as with the action key.
		case 100 :
			if(currentMenu == MENU_ABOUT || 
					currentMenu == MENU_INSRUCTION ||
					currentMenu == MENU_SCORES) {
				back();
			}
			break;	
		}
	}

	/**
	 * The trial-expired screen goes to root through switchMenu, which pushes an entry. Root and
	 * resume do nothing. Every other menu pops one entry, restores its menu, index and actions,
	 * and resets the offset to 0.
	 */
	public void back() {		
		if (currentMenu == MENU_TRIAL_EXPIRED) {
			MENU.switchMenu(MENU_ROOT);
		} else
			if (currentMenu == MENU_ROOT || currentMenu == MENU_GAME_RESUME) {
			return;
		} else {										
			GameView.VIEW.createMenuAnimation();			
			if (stackPointer >= 1) {				
				stackPointer--;				
				currentMenu = menuStack[stackPointer];
				currentIndex = indexStack[stackPointer];
				currentOffset = 0;
				Controller.CONTROLLER.setCurrentActions(actionsStack[stackPointer]);
				currentItems = MenuItems[currentMenu];
				// Shows the whole popped list again, the same way switchMenu sizes a new menu.
				itemsOnScreen = currentItems.length;
				GameView.VIEW.clearCache();
				createTouchable();   				
			}
		}
	}

	/**
	 * Runs under Controller.modelLock, the same lock the touch listeners take. Asking for root
	 * while a saved game loads, or while a game is running, recurses into MENU_GAME_RESUME. The
	 * lock is reentrant, so the recursion does not block, and only the inner call pushes.
	 */
	public final void switchMenu(int menu) {
		synchronized (Controller.modelLock) {
			scrollDy = 0;
			int old = currentMenu;
			GameView.VIEW.createMenuAnimation();
			if(menu == MENU_ROOT && (Controller.gameModel.loadGame() || Controller.gameModel.gameState > 0)) {
				switchMenu(MENU_GAME_RESUME);
			} else {
				GameView.VIEW.clearCache();
				// Saves the menu being left, its selection, offset and action set, so that back
				// can restore them.
				menuStack[stackPointer] = old;
				indexStack[stackPointer] = currentIndex;
				offsetStack[stackPointer] = currentOffset;
				actionsStack[stackPointer] = Controller.CONTROLLER.getCurrentActions();
				stackPointer++;
				
				currentMenu = menu;		
				currentIndex = 0;
				currentOffset = 0;
				Controller.CONTROLLER.setCurrentActions(MenuActions[currentMenu]);
				currentItems = MenuItems[currentMenu];
				// A list menu shows all its items. Text menus get 0 here, and processItem resets
				// the value after the switch.
				itemsOnScreen = currentItems.length;
				createTouchable();
				// Reaching the root or the resume menu drops all history, so back() there has nothing
				// to pop. Every other switch adds one entry to the 40-slot stack.
				clearStackIfNecessary(menu);
			}
		}
	}
	
	/**
	 * Root and resume are the bottom of the history, so reaching either one empties the stack.
	 */
	public void clearStackIfNecessary(int menu) {
		if(menu == MENU_ROOT || menu == MENU_GAME_RESUME) stackPointer = 0;
	}
	
	/**
	 * List menus report their visible row count. Text menus report the full line count, so
	 * currentText must already be set. MENU_TYPE_OPTIONS and other types give 0.
	 */
	public final int getMenuSize() {
		if(MenuTypes[currentMenu] == MENU_TYPE_NORMAL || 
				MenuTypes[currentMenu] == MENU_TYPE_LANG || 
				MenuTypes[currentMenu] == MENU_TYPE_FORM) {
			return Math.min(currentItems.length, itemsOnScreen);
		} else if(MenuTypes[currentMenu] == MENU_TYPE_TEXT) {						
			return currentText.length;
		}
		return 0;
	}
	
	
	
	/**
	 * The lang argument is not used. The title is the STRA_MENUS entry at the current menu id.
	 */
	public final String getMenuName(int lang) {
		return Main.getStringArrayFromR(R.array.STRA_MENUS)[currentMenu];
	}

	/**
	 * Builds one name for each item of the current menu, under the model lock so the menu cannot
	 * change partway through.
	 */
	public String[] getMenuItemNames() {
		synchronized(Controller.modelLock) {
			String[] s = new String[MenuItems[currentMenu].length];
			for(int i = 0; i < s.length; i++) {
				s[i] = getMenuItemName(i);
			}
			return s;
		}
	}
	
	/**
	 * The index is a window row, so the name comes from the item at currentOffset + index.
	 * Positions past the end fall back to the first item's name.
	 */
	public final String getMenuItemName(int index) {
		if(currentMenu <= MenuItems.length-1) {
			if(currentOffset + index <= MenuItems[currentMenu].length-1) {
				return Main.getStringArrayFromR(R.array.STRA_MENU_ITEMS)[MenuItems[currentMenu][currentOffset + index]];
			} else {
				return Main.getStringArrayFromR(R.array.STRA_MENU_ITEMS)[MenuItems[currentMenu][0]];
			}
		} else {
			return Main.getStringArrayFromR(R.array.STRA_MENU_ITEMS)[MenuItems[currentMenu][0]];
		} 
	}

	/**
	 * Uses an absolute item position and ignores both currentOffset and lang.
	 */
	public final String getMenuItemNameWithoutOffset(int index, int lang) {
		return  Main.getStringArrayFromR(R.array.STRA_MENU_ITEMS)[MenuItems[currentMenu][index]];
	}

	/**
	 * Compares window rows. With offset 2 and index 1, only row 1 matches here, while
	 * isItemSelectedInForm matches absolute item 3.
	 */
	public final boolean isItemSelected(int offset) {
		return offset == currentIndex;
	}

	public final boolean isItemSelectedInForm(int offset) {
		return offset == (currentIndex + currentOffset);
	}

	/**
	 * Returns the text line at window row i, or an empty string when the row falls outside the
	 * text.
	 */
	public final String getString(int i) {
		if((currentOffset + i >= 0) && (currentOffset + i < currentText.length)) {
			return currentText[currentOffset + i];	
		}
		return "";
		
	} 
	
	
	

	
	/**
	 * Replaces every registered button with one row button per current item plus a back button.
	 */
	public final void createTouchable() {
		Controller.buttonController.removeAllButtons();
		
		createTouchableItems();
		createTouchableActions();
	}	
	
	
	private final void createTouchableItems() {		
		String[] menuItems = getMenuItemNames();
		int height = Main.resources.getDimensionPixelSize(R.dimen.offset_menu);
		// Centers the rows vertically and then shifts them down by 53 pixels. On an 800-pixel
		// screen with 6 rows of 60, start is 273, and row 0 spans 213..273 before its top is
		// extended.
		int start = (RG.SCREEN_HEIGHT - menuItems.length * height) / 2 + 50 + 3;
		Button b;
		for(int i = 0; i < menuItems.length; i++) {
			int y1 = i * height + start - height;
			int y2 = y1 + height;
			// The first row grows 15 pixels upward and the last row 15 pixels downward. A single
			// row only grows upward.
			if(i == 0) {
				y1 -= 15;
			} else if(i == (menuItems.length-1)) {
				y2 += 15; 
			}
			
			Rect rect = new Rect(0, y1, RG.SCREEN_WIDTH, y2);
			b = new Button(rect, i);
			// Is captured by the listener, so each button handles its own row position.
			final int itemNum = i;
			ButtonEventListener eventListener = new ButtonEventListener() {
				public void processButtonEvent(Button button, int eventType, MotionEvent e) {
					// A press only highlights the row and a release activates it. Both act only in
					// STATE_MENU, the state the menu sets for itself.
					if(eventType == ButtonEventListener.EVENT_TYPE_PRESS) {
						if(Controller.CONTROLLER.getState() == Controller.STATE_MENU) {
							synchronized(Controller.modelLock) {
								Menu.this.currentIndex = itemNum;
							}
						}
					} else if(eventType == ButtonEventListener.EVENT_TYPE_RELEASE) {
						if(Controller.CONTROLLER.getState() == Controller.STATE_MENU) {
							synchronized(Controller.modelLock) {
								processItem(itemNum);
							}
						}					
					}
				}
			};
			b.setEventListener(eventListener);
			Controller.buttonController.addButton(b);
		}		
	}
	
	/**
	 * Adds a back button in the rectangle that GameView gives, with a fresh id. It does not remove
	 * the existing buttons.
	 */
	public void createTouchableActions() {
		Rect rect = GameView.getBackButtonRect();
		currentIdButton++;
		BackButton backButton = new BackButton(rect, currentIdButton);
		
		Controller.buttonController.addButton(backButton);
		
	}
	
	/**
	 * Clears all buttons and covers the whole screen with one button for the intro state.
	 */
	public void createTouchableScreen() {
		Controller.buttonController.removeAllButtons();
		Rect rect = new Rect(0, 0, RG.SCREEN_WIDTH, RG.SCREEN_HEIGHT);
		currentIdButton++;
		Button b = new Button(rect, currentIdButton);
		ButtonEventListener event = new ButtonEventListener() {
			public void processButtonEvent(Button button, int event, MotionEvent e) {
				// A press anywhere on the intro opens the menu.
				if(event == ButtonEventListener.EVENT_TYPE_PRESS && Controller.CONTROLLER.getState() == Controller.STATE_INTRO) {
					Controller.CONTROLLER.setState(Controller.STATE_MENU);
				}
			}		
		};
		b.setEventListener(event);
		Controller.buttonController.addButton(b);
	}
}

/*
 * Runs the app's top-level state machine and is at once the game-loop thread and the view's touch
 * and key listener. The run loop advances the timed states and redraws. The touch and key
 * callbacks turn input into control codes or button events for the menu, the game model or the
 * loading and intro screens. After construction the state changes only in setState, which under
 * stateLock does the entry work for the new state, rebuilds its touch buttons and wakes any thread
 * waiting in the loading sequence. The instance built last is published in the static CONTROLLER,
 * through which buttons and menus call in.
 */
package biz.tz.velight.controller;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import biz.tz.velight.Main;
import biz.tz.velight.R;
import biz.tz.velight.model.Game;
import biz.tz.velight.view.GameView;
import biz.tz.velight.view.menu.User;

public class Controller implements Runnable, View.OnTouchListener, View.OnKeyListener {

    //  Controller states
    public final static int STATE_INIT = 0;
    /**
     * This value, STATE_LOADING_SHOW_LOGO and STATE_LOADING_FINISH are values of state_loading
     * rather than state. Only STATE_INTRO is used in both.
     */
    public static final int STATE_LOADING_WAIT_LOGO = 0;
    public final static int STATE_LOADING = 1;
    public final static int STATE_MENU = 2;
    public final static int STATE_GAME = 3;
    public static final int STATE_GAME_NONE = 0;
    public static final int STATE_GAME_CHOOSE_TOWER = 1;
    public static final int STATE_GAME_UPGRADE_TOWER = 2;
    public static final int STATE_GAME_OVER = 4;
    public static final int STATE_LEVEL_INTRO = 5;
    public static final int STATE_EXIT = 6;
    public static final int STATE_SCORES = 7;
    public static final int STATE_LOADING_SHOW_LOGO = 8;
    public static final int STATE_INTRO = 9;
    public static final int STATE_LOADING_FINISH = 10;

    //Action types
    public static final int ACTION_TYPE_NONE = 0;
    public static final int ACTION_TYPE_OK = 1;
    public static final int ACTION_TYPE_BACK = 2;
    public static final int ACTION_TYPE_CANCEL = 3;
    public static final int ACTION_TYPE_MENU = 4;
    public static final int ACTION_TYPE_START = 5;
    //action change
    public final static int ACTION_TYPE_CHANGE = 6;
    public static final int ACTION_TYPE_EXIT = 7;

    //Key event codes
    public static final int KEY_EVENT_PRESS = 0;
    public static final int KEY_EVENT_RELEASE = 1;
    public static final int KEY_EVENT_REPEAT = 2;
    public static final int KEY_EVENT_UNPRESS = 3;
    public static final int KEY_EVENT_NONE = -1;
    /**
     * How long the intro stays on screen, in milliseconds, before updateLoadingState moves to the
     * menu by itself.
     */
    private static final long DELAY_INTRO_SHOW = 2000;

    //  Controller state machine internal state 
    public boolean trialExpired = false;
    public boolean firstLaunch = true;
    public int gameState = 0;
    public long startIntroTime = 0;
    public boolean pressItem = false;
    /**
     * When set, run switches to STATE_MENU on the first pass where menuStateEnabled holds, then
     * clears the flag.
     */
    public boolean menuStateWaiting = false;
    /**
     * One static ButtonController serves every screen, and initTouchables refills it on each state
     * change.
     */
    public static ButtonController buttonController = new ButtonController();
    public Menu mainMenu;
    public boolean makeMenu = true;
    public boolean running = true;
    public static Game gameModel;
    /**
     * my implementation instance
     */
    public static Controller CONTROLLER = null;
    /**
     * Changed after construction only through setState, so the entry work for a state always runs.
     */
    private int state;
    /**
     * modelLock serializes processKeyEvent calls. stateLock guards state changes and is waited on
     * during loading.
     */
    public static Object modelLock = new Object();
    public static Object stateLock = new Object();
    /**
     * Sub-state of the loading sequence. It starts at STATE_LOADING_WAIT_LOGO (0) and moves on to
     * SHOW_LOGO, then FINISH. setState(STATE_INTRO) sets it to STATE_INTRO.
     */
    public static int state_loading = 0;
    public AudioManager audioManager;
    ///////////////////Control codes///////////////////
    public final static int CONTROL_UP = 0;

    public final static int CONTROL_DOWN = 1;
    public final static int CONTROL_LEFT = 2;
    public final static int CONTROL_RIGHT = 3;

    public final static int CONTROL_BACK = 4;

    public final static int CONTROL_SOFT_LEFT = 5;
    public final static int CONTROL_SOFT_RIGHT = 6;

    public final static int CONTROL_ACTION_DOWN = 7;

    public final static int CONTROL_UP_LEFT = 8;
    public final static int CONTROL_UP_RIGHT = 9;
    public final static int CONTROL_DOWN_LEFT = 10;
    public final static int CONTROL_DOWN_RIGHT = 11;

    public final static int CONTROL_UNDEF = 13;

    public final static int CONTROL_ACTION = 23;
    public final static int CONTROL_ACTION_TOUCH = 100;

    /**
     * Each set gives the action for three slots, indexed by the actionType argument of
     * processCurrentAction. getMenuActionsNames returns their labels in the same order.
     */
    public final static int[] ACTIONSET_OK = {Controller.ACTION_TYPE_OK,
            Controller.ACTION_TYPE_NONE, Controller.ACTION_TYPE_NONE};
    public final static int[] ACTIONSET_OK_EXIT = {Controller.ACTION_TYPE_OK,
            Controller.ACTION_TYPE_NONE, Controller.ACTION_TYPE_EXIT};
    public final static int[] ACTIONSET_OK_BACK = {Controller.ACTION_TYPE_OK,
            Controller.ACTION_TYPE_NONE, Controller.ACTION_TYPE_BACK};
    public final static int[] ACTIONSET_BACK = {Controller.ACTION_TYPE_NONE,
            Controller.ACTION_TYPE_NONE, Controller.ACTION_TYPE_BACK};
    public final static int[] ACTIONSET_NONE = {Controller.ACTION_TYPE_NONE,
            Controller.ACTION_TYPE_NONE, Controller.ACTION_TYPE_NONE};
    public final static int[] ACTIONSET_MENU = {Controller.ACTION_TYPE_NONE,
            Controller.ACTION_TYPE_MENU, Controller.ACTION_TYPE_NONE};
    public final static int[] ACTIONSET_OK_MENU = {Controller.ACTION_TYPE_OK,
            Controller.ACTION_TYPE_NONE, Controller.ACTION_TYPE_MENU};

    private int[] currentActions;
    private long lastUpdateTime;

    /**
     * Construct class instance
     */
    public Controller() {
        // Published first, so CONTROLLER is already set when the Menu and Game are built.
        // Main.MAIN must already exist for the AudioManager lookup.
        CONTROLLER = this;
        state = STATE_INIT;
        mainMenu = new Menu(7);
        gameModel = new Game();
        audioManager = (AudioManager) Main.MAIN.getSystemService(Context.AUDIO_SERVICE);
    }

    //  Controller internal state methods
    public int getState() {
        return state;
    }

    public void setState(int newstate) {
        synchronized(stateLock) {
            // Entering the intro asks the VM for a garbage collection before the state changes.
            if (newstate == STATE_INTRO) System.gc();
            state = newstate;

            switch (newstate) {
                case STATE_LOADING: {
                    GameView.artLoader.startLoadArt();
                    break;
                }
                case STATE_MENU: {
                    // The banners come with the first menu, whether the intro timed out or was
                    // skipped by a tap or key.
                    Main.MAIN.getView().addBannerView();
                    Main.MAIN.getView().addTzView();
                    Main.MAIN.getView().showBanners();
                    GameView.VIEW.createMenuAnimation();
                    break;
                }
                case STATE_GAME: {
                    mainMenu.stackPointer = 0;
                    Main.MAIN.getView().hideBanners();
                    break;
                }
                case STATE_GAME_OVER: {
                    gameModel.removeSaves();
                    GameView.VIEW.createMenuAnimation();
                    break;
                }
                case STATE_INTRO: {
                    state_loading = STATE_INTRO;
                    startIntroTime = System.currentTimeMillis();
                    break;
                }
                // Exiting finishes the activity and returns early, so no touch buttons are rebuilt
                // and no waiter is notified.
                case STATE_EXIT: {
                    Main.MAIN.finish();
                    return;
                }
            }
            // Rebuild the touch buttons for the new state, then wake updateLoadingState if it is
            // blocked on stateLock waiting for load progress.
            initTouchables();
            stateLock.notifyAll();
        }
    }

    //  Main thread starts here
    public void run() {
        // Each pass hands processUpdate the milliseconds since the previous pass, redraws when the
        // view is shown, then applies any deferred switch to the menu. The loop repeats until
        // running is cleared.
        lastUpdateTime = System.currentTimeMillis();
        while (running) {
            long current = System.currentTimeMillis();
            processUpdate(current, current - lastUpdateTime);
            lastUpdateTime = current;

            if (GameView.VIEW != null && GameView.VIEW.isShown) {
                GameView.VIEW.doDraw();
            }
            // A deferred menu switch waits until the AI is idle and no clip animation runs. For
            // example, a flag set mid-animation takes effect on the first pass after the animation
            // ends.
            if (menuStateWaiting && menuStateEnabled()) {
                setState(STATE_MENU);
                menuStateWaiting = false;
            }
        }
        // Leaving the loop ends the app through Main.
        Main.MAIN.exit();
    }

    public boolean menuStateEnabled() {
        // GameView.VIEW must be non-null here.
        return !gameModel.thinkingAI && !GameView.VIEW.clipManager.isAnimating();
    }

    /**
     * actionType is a slot index from 0 to 2 into the current action set, so setCurrentActions
     * must have run first. For example, with ACTIONSET_OK_BACK, slot 2 sends ACTION_TYPE_BACK to
     * processAction.
     */
    public void processCurrentAction(int actionType) {
        processAction(currentActions[actionType]);
    }

    /**
     * Only the menu and the intro react. In the menu the action goes to mainMenu, and in the intro
     * any action skips straight to the menu. Every other state drops it.
     */
    public void processAction(int action) {
        switch (state) {
            case STATE_MENU: {
                mainMenu.processAction(action);
                break;
            }
            case STATE_INTRO: {
                setState(STATE_MENU);
                break;
            }
            case STATE_LOADING:
            default:
                break;
        }
    }

    public String[] getMenuActionsNames() {
        // Labels keep slot order. For example, ACTIONSET_OK_MENU gives the names at indexes 1, 0
        // and 4 of STRA_ACTIONS.
        String[] actions = new String[currentActions.length];
        for (int i = 0; i < currentActions.length; i++) {
            actions[i] = getActionName(currentActions[i], 0);
        }
        return actions;
    }


    public final String getActionName(int action, int access) {
        // The string array is read on each call and indexed by action type, so its entries must
        // follow ACTION_TYPE_NONE to ACTION_TYPE_EXIT (0 to 7) in order.
        String[] actionsNames = Main.getStringArrayFromR(R.array.STRA_ACTIONS);
        return actionsNames[action];
    }

    public void setCurrentActions(int[] actions) {
        this.currentActions = actions;
    }

    public int[] getCurrentActions() {
        return currentActions;
    }

    private void processUpdate(long current, long diff) {
        // Only STATE_GAME, STATE_LOADING and STATE_INTRO do per-pass work, and the loading and
        // intro screens share updateLoadingState.
        switch (state) {
            case STATE_GAME: {
                updateGameModel(diff);
                break;
            }
            case STATE_LOADING:
            case STATE_INTRO: {
                updateLoadingState(current, diff);
                break;
            }
            case STATE_MENU:
            default:
                break;
        }
    }


    private final void updateGameModel(long diff) {
    }

    private void updateLoadingState(long current, long diff) {
        // The lock must be held for the stateLock.wait below. setState called from here re-enters
        // it, which Java allows for the same thread.
        synchronized (stateLock) {
            try {
                switch (state_loading) {
                    case STATE_LOADING_WAIT_LOGO: {
                        // Polled on each pass until the view reports the logo ready.
                        if (GameView.VIEW.isLogoReady()) {
                            state_loading = STATE_LOADING_SHOW_LOGO;
                        }
                        break;
                    }

                    case STATE_LOADING_SHOW_LOGO: {
                        // Until art loading reports exactly 100, the loop thread blocks here, and
                        // a setState call's notifyAll wakes it to check again. At 100 it moves to
                        // STATE_LOADING_FINISH and then waits for an action key.
                        if (GameView.artLoader.loadProgress == 100) {
                            state_loading = STATE_LOADING_FINISH;
                        } else stateLock.wait();
                        break;
                    }
                    case STATE_INTRO: {
                        // Say the intro started at time t. A pass at t+1999 does nothing, and one
                        // at t+2000 or later switches to the menu.
                        if (current - startIntroTime >= DELAY_INTRO_SHOW) {
                            setState(STATE_MENU);
                        }
                        break;
                    }
                }
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Maps an Android key code to a control code.
     */
    public final static int getControlCode(int keyCode, KeyEvent keyEvent) {
        // Known keys map to CONTROL codes. Any other key, such as a volume key, passes through as
        // its raw Android key code, so raw codes and control codes share one number space in
        // processKeyEvent.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ALT_LEFT:
                return CONTROL_BACK;
            case KeyEvent.KEYCODE_DPAD_UP:
                return CONTROL_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return CONTROL_DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return CONTROL_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return CONTROL_RIGHT;
            case KeyEvent.KEYCODE_SOFT_LEFT:
                return CONTROL_SOFT_LEFT;
            case KeyEvent.KEYCODE_SOFT_RIGHT:
                return CONTROL_SOFT_RIGHT;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return CONTROL_ACTION;
            default:
                return keyCode;
        }
    }

    /**
     * Dispatches a control code to the handler of the current state.
     * Press events are ignored; volume keys are always handled.
     *
     * @param code control code
     */
    public final void processKeyEvent(int code, int eventType) {
        synchronized (modelLock) {
            // Checked before the press filter: the volume steps once, on the key's press, and its
            // release goes no further either.
            if (eventType != KEY_EVENT_PRESS
                    && (code == KeyEvent.KEYCODE_VOLUME_UP || code == KeyEvent.KEYCODE_VOLUME_DOWN)) return;
            // Volume presses step the music volume and stop here. For any other code this returns
            // false and falls through.
            if (processVolumeKeyEvent(code)) return;
            // Presses of other codes are dropped, and every other event type goes to the handler
            // for the current state.
            if (eventType != KEY_EVENT_PRESS) {
                switch (state) {
                    case STATE_GAME: {
                        gameModel.keyPressed(code);
                        break;
                    }
                    case STATE_MENU: {
                        mainMenu.processKeyEvent(code, eventType);
                        break;
                    }
                    case STATE_GAME_OVER: {
                        // On the game-over screen, a direction or centre key starts the score
                        // check.
                        if (code == CONTROL_RIGHT || code == CONTROL_LEFT ||
                                code == CONTROL_UP || code == CONTROL_DOWN || code == CONTROL_ACTION)
                            checkHighScores();
                        break;
                    }
                    case STATE_SCORES: {
                        // Left, right or a touch release leaves the scores screen for the
                        // trial-expired menu.
                        if (code == CONTROL_RIGHT || code == CONTROL_LEFT || code == CONTROL_ACTION_TOUCH) {
                            Menu.MENU.switchMenu(Menu.MENU_TRIAL_EXPIRED);
                            CONTROLLER.setState(STATE_MENU);
                            GameView.VIEW.createTrialButtons();
                        }
                        break;
                    }
                    case STATE_INTRO: {
                        setState(STATE_MENU);
                        break;
                    }
                    case STATE_LOADING: {
                        // Loading ends only when the art has finished loading (sub-state FINISH)
                        // and an action key or touch release arrives.
                        if ((code == CONTROL_ACTION || code == CONTROL_ACTION_TOUCH) && state_loading == STATE_LOADING_FINISH) {
                            setState(STATE_INTRO);
                        }
                        break;
                    }
                    case STATE_LOADING_FINISH:
                    default:
                        break;
                }
            }// processKeyEvent
        }
    }

    /**
     * Returns true for either volume key even when the volume is already at its limit, so that key
     * goes no further. Each step is one unit, clamped to 0..max; for example, 15 of a maximum 15
     * stays 15.
     */
    public boolean processVolumeKeyEvent(int code) {
        boolean processed = true;
        if (code == KeyEvent.KEYCODE_VOLUME_UP) {
            int cur = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (cur < max) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, cur + 1, AudioManager.FLAG_PLAY_SOUND);
            }
        } else if (code == KeyEvent.KEYCODE_VOLUME_DOWN) {
            int cur = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (cur > 0) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, cur - 1, AudioManager.FLAG_PLAY_SOUND);
            }
        } else processed = false;
        return processed;
    }

    private void checkHighScores() {
        gameModel.removeSaves();
        // The table must be ordered highest score first, since only its last entry is compared.
        User[] users = GameView.VIEW.highScores.users;
        // Games the computer won and two-player games record no score.
        if (gameModel.gameState != Game.GAME_OVER_WIN_RED && gameModel.typeOfGame != Game.GAME_HOTSIT) {
            // The score is the chip-count margin; for example, blue 40 and red 25 give 15. Only a
            // score strictly above the lowest entry enters the table, so a tie does not.
            byte winScores = (byte) Math.abs(gameModel.numChipBlue - gameModel.numChipRed);
            int i = users.length - 1;
            if (winScores > users[i].score) {
                users[i] = new User("Player", winScores);
                int place = i;
                // One bottom-up pass of swaps moves the new entry up to its place. With scores 30,
                // 20, 10 and a new 25, slot 2 becomes 25, swaps with 20 and stops below 30, so
                // place is 1.
                while (i > 0) {
                    if (users[i].score > users[i - 1].score) {
                        place = i - 1;
                        User tmp = users[i - 1];
                        users[i - 1] = users[i];
                        users[i] = tmp;
                    }
                    i--;
                }
                // A new entry opens the registration form for its row. Otherwise the scores menu
                // is shown.
                CONTROLLER.setState(STATE_SCORES);
                Main.MAIN.showRegForm(place);
            } else {
                Menu.MENU.switchMenu(Menu.MENU_SCORES);
                CONTROLLER.setState(STATE_SCORES);
            }
        } else {
            Menu.MENU.switchMenu(Menu.MENU_SCORES);
            CONTROLLER.setState(STATE_SCORES);
        }
    }

    public void startGame(byte type, byte typeAI, boolean startNew) {
        gameModel.init(type, typeAI, startNew);
        gameModel.start();
    }

    public String toString() {
        return "Controller state- " + state;
    }

    /**
     * Process touch events on the screen
     */
    public boolean onTouch(View v, MotionEvent me) {
        // On the game-over screen, any touch event first runs the score check.
        if (state == Controller.STATE_GAME_OVER) {
            checkHighScores();
        }

        buttonController.onTouch(me);
        pressItem = true;
        if (state == STATE_MENU) {
            // In the menu, a touch that is not on a button hides the keyboard selection by parking
            // currentIndex in tmpIndex, and the touch-up puts it back. onRelease clears the
            // pressed button, so every touch-up takes both branches and ends with the saved index
            // restored.
            if (buttonController.getPressedButton() == null && mainMenu.currentIndex != -1) {
                mainMenu.tmpIndex = mainMenu.currentIndex;
                mainMenu.currentIndex = -1;
            }
            if (me.getAction() == MotionEvent.ACTION_UP && mainMenu.currentIndex == -1) {
                mainMenu.currentIndex = mainMenu.tmpIndex;
            }
        }
        try {
            // Each touch callback is held for 40 ms before returning true, which consumes the
            // event.
            Thread.sleep(40);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Replaces the shared button set for the current state. The scores screen keeps whatever
     * buttons exist. States with no case, such as init, game over and level intro, are left with
     * none.
     */
    public void initTouchables() {
        switch (state) {
            case STATE_SCORES: {
                break;
            }
            case STATE_MENU: {
                mainMenu.createTouchable();
                break;
            }
            case STATE_INTRO: {
                mainMenu.createTouchableScreen();
                break;
            }
            case STATE_GAME: {
                GameView.VIEW.createTouchable();
                mainMenu.createTouchableActions();
                break;
            }
            case STATE_LOADING: {
                mainMenu.createTouchableActions();
                break;
            }
            default:
                buttonController.removeAllButtons();
        }
    }

    /**
     * Every key event is consumed. ACTION_DOWN becomes a press and ACTION_UP a release, and other
     * key actions are dropped once the pointer flag is set.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        GameView.showPointer = true;
        keyCode = getControlCode(keyCode, event);
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN: {
                processKeyEvent(keyCode, KEY_EVENT_PRESS);
                break;
            }
            case KeyEvent.ACTION_UP: {
                processKeyEvent(keyCode, KEY_EVENT_RELEASE);
                break;
            }
        }
        return true;
    }
}

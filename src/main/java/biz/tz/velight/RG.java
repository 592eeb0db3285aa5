/*
 * Holds the app's shared static state: sprite and font fields, sound ids and playback, a timed
 * sound queue, and the sound and vibration options. Each load method fills its own group of fields
 * through Main and advances GameView.artLoader in steps of 3. initSounds registers every sound
 * once in a PlayersPool, and playSound then plays them by constant. Both are gated by SOUND_ON,
 * which saveOptions and loadOptions keep in SharedPreferences.
 */
package biz.tz.velight;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;

import biz.tz.velight.controller.Controller;
import biz.tz.velight.model.PlayersPool;
import biz.tz.velight.view.GameView;
import biz.tz.velight.view.TzView;
import biz.tz.velight.view.util.FixedFont;
import biz.tz.velight.view.util.ImageSprite;

import java.util.Timer;

public class RG {
    public static Main context;
    public static final byte maxChips = 61;
    public static short SCREEN_WIDTH = 320;
    public static short SCREEN_HEIGHT = 464;
    public static MediaPlayer mediaPlayer;
    public static boolean alreadyLoaded = false;
    
    public static void setContext(Main context) {
        RG.context = context;
    }
    
    /**
     * Fills the border, scroll, button and drop sprites. The two scroll bars are 125 by 10 scaled
     * copies of progress and progressEmpty, so those fields must already hold sprites before this
     * runs. An exception ends the rest of the block without notice, and fields assigned before it
     * keep their sprites.
     */
    public static void loadStartMidletResources() {
        try {
            RG.border = Main.getImageSpriteArray(R.xml.border);
            // These three calls advance the loader by 9 in total after the border sprites are in.
            GameView.artLoader.updateProgress(3);
            GameView.artLoader.updateProgress(3);
            GameView.artLoader.updateProgress(3);
            
            RG.scroll = progress.createScaledCopy(125, 10);
            RG.scrollBg = progressEmpty.createScaledCopy(125, 10);
            GameView.artLoader.updateProgress(3);
            GameView.artLoader.updateProgress(3);
            
            RG.button = Main.getImageSprite(R.xml.button);
            GameView.artLoader.updateProgress(3);
            RG.dropBig = Main.getImageSprite(R.xml.drop_big);
            GameView.artLoader.updateProgress(3);
            RG.dropSmall = Main.getImageSprite(R.xml.drop_small);
            GameView.artLoader.updateProgress(3);
        } catch (Exception e) {
        }
    }
    
    /**
     * Loads the illustration and an 80 by 80 scaled copy of it, then the tree menu and drop
     * sprites. Progress advances by 12 in total over the four calls.
     */
    public static void loadInrtoResources() {
        try {
            GameView.artLoader.updateProgress(3);
            RG.ill = Main.getImageSprite(R.xml.ill);
            // smallIll is derived from ill, so it can only be made after the line above succeeds.
            smallIll = RG.ill.createScaledCopy(80, 80);
            GameView.artLoader.updateProgress(3);
            GameView.artLoader.updateProgress(3);
            treeMenuLeft = Main.getImageSprite(R.xml.tree_menu_left);
            treeMenuRight = Main.getImageSprite(R.xml.tree_menu_right);
            introDrop = Main.getImageSprite(R.xml.intro_drops);
            menuDrop = Main.getImageSpriteArray(R.xml.menu_drops);
            GameView.artLoader.updateProgress(3);
        } catch (Exception e) {
        }
    }
    
    /**
     * Loads the menu background, pointer, selection and arrow sprites, then one bitmap per id in
     * TzView.addsIds, and finally the banner stripe. Progress advances by 9 in total.
     */
    public static void loadMenuResources(Resources res) {
        try {
            backgroundMenu = Main.getImageSprite(R.xml.menu_background);
            GameView.artLoader.updateProgress(3);    
            menuPointer = Main.getImageSprite(R.xml.menu_pointer);
            menuSelect = Main.getImageSpriteArray(R.xml.menu_select);
            GameView.artLoader.updateProgress(3);
            menu = Main.getImageSpriteArray(R.xml.menu);
            arrow = Main.getImageSprite(R.xml.arrow);     
            GameView.artLoader.updateProgress(3);
            // tzSprite is sized to TzView.addsIds and filled in the same order, so index i of both
            // arrays refers to the same image.
            tzSprite = new Bitmap[TzView.addsIds.length];
            for (int i = 0; i < TzView.addsIds.length; i++) {
                tzSprite[i] = Main.getBitmap(TzView.addsIds[i]);
            }
            bannerStripe = Main.getImageSprite(R.xml.banner_stripe);
        } catch (Exception e) {
        }     
    }
    
    /**
     * Builds the three fonts, then the field, pointer, chip, cell, score, animation and winner
     * sprites. Progress advances 16 times by 3, so by 48 in total.
     */
    public static void loadGameResources(Resources res) {
        try {
            // The red and blue fonts share the numbers drawable and differ only in their XML
            // layout.
            RG.redFont = new FixedFont(R.drawable.numbers, R.xml.font_red);
            RG.blueFont = new FixedFont(R.drawable.numbers, R.xml.font_blue);
            RG.largeFont = new FixedFont(R.drawable.font_yellow, R.xml.font_large);
            
            RG.fieldGame = Main.getImageSprite(R.xml.game_field);
            GameView.artLoader.updateProgress(3);
            RG.pointerRed = Main.getImageSprite(R.xml.game_pointer_red);
            RG.pointerBlue = Main.getImageSprite(R.xml.game_pointer_blue);
            RG.pointerBlueTurn = Main.getImageSprite(R.xml.game_pointer_blue_turn);
            RG.pointerRedTurn = Main.getImageSprite(R.xml.game_pointer_red_turn);
            GameView.artLoader.updateProgress(3);
            RG.chipRed = Main.getImageSprite(R.xml.game_chip_red);
            GameView.artLoader.updateProgress(3);
            RG.chipGreen = Main.getImageSprite(R.xml.game_chip_green);
            GameView.artLoader.updateProgress(3);
            RG.green = Main.getImageSpriteArray(R.xml.cell_green);
            GameView.artLoader.updateProgress(3);
            RG.yellow = Main.getImageSpriteArray(R.xml.cell_yellow);
            GameView.artLoader.updateProgress(3);
            RG.win = Main.getImageSprite(R.xml.win);
            GameView.artLoader.updateProgress(3);
            RG.scoreBlue = Main.getImageSprite(R.xml.game_score_blue);
            GameView.artLoader.updateProgress(3);
            RG.scoreRed = Main.getImageSprite(R.xml.game_score_red);
            GameView.artLoader.updateProgress(3);
            RG.scoreEmpty = Main.getImageSprite(R.xml.game_score_empty);
            GameView.artLoader.updateProgress(3);
            RG.blueJump = Main.getImageSpriteArray(R.xml.blue_jump);
            GameView.artLoader.updateProgress(3);
            RG.blueAttack = Main.getImageSpriteArray(R.xml.blue_attack);
            GameView.artLoader.updateProgress(3);
            RG.redJump = Main.getImageSpriteArray(R.xml.red_jump);
            GameView.artLoader.updateProgress(3);
            RG.redAttack = Main.getImageSpriteArray(R.xml.red_attack);
            RG.redWinJump = Main.getImageSpriteArray(R.xml.win_jump_red);
            RG.blueWinJump = Main.getImageSpriteArray(R.xml.win_jump_blue);
            RG.redSplash = Main.getImageSpriteArray(R.xml.splash_red);
            RG.blueSplash = Main.getImageSpriteArray(R.xml.splash_blue);
            GameView.artLoader.updateProgress(3);
            GameView.artLoader.updateProgress(3);
            RG.winnerRed = Main.getImageSprite(R.xml.winner_red);
            RG.winnerBlue = Main.getImageSprite(R.xml.winner_blue);
            GameView.artLoader.updateProgress(3);
        } catch (Exception e) {
            
        }
    }
    
    public static FixedFont FONT_HEAD;
    public static FixedFont FONT_CURRENT;
    public static final byte STYLE_HEAD = 0;
    public static final byte STYLE_CURRENT = 1;
    public static final byte STYLE_SELECT = 2;
    public static final byte STYLE_INSTRUCTION = 3;
    
    public static Timer timer = new Timer();
    public static final byte SOUND_SELECT = 0;
    public static final byte SOUND_JUMP_BLUE = 1;
    public static final byte SOUND_JUMP_RED = 2;
    public static final byte SOUND_CLONE_RED = 3;
    public static final byte SOUND_ATTACK_BLUE = 4;
    public static final byte SOUND_ATTACK_RED = 5;
    public static final byte SOUND_WIN = 6;
    public static final byte SOUND_LOSE = 7;
    public static final byte SOUND_CLONE_BLUE = 8;
    
    public static ImageSprite[] border;
    public static ImageSprite progress, scroll, scrollBg, progressEmpty, logo, ill, smallIll;
    public static ImageSprite menuPointer, button, title;
    public static ImageSprite backgroundMenu, treeMenuLeft, treeMenuRight, bannerStripe;
    public static ImageSprite[] menuDrop, menuSelect, menu;
    public static ImageSprite fieldGame, pointerRed, pointerBlue, pointerBlueTurn, pointerRedTurn, 
        chipRed, chipGreen, scoreBlue, scoreRed, scoreEmpty, win, introDrop, dropBig, dropSmall, winnerRed, winnerBlue;
    public static ImageSprite[] green, yellow, blueJump, redJump, blueAttack, redAttack, redWinJump, blueWinJump,
        redSplash, blueSplash;

    public static ImageSprite arrow;
    public static Bitmap[] tzSprite;
    public static FixedFont redFont, blueFont, largeFont;
    
    static PlayersPool playersPool;
    /**
     * Registers the sound for each id from 0 through 8, which covers every SOUND_ constant. It
     * needs Controller.CONTROLLER.audioManager to exist, and it must run before playSound with
     * sound on, because playersPool stays null until then.
     */
    public static void initSounds() {
        playersPool = new PlayersPool(Controller.CONTROLLER.audioManager);
        for (int i = 0; i <= 8; i ++) {
            playersPool.initSound(Main.MAIN, getSound(i));
        }
    }
    
    public static void playSound(int sound) {
        // With sound off, this returns before touching playersPool.
        if (!SOUND_ON) {
            return;
        }
        playersPool.playSound(getSound(sound));
    }
    
    /**
     * Maps a SOUND_ constant to its raw resource id. SOUND_SELECT and any unknown value both fall
     * to the default, so getSound(42) returns R.raw.select.
     */
    public static int getSound(int sound) {
        switch (sound) {
        case SOUND_ATTACK_BLUE:       return R.raw.kletka_attack;
        case SOUND_ATTACK_RED:        return R.raw.vir_attack;
        case SOUND_CLONE_BLUE:        return R.raw.kletka_clone;
        case SOUND_CLONE_RED:         return R.raw.vir_clone;
        case SOUND_JUMP_BLUE:         return R.raw.kletka_jump;
        case SOUND_JUMP_RED:          return R.raw.vir_jump;
        case SOUND_LOSE:              return R.raw.lose;
        case SOUND_WIN:               return R.raw.win;
        default: return R.raw.select;
        }
    }
    
    /**
     * Stops only the mediaPlayer field, not sounds started through playersPool.
     */
    public static void stopSound() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }
    
    public static short DELAY_PLAY = 100;
    public static String OPTIONS_STORE = "VirusExpansionOptions";
    
    private static byte count = 6;
    /**
     * Holds one slot per queue value, indexed by the entries of soundStack. timer adds these
     * values to millisecond clock times, so they are durations in milliseconds.
     */
    public static short[] playersLength = new short[count];
    public static long playerStartTime = 0;
    public static int currentDuration = 0;
    public static boolean SOUND_ON = true;
    public static boolean VIBRATION_ON = true;

    /**
     * Works as a queue whose slot 1 is the current entry; -1 marks an emptied slot.
     */
    private static byte[] soundStack = new byte[]{0, 1, 1, 1, 1, 1};
    private static byte soundStackIndex = 1;
    private static boolean soundStart = false;
    private static boolean timerBusy = false;
    private static long soundTime = System.currentTimeMillis();
    
    // Shifts the sound queue once the current sound and a 10 second pause have passed.
    public static void timer() {
        // Returns at once if a call is already in progress, so one pass never overlaps another.
        if (timerBusy) {
            return;
        }
        timerBusy = true;
        // Once slot 1 holds -1, the queue is finished and nothing changes any more.
        if (soundStack[1] != -1) {
            // Phase one starts when 10 seconds have passed since soundTime.
            if (!soundStart && soundTime+10*1000 < System.currentTimeMillis()) {
                soundStart = true;
                soundTime = System.currentTimeMillis();
            }
            // Phase two waits for the entry's length plus another 10 seconds. For example, if
            // playersLength[1] is 3000, the shift comes just over 13 seconds after phase one
            // began.
            if (soundStart && soundTime+playersLength[soundStack[1]]+10*1000 < System.currentTimeMillis()) {
                soundStart = false;
                soundTime = System.currentTimeMillis();
                // Each shift moves every entry one slot left. Starting from {0,1,1,1,1,1}, five
                // shifts reach {1,-1,-1,-1,-1,-1}, and then the check above stops the queue.
                for (int i = 0, m = soundStack.length-1; i < m; i++) {
                    soundStack[i] = soundStack[i+1];
                }
                soundStack[soundStack.length-1] = -1;
                // soundStackIndex counts down with each shift but never drops below 1.
                if (soundStackIndex > 1) {
                    soundStackIndex--;
                }
            }
        }
        
        timerBusy = false;
    }
    
    /**
     * Requests a collection, then waits in 20 ms steps while free memory stays under 10000 bytes.
     * It gives up after 50 steps, so about one second at most.
     */
    public static void callGC() {
    	System.gc();
    	int count = 0;
        try {
			while (Runtime.getRuntime().freeMemory() < 10000 && count < 50) {
			    Thread.sleep(20);
			    count++;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }

    public static void saveOptions() {
        // The keys must match those read in loadOptions.
        SharedPreferences settings = Main.MAIN.getSharedPreferences(RG.OPTIONS_STORE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("sound", RG.SOUND_ON);
        editor.putBoolean("vibration", RG.VIBRATION_ON);
        // commit writes the values synchronously before it returns.
        editor.commit();
    }
    
    public static void loadOptions() {
        SharedPreferences settings = Main.MAIN.getSharedPreferences(RG.OPTIONS_STORE, Context.MODE_PRIVATE);
        // Both options default to true when nothing has been saved yet.
        RG.SOUND_ON = settings.getBoolean("sound", true);
        RG.VIBRATION_ON = settings.getBoolean("vibration", true);        
    }
}

/*
 * Plays features of the game as a player would, through taps, keys and typed text sent to the
 * Phone. It then checks the app's state, read by reflection, and the entries the phone adds to
 * Phone.said: sounds, vibrations, screen orientation, opened intents and the end of the process.
 * Most tests start with launch and reach a game through newGame, which taps through the menus, and
 * move, which taps a chip and its target and then settles. lastRedChip and winAgainstComputer edit
 * the live board so that a single move wins.
 */
package biz.tz.velight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import biz.tz.velight.controller.Controller;
import biz.tz.velight.controller.Menu;
import biz.tz.velight.model.Field;
import biz.tz.velight.model.Game;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import phone.Phone;

/** One test a job the game offers, played on the phone stand-in as a player would. */
public class JobsTest extends AppTest {

    private void newGame(String... choice) throws Exception {
        choose("New game");
        choose(choice);
        // Waiting for three blue chips as well as the game state means the wait passes only once
        // the new board is laid out.
        waitFor(() -> state() == Controller.STATE_GAME && number("numChipBlue") == 3, 5000);
    }

    private void move(int x1, int y1, int x2, int y2) throws Exception {
        // The first tap selects the chip and the second picks the target. settle then waits out
        // the animation and, in a one-player game, the computer's reply.
        run("tap " + at(x1, y1), "tap " + at(x2, y2));
        settle();
    }

    /** Empties the board but for a blue chip at (4,8) and a red one at (4,6). */
    private void lastRedChip() {
        for (int x = 0; x < Field.FIELD_SIZE; x++) {
            for (int y = 0; y < Field.FIELD_SIZE; y++) {
                // Every cell with a positive type is cleared. Free cells and cells with negative
                // types are left as they are.
                if (cell(x, y) > 0) {
                    setCell(x, y, Field.FREE);
                }
            }
        }
        setCell(4, 8, Field.CHIP_BLUE);
        setCell(4, 6, Field.CHIP_RED);
        set(game(), "numChipBlue", (byte) 1);
        set(game(), "numChipRed", (byte) 1);
        // Chip counts and move flags do not follow direct cell edits. So the counts are set by
        // hand, and updateTurnForAllChip recomputes every chip's moves for the new layout.
        call(get(game(), "field"), "updateTurnForAllChip");
    }

    /** Wins a one-player game by taking the last red chip and leads on from the winner screen. */
    private void winAgainstComputer() throws Exception {
        newGame("One player", "Normal");
        lastRedChip();
        // Blue copies next to the lone red chip at (4,6) and turns it. Red is left with no chips
        // and the game ends.
        move(4, 8, 4, 7);
        waitFor(() -> state() == Controller.STATE_GAME_OVER, 5000);
        assertEquals(Game.GAME_OVER_WIN_BLUE, number("gameState"));
        waitFor(() -> Phone.said.contains("sound win"), 1000);
        // The pause comes before the tap that leads on from the winner screen. The name entry that
        // follows is reported by the "screen landscape" entry.
        run("wait 500", "tap 160 200");
        waitFor(() -> Phone.said.contains("screen landscape"), 5000);
    }

    private View regForm(int child) {
        // Children of the activity's registration form by index: the tests use 1 as the name field
        // and 2 as its confirm button.
        return ((ViewGroup) call(phone.activity(), "getRegForm")).getChildAt(child);
    }

    private String center(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The view's centre in window coordinates, as the "x y" a tap command takes.
        return (at[0] + v.getWidth() / 2) + " " + (at[1] + v.getHeight() / 2);
    }

    @Test
    public void startShowsLoadingThenIntroAndMenuWithBanner() throws Exception {
        // The Phone is built directly instead of through launch, so the intro state can be caught
        // before the menu.
        phone = new Phone(data.getRoot());
        waitFor(() -> state() == Controller.STATE_INTRO, 15000);
        assertEquals(100, get(app("view.GameView.artLoader"), "loadProgress"));
        for (java.lang.reflect.Field f : phone.process.loadClass("biz.tz.velight.RG").getFields()) {
            // Checks every public static field of RG whose type name mentions ImageSprite,
            // FixedFont or Bitmap, arrays included. Names starting with FONT_ are left out.
            if (f.getType().getName().matches(".*(ImageSprite|FixedFont|Bitmap).*") && !f.getName().startsWith("FONT_")) {
                assertTrue(f.getName(), f.get(null) != null);
            }
        }
        run("tap 160 200");
        // A single tap leaves the intro and goes straight to the menu state.
        assertEquals(Controller.STATE_MENU, state());
        run("wait 300");
        int banner = pixel(160, 470);
        assertTrue(Integer.toHexString(banner), banner == 0xFF16A085 || banner == 0xFFD35400 || banner == 0xFF8E44AD);
    }

    @Test
    public void menuMovesWithKeysAndTapsAndGoesBack() throws Exception {
        launch();
        // Down, down, up leaves the second row selected, index 1. Centre opens it, which must be
        // the options menu.
        run("key down", "key down", "key up");
        assertEquals(1, get(menu(), "currentIndex"));
        run("key center");
        assertEquals(Menu.MENU_OPTIONS, menuId());
        run("key back");
        assertEquals(Menu.MENU_ROOT, menuId());
        choose("Instruction");
        assertEquals(Menu.MENU_INSRUCTION, menuId());
        run("tap 160 410");
        assertEquals(Menu.MENU_ROOT, menuId());
        long t = SystemClock.uptimeMillis();
        // Pressing clears the selection to -1 while the finger is down. Only the release selects,
        // here row 3 under y 100.
        phone.activity().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 100, 0));
        assertEquals(-1, get(menu(), "currentIndex"));
        phone.activity().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 160, 100, 0));
        assertEquals(3, get(menu(), "currentIndex"));
    }

    @Test
    public void onePlayerGameCopiesJumpsFlipsAndTheComputerAnswers() throws Exception {
        launch();
        newGame("One player", "Normal");
        int cells = 0;
        for (byte[] column : board()) {
            for (byte c : column) {
                // Off-board cells have negative types, so counting types of 0 or more gives the
                // playable cells.
                cells += c >= 0 ? 1 : 0;
            }
        }
        assertEquals(RG.maxChips, cells);
        // Selecting the chip at (4,8) marks (4,7) as a one-step target and (4,6) as a two-step
        // target.
        run("tap " + at(4, 8));
        assertEquals(Field.ONE_LEVEL_TURN, cell(4, 7));
        assertEquals(Field.TWO_LEVEL_TURN, cell(4, 6));
        run("tap " + at(4, 7));
        settle();
        // After the copy to (4,7), four red chips as well as four blue show that red also answered
        // with a copy before settle returned.
        assertEquals(4, number("numChipBlue"));
        assertEquals(4, number("numChipRed"));
        assertEquals(Game.TURN_BLUE, number("userTurn"));
        assertTrue(Phone.said.contains("sound kletka_clone"));
        move(4, 7, 4, 5);
        // A jump of two cells leaves its source free and costs no chip.
        assertEquals(Field.FREE, cell(4, 7));
        assertEquals(Field.CHIP_BLUE, cell(4, 5));
        assertTrue(Phone.said.contains("sound kletka_jump"));
        // (5,3) is next to (4,4). The red chip placed there and added to the count gives the next
        // move something to turn. Clearing said keeps only this move's sounds.
        setCell(5, 3, Field.CHIP_RED);
        set(game(), "numChipRed", (byte) (number("numChipRed") + 1));
        Phone.said.clear();
        move(4, 5, 4, 4);
        assertTrue(Phone.said.contains("sound kletka_attack"));
        assertTrue(Phone.said.contains("vibrate [0, 50]"));
        int[] counted = new int[3];
        for (byte[] column : board()) {
            for (byte c : column) {
                // Tallies the board by type. The two chip types index their own slots and every
                // other type goes to slot 0, so the game's counts can be compared with the cells.
                counted[c == Field.CHIP_RED || c == Field.CHIP_BLUE ? c : 0]++;
            }
        }
        assertEquals(counted[Field.CHIP_BLUE], number("numChipBlue"));
        assertEquals(counted[Field.CHIP_RED], number("numChipRed"));
    }

    @Test
    public void pointerMovesByKeysAndReachesTheMenuButton() throws Exception {
        launch();
        newGame("One player", "Hard");
        // The eight downs bring the pointer to a blue chip, and centre selects it so that (4,7) is
        // marked. The short wait lets the mark appear.
        for (int i = 0; i < 8; i++) {
            run("key down");
        }
        run("key center", "wait 100");
        assertEquals(Field.ONE_LEVEL_TURN, cell(4, 7));
        run("key up", "key up", "key center");
        settle();
        assertEquals(Field.CHIP_BLUE, cell(4, 7));
        // Row 22 of the pointer is the menu button's row. Field reports MENU_BUTTON at (8,22),
        // past the board's cells.
        while (number("turnPY") != 22) {
            run("key down");
        }
        run("key center");
        assertEquals(Controller.STATE_MENU, state());
        assertEquals(Menu.MENU_GAME_RESUME, menuId());
    }

    @Test
    public void twoPlayersTakeTurns() throws Exception {
        launch();
        newGame("Two players");
        // With no computer, each move hands the turn to the other side, and both copies leave four
        // chips a side.
        move(4, 8, 4, 7);
        assertEquals(Game.TURN_RED, number("userTurn"));
        move(4, 0, 4, 1);
        assertEquals(Game.TURN_BLUE, number("userTurn"));
        assertEquals(4, number("numChipBlue"));
        assertEquals(4, number("numChipRed"));
    }

    @Test
    public void undoReturnsTheBoard() throws Exception {
        launch();
        newGame("One player", "Normal");
        byte[][] before = board();
        move(4, 8, 4, 7);
        // The tap must roll back both blue's move and the computer's reply, leaving three chips a
        // side, and turn undo off.
        run("tap 45 372");
        assertArrayEquals(before, board());
        assertEquals(3, number("numChipBlue"));
        assertEquals(3, number("numChipRed"));
        assertFalse((Boolean) get(game(), "undoEnabled"));
    }

    @Test
    public void inGameMenuResumesTheGame() throws Exception {
        launch();
        newGame("One player", "Normal");
        move(4, 8, 4, 7);
        byte[][] before = board();
        // The menu key pauses into the resume menu. Centre resumes with the board unchanged, and
        // back returns to the same menu.
        run("key menu");
        assertEquals(Controller.STATE_MENU, state());
        assertEquals(Menu.MENU_GAME_RESUME, menuId());
        run("key center");
        assertEquals(Controller.STATE_GAME, state());
        assertArrayEquals(before, board());
        run("key back");
        assertEquals(Menu.MENU_GAME_RESUME, menuId());
        choose("Resume");
        run("tap 160 410");
        assertEquals(Controller.STATE_MENU, state());
        assertEquals(Menu.MENU_GAME_RESUME, menuId());
    }

    @Test
    public void winnerEntersANameOfThreeToEightCharacters() throws Exception {
        launch();
        winAgainstComputer();
        EditText name = (EditText) regForm(1);
        View ok = regForm(2);
        assertTrue(name.hasFocus());
        // Two characters keep the confirm button disabled and a third enables it. Back closes the
        // keyboard, but the name field stays shown.
        run("type ab");
        assertFalse(ok.isEnabled());
        run("type c", "key back");
        assertTrue(ok.isEnabled());
        assertTrue(name.isShown());
        run("tap " + center(ok));
        waitFor(() -> Phone.said.contains("screen portrait"), 5000);
        Object[] users = (Object[]) get(get(app("view.GameView.VIEW"), "highScores"), "users");
        assertEquals("abc", get(users[0], "name"));
        // The winner takes the empty cells when red is gone, so the score is all 61 playable
        // cells.
        assertEquals((byte) 61, get(users[0], "score"));
    }

    @Test
    public void scoresAreKeptAcrossLaunchesAndLeadToTheTrial() throws Exception {
        launch();
        winAgainstComputer();
        // Centre confirms the name. The scores screen then comes back in portrait, and left from
        // there leads to the trial screen.
        run("type Anna", "key center");
        waitFor(() -> Phone.said.contains("screen portrait"), 5000);
        assertEquals(Controller.STATE_SCORES, state());
        assertEquals(Menu.MENU_SCORES, menuId());
        run("key left");
        assertEquals(Menu.MENU_TRIAL_EXPIRED, menuId());
        // After quitting and launching again, the scores come from storage, with the new winner
        // first of four entries.
        run("quit");
        launch();
        choose("Scores");
        Object[] users = (Object[]) get(get(app("view.GameView.VIEW"), "highScores"), "users");
        assertEquals(4, users.length);
        assertEquals("Anna", get(users[0], "name"));
        assertEquals("SampleStudio", get(users[1], "name"));
    }

    @Test
    public void trialScreenOpensTheBuyAndSiteAddresses() throws Exception {
        launch();
        choose("New game", "Full version");
        // The full-version row opens the market search at once. The test then stays in the same
        // menu to start a two-player game.
        assertTrue(Phone.said.contains("open android.intent.action.VIEW market://search?q=pname:biz.tz.velight.full"));
        choose("Two players");
        lastRedChip();
        move(4, 8, 4, 7);
        waitFor(() -> state() == Controller.STATE_GAME_OVER, 5000);
        // A two-player win goes straight to the scores, with no name entry, and the tap at y 410
        // leads to the trial screen.
        run("wait 300", "tap 160 200");
        assertEquals(Controller.STATE_SCORES, state());
        run("tap 160 410");
        assertEquals(Menu.MENU_TRIAL_EXPIRED, menuId());
        Phone.said.clear();
        // The trial message is wrapped at 140 pixels in the large font, and the buy row is tapped
        // at its middle, three lines below the text, which starts at 60 + 47. For example, 5 lines
        // of height 20 give 107 + 160 - 10 = 257.
        int lines = ((String[]) call(app("RG.largeFont"), "splitString", phone.activity().getString(R.string.trial_msg), 140, false)).length;
        int height = (Integer) get(app("RG.largeFont"), "height");
        run("tap 160 " + (60 + 47 + height * (lines + 3) - height / 2));
        assertTrue(Phone.said.toString(), Phone.said.contains("open android.intent.action.VIEW market://search?q=pname:biz.tz.velight.full"));
        // Centre then opens the site, and back returns to the root menu.
        run("key center");
        assertTrue(Phone.said.contains("open android.intent.action.VIEW http://www.samplestudio.biz"));
        run("key back");
        assertEquals(Menu.MENU_ROOT, menuId());
    }

    @Test
    public void optionsAreStoredAndFollowed() throws Exception {
        launch();
        choose("Options", "Sound");
        // The sound menu opens with row 0 selected. After sound is switched off and vibration too,
        // the choice must be in the shared preferences file, and reopening the menu selects row 1.
        assertEquals(0, get(menu(), "currentIndex"));
        choose("Sound off");
        assertEquals(Menu.MENU_OPTIONS, menuId());
        choose("Vibration", "Vibration off", "Back");
        assertTrue(new String(Files.readAllBytes(new File(phone.activity().getDataDir(),
                "shared_prefs/VirusExpansionOptions.xml").toPath())).contains("name=\"sound\" value=\"false\""));
        choose("Options", "Sound");
        assertEquals(1, get(menu(), "currentIndex"));
        run("key back", "key back");
        Phone.said.clear();
        newGame("One player", "Normal");
        // A red chip next to (4,7) makes the copy turn it, yet no sound or vibrate entry may
        // appear.
        setCell(4, 6, Field.CHIP_RED);
        move(4, 8, 4, 7);
        assertEquals(Field.CHIP_BLUE, cell(4, 6));
        assertFalse(Phone.said.toString(), Phone.said.stream().anyMatch(s -> s.startsWith("sound") || s.startsWith("vibrate")));
    }

    @Test
    public void instructionScrollsByKeysAndDragging() throws Exception {
        launch();
        choose("Instruction");
        String[] text = (String[]) get(menu(), "currentText");
        // Seven lines fit on the screen, so the offset stops at length - 7 however many downs are
        // pressed. One up moves it back by one, and dragging down from y 150 to 300 scrolls back
        // further.
        assertEquals(7, get(menu(), "itemsOnScreen"));
        assertTrue(text.length > 7);
        for (int i = 0; i < text.length; i++) {
            run("key down");
        }
        assertEquals(text.length - 7, get(menu(), "currentOffset"));
        run("key up");
        assertEquals(text.length - 8, get(menu(), "currentOffset"));
        run("drag 100 150 100 300");
        assertTrue((Integer) get(menu(), "currentOffset") < text.length - 8);
    }

    @Test
    public void aboutOpensTheSite() throws Exception {
        launch();
        choose("About");
        assertEquals(Menu.MENU_ABOUT, menuId());
        // A tap on the about screen opens the site.
        run("tap 100 200");
        assertTrue(Phone.said.contains("open android.intent.action.VIEW http://www.samplestudio.biz"));
    }

    @Test
    public void exitAsksThenClosesSavingTheGame() throws Exception {
        launch();
        choose("Exit");
        assertEquals(Menu.MENU_CONFIRM, menuId());
        // "No" on the exit confirmation returns to the root menu. Confirming from a running game
        // finishes the activity and kills the process.
        choose("No");
        assertEquals(Menu.MENU_ROOT, menuId());
        newGame("One player", "Normal");
        move(4, 8, 4, 7);
        run("key menu");
        choose("Exit", "Yes");
        waitFor(() -> !phone.alive, 5000);
        assertTrue(Phone.said.contains("finish"));
        assertTrue(Phone.said.contains("process killed"));
        // The store in the data root names cells as x_y. (4,7) must hold the value written for
        // blue's copy there.
        assertTrue(new String(Files.readAllBytes(new File(data.getRoot(), "VirusExpansionStore.xml").toPath()))
                .contains("name=\"4_7\" value=\"2\""));
    }

    @Test
    public void gameIsSavedAcrossLaunches() throws Exception {
        launch();
        newGame("One player", "Normal");
        move(4, 8, 4, 7);
        byte[][] before = board();
        run("quit");
        launch();
        // A saved game makes the relaunched app open on the resume menu.
        assertEquals(Menu.MENU_GAME_RESUME, menuId());
        choose("Resume");
        assertEquals(Controller.STATE_GAME, state());
        assertArrayEquals(before, board());
        assertEquals(4, number("numChipBlue"));
    }

    @Test
    public void rotationKeepsViewsAndGame() throws Exception {
        launch();
        newGame("One player", "Normal");
        move(4, 8, 4, 7);
        byte[][] before = board();
        // rotate makes a new activity, but getView must return the same view object. The game
        // survives and comes back in the resume menu.
        Object main = phone.activity(), view = call(main, "getView");
        run("rotate");
        assertTrue(Phone.said.contains("screen landscape"));
        assertNotSame(main, phone.activity());
        assertSame(view, call(phone.activity(), "getView"));
        assertEquals(Menu.MENU_GAME_RESUME, menuId());
        choose("Resume");
        assertEquals(Controller.STATE_GAME, state());
        assertArrayEquals(before, board());
    }

    @Test
    public void volumeKeysStepTheMusicVolume() throws Exception {
        launch();
        run("key volup");
        // Each volume key moves the music volume by one, and the last said entry records it.
        assertEquals("volume 1", Phone.said.get(Phone.said.size() - 1));
        run("key voldown");
        assertEquals("volume 0", Phone.said.get(Phone.said.size() - 1));
    }
}

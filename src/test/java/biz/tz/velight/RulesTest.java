/*
 * Checks the parts the feature tests rest on. Most checks build the classes directly; a few run on
 * the launched app through AppTest's reflection. Board tests make a Game, lay out its field and
 * compare cell types and the move flags each Chip keeps after incremental updates with a fresh
 * computation. Separate tests cover the menu stack, touch buttons, sound volume, resource ids,
 * font wrapping, sprite frames and animation. Tests that call launch reach the app's objects by
 * name, because those come from classes the phone's process loaded.
 */
package biz.tz.velight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.view.MotionEvent;
import biz.tz.velight.controller.Button;
import biz.tz.velight.controller.ButtonController;
import biz.tz.velight.controller.Controller;
import biz.tz.velight.controller.Menu;
import biz.tz.velight.model.Chip;
import biz.tz.velight.model.Field;
import biz.tz.velight.model.Game;
import biz.tz.velight.model.PlayersPool;
import biz.tz.velight.view.util.Animation;
import biz.tz.velight.view.util.FixedFont;
import biz.tz.velight.view.util.ImageSprite;
import biz.tz.velight.view.util.ViewDescription;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;

/** The rules the jobs rest on, part by part. */
public class RulesTest extends AppTest {

    private static Game newGame() {
        Game game = new Game();
        // field.init lays out the board. Tests that need a running game call start or init
        // afterwards.
        game.field.init();
        return game;
    }

    /** Each chip's move flags and counts, but the placed one's, equal what a fresh look gives. */
    private static void assertTurnsFresh(Field f, int placedX, int placedY) {
        for (byte x = 0; x < Field.FIELD_SIZE; x++) {
            for (byte y = 0; y < Field.FIELD_SIZE; y++) {
                Chip c = f.field[x][y];
                if ((c.type == Field.CHIP_RED || c.type == Field.CHIP_BLUE) && (x != placedX || y != placedY)) {
                    // The clone keeps the old flags. updateTurnForChip may rewrite the same array,
                    // and comparing it with itself would always pass. Passing -1,-1 as the placed
                    // cell skips no chip.
                    boolean[] kept = c.turn.clone();
                    byte ol = c.turnOL, tl = c.turnTL;
                    f.updateTurnForChip(x, y);
                    assertArrayEquals(x + "," + y, c.turn, kept);
                    assertEquals(x + "," + y, c.turnOL, ol);
                    assertEquals(x + "," + y, c.turnTL, tl);
                }
            }
        }
    }

    /**
     * A snapshot of every cell's type, so a trial move can be checked for being undone completely.
     */
    private static byte[][] types(Field f) {
        byte[][] t = new byte[Field.FIELD_SIZE][Field.FIELD_SIZE];
        for (int x = 0; x < Field.FIELD_SIZE; x++) {
            for (int y = 0; y < Field.FIELD_SIZE; y++) {
                t[x][y] = f.field[x][y].type;
            }
        }
        return t;
    }

    @Test
    public void fieldIsAHexagonOf61CellsWithThreeChipsASideOnItsCorners() {
        Game game = newGame();
        int cells = 0;
        for (Chip[] column : game.field.field) {
            for (Chip c : column) {
                cells += c.type == Field.BG ? 0 : 1;
            }
        }
        assertEquals(RG.maxChips, cells);
        assertEquals(Field.BG, game.field.field[0][3].type);
        assertEquals(Field.BG, game.field.field[8][5].type);
        assertEquals(Field.FREE, game.field.field[4][4].type);
        // Red and blue chips take turns around the hexagon's six corners, three a side.
        for (int[] red : new int[][] {{4, 0}, {8, 4}, {0, 8}}) {
            assertEquals(Field.CHIP_RED, game.field.field[red[0]][red[1]].type);
        }
        for (int[] blue : new int[][] {{0, 4}, {4, 8}, {8, 0}}) {
            assertEquals(Field.CHIP_BLUE, game.field.field[blue[0]][blue[1]].type);
        }
        assertEquals(Field.MENU_BUTTON, game.field.getFieldCellType((byte) 8, (byte) 22));
        assertFalse(game.undoEnabled);
    }

    @Test
    public void moveFlagsFollowCopiesJumpsAndTheComputersTrialMoves() {
        Field f = newGame().field;
        // Each step copies a move by hand: set the target's type, then call
        // updateTurnForAroundChip with the source and target. The incremental update must agree
        // with recomputing every other chip. (4,8) to (4,7) is a copy; (4,7) to (4,5) is a jump of
        // two.
        f.field[4][7].type = Field.CHIP_BLUE;
        f.updateTurnForAroundChip((byte) 4, (byte) 8, (byte) 4, (byte) 7);
        assertTurnsFresh(f, 4, 7);
        f.field[4][7].type = Field.FREE;
        f.field[4][5].type = Field.CHIP_BLUE;
        f.updateTurnForAroundChip((byte) 4, (byte) 7, (byte) 4, (byte) 5);
        assertTurnsFresh(f, 4, 5);

        // Both blue chips are one cell from (4,2), where the computer's trial jump lands.
        f.field[5][2].type = Field.CHIP_BLUE;
        f.field[4][3].type = Field.CHIP_BLUE;
        f.updateTurnForAllChip();
        byte[][] before = types(f);
        // the computer tries a jump from (4,0) to (4,2), which turns (5,2) and (4,3) red
        assertEquals(2, f.invertChipColor((byte) 4, (byte) 2, Field.CHIP_RED, true));
        assertEquals(Field.CHIP_RED, f.field[5][2].type);
        // The jump itself is applied by hand: the source is freed and marked as a jump, and the
        // target turns red. recoilTurnAI must then undo all of it, the turned chips included, and
        // leave every chip's flags as a fresh look gives.
        f.field[4][0].type = Field.FREE;
        f.field[4][0].jump = true;
        f.field[4][2].type = Field.CHIP_RED;
        f.updateTurnForAroundChip((byte) 4, (byte) 0, (byte) 4, (byte) 2);
        f.recoilTurnAI((byte) 4, (byte) 0, (byte) 4, (byte) 2);
        assertArrayEquals(before, types(f));
        assertTurnsFresh(f, -1, -1);

        // Every chip gets both red marks, and updateTurnRedMark must clear them all.
        for (Chip c : f.chips) {
            c.turnRedOL = c.turnRedTL = true;
        }
        f.updateTurnRedMark();
        for (Chip c : f.chips) {
            assertFalse(c.turnRedOL || c.turnRedTL);
        }
    }

    @Test
    public void updateTurnCountsACopyAndEmptiesTheSourceOfAJump() {
        Game game = newGame();
        game.start();
        // sellectChip is the source and turn is the target, which must already hold the mark a
        // selection would have set. The copy to (4,7) keeps (4,8) and takes blue from 3 to 4. The
        // jump from (4,8) to (4,6) moves that chip, so (4,8) is freed and the count stays 4.
        game.sellectChipX = 4;
        game.sellectChipY = 8;
        game.turnX = 4;
        game.turnY = 7;
        game.field.field[4][7].type = Field.ONE_LEVEL_TURN;
        game.updateTurn();
        assertEquals(4, game.numChipBlue);
        assertEquals(Field.CHIP_BLUE, game.field.field[4][8].type);
        game.turnY = 6;
        game.field.field[4][6].type = Field.TWO_LEVEL_TURN;
        game.updateTurn();
        assertEquals(4, game.numChipBlue);
        assertEquals(Field.FREE, game.field.field[4][8].type);
    }

    @Test
    public void undoRestoresTheSavedBoardAndSwitchesSidesOnlyBetweenPlayers() {
        // For both game types, saveField stores the board, then each side gains a chip and the
        // turn passes to red. restoreField must bring back the cells and 3 chips a side. Only the
        // hot-seat game hands the turn back to blue; against the computer it stays red.
        for (byte type : new byte[] {Game.GAME_AI, Game.GAME_HOTSIT}) {
            Game game = newGame();
            game.init(type, Game.DIFFICULTY_NORMAL, false);
            game.start();
            game.field.saveField();
            game.field.field[4][7].type = Field.CHIP_BLUE;
            game.field.field[4][1].type = Field.CHIP_RED;
            game.numChipBlue = 4;
            game.numChipRed = 4;
            game.userTurn = Game.TURN_RED;
            game.restoreField();
            assertEquals(Field.FREE, game.field.field[4][7].type);
            assertEquals(Field.FREE, game.field.field[4][1].type);
            assertEquals(3, game.numChipBlue);
            assertEquals(3, game.numChipRed);
            assertEquals(type == Game.GAME_HOTSIT ? Game.TURN_BLUE : Game.TURN_RED, game.userTurn);
            assertFalse(game.undoEnabled);
        }
    }

    /** Fills every playable cell with the given colour, but for the listed cells. */
    private void fill(int colour, int... listedCells) {
        for (int x = 0; x < Field.FIELD_SIZE; x++) {
            for (int y = 0; y < Field.FIELD_SIZE; y++) {
                // Negative types are off the board and stay as they are.
                if (cell(x, y) >= 0) {
                    setCell(x, y, colour);
                }
            }
        }
        // listedCells is read three at a time as x, y and type. For example, 4, 4, CHIP_BLUE puts
        // one blue chip at the centre.
        for (int i = 0; i < listedCells.length; i += 3) {
            setCell(listedCells[i], listedCells[i + 1], listedCells[i + 2]);
        }
    }

    private void endTurn(int blue, int red, int side) {
        set(game(), "numChipBlue", (byte) blue);
        set(game(), "numChipRed", (byte) red);
        set(game(), "userTurn", (byte) side);
        set(game(), "gameState", Game.GAME_RUN);
        set(game(), "numInvert", (byte) 1);
        // rendInvert with one inversion pending is the path that ends a move. The game then
        // decides from the cells and counts whether it is over or passes on.
        call(game(), "rendInvert");
    }

    @Test
    public void gameEndsFullGoneOrStuckAndTheLeaderTakesTheEmptyCells() throws Exception {
        launch();
        call(get(game(), "field"), "init");
        // A full board ends in red's favour. A board with no red chips ends for blue, who takes
        // the 59 empty cells for 61. If only red can reach the one empty cell, blue is stuck: red
        // wins and takes it for 60. With red to move on that same board, play goes on and the
        // computer starts thinking.
        fill(Field.CHIP_RED, 4, 4, Field.CHIP_BLUE);
        endTurn(1, 60, Game.TURN_BLUE);
        assertEquals(Game.GAME_OVER_WIN_RED, number("gameState"));
        assertEquals(60, number("numChipRed"));

        fill(Field.FREE, 4, 4, Field.CHIP_BLUE, 5, 5, Field.CHIP_BLUE);
        endTurn(2, 0, Game.TURN_RED);
        assertEquals(Game.GAME_OVER_WIN_BLUE, number("gameState"));
        assertEquals(61, number("numChipBlue"));

        fill(Field.CHIP_RED, 0, 4, Field.CHIP_BLUE, 8, 4, Field.FREE);
        endTurn(1, 59, Game.TURN_BLUE);
        assertEquals(Game.GAME_OVER_WIN_RED, number("gameState"));
        assertEquals(60, number("numChipRed"));

        fill(Field.CHIP_RED, 0, 4, Field.CHIP_BLUE, 8, 4, Field.FREE);
        endTurn(1, 59, Game.TURN_RED);
        assertEquals(Game.GAME_RUN, number("gameState"));
        assertTrue((Boolean) get(game(), "thinkingAI"));
    }

    @Test
    public void savedGameLoadsBackAndRemovedSavesAreGone() throws Exception {
        launch();
        Object game = game();
        call(get(game, "field"), "init");
        setCell(4, 7, Field.CHIP_BLUE);
        setCell(4, 1, Field.CHIP_RED);
        for (Object[] v : new Object[][] {{"numChipBlue", 4}, {"numChipRed", 4}, {"userTurn", 1}, {"turnPX", 5},
                {"turnPY", 7}, {"typeOfGame", 1}, {"difficulty", 2}}) {
            set(game, (String) v[0], (byte) (int) (Integer) v[1]);
        }
        call(game, "saveGame", false);
        // The board and fields are wiped after saveGame, so whatever loadGame brings back must
        // come from the save. The background cell at (0,0) checks that off-board cells return too.
        call(get(game, "field"), "init");
        for (String name : new String[] {"numChipBlue", "numChipRed", "userTurn", "turnPX", "turnPY", "typeOfGame", "difficulty"}) {
            set(game, name, (byte) 0);
        }
        assertTrue((Boolean) call(game, "loadGame"));
        assertEquals(Field.CHIP_BLUE, cell(4, 7));
        assertEquals(Field.CHIP_RED, cell(4, 1));
        assertEquals(Field.BG, cell(0, 0));
        assertEquals(4, number("numChipBlue"));
        assertEquals(4, number("numChipRed"));
        assertEquals(1, number("userTurn"));
        assertEquals(5, number("turnPX"));
        assertEquals(7, number("turnY"));
        assertEquals(1, number("typeOfGame"));
        assertEquals(2, number("difficulty"));
        call(game, "removeSaves");
        // After removeSaves, loadGame reports that there is nothing to load.
        assertFalse((Boolean) call(game, "loadGame"));
    }

    @Test
    public void computerMovesLegallyOnEveryDifficulty() throws Exception {
        launch();
        for (byte difficulty : new byte[] {Game.DIFFICULTY_EASY, Game.DIFFICULTY_NORMAL, Game.DIFFICULTY_HARD}) {
            Object game = game();
            call(game, "init", Game.GAME_AI, difficulty, true);
            call(game, "start");
            // Two extra blue chips, five in all, give the computer chips it could turn. The board
            // is captured before startTurnAI, and the move is read right after the call returns.
            setCell(4, 7, Field.CHIP_BLUE);
            setCell(4, 1, Field.CHIP_BLUE);
            set(game, "numChipBlue", (byte) 5);
            call(get(game, "field"), "updateTurnForAllChip");
            set(game, "userTurn", Game.TURN_RED);
            byte[][] before = board();
            call(game, "startTurnAI");
            int fx = number("sellectChipX"), fy = number("sellectChipY"), tx = number("turnX"), ty = number("turnY");
            // On this grid, the distance is the largest of |dx|, |dy| and |dx+dy|. For example,
            // (4,0) to (4,2) has dx 0, dy 2 and dx+dy 2, so distance 2, a jump; distance 1 is a
            // copy.
            int dx = tx - fx, dy = ty - fy, distance = Math.max(Math.abs(dx), Math.max(Math.abs(dy), Math.abs(dx + dy)));
            assertEquals(Field.CHIP_RED, before[fx][fy]);
            assertEquals(Field.FREE, before[tx][ty]);
            assertTrue(distance == 1 || distance == 2);
            assertEquals(distance == 1 ? 4 : 3, number("numChipRed"));
            before[fx][fy] = distance == 1 ? Field.CHIP_RED : Field.FREE;
            for (int x = 0; x < Field.FIELD_SIZE; x++) {
                for (int y = 0; y < Field.FIELD_SIZE; y++) {
                    assertEquals(difficulty + ": " + x + "," + y, before[x][y], cell(x, y));
                }
            }
        }
    }

    @Test
    public void menuStackWrapsClampsAndScrollsWithinBounds() throws Exception {
        launch();
        Object menu = menu();
        // switchMenu pushes a menu, and back pops it and restores the row that was selected
        // before. A back at the root stays at the root.
        call(menu, "switchMenu", Menu.MENU_OPTIONS);
        call(menu, "processKeyEvent", Controller.CONTROL_DOWN, Controller.KEY_EVENT_RELEASE);
        call(menu, "switchMenu", Menu.MENU_SOUNDS);
        call(menu, "back");
        assertEquals(Menu.MENU_OPTIONS, menuId());
        assertEquals(1, get(menu, "currentIndex"));
        call(menu, "back");
        assertEquals(Menu.MENU_ROOT, menuId());
        call(menu, "back");
        assertEquals(Menu.MENU_ROOT, menuId());

        // Without wrapping, up at row 0 stays at 0 and down stops at the root's last row, 5. With
        // roundabout set, down from 5 wraps to 0 and up from 0 wraps to 5.
        call(menu, "processKeyEvent", Controller.CONTROL_UP, Controller.KEY_EVENT_RELEASE);
        assertEquals(0, get(menu, "currentIndex"));
        for (int i = 0; i < 8; i++) {
            call(menu, "processKeyEvent", Controller.CONTROL_DOWN, Controller.KEY_EVENT_RELEASE);
        }
        assertEquals(5, get(menu, "currentIndex"));
        set(menu, "roundabout", true);
        call(menu, "processKeyEvent", Controller.CONTROL_DOWN, Controller.KEY_EVENT_RELEASE);
        assertEquals(0, get(menu, "currentIndex"));
        call(menu, "processKeyEvent", Controller.CONTROL_UP, Controller.KEY_EVENT_RELEASE);
        assertEquals(5, get(menu, "currentIndex"));

        call(menu, "processItem", 3);
        call(menu, "processKeyEvent", Controller.CONTROL_UP, Controller.KEY_EVENT_RELEASE);
        assertEquals(0, get(menu, "currentOffset"));
        set(game(), "gameState", Game.GAME_RUN);
        for (int i = 0; i < 41; i++) {
            call(menu, "switchMenu", Menu.MENU_ROOT);
        }
        assertEquals(Menu.MENU_GAME_RESUME, menuId());
        assertEquals(0, get(menu, "stackPointer"));
    }

    private static MotionEvent touch(int action, int x, int y) {
        // Down time and event time are both 0, since the controller is driven directly.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void buttonsTakePressReleaseAndSlidesAndAnUndraggableKeepsItsRelease() {
        // Four 10-pixel buttons 10 pixels apart. The third cannot be dragged off and the fourth is
        // hidden. Each event is recorded as id:type.
        ButtonController bc = new ButtonController();
        List<String> events = new ArrayList<>();
        Button a = new Button(new Rect(0, 0, 10, 10), 1);
        Button b = new Button(new Rect(20, 0, 30, 10), 2);
        Button u = new Button(new Rect(40, 0, 50, 10), 3, Button.TYPE_UNDRAGABLE, 0);
        Button hidden = new Button(new Rect(60, 0, 70, 10), 4);
        hidden.hidden = true;
        for (Button button : new Button[] {a, b, u, hidden}) {
            button.setEventListener((button1, type, me) -> events.add(button1.id + ":" + type));
            bc.addButton(button);
        }
        // Press on a, a small move within a, a slide onto b, and a release on b give a's events 1
        // and 5, then b's 1 and 2. clickedButton stays a.
        bc.onTouch(touch(MotionEvent.ACTION_DOWN, 5, 5));
        bc.onTouch(touch(MotionEvent.ACTION_MOVE, 6, 5));
        bc.onTouch(touch(MotionEvent.ACTION_MOVE, 25, 5));
        bc.onTouch(touch(MotionEvent.ACTION_UP, 25, 5));
        assertEquals(List.of("1:1", "1:5", "2:1", "2:2"), events);
        assertSame(a, bc.clickedButton);

        events.clear();
        // The undraggable button keeps the touch when the finger slides onto a, and its release is
        // reported for it, not for a.
        bc.onTouch(touch(MotionEvent.ACTION_DOWN, 45, 5));
        bc.onTouch(touch(MotionEvent.ACTION_MOVE, 5, 5));
        bc.onTouch(touch(MotionEvent.ACTION_UP, 5, 5));
        assertEquals(List.of("3:1", "3:2"), events);

        events.clear();
        // The hidden button gets no events, and clickedButton is cleared.
        bc.onTouch(touch(MotionEvent.ACTION_DOWN, 65, 5));
        bc.onTouch(touch(MotionEvent.ACTION_UP, 65, 5));
        assertEquals(List.of(), events);
        assertNull(bc.clickedButton);
    }

    @Test
    public void soundsFollowTheStreamVolumeAndAnUnplayableTrackIsGivenUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Music stream volume 3 must reach the sound pool as 0.6. SOUND_ON is switched on first.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        RG.SOUND_ON = true;
        PlayersPool pool = new PlayersPool(context, R.raw.select, false, audio);
        pool.playSound();
        ShadowSoundPool speaker = Shadow.extract(get(pool, "soundPool"));
        assertEquals(0.6f, speaker.getResourcePlaybacks(R.raw.select).get(0).leftVolume, 0.001f);

        // the phone plays no music: its players can't be created
        Thread music = new Thread(() -> {
            PlayersPool.playSound(context, R.raw.win, 1);
            PlayersPool.playCircle(context, R.raw.lose);
        });
        music.start();
        music.join(5000);
        assertFalse(music.isAlive());
    }

    @Test
    public void resourcesStandUnderTheIdsThatRHolds() throws Exception {
        for (Class<?> type : R.class.getClasses()) {
            for (java.lang.reflect.Field f : type.getFields()) {
                // Every int in R's nested classes, apart from attr and styleable, must name a
                // resource whose entry name equals the field name.
                if (f.getType() == int.class && !type.getSimpleName().matches("attr|styleable")) {
                    assertEquals(f.getName(), RuntimeEnvironment.getApplication().getResources().getResourceEntryName(f.getInt(null)));
                }
            }
        }
    }

    @Test
    public void fontSplitsTextAtSpacesAndLineBreaksWithinTheWidth() {
        // Main.resources is set before the font is built from its drawable and xml.
        Main.resources = RuntimeEnvironment.getApplication().getResources();
        FixedFont font = new FixedFont(R.drawable.font_yellow, R.xml.font_large);
        int width = font.getStringWidth("one two");
        // A width of exactly "one two" keeps those words together and wraps "three". A line break
        // forces a split even with room to spare. With true, an overlong word is cut into pieces
        // that join back to the word.
        assertArrayEquals(new String[] {"one two", "three"}, font.splitString("one two three", width, false));
        assertArrayEquals(new String[] {"one", "two three"}, font.splitString("one\ntwo three", width + 40, false));
        String[] cut = font.splitString("abcdefghijklmnop", font.getStringWidth("abcdef"), true);
        assertEquals("abcdefghijklmnop", String.join("", cut));
        assertTrue(cut.length > 1);
    }

    @Test
    public void aScaledSpriteShowsItsOwnFrameOfTheSheet() {
        Bitmap sheet = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        Canvas painter = new Canvas(sheet);
        // The sheet is red on the left and blue on the right. The sprite describes the right half,
        // so the scaled copy's centre must be blue, not a colour taken from the sheet's origin.
        painter.drawColor(Color.RED);
        painter.clipRect(10, 0, 20, 10);
        painter.drawColor(Color.BLUE);
        ViewDescription second = new ViewDescription();
        second.x = 10;
        second.width = 10;
        second.height = 10;
        Bitmap screen = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        new ImageSprite(second, sheet).createScaledCopy(20, 20).draw(new Canvas(screen), null, 0, 0);
        assertEquals(Color.BLUE, screen.getPixel(10, 10));
    }

    @Test
    public void animationPlaysItsFramesThenCallsItsListenerOnce() throws Exception {
        // Each getFrame call advances one frame through three sprites. The animation built with
        // true cycles, while the other, with invertEnable, holds on its last frame.
        Animation cycle = new Animation(0, true, 0);
        ImageSprite frame = new ImageSprite(new ViewDescription(), null);
        cycle.setSprites(new ImageSprite[] {frame, frame, frame});
        Animation held = new Animation(0, false, 0);
        held.setSprites(cycle.sprites);
        held.invertEnable = true;
        int[] frames = new int[6], heldFrames = new int[6];
        for (int i = 0; i < 6; i++) {
            frames[i] = cycle.getFrame(null);
            heldFrames[i] = held.getFrame(null);
        }
        assertArrayEquals(new int[] {0, 1, 2, 0, 1, 2}, frames);
        assertArrayEquals(new int[] {0, 1, 2, 2, 2, 2}, heldFrames);

        launch();
        Class<?> type = phone.process.loadClass("biz.tz.velight.view.util.Animation");
        Class<?> listener = phone.process.loadClass("biz.tz.velight.view.util.IAnimationListener");
        Object animation = type.getConstructor(int.class, boolean.class, int.class).newInstance(1, false, 0);
        call(animation, "setSprites", app("RG.blueJump"));
        set(animation, "visible", true);
        int[] calls = {0};
        // The listener proxy is built with the phone's class loader, because the interface must be
        // the one the launched app loaded. It counts every call.
        call(animation, "setListener", Proxy.newProxyInstance(phone.process, new Class<?>[] {listener}, (p, m, a) -> {
            calls[0]++;
            return null;
        }));
        set(game(), "keyPressEnable", false);
        int last = 0;
        // The loop runs until getFrame falls below the last frame drawn, which happens once the
        // animation has ended. The short sleep gives the frames time to advance.
        while ((Integer) call(animation, "getFrame", (Object) null) >= last) {
            last = (Integer) get(animation, "lastFrameDrawn");
            Thread.sleep(2);
        }
        assertEquals(3, last);
        // At its end the animation calls the listener once, hides itself and gives key presses
        // back to the game.
        assertEquals(1, calls[0]);
        assertFalse((Boolean) get(animation, "visible"));
        assertTrue((Boolean) get(game(), "keyPressEnable"));
    }
}

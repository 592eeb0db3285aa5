/*
 * Gives the game tests a running app and reflective access to its state. launch makes a Phone over
 * a JUnit temporary folder and polls until the controller reports the menu state, and quit sends
 * "quit" after each test while the phone is alive. Commands go through run, which demands the
 * reply "ok", and waitFor polls a condition by sending "wait 20" until a deadline. State is read
 * by name: app loads a class through the phone's process class loader and reads a static field,
 * and get, set and call reach private members by walking up the superclasses.
 */
package biz.tz.velight;

import static biz.tz.velight.model.Field.FIELD_SIZE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import biz.tz.velight.controller.Controller;
import biz.tz.velight.model.Game;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import phone.Phone;

/** Runs the game on the phone stand-in and reads its state by name, as the launch loaded it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * A new folder for each test. It is the Phone's data root and also holds screenshots, and
     * JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    protected Phone phone;

    /** Launches the app and waits for its main menu. */
    protected void launch() throws Exception {
        phone = new Phone(data.getRoot());
        // Until the app has made Controller.CONTROLLER, state() returns -1, so the wait keeps
        // polling through startup instead of failing on null.
        waitFor(() -> state() == Controller.STATE_MENU, 15000);
        // the drawing thread that opened the menu goes on to lay out its rows
        run("wait 300");
    }

    /**
     * Runs after every test, including a failed one. The alive check skips a phone that a test
     * already quit or that closed itself, as the exit test's does.
     */
    @After
    public void quit() throws Exception {
        if (phone != null && phone.alive) {
            phone.command("quit");
        }
    }

    protected void run(String... commands) throws Exception {
        for (String c : commands) {
            // Every command must be answered with exactly "ok". The command text is the assertion
            // message, so a failure names the step that broke.
            assertEquals(c, "ok", phone.command(c));
        }
    }

    protected void waitFor(BooleanSupplier condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // There is no fixed sleep: each round sends "wait 20", so the app moves on between checks.
        // The deadline is checked only after a false result, so a condition that is already true
        // returns at once, even with ms 0.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            phone.command("wait 20");
        }
    }

    /** A static field of a game class, such as "controller.Controller.gameModel". */
    protected Object app(String path) {
        // The text after the last dot is the field and the rest is the class under the game's
        // package. For example, "controller.Controller.gameModel" reads gameModel of
        // biz.tz.velight.controller.Controller.
        int dot = path.lastIndexOf('.');
        try {
            return field(phone.process.loadClass("biz.tz.velight." + path.substring(0, dot)), path.substring(dot + 1)).get(null);
        } catch (ReflectiveOperationException e) {
            // Turning reflection failures into assertion errors lets these helpers run inside
            // BooleanSupplier lambdas, which cannot throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    protected static Object get(Object o, String name) {
        try {
            return field(o.getClass(), name).get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static void set(Object o, String name, Object value) {
        try {
            field(o.getClass(), name).set(o, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Takes the first declared method, from the object's class upward, whose name and parameter
     * count match. Argument types are not compared, so callers cast to the parameter type, as in
     * (byte) x, and invoke unboxes.
     */
    protected static Object call(Object o, String name, Object... args) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(o, args);
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        // The nearest declaration wins, so a subclass field hides a superclass field of the same
        // name. setAccessible opens private fields.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    protected int state() {
        Object controller = app("controller.Controller.CONTROLLER");
        return controller == null ? -1 : (Integer) call(controller, "getState");
    }

    protected Object game() {
        return app("controller.Controller.gameModel");
    }

    protected Object menu() {
        return app("controller.Menu.MENU");
    }

    protected int menuId() {
        return (Integer) get(menu(), "currentMenu");
    }

    protected byte number(String name) {
        return (Byte) get(game(), name);
    }

    /** The type of the board cell (x, y). */
    protected byte cell(int x, int y) {
        // Cells are objects in the game's Field, in field.field indexed [x][y]. Only their byte
        // type is read or written.
        return (Byte) get(((Object[][]) get(get(game(), "field"), "field"))[x][y], "type");
    }

    protected void setCell(int x, int y, int type) {
        set(((Object[][]) get(get(game(), "field"), "field"))[x][y], "type", (byte) type);
    }

    /** The types of all board cells. */
    protected byte[][] board() {
        byte[][] b = new byte[FIELD_SIZE][FIELD_SIZE];
        for (int x = 0; x < FIELD_SIZE; x++) {
            for (int y = 0; y < FIELD_SIZE; y++) {
                b[x][y] = cell(x, y);
            }
        }
        return b;
    }

    /** The screen point of cell (x, y), where a player taps it. */
    protected String at(int x, int y) {
        // convertCoordinates takes byte cell coordinates and returns a short pair, formatted as
        // the "x y" a tap command takes.
        short[] p = (short[]) call(app("view.GameView.VIEW"), "convertCoordinates", (byte) x, (byte) y);
        return p[0] + " " + p[1];
    }

    /** Waits until the move and any answer of the computer are over and the game takes input. */
    protected void settle() throws Exception {
        waitFor(() -> {
            Object g = game();
            // A negative gameState ends the wait at once. Otherwise every condition must hold: no
            // draw animation, the computer neither thinking nor about to start, keys enabled and
            // the view's clip manager idle. It must also be blue's turn unless the game is hot
            // seat, so in a one-player game the wait also covers red's reply.
            return (Byte) get(g, "gameState") < 0 || (Byte) get(g, "gameState") != Game.GAME_DRAW_ANIMATION && !(Boolean) get(g, "thinkingAI")
                    && !(Boolean) get(g, "startTurnAI") && (Boolean) get(g, "keyPressEnable")
                    && !(Boolean) call(get(app("view.GameView.VIEW"), "clipManager"), "isAnimating")
                    && ((Byte) get(g, "typeOfGame") == Game.GAME_HOTSIT || (Byte) get(g, "userTurn") == Game.TURN_BLUE);
        }, 10000);
    }

    /** The colour a player sees at (x, y). */
    protected int pixel(int x, int y) throws Exception {
        // Each shot goes to a new file in the temporary folder, and the pixel is read back as
        // ARGB.
        File shot = data.newFile();
        run("shot " + shot);
        return ImageIO.read(shot).getRGB(x, y);
    }

    /** Opens the menu rows of the given labels, one after another, with taps. */
    protected void choose(String... labels) throws Exception {
        for (String label : labels) {
            // The names are read again for every label, because a tap can open a different menu.
            String[] names = (String[]) call(menu(), "getMenuItemNames");
            int i = java.util.Arrays.asList(names).indexOf(label);
            assertTrue(label, i >= 0);
            // Rows are 32 high and centred as a block: start = (464 - rows*32)/2 + 53, and row i
            // is tapped at i*32 + start - 16. With six rows, start is 136 + 53 = 189, so row 0 is
            // tapped at y 173 and row 3 at y 269.
            int h = 32, start = (464 - names.length * h) / 2 + 53;
            run("tap 160 " + (i * h + start - h / 2));
        }
    }
}

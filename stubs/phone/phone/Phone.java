/*
 * Stand-in for the phone (no device can be had here), with Robolectric as the host. It starts the
 * app in a fresh process (a class loader of its own, so the game's static state starts anew),
 * gives its SurfaceView a surface (PhoneSurface), keeps the main looper running while real time
 * passes, delivers taps, drags, keys and typed text through the activity's window, takes shots of
 * the screen, and says what the app does outside its drawing: addresses opened, vibrations, sounds
 * (PhoneSound), volume changes, the screen turning, the activity finishing, the process killed.
 * The app's stored preferences live in a data folder between launches.
 *
 * Run: phone.Phone DATA_FOLDER, then one command a line on standard input (see README.md).
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

public class Phone {
    /** Every line the phone said since the last launch. */
    public static final List<String> said = new CopyOnWriteArrayList<>();
    private static boolean echo;

    /** The app's process: the game's classes as this launch loaded them. */
    public final ClassLoader process;
    public boolean alive = true;
    private final File data;
    private final Set<Thread> before;
    private final ActivityController<? extends Activity> controller;
    private long last = System.currentTimeMillis();
    private final AudioManager audio;
    private long[] pattern;
    private int volume;
    private boolean finishing;

    static void say(String line) {
        said.add(line);
        if (echo) {
            System.out.println(line);
        }
    }

    /** Launches the app with the preferences stored in data. */
    public Phone(File data) throws Exception {
        this.data = data;
        said.clear();
        PhoneSurface.surfaces.clear();
        ShadowProcess.clearKilledProcesses();
        File prefs = prefs();
        prefs.mkdirs();
        File[] stored = data.listFiles();
        for (File f : stored == null ? new File[0] : stored) {
            Files.copy(f.toPath(), new File(prefs, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        before = Thread.getAllStackTraces().keySet();
        String main = "biz/tz/velight/Main.class", at = Phone.class.getClassLoader().getResource(main).toString();
        process = new URLClassLoader(new URL[] {new URL(at.substring(0, at.length() - main.length()))},
                Phone.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Only the game's classes are loaded anew on each launch; Android and library
                // classes stay shared with the host, whereas a real new process starts all of its
                // static state afresh.
                if (!name.startsWith("biz.tz.velight.")) {
                    return super.loadClass(name, resolve);
                }
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    return loaded != null ? loaded : findClass(name);
                }
            }
        };
        controller = Robolectric.buildActivity(process.loadClass("biz.tz.velight.Main").asSubclass(Activity.class)).setup();
        audio = (AudioManager) activity().getSystemService(Context.AUDIO_SERVICE);
        volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        pass(50);
    }

    public Activity activity() {
        return controller.get();
    }

    /** Runs one command and answers it. */
    public String command(String line) throws Exception {
        String[] w = line.trim().split("\\s+");
        int[] n = new int[Math.max(5, w.length)];
        for (int i = 1; i < w.length; i++) {
            n[i] = w[i].matches("-?\\d+") ? Integer.parseInt(w[i]) : 0;
        }
        switch (w[0]) {
            case "tap":
                touch(MotionEvent.ACTION_DOWN, n[1], n[2]);
                touch(MotionEvent.ACTION_UP, n[1], n[2]);
                break;
            case "drag":
                touch(MotionEvent.ACTION_DOWN, n[1], n[2]);
                for (int i = 1; i <= 5; i++) {
                    touch(MotionEvent.ACTION_MOVE, n[1] + (n[3] - n[1]) * i / 5, n[2] + (n[4] - n[2]) * i / 5);
                }
                touch(MotionEvent.ACTION_UP, n[3], n[4]);
                break;
            case "key":
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + w[1].toUpperCase()
                        .replaceAll("^(UP|DOWN|LEFT|RIGHT|CENTER)$", "DPAD_$1").replaceAll("^VOL(UP|DOWN)$", "VOLUME_$1"));
                if (code == KeyEvent.KEYCODE_UNKNOWN) {
                    return "unknown key: " + w[1];
                }
                // These key events carry zero down and event times, unlike a device's, which carry
                // the time the key was pressed.
                key(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                key(new KeyEvent(KeyEvent.ACTION_UP, code));
                break;
            case "type":
                String text = line.trim().substring(4).trim();
                for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) {
                    key(e);
                }
                break;
            case "wait":
                pass(n[1]);
                break;
            case "shot":
                View decor = activity().getWindow().getDecorView();
                Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                decor.draw(new Canvas(shot));
                try (OutputStream out = new FileOutputStream(w[1])) {
                    shot.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                break;
            case "home":
                controller.pause().stop();
                pass(100);
                // On a device the activity stays stopped until the user comes back; here it comes
                // back after 100 ms of real time.
                controller.restart().resume();
                break;
            case "rotate":
                turn();
                break;
            case "quit":
                controller.pause().stop();
                end();
                return "ok";
            default:
                return "unknown command: " + w[0];
        }
        pass(50);
        return "ok";
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time is set to each event's own time rather than to the first touch's, as a device
        // would give for the moves and the lift of one gesture.
        activity().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        pass(20);
    }

    private void key(KeyEvent e) {
        activity().dispatchKeyEvent(e);
        pass(20);
    }

    /** Lets ms of real time pass with the main looper running. */
    private void pass(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            tick();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        } while (alive && System.currentTimeMillis() < end);
    }

    private void tick() {
        long now = System.currentTimeMillis();
        // The main looper does not run continuously as on a device: it catches up on the real time
        // since the last tick, about every 5 ms, so posted messages run in batches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - last)));
        last = now;
        for (PhoneSurface s : PhoneSurface.surfaces) {
            s.follow();
        }
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            say("open " + intent.getAction() + " " + intent.getData());
        }
        long[] p = shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
        if (p != pattern && p != null) {
            say("vibrate " + Arrays.toString(p));
        }
        pattern = p;
        int v = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (v != volume) {
            say("volume " + v);
        }
        volume = v;
        int asked = activity().getRequestedOrientation();
        // Only LANDSCAPE counts as asking for landscape, so any other orientation that is set,
        // such as SENSOR_LANDSCAPE, turns the screen to portrait here, unlike Android.
        if (alive && (asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) != landscape()
                && asked != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            turn();
        }
        if (activity().isFinishing() && !finishing) {
            say("finish");
        }
        finishing = activity().isFinishing();
        if (alive && ShadowProcess.wasKilled(Process.myPid())) {
            say("process killed");
            end();
        }
    }

    private boolean landscape() {
        return activity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void turn() {
        boolean land = !landscape();
        RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
        controller.configurationChange();
        if (!activity().getWindow().getDecorView().isAttachedToWindow()) {
            controller.visible();
        }
        say("screen " + (land ? "landscape" : "portrait"));
    }

    private File prefs() {
        return new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs");
    }

    /** The process ends: its threads stop and its stored preferences go to the data folder. */
    @SuppressWarnings("deprecation")
    private void end() throws RuntimeException {
        alive = false;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // A killed process ends all its threads; here only the threads started since launch
            // and named Thread- or Timer- are stopped.
            if (!before.contains(t) && t != Thread.currentThread()
                    && (t.getName().startsWith("Thread-") || t.getName().startsWith("Timer-"))) {
                t.stop();
            }
        }
        data.mkdirs();
        try {
            // Preferences reach the data folder only here, at quit or kill; leaving through home
            // keeps them only in this launch's data directory.
            for (File f : prefs().listFiles()) {
                Files.copy(f.toPath(), new File(data, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) {
        System.setProperty("phone.data", args.length > 0 ? args[0] : "phone-data");
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("robolectric.graphicsMode", "NATIVE");
        Result result = new JUnitCore().run(Session.class);
        for (Failure f : result.getFailures()) {
            f.getException().printStackTrace();
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The phone's session, run by Robolectric. */
    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            BlockingQueue<String> lines = new LinkedBlockingQueue<>();
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                    for (String l; (l = in.readLine()) != null; ) {
                        lines.add(l);
                    }
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
                lines.add("quit");
            });
            reader.setDaemon(true);
            reader.start();
            echo = true;
            Phone phone = new Phone(new File(System.getProperty("phone.data")));
            System.out.println("started");
            while (phone.alive) {
                String line = lines.poll(10, TimeUnit.MILLISECONDS);
                if (line == null) {
                    phone.pass(0);
                } else if (!line.isBlank()) {
                    try {
                        System.out.println(phone.command(line));
                    } catch (Exception e) {
                        System.out.println("error: " + e);
                    }
                }
            }
        }
    }
}

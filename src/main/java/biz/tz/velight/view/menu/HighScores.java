/*
 * Keeps four name-and-score entries in private SharedPreferences under keys name0..name3 and
 * score0..score3, and draws them as a two-column table with a Back button. The constructor loads
 * them at once. RegForm writes a name, calls saveResult and sets updateList, so the next paint
 * reloads the table; keyPressed returns to the root menu. Two static helpers convert between
 * strings and modified UTF-8 bytes without the length prefix.
 */
package biz.tz.velight.view.menu;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.KeyEvent;

import biz.tz.velight.Main;
import biz.tz.velight.RG;
import biz.tz.velight.controller.Controller;
import biz.tz.velight.controller.Menu;
import biz.tz.velight.view.GameView;
import biz.tz.velight.view.util.FixedFont;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HighScores {

    private static final String SCORES_STORE_NAME = "VirusExpansion_ScoreStore";

    public static final String DEFAULT_NAME = "SampleStudio";
    /**
     * Defaults for slots 0 to 3 when nothing is stored; they are indexed by slot, so users can
     * hold no more than four entries.
     */
    private static final byte[] DEFAULT_SCORES = new byte[]{15, 10, 5, 1};

    private final int xStart = 100;

    public boolean updateList = false;    
    public User[] users = new User[4];

    public HighScores() {
        for (byte i = 0; i < users.length; i++) {
            users[i] = new User();
        }
        loadResult();
    }

    public void loadResult() {
        SharedPreferences settings = Main.MAIN.getSharedPreferences(SCORES_STORE_NAME, Context.MODE_PRIVATE);
        for (byte i = 0; i < users.length; i++) {
            users[i].name = settings.getString("name" + i, DEFAULT_NAME);
            // Stored as an int but cut to a byte, so only values from -128 to 127 survive a load.
            users[i].score = (byte) settings.getInt("score" + i, DEFAULT_SCORES[i]);
        }
    }

    public void saveResult() {
        SharedPreferences settings = Main.MAIN.getSharedPreferences(SCORES_STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        for (byte i = 0; i < users.length; i++) {
            editor.putString("name" + i, users[i].name);
            editor.putInt("score" + i, users[i].score);
        }
        editor.commit();
    }

    public void keyPressed(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == 100) {
            Controller.CONTROLLER.setState(Controller.STATE_MENU);
            GameView.VIEW.createMenuAnimation();
            GameView.VIEW.clearCache();
            Controller.CONTROLLER.mainMenu.switchMenu(Menu.MENU_ROOT);
        }
    }

    public void paint(Canvas g) {
        short width = RG.SCREEN_WIDTH;
        if(updateList){
            loadResult();
            updateList = false;
        }
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.RED);
        FixedFont smallFont = RG.largeFont;
        for (byte i = 0; i < users.length; i++) {
            // With integer division the rows are about 15 px apart: i = 0 gives 244, 1 gives 259,
            // 2 gives 274 and 3 gives 289.
            short y = (short) (230 + ((2 * i + 3) * 15 / 2) - 8);
            String name = users[i].name;
            if(name.length()>10){
                name = name.substring(0, 10)+"...";
            }
            smallFont.drawString(g, paint, name, xStart, y);
            smallFont.drawString(g, paint, ""+users[i].score, width -  xStart, y);
        }
        Controller.CONTROLLER.pressItem = false;
        RG.button.draw(g, paint, RG.SCREEN_WIDTH/2 - RG.button.getWidth()/2, RG.SCREEN_HEIGHT - RG.button.getHeight() + 5);
        RG.largeFont.drawString(g, paint, "Back", (RG.SCREEN_WIDTH/2 - RG.largeFont.getStringWidth("Back")/2)+5, (RG.SCREEN_HEIGHT - RG.button.getHeight()/2 + RG.largeFont.height/2)+5);
    }
    
    public static String byteToString(byte[] b, int offset, int len) {
        // Stays null if readUTF throws, for example on malformed bytes, so such input returns
        // null.
        String s = null;
        try {
            // The two leading bytes form the big-endian length that readUTF expects; the high byte
            // is 0, so len must not exceed 255. For len 3 the buffer is {0, 3, b0, b1, b2}.
            byte[] buf = new byte[len + 2];
            buf[0] = 0;
            buf[1] = (byte) len;
            for (int i = 0; i < len; i++)
                buf[i + 2] = b[i + offset];
            ByteArrayInputStream bais = new ByteArrayInputStream(buf, 0, buf.length);
            DataInputStream inputstream = new DataInputStream(bais);
            s = inputstream.readUTF();
        } catch (IOException e) {
        }
        return s;
    }

    public static byte[] stringToByte(String s) {
        byte[] buf = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream outputstream = new DataOutputStream(baos);
            outputstream.writeUTF(s);
            buf = baos.toByteArray();
            // writeUTF puts a two-byte length before the encoded text, and this copy drops it:
            // "Bob" is written as {0, 3, 'B', 'o', 'b'} and returned as three bytes.
            byte[] res = new byte[buf.length - 2];
            for (int i = 2; i < buf.length; i++)
                res[i - 2] = buf[i];
            return res;
        } catch (IOException e) {
        }
        return null;
    }

}

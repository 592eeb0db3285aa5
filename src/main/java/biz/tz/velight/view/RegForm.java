/*
 * Builds a centred form for entering a name for a new high score: a prompt, a text field the input
 * filters limit to 8 characters, and an Ok button. The button stays disabled until the trimmed
 * text has at least 3 characters. Pressing Ok, or releasing the centre key in the field, stores
 * the name in the high-score slot chosen by setPlace, saves the table and switches to the scores
 * screen.
 */
package biz.tz.velight.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.LoginFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import biz.tz.velight.Main;
import biz.tz.velight.controller.Controller;
import biz.tz.velight.controller.Menu;

public class RegForm extends TableLayout {

    private int place;

    public RegForm(Context context) {
        super(context);

        this.setGravity(Gravity.CENTER);

        TextView promter = new TextView(context);
        promter.setText("Enter your name");

        final EditText text = new EditText(context);
        text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8), new LoginFilter.UsernameFilterGMail() });

        final Button button = new Button(context);
        button.setEnabled(false);

        text.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Each key event re-checks the text and toggles the button, so its enabled state
                // follows what has been typed.
                int code = Controller.getControlCode(keyCode, event);
                String string = text.getText().toString().trim();
                button.setEnabled(validate(string));
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (code == KeyEvent.KEYCODE_DPAD_CENTER) {
                        save(string);
                        return true;
                    }
                } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Consuming the Back press keeps it from leaving the form before a name is
                    // saved.
                    if (code == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                }

                return false;
            }
        });
        text.setSingleLine();

        button.setText("Ok");

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String string = text.getText().toString().trim();
                save(string);
            }
        });

        promter.setGravity(Gravity.CENTER_HORIZONTAL);
        text.setGravity(Gravity.CENTER_VERTICAL);
        button.setGravity(Gravity.CENTER);

        addView(promter);
        // Sizes are in pixels: 250 by 45 for the field, 95 by 45 for the button.
        addView(text, 250, 45);
        addView(button, 95, 45);
    }

    /**
     * Must be an index inside highScores.users (0 to 3 with four users) before save runs.
     */
    public void setPlace(int place) {
        this.place = place;
    }

    public void save(String name) {
        if (validate(name)) {
            GameView.VIEW.highScores.users[place].name = name;
            GameView.VIEW.highScores.saveResult();
            // Set so that the next HighScores.paint reloads the list from preferences before
            // drawing.
            GameView.VIEW.highScores.updateList = true;
            Menu.MENU.switchMenu(Menu.MENU_SCORES);
            Controller.CONTROLLER.setState(Controller.STATE_SCORES);
            Main.MAIN.showCanvas();
        }
    }

    private boolean validate(String name) {
        return name != null && name.length() >= 3;
    }

}

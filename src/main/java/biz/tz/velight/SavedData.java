/*
 * Keeps one process-wide holder for Main's view, flipper and registration form so that another
 * Main can take them back. save copies the three references and sets the flag; load hands them
 * over, and hasSavedData reports whether save has run.
 */
package biz.tz.velight;

import android.widget.ViewFlipper;

import biz.tz.velight.view.MainView;
import biz.tz.velight.view.RegForm;

public class SavedData {
    private MainView view;
    private ViewFlipper flipper;
    private RegForm regForm;
    private boolean dataSaved = false;
    private static SavedData instance;
    
    private SavedData() {
    }
    
    public static SavedData getInstance() {
        if(instance == null) {
            instance = new SavedData();
        }
        return instance;
    }

    public void save(Main main) {
        view = main.getView();
        flipper = main.getFlipper();
        regForm = main.getRegForm();
        dataSaved = true;
    }

    public void load(Main main) {
        // Before any save, all three values passed here are null.
        main.setView(view);
        main.setFlipper(flipper);
        main.setRegForm(regForm);
    }

    public boolean hasSavedData() {
        return dataSaved;
    }

}

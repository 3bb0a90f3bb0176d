/*
 * Passes Save clicks to MainActivity.startSave, which writes the picture and then starts
 * ShareActivity for request 300.
 */
package star.app.portraitmodecamera.activity;

import android.view.View;

/**
 * The Save button.
 */
class SaveClickListener implements View.OnClickListener {

    private final MainActivity activity;

    SaveClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.startSave();
    }
}

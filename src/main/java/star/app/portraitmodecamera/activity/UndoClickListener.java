/*
 * Passes Undo clicks to MainActivity.undo, which takes back the latest committed erase stroke.
 */
package star.app.portraitmodecamera.activity;

import android.view.View;

/**
 * The Undo button.
 */
class UndoClickListener implements View.OnClickListener {

    private final MainActivity activity;

    UndoClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.undo();
    }
}

/*
 * Passes Redo clicks to MainActivity.redo, which puts back the last undone erase stroke, as the
 * tests check.
 */
package star.app.portraitmodecamera.activity;

import android.view.View;

/**
 * The Redo button.
 */
class RedoClickListener implements View.OnClickListener {

    private final MainActivity activity;

    RedoClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.redo();
    }
}

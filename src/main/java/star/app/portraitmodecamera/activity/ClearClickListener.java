package star.app.portraitmodecamera.activity;

import android.view.View;

/**
 * The Clear button: rebuilds the layer from the current blur and drops the history.
 */
class ClearClickListener implements View.OnClickListener {

    private final MainActivity activity;

    ClearClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.updateImage();
    }
}

package star.app.portraitmodecamera.activity;

import android.view.View;

/**
 * The Brush button: shows the brush size and offset bars when they are hidden, hides them when shown.
 */
class ToggleClickListener implements View.OnClickListener {

    private final MainActivity activity;

    ToggleClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        boolean shown = activity.optionsPanel.getVisibility() == View.VISIBLE;
        activity.optionsPanel.setVisibility(shown ? View.INVISIBLE : View.VISIBLE);
    }
}

package star.app.portraitmodecamera.activity;

import android.view.View;

/**
 * The Done button: from changing the blur to erasing, where two fingers pan and zoom (mode 3).
 */
class DoneClickListener implements View.OnClickListener {

    private final MainActivity activity;

    DoneClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.editPanel.setVisibility(View.INVISIBLE);
        activity.toolsPanel.setVisibility(View.VISIBLE);
        activity.mode = 3;
    }
}

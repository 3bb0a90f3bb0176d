/*
 * Returns the editor from erasing to changing the blur: the edit panel shows, the tools and brush
 * option panels hide, and MainActivity's mode becomes 1.
 */
package star.app.portraitmodecamera.activity;

import android.view.View;

/**
 * The Change button: back to changing the blur (mode 1).
 */
class ChangeClickListener implements View.OnClickListener {

    private final MainActivity activity;

    ChangeClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.editPanel.setVisibility(View.VISIBLE);
        activity.toolsPanel.setVisibility(View.INVISIBLE);
        activity.optionsPanel.setVisibility(View.INVISIBLE);
        activity.mode = 1;
    }
}

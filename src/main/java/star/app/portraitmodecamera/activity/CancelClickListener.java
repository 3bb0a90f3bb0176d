package star.app.portraitmodecamera.activity;

import android.content.DialogInterface;

/**
 * The warning dialog's Cancel: the waiting change is dropped (tempMode 3: the blur bar goes
 * back).
 */
class CancelClickListener implements DialogInterface.OnClickListener {

    private final MainActivity activity;

    CancelClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (activity.tempMode == 3) {
            activity.zoomBar.setProgress(activity.savedProgress);
        }
        activity.tempMode = 0;
    }
}

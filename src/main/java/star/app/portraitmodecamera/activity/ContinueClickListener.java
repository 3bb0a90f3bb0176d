package star.app.portraitmodecamera.activity;

import android.content.DialogInterface;

import util.ImageUtil;

/**
 * The warning dialog's Continue: the waiting change is made (tempMode 3: blur again at the bar's
 * radius).
 */
class ContinueClickListener implements DialogInterface.OnClickListener {

    private final MainActivity activity;

    ContinueClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (activity.tempMode == 3) {
            activity.previewBitmap = ImageUtil.blur(activity.sourceBitmap, activity.zoomLevel, false);
            activity.scaledImage = activity.previewBitmap;
            activity.updateImage();
        }
        activity.tempMode = 0;
    }
}

package star.app.portraitmodecamera.activity;

import android.view.View;

import com.theartofdev.edmodo.cropper.CropImage;

/**
 * The Crop button: asks for a picture, which comes back to onActivityResult as request 200.
 */
class CropClickListener implements View.OnClickListener {

    private final MainActivity activity;

    CropClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        CropImage.startPickImageActivity(activity);
    }
}

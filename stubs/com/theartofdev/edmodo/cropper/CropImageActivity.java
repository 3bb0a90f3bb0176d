/*
 * Stand-in for the Android-Image-Cropper library's CropImageActivity (package
 * com.theartofdev.edmodo.cropper): a plain screen built in code with the picture in a
 * CropImageView and a Crop button. Crop returns RESULT_OK with the Uri of the cropped part, a PNG
 * in the cache folder; a picture that can't be read or written gives result code 204 with the
 * exception; back leaves RESULT_CANCELED.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends Activity implements View.OnClickListener {

    private CropImageView cropImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        Bitmap picture;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            picture = BitmapFactory.decodeStream(in);
            if (picture == null) {
                throw new IOException("Not a picture: " + source);
            }
        } catch (IOException e) {
            finishWith(204, null, e);
            return;
        }
        cropImageView = new CropImageView(this);
        cropImageView.multiTouchEnabled = getIntent().getBooleanExtra(CropImage.EXTRA_MULTI_TOUCH, false);
        cropImageView.setImageBitmap(picture);
        Button cropButton = new Button(this);
        cropButton.setText("Crop");
        cropButton.setOnClickListener(this);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(cropImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(cropButton);
        setContentView(layout);
    }

    /** The Crop button. */
    @Override
    public void onClick(View v) {
        try {
            File file = File.createTempFile("cropped", ".png", getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                cropImageView.getCroppedImage().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            finishWith(RESULT_OK, Uri.fromFile(file), null);
        } catch (IOException e) {
            finishWith(204, null, e);
        }
    }

    private void finishWith(int resultCode, Uri uri, Exception error) {
        setResult(resultCode, new Intent().setData(uri).putExtra(CropImage.EXTRA_ERROR, error));
        finish();
    }
}

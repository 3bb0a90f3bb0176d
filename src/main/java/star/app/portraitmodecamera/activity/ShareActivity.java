/*
 * Shows the bitmap that SharedBitmaps holds from the last save, and sends both buttons to one
 * click handler that branches on the view id. Share sends MainActivity.savedUri as a PNG stream
 * through a system chooser. Done reports RESULT_OK and closes.
 */
package star.app.portraitmodecamera.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import star.app.portraitmodecamera.R;
import util.SharedBitmaps;

/**
 * The screen after a save: shows the saved picture and shares it. Done returns RESULT_OK, which
 * finishes MainActivity too; back leaves the editor open.
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        ImageView sharedImage = findViewById(R.id.sharedImage);
        // SharedBitmaps.bitmap is static, so it must be set before this screen is created.
        sharedImage.setImageBitmap(SharedBitmaps.bitmap);
        findViewById(R.id.shareButton).setOnClickListener(this);
        findViewById(R.id.doneButton).setOnClickListener(this);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.doneButton) {
            setResult(RESULT_OK);
            finish();
        } else {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png");
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(MainActivity.savedUri));
            startActivity(Intent.createChooser(share, "Share image"));
        }
    }
}

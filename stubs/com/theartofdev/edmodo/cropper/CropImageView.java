/*
 * Stand-in for the Android-Image-Cropper library's CropImageView (package
 * com.theartofdev.edmodo.cropper): the picture with a crop rectangle that one finger sets by
 * dragging from corner to corner; with multi-touch on, two fingers set the two corners.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    boolean multiTouchEnabled;
    private final RectF cropRect = new RectF();
    private final Paint paint = new Paint();
    private float startX, startY;

    public CropImageView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() > 1) {
            if (multiTouchEnabled) {
                cropRect.set(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startX = event.getX();
            startY = event.getY();
            cropRect.set(startX, startY, startX, startY);
        } else {
            cropRect.set(startX, startY, event.getX(), event.getY());
        }
        cropRect.sort();
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(cropRect, paint);
    }

    /**
     * The part of the picture inside the rectangle, in the picture's own pixels; the whole picture
     * while the rectangle holds none of it.
     */
    public Bitmap getCroppedImage() {
        Bitmap picture = ((BitmapDrawable) getDrawable()).getBitmap();
        Matrix toPicture = new Matrix();
        getImageMatrix().invert(toPicture);
        RectF mapped = new RectF(cropRect);
        toPicture.mapRect(mapped);
        Rect part = new Rect();
        mapped.round(part);
        if (!part.intersect(0, 0, picture.getWidth(), picture.getHeight())) {
            part.set(0, 0, picture.getWidth(), picture.getHeight());
        }
        return Bitmap.createBitmap(picture, part.left, part.top, part.width(), part.height());
    }

    public static class CropResult {

        private final Uri uri;
        private final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}

package util;

import android.graphics.Bitmap;

/**
 * Hands the last saved picture from MainActivity's SaveTask to ShareActivity.
 */
public class SharedBitmaps {
    public static Bitmap bitmap;
}

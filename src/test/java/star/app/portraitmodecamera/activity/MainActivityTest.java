/*
 * Drives MainActivity under Robolectric, relaunching it before each test through StartApp.launch.
 * The tests feed it synthetic touch events, button clicks, seek bar progress, activity results and
 * permission answers. They then read back two bitmaps: the blurred layer in touchImage and the
 * sharp picture in the static resultView. A layer pixel counts as erased when its alpha is 0. Save
 * tests swap the AsyncTask executor and idle the main looper so the task and its callbacks finish
 * before the asserts; crop tests build CropImageActivity from the intent the editor started and
 * hand its result back.
 */
package star.app.portraitmodecamera.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import star.app.portraitmodecamera.R;
import star.app.portraitmodecamera.StartApp;
import util.ImageUtil;
import util.SharedBitmaps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The editor's jobs, run on MainActivity as the launcher starts it. The sample's 480x640 picture is
 * fitted to the 310 px high canvas as 232x310, drawn from the top left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowMedia.class)
public class MainActivityTest {

    /** Loads the picture that the Uri names, as the framework does. */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowMedia {
        /**
         * Replaces MediaStore's loader so the picture is decoded from the resolver's stream; a
         * file that doesn't exist makes openInputStream throw FileNotFoundException.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri uri) throws IOException {
            try (InputStream in = cr.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        // StartApp.launch starts whatever activity the manifest marks as launcher, so this cast
        // fails if that activity is not MainActivity.
        activity = (MainActivity) StartApp.launch().get();
    }

    /**
     * The blurred layer that strokes erase; it expects the touch view to hold a BitmapDrawable.
     */
    private Bitmap layer() {
        return ((BitmapDrawable) activity.touchImage.getDrawable()).getBitmap();
    }

    /**
     * resultView is static on MainActivity, so this reads the sharp picture that lies under the
     * layer.
     */
    private Bitmap sharp() {
        return ((BitmapDrawable) MainActivity.resultView.getDrawable()).getBitmap();
    }

    /**
     * Only a fully transparent pixel counts, so a partly faded edge pixel reads as not erased.
     */
    private boolean erased(int x, int y) {
        return Color.alpha(layer().getPixel(x, y)) == 0;
    }

    /**
     * performClick runs the view's listener synchronously, so its effects can be checked on the
     * next line.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private boolean enabled(int id) {
        return activity.findViewById(id).isEnabled();
    }

    /** An event of one or two pointers at the given x, y pairs. */
    private static MotionEvent event(int action, float... xy) {
        // Positions come as flat x, y pairs, so four floats give two pointers with ids 0 and 1; an
        // odd trailing float is dropped by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times, meta and button state, device, edge flags, source and flags are all 0, and both
        // precisions are 1; only the action and the pointer positions matter here.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private void touch(MotionEvent... events) {
        for (MotionEvent e : events) {
            // dispatchTouchEvent goes through the view's touch listener and then onTouchEvent, as
            // a real touch would.
            activity.touchImage.dispatchTouchEvent(e);
        }
    }

    /** A one-finger horizontal stroke from x1 to x2 at height y. */
    private void stroke(float x1, float x2, float y) {
        touch(event(MotionEvent.ACTION_DOWN, x1, y));
        // Moves go in steps of 10 from x1, so 100 to 140 gives moves at 100, 110, 120, 130 and
        // 140; x2 gets a move only when x2 - x1 is a multiple of 10.
        for (float x = x1; x <= x2; x += 10) {
            touch(event(MotionEvent.ACTION_MOVE, x, y));
        }
        touch(event(MotionEvent.ACTION_UP, x2, y));
    }

    /** Two fingers moving apart from (20,20),(60,60) to (0,0),(80,80): zoom 2 about (40,40). */
    private void spread() {
        // 1 << 8 puts pointer index 1 into the action's index bits. The span grows from about 56.6
        // to 113.1, a factor of 2, while the midpoint stays at (40,40), so TouchImageView
        // translates by 0 and scales by 2 about that point; the final one-pointer UP resets its
        // lastSpan.
        touch(event(MotionEvent.ACTION_DOWN, 20, 20),
                event(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 20, 20, 60, 60),
                event(MotionEvent.ACTION_MOVE, 0, 0, 80, 80),
                event(MotionEvent.ACTION_UP, 0, 0));
    }

    @Test
    public void launchShowsBlurredSampleOverSharpOne() {
        // The layer and the sharp picture share the fitted size of 232x310.
        assertEquals(232, layer().getWidth());
        assertEquals(310, layer().getHeight());
        assertEquals(232, sharp().getWidth());
        // On the disc's edge the blurred layer mixes the two colours, the sharp picture doesn't.
        assertNotEquals(sharp().getPixel(116, 68), layer().getPixel(116, 68));
        // Near the corner the blur leaves the pixel unchanged, so the two pictures agree there.
        assertEquals(layer().getPixel(5, 5), sharp().getPixel(5, 5));
        assertEquals(View.VISIBLE, activity.editPanel.getVisibility());
        assertEquals(View.INVISIBLE, activity.toolsPanel.getVisibility());
        // No strokes have been made yet, so both history buttons start disabled.
        assertFalse(enabled(R.id.undoResult));
        assertFalse(enabled(R.id.redoResult));
    }

    @Test
    public void strokeErasesAndUndoRedoClearFollow() {
        // A stroke erases the pixels it passes over, but not the pixels 50 px below it.
        stroke(100, 140, 150);
        assertTrue(erased(120, 150));
        assertFalse(erased(120, 200));
        assertTrue(enabled(R.id.undoResult));

        // Undo brings the erased pixels back and leaves nothing more to undo, so only Redo stays
        // enabled.
        click(R.id.undoResult);
        assertFalse(erased(120, 150));
        assertFalse(enabled(R.id.undoResult));
        assertTrue(enabled(R.id.redoResult));

        click(R.id.redoResult);
        assertTrue(erased(120, 150));
        assertTrue(enabled(R.id.undoResult));
        assertFalse(enabled(R.id.redoResult));

        // Clear also turns Undo off, so the history goes along with the erasure.
        click(R.id.clearResult);
        assertFalse(erased(120, 150));
        assertFalse(enabled(R.id.undoResult));
    }

    @Test
    public void brushButtonAndBars() {
        // The Brush button toggles the options panel, so a second click hides it again.
        click(R.id.brushResult);
        assertEquals(View.VISIBLE, activity.optionsPanel.getVisibility());
        click(R.id.brushResult);
        assertEquals(View.INVISIBLE, activity.optionsPanel.getVisibility());

        // Width 120 and an offset of 100: a stroke at 250 clears 150 and 55 px beside it.
        ((SeekBar) activity.findViewById(R.id.sizeSeekBar)).setProgress(100);
        ((SeekBar) activity.findViewById(R.id.offsetSeekBar)).setProgress(100);
        stroke(100, 140, 250);
        assertTrue(erased(120, 150));
        // 205 is 55 px below the erase line at 150, within half of the 120 px width.
        assertTrue(erased(120, 205));
        // The finger's own line at 250 is 100 px from where the erase lands, so it is untouched.
        assertFalse(erased(120, 250));
        // The ring sits offset pixels above the finger: 250 - 100 = 150, the line that was erased.
        assertEquals(150, activity.brushImage.centerY - activity.brushImage.offset, 0);
    }

    @Test
    public void blurBarAsksThenCancelsOrBlursAgain() {
        SeekBar bar = activity.zoomBar;
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 10));
        // Pressing at x 100 and lifting at x 0 drags the bar to 0, and that change raises the
        // warning dialog.
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 0, 10));
        assertEquals(0, bar.getProgress());
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Cancel puts the bar back to its saved progress, which is 20 at launch.
        assertEquals(20, bar.getProgress());

        // A stroke is made first, so Continue has to drop it as well.
        stroke(100, 140, 150);
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 10));
        bar.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 0, 10));
        // Continue blurs sourceBitmap again at the bar's radius, 0 here, and updateImage rebuilds
        // the layer.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // Radius 0: the layer is the sharp picture again, and the stroke is gone.
        assertEquals(sharp().getPixel(116, 68), layer().getPixel(116, 68));
        assertFalse(erased(120, 150));
        assertFalse(enabled(R.id.undoResult));
    }

    /**
     * Presses a button on the newest dialog, which must be an appcompat AlertDialog that is still
     * showing.
     */
    private void dialogButton(int which) {
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(which).performClick();
        // The dialog delivers the click through a handler, so the listener runs only once the main
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void doneAndChangeSwapPanelsAndTwoFingersZoomOnlyInMode3() {
        // In mode 1 a two-finger spread leaves the zoom at 1.
        spread();
        assertEquals(1, activity.touchImage.getCurrentZoom(), 0);

        click(R.id.doneButton);
        assertEquals(View.INVISIBLE, activity.editPanel.getVisibility());
        assertEquals(View.VISIBLE, activity.toolsPanel.getVisibility());
        assertEquals(3, activity.mode);

        spread();
        // A tolerance of 0.01 allows for the float span ratio.
        assertEquals(2, activity.touchImage.getCurrentZoom(), 0.01);
        assertEquals(activity.touchImage.getImageMatrix(), MainActivity.resultView.getImageMatrix());
        // Screen (200, 100) is picture (120, 70) at zoom 2 about (40, 40).
        stroke(160, 200, 100);
        // Screen (180,100) maps the same way to picture (110,70), which lies on the stroke's path
        // from picture x 100 to 120 at y 70.
        assertTrue(erased(110, 70));
        // Picture (180,100) is off that path, so the stroke was mapped through the zoom instead of
        // using screen coordinates.
        assertFalse(erased(180, 100));

        click(R.id.changeButton);
        assertEquals(View.VISIBLE, activity.editPanel.getVisibility());
        assertEquals(View.INVISIBLE, activity.toolsPanel.getVisibility());
        assertEquals(1, activity.mode);
    }

    @Test
    public void secondFingerEarlyInStrokeCancelsIt() {
        // The down and a single move already erase between 100 and 120.
        touch(event(MotionEvent.ACTION_DOWN, 100, 100), event(MotionEvent.ACTION_MOVE, 120, 100));
        assertTrue(erased(110, 100));
        touch(event(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 120, 100, 150, 150));
        // The second finger takes the partial erase back, so a two-finger gesture leaves no mark.
        assertFalse(erased(110, 100));
    }

    @Test
    public void historyKeeps15StrokesAndMergesTheOldest() {
        ((SeekBar) activity.findViewById(R.id.sizeSeekBar)).setProgress(0);
        // Sixteen strokes run at y 10, 28, ... 280; the history keeps 15, so the first stroke at y
        // 10 is merged into the base.
        for (int i = 0; i < 16; i++) {
            stroke(100, 140, 10 + 18 * i);
        }
        for (int i = 0; i < 14; i++) {
            click(R.id.undoResult);
        }
        // After 14 undos the stroke at y 28 is still there, because it is the oldest entry left.
        assertTrue(erased(120, 28));
        click(R.id.undoResult);
        assertFalse(enabled(R.id.undoResult));
        // The merged stroke at y 10 can't be undone and stays erased.
        assertTrue(erased(120, 10));
        assertFalse(erased(120, 28));
        // A stroke right of the picture is not committed.
        stroke(250, 300, 100);
        // Undo stays disabled, so the stroke off the picture created no entry.
        assertFalse(enabled(R.id.undoResult));
    }

    @Test
    public void rules() {
        // A fully transparent 5x5 bitmap has nothing to keep, so cropTransparent returns null.
        assertNull(activity.cropTransparent(Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888)));
        Bitmap source = sharp();
        // An immutable copy to compare with after both blurs.
        Bitmap before = source.copy(Bitmap.Config.ARGB_8888, false);
        // Radius 0 still returns a new bitmap, equal to the source.
        Bitmap same = ImageUtil.blur(source, 0, false);
        assertNotSame(source, same);
        assertTrue(same.sameAs(before));
        assertFalse(ImageUtil.blur(source, 3, false).sameAs(before));
        // With canReuseInBitmap false, neither blur changed the source.
        assertTrue(source.sameAs(before));
    }

    /** Crop, a picked PNG file, the crop screen on the intent MainActivity started, its result. */
    @Test
    public void cropLoadsTheCroppedPart() throws Exception {
        click(R.id.cropButton);
        ShadowActivity main = shadowOf(activity);
        ShadowActivity.IntentForResult pick = main.getNextStartedActivityForResult();
        // Crop starts the picker chooser for request 200, which wraps the ACTION_GET_CONTENT
        // intent in EXTRA_INTENT.
        assertEquals(200, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // Red on the left, green on the right; the drag takes the left half.
        Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        int[] red = new int[100 * 100];
        Arrays.fill(red, Color.RED);
        picture.setPixels(red, 0, 100, 0, 0, 100, 100);
        File file = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answering request 200 with the file's Uri makes the editor start the crop screen.
        main.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        ShadowActivity.IntentForResult crop = main.getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        // The crop screen is built from the intent that the editor started, as the system would
        // build it.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // In the content view's first child, the crop view is at index 0 and the crop button at
        // index 1.
        ViewGroup screen = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        CropImageView view = (CropImageView) screen.getChildAt(0);
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 0));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, view.getWidth() / 2f, view.getHeight()));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight()));
        // The crop button finishes the screen with its result, which is checked next.
        screen.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());

        // The crop result is handed back to the editor for request 203.
        main.receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // The 100x100 red part, scaled to the screen and fitted to the canvas.
        assertEquals(310, sharp().getWidth());
        assertEquals(310, layer().getHeight());
        // Sharp (300,300) and layer (155,155) both lie inside the red square, so no green came
        // through.
        assertEquals(Color.RED, sharp().getPixel(300, 300));
        assertEquals(Color.RED, layer().getPixel(155, 155));
        // A newly loaded picture brings the editor back to the edit panel.
        assertEquals(View.VISIBLE, activity.editPanel.getVisibility());
    }

    /** An unreadable picture asks for read permission; a refusal shows a Toast, a grant crops. */
    @Test
    public void unreadablePictureAsksPermissionAndCropFails() {
        // A file that was never written, so it can't be opened.
        Uri missing = Uri.fromFile(new File(activity.getCacheDir(), "missing.png"));
        click(R.id.cropButton);
        ShadowActivity main = shadowOf(activity);
        Intent pick = main.getNextStartedActivityForResult().intent;
        main.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(missing));
        // With no read permission and a Uri it can't open, the editor asks for permission with
        // code 201 instead of cropping.
        assertEquals(201, main.getLastRequestedPermission().requestCode);

        String[] read = {android.Manifest.permission.READ_EXTERNAL_STORAGE};
        activity.onRequestPermissionsResult(201, read, new int[]{PackageManager.PERMISSION_DENIED});
        // A refusal only shows this Toast.
        assertEquals("The picture can't be read without permission", ShadowToast.getTextOfLatestToast());

        activity.onRequestPermissionsResult(201, read, new int[]{PackageManager.PERMISSION_GRANTED});
        // A grant goes on to crop the same Uri.
        ShadowActivity.IntentForResult crop = main.getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // The crop screen can't open the file, so it answers at once with result code 204.
        assertEquals(204, shadowOf(cropper).getResultCode());
        main.receiveResult(crop.intent, 204, shadowOf(cropper).getResultIntent());
        // The editor's Toast includes the error's class, here the FileNotFoundException from
        // opening the missing file.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cropping failed: java.io.FileNotFoundException"));
    }

    /** Save runs its task at once and gives the ShareActivity intent it started. */
    private ShadowActivity.IntentForResult save() {
        // AsyncTask work runs on the calling thread, so the background part finishes during the
        // click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        click(R.id.saveButton);
        // Idling delivers the task's posted main-thread callbacks, which start ShareActivity.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void saveWritesTrimmedPngAndStartsShare() throws Exception {
        ShadowActivity.IntentForResult share = save();
        // Request 300 is the code that MainActivity later receives Done's result on.
        assertEquals(300, share.requestCode);
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
        // The file is written into a folder named OpenCamera.
        assertEquals("OpenCamera", MainActivity.savedFile.getParentFile().getName());
        Bitmap saved = ShadowMedia.getBitmap(activity.getContentResolver(), Uri.fromFile(MainActivity.savedFile));
        // The saved picture keeps the layer's 232x310 size.
        assertEquals(232, saved.getWidth());
        assertEquals(310, saved.getHeight());
        // The saved pixel equals the layer's, so the blurred layer is what gets written.
        assertEquals(layer().getPixel(116, 68), saved.getPixel(116, 68));
    }

    /** Saving in the background, as on a device, where DCIM/OpenCamera can't be made. */
    @Test
    public void failedSaveShowsToast() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        // A plain file named OpenCamera sits where the folder should go, so the save can't create
        // it.
        assertTrue(new File(dcim, "OpenCamera").createNewFile());
        // Each task runs on a new thread that is joined, so the work runs off the main thread as
        // on a device yet is done before the click returns.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread worker = new Thread(task);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        click(R.id.saveButton);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling delivers the task's result, which shows the failure Toast.
        assertEquals("Image Not Saved!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsSavedUriAndDoneFinishesEditor() {
        ShadowActivity.IntentForResult started = save();
        // ShareActivity is built from the exact intent that the save started.
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, started.intent).setup().get();
        ImageView shown = share.findViewById(R.id.sharedImage);
        // The image view shows the very bitmap that SharedBitmaps passed along.
        assertSame(SharedBitmaps.bitmap, ((BitmapDrawable) shown.getDrawable()).getBitmap());

        share.findViewById(R.id.shareButton).performClick();
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // savedUri parses to the saved file's file Uri.
        assertEquals(Uri.fromFile(MainActivity.savedFile), send.getParcelableExtra(Intent.EXTRA_STREAM));

        share.findViewById(R.id.doneButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(share).getResultCode());
        // Passing Done's RESULT_OK back for request 300 makes MainActivity finish.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }
}

/*
 * Lets the user erase a blurred copy of a picture with a finger brush, then saves what the drawing
 * area shows as a trimmed PNG. A picture comes back from the picker or cropper and is scaled to
 * the screen. It is split into a sharp copy in resultView and a blurred copy in canvasBitmap,
 * which touchImage shows and which brush strokes clear to transparent. Strokes are kept as paths
 * with widths for undo and redo, and the oldest is merged into baseBitmap once the history is
 * full. Saving captures canvasLayout on the UI thread, trims and writes it on a worker thread,
 * then opens ShareActivity.
 */
package star.app.portraitmodecamera.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import star.app.portraitmodecamera.R;
import star.app.portraitmodecamera.view.BrushImageView;
import star.app.portraitmodecamera.view.TouchImageView;
import util.ImageUtil;
import util.SharedBitmaps;

public class MainActivity extends AppCompatActivity {

    ImageView changeButton, saveButton,cropButton;
    /**
     * Public and static; onDestroy sets it to null so it does not outlive the screen.
     */
    public static ImageView resultView;
    public static File savedFile;
    public static String savedUri;
    TouchImageView touchImage;
    BrushImageView brushImage;
    LinearLayout editPanel,optionsPanel,toolsPanel;
    private FrameLayout canvasLayout;
    private LinearLayout toolbarLayout;
    private Point screenSize;
    AlertDialog.Builder warningDialog;
    SeekBar zoomBar;
    ImageView doneButton;
    int savedProgress;
    /**
     * sourceBitmap and fullBitmap hold the sharp picture, previewBitmap and scaledImage its
     * blurred copy; fitFullImage reads fullBitmap and fitScaled reads scaledImage.
     */
    Bitmap sourceBitmap,previewBitmap,fullBitmap,scaledImage;
    private int viewWidth, viewHeight;

    /**
     * Only ever set to 1 in this class; extra fingers reach touchImage only while it is 3.
     */
    int mode =1;
    /**
     * Set to 3 when the zoom bar is released, just before the warning dialog shows.
     */
    int tempMode=0;

    private ImageView undoButton, optionButton, redoButton, clearButton;
    private Uri pendingUri;
    private float touchX, touchY;
    /**
     * pointCount counts move events of the current stroke up to maxPoints; touchState is 1 while
     * drawing, 2 while a multi-finger gesture goes to touchImage, 0 otherwise.
     */
    private int pointCount, strokeWidth, touchState;
    private Path currentPath;
    /**
     * Parallel lists: strokes.get(i) was drawn with strokeWidths.get(i); the redo pair holds
     * undone strokes the same way, with the latest undone at the end.
     */
    private Vector<Integer> strokeWidths = new Vector<> ();
    private Vector<Integer> redoStrokeWidths = new Vector<> ();
    private ArrayList<Path> strokes = new ArrayList<> ();
    private ArrayList<Path> redoStrokes = new ArrayList<> ();
    /**
     * maxPoints moves after which a second finger no longer cancels the stroke; maxUndo caps the
     * undo list; yOffset is subtracted from touch y in screen pixels.
     */
    private int maxPoints = 20, yOffset = 0, maxUndo = 15;
    /**
     * Brush diameter in screen pixels, kept between 20 and 170 by the size bar.
     */
    private float brushSize = 50;
    int zoomLevel = 20;
    /**
     * inBounds becomes true once a stroke point lands inside canvasBitmap; strokes that never do
     * are not committed.
     */
    private boolean scaled, inBounds, pointLimitReached;
    /**
     * canvasBitmap is what touchImage shows and drawCanvas erases on; baseBitmap is the blurred
     * image plus merged strokes that redrawStrokes starts from.
     */
    private Bitmap canvasBitmap,baseBitmap,scaledOriginal;
    private Canvas drawCanvas;
    private SeekBar offsetBar, sizeBar;



    /**
     * AsyncTask.execute must be called on the UI thread, where onPreExecute also draws the layout.
     */
    final void startSave(){
        new SaveTask().execute();
    }

    private class SaveTask extends AsyncTask<String, String, String> {

        ProgressDialog dialog;

        /**
         * Trims transparent edges from the canvas captured in onPreExecute, keeps the result in
         * SharedBitmaps.bitmap and writes it as a PNG.
         */
        @Override
        protected String doInBackground(String... aurl) {
            publishProgress("Sleeping...");

            // cropTransparent returns null when no captured pixel is visible; compress then throws
            // inside saveBitmap's try and the failure toast is shown.
            SharedBitmaps.bitmap=cropTransparent(SharedBitmaps.bitmap);
            saveBitmap(SharedBitmaps.bitmap);

            return null;
        }


        @Override
        protected void onPostExecute(String unused) {
            super.onPostExecute(unused);
            dialog.dismiss();
            // onActivityResult closes this screen with RESULT_OK when this request returns
            // RESULT_OK.
            startActivityForResult(new Intent(MainActivity.this, ShareActivity.class),300);

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(MainActivity.this);
            dialog.setMessage("Please Wait...");
            dialog.show();
            // Views are drawn on the UI thread only.
            SharedBitmaps.bitmap=captureLayout(canvasLayout);
        }

    }


    /**
     * Moves currentPath and its width into the undo history, then starts a fresh path. At maxUndo
     * strokes the oldest is first burned into baseBitmap, so it stays erased after later redraws
     * but can no longer be undone. Example: with 15 strokes held, a 16th merges stroke 0 and the
     * list stays at 15.
     */
    private void commitStroke(){
        if(strokes.size()>=maxUndo){
            mergeFirstStroke();
            strokes.remove(0);
            strokeWidths.remove(0);
        }
        // First stored stroke: undo becomes possible, and redo is off since beginStroke emptied
        // the redo lists.
        if(strokes.size() == 0){
            undoButton.setEnabled(true);
            redoButton.setEnabled(false);
        }
        strokeWidths.add(strokeWidth);
        strokes.add(currentPath);
        currentPath = new Path();
    }

    /**
     * Repaints the whole of currentPath after each move; as it only clears pixels, covering the
     * same part twice changes nothing.
     */
    private void drawStroke(){
        // A transparent color with SRC mode clears the pixels along the path
        Paint brush = new Paint();
        brush.setStrokeWidth(strokeWidth);
        brush.setColor(Color.TRANSPARENT);
        brush.setStyle(Paint.Style.STROKE);
        brush.setAntiAlias(true);
        brush.setStrokeJoin(Paint.Join.ROUND);
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        drawCanvas.drawPath(currentPath, brush);
        touchImage.invalidate();
    }
    /**
     * Renders the layout's view tree into a new ARGB bitmap of its current size; before layout the
     * width or height is zero and createBitmap throws.
     */
    private Bitmap captureLayout(FrameLayout layToSave){
        Bitmap myBitmap = Bitmap.createBitmap(layToSave.getWidth(),
                layToSave.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas myCanvas = new Canvas(myBitmap);
        layToSave.draw(myCanvas);

        return myBitmap;
    }

    /**
     * Maps a screen touch to a bitmap pixel by removing yOffset, subtracting the image translation
     * and dividing by zoom. Example: x 500 with translation x -100 and zoom 2 gives (500 + 100) /
     * 2 = 300.
     */
    private void extendStroke(Bitmap eraseBitmap, float x, float y){

        // pointCount stops at maxPoints; reaching it sets pointLimitReached, after which extra
        // fingers no longer cancel the stroke.
        if(pointCount < maxPoints){
            pointCount++;
            if(pointCount == maxPoints){
                pointLimitReached = true;
            }
        }

        float zoom = getZoom();

        y = y - yOffset;

        PointF point = getTransform();
        int scrX = (int)((x - point.x)/zoom);
        int scrY = (int)((y - point.y)/zoom);

        // Strict bounds: a point on column 0 or row 0 does not mark the stroke as inside.
        if(!inBounds){
            if(scrX > 0 && scrX < eraseBitmap.getWidth() && scrY > 0 && scrY < eraseBitmap.getHeight()){
                inBounds = true;
            }
        }
        currentPath.lineTo(scrX,scrY);
    }

    /**
     * The cropper's result returns to onActivityResult under request 203.
     */
    private void startCrop(Uri imageUri) {
        CropImage.ActivityBuilder cropBuilder = CropImage.activity(imageUri);
        cropBuilder.setMultiTouchEnabled(true);
        cropBuilder.start(this);
    }

    /**
     * Scales so the longer side matches the display's matching side, keeping the aspect ratio in
     * integer math; small pictures are enlarged too. Example: 1000x2000 on a 1080x1920 display
     * becomes 960x1920; a square one takes the display width for both sides.
     */
    private Bitmap scaleToScreen(Bitmap originalBitmap){

        int width,height;
        Display display = getWindowManager().getDefaultDisplay();

        width = display.getWidth();
        height = display.getHeight();

        if(originalBitmap.getHeight() > originalBitmap.getWidth()){
            height = display.getHeight();
            width = (height * originalBitmap.getWidth())/originalBitmap.getHeight();
        }else{
            width = display.getWidth();
            height = (width * originalBitmap.getHeight())/originalBitmap.getWidth();
        }
        return Bitmap.createScaledBitmap(originalBitmap, width, height, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 300 is ShareActivity; its success closes this screen as well.
        if (requestCode == 300) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                pendingUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
            } else {
                startCrop(imageUri);
                Log.e("url", "" + imageUri);
            }
        } else if (requestCode == 203) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                    Bitmap scaled = scaleToScreen(originalBitmap);
                    Bitmap preview = ImageUtil.blur(scaled, 20, false);

                    fullBitmap = scaled;
                    sourceBitmap = scaled;
                    scaledImage = preview;
                    previewBitmap = preview;

                    // setProgress from code calls onProgressChanged but no tracking callbacks, so
                    // zoomLevel becomes 20 without the warning dialog.
                    zoomBar.setProgress(20);

                    editPanel.setVisibility(View.VISIBLE);
                    optionsPanel.setVisibility(View.INVISIBLE);
                    toolsPanel.setVisibility(View.INVISIBLE);
                    mode = 1;

                    // Measured after layout, so the new picture is fitted to the view's real
                    // height.
                    viewHeight = resultView.getMeasuredHeight();
                    viewWidth = screenSize.x;

                    Log.e("HWooo", "h=" + viewHeight + "w=" + viewWidth);

                    // Old stroke paths refer to the previous bitmap, and updateImage discards
                    // them.
                    updateImage();
                } catch (IOException e) {
                    Log.e("IO", "" + e);
                    Toast.makeText(this, "Image could not be loaded: " + e, Toast.LENGTH_LONG).show();
                }
            } else if (resultCode == 204) {
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request 201 asked to read the picture held in pendingUri.
        if (requestCode == 201) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCrop(pendingUri);
            } else {
                Toast.makeText(this, "The picture can't be read without permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void beginStroke(float x, float y){
        float zoom = getZoom();
        y = y - yOffset;
        if(redoStrokes.size() > 0){
            clearRedo();
        }
        PointF point = getTransform();
        int scrX = (int)((x - point.x)/zoom);
        int scrY = (int)((y - point.y)/zoom);

        currentPath.moveTo(scrX,scrY);

        strokeWidth = (int)(brushSize / zoom);
    }

    private void saveBitmap(Bitmap bitmap) {
        File dDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File savedir = new File(dDir.getAbsolutePath() + "/OpenCamera");
        savedir.mkdirs();

        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".png";
        String imageFileName = "IMG_" + timeStamp;

        savedFile = new File(savedir, imageFileName);

        savedFile.renameTo(savedFile);

        savedUri = "file://" + dDir.getAbsolutePath() + "/OpenCamera/" + imageFileName;

        try (FileOutputStream out = new FileOutputStream(savedFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            MediaScannerConnection.scanFile(MainActivity.this, new String[]{savedFile.getPath()}, new String[]{"image/png"}, null);
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(savedFile)));
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PictureDemo", "Exception in photoCallback", e);
            // saveBitmap runs on the save task's worker thread, which has no looper for a Toast.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(MainActivity.this, "Image Not Saved!", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Downscales scaledImage to fit the view: a wide picture takes viewWidth, a tall or square one
     * viewHeight, the other side in proportion. If that would enlarge either side, the bitmap
     * itself is returned. Example: 1080x1920 with viewHeight 1600 gives 900x1600 at scale 0.833.
     */
    public Bitmap fitScaled(){
        float w= scaledImage.getWidth();float h= scaledImage.getHeight();
        float h1=0, w1=0;
        if(w> h){
            w1=this.viewWidth;
            h1=(w1*h)/w;
            Log.e("HWI","h="+h1+"w="+w1);
        }else{
            h1=this.viewHeight;
            w1=(h1*w)/h;
            Log.e("HWE","h="+h1+"w="+w1);
        }
        if(w1 > w ||h1 > h ){
            return scaledImage;
        }
        Bitmap temp=Bitmap.createBitmap((int)w1,(int)h1, Bitmap.Config.ARGB_8888);
        Canvas c=new Canvas(temp);
        float scaleX = w1/w;
        Matrix m=new Matrix();
        // preScale applies before the translation; since both sides use one ratio, h1 equals
        // scaleX * h and the shift is about zero.
        m.postTranslate(0,(h1-scaleX*h)/2);
        m.preScale(scaleX,scaleX);
        Paint paint=new Paint();
        paint.setFilterBitmap(true);
        c.drawBitmap(scaledImage,m,paint);
        // Marks that a downscaled copy was made; updateImage clears it first.
        scaled=true;
        return temp;
    }

    /**
     * Same fit as fitScaled, applied to the sharp fullBitmap that resultView shows.
     */
    public Bitmap fitFullImage(){
        float w= fullBitmap.getWidth();float h= fullBitmap.getHeight();
        float h1=0, w1=0;
        if(w> h){
            w1=this.viewWidth;
            h1=(w1*h)/w;
            Log.e("HWI","h="+h1+"w="+w1);
        }else{
            h1=this.viewHeight;
            w1=(h1*w)/h;
            Log.e("HWE","h="+h1+"w="+w1);
        }
        if(w1 > w ||h1 > h ){
            return fullBitmap;
        }
        Bitmap temp=Bitmap.createBitmap((int)w1,(int)h1, Bitmap.Config.ARGB_8888);
        Canvas c=new Canvas(temp);
        float scaleX = w1/w;
        Matrix m=new Matrix();
        m.postTranslate(0,(h1-scaleX*h)/2);
        m.preScale(scaleX,scaleX);
        Paint paint=new Paint();
        paint.setFilterBitmap(true);
        c.drawBitmap(fullBitmap,m,paint);
        scaled=true;
        return temp;
    }

    /**
     * Rebuilds drawing state for the current pictures: baseBitmap is a mutable copy of the fitted
     * blurred image, canvasBitmap a new bitmap of that size holding base, and resultView gets a
     * fitted sharp copy. Uses touchImage, the buttons and viewWidth/viewHeight, so bindViews must
     * run first.
     */
    public void updateImage(){
        scaled = false;
        drawCanvas = null;

        this.scaledOriginal = fitScaled();
        Bitmap originalImage = fitFullImage();

        // Copies give mutable bitmaps; a fit may return the source itself, and mergeFirstStroke
        // draws into baseBitmap.
        baseBitmap = scaledOriginal.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap originalCopy = originalImage.copy(Bitmap.Config.ARGB_8888, true);

        canvasBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Bitmap finalWithAlpha = Bitmap.createBitmap(originalCopy.getWidth(), originalCopy.getHeight(), Bitmap.Config.ARGB_8888);

        drawCanvas = new Canvas(canvasBitmap);

        Canvas finalAlphaCanvas = new Canvas(finalWithAlpha);
        drawCanvas.drawBitmap(baseBitmap, 0, 0, null);
        finalAlphaCanvas.drawBitmap(originalCopy, 0, 0, null);

        touchImage.setImageBitmap(canvasBitmap);
        resultView.setImageBitmap(finalWithAlpha);
        // Stored paths are in the old bitmap's coordinates, so all history is dropped.
        clearHistory();
        touchImage.setPan(false);
        brushImage.invalidate();


    }
    /**
     * Moves the newest stroke and its width to the end of the redo lists and repaints from
     * baseBitmap; undo turns off when the last one goes. Strokes merged by commitStroke live in
     * baseBitmap and can't be undone.
     */
    public void undo(){
        int strokeCount = strokes.size();
        if(strokeCount != 0){
            if(strokeCount == 1){
                undoButton.setEnabled(false);
            }
            redoStrokes.add(strokes.remove(strokeCount-1));
            redoStrokeWidths.add(strokeWidths.remove(strokeCount-1));
            if(!redoButton.isEnabled()){
                redoButton.setEnabled(true);
            }
            redrawStrokes();
        }
    }

    /**
     * Moves the indicator's centre by the change in offset. Example: offset going from 40 to 100
     * adds 60 to centerY.
     */
    public void updateBrushOffset(){
        float originalOffset = brushImage.offset;
        float newOffset = yOffset;
        float difference = newOffset - originalOffset;
        brushImage.centerY += difference;
        brushImage.offset = newOffset;
        brushImage.invalidate();
    }

    public void updateBrushSize(){
        brushImage.radius = brushSize/2;
        brushImage.invalidate();
    }

    /**
     * Scans every pixel for non-zero alpha and returns the bounding box of those pixels. Example:
     * visible pixels only in columns 10 to 19 and rows 5 to 8 give a 10x4 bitmap taken from
     * (10,5). With nothing visible the max values stay -1 below the mins and null is returned.
     */
    Bitmap cropTransparent(Bitmap sourceBitmap) {

        int minX = sourceBitmap.getWidth();
        int minY = sourceBitmap.getHeight();
        int maxX = -1;
        int maxY = -1;
        for (int y = 0; y < sourceBitmap.getHeight(); y++)
        {
            for (int x = 0; x < sourceBitmap.getWidth(); x++)
            {
                // getPixel returns ARGB, so the top byte is alpha.
                int alpha = (sourceBitmap.getPixel(x, y) >> 24) & 255;
                if (alpha > 0)
                {
                    if (x < minX)
                        minX = x;
                    if (x > maxX)
                        maxX = x;
                    if (y < minY)
                        minY = y;
                    if (y > maxY)
                        maxY = y;
                }
            }
        }
        if ((maxX < minX) || (maxY < minY))
        {
            return null;
        }

        return Bitmap.createBitmap(sourceBitmap, minX, minY, (maxX - minX) + 1, (maxY - minY)+1);

    }

    /**
     * Finds the drawing views, sizes canvasLayout to the screen height minus the toolbar's
     * layout-param height, and wires the buttons, touch listener and seek bars. Reads screenSize,
     * so onCreate fills it first.
     */
    public void bindViews(){
        touchImage = findViewById(R.id.edit_image);
        brushImage = findViewById(R.id.brushIndicator);
        toolbarLayout = findViewById(R.id.toolbarLayout);
        canvasLayout = findViewById(R.id.canvasLayout);
        undoButton = findViewById(R.id.undoResult);
        optionButton = findViewById(R.id.brushResult) ;
        redoButton = findViewById(R.id.redoResult);
        clearButton = findViewById(R.id.clearResult);
        offsetBar = findViewById(R.id.offsetSeekBar);
        sizeBar = findViewById(R.id.sizeSeekBar);

        int canvasHeight = screenSize.y - toolbarLayout.getLayoutParams().height;
        canvasLayout.getLayoutParams().height = canvasHeight;

        viewWidth = screenSize.x;
        viewHeight = canvasLayout.getLayoutParams().height;

        undoButton.setOnClickListener(new UndoClickListener(this));
        redoButton.setOnClickListener(new RedoClickListener(this));
        clearButton.setOnClickListener(new ClearClickListener(this));
        optionButton.setOnClickListener(new ToggleClickListener(this));
        touchImage.setOnTouchListener(new DrawTouchListener());

        sizeBar.setMax(150);
        // Progress is brushSize - 20, matching BrushSizeListener: 50 shows as 30, and max 150
        // allows up to 170.
        sizeBar.setProgress((int)(brushSize - 20));
        sizeBar.setOnSeekBarChangeListener(new BrushSizeListener());

        offsetBar.setMax(350);
        offsetBar.setProgress(yOffset);
        offsetBar.setOnSeekBarChangeListener(new YOffsetListener());
    }

    private class YOffsetListener implements SeekBar.OnSeekBarChangeListener{
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            yOffset = progress;
            updateBrushOffset();
        }

        public void onStartTrackingTouch(SeekBar seekBar) {}
        public void onStopTrackingTouch(SeekBar seekBar) {}
    }
    private class BrushSizeListener implements SeekBar.OnSeekBarChangeListener{
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            brushSize = 20 + progress;
            updateBrushSize();
        }

        public void onStartTrackingTouch(SeekBar seekBar) {}
        public void onStopTrackingTouch(SeekBar seekBar) {}
    }

    /**
     * Mirror of undo: the latest undone stroke returns to the end of the history and the canvas is
     * repainted.
     */
    public void redo(){
        int redoCount = redoStrokes.size();
        if(redoCount != 0){
            if(redoCount == 1){
                redoButton.setEnabled(false);
            }
            strokes.add(redoStrokes.remove(redoCount-1));
            strokeWidths.add(redoStrokeWidths.remove(redoCount-1));
            if(!undoButton.isEnabled()){
                undoButton.setEnabled(true);
            }
            redrawStrokes();
        }
    }

    /**
     * Repaints canvasBitmap from scratch: clears it, draws baseBitmap, then replays every stored
     * stroke with its own width as a transparent SRC brush. This is how an undone or cancelled
     * stroke disappears.
     */
    public void redrawStrokes(){

        int width;

        // drawBitmap blends over existing pixels, so without clearing, old content would survive
        // where baseBitmap is transparent.
        drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        drawCanvas.drawBitmap(baseBitmap, 0, 0, null);

        for(int i = 0; i < strokes.size(); i++){
            width = strokeWidths.get(i);

            Paint brush = new Paint();
            brush.setColor(Color.TRANSPARENT);
            brush.setStyle(Paint.Style.STROKE);
            brush.setAntiAlias(true);
            brush.setStrokeJoin(Paint.Join.ROUND);
            brush.setStrokeCap(Paint.Cap.ROUND);
            brush.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));


            brush.setStrokeWidth(width);

            drawCanvas.drawPath(strokes.get(i), brush);
        }

        touchImage.invalidate();
    }

    public void clearHistory(){
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);

        strokes.clear();
        strokeWidths.clear();
        redoStrokes.clear();
        redoStrokeWidths.clear();
    }

    /**
     * A new stroke makes undone strokes unreachable.
     */
    public void clearRedo(){
        redoButton.setEnabled(false);

        redoStrokes.clear();
        redoStrokeWidths.clear();
    }

    /**
     * Erases the oldest stored stroke into baseBitmap itself, so it survives redrawStrokes after
     * commitStroke removes it from the lists; the loop handles index 0 only.
     */
    public void mergeFirstStroke(){
        int width;
        Canvas wholePaintCanvas = new Canvas(baseBitmap);

        for(int i = 0; i < 1; i++){
            width = strokeWidths.get(i);

            Paint brush = new Paint();
            brush.setColor(Color.TRANSPARENT);
            brush.setStyle(Paint.Style.STROKE);
            brush.setAntiAlias(true);
            brush.setStrokeJoin(Paint.Join.ROUND);
            brush.setStrokeCap(Paint.Cap.ROUND);
            brush.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

            brush.setStrokeWidth(width);


            wholePaintCanvas.drawPath(strokes.get(i), brush);
        }

    }

    /**
     * Translation reported by touchImage, subtracted from touch points before dividing by the
     * zoom.
     */
    public PointF getTransform(){
        return touchImage.getTransForm();
    }

    public float getZoom(){
        return touchImage.getCurrentZoom();
    }

    /**
     * The indicator gets the raw touch point plus the current offset and radius.
     */
    public void setBrushPosition(float x, float y){
        brushImage.offset = yOffset;
        brushImage.centerX = x;
        brushImage.centerY = y;
        brushImage.radius = brushSize/2;
        brushImage.invalidate();
    }

    /**
     * One finger, or any touch once the stroke reached maxPoints moves, draws: down starts a path,
     * move extends and repaints it, up commits it if it entered the bitmap. An extra finger
     * earlier cancels the partial stroke and, only in mode 3, is passed to touchImage as a
     * gesture.
     */
    private class DrawTouchListener implements View.OnTouchListener{
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();

            if(event.getPointerCount() == 1 || pointLimitReached){
                if(action == MotionEvent.ACTION_DOWN){
                    inBounds = false;
                    touchImage.onTouchEvent(event);
                    touchState = 1;
                    pointCount = 0;
                    pointLimitReached = false;
                    beginStroke(event.getX(),event.getY());
                    setBrushPosition(event.getX(),event.getY());

                }
                else if (action == MotionEvent.ACTION_MOVE){
                    if(touchState == 1){
                        touchX = event.getX();
                        touchY = event.getY();
                        setBrushPosition(touchX,touchY);
                        extendStroke(canvasBitmap, touchX, touchY);
                        drawStroke();
                    }
                }
                else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP){
                    // Strokes that never reached the bitmap are not stored.
                    if(touchState == 1 && inBounds){
                        commitStroke();
                    }
                    pointLimitReached = false;
                    pointCount = 0;
                    touchState = 0;
                }
            }
            else{
                // Repainting from history removes the partial stroke already drawn on
                // canvasBitmap.
                if(pointCount > 0){
                    redrawStrokes();
                    currentPath.reset();
                    pointCount = 0;
                }
                if(mode == 3){
                    touchImage.onTouchEvent(event);
                    touchState = 2;
                }
            }

            // Also ends a gesture, so later moves draw only after a new down.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP){
                touchState = 0;
            }
            return true;
        }
    }

    /**
     * While dragging, progress goes to zoomLevel and savedProgress keeps the value from before the
     * drag; on release tempMode becomes 3 and the warning dialog asks before drawing progress is
     * lost.
     */
    private class ZoomSeekListener implements SeekBar.OnSeekBarChangeListener{

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            zoomLevel = progress;
            Log.e("progress",""+progress);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            savedProgress=zoomBar.getProgress();

        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            tempMode=3;
            warningDialog.show();
        }
    }

    /**
     * Order matters: currentPath must exist before touches arrive, screenSize before bindViews,
     * and bindViews before updateImage, which uses its views and sizes. A built-in drawable gives
     * the starting picture and its blurred copy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        warningDialog=new AlertDialog.Builder(MainActivity.this);
        warningDialog.setTitle("Warning!");
        warningDialog.setMessage("Changing this  will lose your current drawing progress!");
        warningDialog.setNegativeButton("Cancel", new CancelClickListener(this));
        warningDialog.setPositiveButton("Continue", new ContinueClickListener(this));

        changeButton = findViewById(R.id.changeButton);
        saveButton = findViewById(R.id.saveButton);
        cropButton = findViewById(R.id.cropButton);
        resultView = findViewById(R.id.resultView);
        editPanel = findViewById(R.id.editPanel);
        optionsPanel = findViewById(R.id.optionsPanel);
        toolsPanel = findViewById(R.id.toolsPanel);
        optionsPanel.setVisibility(View.INVISIBLE);
        toolsPanel.setVisibility(View.INVISIBLE);
        zoomBar = findViewById(R.id.zoombar);
        doneButton = findViewById(R.id.doneButton);

        zoomBar.setOnSeekBarChangeListener(new ZoomSeekListener());
        changeButton.setOnClickListener(new ChangeClickListener(this));
        saveButton.setOnClickListener(new SaveClickListener(this));
        cropButton.setOnClickListener(new CropClickListener(this));
        doneButton.setOnClickListener(new DoneClickListener(this));

        currentPath = new Path ();

        Display display = getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);

        bindViews();

        sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.jp);
        fullBitmap = sourceBitmap;
        previewBitmap= ImageUtil.blur(BitmapFactory.decodeResource(getResources(),R.drawable.jp), 20, false);
        scaledImage=previewBitmap;

        updateImage();
        // The brush indicator starts at the screen centre.
        setBrushPosition(screenSize.x/2, screenSize.y/2);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static view would keep this destroyed screen and its bitmaps reachable.
        resultView = null;
    }

}

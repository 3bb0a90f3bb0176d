package star.app.portraitmodecamera.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import star.app.portraitmodecamera.activity.MainActivity;

/**
 * The blurred layer. Two fingers pinch to zoom about their midpoint and move it to pan. Every
 * change of the image matrix is applied to MainActivity.resultView too, so the sharp picture stays
 * under this one.
 */
public class TouchImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private float lastSpan, lastX, lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public float getCurrentZoom() {
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public PointF getTransForm() {
        matrix.getValues(values);
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    /**
     * With pan false the zoom goes back to 1 and the translation to 0.
     */
    public void setPan(boolean pan) {
        if (!pan) {
            matrix.reset();
        }
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || event.getPointerCount() < 2) {
            lastSpan = 0;
            return true;
        }
        float span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        if (action == MotionEvent.ACTION_MOVE && lastSpan > 0) {
            matrix.postTranslate(x - lastX, y - lastY);
            matrix.postScale(span / lastSpan, span / lastSpan, x, y);
            applyMatrix();
        }
        lastSpan = action == MotionEvent.ACTION_POINTER_UP ? 0 : span;
        lastX = x;
        lastY = y;
        return true;
    }

    private void applyMatrix() {
        setImageMatrix(matrix);
        if (MainActivity.resultView != null) {
            MainActivity.resultView.setImageMatrix(matrix);
        }
    }
}

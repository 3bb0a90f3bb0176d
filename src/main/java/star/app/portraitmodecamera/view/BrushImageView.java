package star.app.portraitmodecamera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Transparent overlay that shows the brush: a ring of radius where the erase lands, offset pixels
 * above the finger, and a small dot at the finger.
 */
public class BrushImageView extends ImageView {

    public float centerX, centerY, offset, radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BrushImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY - offset, radius, paint);
        canvas.drawCircle(centerX, centerY, 3, paint);
    }
}

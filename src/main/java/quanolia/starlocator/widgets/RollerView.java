/*
 * Draws evenly spaced vertical lines from a quarter to three quarters of the view's height, the
 * first at offset. setStep shifts that offset and wraps it into 0..ribSpacing, so the pattern
 * seems to roll without end.
 */
package quanolia.starlocator.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The zoom wheel: upright ribs that move sideways with each drag step.
 */
public class RollerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels between two ribs.
     */
    private final float ribSpacing;
    /**
     * Sideways shift of the ribs, 0 up to ribSpacing.
     */
    private float offset;

    public RollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ribSpacing = 12 * getResources().getDisplayMetrics().density;
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Moves the ribs by step pixels; the caller invalidates.
     */
    public void setStep(float step) {
        // Java's % keeps the sign, so adding ribSpacing and taking % again brings negative steps
        // back in range: spacing 24, offset 5, step -10 gives -5, then 19.
        offset = ((offset + step) % ribSpacing + ribSpacing) % ribSpacing;
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getHeight() / 4f;
        float bottom = getHeight() - top;
        for (float x = offset; x < getWidth(); x += ribSpacing) {
            canvas.drawLine(x, top, x, bottom, paint);
        }
    }
}

/*
 * Draws a white three-quarter ring and turns it while a ValueAnimator runs. start() builds an
 * animator that sweeps the start angle from 0 to 360 degrees each second, linearly and without
 * end. Each frame stores the angle and invalidates, so onDraw redraws the arc there; stop()
 * cancels the animator and drops it.
 */
package quanolia.starlocator.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The focus spinner: an arc that turns for as long as it runs, between start() and stop().
 */
public class MyProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private ValueAnimator animator;
    /**
     * Degrees the arc starts at, advanced by the animator.
     */
    private float angle;

    public MyProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void start() {
        // A second start() while running keeps the one animator, so only one drives the angle.
        if (animator != null) return;
        animator = ValueAnimator.ofFloat(0, 360);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            // Setting it to null lets a later start() build a fresh animator.
            animator = null;
        }
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke straddles its path, so insetting by half its width keeps the ring inside the
        // view: at density 2 the stroke is 8 px and the inset 4 px.
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // A 270-degree sweep leaves a quarter gap, which is what makes the turning visible.
        canvas.drawArc(bounds, angle, 270, false, paint);
    }
}

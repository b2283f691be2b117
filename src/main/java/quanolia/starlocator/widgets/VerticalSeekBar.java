/*
 * Reuses SeekBar's horizontal layout and drawing by swapping width and height on measure and size
 * change and by rotating the canvas, so the track runs from bottom to top. The base class never
 * sees the listener, so this class raises the callbacks itself. moveTo reports real changes, and
 * onTouchEvent maps the touch height to a progress and brackets it with start and stop callbacks.
 */
package quanolia.starlocator.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and touched upright: the bottom is 0 and the top is the maximum.
 */
public class VerticalSeekBar extends SeekBar {
    /**
     * Kept here rather than in SeekBar, so a touch reaches it as from the user.
     */
    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The base measures as if horizontal with the specs swapped, then the result is swapped
        // back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override protected synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 and then shifting by the height puts the bar's start at the bottom-left
        // and its end at the top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override public synchronized void setProgress(int progress) {
        moveTo(progress, false);
    }

    private void moveTo(int progress, boolean fromUser) {
        int oldProgress = getProgress();
        super.setProgress(progress);
        // The thumb is placed in onSizeChanged, so it is called again for the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        // A call that leaves the progress unchanged reports nothing.
        if (listener != null && getProgress() != oldProgress) {
            listener.onProgressChanged(this, getProgress(), fromUser);
        }
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN && listener != null) listener.onStartTrackingTouch(this);
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // y = 0 gives the maximum and y = height gives 0; with max 100 and height 400, y = 100
            // gives 100 - 25 = 75.
            moveTo(getMax() - (int) (getMax() * event.getY() / getHeight()), true);
        }
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && listener != null) {
            listener.onStopTrackingTouch(this);
        }
        return true;
    }
}

// Stand-in for at.grabner.circleprogress.CircleProgressView (Circle-Progress-View, not on Maven
// Central): a ring that shows a value of 0..100, animates between two values and reports the
// animation state and each value on the way. Only the members the app calls.
package at.grabner.circleprogress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {

    public interface OnProgressChangedListener {
        void onProgressChanged(float value);
    }

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float value;
    private ValueAnimator animator;
    private AnimationStateChangedListener stateListener;
    private OnProgressChangedListener progressListener;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 6 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(stroke);
        rimPaint.setColor(Color.LTGRAY);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(stroke);
        barPaint.setColor(Color.rgb(0x15, 0x65, 0xC0));
    }

    public void setOnAnimationStateChangedListener(AnimationStateChangedListener listener) {
        stateListener = listener;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        progressListener = listener;
    }

    public void setValue(float newValue) {
        stopAnimation();
        show(newValue);
    }

    public void setValueAnimated(float from, float to, long durationMs) {
        stopAnimation();
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(durationMs);
        animator.addUpdateListener(a -> show((Float) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator a) {
                if (stateListener != null) stateListener.onAnimationStateChanged(AnimationState.ANIMATING);
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (stateListener != null) stateListener.onAnimationStateChanged(AnimationState.IDLE);
            }
        });
        animator.start();
    }

    /** A new value replaces a running animation without reporting its end. */
    private void stopAnimation() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
    }

    private void show(float newValue) {
        value = Math.max(0, Math.min(100, newValue));
        if (progressListener != null) progressListener.onProgressChanged(value);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = rimPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, rimPaint);
        canvas.drawArc(bounds, -90, 360 * value / 100, false, barPaint);
    }
}

package com.velrino.zonealarm.mobilesecurity.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;

import java.util.ArrayList;

/**
 * View property animations used by the screens: alpha, scale, translation, slide-in/out and size.
 * Durations and delays are in milliseconds; onEnd runs when the animation ends.
 */
public class ViewAnimator {

    /**
     * goneWhenTransparent: a fade to 0 ends with the view GONE, a fade from 0 starts by making it
     * VISIBLE.
     */
    public static void animateAlpha(View view, boolean goneWhenTransparent, float from, float to, int duration, int startDelay, Runnable onEnd) {
        if (goneWhenTransparent && from == 0) view.setVisibility(View.VISIBLE);
        Runnable end = goneWhenTransparent && to == 0 ? () -> { view.setVisibility(View.GONE); run(onEnd); } : onEnd;
        start(ObjectAnimator.ofFloat(view, View.ALPHA, from, to), duration, 0, startDelay, null, end);
    }

    public static void animateAlpha(View view, float from, float to, int duration, int repeatCount, long startDelay, Interpolator interpolator, Runnable onEnd) {
        start(ObjectAnimator.ofFloat(view, View.ALPHA, from, to), duration, repeatCount, startDelay, interpolator, onEnd);
    }

    public static void animateAlpha(View view, float from, float to, int duration, int startDelay) {
        start(ObjectAnimator.ofFloat(view, View.ALPHA, from, to), duration, 0, startDelay, null, null);
    }

    public static void animateScale(View view, float from, float to, int duration, int repeatCount, long startDelay, Interpolator interpolator, Runnable onEnd) {
        ObjectAnimator x = ObjectAnimator.ofFloat(view, View.SCALE_X, from, to);
        ObjectAnimator y = ObjectAnimator.ofFloat(view, View.SCALE_Y, from, to);
        x.setRepeatCount(repeatCount);
        y.setRepeatCount(repeatCount);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(x, y);
        start(set, duration, 0, startDelay, interpolator, onEnd);
    }

    /**
     * vertical picks translationY, else translationX.
     */
    public static void animateTranslation(View view, boolean vertical, int from, int to, int duration, long startDelay, Interpolator interpolator, Runnable onEnd) {
        start(ObjectAnimator.ofFloat(view, vertical ? View.TRANSLATION_Y : View.TRANSLATION_X, from, to), duration, 0, startDelay, interpolator, onEnd);
    }

    /**
     * show slides the view from hiddenY to shownY while it fades in; hide slides it back and leaves
     * it INVISIBLE.
     */
    public static void animateVisibility(final View view, boolean show, int shownY, int hiddenY, int duration, long startDelay, Interpolator interpolator, final Runnable onEnd) {
        AnimatorSet set = new AnimatorSet();
        if (show) {
            view.setVisibility(View.VISIBLE);
            set.playTogether(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, hiddenY, shownY), ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1));
            start(set, duration, 0, startDelay, interpolator, onEnd);
        } else {
            set.playTogether(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, shownY, hiddenY), ObjectAnimator.ofFloat(view, View.ALPHA, 1, 0));
            start(set, duration, 0, startDelay, interpolator, () -> { view.setVisibility(View.INVISIBLE); run(onEnd); });
        }
    }

    public static void animateTranslationY(View view, int from, int to, int duration) {
        start(ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, from, to), duration, 0, 0, null, null);
    }

    public static void animateTranslationY(ArrayList<View> views, int from, int to, int duration) {
        for (View view : views) {
            animateTranslationY(view, from, to, duration);
        }
    }

    public static void fadeIn(View view, int duration) {
        view.setVisibility(View.VISIBLE);
        animateAlpha(view, 0, 1, duration, 0);
    }

    public static void fadeOut(final View view, int duration) {
        start(ObjectAnimator.ofFloat(view, View.ALPHA, view.getAlpha(), 0), duration, 0, 0, null, () -> view.setVisibility(View.INVISIBLE));
    }

    private static void start(Animator animator, int duration, int repeatCount, long startDelay, Interpolator interpolator, final Runnable onEnd) {
        animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        if (repeatCount > 0 && animator instanceof ObjectAnimator) ((ObjectAnimator) animator).setRepeatCount(repeatCount);
        if (interpolator != null) animator.setInterpolator(interpolator);
        if (onEnd != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    onEnd.run();
                }
            });
        }
        animator.start();
    }

    private static void run(Runnable r) {
        if (r != null) r.run();
    }

    /**
     * Animates a view's layout size from one width and height to another.
     */
    public static class ViewSizeAnimation extends Animation {
        private final View view;
        private final int fromWidth, fromHeight, toWidth, toHeight;

        private ViewSizeAnimation(View view, int fromWidth, int fromHeight, int toWidth, int toHeight) {
            this.view = view;
            this.fromWidth = fromWidth;
            this.fromHeight = fromHeight;
            this.toWidth = toWidth;
            this.toHeight = toHeight;
        }

        public static ViewSizeAnimation create(View view, int fromWidth, int fromHeight, int toWidth, int toHeight, final Runnable onEnd) {
            ViewSizeAnimation animation = new ViewSizeAnimation(view, fromWidth, fromHeight, toWidth, toHeight);
            if (onEnd != null) {
                animation.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation a) {
                    }

                    @Override
                    public void onAnimationEnd(Animation a) {
                        onEnd.run();
                    }

                    @Override
                    public void onAnimationRepeat(Animation a) {
                    }
                });
            }
            return animation;
        }

        @Override
        protected void applyTransformation(float t, Transformation transformation) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = (int) (fromWidth + (toWidth - fromWidth) * t);
            params.height = (int) (fromHeight + (toHeight - fromHeight) * t);
            view.setLayoutParams(params);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
}

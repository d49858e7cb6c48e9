package com.bravorio.fsds.core.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

/**
 * The animation that shows where a newly added clone went: the page scrolls to the new cell and
 * the cell pulses. {@link #animationTarget} is the cell while the animation runs, null otherwise.
 */
public class AppAnimator {
    private static final AppAnimator INSTANCE = new AppAnimator();

    /** The cell being animated; null when no add animation runs. */
    public View animationTarget;
    /** True while the animation runs. */
    public boolean isAnimating;

    private AnimatorSet animator;

    public static AppAnimator getInstance() {
        return INSTANCE;
    }

    /**
     * The first add: the last cell of the first grid (may be null) and the last cell of the space
     * grid both pulse, after the page scrolled the space grid's cell into view.
     */
    public void startFirstAnimation(Context context, View fromView, View toView, ScrollView scroller) {
        stopAnimation();
        if (toView == null) {
            return;
        }
        animationTarget = toView;
        if (scroller != null) {
            int[] target = new int[2];
            int[] origin = new int[2];
            toView.getLocationInWindow(target);
            scroller.getLocationInWindow(origin);
            int y = scroller.getScrollY() + target[1] - origin[1] - scroller.getHeight() / 2;
            scroller.smoothScrollTo(0, Math.max(0, y));
        }
        AnimatorSet set = new AnimatorSet();
        AnimatorSet.Builder builder = set.play(pulse(toView, "scaleX")).with(pulse(toView, "scaleY"));
        if (fromView != null) {
            builder.with(pulse(fromView, "scaleX")).with(pulse(fromView, "scaleY"));
        }
        set.setDuration(600L);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
            }
        });
        animator = set;
        isAnimating = true;
        set.start();
    }

    private static ObjectAnimator pulse(View view, String property) {
        ObjectAnimator pulse = ObjectAnimator.ofFloat(view, property, 1.0F, 1.2F, 1.0F);
        pulse.setRepeatCount(1);
        return pulse;
    }

    /** Cancels a running animation; the cells go back to their normal size. */
    public void stopAnimation() {
        AnimatorSet set = animator;
        animator = null;
        if (set != null && set.isRunning()) {
            set.cancel();
        }
        View target = animationTarget;
        if (target != null) {
            target.setScaleX(1.0F);
            target.setScaleY(1.0F);
        }
        isAnimating = false;
    }

    /** The add is over: the animation stops and no cell is the target any more. */
    public void finishAnimation() {
        stopAnimation();
        animationTarget = null;
    }
}
